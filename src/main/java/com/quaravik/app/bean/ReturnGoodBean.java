/*
 * Builds one returnable item from a JSON object, either as ordinary goods or as a gift, and then
 * carries the caller's selection state. Both parsers read the same keys and apply the same
 * part_return rule; they differ only in the isGift flag they set. Missing keys fall back to the
 * org.json defaults, 0 for ints and an empty string for strings.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ReturnGoodBean  implements Serializable{

    private int order_item_id;
    private String name;
    private String alias;
    private String goods_thumb;
    private String standard;
    private int price;
    private int valid_number;
    private boolean isGift;

    /**
     * isCheck, userNum and part_return are public, so outside code can change them after a parser
     * sets their starting values.
     */
    public boolean isCheck;
    public int userNum;
    public boolean part_return;

    public void handleGoodsJson(JSONObject jsonObject, boolean part_return){
        order_item_id = jsonObject.optInt("order_item_id");
        name = jsonObject.optString("name");
        alias = jsonObject.optString("alias");
        goods_thumb =  jsonObject.optString("goods_thumb");
        standard =   jsonObject.optString("standard");
        price =  jsonObject.optInt("price");
        valid_number = jsonObject.optInt("valid_number");
        this.part_return = part_return;
        // For a partial return the quantity starts at 1 and isCheck is left as it was; otherwise
        // the item is preselected with its whole quantity, e.g. valid_number 3 gives userNum 3.
        if(part_return) {
            userNum = 1;
        }else{
            isCheck = true;
            userNum = valid_number ;
        }
        isGift = false;
    }
    public void handleGiftJson(JSONObject jsonObject, boolean part_return){
        order_item_id = jsonObject.optInt("order_item_id");
        name = jsonObject.optString("name");
        alias = jsonObject.optString("alias");
        goods_thumb = jsonObject.optString("goods_thumb");
        standard =  jsonObject.optString("standard");
        price = jsonObject.optInt("price");
        valid_number = jsonObject.optInt("valid_number");
        this.part_return = part_return;
        if(part_return) {
            userNum = 1;
        }else{
            isCheck = true;
            userNum = valid_number ;
        }
        // This flag is the only difference from a bean parsed by handleGoodsJson.
        isGift = true;
    }


    public int getOrder_item_id() {
        return order_item_id;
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

    public int getPrice() {
        return price;
    }

    public int getValid_number() {
        return valid_number;
    }

    public boolean isGift() {
        return isGift;
    }
}
