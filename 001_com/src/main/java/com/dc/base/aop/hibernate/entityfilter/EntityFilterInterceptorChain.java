/*
 * Runs each configured interceptor in list order on the same EntityFilter, stops at the first one
 * that returns false, and always reports true itself.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IEntityFilterInterceptor;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * 数据访问拦截器链
 */
public class EntityFilterInterceptorChain implements IEntityFilterInterceptor {
	private static final Log LOG = LogFactory.getLog(EntityFilterInterceptorChain.class);
	
	private List<IEntityFilterInterceptor> chain;

	/**
	 * @param chain the chain to set
	 */
	@Required
	public void setChain(List<IEntityFilterInterceptor> chain) {
		this.chain = chain;
	}

	/* 
	 * 对EntityFilter对象进行处理
	 */
	@Override
	public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {
		// An exception from any interceptor ends the loop and is only logged; conditions already
		// added by earlier interceptors stay on the filter.
		try {
			//循环处理每个配置的filter
			for(IEntityFilterInterceptor interceptor : this.chain){
				//如果返回为false，则不再进行后续的处理
				if(!interceptor.doDataAccessIntercept(ef, entityClass)){
					break;
				}
			}
		} catch (Exception e) {
			//不向上传递异常
			//若有异常则不进行过滤动作
			LOG.error("对EntityFilter进行处理过程中发生了异常!", e);
		}
		return true;
	}
}
