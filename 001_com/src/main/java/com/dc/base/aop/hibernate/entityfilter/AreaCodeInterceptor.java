/*
 * Narrows an EntityFilter query to the current user's area. When the entity class qualifies and
 * the filter has no condition on "areacode" yet, it adds a LIKE condition on that field, prefixed
 * with the filter's alias when one is set, using the user's area code. A class qualifies when the
 * base class finds the field declared on it, the thread carries neither refuse marker, and the
 * class has either no DataAccessControlAble annotation or one that enables control of type
 * AREA_CODE or ALL. No condition is added when there is no user, the area code is "100" or the
 * user type is "-1".
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.annotation.AccessControlType;
import com.dc.base.annotation.DataAccessControlAble;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.Op;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.lang.annotation.Annotation;

/**
 * 地域权限过滤拦截器
 */
public class AreaCodeInterceptor extends BaseEntityFilterInterceptor{
	public static final String AREA_CODE = "areacode";
	/**
	 * 进行相关的设置
	 */
	public AreaCodeInterceptor() {
		super();
		this.setFieldName(AREA_CODE);
	}

	@Override
	public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {
		//判断安全属性相关是否存在
		if(this.isCanIntercept(entityClass, this.getFieldName()) &&
				(!ef.isFilterExist(this.getFieldName()))){
			//取得用户信息
			IDcUser user = SpringSecurityUtils.getUser();
			//如果可以进行过滤
			if(user != null && !"100".equals(user.getAreaCode())){
				//拼装过滤字段
				String filedName = StringUtils.isNullString(ef.getAlias())?this.getFieldName():
					ef.getAlias()+"."+this.getFieldName();
				//如果user不是管理员用户，修改filter
				if(!"-1".equals(user.getType())){
					//增加过滤条件
					ef.addFilter(filedName, Op.LIKE, user.getAreaCode());
				}
			}
		}
		// Returns true in every case so that a chain goes on to the next interceptor.
		return true;
	}
	
	/**
	 * 判断是否可以进行过滤：除在父类进行判断外，再判断当前线程是否设置了拒绝数据访问控制标记，以及实体的数据访问控制注解
	 * @param entityClass
	 * @param fieldName
	 * @return
	 */
	@Override
	protected boolean isCanIntercept(Class entityClass,String fieldName){
		boolean isCanIntercept = false;
		//若当前线程设置了拒绝数据访问控制标记，则不启用地域权限过滤功能
		if(ThreadLocalContext.getAttribute("refuse_data_access")!=null||
				ThreadLocalContext.getAttribute("refuse_data_access_areacode")!=null){
			// Returns before the base-class lookup, so a thread carrying a refuse marker never
			// adds an entry to the shared cache.
			return isCanIntercept;
		}
		
		isCanIntercept =  super.isCanIntercept(entityClass, fieldName);
		if(isCanIntercept){
			//判断当前实体对象是否可以进行数据访问控制
			Annotation aluation = entityClass.getAnnotation(DataAccessControlAble.class);
			DataAccessControlAble dcaa = null;
			if(aluation!= null){
				//取得改实体对象的注解
				dcaa = (DataAccessControlAble) aluation;
				//改实体对象为可控制类型，且控制类型为按地域控制
				if(dcaa.controlAble() && 
						(dcaa.controlType() == AccessControlType.AREA_CODE||
						dcaa.controlType() == AccessControlType.ALL)){
					isCanIntercept = true;
				} else {
					//如果不能控制，则标记为不能控制
					isCanIntercept = false;
					// Caching FALSE makes every later base-class lookup for this class return
					// false at once.
					cacheClassMap.put(entityClass,Boolean.FALSE);
				}
			}
		}
		return isCanIntercept;
	}
}
