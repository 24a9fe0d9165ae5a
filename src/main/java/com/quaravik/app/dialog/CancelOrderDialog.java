/*
 * Bottom-anchored, full-width sheet that asks the user why an order is being cancelled and then
 * sends the cancellation request. showWithOrderid stores the order id, order type and caller
 * callback before showing, and cancleOrder later reads those fields together with the one ticked
 * reason to build the request. The shared check listener keeps at most one of the six checkboxes
 * ticked and enables the confirm button only while one is ticked. Showing slides the content up
 * from below, and dismissing slides it down first, closing the window only when that exit
 * animation ends.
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
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.ColorUtils;
import com.quaravik.app.util.SPManager;

import org.json.JSONObject;

public class CancelOrderDialog extends Dialog {

    /**
     * Created lazily the first time a show or dismiss needs them, then reused for every later
     * showing.
     */
    public Animation mEnterAnim, mExitAnim;                                //进入退出的动画

    /**
     * Caller's listener from the latest showWithOrderid call. When it is null, request results are
     * not forwarded, and a successful response still closes the sheet.
     */
    private MyResultCallback callback;
    private View mCreateView;
    private Button btn_ok;
    private CheckBox checkbox0, checkbox1, checkbox2, checkbox3,checkbox4,checkbox5;
    private EditText otherET;
    /**
     * Order id and type are passed unchanged to the cancel request and always hold the values from
     * the most recent showWithOrderid call.
     */
    private String orderId;
    private int orderType;

    /**
     * The whole view tree is built once here, so the same instance can be shown again for another
     * order without inflating it again.
     */
    public CancelOrderDialog(Activity mActivity) {
        super(mActivity, R.style.loadingDialog);
        init(mActivity);
    }

    /**
     * Use this instead of plain show() when cancelling, since cancleOrder reads the orderId,
     * orderType and callback set here. Checkbox states left from an earlier showing are not reset.
     */
    public void showWithOrderid(String orderid, int orderType, MyResultCallback callback) {
        this.orderId = orderid;
        this.callback = callback;
        this.orderType = orderType;
        show();
    }

    private void init(Activity mActivity) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied; the
        // sheet's width comes from the window params set at the end of init.
        mCreateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_cancel_order, null);
        mCreateView.findViewById(R.id.iv_close).setOnClickListener(clickListener);

        btn_ok = (Button) mCreateView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(clickListener);

        checkbox0 = (CheckBox) mCreateView.findViewById(R.id.checkbox0);
        checkbox1 = (CheckBox) mCreateView.findViewById(R.id.checkbox1);
        checkbox2 = (CheckBox) mCreateView.findViewById(R.id.checkbox2);
        checkbox3 = (CheckBox) mCreateView.findViewById(R.id.checkbox3);
        checkbox4 = (CheckBox) mCreateView.findViewById(R.id.checkbox4);
        checkbox5 = (CheckBox) mCreateView.findViewById(R.id.checkbox5);

        otherET = (EditText) mCreateView.findViewById(R.id.edit);

        // All six boxes share one listener, which is what makes the list behave as a single
        // choice.
        checkbox0.setOnCheckedChangeListener(changeListener);
        checkbox1.setOnCheckedChangeListener(changeListener);
        checkbox2.setOnCheckedChangeListener(changeListener);
        checkbox3.setOnCheckedChangeListener(changeListener);
        checkbox4.setOnCheckedChangeListener(changeListener);
        checkbox5.setOnCheckedChangeListener(changeListener);

        setContentView(mCreateView);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full screen width plus bottom gravity makes the dialog sit as a sheet along the bottom
        // edge.
        params.width = ScreenSizeUtil.getScreenWidth(mActivity);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);
    }

    /**
     * Confirm sends the request and leaves the sheet open until a successful response. The close
     * icon runs the animated dismiss.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_ok:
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
            // A tick enables confirm and clears the other five boxes. Each cleared box re-enters
            // this listener with false, but the else check finds the newly ticked box still
            // checked and leaves confirm enabled.
            if (b) {
                btn_ok.setBackgroundColor(ColorUtils.getTitleColor());
                btn_ok.setEnabled(true);
                switch (compoundButton.getId()) {
                    case R.id.checkbox0:checkbox1.setChecked(false);checkbox2.setChecked(false);checkbox3.setChecked(false);checkbox4.setChecked(false);checkbox5.setChecked(false);otherET.setVisibility(View.INVISIBLE);break;
                    case R.id.checkbox1:checkbox0.setChecked(false);checkbox2.setChecked(false);checkbox3.setChecked(false);checkbox4.setChecked(false);checkbox5.setChecked(false);otherET.setVisibility(View.INVISIBLE);break;
                    case R.id.checkbox2:checkbox1.setChecked(false);checkbox0.setChecked(false);checkbox3.setChecked(false);checkbox4.setChecked(false);checkbox5.setChecked(false);otherET.setVisibility(View.INVISIBLE);break;
                    case R.id.checkbox3:checkbox1.setChecked(false);checkbox2.setChecked(false);checkbox0.setChecked(false);checkbox4.setChecked(false);checkbox5.setChecked(false);otherET.setVisibility(View.INVISIBLE);break;
                    case R.id.checkbox4:checkbox1.setChecked(false);checkbox2.setChecked(false);checkbox3.setChecked(false);checkbox0.setChecked(false);checkbox5.setChecked(false);otherET.setVisibility(View.INVISIBLE);break;
                    // Only the last box shows the free-text field; every other choice hides it
                    // again, and INVISIBLE keeps its space in the layout.
                    case R.id.checkbox5:checkbox1.setChecked(false);checkbox2.setChecked(false);checkbox3.setChecked(false);checkbox4.setChecked(false);checkbox0.setChecked(false);otherET.setVisibility(View.VISIBLE);break;
                }
            }else{
                // Confirm is greyed and disabled only once no box at all is ticked, for example
                // when the user unticks the single selected box.
                if(!checkbox0.isChecked() && !checkbox1.isChecked() && !checkbox2.isChecked() && !checkbox3.isChecked() && !checkbox4.isChecked() && !checkbox5.isChecked()){
                    btn_ok.setBackgroundColor(ColorUtils.get999999());
                    btn_ok.setEnabled(false);
                }
            }
        }
    };


    /**
     * Takes the label of the first ticked box in the order 0 to 5. When none of boxes 0 to 4 is
     * ticked, the final else uses checkbox5's label and appends the typed text.
     */
    private void cancleOrder() {
        String token = SPManager.getInstance().getUserToken();
        String reason;
        if (checkbox0.isChecked()){
            reason = checkbox0.getText().toString();
        }else if (checkbox1.isChecked()){
            reason = checkbox1.getText().toString();
        }else if (checkbox2.isChecked()){
            reason = checkbox2.getText().toString();
        }else if (checkbox3.isChecked()){
            reason = checkbox3.getText().toString();
        }else if (checkbox4.isChecked()){
            reason = checkbox4.getText().toString();
        }else{
            // Example: a label "X" with typed text "too slow" gives "X:too slow", and an empty
            // field gives "X:".
            reason = checkbox5.getText().toString()+":"+otherET.getText().toString();
        }
        // The callback passed here gets the dialog's context and a progress message meaning
        // "cancelling order…"; its overrides relay the outcome to the caller's callback.
        OKHttpUtils.orderCance(token, orderId,orderType, reason, new MyResultCallback<JSONObject>(getContext(), "取消订单中...") {
            @Override
            public void onFail(JSONObject object, int code, String msg) {
                // On failure the sheet stays open, so the user can retry or pick another reason.
                if (CancelOrderDialog.this.callback != null) {
                    CancelOrderDialog.this.callback.onFail(object, code, msg);
                }
            }

            @Override
            public void onResponse(JSONObject object) {
                if (CancelOrderDialog.this.callback != null) {
                    CancelOrderDialog.this.callback.onResponse(object);
                }
                // Dismiss runs after forwarding, so the caller handles the response before the
                // exit slide starts.
                CancelOrderDialog.this.dismiss();
            }
        });
    }

    /**
     * The content starts one own height below its final place (Y delta 1.0 relative to itself) and
     * slides up to 0 over 500 ms.
     */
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

    /**
     * This is the reverse slide, with Y going from 0 to one own height down over 500 ms; its
     * listener closes the window when the slide finishes.
     */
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
                    // Calls Dialog.dismiss directly, because calling the overridden dismiss here
                    // would only start the exit animation again.
                    CancelOrderDialog.super.dismiss();
                }
            });
        }
        mCreateView.startAnimation(mExitAnim);
    }

    /**
     * Overridden so every close path (close icon, back key, successful response) animates first;
     * the real close happens in the exit animation's end callback.
     */
    @Override
    public void dismiss() {
        exitAnimation();
    }

    @Override
    public void show() {
        // The window is shown first, and the slide-up then runs on the now-visible content.
        super.show();
        enterAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the animated dismiss, and the key is still passed on to the base class
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
