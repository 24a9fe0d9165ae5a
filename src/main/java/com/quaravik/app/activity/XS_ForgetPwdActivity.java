/*
 * Runs the password-reset screen: the user enters a phone number, asks the server for a
 * verification code, then submits the code with a new password twice. A successful code request
 * starts a 60-second countdown that disables the send button through the shared callback field. A
 * successful submit shows a dialog whose button closes both the dialog and the screen. Every click
 * goes through onClick, which checks for empty fields before any network call.
 */
package com.quaravik.app.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaravik.app.R;
import com.quaravik.app.base.XingShui_AutoBaseActivity;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.CountdownHandler;
import com.quaravik.app.util.ToastUtil;
import com.umeng.message.PushAgent;

public class XS_ForgetPwdActivity extends XingShui_AutoBaseActivity implements View.OnClickListener {
	private ImageView back_imgview; 
	private Button btn_forget_submit, btn_send_code;
	private EditText editText_forget_phone, editText_forget_auth_code, editText_forget_input_pwd, editText_forget_confirm_pwd;
	private AlertDialog mDialog;
	
	/**
	 * Reports the app start to the push agent and binds the back, send and submit buttons to this
	 * activity's onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_xs_forget_pwd);
		PushAgent.getInstance(this).onAppStart();
		
		back_imgview = (ImageView) findViewById(R.id.back_imgview);
		back_imgview.setOnClickListener(this);
		
		btn_send_code = (Button) findViewById(R.id.btn_send_code);
		btn_send_code.setOnClickListener(this);
		btn_forget_submit = (Button) findViewById(R.id.btn_forget_submit);
		btn_forget_submit.setOnClickListener(this);
		
		editText_forget_phone = (EditText) findViewById(R.id.editText_forget_phone);
		editText_forget_auth_code = (EditText) findViewById(R.id.editText_forget_auth_code);
		editText_forget_input_pwd = (EditText) findViewById(R.id.editText_forget_input_pwd);
		editText_forget_confirm_pwd = (EditText) findViewById(R.id.editText_forget_confirm_pwd);
		
	}
	
	/**
	 * Countdown callback shared by sendCode and onResume; it only restyles btn_send_code,
	 * disabling it while counting and re-enabling it at the end.
	 */
	CountdownHandler.CountdownHandlerCallBreak countdownHandlerCallBreak = new CountdownHandler.CountdownHandlerCallBreak() {
		@Override
		public void onCountdownStart() {
			btn_send_code.setTextColor(getResources().getColor(R.color.white));
			btn_send_code.setTextSize(18);
			btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
			btn_send_code.setEnabled(false);
		}

		// Integer division drops the fraction, so 59500 ms left shows as 59 seconds.
		@Override
		public void onCountdownUpData(long millisUntilFinished) {
			// 按键上的文字显示
			btn_send_code.setText("重新发送(" + millisUntilFinished / 1000 + ")秒");
			btn_send_code.setTextSize(16);
			btn_send_code.setTextColor(getResources().getColor(R.color.white));
			btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.send_code_wait));
			btn_send_code.setEnabled(false);
		}

		@Override
		public void onCountdownEnd() {
			btn_send_code.setText("发送验证码");
			btn_send_code.setTextSize(18);
			btn_send_code.setTextColor(getResources().getColor(R.color.scanfLineColor));
			btn_send_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_border));
			// Re-enabling here is the only way the send button becomes clickable again after a
			// countdown starts.
			btn_send_code.setEnabled(true);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imgview:
			finish();
			break;
		case R.id.btn_send_code:
			// The input is trimmed, so a phone field holding only spaces counts as empty and gets
			// the prompt toast instead of a request.
			String crttel=editText_forget_phone.getText().toString().trim();
			if(crttel.equals("")){
				ToastUtil.showShortText("请输入手机号码");
			}else{
				sendCode(crttel);
			}
			
			break;
		case R.id.btn_forget_submit:
			String crttel1=editText_forget_phone.getText().toString().trim();
			String auth_code=editText_forget_auth_code.getText().toString().trim();
			String input_pwd=editText_forget_input_pwd.getText().toString().trim();
			String confirm_pwd=editText_forget_confirm_pwd.getText().toString().trim();
			// The checks run in field order and stop at the first empty one, so only one toast
			// shows per tap; the two passwords are passed on as entered.
			if(crttel1.equals("")){
				ToastUtil.showShortText("手机号码不能为空");
			}else if(auth_code.equals("")){
				ToastUtil.showShortText("验证码不能为空");
			}else if(input_pwd.equals("")){
				ToastUtil.showShortText("新密码不能为空");
			}else if(confirm_pwd.equals("")){
				ToastUtil.showShortText("重复密码不能为空");
			}else{
				forgetCommit(crttel1,auth_code,input_pwd,confirm_pwd);
			}
			break;
		default:
			break;
		}

	}
	 
	/**
	 * The callback is built with this activity and a progress message; success and failure are
	 * told apart by the response's success flag.
	 */
	public void sendCode(String crttel){
		OKHttpUtils.sendForgetCode(crttel, new MyResultCallback<JsonBean<String>>(XS_ForgetPwdActivity.this,"正在发送…"){

			@Override
			public void onResponse(JsonBean<String> response) {
				super.onResponse(response);
				// A success value of 0 means failure: the server error is toasted and no countdown
				// starts, so the user can retry at once.
				if(response.getSuccess()==0){
					ToastUtil.showShortText(response.getError());
					return;
				}
				 // The countdown runs for 60000 ms and only begins after the server accepts the
				 // request.
				 CountdownHandler.start(XS_ForgetPwdActivity.this,
				 60000,countdownHandlerCallBreak);
				 ToastUtil.showShortText(response.getData());
			}
			
		});
	}
	
	public void forgetCommit(String crttel,String auth_code,String input_pwd,String confirm_pwd){
		OKHttpUtils.forgetCommit(crttel, auth_code, input_pwd, confirm_pwd, new MyResultCallback<JsonBean<String>>(XS_ForgetPwdActivity.this,"正在提交…"){

			@Override
			public void onResponse(JsonBean<String> response) {
				super.onResponse(response);
			 // On failure the screen stays open with its inputs; on success the confirmation
			 // dialog takes over.
			 if(response.getSuccess()==0){
				 ToastUtil.showShortText(response.getError());
			 }else{
				 
				 XS_ForgetPwdActivity.this.showDialog();
				 
			 }
			}
			
			
		});
	}
	
	/**
	 * 确认改密码 dialog显示
	 */
	public void showDialog() {
		// Builds a new dialog on each call and keeps it in mDialog so the button handler can
		// dismiss it.
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_contact_pwd, null);
		// The content view and window layout are set only after show(), once the dialog's window
		// exists.
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		// The width is the display width minus 100 pixels, so a 1080-pixel display gives a
		// 980-pixel dialog.
		mDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - 100, LayoutParams.WRAP_CONTENT);
		Button I_know = (Button) view.findViewById(R.id.I_know);
		I_know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Closing the activity after dismissing returns the user to the previous screen
				// once the password has been changed.
				finish();
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Passes this activity and the same callback to CountdownHandler each time the screen
		// resumes.
		CountdownHandler.contains(this,countdownHandlerCallBreak);
	}
	
}
