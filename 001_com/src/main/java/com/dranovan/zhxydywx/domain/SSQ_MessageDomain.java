/*
 * Holds one post together with its author details, counters and two nested lists: like entries
 * (SSQ_Message_ZanDomain) and comment entries (SSQ_Message_PlDomain). Each of those entries points
 * back to a post through its own ssqmsgid. All members are plain fields behind getters and setters
 * with no logic, so the lists and strings stay null and the counters stay 0 until a caller fills
 * them.
 */
package com.dranovan.zhxydywx.domain;

import java.util.List;

public class SSQ_MessageDomain {

	//发言ID
	private long id;
	//文件名
	private String filename;
	//发言内容
	private String content;
	//发言人
	private long sender;
	//发言人名称
	private String sendername;
	//发送类型
	private String sendtype;
	//发言时间
	private String createtime;
	//添加时间
	private String addtime;
	//赞的数量
	private int zannum;
	//发送人头像地址
	private String senderheadurl;
	//发送人类型
	private String sendertype;
	//班级名称/院系
	private String senderclass;
	//url
	private String dataurl;
	//赞list
	private List<SSQ_Message_ZanDomain> ssqPraiseList;
	private String mymind;
	//评论list
	private List<SSQ_Message_PlDomain> ssqplList;
	
	
	//图片地址
	private String webimg;
	
	
	/**
	 * lynum and iszan are plain ints that default to 0 and are never computed from either list.
	 */
	private int lynum;
	private int iszan;

	
	//分享信息
	private String shareInfo;
	
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getSendType() {
		return sendtype;
	}
	public void setSendType(String sendType) {
		this.sendtype = sendType;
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
	/**
	 * zannum is stored apart from ssqPraiseList, and setting one leaves the other unchanged. The
	 * count and the list size agree only if callers keep them so.
	 */
	public int getZannum() {
		return zannum;
	}
	public void setZannum(int zannum) {
		this.zannum = zannum;
	}
	public String getSenderHeadurl() {
		return senderheadurl;
	}
	public void setSenderHeadurl(String senderHeadurl) {
		this.senderheadurl = senderHeadurl;
	}
	public String getSenderType() {
		return sendertype;
	}
	public void setSenderType(String sendertype) {
		this.sendertype = sendertype;
	}
	public String getSenderClass() {
		return senderclass;
	}
	public void setSenderClass(String senderClass) {
		this.senderclass = senderClass;
	}
	public String getDataUrl() {
		return dataurl;
	}
	public void setDataUrl(String dataUrl) {
		this.dataurl = dataUrl;
	}
	public List<SSQ_Message_ZanDomain> getSsqPraiseList() {
		return ssqPraiseList;
	}
	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show
	 * through getSsqPraiseList; setSsqplList works the same way.
	 */
	public void setSsqPraiseList(List<SSQ_Message_ZanDomain> ssqPraiseList) {
		this.ssqPraiseList = ssqPraiseList;
	}
	public String getMymind() {
		return mymind;
	}
	public void setMymind(String mymind) {
		this.mymind = mymind;
	}
	public List<SSQ_Message_PlDomain> getSsqplList() {
		return ssqplList;
	}
	public void setSsqplList(List<SSQ_Message_PlDomain> ssqplList) {
		this.ssqplList = ssqplList;
	}
	public String getWebimg() {
		return webimg;
	}
	public void setWebimg(String webimg) {
		this.webimg = webimg;
	}
	public int getLynum() {
		return lynum;
	}
	public void setLynum(int lynum) {
		this.lynum = lynum;
	}
	public int getIszan() {
		return iszan;
	}
	public void setIszan(int iszan) {
		this.iszan = iszan;
	}
	public String getShareInfo() {
		return shareInfo;
	}
	public void setShareInfo(String shareInfo) {
		this.shareInfo = shareInfo;
	}

	
}
