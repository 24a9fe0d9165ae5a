/*
 * Holds one account order record as plain strings: id, creation time, end time, money, refund time
 * and status. Each field has a getter and a setter, and no value is parsed or checked.
 */
package com.quaravik.app.bean;

public class AccountOrderBean {
    private String id;
    private String create_time;
    private String end_time;
    /**
     * The money value stays a string, so any arithmetic or formatting is up to the caller.
     */
    private String money;
    private String refund_time;
    /**
     * Status is stored as received. No set of allowed values is enforced here.
     */
    private String status;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    public String getCreate_time() {
        return create_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
    public String getEnd_time() {
        return end_time;
    }

    public void setMoney(String money) {
        this.money = money;
    }
    public String getMoney() {
        return money;
    }

    public void setRefund_time(String refund_time) {
        this.refund_time = refund_time;
    }
    public String getRefund_time() {
        return refund_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }

}
