package com.quaravik.app.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Delivery address. The main screens fill it with addJsonData from the address list; the XS
 * screens get it from Gson, which fills the id-based fields (user_name, add, province_id ...).
 */
public class AddressBean implements Serializable {

    private String id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String address;
    private int isDefault; // 1:默认地址

    private String user_name;
    private String add;
    private String province_id;
    private String city_id;
    private String area_id;

    /**
     * Reads one entry of user/receving-address-list. province, city and area are display names;
     * the default flag comes from the key "default".
     */
    public void addJsonData(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        phone = json.optString("phone");
        province = json.optString("province");
        city = json.optString("city");
        area = json.optString("area");
        address = json.optString("address");
        isDefault = json.optInt("default");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAdd() {
        return add;
    }

    public String getProvince_id() {
        return province_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getArea_id() {
        return area_id;
    }
}
