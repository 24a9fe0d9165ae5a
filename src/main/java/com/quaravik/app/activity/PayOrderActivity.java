/*
 * Lets the user pay for one order by a method chosen from those the server allows for it, then
 * confirms the result and leaves the screen. onCreateData reads the order from the Intent and asks
 * the server for payment info. handlePayInfo shows, enables and preselects the option rows from
 * that answer. The two listeners keep the choice to one checkbox, and submitPay starts the path
 * for the checked one. Balance-style methods finish on the server's first answer. Alipay and
 * WeChat poll through myHandler, and the union paths check once on return (onResume or
 * onActivityResult). Each path ends in paySuccess, payWithTaiFinish or payFail.
 */
package com.quaravik.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.BtBaseDialog;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.dialog.LoadingDialog;
import com.quaravik.app.dialog.PaySuccessDialog;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.IntStrResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.PayConstance;
import com.quaravik.app.payUtil.alipay.ZhifubaoPay;
import com.quaravik.app.payUtil.unionpay.UnionPay;
import com.quaravik.app.payUtil.weixinpay.PayConstant;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.wxapi.WXEntryActivity;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 支付
 * 
 */
public class PayOrderActivity extends MyBaseActivity implements UnifyPayListener {

	/**
	 * Created lazily by payFail and reused for later failures; its button listeners are set again
	 * each time it is shown.
	 */
	private BtBaseDialog payFailDialog;

	/**
	 * Written by unionPayAliPay, unionPayWeixinPay and unionPayCloud with the same channel string
	 * each passes to buyUnionPay, which includes "up_yunpay".
	 */
	private String unionType;// 标记银联支付的是微信还是支付宝
	private String orderID;
	/**
	 * When true, success and "pay later" return a result Intent to the caller and finish; when
	 * false, a dialog or the order list is shown instead.
	 */
	private boolean backToPreAct;// 是否退回到之前的界面
	/**
	 * Amount in hundredths of the currency unit: it is divided by 100.0 for display, so 12345
	 * shows as ￥123.45. The Intent value is replaced by the server's order_pay once payment info
	 * arrives.
	 */
	private int payMoney;

	/**
	 * ALIPAY, WXPAY and UNIONPAY are Message.what codes for myHandler. UMFPAYResult is instead the
	 * request code used with startActivityForResult and checked in onActivityResult.
	 */
	private final int ALIPAY = 100;
	private final int WXPAY = 101;
	private final int UMFPAYResult = 102;
	private final int UNIONPAY = 200;

	private LoadingDialog loadingDialog;

	private TextView moneyTV;

	private CheckBox preCheck;
	private CheckBox aliCheck;
	private CheckBox wxCheck;
	private CheckBox monthCheck;
	// 授信
	private CheckBox creditCheck;
	// 额度
	private CheckBox quotaCheck;
	// 联动微信支付宝
	private CheckBox umfCheck;
	// 资质审核
	private CheckBox taiCheck;
	// 和包支付宝
	private CheckBox unionAliCheck;
	// 和包微信
	private CheckBox unionWxCheck;

	// 微信小程序
	private CheckBox miniWxCheck;

	// 和包云闪付
	private CheckBox unionCloudCheck;

	/**
	 * Built on the first WeChat payment with PayConstant.WENXIN_APPID and kept for later attempts
	 * on this screen.
	 */
	private IWXAPI wxApi;

	/**
	 * Sent with orderID to the payInfo, balance, month, credit, quota, tai, Alipay and WeChat
	 * requests. The union and cloud checks send only the order ID.
	 */
	private int orderType;// 订单类型

	/**
	 * Delayed poll messages can arrive after the user has left. The first check drops them once
	 * the activity is finishing, or destroyed; isDestroyed exists only from API 17, hence the
	 * SDK_INT > 16 guard.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			if (isFinishing() || (Build.VERSION.SDK_INT > 16 && isDestroyed())) {
				return;
			}
			switch (msg.what) {
			// A poll goes on only while its dialog shows: cancelling the dialog ends it.
			case ALIPAY:
				if (loadingDialog.isShowing()) {
					aliCheckPay();
				}
				break;
			case WXPAY:
				if (loadingDialog.isShowing()) {
					wxCheckPay();
				}
				break;
			case UNIONPAY:
				// Unlike the two polls, this code does not depend on the loading dialog still
				// showing.
				unionCheckPay();
				break;
				
			}
		}
	};

	@Override
	public int getBaseLayout() {
		return R.layout.act_pay_order;
	}

	@Override
	public void onCreateData(Bundle savedInstanceState) {
		// The shared click listener handles R.id.left by calling finish().
		addBackListener(listener);
		setTitle("在线支付");
		initView();
		// Missing extras fall back to null for orderID, 0 for type and payMoney, and false for
		// backToPreAct.
		Intent in = getIntent();
		orderID = in.getStringExtra("orderID");
		orderType = in.getIntExtra("type", 0);
		payMoney = in.getIntExtra("payMoney", 0);
		backToPreAct = in.getBooleanExtra("backToPreAct", false);
		
		// Option rows, their enabled states and the default choice are set only once this request
		// answers. On failure just a toast is shown and the rows keep their layout state.
		requestpayInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		//如果去支付订单了，退回来，需要再次查询支付结果
		if(SPManager.getInstance().getUnionPayCallFlag()){
			unionCheckPay();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending poll queries so none fires after destroy; dispatchMessage also ignores any
		// that still arrive.
		myHandler.removeMessages(ALIPAY);
		myHandler.removeMessages(WXPAY);
	}
	
	/**
	 * Only the balance, Alipay and WeChat rows get the click listener here; the other rows get it
	 * in handlePayInfo, and only when they are made visible.
	 */
	private void initView() {
		moneyTV = (TextView) findViewById(R.id.text0);
		preCheck = (CheckBox) findViewById(R.id.checkbox);
		aliCheck = (CheckBox) findViewById(R.id.checkbox0);
		wxCheck = (CheckBox) findViewById(R.id.checkbox1);
		monthCheck = (CheckBox) findViewById(R.id.checkbox2);
		creditCheck = (CheckBox) findViewById(R.id.checkbox3);
		quotaCheck =  (CheckBox) findViewById(R.id.checkbox4);
		umfCheck =  (CheckBox) findViewById(R.id.checkbox5);
//		资质审核
		taiCheck =  (CheckBox) findViewById(R.id.checkbox6);
		// ---------------和包支付

		unionCloudCheck = (CheckBox) findViewById(R.id.checkbox9);
		unionAliCheck = (CheckBox) findViewById(R.id.checkbox7);
		unionWxCheck = (CheckBox) findViewById(R.id.checkbox8);
		
		miniWxCheck = (CheckBox) findViewById(R.id.checkbox10);
		
		findViewById(R.id.btn_confirm).setOnClickListener(listener);

		findViewById(R.id.layout).setOnClickListener(listener);
		findViewById(R.id.layout0).setOnClickListener(listener);
		findViewById(R.id.layout1).setOnClickListener(listener);
	}

