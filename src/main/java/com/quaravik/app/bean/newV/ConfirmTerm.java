/*
 * Header-type ShoppingBean: the constructor sets holderType to Constants.TYPE_HEAD, and handleJson
 * reads the title and stores seller_id as the inherited id.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import org.json.JSONObject;

public class ConfirmTerm extends ShoppingBean {

    private String title;

    public ConfirmTerm() {
        holderType = Constants.TYPE_HEAD;
    }

    @Override
    public void handleJson(JSONObject jsonObject){

        title = jsonObject.optString("title");
        id = jsonObject.optInt("seller_id");
    }

    public String getTitle() {
        return title;
    }
}
