/*
 * Because it is meta-annotated with Spring's @Component, classes carrying it are picked up by
 * component scanning, and value can serve as the bean name.
 */
package com.dc.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Documented
@Retention(RetentionPolicy.RUNTIME) 
@Target(ElementType.TYPE)
@Component
public @interface JsictValidator {
	String value() default "";
}
