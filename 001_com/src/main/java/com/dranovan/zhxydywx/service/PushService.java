/*
 * Keeps two background services running. A binder exposes start and stop calls for BackRunService
 * and IMChatService. Both creation and every memory-trim callback check whether the named process
 * is running, and start both services when it is not. onStartCommand returns START_STICKY so the
 * system restarts this service after its process is killed, and onBind hands clients the same
 * binder object.
 */
package com.dranovan.zhxydywx.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dranovan.zhxydywx.ZhxyService;

/**
 * 
 * @类名： PushService.java
 * @描述： 推送消息
 */
public class PushService extends Service
{
	private String TAG = getClass().getName();
    private String Process_Name="com.dranovan.zhxy";
	
	/**
	 * 启动后台服务
	 */
	private ZhxyService startBackRunService = new ZhxyService.Stub()
	{
		// Stops BackRunService and then IMChatService through the base context, whichever
		// component started them.
		@Override
		public void stopService() throws RemoteException
		{
			
			Intent i = new Intent(getBaseContext(), BackRunService.class);
			getBaseContext().stopService(i);

			Intent im = new Intent(getBaseContext(), IMChatService.class);
			getBaseContext().stopService(im);
		}
		
		@Override
		public void startService() throws RemoteException
		{
			
			Intent i = new Intent(getBaseContext(), BackRunService.class);
			getBaseContext().startService(i);

			Intent im = new Intent(getBaseContext(), IMChatService.class);
			getBaseContext().startService(im);
		}
	};
	
	public PushService()
	{
		super();
	}

	
	@Override
	public void onTrimMemory(int level) {
		keepBackRunService();
	}

	@Override
	public void onCreate()
	{
		keepBackRunService();
	}

	
	
	/**
	 * Runs on create and on every onTrimMemory level. It starts both services only when Utils
	 * reports the process as not running, so repeated calls while that process is alive do
	 * nothing.
	 */
	private void keepBackRunService()
	{
		try
		{
		
			
			boolean isRun=Utils.isProessRunning(this,Process_Name);
			if(!isRun){
			    startBackRunService.startService();
			}
		}catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	// 有启动的时候，同时也有绑定的时候系统由onCreate()->onStartCommand()->onBind()的顺序处理回调函数
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return START_STICKY; // 如果service进程被kill掉，保留service的状态为开始状态，但不保留递送的intent对象
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns the binder created with the service. The cast works because the generated Stub
		// is a Binder.
		return (IBinder) startBackRunService;
	}
}
