/*
 * Plain mutable data holder for one history message, used as the element type of
 * PagedListWrapDomain's page list. It has only the implicit no-argument constructor, so every
 * field starts as null until its setter is called. Setters store whatever they receive without
 * checks or conversion, and getters return the same reference. Identifiers for the message, sender
 * and receiver are boxed Long values, while every other attribute, including times and flags, is a
 * String whose format this class never checks.
 */
package com.dranovan.zhxy.msgcenter.api.domain.rsp;

/**
 * A message pulled from the message center history.
 */
public class HistoryMsgRspDomain {

	/**
	 * Boxed Long rather than long, so null is a possible value and callers must check before
	 * unboxing.
	 */
	private Long id;

	/**
	 * Sender and receiver are numeric ids like id, unlike clientId and originMsgId, which are kept
	 * as Strings.
	 */
	private Long sender;

	private Long receiver;

	private String clientId;

	private String clientType;

	private String businessType;

	private String content;

	private String senderName;

	private String status;

	private String smsFlag;

	private String areacode;

	/**
	 * Held as text; nothing here parses it, so sorting or comparing by time depends on the string
	 * format chosen by whoever fills it.
	 */
	private String createTime;

	private String version;

	/**
	 * A String even though id is a Long, so comparing the two needs an explicit conversion.
	 */
	private String originMsgId;

	private String linkAddr;

	private String msgType;

	private String attrParams;

	/**
	 * Free-form text passed through untouched; no parsing or length limit is applied here.
	 */
	private String details;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSender() {
		return sender;
	}

	public void setSender(Long sender) {
		this.sender = sender;
	}

	public Long getReceiver() {
		return receiver;
	}

	public void setReceiver(Long receiver) {
		this.receiver = receiver;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSmsFlag() {
		return smsFlag;
	}

	public void setSmsFlag(String smsFlag) {
		this.smsFlag = smsFlag;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOriginMsgId() {
		return originMsgId;
	}

	public void setOriginMsgId(String originMsgId) {
		this.originMsgId = originMsgId;
	}

	public String getLinkAddr() {
		return linkAddr;
	}

	public void setLinkAddr(String linkAddr) {
		this.linkAddr = linkAddr;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getAttrParams() {
		return attrParams;
	}

	public void setAttrParams(String attrParams) {
		this.attrParams = attrParams;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
