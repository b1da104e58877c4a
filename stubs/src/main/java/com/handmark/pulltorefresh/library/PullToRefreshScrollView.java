// Stand-in for Android-PullToRefresh's PullToRefreshScrollView: a ScrollView with pull indicator rows above and below it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = attrs == null ? new ScrollView(context) : new ScrollView(context, attrs);
		sv.setId(View.NO_ID);
		sv.setVisibility(View.VISIBLE);
		return sv;
	}

	/** Children declared inside the element in layout XML go into the wrapped ScrollView. */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		ScrollView sv = getRefreshableView();
		if (sv == null || child == sv || child == headerFrame || child == footerFrame) {
			super.addView(child, index, params);
		} else {
			sv.addView(child, params);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}

	/** Scrolls the wrapped ScrollView further down by dy pixels. */
	public void gotoAddScrollY(int dy) {
		getRefreshableView().smoothScrollBy(0, dy);
	}
}
