/*
 * Message settings menu: each of its three buttons opens another settings screen with a slide
 * animation, and Back or the back button closes this one with the reverse animation. The activity
 * registers with CompleteQuit on create, removes itself on destroy, and reports resume and pause
 * to BaiduStat.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.groupActivity.ClientGroupChatSetActivity;

/**
 * 
 * 设置我的消息的类，进行消息中的设置
 */
public class SetNewMessageActivity extends Activity {
	
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		context = this;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only Back is consumed here; other keys fall through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//按下返回建
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void gotoBack(){
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();		
	}
	
	@OnClick(R.id.btn_back)
	private void backClick(View v){
		//后退
		gotoBack();
	}
	
	@OnClick(R.id.btn_msgrecet)
	private void msgreadClick(View v){
		//消息已读设置
		Intent in = new Intent(context, Message_ReadSetActivity.class);
		// overridePendingTransition is called right after startActivity so it applies to the
		// transition just started.
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);	
	}
	
	@OnClick(R.id.btn_wrsdsz)
	private void wrsdszClick(View v){
		//免打扰设置
		Intent in = new Intent(context, SetDndstActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);	
	}
	
	@OnClick(R.id.btn_qxxszl)
	private void qxxszlClick(View v){
		//群系信设置资料按钮
		Intent in = new Intent(context, ClientGroupChatSetActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);	
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
