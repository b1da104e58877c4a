/*
 * Marks a method that BackRunInterceptor hands to its thread pool; needTransaction and
 * transactionManager decide whether, and under which named manager, the call runs in a
 * transaction.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 后台任务注解，被注解的方法在后台线程中执行，
 * 可选择是否在事务中运行
 *
 *	需要注意，若使用多事务管理器，需注意事务管理器名称配置
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.METHOD})
public @interface BackRun {
	public static final String DEFAULT = "default";
	
	boolean needTransaction() default true;
	
	// Looked up as a key in the interceptor's transactionManagers map; a name with no entry means
	// the method runs without a transaction.
	String transactionManager() default DEFAULT;
}
