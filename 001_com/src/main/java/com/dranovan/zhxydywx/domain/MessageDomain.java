/*
 * Carries one message summary for display and maps a message type label to drawable and color
 * resource ids. Setting createtime also recomputes showtime through the private formatter, which
 * is the only way showtime is written. getIcon, getIconSkin and getTextColor each compare the
 * given label against a fixed set of labels. They return 0 for any label they do not list.
 */
package com.dranovan.zhxydywx.domain;

import android.text.TextUtils;

import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDomain {
	private String id;
	private String groupid;
	private String name;
	/**
	 * Primitive long, so it reads 0 when never set, unlike the boxed msgcount, which reads null.
	 */
	private long sender;
	private String type;
	private String icontype;
	private Integer msgcount;
	private String msg;
	private String createtime;
	/**
	 * Derived display text with no setter; it stays null until setCreatetime runs.
	 */
	private String showtime;
	private String imgPath;
	/**
	 * Raw icon bytes stored as given; this class never reads or decodes them.
	 */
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

	public Integer getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(Integer msgcount) {
		this.msgcount = msgcount;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
		// Computed at the moment of the call, so "today" means the day setCreatetime ran, not the
		// day the message is later shown.
		this.showtime = getShowtime(createtime);
	}

	public byte[] getIcondata() {
		return icondata;
	}

	public void setIcondata(byte[] icondata) {
		this.icondata = icondata;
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

	/**
	 * Formats a stamp whose first 14 characters follow yyyyMMddHHmmss. If that day is today, it
	 * returns hours and minutes: a stamp ending in 083000 gives "08:30". Otherwise it returns
	 * month and day in the MM月dd日 pattern. Null, empty or shorter input yields "".
	 */
	private String getShowtime(String strdate) {
		String showtime = "";
		try {

			if (!TextUtils.isEmpty(strdate)){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d = new Date(System.currentTimeMillis());

				// Characters after the fourteenth are ignored.
				if (strdate.length() >= 14) {
					if (DcDateUtils
							.formatDate(strdate.substring(0, 14), "yyyyMMddHHmmss", "yyyy-MM-dd")
							.equals(dateFormat.format(d)))
						showtime = DcDateUtils.formatDate(
								strdate.substring(0, 14), "yyyyMMddHHmmss", "HH:mm");
					else{
						showtime = DcDateUtils.formatDate(
								strdate.substring(0, 14), "yyyyMMddHHmmss", "MM月dd日");
					}	
				}
			}
		} catch (Exception ex) {
			// A parse or format failure is printed and the empty string is returned.
			System.out.println(ex.getMessage());
		}

		return showtime;
	}

	/**
	 * The checks are independent ifs rather than else-ifs. Since each label matches at most one
	 * check, the result is that label's drawable, or 0 when the label is unlisted. A null type
	 * throws NullPointerException.
	 */
	public int getIcon(String type) {
		int icon = 0;
		// Two spellings share one icon here, and the same pairing is repeated in getIconSkin and
		// getTextColor.
		if (type.equals("设备报修") ||type.equals("设备保修")) {
			icon = R.drawable.msg_icon_bxsq;
		}
		if (type.equals("消息互动")) {
			icon = R.drawable.msg_icon_hytz;
		}
		
		if (type.equals("电子邮件")) {
			icon = R.drawable.msg_icon_yjtx;
		}
		if (type.equals("通知公告")) {
			icon = R.drawable.msg_icon_xxgg;
		}
		if (type.equals("公文办理")) {
			icon = R.drawable.msg_icon_datp;
		}
		if (type.equals("会议提醒")) {
			icon = R.drawable.msg_icon_hysyd;
		}
		if (type.equals("作业提醒")) {
			icon = R.drawable.msg_icon_wdzy;
		}
		if (type.equals("签写评语")) {
			icon = R.drawable.msg_icon_wdpy;
		}
		if (type.equals("工资提醒")) {
			icon = R.drawable.msg_icon_wdgz;
		}
		if (type.equals("代课申请")) {
			icon = R.drawable.msg_icon_wdkb;
		}
		if (type.equals("出差申请")) {
			icon = R.drawable.msg_icon_ccsq;
		}
		if (type.equals("请假申请")) {
			icon = R.drawable.msg_icon_qjsq;
		}
		if (type.equals("用车申请")) {
			icon = R.drawable.msg_icon_ycsq;
		}
		if (type.equals("物品申请")) {
			icon = R.drawable.msg_icon_wpsq;
		}
		if (type.equals("其他申请")) {
			icon = R.drawable.msg_icon_qtsq;

		}
		if (type.equals("成绩短信")) {
			icon = R.drawable.msg_icon_cjdx;
		}
		if (type.equals("系统提示")) {
			icon = R.drawable.msg_icon_xtts;

		}
		if(type.equals("简至活动")){
			icon = R.drawable.msg_icon_huodong;
		}
		return icon;
	}
	
	/**
	 * Same labels and order as getIcon, returning the _skin variant of each drawable; unlisted
	 * labels give 0.
	 */
	public int getIconSkin(String type) {
		int icon = 0;
		if (type.equals("设备报修") ||type.equals("设备保修")) {
			icon = R.drawable.msg_icon_bxsq_skin;
		}
		if (type.equals("消息互动")) {
			icon = R.drawable.msg_icon_hytz_skin;
		}
		
		if (type.equals("电子邮件")) {
			icon = R.drawable.msg_icon_yjtx_skin;
		}
		if (type.equals("通知公告")) {
			icon = R.drawable.msg_icon_xxgg_skin;
		}
		if (type.equals("公文办理")) {
			icon = R.drawable.msg_icon_datp_skin;
		}
		if (type.equals("会议提醒")) {
			icon = R.drawable.msg_icon_hysyd_skin;
		}
		if (type.equals("作业提醒")) {
			icon = R.drawable.msg_icon_wdzy_skin;
		}
		if (type.equals("签写评语")) {
			icon = R.drawable.msg_icon_wdpy_skin;
		}
		if (type.equals("工资提醒")) {
			icon = R.drawable.msg_icon_wdgz_skin;
		}
		if (type.equals("代课申请")) {
			icon = R.drawable.msg_icon_wdkb_skin;
		}
		if (type.equals("出差申请")) {
			icon = R.drawable.msg_icon_ccsq_skin;
		}
		if (type.equals("请假申请")) {
			icon = R.drawable.msg_icon_qjsq_skin;
		}
		if (type.equals("用车申请")) {
			icon = R.drawable.msg_icon_ycsq_skin;
		}
		if (type.equals("物品申请")) {
			icon = R.drawable.msg_icon_wpsq_skin;
		}
		if (type.equals("其他申请")) {
			icon = R.drawable.msg_icon_qtsq_skin;

		}
		if (type.equals("成绩短信")) {
			icon = R.drawable.msg_icon_cjdx_skin;
		}
		if (type.equals("系统提示")) {
			icon = R.drawable.msg_icon_xtts_skin;

		}
		if(type.equals("简至活动")){
			icon = R.drawable.msg_icon_huodong_skin;
		}
		return icon;
	}
	
	/**
	 * Returns a color resource id from the same labels as getIcon, except 简至活动. That label has no
	 * check here, so it gets 0 like any unlisted label.
	 */
	public int getTextColor(String type) {
		int icon = 0;
		if (type.equals("设备报修") ||type.equals("设备保修")) {
			icon = R.color.msg_color_bxsq;
		}
		if (type.equals("消息互动")) {
			icon = R.color.msg_color_hytz;
		}
		
		if (type.equals("电子邮件")) {
			icon = R.color.msg_color_yjtx;
		}
		if (type.equals("通知公告")) {
			icon = R.color.msg_color_xxgg;
		}
		if (type.equals("公文办理")) {
			icon = R.color.msg_color_datp;
		}
		if (type.equals("会议提醒")) {
			icon = R.color.msg_color_hysyd;
		}
		if (type.equals("作业提醒")) {
			icon = R.color.msg_color_wdzy;
		}
		if (type.equals("签写评语")) {
			icon = R.color.msg_color_wdpy;
		}
		if (type.equals("工资提醒")) {
			icon = R.color.msg_color_wdgz;
		}
		if (type.equals("代课申请")) {
			icon = R.color.msg_color_wdkb;
		}
		if (type.equals("出差申请")) {
			icon = R.color.msg_color_ccsq;
		}
		if (type.equals("请假申请")) {
			icon = R.color.msg_color_qjsq;
		}
		if (type.equals("用车申请")) {
			icon = R.color.msg_color_ycsq;
		}
		if (type.equals("物品申请")) {
			icon = R.color.msg_color_wpsq;
		}
		if (type.equals("其他申请")) {
			icon = R.color.msg_color_qtsq;

		}
		if (type.equals("成绩短信")) {
			icon = R.color.msg_color_cjdx;
		}
		if (type.equals("系统提示")) {
			icon = R.color.msg_color_xtts;

		}
		return icon;
	}

	public long getSender() {
		return sender;
	}

	public void setSender(long sender) {
		this.sender = sender;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

}
