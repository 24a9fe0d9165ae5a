// Stand-in for the China UMS unified pay SDK's com.chinaums.pppay.unify.UnifyPayListener (the real
// SDK can't be had here).
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
	void onResult(String resultCode, String resultInfo);
}