	/**
	 * 获取支付信息
	 */
	private void requestpayInfo() {
		String token = SPManager.getInstance().getUserToken();
		OKHttpUtils.payInfo(token,orderID,orderType,new MyResultCallback<JSONObject>(PayOrderActivity.this,"获取支付信息"){

			@Override
			public void onFail(JSONObject response, int status, String msg) {
				ToastUtil.showShortText(msg);
				
			}

			@Override
			public void onResponse(JSONObject response) {
				handlePayInfo(response);
			}});
	}
	/**
	 * 处理支付信息，设置监听器
	 */
	private void handlePayInfo(JSONObject response) {
		 String balance_info = "使用预付款支付" ;
		 String ali_info = "使用支付宝支付";
		 String weixin_info = "使用微信支付";
		int order_pay = 0;
		int balance_use = 0;
		int month_all = 0;
		int month_remaining = 0;
		int month_use = 0;
		
		int quota_all = 0;
		int quota_remaining = 0;
		int quota_use = 0;
		
		int umf_use = 0;
		
		int aliEnable = 0;
		int wxEnable = 0;
		int credit = 0;
		int taiyang = 0;
		// 和包
		int up_weixin_usable = 1;
		int up_mini_usable = 1;

		int up_alipay_usable = 1;
		int up_yunpay_usable = 1;
		if(response!=null){
			order_pay = response.optInt("order_pay");
			balance_info = response.optString("balance_info");
			balance_use = response.optInt("balance_usable");
			ali_info = response.optString("ali_info");
			aliEnable = response.optInt("alipay_usable");
			weixin_info = response.optString("weixin_info");
			wxEnable = response.optInt("weixin_usable");
			month_all = response.optInt("month_all");
			month_remaining = response.optInt("month_remaining");
			month_use = response.optInt("month_usable");
			
			credit = response.optInt("credit_usable");
			// 额度
			quota_all = response.optInt("quota_all");
			quota_remaining = response.optInt("quota_remaining");
			quota_use = response.optInt("quota_usable");
//			联动
			umf_use = response.optInt("umf_usable");
//			资质审核
			taiyang = response.optInt("tai_usable");
			
			up_weixin_usable = response.optInt("up_weixin_usable");
			up_mini_usable = response.optInt("up_mini_usable");
			up_alipay_usable = response.optInt("up_alipay_usable");
			up_yunpay_usable = response.optInt("up_yunpay_usable");

		}

		// optString returns "" for a missing key, and an empty string leaves the layout's own text
		// in place.
		if(!TextUtils.isEmpty(balance_info)){
			TextView month_infoTv = (TextView) findViewById(R.id.text2);
			month_infoTv.setText(balance_info);
		}
		if(!TextUtils.isEmpty(ali_info)){
			TextView ali_infoTv = (TextView) findViewById(R.id.text3);
			ali_infoTv.setText(ali_info);
		}
		if(!TextUtils.isEmpty(weixin_info)){
			TextView month_infoTv = (TextView) findViewById(R.id.text4);
			month_infoTv.setText(weixin_info);
		}
		payMoney = order_pay;
		// Two decimals from hundredths: order_pay 990 shows as ￥9.90.
		moneyTV.setText(String.format("￥%.2f",payMoney / 100.0));
		
		// Later blocks overwrite earlier ones, so the default follows the last rule that matches:
		// month 3, then quota 4, then umf 6, then balance 2, then credit 5. With month_usable 1,
		// balance_usable 1 and credit_usable 0 the result is 2. If credit_usable is also 1 it
		// becomes 5.
		int payType = 0;//默认支付方式
		
		if(month_all > 0){//有账期条件
			View layout2 = findViewById(R.id.layout2);
			layout2.setVisibility(View.VISIBLE);
			layout2.setOnClickListener(listener);
			TextView monthCanTv = (TextView) findViewById(R.id.tv00);
			monthCanTv.setText(String.format("(可用额度￥%.2f)",month_remaining/100.0));
			
			String month_info = response.optString("month_info");
			if(!TextUtils.isEmpty(month_info)){
				TextView month_infoTv = (TextView) findViewById(R.id.text5);
				month_infoTv.setText(month_info);
			}
			
			// When month_all is positive but month_usable is 0, the row stays visible with its
			// checkbox disabled; tapping it then toasts the month_info text.
			if(month_use > 0){//有账期支付权限
				payType = 3;//默认账期支付
				monthCheck.setOnCheckedChangeListener(changeListener);
				TextView monthTv = (TextView) findViewById(R.id.tv_title);
				monthTv.setTextColor(getResources().getColor(R.color.text_565656));
				ImageView  monthImgView = (ImageView) findViewById(R.id.img1);
				monthImgView.setImageResource(R.mipmap.icon_monthpay);
				monthCheck.setEnabled(true);
			}else{
				monthCheck.setEnabled(false);
			}
		}
//		账期处理结束

//       额度
		
		if(quota_all > 0){//有额度条件
			// Same pattern as the month block, for quota; tapping a disabled quota row toasts the
			// text of tv06.
			View layout2 = findViewById(R.id.layout4);
			layout2.setVisibility(View.VISIBLE);
			layout2.setOnClickListener(listener);
			TextView quotaCanTv = (TextView) findViewById(R.id.tv05);
			quotaCanTv.setText(String.format("(可用额度￥%.2f)",quota_remaining/100.0));
			
			String quota_info = response.optString("quota_info");
			if(!TextUtils.isEmpty(quota_info)){
				TextView quota_infoTv = (TextView) findViewById(R.id.tv06);
				quota_infoTv.setText(quota_info);
			}
			
			if(quota_use > 0){//有额度支付权限
				payType = 4;//默认额度支付
				quotaCheck.setOnCheckedChangeListener(changeListener);
				TextView monthTv = (TextView) findViewById(R.id.tv04);
				monthTv.setTextColor(getResources().getColor(R.color.text_565656));
				ImageView  monthImgView = (ImageView) findViewById(R.id.img2);
				monthImgView.setImageResource(R.mipmap.icon_monthpay);
				quotaCheck.setEnabled(true);
			}else{
				quotaCheck.setEnabled(false);
			}
		}
	
//                 联动
		 if(umf_use == 1){
			 String umf_name = response.optString("umf_name");
			 String umf_info = response.optString("umf_info");
			
				View layout = findViewById(R.id.layout5);
				layout.setVisibility(View.VISIBLE);
				layout.setOnClickListener(listener);
				umfCheck.setOnCheckedChangeListener(changeListener);
				
				if(!TextUtils.isEmpty(umf_info)){
					TextView umf_infoTv = (TextView) findViewById(R.id.tv08);
					umf_infoTv.setText(umf_info);
				}
				if(!TextUtils.isEmpty(umf_name)){
					TextView umf_nameTv = (TextView) findViewById(R.id.tv07);
					umf_nameTv.setText(umf_name);
				}
				
				// umf becomes the default only when neither Alipay nor WeChat is enabled and
				// quota_usable is 0. A later balance or credit rule can still replace it.
				if(aliEnable != 1&&wxEnable != 1){//没有支付宝、微信支付权限且没有额度支付权限时，默认联动支付
					if(quota_use == 0)
				     payType = 6;//默认联动支付
				}
				
		 }
		 
		 // The toast appears as soon as payment info loads, even if credit later becomes the
		 // default.
		 if(balance_use > 0){//有预付款支付权限
			 ToastUtil.showShortText("预付款金额足够，默认使用预付款");
			payType = 2;//默认预付款
				preCheck.setOnCheckedChangeListener(changeListener);
				TextView prepayTV = (TextView) findViewById(R.id.text1);
				prepayTV.setTextColor(getResources().getColor(R.color.text_565656));
				ImageView  monthImgView = (ImageView) findViewById(R.id.img0);
				monthImgView.setImageResource(R.mipmap.icon_prepay);
				preCheck.setEnabled(true);
				findViewById(R.id.layout).setVisibility(View.VISIBLE);
		 }else{
			 findViewById(R.id.layout).setVisibility(View.GONE);
			 preCheck.setEnabled(false);
		 }
		 
		 
		// A disabled Alipay row is hidden and its box unchecked and disabled, so the click and
		// change listeners can no longer select it.
		if(aliEnable != 1){//没有支付宝支付权限
			findViewById(R.id.layout0).setVisibility(View.GONE);
			aliCheck.setChecked(false);
			aliCheck.setEnabled(false);
			TextView tv = (TextView) findViewById(R.id.tv01);
			tv.setTextColor(getResources().getColor(R.color.text_B7B7B7));
		}else{
			findViewById(R.id.layout0).setVisibility(View.VISIBLE);
			aliCheck.setOnCheckedChangeListener(changeListener);
		}
		
		if(wxEnable != 1){//没有微信支付权限
			findViewById(R.id.layout1).setVisibility(View.GONE);
			wxCheck.setChecked(false);
			wxCheck.setEnabled(false);
			TextView tv = (TextView) findViewById(R.id.tv02);
			tv.setTextColor(getResources().getColor(R.color.text_B7B7B7));
			
		}else{
			findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			wxCheck.setOnCheckedChangeListener(changeListener);
			
		}
		
		// There is no else branch here, so without credit the row keeps the visibility from the
		// layout.
		if(credit == 1){//可以授信支付
			payType = 5;//默认授信支付
			View layout3 = findViewById(R.id.layout3);
			layout3.setVisibility(View.VISIBLE);
			layout3.setOnClickListener(listener);
			creditCheck.setOnCheckedChangeListener(changeListener);
			creditCheck.setEnabled(true);
		}
		
//		  taiyang
		
		if(taiyang == 1){//taiyang
			View layout6 = findViewById(R.id.layout6);
			layout6.setVisibility(View.VISIBLE);
			layout6.setOnClickListener(listener);
			taiCheck.setOnCheckedChangeListener(changeListener);
			taiCheck.setEnabled(true);
			
			String tai_info = response.optString("tai_info");
			if(!TextUtils.isEmpty(tai_info)){
				TextView tai_infoTv = (TextView) findViewById(R.id.tv10);
				tai_infoTv.setText(tai_info);
			}
		}
		
//		  taiyang end
		
//		和包开始

		View layout8 = findViewById(R.id.layout8);
		// Each union row shows only when its flag is exactly 1. Its change listener is attached
		// only then, so a hidden row's box never clears the others.
		if(up_weixin_usable == 1){
			
			layout8.setVisibility(View.VISIBLE);
			layout8.setOnClickListener(listener);
			unionWxCheck.setOnCheckedChangeListener(changeListener);
			unionWxCheck.setEnabled(true);
		}else{
			layout8.setVisibility(View.GONE);
		}
		
		
		View layout10 = findViewById(R.id.layout10);
		if(up_mini_usable == 1){
			
			layout10.setVisibility(View.VISIBLE);
			layout10.setOnClickListener(listener);
			miniWxCheck.setOnCheckedChangeListener(changeListener);
			miniWxCheck.setEnabled(true);
		}else{
			layout10.setVisibility(View.GONE);
		}
		
		View layout7 = findViewById(R.id.layout7);
		if(up_alipay_usable == 1){
			
			layout7.setVisibility(View.VISIBLE);
			layout7.setOnClickListener(listener);
			unionAliCheck.setOnCheckedChangeListener(changeListener);
			unionAliCheck.setEnabled(true);
		}else{
			layout7.setVisibility(View.GONE);
		}
		
		View layout9 = findViewById(R.id.layout9);
		if(up_yunpay_usable == 1){
			
			layout9.setVisibility(View.VISIBLE);
			layout9.setOnClickListener(listener);
			unionCloudCheck.setOnCheckedChangeListener(changeListener);
			unionCloudCheck.setEnabled(true);
		}else{
			layout9.setVisibility(View.GONE);
		}
		
//		  和包end
		
		//设置默认选中的支付项
		preCheck.setChecked(false);
		wxCheck.setChecked(false);
		monthCheck.setChecked(false);
		aliCheck.setChecked(false);
		creditCheck.setChecked(false);
//		增加额度支付
		quotaCheck.setChecked(false);
		umfCheck.setChecked(false);
		taiCheck.setChecked(false);
		 
		switch (payType) {
		case 1:
			wxCheck.setChecked(true);
			break;

		case 2:
			preCheck.setChecked(true);
			break;
			
		case 3://账期支付的初始展示
			monthCheck.setChecked(true);
			break;
			
		case 4://额度支付
			quotaCheck.setChecked(true);
			break;
		
		case 5://授信支付的初始展示
			creditCheck.setChecked(true);
			break;
		case 6://联动支付
			umfCheck.setChecked(true);
			break;
		case 7://资质审核
			taiCheck.setChecked(true);
			break;
		}
	}

	
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;

