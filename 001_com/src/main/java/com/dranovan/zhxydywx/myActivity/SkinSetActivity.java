/*
 * Lists the available skins in a grid and applies the one the user taps. A tap passes the index
 * stored in the view's tag to SkinManager.SetSkin. It then signals this screen, the main client
 * screen and the settings screen through their static handlers so each can redraw with the new
 * skin. This screen redraws in setadapter by reinflating its skin layout, reinjecting the views
 * and building a new adapter.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.SkinSetGridViewAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.SkinBll;
import com.dranovan.zhxydywx.domain.SkinDomain;

import java.util.List;

/**
 * 更换皮肤界面
 */
public class SkinSetActivity extends Activity {
	/**
	 * Static so that the tap listener and other screens can reach it; it is null until onCreate
	 * assigns it.
	 */
	public static Handler handler;

	@ViewInject(R.id.gv_skin)
	private GridView gv_skin;

	private List<SkinDomain> domains;
	private SkinSetGridViewAdapter adapter;
	private SkinBll skinbll;
	private Context context;

	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is cast to Integer, so each grid item's view must carry its skin index as
			// its tag.
			int i = (Integer) v.getTag();
			try {
				SkinManager.SetSkin(i, SkinSetActivity.this.context);

			} catch (Exception e) {
				Toast.makeText(context, "更换失败", Toast.LENGTH_SHORT).show();
				return;
			}

			if (SkinSetActivity.handler != null) {
				SkinSetActivity.handler
						.sendEmptyMessage(0);

			}

			if (ClientMainActivity.updateCaozuohandler != null) {
				ClientMainActivity.updateCaozuohandler
						.sendEmptyMessage(0);
			}

			// 通知设置主界面刷新
			if (SetMainActivity.handler != null)
				SetMainActivity.handler.sendEmptyMessage(0);

			// Message 0, posted above, is handled only after this listener returns, so setadapter
			// then builds its adapter from the list reloaded here.
			domains = skinbll.GetAllSkin();
			adapter.notifyDataSetChanged();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引用皮肤
		this.setContentView(SkinManager.getResource(this));

		context = this;
		skinbll = new SkinBll(context);
		domains = skinbll.GetAllSkin();

		setadapter();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message other than 0 is ignored.
				if (msg.what == 0) {
					setadapter();
				}
			}
		};

	}

	private void setadapter() {
		// Reinflating replaces the whole view tree, so ViewUtils.inject must run again to rebind
		// gv_skin and the back-button click to the new views.
		setContentView(SkinManager.getResource(this));
		ViewUtils.inject(this);

		adapter = new SkinSetGridViewAdapter(context, domains, ocl);

		gv_skin.setAdapter(adapter);
	}

	/**
	 * 为返回键添加相应操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back leaves through gotoBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 实现页面返回动画
	 */
	private void gotoBack() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@OnClick(R.id.btn_back)
	private void backClick(View v) {
		gotoBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	public void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);

	}

}
