/*
 * Sends and fetches comments over HTTP with the access token, turning the server's JSON into plain
 * results. doSendReview posts form fields with the token in the query string and returns the
 * server's msg text only when resultCode is "200". getReview posts the token as a form field and
 * copies the reply's fields into a ReviewDomain. Neither method keeps state between calls, and
 * both absorb every exception: the first returns an empty string, the second returns null.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.android.base.http.FormFile;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>Title: 回复业务逻辑层</p>
 * <p>Description: 用于实现新建回复和获取回复接口</p>
 */
public class ReviewBLL {
	/**
	 * 
	 * <p>Title: doSendReview</p>
	 * <p>Description: 新建回复接口</p>
	 * @param reviewdomain 回复PO对象
	 * @param access_token 登录成功返回信息
	 * @return 新建成功返回msg，否则为空字符串
	 */
	public String doSendReview(ReviewDomain reviewdomain,String access_token){
		// Starts empty so that a non-200 reply, a missing msg or any exception all return "".
		String result = ""; 		
		try {
			Map<String,String> textMap = new HashMap<String, String>();
			// The id field is added only when non-empty; otherwise the request carries just the
			// three fields below.
			if(!TextUtils.isEmpty(reviewdomain.getId())){
				textMap.put("id", reviewdomain.getId());
			}
			
			textMap.put("recipientIds", reviewdomain.getRecipientIds());
			textMap.put("type", reviewdomain.getrRecvType());
			textMap.put("content", reviewdomain.getContent());
			String urlString = "http://oa.example/zhxy-oa-mobile/client/oaComment/save?access_token="+ access_token;			
			// No file part is passed, so the request carries only textMap.
			FormFile formfile = null;
			String respContent = SocketHttpRequester.postFile(urlString, textMap, formfile);
			if(!TextUtils.isEmpty(respContent)){
				JSONObject obj = new JSONObject(respContent);
				// Both conditions must hold: a reply without resultCode, or with any other code,
				// leaves result as "".
				if(!obj.isNull("resultCode") && obj.getString("resultCode").equals("200")){
					if(!obj.isNull("msg")){
						result = obj.getString("msg");
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 
	 * <p>Title: getReview</p>
	 * <p>Description: 获取回复接口</p>
	 * @param id 回复id
	 * @param access_token 登录成功返回信息
	 * @return 获取成功返回回复PO,失败则为null
	 */
	public ReviewDomain getReview(String id, String access_token) {
		 Map<String,String> textMap = new HashMap<String, String>();
		 textMap.put("access_token", access_token);
		try {
			String url="http://oa.example/zhxy-oa-mobile/client/comment/view/"+id;
			byte[] by=SocketHttpRequester.post(url, textMap, "utf-8");
			String result=new String(by,"utf-8");
		
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonobj=new JSONObject(result);
				ReviewDomain review=new ReviewDomain();
				// The JSON fields are compared with the text "null", so a field holding JSON null
				// is left unset on the domain object.
				if (!jsonobj.getString("recipientIds").equals("null")) {
					review.setRecipientIds(jsonobj.getString("recipientIds"));
				}
				if (!jsonobj.getString("recipientName").equals("null")) {
					review.setRecipientName(jsonobj.getString("recipientName"));
				}
				if (!jsonobj.getString("content").equals("null")) {
					review.setContent(jsonobj.getString("content"));
				}
				// id is copied without the "null" check; if the key is missing, getString throws
				// and the catch below leads to a null return.
				review.setId(jsonobj.getString("id"));
				return review;
			}else{
			
				return null;
			}
		} catch (Exception e) {
			// The message is printed, then control falls through to the null return.
			System.out.print(e.getMessage());
		}
		return null;
	}

}
