package com.dranovan.zhxy.msgcenter.api.domain;

/**
 * The signature sent with every message-center request (JSON keys client_id, timestamp,
 * signature); see SignatureUtil.
 */
public class SecuritySignDomain {

	private String client_id;
	private String timestamp;
	private String signature;

	public SecuritySignDomain(String client_id, String timestamp, String signature) {
		this.client_id = client_id;
		this.timestamp = timestamp;
		this.signature = signature;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSignature() {
		return signature;
	}
}
