package com.quaravik.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;

/**
 * Base of the XS screens that set their own layout and back button (back_imgview). It can also
 * host fragments in one container, one instance per fragment class, the way
 * MyBaseFragmentActivity does.
 */
public class XingShui_AutoBaseActivity extends AutoLayoutActivity {

	private HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
	private Fragment lastFragment;
	private int fragmentContainerId;

	/**
	 * Must be called before the first swtichFragment.
	 */
	public void setFragmentConrainerId(int fragmentContainerId) {
		this.fragmentContainerId = fragmentContainerId;
	}

	/**
	 * Shows the fragment of class c, adding it on first use with the bundle as its arguments; the
	 * one shown before is hidden. show and hide do not drive resume and pause, so they are called
	 * by hand.
	 */
	public void swtichFragment(Class<?> c, Bundle bundle) {
		String fragmentName = c.getName();
		Fragment fragment = fragments.get(fragmentName);
		if (fragment != null && fragment == lastFragment) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (fragment == null) {
			fragment = Fragment.instantiate(this, fragmentName, bundle);
			fragments.put(fragmentName, fragment);
			ft.add(fragmentContainerId, fragment, fragmentName);
		} else {
			ft.show(fragment);
			fragment.onResume();
		}
		if (lastFragment != null) {
			ft.hide(lastFragment);
			lastFragment.onPause();
		}
		onFragmentPagerChange(fragmentName);
		ft.commitAllowingStateLoss();
		lastFragment = fragment;
	}

	public void onFragmentPagerChange(String fragmentName) {
	}

	public Fragment getLastFragment() {
		return lastFragment;
	}
}
