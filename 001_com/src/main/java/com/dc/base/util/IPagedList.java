/*
 * A List that also carries paging data: page number and size, total item count, page count, and
 * first and last result positions.
 */
package com.dc.base.util;

import java.util.List;

/**
 * 分页对象
 * <p>分页对象</p>
 */
public interface IPagedList<E> extends List<E> {

	public int getFirstResult();	

	public int getLastResult();

	public int getPageNo();

	public int getPageSize();

	public int getTotalCount();

	public int getTotalPages();

	public void setPageNo(int pageNo);

	public void setPageSize(int pageSize);

	public void setTotalCount(int totalCount);

	public void setTotalPages(int totalPages);

}
