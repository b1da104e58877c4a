/*
 * Holds one pushed message as a bean: ids, routing codes, text, a raw byte payload, time strings
 * and display fields, each read and written through its own getter and setter. Two helpers turn
 * raw values into list text and read no fields, so callers pass the value in. getShowtime turns a
 * compact timestamp into a clock time for today or a month-day label for other days.
 * getContentShow maps a send-type code to the message text or a bracketed placeholder. Nothing is
 * validated when set, so any field left unset stays null or 0.
 */
package com.dranovan.zhxydywx.domain;

import android.text.TextUtils;

import com.dc.base.util.DcDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送的消息实体Domain
 * 
 */
public class MessagePushDomain {

	/**
	 * The numeric ids id, sender and receiver default to 0 until a setter fills them; the class
	 * has no constructor that sets them.
	 */
	private long id;
	// 适用范围
	private String areacode;
	// 业务类型
	private String businesstype;
	// 客户端类型
	private String clienttype;
	// 消息内容
	private String content;
	// 消息发送人
	private long sender;
	// 消息接收人
	private long receiver;
	// 发送类型
	private String sendtype;
	// 版本号
	private String version;
	// 发送的结构消息 2进制
	private byte[] senddata;
	// 发送状态
	private String status;
	// 短信标记
	private String smsflag;
	// 添加时间
	private String addtime;
	// 创建时间
	private String createtime;
	// 发送人名称
	private String sendername;
	// 消息头像
	private String headurl;
	// 客户端编码
	private String clientid;
	// 聊天室ID
	private String chatid;
	// 消息链接
	private String msglinkurl;
	// 属性参数
	private String attrParams;
	// 描述
	private String details;


	public String getCreateTime() {
		return createtime;
	}

	public void setCreateTime(String createTime) {
		this.createtime = createTime;
	}

	/**
	 * Reads the first 14 characters as yyyyMMddHHmmss and compares their yyyy-MM-dd form with
	 * today's date, taken from the device clock in the default time zone. A match yields HH:mm, so
	 * a value whose characters 9 to 14 are 143000 gives 14:30; any other day yields the MM月dd日
	 * label. Null, empty or shorter-than-14 input returns an empty string, and any exception is
	 * printed and also leaves the result empty.
	 */
	private String getShowtime(String strdate) {
		String showtime = "";

		try {

			if (!TextUtils.isEmpty(strdate)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d = new Date(System.currentTimeMillis());

				if (strdate.length() >= 14) {
					// 时间字符串转为日期
					String curdate = DcDateUtils.formatDate(
							strdate.substring(0, 14), "yyyyMMddHHmmss",
							"yyyy-MM-dd");
					if (curdate.equals(dateFormat.format(d))) {
						showtime = DcDateUtils.formatDate(
								strdate.substring(0, 14), "yyyyMMddHHmmss",
								"HH:mm");
					} else {
						showtime = DcDateUtils.formatDate(
								strdate.substring(0, 14), "yyyyMMddHHmmss",
								"MM月dd日");
					}
				}

			}
		}

		catch (Exception ex) {
			System.out.println(ex.getMessage());

		}

		return showtime;
	}

	/**
	 * This overload takes boxed input, so a null Integer throws NullPointerException when it is
	 * unboxed. An int argument resolves to setSender(long) instead, because Java picks widening
	 * before boxing.
	 */
	public void setSender(Integer source) {
		this.sender = source;
	}

	public String getAreacode() {
		return areacode;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}

	public String getBusinessType() {
		return businesstype;
	}

	public void setBusinessType(String businessType) {
		this.businesstype = businessType;
	}

	public String getClientId() {
		return clientid;
	}

	public void setClientId(String clientId) {
		this.clientid = clientId;
	}

	public String getClientType() {
		return clienttype;
	}

	public void setClientType(String clientType) {
		this.clienttype = clientType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public long getReceiver() {
		return receiver;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}

	public String getHeadUrl() {
		return headurl;
	}

	public void setHeadUrl(String headurl) {
		this.headurl = headurl;
	}

	public String getSendType() {
		return sendtype;
	}

	public void setSendType(String sendType) {
		this.sendtype = sendType;
	}

	public String getSenderName() {
		return sendername;
	}

	public void setSenderName(String senderName) {
		this.sendername = senderName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the same array that setSenddata stored, not a copy, so a change made through either
	 * reference is seen through the other.
	 */
	public byte[] getSenddata() {
		return senddata;
	}

	public void setSenddata(byte[] senddata) {
		this.senddata = senddata;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSmsFlag() {
		return smsflag;
	}

	public void setSmsFlag(String smsFlag) {
		this.smsflag = smsFlag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddTime() {
		return addtime;
	}

	public void setAddTime(String addTime) {
		this.addtime = addTime;
	}

	// 获取显示内容
	public String getContentShow(String itemsendType, String strcontext) {
		// Null content returns an empty string before the type code is looked at. A null
		// itemsendType is not guarded and throws NullPointerException at the first equals call.
		String strmsg = "";
		if (strcontext == null) {
			return strmsg;

		}
		// 1 文本 2 图片 3 语音 4 位置 5 视频 6 链接 7 原文

		if (itemsendType.equals("1")) {
			strmsg = strcontext;
			// Type 1 text becomes the sticker label when it contains "[p/" and also ".png]" or
			// ".gif]" anywhere, in any order. So "hi [p/a.png]" shows as [表情] and the surrounding
			// words are dropped.
			if (strcontext.indexOf("[p/") > -1) {
				if ((strcontext.indexOf(".png]") > -1)
						|| (strcontext.indexOf(".gif]") > -1)) {

					strmsg = "[表情]";
				}
			}

		} else if (itemsendType.equals("2")) {
			strmsg = "[图片]";
		} else if (itemsendType.equals("3")) {
			strmsg = "[语音]";
		} else if (itemsendType.equals("4")) {
			strmsg = "[位置]";
		} else if (itemsendType.equals("5")) {
			strmsg = "[视频]";

		} else if (itemsendType.equals("6")) {

			strmsg = "[链接]";

		} else if (itemsendType.equals("7")) {
			// Type 7 passes the text through unchanged, and any code outside 1 to 7 falls through
			// and returns an empty string.
			strmsg = strcontext;
		}

		return strmsg;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatId) {
		this.chatid = chatId;
	}

	public String getMsglinkurl() {
		return msglinkurl;
	}

	public void setMsglinkurl(String msglinkurl) {
		this.msglinkurl = msglinkurl;
	}

	public String getAttrParams() {
		return attrParams;
	}

	public void setAttrParams(String attrParams) {
		this.attrParams = attrParams;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

}
