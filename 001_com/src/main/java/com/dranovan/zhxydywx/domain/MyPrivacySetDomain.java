/*
 * Plain data holder for one user's privacy choices, each stored as a string through simple getters
 * and setters.
 */
package com.dranovan.zhxydywx.domain;

/**
 * The user's phone privacy choices (ZHXY_MYPRIVACYSET): whether friends, teachers and
 * students may see the number, one character each ("0"/"1").
 */
public class MyPrivacySetDomain {
	//用户id
	private String userid;
	//好友
	private String friendSet;
	//老师
	private String techSet;
	//学生
	private String stuSet;
	//时间
	private String createtime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * Nothing here checks that a set value is one character or limited to "0" and "1"; it is
	 * stored as given.
	 */
	public String getFriendSet() {
		return friendSet;
	}

	public void setFriendSet(String friendSet) {
		this.friendSet = friendSet;
	}

	public String getTechSet() {
		return techSet;
	}

	public void setTechSet(String techSet) {
		this.techSet = techSet;
	}

	public String getStuSet() {
		return stuSet;
	}

	public void setStuSet(String stuSet) {
		this.stuSet = stuSet;
	}

	/**
	 * createtime is a plain string and is not parsed here.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
