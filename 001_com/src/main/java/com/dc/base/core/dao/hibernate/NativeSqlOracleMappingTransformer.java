/*
 * Builds one bean per native SQL row through reflection. For each column it looks up a matching
 * declared field and converts the value to the field's type. It sets the value through BeanUtils
 * and leaves the list of beans as produced.
 */
package com.dc.base.core.dao.hibernate;

import com.dc.base.util.BeanUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.transform.ResultTransformer;

/**
 * Maps native SQL rows onto new T beans. A column alias matches a field whose name equals it
 * ignoring case and underscores (USER_NAME fills userName); other columns are skipped.
 */
public class NativeSqlOracleMappingTransformer<T> implements ResultTransformer {

	private static final long serialVersionUID = 1L;

	private final Class<T> resultClass;

	public NativeSqlOracleMappingTransformer(Class<T> resultClass) {
		this.resultClass = resultClass;
	}

	@Override
	public Object transformTuple(Object[] tuple, String[] aliases) {
		try {
			// The result class needs an accessible no-argument constructor. Any failure here or
			// while setting a field becomes a HibernateException naming the class.
			T bean = resultClass.newInstance();
			for (int i = 0; i < aliases.length; i++) {
				Field field = findField(aliases[i]);
				// A null column or an unmatched alias is skipped, so the field keeps its default
				// value.
				if (field != null && tuple[i] != null) {
					BeanUtils.setFieldValue(bean, field.getName(), convert(field.getType(), tuple[i]));
				}
			}
			return bean;
		} catch (Exception e) {
			throw new HibernateException("Could not map a row to " + resultClass.getName(), e);
		}
	}

	private Field findField(String alias) {
		// Only fields declared on resultClass itself are searched, not inherited ones. The first
		// match wins, and the scan is repeated for every column of every row.
		String key = alias.replace("_", "");
		for (Field f : resultClass.getDeclaredFields()) {
			if (f.getName().replace("_", "").equalsIgnoreCase(key)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * A String field takes any value's toString. A Number is narrowed or widened to the field's
	 * numeric type; for example, a BigDecimal 5 becomes long 5 for a long field. Anything else
	 * passes through unchanged.
	 */
	private static Object convert(Class<?> type, Object value) {
		if (type == String.class) {
			return value.toString();
		}
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Long.class || type == long.class) {
				return n.longValue();
			} else if (type == Integer.class || type == int.class) {
				return n.intValue();
			} else if (type == Double.class || type == double.class) {
				return n.doubleValue();
			} else if (type == Float.class || type == float.class) {
				return n.floatValue();
			} else if (type == Short.class || type == short.class) {
				return n.shortValue();
			} else if (type == BigDecimal.class) {
				// Building from toString keeps the digits as printed rather than a binary double
				// expansion.
				return new BigDecimal(n.toString());
			}
		}
		return value;
	}

	@Override
	public List transformList(List collection) {
		return collection;
	}
}
