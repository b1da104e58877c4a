/*
 * Shows the welcome layout and, in updateFinish, chooses where to go next. If the extras hold
 * username, userid, access_token and code, it tries autologin with an optional password. On
 * success it opens ClientPage for a known code, storing it as "lasturl", and finishes either way.
 * Otherwise it waits one second and opens the login activity in another package.
 */
package com.dranovan.zhxydywxoa;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dranovan.android.base.view.BaseUpdateActivity;
import com.dranovan.zhxydywxoa.DBUtility.LoginBLL;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;

public class ClientWelcome extends BaseUpdateActivity { 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wellcom);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void updateFinish() {
		LoginBLL logbll=new LoginBLL(this);
		boolean isgotologin=true;
		Bundle bundelBrower =getIntent().getExtras();
		if(bundelBrower!=null&&bundelBrower.containsKey("username")&&bundelBrower.containsKey("userid")
				&&bundelBrower.containsKey("access_token")&&bundelBrower.containsKey("code"))
		{
			
			// Empty when no password extra is supplied.
			String password="";
			if(bundelBrower.containsKey("password"))
				password=bundelBrower.getString("password");
			if(logbll.autologin(this, bundelBrower.getString("username"), bundelBrower.getString("userid"), bundelBrower.getString("access_token"),password))
			{
					if(logbll.ishaveCode(bundelBrower.getString("code")))
					{
						Toast.makeText(this, "正在载入 " + bundelBrower.getString("code")+"...", Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent();
						DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
						dcAndroidContext.setParam("lasturl", bundelBrower.getString("code"));
						dcAndroidContext.setParam("backservice", "");
						intent.setClass(this,ClientPage.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}else
						Toast.makeText(this, "暂无此内容...", Toast.LENGTH_SHORT).show();
					// After a successful autologin the login screen is always skipped, even for an
					// unknown code.
					isgotologin=false;
					finish();
			}
		}
		if(isgotologin){
            try{
                // Blocks the calling thread for a second; an interruption is ignored and login
                // still opens.
                Thread.sleep(1000);
            }catch(InterruptedException e){
            	
            }
			goToLogin();
		}
	}
	private void goToLogin() {
		// Explicit component in package com.dranovan.zhxydywx; startActivity throws
		// ActivityNotFoundException if that component is not installed.
		startActivity(new Intent().setComponent(new ComponentName("com.dranovan.zhxydywx", "com.dranovan.zhxydywx.ClientLoginActivity")));
		finish();
	}	
}
