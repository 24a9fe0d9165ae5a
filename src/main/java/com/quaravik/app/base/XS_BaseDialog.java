/*
 * Builds a dialog from one shared layout that holds a title text, a left button, a right button
 * and a content area whose width is set to 80% of the screen. Each constructor first calls the
 * matching Dialog constructor and then runs init. init inflates the layout, looks up the child
 * views, resizes the content area and installs the result as the dialog's content. Callers use the
 * getters to set the title, the button labels and the listeners.
 */
package com.quaravik.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.util.ScreenSizeUtil;

public class XS_BaseDialog extends Dialog {

	private Context mContext;
	private TextView title_text;
	private Button leftBtn;
	private Button rightBtn;
	private View view;
	private LinearLayout layout;
	public XS_BaseDialog(Context context) {
		super(context);
		init(context);
	}

	public XS_BaseDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	protected XS_BaseDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The layout is inflated with no parent, so the dialog's setContentView call below is what
		// attaches it.
		view = LayoutInflater.from(context).inflate(R.layout.dialog_baselayout, null);
		title_text=(TextView) view.findViewById(R.id.dialog_title_textView);
		leftBtn=(Button) view.findViewById(R.id.dialog_left_btn);
		rightBtn=(Button) view.findViewById(R.id.dialog_right_btn);
		layout=(LinearLayout) view.findViewById(R.id.dialog_viewlayout);
		// The cast needs the content area's parent in the layout to be a LinearLayout; with any
		// other parent the params are of another type and the cast throws.
		LinearLayout.LayoutParams linearLayoutParams=(LinearLayout.LayoutParams) layout.getLayoutParams();
		// The width is multiplied before it is divided, so integer rounding happens only once. For
		// example, 1085 × 8 / 10 = 868, while dividing first would give 108 × 8 = 864.
		linearLayoutParams.width=ScreenSizeUtil.getScreenWidth(context)*8/10;
		layout.setLayoutParams(linearLayoutParams);
		setContentView(view);
	}
	public TextView getTitle_text() {
		return title_text;
	}
	/**
	 * This replaces only the stored reference. The view already shown in the inflated layout stays
	 * where it is.
	 */
	public void setTitle_text(TextView title_text) {
		this.title_text = title_text;
	}
	public Button getRightBtn() {
		return rightBtn;
	}
	public void setRightBtn(Button rightBtn) {
		this.rightBtn = rightBtn;
	}
	public Button getLeftBtn() {
		return leftBtn;
	}
	public void setLeftBtn(Button leftBtn) {
		this.leftBtn = leftBtn;
	}
	
}
