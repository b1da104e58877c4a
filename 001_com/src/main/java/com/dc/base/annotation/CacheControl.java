/*
 * Drives MethodCacheInterceptor: the add type caches each method result, and any other type runs
 * the method and then evicts entries by key prefix.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 如为添加缓存,则缓存键由运行时的类名、方法名及其参数组成
 * 若为移除缓存,则会首先执行方法，再移除以controlKey(未指定时为类名)为前缀的缓存
 * refuseAccessControl和useQueryCache控制数据过滤标识,通过threadlocal控制
 * 
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface CacheControl {
	
	 String CACHE_ADD = "add";
	 String CACHE_REMOVE = "remove";
	
	// Read only when evicting; when empty, the prefix is the target class name and the method's
	// arguments are ignored.
	String controlKey() default "";
	
	// Any value other than CACHE_ADD, not just CACHE_REMOVE, selects eviction.
	String controlType() default CACHE_ADD;
	
	/**
	 * 是否无视访问控制
	 *
	 * @return
	 */
	boolean refuseAccessControl() default false;
	
	/**
	 * 是否使用查询缓存
	 *
	 * @return
	 */
	boolean useQueryCache() default true;
}
