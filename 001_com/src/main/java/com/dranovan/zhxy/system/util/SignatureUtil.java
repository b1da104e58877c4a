/*
 * Builds a request signature as the MD5 of timestamp, client_id and client_key concatenated in
 * that order. Returns "" when any input is null or empty, or when hashing throws.
 */
package com.dranovan.zhxy.system.util;

import com.dc.base.security.MD5Generator;

public class SignatureUtil {
	/**
	 * 实现服务端密钥生成md5算法
	 * 
	 * client_id
	 * client_key
	 * timestamp
	 * 
	 */
	public static String generateSignature(String client_id, String client_key, String timestamp) {
		if (client_id == null || "".equals(client_id) || client_key == null || "".equals(client_key) || timestamp == null || "".equals(timestamp) ) {
			return "";
		}

		String signature = "";
		// Both sides must concatenate in this same order for signatures to match.
		String[] arr = {timestamp, client_id, client_key};
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < arr.length; i++) {
			sb.append(arr[i]);
		}
		
		try {
			signature = MD5Generator.generateMD5(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signature;
	}
}
