/*
 * Enum of the filter comparison operators, each carrying a short code used to name it in request
 * parameters.
 */
package com.dc.base.core.dao;

/**
 * Comparison operators of an EntityFilter condition. The short name is the one used in request
 * parameters (filter_name_op_type).
 */
public enum Op {
	LIKE("like"), L_LIKE("llike"), LR_LIKE("lrlike"), EQUAL("eq"), NOT_EQUAL("ne"), GREATER_EQUAL("ge"),
	GREATER_THAN("gt"), LESS_EQUAL("le"), LESS_THAN("lt"), BETWEEN("bt"), IN("in"), NOT_IN("notin"), IS_NULL("nvl");

	/**
	 * The code as it appears in a request parameter, such as "ge" for GREATER_EQUAL.
	 */
	private final String shortName;

	private Op(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}
}
