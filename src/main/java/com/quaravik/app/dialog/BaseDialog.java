/*
 * Base for dialogs in the BaseDialog style. Each constructor gets the default display and an
 * inflater, then sets the content view returned by the subclass's initView, and show resizes the
 * window as a fraction of the display.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quaravik.app.R;

public abstract class BaseDialog extends Dialog {

	protected LayoutInflater mInflater;
	private Display mDisplay ;
	private WindowManager mWindowManager;

	private static final float DEFAULT_WIDTH_PERCENT = 0.75f;
	private static final float DEFAULT_HEIGHT_PERCENT = 0.0f;


	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		this.mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		this.mDisplay = mWindowManager.getDefaultDisplay();
		this.mInflater = LayoutInflater.from(context);
		setContentView(initView());
	}

	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		this.mDisplay = mWindowManager.getDefaultDisplay();
		this.mInflater = LayoutInflater.from(context);
		setContentView(initView());
	}

	@Override
	public void show() {
		show(DEFAULT_HEIGHT_PERCENT, DEFAULT_WIDTH_PERCENT);
	}

	/**
	 * Runs inside the BaseDialog constructor, before subclass constructor bodies and field
	 * initializers. It can therefore rely only on mInflater and on what it creates itself.
	 */
	protected abstract View initView();

	/**
	 * Calls super.show first, then rewrites the window attributes. Width is always display width
	 * times widthPercent, while a heightPercent of 0 keeps the existing height. With the
	 * no-argument show on a 1080 px wide display, the width becomes 810 px.
	 */
	public void show(float heightPercent, float widthPercent) {
		super.show();
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		mParams.width=(int)(mDisplay.getWidth() * widthPercent);
		if (heightPercent != 0) {
			mParams.height=(int)(mDisplay.getHeight() * heightPercent);
		}
		getWindow().setAttributes(mParams);
	}

}
