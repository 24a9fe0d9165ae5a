/*
 * Lays children out in rows. Each visible child, with its margins, goes to the right of the one
 * before it until adding it would pass the width inside the padding; then a new row starts below
 * the tallest child of the row before. onMeasure runs the row breaking to find the widest row and
 * the sum of the row heights, and sizes the view from them. onLayout repeats the same breaking
 * with the final width to place each child. Both passes skip GONE children and cast every child's
 * params to MarginLayoutParams, which the generateLayoutParams and checkLayoutParams overrides
 * keep true.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its tags out left to right, wrapping to a new row when one is full.
 */
public class FlowTagLayout extends ViewGroup {

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		// Width a row may fill: the spec's size minus left and right padding.
		int available = sizeWidth - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int maxWidth = 0;
		int totalHeight = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the parent's own specs, with zero width and height
			// marked as used.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			// A row breaks only when the width mode sets a limit, and only when the row already
			// holds a child, so a child wider than the row gets a row of its own. Example:
			// available 300 and children 120, 120, 100 give rows of 240 and 100.
			if (modeWidth != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + childWidth > available) {
				maxWidth = Math.max(maxWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// The last row is never closed inside the loop, so its width and height are added here.
		maxWidth = Math.max(maxWidth, lineWidth);
		totalHeight += lineHeight;

		// EXACTLY takes the given size as is; any other mode takes the content plus padding, and
		// AT_MOST then caps the width at the given size.
		int width = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : maxWidth + getPaddingLeft() + getPaddingRight();
		int height = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : totalHeight + getPaddingTop() + getPaddingBottom();
		if (modeWidth == MeasureSpec.AT_MOST) {
			width = Math.min(width, sizeWidth);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The width set by measurement, so the rows break where onMeasure broke them.
		int available = getWidth() - getPaddingLeft() - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineWidth = 0;
		int lineHeight = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The same break rule as onMeasure, minus the UNSPECIFIED check; the new row starts at
			// the old row's tallest child.
			if (lineWidth > 0 && lineWidth + childWidth > available) {
				top += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			// Left edge is the padding, plus the full widths of the earlier children in this row,
			// plus this child's own left margin.
			int cl = left + lineWidth + lp.leftMargin;
			int ct = top + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	/**
	 * Returning MarginLayoutParams from every path here, and rejecting any other params in
	 * checkLayoutParams so they are converted, keeps the casts in onMeasure and onLayout from
	 * failing.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
