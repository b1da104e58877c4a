/*
 * Fetches the user's application menu from the portal's getApps endpoint, either as raw JSON text
 * or as a two-level tree of AppType1Domain groups, each holding AppType2Domain entries. Both
 * methods post the same access_token and userid form to the same URL through HttpUpload.upload.
 * Both treat a "no" reply or empty text as no data. Errors are printed and also end in null, so
 * null is the only failure signal a caller gets.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.zhxydywx.domain.AppType1Domain;
import com.dranovan.zhxydywx.domain.AppType2Domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppHttpDal {
	/**
	 * 根据用户ID"APP'一级应用程序
	 * @param userid
	 * @param access_token
	 * @return
	 */
	public String getAppTypeInfo(String userid,String access_token){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);
		String strresult=null;
		try{
			String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/app/getApps";
			strresult=HttpUpload.upload(strurl, params);		
			// A literal "no" reply, null or "" all become null. Any other text is returned
			// unchanged, even if it is not JSON.
			if("no".equals(strresult) || TextUtils.isEmpty(strresult)){
				return strresult=null;
			}
			return strresult;
		}catch(Exception ex){
			System.out.print(ex.getMessage());
		}
		return strresult;
	}
	
	
	/**
	 * 根据用户ID获取"APP'一级应用程序
	 * @param userid
	 * @param access_token
	 * @return
	 */
	private ArrayList<AppType1Domain> getAppTypeInfo1(String userid,String access_token){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userid", userid);	
		try{
			String result=null;
			ArrayList<AppType1Domain> alType1=null;
			
			String strurl="http://mobile.campus-portal.example/zhxy-mobile/client/app/getApps";

			result=HttpUpload.upload(strurl, params);

			
			if("no".equals(result)||TextUtils.isEmpty(result)){
				return alType1=null;
			}
			else{
				// The body must be a JSON array of groups, and each element is re-parsed from its
				// string form. A missing key anywhere, such as "appList" or "remark", throws, so
				// the whole menu becomes null rather than partial.
				JSONArray jarray= new JSONArray(result);
				alType1 =new ArrayList<AppType1Domain>();
			
				for (int i=0;i<jarray.length();i++){
					JSONObject object = new JSONObject(jarray.getString(i));
					AppType1Domain apptype1domain= new AppType1Domain();
					apptype1domain.setId(object.getString("id"));
					apptype1domain.setName(object.getString("name"));
					apptype1domain.setSort(object.getInt("sort"));
					apptype1domain.setImgPath(object.getString("imgPath"));		
					apptype1domain.setIcontype("0");
					apptype1domain.setIcondata(null);
					ArrayList<AppType2Domain> apptype2domainlist=new ArrayList<AppType2Domain>();
					JSONArray jarray2=new JSONArray(object.getString("appList"));
					for(int j=0;j<jarray2.length();j++){
						 // object is reused for each child entry. The group's own fields were all
						 // read above, so overwriting it does not affect the group.
						 object = new JSONObject(jarray2.getString(j));
						 AppType2Domain apptype2domain=new AppType2Domain();
						 apptype2domain.setId(object.getString("id"));
						 apptype2domain.setName(object.getString("name"));
						 apptype2domain.setSort(object.getInt("sort"));
						 apptype2domain.setImgPath(object.getString("imgPath"));
						 apptype2domain.setNote("");
						 // Note defaults to "" and takes the remark only when it is not the text
						 // "null", which is what getString yields for a JSON null.
						 if (object.getString("remark").equals("null")){
						 }else{
						 	apptype2domain.setNote(object.getString("remark"));
						 }
						 apptype2domain.setIcontype("0");
						 apptype2domain.setIcondata(null);
						 apptype2domain.setType(object.getString("type"));
						 apptype2domain.setClassName(object.getString("className"));
						 apptype2domain.setPackageName(object.getString("packageName"));
						 apptype2domain.setParams(object.getString("params"));
						 apptype2domain.setUrl(object.getString("url"));
						 apptype2domain.setCode(object.getString("code"));
						 apptype2domain.setPlatformId(object.getString("platformId"));
						 apptype2domain.setRecommend(object.getString("recommendFlag"));
						
						 // Only the two shortcutFlag values "8501" and "8502" give "1". Any other
						 // value, including "null", gives "0".
						 if(object.getString("shortcutFlag").equals("8501")||object.getString("shortcutFlag").equals("8502")){
							 apptype2domain.setShortcutFlag("1");
						 }else{
							 apptype2domain.setShortcutFlag("0");
						 }
						 apptype2domainlist.add(apptype2domain);						 
					}					
					apptype1domain.setApptype2domainlist(apptype2domainlist);				
					alType1.add(apptype1domain);
				}

			}	
			return alType1;
		}catch(Exception ex){
			System.out.print(ex.getMessage());
		}
		return null;
	}
	
}
