/*
 * Two-button message dialog that hands its buttons and message view to the caller to label and
 * wire up. Every constructor runs init, which inflates the layout and sizes its content to 80% of
 * the screen width. The getters then return the same view instances on each call.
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

public class CustomDialog extends Dialog {

    private Button leftBtn, rightBtn;
    private LinearLayout layout;
    private TextView updateMsg_layout;
    private Context mContext;
    private View view;

    public CustomDialog(Context context) {
        super(context);
        init(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Shared by all three constructors, so the views exist before any getter can be called.
     */
    private void init(Context context) {
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_custom,null);
        leftBtn = (Button) view.findViewById(R.id.updataDialog_left_btn);
        rightBtn = (Button) view.findViewById(R.id.updataDialog_right_btn);
        updateMsg_layout = (TextView) view.findViewById(R.id.updataDialog_msg_layout);

        layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        // Example: a 720 px wide screen gives 576 px wide content.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context)*8/10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


    /**
     * Null or empty text keeps the current label, so getRightBtn(null) just fetches the button,
     * for example to attach a click listener.
     */
    public Button getRightBtn(String rText) {
        if (!TextUtils.isEmpty(rText)) {
            rightBtn.setText(rText);
        }
        return rightBtn;
    }

    /**
     * The caller sets the message text through this view directly.
     */
    public TextView getMsgTextView() {
        return updateMsg_layout;
    }

    public Button getLeftBtn(String lText) {
        if (!TextUtils.isEmpty(lText)) {
            leftBtn.setText(lText);
        }
        return leftBtn;
    }
}
