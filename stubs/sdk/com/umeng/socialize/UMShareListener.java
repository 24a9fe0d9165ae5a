// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareListener (the real SDK can't be had
// here). The stand-in ShareAction only ever reports a cancelled share.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onCancel(SHARE_MEDIA platform);
}
