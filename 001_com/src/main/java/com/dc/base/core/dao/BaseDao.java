/*
 * Generic DAO for one entity type E. It hands most calls to the injected IDcDataBaseDaoSupport,
 * together with the entity class read from the subclass's type argument. The constructor checks
 * whether E declares an isDelete field. If it does not, every delete is physical; otherwise
 * delete, delete by filter and delete by id mark entities through that field. Protected helpers
 * for native SQL, query strings and class mapping go through the same support object, which must
 * be injected before any data method runs.
 */
package com.dc.base.core.dao;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.IPagedList;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.Id;

import org.hibernate.proxy.HibernateProxy;

public class BaseDao <E>  implements IBaseDao <E> {
	private static final String IS_DELETE = "isDelete";
	protected static final EntityFilter NULL_FILTER = null;
	protected static final Integer NULL_PAGE_NO=null;
	protected static final Integer NULL_PAGE_SIZE=null;

	@Resource
	private IDcDataBaseDaoSupport daoSupport;
	/**
	 * True when E has no declared isDelete field. It is set once in the constructor and decides
	 * which branch the three non-physical delete methods take.
	 */
	protected boolean onlyPhysical = false;

	/**
	 * getDeclaredField sees only fields declared on E itself, so an isDelete inherited from a
	 * superclass still makes this DAO physical-only. Any exception, including a failure to resolve
	 * E, is caught here and sets onlyPhysical.
	 */
	public BaseDao(){
		try{
			getEntityClass().getDeclaredField(IS_DELETE);
		}catch(Exception e){
			onlyPhysical = true;
		}
	}

	public IDcDataBaseDaoSupport getDaoSupport() {
		return daoSupport;
	}

