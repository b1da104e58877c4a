/*
 * Holds one like on a post: the liker's id, name and avatar, two time strings and ssqmsgid, the id
 * of the post it belongs to. It has no logic; each field is read and written through its own
 * getter and setter, and unset fields stay null or 0.
 */
package com.dranovan.zhxydywx.domain;

public class SSQ_Message_ZanDomain {

	//id
	private long id;
	//创建时间
	private String createtime;
	//添加时间
	private String addtime;
	//发言人
	private long sender;
	//发言人名称
	private String sendername;
	//发言人头像
	private String senderheadurl;
	//社交圈Id
	private long ssqmsgid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public String getSenderName() {
		return sendername;
	}

	public void setSenderName(String senderName) {
		this.sendername = senderName;
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreatetime(String createTime) {
		this.createtime = createTime;
	}

	public String getAddTime() {
		return addtime;
	}

	public void setAddTime(String addTime) {
		this.addtime = addTime;
	}

	public String getSenderHeadurl() {
		return senderheadurl;
	}

	public void setSenderHeadurl(String senderHeadurl) {
		this.senderheadurl = senderHeadurl;
	}

	public long getSsqMsgId() {
		return ssqmsgid;
	}

	public void setSsqMsgId(long ssqmsgid) {
		this.ssqmsgid = ssqmsgid;
	}
	
}
