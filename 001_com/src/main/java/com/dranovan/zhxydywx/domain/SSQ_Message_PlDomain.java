/*
 * Holds one comment on a post: its text, the author's id, name and avatar, and ssqmsgid, the post
 * it belongs to. For a reply it also holds the id, name and avatar of the person replied to.
 * getShowtime formats a timestamp the caller passes in and reads no fields.
 */
package com.dranovan.zhxydywx.domain;

import android.text.TextUtils;

import com.dc.base.util.DcDateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SSQ_Message_PlDomain {
	//id
	private long id;
	//发表的内容
	private String content;
	//创建时间
	private String createtime;
	//添加时间
	private String addtime;
	//发表人
	private long sender;
	//发表人名字
	private String sendername;
	//发表人头像
	private String senderheadurl;
	//社交圈id
	private long ssqmsgid;
	//回复人
	private long hfsender;
    /**
     * Until they are set, hfsender stays 0 and these two strings stay null.
     */
    private String hfsendername;
    private String hfsenderheadurl;
    
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public String getSenderName() {
		return sendername;
	}
	public void setSenderName(String senderName) {
		this.sendername = senderName;
	}
	public String getCreateTime() {
		return createtime;
	}
	public void setCreatetime(String createTime) {
		this.createtime = createTime;
	}
	public String getAddTime() {
		return addtime;
	}
	public void setAddTime(String addTime) {
		this.addtime = addTime;
	}
	public String getSenderHeadurl() {
		return senderheadurl;
	}
	public void setSenderHeadurl(String senderHeadurl) {
		this.senderheadurl = senderHeadurl;
	}
	public long getSsqMsgId() {
		return ssqmsgid;
	}
	public void setSsqMsgId(long ssqmsgid) {
		this.ssqmsgid = ssqmsgid;
	}
	public long getHfsender() {
		return hfsender;
	}
	public void setHfSender(long hfsender) {
		this.hfsender = hfsender;
	}
	public String getHfSenderName() {
		return hfsendername;
	}
	public void setHfSenderName(String hfsendername) {
		this.hfsendername = hfsendername;
	}
	public String getHfSenderHeadurl() {
		return hfsenderheadurl;
	}
	public void setHfSenderHeadurl(String hfsenderheadurl) {
		this.hfsenderheadurl = hfsenderheadurl;
	}

	/**
	 * Expects the whole string in yyyy-MM-dd HH:mm:ss form and parses it in full, without cutting
	 * it to 14 characters. If its date part equals today's date in the default time zone the
	 * result is HH:mm, otherwise MM月dd日 HH:mm. So a same-day time of 09:05:00 shows as 09:05, and
	 * an earlier day also shows the month and day. Null, empty or shorter-than-14 input, or any
	 * exception, yields an empty string.
	 */
	public String getShowtime(String strdate) {
		String showtime = "";
		try {

			if (!TextUtils.isEmpty(strdate)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d = new Date(System.currentTimeMillis());

				if (strdate.length() >= 14) {
					// 时间字符串转为日期
					String curdate = DcDateUtils.formatDate(strdate,"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

					if (curdate.equals(dateFormat.format(d))) {
						showtime = DcDateUtils.formatDate(strdate,"yyyy-MM-dd HH:mm:ss", "HH:mm");
					} else {
						showtime = DcDateUtils.formatDate(strdate,"yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
					}
				}

			}
		}

		catch (Exception ex) {
			System.out.println(ex.getMessage());

		}

		return showtime;
	}
    
}
