package com.dranovan.zhxydywx.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dranovan.android.base.DcAndroidContext;

/**
 * 网络恢复连接时，通过参数"chatrelogin"="1"请求聊天服务重连
 */
public class NetWorkConnectionBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			((DcAndroidContext) context.getApplicationContext()).setParam("chatrelogin", "1");
		}
	}
}
