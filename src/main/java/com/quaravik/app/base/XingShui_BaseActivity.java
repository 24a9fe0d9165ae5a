/*
 * A base activity built on AutoLayoutActivity that fixes the startup order. onCreate sets the
 * subclass's layout, creates the title bar, lets the subclass configure it in initTitleBar, and
 * then calls onCreateData.
 */
package com.quaravik.app.base;

import android.os.Bundle;

import com.quaravik.app.view.TitleBarView;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class XingShui_BaseActivity extends AutoLayoutActivity {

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
	 * Creates the title bar lazily, once per activity. Later calls return the same instance.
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
