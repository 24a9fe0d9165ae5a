package com.quaravik.app.payUtil.weixinpay;

import android.content.Context;

import com.quaravik.app.listener.IntStrResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.payUtil.PayConstance;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付: asks the server for the prepay parameters of an order (order/wechat-pay) and sends the
 * pay request to WeChat. WeChat's answer comes back through WXPayEntryActivity and
 * PayConstance.wxPayResultListener; code 0 is reported as onWeiXinSuccess, anything else (and a
 * failed server request) as onWeiXinFail with the order id.
 */
public class WXPay
{
	private static WXPay mInstance;
	private IWXAPI api;
	/** Order type sent with the request: 1 a new order, 2 an order paid from the order list. */
	private int type_pay;
	private OnPayWeiXinListener listener;

	/**
	 * One instance per process; it keeps only the application context.
	 */
	public static WXPay getInstance(Context context)
	{
		if (mInstance == null)
		{
			mInstance = new WXPay(context.getApplicationContext());
		}
		return mInstance;
	}

	private WXPay(Context context)
	{
		api = WXAPIFactory.createWXAPI(context, PayConstant.WENXIN_APPID);
	}

	public void setType_pay(int type_pay)
	{
		this.type_pay = type_pay;
	}

	/** Replaces the listener set by any earlier caller. */
	public void setOnPayWeiXinListener(OnPayWeiXinListener listener)
	{
		this.listener = listener;
	}

	public void buyWeixin(Context context, final String order_id)
	{
		// only the XS screens pay through here: their user is the user_id, there is no token
		OKHttpUtils.buyWeixin(order_id, type_pay, new MyResultCallback<JSONObject>(context, "微信支付...")
		{
			@Override
			public void onResponse(JSONObject response)
			{
				PayReq req = new PayReq();
				req.appId = response.optString("appid");
				req.partnerId = response.optString("partnerid");
				req.prepayId = response.optString("prepayid");
				req.nonceStr = response.optString("noncestr");
				req.timeStamp = String.valueOf(response.optInt("timestamp"));
				req.packageValue = response.optString("package");
				req.sign = response.optString("sign");
				PayConstance.wxPayResultListener = new IntStrResultListener()
				{
					@Override
					public void result(int statusCode, String msg)
					{
						PayConstance.wxPayResultListener = null;
						if (listener == null)
						{
							return;
						}
						if (statusCode == 0)
						{
							listener.onWeiXinSuccess();
						} else
						{
							listener.onWeiXinFail(order_id);
						}
					}
				};
				api.sendReq(req);
			}

			@Override
			public void onFail(JSONObject response, int error, String msg)
			{
				if (listener != null)
				{
					listener.onWeiXinFail(order_id);
				}
			}
		});
	}

	/** 微信支付监听器 */
	public interface OnPayWeiXinListener
	{
		public void onWeiXinSuccess();
		public void onWeiXinFail(String order_id);
	}
}
