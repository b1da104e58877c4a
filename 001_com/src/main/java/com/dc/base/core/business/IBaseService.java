package com.dc.base.core.business;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

/**
 * 基类服务的接口
 * 
 */
public interface IBaseService {

	
	/**
	 * 保存业务实体对象(不处理回调接口)
	 * 
	 */
	public <T> T doSave(T domain) throws ApplicationException,
	SystemException;

	/**
	 * 通过ID获取对象
	 * 
	 * @param id
	 * @param domain 返回的业务实体
	 * @return
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public <T> T doGetById(Serializable id, T domain)
			throws ApplicationException, SystemException;


	/**
	 * 删除ID实体对象
	 * 
	 * @param id
	 * @return
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public boolean doDeleteById(Serializable id)
			throws ApplicationException, SystemException;


	/**
	 * 删除多个ID的实体对象
	 * 
	 * @param ids
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public void doDeleteByIds(Serializable[] ids)
			throws ApplicationException, SystemException;
	

	/**
	 * 删除实体类对象
	 * 
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public void doDeleteByFilter()
			throws ApplicationException, SystemException;
	

	/**
	 * 获取实体过滤条件下列表
	 * 
	 * @param clz 返回领域对象class
	 * @return
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public <T> List<T> doGetFilterList(Class<T> clz)
			throws ApplicationException, SystemException;
	
	/**
	 * 获取实体过滤条件下的分页列表
	 * 
	 * @param pagedInfo 分页信息
	 * @param clz 返回领域对象class
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public <T> IPagedList<T> doGetPagedList(PagedInfo pagedInfo, Class<T> clz)
			throws ApplicationException, SystemException;

	
}
