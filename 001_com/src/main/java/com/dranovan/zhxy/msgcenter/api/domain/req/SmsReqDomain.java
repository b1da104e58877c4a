package com.dranovan.zhxy.msgcenter.api.domain.req;

/**
 * A text message (SMS) sent through the message center.
 */
public class SmsReqDomain {

	private String clientId;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
