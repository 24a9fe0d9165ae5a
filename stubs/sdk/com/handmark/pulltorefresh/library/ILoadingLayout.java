// Stand-in for ILoadingLayout of the Handmark PullToRefresh library fork the app was built with
// (not available here): the texts of a pull header or footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** Text shown while the user pulls, before the refresh point is reached. */
	void setPullLabel(CharSequence pullLabel);

	/** Text shown while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Text shown once the pull has passed the refresh point. */
	void setReleaseLabel(CharSequence releaseLabel);
}
