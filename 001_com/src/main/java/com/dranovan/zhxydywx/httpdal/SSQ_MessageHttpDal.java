/*
 * Wraps the campus messaging web endpoints: two query methods post form parameters and turn the
 * JSON array reply into SSQ_MessageDomain objects, each with nested comment (SSQ_Message_PlDomain)
 * and like (SSQ_Message_ZanDomain) lists, while the save, delete and share methods post forms and
 * attach images or files when present. The class holds no shared state; each method builds its own
 * parameter map, catches every exception and reports failure as null, an empty string or false
 * instead of throwing. getimgstr flattens an image URL array into one string joined by "<>", the
 * same separator savessq_messageInfo splits local paths on. saveMyBitmap is a separate helper that
 * writes a bitmap to local storage.
 */
package com.dranovan.zhxydywx.httpdal;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so an instance carries nothing from one call to the next and every method
 * depends only on its arguments.
 */
public class SSQ_MessageHttpDal {

	
	//根据输入条件从webservice取得数据
	public ArrayList<SSQ_MessageDomain> getssq_messageInfo(String userid,String access_token
			,String classcode,String maxmsgid,String pagenum
			) {
		// Starts as null so every early return and the catch path report failure as null rather
		// than as an empty list.
		ArrayList<SSQ_MessageDomain> ssq_messagedomainlist  = null;
		HashMap<String, String> params = null;
		JSONArray jarray = null;
		params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		// classcode, maxmsgid and pagenum are compared with equals before the try, so callers must
		// pass "" rather than null, or a NullPointerException leaves the method.
		if(classcode.equals("")==false){
			// The values "1" and "5" are sent as selectUserType and any other non-empty code as
			// classCode, so at most one of the two keys is ever present.
			if(classcode.equals("1")||classcode.equals("5")){
				params.put("selectUserType", classcode);
			}else{
				params.put("classCode", classcode);
			}
			
		}
		if(maxmsgid.equals("")==false){
			params.put("maxSendId", maxmsgid);
		}
		// Paging sends the page number with a fixed page size of 10; when pagenum is empty neither
		// paging key is sent.
		if(pagenum.equals("")==false){
			params.put("pagedInfo.currentPageNo", pagenum);
			params.put("pagedInfo.sizePerPage", "10");
		}
		try {
			String strurl = "http://www.campus-portal.example/zhxy-mobile/client/send/query";
			// A null byte array means there is no reply body, and the method returns null.
			byte[] returnstr = SocketHttpRequester.post(strurl, params,"utf-8");
			if(returnstr==null){
				return ssq_messagedomainlist;
			}
			String ret = new String(returnstr); 
			// A body of exactly "no" is handled like an empty body and yields null, so callers
			// cannot tell it apart from a failed request.
			if("no".equals(ret)||TextUtils.isEmpty(ret)){
				return ssq_messagedomainlist;
			}else{
				jarray = new JSONArray(ret);	
				ssq_messagedomainlist = new ArrayList<SSQ_MessageDomain>();
				
				for(int i=0;i<jarray.length();i++)
				{
					// Each entry is read back as a string and parsed again, so entries must be
					// JSON objects; getLong, getString and getInt throw JSONException on a missing
					// key, which ends the whole page.
					JSONObject object = new JSONObject(jarray.getString(i));
					SSQ_MessageDomain item = new SSQ_MessageDomain(); 
					
					item.setId(object.getLong("id"));
					item.setSender(object.getLong("senderId"));
					// For a JSON null, getString returns the text "null", so that text is mapped
					// to ""; the same pattern is repeated for most string fields below.
					if(object.getString("senderName") != null && !object.getString("senderName").equals("null")){
						item.setSenderName(object.getString("senderName"));
					}else{
						item.setSenderName("");
					}
					
					// shareinfo is optional: it defaults to "", and isNull covers both an absent
					// key and JSON null, whereas the getString reads around it throw on an absent
					// key.
					item.setShareInfo("");
					if(object.isNull("shareinfo") == false){
						item.setShareInfo(object.getString("shareinfo"));
					}
					
					if(object.getString("senderHeadimg") != null && !object.getString("senderHeadimg").equals("null")){
						item.setSenderHeadurl(object.getString("senderHeadimg"));
					}else{
						item.setSenderHeadurl("");
					}
					
					if(object.getString("userType") != null && !object.getString("userType").equals("null")){
						item.setSenderType(object.getString("userType"));
					}else{
						item.setSenderType("");
					}
					
					// senderClass is set only for a non-empty value other than "null"; otherwise
					// the domain object keeps its default.
					if(object.getString("classCodeList") != null && !object.getString("classCodeList").equals("") && !object.getString("classCodeList").equals("null")){
						item.setSenderClass(object.getString("classCodeList"));
					}
					
					item.setSendType(object.getString("sendType"));
					
					if(object.getString("content") != null && !object.getString("content").equals("null")){
						item.setContent(object.getString("content"));
					}else{
						item.setContent("");
					}
					item.setIszan(object.getInt("isSelfGood"));
					// myMind is copied only when it is present, non-empty and not "null";
					// otherwise the field keeps its default.
					if(object.getString("myMind") != null && !object.getString("myMind").equals("") && !object.getString("myMind").equals("null")){
						if(object.getString("myMind") != null && !object.getString("myMind").equals("null")){
							item.setMymind(object.getString("myMind"));
						}else{
							item.setMymind("");
						}
					}
					// sendType decides where the media goes: "1" joins the imgsUrl array into
					// dataUrl through getimgstr, "2" copies webUrl into dataUrl, and "3" or "4"
					// copy webUrl into dataUrl and the joined images into webimg. Any other value
					// leaves both unset. Example: imgsUrl ["a.jpg","b.jpg"] with sendType "1"
					// gives dataUrl "a.jpg<>b.jpg".
					if(item.getSendType().equals("1")){//图片
						if(object.getString("imgsUrl") != null && !object.getString("imgsUrl").equals("") && !object.getString("imgsUrl").equals("null")){
							item.setDataUrl(getimgstr(object));
						}
					}else if(item.getSendType().equals("2")){
							if(object.getString("webUrl") != null && !object.getString("webUrl").equals("null")) 
							{
								item.setDataUrl(object.getString("webUrl"));
							}else{
								item.setDataUrl("");
							}
					}else if(item.getSendType().equals("3")||item.getSendType().equals("4")){//wap
						// For "3" or "4", both fields stay unset when webUrl is empty or "null",
						// even if imgsUrl has entries; getimgstr also needs an imgsUrl key, and
						// without one it yields null.
						if(object.getString("webUrl") != null && !object.getString("webUrl").equals("") && !object.getString("webUrl").equals("null")){
							if(object.getString("webUrl") != null && !object.getString("webUrl").equals("null")) {
								item.setDataUrl(object.getString("webUrl"));
							}else{
								item.setDataUrl("");
							}
							item.setWebimg(getimgstr(object));
						}
					}
				
					// Comments are parsed only when lyMessageDomainList holds something. lyNum
					// comes from the server rather than being counted, so it can differ from the
					// list size. When the list is absent, lynum is 0 and ssqplList is never set.
					if(object.getString("lyMessageDomainList")!=null && !object.getString("lyMessageDomainList").equals("") && object.getString("lyMessageDomainList").equals("null")==false){
						item.setLynum(object.getInt("lyNum"));

						
						
						ArrayList<SSQ_Message_PlDomain> ssq_messagepldomainlist  = new ArrayList<SSQ_Message_PlDomain>();;

					
						// The list value is fetched as a string and parsed again into an array.
						JSONArray array = new JSONArray(object.getString("lyMessageDomainList"));	
						
						for(int x=0;x<array.length();x++)
						{
							JSONObject xobject = new JSONObject(array.getString(x));
							SSQ_Message_PlDomain pl = new SSQ_Message_PlDomain(); 
							pl.setId(xobject.getInt("id"));
							// Each comment is linked back to its parent through the message id.
							pl.setSsqMsgId(item.getId());
							if(xobject.getString("content") != null && !xobject.getString("content").equals("null")){
								pl.setContent(xobject.getString("content"));
							}else{
								pl.setContent("");
							}
							
							if(xobject.getString("createTime") != null && !xobject.getString("createTime").equals("null")){
								pl.setCreatetime(xobject.getString("createTime"));
							}else{
								pl.setCreatetime("");
							}
							
							
							// A comment with a recipient is a reply: the recipient fills the
							// sender fields and the writer (senderId) fills the hfSender fields.
							// Example: recipientId "12" and senderId 34 give sender 12 and
							// hfSender 34. Integer.parseInt throws on an empty or non-numeric
							// recipientId, and that ends the whole page.
							if(xobject.getString("recipientId").equals("null")==false
								&& xobject.getString("recipientName").equals("null")==false
								){
								pl.setSender(Integer.parseInt( xobject.getString("recipientId")));
								pl.setSenderName(xobject.getString("recipientName"));
								if(xobject.getString("recipientHeadimg") != null && !xobject.getString("recipientHeadimg").equals("null")){
									pl.setSenderHeadurl(xobject.getString("recipientHeadimg"));
								}else{
									pl.setSenderHeadurl("");
								}
								
								//回复人
								pl.setHfSender( xobject.getInt("senderId"));
								if(xobject.getString("senderName") != null && !xobject.getString("senderName").equals("null")){
									pl.setHfSenderName(xobject.getString("senderName"));
								}else{
									pl.setHfSenderName("");
								}
								if(xobject.getString("senderHeadimg") != null && !xobject.getString("senderHeadimg").equals("null")){
									pl.setHfSenderHeadurl(xobject.getString("senderHeadimg"));
								}else{
									pl.setHfSenderHeadurl("");
								}
								
							}else{
								// -1 marks a plain comment with no reply target, and the writer
								// fills the sender fields; when senderId is empty or "null", the
								// sender fields stay unset.
								pl.setHfSender(-1L);
								//发表人信息
								if(xobject.getString("senderId") != null 
										&& !xobject.getString("senderId").equals("") 
										&& !xobject.getString("senderId").equals("null")
										){
									pl.setSender( Integer.parseInt( xobject.getString("senderId")));
									// An empty senderName is stored as the literal text "null",
									// and a JSON null already reads as "null" through getString,
									// so both cases give "null".
									if(xobject.getString("senderName") == null || xobject.getString("senderName").equals("")){
										pl.setSenderName("null");
									}else{
										pl.setSenderName(xobject.getString("senderName"));
									}
									if(xobject.getString("senderHeadimg") != null && !xobject.getString("senderHeadimg").equals("null")){
										pl.setSenderHeadurl(xobject.getString("senderHeadimg"));
									}else{
										pl.setSenderHeadurl("");
									}

								}
							}
							
	
							// addTime records when this client parsed the comment, in
							// Date.toString form, not a time sent by the server.
							pl.setAddTime(new Date(System.currentTimeMillis()).toString());
							ssq_messagepldomainlist.add(pl);
						}
						item.setSsqplList(ssq_messagepldomainlist);
					}else{
						item.setLynum(0);
					}
					
					// Likes follow the same pattern: goodNum is taken from the server as the
					// count, and without ssqPraiseList the count is 0 and the like list is never
					// set.
					if(object.getString("ssqPraiseList")!=null && !object.getString("ssqPraiseList").equals("") && object.getString("ssqPraiseList").equals("null")==false){
						
						item.setZannum(object.getInt("goodNum"));
						
						ArrayList<SSQ_Message_ZanDomain> ssq_messagezandomainlist  = new ArrayList<SSQ_Message_ZanDomain>();;

					
						JSONArray array = new JSONArray(object.getString("ssqPraiseList"));	
						
						for(int x=0;x<array.length();x++)
						{
							JSONObject xobject = new JSONObject(array.getString(x));
							SSQ_Message_ZanDomain zan = new SSQ_Message_ZanDomain(); 
							// id and userId are read with getLong, so a missing or non-numeric
							// value throws and ends the page.
							zan.setId(xobject.getLong("id"));
							zan.setSender(xobject.getLong("userId"));
							if(xobject.getString("userName") != null && !xobject.getString("userName").equals("null")){
								zan.setSenderName(xobject.getString("userName"));
							}else{
								zan.setSenderName("");
							}
							
							if(xobject.getString("userHeadimg") != null && !xobject.getString("userHeadimg").equals("null")){
								zan.setSenderHeadurl(xobject.getString("userHeadimg"));
							}else{
								zan.setSenderHeadurl("");
							}
							
							if(xobject.getString("createTime") != null && !xobject.getString("createTime").equals("null")){
								zan.setCreatetime(xobject.getString("createTime"));
							}else{
								zan.setCreatetime("");
							}
							
							zan.setSsqMsgId(item.getId());
							zan.setAddTime(new Date(System.currentTimeMillis()).toString());
							ssq_messagezandomainlist.add(zan);
						}
						item.setSsqPraiseList(ssq_messagezandomainlist);
					}else{
						item.setZannum(0);
					}
					// The message createTime has no "null" check, so a JSON null is stored as the
					// text "null"; addTime is the local parse time from DcDateUtils.
					item.setCreatetime(object.getString("createTime"));
					item.setAddTime(DcDateUtils.getCurrentTimeAsString1());
					
					ssq_messagedomainlist.add(item);
				}
			}
		}catch (Exception e) {
			// Any failure, including one bad entry, is printed and turns the result into null,
			// discarding items already parsed.
			System.out.print(e.getMessage());
			ssq_messagedomainlist = null;
		}
		return ssq_messagedomainlist;
	}
	
	
	//根据输入条件从webservice取得数据
	public ArrayList<SSQ_MessageDomain> getpeoplessq_messageInfo(String userid,String access_token
			,String user
			,String classcode,String maxmsgid,String pagenum) {
		ArrayList<SSQ_MessageDomain> ssq_messagedomainlist  = null;
		HashMap<String, String> params = null;
		JSONArray jarray = null;
		params = new HashMap<String, String>();
		params.put("access_token", access_token);
		// The key here is "userId", while the other methods send "userid".
		params.put("userId", user);
		if(classcode.equals("")==false){
			params.put("classCode", classcode);
		}
		if(maxmsgid.equals("")==false){
			params.put("maxSendId", maxmsgid);
		}
		if(pagenum.equals("")==false){
			params.put("pagedInfo.currentPageNo", pagenum);
			params.put("pagedInfo.sizePerPage", "10");
		}
		try {
			String strurl = "http://www.campus-portal.example/zhxy-mobile/client/send/doOnePersonQuery";
			byte[] returnstr = SocketHttpRequester.post(strurl, params,"utf-8");
			if(returnstr==null){
				return ssq_messagedomainlist;
			}
			String ret = new String(returnstr); 
			if("no".equals(ret)||TextUtils.isEmpty(ret)){
				return ssq_messagedomainlist;
			}else{
				jarray = new JSONArray(ret);	
				ssq_messagedomainlist = new ArrayList<SSQ_MessageDomain>();
				
				for(int i=0;i<jarray.length();i++)
				{
					JSONObject object = new JSONObject(jarray.getString(i));
					SSQ_MessageDomain item = new SSQ_MessageDomain(); 
					
					
					item.setId(object.getLong("id"));
					item.setSender(object.getLong("senderId"));
					if(object.getString("senderName") != null && !object.getString("senderName").equals("null")){
						item.setSenderName(object.getString("senderName"));
					}else{
						item.setSenderName("");
					}
					
					item.setShareInfo("");
					if(object.isNull("shareinfo") == false){
						item.setShareInfo(object.getString("shareinfo"));
					}
					
					if(object.getString("senderHeadimg") != null && !object.getString("senderHeadimg").equals("null")){
						item.setSenderHeadurl(object.getString("senderHeadimg"));
					}else{
						item.setSenderHeadurl("");
					}
					
					if(object.getString("userType") != null && !object.getString("userType").equals("null")){
						item.setSenderType(object.getString("userType"));
					}else{
						item.setSenderType("");
					}
					
					if(object.getString("classCodeList") != null && !object.getString("classCodeList").equals("") && !object.getString("classCodeList").equals("null")){
						item.setSenderClass(object.getString("classCodeList"));
					}
					item.setSendType(object.getString("sendType"));
					
					if(object.getString("content") != null && !object.getString("content").equals("null")){
						item.setContent(object.getString("content"));
					}else{
						item.setContent("");
					}
					item.setIszan(object.getInt("isSelfGood"));
					if(object.getString("myMind") != null && !object.getString("myMind").equals("") && !object.getString("myMind").equals("null")){
						if(object.getString("myMind") != null && !object.getString("myMind").equals("null")){
							item.setMymind(object.getString("myMind"));
						}else{
							item.setMymind("");
						}
					}
					if(item.getSendType().equals("1")){//图片
						if(object.getString("imgsUrl") != null && !object.getString("imgsUrl").equals("") && !object.getString("imgsUrl").equals("null")){
							item.setDataUrl(getimgstr(object));
						}
					}else if(item.getSendType().equals("2")){
							if(object.getString("webUrl") != null && !object.getString("webUrl").equals("null")) 
							{
								item.setDataUrl(object.getString("webUrl"));
							}else{
								item.setDataUrl("");
							}
					}else if(item.getSendType().equals("3")||item.getSendType().equals("4")){//wap
						if(object.getString("webUrl") != null && !object.getString("webUrl").equals("") && !object.getString("webUrl").equals("null")){
							if(object.getString("webUrl") != null && !object.getString("webUrl").equals("null")) {
								item.setDataUrl(object.getString("webUrl"));
							}else{
								item.setDataUrl("");
							}
							item.setWebimg(getimgstr(object));
						}
					}
					
					if(object.getString("lyMessageDomainList")!=null && !object.getString("lyMessageDomainList").equals("") && object.getString("lyMessageDomainList").equals("null")==false){
						
						item.setLynum(object.getInt("lyNum"));
						
						ArrayList<SSQ_Message_PlDomain> ssq_messagepldomainlist  = new ArrayList<SSQ_Message_PlDomain>();;

					
						JSONArray array = new JSONArray(object.getString("lyMessageDomainList"));	
						
						for(int x=0;x<array.length();x++)
						{
							JSONObject xobject = new JSONObject(array.getString(x));
							SSQ_Message_PlDomain pl = new SSQ_Message_PlDomain(); 
							pl.setId(xobject.getInt("id"));
							pl.setSsqMsgId(item.getId());
							if(xobject.getString("content") != null && !xobject.getString("content").equals("null")){
								pl.setContent(xobject.getString("content"));
							}else{
								pl.setContent("");
							}
							
							if(xobject.getString("createTime") != null && !xobject.getString("createTime").equals("null")){
								pl.setCreatetime(xobject.getString("createTime"));
							}else{
								pl.setCreatetime("");
							}
							
							// Unlike getssq_messageInfo, an empty recipientName also sends the
							// comment down the plain-comment branch.
							if(xobject.getString("recipientId").equals("null")==false
									&& xobject.getString("recipientName").equals("")==false 
									&& xobject.getString("recipientName").equals("null")==false
									){
								pl.setSender(Integer.parseInt( xobject.getString("recipientId")));
								pl.setSenderName(xobject.getString("recipientName"));
								if(xobject.getString("recipientHeadimg") != null && !xobject.getString("recipientHeadimg").equals("null")){
									pl.setSenderHeadurl(xobject.getString("recipientHeadimg"));
								}else{
									pl.setSenderHeadurl("");
								}
								
								//回复人
								pl.setHfSender( xobject.getInt("senderId"));
								if(xobject.getString("senderName") != null && !xobject.getString("senderName").equals("null")){
									pl.setHfSenderName(xobject.getString("senderName"));
								}else{
									pl.setHfSenderName("");
								}
								if(xobject.getString("senderHeadimg") != null && !xobject.getString("senderHeadimg").equals("null")){
									pl.setHfSenderHeadurl(xobject.getString("senderHeadimg"));
								}else{
									pl.setHfSenderHeadurl("");
								}
								
							}else{
								pl.setHfSender(-1L);
								
								//发表人信息
								if(xobject.getString("senderId") != null 
										&& !xobject.getString("senderId").equals("") 
										&& !xobject.getString("senderId").equals("null")
										){
									pl.setSender( Integer.parseInt( xobject.getString("senderId")));
									if(xobject.getString("senderName") == null || xobject.getString("senderName").equals("")){
										pl.setSenderName("null");
									}else{
										pl.setSenderName(xobject.getString("senderName"));
									}
									if(xobject.getString("senderHeadimg") != null && !xobject.getString("senderHeadimg").equals("null")){
										pl.setSenderHeadurl(xobject.getString("senderHeadimg"));
									}else{
										pl.setSenderHeadurl("");
									}

								}
							}
							
							
	
							pl.setAddTime(new Date(System.currentTimeMillis()).toString());
							ssq_messagepldomainlist.add(pl);
						}
						item.setSsqplList(ssq_messagepldomainlist);
					}else{
						item.setLynum(0);
					}
					
					if(object.getString("ssqPraiseList")!=null && !object.getString("ssqPraiseList").equals("") && object.getString("ssqPraiseList").equals("null")==false){
						
						item.setZannum(object.getInt("goodNum"));
						
						ArrayList<SSQ_Message_ZanDomain> ssq_messagezandomainlist  = new ArrayList<SSQ_Message_ZanDomain>();;

					
						JSONArray array = new JSONArray(object.getString("ssqPraiseList"));	
						
						for(int x=0;x<array.length();x++)
						{
							JSONObject xobject = new JSONObject(array.getString(x));
							SSQ_Message_ZanDomain zan = new SSQ_Message_ZanDomain(); 
							zan.setId(xobject.getLong("id"));
							zan.setSender(xobject.getLong("userId"));
							if(xobject.getString("userName") != null && !xobject.getString("userName").equals("null")){
								zan.setSenderName(xobject.getString("userName"));
							}else{
								zan.setSenderName("");
							}
							
							if(xobject.getString("userHeadimg") != null && !xobject.getString("userHeadimg").equals("null")){
								zan.setSenderHeadurl(xobject.getString("userHeadimg"));
							}else{
								zan.setSenderHeadurl("");
							}
							
							if(xobject.getString("createTime") != null && !xobject.getString("createTime").equals("null")){
								zan.setCreatetime(xobject.getString("createTime"));
							}else{
								zan.setCreatetime("");
							}
							
							zan.setSsqMsgId(item.getId());
							zan.setAddTime(new Date(System.currentTimeMillis()).toString());
							ssq_messagezandomainlist.add(zan);
						}
						item.setSsqPraiseList(ssq_messagezandomainlist);
					}else{
						item.setZannum(0);
					}
					item.setCreatetime(object.getString("createTime"));
					item.setAddTime(DcDateUtils.getCurrentTimeAsString1());
					
					ssq_messagedomainlist.add(item);
				}
			}
		}catch (Exception e) {
			System.out.print(e.getMessage());
			
			// As in getssq_messageInfo, any exception discards the partly built list and returns
			// null.
			ssq_messagedomainlist = null;
		}
		return ssq_messagedomainlist;
	}
	

	
	
	
	//保存到webservice 发表
	public String savessq_messageInfo(String userid,String access_token,SSQ_MessageDomain ssq_message) {
		String ret = "";
		HashMap<String, String> params = null;
		params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		params.put("content", ssq_message.getContent());
		params.put("sendType", ssq_message.getSendType());
		
		params.put("shareinfo", ssq_message.getShareInfo());
		try {
			
			// access_token travels both in the query string and in the form body.
			String strurl = "http://www.campus-portal.example/zhxy-mobile/client/send/save?access_token="+access_token;
			
			if(ssq_message.getDataUrl() != null
					&& !ssq_message.getDataUrl().equals("")){
				// 多个文件路径以"<>"分隔
				String[] filestr = ssq_message.getDataUrl().split("<>");
				// One FormFile slot is made per path; for example, "a.jpg<>b.jpg" gives two parts.
				FormFile[] files = null;
				files = new FormFile[filestr.length];
				int index = 0;
				// For sendType "1", each path is compressed by ImageUtil, rotated by its EXIF
				// angle when that angle is non-zero, re-encoded to bytes and named after the
				// current time plus ".jpg"; the bitmap is recycled only after its bytes have been
				// taken.
				if(ssq_message.getSendType().equals("1")){
					for (int i = 0; i < filestr.length; i++) {
						
						Bitmap bitmap = ImageUtil.compressImageFromFile(filestr[i]);
						int jiaodu = ImageUtil.getExifOrientation(filestr[i]);
						if(jiaodu != 0){
							bitmap = ImageUtil.rotateBitmap(bitmap, jiaodu);
						}
						
						byte[] buffer = ImageUtil.getStrByCompressImage100(bitmap);
						FormFile formfile = new FormFile(DcDateUtils.getCurrentTimeAsString()+".jpg", buffer, "file", "application/octet-stream");
						files[index++] = formfile;
						bitmap.recycle();
					}
				}else{
					// Other send types upload each file's raw bytes under its own file name; an
					// empty path or a read failure leaves a null slot in the array, and that array
					// is passed to postFile as it is.
					files = new FormFile[filestr.length];
					for (String string : filestr) {
						FormFile formfile = null;
						if(string.equals("") == false){
							try {
								File File = new File(string);
								FileInputStream fin = new FileInputStream(string);  
								// The buffer is sized from available() and filled by a single read
								// call.
								int length = fin.available();  
								byte [] buffer = new byte[length]; 
								fin.read(buffer);
								fin.close();
								formfile = new FormFile(File.getName(), buffer, "file", "application/octet-stream");
							} catch (Exception e) {
								System.out.print(e.getMessage());
							}
						}
						files[index++] = formfile;						
					}
				}
				// If postFile returns null, trim throws and the outer catch turns that into "".
				ret = SocketHttpRequester.postFile(strurl, params, files).trim();
			}else{	
				ret = HttpUpload.upload(strurl, params).trim();
			}
			// A reply of "no" is normalised to "", so callers test only for the empty string.
			if("no".equals(ret)||TextUtils.isEmpty(ret)){
				ret = "";
			}
			
		}catch (Exception e) {
			System.out.print(e.getMessage());
			ret = "";
		}
		return ret;
	}
	
	
	//保存到webservice 删除
	public boolean deletessq_messageInfo(String userid,String access_token,int msgid) {
		boolean ret = false;
		HashMap<String, String> params = null;
		try {
			params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("userid", userid);
			
			// The message id is appended as a path segment using File.separator, which is "/" on
			// Android.
			String strurl = "http://www.campus-portal.example/zhxy-mobile/client/send/delete"+File.separator+msgid;
			
			String res = HttpUpload.upload(strurl, params).trim();
			if("no".equals(res)||TextUtils.isEmpty(res)){
				ret = false;
			}else{
				JSONObject obj = new JSONObject(res);
				// getString throws when resultCode is missing, and the catch then returns false.
				if(obj.getString("resultCode").equals("200")){
					ret = true;
				}
			}
			
		}catch (Exception e) {
			System.out.print(e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	
	//保存到webservice 分享
	public String fenxiangssq_messageInfo(String userid,String access_token,SSQ_MessageDomain ssq_message) {
		String ret = "";
		HashMap<String, String> params = null;
		params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		// The long id is turned into text by concatenation, e.g. 42 becomes "42".
		params.put("id", ssq_message.getId()+"");
		params.put("myMind", ssq_message.getMymind());
		
		params.put("shareinfo", ssq_message.getShareInfo());
		try {
			String strurl = "http://www.campus-portal.example/zhxy-mobile/client/send/doShareContent?access_token="+access_token;

			String res = HttpUpload.upload(strurl, params).trim();
			if("no".equals(res)||TextUtils.isEmpty(res)){
				ret = "";
			}else{
				ret =res;
			}
			
		}catch (Exception e) {
			ret = "";
		}
		return ret;
	}
	
	
	//保存到webservice 直接分享数据
		public String sendfenxiangssq_messageInfo(String userid,String access_token,SSQ_MessageDomain ssq_message) {
			String ret = "";
			HashMap<String, String> params = null;
			params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("userid", userid);
			params.put("myMind", ssq_message.getMymind());
			params.put("content", ssq_message.getContent());
			params.put("webUrl", ssq_message.getDataUrl());
			
			params.put("shareinfo", ssq_message.getShareInfo());
			try {
				String strurl = "http://www.campus-portal.example/zhxy-mobile/client/send/saveWebUrl?access_token="+access_token;
				String res;
				if(ssq_message.getWebimg() != null
						&& !ssq_message.getWebimg().equals("")){
					FormFile[] files = null;
					files = new FormFile[1];
					Bitmap bitmap = ImageUtil.compressImageFromFile(ssq_message.getWebimg());
					int jiaodu = ImageUtil.getExifOrientation(ssq_message.getWebimg());
					if(jiaodu != 0){
						bitmap = ImageUtil.rotateBitmap(bitmap, jiaodu);
					}
					byte[] buffer = ImageUtil.getStrByCompressImage100(bitmap);
					FormFile formfile = new FormFile(DcDateUtils.getCurrentTimeAsString()+".jpg", buffer, "file", "application/octet-stream");
					// The bitmap is recycled only after getStrByCompressImage100 has produced its
					// bytes, so the upload uses the copied buffer.
					bitmap.recycle();
					files[0] = formfile;
					res = SocketHttpRequester.postFile(strurl, params, files).trim();
				}else{
					res = HttpUpload.upload(strurl, params).trim();
				}
				
				if("no".equals(res)||TextUtils.isEmpty(res)){
					ret = "";
				}else{
					ret =res;
				}
				
			}catch (Exception e) {
				ret = "";
			}
			return ret;
		}
		
		
		//将图片地址数组拼成以"<>"分隔的字符串
		private String getimgstr(JSONObject object){
			String imgstr=null;
			try {
				StringBuffer sb = new StringBuffer();
				JSONArray array = new JSONArray(object.getString("imgsUrl"));				
		    	if(array!=null){
		    		for (int j=0;j<array.length();j++){
		    			// The separator is added only once sb is non-empty, so an empty first
		    			// entry means the next one gets no leading "<>"; for example, ["","b"]
		    			// gives "b".
		    			if(sb.length()!=0)
		    				sb.append("<>");
		    			sb.append(array.get(j).toString());
		    		}
		    		imgstr = sb.toString();	    		
		    	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return imgstr;
		}
		
		
		/**
		 * Writes the bitmap as a full-quality JPEG named bitName plus ".jpeg" in a fixed picture
		 * directory, creating the directory and then the file first; an existing file is
		 * overwritten. An IOException from createNewFile propagates to the caller.
		 */
		public void saveMyBitmap(String bitName,Bitmap mBitmap) throws IOException{  
		    File f = new File("/sdcard/zhxy/picture/");
	    	if(!f.exists()){
	    		f.mkdirs();
	    	}
	    	f = new File("/sdcard/zhxy/picture/"+bitName + ".jpeg");
	    	if(!f.exists()){
	    		f.createNewFile();
	    	}
		    FileOutputStream fOut = null;  
		    try {
		    	fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}  
		    // Quality 100 is the maximum JPEG quality that Bitmap.compress accepts.
		    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		    try {  
		    	fOut.flush();  
		    	fOut.close();  
		    } catch (IOException e) {  
		    	e.printStackTrace();  
		    }
		}
}
