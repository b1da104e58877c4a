/*
 * Holder with three text fields and their getters and setters; values are stored exactly as given,
 * null included.
 */
package com.dranovan.zhxydywxoa.DBUtility;

/**
 * 首页通知：标题、通知id和发布时间（ZHXY_TZGG 行）
 */
public class MainXxInfo {
	private String name;
	private String info;
	private String xxtime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getXxtime() {
		return xxtime;
	}

	public void setXxtime(String xxtime) {
		this.xxtime = xxtime;
	}
}
