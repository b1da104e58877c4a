package com.dranovan.android.base.http;

import java.io.IOException;
import java.util.Map;

/**
 * 以表单POST参数并以字符串取回响应
 */
public class HttpUpload {

	/**
	 * 返回响应内容（UTF-8）；响应码不是200时返回"no"
	 */
	public static String upload(String url, Map<String, String> params) throws IOException {
		byte[] data = SocketHttpRequester.post(url, params, "UTF-8");
		if (data == null) {
			return "no";
		}
		return new String(data, "UTF-8");
	}
}
