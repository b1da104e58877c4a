package com.dranovan.zhxydywx.domain;

/**
 * One chat packet as the XMPP listeners hand it on: a private message, headline, group
 * message, read receipt (sendreceipt) or a member leaving a group (kick when removed by the
 * owner). touser is the other party when this user sent the packet from another client.
 */
public class MessagePacketDomain {
	//消息id
	private String id;
	//聊天消息id
	private String chatid;
	//群组id
	private String groupid;
	//发送人
	private long sender;
	//接收人
	private long touser;
	//发送人名称
	private String sendername;
	//发送人头像
	private String senderHeadurl;
	//业务类型
	private String businesstype;
	//消息类型
	private String sendtype;
	//消息内容
	private String msginfo;
	//附带数据
	private byte[] senddata;
	//链接地址
	private String msgurl;
	private String attrparams;
	private String details;
	//发送时间
	private String createtime;
	//未读数
	private int msgcount;
	//是否已读回执
	private boolean sendreceipt;
	//是否被移除
	private boolean kick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public long getTouser() {
		return touser;
	}

	public void setTouser(long touser) {
		this.touser = touser;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public String getSenderHeadurl() {
		return senderHeadurl;
	}

	public void setSenderHeadurl(String senderHeadurl) {
		this.senderHeadurl = senderHeadurl;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}

	public String getSendtype() {
		return sendtype;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public String getMsginfo() {
		return msginfo;
	}

	public void setMsginfo(String msginfo) {
		this.msginfo = msginfo;
	}

	public byte[] getSenddata() {
		return senddata;
	}

	public void setSenddata(byte[] senddata) {
		this.senddata = senddata;
	}

	public String getMsgurl() {
		return msgurl;
	}

	public void setMsgurl(String msgurl) {
		this.msgurl = msgurl;
	}

	public String getAttrparams() {
		return attrparams;
	}

	public void setAttrparams(String attrparams) {
		this.attrparams = attrparams;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public boolean isSendreceipt() {
		return sendreceipt;
	}

	public void setSendreceipt(boolean sendreceipt) {
		this.sendreceipt = sendreceipt;
	}

	public boolean iskick() {
		return kick;
	}

	public void setKick(boolean kick) {
		this.kick = kick;
	}
}
