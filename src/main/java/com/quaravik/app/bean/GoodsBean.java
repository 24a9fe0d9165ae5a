/*
 * Holds one goods item with its fields as plain strings, plus two client-side cart fields.
 * shoppingCount starts at 0 and isCheck starts at false. An optional nested ActivityGoodsBean is
 * also kept. The class is Serializable, so the item can be passed whole.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {

    /**
     * Null when the item has no activity data, so callers must check before reading its fields.
     */
    private ActivityGoodsBean activity_goods;
    private String goods_id;
    private String goods_name;
    private String goods_number;
    private String goods_thumb;
    /**
     * city_price and all_price are two separate price strings. Neither is parsed or compared here.
     */
    private String city_price;
    private String all_price;
    private String goods_unit;
    /**
     * The amount is stored as a string and kept separate from the int shoppingCount.
     */
    private String amount;
    private String goods_area_id;
    private int shoppingCount=0;//购物车中商品的数量
    private boolean isCheck=false;//购物车中商品是否选中


    public ActivityGoodsBean getActivity_goods() {
        return activity_goods;
    }

    public void setActivity_goods(ActivityGoodsBean activity_goods) {
        this.activity_goods = activity_goods;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }
    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }
    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }
    public void setGoods_area_id(String goods_area_id) {
        this.goods_area_id = goods_area_id;
    }
    public String getGoods_id() {
        return goods_id;
    }
    public String getGoods_name() {
        return goods_name;
    }
    public String getGoods_number() {
        return goods_number;
    }
    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getCity_price() {
        return city_price;
    }

    public void setCity_price(String city_price) {
        this.city_price = city_price;
    }

    public String getAll_price() {
        return all_price;
    }

    public void setAll_price(String all_price) {
        this.all_price = all_price;
    }

    public String getAmount() {
        return amount;
    }

    public String getGoods_unit() {
        return goods_unit;
    }

    public String getGoods_area_id() {
        return goods_area_id;
    }


    public int getShoppingCount() {
        return shoppingCount;
    }

    /**
     * No range check is made, so any int, including negatives, is stored as given.
     */
    public void setShoppingCount(int shoppingCount) {
        this.shoppingCount = shoppingCount;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The setter is named setIsCheck while the getter is isCheck. Both read and write the same
     * field.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }



}
