/*
 * Fetches a user's groups as a JSON array over SocketHttpRequester and turns each element into a
 * UserGroupDomain. Fields that arrive as JSON null are replaced with 0 or "" so the objects never
 * carry the text "null", while a missing key or a non-numeric value aborts the whole list with
 * null.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.zhxydywx.domain.UserGroupDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取用户分组列表
public class UserGroupHttpDal {
	/**
	 * Set once in the constructor and never changed, so every instance posts to the same endpoint.
	 */
	private String strurl="";
	public UserGroupHttpDal(){
		strurl="http://www.campus-platform.example/zhxy-mobile/client/usergroup/getUserGroup";
	}
	
	public List<UserGroupDomain> getUserGroups(String myuserid,String access_token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", myuserid);		
		try {
		    // A null byte array from the requester is treated the same as an empty reply.
		    byte[] returnstr= SocketHttpRequester.post(strurl, params,"utf-8");
		    if(returnstr==null) {return null;} 
		    // new String decodes with the platform default charset, not the "utf-8" name passed to
		    // post.
		    String response =new String(returnstr);		 
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				return null;
			}
			JSONArray jarray = new JSONArray(response);
			List<UserGroupDomain> result = new ArrayList<UserGroupDomain>();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = new JSONObject(jarray.getString(i));
				UserGroupDomain temp = new UserGroupDomain();
				// getString turns a JSON null into the text "null"; checking that text first keeps
				// getInt from throwing and substitutes 0, and the same pattern guards every field
				// below.
				if(!object.getString("receiver").equals("null"))
					temp.setReceiver(object.getInt("receiver"));
				else
					temp.setReceiver(0);
				if(!object.getString("type").equals("null"))
					temp.setType(object.getInt("type"));
			    else
			    	temp.setType(0);
				if(!object.getString("id").equals("null"))
				   temp.setId(object.getString("id"));
				else
					temp.setId("");
				if(!object.getString("name").equals("null"))
					temp.setName(object.getString("name"));
				else
					temp.setName("");
				if(!object.getString("createtime").equals("null"))
				  temp.setCreatetime(object.getString("createtime"));
				else
					temp.setCreatetime("");
				if(!object.getString("headurl").equals("null"))
					temp.setHeadurl(object.getString("headurl"));
				else
					temp.setHeadurl("");
				if(!object.getString("orderid").equals("null"))
				   temp.setOrderid(object.getInt("orderid"));
				else
				   temp.setOrderid(0);
				// The response carries no note, so it is always blank.
				temp.setNote("");
				result.add(temp);
			}
			return result;
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
			return null;
		}
	}
	
}
