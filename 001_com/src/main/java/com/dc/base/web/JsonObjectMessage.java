/*
 * Serializable type with no fields beyond its serialVersionUID.
 */
package com.dc.base.web;

import java.io.Serializable;

/**
 * The result of an ajax call carried by a domain object (BaseDomain).
 */
public class JsonObjectMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
