/*
 * A bottom sheet for picking one of two payment types: 0 for the tv00 option and 1 for the tv01
 * option. showWithCallback shows the sheet, enables or disables the second option and can
 * preselect it. Taps on either option restyle both and update payType and the notice line. OK
 * passes payType to the callback once, and every dismiss, whether from close, OK or back, runs a
 * 500 ms slide-out and only then closes the window.
 */
package com.quaravik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.util.ScreenSizeUtil;

public class PayTypeDialog extends Dialog {

    private TextView noticeTv, payLineTv, payUnderTv;
    /**
     * Selected type, 0 or 1. It starts at 0 and keeps its value across shows of the same dialog.
     */
    private int payType = 0;
    private IntResultListener callback;
    private View mCreateView;
    public Animation mEnterAnim;
    public Animation mExitAnim;

    public PayTypeDialog(Activity mActivity) {
        super(mActivity, R.style.loadingDialog);
        init(mActivity);
    }

    /**
     * show() runs first so the enter animation starts at once, and the option styling is then
     * applied to the visible sheet. Only payType 1 is applied; any other value leaves the field as
     * it was.
     */
    public void showWithCallback(boolean canUnderPay, int payType, IntResultListener callback) {
        this.callback = callback;
        show();
        // When the second option is allowed, it gets the unselected grey look. When not, it is
        // only disabled and keeps the look set by the layout.
        if (canUnderPay) {
            payUnderTv.setEnabled(true);
            payUnderTv.setTextColor(getContext().getResources().getColor(R.color.text_646464));
            payUnderTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_646464_10));
        } else {
            payUnderTv.setEnabled(false);
        }
        // Preselects tv01 with the same styling its click applies.
        if (1 == payType) {
            this.payType = payType;
            noticeTv.setText("货到付款");
            payUnderTv.setTextColor(getContext().getResources().getColor(R.color.c_title));
            payUnderTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_c_title_half_10));
            payLineTv.setTextColor(getContext().getResources().getColor(R.color.text_646464));
            payLineTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_646464_10));
        }
    }

    private void init(Activity mActivity) {
        mCreateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_pay_method, null);
        setContentView(mCreateView);
        mCreateView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        mCreateView.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        this.payLineTv = (TextView) mCreateView.findViewById(R.id.tv00);
        payLineTv.setOnClickListener(clickListener);
        this.payUnderTv = (TextView) mCreateView.findViewById(R.id.tv01);
        payUnderTv.setOnClickListener(clickListener);
        this.noticeTv = (TextView) mCreateView.findViewById(R.id.tv02);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Full screen width and bottom gravity make the window a sheet along the bottom edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(mActivity);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    dismiss();
                    break;
                case R.id.tv00:
                    payType = 0;
                    noticeTv.setText("支付宝/微信/余额支付任意选择");
                    payLineTv.setTextColor(getContext().getResources().getColor(R.color.c_title));
                    payLineTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_c_title_half_10));
                    // A disabled second option keeps its look instead of being styled as
                    // unselected.
                    if (payUnderTv.isEnabled()) {
                        payUnderTv.setTextColor(getContext().getResources().getColor(R.color.text_646464));
                        payUnderTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_646464_10));
                    }
                    break;
                case R.id.tv01:
                    payType = 1;
                    noticeTv.setText("货到付款");
                    payUnderTv.setTextColor(getContext().getResources().getColor(R.color.c_title));
                    payUnderTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_c_title_half_10));
                    payLineTv.setTextColor(getContext().getResources().getColor(R.color.text_646464));
                    payLineTv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_646464_10));
                    break;
                // The callback is cleared before it is called. A second OK tap during the 500 ms
                // exit animation, while the view is still on screen, therefore reports nothing,
                // and the next showWithCallback sets a new callback.
                case R.id.btn_ok:
                    if (callback != null) {
                        IntResultListener cb = callback;
                        callback = null;
                        cb.result(payType);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Slides the content up from one own height below its place into its place over 500 ms. The
     * animation is built once and reused.
     */
    private void enterAnimation() {
        if (mEnterAnim == null) {
            mEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            mEnterAnim.setDuration(500);
        }
        mCreateView.startAnimation(mEnterAnim);
    }

    /**
     * Slides the content down by its own height over 500 ms. The window closes through
     * super.dismiss only when this animation ends, because dismiss is overridden to start it.
     */
    private void exitAnimation() {
        if (mExitAnim == null) {
            mExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            mExitAnim.setDuration(500);
            mExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    PayTypeDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mCreateView.startAnimation(mExitAnim);
    }

    /**
     * Every close goes through the exit animation, so the window stays up for 500 ms after dismiss
     * returns.
     */
    @Override
    public void dismiss() {
        exitAnimation();
    }

    @Override
    public void show() {
        super.show();
        enterAnimation();
    }

    /**
     * Back starts the animated dismiss, then passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
