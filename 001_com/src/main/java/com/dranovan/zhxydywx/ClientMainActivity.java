/*
 * Main screen with four tabs held in a ViewPager. Tab clicks and page swipes both end in
 * selectTab, which keeps radio state, tab colours and the title in step with the current page. The
 * static updateCaozuohandler lets other code ask this screen to rebuild after a skin change (0) or
 * to drop to the login screen (9). onCreate also registers a time-tick receiver, which onDestroy
 * unregisters. Each onResume asks LoginBll to renew an expired token. Back moves the task to the
 * background instead of closing.
 */
package com.dranovan.zhxydywx;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.WelcomeBll;
import com.dranovan.zhxydywx.broadcast.ZhxyTimeReceiver;
import com.dranovan.zhxydywx.service.ManageService;

/**
 * 主界面：消息、通讯录、应用、我 四个导航Tab
 */
public class ClientMainActivity extends FragmentActivity {
	/** 0:皮肤已更换,重新加载界面 9:重新登录失败,回到登录界面 */
	public static Handler updateCaozuohandler;

	/**
	 * TITLES, TABS and MainPagerAdapter.getItem share one index order. Adding or reordering a tab
	 * means changing all three together.
	 */
	private static final String[] TITLES = { "消息", "通讯录", "应用", "我" };
	private static final int[] TABS = { R.id.main_tab_msg, R.id.main_tab_address, R.id.main_tab_app, R.id.main_tab_my };

	private ViewPager vPager;
	private TextView txtmaintop;
	private ZhxyTimeReceiver timeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an Integer equal to 1 picks the skinned layout. null, any other number or the
		// String "1" all fall back to the default layout.
		Object skinid = ((DcAndroidContext) getApplicationContext()).getParam("skinid");
		if (skinid instanceof Integer && ((Integer) skinid) == 1) {
			setContentView(R.layout.main_client_skin);
		} else {
			setContentView(R.layout.main_client);
		}
		CompleteQuit.getInstance().addActivity(this);

		txtmaintop = (TextView) findViewById(R.id.txtmaintop);
		vPager = (ViewPager) findViewById(R.id.vPager);
		// A limit of 3 with four pages keeps every fragment alive, so switching tabs never
		// rebuilds one.
		vPager.setOffscreenPageLimit(TABS.length - 1);
		vPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (int i = 0; i < TABS.length; i++) {
			final int index = i;
			findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Jumps without animation. selectTab is also called directly because
					// onPageSelected does not fire when the clicked tab is already the current
					// page.
					vPager.setCurrentItem(index, false);
					selectTab(index);
				}
			});
		}
		// The ViewPager does not call onPageSelected for its first page, so the initial tab state
		// is set by hand.
		selectTab(0);

		// 右上角"+"菜单
		findViewById(R.id.btnOP).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientMainActivity.this, ClientMainAddSetActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("ischangeheight", true);
				startActivity(intent);
			}
		});

		// Static and replaced on every onCreate, then nulled in onDestroy. Code that posts to it
		// must check for null first.
		updateCaozuohandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// recreate runs onCreate again, which re-reads skinid and picks the new
					// layout.
					recreate();
				} else if (msg.what == 9) {
					Toast.makeText(ClientMainActivity.this, "登录信息已失效，请重新登录！", Toast.LENGTH_SHORT).show();
					CompleteQuit.getInstance().clearactivity();
					Intent intent = new Intent(ClientMainActivity.this, ClientLoginActivity.class);
					intent.putExtra("islogin", "1");
					startActivity(intent);
					// Stops the service that ClientLoginActivity starts after a successful login.
					ManageService.stopService(ClientMainActivity.this);
					finish();
				}
			}
		};

		// 后台服务守护(TIME_TICK只能动态注册)
		timeReceiver = new ZhxyTimeReceiver();
		// ACTION_TIME_TICK fires every minute and must be registered in code. This registration is
		// undone in onDestroy.
		registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		// 更新启动页背景图
		new WelcomeBll(this).getWelcomeBgImg();
		// Also called from onNewIntent, so a notification tap works whether or not this activity
		// already exists.
		showMsgTabFromNotify();
	}

	private void selectTab(int position) {
		for (int i = 0; i < TABS.length; i++) {
			RadioButton tab = (RadioButton) findViewById(TABS[i]);
			tab.setChecked(i == position);
			// 当前Tab文字用标题栏颜色标出
			tab.setTextColor(getResources().getColor(i == position ? R.color.main_top_bg : R.color.main_text));
		}
		txtmaintop.setText(TITLES[position]);
	}

	/**
	 * 点击通知栏进入时显示消息Tab
	 */
	private void showMsgTabFromNotify() {
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		// The flag is compared as the String "1" and reset to "0" right away, so each notification
		// jumps to the message tab once.
		if ("1".equals(dcAndroidContext.getParam("backservice"))) {
			dcAndroidContext.setParam("backservice", "0");
			vPager.setCurrentItem(0, false);
			selectTab(0);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showMsgTabFromNotify();
	}

	private class MainPagerAdapter extends FragmentPagerAdapter {
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new ClientMessageMainFragment1();
			case 1:
				return new ClientContactMainFragment();
			case 2:
				return new ClientAppNewMainFragment();
			// Covers position 3, the fourth tab; getCount limits positions to TABS.length.
			default:
				return new ClientMyMainFragment();
			}
		}

		@Override
		public int getCount() {
			return TABS.length;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键不退出，转入后台
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity stays alive in the background, so returning to the app restores the
			// same screen without onCreate.
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered, and that exception is
		// ignored here.
		try {
			unregisterReceiver(timeReceiver);
		} catch (Exception e) {
		}
		updateCaozuohandler = null;
		CompleteQuit.getInstance().removeActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 令牌到期时后台重新获取
		new LoginBll(this).doLoginFailureToken();
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
