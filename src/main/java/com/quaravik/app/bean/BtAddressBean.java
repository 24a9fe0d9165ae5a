package com.quaravik.app.bean;

/**
 * One province, city or county of the address picker: k is the numeric region code, v its name.
 */
public class BtAddressBean {
    private int k;
    private String v;

    public int getK() {
        return k;
    }

    public void setK(int k) {
        this.k = k;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
