/*
 * Builds a centred loading box in code: a spinner above a white hint line, on a rounded,
 * translucent black background. Touching outside the box does not close it.
 */
package com.quaravik.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravik.app.R;

/**
 * Loading dialog: a spinner above a hint text (hidden while the text is empty).
 */
public class LoadingDialog extends Dialog {

	private TextView hintText;

	public LoadingDialog(Context context) {
		this(context, R.style.loadingDialog);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		// 16 dp in pixels sets the padding; half of it is both the corner radius and the hint's
		// top gap. For example, density 2 gives 32 px padding and 16 px for both.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(padding / 2);
		layout.setBackground(background);
		layout.addView(new ProgressBar(context));
		hintText = new TextView(context);
		hintText.setTextColor(Color.WHITE);
		hintText.setPadding(0, padding / 2, 0, 0);
		// The line takes no space until setHintText is given a non-empty text.
		hintText.setVisibility(View.GONE);
		layout.addView(hintText);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	public void setHintText(String text) {
		hintText.setText(text);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the line.
		hintText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
