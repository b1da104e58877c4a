// Stand-in for Android-PullToRefresh's PullToRefreshBase: wraps a scrolling view, shows a loading row and calls the refresh listener when pulled past its edge.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	final FrameLayout headerFrame;
	final FrameLayout footerFrame;
	private final TextView headerLabel;
	private final TextView footerLabel;
	private CharSequence lastUpdatedLabel;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private boolean refreshing;
	private final int touchSlop;
	private final int pullThreshold;
	private float downY;
	private boolean pulling;
	private boolean pullFromStart;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		headerLabel = label(context);
		footerLabel = label(context);
		headerFrame = new FrameLayout(context);
		headerFrame.addView(headerLabel);
		footerFrame = new FrameLayout(context);
		footerFrame.addView(footerLabel);
		refreshableView = createRefreshableView(context, attrs);
		addRefreshableView(refreshableView);
	}

	private static TextView label(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the wrapped view shows its first content at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the wrapped view shows its last content at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	/** Places the wrapped view and the two loading rows; the list version puts the rows inside the list. */
	protected void addRefreshableView(T view) {
		addView(headerFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
			}
		};
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Hides the loading row; the view can be pulled again. */
	public void onRefreshComplete() {
		refreshing = false;
		headerLabel.setVisibility(View.GONE);
		footerLabel.setVisibility(View.GONE);
	}

	private void startRefresh(boolean fromStart) {
		refreshing = true;
		TextView label = fromStart ? headerLabel : footerLabel;
		label.setText(lastUpdatedLabel != null ? "正在加载...\n" + lastUpdatedLabel : "正在加载...");
		label.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				pulling = true;
				pullFromStart = true;
			} else if (-dy > touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				pulling = true;
				pullFromStart = false;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		float dy = event.getY() - downY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			TextView label = pullFromStart ? headerLabel : footerLabel;
			boolean far = pullFromStart ? dy > pullThreshold : -dy > pullThreshold;
			label.setText(far ? "松开刷新" : (pullFromStart ? "下拉刷新" : "上拉加载更多"));
			label.setVisibility(View.VISIBLE);
			return true;
		case MotionEvent.ACTION_UP:
			pulling = false;
			if (pullFromStart ? dy > pullThreshold : -dy > pullThreshold) {
				startRefresh(pullFromStart);
			} else {
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			onRefreshComplete();
			return true;
		default:
			return true;
		}
	}
}
