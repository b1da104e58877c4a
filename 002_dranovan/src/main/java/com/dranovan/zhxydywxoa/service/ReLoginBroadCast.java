/*
 * Handles broadcasts that carry a "type" extra: a "loginout" value clears activities through
 * CompleteQuit, a "reloadzhxy" value does nothing, and any other value or a missing extra is
 * ignored.
 */
package com.dranovan.zhxydywxoa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranovan.android.base.util.CompleteQuit;

public class ReLoginBroadCast extends BroadcastReceiver{
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		
		if(intent.hasExtra("type"))
		{
			String strType=intent.getStringExtra("type");
			// The extra is read as a string, so the broadcast must put "type" as a String for
			// these comparisons to match.
			if(strType.equals("reloadzhxy"))
			{
				
			}
			else if(strType.equals("loginout"))
			{
				CompleteQuit.getInstance().clearactivity();
			}
		}
	}

}
