package com.dranovan.zhxydywx.domain;

/**
 * One application (ZHXY_APPTYPE2). type, className, packageName, params, url and code
 * tell how it is opened; shortcutFlag is the local shortcut choice and servershortcutFlag the
 * server's. sort is stored in the orderid column.
 */
public class AppType2Domain {
	//应用id
	private String id;
	//所属分类id
	private String appType1Id;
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
	//打开方式
	private String type;
	private String className;
	private String packageName;
	private String params;
	private String url;
	private String code;
	private String platformId;
	//快捷方式
	private String shortcutFlag;
	//服务器快捷方式
	private String servershortcutFlag;
	//推荐
	private String recommend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppType1Id() {
		return appType1Id;
	}

	public void setAppType1Id(String appType1Id) {
		this.appType1Id = appType1Id;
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

	public void setNote(String note) {
		this.note = note;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getShortcutFlag() {
		return shortcutFlag;
	}

	public void setShortcutFlag(String shortcutFlag) {
		this.shortcutFlag = shortcutFlag;
	}

	public String getServershortcutFlag() {
		return servershortcutFlag;
	}

	public void setServershortcutFlag(String servershortcutFlag) {
		this.servershortcutFlag = servershortcutFlag;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}
