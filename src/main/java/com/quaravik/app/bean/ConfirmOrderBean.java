/*
 * Serializable base carrying a single belong_id int, inherited by ConfirmOrderGoodBean and
 * ConfirmOrderShopBean.
 */
package com.quaravik.app.bean;

import java.io.Serializable;

public class ConfirmOrderBean implements Serializable {
    private int belong_id;

    public int getBelong_id() {
        return belong_id;
    }

    public void setBelong_id(int belong_id) {
        this.belong_id = belong_id;
    }
}
