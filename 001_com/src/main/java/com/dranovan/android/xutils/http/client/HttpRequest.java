package com.dranovan.android.xutils.http.client;

/**
 * 请求方式
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
