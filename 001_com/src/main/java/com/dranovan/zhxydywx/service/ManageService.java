/*
 * Starts or stops three background services together: startService sends the three start intents
 * from a new thread, while stopService stops the same three on the caller's thread.
 */
package com.dranovan.zhxydywx.service;

import android.content.Context;
import android.content.Intent;

public class ManageService {

	/**
	 * 启动服务
	 * @param context
	 */
	public static void startService(final Context context){
		
		Thread thread=new Thread(){
			@Override
			public void run() {
				 Intent backRunserver = new Intent(context,BackRunService.class);
			     context.startService(backRunserver);
			     
			     Intent pushservice = new Intent(context,PushService.class);
			     context.startService(pushservice);
			     
			     Intent chatServer = new Intent(context,IMChatService.class);
			     context.startService(chatServer);
			}
		};
		thread.start();
	}
	
	/**
	 * 停止服务
	 * @param context
	 */
	public static void stopService(Context context){
		Intent backRunserver = new Intent(context,BackRunService.class);
		context.stopService(backRunserver);
	     
		Intent pushservice = new Intent(context,PushService.class);
		context.stopService(pushservice);
	     
		Intent chatServer = new Intent(context,IMChatService.class);
		context.stopService(chatServer);
	}
}
