/*
 * Reflection helpers that read, write and copy bean properties. getValue and setFieldValue first
 * try a public getX or setX method, then fall back to the field declared on the object's runtime
 * class. Before writing, setFieldValue runs the incoming value through convertValue when
 * ClassUtils treats the field type as simple. convertValue turns strings into numbers, booleans or
 * dates for a target type. copyProperties uses the commons-beanutils property layer to copy
 * properties with the same name between two beans, and sends Date targets through convertValue as
 * well.
 */
package com.dc.base.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BeanUtils {
	private static final Log LOG = LogFactory.getLog(BeanUtils.class);

	private BeanUtils() {
	}

	/**
	 * 获取一个对象引用中的属性值
	 * 
	 * @param target
	 *            属性值所在对象
	 * @param fName
	 *            属性名称
	 * @return 属性值
	 * @throws NoSuchFieldException
	 */
	public static Object getValue(Object target, String fName)
			throws NoSuchFieldException {
		Object result = null;
		// A null target, or a name that StringUtils treats as null, yields null without any
		// lookup.
		if (target == null || StringUtils.isNullString(fName)) {
			return null;
		}
		// An array-style name such as userPo[] is cut down to userPo, so the getter looked for is
		// getUserPo.
		if (fName.endsWith("[]")) {// 去除类似于userPo[]的后缀
			fName = fName.substring(0, fName.length() - 2);
		}
		// 首先采用调用属性的get方法
		try {
			Class clazz = target.getClass();
			// getMethod finds only public methods, including inherited ones; a missing getter or a
			// failing invocation drops into the catch below.
			Method method = clazz.getMethod("get"
					+ StringUtils.upperFirstChar(fName));
			// 处理非public类型
			if (!Modifier.isPublic(method.getModifiers())) {
				method.setAccessible(true);
			}
			result = method.invoke(target);
		} catch (Exception ex) {
			// The fallback looks only at fields declared on the runtime class itself, so an
			// inherited field makes getDeclaredField throw NoSuchFieldException out of this
			// method; a failed read is only logged and leaves result null.
			LOG.debug("there is no get method for" + fName, ex);
			// 再采用直接取字段的方法
			Field field = target.getClass().getDeclaredField(fName);
			try {
				if (!Modifier.isPublic(field.getModifiers())) {
					field.setAccessible(true);
				}
				result = field.get(target);
			} catch (Exception fe) {
				LOG.debug("get value faild", fe);
			}
		}
		return result;
	}

	/**
	 * 设置属性值
	 * 
	 * @param target
	 *            属性所在对象
	 * @param fName
	 *            属性名称
	 * @param fValue
	 *            属性值
	 * @throws NoSuchFieldException
	 */
	public static void setFieldValue(Object target, String fName, Object fValue)
			throws NoSuchFieldException {
		if (target == null || StringUtils.isNullString(fName)) {
			return;
		}
		if (fName.endsWith("[]")) {// 去除类似于userPo[]的后缀
			fName = fName.substring(0, fName.length() - 2);
		}
		// The field is resolved before any setter is tried, so a name not declared on the runtime
		// class throws NoSuchFieldException even when a setter exists; the field's type also picks
		// the setter overload.
		Field field = target.getClass().getDeclaredField(fName);
		Class fType = field.getType();
		// Only types ClassUtils calls simple are converted, e.g. the string "42" for an int field
		// becomes Integer 42; other values are passed as they are.
		if (fValue != null && ClassUtils.isSimpleType(fType)) {
			fValue = convertValue(fType, fValue);
		}
		// 首先采用调用属性的set方法
		try {
			Class clazz = target.getClass();
			// The setter must take exactly the field's type; any lookup or invocation failure
			// falls back to writing the field directly, and a failure there is only logged.
			Method method = clazz.getMethod(
					"set" + StringUtils.upperFirstChar(fName), fType);
			if (!Modifier.isPublic(method.getModifiers())) {
				method.setAccessible(true);
			}
			method.invoke(target, fValue);
		} catch (Exception ex) {
			LOG.debug("there is no set method for" + ex);
			// 再采用直接设置字段的方法
			try {
				if (!Modifier.isPublic(field.getModifiers())) {
					field.setAccessible(true);
				}
				field.set(target, fValue);
			} catch (Exception fe) {
				LOG.debug("set value faild", fe);
			}
		}
	}

	/**
	 * 转换字段类型与值类型不一致
	 * <p>
	 * 
	 * @param targetType
	 *            转换类型
	 * @param value
	 *            字段值
	 * @return 转化后的值
	 * 
	 */
	public static Object convertValue(Class targetType, Object value) {
		Object ret;
		if (value == null) {
			return null;
		}
		// Each numeric branch returns a value already of the wrapper type unchanged, parses its
		// toString when the matching StringUtils check accepts it, and otherwise returns the input
		// untouched, e.g. "12" becomes Integer 12 but "abc" stays the String "abc".
		if (int.class.isAssignableFrom(targetType)
				|| Integer.class.isAssignableFrom(targetType)) {
			if (value.getClass().isAssignableFrom(int.class)
					|| value instanceof Integer) {
				return value;
			}
			if (StringUtils.isInteger(value.toString())) {
				ret = Integer.parseInt(value.toString());
				return ret;
			} else {
				return value;
			}
		} else if (short.class.isAssignableFrom(targetType)
				|| Short.class.isAssignableFrom(targetType)) {
			if (value.getClass().isAssignableFrom(short.class)
					|| value instanceof Short) {
				return value;
			}
			if (StringUtils.isShort(value.toString())) {
				ret = Short.parseShort(value.toString());
				return ret;
			} else {
				return value;
			}
		} else if (long.class.isAssignableFrom(targetType)
				|| Long.class.isAssignableFrom(targetType)) {
			if (value.getClass().isAssignableFrom(long.class)
					|| value instanceof Long) {
				return value;
			}
			if (StringUtils.isLong(value.toString())) {
				ret = Long.parseLong(value.toString());
				return ret;
			} else {
				return value;
			}
		} else if (double.class.isAssignableFrom(targetType)
				|| Double.class.isAssignableFrom(targetType)) {
			if (value.getClass().isAssignableFrom(double.class)
					|| value instanceof Double) {
				return value;
			}
			if (StringUtils.isDouble(value.toString())) {
				ret = Double.parseDouble(value.toString());
				return ret;
			} else {
				return value;
			}
		} else if (float.class.isAssignableFrom(targetType)
				|| Float.class.isAssignableFrom(targetType)) {
			if (value.getClass().isAssignableFrom(float.class)
					|| value instanceof Float) {
				return value;
			}
			if (StringUtils.isFloat(value.toString())) {
				ret = Float.parseFloat(value.toString());
				return ret;
			} else {
				return value;
			}
		} else if (boolean.class.isAssignableFrom(targetType)
				|| Boolean.class.isAssignableFrom(targetType)) {
			if (value.getClass().isAssignableFrom(boolean.class)
					|| value instanceof Boolean) {
				return value;
			}
			// Any text other than "true" in any letter case, such as "yes" or "1", becomes false.
			if ("true".equalsIgnoreCase(value.toString())) {
				return true;
			} else {
				return false;
			}
		} else if (Date.class.isAssignableFrom(targetType)) {
			if (value instanceof Date) {
				return value;
			}
			// Patterns are tried from most to least detailed, so a value with seconds is parsed in
			// full and a date-only value falls through to the last pattern; if none matches, the
			// result is null, unlike the numeric branches.
			ret = DcDateUtils.toDate(value.toString(), "yyyy-MM-dd HH:mm:ss");
			if (ret == null) {
				ret = DcDateUtils.toDate(value.toString(), "yyyy-MM-dd HH:mm");
			}
			if (ret == null) {
				ret = DcDateUtils.toDate(value.toString(), "yyyy-MM-dd");
			}
			return ret;
		}
		// Target types with no branch, such as String, get the value back unchanged.
		return value;
	}

	/**
	 * 复制符合条件的属性
	 * 
	 * @param dest
	 *            目的bean
	 * @param orig
	 *            源bean
	 * 
	 */
	public static void copyProperties(Object dest, Object orig) {
		if (dest == null) {
			throw new IllegalArgumentException("No destination bean specified");
		}
		if (orig == null) {
			throw new IllegalArgumentException("No origin bean specified");
		}
		// Properties are found and accessed through the shared commons-beanutils instance; a
		// source property is copied only if the destination has a writable property of the same
		// name.
		PropertyUtilsBean pub = BeanUtilsBean.getInstance().getPropertyUtils();
		PropertyDescriptor[] origDescriptors = pub.getPropertyDescriptors(orig);
		for (int i = 0; i < origDescriptors.length; i++) {
			String name = origDescriptors[i].getName();
			if (pub.isReadable(orig, name) && pub.isWriteable(dest, name)) {
				try {
					Object value = null;
					Class targetClass = pub.getPropertyType(dest, name);
					Class origClass = pub.getPropertyType(orig, name);
					// A Date target always gets convertValue's result, so a String source is
					// parsed and an unparsable one becomes null and is skipped; a Date source
					// going into a non-Date target is skipped entirely.
					if (Date.class.isAssignableFrom(targetClass)) {
						value = convertValue(Date.class,
								pub.getSimpleProperty(orig, name));
					} else if (Date.class.isAssignableFrom(origClass)
							&& !Date.class.isAssignableFrom(targetClass)) {
						continue;
					} else {
						value = pub.getSimpleProperty(orig, name);
					}
					// Null values are never written, so the destination keeps its current value
					// wherever the source is null.
					if (value != null) {
						pub.setSimpleProperty(dest, name, value);
					}
				} catch (Exception e) {
					// A failure on one property is only logged at debug level, and the loop moves
					// on to the next property.
					if (LOG.isDebugEnabled()) {
						LOG.debug("Error writing to '" + name + "' on class '"
								+ dest.getClass() + "'", e);
					}
				}

			}
		}
	}
}
