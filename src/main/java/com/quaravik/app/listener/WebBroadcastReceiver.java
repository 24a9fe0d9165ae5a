/*
 * Dispatches broadcasts by their int "index" extra: 1 logs the "event" extra through DataColApi,
 * 2, 4 and 5 add, decrease or update goods in ShoppingManager using "id", "type" and "num", and 3
 * opens login through AppManager. A missing index reads as 0 and is ignored, as is any value
 * outside 1 to 5. Add and update show the server's error message in a toast when they fail;
 * decrease takes no callback.
 */
package com.quaravik.app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaravik.app.datacolapi.DataColApi;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

public class WebBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int index = intent.getIntExtra("index", 0);
        if (index == 0) return;
        if (1 == index) {
            String event = intent.getStringExtra("event");
            // A missing or empty event name skips the logging call.
            if (!TextUtils.isEmpty(event)) {
                DataColApi.newInstance().onEvent(context, event);
            }
        } else if (2 == index) {
            int id = intent.getIntExtra("id", 0);
            int type = intent.getIntExtra("type", 0);
            // num defaults to 1 when absent, so a sender can leave it out for a single item.
            int num = intent.getIntExtra("num", 1);
            // Missing id or type extras read as 0, and either one being 0 returns without touching
            // the cart.
            if (id == 0 || type == 0) return;
            ShoppingManager.getInstance().addGoods(type, id, num, new MyResultCallback<JSONObject>() {
                @Override
                public void onFail(JSONObject msg, int error_code, String error_msg) {
                    // An empty error message shows no toast, and a success response needs no
                    // action here.
                    if (!TextUtils.isEmpty(error_msg)) {
                        ToastUtil.showShortText(error_msg);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                }
            });
        } else if (3 == index) {
            AppManager.getAppManager().toLogin();
        } else if (4 == index) {
            int id = intent.getIntExtra("id", 0);
            int type = intent.getIntExtra("type", 0);
            int num = intent.getIntExtra("num", 1);
            // Same guard as for adding: zero or missing id or type returns before the cart
            // changes.
            if (id == 0 || type == 0) return;
            ShoppingManager.getInstance().decreaseGoods(type, id, num);
        } else if (5 == index) {
            int id = intent.getIntExtra("id", 0);
            int type = intent.getIntExtra("type", 0);
            int num = intent.getIntExtra("num", 1);
            // Same guard again, so an update never runs with a zero id or type.
            if (id == 0 || type == 0) return;
            ShoppingManager.getInstance().updateGoods(type, id, num, new MyResultCallback<JSONObject>() {
                @Override
                public void onFail(JSONObject msg, int error_code, String error_msg) {
                    if (!TextUtils.isEmpty(error_msg)) {
                        ToastUtil.showShortText(error_msg);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                }
            });
        }
    }

}
