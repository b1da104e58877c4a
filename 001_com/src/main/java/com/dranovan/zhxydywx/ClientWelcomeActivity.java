/*
 * Startup screen that chooses between the first-run guide pages and going on to the main or login
 * screen. onCreate sets up statistics, stores today's date, applies the chosen skin, then uses
 * isFirstOpen to pick a layout and set canOpen. updateFinish waits one second on a worker thread
 * and posts to handlerGotoActivity, whose handler calls gotoActivity on the thread that built it.
 * gotoActivity reads canOpen and the session to open the main screen, start an auto-login from
 * stored credentials (its result comes back through handlerLoginInfo), or open the login screen.
 * On the guide, the Start button saves the opened flag and version and then opens the login
 * screen.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.CacheHelper;
import com.dranovan.android.base.util.AndroidUtil;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.BaseUpdateActivity;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.adapter.WelcomeGuideGallery;
import com.dranovan.zhxydywx.adapter.WelcomeImageAdapter;
import com.dranovan.zhxydywx.base.ClientSharedPreferences;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.SkinBll;
import com.dranovan.zhxydywx.service.ManageService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class ClientWelcomeActivity extends BaseUpdateActivity {

	public WelcomeGuideGallery images_ga;// 滑页
	
	/**
	 * Index of the currently highlighted guide dot; changePointView resets this dot before
	 * highlighting the new one.
	 */
	private int positon = 0;// 当前引导页位置

	Intent intent;
	Uri uri;

	public boolean timeFlag = true;

	public List<String> urls;// 图片路径
	int gallerypisition = 0;

	private RadioButton rdobtnStart;
	
	/**
	 * -1 before onCreate decides, 0 while the guide is showing, 1 for a normal start or after
	 * Start is tapped. gotoActivity and goToLogin do nothing while it is 0, so the guide stays
	 * until the button is pressed.
	 */
	int canOpen = -1;
	
	private ImageView imageView = null;
	private Animation alphaAnimation = null;
	
	/**
	 * Set to false when the launching intent carries "fromzhxyoa"; gotoActivity then goes straight
	 * to login instead of trying stored credentials.
	 */
	private boolean isautoLoginUser = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ----初始化App----

		super.onCreate(savedInstanceState);
		// finish() only schedules the close, so the rest of onCreate still runs after the toast.
		if(!AndroidUtil.isHasSDCard())
		{
			Toast.makeText(this, "您的手机未发现存储卡设备，无法正常使用本软件。", Toast.LENGTH_SHORT).show();
			finish();
		}
		// 百度统计
		StatService.setAppChannel(this, getString(R.string.baidustat_appchannel), true);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 2, false);
		
		//
		//是否从自定义业务跳转过来
		//
		Bundle bundelBrower = this.getIntent().getExtras();
		if(bundelBrower!=null){
			// Only the presence of the key is checked; its value is ignored.
			if(bundelBrower.containsKey("fromzhxyoa"))
			{
				isautoLoginUser = false;
			}
		}
		
		// 记录升级检测日期
		String 	nowdate = DcDateUtils.toString(DcDateUtils.now(), "yyyy-MM-dd");
		ZhxyProperties.writeRemember(ClientWelcomeActivity.this, ZhxyProperties.REM_UPDATEVERSION_TIME, nowdate);

		// ----初始化App----
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		SkinBll skinbll = new SkinBll(ClientWelcomeActivity.this);
		dcAndroidContext.setParam("skinid", skinbll.GetChoiceSkin().getId());

		// 如果第一次进入，跳转到欢迎页，否则直接跳转到主页面
		if (isFirstOpen()) {
			canOpen = 0;
			setContentView(R.layout.welcome_connection_image);
			initWelcome();
		}else{
			canOpen = 1;
			// 显示已缓存的背景图
			setContentView(R.layout.wellcom);
			imageView=(ImageView)findViewById(R.id.welcome_image_view);
			// If no URL is stored, or the cache returns no bitmap, or loading throws, the layout's
			// own background is kept.
			String bgimgurl = ClientSharedPreferences.readConfig(ClientWelcomeActivity.this, "config.bgimgurl");
			if(bgimgurl!=null){
				try {
					CacheHelper cache = new CacheHelper();
					Bitmap bitimg = cache.GetCacheImage(bgimgurl.toString());
					if (bitimg!=null) {
						BitmapDrawable bd = new BitmapDrawable(bitimg);
						imageView.setBackgroundDrawable(bd);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void updateFinish() {
		// The sleep runs on a worker thread so the UI stays responsive; the message is handled on
		// the thread that created handlerGotoActivity.
		Thread thread = new Thread() {
			public void run() {

				try {
					sleep(1000);
				} catch (Exception e) {
				}
				Message message = handlerGotoActivity.obtainMessage();

				message.what = 1;
				message.obj = "";
				handlerGotoActivity.sendMessage(message);
			}
		};
		thread.start();
	}
	
	/**
	 * 进入主页
	 */
	Handler handlerGotoActivity = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				gotoActivity();
			}
		}
	};

	private void gotoActivity() {
		// 获取当前登录用户的信息
		if (canOpen == 1) {
			// A non-null identityId in the application params is treated as an existing session,
			// so login is skipped and "0" marks a non-first login.
			Object utid = ((DcAndroidContext) getApplication()).getParam("identityId");
			if ((utid != null)) {

				Intent intent = new Intent(ClientWelcomeActivity.this, ClientMainActivity.class);
				Bundle BundelForMain = new Bundle();

				BundelForMain.putString("frist_login", "0"); // 0 非首次登录
				intent.putExtras(BundelForMain);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				finish();

			} else {
				if(isautoLoginUser){
					if (!autoLoginUser()){
						goToLogin();
					}
				}else{
					goToLogin();
				}
			}
		}else if (canOpen == -1 && !AndroidUtil.isHasNetWork(this)) {
			Intent intent = new Intent(ClientWelcomeActivity.this, ClientLoginActivity.class);
			Bundle BundelForMain = new Bundle();
			BundelForMain.putString("Login_AutoLoginFlag", "1"); 
			intent.putExtras(BundelForMain);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
	}

	/**
	 * 使用用户修改-密码记住的用户、密码、身份进行自动登录
	 * 
	 * @return 是否已开始自动登录
	 */
	private boolean autoLoginUser() {
		Properties pp = new Properties();
		try {
			InputStream is = this.openFileInput("zhxy.properties");
			pp.load(is);
		} catch (IOException e) {

		}
		String username = pp.getProperty("remember.username");
		String password = pp.getProperty("remember.password");
		String identityId = pp.getProperty("remember.identityId");
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(identityId) && !identityId.equals("")) {
		    // Showing a dialog on an activity that is already closing would fail, so it is skipped
		    // in that case.
		    if (!isFinishing()) {
		    	// 此处参数为否：登录中不可取消
				ProgressDialogUtil.show(this, "正在登录中,请稍候...", false);
		    }
			AutoLoginInfo(username, password, identityId, this);
			return true;
		}
		return false;
	}

	/**
	 * 自动登录信息
	 */
	private void AutoLoginInfo(final String username, final String password, final String identityId, final Activity context) {
		// arg1 starts at 0, so if doLogin throws, a failure is still reported; handlerLoginInfo
		// treats only 1 as success.
		final Thread thread = new Thread() {
			public void run() {
				final Message message = handlerLoginInfo.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {
					LoginBll loginbll = new LoginBll(context);
					int result = loginbll.doLogin(username, password, identityId, "AutoLogin");
					message.arg1 = result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerLoginInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * The progress dialog is dismissed first in both branches, so it never outlives the login
	 * attempt.
	 */
	final Handler handlerLoginInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 1) {
				gotoMain();
			} else {
				Toast.makeText(ClientWelcomeActivity.this, "自动登录失败，请重新登录！", Toast.LENGTH_SHORT).show();
				goToLogin();
			}
		}
	};

	/**
	 * Starts the background service and saves the login details before opening the main screen;
	 * unlike the session path in gotoActivity, no extras are passed.
	 */
	private void gotoMain(){
		ManageService.startService(ClientWelcomeActivity.this);
		ZhxyProperties.writeLoginRemember(ClientWelcomeActivity.this);
		
		Intent intent = new Intent();
		intent.setClass(ClientWelcomeActivity.this, ClientMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		finish();

	}
	
	private void goToLogin(){
		// Guarded so nothing happens while the guide is still showing (canOpen 0); the Start
		// button sets canOpen to 1 before calling this.
		if (canOpen == 1) {

			Intent intent = new Intent(ClientWelcomeActivity.this, ClientLoginActivity.class);
			Bundle BundelForMain = new Bundle();
			BundelForMain.putString("Login_AutoLoginFlag", "1"); 
			intent.putExtras(BundelForMain);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
	}

	/**
	 * 判断是否是第一次运行
	 * 
	 * @return 首次运行或版本变更时为true
	 */
	private boolean isFirstOpen() {
		// Example: stored opend "1" and version "2.0" with current "2.0" gives false; after an
		// upgrade to "2.1" the versions differ, so the guide is shown again.
		boolean result = true;
		String opend = ClientSharedPreferences.readConfig(ClientWelcomeActivity.this, "config.opend");
		String version = ClientSharedPreferences.readConfig(ClientWelcomeActivity.this, "config.version");
		String currversion = AndroidUtil.getVerName(ClientWelcomeActivity.this);

		if (opend != null && version != null && opend.equals("1") && (currversion.equals(version))) {
			result = false;
		}
		return result;
	}

	/**
	 * 欢迎页初始化
	 */
	private void initWelcome() {

		images_ga = (WelcomeGuideGallery) findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(ClientWelcomeActivity.this);

		WelcomeImageAdapter welcomeImageAdapter = new WelcomeImageAdapter(this);

		images_ga.setAdapter(welcomeImageAdapter);

		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		// Three dots with the first highlighted; changePointView treats index 2 as the last page.
		for (int i = 0; i < 3; i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.feature_point);
			}
			pointLinear.addView(pointView);
		}

		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				System.out.println(arg2 + "arg2");
			}
		});

		rdobtnStart = (RadioButton) this.findViewById(R.id.rdobtnStart);
		rdobtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String currversion = AndroidUtil.getVerName(ClientWelcomeActivity.this);

				// These two values make isFirstOpen return false on later launches until the
				// version name changes.
				ClientSharedPreferences.writeConfig(ClientWelcomeActivity.this, "config.opend", "1");
				ClientSharedPreferences.writeConfig(ClientWelcomeActivity.this, "config.version", currversion);

				canOpen =1;
				goToLogin();
			}
		});
	}

	/** 当前是第几个界面 */
	
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);

		System.out.println("changePointView  cur:" + cur + " positon:" + positon);

		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.feature_point);
			curPointView.setBackgroundResource(R.drawable.feature_point_cur);
			positon = cur;
			if (cur == 2) {
				rdobtnStart.setVisibility(View.VISIBLE);
			} else {
				rdobtnStart.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		//防止内存泄漏
		handlerGotoActivity.removeCallbacksAndMessages(null);
		handlerLoginInfo.removeCallbacksAndMessages(null);
		
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
