/*
 * Pairs a list of AccountOrderBean records with a refund money string. The list stays null until
 * setList is called.
 */
package com.quaravik.app.bean;

import java.util.ArrayList;

public class BillBean {
    private ArrayList<AccountOrderBean> list;
    private String refundMoney;
    public void setList(ArrayList<AccountOrderBean> list) {
        this.list = list;
    }
    public ArrayList<AccountOrderBean> getList() {
        return list;
    }

    public void setRefundMoney(String refundMoney) {
        this.refundMoney = refundMoney;
    }
    public String getRefundMoney() {
        return refundMoney;
    }

}
