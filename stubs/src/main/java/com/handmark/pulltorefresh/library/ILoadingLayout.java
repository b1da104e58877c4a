// Stand-in for Android-PullToRefresh's ILoadingLayout: the labels of the pull indicator rows.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
