/*
 * Submits an "other application" with its title, reason and attached file to the OA server. It
 * returns the server's msg when resultCode is "200", and "" otherwise, including after any
 * exception.
 */
package com.dranovan.zhxydywxoa.httpBLL;

import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description:其它申请BLL
 */
public class OtherSQBLL {

    public String doSendOtherSQ(OtherSQDomain sqdomain,
	    String access_token) {
	try {
	    HashMap<String, String> params = new HashMap<String, String>();
	    params.put("title", sqdomain.getTitle());
	    // The reason is sent under the key applyReason.
	    params.put("applyReason", sqdomain.getReason());
	    String posturl = "http://www.campus-oa.example/zhxy-oa-mobile/client/oaOtherApplication/save?access_token="
		    + access_token;
	    String response = SocketHttpRequester.postFile(posturl, params,
		    sqdomain.getFile());
	    if (!TextUtils.isEmpty(response)) {
		JSONObject object = new JSONObject(response);
		if (!object.isNull("resultCode")
			&& object.getString("resultCode").equals("200")) {
		    if (!object.isNull("msg")) {
			return object.getString("msg");
		    }
		}
	    }
	} catch (Exception e) {
	}
	return "";
    }
}
