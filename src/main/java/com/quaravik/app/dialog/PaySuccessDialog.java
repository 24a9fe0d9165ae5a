/*
 * A dialog that reports the user's choice as an int. The left button sends 0 to the listener
 * passed to the constructor, while the right button and the back key send 1. setTitle and
 * setMsgRed fill its two text views after construction.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.util.ScreenSizeUtil;

public class PaySuccessDialog extends Dialog {

    /**
     * Kept so the setters can find their text views after init.
     */
    private View view;
    private Context mContext;
    private LinearLayout layout;
    private IntResultListener listener;

    public PaySuccessDialog(Context context, IntResultListener listener) {
        super(context);
        init(context);
        this.listener = listener;
    }

    public void setTitle(String title) {
        TextView tv = (TextView) view.findViewById(R.id.tv00);
        tv.setText(title);
    }

    public void setMsgRed(String msg) {
        TextView tv = (TextView) view.findViewById(R.id.tv01);
        tv.setTextColor(mContext.getResources().getColor(R.color.text_F43000));
        tv.setText(msg);
    }

    /**
     * Width is 80% of the screen. The window background is made transparent so only the layout's
     * own drawing shows.
     */
    private void init(Context context) {
        this.mContext = context;
        view = LayoutInflater.from(context).inflate(
                R.layout.dialog_pay_success, null);
        layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout
                .getLayoutParams();
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        view.findViewById(R.id.btn_left).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_right).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Neither button dismisses the dialog here; they only report 0 or 1.
                case R.id.btn_left:
                    if (listener != null) {
                        listener.result(0);
                    }

                    break;
                case R.id.btn_right:
                    if (listener != null) {
                        listener.result(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Back first closes the dialog through the default handling, then reports 1, the same value as
     * the right button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (listener != null) {
            listener.result(1);
        }
    }
}
