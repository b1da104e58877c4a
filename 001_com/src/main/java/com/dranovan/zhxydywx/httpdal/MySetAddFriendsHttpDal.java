/*
 * Reads and updates whether others may add the user as a friend, a setting held as an integer. The
 * read returns null for a "no" or empty reply and the parsed number when one is present. In every
 * other case, including exceptions, it returns 1. The update returns true only for resultCode
 * "200".
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.zhxydywx.httpbase.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MySetAddFriendsHttpDal {
	//获取用户是否允许加为好友
	public Integer getMySetAddFirends(String userid,String access_token) {
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		try {			
			//获取HTTP数据
			String result=null;								 			
			String strurl="http://www.campus-service.example/zhxy-mobile/client/personalInfo/getFriendsValid";				
			//调用工具类，获取回传数据信息
			result=HttpUpload.upload(strurl,params);		
			if("no".equals(result)||TextUtils.isEmpty(result))
			{
				return null;
			}else
			{
				//解析数据Json
				JSONObject jsonitem = new JSONObject(result);
				
				// The reply key read here is friendVild, while the update sends friendsValid. A
				// JSON null reads back as the text "null", and a missing key throws; both end in
				// the default of 1.
				if(!jsonitem.getString("friendVild").equals("null"))
				{
					// A non-numeric value throws NumberFormatException, which is caught and also
					// ends in 1.
					return Integer.parseInt(jsonitem.getString("friendVild"));
				}				
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// 1 is returned whenever the setting could not be read from a non-empty reply.
		return 1;
	}
	
	//保存是否允许加为好友的设置
	public boolean doModifSetAddFirends(String userid,String access_token,Integer selindex)
	{		
		boolean backbln=false;			
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userID", userid));
		nvps.add(new BasicNameValuePair("access_token", access_token));
		// selindex is sent as decimal text; a null Integer is sent as the text "null".
		nvps.add(new BasicNameValuePair("friendsValid", String.valueOf(selindex)));		
		try {
			//获取HTTP数据
			String result="";					
			//调用工具类，获取回传数据信息
			result=HttpHelper.httpupload1(nvps,"http://www.campus-service.example/zhxy-mobile/client/personalInfo/updateFriendsValid");
			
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
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			backbln= false;
		}
		return backbln;
	}
}
