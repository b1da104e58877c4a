/*
 * Generic CRUD base for services that turn domain DTOs into persistent entities through an
 * IBaseDao from getDao(), with BeanUtils copying fields in both directions. A save finds the DTO's
 * id by reflection, loads or creates the entity, then inserts or saves it. Reads map entities back
 * into new DTO instances. Optional CallAble hooks receive a map keyed by DOMAIN_KEY, ENTITY_KEY,
 * ENTITY_FILTER_KEY or PAGED_INFO_KEY, and in most operations can cancel the work by returning
 * false. List, paged and delete-by-filter calls take their filter from the thread-local context,
 * and the id-getter caches are static, so all service instances share them.
 */
package com.dc.base.core.business;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IBaseDao;
import com.dc.base.core.dao.Op;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ListUtil;
import com.dc.base.util.PagedList;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Id;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.proxy.HibernateProxy;

/**
 * 描述：基础服务类由这个基类来实现。
 * 
 */

public abstract class BaseService implements IBaseService {

	
	/**
	 * Key under which hooks find the DTO passed in by the caller or built during conversion.
	 */
	protected static final String DOMAIN_KEY = "domain";

	/**
	 * 实体类过滤器的KEY
	 */
	protected static final String ENTITY_FILTER_KEY = "entityfilter";

	/**
	 * 业务实体类的KEY
	 */
	protected static final String ENTITY_KEY = "entity";

	/**
	 * 分页信息的KEY
	 */
	protected static final String PAGED_INFO_KEY = "pagedinfo";
	
	/**
	 * 日志
	 */
	private static final Log LOG = LogFactory.getLog(BaseService.class);

	public BaseService() {
	}

