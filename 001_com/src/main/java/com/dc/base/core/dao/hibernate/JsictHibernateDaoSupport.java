/*
 * Implements the generic data access operations over Hibernate: it inserts, merges, deletes and
 * loads entities, runs HQL and native SQL queries and updates, and builds paged results with an
 * optional total count. Each operation first obtains a Session from one of the getSession
 * overloads. These ask the optional route control for a SessionFactory keyed by entity class,
 * entity object or query text, and fall back to the default factory when it gives none. Filtered
 * queries pass the EntityFilter to the optional interceptor, render it into the query text and
 * bind its parameters. Totals come from getCountQL, which wraps the query, translated to SQL, in a
 * count(*) subquery, and useQueryCache turns on query caching per entity class.
 */
package com.dc.base.core.dao.hibernate;

import com.dc.base.annotation.CacheControl;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IDcDataBaseDaoSupport;
import com.dc.base.core.dao.IEntityFilterInterceptor;
import com.dc.base.core.dao.JsictDaoSupport;
import com.dc.base.util.IPagedList;
import com.dc.base.util.PagedList;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.CacheMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.query.HQLQueryPlan;
import org.hibernate.jdbc.Work;
import org.hibernate.transform.Transformers;

/**
 * The Class JsictHibernateDaoSupport.
 */
public class JsictHibernateDaoSupport extends JsictDaoSupport implements IDcDataBaseDaoSupport {
	
	private static final Log						LOG					= LogFactory.getLog(JsictHibernateDaoSupport.class);
	/** The filter interceptor. */
	protected IEntityFilterInterceptor	filterInterceptor;
	
	/** The session factory. */
	protected SessionFactory						sessionFactory;
	
	/**
	 * Optional router, asked first for the factory matching a class, an object or a query string;
	 * when it is unset or answers null, sessionFactory is used.
	 */
	private ISessionFactoryRouteControl	sessionFactoryRouteControl;
	/**
	 * When true, getCountQL gives the count subquery an alias.
	 */
	private boolean											mySql				= false;
	
	/**
	 * Sets the session factory.
	 * 
	 * @param sessionFactory
	 *          the new session factory
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}
	
	/**
	 * 设置sessionFactoryRouteContorl
	 */
	public void setSessionFactoryRouteControl(ISessionFactoryRouteControl sessionFactoryRouteControl) {
		this.sessionFactoryRouteControl = sessionFactoryRouteControl;
	}
	
	/**
	 * Sets the filter interceptor.
	 * 
	 * @param filterInterceptor
	 *          the new filter interceptor
	 */
	public void setFilterInterceptor(IEntityFilterInterceptor filterInterceptor) {
		this.filterInterceptor = filterInterceptor;
	}

	public void setMySql(boolean isMySql){
		this.mySql=isMySql;
	}
	
	/**
	 * @return the session
	 */
	public Session getSession() {
		// Always uses the default factory and never consults the router, so the native SQL methods
		// that call it run against the default data source.
		return sessionFactory.getCurrentSession();
	}
	
	/**
	 * Routes by entity class. When the thread-local attribute forbid_query_cache is TRUE, the
	 * session's cache mode is set to IGNORE, so the second-level cache is not read or filled. The
	 * mode is not reset afterwards, so it stays on this current session for later calls in the
	 * same thread.
	 */
	private Session getSession(Class entityClass) {
		Session session = null;
		if (sessionFactoryRouteControl != null) {
			SessionFactory factory = sessionFactoryRouteControl.getSessionFactory(entityClass);
			if (factory != null) {
				session = factory.getCurrentSession();
			}
		}
		if (session == null && sessionFactory != null) {
			session = sessionFactory.getCurrentSession();
		}
		if(session!=null && Boolean.TRUE.equals(ThreadLocalContext.getAttribute("forbid_query_cache"))){
			session.setCacheMode(CacheMode.IGNORE);
		}
		return session;
	}
	
	/**
	 * Resolves the session in the same way as the class overload, but the router is keyed by the
	 * entity instance.
	 */
	private Session getSession(Object o) {
		Session session = null;
		if (sessionFactoryRouteControl != null) {
			SessionFactory factory = sessionFactoryRouteControl.getSessionFactory(o);
			if (factory != null) {
				session = factory.getCurrentSession();
			}
		}
		if (session == null && sessionFactory != null) {
			session = sessionFactory.getCurrentSession();
		}
		if(session!=null && Boolean.TRUE.equals(ThreadLocalContext.getAttribute("forbid_query_cache"))){
			session.setCacheMode(CacheMode.IGNORE);
		}
		return session;
	}
	
