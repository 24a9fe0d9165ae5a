// Stand-in for the China UMS unified pay SDK's com.chinaums.pppay.unify.UnifyPayPlugin (the real
// SDK can't be had here). No payment app is started: every request answers "cancel" to the
// listener, with UMS's cancel code 1000.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
	private static final String CODE_CANCEL = "1000";
	private static UnifyPayPlugin sInstance;
	private UnifyPayListener mListener;

	private UnifyPayPlugin() {
	}

	public static synchronized UnifyPayPlugin getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UnifyPayPlugin();
		}
		return sInstance;
	}

	public void setListener(UnifyPayListener listener) {
		mListener = listener;
	}

	public void sendPayRequest(UnifyPayRequest request) {
		if (mListener != null) {
			mListener.onResult(CODE_CANCEL, "cancel");
		}
	}
}
