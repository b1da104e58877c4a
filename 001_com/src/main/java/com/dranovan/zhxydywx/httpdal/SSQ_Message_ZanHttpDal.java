/*
 * Adds and removes a user's like on a community-circle message and lists who liked it. The message
 * id reaches the server in different ways per call: as a path segment for liking and listing, and
 * as the sendId parameter for removal and listing. Failures become -1, false or null instead of
 * exceptions, so each caller checks its own sentinel.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 社区圈点赞
public class SSQ_Message_ZanHttpDal {
	// 新点赞
	public int dianzan(String userid, String access_token, String msgid) {
		// Returns the server's msg as an int when resultCode is "200"; every other outcome,
		// including a msg that is not an integer and fails in getInt, ends as -1.
		int result = -1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		try {
			// File.separator is "/" on Android, so this appends msgid as the last path segment.
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/send/saveGoodNum"
					+ File.separator + msgid;

			String response = HttpUpload.upload(strurl, params);
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				result = -1;
			} else {
				JSONObject jarray = new JSONObject(response);
				if (jarray.getString("resultCode").equals("200")) {
					return jarray.getInt("msg");
				} else {
					result = -1;
				}
			}
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			result = -1;
		}
		return result;
	}

	// 取消点赞
	public boolean diszan(String userid, String access_token, String msgid) {
		boolean result = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		// Unlike dianzan, the message id goes as the sendId parameter rather than in the path.
		params.put("sendId", msgid);
		try {
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/send/deletePraise";
			String response = HttpUpload.upload(strurl, params);
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				result = false;
			} else {
				JSONObject json = new JSONObject(response);
				result = (json.getString("resultCode").equals("200"));
			}
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			result = false;
		}
		return result;
	}

	// 获取消息点赞信息列表
	public ArrayList<SSQ_Message_ZanDomain> getssq_message_zan(String userid, String access_token, String ssqmsgid) {
		// A "no" or empty body yields null; a parse failure on any element, including a
		// non-numeric ssqmsgid, also yields null and drops the rows already built.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		params.put("sendId", ssqmsgid);

		try {

			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/send/getPraiseService/"+ssqmsgid;
			String response = HttpUpload.upload(strurl, params);
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				return null;
			}
			JSONArray jarray = new JSONArray(response);
			ArrayList<SSQ_Message_ZanDomain> result = new ArrayList<SSQ_Message_ZanDomain>();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = new JSONObject(jarray.getString(i));
				SSQ_Message_ZanDomain temp = new SSQ_Message_ZanDomain();
				temp.setId(object.getLong("id")); 
				temp.setSender(object.getLong("userId"));    
				temp.setSenderName(object.getString("userName"));
				temp.setSenderHeadurl(object.getString("userHeadimg"));
				temp.setCreatetime(object.getString("createTime"));
				temp.setSsqMsgId(Long.parseLong(ssqmsgid));
				// addTime uses Date.toString of the current time, a different format from the
				// server's createTime text.
				temp.setAddTime(new Date(System.currentTimeMillis()).toString());
				result.add(temp);
			}
			return result;
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			return null;
		}
	}
}
