/*
 * Collects a phone number and an SMS verification code, then binds them to the code passed to
 * showWithWxCode. Pressing the send control validates the number, requests a code through
 * OKHttpUtils.sendCode and, on success, starts a 60-second countdown that keeps the control
 * disabled. Pressing submit sends the phone, wxCode and typed code through OKHttpUtils.wxBind. On
 * success it reports true to the optional listener and closes. Call showWithWxCode rather than
 * show() so wxCode is set before submitting.
 */
package com.quaravik.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.listener.BooleanResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.ScreenSizeUtil;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

public class WxBindDialog extends Dialog {

    private Activity mActivity;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeTV;
    private Button submitBtn;
    /**
     * Set only by showWithWxCode; if the dialog is opened with plain show(), submit passes null
     * here.
     */
    private String wxCode;

    /**
     * Optional and null-checked; it is only ever called with true, after a successful bind.
     */
    private BooleanResultListener mResultListener;

    public WxBindDialog(Activity context) {
        super(context, R.style.loadingDialog);
        init(context);
    }

    public void showWithWxCode(String wxCode) {
        this.wxCode = wxCode;
        show();
    }

    public void addListener(BooleanResultListener mResultListener) {
        this.mResultListener = mResultListener;
    }

    private void init(Activity context) {

        mActivity = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wxbind, null);
        View layout = view.findViewById(R.id.dialog_viewlayout);
        phoneEdit = (EditText) view.findViewById(R.id.edit00);
        codeEdit = (EditText) view.findViewById(R.id.edit01);
        sendCodeTV = (TextView) view.findViewById(R.id.tv00);
        submitBtn = (Button) view.findViewById(R.id.btn_ok);

        sendCodeTV.setOnClickListener(clickListener);
        submitBtn.setOnClickListener(clickListener);
        view.findViewById(R.id.iv_close).setOnClickListener(clickListener);

        // The cast requires the parent of dialog_viewlayout to be a LinearLayout. The width is 80%
        // of the screen, multiplied before dividing, so 1080px gives 864px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = ScreenSizeUtil.getScreenWidth(context) * 8 / 10;
        layout.setLayoutParams(layoutParams);

        setContentView(view);//和布局文件联系起来
        // A transparent window background lets only the inflated layout's own background show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置window背景

    }

    /**
     * Field initializers run before the constructor body, so this is already non-null when init
     * attaches it. One listener dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv00:
                    sendCode();
                    break;
                case R.id.btn_ok:
                    submit();
                    break;
                case R.id.iv_close:
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 发送验证码
     */
    public void sendCode() {
        String account = phoneEdit.getText().toString().trim();
        if (!AppUtils.isValidMobileInChina(account)) {
            ToastUtil.showShortText("请输入正确的手机号码");
        } else {
            // The callback is built with mActivity and a progress message to show while the
            // request runs.
            OKHttpUtils.sendCode(1, account, new MyResultCallback<JSONObject>(mActivity, "正在发送…") {

                @Override
                public void onResponse(JSONObject response) {
                    // The countdown starts only after the server accepts the send, so a failed
                    // request leaves the control enabled for a retry.
                    CountdownHandler.start(mActivity, 60 * 1000L, countdownHandlerCallBreak);
                    ToastUtil.showShortText("验证码发送成功");
                }

                @Override
                public void onFail(JSONObject response, int errorNo, String errorMsg) {
                    ToastUtil.showShortText(errorMsg);
                }
            });
        }
    }

    private void submit() {
        // Submit checks only for emptiness, not the mobile-number format that sendCode enforces.
        String account = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showShortText("手机号不能为空");
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortText("请输入您收到的验证码");
            return;
        }
        OKHttpUtils.wxBind(account, wxCode, code, new MyResultCallback<JSONObject>(mActivity, "微信绑定…") {
            @Override
            public void onResponse(JSONObject response) {
                // The listener is notified before dismiss, so it runs while the dialog is still
                // showing.
                if (mResultListener != null){
                    mResultListener.result(true);
                }
                dismiss();

            }

            @Override
            public void onFail(JSONObject response, int errorNo, String errorMsg) {
                ToastUtil.showShortText(errorMsg);
            }
        });
    }

    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak =
            new CountdownHandler.CountdownHandlerCallBreak() {

                @Override
                public void onCountdownStart() {
                    sendCodeTV.setEnabled(false);
                }

                @Override
                public void onCountdownUpData(long millisUntilFinished) {
                    // Integer division truncates, so 59,400 ms remaining displays as 59.
                    sendCodeTV.setText("重新发送(" + millisUntilFinished / 1000
                            + ")");
                    sendCodeTV.setEnabled(false);
                }

                @Override
                public void onCountdownEnd() {
                    // Restores the original label and re-enables sending once the countdown
                    // finishes.
                    sendCodeTV.setText("获取验证码");
                    sendCodeTV.setEnabled(true);
                }
            };
}
