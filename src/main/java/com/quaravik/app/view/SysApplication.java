package com.quaravik.app.view;

import android.app.Activity;

import com.quaravik.app.util.AppManager;

/**
 * The XS screens' name for the activity registry; it is util.AppManager's.
 */
public class SysApplication {

	private static SysApplication instance = new SysApplication();

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		AppManager.getAppManager().addActivity(activity);
	}

	/**
	 * Finishes every registered activity.
	 */
	public void exit() {
		AppManager.getAppManager().finishAllActivity();
	}
}
