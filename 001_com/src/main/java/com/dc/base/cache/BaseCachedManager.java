/*
 * Stores and fetches objects through an ICacheService under keys built from the class's simple
 * name, the id and a per-class version number, after checking the class against a DataTypeManager.
 * The version lives in the cache under "<SimpleName>_version". Raising it with incrVersion makes
 * every key built afterwards differ, so older entries of that class are no longer read even though
 * they are not deleted. Failures and unregistered types are logged and turned into null or false
 * rather than thrown. Classes are told apart only by simple name, so same-named classes in
 * different packages share keys and a version.
 */
package com.dc.base.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 利用缓存来进行数据查询、过滤的基本实现
 */
public class BaseCachedManager implements ICachedMapManager {
	private static final Log LOG = LogFactory.getLog(BaseCachedManager.class);
	//版本号范围
	private static final Integer MIN_VERSION = 0;
	/**
	 * Versions run from MIN_VERSION up to MAX_VERSION; a missing stored value, or one of 500 or
	 * more, is treated as 0.
	 */
	private static final Integer MAX_VERSION = 500;
	private ICacheService cacheService;
	private DataTypeManager dataTypeManager;
	/**
	 * Expiry passed to the cache service for data entries and for a freshly initialised version;
	 * defaults to 0.
	 */
	private int expire = 0;
	
	public void setDataTypeManager(DataTypeManager dataTypeManager) {
		this.dataTypeManager = dataTypeManager;
	}
	
	/**
	 * @param cacheService the cacheService to set
	 */
	public void setCacheService(ICacheService cacheService) {
		this.cacheService = cacheService;
	}

	/**
	 * 设置过期时间
	 * @param expire
	 */
	public void setExpire(int expire) {
		this.expire = expire;
	}

