/*
 * Declares a generic persistence contract: get by id, insert, save, delete single entities or the
 * rows matched by an EntityFilter, and flush. It also runs HQL and native SQL queries and updates;
 * paged variants take PagedInfo or start and limit, and return IPagedList.
 */
package com.dc.base.core.dao;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

public interface IDcDataBaseDaoSupport {
	public <E> E get(Serializable id,Class<E> returnType);
	public <E> void delete(E entity);
	public <E> void delete(Class oClass,EntityFilter f);
	public <E> E insert(E entity);
	public <E> E save(E entity);
	public <E> void saveAll(List<E> entities);
	
	public void flush();
	
	<T> List<T> getListForClass(String hql, Class<T> tClass);
	
	<T> List<T> getListForClass(String hql,Object[] args, Class<T> tClass);
	
	<E> List<E> executeQuery(String hql, Class<E> eClass, Object... args);
	
	<E> List<E> executeQuery(EntityFilter f, String firstOrderBy,Class<E> eClass);
	<E> List<E> executeQuery(Integer start, Integer limit, String sql, Class<E> eClass, Object... val);
	<E> IPagedList<E> executeQuery(EntityFilter f, String orderBy,PagedInfo info,Class<E> eClass);
	<E> List<E> getFilterList(EntityFilter f, Class<E> eClass);
	
	void executeUpdate(String hql,Object... args);
	
	/**
	 * The EntityFilter-based methods take a filter such as the one EntityParser builds, plus the
	 * entity class to query.
	 */
	public <E> int getTotalCount(EntityFilter f, Class<E> eClass);
	public <E> IPagedList<E> getPagedList(EntityFilter f, PagedInfo pagedinfo, Class<E> eClass);
	List executeNativeSqlQuery(String nativeSql,Serializable... args);
	IPagedList<Object[]> executeNativeSqlQuery(String nativeSql,PagedInfo pagedinfo,Serializable[] args);
	public int executeNativeSqlUpdate(String sql, Serializable... args);
}
