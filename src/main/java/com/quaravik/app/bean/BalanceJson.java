package com.quaravik.app.bean;

/**
 * One goods line of an XS order, sent as JSON (Gson) with the keys id, count, price and
 * activityId ("0" when no offer applies).
 */
public class BalanceJson {
    private String id;
    private String count;
    private String price;
    private String activityId;

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
}
