/*
 * Plain data holder for the user's own profile, stored and returned by simple getters and setters
 * with no checks. MyInfoActivity reads it to fill the profile screen, using flag to decide how
 * many extra phone rows to show and icondata for the head picture.
 */
package com.dranovan.zhxydywx.domain;

/**
 * The logged-in user's own profile (ZHXY_MYINFO). isgeticon tells whether the head at iconurl
 * is already stored in icondata.
 */
public class MyInfoDomain {
	//id
	private String id;
	//用户id
	private String userid;
	//头像地址
	private String iconurl;
	//头像
	private byte[] icondata;
	//头像是否已下载
	private boolean isgeticon;
	//名称
	private String name;
	//签名
	private String sign;
	//手机号
	private String mobile;
	//真实姓名
	private String realname;
	//单位名称
	private String orgName;
	//邮箱
	private String email;
	//身份类型名称
	private String userTypeName;
	//内网短号
	private String mobile2;
	//外网长号
	private String mobile3;
	//是否公开
	private int flag;
	//时间
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	/**
	 * Returns the stored array itself; an unset icon gives null, which MyInfoActivity checks
	 * before decoding.
	 */
	public byte[] getIcondata() {
		return icondata;
	}

	public void setIcondata(byte[] icondata) {
		this.icondata = icondata;
	}

	/**
	 * The boolean getter uses the get prefix; an object never set reads false.
	 */
	public boolean getIsgeticon() {
		return isgeticon;
	}

	public void setIsgeticon(boolean isgeticon) {
		this.isgeticon = isgeticon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserTypeName() {
		return userTypeName;
	}

	public void setUserTypeName(String userTypeName) {
		this.userTypeName = userTypeName;
	}

	/**
	 * mobile2 and mobile3 are shown only when flag allows it; see getFlag.
	 */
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
	 * MyInfoActivity shows the mobile2 row only when flag is above 1 and the mobile3 row only when
	 * it is above 2; for example flag 2 shows mobile2 and hides mobile3, and 0 or 1 hides both.
	 */
	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
