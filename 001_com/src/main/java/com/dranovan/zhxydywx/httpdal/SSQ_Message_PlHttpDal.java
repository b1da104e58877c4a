/*
 * Reads, posts and deletes the comments attached to one community-circle message. The two read
 * overloads hit different endpoints, one unpaged and one taking a page number and size, but map
 * each JSON element the same way, deciding from recipientId whether the entry is a plain comment
 * or a reply. savessq_message_plInfo reads those same fields in reverse to decide whether to send
 * a reply target. Every method turns errors into null, "" or false rather than throwing.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 社区圈留言

public class SSQ_Message_PlHttpDal {
	
	// 根据消息ID获取留言信息列表 
	public ArrayList<SSQ_Message_PlDomain> getssq_message_plInfo(String userid,
			String access_token, String ssqmsgid) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		// The message id goes out as sendId and is parsed back with Long.parseLong for every row,
		// so a non-numeric id makes the whole call return null.
		params.put("sendId", ssqmsgid);
		try {
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/send/query";
			String response = HttpUpload.upload(strurl, params);
			// "no" or an empty body gives null, not an empty list, so callers must treat null as
			// "nothing to show".
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				return null;
			}
			JSONArray jarray = new JSONArray(response);
			ArrayList<SSQ_Message_PlDomain> result = new ArrayList<SSQ_Message_PlDomain>();
			// Any element that fails to parse, such as a missing key or a non-numeric id, ends the
			// loop through the catch and the method returns null, discarding the rows already
			// built.
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = new JSONObject(jarray.getString(i));
				SSQ_Message_PlDomain temp = new SSQ_Message_PlDomain();
				temp.setId(object.getLong("id"));
				temp.setSsqMsgId(Long.parseLong(ssqmsgid));
				// An empty recipientId, or a JSON null that getString renders as the text "null",
				// marks a plain comment: hfSender becomes -1 and the author goes into the sender
				// fields.
				if ((object.getString("recipientId").equals(null))|| (object.getString("recipientId").equals(""))|| (object.getString("recipientId").equals("null"))) {
					temp.setHfSender(-1);
					if ((!object.getString("senderId").equals(null))
							&& (!object.getString("senderId").equals(""))
							&& (!object.getString("senderId").equals("null"))){
						temp.setSender(Integer.parseInt(object.getString("senderId")));
						temp.setSenderName(object.getString("senderName"));
						temp.setSenderHeadurl(object.getString("senderHeadimg"));
					}
				} else {
					// For a reply the author moves into the hf fields and the person answered
					// fills the sender fields; for example senderId 12 replying to recipientId 7
					// gives hfSender 12 and sender 7.
					temp.setHfSender(Integer.parseInt(object.getString("senderId")));
					temp.setHfSenderName(object.getString("senderName")); 
					temp.setHfSenderHeadurl(object.getString("senderHeadimg"));
					temp.setSender(Integer.parseInt(object.getString("recipientId")));
					temp.setSenderName(object.getString("recipientName"));    
					temp.setSenderHeadurl(object.getString("recipientHeadimg"));
				}
				
				temp.setContent(object.getString("content"));
				temp.setCreatetime(object.getString("createTime"));
				// addTime is filled from DcDateUtils when the list is fetched, separately from the
				// createTime string the server reports.
				temp.setAddTime(DcDateUtils.getCurrentTimeAsString1());
				result.add(temp);
			}
			return result;
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			return null;
		}
	}

	// 根据消息ID分页获取留言信息列表
	public ArrayList<SSQ_Message_PlDomain> getssq_message_plInfo(String userid,
			int pageindex, int pagesize, String access_token, String ssqmsgid) {
		// Same row mapping as the unpaged overload; pageindex and pagesize are sent unchanged as
		// pagedInfo.currentPageNo and pagedInfo.sizePerPage, so whether pages start at 0 or 1 is
		// up to the server.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		params.put("sendId", ssqmsgid);
		params.put("pagedInfo.currentPageNo", String.valueOf(pageindex));
		params.put("pagedInfo.sizePerPage", String.valueOf(pagesize));
		try {
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/ssqLyMessage/query";
			String response = HttpUpload.upload(strurl, params);
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				return null;
			}
			JSONArray jarray = new JSONArray(response);
			ArrayList<SSQ_Message_PlDomain> result = new ArrayList<SSQ_Message_PlDomain>();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = new JSONObject(jarray.getString(i));
				SSQ_Message_PlDomain temp = new SSQ_Message_PlDomain();
				temp.setId(object.getLong("id"));
				temp.setSsqMsgId(Long.parseLong(ssqmsgid));
				if ((object.getString("recipientId").equals(null))|| (object.getString("recipientId").equals(""))|| (object.getString("recipientId").equals("null"))) {
					temp.setHfSender(-1);
					if ((!object.getString("senderId").equals(null))
							&& (!object.getString("senderId").equals(""))
							&& (!object.getString("senderId").equals("null"))){
						temp.setSender(Integer.parseInt(object.getString("senderId")));
						temp.setSenderName(object.getString("senderName")); 						
						temp.setSenderHeadurl(object.getString("senderHeadimg"));
					}
				} else {
					temp.setHfSender(Integer.parseInt(object.getString("senderId")));
					temp.setHfSenderName(object.getString("senderName")); 					
					temp.setHfSenderHeadurl(object.getString("senderHeadimg"));
					temp.setSender(Integer.parseInt(object.getString("recipientId")));
					temp.setSenderName(object.getString("recipientName")); 
					temp.setSenderHeadurl(object.getString("recipientHeadimg"));
				}
				temp.setContent(object.getString("content"));
				temp.setCreatetime(object.getString("createTime"));
				temp.setAddTime(DcDateUtils.getCurrentTimeAsString1());
				result.add(temp);
			}
			return result;
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			return null;
		}
	}

	// 发一条新留言
	public String savessq_message_plInfo(String userid, String access_token, SSQ_Message_PlDomain ssq_message_plDomain) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("content", ssq_message_plDomain.getContent());
		params.put("sendId", ssq_message_plDomain.getSsqMsgId()+"");
		
		
		// Mirrors the read mapping: only a domain whose hfsender is not -1 counts as a reply, and
		// its sender (the person being answered) is sent as userId; a plain comment omits userId
		// entirely.
		if(ssq_message_plDomain.getHfsender()!=-1){
			params.put("userId", String.valueOf(ssq_message_plDomain.getSender()));
		}
		
		try {			
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/ssqLyMessage/saveLy?access_token="+access_token;
			// The body is trimmed before the "no"/empty check; any exception returns "" and any
			// other text is handed back unparsed.
			String response = HttpUpload.upload(strurl, params).trim();
			if (("no".equals(response)) || (TextUtils.isEmpty(response)))
				return "";
			else
				return response;
		} catch (Exception ex) {
			return "";
		}
	}

	// 删除留言
	public boolean reportDeletePl(String access_token, String userid,String plid) {
		// True only when the server replies with JSON whose resultCode is "200"; "no", an empty
		// body, any other code or an exception all leave false.
		boolean flag = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		try {
			// The comment id is placed in the URL path, and the token appears both in the query
			// string and in the posted params.
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/ssqLyMessage/delete/"+plid+"?access_token="+access_token;
			String response = HttpUpload.upload(strurl, params).trim();
			if (!("no".equals(response)) && !(TextUtils.isEmpty(response))) {
				JSONObject json = new JSONObject(response);
				flag = (json.getString("resultCode").equals("200")); 
			}
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
		return flag;
	}
}
