/*
 * One changed field of an operate log, with old and new values as text and a many-to-one link to
 * its OpLog.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.aop.IOperateLog;
import com.dc.base.aop.IOperateLogDetail;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/** Test operate-log detail entity. */
@Entity
public class OpLogDetail implements IOperateLogDetail {
	@Id
	@GeneratedValue
	Long id;
	String fieldName;
	String fieldType;
	String newValue;
	String oldValue;
	@ManyToOne
	OpLog operateLog;

	public void setFieldName(String name) { fieldName = name; }
	public void setFieldType(String type) { fieldType = type; }
	public void setNewValue(String value) { newValue = value; }
	public void setOldValue(String value) { oldValue = value; }
	/**
	 * The cast means only OpLog instances can be attached; any other IOperateLog throws
	 * ClassCastException.
	 */
	public void setOperateLog(IOperateLog log) { operateLog = (OpLog) log; }
}
