// Stand-in for PullToRefreshBase of the Handmark PullToRefresh library fork the app was built with
// (not available here; the fork adds doRefreshing and aotoPullDownoRefreshing). A vertical
// LinearLayout holding a header text, the refreshable view and a footer text. Pulling down at the
// top (modes PULL_FROM_START, BOTH) or up at the end (PULL_FROM_END, BOTH) past a threshold and
// letting go starts a refresh, which shows the refreshing text until onRefreshComplete.
// The mode can be set from XML with the attribute ptrMode, valued as in the stock library
// (disabled 0, pullFromStart 1, pullFromEnd 2, both 3); the app's res declares the attribute.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** How far the finger has to pull, in dp, before letting go starts a refresh. */
	private static final int PULL_THRESHOLD_DP = 60;

	public enum Mode {
		DISABLED(0x0), PULL_FROM_START(0x1), PULL_FROM_END(0x2), BOTH(0x3);

		private final int mIntValue;

		Mode(int intValue) {
			mIntValue = intValue;
		}

		static Mode mapIntToValue(int intValue) {
			for (Mode mode : values()) {
				if (mode.mIntValue == intValue) {
					return mode;
				}
			}
			return PULL_FROM_START;
		}

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** Called with the end the refresh was pulled from. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mThreshold;

	private Mode mMode;
	/** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialX;
	private float mInitialY;

	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density);
		mMode = readMode(attrs);

		mHeaderLayout = new LoadingLayout(context, "下拉刷新...", "放开刷新...", "正在载入...");
		mFooterLayout = new LoadingLayout(context, "上拉刷新...", "放开刷新...", "正在载入...");
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Makes the view that scrolls inside this one; attrs are the ones this view was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static Mode readMode(AttributeSet attrs) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("ptrMode".equals(attrs.getAttributeName(i))) {
					return Mode.mapIntToValue(attrs.getAttributeIntValue(i, Mode.PULL_FROM_START.mIntValue));
				}
			}
		}
		return Mode.PULL_FROM_START;
	}

	/** Children added to this view (e.g. from XML) go into the refreshable view, as in the stock library. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The current refresh, if any, goes on until onRefreshComplete. */
	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * The texts of the header (includeStart) and/or the footer (includeEnd).
	 */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) mHeaderLayout.mPullLabel = pullLabel;
				if (includeEnd) mFooterLayout.mPullLabel = pullLabel;
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (includeStart) mHeaderLayout.mRefreshingLabel = refreshingLabel;
				if (includeEnd) mFooterLayout.mRefreshingLabel = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (includeStart) mHeaderLayout.mReleaseLabel = releaseLabel;
				if (includeEnd) mFooterLayout.mReleaseLabel = releaseLabel;
			}
		};
	}

	/**
	 * Starts a pull-down refresh as if the user had pulled: the header shows the refreshing text
	 * and the listener's onPullDownToRefresh runs. Ignored while refreshing.
	 *
	 * @param doScroll the stock library scrolls the header into view; here it is always shown
	 */
	public final void doRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			startRefreshing(Mode.PULL_FROM_START);
		}
	}

	/** Same as doRefreshing(true). */
	public final void aotoPullDownoRefreshing() {
		doRefreshing(true);
	}

	/** Ends the refresh: the header and footer are hidden again. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			reset();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					startDragIfPulled(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached when no child took the touch.
				mInitialX = event.getX();
				mInitialY = event.getY();
				mIsBeingDragged = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					startDragIfPulled(event);
				}
				if (mIsBeingDragged) {
					LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
					layout.setText(pullDistance(event) >= mThreshold ? layout.mReleaseLabel : layout.mPullLabel);
					layout.setVisibility(View.VISIBLE);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(event) >= mThreshold) {
						startRefreshing(mCurrentMode);
					} else {
						reset();
					}
					return true;
				}
				break;
		}
		return false;
	}

	/** A mostly vertical move past the touch slop starts a pull where the mode and the content allow it. */
	private void startDragIfPulled(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1)) {
			mCurrentMode = Mode.PULL_FROM_START;
			mIsBeingDragged = true;
		} else if (dy < 0 && mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1)) {
			mCurrentMode = Mode.PULL_FROM_END;
			mIsBeingDragged = true;
		}
	}

	private float pullDistance(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		return mCurrentMode == Mode.PULL_FROM_START ? dy : -dy;
	}

	private void startRefreshing(Mode from) {
		mRefreshing = true;
		mCurrentMode = from;
		LoadingLayout layout = from == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
		layout.setText(layout.mRefreshingLabel);
		layout.setVisibility(View.VISIBLE);
		if (mOnRefreshListener2 != null) {
			if (from == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private void reset() {
		mHeaderLayout.setVisibility(View.GONE);
		mFooterLayout.setVisibility(View.GONE);
		mCurrentMode = null;
	}

	/** The header or footer: one line of text, hidden unless pulled or refreshing. */
	private static class LoadingLayout extends TextView {
		CharSequence mPullLabel;
		CharSequence mReleaseLabel;
		CharSequence mRefreshingLabel;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			setGravity(Gravity.CENTER);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setVisibility(View.GONE);
		}
	}
}
