/*
 * Plain data holder for one collected message: each private field is read and written only through
 * its matching getter and setter, with no checks, defaults or derived values beyond Java's own.
 */
package com.dranovan.zhxydywx.domain;

/**
 * One collected (favourite) message (ZHXY_MESSAGE_COLLECT).
 */
public class Message_CollectDomain {
	//消息id
	private long id;
	//发送人名称
	private String sendername;
	//发送人
	private long sender;
	//发送人头像
	private String headurl;
	//接收人
	private long receiver;
	//业务类型
	private String businesstype;
	//消息类型
	private String type;
	//内容
	private String msg;
	//附带数据
	private byte[] icondata;
	//发送时间
	private String createtime;
	//收藏时间
	private String collecttime;

	/**
	 * id, sender and receiver are primitive longs, so a freshly built object reads 0 for them
	 * rather than null.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public long getReceiver() {
		return receiver;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to it show up in this object too.
	 */
	public byte[] getIcondata() {
		return icondata;
	}

	public void setIcondata(byte[] icondata) {
		this.icondata = icondata;
	}

	/**
	 * Both times are kept as the strings that were set; nothing here parses, formats or compares
	 * them.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCollecttime() {
		return collecttime;
	}

	public void setCollecttime(String collecttime) {
		this.collecttime = collecttime;
	}
}
