/*
 * Hosts fragments in one container view and tracks them itself, showing and hiding stored
 * instances instead of replacing them. The fragmentStack and fragmentKeys vectors run in parallel,
 * and lastFragment points at the fragment currently shown. swtichFragment grows these together,
 * and onBack pops their top entry. setFragmentConrainerId must be called before any fragment is
 * started, because the container id is otherwise 0. Each activity is registered with AppManager
 * while it lives, and resume and pause are forwarded to DataColApi.
 */
package com.quaravik.app.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quaravik.app.datacolapi.DataColApi;
import com.quaravik.app.util.AppManager;

import java.util.Vector;

public class MyBaseFragmentActivity extends FragmentActivity {

	protected FragmentManager fragmentManager;

	/**
	 * Same length as fragmentKeys, and index i of each refers to the same fragment; keys are class
	 * names, so a lookup by class finds the first instance of that class.
	 */
	private Vector<Fragment> fragmentStack;

	private Vector<String> fragmentKeys;

	/**
	 * The fragment currently shown; null until the first fragment is added.
	 */
	private Fragment lastFragment;

	private int fragmentContainerId;

    MyBaseFragmentActivity mInstance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		fragmentManager = super.getSupportFragmentManager();
        mInstance=this;
		// Creates the two vectors; every fragment method below depends on them, so it has to run
		// before any of them.
		init();

		// Paired with the remove in onDestroy, so AppManager only holds activities that have not
		// been destroyed.
		AppManager.getAppManager().addActivity(this);

	}
	@Override
	protected void onDestroy() {
		AppManager.getAppManager().remove(this);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		DataColApi.newInstance().onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		DataColApi.newInstance().onPause(this);
	}
	public void init() {
		fragmentStack = new Vector<Fragment>();

		fragmentKeys = new Vector<String>();

		fragmentManager = super.getSupportFragmentManager();
	}

	public void setFragmentConrainerId(int fragmentContainerId) {
		this.fragmentContainerId = fragmentContainerId;
	}

	/**
	 * Adds without hiding anything, so it suits an empty container; the fragment becomes the base
	 * of the back stack and the current fragment.
	 */
	public void startFirstFragment(
			Fragment fragment) {
		String fragmentName = fragment.getClass().getName();
		fragmentStack.add(fragment);
		fragmentKeys.add(fragmentName);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(fragmentContainerId, fragment, fragmentName);
		ft.commitAllowingStateLoss();
		lastFragment = fragment;
	}

	public void startFirstFragment(Class<?> c, Bundle bundle) {
		String fragmentName = c.getName();
		// Fragment.instantiate creates the fragment by reflection from the class name, so the
		// class needs a public no-argument constructor.
		Fragment fragment = Fragment.instantiate(this, fragmentName);
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		fragmentStack.add(fragment);
		fragmentKeys.add(fragmentName);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(fragmentContainerId, fragment, fragmentName);
		ft.commitAllowingStateLoss();
		lastFragment = fragment;
	}

	/**
	 * Reuses a tracked instance when its class name is already known. It then shows that instance
	 * and hides the current one, and the stack is left unchanged; any bundle is ignored on this
	 * path. Otherwise it creates, adds and appends a new one. Example: stack [A,B] with B shown;
	 * switching to A shows A and hides B; switching to C gives [A,B,C]. Switching to the fragment
	 * already shown returns before any commit.
	 */
	public void swtichFragment(Class<?> c, Bundle bundle) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		String fragmentName = c.getName();
		Fragment fragment = null;
		if (fragmentKeys.contains(fragmentName)) {
			int index = fragmentKeys.indexOf(fragmentName);

			fragment = fragmentStack.get(index);

			if (fragment == null) {
				return;
			}

			if (lastFragment.equals(fragment)) {
				return;
			}
			ft.show(fragment);
			ft.hide(lastFragment);
			// show and hide do not run the fragments' resume or pause callbacks, so they are
			// called here by hand.
			fragment.onResume();
			lastFragment.onPause();

		}
		if (fragment == null) {
			fragment = Fragment.instantiate(this, fragmentName);
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			ft.add(fragmentContainerId, fragment, fragmentName);
			if (lastFragment!=null) {
				ft.hide(lastFragment);
				lastFragment.onPause();
			}
			fragmentStack.add(fragment);
			fragmentKeys.add(fragmentName);
		}
		// Runs before the commit, so the subclass hook sees the new name while the transaction is
		// still pending.
		onFragmentPagerChange(fragmentName);
		ft.commitAllowingStateLoss();
		lastFragment = fragment;
	}

	public void swtichFragment(Class<?> c) {
		swtichFragment(c, null);
	}

	public void onFragmentPagerChange(String fragmentName) {
	}

	/**
	 * Pops the top entry only when at least two are tracked, and returns false otherwise so the
	 * caller can handle back itself. Example: [A,B,C] removes C, shows B and returns true; [A]
	 * returns false.
	 */
	public boolean onBack() {
		FragmentTransaction ft = fragmentManager.beginTransaction();

		int lastIndex = fragmentKeys.size() - 1;
		boolean isbacked = false;

		if (lastIndex > 0) {
			Fragment lastFragmentTemp = fragmentStack.get(lastIndex);
			Fragment backFragment = fragmentStack.get(lastIndex - 1);
			ft.detach(lastFragmentTemp);
			ft.remove(lastFragmentTemp);
			// The shown fragment can differ from the top of the stack after swtichFragment
			// returned to an earlier entry. Example: stack [A,B,C] with A shown; C is removed, A
			// is hidden and B shown.
			if (lastFragment != null && lastFragment != lastFragmentTemp && lastFragment != backFragment) {
				ft.hide(lastFragment);
			}
			ft.show(backFragment);
			ft.detach(lastFragmentTemp).attach(backFragment);
			lastFragment = fragmentStack.get(lastIndex - 1);
			// Both vectors drop the same index so they stay parallel.
			fragmentKeys.remove(lastIndex);
			fragmentStack.remove(lastIndex);
			ft.commitAllowingStateLoss();
			onFragmentPagerChange(backFragment.getClass().getName());
			isbacked = true;
		}
		return isbacked;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public Fragment getLastFragment() {
		return lastFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	};
	/**
	 * The title is fixed, and only the positive button is added, with onClick as its listener.
	 */
	protected void showAlertDialog(String message, String negativeText,String positiveText ,DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("系统提示");
        builder.setMessage(message);
		builder.setPositiveButton(positiveText, onClick);
        builder.show();
    }
	/**
	 * 修改所有看板statusbar全屏
	 * @param activity
	 */
	protected void fullScreen(Activity activity) {
		// Below KitKat nothing changes; from Lollipop the layout extends under a transparent
		// status bar, and on 4.4 the status bar is made translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				//Translucent status bar
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				// setStatusBarColor only takes effect while the window draws the system bar
				// backgrounds.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}else{
				//android 4.4
				Window window = activity.getWindow();
				// The window attributes are read, changed and written back, so flags already set
				// stay in place.
				WindowManager.LayoutParams params = window.getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				window.setAttributes(params);
			}
		}
	}

}
