/*
 * Passes the clicked view's tag, cast to ListViewOPTag, together with the view to the subclass's
 * myOnClick.
 */
package com.dranovan.zhxydywx.adapter.base;

import android.view.View;

/**
 * 
 * 作用描述： 重写点击事件监听,使其内部集成ListView的点击操作点击tag信息
 * 
 */
public abstract class ListViewMyClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		myOnClick((ListViewOPTag) v.getTag(), v);
	}

	public abstract void myOnClick(ListViewOPTag t, View v);

}
