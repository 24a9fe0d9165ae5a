// Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA (the real SDK can't be
// had here): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA,
	QQ,
	WEIXIN,
	WEIXIN_CIRCLE
}
