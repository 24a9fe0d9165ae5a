/*
 * Builds a one-button dialog whose body is 80% of screen width on a transparent window background.
 * Callers fill the message through getMsgTextView and set the button's label and click handling
 * through getLeftBtn. Every constructor runs init, so the same layout is used whatever theme or
 * cancel settings are passed.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;

/**
 * 只有一个按钮
 */
public class SingleDialog extends Dialog {

    private Context mContext;
    private View view;
    private Button leftBtn;
    private TextView updateMsg_layout;
    private LinearLayout layout;

    public SingleDialog(Context context) {
        super(context);
        init(context);
    }

    public SingleDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected SingleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_single, null);
        leftBtn = (Button) view.findViewById(R.id.updataDialog_left_btn);
        updateMsg_layout = (TextView) view.findViewById(R.id.updataDialog_msg_layout);
        layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Integer arithmetic, multiplied first: a 720 px screen gives 720 * 8 / 10 = 576 px.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Returns the message view so the caller can set its text; the dialog sets none itself.
     */
    public TextView getMsgTextView() {
        return updateMsg_layout;
    }

    /**
     * A null or empty msg keeps the layout's label; any other msg replaces it. The button is
     * returned so the caller can attach a click listener, since the dialog adds none.
     */
    public Button getLeftBtn(String msg) {
        if (!TextUtils.isEmpty(msg))
            leftBtn.setText(msg);
        return leftBtn;
    }
}
