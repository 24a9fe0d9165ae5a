/*
 * Changes the account password using three fields: the current password and the new one entered
 * twice. On submit, each field is only checked for being non-empty, in that order, and then all
 * three values go untrimmed, with the stored user id, to changePwd. The server's reply decides the
 * outcome: a zero success value shows its error, a wrong old password shows a message and keeps
 * the screen open, and anything else shows the returned message and then calls finish.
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
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

public class XS_ContactPwdActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {
	   
	private EditText edittext_old_pwd,edittext_input_new_pwd,edittext_repet_new_pwd;
	private Button btn_change_pwd_submit;
	private ImageView back_imgview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_xs_change_pwd);
        PushAgent.getInstance(this).onAppStart();
        edittext_old_pwd = (EditText) findViewById(R.id.edittext_old_pwd);
        edittext_input_new_pwd = (EditText) findViewById(R.id.edittext_input_new_pwd);
        edittext_repet_new_pwd = (EditText) findViewById(R.id.edittext_repet_new_pwd);
        btn_change_pwd_submit = (Button) findViewById(R.id.btn_change_pwd_submit);
        btn_change_pwd_submit.setOnClickListener(this);

        back_imgview = (ImageView)findViewById(R.id.back_imgview);
        back_imgview.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_imgview:
                finish();

                break;
            case R.id.btn_change_pwd_submit:
                String user_id = SPManager.getInstance(this).getUserID();
                // Passwords are read without trimming, so leading or trailing spaces are part of
                // the value sent. Only an empty field is rejected, and the two new entries are not
                // compared with each other here.
                String oldpwd = edittext_old_pwd.getText().toString();
                String newpwd = edittext_input_new_pwd.getText().toString();
                String rnewpwd = edittext_repet_new_pwd.getText().toString();
                if(oldpwd.equals("")){
                    ToastUtil.showShortText("请输入您的旧密码");
                }else if(newpwd.equals("")){
                    ToastUtil.showShortText("请输入您的新密码");
                }else if(rnewpwd.equals("")){
                    ToastUtil.showShortText("请再次输入您的新密码");
                }else{
                    changePwd(user_id,oldpwd,newpwd,rnewpwd);
                }
                break;

        }
    }

    public void changePwd(String user_id,String oldpwd,String newpwd,String rnewpwd){
        OKHttpUtils.sendChangePwd(user_id, oldpwd, newpwd, rnewpwd, new MyResultCallback<JsonBean<String>>(XS_ContactPwdActivity.this,"正在修改…"){
            @Override
            public void onResponse(JsonBean<String> response) {
                super.onResponse(response);
                if (response.getSuccess() == 0) {
                    ToastUtil.showShortText(response.getError());
                }else if(response.getData().equals("旧密码输入错误")){
                    ToastUtil.showShortText(response.getData());
                }else{
                    // Any other data text is shown as the result message before the screen closes.
                    ToastUtil.showShortText(response.getData());
                    finish();
                }

            }
        });
    }
}
