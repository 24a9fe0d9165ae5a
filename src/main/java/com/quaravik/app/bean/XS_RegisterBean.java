package com.quaravik.app.bean;

/**
 * data of the XS login, filled by Gson. auditType "1" means the shop must still register, "3"
 * that the account is blacklisted. The add_* keys are the default delivery address.
 */
public class XS_RegisterBean {
    private String id;
    private String auditType;
    private String auditContent;
    private int user_type;
    private String add_address;
    private String add_area_id;
    private String add_city_id;
    private String add_usern_ame;
    private String add_phone;
    private String add_province_id;
    private String add_id;

    public String getId() {
        return id;
    }

    public String getAuditType() {
        return auditType;
    }

    public String getAuditContent() {
        return auditContent;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getAdd_address() {
        return add_address;
    }

    public String getAdd_area_id() {
        return add_area_id;
    }

    public String getAdd_city_id() {
        return add_city_id;
    }

    public String getAdd_usern_ame() {
        return add_usern_ame;
    }

    public String getAdd_phone() {
        return add_phone;
    }

    public String getAdd_province_id() {
        return add_province_id;
    }

    public String getAdd_id() {
        return add_id;
    }
}
