/*
 * Generic entity DAO contract over type E: lookups by id, filtered and paged reads driven by
 * EntityFilter and PagedInfo, saves, and deletes. It also exposes the entity class and its id name
 * and type.
 */
package com.dc.base.core.dao;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

/**
 * The entity operations of BaseDao.
 */
public interface IBaseDao<E> {

	E get(Serializable id);

	List<E> getFilterList(EntityFilter ef);

	List<E> getNoDataControlFilterList(EntityFilter ef);

	List<E> getNoDataControlPagedList(EntityFilter ef, PagedInfo pagedInfo);

	IPagedList<E> getPagedList(EntityFilter ef, PagedInfo pagedInfo);

	/**
	 * A paged read taking a page number and size directly instead of a PagedInfo.
	 */
	IPagedList<E> getPagedList(EntityFilter ef, Integer pageNo, Integer pageSize);

	int getTotalCount(EntityFilter ef);

	E insert(E o);

	E save(E o);

	void saveAll(List<E> list);

	void delete(E o);

	void delete(EntityFilter ef);

	void deleteById(Serializable id);

	void deletePhysical(E o);

	void deletePhysical(EntityFilter ef);

	void deleteByIdPhysical(Serializable id);

	void flush();

	Class<E> getEntityClass();

	String getEntityIdName();

	Class getEntityIdType();
}
