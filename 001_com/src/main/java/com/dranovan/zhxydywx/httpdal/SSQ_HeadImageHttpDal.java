/*
 * Two calls against the campus platform's background-image service: getUserHeadImage posts the
 * user id and token and builds a domain object from the returned imgUrl, while doSaveHeadImage
 * uploads raw image bytes as a multipart file part and returns the name the server reports back.
 * Both turn every failure into a sentinel (null or an empty string) instead of throwing, so
 * callers must check the result before use.
 */
package com.dranovan.zhxydywx.httpdal;

import android.text.TextUtils;

import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.domain.SSQ_HeadImageDomain;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

// 获取社区圈顶部用户背景图
public class SSQ_HeadImageHttpDal {
	public SSQ_HeadImageDomain getUserHeadImage(String userid ,String access_token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		params.put("userId", userid);
		// The timestamp is taken before the request, so createtime records when the lookup was
		// made on this device, not a time supplied by the server.
		String createtime = DcDateUtils.toString(DcDateUtils.now(), "yyyy-MM-dd HH:mm:ss");
		SSQ_HeadImageDomain result=null;
		try {
			String strurl = "http://www.campus-platform.example/zhxy-mobile/client/background/getBgImg";
			String response = HttpUpload.upload(strurl, params);
			// The server answers the literal text "no" when it has nothing to return; that and an
			// empty body both yield null.
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				result = null;
				return result;
			}
			JSONObject object = new JSONObject(response);
			result = new SSQ_HeadImageDomain();
			// Only userid, imageurl and createtime carry data; id and name are left empty.
			result.setId("");
			result.setName("");
			result.setUserid(userid);
			result.setImageurl(object.getString("imgUrl"));
			result.setCreatetime(createtime);
		} catch (Exception ex) {
			// Any failure, including a reply without imgUrl, is printed and reported as null.
			System.out.print(ex.getMessage());
			result = null;
		}
		return result;
	}
	// 上传图片
	public String doSaveHeadImage(String userid,String access_token,String imgName,byte[] imgdata) throws ClientProtocolException, IOException{
	      // The result is "" for an empty body, a missing resultCode, a resultCode other than
	      // "200", or any exception, so the declared exceptions never reach the caller in
	      // practice.
	      String result="";
		  String actionurl="";
		  HashMap<String, String> params =new HashMap<String, String>();
		  FormFile formfile=null;
		  try {
			  formfile= new FormFile(imgName, imgdata, "file", "application/octet-stream");
			  // The token travels in the query string; params stays empty and only the file part
			  // is posted.
			  actionurl="http://www.campus-platform.example/zhxy-mobile/client/background/saveBgImg?access_token="+access_token;
			  result=SocketHttpRequester.postFile(actionurl, params, formfile);
			  JSONObject object;
			  if(!TextUtils.isEmpty(result)){
				  object = new JSONObject(result);
				  String resultcode="200";
				  if((!object.isNull("resultCode"))&&(object.getString("resultCode").equals(resultcode))){
					result=object.getString("msg"); //新生成的头像文件名称
				  }else{
					result="";
				  }
			  }else{
				  result="";
			  }
		  } catch (Exception e) {
			  result="";
		  }
		  return result;
	  }

}
