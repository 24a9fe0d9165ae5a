package com.quaravik.app.util;

import android.content.Context;

import com.quaravik.app.base.XingshuiApplication;

/**
 * Screen size in pixels and dp conversion, read from the given context's display metrics; the
 * forms without a context use the application's.
 */
public class ScreenSizeUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenWidth() {
		return getScreenWidth(XingshuiApplication.getInstance());
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenHeight() {
		return getScreenHeight(XingshuiApplication.getInstance());
	}

	/**
	 * Rounds to the nearest pixel: 15dp at density 3 gives 45.
	 */
	public static int Dp2Px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
