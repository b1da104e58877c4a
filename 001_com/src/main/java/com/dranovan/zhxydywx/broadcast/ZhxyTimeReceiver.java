/*
 * Listens for the system's once-a-minute ACTION_TIME_TICK broadcast, using the same check as
 * BatteryBroad. On each tick it lists the running services through ActivityManager and starts
 * BackRunService when none carries the compared class name. Other actions are only logged.
 */
package com.dranovan.zhxydywx.broadcast;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranovan.zhxydywx.service.BackRunService;

/**
 * 
 * 每分钟检查后台服务，未运行时启动
 *
 */
public class ZhxyTimeReceiver extends BroadcastReceiver{
	private String TAG = "com.dranovan.zhxydywx.ZhxyTimeReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG,"间隔时间服务");
		// Only the time tick leads to the service check. Every other action ends after the log
		// line.
		if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			ActivityManager myManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
		    List<RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);  
		    boolean isServiceRunning = false;
		    // The scan always walks the whole list, and the flag is only ever set to true, never
		    // reset.
		    for (int i = 0; i < runningService.size(); i++) {  
		        if("com.dranovan.zhxydywx.BackRunService".equals(runningService.get(i).service.getClassName().toString())){  
		        	isServiceRunning = true;
		        }
		    }
		    if(!isServiceRunning){
		    	Intent startSrv=new Intent(context, BackRunService.class);
				context.startService(startSrv);
		    }
		}
	}
}
