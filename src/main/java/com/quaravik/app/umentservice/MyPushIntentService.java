/*
 * Handles each incoming Umeng push message by first running the base service's own handling, then
 * calling CheckUserTypeChangeUtil.check with the context and null.
 */
package com.quaravik.app.umentservice;

import android.content.Context;
import android.content.Intent;

import com.quaravik.app.util.CheckUserTypeChangeUtil;
import com.umeng.message.UmengBaseIntentService;

public class MyPushIntentService extends UmengBaseIntentService {
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        CheckUserTypeChangeUtil.check(context, null);
    }
}
