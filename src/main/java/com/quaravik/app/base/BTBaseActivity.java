/*
 * Base screen for activities that share a title bar. onCreate inflates the subclass's layout,
 * hands control to onCreateData and then calls fullScreen. The helpers set the title, back and
 * right-hand controls by fixed view ids, read the status bar height and show an alert with one or
 * two buttons.
 */
package com.quaravik.app.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaravik.app.R;

import java.lang.reflect.Field;

public abstract class BTBaseActivity extends BTBase2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before onCreateData so that the subclass can look up its views
        // there.
        setContentView(getBaseLayout());
        onCreateData(savedInstanceState);
        fullScreen(this);
    }

    public abstract int  getBaseLayout();
    public abstract void onCreateData(Bundle savedInstanceState);

    public void setTitle(String str){
        // The layout from getBaseLayout must contain views with the ids title, left and right, or
        // these helpers throw on a null view.
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(str);
    }

    public void addBackListener(View.OnClickListener listener){
        View back= findViewById(R.id.left);
        back.setOnClickListener(listener);
    }

    public void changeBackVisibility(int visibility){
        findViewById(R.id.left).setVisibility(visibility);
    }

    public void setRight(String str,View.OnClickListener listener){
        TextView right=(TextView)findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText(str);
        // A null listener keeps any listener set earlier, while the text is still changed and the
        // view made visible.
        if(listener!=null) {
            right.setOnClickListener(listener);
        }
    }

    /** Reads the system status bar height through the internal dimension resource; 0 if unavailable. */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId;
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The static field holds a resource id, read as an int through its string form and
            // then resolved to pixels; any failure along the way leaves the result at 0.
            int x = Integer.parseInt(field.get(o).toString());
            resourceId = x;
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return result;
    }

    protected void showAlert(String msg, String sureBtn, String cancelBtn, DialogInterface.OnClickListener onclick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("系统提示");

        builder.setMessage(msg);

        // Null or empty cancel text gives a dialog with only one button. Both buttons share
        // onclick, which tells them apart by its which argument.
        if (!TextUtils.isEmpty(cancelBtn)){
            builder.setNegativeButton(cancelBtn, onclick);
        }
        builder.setPositiveButton(sureBtn, onclick);

        builder.show();
    }

}
