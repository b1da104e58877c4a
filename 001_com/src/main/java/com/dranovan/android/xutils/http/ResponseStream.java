package com.dranovan.android.xutils.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 同步请求的响应
 */
public class ResponseStream {

	private final byte[] body;
	private final int statusCode;

	public ResponseStream(byte[] body, int statusCode) {
		this.body = body;
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/** 响应内容（UTF-8） */
	public String readString() throws IOException {
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IOException(e);
		}
	}
}
