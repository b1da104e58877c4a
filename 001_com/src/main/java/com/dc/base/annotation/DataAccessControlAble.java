/*
 * Inherited runtime annotation for types or methods carrying access-control settings: an on/off
 * switch, two field names, and an AccessControlType that defaults to ALL.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface DataAccessControlAble {
	public static final String NULL = "null";
	
	boolean controlAble() default true;
	
	String orgCodeFieldName() default "";
	
	String ownerFieldName() default "";
	
	AccessControlType controlType() default AccessControlType.ALL;
}
