// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (the real SDK can't be had here).
// Only the members the app calls: getInstance, enable, onAppStart. There is no push channel, so
// enabling and the app-start report do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent sInstance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	/** Turns push on; with no push channel nothing is registered. */
	public void enable() {
	}

	/** Reports an app start to Umeng's statistics; nothing to report to here. */
	public void onAppStart() {
	}
}
