/*
 * Mutable holder for one saved login's name, phone and token, set and read field by field.
 */
package com.quaravik.app.bean;

/**
 * A saved login (loginInfo table) for switching accounts.
 */
public class UserModel {
    private String name;
    /**
     * AccountManageAdapter compares this phone with the current login's to place its check mark.
     */
    private String phone;
    private String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
