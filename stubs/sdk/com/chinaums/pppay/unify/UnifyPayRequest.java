// Stand-in for the China UMS unified pay SDK's com.chinaums.pppay.unify.UnifyPayRequest (the real
// SDK can't be had here): the channel ("01" WeChat, "02" Alipay) and the server's pay data.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
	public String payChannel;
	public String payData;
}
