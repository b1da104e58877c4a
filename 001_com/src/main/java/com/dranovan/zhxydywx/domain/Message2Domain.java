package com.dranovan.zhxydywx.domain;

import android.text.TextUtils;

import com.dc.base.util.DcDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One summary row of the message list per business type and sender (ZHXY_MESSAGE2).
 * showtime has no setter; it is derived only through setCreatetime, the same way as in
 * MessageDomain.
 */
public class Message2Domain {
	//最新消息id
	private String id;
	//名称
	private String name;
	//业务类型
	private String type;
	//最新消息
	private String msg;
	//未读数
	private Integer msgcount;
	//发送人
	private Integer sender;
	//时间
	private String createtime;
	//显示时间
	private String showtime;
	//图标地址
	private String imgPath;
	//图标是否已下载 0否 1是
	private String icontype;
	//图标
	private byte[] icondata;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Integer getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(Integer msgcount) {
		this.msgcount = msgcount;
	}

	public Integer getSender() {
		return sender;
	}

	public void setSender(Integer sender) {
		this.sender = sender;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getShowtime() {
		return showtime;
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

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
		this.showtime = getShowtime(createtime);
	}

	/**
	 * createtime starts with yyyyMMddHHmmss: today gives "HH:mm", another day "MM月dd日". Empty,
	 * shorter or unparsable input gives "".
	 */
	private String getShowtime(String strdate) {
		String showtime = "";
		try {
			if (!TextUtils.isEmpty(strdate) && strdate.length() >= 14) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d = new Date(System.currentTimeMillis());
				if (DcDateUtils.formatDate(strdate.substring(0, 14), "yyyyMMddHHmmss", "yyyy-MM-dd")
						.equals(dateFormat.format(d)))
					showtime = DcDateUtils.formatDate(strdate.substring(0, 14), "yyyyMMddHHmmss", "HH:mm");
				else
					showtime = DcDateUtils.formatDate(strdate.substring(0, 14), "yyyyMMddHHmmss", "MM月dd日");
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return showtime;
	}
}
