// Stand-in for the Umeng share SDK's com.umeng.socialize.media.WBShareCallBackActivity, the Weibo
// share callback screen (the real SDK can't be had here). No Weibo share is ever started, so the
// screen has nothing to hand back and closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
