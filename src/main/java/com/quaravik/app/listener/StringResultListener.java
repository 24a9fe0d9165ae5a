/*
 * Callback interface delivering a single string result to its caller.
 */
package com.quaravik.app.listener;

public interface StringResultListener {
    void result(String res);
}
