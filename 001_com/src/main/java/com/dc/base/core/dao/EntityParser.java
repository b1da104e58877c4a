/*
 * Converts between request-style parameter maps and EntityFilter objects. parse(Map) reads keys
 * shaped filter_<name>[_<op>][_<type>], plus orderby and orderDirection. It converts each
 * non-blank String value to the named type and adds it, with its operator, to a fresh EntityFilter
 * held in the entityFilter field, which callers then read through getEntityFilter. parseBack turns
 * a filter back into such a map, so its keys can be fed to parse again, and parse(Object) builds a
 * filter from the @SearchFilter fields of a bean. Each parse replaces the field, so concurrent
 * parses on one instance overwrite each other's result.
 */
package com.dc.base.core.dao;

import com.dc.base.annotation.SearchFilter;
import com.dc.base.exception.FilterFormatNotValidException;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.ClassUtils;
import com.dc.base.util.DcDateUtils;
import com.dc.base.util.resources.MessageInfo;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityParser {
	private static final Log LOG = LogFactory.getLog(EntityParser.class);

	/**
	 * Result of the most recent parse, shared by both parse methods and the accessors.
	 */
	private EntityFilter entityFilter;

	/**
	 * 解析param,分析关键字，把格式转换成指定数据库接受的格式（eq,like,)
	 * 
	 * @param params
	 */
	public void parse(Map<String, Object> params) throws FilterFormatNotValidException {
		// A null map returns before the field is reset, so getEntityFilter still yields the
		// earlier filter, or a lazily made empty one.
		if (null == params)
			return;
		String orderBy = null;
		String orderDirection = null;
		Iterator<String> parser = params.keySet().iterator();
		entityFilter = new EntityFilter();

		while (parser.hasNext()) {
			String param = parser.next();
			// Every value must be a String; a blank value drops its key entirely, including
			// orderby and orderDirection.
			String value = (String) params.get(param);
			if (StringUtils.isBlank(value))
				continue;
			// Keys are split on underscores, e.g. filter_age_ge_int gives [filter, age, ge, int],
			// so the name segment itself cannot contain an underscore.
			String[] param_splitted = param.split("_");
			if (param_splitted.length == 0)
				return;
			if (param_splitted[0].equalsIgnoreCase("filter")) {// 过虑条件
				// Defaults are LIKE on a String, which is what a bare filter_<name> key gets.
				Op op = Op.LIKE;
				String filter = null;
				String filterType = "java.lang.String";
				if (param_splitted.length >= 2)
					filter = param_splitted[1];
				// Positions 2 and 3 may hold an operator token and a type token in either order;
				// unknown tokens are ignored and a later token of the same kind wins. Keys of more
				// than four parts skip this loop and keep the defaults.
				if (param_splitted.length == 3 || param_splitted.length == 4) {
					for (int i = 2; i < param_splitted.length; i++) {
						if (param_splitted[i].equalsIgnoreCase("llike"))
							op = Op.L_LIKE;
						else if (param_splitted[i].equalsIgnoreCase("lrlike"))
							op = Op.LR_LIKE;
						else if (param_splitted[i].equalsIgnoreCase("ge"))
							op = Op.GREATER_EQUAL;
						else if (param_splitted[i].equalsIgnoreCase("gt"))
							op = Op.GREATER_THAN;
						else if (param_splitted[i].equalsIgnoreCase("le"))
							op = Op.LESS_EQUAL;
						else if (param_splitted[i].equalsIgnoreCase("lt"))
							op = Op.LESS_THAN;
						else if (param_splitted[i].equalsIgnoreCase("eq"))
							op = Op.EQUAL;
						else if (param_splitted[i].equalsIgnoreCase("ne"))
							op = Op.NOT_EQUAL;
						else if (param_splitted[i].equalsIgnoreCase("bt"))
							op = Op.BETWEEN;
						else if (param_splitted[i].equalsIgnoreCase("in"))
							op = Op.IN;
						else if (param_splitted[i].equalsIgnoreCase("notin"))
							op = Op.NOT_IN;
						else if (param_splitted[i].equalsIgnoreCase("nvl"))
							op = Op.IS_NULL;

						// A token containing list or arr is kept whole, e.g. intlist, so that
						// valueToArr can read the element type from what remains after that word
						// is removed.
						if (param_splitted[i].equalsIgnoreCase("date")) {
							filterType = "Date";
						} else if (param_splitted[i].equalsIgnoreCase("datetime")) {
							filterType = "Calender";
						} else if (param_splitted[i].equalsIgnoreCase("int")) {
							filterType = "int";
						} else if (param_splitted[i].equalsIgnoreCase("long")) {
							filterType = "long";
						} else if (param_splitted[i].equalsIgnoreCase("double")) {
							filterType = "double";
						} else if (param_splitted[i].equalsIgnoreCase("float")) {
							filterType = "float";
						} else if (param_splitted[i].toLowerCase().contains("list")
								|| param_splitted[i].toLowerCase().contains("arr")) {
							filterType = param_splitted[i];
						}
					}
				}

				// This only logs; processing continues and the filter is still added below.
				if (param_splitted.length > 4 || param_splitted.length < 1)
					LOG.error("EntityFilter parse error!!", new FilterFormatNotValidException());

				// At most one of the following type branches matches filterType; a String value is
				// added unchanged.
				if (filterType.equals("java.lang.String"))
					entityFilter.addFilter(filter, op, value);
				// Values are accepted with day, minute or second precision.
				if (filterType.equals("Date")) {
					try {
						Date date = DcDateUtils.parseDate(value, new String[] { "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
								"yyyy-MM-dd HH:mm:ss" });
						if (date != null) {
							if (op == Op.LIKE)
								op = Op.EQUAL;
							// LIKE becomes EQUAL. Lower bounds are moved back to the start of the
							// day, e.g. a ge value with time 14:30 becomes 00:00:00 of that day;
							// upper bounds go through DcDateUtils.setToNight.
							if (op == Op.GREATER_EQUAL || op == Op.GREATER_THAN) {
								date.setHours(0);
								date.setMinutes(0);
								date.setSeconds(0);
							} else if (op == Op.LESS_EQUAL || op == Op.LESS_THAN) {
								date = DcDateUtils.setToNight(date);
							}
							entityFilter.addFilter(filter, op, date);
						}
					} catch (ParseException e) {
						// In every typed branch a conversion failure is only logged, with its own
						// message key such as MSG_01 here, and that filter is dropped; nothing is
						// rethrown.
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_01", new String[] { value })));
					}
				}
				// datetime keeps the parsed time and wraps it in a Calendar; unlike date, its
				// bounds are not adjusted.
				if (filterType.equals("Calender")) {
					Calendar cal = Calendar.getInstance();
					try {
						Date date = DcDateUtils.parseDate(value, new String[] { "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
								"yyyy-MM-dd HH:mm:ss" });
						cal.setTimeInMillis(date.getTime());
						if (op == Op.LIKE) {
							op = Op.EQUAL;
						}
						if (cal != null) {
							entityFilter.addFilter(filter, op, cal);
						}
					} catch (ParseException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_01", new String[] { value })));
					}
				}
				// Numeric types turn the default LIKE into EQUAL, since pattern matching on
				// numbers is not offered.
				if (filterType.equals("int")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}

					try {
						entityFilter.addFilter(filter, op, Integer.parseInt(value));
					} catch (NumberFormatException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_02", new String[] { value })));
					}
				}
				if (filterType.equals("long")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op, Long.parseLong(value));
					} catch (NumberFormatException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_03", new String[] { value })));
					}
				}
				if (filterType.equals("double")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op, Double.parseDouble(value));
					} catch (NumberFormatException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_06", new String[] { value })));
					}
				}
				if (filterType.equals("float")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op, Float.parseFloat(value));
					} catch (NumberFormatException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_07", new String[] { value })));
					}
				}
				// Collection types force IN unless notin was given. E.g. filter_id_intlist with
				// value 1,2,3 adds IN [1, 2, 3], while the arr form passes the same values as an
				// Object[].
				if (filterType.toLowerCase().contains("list")) {
					if (op != Op.NOT_IN)
						op = Op.IN;
					try {
						entityFilter.addFilter(filter, op, valueToArr(value, filterType.replace("list", "")));
					} catch (NumberFormatException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_04", new String[] { value })));
					}
				}
				if (filterType.toLowerCase().contains("arr")) {
					if (op != Op.NOT_IN)
						op = Op.IN;
					try {
						entityFilter.addFilter(filter, op, valueToArr(value, filterType.replace("arr", "")).toArray());
					} catch (NumberFormatException e) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(new MessageInfo("MSG_05", new String[] { value })));
					}
				}
			}
			// Order keys are matched case-insensitively and applied only after all keys are read,
			// so their place in the map does not matter.
			if (param.equalsIgnoreCase("orderby")) {
				orderBy = value;
			}
			if (param.equalsIgnoreCase("orderDirection")) {
				orderDirection = value;
			}
		}
		// Directions pair with columns by index, and missing ones are padded with null. E.g.
		// orderby a,b with orderDirection desc adds (a, desc) and then (b, null).
		if(orderBy!=null&&StringUtils.isNotBlank(orderBy)){
			String[] orderBys = orderBy.split(",");
			String[] orderDirections = orderDirection == null ? new String[0] : orderDirection.split(",");
			if(orderDirections.length<orderBys.length)
				orderDirections =  Arrays.copyOf(orderDirections, orderBys.length);
			for (int i = 0; i < orderBys.length; i++) {
				entityFilter.addOrder(orderBys[i],orderDirections[i]);
			}
		}
	}

	/**
	 * Splits on commas and parses each part as int, long or string, ignoring case. Any other type
	 * yields an empty list, and a malformed number throws NumberFormatException to the caller's
	 * catch.
	 */
	private List valueToArr(String value, String type) {
		String values[] = value.split(",");
		List result = new ArrayList();
		for (String v : values) {
			if ("int".equalsIgnoreCase(type))
				result.add(Integer.parseInt(v));
			else if ("long".equalsIgnoreCase(type))
				result.add(Long.parseLong(v));
			else if ("string".equalsIgnoreCase(type))
				result.add(v);
		}
		return result;
	}

	/**
	 * 将EntityFilter逆解析成MAP
	 * 
	 * @param entityFilter
	 * @return
	 */
	public Map<String, Object> parseBack(EntityFilter entityFilter) {
		Map<String, Object> filterMap = new HashMap<String, Object>();
		int filterSize = entityFilter.getFilterSize();
		for (int i = 0; i < filterSize; i++) {
			String filterType = entityFilter.getFilterType(i);
			// CUSTOM filters have no map form, so they are left out of the result.
			if ("CUSTOM".equalsIgnoreCase(filterType)) {
				continue;
			}
			String filterName = entityFilter.getFilterName(i);
			String filterOp = entityFilter.getFilterOp(i).getShortName();
			Object filterValue = entityFilter.getFilterValue(i);
			// E.g. a filter on age whose op short name is ge, of type INTEGER, gives the key
			// filter_age_ge_int, which parse reads back.
			String preparFilterName = "filter_" + filterName + "_" + filterOp;
			if ("STRING".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_string", filterValue);
			} else if ("DATE".equalsIgnoreCase(filterType)) {
				// DATE keeps only the day, while CALENDER and TIMESTAMP keep minutes, so seconds
				// do not survive a round trip.
				filterMap.put(preparFilterName + "_date", DcDateUtils.toString((Date) filterValue, "yyyy-MM-dd"));
			} else if ("CALENDER".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_datetime",
						DcDateUtils.toString(((Calendar) filterValue).getTime(), new String[] { "yyyy-MM-dd HH:mm" }));
			} else if ("TIMESTAMP".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_datetime",
						DcDateUtils.toString(((Date) filterValue), "yyyy-MM-dd HH:mm"));
			} else if ("INTEGER".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_int", filterValue);
			} else if ("LONG".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_long", filterValue);
			} else if ("DOUBLE".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_double", filterValue);
			} else if ("FLOAT".equalsIgnoreCase(filterType)) {
				filterMap.put(preparFilterName + "_float", filterValue);
			} else if ("LIST".equalsIgnoreCase(filterType)) {
				Collection col = (Collection) filterValue;
				Object[] values = col.toArray();
				analysisArrayOrList(filterMap, preparFilterName, values, "list");
			} else if ("ARRAY".equalsIgnoreCase(filterType)) {
				Object[] values = (Object[]) filterValue;
				analysisArrayOrList(filterMap, preparFilterName, values, "arr");
			}

		}
		// Orders are joined back into comma lists and the trailing comma is cut, matching the
		// split in parse.
		int orderSize = entityFilter.getOrderSize();
		if (orderSize != 0) {
			String orderby = "";
			String orderDirection = "";
			for (int i = 0; i < orderSize; i++) {
				orderby += entityFilter.getOrderName(i)+",";
				orderDirection += entityFilter.getOrderDirection(i)+",";
			}
			orderby = orderby.substring(0, orderby.length()-1);
			orderDirection = orderDirection.substring(0, orderDirection.length()-1);
			filterMap.put("orderby", orderby);
			filterMap.put("orderDirection", orderDirection);
		}
		return filterMap;
	}

	/**
	 * Joins the values with commas and takes the type suffix from the class of the first element,
	 * e.g. [1, 2] from a LIST gives suffix _listint and value 1,2. Other element classes add no
	 * entry; an empty array adds an empty value under a key that ends in an underscore.
	 */
	private void analysisArrayOrList(Map<String, Object> filterMap, String preparFilterName, Object[] values,
			String orginType) {
		String listValue = "";
		String type = "";
		if (values.length != 0) {
			if (values[0] instanceof Integer) {
				type = orginType + "int";
			} else if (values[0] instanceof Long) {
				type = orginType + "long";
			} else if (values[0] instanceof String) {
				type = orginType + "string";
			} else {
				return;
			}
		}
		for (Object o : values) {
			listValue += o.toString().concat(",");
		}
		if (listValue.length() != 0) {
			listValue = listValue.substring(0, listValue.lastIndexOf(","));
		}
		filterMap.put(preparFilterName + "_" + type, listValue);
	}

	/**
	 * 解析bean, bean与过滤条件参数对应
	 * 
	 * @param params
	 * @return
	 */
	public EntityFilter parse(Object params) {
		entityFilter = new EntityFilter();
		// Only fields declared on the bean's own class are read, not inherited ones.
		Field[] fiels = params.getClass().getDeclaredFields();
		for (Field f : fiels) {
			// Fields for which ClassUtils.isBaseType holds, fields without @SearchFilter and
			// fields with null values are skipped. The annotation supplies the operator and may
			// rename the filter.
			if(ClassUtils.isBaseType(f.getType())){
				continue;
			}
			SearchFilter sf = f.getAnnotation(SearchFilter.class);
			if (sf == null) {
				continue;
			}
			String s = StringUtils.isEmpty(sf.filterName())? f.getName() : sf.filterName();
			try {
				Object v = BeanUtils.getValue(params, f.getName());
				if (v != null) {
					entityFilter.addFilter(s, sf.op(), v);
				}
			} catch (NoSuchFieldException e) {
				// A missing field is printed and skipped, so the remaining fields still apply.
				e.printStackTrace();
			}
		}
		return entityFilter;
	}

	/**
	 * @return the entityFilter
	 */
	public EntityFilter getEntityFilter() {
		// Created lazily, so callers get an empty filter rather than null before any parse.
		if (entityFilter == null) {
			entityFilter = new EntityFilter();
		}
		return entityFilter;
	}

	/**
	 * @param entityFilter
	 *            the entityFilter to set
	 */
	public void setEntityFilter(EntityFilter entityFilter) {
		// Replaces the held filter; the next parse call replaces it again.
		this.entityFilter = entityFilter;
	}

}
