/*
 * Holds one coupon under two groups of keys: the id/title/discount/type fields, which have getters
 * and setters, and the name/start_time/end_time/state group plus a goods_id list, which have
 * getters only. With no setters or constructor, that second group can only be filled from outside
 * by reflection, as the Gson note below says. The numeric and string codes in type, couponExtends,
 * discountType and started follow their inline comments; nothing in this class checks or converts
 * them.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

public class CouponsBean  implements Serializable {

    /**
     * Public flag, false by default, read and written directly rather than through an accessor.
     */
    public boolean isDesShowAll = false;

    private int id;
    private String title;
    private String discount;
    private String expired;
    private String des;
    private int type; // (0：不可选，可用 1：自动使用 2：可选（未选），可用 3，可选（已选），可用，4：不可选，不可以)
    private String condition; // 门槛
    private int couponExtends; // 0,不可叠加，1，可叠加
    /**
     * Held as a String, so its codes compare as "1" and "2", not as numbers.
     */
    private String discountType; // 1:￥，2%
    /**
     * Also a String code, unlike the int fields type and couponExtends.
     */
    private String started; //0,未到，1，立即可用
    // XS coupon keys (Gson): times in ms, state "0" unused / "1" used
    private String name, start_time, end_time, type_num, type_name, state, goods_name, least;
    /**
     * When the source omits goods_id, Gson leaves this list null.
     */
    private java.util.ArrayList<String> goods_id;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscount() {
        return discount;
    }

    public String getExpired() {
        return expired;
    }

    public String getDes() {
        return des;
    }

    public int getCouponExtends() {
        return couponExtends;
    }

    public int getType() {
        return type;
    }

    public String getCondition() {
        return condition;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getStarted() {
        return started;
    }

    public String getName() { return name; }
    public String getStart_time() { return start_time; }
    public String getEnd_time() { return end_time; }
    public String getType_num() { return type_num; }
    public String getType_name() { return type_name; }
    public String getState() { return state; }
    public String getGoods_name() { return goods_name; }
    public String getLeast() { return least; }
    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public java.util.ArrayList<String> getGoods_id() { return goods_id; }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCouponExtends(int couponExtends) {
        this.couponExtends = couponExtends;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setStarted(String started) {
        this.started = started;
    }
}