	/**
	 * Keyed by query text, and unlike the class and object overloads it leaves the cache mode
	 * untouched; returns null when no factory is available at all.
	 */
	private Session getSession(String hql) {
		Session session = null;
		if (sessionFactoryRouteControl != null) {
			SessionFactory factory = sessionFactoryRouteControl.getSessionFactory(hql);
			if (factory != null) {
				session = factory.getCurrentSession();
			}
		}
		if (session == null && sessionFactory != null) {
			session = sessionFactory.getCurrentSession();
		}
		return session;
	}
	
	/*
	 * insert a new entity
	 */
	@Override
	public <E> E insert(E o) {
		// Hibernate's save assigns the identifier on the passed instance itself, which is why that
		// same object is returned.
		getSession(o).save(o);
		return o;
	}
	
	@Override
	public <E> E save(E o) {
		// merge copies state onto a managed instance and returns it; callers must keep using the
		// returned object, not the argument.
		return (E) getSession(o).merge(o);
	}
	
	@Override
	public <E> void delete(E o) {
		getSession(o).delete(o);
	}
	
	@Override
	public <E> E get(Serializable id, Class<E> c) {
		// Returns null when no row has the given id.
		return (E) getSession(c).get(c, id);
	}
	
	@Override
	public <E> List<E> getFilterList(EntityFilter tf, Class<E> c) {
		String ejbSql = generateSql(c);
		return executeQuery(tf, ejbSql, c);
	}
	
	@Override
	public <E> int getTotalCount(EntityFilter tf, Class<E> c) {
		// The interceptor runs before rendering, so any restriction it adds to tf is part of the
		// count.
		if (filterInterceptor != null) {
			filterInterceptor.doDataAccessIntercept(tf, c);
		}
		String ejbSql = generateSql(c);
		boolean withFilter = tf != null ? true : false;
		String countQL = getCountQL(withFilter ? tf.renderQL(ejbSql) : ejbSql, tf, false);
		// getCountQL returns SQL even for HQL input, so the count runs as a native query; with a
		// filter the text first goes through tf.replaceQuestionToName and is then bound with tf's
		// own parameters.
		Query q = getSession(c).createSQLQuery(withFilter ? tf.replaceQuestionToName(countQL) : countQL);
		if (tf != null) {
			tf.setQueryParameter(q);
		}
		// The scalar count is parsed from its string form, so a total above Integer.MAX_VALUE
		// makes parseInt throw.
		return Integer.parseInt(q.uniqueResult().toString());
	}
	
	@Override
	public <E> IPagedList<E> getPagedList(EntityFilter tf, PagedInfo pagedInfo, Class<E> c) {
		String ejbql = generateSql(c);
		return executeQuery(tf, ejbql, pagedInfo, c);
	}

	@Override
	public <T> List<T> executeQuery(String queryString, Class<T> c, Object... parameters) {
		// Parameters bind positionally from index 0, in array order.
		Query query = getSession(queryString).createQuery(queryString);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		useQueryCache(query, c);
		return query.list();
	}

	@Override
	public <T> List<T> executeQuery(Integer first,Integer max,String queryString, Class<T> c, Object... parameters) {
		Query query = getSession(queryString).createQuery(queryString);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		// first and max are unboxed here, so a null for either throws NullPointerException.
		query.setMaxResults(max);
		query.setFirstResult(first);
		useQueryCache(query, c);
		return query.list();
	}
	
	@Override
	public void executeUpdate(String updateString, Object... parameters) {
		Query query = getSession(updateString).createQuery(updateString);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		query.executeUpdate();
	}
	
	@Override
	public <T> List<T> getListForClass(String sql, Class<T> clz) {
		// Runs against the default session without routing.
		Query query = getSession().createSQLQuery(sql);
		if (clz != null) {
			// With a class, each row is mapped by NativeSqlOracleMappingTransformer; without one,
			// each row becomes a Map from column alias to value.
			query.setResultTransformer(new NativeSqlOracleMappingTransformer<T>(clz));
		}
		else {
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		}
		useQueryCache(query, clz);
		return query.list();
	}
	
	@Override
	public <T> List<T> getListForClass(String sql, Object[] parmters, Class<T> clz) {
		Query query = getSession().createSQLQuery(sql);
		// parmters is read without a null check, so callers must pass an array, possibly empty.
		for (int i = 0; i < parmters.length; i++) {
			query.setParameter(i, parmters[i]);
		}
		if (clz != null) {
			query.setResultTransformer(new NativeSqlOracleMappingTransformer<T>(clz));
		}
		else {
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
		}
		useQueryCache(query, clz);
		return query.list();
	}