	/**
	 * 描述：获取当前用户主键ID，取不到时使用线程上下文中的用户ID
	 */
	public Serializable getUserId(){
		// Prefers the id from the security context and uses the thread-local user id only when
		// that is null.
		Serializable actualUserId = SpringSecurityUtils.getUserId();
		if(actualUserId==null){
			actualUserId = SpringSecurityUtils.getThreadLocalUserId();
		}
		return actualUserId;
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
		// Same lookup as in BaseRestFulService: a filter placed in the thread context under
		// "entityFilter" is shared by every call on that thread, otherwise a fresh one is built
		// each time.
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
	 * Every default operation calls getDao(), so a subclass must override it to return its dao
	 * before any doXxx method can run.
	 */
	protected IBaseDao getDao() {
		return null;
	}

	
	/**
	 * 保存业务实体对象(不处理回调接口)
	 */
	public <T> T doSave(T domain) throws ApplicationException,
	SystemException {
		return doSave(domain, null, null);
	}

	protected final <T> T doSave(T domain, //业务DTO实体
			CallAble beforeCallAble //自定义业务方法1
					) throws ApplicationException,
					SystemException {
		return doSave(domain, beforeCallAble, null);
	}
	
	
	protected final <T> T doSave(T domain, //业务DTO实体
			CallAble beforeCallAble,//自定义业务方法1
			CallAble afterCallAble//自定义业务方法2
					)
					throws ApplicationException, SystemException {
		// Fails with SystemException before any database access when the dao reports no entity
		// class.
		Class entityClass = getEntityClass();
		if(entityClass==null){
			LOG.error("can't use the default method--(doSave), because can't find Entity, please check your code!!");
			throw new SystemException("can't use the default method--(doSave), because can't find Entity, please check your code!!");
		}
		boolean isInsert = false;
		// A DTO with no usable id getter, or with a null id, skips the lookup and is inserted.
		Serializable id = findDomainId(domain); 
		Object entity = null;
		if(id!=null){
			// An id that matches no row also leads to an insert. For example, a DTO with id 42
			// that is not in the database gets a fresh entity.
			entity = getDao().get(id);
		}
		if(entity==null){
			isInsert = true;
			try {
				// Needs an accessible no-arg constructor on the entity class; a failure becomes a
				// SystemException whose message has the cause appended.
				entity = entityClass.newInstance();
			} catch (Exception e) {
				LOG.error("entity class create failed in method--(doSave)", e);
				throw new SystemException((new StringBuilder())
						.append("entity class create failed in method--(doSave)").append(
								e).toString());
			}
		}

		try {
			// The hook sees the DTO and the loaded or newly created entity before any copy.
			// Returning false hands back the DTO unchanged, with nothing persisted.
			if (beforeCallAble != null) {
				Map<String,Object> params = new HashMap<String, Object>();
				params.put(DOMAIN_KEY, domain);
				params.put(ENTITY_KEY, entity);
				if(!beforeCallAble.call(params)){
					return domain;
				}
			}
			// DTO values overwrite the entity's fields, including those of an existing row loaded
			// above.
			BeanUtils.copyProperties(entity, domain);
			if(isInsert){
				getDao().insert(entity);
				// After an insert only the id is written back, read from the entity into the
				// domain's "id" field; an update copies the whole saved entity back instead.
				Serializable entityId = findDomainId(entity);
				BeanUtils.setFieldValue(domain, "id", entityId);
			}else{
				// The instance returned by save replaces the local one, so the copy-back and the
				// after-hook work on the saved entity.
				entity = getDao().save(entity);
				BeanUtils.copyProperties(domain, entity);
			}			
			
			if (afterCallAble != null) {
				Map<String,Object> params = new HashMap<String, Object>();
				params.put(DOMAIN_KEY, domain);
				params.put(ENTITY_KEY, entity);
				// A false from the after-hook raises an exception after the insert or save has
				// already been issued.
				if(!afterCallAble.call(params)){
					throw new ApplicationException("Excute AfterCallAble error!");
				}
			}
			
		} catch (final ApplicationException applicationException) {
			// ApplicationException, including one thrown by a hook, passes through unchanged. Any
			// other Exception is logged and rewrapped, keeping only its message.
			throw applicationException;
		} catch (final Exception e) {
			LOG.error("error in method--(doSave)", e);
			throw new ApplicationException(e.getMessage());
		}
		return domain;
	}
	
	/**
	 * 描述：通过ID获取对象(不处理回调接口)
	 */
	public <T> T doGetById(Serializable id, T domain)
			throws ApplicationException, SystemException {
		return doGetById(id, domain, null);
	}

	/**
	 * 通过ID获取对象
	 * 
	 * @param id
	 * @param domain 返回的业务实体
	 * @param callAble 自定义业务逻辑
	 * @return
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final <T> T doGetById(Serializable id, //业务实体ID
			T domain,//业务实体
			CallAble callAble//自定义业务方法
					)
					throws ApplicationException, SystemException {
		// The result replaces the passed DTO, so callers must use the return value: null for a
		// null id, a missing row or a failed lookup.
		if (id == null) {
			domain = null;
		} else {
			// The id is converted to the dao's id type first; an empty string becomes null.
			Serializable entityId = convertId(id);
			Object entity;
			try {
				entity = getDao().get(entityId);
				if (entity == null) {
					domain = null;
					return domain;
				}
			} catch (Exception e) {
				// Lookup failures are treated like a missing row, logged only at debug level. The
				// message reads domain.getClass(), so domain must be non-null.
				LOG.debug((new StringBuilder())
						.append("Can't read the origin bean(")
						.append(domain.getClass())
						.append("), may be the data of the id(").append(entityId)
						.append(") can't be find in the database!--(doGetById)")
						.toString(), e);
				domain = null;
				return domain;
			}
			try {
				// The caller's domain instance is filled in place and returned.
				BeanUtils.copyProperties(domain, entity);
			} catch (Exception e) {
				LOG.error("properties copy error in method--(doGetById)", e);
				throw new ApplicationException("property.copy.error");
			}
			if(callAble!=null){
				Map<String,Object> params = new HashMap<String, Object>();
				params.put(DOMAIN_KEY, domain);
				params.put(ENTITY_KEY, entity);
				// The hook's return value is ignored here, so it can adjust the DTO but cannot
				// cancel the read.
				callAble.call(params);
			}
		}
		return domain;
	}

	/**
	 * 获取实体过滤条件下列表
	 * 
	 * @param clz
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public <T> List<T> doGetFilterList(Class<T> clz)
			throws ApplicationException, SystemException {
		// Uses the thread's filter, with no hooks.
		return doGetFilterList(getEntityFilter(), clz, null, null);
	}
	
	/**
	 * 获取实体过滤条件下列表
	 * 
	 * @param ef
	 * @param clz
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	
	@SuppressWarnings("unchecked")	
	protected <T> List<T> doGetFilterList(EntityFilter ef, Class<T> clz)
	throws ApplicationException, SystemException {
			return doGetFilterList(ef, clz, null, null);
	}


	protected final <T> List<T> doGetFilterList(EntityFilter ef,
			Class<T> clz, 
			CallAble beforeSearchCall,//自定义业务方法1
			CallAble afterCopyCall//自定义业务方法2
			)
			throws ApplicationException, SystemException {
		if (beforeSearchCall != null) {
			Map<String,Object> params = new HashMap<String, Object>();
			params.put(ENTITY_FILTER_KEY, ef);

			// Returning false yields an empty list without querying. Otherwise the hook may first
			// change ef in the map, because the same object is then queried.
			if(!beforeSearchCall.call(params)){
				return new ArrayList<T>();
			}
		}

		List list = getDao().getFilterList(ef);

		List<T> resultList = new ArrayList<T>();;
		// Each entity found becomes a new clz instance appended to the fresh list.
		return entitysToDomains(resultList, list, clz, afterCopyCall);
	}

	/**
	 * 获取实体过滤条件下的分页列表
	 * 
	 * @param pagedInfo
	 * @param clz
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public <T> IPagedList<T> doGetPagedList(PagedInfo pagedInfo, Class<T> clz)
			throws ApplicationException, SystemException {
		return doGetPagedList(getEntityFilter(), pagedInfo, clz, null, null);
	}
	
	/**
	 * 获取实体过滤条件下的分页列表
	 * 
	 * @param ef
	 * @param pagedInfo
	 * @param clz
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	@SuppressWarnings("unchecked")	
	protected <T> IPagedList<T> doGetPagedList(EntityFilter ef,
			PagedInfo pagedInfo, Class<T> clz)
			throws ApplicationException, SystemException {
			return doGetPagedList(ef, pagedInfo, clz, null, null);
	}

	
	protected final  <T> IPagedList<T> doGetPagedList(EntityFilter ef,
			PagedInfo pagedInfo,
			Class<T> clz, 
			CallAble beforeSearchCall,//自定义业务方法1
			CallAble afterCopyCall//自定义业务方法2
			)
			throws ApplicationException, SystemException {
		if (beforeSearchCall != null) {
			Map<String,Object> params = new HashMap<String, Object>();
			params.put(ENTITY_FILTER_KEY, ef);
			params.put(PAGED_INFO_KEY, pagedInfo);

			if(!beforeSearchCall.call(params)){
				// A cancelled search returns an empty PagedList without any of the dao's paging
				// data.
				return new PagedList<T>();
			}
		}

		IPagedList list = getDao().getPagedList(ef, pagedInfo);

		IPagedList<T> resultList = new PagedList<T>();;
		// ListUtil.clonePagedInfo gets resultList and the dao result before any items are added.
		// entitysToDomains fills and returns that same resultList object, which is why the cast
		// back to IPagedList holds.
		ListUtil.clonePagedInfo(resultList, list);
		return (IPagedList<T>) entitysToDomains(resultList, list, clz, afterCopyCall);
	}



	protected final <T> List<T> entitysToDomains( List<T> dest, List src, Class<T> clz) throws ApplicationException, SystemException{
		return entitysToDomains(dest, src, clz, null);
	}

	@SuppressWarnings("unchecked")
	protected final <T> List<T> entitysToDomains( List<T> dest, List src, Class<T> clz, CallAble callAble) throws ApplicationException, SystemException{
		// With a null source list or class, dest comes back untouched.
		if(src!=null && clz!=null){
			// One map is reused for every item, and both keys are overwritten on each pass, so a
			// hook should not keep the map between calls.
			Map<String,Object> params = new HashMap<String, Object>();
			T domain;
			for (Iterator iterator = src.iterator(); iterator.hasNext();) {
				Object entity = iterator.next();
				try {
					// Any failure to instantiate or copy aborts the whole conversion. Items
					// already converted stay in dest.
					domain = clz.newInstance();
					BeanUtils.copyProperties(domain, entity);
				} catch (Exception e) {
					LOG.error("properties copy error in method--(entitysToDomains)", e);
					throw new ApplicationException("property.copy.error");
				}
				// A plain CallAble runs once per item, and its result is ignored. A ListCallAble
				// runs once after the loop: for three entities, one call receives all three DTOs
				// and the source list.
				if(callAble!=null && !(callAble instanceof ListCallAble)){
					params.put(DOMAIN_KEY, domain);
					params.put(ENTITY_KEY, entity);
					callAble.call(params);
				}
				dest.add(domain);
			}
			if(callAble instanceof ListCallAble){
				((ListCallAble)callAble).call(dest, src);
			}
		}
		return dest;

	}

	public boolean doDeleteById(Serializable id)
			throws ApplicationException, SystemException {
		return doDeleteById(id, null);
	}


	/**
	 * 删除多个ID的实体对象
	 * 
	 * @param ids
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public void doDeleteByIds(Serializable[] ids)
			throws ApplicationException, SystemException {
		if (ids != null) {
			// Each id is converted to the dao's id type, so string ids from a request can match
			// numeric keys.
			Object[] acturalIds = new Serializable[ids.length];
			for (int i = 0; i < ids.length; i++) {
				acturalIds[i] = BeanUtils.convertValue(getEntityIdType(), ids[i]); 
			}
			// Conditions already on the thread's filter stay in it, so the IN condition is added
			// to them rather than replacing them.
			EntityFilter ef = this.getEntityFilter();
			if(!StringUtils.isNullString(ef.getAlias())){
				// With alias "u" and an id property named "id", the filter path becomes "u.id".
				ef.addFilter(ef.getAlias()+"."+getDao().getEntityIdName(), Op.IN, acturalIds);
				doDeleteByFilter(ef, null);
			}else{
				ef.addFilter(getDao().getEntityIdName(), Op.IN, acturalIds);
				doDeleteByFilter(ef, null);
			}

		}
	}

	/**
	 * 删除ID实体对象
	 * 
	 * @param id
	 * @param callAble 自定义业务逻辑
	 * @return
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final boolean doDeleteById(Serializable id, //业务实体ID
			CallAble callAble //自定义业务方法
					) throws ApplicationException, SystemException {
		boolean z = false;
		// A null id, or a string StringUtils.isNullString accepts, returns false without touching
		// the database.
		if (id != null && !(id instanceof String && StringUtils.isNullString((String) id))) {
			Object entityId = BeanUtils.convertValue(getEntityIdType(), id);
			// A converted value that is not Serializable also returns false.
			if(entityId instanceof Serializable){
				Object entity = getDao().get((Serializable) entityId);
				if (entity != null) {
					if (callAble != null) {
						Map<String,Object> params = new HashMap<String, Object>();
						params.put(ENTITY_KEY, entity);
						// The hook sees only the loaded entity, and false cancels the delete, so
						// the method reports false.
						if(!callAble.call(params)){
							return z;
						}
					}

					// true is reported only after this delete call returns; a missing row leaves
					// it false.
					getDao().delete(entity);
					z = true;
				}
			}
			
		}
		return z;
	}
	
	

	/**
	 * 删除实体类对象
	 * 
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	public void doDeleteByFilter()
			throws ApplicationException, SystemException {
		// Deletes whatever the thread's filter matches. A fresh filter carries no conditions added
		// by the caller.
		doDeleteByFilter(getEntityFilter(), null);
	}

	
	/**
	 * 删除实体类对象
	 * 
	 * @param ef
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected void doDeleteByFilter(EntityFilter ef)
	throws ApplicationException, SystemException {
		doDeleteByFilter(ef, null);
	}
	
	/**
	 * 删除实体类对象
	 * 
	 * @param ef
	 * @param callAble 自定义业务方法
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final void doDeleteByFilter(EntityFilter ef,
			CallAble callAble//自定义业务方法1
			)
			throws ApplicationException, SystemException {
		if (callAble != null) {
			Map<String,Object> params = new HashMap<String, Object>();
			params.put(ENTITY_FILTER_KEY, ef);
			// A false from the hook skips the delete; the hook may also change the filter held in
			// the map.
			if(!callAble.call(params)){
				return;
			}
		}

		getDao().delete(ef);

	}
	
	protected void copyProperties(Object dest, Object orig)
			throws ApplicationException {
		copyPropertiesIgnoreException(dest, orig);
	}

	/**
	 * Behaves like the BaseRestFulService helper: false on a null bean or a copy failure, with
	 * failures logged at debug level.
	 */
	protected boolean copyPropertiesIgnoreException(Object dest, Object orig) {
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


	/**
	 * 把ID转换为实体主键类型，空字符串或无法转换为Serializable时返回null。
	 * 
	 * @param id
	 * @return
	 */
	protected Serializable convertId(Serializable id){
		Serializable z;
		// An empty string, or a converted value that is not Serializable, gives null.
		if ((id instanceof String && StringUtils.isNullString((String) id))) {
			z = null;
		}else{
			Object entityId = BeanUtils.convertValue(getEntityIdType(), id);
			if(entityId instanceof Serializable){
				z = (Serializable)entityId;
			}else{
				z = null;
			}
		}
		return z;
		
	}

	/**
	 * 反射机制寻找getId方法用于获得ID
	 * 
	 * @param <T>
	 * @param domain
	 * @return
	 */
	private static final Map<Class, Method> canFindId = Collections.synchronizedMap(new HashMap<Class, Method>());

	/**
	 * Static caches shared by all services and threads, hence the synchronized wrappers. canFindId
	 * maps a class to its id getter, and this set marks classes found to have none so their
	 * methods are not scanned again.
	 */
	private static final Set<Class> cannotFindId = Collections.synchronizedSet(new HashSet<Class>());

	private <T> Serializable findDomainId(T domain) {
		Serializable id = null;
		// A class in the negative set always gets null, so its DTOs are always saved as inserts.
		if (cannotFindId.contains(domain.getClass())) {
			return null;
		}else if(canFindId.containsKey(domain.getClass())){
			try {
				// Failures of the cached getter are swallowed and give null.
				id = (Serializable)canFindId.get(domain.getClass()).invoke(domain);
			} catch (Exception e) {
			}
			return id;
		}
		Method idMethod = null;
		// Only methods declared on the class itself are searched, so a getId inherited from a
		// superclass is not found.
		Method[] methods = domain.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			// The first match in declaration array order wins: a method named getId or a getter
			// annotated with @Id. The JDK does not specify that order.
			if (method.getName().equals("getId")) {
				idMethod = method;
				break;
			}else if(method.getName().startsWith("get")){
				if(method.isAnnotationPresent(Id.class)){
					idMethod = method;
					break;
				}
			}
		}
		if (idMethod != null) {
			try {
				id = (Serializable)idMethod.invoke(domain);
				// A getter that returns null is not cached, so the scan repeats on the next call
				// for that class; exceptions from invoke are swallowed.
				if(id instanceof Serializable){
					canFindId.put(domain.getClass(), idMethod);
					return id;
				}
			} catch (Exception e) {
			}
		}else{
			// Only a class with no matching getter is remembered as having none.
			cannotFindId.add(domain.getClass());
		}
		return null;
	}

	/**
	 * 获取对应的业务实体类
	 * 
	 * @return
	 * @throws SystemException
	 */
	private Class getEntityClass() throws SystemException {
		return getDao().getEntityClass();
	}

	private Class getEntityIdType() {
		return getDao().getEntityIdType();
	}	

	/**
	 * The meaning of the boolean depends on the caller: false cancels before-save, search and
	 * delete hooks; after-save turns false into an ApplicationException; doGetById and per-item
	 * conversion ignore it.
	 */
	protected interface CallAble {

		public boolean call(Map<String, Object> params)
				throws ApplicationException, SystemException;

	}

	/**
	 * Inside entitysToDomains only the two-list method is called, once, after all items are
	 * converted.
	 */
	protected interface ListCallAble extends CallAble {

		public boolean call(List dest, List src)
				throws ApplicationException, SystemException;

	}

	
	protected boolean isNullEntity(Object obj){
		// Returns true for null and for a Hibernate proxy whose lazy initializer yields no
		// implementation; any other object gives false.
		boolean z = true;
		if(obj instanceof HibernateProxy){
			Object impl = ((HibernateProxy)obj).getHibernateLazyInitializer().getImplementation();
			if(impl!=null) z = false;
		}else if(obj!=null){
			z = false;
		}
		return z;
	}

}
