package com.dc.base.core.dao;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * Where, group-by and order-by parts added to an entity query. Conditions are rendered with named
 * parameters p0, p1, ... (a BETWEEN uses pN_0 and pN_1) and bound by setQueryParameter.
 */
public class EntityFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> names = new ArrayList<String>();
	private final List<Op> ops = new ArrayList<Op>();
	private final List<Object> values = new ArrayList<Object>();
	private final List<String> orderNames = new ArrayList<String>();
	private final List<String> orderDirections = new ArrayList<String>();
	private String alias;
	private boolean autoDeleteFlag = true;
	private String groupByClause;

	public EntityFilter() {
	}

	public void addFilter(String name, Op op, Object value) {
		names.add(name);
		ops.add(op);
		values.add(value);
	}

	/** An equality condition. */
	public void addFilter(String name, Object value) {
		addFilter(name, Op.EQUAL, value);
	}

	/** True when a condition is on the name, with or without an alias prefix. */
	public boolean isFilterExist(String name) {
		for (String n : names) {
			if (n.equals(name) || n.endsWith("." + name)) {
				return true;
			}
		}
		return false;
	}

	public int getFilterSize() {
		return names.size();
	}

	public String getFilterName(int i) {
		return names.get(i);
	}

	public Op getFilterOp(int i) {
		return ops.get(i);
	}

	public Object getFilterValue(int i) {
		return values.get(i);
	}

	public String getFilterType(int i) {
		Object v = values.get(i);
		if (v instanceof String) {
			return "STRING";
		} else if (v instanceof Timestamp) {
			return "TIMESTAMP";
		} else if (v instanceof Date) {
			return "DATE";
		} else if (v instanceof Calendar) {
			return "CALENDER";
		} else if (v instanceof Integer) {
			return "INTEGER";
		} else if (v instanceof Long) {
			return "LONG";
		} else if (v instanceof Double) {
			return "DOUBLE";
		} else if (v instanceof Float) {
			return "FLOAT";
		} else if (v instanceof Collection) {
			return "LIST";
		} else if (v instanceof Object[]) {
			return "ARRAY";
		}
		return "CUSTOM";
	}

	/** Adds an order; the direction is "asc", "desc" or null. */
	public void addOrder(String name, String direction) {
		orderNames.add(name);
		orderDirections.add(direction);
	}

	public int getOrderSize() {
		return orderNames.size();
	}

	public String getOrderName(int i) {
		return orderNames.get(i);
	}

	public String getOrderDirection(int i) {
		return orderDirections.get(i);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** True (the default) when rows flagged deleted are left out. */
	public boolean isAutoDeleteFlag() {
		return autoDeleteFlag;
	}

	public void setAutoDeleteFlag(boolean autoDeleteFlag) {
		this.autoDeleteFlag = autoDeleteFlag;
	}

	public String getGroupByClause() {
		return groupByClause;
	}

	public void setGroupByClause(String groupByClause) {
		this.groupByClause = groupByClause;
	}

	/**
	 * Adds the conditions, group-by and orders to the query text. An existing where clause is
	 * extended with "and"; existing group-by or order-by parts stay at the end, and the
	 * filter's group-by goes before an existing order-by.
	 */
	public String renderQL(String baseQL) {
		String lower = baseQL.toLowerCase();
		int cut = lower.length();
		for (String key : new String[] { " group by ", " order by " }) {
			int at = lower.indexOf(key);
			if (at >= 0 && at < cut) {
				cut = at;
			}
		}
		StringBuilder ql = new StringBuilder(baseQL.substring(0, cut));
		String tail = baseQL.substring(cut);
		for (int i = 0; i < names.size(); i++) {
			ql.append(i > 0 || lower.substring(0, cut).contains(" where ") ? " and " : " where ");
			ql.append(renderCondition(i));
		}
		ql.append(tail);
		if (groupByClause != null && groupByClause.trim().length() > 0 && !tail.toLowerCase().contains(" group by ")) {
			ql.insert(ql.length() - tail.length(), " group by " + groupByClause);
		}
		for (int i = 0; i < orderNames.size(); i++) {
			ql.append(i > 0 || tail.toLowerCase().contains(" order by ") ? ", " : " order by ");
			ql.append(orderNames.get(i));
			String dir = orderDirections.get(i);
			if ("asc".equalsIgnoreCase(dir) || "desc".equalsIgnoreCase(dir)) {
				ql.append(' ').append(dir);
			}
		}
		return ql.toString();
	}

	private String renderCondition(int i) {
		String name = names.get(i);
		String p = ":p" + i;
		switch (ops.get(i)) {
		case LIKE:
		case L_LIKE:
		case LR_LIKE:
			return name + " like " + p;
		case NOT_EQUAL:
			return name + " <> " + p;
		case GREATER_EQUAL:
			return name + " >= " + p;
		case GREATER_THAN:
			return name + " > " + p;
		case LESS_EQUAL:
			return name + " <= " + p;
		case LESS_THAN:
			return name + " < " + p;
		case BETWEEN:
			return name + " between " + p + "_0 and " + p + "_1";
		case IN:
			return name + " in (" + p + ")";
		case NOT_IN:
			return name + " not in (" + p + ")";
		case IS_NULL:
			return name + " is null";
		default:
			return name + " = " + p;
		}
	}

	/** The parameter names in the order their placeholders appear in renderQL's conditions. */
	private List<String> parameterNames() {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {
			if (ops.get(i) == Op.BETWEEN) {
				result.add("p" + i + "_0");
				result.add("p" + i + "_1");
			} else if (ops.get(i) != Op.IS_NULL) {
				result.add("p" + i);
			}
		}
		return result;
	}

	/** Binds the parameters of renderQL's conditions by name. */
	public void setQueryParameter(Query query) {
		for (int i = 0; i < names.size(); i++) {
			Object v = values.get(i);
			String p = "p" + i;
			switch (ops.get(i)) {
			case IS_NULL:
				break;
			case LIKE:
				query.setParameter(p, v + "%");
				break;
			case L_LIKE:
				query.setParameter(p, "%" + v);
				break;
			case LR_LIKE:
				query.setParameter(p, "%" + v + "%");
				break;
			case BETWEEN:
				Object[] range = toArray(v);
				query.setParameter(p + "_0", range[0]);
				query.setParameter(p + "_1", range[1]);
				break;
			case IN:
			case NOT_IN:
				query.setParameterList(p, toArray(v));
				break;
			default:
				query.setParameter(p, v);
			}
		}
	}

	private static Object[] toArray(Object v) {
		if (v instanceof Collection) {
			return ((Collection<?>) v).toArray();
		} else if (v instanceof Object[]) {
			return (Object[]) v;
		} else if (v instanceof String) {
			return ((String) v).split(",");
		}
		return Arrays.asList(v).toArray();
	}

	/**
	 * Turns the '?' placeholders of the SQL translated from renderQL's query back into the
	 * condition parameter names, in order. Quoted literals are left as they are.
	 */
	public String replaceQuestionToName(String sql) {
		List<String> params = parameterNames();
		StringBuilder sb = new StringBuilder(sql.length() + params.size() * 4);
		int next = 0;
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			if (c == '?' && !quoted && next < params.size()) {
				sb.append(':').append(params.get(next++));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
