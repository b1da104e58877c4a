/*
 * Performs login checks on a worker thread and reports to a Handler: arg1=1 for success, arg1=0
 * for failure. With no web URL, an unknown code fails at once. Otherwise the URL decides between a
 * full OA auto-login and a temporary login. Either runs only when the application context holds no
 * access_token or one different from the supplied token. A failed OA auto-login also broadcasts a
 * "relogin" request.
 */
package com.dranovan.zhxydywxoa.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dranovan.zhxydywxoa.DBUtility.LoginBLL;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;

public class LoginThread extends Thread{
	private Handler mHandler;
	private String username;
	private String password;
	private String userid;
	private String access_token;
	private String code;
	private Activity context;
	private String webloadurl;
	public LoginThread(Handler handler,String username,String password,String userid,String access_token,String code,String webloadurl,Activity context) {
		this.mHandler=handler;
		this.username=username;
		this.password=password;
		this.userid=userid;
		this.access_token=access_token;
		this.code=code;
		this.context=context;
		this.webloadurl=webloadurl;
	}
	@Override
	public void run() {
		Message message=mHandler.obtainMessage();
		try {
			LoginBLL logbll=new LoginBLL(context);
			// An empty URL is only accepted when LoginBLL recognises the code. For example, ""
			// with an unknown code sends arg1=0 and obj "".
			if(webloadurl.equals("")&&!logbll.ishaveCode(code))
			{
				message.arg1=0;
				message.obj="";
				mHandler.sendMessage(message);
			}
			else
			{
				boolean islogin=true;
				// An empty URL counts as an OA login. A non-empty URL counts only if it contains
				// "zhxy-oa-mobile", and any other URL takes the temporary-login branch.
				if(!webloadurl.equals(""))
				{
					if(webloadurl.indexOf("zhxy-oa-mobile")==-1)
					{
						islogin=false;
					}
				}
				
				//当前登录用户的access_token
				DcAndroidContext dcAndroidContext=(DcAndroidContext)context.getApplicationContext();
				String login_access_token="";
				Object accessobj=dcAndroidContext.getParam("access_token");
				if(accessobj!=null&&!TextUtils.isEmpty(accessobj.toString()))
				{
					login_access_token=accessobj.toString();
				}
				if(islogin)
				{//登录oa
					Object usertypeobj=dcAndroidContext.getParam("type");
					String usertype="";
					if(usertypeobj!=null)
					{
						usertype=usertypeobj.toString();
					}
					//类型为-100的用户不做自动登录处理
					if(!usertype.equals("-100"))
					{
						// When the token stored in the application context already equals the
						// supplied one, no login call is made and the thread falls through to
						// report success.
						if(login_access_token.equals("")||!login_access_token.equals(access_token))
						{//access_token与当前登录的不一致时自动登录
							if(!logbll.autologin(context, username, userid, access_token, password))
							{//自动登录失败时发送重新登录广播
								message.arg1=0;
								message.obj=code;
								mHandler.sendMessage(message);
								Intent in=new Intent();
								in.setAction("com.dranovan.zhxydywx.service.ReLoginBroadCast");
								in.putExtra("type", "relogin");
								context.sendBroadcast(in);
								// Returning here keeps the success message below from being sent
								// after the failure message.
								return;
								
							}
						}
					}
				}
				else
				{
					if(login_access_token.equals("")||!login_access_token.equals(access_token))
					{//access_token与当前登录的不一致时临时登录
						// The result of the temporary login is not checked, so this branch always
						// ends in arg1=1.
						logbll.autotemplogin(context, username, userid, access_token, password);
					}
					
				}

				message.arg1=1;
				message.obj=code;
				mHandler.sendMessage(message);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception reports arg1=0 with an empty obj on a fresh Message.
			message=new Message();
			message.arg1=0;
			message.obj="";
			mHandler.sendMessage(message);
		}
	}
	
}
