// Stand-in for the Umeng push SDK's com.umeng.message.UmengBaseIntentService (the real SDK can't
// be had here). A push message delivered to the service (an Intent started on it) reaches
// onMessage once, on the service's worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/** Called once per push message; subclasses add their own handling. */
	protected void onMessage(Context context, Intent intent) {
	}
}
