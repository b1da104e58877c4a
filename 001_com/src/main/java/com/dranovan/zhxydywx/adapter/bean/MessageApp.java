/*
 * Read-only row bean. It has no setters and no constructor parameters, so every getter returns
 * null unless the private fields are filled from outside this class.
 */
package com.dranovan.zhxydywx.adapter.bean;

/**
 * One row of the application message list.
 */
public class MessageApp {
	//消息id
	private String messageid;
	//标题
	private String title;
	//摘要
	private String summary;
	//时间
	private String time;
	//类型
	private String type;
	//缩略图地址
	private String thumbnail;

	public String getMessageid() {
		return messageid;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
