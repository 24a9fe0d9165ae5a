/*
 * Callback whose single method receives three int arguments in one call.
 */
package com.quaravik.app.listener;

/**
 * 一个接口，包含三个int值
 */

public interface IntsResultListener {
    void result(int i1, int i2, int i3);
}
