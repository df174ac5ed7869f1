/*
 * Stand-in for Android-PullToRefresh's ILoadingLayout, written for this app: the texts a pull header or footer
 * shows while pulled, once pulled far enough, while refreshing, and under them.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
