package com.dc.base.aop;

/** 
 * 
 * 操作日志明细接口
 */
public interface IOperateLogDetail {
	void setFieldName(String name);
	void setFieldType(String type);
	void setNewValue(String newValue);
	void setOldValue(String oldValue);
	/**
	 * Links this field-level change to its parent operation log.
	 */
	void setOperateLog(IOperateLog log);
}
