package com.dranovan.android.xutils.exception;

/**
 * 请求失败：连接或读取出错，或响应码不是2xx（exceptionCode为响应码，连接出错时为0）
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
	private int exceptionCode;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
