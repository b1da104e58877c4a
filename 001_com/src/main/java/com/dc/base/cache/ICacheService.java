package com.dc.base.cache;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * 缓存服务接口
 */
public interface ICacheService {
	/**
	 * 删除
	 * @param key
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public boolean delete(String key) throws TimeoutException, InterruptedException;
	
	/**
	 * 清除全部
	 * @return
	 */
	public boolean flush();
	
	/**
	 * 取得数据
	 * @param key
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public Object get(String key) throws TimeoutException, InterruptedException;
	
	/**
	 * 批量取得
	 * @param keys
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public Map<String,Object> getMulti(Collection<String> keys) throws TimeoutException, InterruptedException;
	
	/**
	 * 添加数据
	 * @param key
	 * @param value
	 * @param expire
	 * @return
	 * @throws TimeoutException
	 * @throws InterruptedException
	 */
	public boolean set(String key, Object value, int expire) throws TimeoutException, InterruptedException;
}
