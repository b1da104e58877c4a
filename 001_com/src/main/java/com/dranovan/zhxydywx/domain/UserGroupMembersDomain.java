/*
 * Plain data holder for one group member, stored and returned by simple getters and setters with
 * no checks.
 */
package com.dranovan.zhxydywx.domain;

/**
 * One member of a group (ZHXY_UserGroupMembers).
 */
public class UserGroupMembersDomain {
	//成员id
	private int id;
	//用户
	private int receiver;
	//类型
	private int type;
	//群组id
	private String groupid;
	//名称
	private String name;
	//加入时间
	private String createtime;
	//头像地址
	private String headurl;
	//排序
	private int orderid;

	/**
	 * id, type and orderid are ints, so an unset object reads 0 for each.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * receiver can be set but has no getter here.
	 */
	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * groupid is a string while the member id is an int; they are separate fields.
	 */
	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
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

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}
}
