// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction (the real SDK can't be had
// here). Share services are not rebuilt: the content setters only chain, and share() reports
// "cancelled" to the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA mPlatform;
	private UMShareListener mCallback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		mCallback = listener;
		return this;
	}

	public void share() {
		if (mCallback != null) {
			mCallback.onCancel(mPlatform);
		}
	}
}
