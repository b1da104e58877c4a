/*
 * Pager whose touch interception and touch handling catch the IllegalArgumentException the base
 * ViewPager can throw during multi-finger input, and answer false instead of crashing.
 */
package com.dranovan.zhxydywx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览分页：图片缩放时的多点触摸不会让翻页抛出异常
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// pointerIndex out of range：缩放手势抬起一指时发生
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// False reports the event as not consumed, so the failed gesture is dropped instead of
			// propagating the exception.
			return false;
		}
	}
}
