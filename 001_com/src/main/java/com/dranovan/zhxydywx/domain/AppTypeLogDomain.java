/*
 * Holds four string values (createtime, md5data, myuserid and type) behind plain getters and
 * setters with no checks or conversion; every field is null until set.
 */
package com.dranovan.zhxydywx.domain;

public class AppTypeLogDomain {
	private String createtime;
	private String md5data;
	private String myuserid;
	private String type;

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getMd5data() {
		return md5data;
	}

	public void setMd5data(String md5data) {
		this.md5data = md5data;
	}

	public String getMyuserid() {
		return myuserid;
	}

	public void setMyuserid(String myuserid) {
		this.myuserid = myuserid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
