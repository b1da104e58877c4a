/*
 * Implements IBaseService with an injected RestOperations, but its inherited CRUD methods perform
 * no call and only return null or false, or do nothing. User id, user, permission and role checks
 * all pass straight to SpringSecurityUtils. An EntityFilter is read from ThreadLocalContext, or a
 * new EntityFilterProxy is made when none is set. Bean copying goes through a helper that logs
 * failures instead of throwing.
 */
package com.dc.base.core.business;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.client.RestOperations;

/**
 * 描述：用Restful提供通用服务
 * 
 */

public class BaseRestFulService implements IBaseService {

	/**
	 * 实体类过滤器的KEY
	 */
	protected static final String ENTITY_FILTER_KEY = "entityfilter";

	/**
	 * 分页信息的KEY
	 */
	protected static final String PAGED_INFO_KEY = "pagedinfo";
	
	/**
	 * 日志
	 */
	private static final Log LOG = LogFactory.getLog(BaseRestFulService.class);
	
	/**
	 * Filled by container injection; the setter below lets the same field be wired by hand.
	 */
	@Resource
	protected RestOperations restTemplate;
	
	public void setRestTemplate(RestOperations restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	/**
	 * 描述：获取当前用户主键ID
	 */
	public Serializable getUserId(){
		return SpringSecurityUtils.getUserId();
	}
	
	/**
	 * 描述：获取当前安全用户领域对象
	 */
	public IDcUser getUser(){
		return SpringSecurityUtils.getUser();
	}
	
	/**
	 * 描述：判断用户是否具备某项操作
	 */
	public boolean hasPermission(String permissionCode){
		return SpringSecurityUtils.hasPermission(permissionCode);
	}
	
	/**
	 * 描述：判断是否具备某项角色
	 */
	public boolean hasRole(String roleCode){
		return SpringSecurityUtils.hasRole(roleCode);
	}

	/**
	 * 描述获取请求参数中的EntityFilter
	 * 
	 * @return
	 */
	protected EntityFilter getEntityFilter() {
		// Reuses a filter another step put into the thread-local context under "entityFilter".
		// Otherwise each call yields a new, unstored filter, so conditions added to it are lost
		// unless the caller keeps the instance.
		EntityFilter ef = (EntityFilter) ThreadLocalContext.getAttribute("entityFilter");
		if (ef == null)
			ef = createNewEntityFilter();
		return ef;
	}
	
	/**
	 * 创建新的实体类过滤器
	 * 
	 * @return
	 */
	protected EntityFilter createNewEntityFilter() {
		return (EntityFilter) new EntityFilterProxy();
	}	

	/**
	 * copy 原始Bean到目标Bean，异常被忽略
	 * 
	 * @param dest
	 * @param orig
	 * @throws ApplicationException
	 */
	protected void copyProperties(Object dest, Object orig)
			throws ApplicationException {
		// Any copy failure is swallowed here, so despite its declared exception this method
		// returns normally whether or not the copy worked.
		copyPropertiesIgnoreException(dest, orig);
	}

	/**
	 * copy 原始Bean到目标Bean。不抛出异常，仅返回是否成功。
	 * 
	 * @param dest
	 * @param orig
	 * @return
	 */
	protected boolean copyPropertiesIgnoreException(Object dest, Object orig) {
		// Stays false when either bean is null or the copy throws. The exception is logged only at
		// debug level together with the target class name and the source bean's toString.
		boolean z = false;
		if ((dest != null) && (orig != null))
			try {
				BeanUtils.copyProperties(dest, orig);
				z = true;
			} catch (Exception e) {
				LOG.debug((new StringBuilder()).append(
						"Data copy exception. Target class is ").append(
						dest.getClass().getName()).append(", orig bean is ")
						.append(orig).toString(), e);
			}
		return z;
	}

	
	/*
	 * 以下实现为继承方法实现，因此原则上子类没有特殊需要时不应该覆盖该方法
	 */
	public <T> T doSave(T domain) throws ApplicationException,
			SystemException {
		// Returns null without contacting any remote service, like the other inherited CRUD
		// methods below.
		return null;
	}


	public <T> T doGetById(Serializable id, T domain) throws ApplicationException,
			SystemException {
		return null;
	}


	/**
	 * Always reports that nothing was deleted.
	 */
	public boolean doDeleteById(Serializable id) throws ApplicationException,
			SystemException {
		return false;
	}


	public void doDeleteByIds(Serializable[] ids) throws ApplicationException,
			SystemException {
		
	}


	public void doDeleteByFilter() throws ApplicationException,
			SystemException {
		
	}


	public <T> List<T> doGetFilterList(Class<T> clz)
			throws ApplicationException, SystemException {
		return null;
	}


	public <T> IPagedList<T> doGetPagedList(PagedInfo pagedInfo, Class<T> clz)
			throws ApplicationException, SystemException {
		return null;
	}

}
