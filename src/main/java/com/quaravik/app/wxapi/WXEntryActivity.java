package com.quaravik.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaravik.app.payUtil.weixinpay.PayConstant;
import com.quaravik.app.util.AppUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面: WeChat returns here after a request the app sent (login, share, mini program).
 * The login response goes to AppUtils.mWxRespListener; the page then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set by UnionPay.buyUnionPay when a China UMS payment (up_* types) starts;
	 * PayOrderActivity.submitPay clears it.
	 */
	public static boolean cloudPay = false;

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
		// 微信登录结果
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && AppUtils.mWxRespListener != null) {
			AppUtils.mWxRespListener.onResp(resp);
		}
		finish();
	}
}
