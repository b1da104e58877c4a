/*
 * Gallery that moves exactly one page per fling, whatever the speed. It does this by turning the
 * fling into a left or right D-pad key step, and when that step is handled it tells
 * ClientWelcomeActivity which page to mark in changePointView.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.dranovan.zhxydywx.ClientWelcomeActivity;

/**
 * 引导页滑页：每次滑动只翻一页，并通知引导页更新当前页圆点
 */
public class WelcomeGuideGallery extends Gallery {
	private ClientWelcomeActivity imageActivity;

	public WelcomeGuideGallery(Context context) {
		super(context);
	}

	public WelcomeGuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(ClientWelcomeActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑动翻到下一页，向右滑动翻到上一页
		boolean toLeft = e2 != null && e1 != null && e2.getX() < e1.getX();
		// Example: at position 2, a left fling gives target 3 and a right fling gives target 1.
		// The target is worked out before the move.
		int target = getSelectedItemPosition() + (toLeft ? 1 : -1);
		// The indicator is updated only when onKeyDown reports the step as handled and an activity
		// has been set.
		if (onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null)
				&& imageActivity != null) {
			imageActivity.changePointView(target);
		}
		// Always consumes the fling, so Gallery's own momentum scrolling never runs.
		return true;
	}
}
