package com.quaravik.app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quaravik.app.base.XingshuiApplication;

/**
 * Shows a toast against the application context, so callers need no Context. JS bridge methods
 * call it from a WebView thread, so a call off the main thread is posted to the main looper.
 */
public class ToastUtil {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showShortText(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showLongText(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	private static void show(final String text, final int duration) {
		Runnable toast = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(XingshuiApplication.getInstance(), text, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			mainHandler.post(toast);
		}
	}
}
