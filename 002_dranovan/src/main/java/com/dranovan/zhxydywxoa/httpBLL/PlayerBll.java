/*
 * Asks the server about video-on-demand playback. Every public call posts its ids through doPost,
 * which never throws and turns any failure into an empty string. The numeric calls then parse that
 * reply with toInt, so a failed request reads as 0, the same as the server's stop answer.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.android.base.consts.ApplicationGlobal;

import java.util.HashMap;

/**
 * @Description:视频点播计时与播放日志（安全中心）
 */
public class PlayerBll {

	/**
	 * 是否还可以继续播放：返回服务器给出的数字，0 表示停止播放；请求失败也返回 0
	 */
	public int checkVideoOpen(String userid, String nodeid) {
		return toInt(doPost(ApplicationGlobal.SAFE_CHECKVIDEOOPEN_URL, userid, nodeid, null));
	}

	/**
	 * 记录一次开始播放，返回日志id，失败返回 0
	 */
	public int openVideoLog(String userid, String nodeid) {
		return toInt(doPost(ApplicationGlobal.SAFE_OPENVIDEOLOG_URL, userid, nodeid, null));
	}

	/**
	 * 结束播放日志
	 */
	public void endVideoLog(String logid) {
		doPost(ApplicationGlobal.SAFE_ENDVIDEOLOG_URL, null, null, logid);
	}

	/**
	 * 点播次数说明文字，失败返回空字符串
	 */
	public String getVideoOpen(String userid, String nodeid) {
		return doPost(ApplicationGlobal.SAFE_GETVIDEOOPEN_URL, userid, nodeid, null);
	}

	/**
	 * Only non-null arguments become form fields, so endVideoLog sends logid alone and the other
	 * calls send userid and nodeid.
	 */
	private String doPost(String url, String userid, String nodeid, String logid) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (userid != null) {
			params.put("userid", userid);
		}
		if (nodeid != null) {
			params.put("nodeid", nodeid);
		}
		if (logid != null) {
			params.put("logid", logid);
		}
		try {
			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			// The reply is trimmed, so a body of " 3\n" reaches toInt as "3" and yields 3; an
			// empty or non-numeric body yields 0.
			return by == null ? "" : new String(by, "utf-8").trim();
		} catch (Exception e) {
			return "";
		}
	}

	private int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
