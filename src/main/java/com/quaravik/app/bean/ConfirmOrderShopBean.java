/*
 * Data holder for a shop entry: a business id and name plus two integer totals for discount and
 * final amount, with belong_id inherited from ConfirmOrderBean. Both totals are stored as set;
 * nothing here computes total_finally from total_discount.
 */
package com.quaravik.app.bean;

public class ConfirmOrderShopBean extends ConfirmOrderBean{

    private int bussiness_id;
    private String bussiness_name;
    private int total_discount;
    private int total_finally;

    public int getBussiness_id() {
        return bussiness_id;
    }

    public String getBussiness_name() {
        return bussiness_name;
    }

    public void setBussiness_id(int bussiness_id) {
        this.bussiness_id = bussiness_id;
    }

    public void setBussiness_name(String bussiness_name) {
        this.bussiness_name = bussiness_name;
    }

    public int getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(int total_discount) {
        this.total_discount = total_discount;
    }

    public int getTotal_finally() {
        return total_finally;
    }

    public void setTotal_finally(int total_finally) {
        this.total_finally = total_finally;
    }
}
