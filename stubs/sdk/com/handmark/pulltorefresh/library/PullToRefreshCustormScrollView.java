// Stand-in for PullToRefreshCustormScrollView of the Handmark PullToRefresh library fork the app
// was built with (not available here): the pull-to-refresh scroll view whose inner view is a
// MyScrollView reporting its scroll position. Its XML children go into the MyScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.MyScrollView;

public class PullToRefreshCustormScrollView extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshCustormScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView scrollView = new MyScrollView(context, attrs);
		scrollView.setId(View.NO_ID);
		return scrollView;
	}
}
