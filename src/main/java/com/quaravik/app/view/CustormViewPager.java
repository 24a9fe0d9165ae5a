package com.quaravik.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages whose images are pinch-zoomed. Multi-finger gestures can make the support
 * ViewPager throw "pointerIndex out of range" while a pointer goes up; such an event is dropped
 * instead of crashing the viewer.
 */
public class CustormViewPager extends ViewPager {

	public CustormViewPager(Context context) {
		super(context);
	}

	public CustormViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
