/*
 * Shows a centered, dialog-like screen telling the user that their account signed in on another
 * device at the current hour and minute, then sends them back to login. The "重新登录" button click
 * and the Back key both go through goToLogin. That method broadcasts a re-login notice of type
 * "loginout", clears the activities CompleteQuit holds, opens ClientLoginActivity with a slide
 * animation and finishes this screen. The injected TextViews stay null until onCreate has called
 * ViewUtils.inject.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;

public class AlertLoginOutActivity extends Activity {
  
	@ViewInject(R.id.tv_alert_button)
	TextView tv_alert_button;
	
	@ViewInject(R.id.tv_alert_message)
	TextView tv_alert_message;
	
	@ViewInject(R.id.tv_alert_title)
	TextView tv_alert_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_loginout);
		
		getWindowManager();
		// dimAmount 0.5 darkens the screen behind this window by half, while alpha 1.0 keeps the
		// window itself fully opaque.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
		// Injection has to come after setContentView, because it looks the annotated ids up in the
		// inflated layout; the setText calls below need it to have run first.
		ViewUtils.inject(this);
		tv_alert_title.setText("下线通知");
		// The time comes from DcDateUtils.now() formatted as "HH:mm", so the message reports when
		// this screen opened.
		tv_alert_message.setText("您的账号于"+DcDateUtils.toString(DcDateUtils.now(),"HH:mm")+
				"在另一台设备登录，如非本人操作，则密码可能已泄露，建议立即修改密码！");
		tv_alert_button.setText("重新登录");
		
	}
	@OnClick(R.id.fail_finish)
	public void alipayClick(View v) {
		goToLogin();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to login.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goToLogin();
			// Returning true consumes Back, so the default Back handling does not also run after
			// goToLogin has finished the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void goToLogin() {
		try {
			Intent in=new Intent();
			in.setAction("com.dranovan.SuzhouOA.service.ReLoginBroadCast");
			in.putExtra("type", "loginout");
			sendBroadcast(in);
		} catch (Exception e) {
		}
		
	    CompleteQuit.getInstance().clearactivity();
			Intent intent = new Intent();
			intent.setClass(AlertLoginOutActivity.this,ClientLoginActivity.class);	
			Bundle BundelForbrower=new Bundle();
			intent.putExtras(BundelForbrower);
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			this.finish();
	}
   
	
	
}
