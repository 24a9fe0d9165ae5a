/*
 * Callback taking one int and returning a boolean to the caller.
 */
package com.quaravik.app.listener;

public interface IntResultBoolListener
{
    boolean result(int mins);
}
