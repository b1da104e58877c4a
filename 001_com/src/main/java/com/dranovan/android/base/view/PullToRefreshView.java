package com.dranovan.android.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 纵向容器，在布局里的内容（列表、网格或ScrollView）下面加一个"加载更多"尾部。
 * 内容滚到底部后上拉并松开，或点击尾部，触发OnFooterRefreshListener。
 */
public class PullToRefreshView extends LinearLayout {

	/** 上拉加载更多的回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_DISTANCE = 80;

	private TextView footer;
	private OnFooterRefreshListener footerListener;
	private boolean refreshing;
	private boolean footerShown = true;
	private float downY;

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 内容占满剩下的高度，尾部留在下面
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content != null) {
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
		footer = new TextView(getContext());
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 24, 0, 24);
		footer.setText("上拉加载更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFooterRefresh();
			}
		});
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 只用尾部加载更多（没有下拉刷新），并设置它的回调
	 */
	public void setnottop(OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		this.footerListener = listener;
	}

	/** 隐藏尾部，不再加载更多 */
	public void setnotshow() {
		footerShown = false;
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
	}

	/** 加载更多结束 */
	public void onFooterRefreshComplete() {
		refreshing = false;
		if (footer != null) {
			footer.setText("上拉加载更多");
		}
	}

	private void startFooterRefresh() {
		if (refreshing || !footerShown || footerListener == null) {
			return;
		}
		refreshing = true;
		footer.setText("正在加载...");
		footerListener.onFooterRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return downY - ev.getY() > PULL_DISTANCE / 4 && contentAtBottom();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && downY - ev.getY() >= PULL_DISTANCE) {
			startFooterRefresh();
		}
		return true;
	}

	private boolean contentAtBottom() {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content == null || content == footer) {
			return true;
		}
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			if (list.getCount() == 0) {
				return true;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& (last == null || last.getBottom() <= list.getHeight());
		}
		if (content instanceof ScrollView) {
			ScrollView sv = (ScrollView) content;
			View child = sv.getChildAt(0);
			return child == null || sv.getScrollY() + sv.getHeight() >= child.getHeight();
		}
		return true;
	}
}
