/*
 * Turns one order-confirmation line from JSON into display-ready fields on top of ShoppingBean,
 * and the constructor fixes holderType to Constants.TYPE_BODY. handleJson divides integer prices
 * by 100, formats them with a ¥ sign and two decimals, and keeps an original price only when it is
 * higher than the price. handleCoupon instead maps coupon keys onto the same fields, taking worth
 * verbatim and putting condition and validity into standard and property.
 */
package com.quaravik.app.bean.newV;

import com.quaravik.app.util.Constants;

import org.json.JSONObject;

public class ConfirmGoods extends ShoppingBean{

    private int type;// 1：商品 2：赠品  3：优惠券
    private int num;
    private String price;
    private String originPrice;
    private String name;
    private String alias;
    private String image;
    private String standard;
    private String property;

    public ConfirmGoods() {
        holderType = Constants.TYPE_BODY;
    }

    @Override
    public void handleJson(JSONObject jsonObject){

        type = jsonObject.optInt("item_type");
        id = jsonObject.optInt("item_id");
        num = jsonObject.optInt("item_number");
        int jprice =  jsonObject.optInt("price");
        // Example: price 1999 gives 1999/100.0 = 19.99, formatted as ¥19.99; String.format uses
        // the default locale for the decimal mark.
        price = String.format("¥%.2f", (jprice/100.0));
        int joprice =  jsonObject.optInt("original_price");
        // original_price 2500 against price 1999 keeps ¥25.00; an equal, lower or missing (0)
        // original price sets originPrice to null.
        if(joprice>jprice) {
            originPrice = String.format("¥%.2f",   (joprice/100.0));
        }else{
            originPrice = null;
        }

        name = jsonObject.optString("name");
        alias = jsonObject.optString("alias");

        image = jsonObject.optString("image");
        standard = jsonObject.optString("standard");
        property = jsonObject.optString("property");
    }

    /**
     * Does not read type, originPrice, alias or image, so they keep earlier values; setType is the
     * way to give a coupon its type.
     */
    public void handleCoupon(JSONObject jsonObject){

        id = jsonObject.optInt("template");
        num = jsonObject.optInt("amount");
        price =  jsonObject.optString("worth");
        name = jsonObject.optString("title");
        standard = jsonObject.optString("condition");
        property = jsonObject.optString("validity");
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getImage() {
        return image;
    }

    public String getStandard() {
        return standard;
    }


    public String getProperty() {
        return property;
    }


}
