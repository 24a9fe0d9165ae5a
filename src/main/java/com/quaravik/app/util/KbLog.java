package com.quaravik.app.util;

import android.util.Log;

/**
 * Log helper: the one-argument forms log under the tag "KbLog", the two-argument forms under the
 * caller's tag.
 */
public class KbLog {

	private static final String TAG = "KbLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** The url with its token parameter's value left out, so a session token is not logged. */
	public static String withoutToken(String url) {
		return url == null ? null : url.replaceAll("([?&]token=)[^&#]*", "$1");
	}
}
