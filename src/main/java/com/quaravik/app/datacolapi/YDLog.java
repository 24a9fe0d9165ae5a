/*
 * Thin wrapper over android.util.Log that writes under one fixed tag at info, debug, warning or
 * error level, and drops every message while DataConfig.logEnabled is false.
 */
package com.quaravik.app.datacolapi;

import android.util.Log;

public class YDLog {
    private static String TAG = "yiduData";
    // 日志输出
    public static void i(String value) {
        if(DataConfig.logEnabled){
            Log.i(TAG, value);
        }
    }

    public static void d(String value) {
        if(DataConfig.logEnabled){
            Log.d(TAG, value);
        }
    }

    public static void w(String value) {
        if(DataConfig.logEnabled){
            Log.w(TAG, value);
        }
    }

    public static void e(String value) {
        if(DataConfig.logEnabled){
            Log.e(TAG, value);
        }
    }
}
