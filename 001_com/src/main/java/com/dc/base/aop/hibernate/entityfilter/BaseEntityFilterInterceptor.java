/*
 * Base for interceptors that add a condition on one named field. Subclasses set the field name,
 * and isCanIntercept uses reflection to decide whether an entity class declares that field. The
 * answer is remembered per class in a synchronized map, so reflection runs once per class per
 * interceptor instance.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IEntityFilterInterceptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 已默认实现的数据安全类型拦截器
 */
public abstract class BaseEntityFilterInterceptor implements IEntityFilterInterceptor {
	private String fieldName;
	
	/**
	 * 缓存已经处理的java bean的class对象。
	 * 一次初始化化以后，就不在进行安全拦截设置。
	 * 后面的实现中根据这个值进行判断
	 */
	protected Map<Class, Boolean> cacheClassMap = Collections.synchronizedMap(new HashMap<Class, Boolean>());
	
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {
		// Returning false here would make a chain stop before any later interceptor runs.
		return false;
	}
	
	/**
	 * 返回指定的实体类是否可以进行拦截
	 * @param entityClass
	 * @param fieldName
	 * @return
	 */
	protected boolean isCanIntercept(Class entityClass,String fieldName){
		boolean isCanIntercept = false;
		//判断是否已经缓存了判断结果
		if(this.cacheClassMap.containsKey(entityClass)){
			//如果已缓存，则直接取缓存结果
			isCanIntercept = this.cacheClassMap.get(entityClass).booleanValue();
		} else {
			try {
				// getDeclaredField sees only fields declared on the class itself, so a field
				// inherited from a superclass counts as absent.
				entityClass.getDeclaredField(fieldName);
				//如果成功
				this.cacheClassMap.put(entityClass, Boolean.TRUE);
				isCanIntercept = true;
			}catch (Exception e) {
				//如果发生异常，则意味着类中不含有相应的字段，因此不进行设置
				this.cacheClassMap.put(entityClass, Boolean.FALSE);
				isCanIntercept = false;
			}
		}
		return isCanIntercept;
	}
}
