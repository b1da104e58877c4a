/*
 * ListView with a pull-down-to-refresh header. The header is measured once and hidden with a
 * negative top padding equal to its height. While the list is at its top, onTouchEvent turns
 * finger travel into header padding and a state. Releasing past the full header height enters
 * REFRESHING and calls onPullListener. The list stays in that state until the caller calls
 * onRefreshComplete, which hides the header and stamps the update time. With no OnPullListener
 * set, touches pass straight to ListView.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：列表在顶部时下拉，松开后回调 OnPullListener，刷新结束调用 onRefreshComplete
 */
public class MessageListView extends ListView {
	/**
	 * State machine: DONE (hidden), PULL_TO_REFRESH (below threshold), RELEASE_TO_REFRESH (at or
	 * past threshold), REFRESHING (waiting for onRefreshComplete).
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView head_arrowImageView;
	private ProgressBar head_progressBar;
	private TextView head_tipsTextView;
	private TextView head_lastUpdatedTextView;
	/**
	 * Measured once in init; it is both the hidden offset and the pull distance needed to arm a
	 * refresh.
	 */
	private int headHeight;

	private String strPull = "下拉刷新";
	private String strRelease = "松开刷新";
	private String strRefreshing = "正在刷新...";

	private int state = DONE;
	/**
	 * Marks that startY belongs to the current gesture; cleared on up or cancel.
	 */
	private boolean isRecored = false;
	private int startY;

	private OnPullListener onPullListener;
	private OnSlideListener onSlideListener;

	public interface OnPullListener {
		void onPullDownRefresh(View headView);
	}

	/** 列表项滑动监听 */
	public interface OnSlideListener {
	}

	public MessageListView(Context context) {
		super(context);
		init(context);
	}

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_listview_header, null);
		head_arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		head_progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		head_tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		head_lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass has
		// run.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added as a non-selectable header, so adapter rows start at list position 1.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	/**
	 * 设置下拉、松开、刷新中三种提示文字
	 */
	public void setHit(String pull, String release, String refreshing) {
		this.strPull = pull;
		this.strRelease = release;
		this.strRefreshing = refreshing;
		// Redraws right away so new texts show even mid-gesture.
		changeHeaderView();
	}

	public void setOnPullListener(OnPullListener onPullListener) {
		this.onPullListener = onPullListener;
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		this.onSlideListener = onSlideListener;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		state = DONE;
		// Uses the default locale and the current time; the header is then hidden again through
		// changeHeaderView.
		head_lastUpdatedTextView.setText("更新于:" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onPullListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Position 0 is the header itself, so this means the list is scrolled to its top.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A gesture that starts mid-list records its start point once scrolling reaches
				// the top, so the pull is measured from there.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored && state != REFRESHING) {
					// Example with headHeight 80: a 120 px drag gives pull 60, PULL_TO_REFRESH and
					// padding -20; a 200 px drag gives pull 100, RELEASE_TO_REFRESH and padding
					// 20. Dragging back up to zero or less returns to DONE.
					int pull = (y - startY) / RATIO;
					if (pull <= 0) {
						if (state != DONE) {
							state = DONE;
							changeHeaderView();
						}
					} else {
						// The boundary is inclusive, so a pull of exactly headHeight already arms
						// the refresh.
						int newState = pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
						if (newState != state) {
							state = newState;
							changeHeaderView();
						}
						headView.setPadding(0, pull - headHeight, 0, 0);
						// Holds the list at its top so the header stays in view while it is being
						// stretched.
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released before the threshold: the header snaps back and no refresh starts.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderView();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderView();
					// The header shows its refreshing look before the callback runs. Later moves
					// are ignored until onRefreshComplete resets the state.
					onPullListener.onPullDownRefresh(headView);
				}
				isRecored = false;
				break;
			}
		}
		// Always passed on, so normal scrolling and item taps keep working alongside the pull
		// handling.
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (state) {
		case PULL_TO_REFRESH:
			head_arrowImageView.setVisibility(View.VISIBLE);
			head_arrowImageView.setRotation(0);
			head_progressBar.setVisibility(View.GONE);
			head_tipsTextView.setText(strPull);
			break;
		case RELEASE_TO_REFRESH:
			head_arrowImageView.setVisibility(View.VISIBLE);
			head_arrowImageView.setRotation(180);
			head_progressBar.setVisibility(View.GONE);
			head_tipsTextView.setText(strRelease);
			break;
		case REFRESHING:
			head_arrowImageView.setVisibility(View.GONE);
			head_progressBar.setVisibility(View.VISIBLE);
			head_tipsTextView.setText(strRefreshing);
			// Zero padding shows the whole header while refreshing, however far it was pulled.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			head_arrowImageView.setVisibility(View.VISIBLE);
			head_arrowImageView.setRotation(0);
			head_progressBar.setVisibility(View.GONE);
			head_tipsTextView.setText(strPull);
			// Puts the header back to the fully hidden offset, which is what lets
			// onRefreshComplete collapse it.
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
