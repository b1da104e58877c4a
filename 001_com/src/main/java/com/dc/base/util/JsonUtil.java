/*
 * Holds one Jackson ObjectMapper, created at class load and shared by every caller.
 */
package com.dc.base.util;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * json 转换工具
 * <p>json 转换工具</p>
 */
public class JsonUtil {
	private final static  ObjectMapper JACKSON_OBJECT_MAPPER = new ObjectMapper();

	public static ObjectMapper getJacksonObjectMapper() {
		return JACKSON_OBJECT_MAPPER;
	}
	
	
}
