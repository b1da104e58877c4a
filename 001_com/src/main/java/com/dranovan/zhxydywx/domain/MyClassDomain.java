/*
 * Plain data holder for one class entry, with string fields stored as given by its setters.
 */
package com.dranovan.zhxydywx.domain;

/**
 * One class of the user (ZHXY_MYCLASS).
 */
public class MyClassDomain {
	//班级id
	private String id;
	//用户id
	private String userid;
	//图标地址
	private String iconurl;
	//名称
	private String name;
	//创建时间
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * userid and iconurl have setters but no getters here, so values written can't be read back
	 * through this class.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
