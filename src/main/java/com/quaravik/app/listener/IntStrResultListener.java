/*
 * Callback delivering an int together with a string result.
 */
package com.quaravik.app.listener;

public interface IntStrResultListener
{
    void result(int mins, String token);
}
