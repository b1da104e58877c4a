/*
 * Routes Hibernate work to one of several session factories grouped by an area key. Each public
 * lookup first derives a key and then a name: the key comes from an entity's getAreaCode method or
 * from ISourceAreaAnalysis, with a null key becoming "default"; the name comes from the entity
 * class or is parsed out of an HQL string. The factories listed under the key are scanned in
 * order, then the "default" list, and the first factory that maps the entity wins. A hit is stored
 * in a shared synchronized cache keyed by (key, name).
 */
package com.dc.base.core.dao.hibernate;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.MappingException;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.hql.classic.ParserHelper;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.util.StringHelper;
import org.springframework.util.ReflectionUtils;

public class DefaultSessionFactoryRouteControl implements
		ISessionFactoryRouteControl {

	/**
	 * Lowercase tokens after which an entity name may follow in HQL; a token that is itself in
	 * this set is never taken as the name.
	 */
	private static final Set<String> BEFORE_CLASS_TOKENS = new HashSet<String>();
	/**
	 * A candidate is rejected when its next non-whitespace token, lowercased, is one of these.
	 */
	private static final Set<String> NOT_AFTER_CLASS_TOKENS = new HashSet<String>();
	
	public void setSessionFactoryMap(
			Map<String, List<SessionFactoryImplementor>> sessionFactoryMap) {
		this.sessionFactoryMap = sessionFactoryMap;
	}

	public void setSourceAreaAnalysis(ISourceAreaAnalysis sourceAreaAnalysis) {
		this.sourceAreaAnalysis = sourceAreaAnalysis;
	}

	/**
	 * Area key to an ordered factory list, where list order decides which factory wins; the
	 * "default" entry also serves as the fallback for every other key.
	 */
	private Map<String, List<SessionFactoryImplementor>> sessionFactoryMap; 
	
	private ISourceAreaAnalysis sourceAreaAnalysis;
	
	private final String DEFAULT_KEY = "default";
	
	/**
	 * Only successful lookups are stored, so a failed lookup scans the lists again on the next
	 * call.
	 */
	private Map<FactoryCacheKey, SessionFactory> cacheMap = Collections.synchronizedMap(new HashMap<FactoryCacheKey, SessionFactory>());
	
	/**
	 * Holds runtime classes, proxy classes included, whose getAreaCode is absent or threw, so
	 * reflection is skipped for them next time.
	 */
	private Set<Class> noAreaCodeClass = Collections.synchronizedSet(new HashSet<Class>());

	static {
		BEFORE_CLASS_TOKENS.add("from");
		BEFORE_CLASS_TOKENS.add("delete");
		BEFORE_CLASS_TOKENS.add("update");
		BEFORE_CLASS_TOKENS.add(",");

		NOT_AFTER_CLASS_TOKENS.add("in");
		NOT_AFTER_CLASS_TOKENS.add("from");
		NOT_AFTER_CLASS_TOKENS.add(")");
	}
	
	
	
	public DefaultSessionFactoryRouteControl() {
		super();
	}

	@Override
	public SessionFactory getSessionFactory(Class entityClass) throws NotFoundSessionFactoryException {
		
		String key = sourceAreaAnalysis.doAnalysisSource(entityClass);
		
		if(key == null){
			key = DEFAULT_KEY;
		}
		
		return this.getByKeyAndClass(key, entityClass);
	}
	
	@Override
	public SessionFactory getSessionFactory(Object obj){
		Class entityClass = obj.getClass();
		Object areaCode = null;
		// Checked against the class before proxy unwrapping, so a proxy class is recorded
		// separately from its mapped class.
		if(!noAreaCodeClass.contains(obj.getClass())){
			Method areaCodeM = ReflectionUtils.findMethod(entityClass, "getAreaCode");
			if(areaCodeM == null){
				noAreaCodeClass.add(obj.getClass());
			}else{
				try {
					areaCode = areaCodeM.invoke(obj);
				} catch (Exception e) {
					// The class is marked, and areaCode stays null so the source analysis decides
					// the key instead.
					noAreaCodeClass.add(obj.getClass());
				}
			}
		}
		
		// Proxies are unwrapped so the metadata check and the cache use the mapped class rather
		// than the proxy class.
		if(obj instanceof HibernateProxy){
			HibernateProxy hibernateProxy = (HibernateProxy) obj;
			entityClass = hibernateProxy.getHibernateLazyInitializer().getPersistentClass();
		}
		
		if(areaCode == null){
			areaCode = sourceAreaAnalysis.doAnalysisSource(entityClass);
		}
		
		
		// areaCode may be any type; its toString is the key, for example an Integer 21 becomes
		// "21".
		return this.getByKeyAndClass(areaCode == null ? DEFAULT_KEY : areaCode.toString(), entityClass);
	}
	
	private SessionFactory getByKeyAndClass(String key, Class entityClass) {
		// Entries are keyed by simple class name, the same form the HQL lookup uses for entity
		// names.
		FactoryCacheKey cacheKey = new FactoryCacheKey(key, entityClass.getSimpleName());
		SessionFactory sf = null;
		if(!cacheMap.containsKey(cacheKey)){
			List<SessionFactoryImplementor> sfList = sessionFactoryMap.get(key);
			if(sfList != null){
				for(SessionFactoryImplementor sfp : sfList){
					sf = sfp;
					if(sfp.getClassMetadata(entityClass) != null){
						cacheMap.put(cacheKey, sf); 
						return sf;
					}
				}
			}
			
			// The default list is scanned only for other keys, so it is not scanned twice.
			if(!DEFAULT_KEY.equals(key)){
				List<SessionFactoryImplementor> defaultSFs = sessionFactoryMap.get(DEFAULT_KEY);
				for(SessionFactoryImplementor sfp : defaultSFs){
					sf = sfp;
					if(sfp.getClassMetadata(entityClass) != null){
						cacheMap.put(cacheKey, sf); 
						return sf;
					}
				}
			}
			
			// Reached when neither list maps the class.
			throw new NotFoundSessionFactoryException(cacheKey.toString() + "By class:" + entityClass);
		}else{
			sf = cacheMap.get(cacheKey);
			return sf;
		}
	}

	@Override
	public SessionFactory getSessionFactory(String hql) throws NotFoundSessionFactoryException {
		
		String entityName = findEntityClassName(hql);
		
		// The analysis gets a null class here, so the key depends only on whatever context the
		// analysis uses.
		String key = sourceAreaAnalysis.doAnalysisSource(null);
		
		if(key == null){
			key = DEFAULT_KEY;
		}

		FactoryCacheKey cacheKey = new FactoryCacheKey(key, entityName);
		SessionFactory sf = null;
		if(!cacheMap.containsKey(cacheKey)){
			List<SessionFactoryImplementor> sfList = sessionFactoryMap.get(key);
			if(sfList != null){
				for(SessionFactoryImplementor sfp : sfList){
					sf = sfp;
					// Matches the name as written in HQL, for example an unqualified "User".
					if(sfp.getImportedClassName(entityName) != null){
						cacheMap.put(cacheKey, sf); 
						return sf;
					}
				}
			}
			
			if(!DEFAULT_KEY.equals(key)){
				List<SessionFactoryImplementor> defaultSFs = sessionFactoryMap.get(DEFAULT_KEY);
				for(SessionFactoryImplementor sfp : defaultSFs){
					sf = sfp;
					if(sfp.getImportedClassName(entityName) != null){
						cacheMap.put(cacheKey, sf); 
						return sf;
					}
				}
				
				// no match anywhere: fall back to the first default factory (not cached)
				List<SessionFactoryImplementor> defaultSessionFactorys = sessionFactoryMap.get(DEFAULT_KEY);
				return defaultSessionFactorys.get(0);
			}
			
			// Only a "default" key can end here, because any other key returns the first default
			// factory above.
			throw new NotFoundSessionFactoryException(cacheKey.toString() + ";By sql" + hql);
		}else{
			sf = cacheMap.get(cacheKey);
			return sf;
		}
		
	}
	
	class FactoryCacheKey{
		private String keyString;
		
		private String keyClassName;

		public FactoryCacheKey(String keyString, String keyClassName) {
			super();
			this.keyString = keyString;
			this.keyClassName = keyClassName;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((keyClassName == null) ? 0 : keyClassName.hashCode());
			result = prime * result
					+ ((keyString == null) ? 0 : keyString.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			FactoryCacheKey other = (FactoryCacheKey) obj;
			if (keyClassName == null) {
				if (other.keyClassName != null)
					return false;
			} else if (!keyClassName.equals(other.keyClassName))
				return false;
			if (keyString == null) {
				if (other.keyString != null)
					return false;
			} else if (!keyString.equals(other.keyString))
				return false;
			return true;
		}
		
		@Override
		public String toString() {
			return "FactoryCacheKey [keyString=" + keyString
					+ ", keyClassName=" + keyClassName + "]";
		}
				
	}
	
	/**
	 * Returns the first token of the query that looks like an entity name, or null.
	 */
	public static String findEntityClassName(String query) throws MappingException {

		String returnedEntityName = null;

		// Delimiters are kept as tokens, so "from User u" splits into "from", " ", "User", " ",
		// "u".
		String[] tokens = StringHelper.split( " \n\r\f\t(),", query, true );
		if ( tokens.length == 0 ) {
			returnedEntityName = null;
		}
		else {
			StringBuffer templateQuery = new StringBuffer( 40 );
			String last = null;
			int nextIndex = 0;
			String next = null;
			boolean isSelectClause = false;

			templateQuery.append( tokens[0] );
			// Tokens are ignored while in a select clause, which ends at the first "from" token.
			if ( "select".equals( tokens[0].toLowerCase() ) ) {
				isSelectClause = true;
			}

			for ( int i = 1; i < tokens.length; i++ ) {
				if ( !ParserHelper.isWhitespace( tokens[i - 1] ) ) {
					last = tokens[i - 1].toLowerCase();
				}

				if ( "from".equals( tokens[i].toLowerCase() ) ) {
					isSelectClause = false;
				}

				final String token = tokens[i];
				// Whitespace tokens are skipped once a real previous token exists.
				if ( ParserHelper.isWhitespace( token ) && last != null ) {
					continue;
				}

				// The lookahead for the next non-whitespace token is recomputed only after the
				// loop passes the last one found.
				if ( nextIndex <= i ) {
					nextIndex = i + 1;
					while ( nextIndex < tokens.length ) {
						next = tokens[nextIndex].toLowerCase();
						if ( !ParserHelper.isWhitespace( next ) ) {
							break;
						}
						nextIndex++;
					}
				}

				// For "from User u", at "User" last is "from" and next is "u", so "User" is
				// returned.
				boolean shouldReplace =
						!isSelectClause
								&& isJavaIdentifier( token )
								&& isPossiblyClassName( last, next )
								&& !BEFORE_CLASS_TOKENS.contains( token.toLowerCase() );

				if ( shouldReplace ) {
					returnedEntityName = token;
					break;
				}
			}
		}

		return returnedEntityName;
	}
	
	public static String getImportedClass(String token, SessionFactoryImplementor factory) {
        return factory.getImportedClassName( token );
    }

	private static boolean isPossiblyClassName(String last, String next) {
		return
				"class".equals( last ) ||
						( BEFORE_CLASS_TOKENS.contains( last ) && !NOT_AFTER_CLASS_TOKENS.contains( next ) );
	}

	private static boolean isJavaIdentifier(String token) {
		// Only the first character is checked, so "User.name" also qualifies.
		return Character.isJavaIdentifierStart( token.charAt( 0 ) );
	}

}
