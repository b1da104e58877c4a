/*
 * Fills default values into null properties of an entity while Hibernate saves it, after the
 * parent class has stamped the creator and creation time. It walks the property names, matching
 * them without regard to case. The delete marker gets a fixed string. The tenant, department, org
 * code and area code are copied from the logged-in user, when there is one. Returning true tells
 * Hibernate that the state array was changed.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.security.SpringSecurityUtils;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.Type;

public class InsertDataInterceptor extends RecordOperateInterceptor {
	 /**
	  * Property name of the logical-delete marker, compared case-insensitively against Hibernate's
	  * property names.
	  */
	 public static final String IS_DELETE = "isDelete";// 逻辑删除标识

	 private static final Log logger = LogFactory.getLog(InsertDataInterceptor.class);
	 /**
	  * Defaults to true; when false, onSave returns only what the parent reported and fills
	  * nothing.
	  */
	 protected boolean insertDataInterceptor = true;

	 public void setInsertDataInterceptor(boolean insertDataInterceptor) {
	        this.insertDataInterceptor = insertDataInterceptor;
	    }
	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
		boolean result = super.onSave(entity, id, state, propertyNames, types);
		if(insertDataInterceptor){
			boolean modify = false;
			try {
				 for (int i = 0; i < propertyNames.length; ++i) {
					 //初始化逻辑删除字段IS_DELETE，tenantId，dataDepartId，dataOrgcode，areaCode
						if (IS_DELETE.equalsIgnoreCase(propertyNames[i]) && state[i] == null) {
							// Only a null value is replaced, so an entity saved with its own
							// marker keeps it.
							state[i] = "9901";
							modify = true;				
						} else if ("tenantId".equalsIgnoreCase(propertyNames[i]) && state[i] == null) {
							if (SpringSecurityUtils.getUser()!= null) {
								// tenantId and dataDepartId are both filled from the same user org
								// id.
								Long tenantId = SpringSecurityUtils.getUser().getOrgId();
								if(tenantId != null){
									state[i] = tenantId;
									modify = true;
								}
							}							
						}else if ("dataDepartId".equalsIgnoreCase(propertyNames[i]) && state[i] == null) {
							if (SpringSecurityUtils.getUser()!= null) {
								Long orgid = SpringSecurityUtils.getUser().getOrgId();
								if(orgid != null){
									state[i] = orgid;
									modify = true;
								}
							}
						}else if ("dataOrgcode".equalsIgnoreCase(propertyNames[i]) && state[i] == null) {
							if (SpringSecurityUtils.getUser()!= null) {
								String orgcode = SpringSecurityUtils.getUser().getOrgCode();
								if(orgcode != null){
									// Keeps the first six characters; a code shorter than six
									// throws, which the catch below logs, and the loop stops there
									// while earlier fills and modify remain.
									state[i] = orgcode.substring(0, 6);
									modify = true;
								}
							}
						} else if ("areaCode".equalsIgnoreCase(propertyNames[i])
								&& state[i] == null) {
							if (SpringSecurityUtils.getUser() != null) {
								String areaCode = SpringSecurityUtils.getUser().getAreaCode();
								if (areaCode != null) {
									state[i] = areaCode;
									modify = true;
								}
							}
				 }
				 }
			} catch (Throwable ex) {
				logger.info("Do save Entity Log for insert faild!", ex);			
			}
			// True if either the parent or this loop changed the state array.
			result = modify ? true : result;
		
		}
		return result;
	}

}
