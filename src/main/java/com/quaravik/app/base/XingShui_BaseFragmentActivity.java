/*
 * A base FragmentActivity with the same startup order as the plain base activity. onCreate sets
 * the subclass's layout, builds the title bar, runs initTitleBar and then calls onCreateData.
 */
package com.quaravik.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quaravik.app.view.TitleBarView;

public abstract class XingShui_BaseFragmentActivity extends FragmentActivity {

	private TitleBarView titleBarView;
	public abstract int getBaseLayout();
	public abstract void onCreateData(Bundle savedInstanceState);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getBaseLayout());
		createTitleBar();
		initTitleBar();
		onCreateData(savedInstanceState);
	}
	public abstract void initTitleBar();
	/**
	 * Creates the title bar once, on first use. Repeated calls return the same TitleBarView.
	 */
	public TitleBarView createTitleBar() {
		if (titleBarView == null) {
			titleBarView = new TitleBarView(this);
		}
		return titleBarView;
	}
	public TitleBarView getTitleBarView() {
		return titleBarView;
	}
	
}
