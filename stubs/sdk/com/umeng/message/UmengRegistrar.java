// Stand-in for the Umeng push SDK's com.umeng.message.UmengRegistrar (the real SDK can't be had
// here). getRegistrationId gives a device token that stays the same for the install: it is made
// once and kept in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	private static final String PREFS = "umeng_push_registrar";
	private static final String KEY_TOKEN = "device_token";

	public static String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
