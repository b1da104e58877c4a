package com.dc.base.core.dao.hibernate;

import org.hibernate.SessionFactory;

/**
 * 路由SessionFactory接口
 * 
 *
 */
public interface ISessionFactoryRouteControl {
	
	/**
	 * 根据实体class获取SessionFactory, 不能为代理类
	 * @param entityClass
	 * @return
	 */
	public SessionFactory getSessionFactory(Class entityClass) throws NotFoundSessionFactoryException;
	
	/**
	 * 根据实体获取SessionFactory，实体可以为代理类
	 * @param obj
	 * @return
	 */
	public SessionFactory getSessionFactory(Object obj);
	
	/**
	 * 根据Hql获取SessionFactory
	 * @param hql
	 * @return
	 */
	public SessionFactory getSessionFactory(String hql) throws NotFoundSessionFactoryException;

}
