/*
 * Dialog shell that inflates a shared layout with a title, two buttons and a content area, and
 * exposes those views so callers can fill them. Every constructor runs init, which sizes the
 * content area to the screen width and sets the inflated view as the content over a transparent
 * window.
 */
package com.quaravik.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;

public class BtBaseDialog extends Dialog {

    private View view;
    private TextView title_text;
    private Button leftBtn;
    private Button rightBtn;
    private LinearLayout layout;
    private Context mContext;

    public BtBaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BtBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BtBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // The layout is inflated with no parent, so the layout params on its root element are not
        // applied.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_baselayout, null);

        title_text = (TextView) view.findViewById(R.id.dialog_title_textView);

        leftBtn = (Button) view.findViewById(R.id.dialog_left_btn);

        rightBtn = (Button) view.findViewById(R.id.dialog_right_btn);

        layout = (LinearLayout) view.findViewById(R.id.dialog_viewlayout);

        // dialog content takes 80% of the screen width
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout
                .getLayoutParams();
        // Multiplying before dividing avoids losing precision in integer math: a screen 1080 px
        // wide gives 1080 * 8 / 10 = 864 px.
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);
        // The transparent window background lets only the inflated layout's own drawing show
        // around the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public TextView getTitle_text() {
        return title_text;
    }

    /**
     * These setters replace only the stored reference; the view already placed in the dialog stays
     * the same.
     */
    public void setTitle_text(TextView title_text) {
        this.title_text = title_text;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public void setRightBtn(Button rightBtn) {
        this.rightBtn = rightBtn;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public void setLeftBtn(Button leftBtn) {
        this.leftBtn = leftBtn;
    }

}
