package com.quaravik.app.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Builds one styled text from pieces: each append adds a piece with its own size (in px) and
 * colour, and parse puts the whole text into a TextView.
 */
public class TextParser {

	private SpannableStringBuilder builder = new SpannableStringBuilder();

	/**
	 * size is in pixels, e.g. ScreenSizeUtil.Dp2Px(context, 15). A null text adds nothing.
	 */
	public TextParser append(String text, int size, int color) {
		if (text == null) {
			return this;
		}
		int start = builder.length();
		builder.append(text);
		int end = builder.length();
		builder.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public void parse(TextView textView) {
		textView.setText(builder);
	}
}
