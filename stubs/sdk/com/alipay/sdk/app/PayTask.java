// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the real SDK can't be had here).
// No payment is made: payV2 answers "not paid" as Alipay does when the user cancels
// (resultStatus 6001). It touches no UI, as the app calls it on a worker thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", "6001");
		result.put("memo", "用户中途取消");
		result.put("result", "");
		return result;
	}
}
