/*
 * Lets a signed-in user replace the account's phone number in two steps: send a verification code
 * to the typed number, then submit that number together with the code. Both requests go through
 * OKHttpUtils, and each callback shows the server's failure message as a toast. A successful code
 * request starts a 60-second countdown on CountdownHandler. That countdown drives the send button
 * through countdownHandlerCallBreak, and onResume hands the same callback to CountdownHandler
 * again.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

public class ContactPhoneActivity extends MyBaseActivity implements View.OnClickListener {

    private Button btn_send_code; //发送验证码
    private EditText edittext_phone_num; //手机号文本框
    private Button btn_change_phone_num; //修改手机号按钮
    private EditText edittext_change_auth_code; // 验证码文本框

    @Override
    public int getBaseLayout() {
        return R.layout.act_change_phone_num;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        // Registers this activity as the back listener, so back clicks reach onClick, where the
        // R.id.left case finishes the screen.
        addBackListener(this);
        setTitle("更改手机号");
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_send_code.setOnClickListener(this);
        edittext_phone_num = (EditText) findViewById(R.id.edittext_phone_num);
        btn_change_phone_num = (Button) findViewById(R.id.btn_change_phone_num);
        btn_change_phone_num.setOnClickListener(this);
        edittext_change_auth_code = (EditText) findViewById(R.id.edittext_change_auth_code);
        // Opens the soft keyboard on the phone field as soon as the screen is built.
        showKeyboardNotDelay(edittext_phone_num);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.btn_send_code: //发送验证码
                // Only trims the number here; sendCode does the format check before any request is
                // made.
                String account = edittext_phone_num.getText().toString().trim();
                sendCode(account);
                break;
            case R.id.btn_change_phone_num://点击修改手机号
                String phoneNum = edittext_phone_num.getText().toString().trim();
                // The code is not trimmed, so this check rejects only a field that is exactly
                // empty.
                String vcode = edittext_change_auth_code.getText().toString();
                // The phone number is checked before the code, so at most one toast appears per
                // click.
                if (phoneNum.equals("")) {
                    ToastUtil.showShortText("手机号码不能为空");
                } else if (vcode.equals("")) {
                    ToastUtil.showShortText("验证码不能为空");
                } else {
                    changePhoneNum(phoneNum, vcode); //修改手机号
                }
                break;
            default:
                break;
        }
    }

    /**
     * 修改手机号码的方法
     */
    public void changePhoneNum(final String phoneNum, String vcode) {

        // The stored user token goes with the request and identifies whose number changes.
        String token = SPManager.getInstance(this).getUserToken();
        OKHttpUtils.changeUserPhone(token, phoneNum, vcode, new MyResultCallback<JSONObject>(this, "正在修改…") {
            @Override
            public void onResponse(JSONObject response) {
                ToastUtil.showShortText("成功");
                // Closes the screen only on success; on failure the toast shows the server message
                // and both fields keep their text.
                ContactPhoneActivity.this.finish();
            }

            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }


    /**
     * 发送验证码的方法
     */
    public void sendCode(String account) {
        // An invalid number shows a toast and sends nothing, so no countdown starts.
        if (!AppUtils.isValidMobileInChina(account)) {
            ToastUtil.showShortText("请输入正确的手机号码");
        } else {
            OKHttpUtils.sendCode(0, account, new MyResultCallback<JSONObject>(this, "正在发送…") {
                @Override
                public void onResponse(JSONObject response) {
                    // 60 * 1000 = 60000 ms, so the button stays locked for one minute after a
                    // successful send.
                    CountdownHandler.start(ContactPhoneActivity.this, 60 * 1000, countdownHandlerCallBreak);
                }

                @Override
                public void onFail(JSONObject response, int status, String msg) {
                    ToastUtil.showShortText(msg);
                }
            });
        }
    }

// 绑定倒计时handler
    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {
        // Locks the button as soon as the countdown begins, so a second code cannot be requested
        // mid-count.
        @Override
        public void onCountdownStart() {
            btn_send_code.setTextColor(ContactPhoneActivity.this.getResources().getColor(R.color.white));
            btn_send_code.setBackgroundDrawable(ContactPhoneActivity.this.getResources().getDrawable(R.drawable.send_code_wait));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownUpData(long millisUntilFinished) {
            // Integer division drops the fraction: with 42500 ms left the label reads 重新发送(42).
            btn_send_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            btn_send_code.setTextColor(ContactPhoneActivity.this.getResources().getColor(R.color.white));
            btn_send_code.setBackgroundDrawable(ContactPhoneActivity.this.getResources().getDrawable(R.drawable.send_code_wait));
            btn_send_code.setEnabled(false);

        }

        @Override
        public void onCountdownEnd() {
            // Restores the original label, colours and enabled state so a new code can be
            // requested.
            btn_send_code.setText("发送验证码");
            btn_send_code.setTextColor(ContactPhoneActivity.this.getResources().getColor(R.color.c_title));
            btn_send_code.setBackgroundDrawable(ContactPhoneActivity.this.getResources().getDrawable(R.drawable.btn_get_code));
            btn_send_code.setEnabled(true);
        }
    };

    /**
     * Runs on every return to the foreground and passes this activity and its callback to
     * CountdownHandler, the same pair given to start after a code is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        //重新绑定倒计时的重新发送按钮
        CountdownHandler.contains(this, countdownHandlerCallBreak);
    }
    }
