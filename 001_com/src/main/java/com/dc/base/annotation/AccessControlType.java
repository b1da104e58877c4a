/*
 * Three access-control modes; DataAccessControlAble.controlType defaults to ALL.
 */
package com.dc.base.annotation;

public enum AccessControlType {
	AREA_CODE,DATA_ORG,ALL;
}
