/*
 * Fetches the user's app list from the server and turns the JSON array reply into
 * Message_AppDomain objects. Every item is stamped with the caller's sort value, and its icon
 * fields are reset. A "no" reply, an empty reply or any parse failure gives null, while a valid
 * empty array gives an empty list.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.zhxydywx.domain.Message_AppDomain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message_AppHttpDal {
	//获取应用列表
	public ArrayList<Message_AppDomain> getMessage_AppList(String userid,String access_token,int sort){
		//初始化POST请求参数
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("access_token", access_token);
		params.put("userid", userid);		
		
		try {
			ArrayList<Message_AppDomain> getsource=null;
			
			//获取HTTP数据
			String result=null;								 			
			String strurl="http://www.campus-service.example/zhxy-mobile/client/app/getApps";				
			//调用工具类，获取回传数据信息
			result=HttpUpload.upload(strurl,params);
			// The upload helper's "no" reply and an empty body both count as failure, so null
			// means failure and an empty list means the server sent [].
			if("no".equals(result)||TextUtils.isEmpty(result))
			{
				return null;
			}else
			{
				//解析数据Json
				JSONArray jsondata = new JSONArray(result);
				getsource = new ArrayList<Message_AppDomain>();
				for (int i = 0; i < jsondata.length(); i++) {
					// Each element is re-parsed from its string form. A missing key in any one
					// item makes getString throw, which drops the whole list and returns null from
					// the catch.
					JSONObject jsonitem = new JSONObject(jsondata.getString(i));	
					Message_AppDomain serverappModel=new Message_AppDomain();
					
					serverappModel.setId(jsonitem.getString("id"));//appId
					serverappModel.setName(jsonitem.getString("name"));//APP名称
					// All apps get the same sort number, the one passed in by the caller, not one
					// from the reply.
					serverappModel.setSort(sort);//排序号                     
					
					serverappModel.setImgPath(jsonitem.getString("imgPath"));                     
					serverappModel.setNote(jsonitem.getString("note"));
					// The icon type is fixed to "0" and the icon data left null for every item,
					// whatever the reply holds.
					serverappModel.setIcontype("0");
					serverappModel.setIcondata(null);
					serverappModel.setCreatetime(jsonitem.getString("createtime"));
					
					serverappModel.setTypename(jsonitem.getString("typename"));
					serverappModel.setTypeimgpath(jsonitem.getString("typeimgpath"));				
					serverappModel.setTypeid(jsonitem.getString("typeid"));
					serverappModel.setUrl(jsonitem.getString("url"));
					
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
