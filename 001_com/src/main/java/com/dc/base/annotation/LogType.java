/*
 * Five constants with no fields or behaviour of their own.
 */
package com.dc.base.annotation;

/**
 * When an entity change is written to the operate log (see OperateLogAnnotation).
 */
public enum LogType {
	WHEN_INSERT, WHEN_UPDATE, WHEN_DELETE, WHEN_ALL, WHEN_NONE
}
