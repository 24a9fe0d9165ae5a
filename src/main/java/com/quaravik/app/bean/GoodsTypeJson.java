package com.quaravik.app.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goods category: id and NAME (the server's key is upper case). Gson fills it on the XS
 * screens, handleData on the category tab.
 */
public class GoodsTypeJson implements Serializable {
    private int id;
    private String NAME;

    public void handleData(JSONObject json) {
        id = json.optInt("id");
        NAME = json.optString("NAME");
    }

    public int getId() {
        return id;
    }

    public String getNAME() {
        return NAME;
    }
}
