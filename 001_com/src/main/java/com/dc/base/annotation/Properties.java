/*
 * Marks a field to be filled from a configuration key by AnnotationPropertiesBeanPostProcessor,
 * using defaultValue when the key is absent.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Properties {
	boolean required() default false;
	String name();
	String defaultValue() default "";
}
