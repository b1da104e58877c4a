/*
 * Reads and saves who may see a user's mobile number. The server holds this as one three-character
 * flag, which is split here into friend, student and teacher settings. doGetPersonalInfo splits
 * the flag by position, and doSave joins the three parts back in friend, student, teacher order
 * and sends them as a form value and in the path. A failed read gives null; a failed save gives
 * false.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.domain.MyPrivacySetDomain;
import com.dranovan.zhxydywx.httpbase.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyPrivacySetHttpDal {	
	
	//获取手机号公开设置
	public MyPrivacySetDomain doGetPersonalInfo(String userid,String access_token) {
		
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("access_token", access_token);
		params.put("userIdenId", userid);
		
		try {
			//获取HTTP数据
			String result=null;								 			
			String strurl="http://www.campus-service.example/zhxy-mobile/client/contact/getHomePage";				
			//调用工具类，获取回传数据信息
			result=HttpUpload.upload(strurl,params);
			
			MyPrivacySetDomain getsource=new MyPrivacySetDomain();
			if("no".equals(result)||TextUtils.isEmpty(result))
			{
				getsource=null;
			}else
			{
				//解析数据Json
				JSONObject jsonitem = new JSONObject(result);
				
				getsource.setUserid(userid);
				// All three settings default to "", so a missing, null or too-short flag leaves
				// them empty.
				getsource.setFriendSet("");
				getsource.setStuSet("");
				getsource.setTechSet("");
				String mobpublicFlag="";
				if(!jsonitem.isNull("mobPublicFlag")){
					if(!jsonitem.get("mobPublicFlag").toString().equals("null")){
						mobpublicFlag=jsonitem.get("mobPublicFlag").toString();
					}
				}
				//三位标志依次为好友、学生、教师的设置
				if(!mobpublicFlag.equals("")&&mobpublicFlag.length()>=3){
					getsource.setFriendSet(mobpublicFlag.substring(0, 1));
					getsource.setStuSet(mobpublicFlag.substring(1, 2));
					getsource.setTechSet(mobpublicFlag.substring(2, 3));
				}
				
				getsource.setCreatetime(DcDateUtils.toString(DcDateUtils.now(), "yyyy-MM-dd HH:mm:ss"));
			}
			return getsource;
		} catch (Exception e) {
			return null;
		}
	}
	
	//保存信息(通过接口)
	public boolean doSave(String userid,String access_token,String friendset,String techset,String stuset)
	{		
		boolean backbln=false;			
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userID", userid));
		nvps.add(new BasicNameValuePair("access_token", access_token));
		// The joining order friend+stu+tech must match the substring positions used when reading.
		nvps.add(new BasicNameValuePair("mobpublicFlag", friendset+stuset+techset));
		
		
		try {
			//获取HTTP数据
			String result="";		
			
			
			//调用工具类，获取回传数据信息
			result=HttpHelper.httpupload1(nvps,"http://www.campus-service.example/zhxy-mobile/client/clientData/save/"+userid+"/"+friendset+stuset+techset);
			
			if(result!="no")
			{
				//解析数据Json
				JSONObject jsonitem = new JSONObject(result);
				if(!jsonitem.isNull("resultCode"))
				{
					if(jsonitem.getString("resultCode").equals("200"))
					{
						backbln=true;
					}
				}
			}
			
			return backbln;
		} catch (Exception e) {
			return backbln;
		}
	}
}
