/*
 * Runtime annotation for fields or methods holding a label and a format string, both empty by
 * default; convert defaults to true.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD,ElementType.METHOD })
public @interface Text {
	String label() default "";
	String format() default "";
	/**
	 * 设置是否进行转换
	 */
	boolean convert() default true;
}
