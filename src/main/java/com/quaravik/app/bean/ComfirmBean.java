package com.quaravik.app.bean;

/**
 * data of an XS order submission: the new order's id.
 */
public class ComfirmBean {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
