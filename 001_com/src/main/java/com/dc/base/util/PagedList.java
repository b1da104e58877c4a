/*
 * An ArrayList holding one page of rows plus paging figures set by the caller. Only the offsets
 * are computed: from pageNo, pageSize and the list's own size.
 */
package com.dc.base.util;

import java.util.ArrayList;

/**
 * A page of results with its paging figures. getFirstResult is the 0-based offset of the first
 * row, getLastResult the offset just after the last row.
 */
public class PagedList<E> extends ArrayList<E> implements IPagedList<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * No setter checks the figures against each other. totalPages in particular is never derived
	 * from totalCount.
	 */
	private int pageNo = 1;
	private int pageSize;
	private int totalCount;
	private int totalPages;

	public PagedList() {
		super();
	}

	@Override
	public int getFirstResult() {
		// With pageNo 3 and pageSize 10, the offset is 20. Long arithmetic and the cap keep huge
		// values from wrapping.
		return (int) Math.min((pageNo - 1L) * pageSize, Integer.MAX_VALUE);
	}

	@Override
	public int getLastResult() {
		// With 5 rows on that page, the result is 25.
		return (int) Math.min((long) getFirstResult() + size(), Integer.MAX_VALUE);
	}

	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public int getTotalPages() {
		return totalPages;
	}

	@Override
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
