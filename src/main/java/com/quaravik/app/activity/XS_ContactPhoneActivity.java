/*
 * Changes the account's phone number in two steps that share one phone field: first a verification
 * code is requested for the typed number, then the number, the code and the stored user id are
 * submitted. sendCode requests the code, and only a non-zero success value from the server makes
 * CountdownHandler start a one-minute lock. The callback field restyles btn_send_code as the
 * countdown starts, ticks and ends. onResume passes that same callback to
 * CountdownHandler.contains. changePhoneNum closes the screen once the server reports success.
 */
package com.quaravik.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

public class XS_ContactPhoneActivity extends XingShui_AutoBaseActivity implements View.OnClickListener{

    private ImageView back_imgview;
    private Button btn_change_phone_num,btn_send_code;
    private EditText edittext_phone_num,edittext_change_auth_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_change_phone_num);
        PushAgent.getInstance(this).onAppStart();
        btn_send_code = (Button) findViewById(R.id.btn_send_code);
        btn_send_code.setOnClickListener(this);
        back_imgview = (ImageView)findViewById(R.id.back_imgview);
        back_imgview.setOnClickListener(this);
        edittext_phone_num = (EditText) findViewById(R.id.edittext_phone_num);

        btn_change_phone_num = (Button) findViewById(R.id.btn_change_phone_num);
        btn_change_phone_num.setOnClickListener(this);
        edittext_change_auth_code =(EditText) findViewById(R.id.edittext_change_auth_code);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imgview:
                finish();
                break;
            case R.id.btn_send_code:
                // Before a code is requested, the number is only checked for being empty after
                // trimming; its format is not checked.
                String account = edittext_phone_num.getText().toString().trim();
                if(account.equals("")){
                    ToastUtil.showShortText("手机号码不能为空");
                }else {
                    sendCode(account);
                }
                break;
            case R.id.btn_change_phone_num:
                String user_id = SPManager.getInstance(this).getUserID();
                String phoneNum = edittext_phone_num.getText().toString().trim();
                // Unlike the phone number, the code is not trimmed, so spaces around it are sent
                // with it, and a code made only of spaces passes the empty check.
                String vcode = edittext_change_auth_code.getText().toString();
                // The checks run in order, so when both fields are empty only the phone message
                // appears.
                if(phoneNum.equals("")){
                    ToastUtil.showShortText("手机号码不能为空");
                }else if(vcode.equals("")){
                    ToastUtil.showShortText("验证码不能为空");
                }else {
                    changePhoneNum(user_id,phoneNum,vcode);
                }
                break;

        }
    }
    
    public void changePhoneNum(String user_id,String phoneNum,String vcode){
        OKHttpUtils.sendChangePhoneNum(user_id, phoneNum, vcode, new MyResultCallback<JsonBean<String>>(XS_ContactPhoneActivity.this,"正在修改…"){
            @Override
            public void onResponse(JsonBean<String> response) {
                super.onResponse(response);
                // A success value of 0 keeps the screen open and shows the server's error; any
                // other value counts as done and closes the screen.
                if (response.getSuccess() == 0) {
                    ToastUtil.showShortText(response.getError());
                }else {
                    ToastUtil.showShortText("成功");
                    finish();
                }

            }
        });
    }

    public void sendCode(String account){
        // Both steps read the same phone field, so a number edited after the code was sent is the
        // one submitted.
        OKHttpUtils.sendChangeNumCode(account, new MyResultCallback<JsonBean<String>>(XS_ContactPhoneActivity.this,"正在发送…") {
            @Override
            public void onResponse(JsonBean<String> response) {
                super.onResponse(response);
                if (response.getSuccess() == 0) {
                    ToastUtil.showShortText(response.getError());
                    return;
                }
                // The countdown starts only once the code was sent; it locks the button for 60
                // seconds (60 * 1000 ms).
                CountdownHandler.start(XS_ContactPhoneActivity.this, 60 * 1000, countdownHandlerCallBreak);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same callback is passed in again on each resume; per the note in onCountdownStart,
        // this lets a countdown already running drive the button.
        CountdownHandler.contains(this, countdownHandlerCallBreak);

    }


    /**
     * Kept in a field so that start and contains receive the same instance.
     */
    CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {

        @Override
        public void onCountdownStart() {
            //如果要实现进入activity 时候正在运行 得在onresum中调用
            btn_send_code.setTextColor(getResources().getColor(R.color.viewfinder_mask));
            btn_send_code.setTextSize(18);
            btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_border));
            btn_send_code.setEnabled(false);
        }

        @Override
        public void onCountdownUpData(long t) {
            // t is treated as milliseconds and divided with integer division, so 45999 ms left
            // shows 45. Each tick sets the text size to 16, smaller than the idle 18, and keeps
            // the button disabled.
            btn_send_code.setText("重新发送(" + (t / 1000) + ")秒");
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

}
