/*
 * Before-advice that records in ThreadLocalContext, under CURRENT_DATASOURCE, whether the current
 * call should use the READ or WRITE data source, based on the method's @Transactional.
 */
package com.dc.base.aop;

import com.dc.base.util.ThreadLocalContext;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 根据方法是否有@Transactional设置用于
 * 动态数据源的当前数据源。在动态数据源中判断读写分离
 *
 */
public class ReadWriteDataSourceAspect implements MethodBeforeAdvice {

	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		String value = (String) ThreadLocalContext.getAttribute("CURRENT_DATASOURCE");
		Transactional trans = method.getAnnotation(Transactional.class);
		// The value is kept only when one is already set and the method is @Transactional without
		// REQUIRES_NEW. For example, an outer WRITE value stays WRITE for a nested readOnly
		// REQUIRED method, while a method without @Transactional resets it to READ.
		if(!StringUtils.isNotEmpty(value) || trans == null
				|| Propagation.REQUIRES_NEW == trans.propagation()) {
			ThreadLocalContext.setAttribute("CURRENT_DATASOURCE", 
						(trans == null || trans.readOnly()) ? "READ" : "WRITE");
		}
	}

}
