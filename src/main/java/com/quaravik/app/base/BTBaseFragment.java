package com.quaravik.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * Base of the main screen's tab fragments, like XingShui_BaseFragment without the title bar:
 * rootView is inflated once from getRootViewLayout and kept, and onCreatedData runs once per
 * attach, when the activity is created.
 */
public abstract class BTBaseFragment extends Fragment {

	protected View rootView;
	protected boolean isOnAttached;

	protected abstract int getRootViewLayout();
	protected abstract void onCreatedData(Bundle savedInstanceState);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isOnAttached = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(getRootViewLayout(), container, false);
		}
		// A kept rootView may still sit in its old parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isOnAttached) {
			isOnAttached = false;
			onCreatedData(savedInstanceState);
		}
	}

	protected View findViewById(int id) {
		return rootView.findViewById(id);
	}

	/** Reads the system status bar height through the internal dimension resource; 0 if unavailable. */
	public int getStatusBarHeight() {
		int result = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(c.newInstance()).toString());
			result = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
