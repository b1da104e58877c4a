/*
 * Posts a list of form fields to a URL and returns the reply body as text, using one short-lived
 * client per call.
 */
package com.dranovan.zhxydywx.httpbase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * 以表单POST提交参数，取回响应内容
 */
public class HttpHelper {

	/**
	 * POST表单（UTF-8）到url；响应码为200时返回响应内容，否则返回"no"
	 */
	public static String httpupload1(List<NameValuePair> nvps, String url)
			throws ClientProtocolException, IOException {
		// A new client for each call, shut down in finally, so the connection is released even
		// when execute throws.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Allows 6000 ms to connect and 6000 ms between data packets; a timeout reaches the caller
		// as an IOException.
		httpclient.getParams().setParameter("http.connection.timeout", 6000);
		httpclient.getParams().setParameter("http.socket.timeout", 6000);
		try {
			HttpPost httpost = new HttpPost(url);
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			// Any status other than 200 returns the marker "no" without reading the body.
			if (response.getStatusLine().getStatusCode() != 200) return "no";
			// A 200 with no body gives an empty string, never null.
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
