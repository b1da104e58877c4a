package com.dranovan.zhxydywx.domain;

/**
 * Answer of a find-password step: the server's resultCode and its message.
 */
public class CaptchaDomain {
	private String resultCode;
	private String msg;

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
