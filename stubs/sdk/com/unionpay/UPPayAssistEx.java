// Stand-in for the UnionPay control's com.unionpay.UPPayAssistEx (the real SDK can't be had here).
// The real startPay opens UnionPay's pay screen for a result, which later reaches the calling
// activity's onActivityResult with the extra "pay_result". Here no screen is started and no
// payment is made: the calling activity receives pay_result "cancel" through the same path, on
// the main thread after startPay has returned.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	/** The request code UnionPay's pay screen is started with. */
	private static final int REQUEST_CODE = 10;

	/**
	 * @param mode "00" for the production environment
	 * @return 0 when the result is on its way, -1 when the context is no activity to return to
	 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		if (!(context instanceof Activity)) {
			return -1;
		}
		final Activity activity = (Activity) context;
		final Intent data = new Intent();
		data.putExtra("pay_result", "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				try {
					// onActivityResult is protected; the call dispatches to the activity's override.
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}
}
