/*
 * Runs the first registration step: phone number, SMS code and a password entered twice, plus
 * distributor and member values passed in by the intent. The send-code button checks the phone
 * number and requests a code. Only after that request succeeds is a 60-second countdown started,
 * and it drives the button through a callback field. The submit button validates the fields
 * locally and calls OKHttpUtils.register. A success, or the error number 110016, leads to
 * RegisterMsgActivity with the returned uid.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

public class RegisterPhoneActivity extends MyBaseActivity implements View.OnClickListener {

    private EditText editText_register_phone;
    private EditText editText_register_auth_code;
    private Button btn_send_code;
    private EditText editText_register_input_pwd;
    private EditText editText_register_confirm_pwd;

    /**
     * Read from the intent in onCreateData and forwarded untouched to register; each is null if
     * its extra is absent.
     */
    private String distributor;
    private String member;
    private Button btn_register_submit;

    @Override
    public int getBaseLayout() {
        return R.layout.activity_register_three;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("注册新账号");
        changeBackVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        distributor = intent.getStringExtra("distributor");
        member = intent.getStringExtra("member");
        initView();
        showKeyboardNotDelay(editText_register_phone);
    }

    public void initView() {
        editText_register_phone = (EditText) findViewById(R.id.edit00);
        editText_register_auth_code = (EditText) findViewById(R.id.edit01);
        editText_register_input_pwd = (EditText) findViewById(R.id.edit02);
        editText_register_confirm_pwd = (EditText) findViewById(R.id.edit03);
        btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
        btn_register_submit.setOnClickListener(this);
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_send_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both values are read on every click, even for branches that do not use them.
        String phoneNum = editText_register_phone.getText().toString().trim();
        String authCode = editText_register_auth_code.getText().toString().trim();
        switch (v.getId()) {
            case R.id.left:
                this.finish();
                break;
            case R.id.btn_send_code:
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showShortText("手机号不能为空");
                } else {
                    // Only the length is checked here; sendCode then applies
                    // AppUtils.isValidMobileInChina, so an 11-character number can still be
                    // rejected with a second toast.
                    if (phoneNum.length() == 11) {
                        sendCode();
                    } else {
                        ToastUtil.showShortText("请输入正确的手机号");
                    }
                }
                break;
            case R.id.btn_register_submit:
                // Checks run in order: phone non-empty, phone length 11, code, password present,
                // password format, confirmation present, then equality. The first failure shows a
                // toast and returns.
                String pwd = editText_register_input_pwd.getText().toString().trim();
                String confirmPwd = editText_register_confirm_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showShortText("手机号不能为空");
                    return;
                } else {
                    if (phoneNum.length() != 11) {
                        ToastUtil.showShortText("请输入正确的手机号");
                        return;
                    }
                }
                if (TextUtils.isEmpty(authCode)) {
                    ToastUtil.showShortText("验证码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShortText("请您输入密码");
                    return;
                }
                // The rule itself lives in AppUtils.checkPass; the toast describes it as 6–16
                // characters combining digits and letters.
                if (!AppUtils.checkPass(pwd)) {
                    ToastUtil.showShortText("密码格式必须为6-16位的数字和字母组合");
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    ToastUtil.showShortText("请您再次输入密码");
                    return;
                }
                // Both strings were trimmed, so leading or trailing spaces never cause a mismatch.
                if (!pwd.equals(confirmPwd)) {
                    ToastUtil.showShortText("两次输入的密码不一致");
                    return;
                }
                RegSubmit(phoneNum, authCode, pwd);
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码的handler
     */
    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {
        @Override
        public void onCountdownStart() {
            btn_send_code.setTextColor(getResources().getColor(R.color.white));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownUpData(long millisUntilFinished) {
            btn_send_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            btn_send_code.setTextColor(getResources().getColor(R.color.white));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownEnd() {
            btn_send_code.setText("发送验证码");
            btn_send_code.setTextColor(getResources().getColor(R.color.c_title));
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_get_code));
            btn_send_code.setEnabled(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, passing this activity and the shared countdown callback to the
        // handler.
        CountdownHandler.contains(this, countdownHandlerCallBreak);
    }

    /**
     * 发送验证码
     */
    public void sendCode() {
        // The number is read again from the field rather than passed in by onClick.
        String mobile = editText_register_phone.getText().toString().trim();
        if (!AppUtils.isValidMobileInChina(mobile)) {
            ToastUtil.showShortText("请输入正确的手机号码");
            return;
        }
        // The countdown starts only inside onResponse, so a failed send leaves the button enabled
        // for an immediate retry.
        OKHttpUtils.sendCode(0, mobile, new MyResultCallback<JSONObject>(this, "正在发送…") {
            @Override
            public void onResponse(JSONObject resultJson) {
                // 60000L milliseconds is a 60-second wait before the button can be used again.
                CountdownHandler.start(RegisterPhoneActivity.this, 60000L, countdownHandlerCallBreak);
                ToastUtil.showShortText("验证码发送成功");
            }

            @Override
            public void onFail(JSONObject error_obj, int error_no, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }

    public void RegSubmit(String account, String vcode, String pass) {
        MyResultCallback<JSONObject> RegSubmitCallback = new MyResultCallback<JSONObject>(this, "正在注册…") {
            @Override
            public void onFail(JSONObject error_obj, int error_no, String msg) {
                // For this error number the server message is shown and RegisterMsgActivity opens
                // with the uid taken from the error object. No exam_info is passed, so that form
                // starts empty, and this activity is not finished.
                if (110016 == error_no) {
                    ToastUtil.showShortText(msg);
                    Intent intent = new Intent(RegisterPhoneActivity.this, RegisterMsgActivity.class);
                    intent.putExtra("userId", error_obj.optString("uid"));
                    startActivity(intent);
                } else {
                    // For any other failure, the message is shown in a single-button dialog that
                    // only closes itself.
                    final SingleDialog dialog = new SingleDialog(RegisterPhoneActivity.this);
                    dialog.getMsgTextView().setText(msg);
                    dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onResponse(JSONObject resultJson) {
                Intent intent = new Intent();
                intent.putExtra("userId", resultJson.optString("uid"));
                // exam_info is forwarded as a JSON string only when present; RegisterMsgActivity
                // parses it to pre-fill its form.
                JSONObject exam_info = resultJson.optJSONObject("exam_info");
                if (exam_info != null) {
                    intent.putExtra("exam_info", exam_info.toString());
                }
                intent.setClass(RegisterPhoneActivity.this, RegisterMsgActivity.class);
                startActivity(intent);
                // Finishing here keeps the user from returning to the phone step after a
                // successful registration.
                RegisterPhoneActivity.this.finish();
            }
        };
        // The phone number is sent as the account, alongside the code, the password, and the two
        // intent values.
        OKHttpUtils.register(account, vcode, pass, distributor, member, RegSubmitCallback);

    }
}
