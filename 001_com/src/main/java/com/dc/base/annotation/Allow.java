/*
 * Deprecated runtime annotation for fields or methods that holds one permission code, empty unless
 * given.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制界面按钮状态
 * 
 */
@Deprecated
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD,ElementType.METHOD})
public @interface Allow {
	public String permissionCode() default "";
}
