package com.quaravik.app.view;

import android.content.Context;

/**
 * The XS screens' loading dialog: the same as dialog.LoadingDialog.
 */
public class LoadingDialog extends com.quaravik.app.dialog.LoadingDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
}
