/*
 * Lets view models show a confirmation alert, built from the Context passed in at construction and
 * kept for the object's life.
 */
package com.quaravik.app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class BaseViewModel {
    private Context mCon;

    public BaseViewModel(Context context){
        this.mCon=context;
    }


    protected void showAlert(String msg, String sureBtn, String cancelBtn, DialogInterface.OnClickListener onclick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCon);

        builder.setTitle("系统提示");

        builder.setMessage(msg);

        // Empty or null cancel text yields only the positive button, and both buttons share the
        // same listener.
        if (!TextUtils.isEmpty(cancelBtn)){
            builder.setNegativeButton(cancelBtn, onclick);
        }
        builder.setPositiveButton(sureBtn, onclick);

        builder.show();
    }
}