			case R.id.layout://预付款
				if(preCheck.isEnabled()){
					preCheck.setChecked(preCheck.isChecked() ? false : true);
				}else{
					ToastUtil.showShortText("预付款不可用，请选择其他支付方式");
				}
				break;

			case R.id.layout0://支付宝
				if(aliCheck.isEnabled()){
					aliCheck.setChecked(aliCheck.isChecked() ? false : true);
				}else{
					ToastUtil.showShortText("支付宝不可用，请选择其他支付方式");
				}
				break;

			case R.id.layout9://云闪付
				
				unionCloudCheck.setChecked(unionCloudCheck.isChecked() ? false : true);
				break;
				
			case R.id.layout7://和包-支付宝
				
				unionAliCheck.setChecked(unionAliCheck.isChecked() ? false : true);
				break;
			case R.id.layout1://微信
				if(wxCheck.isEnabled()){
					wxCheck.setChecked(wxCheck.isChecked() ? false : true);
				}else{
					ToastUtil.showShortText("微信支付不可用，请选择其他支付方式");
				}
				break;

			case R.id.layout8://和包-微信
				unionWxCheck.setChecked(unionWxCheck.isChecked() ? false : true);
				break;

				
			case R.id.layout10://和包-微信小程序
				miniWxCheck.setChecked(miniWxCheck.isChecked() ? false : true);
				break;
				
