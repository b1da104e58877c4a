package com.dranovan.android.base.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动页的基类：创建时检查新版本，不更新时调用updateFinish()。
 * 版本查询地址取自字符串资源 version_servlet_address（按名称查找）；应用没有这个资源时不检查，直接updateFinish()。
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
		if (id == 0) {
			// 等子类的onCreate执行完再调用
			new Handler(Looper.getMainLooper()).post(finish);
			return;
		}
		new UpdateVersionUtil(this, getString(id), finish).getUpdateActiviy(false);
	}
}
