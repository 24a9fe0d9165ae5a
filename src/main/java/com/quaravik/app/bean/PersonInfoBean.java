package com.quaravik.app.bean;

/**
 * The XS shop profile: shop name, contact, login account and avatar URL.
 */
public class PersonInfoBean {
    private String comName;
    private String userName;
    private String account;
    private String avatar;

    public String getComName() {
        return comName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }
}
