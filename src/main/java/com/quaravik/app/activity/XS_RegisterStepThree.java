/*
 * Registration step where the user enters a phone number, a verification code and a password
 * twice, then submits them with the code handed over by XS_RegisterTwo. The send-code button asks
 * the server for a code and, on success, starts a 60-second countdown through CountdownHandler.
 * The shared countdownHandlerCallBreak field drives the button's look in every countdown state,
 * and onResume passes it to CountdownHandler again. A successful submit saves the returned user
 * id, opens XS_RegisterActivity with it and closes this screen.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

public class XS_RegisterStepThree extends XingShui_AutoBaseActivity implements View.OnClickListener {

    private EditText editText_register_phone;
    private EditText editText_register_auth_code;
    private EditText editText_register_input_pwd;
    private EditText editText_register_confirm_pwd;
    private Button btn_register_submit;
    private Button btn_send_code;
    /**
     * Holds the "code" extra read in onCreate and sent unchanged as qrcode in RegSubmit; it is
     * null when the starting intent has no such extra.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_register_three);
        PushAgent.getInstance(this).onAppStart();
        code = getIntent().getStringExtra("code");
        //初始化控件
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        editText_register_phone = (EditText) findViewById(R.id.editText_register_phone);
        editText_register_auth_code = (EditText) findViewById(R.id.editText_register_auth_code);
        editText_register_input_pwd = (EditText) findViewById(R.id.editText_register_input_pwd);
        editText_register_confirm_pwd = (EditText) findViewById(R.id.editText_register_confirm_pwd);
        btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
        btn_register_submit.setOnClickListener(this);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_send_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code://发送验证码
                sendCode();
                break;
            case R.id.btn_register_submit://提交注册
                RegSubmit();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the same callback object that sendCode passes to
        // CountdownHandler.start, so the button is driven by one callback whichever call reaches
        // it.
        CountdownHandler.contains(this, countdownHandlerCallBreak);
    }

    /**
     * Sets the send button's state: start and each tick keep it disabled with the muted colour and
     * border, and the end restores the send label, submit background and enabled state.
     */
    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {
        @Override
        public void onCountdownStart() {
            btn_send_code.setTextColor(getResources().getColor(R.color.viewfinder_mask));
            btn_send_code.setTextSize(18);
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_border));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownUpData(long millisUntilFinished) {
            // Integer division drops the fraction, so 45300 ms left shows as 45 and anything under
            // 1000 ms shows as 0.
            btn_send_code.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
            btn_send_code.setTextSize(16);
            btn_send_code.setTextColor(getResources().getColor(R.color.viewfinder_mask));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_border));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownEnd() {
            btn_send_code.setText("发送验证码");
            btn_send_code.setTextSize(18);
            btn_send_code.setTextColor(getResources().getColor(R.color.result_view));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_submit_check));
            btn_send_code.setEnabled(true);
        }
    };

    /**
     * 发送验证码
     */
    public void sendCode() {
        String account = editText_register_phone.getText().toString().trim();
        // An empty phone field sends no request and shows no message.
        if (!account.equals("") && account != null) {
            OKHttpUtils.sendCode(account, new MyResultCallback<JsonBean<String>>(this, "正在发送…") {
                @Override
                public void onResponse(JsonBean<String> response) {
                    super.onResponse(response);
                    // Success 0 means the server refused, so its error text is shown and the
                    // return skips the countdown.
                    if (response.getSuccess() == 0) {
                        ToastUtil.showShortText(response.getError());
                        return;
                    }
                    // The 60-second countdown (60 * 1000L = 60000 ms) starts only once the code
                    // was sent. A request that reaches onError starts no countdown.
                    CountdownHandler.start(XS_RegisterStepThree.this, 60 * 1000L, countdownHandlerCallBreak);
                }
            });
        }
    }

    /**
     * 注册第三步
     */
    public void RegSubmit() {
        // All four fields are trimmed and sent with no local checks; any rejection comes back as
        // success 0 and is shown as a toast.
        String account = editText_register_phone.getText().toString().trim();
        String vcode = editText_register_auth_code.getText().toString().trim();
        String password = editText_register_input_pwd.getText().toString().trim();
        String repassword = editText_register_confirm_pwd.getText().toString().trim();
        String qrcode = code;
        OKHttpUtils.RegisterThree(account, vcode, password, repassword, qrcode, new MyResultCallback<JsonBean<String>>(XS_RegisterStepThree.this, "正在注册…") {

            @Override
            public void onResponse(JsonBean<String> response) {
                super.onResponse(response);
                // Null data also counts as failure, because the data is the user id that the
                // success branch saves and forwards.
                if (response.getSuccess() == 0 || response.getData() == null) {
                    ToastUtil.showShortText(response.getError());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("userId", response.getData());
                    // The id is stored before the next activity starts, so it is saved by the time
                    // that screen opens.
                    SPManager.getInstance(XS_RegisterStepThree.this).saveUserID(response.getData());
                    intent.setClass(XS_RegisterStepThree.this, XS_RegisterActivity.class);
                    startActivity(intent);
                    // Finishing removes this step, so Back from the next screen does not return to
                    // the filled form.
                    finish();
                }
            }
        });
    }
}
