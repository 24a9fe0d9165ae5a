/*
 * Callback interface delivering a single boolean result to its caller.
 */
package com.quaravik.app.listener;

public interface BooleanResultListener
{
    void result(boolean res);
}
