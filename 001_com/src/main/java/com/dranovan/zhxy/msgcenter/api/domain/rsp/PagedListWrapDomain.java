/*
 * Holds one page of history messages together with the paging numbers that came with it. All int
 * fields default to 0 and lists defaults to null until set. The setters never cross-check that
 * lists holds pageSize items or that pageNum is within totalPages.
 */
package com.dranovan.zhxy.msgcenter.api.domain.rsp;

import java.util.List;

/**
 * One page of pulled history messages.
 */
public class PagedListWrapDomain {

	private int totalPages;

	private int totalRecords;

	private int pageSize;

	private int pageNum;

	/**
	 * Stored by reference, not copied, so changes made through the returned list are seen by every
	 * holder of this object.
	 */
	private List<HistoryMsgRspDomain> lists;

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public List<HistoryMsgRspDomain> getLists() {
		return lists;
	}

	public void setLists(List<HistoryMsgRspDomain> lists) {
		this.lists = lists;
	}
}
