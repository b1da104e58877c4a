/*
 * Declares a cache keyed by id and data type, with per-type version bumping and registration of
 * the types it accepts.
 */
package com.dc.base.cache;

import java.util.Collection;
import java.util.List;

/**
 * 定义基本缓存的Map的接口
 */
public interface ICachedMapManager {
	public <E> E get(String id,Class<E> clz);
	
	public <E> List<E> getMulti(Collection<String> ids, Class<E> clz);
	
	public <E> List<E> getMulti(String[] ids, Class<E> clz);
	
	public <E> boolean set(String id, E object);
	
	public <E> boolean delete(String id, Class<E> clz);
	
	/**
	 * In BaseCachedManager, raising a type's version makes entries stored for that type under
	 * earlier versions unreachable through get.
	 */
	public <E> boolean incrVersion(Class<E> clz);
	
	/**
	 * 注册相关的数据类型
	 * @param clz
	 * @return
	 */
	public <E> boolean regDataType(Class<E> clz);
	
	/**
	 * 删除相关的数据类型
	 * @param clz
	 * @return
	 */
	public <E> boolean removeDataType(Class<E> clz);
	
	/**
	 * 判断当前类型是否类型存在
	 * @param clz
	 * @return
	 */
	public <E> boolean isDataTypeExist(Class<E> clz);
}
