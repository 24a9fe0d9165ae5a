/*
 * Callback interface delivering a single view back to its caller.
 */
package com.quaravik.app.listener;

import android.view.View;

public interface ViewResultListener {
    void result(View view);
}
