package com.quaravik.app.bean;

import java.util.ArrayList;

/**
 * Envelope of the XS order submission, filled by Gson: like JsonBean, but error is a list of
 * {content}.
 */
public class JsonComfirmBean<T> {
    private int success;
    private ArrayList<ErrorBean> error;
    private T data;

    public int getSuccess() {
        return success;
    }

    public ArrayList<ErrorBean> getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
