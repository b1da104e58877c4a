/*
 * Wraps four synchronous POSTs for account settings: sending a verification code to a mobile,
 * binding a new mobile using a code, checking an account and password, and merging account
 * identities. The first two reduce the reply to a boolean that is true only for resultCode "200".
 * The last two return the raw JSON text, or "" on failure, and leave parsing to the caller. No
 * state is shared; each call builds its own HttpUtils and parameters.
 */
package com.dranovan.zhxydywx.httpdal;

import com.dranovan.android.xutils.HttpUtils;
import com.dranovan.android.xutils.http.RequestParams;
import com.dranovan.android.xutils.http.ResponseStream;
import com.dranovan.android.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class MySetHttpDal {
	//发送短信验证code
	public boolean sendPhoneCode(String strMobile,String access_token)
	{
		// Every failure path, whether a network error, an unparsable body or a missing resultCode,
		// leaves false.
		boolean backbln=false;
		try
		{
			RequestParams params = new RequestParams();
	        //绑定请求参数
	        params.addBodyParameter("mobile", strMobile);
	        params.addBodyParameter("access_token", access_token);	        
	        
	        HttpUtils http = new HttpUtils();			
			ResponseStream info = null;
			try {
				info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile//client/personalInfo/sendValidateCode",params);	  	    	
			} catch (Exception e) {
				e.printStackTrace();
				return backbln;
			}	    	
			//解析数据
			String result = info.readString();  
			JSONObject jsonitem = new JSONObject(result);	
			if(!jsonitem.isNull("resultCode"))
			{
				if(jsonitem.getString("resultCode").equals("200"))
				{
					backbln=true;
				}
			}else
			{
				backbln=false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return backbln;
	}
	//绑定手机
	public boolean validatePhoneCode(String strAccount,String strNewMobile,String code,String access_token)
	{
		// Sends the account, the new mobile and the received code with the token. Any exception,
		// or any resultCode other than "200", gives false.
		boolean backbln=false;
		try
		{
			RequestParams params = new RequestParams();
	        //绑定请求参数
	        params.addBodyParameter("account", strAccount);
	        params.addBodyParameter("newMobile", strNewMobile);
	        params.addBodyParameter("code", code);
	        params.addBodyParameter("access_token", access_token);
	        HttpUtils http = new HttpUtils();			
			ResponseStream info = null;
			try {
				info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile//client/personalInfo/saveMobile",params);	  	    	
			} catch (Exception e) {
				e.printStackTrace();
				return backbln;
			}	    	
			//解析数据
			String result = info.readString();  
			JSONObject jsonitem = new JSONObject(result);	
			if(!jsonitem.isNull("resultCode"))
			{
				if(jsonitem.getString("resultCode").equals("200"))
				{
					backbln=true;
				}				
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return backbln;
	}
	
	//验证用户是否存在,返回值为JSONString,异常返回""
	public String validateAccount(String account,String password,String access_token)
	{
		// The reply body is returned unparsed. msgstr is set only after a full read, so a send or
		// read failure leaves "".
		String msgstr="";
		try
		{
			RequestParams params = new RequestParams();
	        //绑定请求参数
	        params.addBodyParameter("account", account);
	        params.addBodyParameter("password", password);
	        params.addBodyParameter("access_token", access_token);
	        
	        HttpUtils http = new HttpUtils();			
			ResponseStream info = null;
			try {
				info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile//client/personalInfo/doGetUserIdentity",params);	  	    	
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}	    	
			//解析数据
			msgstr = info.readString();  			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgstr;
	}
	//合并账号身份,返回值为JSONString,异常返回""
	public String margeAccount(String identityIds,String oldUserId,String access_token)
	{
		// identityIds is passed through exactly as given, so the caller is responsible for its
		// format. A failure returns "" just as validateAccount does.
		String msgstr="";
		try
		{
			RequestParams params = new RequestParams();
	        //绑定请求参数
	        params.addBodyParameter("identityIds", identityIds);
	        params.addBodyParameter("oldUserId", oldUserId);
	        params.addBodyParameter("access_token", access_token);	        
	        
	        HttpUtils http = new HttpUtils();			
			ResponseStream info = null;
			try {
				info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile//client/personalInfo/doMergeIdentity",params);	  	    	
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}	    	
			//解析数据
			msgstr = info.readString();  			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgstr;
	}	
	
}
