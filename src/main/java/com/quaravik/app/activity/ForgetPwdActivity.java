/*
 * Serves both a forgotten-password reset and a password change through one form, with fromIndex 1
 * selecting the change flow's title and its logout after success. The send-code button checks the
 * phone number and requests a code. On success it starts a 60-second CountdownHandler run, and the
 * shared callback object disables and relabels the button as the run goes on. The submit button
 * validates the four fields in order and posts the update, then shows a modal dialog whose only
 * button either logs out or closes this screen.
 */
package com.quaravik.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.CountdownHandler.CountdownHandlerCallBreak;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import org.json.JSONObject;

public class ForgetPwdActivity extends MyBaseActivity implements OnClickListener {
	private EditText editText_forget_phone,editText_forget_auth_code,editText_forget_input_pwd,editText_forget_confirm_pwd;
	private Button btn_send_code,btn_forget_submit;
	/**
	 * 1 marks the change-password flow; any other value, including the default 0 when the extra is
	 * absent, is treated as forgotten password.
	 */
	private int fromIndex;
	@Override
	public int getBaseLayout() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	public void onCreateData(Bundle savedInstanceState) {
		// This activity is passed in as the back listener, and onClick's left case finishes the
		// screen.
		addBackListener(this);
		fromIndex = getIntent().getIntExtra("fromIndex", 0);
		if (1 == fromIndex) {
			setTitle("修改密码");
		} else {
			setTitle("忘记密码");
		}
		
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_send_code.setOnClickListener(this);
		btn_forget_submit = (Button) findViewById(R.id.btn_forget_submit);
		btn_forget_submit.setOnClickListener(this);
		editText_forget_phone = (EditText) findViewById(R.id.editText_forget_phone);
		editText_forget_auth_code = (EditText) findViewById(R.id.editText_forget_auth_code);
		editText_forget_input_pwd = (EditText) findViewById(R.id.editText_forget_input_pwd);
		editText_forget_confirm_pwd = (EditText) findViewById(R.id.editText_forget_confirm_pwd);
		showKeyboardNotDelay(editText_forget_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.btn_send_code:
			sendCode();
			break;
		case R.id.btn_forget_submit:
			forgetCommit();
			break;
		default:
			break;
		}
	}
	
	public void sendCode() {
		String account  = editText_forget_phone.getText().toString().trim();
		// The number is trimmed before validation, and the same trimmed value is the one sent.
		if (!AppUtils.isValidMobileInChina(account)) {
			ToastUtil.showShortText("请输入正确的手机号码");
			return;
		}
		
		OKHttpUtils.sendCode(1, account, new MyResultCallback<JSONObject>(this,"正在发送…") {
			
			@Override
			public void onResponse(JSONObject response) {
				// The countdown only starts once the server accepts the request, so a failed send
				// leaves the button enabled for an immediate retry.
				CountdownHandler.start(ForgetPwdActivity.this, 60*1000, countdownHandlerCallBreak);
				ToastUtil.showShortText("验证码发送成功");
			}
			
			@Override
			public void onFail(JSONObject response, int status, String msg) {
				ToastUtil.showShortText(msg);
			}
		});
		
	}
	
	public void forgetCommit(){
		// Checks run top to bottom, and the first failure shows its toast and returns, so one
		// problem is reported per tap. Every field is trimmed, so input made only of spaces counts
		// as empty.
		String account  = editText_forget_phone.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.showShortText("手机号码不能为空");
			return;
		}
		String verify  = editText_forget_auth_code.getText().toString().trim();
		if (TextUtils.isEmpty(verify)) {
			ToastUtil.showShortText("验证码不能为空");
			return;
		}
		String newPwd  = editText_forget_input_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			ToastUtil.showShortText("新密码不能为空");
			return;
		}
		if (!AppUtils.checkPass(newPwd)) {
			ToastUtil.showShortText("密码格式必须为6-16位的数字和字母组合");
			return;
		}
		String repeatPwd = editText_forget_confirm_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(repeatPwd)) {
			ToastUtil.showShortText("重复密码不能为空");
			return;
		}
		if (!newPwd.equals(repeatPwd)) {
			ToastUtil.showShortText("两次输入的密码不一致");
			return;
		}
		
		// Only the trimmed new password is sent; the repeated copy serves just the local match
		// check.
		OKHttpUtils.updatePassword(account, verify, newPwd, new MyResultCallback<JSONObject>(this,"正在提交…") {
			
			@Override
			public void onResponse(JSONObject response) {
				showDialog();
			}
			
			@Override
			public void onFail(JSONObject response, int status, String msg) {
				ToastUtil.showShortText(msg);
			}
		});
	}
	
	/**
	 * Handed to CountdownHandler, which calls it during a run; each callback restyles the send
	 * button, keeping it disabled until onCountdownEnd.
	 */
	CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandlerCallBreak() {
		
		@Override
		public void onCountdownUpData(long millisUntilFinished) {
			// Whole seconds by integer division, e.g. 45300 ms shows 45 and 999 ms shows 0.
			btn_send_code.setText("重新发送("+millisUntilFinished/1000+")");
			btn_send_code.setTextColor(getResources().getColor(R.color.white));
			btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
			btn_send_code.setEnabled(false);
		}
		
		@Override
		public void onCountdownStart() {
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

	private AlertDialog mDialog;
	public void showDialog(){
		mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog, so the I_know button is the only
        // way on.
        mDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_contact_pwd, null);
        mDialog.show();//必须按照show，contentView，Window属性执行顺序
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
       
        // Width is the display width minus 100 pixels, e.g. 980 on a 1080-wide screen.
        window.setLayout(getWindowManager().getDefaultDisplay().getWidth()-100, LayoutParams.WRAP_CONTENT);
        Button I_know = (Button) view.findViewById(R.id.I_know);
        I_know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// In the change flow the stored session is ended and the login screen opened;
				// otherwise only this screen closes.
				if (fromIndex == 1) {
					logout();
				} else {
					finish();
				}
			}
		});
	}
	
	private void logout(){
		// LoginActivity is started before the stored user data, the activity stack and the
		// shopping cart are cleared, and this screen finishes last.
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		SPManager spManager = SPManager.getInstance(this);
		spManager.userLogout();
    	AppManager.getAppManager().finishAllActivity();
    	ShoppingManager.getInstance(this).clearGouwuChe();
		finish();
	}

	@Override
	public void onResume(){
		super.onResume();
		CountdownHandler.contains(this,countdownHandlerCallBreak);
	}
	
}
