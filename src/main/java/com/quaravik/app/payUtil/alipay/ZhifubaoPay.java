/*
 * Runs an Alipay checkout. buyAlipay asks the server through OKHttpUtils for a signed order
 * string, and pay hands that string to the SDK's PayTask on a new thread. The blocking payV2
 * result comes back as a message to mHandler, which turns resultStatus into toasts and
 * OnPayListener calls. The listener and mOrderId are instance state that is read only when that
 * message arrives, so setOnPayListener must be called before a payment starts.
 */
package com.quaravik.app.payUtil.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quaravik.app.bean.JsonBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class ZhifubaoPay
{
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PUBLIC = "";
	
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * new Handler() binds to the looper of the thread that builds this object, so ZhifubaoPay must
	 * be created on a thread with a looper, normally the main thread, and these callbacks run
	 * there.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SDK_PAY_FLAG:
				{
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/*** 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知 */
					payResult.getResult();
					/*** 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档 */
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "9000"))
					{
						// Both success overloads are called, so a listener overrides whichever one
						// it needs and the other defaults to doing nothing; mOrderId is null
						// unless buyAlipay(order_id, context) ran.
						if(listener != null)
							listener.onSuccess();
						if(listener != null)
							listener.onSuccess(mOrderId);
					} else
					{
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000"))
						{
							ToastUtil.showLongText("支付结果确认中");
							if(listener != null)
								listener.onPayLoadding("支付结果确认中");
						} else
						{
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

							ToastUtil.showLongText("支付失败");
							if(listener != null)
								listener.onFail("支付失败", payResult.getMemo());
							if(listener != null)
								listener.onFail(mOrderId);
						}
					}
					break;
				}
				case SDK_CHECK_FLAG:
				{
					ToastUtil.showLongText("检查结果为: " + msg.obj);
					break;
				}
				default:
					break;
			}
		}
	};

	// 支付宝
	public void pay(final Activity activity, final String payInfo)
	{
		// payV2 blocks until the Alipay flow finishes, so it runs off the calling thread and hands
		// its result map back through mHandler.
		Runnable payRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType()
	{
		return "sign_type=\"RSA\"";
	}
	
	public String sign(String content)
	{
		return null;
	}
	
	public void buyAlipay(String ordersn, int choose, final Context context)
	{
		String user_token = SPManager.getInstance().getUserToken();
		OKHttpUtils.buyAlipay(user_token, ordersn, choose, new MyResultCallback<JSONObject>(context,"支付中...",true,true)
		{
			@Override
			public void onFail(JSONObject json, int errno, String errmsg)
			{
				ToastUtil.showShortText(errmsg);
			}
			@Override
			public void onResponse(JSONObject json)
			{
				// The reply's sign field goes unchanged to payV2 as payInfo; the cast throws
				// ClassCastException unless the context is an Activity.
				pay((Activity)context,json.optString("sign"));
			}
		});
	}
	
	/** Order of the last XS payment (buyAlipay(order_id, context)); its listeners get it. */
	private String mOrderId;

	public void buyAlipay(String order_id, final Context context)
	{
		// This is set before the request so the handler can report this order; a later call
		// overwrites it.
		mOrderId = order_id;
		OKHttpUtils.buyAlipay(order_id, new MyResultCallback<JsonBean<AlipayJson>>(context,"支付中...",true,true)
		{
			@Override
			public void onResponse(JsonBean<AlipayJson> response)
			{
				// Only success == 1 goes on to payment; any other value shows the server's error
				// text.
				if (response.getSuccess() == 1)
					pay((Activity)context, response.getData().getSign());
				else
					ToastUtil.showShortText(response.getError());
			}
		});
	}

	OnPayListener listener;
	public void setOnPayListener(OnPayListener listener)
	{
		this.listener = listener;
	}
	/**支付监听器. The XS screens implement the forms with the order id, the others the rest.
	 */
	public interface OnPayListener
	{
		public default void onSuccess() {}
		public default void onFail(String msg,String info) {}
		public void onPayLoadding(String msg);
		public default void onSuccess(String order_id) {}
		public default void onFail(String order_id) {}
	}
	
}
