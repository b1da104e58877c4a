/*
 * Unchecked exception for when no SessionFactory can be routed; its message prefixes the given
 * detail.
 */
package com.dc.base.core.dao.hibernate;

/**
 * 无法路由到合适的SessionFactory时抛出
 *
 */
public class NotFoundSessionFactoryException  extends RuntimeException{
	private static final long serialVersionUID = -3567801572331552138L;
	public NotFoundSessionFactoryException(String msg){
		super("无法路由到正确的SessionFactory!信息:"+msg);
	}
}
