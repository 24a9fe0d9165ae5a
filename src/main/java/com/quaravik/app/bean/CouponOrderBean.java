/*
 * Coupon with an added max_amount and a public mSecStatus selection flag, serializable like its
 * CouponsBean parent.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

public class CouponOrderBean extends CouponsBean implements Serializable{

    public int mSecStatus =0;// 0:没有选项 1：可选 2：不可选
    private int max_amount;

    public int getMax_amount() {
        return max_amount;
    }


    public void setMax_amount(int max_amount) {
        this.max_amount = max_amount;
    }
}
