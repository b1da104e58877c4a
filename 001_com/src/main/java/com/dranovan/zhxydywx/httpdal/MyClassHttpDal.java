/*
 * Asks the server for the given user's classes and maps each JSON item to a MyClassDomain, with
 * the class code as id and the class name as name. One timestamp, taken before the request, is
 * shared by every item. A "no" reply, an empty reply or any exception gives null.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.domain.MyClassDomain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassHttpDal {
	//获取当前用户的班级列表
	public ArrayList<MyClassDomain> getMyClass(String userid,String access_token) {
		
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("access_token", access_token);
		// Unlike the app list request, the user key here is sent as userId.
		params.put("userId", userid);		 
		// Formatted once with a 24-hour year-month-day hours:minutes:seconds pattern, so all
		// classes from one call carry the identical createtime.
		String createtime=DcDateUtils.toString(DcDateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		
		try {
			//获取HTTP数据
			String result=null;								 			
			String strurl="http://www.campus-service.example/zhxy-mobile/client/send/getClassInfoByUserId";				
			//调用工具类，获取回传数据信息
			result=HttpUpload.upload(strurl,params);
			
			ArrayList<MyClassDomain> getsource= null;
			if("no".equals(result)||TextUtils.isEmpty(result))
			{
				return null;
			}else
			{
				//解析数据Json
				JSONArray jsondata = new JSONArray(result);
				getsource = new ArrayList<MyClassDomain>();
				for (int i = 0; i < jsondata.length(); i++) {
					JSONObject jsonitem = new JSONObject(jsondata.getString(i));	
					MyClassDomain serverappModel=new MyClassDomain();
										
					// Only classCode and className are read from each item; the icon url is always
					// set empty.
					serverappModel.setId(jsonitem.getString("classCode"));	
					serverappModel.setName(jsonitem.getString("className"));
					serverappModel.setIconurl("");					
					serverappModel.setCreatetime(createtime);					
					
					getsource.add(serverappModel);
				}
			}
			return getsource;
		} catch (Exception e) {
			System.out.print(e.getMessage());
			return null;
		}
	}
}
