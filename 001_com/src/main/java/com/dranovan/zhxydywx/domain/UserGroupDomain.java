/*
 * Plain data holder for one group of the user, stored and returned by simple getters and setters
 * with no checks.
 */
package com.dranovan.zhxydywx.domain;

/**
 * One group the user is in (ZHXY_UserGroup); type 5 is a chat group. setInfo holds the
 * group's own settings, such as "1" for notify on new messages.
 */
public class UserGroupDomain {
	//用户
	private int receiver;
	//类型
	private int type;
	//群组id
	private String id;
	//名称
	private String name;
	//创建时间
	private String createtime;
	//头像地址
	private String headurl;
	//排序
	private int orderid;
	//设置
	private String setInfo;
	//说明
	private String note;

	/**
	 * receiver can be set but has no getter here.
	 */
	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	/**
	 * type is an int, so a group never given a type reads 0, not 5.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	/**
	 * orderid is an int with no range check; unset, it reads 0.
	 */
	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	/**
	 * setInfo is kept as the whole string set; nothing here splits it into separate settings.
	 */
	public String getSetInfo() {
		return setInfo;
	}

	public void setSetInfo(String setInfo) {
		this.setInfo = setInfo;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
