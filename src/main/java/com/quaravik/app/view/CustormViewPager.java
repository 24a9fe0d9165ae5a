package com.quaravik.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the image viewer's layout (ys_activity_look_image).
 */
public class CustormViewPager extends ViewPager {

	public CustormViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
