/*
 * Plain data holder for one group chat message, filled and read through getters and setters that
 * store values as given. The two time fields have getter and setter names that differ in case, so
 * code must call each by its exact name.
 */
package com.dranovan.zhxydywx.domain;

/**
 * One group chat message (ZHXY_MESSAGE_GROUP). status: 0 sent or system line, 1
 * received, 2 failed; sendType tells text, picture, voice and the like.
 */
public class Message_GroupDomain {
	//id
	private long id;
	//聊天消息id
	private String chatid;
	//群组id
	private String groupid;
	//内容
	private String content;
	//接收人
	private long receiver;
	//发送人
	private long sender;
	//状态
	private String status;
	//发送人名称
	private String sendername;
	//发送人头像
	private String headurl;
	//消息类型
	private String sendType;
	//附带数据
	private byte[] senddata;
	//链接地址
	private String msglinkurl;
	/**
	 * Free-form text kept exactly as set; nothing in this class splits or parses it.
	 */
	private String attrParams;
	private String details;
	//创建时间
	private String createtime;
	//添加时间
	private String addtime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getReceiver() {
		return receiver;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	/**
	 * status is a string holding the codes from the class comment, such as "1", so compare it with
	 * equals rather than ==.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	/**
	 * Hands back the same byte array that was stored; no copy is made on get or set.
	 */
	public byte[] getSenddata() {
		return senddata;
	}

	public void setSenddata(byte[] senddata) {
		this.senddata = senddata;
	}

	public String getMsglinkurl() {
		return msglinkurl;
	}

	public void setMsglinkurl(String msglinkurl) {
		this.msglinkurl = msglinkurl;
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

	/**
	 * Read with getCreateTime but written with setCreatetime; tools that pair accessors by
	 * property name will see these as two separate properties.
	 */
	public String getCreateTime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Same split as the create time: getAddTime reads what setAddtime wrote.
	 */
	public String getAddTime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
