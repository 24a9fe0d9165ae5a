/*
 * Plain data holder for one goods line: id, thumbnail, name, two integer prices, unit, quantity
 * and standard, each with a getter and setter, plus the belong_id inherited from ConfirmOrderBean.
 * No method derives one field from another, so every value comes back exactly as it was set. The
 * public showPriceType field has no accessor and is read and written directly.
 */
package com.quaravik.app.bean;

public class ConfirmOrderGoodBean extends ConfirmOrderBean {

    /**
     * Public and mutable; its default of 0 means a new bean starts in the hidden-price mode until
     * a caller changes it.
     */
    public int showPriceType = 0;// 0: 不显示   1：显示，带线。
// 2:显示
    private int goods_id;
    private String goods_thumb;
    private String goods_name;
    /**
     * origin_price and sale_price are stored independently, with no check that one is larger than
     * the other.
     */
    private int origin_price;
    private int sale_price;
    private String unit;
    private int goods_number;
    private String standard;

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setOrigin_price(int origin_price) {
        this.origin_price = origin_price;
    }

    public void setSale_price(int sale_price) {
        this.sale_price = sale_price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getOrigin_price() {
        return origin_price;
    }

    public int getSale_price() {
        return sale_price;
    }

    public String getUnit() {
        return unit;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public String getStandard() {
        return standard;
    }
}
