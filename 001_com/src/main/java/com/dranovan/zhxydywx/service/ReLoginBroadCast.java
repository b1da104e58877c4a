/*
 * Handles a broadcast whose string extra "type" selects the action. For "relogin" it gathers the
 * identity id, user name and password, first from parameters kept on the application context and,
 * if any is empty, from a remembered-login properties file. It then runs
 * LoginBll.doLoginGetCurrenttime with them on a new thread. For "error" a thread waits 500 ms and
 * sends message 9 to ClientMainActivity.updateCaozuohandler when that handler exists. The
 * credential fields are instance state that the login thread reads after onReceive returns.
 */
package com.dranovan.zhxydywx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * @类名： ReLoginBroadCast.java
 * @描述： 重新登录
 */
public class ReLoginBroadCast extends BroadcastReceiver
{

	private String userid; // identityId
	private String userName;
	private String passWord;
	/**
	 * Kept so the login runnable can still reach the application context after onReceive has
	 * returned.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		if (intent.hasExtra("type"))
		{
			// 读取登陆的用户名和密码
			String strType = intent.getStringExtra("type");
			if (strType.equals("relogin"))
			{
				DcAndroidContext dcAndroidContext;
				dcAndroidContext = (DcAndroidContext) this.context
						.getApplicationContext();
				try
				{
					userid = (String) dcAndroidContext.getParam("identityId");
					userName = (String) dcAndroidContext.getParam("userName");
					passWord = (String) dcAndroidContext.getParam("userPwd");
				} catch (Exception e1)
				{
					// A failed lookup leaves userid null, which alone is enough to trigger the
					// file fallback below.
					userid = null;
				}
				if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(userName)
						|| TextUtils.isEmpty(passWord))
				{
                   //重新读取登录参数
					try {
						Properties pp = new Properties();
						try {
							// If the file cannot be opened or read, the exception is ignored and
							// pp stays empty, so all three values below become null.
							InputStream is = context.openFileInput(ZhxyProperties.REM_FILENAME);
							pp.load(is);
						} catch (IOException e) {
							
						}
						
						// All three fields are overwritten from the file, even those the context
						// already supplied.
						userName = pp.getProperty(ZhxyProperties.REM_USERNAME);
						passWord = pp.getProperty(ZhxyProperties.REM_PASSWORD);
						userid = pp.getProperty(ZhxyProperties.REM_UID);
						
						ZhxyProperties.reLoadLogin(context);
					}catch(Exception e){
					
					}
				}


				Runnable reloginrunnable = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							LoginBll loginBll = new LoginBll(
									ReLoginBroadCast.this.context.getApplicationContext());
							loginBll.doLoginGetCurrenttime(userName, passWord,
									userid, "ReLoginBroadCast");
						} catch (ClientProtocolException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				};
				// The login call declares HTTP client and I/O exceptions, so it runs on its own
				// thread and its failures are only printed.
				new Thread(reloginrunnable).start();
			}

			if (strType.equals("error"))
			{
				Thread reloginthread = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// The pause runs on a separate thread so the receiver returns at once.
							// The static handler is checked for null because it may not be set.
							sleep(500);
							if (ClientMainActivity.updateCaozuohandler != null)
							{
								ClientMainActivity.updateCaozuohandler
										.sendEmptyMessage(9);
							}
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				};
				reloginthread.start();
			}

		}

	}

}
