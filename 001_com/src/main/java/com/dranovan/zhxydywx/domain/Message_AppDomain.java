package com.dranovan.zhxydywx.domain;

/**
 * One application message (ZHXY_MESSAGE_APP) with the type it belongs to. showtime is
 * worked out by the reader from createtime.
 */
public class Message_AppDomain {
	//消息id
	private String id;
	//类型id
	private String typeid;
	//类型图标
	private String typeimgpath;
	//类型名称
	private String typename;
	//名称
	private String name;
	//地址
	private String url;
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
	//时间
	private String createtime;
	//显示时间
	private String showtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypeimgpath() {
		return typeimgpath;
	}

	public void setTypeimgpath(String typeimgpath) {
		this.typeimgpath = typeimgpath;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public void setNote(String note) {
		this.note = note;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}
}
