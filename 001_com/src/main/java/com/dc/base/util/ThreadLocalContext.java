/*
 * Keeps one lazily created HashMap per thread and offers static put, get and remove on it. A value
 * set on a thread is seen only by that same thread until it is removed.
 */
package com.dc.base.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于ThreadLocal的上下文环境
 * <p>基于ThreadLocal的上下文环境</p>
 * <p>存储一些公共数据</p>
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ThreadLocalContext{
	
	private static ThreadLocal<Map> context = new ThreadLocal<Map>();

	// The map is created and bound on first access, so every call works on a fresh thread and
	// never sees a null map.
	private static Map currentContext(){
		Map localMap = context.get();
		if(localMap == null){
			localMap = new HashMap();
			context.set(localMap);
		}
		return localMap;
	}
	
	/**
	 * 放入任意数据作为上下文参数
	 * @param name
	 * @param value
	 */
	public static void setAttribute(Object name,Object value){
		currentContext().put(name, value);
	}
	
	/**
	 * 获取任意的上下文参数
	 * @param name
	 * @return
	 */
	public static Object getAttribute(Object name){
		return currentContext().get(name);
	}
	
	/**
	 * 删除上下文参数.
	 * @param name
	 */
	public static void removeAttribute(Object name) {
		currentContext().remove(name);
	}
}
