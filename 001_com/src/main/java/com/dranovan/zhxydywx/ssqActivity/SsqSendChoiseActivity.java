/*
 * Dropdown menu for choosing between posting a picture and posting a short video. It forwards the
 * choice to SsqMainActivity.handler as SEND_PIC or SEND_VIDEO, then closes.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

/**
 * 师生圈 - 发布选择(图片 / 小视频)，选择后交给 SsqMainActivity.handler
 */
public class SsqSendChoiseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(SkinManager.getResource(this));
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.dimAmount = 0.0f;
		// With RIGHT|TOP gravity, x places the menu 20 px in from the right edge. y is the top bar
		// height in pixels, truncated, so the menu sits just under the bar.
		p.x = 20;
		p.y = (int) getResources().getDimension(R.dimen.top_layout_height);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		// 点击菜单以外的区域关闭
		setFinishOnTouchOutside(true);

		findViewById(R.id.friendcircle_alert_sendimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(SsqMainActivity.SEND_PIC);
			}
		});
		findViewById(R.id.friendcircle_alert_sendvideo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(SsqMainActivity.SEND_VIDEO);
			}
		});
	}

	/**
	 * Closes even when SsqMainActivity.handler is null, in which case the choice is dropped.
	 */
	private void send(int what) {
		if (SsqMainActivity.handler != null) {
			SsqMainActivity.handler.sendEmptyMessage(what);
		}
		finish();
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
