package com.quaravik.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.base.XingshuiApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open activities. The base activities add themselves when created and remove
 * themselves when destroyed; logout and account switching finish them all at once.
 */
public class AppManager {

	private static AppManager instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * An activity already registered is not added a second time.
	 */
	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}

	public void finishAllActivity() {
		finishAllActivityWithout(null);
	}

	/**
	 * Finishes every registered activity except the one given, which stays registered.
	 */
	public void finishAllActivityWithout(Activity activity) {
		for (Activity a : new ArrayList<Activity>(activityList)) {
			if (a != activity) {
				a.finish();
				activityList.remove(a);
			}
		}
	}

	/**
	 * Opens the login screen from the application context and finishes every registered activity,
	 * so login is left on its own.
	 */
	public void toLogin() {
		Context context = XingshuiApplication.getInstance();
		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		finishAllActivity();
	}
}
