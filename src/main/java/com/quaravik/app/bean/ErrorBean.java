package com.quaravik.app.bean;

/**
 * One entry of the error list of an XS order submission.
 */
public class ErrorBean {
    private String content;

    public String getContent() {
        return content;
    }
}
