package com.quaravik.app.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView placed inside a SwipeRefreshLayout. The pull-to-refresh gesture is enabled only while
 * the page is scrolled to its top, so scrolling the page back up does not trigger a refresh.
 */
public class WebViewScroll extends WebView {

	private SwipeRefreshLayout swipeRefreshLayout;

	public WebViewScroll(Context context, SwipeRefreshLayout swipeRefreshLayout) {
		super(context);
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	/**
	 * The X5 core and the system fallback both report the page's scroll through this method.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(t == 0);
		}
	}
}
