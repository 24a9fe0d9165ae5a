/*
 * Builds a row of text tabs, one per category name, inside a LinearLayout that the scroll view
 * wraps. currentPosition is the one piece of shared state: updateTabStyles colours the tab at that
 * index and onDraw paints the indicator bar under it. A tap on a tab runs setTab, which restyles
 * the tabs and scrolls the row, and only then calls the listener. setGoodsTypeList empties the
 * row, resets the selection to the first tab and scrolls back to the start.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.bean.GoodsTypeJson;

import java.util.ArrayList;

/**
 * Horizontally scrolling row of category tabs with an indicator line under the selected one.
 * Tapping a tab selects it and reports its position through OnTabChangeListener; setTab only
 * moves the selection and reports nothing.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnTabChangeListener {
		void tabChange(int position);
	}

	private LinearLayout tabsContainer;
	private OnTabChangeListener onTabChangeListener;
	private int currentPosition = 0;
	private Paint indicatorPaint;
	private int indicatorHeight;
	private int tabPadding;
	private int selectedColor;
	private int normalColor;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab container stretch to the full width when the tabs are narrower than the
		// view.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default; this is needed for the indicator to be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// 2dp as whole pixels; the cast drops the fraction, e.g. at density 1.5 this gives 3.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		// Used both as the tab's side padding and as the inset of the indicator, so the bar spans
		// the width of the text.
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		selectedColor = getResources().getColor(R.color.c_title);
		normalColor = getResources().getColor(R.color.text_323232);
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
		indicatorPaint.setColor(selectedColor);
	}

	public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
		this.onTabChangeListener = onTabChangeListener;
	}

	/**
	 * Rebuilds the tabs, one per category name, and selects the first.
	 */
	public void setGoodsTypeList(ArrayList<GoodsTypeJson> goodsTypeList) {
		tabsContainer.removeAllViews();
		// Reset before the tabs are added so the first tab is the selected one; with a null or
		// empty list the row stays empty and onDraw draws nothing.
		currentPosition = 0;
		if (goodsTypeList != null) {
			int size = goodsTypeList.size();
			for (int i = 0; i < size; i++) {
				addTab(i, goodsTypeList.get(i).getNAME());
			}
		}
		updateTabStyles();
		scrollTo(0, 0);
	}

	/**
	 * Selects the tab at position without calling the listener. Out-of-range positions are
	 * ignored.
	 */
	public void setTab(int position) {
		// Also returns at once while the row has no tabs.
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		currentPosition = position;
		updateTabStyles();
		scrollToChild(position);
	}

	/**
	 * position is final so each tab's click handler keeps its own index.
	 */
	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The style and scroll change before the listener hears of the tab.
				setTab(position);
				if (onTabChangeListener != null) {
					onTabChangeListener.tabChange(position);
				}
			}
		});
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		int count = tabsContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Only the text colour marks the selection; invalidate makes onDraw move the bar.
			tab.setTextColor(i == currentPosition ? selectedColor : normalColor);
		}
		invalidate();
	}

	/**
	 * Scrolls so that the selected tab sits in the middle where the row allows it.
	 */
	private void scrollToChild(final int position) {
		// Posted so that left and width are read after the new tabs have been laid out.
		post(new Runnable() {
			@Override
			public void run() {
				View child = tabsContainer.getChildAt(position);
				if (child != null) {
					// Example: tab left 500, tab width 100, view width 400 gives 500 - 150 = 350;
					// Math.max keeps a tab near the start from asking for a negative scroll.
					int scrollX = child.getLeft() - (getWidth() - child.getWidth()) / 2;
					smoothScrollTo(Math.max(0, scrollX), 0);
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Tab coordinates are in the container, which scrolls with the content, so the bar moves
		// with its tab.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		if (currentTab == null) {
			return;
		}
		int height = getHeight();
		// The bar sits along the bottom edge, indicatorHeight pixels tall, inset by tabPadding on
		// each side.
		canvas.drawRect(currentTab.getLeft() + tabPadding, height - indicatorHeight,
				currentTab.getRight() - tabPadding, height, indicatorPaint);
	}
}
