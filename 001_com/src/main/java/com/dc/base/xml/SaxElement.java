/*
 * Bean for one element: namespace URI, local and element names, an attribute map and a text value,
 * filled through setters.
 */
package com.dc.base.xml;

import java.util.Map;

/**
 * An XML element as read by SaxToObjectHandler: its names, attributes and text.
 */
public class SaxElement {

	private String uri;
	private String localName;
	private String elementName;
	/**
	 * A raw Map, so neither keys nor values have a declared type.
	 */
	private Map attrs;
	private String value;

	public SaxElement() {
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public Map getAttrs() {
		return attrs;
	}

	public void setAttrs(Map attrs) {
		this.attrs = attrs;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
