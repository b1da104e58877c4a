package com.dranovan.android.base.view;

import java.util.HashMap;
import java.util.Map;

import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.zhxydywx.base.Consts;

/**
 * 向服务器查询最新版本
 */
public class UpdateVersion {

	/**
	 * 查询本应用的最新版本，返回服务器的JSON（filePath、version、versionDesc、isupdateapk）；
	 * 没有更新时为"no"或空串
	 */
	public static String getLastestVersion(String model) throws Exception {
		return getLastestVersion(Consts.VERSION_SERVLET_ADDRESS, model);
	}

	/**
	 * 向给定的版本查询地址POST机型（model）
	 */
	public static String getLastestVersion(String url, String model) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("model", model == null ? "" : model);
		return HttpUpload.upload(url, params);
	}
}
