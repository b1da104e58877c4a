/*
 * Operate-log row that the logging code fills through IOperateLog setters; ids arrive as
 * Serializable and are stored as text.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.aop.IOperateLog;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** Test operate-log entity. */
@Entity
public class OpLog implements IOperateLog {
	@Id
	@GeneratedValue
	Long id;
	String entityClass;
	String entityId;
	Date operateTime;
	String operateType;
	String operatorId;
	String operatorType;

	public void setEntityClass(String className) { entityClass = className; }
	/**
	 * String.valueOf turns 9L into "9", the operatorId the test reads back; a null id becomes the
	 * text "null".
	 */
	public void setEntityId(Serializable id) { entityId = String.valueOf(id); }
	public void setOperateTime(Date date) { operateTime = date; }
	public void setOperateType(String type) { operateType = type; }
	public void setOperatorId(Serializable userId) { operatorId = String.valueOf(userId); }
	public void setOperatorType(String type) { operatorType = type; }
}
