package com.dranovan.android.base.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 启动页的基类：创建时检查新版本，不更新时调用updateFinish()。
 * 版本查询地址取自字符串资源 version_servlet_address（按名称查找）；应用没有这个资源时用UpdateVersion的默认地址。
 */
public abstract class BaseUpdateActivity extends Activity {

	/**
	 * 版本检查结束、不需要更新时在主线程调用
	 */
	public abstract void updateFinish();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Runnable finish = new Runnable() {
			public void run() {
				if (!isFinishing()) {
					updateFinish();
				}
			}
		};
		int id = getResources().getIdentifier("version_servlet_address", "string", getPackageName());
		new UpdateVersionUtil(this, id == 0 ? null : getString(id), finish).getUpdateActiviy(false);
	}
}
