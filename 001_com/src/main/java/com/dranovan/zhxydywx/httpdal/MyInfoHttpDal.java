/*
 * Handles the personal-info endpoints: it reads a user's profile and may download the avatar,
 * saves the self-introduction, uploads a new avatar, and saves contact details. The read sends a
 * synchronous POST and copies each JSON field into MyInfoDomain. A missing key, a JSON null or the
 * literal text "null" becomes an empty string. The writes judge success by the reply's resultCode,
 * where "200" means success; doSave returns the code itself as text and falls back to "500". The
 * flag filled in by getMyInfo decides which extra mobile numbers doSave sends.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.http.HttpDownloader;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.xutils.HttpUtils;
import com.dranovan.android.xutils.http.RequestParams;
import com.dranovan.android.xutils.http.ResponseStream;
import com.dranovan.android.xutils.http.client.HttpRequest;
import com.dranovan.zhxydywx.domain.MyInfoDomain;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class MyInfoHttpDal {
	/**
	 * Query fragment added to the avatar URL before download, joined with "&" or "?" depending on
	 * whether the URL already has a query.
	 */
	private String imgsize="scale=LARGE&pi";
	
	/**
	 * imgurl is the avatar path the caller already holds, and isgeticonurl true forces a fresh
	 * download. When isgeticonurl is false, imgurl must be non-null, or the exception is caught
	 * and null is returned.
	 */
	public MyInfoDomain getMyInfo(String userid,String access_token,String imgurl,boolean isgeticonurl){
		
		MyInfoDomain myinfodomain=new MyInfoDomain();
		try
		{		
			try {			
				RequestParams params = new RequestParams();
		        //绑定请求参数
			    params.addBodyParameter("access_token", access_token);
			    params.addBodyParameter("userid", userid);
									
				//发送同步请求获取Json数据
				HttpUtils http = new HttpUtils();			
				ResponseStream info = null;
				try {
					info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile/client/clientData/getClientUserOut",params);  	    	
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				String result = info.readString();  	    
				//解析数据
				JSONObject jsondata = new JSONObject(result);	
				
				// The requested id is stored as userid, and the server's own userId is stored
				// separately as id further down.
				myinfodomain.setUserid(userid);
							
				//当前用户（person）
				myinfodomain.setName("");
				// Every text field follows the same pattern: it defaults to "", then is
				// overwritten only when the key is present, not JSON null and not the literal text
				// "null".
				if(!jsondata.isNull("name"))
				{
					if(!jsondata.getString("name").equals("null"))
					{
						myinfodomain.setName(jsondata.getString("name"));
					}
				}				
				myinfodomain.setMobile("");
				if(!jsondata.isNull("mobile")){
					if(!jsondata.getString("mobile").equals("null")){
						myinfodomain.setMobile(jsondata.getString("mobile"));
					}
				}
				
				myinfodomain.setMobile2("");
				if(!jsondata.isNull("mobile2")){
					if(!jsondata.getString("mobile2").equals("null")){
						myinfodomain.setMobile2(jsondata.getString("mobile2"));
					}
				}
				
				myinfodomain.setMobile3("");
				if(!jsondata.isNull("mobile3")){
					if(!jsondata.getString("mobile3").equals("null")){
						myinfodomain.setMobile3(jsondata.getString("mobile3"));
					}
				}
		
				myinfodomain.setRealname("");
				if(!jsondata.isNull("realname")){
					if(!jsondata.getString("realname").equals("null")){
						myinfodomain.setRealname(jsondata.getString("realname"));
					}
				}
				
				myinfodomain.setOrgName("");
				if(!jsondata.isNull("orgName")){
					if(!jsondata.getString("orgName").equals("null")){
						myinfodomain.setOrgName(jsondata.getString("orgName"));
					}
				}
				
				myinfodomain.setEmail("");
				if(!jsondata.isNull("email")){
					if(!jsondata.getString("email").equals("null")){
						myinfodomain.setEmail(jsondata.getString("email"));
					}
				}					
						
				myinfodomain.setUserTypeName("");
				if(!jsondata.isNull("userTypeName")){
					if(!jsondata.getString("userTypeName").equals("null")){
						myinfodomain.setUserTypeName(jsondata.getString("userTypeName"));
					}
				}
				
				
				// flag gets no default and is left unset when absent. getInt throws on a
				// non-numeric value, which makes the whole method return null.
				if(!jsondata.isNull("flag")){
					if(!jsondata.getString("flag").equals("null")){
						myinfodomain.setFlag(jsondata.getInt("flag"));						
					}
				}
				
				myinfodomain.setId("");	
				if(!jsondata.isNull("userId")){	
					if(!jsondata.getString("userId").equals("null")){
						myinfodomain.setId(jsondata.getString("userId"));
					}
				}					
				
				
				myinfodomain.setSign("");	
				if(!jsondata.isNull("selfIntro")){	
					if(!jsondata.getString("selfIntro").equals("null")){
						myinfodomain.setSign(jsondata.getString("selfIntro"));
					}
				}
				
				// createtime records the local time of this read, not a server value.
				myinfodomain.setCreatetime(DcDateUtils.getCurrentTimeAsString1());			
				
				// isgeticon starts true and turns false only when a download is tried and returns
				// no bytes.
				myinfodomain.setIsgeticon(true);
				myinfodomain.setIconurl("");
				if(!jsondata.isNull("imgPath")){
					if(!jsondata.getString("imgPath").equals("null")){
						myinfodomain.setIconurl(jsondata.getString("imgPath"));
				
						// If the caller is not forcing a refresh and already holds this same path,
						// the download is skipped and icondata stays unset.
						if(!isgeticonurl&&imgurl.equals(jsondata.getString("imgPath")))
						{
							myinfodomain.setIsgeticon(true);
						}
						else
						{
							//获取图片URL
							String headurl =jsondata.getString("imgPath");
							if(!headurl.equals("")){
								// The "?" test requires an index above 0. A path without a query
								// gets "?" plus imgsize; a path that already contains "?" gets "&"
								// plus imgsize.
								if(headurl.indexOf("?")>0){
									headurl=headurl+"&"+imgsize;
								}else{
									headurl=headurl+"?"+imgsize;
								}
							}
							//调用接口下载图片			
							HttpDownloader httpdown=new HttpDownloader();
							 byte[] imgdata = httpdown.loadImageByteFromUrl(headurl);
							// A failed download still leaves iconurl set; only isgeticon reports
							// that the bytes are missing.
							if(imgdata==null)
							{
								myinfodomain.setIsgeticon(false);
							}else
							{
								myinfodomain.setIsgeticon(true);
								myinfodomain.setIcondata(imgdata);
							}
						}		
					}		
				}				
						
			} catch (Exception e) {
				// Any parse or download failure discards the partly filled object.
				myinfodomain=null;
				//创建信息提示
				e.printStackTrace();
			}		
			return myinfodomain;
		}catch (Exception e2) {
			e2.printStackTrace();
			return null;
		}
	}	
	
	//修改签名档
	public boolean doModifSign(String userid,String access_token,String sign) throws ClientProtocolException, IOException{
		
		// Returns true only when the reply holds resultCode "200". A network error or an
		// unparsable reply gives false instead of being thrown.
		boolean backbln=false;
		RequestParams params = new RequestParams();
        //绑定请求参数
	    params.addBodyParameter("access_token", access_token);
	    params.addBodyParameter("userId", userid);
	    params.addBodyParameter("selfIntro", sign);
	    HttpUtils http = new HttpUtils();			
		ResponseStream info = null;
		String result = null;
		try {
			info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile/client/personalInfo/doSaveInfoForSelfIntro",params);	  	    	
			//解析数据
			result = info.readString();  
		} catch (Exception e) {
			e.printStackTrace();
			return backbln;
		}	    	
		try
		{
			JSONObject jsonitem = new JSONObject(result);
			if(!jsonitem.isNull("resultCode"))
			{
				if(jsonitem.getString("resultCode").equals("200"))
				{
					backbln=true;
				}
			}
		}catch (Exception ex) {
			
		}
		return backbln;
	}
	
	//保存头像图片
	public String doModifHeadImg(String imgname,String userid,String access_token,byte[] data) throws ClientProtocolException, IOException{
		// The image bytes go as a multipart field named file, with the token in the query string;
		// the form map itself stays empty.
		HashMap<String, String> params = new HashMap<String, String>();
		String backstr="";		
		try {
			FormFile file = new FormFile(imgname, data, "file", "application/octet-stream");				
			
			String strurl="http://www.campus-service.example/zhxy-mobile/client/personalInfo/doSaveInfoForImg?access_token="+access_token;			
			//调用工具类，获取回传数据信息
			String result=null;
			result=SocketHttpRequester.postFile(strurl, params, file);
			if(!TextUtils.isEmpty(result))
			{
				//解析数据
				JSONObject jsonitem = new JSONObject(result);
				if(!jsonitem.isNull("resultCode"))
				{
					if(jsonitem.getString("resultCode").equals("200"))
					{
						// On success the reply's msg text is returned; every other outcome,
						// including exceptions, returns "".
						backstr=jsonitem.getString("msg");
					}
				}
			}
		} catch (Exception e) {
			backstr="";
		}
		return backstr;
	}
	
	//保存信息
	public String doSave(String access_token,MyInfoDomain model) throws ClientProtocolException, IOException{
		
		RequestParams params = new RequestParams();
        //绑定请求参数
	    params.addBodyParameter("access_token", access_token);
	    // id is the server userId read by getMyInfo, and userid is the identity id the profile was
	    // requested with.
	    params.addBodyParameter("userId", String.valueOf(model.getId()));
	    params.addBodyParameter("userIdenId", String.valueOf(model.getUserid()));
	    params.addBodyParameter("email",model.getEmail());
	    params.addBodyParameter("name",model.getName());
	    params.addBodyParameter("mobile", model.getMobile());
	    params.addBodyParameter("realname",model.getRealname());
	    
	    // Flag 1 or lower sends only mobile, 2 adds mobile2, and 3 or higher adds both mobile2 and
	    // mobile3.
	    if(model.getFlag()>1){
	    	params.addBodyParameter("mobile2", model.getMobile2());
	    }
	    if(model.getFlag()>2){
	    	params.addBodyParameter("mobile3", model.getMobile3());
	    }		    	
		
		 HttpUtils http = new HttpUtils();			
		 ResponseStream info = null;
		 String result = null;
		try {
			info = http.sendSync(HttpRequest.HttpMethod.POST,"http://www.campus-service.example/zhxy-mobile/client/clientData/saveClient",params);	  	    	
			//解析数据
			result = info.readString();  
		} catch (Exception e) {
			e.printStackTrace();
			return "500";
		}	    	
		// "500" is kept when the reply cannot be parsed or has no resultCode; otherwise the
		// server's code is returned as text.
		String resultstr="500";
		try
		{
			JSONObject jsonitem = new JSONObject(result);
			if(!jsonitem.isNull("resultCode"))
			{
				resultstr=jsonitem.getString("resultCode");
			}
		}catch (Exception ex) {
			
		}
		return resultstr;
	}
}
