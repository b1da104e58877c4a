package com.dranovan.framework.helper.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreference {

	/**
	 * 设置保存信息
	 * @param activity 所在界面
	 * @param Key 存取名称
	 * @param value 保存值
	 */
	public void setSharedPreference(Activity activity, String Key,String value) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString(Key, value);
		// commit() writes before returning, so the value can be read back right after this call.
		edit.commit();
	}

	/**
	 * 获得保存的值
	 * @param activity 所在界面
	 * @param Key 保存的名称
	 * @return 返回值    error则表示错误
	 */
	public String getSharedPreference(Activity activity, String Key) {
		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// A missing key yields the literal "error", so a stored value "error" reads the same as an
		// absent key.
		String SharedInfo = shared.getString(Key, "error");
		return SharedInfo;
	}
	
	/**
	 * 删除key
	 * @param activity
	 * @param Key
	 */
	public void deleteSharedPreference(Activity activity, String Key) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor edit = pre.edit();
		edit.remove(Key);
		edit.commit();
	}
}
