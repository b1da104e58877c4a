/*
 * Manages the signed-in session by writing login values into the shared DcAndroidContext parameter
 * store: token, login time, lifetime, user id, name and password. It also asks the server for the
 * user's identity to fill type, area code, display name and mobile. autologin stores the supplied
 * values and needs getUserType to succeed before it restarts BackRunService. autotemplogin stores
 * the same session but sets the identity fields to fixed values with no network call. reLogins
 * gets a new token by password grant, stores it with its lifetime, then refreshes identity through
 * getSelUserType, returning the lifetime in seconds or -1. ishaveCode is a separate check of a
 * code against the app's string resources.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.zhxydywxoa.BackRunService;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBLL {
	/**
	 * Used for string lookups and, in reLogins and getSelUserType, cast directly to
	 * DcAndroidContext, so those two methods need the application object itself to have been
	 * passed to the constructor.
	 */
	private Context context; 
	
	public LoginBLL(Context _context) {
		context=_context;
	}
	
	/**
	 * 判断是否存在code
	 * @param code
	 * @return
	 */
	public boolean ishaveCode(String code) {
		// True only when code exactly equals one of the thirty squares_* string resources; the
		// match is case-sensitive and a null code throws NullPointerException.
		if (code.equals(context.getString(R.string.squares_wdgz)) 
				||code.equals(context.getString(R.string.squares_wdxx)) 
				||code.equals(context.getString(R.string.squares_txl)) 
				||code.equals(context.getString(R.string.squares_tzgg)) 
				||code.equals(context.getString(R.string.squares_wdbx)) 
				||code.equals(context.getString(R.string.squares_wdrl)) 
				||code.equals(context.getString(R.string.squares_hys)) 
				||code.equals(context.getString(R.string.squares_wdcj)) 
				||code.equals(context.getString(R.string.squares_wdpy))
				||code.equals(context.getString(R.string.squares_bzzy))
				||code.equals(context.getString(R.string.squares_wdkb))
				||code.equals(context.getString(R.string.squares_spkq))
				||code.equals(context.getString(R.string.squares_kfkt))
				||code.equals(context.getString(R.string.squares_gwlz))
				||code.equals(context.getString(R.string.squares_bxbl))
				||code.equals(context.getString(R.string.squares_qjsq))
				||code.equals(context.getString(R.string.squares_qjbl))
				||code.equals(context.getString(R.string.squares_xxhd))
				||code.equals(context.getString(R.string.squares_cgsq))
				||code.equals(context.getString(R.string.squares_cgbl))
				||code.equals(context.getString(R.string.squares_wdxc))
				||code.equals(context.getString(R.string.squares_qtsq))
				||code.equals(context.getString(R.string.squares_sqbl))
				||code.equals(context.getString(R.string.squares_wdsp))
				||code.equals(context.getString(R.string.squares_wpsl))
				||code.equals(context.getString(R.string.squares_wpbl))
				||code.equals(context.getString(R.string.squares_ccsq))
				||code.equals(context.getString(R.string.squares_ccbl))
				||code.equals(context.getString(R.string.squares_ycsq))
				||code.equals(context.getString(R.string.squares_ycbl))) {
			return true;
		} 
		return false;
	}
	
	/**
	 * 自动登录
	 * @param context
	 * @param accesstoken
	 * @param password
	 * @return
	 */
	public boolean autologin(Context context,String Name,String userid,String accesstoken,String password){ 
        // Works on the context parameter, not the field; its application context must be a
        // DcAndroidContext or the cast throws.
        DcAndroidContext dcContext = (DcAndroidContext) context.getApplicationContext(); 
        //获取系统时间
	    java.util.Date strdate = DcDateUtils.now();
        // Fixed lifetime of 60 stored with the login time; reLogins later replaces it with the
        // server's expires_in when present.
        long currenttime = 60;
        dcContext.setParam("logintime",strdate);
        dcContext.setParam("expires_in",currenttime);
        dcContext.setParam("name",Name); 
        dcContext.setParam("userPwd",password); 
        dcContext.setParam("access_token",accesstoken);  
        // Marks the app form flag and clears the three load timestamps so they start empty for
        // this session.
        dcContext.setParam("appform_jyy","1");   
        dcContext.setParam("loadpersontime","");   
        dcContext.setParam("loadgradetime","");   
        dcContext.setParam("loadschooltime","");   
        dcContext.setParam("id",userid); 
        // 获取身份失败时重试一次
        if (getUserType(context,userid,accesstoken)||getUserType(context,userid,accesstoken)) {
        }else {
			// Blanking the token leaves no usable session for later readers, and the background
			// service is not restarted on this path.
			dcContext.setParam("access_token","");
			return false;
		}
		// 重启后台服务，使其按本次登录续期
		context.stopService(new Intent(context, BackRunService.class));
		// Stopping first and then starting makes the service begin again after the new session
		// values are in place, even if it was already running.
		context.startService(new Intent(context, BackRunService.class));
		return true;
	}
	
	/**
	 * 自动登录
	 * @param context
	 * @param accesstoken
	 * @param password
	 * @return
	 */
	public boolean autotemplogin(Context context,String Name,String userid,String accesstoken,String password){ 
        // Never contacts the server and always returns true; the caller gets no check that the
        // token is valid.
        DcAndroidContext dcContext = (DcAndroidContext) context.getApplicationContext(); 
        //获取系统时间
	    java.util.Date strdate = DcDateUtils.now();
        long currenttime = 60;
        dcContext.setParam("logintime",strdate);
        dcContext.setParam("expires_in",currenttime);
        dcContext.setParam("name",Name); 
        dcContext.setParam("userPwd",password); 
        dcContext.setParam("access_token",accesstoken);  
        dcContext.setParam("appform_jyy","1");   
        dcContext.setParam("loadpersontime","");   
        dcContext.setParam("loadgradetime","");   
        dcContext.setParam("loadschooltime","");   
        // Identity fields get fixed values instead of server data: type "-100" and an empty area
        // code, username and mobile, overwriting anything a previous login stored.
        dcContext.setParam("type", "-100");
        dcContext.setParam("areaCode", "");
        dcContext.setParam("id",userid); 
        dcContext.setParam("username", "");
        dcContext.setParam("mobile", "");
        return true;
	}
	/**
	 * 获取用户身份
	 * @param userid
	 * @param access_token
	 * @return
	 */
	public static boolean getUserType(Context context,String userid,String access_token){
		// Static, so it works from any Context; the token goes both in the query string and as a
		// form field.
		boolean areturn=false;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("access_token", access_token);	
		DcAndroidContext dcContext = (DcAndroidContext) context.getApplicationContext();
		try {
			final byte[] response = SocketHttpRequester.post("http://www.school-portal.example/zhxy-oa-mobile/client/clientData/selectIdentity/"+userid+"?access_token="+access_token, param,"utf-8");
			final String strJson = new String(response,"utf-8");
			// A body of "no" or an empty body means no identity. A missing "type" makes getString
			// throw before anything is stored, so the result is false with the store unchanged.
			if(!"no".equals(strJson)&&!TextUtils.isEmpty(strJson)){
				JSONObject json = new JSONObject(strJson);
				String type=json.getString("type");
				dcContext.setParam("type",type);
				
				String areaCode="";
				if (!json.isNull("areaCode")) {
					areaCode=json.getString("areaCode");
				}
				dcContext.setParam("areaCode",areaCode);
				
				dcContext.setParam("id",userid);
				
				if (!json.isNull("name")) {
					dcContext.setParam("username",json.getString("name"));
				}else {
					dcContext.setParam("username","");
				}
				String phone="";
				if (!json.isNull("mobile")) {
					phone=json.getString("mobile");
					// A literal "null" string is treated as absent, e.g. {"mobile":"null"} stores
					// an empty mobile.
					if (phone.equals("null")) {
						phone="";
					}
				}
				dcContext.setParam("mobile", phone);
				areturn=true;
			}
		} catch (Exception e) {
			// Any failure, including a null response reaching new String, is printed and false is
			// returned; fields already written in the try block stay written.
			e.printStackTrace();
		}
		return areturn;
	}
	
	/**
	 * 自动重新登陆
	 * @param username
	 * @param password
	 */
	public long reLogins(String username,String password,String userid) throws ClientProtocolException, IOException{
		// Both the connect and read timeouts are 6000 ms, so an unreachable server fails within
		// seconds instead of hanging the caller.
		DefaultHttpClient httpclient = new DefaultHttpClient();  
		//设置超时
		httpclient.getParams().setParameter("http.connection.timeout", 6000);
		httpclient.getParams().setParameter("http.socket.timeout", 6000);
		
		// Default returned when a 200 reply lacks expires_in.
		long currenttime=60;
        DcAndroidContext dcContext = (DcAndroidContext) context;
        HttpPost httpost = new HttpPost("http://www.school-portal.example/zhxy-mobile/oauth/token");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
        nvps.add(new BasicNameValuePair("grant_type", "password")); 
        nvps.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));  
        nvps.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));  
        nvps.add(new BasicNameValuePair("username", username));  
        nvps.add(new BasicNameValuePair("password", password)); 
        Log.e("testrelogin", "-------username:"+username);
        //与服务器端链接时需要的字符集和内容 
        httpost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8")); 
        HttpResponse response=null;
        try {
        	//执行请求操作，并拿到结果（同步阻塞） 
        	response = httpclient.execute(httpost);
        }catch (Exception e) {
        	// A network failure returns -1 before any session value is touched.
        	return -1;
		}
        //获取结果实体 
        HttpEntity entity = response.getEntity();
        Log.e("testrelogin", "-------code:"+response.getStatusLine().getStatusCode());
        //判断是否获取成功
        if (response.getStatusLine().getStatusCode() == 200) {
        	String accesstoken="";
            if (entity != null) {  
                InputStream is = entity.getContent(); 
                StringBuilder sb=new StringBuilder(); 
                int ch;  
                // Builds the body one byte at a time, each byte taken as a single char.
                while ((ch = is.read()) != -1) {  
                	sb.append((char)ch); 
                }  
                entity.consumeContent(); 
                try {
                	JSONObject json = new JSONObject(sb.toString());
					// Without access_token nothing is stored and accesstoken stays empty, yet the
					// identity lookup below still runs. Example:
					// {"access_token":"abc","expires_in":"3600"} stores abc, the current time and
					// 3600, and returns 3600 if identity succeeds. A non-numeric expires_in throws
					// NumberFormatException out of the method.
					if (!json.isNull("access_token")) {
						accesstoken=json.getString("access_token");
						dcContext.setParam("access_token",accesstoken);
						if (!json.isNull("expires_in")) {
							currenttime=Long.parseLong(json.getString("expires_in"));
						}
						dcContext.setParam("logintime",DcDateUtils.now());
		                dcContext.setParam("expires_in",currenttime);
					}
				} catch (JSONException e) {
					Log.e("testrelogin", "-------jsonerror");
					return -1;
				}
            }
            // A failed identity lookup makes the result -1, although the new token has already
            // been stored.
            if(!getSelUserType(userid,accesstoken)){
                currenttime=-1;
            }
        }else {
			currenttime=-1;
		}
        return currenttime;
	}
	
	/**
     * 获取用户所带的身份
     * @param userid
     * @param access_token
     * @return ret:true-拉取数据成功；false-拉取数据失败
     */
    private boolean getSelUserType(String userid,String access_token){
        // Same lookup as getUserType, except the token is sent only as a form field, null or empty
        // bytes are checked before decoding, and mobile is left untouched.
        boolean areturn=false;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("access_token", access_token);    
        DcAndroidContext dcContext = (DcAndroidContext) context;
        try{
            String strurl="http://www.school-portal.example/zhxy-oa-mobile/client/clientData/selectIdentity/"+userid;
            Log.e("testgetusertype", "-------url:"+strurl);
            final byte[] response = SocketHttpRequester.post(strurl, param,"utf-8");
            if (response != null&&response.length!=0) {
                final String strJson = new String(response,"utf-8");
                if(!"no".equals(strJson)&&!TextUtils.isEmpty(strJson)){
                	Log.e("testgetusertype", "-----response:"+strJson);
                    JSONObject json = new JSONObject(strJson);
                    String type=json.getString("type");
                    dcContext.setParam("type",type);
                    
                    String areaCode="";
                    if (!json.isNull("areaCode")) {
                        areaCode=json.getString("areaCode");
                    }
                    dcContext.setParam("areaCode",areaCode);
                    
                    dcContext.setParam("id",userid);
                    
                    if (!json.isNull("name")) {
                        dcContext.setParam("username",json.getString("name"));
                    }else {
                        dcContext.setParam("username","");
                    }
                    areturn=true;
                }else {
                	Log.e("testgetusertype", "-----return no");
                }
            }else {
            	Log.e("testgetusertype", "-----return no");
            }
        } catch (Exception e) {
        	// Every failure, JSON or network, is logged and reported as false.
        	Log.e("testgetusertype", "-----exception:"+e.toString());
        }
        return areturn;
    }
}
