/*
 * Static list helpers: copying paging data between paged lists, and fetching a list's first
 * element or null.
 */
package com.dc.base.util;

import java.util.List;

/**
 * list工具类
 * <p>list工具类</p>
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ListUtil {

	/**
	 * 将源列表分页信息复制到目标列表分页信息中
	 * @param dest
	 * @param src
	 */
	public static void clonePagedInfo(List dest, List src) {
		// Copies only when both lists are IPagedList and otherwise does nothing. First and last
		// result positions are not copied, because the interface has no setters for them.
		if (dest instanceof IPagedList && src instanceof IPagedList) {
			((IPagedList) dest).setPageNo(((IPagedList) src).getPageNo());
			((IPagedList) dest).setPageSize(((IPagedList) src).getPageSize());
			((IPagedList) dest).setTotalCount(((IPagedList) src).getTotalCount());
			((IPagedList) dest).setTotalPages(((IPagedList) src).getTotalPages());			
		}
	}
	
	/**
	 * 获取列表的第一条数据，若数据集为空，返回null.
	 * @param list
	 * @return
	 */
    public static <E> E getFirstData(List<E> list){
    	return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
