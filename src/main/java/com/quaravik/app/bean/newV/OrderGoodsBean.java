/*
 * Minimal order item filled by handleJson from sku_name, item_id and goods_thumb; OrderBean
 * creates one per entry of its item_list. Missing keys give an empty string or 0.
 */
package com.quaravik.app.bean.newV;

import org.json.JSONObject;

public class OrderGoodsBean {

    private String sku_name;
    private int item_id;
    private String goods_thumb;

    public void handleJson(JSONObject jsonObject){
        sku_name = jsonObject.optString("sku_name");
        item_id = jsonObject.optInt("item_id");
        goods_thumb = jsonObject.optString("goods_thumb");
    }

    public String getSku_name() {
        return sku_name;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }
}
