package com.quaravik.app.payUtil.alipay;

import java.util.Map;

/**
 * 支付宝支付结果: the map payV2 returns, read by its keys resultStatus, result and memo.
 */
public class PayResult
{
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult)
	{
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	/** 结果码, e.g. "9000" paid, "8000" being confirmed, "6001" cancelled */
	public String getResultStatus()
	{
		return resultStatus;
	}

	public String getResult()
	{
		return result;
	}

	/** 结果描述 */
	public String getMemo()
	{
		return memo;
	}
}
