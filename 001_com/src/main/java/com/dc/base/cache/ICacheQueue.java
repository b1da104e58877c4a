package com.dc.base.cache;

/**
 * 定义缓存队列操作
 */
public interface ICacheQueue {
	/**
	 * 取得数据
	 * @param key
	 * @return
	 */
	public String getData(String key);
	
	/**
	 * 放入数据
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean putData(String key,String value);
}
