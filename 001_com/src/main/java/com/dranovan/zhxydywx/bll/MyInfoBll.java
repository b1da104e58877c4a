/*
 * Keeps the user's profile in a local database in step with the server. Methods read identityId
 * and access_token from the DcAndroidContext application parameters. Reads go to MyInfodbDal or
 * MyInfoHttpDal, and each remote change (signature, head image, full profile) is written locally
 * only after the server call reports success. A missing parameter throws NullPointerException on
 * toString, and these methods do not catch it.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbdal.MyInfodbDal;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.httpdal.MyInfoHttpDal;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class MyInfoBll {
	private Context myactivity;
	
	public MyInfoBll(Context _myactivity) {
		this.myactivity = _myactivity;
	}
	
	public MyInfoDomain getInfoByDB() {	
		DcAndroidContext cxt = 
			((DcAndroidContext) this.myactivity.getApplicationContext());
		
		String userid = cxt.getParam("identityId").toString();
		
		MyInfodbDal myinfodbdal = new MyInfodbDal(this.myactivity);
		
		return myinfodbdal.getInfoByUserID(userid);
	}

	/**
	 * The server is asked for the icon only when no local row exists or the row's getIsgeticon
	 * flag is false; the cached icon URL is sent along. Returns null without touching the database
	 * when the server returns null.
	 */
	public MyInfoDomain getInfoByHttp() {
		DcAndroidContext cxt = 
			((DcAndroidContext)this.myactivity.getApplicationContext());
		
		String userid = cxt.getParam("identityId").toString();
		String access_token=cxt.getParam("access_token").toString();
		MyInfoDomain mydomain=new MyInfoDomain();
		String iconurl="";
		boolean isgeticonurl=false;
		MyInfodbDal myinfodbdal = new MyInfodbDal(this.myactivity);
		byte[] icondata = null;
		mydomain = myinfodbdal.getInfoByUserID(userid);
		if(mydomain!=null){
			iconurl=mydomain.getIconurl();
			icondata = mydomain.getIcondata();
			isgeticonurl=!mydomain.getIsgeticon();
		}else{
			isgeticonurl=true;
		}
		
		MyInfoHttpDal myinfohttpdal = new MyInfoHttpDal();
		mydomain=myinfohttpdal.getMyInfo(userid,access_token,iconurl,isgeticonurl);
		if(mydomain!=null){
			
			// Carries the cached icon bytes over when the reply has none, so a refresh does not
			// erase a previously downloaded icon.
			if(mydomain.getIcondata()==null){
				mydomain.setIcondata(icondata);
			}
			
			myinfodbdal.saveMyInfo(mydomain);
		}		
		return mydomain;
	}

	public boolean doModifSign(String sign)throws ClientProtocolException, IOException {
		boolean result = false;
		
		DcAndroidContext cxt = 
			((DcAndroidContext)this.myactivity.getApplicationContext());
		
		String userid = cxt.getParam("identityId").toString();
		String access_token = cxt.getParam("access_token").toString();
		
		MyInfoHttpDal myinfohttpdal = new MyInfoHttpDal();
		if(myinfohttpdal.doModifSign(userid,access_token,sign)){
			MyInfodbDal myinfodbdal = new MyInfodbDal(this.myactivity);
			myinfodbdal.updateSign(userid,sign);
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Success is a non-empty URL from the server. That URL and imgdata are then stored as the new
	 * icon; an empty URL returns false and leaves the database unchanged.
	 */
	public boolean doModifHeadImg(String imgName,String id,byte[] imgdata)throws ClientProtocolException, IOException {
		boolean result = true;
		
		DcAndroidContext cxt = 
			((DcAndroidContext)this.myactivity.getApplicationContext());
		
		String userid = cxt.getParam("identityId").toString();
		String access_token = cxt.getParam("access_token").toString();
		
		MyInfoHttpDal myinfohttpdal = new MyInfoHttpDal();
		String resulturl = myinfohttpdal.doModifHeadImg(imgName, userid, access_token, imgdata);
		
		if(!resulturl.equals("")){
			MyInfodbDal myinfodbdal = new MyInfodbDal(this.myactivity);
			myinfodbdal.updateIcon(userid,resulturl,imgdata);
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns the server's result code as it is. Only "200" saves the profile locally, so callers
	 * must check the code themselves.
	 */
	public String doSave(MyInfoDomain myInfoDomain) throws ClientProtocolException, IOException {
		String resultCode = "";
		
		DcAndroidContext cxt=((DcAndroidContext)this.myactivity.getApplicationContext());
		
		String access_token=cxt.getParam("access_token").toString();
		
		MyInfoHttpDal myinfohttpdal = new MyInfoHttpDal();
		
		resultCode = myinfohttpdal.doSave(access_token, myInfoDomain);
		
		if(resultCode.equals("200")){
			MyInfodbDal myinfodbdal = new MyInfodbDal(this.myactivity);			
			myinfodbdal.saveMyInfo(myInfoDomain);
		}
		return resultCode;
	}
}
