package com.dc.base.core.dao;

/**
 * Hook given an EntityFilter and entity class to rule on access.
 */
public interface IEntityFilterInterceptor {
	/**
	 * 拦截，进行过滤
	 * @return   true:allow access;false:deny access
	 */
	public boolean doDataAccessIntercept(EntityFilter f,Class entity);
}
