/*
 * A base fragment that inflates its root layout only once and reuses it each time the view is
 * rebuilt. onAttach stores the host activity and sets isOnAttached. onActivityCreated then runs
 * createTitleBar, initTitleBar and onCreatedData, and clears the flag. Because of this, rebuilding
 * the view without a new attach does not repeat the setup.
 */
package com.quaravik.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaravik.app.view.TitleBarView;

public abstract class XingShui_BaseFragment extends Fragment {
	
	protected FragmentActivity mActivity;
	protected View rootView;//父布局
    protected boolean isOnAttached;//是否触发onAttach的变量，用以控制触发initTitleBar，onCreatedData
	TitleBarView titleBarView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast needs the host to be a FragmentActivity; any other host throws
		// ClassCastException.
		this.mActivity = (FragmentActivity)activity;
        isOnAttached = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(rootView==null){
			rootView=inflater.inflate(getRootViewLayout(), container, false);
		}
		// The reused root may still be inside its old container. Removing it first prevents the
		// "child already has a parent" IllegalStateException when the framework adds it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	protected abstract int getRootViewLayout();
	
	private void createTitleBar() {
		// The title bar is built from rootView, so this only works after onCreateView has inflated
		// it.
		titleBarView = new TitleBarView(rootView);		
	}
	protected abstract void initTitleBar();
	protected abstract void onCreatedData(Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isOnAttached) {
            isOnAttached = false;
            createTitleBar();
            initTitleBar();
            onCreatedData(savedInstanceState);
        }
	}

	public TitleBarView getTitleBarView() {
		return titleBarView;
	}

	@Override
	public void onResume() {
		super.onResume();		
	}

	protected View findViewById(int id){
		// getView() is null before onCreateView and after the view is destroyed. Calling this at
		// those times throws NullPointerException.
		return getView().findViewById(id);
	}
	
}
