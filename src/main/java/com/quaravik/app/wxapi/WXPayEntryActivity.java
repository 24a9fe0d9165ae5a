package com.quaravik.app.wxapi;

import com.quaravik.app.payUtil.PayConstance;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调页面: WeChat returns here after a payment, handled as in WXEntryActivity. The result
 * (errCode, errStr) goes to PayConstance.wxPayResultListener; the page then closes.
 */
public class WXPayEntryActivity extends WXEntryActivity {

	/**
	 * Set once a payment result has reached this page. XS_ConfirmOrderActivity clears it before
	 * paying and, on resume after a WeChat payment, treats a still-false flag as a failed payment.
	 */
	public static boolean isInit = false;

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
