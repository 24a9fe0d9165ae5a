/*
 * Adds another account to the on-device account list by logging in with an entered phone and
 * password. addNewUser checks that both fields are filled and that DataBaseHelper does not already
 * hold the phone, then calls OKHttpUtils.login. A successful login either sends the user to
 * RegisterMsgActivity when store is 2 or chains into getUserInfo with the returned uid, token and
 * name. getUserInfo checks the review status, saves the login to SPManager and the database, and
 * hands name, phone and token back to the launching screen through setResult before finishing.
 * passLoginFailTimes counts failed logins and switches the failure response to a forgot-password
 * prompt.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.dialog.CustomDialog;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.DataBaseHelper;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

/**
 * 添加账号页面
 */
public class AccountAddActivity extends MyBaseActivity implements View.OnClickListener {
    @Override
    public int getBaseLayout() {
        return R.layout.activity_add_account;
    }

    /**
     * phoneTV holds the phone number used as the username; PassWordTV holds the password.
     */
    private TextView phoneTV, PassWordTV;

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("添加账号");
        phoneTV = (TextView) findViewById(R.id.text1);
        PassWordTV = (TextView) findViewById(R.id.text2);
        findViewById(R.id.btn).setOnClickListener(this);
        addBackListener(this);
    }

    /**
     * Counts login failures; it is reset on every resume.
     */
    private int passLoginFailTimes = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here restarts the count whenever the screen comes back to the foreground, for
        // example after returning from ForgetPwdActivity.
        passLoginFailTimes = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.btn:
                addNewUser();
                break;
        }
    }

    private void addNewUser() {
        final String phone = phoneTV.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShortText("用户名不能为空");
            return;
        }
        final String pass = PassWordTV.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showShortText("密码不能为空");
            return;
        }
        DataBaseHelper dbHelper = new DataBaseHelper(this);
        // The duplicate check runs before any network call, so a phone already stored is rejected
        // without logging in.
        if (dbHelper.isExistWithPhone(phone)) {
            ToastUtil.showShortText("该用户已被添加");
            return;
        }
        OKHttpUtils.login(phone, pass, AppUtils.getPhoneToken(this), new MyResultCallback<JSONObject>(this, "正在登录…") {
            @Override
            public void onResponse(JSONObject response) {
                String uid = response.optString("uid");
                int store = response.optInt("store");
                // With store equal to 2 the login is not completed: no token is saved, and this
                // screen stays open beneath RegisterMsgActivity.
                if (2 == store) {
                    ToastUtil.showShortText("去补充店铺信息");
                    Intent intent = new Intent(AccountAddActivity.this, RegisterMsgActivity.class);
                    intent.putExtra("userId", uid);
                    startActivity(intent);
                } else {
                    String token = response.optString("token");
                    String name = response.optString("name");
                    // Token and name come from the login response, while phone and pass are the
                    // values typed on this screen.
                    getUserInfo(uid, token, name,phone,pass);
                }
            }

            @Override
            public void onFail(JSONObject response, int status, String msg) {
                // Trace: the first three failures show the server message and raise the counter
                // 0→1→2→3. From the fourth failure on, 3 > 2 holds, so the dialog is shown and the
                // counter stops increasing.
                if (passLoginFailTimes > 2) {
                    loginFailDialog();
                } else {
                    passLoginFailTimes += 1;
                    ToastUtil.showShortText(msg);
                }
            }
        });
    }

    private void loginFailDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        // The dialog is shown before its buttons are configured; getLeftBtn and getRightBtn
        // receive the button labels.
        dialog.getMsgTextView().setText("您是否忘记了密码？");
        dialog.show();
        dialog.getLeftBtn("取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getRightBtn("忘记密码").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before starting ForgetPwdActivity keeps the dialog from staying
                // attached to this activity.
                dialog.dismiss();
                startActivity(new Intent(AccountAddActivity.this, ForgetPwdActivity.class));
            }
        });
    }

    public void getUserInfo(final String uid, final String token, final String name,
                            final String phone, final String pass) {
        OKHttpUtils.userinfo(token, 0, new MyResultCallback<JSONObject>(this, "获取用户信息") {
            @Override
            public void onResponse(JSONObject result) {
                String check_status = result.optString("check_status");
                // Only check_fail and check_black block the login; any other value, including an
                // empty string when the field is absent, is treated as success.
                if ("check_fail".equals(check_status)) {
                    ToastUtil.showShortText("该账号审核不通过");
                } else if ("check_black".equals(check_status)) {
                    ToastUtil.showShortText("您已被加入黑名单");
                } else {
                    ToastUtil.showShortText("登录成功");
                    SPManager spManager = SPManager.getInstance(AccountAddActivity.this);
                    JSONObject jsonObject = result.optJSONObject("address_default");
                    // The default address is saved only when present; otherwise nothing is written
                    // to the stored address here.
                    if (jsonObject != null) {
                        spManager.saveAddressInfo(jsonObject.toString());
                    }
                    spManager.saveUserCheckPass(check_status);
                    spManager.saveLoginData(token, name, phone);
                    DataBaseHelper dbHelper = new DataBaseHelper(AccountAddActivity.this);
                    // Records the account in the local list so later duplicate checks in
                    // addNewUser find this phone.
                    dbHelper.addNewIfExcite(phone, token, name, true);
                    // Reuses the launching intent to carry the result;
                    // AccountManageActivity.onActivityResult reads the name, phone and token keys
                    // from it.
                    Intent intent = getIntent();
                    intent.putExtra("name", name);
                    intent.putExtra("phone", phone);
                    intent.putExtra("token", token);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
            }
        });
    }
}
