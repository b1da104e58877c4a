package com.dc.base.exception;

/*
 * class to represent a problem that occurs during a data conversion.
 */
public class DataConvertException extends ApplicationException {
}
