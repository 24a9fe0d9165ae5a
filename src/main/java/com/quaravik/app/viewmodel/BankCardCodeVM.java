/*
 * Runs the SMS-code step of a bank-card payment inside UmfPayActivity. creatView inflates the
 * layout and wires the send and confirm buttons. setInfo receives the request parameters from the
 * previous step and starts a 60-second resend countdown, and the confirm button then submits the
 * code. Both requests share the one parameter map: sendCode posts it again to bankCardConfirm for
 * a new code, and payWithCode adds verify_code before calling bankCardCodePay. creatView must run
 * before setInfo or any click, because the callbacks use the views and the activity it stores.
 */
package com.quaravik.app.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.activity.UmfPayActivity;
import com.quaravik.app.base.BaseViewModel;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class BankCardCodeVM extends BaseViewModel {
    private View contentView;
    private UmfPayActivity act;
    private EditText codeEdit;
    /**
     * Map handed over by setInfo. payWithCode writes verify_code into this same map, so the key is
     * still there on any later resend.
     */
    private Map<String, String> params;
    private Button codeBtn;

    public BankCardCodeVM(Context mcon) {
        super(mcon);
    }

    public View creatView(UmfPayActivity act) {
        this.act = act;
        contentView = LayoutInflater.from(act).inflate(R.layout.act_umy_pay_cardcode, null);
        View btnView = contentView.findViewById(R.id.btn_confirm);
        btnView.setVisibility(View.VISIBLE);
        btnView.setOnClickListener(clickListener);
        codeBtn = (Button) contentView.findViewById(R.id.btn_send_code);
        codeBtn.setOnClickListener(clickListener);
        codeEdit = (EditText) contentView.findViewById(R.id.edit01);
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Stops any countdown already running for the activity before starting a new one, so two
     * timers never update the button at once. It makes no request itself; it only starts the timer
     * and toasts success.
     */
    public void setInfo(Map<String, String> params) {
        this.params = params;
        CountdownHandler.stop(act);
        CountdownHandler.start(act, 60 * 1000L, countdownHandlerCallBreak);
        ToastUtil.showShortText("验证码发送成功");
    }

    /**
     * Each tick shows whole seconds left, since integer division truncates: 42500 ms shows 42. The
     * button stays disabled until onCountdownEnd restores its text, colour and background and
     * enables it again.
     */
    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {
        @Override
        public void onCountdownStart() {
            codeBtn.setTextColor(act.getResources().getColor(R.color.white));
            codeBtn.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.send_code_wait));
            codeBtn.setEnabled(false);
        }

        @Override
        public void onCountdownUpData(long millisUntilFinished) {
            codeBtn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            codeBtn.setTextColor(act.getResources().getColor(R.color.white));
            codeBtn.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.send_code_wait));
            codeBtn.setEnabled(false);
        }

        @Override
        public void onCountdownEnd() {
            codeBtn.setText("发送验证码");
            codeBtn.setTextColor(act.getResources().getColor(R.color.c_title));
            codeBtn.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.btn_get_code));
            codeBtn.setEnabled(true);

        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_send_code:
                    sendCode();
                    break;
                case R.id.btn_confirm:
                    payWithCode();
                    break;
            }
        }
    };

    /**
     * Posts the same parameters to bankCardConfirm again. The countdown restarts only on success,
     * so a failed send just toasts and leaves the button enabled.
     */
    private void sendCode() {
        MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(act, true) {
            @Override
            public void onFail(JSONObject response, int errorNum, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                CountdownHandler.start(act, 60 * 1000L, countdownHandlerCallBreak);
                ToastUtil.showShortText("验证码发送成功");
            }
        };
        OKHttpUtils.bankCardConfirm(params, callback);
    }


    /**
     * Input that is blank after trimming only toasts. Success reports a paid result to the
     * activity. Failure toasts the message and, for error number 6844 only, switches the activity
     * to view 1.
     */
    private void payWithCode() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortText("请输入您收到的验证码");
        } else {
            params.put("verify_code", code);
            MyResultCallback<JSONObject> callback = new MyResultCallback<JSONObject>(act, "支付中...") {
                @Override
                public void onFail(JSONObject response, int errorNum, String msg) {
                    ToastUtil.showShortText(msg);
                    if (errorNum == 6844) {
                        act.changeShow(1);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    act.payResult(true, null);
                }
            };
            OKHttpUtils.bankCardCodePay(params, callback);
        }

    }


}