	@Override
	public <E> E get(String id, Class<E> clz) {
		if(LOG.isDebugEnabled()){
			LOG.debug("####从缓存中获取数据：id->"+id+", class->"+clz.getSimpleName());
		}
		
		try {
			//判断数据类型是否合法
			if(this.dataTypeManager.isDataTypeExist(clz)){
				//计算key值
				String key = this.getKey(id, clz);
				if(LOG.isDebugEnabled()){
					LOG.debug("计算key值："+key);
				}
				
				//从缓存获取
				return (E) cacheService.get(key);
			} else {
				LOG.info("获取失败，数据类型"+ clz.getSimpleName() +"未注册");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		}
		return null;
	}

	@Override
	public boolean set(String id, Object value) {
		if(LOG.isDebugEnabled()){
			LOG.debug("####向缓存中写入数据：id->"+id+", class->"+value.getClass().getSimpleName());
		}
		
		try {
			//判断数据类型是否合法
			if(this.dataTypeManager.isDataTypeExist(value.getClass())){
				//计算key值
				String key = this.getKey(id, value.getClass());
				if(LOG.isDebugEnabled()){
					LOG.debug("计算key值："+key);
				}

				//写入缓存
				return cacheService.set(key, value, this.expire);
			} else {
				LOG.info("写入失败，数据类型"+ value.getClass().getSimpleName() +"未注册");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		}
		return false;
	}

	@Override
	public <E> boolean delete(String id, Class<E> clz) {
		if(LOG.isDebugEnabled()){
			LOG.debug("####从缓存中删除数据：id->"+id+", class->"+clz.getSimpleName());
		}
		
		try {
			//判断数据类型是否合法
			if(this.dataTypeManager.isDataTypeExist(clz)){
				//计算key值
				String key = this.getKey(id, clz);
				if(LOG.isDebugEnabled()){
					LOG.debug("计算key值："+key);
				}

				//从缓存中删除
				return cacheService.delete(key);
			} else {
				LOG.info("删除失败，数据类型"+ clz.getSimpleName() +"未注册");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		}
		return false;
	}

	/**
	 * 增加版本号
	 */
	@Override
	public <E> boolean incrVersion(Class<E> clz) {
		boolean result = false;
		if(LOG.isDebugEnabled()){
			LOG.debug("####增加指定类型数据的版本号：class->"+clz.getSimpleName());
		}
		
		try {
			//判断数据类型是否合法
			if(this.dataTypeManager.isDataTypeExist(clz)){
				//计算key值
				String key = this.getVersionKey(clz);
				if(LOG.isDebugEnabled()){
					LOG.debug("计算key值："+key);
				}
				
				Integer version;
				
				//获得版本号
				version = (Integer) this.cacheService.get(key);
				
				//判断版本号是否为空
				if(version == null || version.intValue() >= MAX_VERSION.intValue()){
					//从0开始
					version = MIN_VERSION;
				}
				
				if(LOG.isDebugEnabled()){
					LOG.debug("版本号version："+version);
				}
				
				//设置为下一版本
				result = this.cacheService.set(key, version.intValue()+1, 0);
			} else {
				LOG.info("增加失败，数据类型"+ clz.getSimpleName() +"未注册");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		}
		return result;
	}

	@Override
	public <E> List<E> getMulti(Collection<String> ids, Class<E> clz) {
		// Stays null when the type is unregistered, an exception occurs or the service returns no
		// map.
		List<E> result = null;
		try {
			//判断是否合法
			if(this.dataTypeManager.isDataTypeExist(clz)){
				//根据id生成key
				List<String> keys = new ArrayList<String>();
				String key;
				for(String id : ids){
					// Each getKey reads the version from the cache, so n ids cost n version reads
					// before the batch fetch.
					key = this.getKey(id, clz);
					keys.add(key);
				}

				//从缓存中取得数据
				Map<String,Object> map = this.cacheService.getMulti(keys);
				
				//组装值
				if(map != null){
					result = new ArrayList<E>();
					// Walking keys keeps the result in the order of ids, with null for misses;
					// duplicate ids give duplicate entries.
					for(String ikey : keys){
						result.add((E)map.get(ikey));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		}

		return result;
	}

	@Override
	public <E> List<E> getMulti(String[] ids, Class<E> clz) {
		List<E> result = null;
		try {
			//判断是否合法
			if(this.dataTypeManager.isDataTypeExist(clz)){
				//根据id生成key
				List<String> keys = new ArrayList<String>();
				String key;
				for(String id : ids){
					key = this.getKey(id, clz);
					keys.add(key);
				}

				//从缓存中取得数据
				Map<String,Object> map = this.cacheService.getMulti(keys);
				
				//组装值
				if(map != null){
					result = new ArrayList<E>();
					for(String ikey : keys){
						result.add((E)map.get(ikey));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error(e);
		}

		return result;
	}

	/**
	 * 注册相关的数据类型
	 */
	@Override
	public <E> boolean regDataType(Class<E> clz) {
		return this.dataTypeManager.regDataType(clz);
	}
	
	/**
	 * 去除相关的数据类型
	 */
	@Override
	public <E> boolean removeDataType(Class<E> clz){
		return this.dataTypeManager.removeDataType(clz);
	}
	
	/**
	 * 判断当前的数据类型是否存在
	 */
	@Override
	public <E> boolean isDataTypeExist(Class<E> clz){
		return this.dataTypeManager.isDataTypeExist(clz);
	}

	/**
	 * 根据id，Class拼装key值
	 * @param id
	 * @param clz
	 * @return
	 * @throws TimeoutException 
	 * @throws InterruptedException 
	 */
	private String getKey(String id, Class<? extends Object> clz) throws TimeoutException, InterruptedException{
		//获取版本，并且拼装
		Integer version = this.getVersion(clz);
		
		// Example: class User, id 42 and version 3 give "User_42_3".
		String key = clz.getSimpleName()+"_"+id+"_"+version;
		return key;
	}
	
	/**
	 * 根据class获取版本key值
	 * @param clz
	 * @return
	 */
	private String getVersionKey(Class<? extends Object> clz){
		return clz.getSimpleName()+"_version";
	}
	
	/**
	 * 从缓存中取得版本号，如果没有，则重置位初始状态版本号
	 * @param clz
	 * @return
	 * @throws InterruptedException 
	 * @throws TimeoutException 
	 */
	private Integer getVersion(Class<? extends Object> clz) throws TimeoutException, InterruptedException{
		Integer version;
		//取得版本号的key值
		String versionKey = this.getVersionKey(clz);
		
		//从缓存中取得版本号
		version= (Integer) this.cacheService.get(versionKey);
		
		//当取不到版本时，则置为初始化版本号
		if(version == null || version.intValue() >= MAX_VERSION.intValue()){
			//初始化值
			version = MIN_VERSION;
			
			//写入缓存
			cacheService.set(versionKey, version, this.expire);
		}
		
		return version;
	}
}
