package com.dc.base.exception;

/*
 * class to represent a problem that occur template rending process; 
 *
 */

public class TemplateExecuteException extends BaseException {
}
