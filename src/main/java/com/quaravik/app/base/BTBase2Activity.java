package com.quaravik.app.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quaravik.app.datacolapi.DataColApi;
import com.quaravik.app.util.AppManager;

/**
 * Base of the web screens (through BTBaseActivity), the main screens (through MyBaseActivity) and
 * RegisterInfoActivity. Like MyBaseFragmentActivity it keeps each screen in AppManager while it
 * lives and reports page in/out to DataColApi.
 */
public class BTBase2Activity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DataColApi.newInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataColApi.newInstance().onPause(this);
	}

	/**
	 * Lays the content under a transparent status bar (5.0 and up) or a translucent one (4.4).
	 */
	protected void fullScreen(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
