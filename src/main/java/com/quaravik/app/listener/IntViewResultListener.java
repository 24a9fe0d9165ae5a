/*
 * Callback delivering a view together with an int identifier.
 */
package com.quaravik.app.listener;

import android.view.View;

public interface IntViewResultListener
{
    void result(View view, int id);
}
