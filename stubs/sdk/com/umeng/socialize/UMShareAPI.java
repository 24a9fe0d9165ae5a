// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (the real SDK can't be had
// here). Sign-in is not rebuilt: doOauthVerify reports "cancelled" to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
	/** Umeng's action code for an authorisation. */
	private static final int ACTION_AUTHORIZE = 0;
	private static UMShareAPI sInstance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		if (listener != null) {
			listener.onCancel(platform, ACTION_AUTHORIZE);
		}
	}
}
