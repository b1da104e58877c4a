/*
 * Plain data holder for another user's profile, filled through setters and read through getters
 * with no checks.
 */
package com.dranovan.zhxydywx.domain;

/**
 * Another user's profile as client/personalInfo returns it.
 */
public class PersonalInfoDomain {
	//id
	private int id;
	//用户id
	private int userId;
	//姓名
	private String name;
	//简介
	private String selfIntro;
	//头像地址
	private String imgPath;
	//手机号是否公开
	private String mobpublicFlag;
	//身份类型
	private String usertype;
	//手机号
	private String mobile;
	//内网短号
	private String mobile2;
	//外网长号
	private String mobile3;
	//是否公开
	private int flag;

	/**
	 * id and userId are set-only: no getter here reads them back.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelfIntro() {
		return selfIntro;
	}

	public void setSelfIntro(String selfIntro) {
		this.selfIntro = selfIntro;
	}

	/**
	 * imgPath is kept as the string set; nothing here builds or checks a path or address.
	 */
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * mobpublicFlag is a string while flag below is an int; they are separate fields and neither
	 * is derived from the other.
	 */
	public String getMobpublicFlag() {
		return mobpublicFlag;
	}

	public void setMobpublicFlag(String mobpublicFlag) {
		this.mobpublicFlag = mobpublicFlag;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getMobile3() {
		return mobile3;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	/**
	 * An object never given a flag reads 0.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
