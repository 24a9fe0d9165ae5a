/*
 * Callback interface delivering one int result to its caller.
 */
package com.quaravik.app.listener;

public interface IntResultListener
{
    void result(int mins);
}