	public void setDaoSupport(
			IDcDataBaseDaoSupport daoSupport) {
		this.daoSupport = daoSupport;
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#get(java.io.Serializable)
	 */
	@Override
	public E get(Serializable id) {
		// If the id is null, or StringUtils.isNullString rejects its string form, this returns
		// null without calling the support object.
		if(id==null||StringUtils.isNullString(id.toString())){
			return null;
		}

		return getDaoSupport().get(id, getEntityClass());
	}

	@SuppressWarnings("unchecked")
	public Class<E> getEntityClass(){
		 // Reads E from the generic superclass of the runtime class. This works only for a class
		 // that directly extends BaseDao with a concrete type: class UserDao extends BaseDao<User>
		 // gives User. Otherwise the cast to ParameterizedType fails.
		 return (Class)((ParameterizedType)this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public String getEntityIdName(){
		Class<E> clz = getEntityClass();
		Method[] methods = clz.getMethods();
		// Takes the first public method, inherited ones included, that carries @Id. getMethods
		// returns methods in no fixed order. For getId, the text after "get" is "Id", which is
		// then passed to StringUtils.lowerFirstChar. This returns null when only a field, and no
		// method, has @Id.
		for(Method method:methods){
			if(method.getAnnotation(Id.class)!=null){
				String methodName = method.getName();
				return StringUtils.lowerFirstChar(methodName.substring(methodName.indexOf("get")+3));
			}
		}
		return null;
	}

	public Class getEntityIdType(){
		Class<E> clz = getEntityClass();
		Method[] methods = clz.getMethods();
		for(Method method:methods){
			if(method.getAnnotation(Id.class)!=null){
				// Same lookup as getEntityIdName, but returns the annotated getter's return type
				// instead of its name.
				return method.getReturnType();
			}
		}
		return null;
	}


	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#getFilterList(com.dc.base.core.dao.EntityFilter)
	 */
	@Override
	public List<E> getFilterList(EntityFilter tf) {
		return getDaoSupport().getFilterList(tf, getEntityClass());
	}
    /* (non-Javadoc)
     * @see com.dc.base.core.dao.IBaseDao#getNoDataControlFilterList(com.dc.base.core.dao.EntityFilter)
     */
    @Override
	public List<E> getNoDataControlFilterList(EntityFilter ef) {
    	// Sets the "refuse_data_access" attribute only while the query runs. The finally block
    	// removes it even if the query throws, so later calls on the same thread run without it.
    	// getNoDataControlPagedList below does the same.
    	ThreadLocalContext.setAttribute("refuse_data_access", new Object());
		try{
			return getDaoSupport().getFilterList(ef, getEntityClass());
		}finally{
			ThreadLocalContext.removeAttribute("refuse_data_access");
		}
	}
	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#getNoDataControlPagedList(com.dc.base.core.dao.EntityFilter, com.dc.base.core.control.PagedInfo)
	 */
	@Override
	public List<E> getNoDataControlPagedList(EntityFilter ef,PagedInfo pagedInfo){
		ThreadLocalContext.setAttribute("refuse_data_access", new Object());
		try{
			return getDaoSupport().getPagedList(ef, pagedInfo, getEntityClass());
		}finally{
			ThreadLocalContext.removeAttribute("refuse_data_access");
		}
	}

	@Override
	public IPagedList<E> getPagedList(EntityFilter tf, PagedInfo pagedInfo) {
		return getDaoSupport().getPagedList(tf, pagedInfo, getEntityClass());
	}
	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#getPagedList(com.dc.base.core.dao.EntityFilter, java.lang.Integer, java.lang.Integer)
	 */
	@Override
	public IPagedList<E> getPagedList(EntityFilter tf, Integer pageNo, Integer pageSize) {
		// pageNo and pageSize are unboxed here, so a null for either throws NullPointerException.
		// A page number below 1 becomes 1, and a negative size keeps the default of 10.
		PagedInfo pagedInfo = new PagedInfo();
		pagedInfo.setCurrentPageNo(pageNo);
		pagedInfo.setSizePerPage(pageSize);
		return getPagedList(tf, pagedInfo);
	}
	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#getTotalCount(com.dc.base.core.dao.EntityFilter)
	 */
	@Override
	public int getTotalCount(EntityFilter tf) {
		return getDaoSupport().getTotalCount(tf, getEntityClass());
	}


	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#insert(E)
	 */
	@Override
	public E insert(E o) {
		return getDaoSupport().insert(o);
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#save(E)
	 */
	@Override
	public E save(E o) {
		E e = getDaoSupport().save(o);
		return e;
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#saveAll(java.util.List)
	 */
	@Override
	public void saveAll(List<E> list) {
		getDaoSupport().saveAll(list);
	}

	protected List<Object[]> executeNativeSqlQuery(final String nativeSql, final Serializable ...parameters){
		return getDaoSupport().executeNativeSqlQuery(nativeSql, parameters);
	}

	/**
	 * The native SQL helpers pass the statement and parameters straight through and, unlike the
	 * entity queries, do not add the entity class.
	 */
	protected IPagedList<Object[]> executeNativeSqlQuery(final String nativeSql, final PagedInfo pagedInfo,final Serializable ...parameters){
		return getDaoSupport().executeNativeSqlQuery(nativeSql, pagedInfo, parameters);
	}

	protected int executeNativeSqlUpdate(final String nativeSql,final Serializable ...parameters){
		return getDaoSupport().executeNativeSqlUpdate(nativeSql, parameters);
	}

	protected List executeQuery(EntityFilter tf, String ejbql) {
		return getDaoSupport().executeQuery(tf, ejbql, getEntityClass());

	}

	protected IPagedList executeQuery(EntityFilter tf, String ejbql, PagedInfo pagedInfo) {
		return getDaoSupport().executeQuery(tf, ejbql, pagedInfo, getEntityClass());
	}

	protected List executeQuery(final String queryString,	final Object... parameters) {
		return getDaoSupport().executeQuery(queryString, getEntityClass(), parameters);

	}

	protected List executeQuery(final Integer first, final Integer max,
			final String queryString, final Object... parameters) {
		return getDaoSupport().executeQuery(first, max, queryString, getEntityClass(), parameters);
	}

	protected void executeUpdate(final String updateString, final Object ...parameters){
		getDaoSupport().executeUpdate(updateString, parameters);
	}

	protected <T> List<T> getListForClass(final String sql, final Class<T> clz){
		return getDaoSupport().getListForClass(sql, clz);
	}

	protected <T> List<T> getListForClass(final String sql , final Object[] parmters,final Class<T> clz){
		return getDaoSupport().getListForClass(sql, parmters,clz);
	}

	protected EntityFilter createNewEntityFilter(){
		return new EntityFilter();
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#delete(E)
	 */
	@Override
	public void delete(E o) {
		if(onlyPhysical){
			deletePhysical(o);
		}else{
			doLogicDelete(o);
		}
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#delete(com.dc.base.core.dao.EntityFilter)
	 */
	@Override
	public void delete(EntityFilter ef) {
		if(onlyPhysical){
			deletePhysical(ef);
		}else{
			// In logical mode, every matching entity is loaded and marked one at a time, so the
			// work grows with the number of matches. Physical mode is a single filter delete.
			for(E o : getFilterList(ef)){
				doLogicDelete(o);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#deleteById(java.io.Serializable)
	 */
	@Override
	public void deleteById(Serializable id) {
		if(onlyPhysical){
			deleteByIdPhysical(id);
		}else{
			doLogicDelete(get(id));
		}
	}

	// Marks the entity as deleted; falls back to physical deletion when the field is missing
	private void doLogicDelete(E o){
		try{
			Object obj = null;
			// A lazy proxy is unwrapped so that isDelete is written on the loaded entity object
			// rather than on the proxy.
			if(o instanceof HibernateProxy){
				obj=((HibernateProxy)o).getHibernateLazyInitializer().getImplementation();
			}else{
				obj = o;
			}
			BeanUtils.setFieldValue(obj, IS_DELETE, "9900");
		}catch (NoSuchFieldException e){
			deletePhysical(o);
		}
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#deletePhysical(E)
	 */
	@Override
	public void deletePhysical(E o) {
		getDaoSupport().delete(o);
	}

	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#deletePhysical(com.dc.base.core.dao.EntityFilter)
	 */
	@Override
	public void deletePhysical(EntityFilter ef) {
		// An empty filter deletes nothing, so a filter with no conditions never removes every row.
		if(ef.getFilterSize()==0)return;
		daoSupport.delete(getEntityClass(),ef);
	}




	/* (non-Javadoc)
	 * @see com.dc.base.core.dao.IBaseDao#deleteByIdPhysical(java.io.Serializable)
	 */
	@Override
	public void deleteByIdPhysical(Serializable id){
		// A null or blank id is ignored, and no delete is issued.
		if(id==null||StringUtils.isNullString(id.toString())){
			return;
		}
		// Builds a query-language delete from the entity's simple class name and its @Id property.
		// For example, a User entity with getId gives "delete User where id=?".
		String sql = "delete "+getEntityClass().getSimpleName()+" where "+getEntityIdName()+"=?";
		getDaoSupport().executeUpdate(sql, id);
	}

	@Override
	public void flush(){
		getDaoSupport().flush();
	}

}