			case R.id.layout2://账期
				if(monthCheck.isEnabled()){
					monthCheck.setChecked(monthCheck.isChecked() ? false : true);
				}else{
					TextView month_infoTv = (TextView) findViewById(R.id.text5);
					// Shows whatever text5 holds: the server's month_info if one was sent,
					// otherwise the layout's text.
					ToastUtil.showShortText(month_infoTv.getText().toString());
				}
				break;
			
			case R.id.layout3://授信
				creditCheck.setChecked(creditCheck.isChecked() ? false : true);
				break;
				
			case R.id.layout4://额度
				if(quotaCheck.isEnabled()){
					quotaCheck.setChecked(quotaCheck.isChecked() ? false : true);
				}else{
					TextView quota_infoTv = (TextView) findViewById(R.id.tv06);
					ToastUtil.showShortText(quota_infoTv.getText().toString());
				}
				break;
				
			case R.id.layout5://联动
				
			
				umfCheck.setChecked(umfCheck.isChecked() ? false : true);
			    
				break;
			case R.id.layout6://taiyang
				
				
				taiCheck.setChecked(taiCheck.isChecked() ? false : true);
				 
					break;
			case R.id.btn_confirm:
				submitPay();
				break;
			}
		}
	};

	/**
	 * checkbox切换监听器，保证单选
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.checkbox://预付款被选中
					wxCheck.setChecked(false);
					monthCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					break;

				case R.id.checkbox0://支付宝被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					monthCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					
					break;

				case R.id.checkbox7:// 和包支付宝被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					monthCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					
					break;
					
				case R.id.checkbox9:// 和包云闪付被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					monthCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					break;
				case R.id.checkbox1://微信被选中
					preCheck.setChecked(false);
					monthCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					break;

				case R.id.checkbox8:// 和包微信被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					monthCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					
					break;
					
				case R.id.checkbox10:// 小程序
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					monthCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					break;
					
				// This case clears the eight primary boxes only.
				case R.id.checkbox2://账期被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					aliCheck.setChecked(false);
					creditCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					break;
					
				case R.id.checkbox3://授信被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					aliCheck.setChecked(false);
					monthCheck.setChecked(false);
					quotaCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					break;
					
				case R.id.checkbox4://额度被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					aliCheck.setChecked(false);
					monthCheck.setChecked(false);
					creditCheck.setChecked(false);
					umfCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					
					break;
					
				case R.id.checkbox5://联动被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					aliCheck.setChecked(false);
					monthCheck.setChecked(false);
					quotaCheck.setChecked(false);
					creditCheck.setChecked(false);
					taiCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					
					break;
					
				case R.id.checkbox6://资质审核被选中
					preCheck.setChecked(false);
					wxCheck.setChecked(false);
					aliCheck.setChecked(false);
					monthCheck.setChecked(false);
					quotaCheck.setChecked(false);
					creditCheck.setChecked(false);
					umfCheck.setChecked(false);
					   
					unionAliCheck.setChecked(false);
					unionWxCheck.setChecked(false);
					miniWxCheck.setChecked(false);
					unionCloudCheck.setChecked(false);
					
					break;
				}
			}
		}
	};

/**
 * 提交支付信息
 */
	private void submitPay() {
		
		// The static WXEntryActivity flag is reset before any path starts.
		WXEntryActivity.cloudPay = false;
		// The first checked box in this order wins; single-select normally leaves at most one
		// checked.
		if (preCheck.isChecked()) {
			prePay();

		} else if (aliCheck.isChecked()) {
			aliPay();

		} else if (wxCheck.isChecked()) {
			wxPay();

		} else if (monthCheck.isChecked()) {
			monthPay();
		}else if (creditCheck.isChecked()) {
			creditPay();
		}else if (quotaCheck.isChecked()) {
			quotaPay();
		}else if (umfCheck.isChecked()) {
			
			umfPay();
		}else if (taiCheck.isChecked()) {
			taiPay();
		}else if (unionAliCheck.isChecked()) {

			unionPayAliPay();
		} else if (unionWxCheck.isChecked()) {
			unionPayWeixinPay();
		} else if (miniWxCheck.isChecked()) {
			xingshuiWeixinPay();
		} else if (unionCloudCheck.isChecked()) {
			unionPayCloud();
		} else {
			ToastUtil.showShortText("请至少选择一种支付方式");
		}

	}

	/**
	 * 阿里支付结果轮询确认，循环请求是否支付成功,1秒后再次查询
	 * 
	 */
	private void aliCheckPay() {

		// The loading dialog is created once and reused by all three result checks. Back cancels
		// it while polling, which stops the polling and leaves the order unpaid on this screen.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(PayOrderActivity.this,
					R.style.loadingDialog);
		}

		loadingDialog.setHintText("支付结果确认中...");
		loadingDialog.show();
		loadingDialog.setCancelable(true);

		String token = SPManager.getInstance().getUserToken();
		//这里response没啥用，根据错误码判断是否支付成功
		OKHttpUtils.buyAlipay(token, orderID,orderType,
				new MyResultCallback<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						myHandler.sendEmptyMessageDelayed(ALIPAY, 1000);
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						// Success arrives through onFail as status 120006, while a normal response
						// means the order is not paid yet. So onResponse schedules another query
						// after 1000 ms, and every other failure status toasts and polls again.
						// Polling only stops on 120006, once the dialog is cancelled, or once the
						// activity is finishing or destroyed.
						if (error == 120006) {// 订单支付成功
							paySuccess();
						} else {
							ToastUtil.showShortText(msg);
							// 其他状态继续查询
							myHandler.sendEmptyMessageDelayed(ALIPAY, 1000);
						}
					}
				});

	}

	/**
	 * 微信回调后，请求是否支付成功
	 */

	private void wxCheckPay() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(PayOrderActivity.this,
					R.style.loadingDialog);
		}

		loadingDialog.setHintText("支付结果确认中...");
		loadingDialog.show();
		loadingDialog.setCancelable(true);

		String token = SPManager.getInstance().getUserToken();
		OKHttpUtils.buyWeixin(token, orderID,orderType, new MyResultCallback<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				myHandler.sendEmptyMessageDelayed(WXPAY, 1000);
			}

			@Override
			public void onFail(JSONObject response, int error, String msg) {
				if (error == 120006) {// 订单支付成功
					paySuccess();
				}else {
					myHandler.sendEmptyMessageDelayed(WXPAY, 1000);
				}

			}
		});

	}

	/**
	 * Charges the order on the server in one request; a normal response counts as paid, and a
	 * failure only toasts. The pay type code is saved right after sending, before any answer.
	 */
	private void prePay() {
		String token = SPManager.getInstance(this).getUserToken();
		OKHttpUtils.balancePay(token, orderID,orderType,
				new MyResultCallback<JSONObject>(this, "支付中...", true,true) {

					@Override
					public void onResponse(JSONObject response) {
						paySuccess();
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						ToastUtil.showShortText(msg);
					}

				});

		// Codes saved per path: WeChat 0, Alipay 1, balance 3, month 4, credit 5, quota 6, tai 7,
		// cloud 8, union WeChat 9, union Alipay 10. The umf and mini-program paths save none.
		SPManager.getInstance(this).savePayType(3);
	}

	/**
	 * Both a success and an in-progress report from the Alipay client start the server poll, since
	 * only the server's 120006 status is taken as paid. A client failure shows the fail dialog.
	 */
	private void aliPay() {

		ZhifubaoPay pay_alipay = new ZhifubaoPay();
		pay_alipay.setOnPayListener(new ZhifubaoPay.OnPayListener() {

			@Override
			public void onSuccess() {
				// 阿里和订单状态查询统一使用同一个接口，这里直接使用阿里查询方法查询支付结果
				aliCheckPay();

			}

			@Override
			public void onFail(String title, String msg) {
				payFail(title,msg);
			}

			@Override
			public void onPayLoadding(String msg) {

				// 支付中要用户去查询支付状态，支付宝和微信使用的接口一样,直接使用支付宝查询
				aliCheckPay();
			}
		});
		pay_alipay.buyAlipay(orderID,orderType, this);
		SPManager.getInstance(this).savePayType(1);
	}

	/**
	 * Asks the server for signed WeChat payment fields, then hands them to the WeChat client. The
	 * outcome comes back later through PayConstance.wxPayResultListener.
	 */
	private void wxPay() {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, PayConstant.WENXIN_APPID);
		}

		String token = SPManager.getInstance().getUserToken();
		OKHttpUtils.buyWeixin(token, orderID,orderType,
				new MyResultCallback<JSONObject>(PayOrderActivity.this,
						"微信支付...") {

					@Override
					public void onResponse(JSONObject response) {
						// 微信支付返回
						String appid = response.optString("appid");
						String partnerid = response.optString("partnerid");
						String prepayid = response.optString("prepayid");
						String noncestr = response.optString("noncestr");
						int timestamp = response.optInt("timestamp");
						String packageX = response.optString("package");
						String sign = response.optString("sign");
						
						// The six string fields are checked in this order and the first empty one
						// is named in the fail dialog. timestamp is an int, so a missing value
						// reads as 0 and is not checked.
						if(TextUtils.isEmpty(appid)){
							payFail("服务器错误","appid为空");
						}else if(TextUtils.isEmpty(partnerid)){
							payFail("服务器错误","partnerid为空");
						}else if(TextUtils.isEmpty(prepayid)){
							payFail("服务器错误","prepayid为空");
						}else if(TextUtils.isEmpty(noncestr)){
							payFail("服务器错误","noncestr为空");
						}else if(TextUtils.isEmpty(packageX)){
							payFail("服务器错误","package为空");
						}else if(TextUtils.isEmpty(sign)){
							payFail("服务器错误","sign为空");
						}else{
							PayReq req = new PayReq();
							req.appId = appid;
							req.partnerId = partnerid;
							req.prepayId = prepayid;
							req.nonceStr = noncestr;
							// PayReq takes the timestamp as a string, so the int is converted
							// here.
							req.timeStamp = String.valueOf(timestamp);
							req.packageValue = packageX;
							req.sign = sign;
							wxApi.sendReq(req);
						}
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						payFail("服务器错误",msg);
					}
				});

		SPManager.getInstance(this).savePayType(0);

		// The listener is static in PayConstance and replaced on each WeChat attempt. Every result
		// clears it, status 0 before querying, so a repeated callback does not start a second poll.
		PayConstance.wxPayResultListener = new IntStrResultListener() {
			
			@Override
			public void result(int statusCode, String msg) {
				// 0 is the WeChat SDK success code. Success only starts the server query, since
				// the client result alone is not taken as proof of payment.
				if(statusCode == 0){
					//成功，再去执行查询操作
					PayConstance.wxPayResultListener = null;
					wxCheckPay();
				}else if(statusCode == BaseResp.ErrCode.ERR_USER_CANCEL){
					PayConstance.wxPayResultListener = null;
					String info = TextUtils.isEmpty(msg) ? "用户取消":msg;
					payFail("支付失败",info);
				}else{
					PayConstance.wxPayResultListener = null;
					String info = TextUtils.isEmpty(msg) ? "微信服务器返回错误":msg;
					payFail("支付失败",info);
				}
			}
		};
	}

	/**
	 * Same one-request pattern as prePay, using the month payment call.
	 */
	private void monthPay() {
		String token = SPManager.getInstance(this).getUserToken();

		OKHttpUtils.monthPay(token, orderID,orderType,
				new MyResultCallback<JSONObject>(this, "支付中...", true,true) {

					@Override
					public void onResponse(JSONObject response) {
						paySuccess();
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						ToastUtil.showShortText(msg);
					}

				});

		SPManager.getInstance(this).savePayType(4);
	}

	/**
	 * Same one-request pattern, using the credit payment call.
	 */
	private void creditPay() {
		String token = SPManager.getInstance(this).getUserToken();

		OKHttpUtils.creditPay(token, orderID,orderType,
				new MyResultCallback<JSONObject>(this, "支付中...", true,true) {

					@Override
					public void onResponse(JSONObject response) {
						paySuccess();
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						ToastUtil.showShortText(msg);
					}

				});

		SPManager.getInstance(this).savePayType(5);
	}
	
	/**
	 * Same one-request pattern, using the quota payment call.
	 */
	private void quotaPay() {
		String token = SPManager.getInstance(this).getUserToken();

		OKHttpUtils.quotaPay(token, orderID,orderType,
				new MyResultCallback<JSONObject>(this, "支付中...", true,true) {

					@Override
					public void onResponse(JSONObject response) {
						paySuccess();
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						ToastUtil.showShortText(msg);
					}

				});

		SPManager.getInstance(this).savePayType(6);
	}
	
	/**
	 * Payment happens in UmfPayActivity; onActivityResult treats a "success" result extra under
	 * UMFPAYResult as paid. The extra key here is "orderId", not "orderID".
	 */
	private void umfPay() {
		
		Intent intent = new Intent(this,UmfPayActivity.class);
		intent.putExtra("orderId", orderID);
		startActivityForResult(intent, UMFPAYResult);
	}
	
	
	/**
	 * A normal answer only means the order was submitted, so it goes to payWithTaiFinish instead
	 * of paySuccess.
	 */
	private void taiPay() {
		String token = SPManager.getInstance(this).getUserToken();

		OKHttpUtils.taiPay(token, orderID,orderType,
				new MyResultCallback<JSONObject>(this, "支付中...", true ,true) {

					@Override
					public void onResponse(JSONObject response) {
						payWithTaiFinish();
					}

					@Override
					public void onFail(JSONObject response, int error,
							String msg) {
						ToastUtil.showShortText(msg);
					}

				});

		SPManager.getInstance(this).savePayType(7);
	}

	/**
	 * 和包支付宝支付
	 */
	private void unionPayAliPay() {

		unionType = "up_alipay";
		SPManager.getInstance().saveUnionPayCallFlag(true);
		// This activity is passed as the UnifyPayListener, whose onResult only logs. The result is
		// instead taken from the server in onResume through the saved flag.
		UnionPay unionPay = new UnionPay(this, this);
		unionPay.buyUnionPay("up_alipay", orderID);
		SPManager.getInstance(this).savePayType(10);

	}

	/**
	 * 和包微信支付
	 */
	private void unionPayWeixinPay() {
		unionType = "up_weixin";
		SPManager.getInstance().saveUnionPayCallFlag(true);
		UnionPay unionPay = new UnionPay(this, this);
		unionPay.buyUnionPay("up_weixin", orderID);
		SPManager.getInstance(this).savePayType(9);
	}

	/*
	 * 星水微信支付
	 * 跳转小程序界面进行支付，需要传订单ID和用户的token
	 */
	private void xingshuiWeixinPay() {
		SPManager.getInstance().saveUnionPayCallFlag(true);
		String appId = "YOUR_WX_APP_ID";
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
		req.path = "pages/index/index?order_id=" + orderID+"&token="+SPManager.getInstance(this).getUserToken(); // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
		// MINIPTOGRAM_TYPE_RELEASE opens the release build of the mini program.
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开
																				// 开发版，体验版和正式版
		api.sendReq(req);

	}

	/**
	 * 和包云闪付
	 */
	private void unionPayCloud() {

		unionType = "up_yunpay";
		// No listener is passed and no flag is saved. The cloud result comes back through
		// onActivityResult as the "pay_result" extra.
		UnionPay unionPay = new UnionPay(this, null);
		unionPay.buyUnionPay("up_yunpay", orderID);
		SPManager.getInstance(this).savePayType(8);
	}

	/**
	 * 和包支付结果确认
	 */
	private void unionCheckPay() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(PayOrderActivity.this,
					R.style.loadingDialog);
		}

		loadingDialog.setHintText("支付结果确认中...");
		loadingDialog.show();
		loadingDialog.setCancelable(false);

		String token = SPManager.getInstance().getUserToken();
		OKHttpUtils.checkCloudPay(token, orderID, new MyResultCallback<JSONObject>() {
			@Override
			public void onFail(JSONObject response, int error, String msg) {
				if(SPManager.getInstance().getUnionPayCallFlag()){
					SPManager.getInstance().saveUnionPayCallFlag(false);
				}
				payFail("支付失败",msg);
			}

			@Override
			public void onResponse(JSONObject response) {
				if(SPManager.getInstance().getUnionPayCallFlag()){
					SPManager.getInstance().saveUnionPayCallFlag(false);
				}
				boolean success = response.optBoolean("result");
				if (success) {
					paySuccess();
				} else {
					payFail("支付失败", "未支付");
				}
			}
		});

	}

	/**
	 * Callback from the UnionPay SDK; it only logs, and the payment state is taken from the
	 * server.
	 */
	@Override
	public void onResult(String resultCode, String resultInfo) {

		KbLog.d("UnionPay", "onResult resultCode=" + resultCode + ", resultInfo="
				+ resultInfo);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only "success" counts for the umf result; any other value leaves the screen as it is.
		if (resultCode == RESULT_OK && requestCode == UMFPAYResult) {
			String result = data.getStringExtra("result");
			if ("success".equals(result)) {
				paySuccess();
			}
		}
		  //云闪付支付结果
        if (data != null) {
            // Runs for any returned Intent, the umf one included. An Intent without "pay_result"
            // gives null, which matches none of the three values.
            String str = data.getExtras().getString("pay_result");
            if ("success".equalsIgnoreCase(str)) {
            	unionCheckPay();
            } else if ("fail".equalsIgnoreCase(str)) {
            	payFail("支付失败", "云闪付支付失败！");
           } else if ("cancel".equalsIgnoreCase(str)) {
        	   payFail("支付失败", "用户取消了云闪付支付");
        	}
        }
	}

	/**
	 * 跳转支付成功界面
	 */
	private void paySuccess() {
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
		if (backToPreAct) {
			ToastUtil.showShortText("订单支付成功");
			Constants.needRefreshOrderDetail = true;
			Constants.needRefreshOrderList = true;
			Constants.needRefreshAllOrderList = true;
			Constants.needRefreshUnpayOrderList = true;

			Intent intent = new Intent();
			intent.putExtra("result", "success");
			setResult(RESULT_OK,intent);
			finish();
		}else{
			PaySuccessDialog dialog = new PaySuccessDialog(PayOrderActivity.this,new IntResultListener() {
				
				@Override
				public void result(int result) {
					//1 代表 返回首页
					if(result == 1){
						toMainPage();
					}else{
						toOrderListPage(2);
					}
				}
			});
			dialog.show();
		}
		
	}

	/**
	 * 跳转支付成功界面
	 */
	private void payWithTaiFinish() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (backToPreAct) {
			ToastUtil.showShortText("订单提交成功，请到电脑端完成支付");
			Constants.needRefreshOrderDetail = true;
			Constants.needRefreshOrderList = true;
			Constants.needRefreshAllOrderList = true;
			Constants.needRefreshUnpayOrderList = true;

			Intent intent = new Intent();
			intent.putExtra("result", "success");
			setResult(RESULT_OK,intent);
			finish();
		}else{
			PaySuccessDialog dialog = new PaySuccessDialog(PayOrderActivity.this,new IntResultListener() {
				
				@Override
				public void result(int result) {
					//1 代表 返回首页
					if(result == 1){
						toMainPage();
					}else{
						toOrderListPage(1);
					}
				}
			});
			dialog.setTitle("提交成功");
			dialog.setMsgRed("请登录电脑端完成支付");
			dialog.show();
		}
		
	}
	
	private void payFail(String title,String msg) {
		
		// While finishing or destroyed the window cannot host a dialog, so only a toast is shown.
		if (isFinishing()) {
			ToastUtil.showShortText(msg);
		}else if(Build.VERSION.SDK_INT > 16 && isDestroyed()){
			ToastUtil.showShortText(msg);
		}else{
			
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			
			if(payFailDialog == null){
				payFailDialog = new BtBaseDialog(this,R.style.loadingDialog);
			}
			// Title and message are joined with a newline; an empty message shows the title alone.
			if(TextUtils.isEmpty(msg)){
				payFailDialog.getTitle_text().setText(title);
			}else{
				payFailDialog.getTitle_text().setText(title+"\n"+msg);
			}
			
			payFailDialog.getLeftBtn().setText("以后再付");
			payFailDialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					payFailDialog.dismiss();
				
					//回退到订单列表页面
					if(backToPreAct){
						Intent intent = new Intent();
						intent.putExtra("result", "cancel");
						setResult(RESULT_OK, intent);
						finish();
					}else{
						toOrderListPage(1);
					}
				}

			});
			// Retries with whatever checkbox is still selected, going through submitPay again.
			payFailDialog.getRightBtn().setText("继续支付");
			payFailDialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					payFailDialog.dismiss();
					
					submitPay();
				}

			});
			payFailDialog.show();
		}
	}
	
	/**
	 * Starts FirstPageActivity without finishing this screen.
	 */
	private void toMainPage(){
		Intent in = new Intent(PayOrderActivity.this, FirstPageActivity.class);
		startActivity(in);
	}

	/**
	 * The index extra tells MyOrdersActivity which list to open. This screen is finished so back
	 * does not return to a paid or abandoned order.
	 */
	private void toOrderListPage(int index){
		Intent intent = new Intent();
		intent.setClass(PayOrderActivity.this, MyOrdersActivity.class);
		intent.putExtra("index",index);
		startActivity(intent);
		finish();
	}


	
}
