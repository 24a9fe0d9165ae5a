// Stand-in for the Umeng share SDK's com.umeng.socialize.PlatformConfig (the real SDK can't be had
// here). Sign-in and share services are not rebuilt, so the platform keys are only accepted.
package com.umeng.socialize;

public class PlatformConfig {

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
