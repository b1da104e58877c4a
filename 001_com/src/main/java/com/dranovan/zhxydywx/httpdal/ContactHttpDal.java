/*
 * Client for the portal's contact endpoints: it fetches contact and class-parent lists, searches
 * users, reads a profile, and sends, answers, counts and deletes contact requests. The list
 * methods come in pairs: a fetch that returns raw JSON text, and a parser that turns that text
 * into ContactDomain items. The other methods post and parse in one call. Requests go through
 * SocketHttpRequester, HttpUpload or HttpHelper.httpupload1, all carrying access_token. Failures
 * come back as null, false, -1 or 0, except where the HttpHelper call sits outside a try. The
 * shared imgsize field is appended to every avatar URL.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.zhxydywx.domain.ContactDomain;
import com.dranovan.zhxydywx.domain.ContactFindDomain;
import com.dranovan.zhxydywx.domain.PersonalInfoDomain;
import com.dranovan.zhxydywx.httpbase.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactHttpDal {
	/**
	 * Query text appended to avatar URLs. For example, "a.jpg" becomes "a.jpg?scale=LARGE&pi",
	 * while "a.jpg?s=1" already has a query and becomes "a.jpg?s=1&scale=LARGE&pi".
	 */
	private String imgsize="scale=LARGE&pi";
	/**
	* 根据用户ID获取"通讯录"-联系人列表
	* @param myuserid
	* @param access_token
	* @return
	*/
	public String getContactsJson(String myuserid,String access_token){
		// Pairs with getContactDomain, which parses the text returned here. Null means no bytes, a
		// "no" reply, empty text or an exception.
		byte[] result = null;
		String str=null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", myuserid);	
		try {
			String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/contact/getContactList";
			result = SocketHttpRequester.post(strurl, params, "utf-8");
			
			if(result==null){
				str=null;
			}else{
				// The bytes are decoded with the platform default charset, although the form is
				// sent as utf-8.
				str=new String(result);
				if("no".equals(str) || TextUtils.isEmpty(str)){
					str=null;
				}
			}		
		}catch (Exception e){
			e.printStackTrace();
			str=null;
		}		
		return str;						
	}
	
	
	/**
	* 根据用户ID获取"通讯录"-联系人列表
	* @param response
	* @return
	*/
	public ArrayList<ContactDomain> getContactDomain(String response){
		
		try{
			// A null or non-array response throws and ends in null. A missing key in any element
			// also throws, so one malformed contact discards the whole list.
			JSONArray jarray= new JSONArray(response);
			ArrayList<ContactDomain> result=new ArrayList<ContactDomain>();
			for (int i=0;i<jarray.length();i++){
				JSONObject object = new JSONObject(jarray.getString(i));
				ContactDomain item=new ContactDomain();
				// getString returns the text "null" for a JSON null, so each field is compared
				// against that string. It falls back to "", or to 0 for userIdenId.
				if (!object.getString("name").equals("null")){
					item.setName(object.getString("name"));
				}else{
					item.setName("");
				}
				//类型
				if (!object.getString("type").equals("null")){
					item.setType(object.getString("type"));
				}else{
					item.setType("");
				}
				if (!object.getString("userIdenId").equals("null")){
					item.setUserIdenId(object.getInt("userIdenId"));
				}else{
					item.setUserIdenId(0);
				}
				// headImg is cleared first, so a JSON null leaves "". A non-empty URL gets imgsize
				// appended and an empty one stays "". Because indexOf must be above 0, a URL that
				// starts with "?" takes the "?" branch.
				item.setHeadImg("");
				if (!object.getString("headImg").equals("null")){
					String headurl=object.getString("headImg");
					if(!headurl.equals("")){
						if(headurl.indexOf("?")>0){
							headurl=headurl+"&"+imgsize;
						}else{
							headurl=headurl+"?"+imgsize;
						}
					}
					item.setHeadImg(headurl);
				}
				if (!object.getString("asc").equals("null")){
					item.setAsc(object.getString("asc"));
				}else{
					item.setAsc("");
				}
				//关系
				if (!object.getString("relationship").equals("null")){
					item.setRelationshop(object.getString("relationship"));
				}else{
					item.setRelationshop("");
				}
				result.add(item);
			}
			return result;
		   
		}catch (Exception e){
			e.printStackTrace();
		}		
		return null;						
	}

	

	/**
	* 根据用户ID获取"通讯录"——家长列表
	* @param myuserid
	* @param access_token
	* @return
	*/
	public String getClassParentContactsJson(String myuserid,String access_token){
		// Same request and reply handling as getContactsJson, against the parent-contact endpoint.
		// getClassParentContactDomain parses the result.
		byte[] result = null;
		String str=null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", myuserid);	
		try {
			String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/contact/getParentContactList";
			result = SocketHttpRequester.post(strurl, params, "utf-8");
			
			if(result==null){
				str=null;
			}else{
				str=new String(result);
				if("no".equals(str) || TextUtils.isEmpty(str)){
					str=null;
				}
			}		
		}catch (Exception e){
			e.printStackTrace();
			str=null;
		}		
		return str;						
	}
	
	/**
	* 根据用户ID获取"通讯录"——家长列表
	* @param response
	* @return
	*/
	public ArrayList<ContactDomain> getClassParentContactDomain(String response){
		
		try{
			// Flattens classes into one list: each class adds a header item, followed by its
			// parents. The order is header, parents, next header, parents, so a class with two
			// parents yields three items. Any exception discards everything and returns null.
			JSONArray jarrayClassParent= new JSONArray(response);
			ArrayList<ContactDomain> result=new ArrayList<ContactDomain>();
			for (int i=0;i<jarrayClassParent.length();i++){
				JSONObject objClassParent = new JSONObject(jarrayClassParent.getString(i));
				//班级信息--作为数据分组rootItem
				ContactDomain contactDomain=new ContactDomain();
				if (!objClassParent.getString("className").equals("null")){
					contactDomain.setName(objClassParent.getString("className"));
				}else{
					contactDomain.setName("");
				}
				//班级编码
				if (!objClassParent.getString("classCode").equals("null")){
					contactDomain.setClasscode(objClassParent.getString("classCode"));
				}else{
					contactDomain.setClasscode("");
				}
				//类型
				contactDomain.setType("default");
				//用户身份
				contactDomain.setUserIdenId(0);
				//图片
				contactDomain.setHeadImg("");
				//排序首字母
				contactDomain.setAsc("↑");
				//班级内部关系--4
				contactDomain.setRelationshop("4");
				result.add(contactDomain);
				

				//班级家长
				if(!objClassParent.isNull("clientParentDomains")){
					JSONArray jarray=new JSONArray(objClassParent.getString("clientParentDomains"));
					for (int j=0;j<jarray.length();j++){
						JSONObject object = new JSONObject(jarray.getString(j));
						ContactDomain item=new ContactDomain();
						if (!object.getString("name").equals("null")){
							item.setName(object.getString("name"));
						}else{
							item.setName("");
						}
						//类型
						if (!object.getString("type").equals("null")){
							item.setType(object.getString("type"));
						}else{
							item.setType("");
						}
						if (!object.getString("userIdenId").equals("null")){
							item.setUserIdenId(object.getInt("userIdenId"));
						}else{
							item.setUserIdenId(0);
						}
						item.setHeadImg("");
						if (!object.getString("headImg").equals("null")){
							String headurl=object.getString("headImg");
							if(!headurl.equals("")){
								if(headurl.indexOf("?")>0){
									headurl=headurl+"&"+imgsize;
								}else{
									headurl=headurl+"?"+imgsize;
								}
							}
							item.setHeadImg(headurl);
						}
						if (!object.getString("asc").equals("null")){
							item.setAsc(object.getString("asc"));
						}else{
							item.setAsc("");
						}
						//班级编码
						item.setClasscode(contactDomain.getClasscode());
						//关系
						item.setRelationshop("5");
						result.add(item);
					}		
				}	
			}
			return result;
		   
		}catch (Exception e){
			e.printStackTrace();
		}		
		return null;						
	}
	
	
	/*
	 * 删除联系人详细
	 */
	public boolean doDeletePersonal(String userid,String access_token) throws ClientProtocolException, IOException
	{
		// The upload runs outside the try, so whatever httpupload1 throws reaches the caller
		// through the throws clause; only the JSON handling is caught. Returns true only when the
		// reply's resultCode is "200".
		String result="";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", access_token));
		nvps.add(new BasicNameValuePair("userIdenId", userid));
		result = HttpHelper.httpupload1(nvps,"http://mobile.campus-portal.example/zhxy-mobile/client/contact/deleteContact");
		JSONObject object;
		
		if (result != "no")
		{
			object = null;
			try
			{
				object = new JSONObject(result);
				if(!object.isNull("resultCode"))
				{
					if(object.getString("resultCode").equals("200"))
					{
						return true;
					}
				}
				return false;
			}catch (Exception ex)
			{
			}
			return false;
		}
		else
			return false;
	}
	
	/***
	 * 获取添加好友请求数量
	 * @param access_token
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public int getRequestCount(String access_token) throws ClientProtocolException, IOException
	{
		// Returns the number in msg when resultCode is "200". Any other code, a missing code, a
		// non-numeric msg or an unparsable reply gives -1, so 0 remains a valid count. As in
		// doDeletePersonal, the upload itself is outside the try.
		String result="";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", access_token));
		
		result = HttpHelper.httpupload1(nvps,"http://mobile.campus-portal.example/zhxy-mobile/client/contact/getRequestCount");
		JSONObject object;
		
		if (result != "no")
		{
			object = null;
			try
			{
				object = new JSONObject(result);
				if(!object.isNull("resultCode"))
				{
					if(object.getString("resultCode").equals("200"))
					{
						return Integer.parseInt(object.getString("msg"));
					}
				}
				return -1;
			}catch (Exception ex)
			{
			}
			return -1;
		}
		else
			return -1;
	
	}
	/**
	 * 处理添加好友请求，同意或者不同意
	 */
	public boolean doDealAddContact(String userid, String access_token, String flag) throws ClientProtocolException, IOException
	{
		// Sends the flag to dealAddContact keyed by userIdenId. It uses the same
		// true-only-on-"200" rule as doDeletePersonal, and errors from the upload likewise reach
		// the caller.
		String result="";
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("access_token", access_token));
		nvps.add(new BasicNameValuePair("userIdenId", userid));
		nvps.add(new BasicNameValuePair("flag", flag));
		result = HttpHelper.httpupload1(nvps,"http://mobile.campus-portal.example/zhxy-mobile/client/contact/dealAddContact");
		JSONObject object;
		
		if (result != "no")
		{
			object = null;
			try
			{
				object = new JSONObject(result);
				if(!object.isNull("resultCode"))
				{
					if(object.getString("resultCode").equals("200"))
					{
						return true;
					}
				}
				return false;
			}catch (Exception ex)
			{
			}
			return false;
		}
		else
			return false;
	}
	
	/***
	 * 获取个人详细
	 * @param userid
	 * @param access_token
	 * @return
	 */
	public PersonalInfoDomain getPersonalInfo(String userid,String access_token){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userIdenId", userid);
		
		// id, userId, selfIntro and imgPath are read without a null guard, so a missing one throws
		// and the method returns null. The later fields are optional.
		PersonalInfoDomain result=new PersonalInfoDomain();
			try{
				String strresult=null;
				String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/contact/getHomePage";
				strresult=HttpUpload.upload(strurl, params);	
							
				if("no".equals(strresult)||TextUtils.isEmpty(strresult)){
					return result=null;
				}else{
					JSONObject object = new JSONObject(strresult);
					//id
					result.setId(object.getInt("id"));
					//用户ID
					result.setUserId(object.getInt("userId"));
					//简介
					result.setSelfIntro(object.getString("selfIntro"));	
					//用户头像
					result.setImgPath("");
					if (!object.getString("imgPath").equals("null")){
						String headurl=object.getString("imgPath");
						if(!headurl.equals("")){
							if(headurl.indexOf("?")>0){
								headurl=headurl+"&"+imgsize;
							}else{
								headurl=headurl+"?"+imgsize;
							}
						}
						result.setImgPath(headurl);
					}
					//手机号是否公开
					result.setMobpublicFlag("");
					// isNull guards against a missing key and the "null" test against a JSON null,
					// so each optional text field ends as "" when absent.
					if (!object.isNull("mobPublicFlag")&&!object.getString("mobPublicFlag").equals("null")){
						result.setMobpublicFlag(object.getString("mobPublicFlag"));
					}
					result.setUsertype("");
					if (!object.isNull("type")&&!object.getString("type").equals("null")){
						result.setUsertype(object.getString("type"));
					}
					//mobile
					result.setMobile("");
					if (!object.isNull("mobile")&&!object.getString("mobile").equals("null")){
						result.setMobile(object.getString("mobile"));
					}
					//内网短号
					result.setMobile2("");
					if (!object.isNull("mobile2")&&!object.getString("mobile2").equals("null")){
						result.setMobile2(object.getString("mobile2"));
					}
					//外网长号
					result.setMobile3("");
					if (!object.isNull("mobile3")&&!object.getString("mobile3").equals("null")){
						result.setMobile3(object.getString("mobile3"));
					}	
					//是否公开
					if (!object.isNull("flag")&&!object.getString("flag").equals("null")){
						// flag is set only when present; otherwise it keeps whatever
						// PersonalInfoDomain starts with.
						result.setFlag(object.getInt("flag"));
					}
					//姓名
					result.setName("");
					if (!object.isNull("name")&&!object.getString("name").equals("null")){
						result.setName(object.getString("name"));
					}
				}	
				return result;
			}catch(Exception ex)
			{
				System.out.println(ex.getMessage());
			}

		return null;
	}
	
	/**
	 * Posts to the same dealAddContact endpoint as doDealAddContact, but with userID and friendId.
	 * Here the upload is inside the try, so every exception is printed and gives false instead of
	 * propagating.
	 */
	public boolean doProcContactRequest(String userid,String access_token,String friendId,String flag){
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userID", userid));
		nvps.add(new BasicNameValuePair("access_token", access_token));
		nvps.add(new BasicNameValuePair("friendId",friendId));
		nvps.add(new BasicNameValuePair("flag",flag));
		try
		{
			String result = HttpHelper.httpupload1(nvps,"http://mobile.campus-portal.example/zhxy-mobile/client/contact/dealAddContact");
			if (result != "no")
			{
				JSONObject object = new JSONObject(result);
				if (object.isNull("resultCode")){
					return false;
				}else{
					if(object.getString("resultCode").equals("200")){
						return true;
					}else{
						return false;
					}
				}
			}
			else
				return false;
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		return false;
	}
	
	public int doAddContact(String userid,String access_token,String userIdenId,String applyContent){
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userID", userid));
		nvps.add(new BasicNameValuePair("access_token", access_token));
		nvps.add(new BasicNameValuePair("userIdenId",userIdenId));
		nvps.add(new BasicNameValuePair("applyContent",applyContent));
		try
		{
			String result = HttpHelper.httpupload1(nvps,"http://mobile.campus-portal.example/zhxy-mobile/client/contact/addContact");
			if (result != "no")
			{
				JSONObject object = new JSONObject(result);
				// 服务端结果码映射为本地状态码，未识别时为0
				if (!object.isNull("resultCode")){
					// Codes are tested in turn: "502" misses the 200, 201 and 501 checks and
					// returns 2. The value 0 is shared by "500", unknown codes, a missing code, a
					// "no" reply and any exception, so a caller sees one value for all of them.
					if(object.getString("resultCode").equals("200")){
						return 4;
					}
					if(object.getString("resultCode").equals("201")){
						return 3;
					}
					if(object.getString("resultCode").equals("501")){
						return 1;
					}
					if(object.getString("resultCode").equals("502")){
						return 2;
					}
					if(object.getString("resultCode").equals("500")){
						return 0;
					}
					if(object.getString("resultCode").equals("503")){
						return 5;
					}
					if(object.getString("resultCode").equals("504")){
						return 6;
					}
				}
				return 0;
			}
			else
				return 0;
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		return 0;
	}
	
	/***
	 * 搜索联系人并查询是否存在联系人或者对话人
	 * @param access_token
	 * @param phoneNumber
	 * @return
	 */
	
	public ArrayList<ContactFindDomain> getContactsSearch(String access_token,String phoneNumber){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("phoneNumber",phoneNumber);

		// An exception does not clear this list. A failure midway returns the items added before
		// it, and a failure before parsing returns an empty list; only a "no" or empty reply gives
		// null.
		ArrayList<ContactFindDomain> result=new ArrayList<ContactFindDomain>();
			try{
				String strresult=null;
				String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/contact/serarchContact";
				strresult=HttpUpload.upload(strurl, params);	
							
				if("no".equals(strresult)||TextUtils.isEmpty(strresult)){
					return result=null;
				}else{
					JSONArray jarray= new JSONArray(strresult);
					for (int i=0;i<jarray.length();i++){
						JSONObject object = new JSONObject(jarray.getString(i));
						ContactFindDomain item=new ContactFindDomain();
						//姓名
						if (!object.getString("name").equals("null")){
							String usertype="";
							// The user type is appended only when the search returns more than one
							// person. For example, name "X" with userTypeName "T" becomes "X[T]"
							// in a two-result search but stays "X" in a one-result search.
							if((jarray.length()>1)&&(!object.getString("userTypeName").equals("null"))){
								usertype="["+object.getString("userTypeName")+"]";
							}
							item.setName(object.getString("name")+usertype);
						}else{
							item.setName("");
						}
						//AuthType
						if (!object.getString("authType").equals("null")){
							item.setAuthType(object.getString("authType"));
						}else{
							item.setAuthType("");
						}
						//sign
						if (!object.getString("sign").equals("null")){
							item.setSign(object.getString("sign"));
						}else{
							item.setSign("");
						}
						//userId
						if (!object.getString("userId").equals("null")){
							item.setUserId(object.getInt("userId"));
						}else{
							item.setUserId(0);
						}
						//orgName
						if (!object.getString("orgName").equals("null")){
							item.setOrgName(object.getString("orgName"));
						}else{
							item.setOrgName("");
						}
						//申请内容
						if (!object.getString("applyContent").equals("null")){
							item.setApplyContent(object.getString("applyContent"));
						}else{
							item.setApplyContent("");
						}
						//头像
						if (!object.getString("headImg").equals("null")){
							// Same avatar rule as the contact lists: a non-empty URL gets imgsize
							// appended after "?" or "&", and a JSON null gives "".
							String headurl=object.getString("headImg");
							if(!headurl.equals("")){
								if(headurl.indexOf("?")>0){
									headurl=headurl+"&"+imgsize;
								}else{
									headurl=headurl+"?"+imgsize;
								}
							}
							item.setHeadImg(headurl);
						}else{
							item.setHeadImg("");
						}
						//关系状态
						if (!object.getString("relationStatus").equals("null")){
							item.setRelationStatus(object.getString("relationStatus"));
						}else{
							item.setRelationStatus("");
						}
						result.add(item);
					}		
				}	
			}catch(Exception ex)
			{
				System.out.print(ex.getMessage());
			}

		return result;
	}
	/**
	 * 查询请求添加好友列表
	 */
	public ArrayList<ContactFindDomain> getContactsRequest(String access_token){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);

		// Unlike getContactsSearch, the catch here sets the result to null, so a caller gets
		// either a complete list or null.
		ArrayList<ContactFindDomain> result=new ArrayList<ContactFindDomain>();
			try{
				String strresult=null;
				String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/contact/getRequestList";
				strresult=HttpUpload.upload(strurl, params);	
							
				if("no".equals(strresult)||TextUtils.isEmpty(strresult)){
					return result=null;
				}else{
					JSONArray jarray= new JSONArray(strresult);
					for (int i=0;i<jarray.length();i++){
						// Each element needs all of name, authType, sign, userId, orgName,
						// applyContent, headImg and relationStatus. A missing key throws and the
						// whole list becomes null.
						JSONObject object = new JSONObject(jarray.getString(i));
						ContactFindDomain item=new ContactFindDomain();
						//姓名
						if (!object.getString("name").equals("null")){
							item.setName(object.getString("name"));
						}else{
							item.setName("");
						}
						//AuthType
						if (!object.getString("authType").equals("null")){
							item.setAuthType(object.getString("authType"));
						}else{
							item.setAuthType("");
						}
						//sign
						if (!object.getString("sign").equals("null")){
							item.setSign(object.getString("sign"));
						}else{
							item.setSign("");
						}
						//userId
						if (!object.getString("userId").equals("null")){
							item.setUserId(object.getInt("userId"));
						}else{
							item.setUserId(0);
						}
						//orgName
						if (!object.getString("orgName").equals("null")){
							item.setOrgName(object.getString("orgName"));
						}else{
							item.setOrgName("");
						}
						//申请内容
						if (!object.getString("applyContent").equals("null")){
							item.setApplyContent(object.getString("applyContent"));
						}else{
							item.setApplyContent("");
						}
						//头像
						if (!object.getString("headImg").equals("null")){
							String headurl=object.getString("headImg");
							if(!headurl.equals("")){
								if(headurl.indexOf("?")>0){
									headurl=headurl+"&"+imgsize;
								}else{
									headurl=headurl+"?"+imgsize;
								}
							}
							item.setHeadImg(headurl);
						}else{
							item.setHeadImg("");
						}
						//关系状态
						if (!object.getString("relationStatus").equals("null")){
							item.setRelationStatus(object.getString("relationStatus"));
						}else{
							item.setRelationStatus("");
						}
						result.add(item);
					}		
				}	
			}catch(Exception ex)
			{
				System.out.print(ex.getMessage());
				result=null;
			}

		return result;
	}
}
