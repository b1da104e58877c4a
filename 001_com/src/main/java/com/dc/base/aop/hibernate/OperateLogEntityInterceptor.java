/*
 * Writes an operation log for entities on insert, update and delete: one header record, plus on
 * insert and update one detail record per changed field. This runs after the parent chain has
 * filled defaults and audit fields. Which fields are logged comes from OperateLogAnnotation on the
 * entity class or on its declared fields; each class is scanned once and cached in _historyFields
 * as three lists, for delete, insert and update. The log and detail classes are named by strings,
 * created by reflection and saved through the current session of the injected SessionFactory.
 * Errors are caught and logged, so the entity operation itself goes on.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.annotation.LogType;
import com.dc.base.annotation.OperateLogAnnotation;
import com.dc.base.aop.IOperateLog;
import com.dc.base.aop.IOperateLogDetail;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.ClassUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.hibernate.proxy.HibernateProxyHelper;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Required;

public class OperateLogEntityInterceptor extends InsertDataInterceptor {
	private static final Log logger = LogFactory.getLog(OperateLogEntityInterceptor.class);

	/**
	 * Pairs a field name with that field's own annotation; the annotation is null when the field
	 * is logged only through the class-level annotation.
	 */
	private static class LogEntry {
		String fieldName;
		OperateLogAnnotation operateLogAnnotation;

		public LogEntry(String fieldName, OperateLogAnnotation operateLogAnnotation) {
			this.fieldName = fieldName;
			this.operateLogAnnotation = operateLogAnnotation;
		}
	}

	/**
	 * Cache keyed by entity class; each value holds lists at index 0 for delete, 1 for insert and
	 * 2 for update. Each map call is synchronized, but the check and the put in getHistoryFields
	 * are separate calls, so two threads may both scan a class and store equal lists.
	 */
	private static Map<Class, List<LogEntry>[]> _historyFields = Collections.synchronizedMap(new HashMap<Class, List<LogEntry>[]>());
	/**
	 * Operator id written when the logged-in user has no user id.
	 */
	public static final Long DEFAULT_SYS_ID = Long.MAX_VALUE;
	private SessionFactory sessionFactory = null;
	private String operateLogClass = null;
	private String operateLogDetailClass = null;

	@Required
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setOperateLogClass(String operateLogClass) {
		this.operateLogClass = operateLogClass;
	}

	public void setOperateLogDetailClass(String operateLogDetailClass) {
		this.operateLogDetailClass = operateLogDetailClass;
	}

	@Override
	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		boolean result = 	super.onFlushDirty(entity,id,currentState,previousState,propertyNames,types);
		boolean modify = false;
		try {
			modify = this.internalHandleEntity(entity, id, currentState, previousState, propertyNames, types,
					LogType.WHEN_UPDATE);
		} catch (Throwable ex) {
			logger.error("Do save BusinessLog for onFlushDirty faild!", ex);
		}
		// internalHandleEntity returns false on every path, so the result here is effectively the
		// parent's.
		return result || modify;
	}

	@Override
	public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames,
			Type[] types) {
		super.onDelete(entity,id,state,propertyNames,types);
		try {
			// On delete there is no current state; the state being removed is passed as the
			// previous state.
			internalHandleEntity(entity, id, null, state, propertyNames, types, LogType.WHEN_DELETE);
		} catch (Throwable ex) {
			logger.error("Do save BusinessLog for onDelete faild!", ex);
		}
	}

	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames,
			Type[] types) {
		boolean result = super.onSave(entity,id,state,propertyNames,types);
		boolean modify = false;
		try {
			// On insert there is no previous state, so every logged field compares its new value
			// against null.
			modify = internalHandleEntity(entity, id, state, null, propertyNames, types, LogType.WHEN_INSERT);
		} catch (Throwable ex) {
			logger.error("Do save BusinessLog for onSave faild!", ex);
		}
		return result || modify;
	}

	// 得到实体字段对应的日志字段(可能为空)
	private static LogEntry getLogEntry(List<LogEntry> list, String fieldName) {
		LogEntry result = null;

		for (LogEntry entry : list) {
			if (StringUtils.equals(entry.fieldName, fieldName)) {
				result = entry;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns false without logging when no user is logged in or the thread attribute
	 * refuse_data_record is set. Otherwise it builds the header from the entity's real class, the
	 * operation type, the operator and the id. For delete it saves only the header; for insert and
	 * update it adds one detail for each changed, logged field.
	 */
	private boolean internalHandleEntity(Object entity, Serializable id, Object[] currentState,
			Object[] previousState, String[] propertyNames, Type[] types, LogType logType) {
		// 判断是否要记录日志
		if (SpringSecurityUtils.getUser() == null
				|| ThreadLocalContext.getAttribute("refuse_data_record") != null) {
			return false;
		}
		boolean result = false;
		// 得到entity需要记录的字段
		Class clazz = HibernateProxyHelper.getClassWithoutInitializingProxy(entity);
		List<LogEntry> fieldList = getHistoryFields(clazz, logType);
		if (fieldList.size() > 0) {
			// 创建一条基础数据操作日志
			IOperateLog businessLog  = createOperateLog();
			businessLog.setOperateTime(new Date());
			businessLog.setEntityClass(clazz.getCanonicalName());
			businessLog.setOperateType(logType.toString());
			businessLog
					.setOperatorId(SpringSecurityUtils.getUserId() != null ? SpringSecurityUtils.getUserId() : DEFAULT_SYS_ID);
			businessLog.setOperatorType(
					SpringSecurityUtils.getUser() != null ? SpringSecurityUtils.getUser().getType() : null);
			businessLog.setEntityId(id);
			// 保存日志，如果是删除
			if (logType == LogType.WHEN_DELETE) {
				sessionFactory.getCurrentSession().save(businessLog);
				sessionFactory.getCurrentSession().flush();
			} else {
				// 不是删除则具体记录每个字段的变化
				List<IOperateLogDetail> listDetail = new ArrayList<IOperateLogDetail>();
				String propertyName;
				Object o;
				Object previousValue;
				for (int i = 0; i < propertyNames.length; i++) {
					propertyName = propertyNames[i];
					LogEntry logEntry = getLogEntry(fieldList, propertyName);
					if (logEntry != null) {
						o = currentState == null ? null : currentState[i];
						previousValue = previousState == null ? null : previousState[i];
						if (logEntry.operateLogAnnotation != null) {
							// 取出对应属性值
							String property = logEntry.operateLogAnnotation.property();
							// Replaces both values with the named property of each value, read as
							// a string; on any exception both become null, which drops the field
							// from the log.
							if (!StringUtils.isBlank(property)) {
								try {
									o = BeanUtils.getProperty(o, property);
									previousValue = BeanUtils.getProperty(previousValue, property);
								} catch (Exception ex) {
									o = null;
									previousValue = null;
								}
							}
						}
						// Logs when at least one value is non-null, the two differ, and a blank
						// value is not paired with null. For example, null to "" is skipped, "a"
						// to "" is logged, "a" to "a" is skipped, and 5 to 6 is logged.
						if ((o != null || previousValue != null) && (o == null || !o.equals(previousValue))
								&& (previousValue == null || !previousValue.equals(o)) && (o == null
										|| !StringUtils.isBlank(o.toString()) || previousValue != null)
								&& (previousValue == null
										|| !StringUtils.isBlank(previousValue.toString()) || o != null)) {
							result = true;
							IOperateLogDetail businessLogDetail = createOperateLogDetail();
							businessLogDetail.setOperateLog(businessLog);
							businessLogDetail.setFieldName(propertyName);
							if (o != null) {
								businessLogDetail.setNewValue(o.toString());
							}
							if (previousValue != null) {
								businessLogDetail.setOldValue(previousValue.toString());
							}
							if (o != null) {
								businessLogDetail.setFieldType(o.getClass().getSimpleName());
							}
							// When both values exist, the field type is taken from the previous
							// value, because this assignment overwrites the one above.
							if (previousValue != null) {
								businessLogDetail.setFieldType(previousValue.getClass().getSimpleName());
							}
							listDetail.add(businessLogDetail);
						}
					}
				}
				// The log is saved only if at least one detail exists. Log and details are flushed
				// inside this callback, except on update: that callback runs inside a flush, which
				// would start again for the still dirty entity.
				if (result) {
					sessionFactory.getCurrentSession().save(businessLog);
					for(IOperateLogDetail businessLogDetail : listDetail){
						sessionFactory.getCurrentSession().save(businessLogDetail);
					}
					if (logType != LogType.WHEN_UPDATE)
						sessionFactory.getCurrentSession().flush();
				}
			}
		}
		// 日志写入不修改实体状态
		return false;
	}

	/**
	 * Maps the log type to a list index; WHEN_ALL, WHEN_NONE and any other type fall to index 0,
	 * the delete list.
	 */
	private static List<LogEntry> getHistoryFields(Class clazz, LogType logType) {
		int logTypeIndex = 0;
		List<LogEntry> deleteFieldList = new ArrayList<LogEntry>();
		List<LogEntry> insertFieldList = new ArrayList<LogEntry>();
		List<LogEntry> updateFieldList = new ArrayList<LogEntry>();
		switch (logType) {
		case WHEN_DELETE:
			logTypeIndex = 0;
			break;
		case WHEN_INSERT:
			logTypeIndex = 1;
			break;
		case WHEN_UPDATE:
			logTypeIndex = 2;
			break;
		default:
			logTypeIndex = 0;
			break;
		}
		if (!_historyFields.containsKey(clazz)) {
			// 记录实体的哪些字段在删除,插入或修改时需要记录
			OperateLogAnnotation classBusinessLog = (OperateLogAnnotation) clazz
					.getAnnotation(OperateLogAnnotation.class);
			// getDeclaredFields skips inherited fields, so properties declared on a superclass are
			// never logged.
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				OperateLogAnnotation businessLog = field
						.getAnnotation(OperateLogAnnotation.class);
				// A field's own annotation overrides the class annotation; with neither, the field
				// has no log types and is skipped.
				LogType[] logTypes;
				if (businessLog != null) {
					logTypes = businessLog.logType();
				} else if (classBusinessLog != null) {
					logTypes = classBusinessLog.logType();
				} else {
					logTypes = new LogType[] {};
				}
				List<LogType> logTypeList = Arrays.asList(logTypes);
				// A field qualifies when it has log types, none of them is WHEN_NONE, and either
				// ClassUtils.isSimpleType accepts its type or its own annotation names a property.
				// For example, a non-simple field covered only by the class annotation is skipped.
				if (logTypes.length > 0 && !logTypeList.contains(LogType.WHEN_NONE) && (ClassUtils.isSimpleType(field.getType())
						|| (!ClassUtils.isSimpleType(field.getType()) && businessLog != null
								&& !StringUtils.isBlank(businessLog.property())))) {
					boolean all = logTypeList.contains(LogType.WHEN_ALL);
					if (logTypeList.contains(LogType.WHEN_DELETE) || all) {
						deleteFieldList.add(new LogEntry(field.getName(), businessLog));
					}
					if (logTypeList.contains(LogType.WHEN_INSERT) || all) {
						insertFieldList.add(new LogEntry(field.getName(), businessLog));
					}
					if (logTypeList.contains(LogType.WHEN_UPDATE) || all) {
						updateFieldList.add(new LogEntry(field.getName(), businessLog));
					}
				}
			}
			// The lists are cached even when empty, so an unannotated class is scanned only once.
			_historyFields.put(clazz, new List[] { deleteFieldList, insertFieldList, updateFieldList });
		}
		return _historyFields.get(clazz)[logTypeIndex];
	}


	/**
	 * Instantiates operateLogClass through its no-argument constructor; on failure it logs the
	 * error and returns null. It is protected so subclasses can override how logs are created.
	 */
	protected IOperateLog createOperateLog() {
		IOperateLog businessLog = null;
		try {
			businessLog = (IOperateLog) Class.forName(this.operateLogClass).newInstance();
		} catch (Exception ex) {
			logger.error("Can't initial bussinessLogClasses!", ex);
		}
		return businessLog;
	}

	/**
	 * Same as createOperateLog, for operateLogDetailClass.
	 */
	protected IOperateLogDetail createOperateLogDetail() {
		IOperateLogDetail businessLogDetail = null;
		try {
			businessLogDetail =  (IOperateLogDetail) Class.forName(this.operateLogDetailClass).newInstance();
		} catch (Exception ex) {
			logger.error("Can't initial bussinessLogDetailClasses!", ex);
		}
		return businessLogDetail;
	}

}
