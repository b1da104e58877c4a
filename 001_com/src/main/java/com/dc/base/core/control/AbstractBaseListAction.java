/*
 * Base for list actions. It holds the result list a subclass fills, and reads the paging state and
 * entity filter from ThreadLocalContext under the key names defined in IBaseListAction.
 */
package com.dc.base.core.control;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.ThreadLocalContext;

import java.util.List;

public abstract class AbstractBaseListAction extends AbstractBaseAction {



    protected List resultList = null;

	public List getResultList() {
		return resultList;
	}


	public void setResultList(List resultList) {
		this.resultList = resultList;
	}

	public PagedInfo getPagedInfo(){
		// Returns whatever is stored under the key; if nothing is stored it returns null, since
		// null casts without error.
		return (PagedInfo)ThreadLocalContext.getAttribute(IBaseListAction.PAGED_INFO_NAME);
	}

	protected EntityFilter getEntityFilter(){
		return (EntityFilter)ThreadLocalContext.getAttribute(IBaseListAction.ENTITY_FILTER_NAME);
	}

}
