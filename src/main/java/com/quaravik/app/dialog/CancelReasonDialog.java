/*
 * Bottom sheet offering three single-choice reasons and handing the chosen label to a
 * caller-supplied StringResultListener, with no request sent from here. showWithCall stores the
 * listener and shows the sheet; confirming starts the animated dismiss and then reports the
 * reason. mClosing is set by dismiss and cleared by show, so a second confirm tap during the 500
 * ms exit slide does not report again. Window placement and the slide-up and slide-down animations
 * are set up as in CancelOrderDialog.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quaravik.app.R;
import com.quaravik.app.listener.StringResultListener;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ColorUtils;
import com.quaravik.app.util.SPManager;

public class CancelReasonDialog extends Dialog {

    public Animation mEnterAnim, mExitAnim;                                //进入退出的动画

    StringResultListener callback;
    private View mCreateView;
    private Button btn_ok;
    private CheckBox checkbox2, checkbox3,checkbox4;
    /**
     * True from dismiss until the next show. The confirm handler reads it to ignore taps while the
     * sheet is closing.
     */
    private boolean mClosing;

    public CancelReasonDialog(Activity mActivity) {
        super(mActivity, R.style.loadingDialog);
        init(mActivity);
    }

    /**
     * The listener is replaced on each call; with null, confirming only closes the sheet.
     */
    public void showWithCall(StringResultListener callback) {
        this.callback = callback;
        show();
    }

    private void init(Activity mActivity) {
        mCreateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_order_reason, null);
        mCreateView.findViewById(R.id.iv_close).setOnClickListener(clickListener);

        btn_ok = (Button) mCreateView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(clickListener);

        checkbox2 = (CheckBox) mCreateView.findViewById(R.id.checkbox2);
        checkbox3 = (CheckBox) mCreateView.findViewById(R.id.checkbox3);
        checkbox4 = (CheckBox) mCreateView.findViewById(R.id.checkbox4);

        // Only these three boxes are wired to the listener that keeps a single choice.
        checkbox2.setOnCheckedChangeListener(changeListener);
        checkbox3.setOnCheckedChangeListener(changeListener);
        checkbox4.setOnCheckedChangeListener(changeListener);

        setContentView(mCreateView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenSizeUtil.getScreenWidth(mActivity);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    // Example: with two quick taps on confirm, the first sets mClosing through
                    // dismiss and reports once, and the second stops here.
                    if (mClosing) {
                        break;
                    }
                    // Dismiss runs before reporting, but it only starts the exit animation, so the
                    // checkboxes can still be read in cancleOrder.
                    dismiss();
                    cancleOrder();
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Ticking enables confirm and clears the other boxes. Each cleared box re-enters with
            // false, and the else check sees the newly ticked one and keeps confirm enabled.
            if (b) {
                btn_ok.setBackgroundColor(ColorUtils.getTitleColor());
                btn_ok.setEnabled(true);
                switch (compoundButton.getId()) {
                    case R.id.checkbox5:checkbox2.setChecked(false);checkbox3.setChecked(false);checkbox4.setChecked(false);break;
                    case R.id.checkbox2:checkbox3.setChecked(false);checkbox4.setChecked(false);break;
                    case R.id.checkbox3:checkbox2.setChecked(false);checkbox4.setChecked(false);break;
                    case R.id.checkbox4:checkbox2.setChecked(false);checkbox3.setChecked(false);break;
                }
            }else{
                // Confirm is greyed and disabled only when none of the three boxes is ticked.
                if(!checkbox2.isChecked() && !checkbox3.isChecked() && !checkbox4.isChecked()){
                    btn_ok.setBackgroundColor(ColorUtils.get999999());
                    btn_ok.setEnabled(false);
                }
            }
        }
    };


    /**
     * Reports the label of the first ticked box in the order 2, 3, 4, or null if none is ticked;
     * the listener receives that value as is.
     */
    private void cancleOrder() {
        SPManager.getInstance().getUserToken();
        String reason = null;
        if (checkbox2.isChecked()){
            reason = checkbox2.getText().toString();
        }else if (checkbox3.isChecked()){
            reason = checkbox3.getText().toString();
        }else if (checkbox4.isChecked()){
            reason = checkbox4.getText().toString();
        }
        if (callback!=null){
            callback.result(reason);
        }
    }

    private void enterAnimation() {
        if (mEnterAnim == null) {
            mEnterAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mEnterAnim.setDuration(500);
        }
        mCreateView.startAnimation(mEnterAnim);
    }

    private void exitAnimation() {
        if (mExitAnim == null) {
            mExitAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            mExitAnim.setDuration(500);
            mExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    CancelReasonDialog.super.dismiss();
                }
            });
        }
        mCreateView.startAnimation(mExitAnim);
    }

    @Override
    public void dismiss() {
        // Set before the animation starts, so a confirm tap during the slide-down is ignored.
        mClosing = true;
        exitAnimation();
    }

    @Override
    public void show() {
        // Cleared so that a reused dialog accepts confirm again.
        mClosing = false;
        super.show();
        enterAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same animated dismiss, so it also sets mClosing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
