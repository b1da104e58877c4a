/*
 * Inherited runtime annotation for types or fields that names an entity class through a required
 * string with no default.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.FIELD})
public @interface MappingToEntity {
	public String entityClass();
}
