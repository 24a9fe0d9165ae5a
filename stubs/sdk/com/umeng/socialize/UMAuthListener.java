// Stand-in for the Umeng share SDK's com.umeng.socialize.UMAuthListener (the real SDK can't be had
// here): the three callbacks of the Umeng 6.x sign-in listener, and no others.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
