/*
 * Lays out an adapter's items left to right as plain children of a horizontal LinearLayout.
 * setAdapter moves the data observer to the new adapter, and every change or invalidation the
 * adapter reports rebuilds all children through fillItems.
 */
package com.dranovan.zhxydywxoa.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列适配器各项的视图（标题栏左右两侧的操作按钮），数据变化时重建各项
 */
public class HorizontalListView extends LinearLayout {
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering first stops a replaced adapter's later changes from rebuilding this
			// view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillItems();
	}

	private void fillItems() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// A null convertView means each rebuild creates every item view anew; nothing is
			// recycled between rebuilds.
			addView(mAdapter.getView(i, null, this));
		}
	}
}
