package com.quaravik.app.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.StringUtils;

/**
 * Base of the main screens. As in BTBaseActivity, the layout from getBaseLayout is set before
 * onCreateData, and the title bar views are R.id.title and R.id.left.
 */
public abstract class MyBaseActivity extends BTBase2Activity {

	public abstract int getBaseLayout();
	public abstract void onCreateData(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getBaseLayout());
		onCreateData(savedInstanceState);
	}

	public void setTitle(String str) {
		// Requires R.id.title in the getBaseLayout layout.
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(str);
	}

	public void addBackListener(View.OnClickListener listener) {
		findViewById(R.id.left).setOnClickListener(listener);
	}

	public void changeBackVisibility(int visibility) {
		findViewById(R.id.left).setVisibility(visibility);
	}

	/**
	 * Focuses the field and opens the keyboard on it at once.
	 */
	public void showKeyboardNotDelay(EditText editText) {
		StringUtils.showSoftInput(editText);
	}

	/**
	 * Same, 300 ms later, once the window can take the keyboard.
	 */
	public void showKeyboard(final EditText editText) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboardNotDelay(editText);
			}
		}, 300);
	}

	/**
	 * Fixed title. A null or empty cancel shows only the positive button; the cancel button just
	 * closes the dialog, and the listener serves the positive one.
	 */
	protected void showAlertDialog(String message, String cancel, String ok, DialogInterface.OnClickListener onClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage(message);
		if (!TextUtils.isEmpty(cancel)) {
			builder.setNegativeButton(cancel, null);
		}
		builder.setPositiveButton(ok, onClick);
		builder.show();
	}

	/**
	 * As BTBaseActivity.showAlert: one listener serves both buttons, told apart by its which
	 * argument; a null or empty cancelBtn shows only the positive button.
	 */
	protected void showAlert(String msg, String sureBtn, String cancelBtn, DialogInterface.OnClickListener onclick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示");
		builder.setMessage(msg);
		if (!TextUtils.isEmpty(cancelBtn)) {
			builder.setNegativeButton(cancelBtn, onclick);
		}
		builder.setPositiveButton(sureBtn, onclick);
		builder.show();
	}
}
