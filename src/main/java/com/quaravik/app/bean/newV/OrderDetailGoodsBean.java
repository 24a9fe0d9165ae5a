/*
 * One line of an order detail, filled by one of three parsers that each also set type: 1 for
 * goods, 2 for gifts, 3 for gift coupons. Goods and gifts turn integer prices into strings by
 * dividing by 100 and prefixing ¥, with no fixed number of decimals; only goods can receive an
 * originPrice. The coupon parser reuses fields under other keys: title as name, condition as
 * alias, validity as standard, worth as price and template as item_id.
 */
package com.quaravik.app.bean.newV;

import org.json.JSONObject;

public class OrderDetailGoodsBean {

    private int item_id;
    private String name;
    private String alias;
    private String goods_thumb;
    private String standard;
    private String property;
    private String price;
    private String originPrice;
    private int number;
    private int type;// 1：商品 2：赠品  3：优惠券

    public void handleGoodsJson(JSONObject jsonObject){
        item_id = jsonObject.optInt("item_id");
        name = jsonObject.optString("name");
        alias = jsonObject.optString("alias");
        goods_thumb = jsonObject.optString("goods_thumb");
        standard =  jsonObject.optString("standard");
        property =  jsonObject.optString("property");
        int jprice =  jsonObject.optInt("price");
        // Plain concatenation of a double: 1999 gives ¥19.99, but 2000 gives ¥20.0 and 1990 gives
        // ¥19.9, unlike the two-decimal format in ConfirmGoods.
        price = "¥" +(jprice/100.0);
        int joprice =  jsonObject.optInt("original_price");
        // originPrice is set only when the original price is higher; otherwise it keeps whatever
        // it held, null on a fresh bean.
        if(joprice>jprice) {
            originPrice = "¥" + (joprice/100.0);
        }
        number = jsonObject.optInt("number");
        type = 1;
    }
    public void handleGiftJson(JSONObject jsonObject){
        item_id = jsonObject.optInt("item_id");
        name = jsonObject.optString("name");
        alias = jsonObject.optString("alias");
        goods_thumb = jsonObject.optString("goods_thumb");
        standard =   jsonObject.optString("standard");
        property =  jsonObject.optString("property");
        // No original price is read for gifts, so originPrice stays as it was.
        price = "¥" + (jsonObject.optInt("price")/100.0);
        number =  jsonObject.optInt("number");
        type = 2;
    }

    public void handleGiftCouponJson(JSONObject jsonObject){
        // goods_thumb and property are not read here and keep any earlier values.
        item_id = jsonObject.optInt("template");
        name = jsonObject.optString("title");
        alias = jsonObject.optString("condition");
        standard =  jsonObject.optString("validity");
        price = jsonObject.optString("worth");
        number = jsonObject.optInt("amount");
        type = 3;
    }

    public int getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getStandard() {
        return standard;
    }


    public String getProperty() {
        return property;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public int getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }
}
