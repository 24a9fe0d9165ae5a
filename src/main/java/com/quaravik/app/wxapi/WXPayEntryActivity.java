package com.quaravik.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaravik.app.payUtil.PayConstance;
import com.quaravik.app.payUtil.weixinpay.PayConstant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面: WeChat returns here after a payment. The result (errCode, errStr) goes to
 * PayConstance.wxPayResultListener; the page then closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set once a payment result has reached this page. XS_ConfirmOrderActivity clears it before
	 * paying and, on resume after a WeChat payment, treats a still-false flag as a failed payment.
	 */
	public static boolean isInit = false;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PayConstant.WENXIN_APPID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// 微信支付结果: 0 成功, -1 错误, -2 用户取消
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			isInit = true;
			if (PayConstance.wxPayResultListener != null) {
				PayConstance.wxPayResultListener.result(resp.errCode, resp.errStr);
			}
		}
		finish();
	}
}
