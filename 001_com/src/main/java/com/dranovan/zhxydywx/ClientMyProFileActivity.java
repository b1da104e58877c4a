/*
 * Shows the profile layout chosen by SkinManager. It registers with CompleteQuit on create and
 * removes itself on destroy, closes with the back-slide animation, and reports page start and end
 * to BaiduStat.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

/**
 * 我 - 个人资料页(布局 my_profile)
 */
public class ClientMyProFileActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the reverse of the slide_right_in/slide_left_out pair used when pages are
				// opened, so leaving slides the other way.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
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
