/*
 * Login screen. onCreate fills in any remembered username and password, wires the show-password
 * box, the forgot-password link and the no-network tip, then sends login taps to doLogin. doLogin
 * checks the input and runs LoginBll.doLogin on a background thread. The thread posts the numeric
 * result to handlerLoginInfo, which resets the UI on the main thread and routes by code: success
 * starts ManageService, saves the remember data and opens the main or forwarded share/pay screen;
 * 2 opens identity selection; 0 and any other code show errors. isLogin blocks a second submit
 * while one is running.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.service.ManageService;

/**
 * 文件名: ClientLoginActivity.java
 * 描 述: 用户名密码登录
 */
public class ClientLoginActivity extends Activity {
	private EditText username;
	private EditText password;
	private CheckBox remember_xsmm;
	private ProgressBar ProgressBar01;
	private TextView login_button_text;
	/**
	 * Set true only in doLogin and cleared only in handlerLoginInfo, so exactly one login thread
	 * runs at a time.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		// 记住的账号和密码(切换账号时密码已清空)
		String remUser = ZhxyProperties.readRemember(this, ZhxyProperties.REM_USERNAME);
		String remPwd = ZhxyProperties.readRemember(this, ZhxyProperties.REM_PASSWORD);
		if (!TextUtils.isEmpty(remUser)) {
			username.setText(remUser);
		}
		if (!TextUtils.isEmpty(remPwd)) {
			password.setText(remPwd);
		}

		// 显示密码
		remember_xsmm = (CheckBox) findViewById(R.id.remember_xsmm);
		remember_xsmm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Swapping the transformation method can move the cursor, so it is put back at the
				// end of the text after each toggle.
				password.setSelection(password.getText().length());
			}
		});

		// 忘记密码
		findViewById(R.id.textwjmm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientLoginActivity.this, ClientFindPwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		// 无网络提示
		LinearLayout LinearLayoutTip = (LinearLayout) findViewById(R.id.LinearLayoutTip);
		// Checked once at creation; the tip does not update if connectivity changes while the
		// screen is open.
		LinearLayoutTip.setVisibility(AndroidUtil.isHasNetWork(this) ? View.GONE : View.VISIBLE);
		findViewById(R.id.txtview_wifiset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});

		// 登录
		ProgressBar01 = (ProgressBar) findViewById(R.id.ProgressBar01);
		ProgressBar01.setVisibility(View.GONE);
		login_button_text = (TextView) findViewById(R.id.login_button_text);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}

	private void doLogin() {
		if (isLogin) {
			return;
		}
		// The username is trimmed but the password is not, so leading or trailing spaces count as
		// part of the password.
		final String strUser = username.getText().toString().trim();
		final String strPwd = password.getText().toString();
		if (TextUtils.isEmpty(strUser)) {
			Toast.makeText(this, "请输入用户名！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(strPwd)) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the thread starts, so a fast second tap hits the isLogin check and returns at
		// once.
		isLogin = true;
		ProgressBar01.setVisibility(View.VISIBLE);
		login_button_text.setText("登录中...");
		ProgressDialogUtil.show(this, "正在登录中,请稍候...", false);
		Thread thread = new Thread() {
			public void run() {
				// The message is taken from handlerLoginInfo and preset to -1, so any exception in
				// LoginBll still posts a result and the UI reaches the network-error branch
				// instead of staying in the loading state.
				Message message = handlerLoginInfo.obtainMessage();
				// -1:网络错误 0:登录失败 1:登录成功 2:选择身份
				message.arg1 = -1;
				try {
					LoginBll loginbll = new LoginBll(ClientLoginActivity.this);
					message.arg1 = loginbll.doLogin(strUser, strPwd, "", "Login");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent from the worker thread but handled on the handler's thread, so all view
				// changes happen on the main thread.
				handlerLoginInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Created without a Looper argument while the activity is being built, so it binds to the main
	 * thread's looper.
	 */
	final Handler handlerLoginInfo = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			isLogin = false;
			ProgressBar01.setVisibility(View.GONE);
			login_button_text.setText("登录");
			// The service is started and the remember data written before navigating, because
			// gotoMain finishes this activity.
			if (msg.arg1 == 1) {
				ManageService.startService(ClientLoginActivity.this);
				ZhxyProperties.writeLoginRemember(ClientLoginActivity.this);
				gotoMain();
			} else if (msg.arg1 == 2) {
				gotoSelUser();
			} else if (msg.arg1 == 0) {
				Toast.makeText(ClientLoginActivity.this, "用户名或密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ClientLoginActivity.this, "网络连接失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 其他应用分享或支付进入时，原样转交
	 */
	private boolean copyShare(Intent intent) {
		// Only an incoming ACTION_SEND of type text/plain counts. In that case the shared text and
		// the optional "from" extra are copied onto the outgoing intent and true is returned. Any
		// other launch leaves the intent untouched and returns false.
		Intent intent_from = getIntent();
		if (Intent.ACTION_SEND.equals(intent_from.getAction())
				&& "text/plain".equals(intent_from.getType())) {
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, intent_from.getStringExtra(Intent.EXTRA_TEXT));
			if (intent_from.hasExtra("from")) {
				intent.putExtra("from", intent_from.getStringExtra("from"));
			}
			return true;
		}
		return false;
	}

	private void gotoSelUser() {
		Intent intent = new Intent();
		// The return value is ignored: share data, if any, is simply carried on to the
		// identity-selection screen.
		copyShare(intent);
		intent.setClass(this, ClientSelUserActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		// Finishing removes the login screen from the back stack, so Back does not return here
		// after navigating.
		finish();
	}

	private void gotoMain() {
		Intent intent = new Intent();
		if (copyShare(intent)) {
			// A forwarded share whose "from" is exactly "pay" goes to PayActivity. Any other
			// value, or a missing one, goes to ShareActivity.
			if ("pay".equals(intent.getStringExtra("from"))) {
				intent.setClass(this, PayActivity.class);
			} else {
				intent.setClass(this, ShareActivity.class);
			}
		} else {
			intent.setClass(this, ClientMainActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any login result still queued, so handleMessage does not run against a destroyed
		// activity.
		handlerLoginInfo.removeCallbacksAndMessages(null);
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
