/*
 * Shows the About screen with the app name and version, and links to acknowledgements, a help
 * placeholder and a manual update check. On creation a background thread asks the update service
 * for the latest version for this device model, parses the JSON reply and compares it with the
 * installed version. The thread never touches views; it posts messages to a Handler bound to the
 * main thread, which shows or hides the progress dialog and reveals the new-version label. The
 * activity registers with CompleteQuit in onCreate and leaves it in onDestroy, and it reports
 * resume and pause to BaiduStat.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.UpdateVersion;
import com.dranovan.android.base.view.UpdateVersionUtil;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView tv_version,tv_checkversion;
	private RelativeLayout btn_back,btn_help,btn_checkversion;

	// 检查是否有新版本提示
	private ImageView iv_new;
	private Context context;
	private Handler handler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		
	    // ======将当前的Activity添加到缓存中======
		CompleteQuit.getInstance().addActivity(this);
		
		context = this;
		// Created on the main thread with the no-argument constructor, so it runs on that thread's
		// looper. what 0 shows the progress dialog, 1 dismisses it, and 2 either toasts errorMsg
		// or shows the version label and the new-version image.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				String errorMsg;
				switch (msg.what) {
				case 0:// 开启进度条
					ProgressDialogUtil.show(context, "",
							true);
					break;
				case 1:
					ProgressDialogUtil.dismiss();
					break;
				case 2:// 显示新版本提示
					errorMsg = msg.getData().getString("errorMsg");
					if (!TextUtils.isEmpty(errorMsg)) {
						ToastUtil.toastShort(context, errorMsg);
					} else {
						String lastestVersion = msg.getData().getString(
								"lastestVersion");
						tv_checkversion.setText(lastestVersion);
						tv_checkversion.setVisibility(View.VISIBLE);
						iv_new.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
		// Must run before the thread starts, because a what-2 message writes tv_checkversion and
		// iv_new, which load assigns.
		load();
		
		
		new Thread() { // 线程，检测服务器上是否有新版本
			public void run() {
				// The dialog is shown first and the finally block sends what 1, so it is dismissed
				// on every exit: the early returns, parse failures and a completed check.
				handler.sendEmptyMessage(0);
				try {
					String versionResult = UpdateVersion
							.getLastestVersion(Build.MODEL);

					/**
					 * 常量符： filePath： 更新apk的文件路径 version： 最新版本号 versionDesc：
					 * 当前最新版本更新的内容说明 isupdateapk: 0或1,
					 * 0代表最新版本更新不是非常重要，所以客户端自由选择； 判断是否需要强制更新0或1,0表示不强制，1表示强制
					 */
					String apkPathServer = "";// 更新apk的文件路径
					String lastestVersion = "";// 服务器的最新版本号
					// Defaults to "1" when the reply has no isupdateapk field or the field is JSON
					// null, since isNull is true in both cases.
					String isupdateapk = "1";  
					String myversion = AndroidUtil
							.getVerName(context);// 当前客户端版本

					// 没有检测到更新
					if (versionResult == null || "no".equals(versionResult)
							|| versionResult.length() == 0)
						return;

					// getString throws JSONException if filePath, version or versionDesc is
					// missing; the outer catch ends the check with no prompt.
					JSONObject jsonObject = new JSONObject(versionResult);
					apkPathServer = jsonObject.getString("filePath");
					lastestVersion = jsonObject.getString("version");
					String versionDesc = jsonObject.getString("versionDesc");
					if (!jsonObject.isNull("isupdateapk"))
						isupdateapk = jsonObject.getString("isupdateapk");

					// Also rejects the literal text "null", which a JSON null read through
					// getString can produce.
					if (lastestVersion.equals("null")
							|| lastestVersion.equals(""))
						return;

					// Versions that are equal after trimming end the check; every later path has a
					// differing version.
					if (lastestVersion.trim().equals(myversion.trim())) {
						return;
					} else {
						boolean isdown = true;
						// 当前版本号与最新版本号相同，不提示升级
						if (lastestVersion.trim().equals(myversion.trim())) {
							isdown = false;
						} else {
							try {
								// The numeric comparison runs only when both versions have exactly
								// three dot-separated parts; otherwise isdown stays true and any
								// differing version prompts. Example: local 1.2.10 against server
								// 1.2.9 first differs at part 2, and 10 > 9 suppresses the prompt.
								// Local 1.2.5 against server 1.3.0 differs at part 1, and 2 < 3
								// keeps the prompt. A non-numeric part throws here, and isdown
								// keeps its current value.
								String[] strlast = lastestVersion.split("\\.");
								String[] strmLocal = myversion.split("\\.");
								if (strlast.length == 3
										&& strlast.length == strmLocal.length) {
									// 从高位到低位比较，第一个不同的位决定新旧
									for (int i = 0; i < 3; i++) {
										int local = Integer.parseInt(strmLocal[i]);
										int last = Integer.parseInt(strlast[i]);
										if (local != last) {
											if (local > last)
												isdown = false;
											break;
										}
									}
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
						if (isdown == true) {
							// The handler reads only lastestVersion from this bundle; the other
							// keys ride along unused by this screen.
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("apkUrl", apkPathServer);
							data.putString("lastestVersion", lastestVersion);
							data.putString("versionDesc", versionDesc);
							data.putString("isupdateapk", isupdateapk);
							msg.setData(data);
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
		
	}

	private void load() {
		tv_version = (TextView) findViewById(R.id.appver);
		tv_checkversion = (TextView) findViewById(R.id.tv_checkversion);
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		btn_help = (RelativeLayout) findViewById(R.id.btnToHelp);
		btn_checkversion = (RelativeLayout) findViewById(R.id.btnToCheck);
		iv_new = (ImageView) findViewById(R.id.iv_new);

		btn_back.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_checkversion.setOnClickListener(this);

		// App name and version name are joined with no separator.
		tv_version.setText(getString(R.string.app_name)
				+ AndroidUtil.getVerName(context));

		RelativeLayout btnToAcknowledge = (RelativeLayout) findViewById(R.id.btnToAcknowledge);
		btnToAcknowledge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(AboutActivity.this,
						AcknowledgeActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

	}

	/**
	 * Help only shows a placeholder toast; Check hands the work to UpdateVersionUtil instead of
	 * reusing the startup thread.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回
		case R.id.btnBack:
			gotoBack();
			break;
		// 帮助
		case R.id.btnToHelp:
			ToastUtil.toastShort(context, "敬请期待...");
			break;
		// 检查更新
		case R.id.btnToCheck:
			GetUpdateActiviy(AboutActivity.this);
			break;
		default:
			break;
		}
	}

	// 实体返回键
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back goes through gotoBack to get the slide-out animation.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(KeyCode, event);
	}

	// 关闭活动
	private void gotoBack() {
		// Shared by the back button and the hardware back key so both use the same slide
		// animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate so the cache does not keep a finished screen.
		super.onDestroy();
		// 将当前的Activity从缓存中移除
		CompleteQuit.getInstance().removeActivity(this);
	}
	
	/**
	 * Each tap builds a fresh UpdateVersionUtil bound to this activity.
	 */
	private void GetUpdateActiviy(Activity context) {
		UpdateVersionUtil mUpdateVersionUtil = new UpdateVersionUtil(
				context);
		mUpdateVersionUtil.getUpdateActiviy(true);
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
