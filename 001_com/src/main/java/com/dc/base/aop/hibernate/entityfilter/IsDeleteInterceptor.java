/*
 * Adds a condition pairing the isDelete field, alias-prefixed when an alias is set, with the value
 * "9901" when the filter's auto-delete flag is on, the entity class declares isDelete and no
 * condition on it exists yet; always returns true so that a chain continues.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.StringUtils;

/**
 * 默认设定的拦截器对象，逻辑删除标记拦截器
 * 在数据使用过程中，将已经加了删除标记的数据过滤掉
 */
public class IsDeleteInterceptor extends BaseEntityFilterInterceptor {
	/**
	 * 默认安全属性为isDelete
	 */
	public IsDeleteInterceptor() {
		super();
		this.setFieldName("isDelete");
	}

	/**
	 * 根据实体进行处理
	 */
	@Override
	public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {
		//若用户进行了设置，并且可以进行处理
		if(ef.isAutoDeleteFlag() && 
			this.isCanIntercept(entityClass, this.getFieldName())&&
			(!ef.isFilterExist(this.getFieldName()))){
			//只保留未删除标记的数据
			ef.addFilter(StringUtils.isNullString(ef.getAlias())?this.getFieldName():
					ef.getAlias()+"."+this.getFieldName(), 
					"9901");
		}
		return true;
	}
}
