/*
 * Stamps audit fields into Hibernate's state arrays. On save it sets creatorId and createTime; on
 * flush of a dirty entity it sets lastModifyId and lastModifyTime. Property names are matched
 * without regard to case. Each callback returns true when it touched a matched field, so Hibernate
 * uses the changed array. The recordOperateInterceptor flag turns both callbacks off.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.security.SpringSecurityUtils;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

public class RecordOperateInterceptor extends EmptyInterceptor {

	private static final Log logger = LogFactory.getLog(RecordOperateInterceptor.class);
	/**
	 * Defaults to true; when false, both callbacks return false without touching the state.
	 */
	private boolean recordOperateInterceptor = true;

	public void setRecordOperateInterceptor(boolean recordOperateInterceptor) {
		this.recordOperateInterceptor = recordOperateInterceptor;
	}

	@Override
	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState,
			Object[] previousState, String[] propertyNames, Type[] types) {
		boolean result = false;
		if(!recordOperateInterceptor){
			return result;
		}
		try {
			 for (int i = 0; i < propertyNames.length; ++i) {
				 	if ("lastModifyId".equalsIgnoreCase(propertyNames[i])) {
				 		// Without a logged-in user, the method returns false at once, and
				 		// properties later in the array are not visited.
				 		if (SpringSecurityUtils.getUser() == null) {
	                        return false;
	                	}
	                    result = true;
	                    if(SpringSecurityUtils.getUserId() != null){
	                    	// The user id is turned into a long through toString; a non-numeric id
	                    	// throws, and the catch below logs it. A null id leaves the field
	                    	// unchanged, but the result stays true.
	                    	currentState[i] = Long.parseLong(SpringSecurityUtils.getUserId().toString());
	                    }
				 	}else if ("lastModifyTime".equalsIgnoreCase(propertyNames[i])) {
				 		result = true;
				 		// Always overwritten with the current time, even if the entity already
				 		// holds a value.
				 		currentState[i] = new Date();
				 	}
			 }
			
		} catch (Throwable ex) {
			logger.info("Do save Entity Log for update faild!", ex);
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) {
		boolean result = false;
		if(!recordOperateInterceptor){
			return result;
		}
		try {
			 for (int i = 0; i < propertyNames.length; ++i) {
				 	if ("creatorId".equalsIgnoreCase(propertyNames[i])) {
                	if (SpringSecurityUtils.getUser() == null) {
                    	return false;
                	}else if(SpringSecurityUtils.getUserId() != null){
                		// creatorId is overwritten whenever a user id exists, while createTime
                		// below keeps any value already set.
                		state[i] = Long.parseLong(SpringSecurityUtils.getUserId().toString());
                	}
                	result = true;
				 	}else if ("createTime".equalsIgnoreCase(propertyNames[i])) {
				 		if(state[i]==null){
				 			state[i] = new Date();
				 		}
				 		result = true;
				 	}
			 }
			
		} catch (Throwable ex) {
			logger.info("Do save Entity Log for insert faild!", ex);
			ex.printStackTrace();
		}
		return result;
	}

}
