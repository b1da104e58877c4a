package com.dranovan.zhxydywx.domain;

import java.util.ArrayList;

/**
 * One application category (ZHXY_APPTYPE1) with the apps it holds, as read from
 * client/app/getApps or the local table. sort is stored in the orderid column.
 */
public class AppType1Domain {
	//分类id
	private String id;
	//名称
	private String name;
	//排序
	private int sort;
	//图标地址
	private String imgPath;
	//图标是否已下载 0否 1是
	private String icontype;
	//图标
	private byte[] icondata;
	//说明
	private String note;
	//分类下的应用
	private ArrayList<AppType2Domain> apptype2domainlist;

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

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getIcontype() {
		return icontype;
	}

	public void setIcontype(String icontype) {
		this.icontype = icontype;
	}

	public byte[] getIcondata() {
		return icondata;
	}

	public void setIcondata(byte[] icondata) {
		this.icondata = icondata;
	}

	public String getNote() {
		return note;
	}

	public void setApptype2domainlist(ArrayList<AppType2Domain> apptype2domainlist) {
		this.apptype2domainlist = apptype2domainlist;
	}
}
