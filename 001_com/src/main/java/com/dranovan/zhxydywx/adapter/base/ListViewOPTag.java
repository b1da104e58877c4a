/*
 * A mutable holder that pairs an item position with an operation string. It is set as a button's
 * view tag and read back by ListViewMyClickListener to tell which row and which action were
 * clicked.
 */
package com.dranovan.zhxydywx.adapter.base;

/**
 * 
 * 作用描述：用于ListView中Item中的点击事件前hold的标签,用于标记点击的button所在的item位置以及标记按钮点击操作
 * 
 */
public class ListViewOPTag {

	private int postion;
	private String operation;

	public ListViewOPTag(int postion, String operation) {
		this.postion = postion;
		this.operation = operation;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

}
