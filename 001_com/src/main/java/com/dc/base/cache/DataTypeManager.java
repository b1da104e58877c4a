/*
 * Keeps a whitelist of data type names, matched against a class's simple name. setDatatypeNames
 * adds comma-separated names to a static map shared by every instance, and regDataType and
 * removeDataType add or drop single classes. isDataTypeExist accepts every class while this
 * instance's datatypeNames is empty; otherwise it checks the map and returns false for null.
 */
package com.dc.base.cache;

import com.dc.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据类型管理器，所有自己定义的数据类型，都必须进行注册
 */
public class DataTypeManager {
	private static final Map<String,Boolean> map = new HashMap<String,Boolean>();
	private String datatypeNames;
	
	public void setDatatypeNames(String typeArr) {
		//缓存字符串
		this.datatypeNames = typeArr;
		//如果不为空
		if(!StringUtils.isNullString(datatypeNames)){
			//解析字符串
			String[] names = this.datatypeNames.split(",");
			if(names != null && names.length > 0){
				for(String name : names){
					map.put(name, true);
				}
			}
		}
	}
	
	protected DataTypeManager() {
		super();
	}
	
	/**
	 * 注册相关的数据类型
	 * @param clz
	 * @return
	 */
	protected <E> boolean regDataType(Class<E> clz){
		boolean result;
		if(clz!=null){
			//存放到map中
			map.put(clz.getSimpleName(), Boolean.TRUE);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 删除相关的数据类型
	 * @param clz
	 * @return
	 */
	protected <E> boolean removeDataType(Class<E> clz){
		boolean result;
		if(clz!=null){
			//从map中删除
			map.remove(clz.getSimpleName());
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * 判断当前类型是否类型存在
	 * @param clz
	 * @return
	 */
	protected <E> boolean isDataTypeExist(Class<E> clz){
		//如果未设置数据类型，则表示支持全部数据类型，如果已经进行了设置，则按设置数据进行操作
		return StringUtils.isNullString(this.datatypeNames)?true:
			//如果类型不为空
			clz!=null?
					//判断是否存在
					map.containsKey(clz.getSimpleName())
					:false;
	}
}
