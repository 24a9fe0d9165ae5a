/*
 * Wraps the view with id head_view and its child widgets, which initView looks up once. The
 * setters then show those widgets and set their text, images and click listeners. The head view is
 * found either in an Activity or inside a given view. When no head view is found, mInit stays
 * false and only the guarded setters become no-ops.
 */
package com.quaravik.app.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravik.app.R;

public class TitleBarView {
	private Button leftButton;
	private View view;
	private ImageView leftButton1;
	private ImageView hot_view;
	private TextView titleView;
	private Button rightButton;
	private FrameLayout rightButton2;
	private ImageView mIvrightButton;
	
	/**
	 * Set only when initView finds the head view. Methods that do not check it assume the widgets
	 * were found.
	 */
	private boolean mInit = false;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public TitleBarView(Activity activity) {
		
		view = activity.findViewById(R.id.head_view);
		
		this.initView();
	}

	public TitleBarView(View view) {
		
		// Searches inside the given view for head_view, rather than using that view itself.
		this.view = view.findViewById(R.id.head_view);
		
		this.initView();
	}

	public void initView() {
		if (view != null) {
			mInit = true;
			leftButton = (Button) view.findViewById(R.id.title_left_btn);
			leftButton1 = (ImageView) view.findViewById(R.id.back_imgview);
			titleView = (TextView) view.findViewById(R.id.title_textView);
			rightButton = (Button) view.findViewById(R.id.zhuxiao_btn);
			rightButton2 = (FrameLayout) view.findViewById(R.id.title_right_iv);
			hot_view = (ImageView) view.findViewById(R.id.hot_view);
			mIvrightButton=(ImageView)view.findViewById(R.id.topic_release_btn);
		}

	}

	/**
	 * Replaces the root without rerunning initView, so the widget fields still point at the
	 * earlier view's children.
	 */
	public void setActionBarView(View view) {
		this.view = view;
	}

	/**
	 * The argument goes straight to setBackgroundColor as a packed color value; it is not looked
	 * up as a resource.
	 */
	public void setBackground(int res) {
		view.setBackgroundColor(res);
	}

	public void setLeftButtonEvent(int image, View.OnClickListener lis) {
		if (mInit) {
			leftButton1.setVisibility(View.VISIBLE);
			leftButton1.setImageResource(image);
			leftButton1.setOnClickListener(lis);
		}
	}

	public void setLeftTextRrawableAction(String btnText, Drawable res,
			View.OnClickListener lis) {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(btnText);
		leftButton.setOnClickListener(lis);
		// setCompoundDrawables draws using the drawable's existing bounds, which is why the int
		// overload sets them first.
		leftButton.setCompoundDrawables(res, null, null, null);
	}

	public void setLeftTextRrawableAction(int btnTextId, int drawresid,
			View.OnClickListener lis) {
		// A zero id stands for no text or no drawable, and null is passed through. A drawable is
		// bounded to its minimum size, for example 0,0,48,48 for a 48×48 icon.
		String btnText = null;
		if (btnTextId != 0)
			btnText = view.getContext().getResources().getString(btnTextId);
		Drawable res = null;
		if (drawresid != 0) {
			res = view.getContext().getResources().getDrawable(drawresid);
			res.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
		}
		setLeftTextRrawableAction(btnText, res, lis);
	}

	public void setRightButtonEvent(int btnNameId, View.OnClickListener listener) {
		this.setRightButtonEvent(view.getContext().getResources()
				.getString(btnNameId), listener);
	}

	public void setRightButtonEvent(String btnName,
			View.OnClickListener listener) {
		if (mInit) {
			rightButton.setText(btnName);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(listener);
		}
	}

	public View getRightButton() {
		return rightButton;
	}

	/**
	 * The container is shown and takes the listener, while the image goes on the ImageView inside
	 * it.
	 */
	public void setRightImgeButtonEvent(int image, View.OnClickListener listener) {
		if (mInit) {
			rightButton2.setVisibility(View.VISIBLE);
			mIvrightButton.setImageResource(image);
			rightButton2.setOnClickListener(listener);
		}
	}
	
	public void hideLeft(){
		// INVISIBLE keeps the space the left controls take up, whereas setHotVisibility(false)
		// uses GONE and frees it.
		leftButton.setVisibility(View.INVISIBLE);
		leftButton1.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String title) {
		if(mInit){
			titleView.setText(title);
		}
	}
	
	public void setTitle(int idTitle) {
		if(mInit){
		titleView.setText(idTitle);
		}
	}

	public void setHotVisibility(boolean visibile) {
		if (visibile) {
			hot_view.setVisibility(View.VISIBLE);
		} else {
			hot_view.setVisibility(View.GONE);
		}
	}
	
	public void startAnimation(Animation rotateAnimation){
		view.startAnimation(rotateAnimation);
	}
}