	@Override
	public <T> List<T> executeQuery(EntityFilter tf, String ejbql, Class<T> c) {
		if (filterInterceptor != null) {
			filterInterceptor.doDataAccessIntercept(tf, c);
		}
		boolean withFilter = tf != null ? true : false;
		String s = withFilter ? tf.renderQL(ejbql) : ejbql;
		// The session is routed by the unrendered ejbql, while the query itself is built from the
		// rendered text s.
		Query query = getSession(ejbql).createQuery(s);
		if (withFilter) {
			tf.setQueryParameter(query);
		}
		useQueryCache(query, c);
		return query.list();
	}

	@Override
	public List<Object[]> executeNativeSqlQuery(String nativeSql, Serializable... parameters) {
		Query query = getSession().createSQLQuery(nativeSql);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		return query.list();
	}

	@Override
	public IPagedList<Object[]> executeNativeSqlQuery(String nativeSql, PagedInfo pagedInfo, Serializable[] parameters) {
		Query query = getSession().createSQLQuery(nativeSql);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		// With noCount set, the total stays Integer.MAX_VALUE and PageCalculator works from that
		// value instead of a real count.
		Integer totalRowsCount = Integer.MAX_VALUE;
		if (!pagedInfo.isNoCount()) {
			// if user want to get total number after first query
			String countQL = getCountQL(nativeSql, null, true);
			Query q = getSession().createSQLQuery(countQL);
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++) {
					q.setParameter(i, parameters[i]);
				}
			}
			totalRowsCount = Integer.parseInt(q.uniqueResult().toString());
		}
		Integer pageNo = pagedInfo.getCurrentPageNo();
		Integer pageSize = pagedInfo.getSizePerPage();
		JsictDaoSupport.PageCalculator pc = new JsictDaoSupport.PageCalculator(pageNo, pageSize, totalRowsCount);
		// Either the calculator's offset and page size are applied, or the caller's first record
		// number and raw page size are used unchanged.
		if (!pagedInfo.isNoCalculatorPageInfo()) {
			query.setFirstResult(pc.getFirstResult());
			query.setMaxResults(pc.getPageSize());
		}
		else {
			query.setFirstResult(pagedInfo.getFirstRecordNo());
			query.setMaxResults(pageSize);
		}
		IPagedList pl = new PagedList<Object>();
		pl.addAll(query.list());
		// When the page number or page size is missing, the list reports page 1 and takes the
		// other figures from the calculator.
		if (pageNo != null && pageSize != null) {
			pl.setPageNo(pc.getPageNo());
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		}
		else {
			pl.setPageNo(1);
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		}
		return pl;
	}
	
	@Override
	public int executeNativeSqlUpdate(String nativeSql,
			Serializable... parameters) {
		Session session=getSession();
    String sql=nativeSql;
    Serializable[] params=parameters;
    // The local class reads sql and params from the enclosing method and exposes the update count
    // through excuteNum, which is read once doWork returns.
    class WorkImpl implements Work{
    	public int excuteNum=0;
			@Override
			public void execute(Connection connection) throws SQLException {
				PreparedStatement statement=connection.prepareStatement(sql);
				try {
				if (params != null) {
	        // JDBC parameter indexes start at 1, so params[0] is bound to index 1.
	        for (int i = 1; i <= params.length; i++) {
	        	statement.setObject(i, params[i-1]);
	        } 
        }
				excuteNum=statement.executeUpdate();
				} finally {
					statement.close();
				}
			}
    };
    WorkImpl work=new WorkImpl();
    session.doWork(work);
		return work.excuteNum;
	}

	@Override
	public <T> IPagedList<T> executeQuery(EntityFilter tf, String ejbql, PagedInfo pagedInfo, Class<T> c) {
		if (filterInterceptor != null) {
			filterInterceptor.doDataAccessIntercept(tf, c);
		}
		boolean withFilter = tf != null ? true : false;
		String renderred = withFilter ? tf.renderQL(ejbql) : ejbql;
		Session session = getSession(ejbql);
		Query query = session.createQuery(renderred);
		if (withFilter) {
			tf.setQueryParameter(query);
			// A group by clause is rejected after the parameters are bound and before any count
			// query is built or run.
			if (!StringUtils.isNullString(tf.getGroupByClause())) {
				throw new RuntimeException("This method does not suppot group by syntax,please useList executeQuery() method!");
			}
		}
		Integer totalRowsCount = Integer.MAX_VALUE;
		if (!pagedInfo.isNoCount()) {
			// if user want to get total number after first query
			String countQL = getCountQL(renderred, tf, false);
			Query q = session.createSQLQuery(withFilter ? tf.replaceQuestionToName(countQL) : countQL);
			if (tf != null) {
				tf.setQueryParameter(q);
			}
			totalRowsCount = Integer.parseInt(q.uniqueResult().toString());
		}
		Integer pageNo = pagedInfo.getCurrentPageNo();
		Integer pageSize = pagedInfo.getSizePerPage();
		JsictDaoSupport.PageCalculator pc = new JsictDaoSupport.PageCalculator(pageNo, pageSize, totalRowsCount);
		if (!pagedInfo.isNoCalculatorPageInfo()) {
			query.setFirstResult(pc.getFirstResult());
			query.setMaxResults(pc.getPageSize());
		}
		else {
			query.setFirstResult(pagedInfo.getFirstRecordNo());
			query.setMaxResults(pageSize);
		}
		useQueryCache(query, c);
		IPagedList pl = new PagedList<Object>();
		pl.addAll(query.list());
		if (pageNo != null && pageSize != null) {
			pl.setPageNo(pc.getPageNo());
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		}
		else {
			pl.setPageNo(1);
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		}
		return pl;
	}
	
	/**
	 * Builds a select of the whole entity, aliased by its lower-camel short name. For example,
	 * class a.b.UserInfo gives "select userInfo from UserInfo userInfo".
	 */
	private String generateSql(Class c) {
		String entityName = ClassUtils.getShortClassName(c);
		String alias = entityName.substring(0, 1).toLowerCase() + entityName.substring(1);
		String ejbql = "select " + alias + " from " + entityName + " " + alias;
		return ejbql;
	}
	
	private String getCountQL(String origin, EntityFilter ef, boolean isNative) {
		assert origin != null;
		String countSql = origin;
		// Cuts everything from the first "ORDER BY" clause, in any case, to the end. For example
		// "select a from A a order by a.id" counts "select a from A a".
		Matcher orderMatcher = Pattern.compile("\\sORDER\\s+BY\\b", Pattern.CASE_INSENSITIVE).matcher(countSql);
		if (orderMatcher.find()) {
			countSql = countSql.substring(0, orderMatcher.start());
		}
		// Native SQL is wrapped as it is. HQL is first compiled through the routed factory's query
		// plan cache, and the first generated SQL statement is wrapped.
		if (isNative) {
			countSql = "select count(*) from (" + countSql + ")";
		}
		else {
			SessionFactory factory = null;
			if (sessionFactoryRouteControl != null) {
				factory = sessionFactoryRouteControl.getSessionFactory(origin);
			}
			if (factory == null) {
				factory = sessionFactory;
			}
			SessionFactoryImplementor sessionFactoryImplementor = (SessionFactoryImplementor) factory;
			// Translates without shallow mode and with no enabled filters, so the SQL matches what
			// a full query would run.
			HQLQueryPlan hqlQueryPlan = sessionFactoryImplementor.getQueryPlanCache().getHQLQueryPlan(countSql, false, Collections.emptyMap());
			String[] sqls = hqlQueryPlan.getSqlStrings();
			countSql = "select count(*) from (" + sqls[0] + ")";// 将原SQL当做子句进行count的sql
		}
		if (mySql) {
			countSql += " as total";// mysql子查询需要别名
		}
		return countSql;
	}
	
	private boolean useQueryCache(Query query, Class c) {
		boolean cached = false;
		// Caching is applied only when the thread has not forbidden it and c carries a
		// CacheControl annotation whose useQueryCache is true; otherwise the query is left
		// non-cacheable.
		if(!Boolean.TRUE.equals(ThreadLocalContext.getAttribute("forbid_query_cache"))){
			Annotation cacheControl = c != null ? c.getAnnotation(CacheControl.class) : null;
			if (cacheControl != null) {
				if (((CacheControl) cacheControl).useQueryCache()) {
					query.setCacheable(true);
					cached = true;
				}
			}
		}
		return cached;
	}
	
	@Override
	public <E> void delete(Class clz, EntityFilter ef) {
		// A null filter or one with no conditions is refused, so this method can never delete
		// every row of a table.
		if (ef == null || ef.getFilterSize() == 0) {
			throw new RuntimeException("Your EntityFilter is null or empty , you can't delete all data by this method!");
		}
		// Matching entities are loaded first and then deleted one at a time, so each goes through
		// Hibernate's normal delete handling.
		List entities = getFilterList(ef, clz);
		Session session = getSession(clz);
		for (Object entity : entities) {
			session.delete(entity);
		}
	}
	
	/**
	 * 批量保存
	 */
	@Override
	public <E> void saveAll(List<E> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// The first element's class picks the session for the whole list, so every element is
		// saved through that one data source.
		Session session = getSession(list.get(0).getClass());
		for (E entity : list) {
			session.saveOrUpdate(entity);
		}

	}
	
	@Override
	public void flush() {
		// Flushes only the default factory's current session, not any routed session.
		sessionFactory.getCurrentSession().flush();
	}
}
