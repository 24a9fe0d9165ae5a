/*
 * Holds the WeChat app id in a non-final public static field.
 */
package com.quaravik.app.payUtil.weixinpay;

/**
 * app应用ID
 * 
 */
public class PayConstant
{
	public static String WENXIN_APPID = "YOUR_WECHAT_APP_ID";//微信支付
	
	
	
	
}
