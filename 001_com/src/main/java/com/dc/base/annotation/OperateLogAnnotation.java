package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 
 * 操作日志注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD,ElementType.TYPE })
public @interface OperateLogAnnotation {
	/**描述*/
	String property() default "";
	/** type类型  */
	LogType[] logType() default {LogType.WHEN_ALL};
	
}
