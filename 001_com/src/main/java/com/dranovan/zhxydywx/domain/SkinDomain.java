/*
 * Plain data holder for one skin entry, stored and returned by simple getters and setters with no
 * checks.
 */
package com.dranovan.zhxydywx.domain;

/**
 * One skin (theme) of the app (ZHXY_SKIN); ischoice 1 marks the one in use.
 */
public class SkinDomain {
	//id
	private int id;
	//名称
	private String name;
	//类型
	private int type;
	//下载地址
	private String url;
	//图标地址
	private String iconurl;
	//图标
	private String icondate;
	//是否选中
	private int ischoice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	/**
	 * icondate is a String, kept as set; nothing here decodes it into an image.
	 */
	public String getIcondate() {
		return icondate;
	}

	public void setIcondate(String icondate) {
		this.icondate = icondate;
	}

	/**
	 * Nothing in this class limits ischoice to 0 or 1 or keeps it set on just one skin.
	 */
	public int getIschoice() {
		return ischoice;
	}

	public void setIschoice(int ischoice) {
		this.ischoice = ischoice;
	}
}
