/*
 * Displays a static acknowledgements page that closes through its back button or the hardware back
 * key, both of which just finish it. It joins the CompleteQuit cache while alive and reports
 * resume and pause to BaiduStat.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

public class AcknowledgeActivity extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		 
	    // ======将当前的Activity添加到缓存中======
		CompleteQuit.getInstance().addActivity(this);

		// The skinned layout must contain a view with id btnBack, or setting its listener fails
		// with a NullPointerException.
		RelativeLayout btnBack=(RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
			}
		});
	}
	
	// 实体返回键
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back closes the page without the slide animation used by the other screens.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(KeyCode, event);
	}
	
	// 关闭活动
	private void cancel() {
		// Both back paths call this, so the page closes with the default transition.
		finish();
	}
		
	@Override
	protected void onDestroy() {
		// Undoes the addActivity call in onCreate.
		super.onDestroy();
		// 将当前的Activity从缓存中移除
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
