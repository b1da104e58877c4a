/*
 * Inherited runtime field annotation giving a filter name, empty by default, and a comparison Op
 * that defaults to Op.EQUAL.
 */
package com.dc.base.annotation;

import com.dc.base.core.dao.Op;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SearchFilter {
	String filterName() default "";
	Op op() default Op.EQUAL;
}
