/*
 * Holds two fixed integer codes as public static constants that other classes share.
 */
package com.quaravik.app.interfaces;

public class Constant {

    public static final int REQUEST_CODE = 10001;
    public static final int RESULT_CODE = 10002;
}
