package com.dc.base.aop;

import java.io.Serializable;
import java.util.Date;

/** 
 * 操作日志接口
 */
public interface IOperateLog {
	/**
	 * Callers fill an operation log record through these setters.
	 */
	void setEntityClass(String className);
	void setEntityId(Serializable id);
	void setOperateTime(Date date);
	void setOperateType(String type);
	void setOperatorId(Serializable userId);
	void setOperatorType(String type);
	
}
