/*
 * Contract for paged list actions: access to the results, page moves based on the current page
 * number, and shared string keys.
 */
package com.dc.base.core.control;

import java.util.List;

public interface IBaseListAction {

	public List getResultList();

	public static final String ACTION_TYPE_FIRST_PAGE = "firstPage";
	public static final String ACTION_TYPE_PRE_PAGE = "prePage";
	public static final String ACTION_TYPE_NEXT_PAGE = "nextPage";
	public static final String ACTION_TYPE_LAST_PAGE = "lastPage";
	public static final String ACTION_TYPE_JUMP_PAGE = "jumpPage";
	/**
	 * AbstractBaseListAction looks up the PagedInfo in ThreadLocalContext under this key, and
	 * looks up the EntityFilter under ENTITY_FILTER_NAME.
	 */
	public static final String PAGED_INFO_NAME = "pagedInfo";
	public static final String ENTITY_FILTER_NAME = "entityFilter";

	public static final String LIST = "list";

	/**
	 * 前一页
	 * @param currentPageNo 当前页号
	 */
	public void prePage(int currentPageNo) throws Exception;

	/**
	 * 后一页
	 * @param currentPageNo 当前页号
	 */
	public void nextPage(int currentPageNo) throws Exception;

	/**
	 * 跳转至指定页
	 * @param currentPageNo
	 */
	public void jumpPage(int currentPageNo) throws Exception;
}
