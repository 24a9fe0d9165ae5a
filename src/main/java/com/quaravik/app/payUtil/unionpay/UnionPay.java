/*
 * Starts a payment through the unified plugin. buyUnionPay sends the order id and the chosen type
 * to the server, takes the appPayRequest object from the reply and routes it by type. The Alipay
 * and WeChat types go to UnifyPayPlugin, and the cloud type goes to UPPayAssistEx. The
 * UnifyPayListener given to the constructor receives the plugin's results; nothing here handles a
 * result for the cloud type.
 */
package com.quaravik.app.payUtil.unionpay;

import android.content.Context;

import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.KbLog;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.wxapi.WXEntryActivity;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;

public class UnionPay {
    private String orderId;
    private Context mContext;
    private UnifyPayListener listener;
    //云闪付支付业务
    public static final String TYPE_CLOUD = "up_yunpay";
    //微信app支付
    public static final String TYPE_WX = "up_weixin";
    //支付宝app支付
    public static final String TYPE_ALI = "up_alipay";
    
    public UnionPay(Context context, UnifyPayListener listener) {
    	mContext =context;
        this.listener = listener;
    }

    /**   
     * @param type 支付方式:up_yunpay云闪付  up_alipay支付宝  up_weixin微信
     * **/
    public void buyUnionPay(final String type, String orderId) {
    	//此类型标识为true表示为云闪付
    	WXEntryActivity.cloudPay = true;
    	
        this.orderId = orderId;
        String user_token = SPManager.getInstance().getUserToken();
        KbLog.d("****orderId="+orderId+" type="+type);
        // A failed request only shows errmsg, and no payment screen opens.
        OKHttpUtils.buyCloudPay(user_token, orderId, type, new MyResultCallback<JSONObject>(mContext,"支付中...",true,true){
        	@Override
        	public void onFail(JSONObject resultJson, int errno, String errmsg) {
        		ToastUtil.showShortText(errmsg);
        	}
        	
        	@Override
        	public void onResponse(JSONObject resultJson) {
        		JSONObject jsonObject = resultJson.optJSONObject("appPayRequest");
        		// A reply without appPayRequest is treated as an error, and its errMsg is shown
        		// instead.
        		if(jsonObject == null){
        			String errMsg = resultJson.optString("errMsg");
	        		ToastUtil.showShortText(errMsg);
        			return;
        		}
        		
        		//判断支付方式
        		switch (type) {
					case TYPE_ALI:
						aliPay(jsonObject);
						break;
					case TYPE_WX:
						weixinPay(jsonObject);
						break;
					case TYPE_CLOUD:
						cloudPay(jsonObject);
						break;

					// An unrecognised type launches nothing, and the request data is dropped.
					default:
						break;
				}
        	}

        });
    }

    /**
     * Sends the whole appPayRequest JSON as payData, and sets the listener on the instance from
     * getInstance before every request.
     */
    private void aliPay(JSONObject jsonObject) {
    	UnifyPayRequest unifyPayRequest = new UnifyPayRequest();
    	unifyPayRequest.payChannel = "02";

    	unifyPayRequest.payData = jsonObject.toString();
    	
    	UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(mContext);
    	unifyPayPlugin.setListener(listener);
    	unifyPayPlugin.sendPayRequest(unifyPayRequest);
	}

	/**
	 * Takes the same steps as aliPay; only the payChannel value differs.
	 */
	private void weixinPay(JSONObject jsonObject) {
    	UnifyPayRequest unifyPayRequest = new UnifyPayRequest();
    	unifyPayRequest.payChannel = "01";
    	
    	unifyPayRequest.payData = jsonObject.toString();
    	
    	UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(mContext);
    	unifyPayPlugin.setListener(listener);
    	unifyPayPlugin.sendPayRequest(unifyPayRequest);
	}

	private void cloudPay(JSONObject jsonObject) {
		// Only the tn field is passed on; if it is missing, optString returns an empty string and
		// that is still sent.
		String tn = jsonObject.optString("tn");
		UPPayAssistEx.startPay(mContext, null, null, tn, "00");
		KbLog.d("UnionPay Test", "云闪付支付 tn = " + tn);
	}
}
