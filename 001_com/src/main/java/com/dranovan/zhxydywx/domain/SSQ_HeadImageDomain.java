/*
 * Plain data holder for a user's cover image record, with string fields stored as given by simple
 * accessors.
 */
package com.dranovan.zhxydywx.domain;

/**
 * The cover image of a user's class circle page (ZHXY_SSQ_HEADIMAGE).
 */
public class SSQ_HeadImageDomain {
	//id
	private String id;
	//用户id
	private String userid;
	//名称
	private String name;
	//图片地址
	private String imageurl;
	//创建时间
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The image address is stored as set; nothing here loads or checks it.
	 */
	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	/**
	 * Read with getCreateTime but written with setCreatetime.
	 */
	public String getCreateTime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
