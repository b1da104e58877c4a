/*
 * Holds one review being sent: the recipients as an ids string and a name, the receiver type in
 * rRecvType, and the text. All fields stay null until set, and nothing here validates or combines
 * them.
 */
package com.dranovan.zhxydywxoa.httpBLL;

/**
 * 评语：接收者、接收者类型和内容
 */
public class ReviewDomain {
	private String id;
	private String recipientIds;
	private String recipientName;
	private String rRecvType;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecipientIds() {
		return recipientIds;
	}

	public void setRecipientIds(String recipientIds) {
		this.recipientIds = recipientIds;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public String getrRecvType() {
		return rRecvType;
	}

	public void setrRecvType(String rRecvType) {
		this.rRecvType = rRecvType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
