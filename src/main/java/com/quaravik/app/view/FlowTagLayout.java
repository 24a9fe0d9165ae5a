package com.quaravik.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lays its tags out left to right, wrapping to a new row when one is full. The tags come from a
 * ListAdapter; if the adapter implements OnInitSelectedPosition it chooses the tags selected at
 * the start. In single or multiple check mode a tap toggles the tag's selected state and the
 * selection is reported through OnTagSelectListener; in the default mode taps go to
 * OnTagClickListener.
 */
public class FlowTagLayout extends ViewGroup {

	public static final int FLOW_TAG_CHECKED_NONE = 0;
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;
	public static final int FLOW_TAG_CHECKED_MULTI = 2;

	private ListAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private OnTagClickListener mOnTagClickListener;
	private OnTagSelectListener mOnTagSelectListener;
	private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
	private List<Integer> mSelectedList = new ArrayList<>();

	public FlowTagLayout(Context context) {
		super(context);
	}

	public FlowTagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		this.mOnTagClickListener = onTagClickListener;
	}

	public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
		this.mOnTagSelectListener = onTagSelectListener;
	}

	public void setTagCheckedMode(int tagMode) {
		this.mTagCheckMode = tagMode;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		removeAllViews();
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					reloadData();
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		reloadData();
	}

	/**
	 * Positions currently selected, in ascending order.
	 */
	public List<Integer> getSelectedList() {
		return new ArrayList<>(mSelectedList);
	}

	private void reloadData() {
		removeAllViews();
		mSelectedList.clear();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			final View childView = mAdapter.getView(i, null, this);
			addView(childView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			if (mAdapter instanceof OnInitSelectedPosition
					&& ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i)
					&& mTagCheckMode != FLOW_TAG_CHECKED_NONE
					&& (mTagCheckMode == FLOW_TAG_CHECKED_MULTI || mSelectedList.isEmpty())) {
				mSelectedList.add(i);
				childView.setSelected(true);
			}

			childView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTagClick(childView, position);
				}
			});
		}
	}

	private void onTagClick(View childView, int position) {
		if (mTagCheckMode == FLOW_TAG_CHECKED_NONE) {
			if (mOnTagClickListener != null) {
				mOnTagClickListener.onItemClick(this, childView, position);
			}
			return;
		}
		Integer key = position;
		if (mSelectedList.contains(key)) {
			// A second tap on a selected tag deselects it.
			mSelectedList.remove(key);
			childView.setSelected(false);
		} else {
			if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE) {
				for (Integer selected : mSelectedList) {
					View old = getChildAt(selected);
					if (old != null) {
						old.setSelected(false);
					}
				}
				mSelectedList.clear();
			}
			mSelectedList.add(key);
			Collections.sort(mSelectedList);
			childView.setSelected(true);
		}
		if (mOnTagSelectListener != null) {
			mOnTagSelectListener.onItemSelect(this, getSelectedList());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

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
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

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
		maxWidth = Math.max(maxWidth, lineWidth);
		totalHeight += lineHeight;

		int width = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : maxWidth + getPaddingLeft() + getPaddingRight();
		int height = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : totalHeight + getPaddingTop() + getPaddingBottom();
		if (modeWidth == MeasureSpec.AT_MOST) {
			width = Math.min(width, sizeWidth);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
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
			if (lineWidth > 0 && lineWidth + childWidth > available) {
				top += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			int cl = left + lineWidth + lp.leftMargin;
			int ct = top + lp.topMargin;
			child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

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
