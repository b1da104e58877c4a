/*
 * Shows a screen whose only control is a back button that slides out and finishes. The activity
 * adds itself to CompleteQuit's shared instance in onCreate and removes itself in onDestroy, so
 * the two calls stay paired over its lifetime. Resume and pause are reported to BaiduStat.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

/**
 * 我 - 收藏
 */
public class ClientMyFavActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		RelativeLayout btnBack=(RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit animation is set just before finish so this screen leaves the same way
				// as the other screens.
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
