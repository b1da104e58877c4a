/*
 * Keeps two fixed type sets, filled once in the static block, and answers membership by
 * assignability. Because of that, isSimpleType also accepts subclasses, such as Integer or
 * BigDecimal under Number and java.sql.Timestamp under Date.
 */
package com.dc.base.util;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ClassUtils {
	private static final Set<Class> _baseTypes = new HashSet<Class>();
	private static final Set<Class> _simpleTypes = new HashSet<Class>();
	static {
		_baseTypes.add(int.class);
		_baseTypes.add(short.class);
		_baseTypes.add(long.class);
		_baseTypes.add(float.class);
		_baseTypes.add(double.class);
		_baseTypes.add(boolean.class);
		_simpleTypes.addAll(_baseTypes);
		_simpleTypes.add(String.class);
		_simpleTypes.add(Number.class);
		_simpleTypes.add(Date.class);
		_simpleTypes.add(Boolean.class);
	}

	/**
	 * 判断指定类是否为 简单类型,包括:基本类型，String，Date，Number，Boolean类型
	 * <p>
	 * 
	 * @param clazz
	 *            指定类
	 * @return 是简单类型则返回true，否则返回false。
	 * 
	 */
	public static boolean isSimpleType(Class clazz) {
		if (clazz == null) {
			return false;
		}
		boolean result = false;
		// isAssignableFrom on a primitive matches only that same primitive, so int.class is simple
		// while a wrapper like Short counts only through Number.
		for (Class simpleType : _simpleTypes) {
			if (simpleType.isAssignableFrom(clazz)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断指定类是否为基本类型,包括:int,short,long,float,double,boolean
	 * <p>
	 * 
	 * @param clazz
	 *            指定类
	 * @return 是基本类型则返回true，否则返回false。
	 * 
	 */
	public static boolean isBaseType(Class clazz) {
		if (clazz == null) {
			return false;
		}
		boolean result = false;
		// Only the six primitives match; wrapper classes such as Integer return false.
		for (Class basicType : _baseTypes) {
			if (basicType.isAssignableFrom(clazz)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
