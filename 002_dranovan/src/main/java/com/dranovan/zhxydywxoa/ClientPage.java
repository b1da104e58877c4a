/*
 * Hosts a web page in a web view and carries out native actions that the page's script requests:
 * setWithJs splits a slash-separated command string, URL-decodes its parts and dispatches it to
 * methods that open other screens, start downloads or request toolbar buttons. Toolbar work runs
 * in short worker threads that post messages to handlerOP, and only handlerOP changes the
 * top-right, top-left and footer button views, on the thread that created it. onCreate starts a
 * LoginThread whose reply arrives on handlerLoginInfo and triggers the first page load. onResume
 * consumes values that other screens leave in the application's parameter store, such as a return
 * URL or a list of chosen people. Image save and share downloads share one listener, and the
 * intoptype field decides which follow-up runs.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.framework.download.DownloadFileManager;
import com.dranovan.framework.download.Request;
import com.dranovan.framework.download.TaskDBManager;
import com.dranovan.android.base.file.FileHelper;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywxoa.Adapter.BottomOperationAdatper;
import com.dranovan.zhxydywxoa.Adapter.TitleOperationAdatper;
import com.dranovan.zhxydywxoa.Adapter.TopLeftOperationAdatper;
import com.dranovan.zhxydywxoa.DBUtility.OPIconBLL;
import com.dranovan.zhxydywxoa.DBUtility.SelectUserDomain;
import com.dranovan.android.base.consts.ApplicationGlobal;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.photos.SendPhotosActivity;
import com.dranovan.zhxydywxoa.util.LoginThread;
import com.dranovan.zhxydywxoa.view.HorizontalListView;
import com.dranovan.android.base.view.NoScrollGridView;
import com.dranovan.zhxydywxoa.view.PlayRecordDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 主页面上得Activity
 * 
 */
public class ClientPage extends BasePage {
	protected LinearLayout llyt_foot;// 底部控件
	private static final String TAG = "zhxyoa.ClientPage";
	/**
	 * Three states: -1 means the footer is switched off and the keyboard listener leaves it alone,
	 * 0 means it is hidden while the keyboard is open, and 1 means it is shown.
	 */
	private int intShowFoot = -1;// 是否显示底部控件
	private LinearLayout llyt_mainpage;
	/**
	 * Recorded by goToLoadBackUrl and loaded when the back bar rlyt_back is tapped; empty until a
	 * gotoloadbackurl command arrives.
	 */
	private String strbackurl = "";// 返回的地址
	/**
	 * Path of the file returned to onActivityResult, which may be rewritten to point at a renamed
	 * or compressed copy under ApplicationGlobal.FILEPATH.
	 */
	private String strFilePath;
	/**
	 * Read only by loginhandler case 4: when null or empty the web view goes back a page instead
	 * of loading a URL.
	 */
	private String strLoginUrl;
	TextView txt_title;
	TextView txt_title1;
	TextView txt_op_temp;
	private RelativeLayout rlyt_back;
	HorizontalListView gv_top_right;
	HorizontalListView gv_top_left;
	NoScrollGridView gv_bottom;
	TitleOperationAdatper titleadapter;
	TopLeftOperationAdatper topleftadapter;
	BottomOperationAdatper bottomadapter;

	/**
	 * Extra width in dp added per title button when handlerOP sizes the top-right bar, chosen from
	 * the display height in onCreate.
	 */
	int intOp = 0;

	/**
	 * Receives the LoginThread result. arg1 0 ends the screen after a toast; arg1 1 reads the
	 * fresh type and token from the application store, records msg.obj as lasturl and loads
	 * webloadurl, or ends the screen if no type was stored.
	 */
	final Handler handlerLoginInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage.this, "会话超时，已重新登录。", Toast.LENGTH_SHORT).show();
				finish();
			}
			if (msg.arg1 == 1) {
				String code = msg.obj.toString();
				DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
				if (dcAndroidContext.getParam("type") == null) {
					finish();
				} else {
					strUserType = dcAndroidContext.getParam("type").toString();
					strAccessToken = dcAndroidContext.getParam("access_token").toString();
					dcAndroidContext.setParam("lasturl", code);
					redirectPage(webloadurl);
				}
			}

		}
	};

	/**
	 * Lets background threads drive login UI by message code: 1 shows and 2 hides the progress
	 * dialog, 3 ends the screen, 4 goes back or opens strLoginUrl, and 5 broadcasts a relogin
	 * request.
	 */
	private Handler loginhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ProgressDialogUtil.show(ClientPage.this, "正在登陆中，请稍后...", false);
				break;
			case 2:
				ProgressDialogUtil.dismiss();
				break;
			case 3:
				ToastUtil.toastShort(ClientPage.this, "会话超时，请重新打开应用。");
				finish();
				break;

			case 4:
				if (strLoginUrl == null || strLoginUrl.equals("")) {
					wv_web.goBack();
				} else {
					wv_web.loadUrl(strLoginUrl);
				}
				break;
			case 5:
				Intent in = new Intent();
				in.setAction("com.dranovan.zhxydywx.service.ReLoginBroadCast");
				in.putExtra("type", "relogin");
				sendBroadcast(in);
				break;
			}
		}
	};
	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because the views looked up below are expected to exist
		// once it returns.
		super.onCreate(savedInstanceState);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		CompleteQuit.getInstance().addActivity(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title1 = (TextView) findViewById(R.id.txt_title1);
		txt_title1.setVisibility(View.GONE);
		txt_op_temp = (TextView) findViewById(R.id.txt_op_temp);
		txt_op_temp.setVisibility(View.GONE);
		llyt_foot = (LinearLayout) findViewById(R.id.ViewFootmain);
		llyt_mainpage = (LinearLayout) findViewById(R.id.laymainpage);
		// The listener runs on every layout pass, so the footer follows the soft keyboard while it
		// opens and closes, but only once intShowFoot is no longer -1.
		llyt_mainpage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// difference between the screen height and the usable area
				int height = llyt_mainpage.getRootView().getHeight() - llyt_mainpage.getHeight();
				// if more than 100 pixels, its probably a keyboard...
				if (height > 100) {
					if (intShowFoot != -1) {
						llyt_foot.setVisibility(View.GONE);
						intShowFoot = 0;
					}
				} else {
					if (intShowFoot != -1) {
						llyt_foot.setVisibility(View.VISIBLE);
						intShowFoot = 1;
					}
				}
			}
		});
		// The checks are independent ifs, so the last one that matches wins: a height of 1920
		// passes the 860, 1280 and 1900 tests and ends with intOp 5, while 800 keeps 0.
		WindowManager wm = getWindowManager();
		if (wm.getDefaultDisplay().getHeight() <= 860) {
			intOp = 0;
		}
		if (wm.getDefaultDisplay().getHeight() > 860) {
			intOp = 1;
		}
		if (wm.getDefaultDisplay().getHeight() > 1280) {
			intOp = 3;
		}
		if (wm.getDefaultDisplay().getHeight() > 1900) {
			intOp = 5;
		}

		if (wm.getDefaultDisplay().getHeight() > 2500) {
			intOp = 7;
		}
		// 获取相关参数
		Bundle bundelBrower = getIntent().getExtras();
		// Login starts only when all four keys are present; without them no LoginThread runs and
		// handlerLoginInfo never triggers a page load.
		if (bundelBrower != null && bundelBrower.containsKey("username") && bundelBrower.containsKey("userid") && bundelBrower.containsKey("access_token")
				&& bundelBrower.containsKey("code")) {
			if (bundelBrower.containsKey("webloadurl")) {
				webloadurl = bundelBrower.getString("webloadurl");
				if (webloadurl == null) {
					webloadurl = "";
				}
			}
			String password = "";
			if (bundelBrower.containsKey("password")) {
				password = bundelBrower.getString("password");
			}
			// A token carried by the intent that differs from the one already held clears the held
			// token, so that only the login reply sets it again.
			if (!strAccessToken.equals(bundelBrower.getString("access_token"))) {
				strAccessToken = "";
			}
			txt_title.setText(bundelBrower.getString("code"));
			txt_title1.setText(bundelBrower.getString("code"));
			// The code extra is stored as lasturl now, and the login reply overwrites it with
			// whatever value LoginThread sends back.
			dcAndroidContext.setParam("lasturl", bundelBrower.getString("code"));
			dcAndroidContext.setParam("backservice", "");
			LoginThread logint = new LoginThread(handlerLoginInfo, bundelBrower.getString("username"), password, bundelBrower.getString("userid"),
					bundelBrower.getString("access_token"), bundelBrower.getString("code"), webloadurl, this);
			logint.start();
		}
		gv_top_right = (HorizontalListView) findViewById(R.id.gv_top_right);
		gv_top_left = (HorizontalListView) findViewById(R.id.gv_top_left);
		gv_bottom = (NoScrollGridView) findViewById(R.id.main_bottom_gridview);
		rlyt_back = (RelativeLayout) findViewById(R.id.rlyt_back);
		// The footer stays hidden until a showfootbutton command makes handlerOP receive a
		// non-empty button list.
		llyt_foot.setVisibility(View.GONE);
		gv_bottom.setVisibility(View.GONE);
		rlyt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeTopRightButton();
				closeLeftRightButton();
				setBackButtonGone();
				loadingBar.show();
				loadWebUrl(strbackurl);
			}
		});
		// The file cache folder is emptied and recreated on every create, which removes the
		// renamed upload copies from earlier sessions; any failure here is ignored.
		try {
			File dir = new File(ApplicationGlobal.FILEPATH);
			if (dir.exists()) {
				FileHelper.deleteFile(dir);
			}
			dir.mkdirs();
		} catch (Exception ex) {

		}
		// The task database and the download manager singleton are set up here, ahead of the
		// saveimage and shareimage commands that use them.
		TaskDBManager.init(this, false, "oatask.db");
		DownloadFileManager.getInstance();
	}

	/**
	 * The title text is posted to handlerOP as message 7, so both title views are updated on the
	 * handler's thread and not on the caller's.
	 */
	private void showTopTitle(final String name) {
		Thread thread = new Thread() {
			public void run() {
				Message message = handlerOP.obtainMessage();
				message.what = 7;
				message.obj = name;
				handlerOP.sendMessage(message);
			}
		};
		thread.start();
	}

	private void showPhotos(String index, String urls, String title) {
		// An index at or past the number of ';'-separated URLs falls back to 0: with urls "a;b",
		// index 5 opens the first image.
		int intIndex = Integer.parseInt(index);
		if (urls.split(";").length <= intIndex) {
			intIndex = 0;
		}
		Intent intent = new Intent();
		Bundle BundelForbrower = new Bundle();
		BundelForbrower.putInt("image_index", intIndex);
		BundelForbrower.putString("image_urllist", urls);
		BundelForbrower.putString("image_title", title);
		intent.putExtras(BundelForbrower);
		intent.setClass(this, ImagePagerActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	private void uploadPhotos(String orgCode, String id, String name) {
		Intent intent = new Intent();
		Bundle BundelForbrower = new Bundle();
		BundelForbrower.putString("orgCode", orgCode);
		BundelForbrower.putString("id", id);
		BundelForbrower.putString("name", name);
		intent.putExtras(BundelForbrower);
		intent.setClass(this, SendPhotosActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/***
	 * 
	 * @param type
	 *            :按钮类型
	 * @param showtitle
	 *            :显示的文字
	 * @param js
	 *            :点击按钮要执行的脚本
	 * @param selindex
	 *            :选中的序号
	 */
	protected void showFootButton(String type, String showtitle, String js, String selindex) {
		// 绑定按钮
		bindButton("2", type, showtitle, js, Integer.parseInt(selindex), this);
	}

	/**
	 * 回到首页
	 */
	protected void GotoMain() {
		// Returning to the main page only finishes this activity, which reveals whatever screen
		// started it.
		finish();
	}

	/**
	 * 按键处理函数
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Back finishes the screen, and every key event, back or not, is reported as handled
		// because true is returned in all cases.
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			GotoMain();
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Values left by other screens are applied here and then removed, so each return URL or
		// person list is used once.
		super.onResume();
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
		String comefromurl = (String) dcAndroidContext.getParam("backloadurl");
		if (comefromurl != null && !comefromurl.equals("")) {
			redirectPage(comefromurl);
		}
		dcAndroidContext.removeParam("backloadurl");
		@SuppressWarnings("unchecked")
		ArrayList<SelectUserDomain> personlist = (ArrayList<SelectUserDomain>) dcAndroidContext.getParam("backloadpersonlist");
		if (personlist != null && personlist.size() != 0) {
			String strSelType = (String) dcAndroidContext.getParam("backloadpersontype");
			if (strSelType == null) {
				strSelType = "1";
			}
			// The IDs and names are joined with commas and the trailing comma is cut: people with
			// IDs 7 and 9 give "7,9".
			String strID = "";
			String strName = "";
			for (int i = 0; i < personlist.size(); i++) {
				strID += personlist.get(i).getId() + ",";
				strName += personlist.get(i).getName() + ",";
			}
			if (!strID.equals("")) {
				strName = strName.substring(0, strName.length() - 1);
				strID = strID.substring(0, strID.length() - 1);
			}

			// Each argument is escaped before being placed inside single quotes, so commas, quotes
			// or slashes in names cannot end the script string early.
			wv_web.loadUrl("javascript:SetPersonID('" + escapeJsString(strID) + "','" + escapeJsString(strName) + "','" + escapeJsString(strSelType) + "');");
		}
		dcAndroidContext.removeParam("backloadpersonlist");
	}

	/**
	 * 将字符串转换为可放入JavaScript单引号字符串中的形式
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	/**
	 * 获取皮肤信息
	 */
	@Override
	public void getskin() {
		// A skinid extra of -1 or none leaves the stored skin unchanged; any other value is copied
		// into the application store.
		super.getskin();
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		if (getIntent() != null && this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().getInt("skinid", -1) != -1) {
				dcAndroidContext.setParam("skinid", this.getIntent().getExtras().getInt("skinid"));
			}
		}
	}

	/**
	 * 设置地址执行操作
	 * 
	 */
	@Override
	protected void setWithJs(String url) {
		// Commands look like name/arg1/arg2, with each argument URL-encoded and any slash inside
		// it written as "*". Each branch checks the name and an exact or minimum part count, a
		// call with the wrong count does nothing, and any exception ends parsing silently.
		String[] strjs = url.split("/");
		try {
			if (strjs[0].toLowerCase().equals("gotoloadbackurl") && strjs.length == 2) {
				goToLoadBackUrl(URLDecoder.decode(strjs[1], "utf-8").replace("*", "/"));
			}
			if (strjs[0].toLowerCase().equals("showtopbutton") && strjs.length == 4) {
				showTopButton(URLDecoder.decode(strjs[1], "utf-8"), URLDecoder.decode(strjs[2], "utf-8"), URLDecoder.decode(strjs[3], "utf-8").replace("*",
						"/"));
			}
			if (strjs[0].toLowerCase().equals("showfootbutton") && strjs.length == 5) {
				showFootButton(URLDecoder.decode(strjs[1], "utf-8"), URLDecoder.decode(strjs[2], "utf-8"), URLDecoder.decode(strjs[3], "utf-8").replace("*",
						"/"), URLDecoder.decode(strjs[4], "utf-8"));
			}
			if (strjs[0].toLowerCase().equals("checkfootbutton") && strjs.length == 2) {
				checkFootButton(URLDecoder.decode(strjs[1], "utf-8"));
			}
			// Four parts call without a group type, and five parts pass the decoded fifth part as
			// the group type.
			if (strjs[0].toLowerCase().equals("gotoselectperson")) {
				if (strjs.length == 4) {
					goToSelectPerson(URLDecoder.decode(strjs[1], "utf-8"), URLDecoder.decode(strjs[2], "utf-8"), URLDecoder.decode(strjs[3], "utf-8"), "");
				}
				if (strjs.length == 5) {
					goToSelectPerson(URLDecoder.decode(strjs[1], "utf-8"), URLDecoder.decode(strjs[2], "utf-8"), URLDecoder.decode(strjs[3], "utf-8"),
							URLDecoder.decode(strjs[4], "utf-8"));
				}

			}
			if (strjs[0].toLowerCase().equals("showtoptitle") && strjs.length == 2) {
				showTopTitle(URLDecoder.decode(strjs[1], "utf-8"));
			}
			if (strjs[0].toLowerCase().equals("playsound") && strjs.length == 2) {
				playSound(URLDecoder.decode(strjs[1], "utf-8").replace("*", "/"));
			}
			if (strjs[0].toLowerCase().equals("relogin") && strjs.length == 2) {
				reLogin(URLDecoder.decode(strjs[1], "utf-8").replace("*", "/"));
			}
			if (strjs[0].toLowerCase().equals("closeloading")) {
				closeLoading();
			}
			if (strjs[0].toLowerCase().equals("closetopbutton")) {
				closeTopButtonUrl();
			}
			if (strjs[0].toLowerCase().equals("closefootbutton")) {
				closeFootButtonUrl();
			}
			// The image index segment is not URL-decoded, while the URL list is decoded and has
			// "*" turned back into "/".
			if (strjs[0].toLowerCase().equals("showphotos")) {
				if (strjs.length == 3) {
					showPhotos(strjs[1], URLDecoder.decode(strjs[2], "utf-8").replace("*", "/"), "");
				}
				if (strjs.length == 4) {
					showPhotos(strjs[1], URLDecoder.decode(strjs[2], "utf-8").replace("*", "/"), URLDecoder.decode(strjs[3], "utf-8"));
				}
			}
			// The org code and ID are used raw and only the name is decoded; missing parts default
			// to empty strings.
			if (strjs[0].toLowerCase().equals("uploadphotos") && strjs.length >= 2) {
				String strOrgCode = strjs[1];
				String strID = "";
				String strName = "";
				if (strjs.length >= 3) {
					strID = strjs[2];
				}
				if (strjs.length >= 4) {
					strID = strjs[2];
					strName = URLDecoder.decode(strjs[3], "utf-8");
				}
				uploadPhotos(strOrgCode, strID, strName);
			}

			// intoptype 1 makes the shared listener save the finished file to the album; the
			// listener is registered under the decoded URL before the download starts.
			if (strjs[0].toLowerCase().equals("saveimage") && strjs.length >= 1) {
				intoptype = 1;
				String filePath = ApplicationGlobal.IMGPATH + System.currentTimeMillis() + ".jpg";
				Request request = new Request();
				request.requestUrl = URLDecoder.decode(strjs[1], "utf-8").replace("*", "/");
				request.dstFilePath = filePath;
				DownloadFileManager.getInstance().registDownloadTaskListener(URLDecoder.decode(strjs[1], "utf-8").replace("*", "/"), mDownloadListener);
				DownloadFileManager.getInstance().downloadFile(request);
				ProgressDialogUtil.show(this, "保存中，请稍后...", false);

			}
			// Same download path as saveimage, but intoptype 2 makes the finished file go to the
			// share screen. The mode used on completion is whichever command ran last.
			if (strjs[0].toLowerCase().equals("shareimage") && strjs.length >= 1) {
				intoptype = 2;
				String filePath = ApplicationGlobal.IMGPATH + System.currentTimeMillis() + ".jpeg";
				Request request = new Request();
				request.requestUrl = URLDecoder.decode(strjs[1], "utf-8").replace("*", "/");
				request.dstFilePath = filePath;
				DownloadFileManager.getInstance().registDownloadTaskListener(URLDecoder.decode(strjs[1], "utf-8").replace("*", "/"), mDownloadListener);
				DownloadFileManager.getInstance().downloadFile(request);
				ProgressDialogUtil.show(this, "保存中，请稍后...", false);

			}
			if (strjs[0].toLowerCase().equals("showtopleftbutton") && strjs.length == 4) {
				showTopLeftButton(URLDecoder.decode(strjs[1], "utf-8"), URLDecoder.decode(strjs[2], "utf-8"), URLDecoder.decode(strjs[3], "utf-8").replace(
						"*", "/"));
			}
			// A second part of "2" shows a long toast; any other value shows a short one.
			if (strjs[0].toLowerCase().equals("toast") && strjs.length == 3) {
				if (strjs[1].equals("2")) {
					ToastUtil.toastLong(this, URLDecoder.decode(strjs[2], "utf-8"));
				} else {
					ToastUtil.toastShort(this, URLDecoder.decode(strjs[2], "utf-8"));
				}
			}
			if (strjs[0].toLowerCase().equals("play") && strjs.length == 2) {
				playViedo(URLDecoder.decode(strjs[1], "utf-8").replace("*", "/"));
			}
		} catch (Exception ex) {

		}
	}

	/***
	 * 上传图片界面
	 */
	protected void startActivitySendPhotos() {
		// Opens the photo upload screen with no extras, unlike uploadPhotos, which passes org
		// code, ID and name.
		Intent intent = new Intent();
		intent.setClass(ClientPage.this, SendPhotosActivity.class);
		startActivity(intent);
		ClientPage.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 重新登陆
	 * 
	 * @param url
	 */
	protected void reLogin(final String url) {
		// The relogin broadcast (message 5) is sent first, then after a 500 ms pause message 3
		// ends this screen; the url argument is not read.
		new Thread() {
			@Override
			public void run() {
				loginhandler.sendEmptyMessage(5);
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				loginhandler.sendEmptyMessage(3);
			}
		}.start();
	}

	/**
	 * 关闭加载的框
	 */
	protected void closeLoading() {
		// Posts message 9, which hides the loading bar only if it is showing.
		new Thread() {
			@Override
			public void run() {
				Message message = handlerOP.obtainMessage();
				message.what = 9;
				handlerOP.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 关闭顶部按钮
	 */
	protected void closeTopButtonUrl() {
		new Thread() {
			@Override
			public void run() {
				Message message = handlerOP.obtainMessage();
				message.what = 10;
				handlerOP.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 关闭底部按钮
	 */
	protected void closeFootButtonUrl() {
		new Thread() {
			@Override
			public void run() {
				Message message = handlerOP.obtainMessage();
				message.what = 11;
				handlerOP.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 接收上传照片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled: the chosen file's path is taken from the "path" extra,
		// and every failure leaves it empty, so the web view callback receives null.
		switch (requestCode) {
		case 1:
			try {
				strFilePath = "";
				if (data != null) {
					strFilePath = data.getStringExtra("path");
					if (strFilePath == null) {
						strFilePath = "";
					}
				}
			} catch (Exception ex) {
				strFilePath = "";
			}
			if (mUploadMessage != null) {
				Uri result = null;
				try {
					if (strFilePath != null && !strFilePath.equals("")) {
						File filedata = new File(strFilePath);
						if (filedata.exists()) {
							// The last dot-separated piece is the extension: "my photo.jpg" gives
							// strHz ".jpg" and strFileName "my photo"; a name with no dot keeps
							// the whole name and an empty extension.
							String[] strName = filedata.getName().split("\\.");
							String strFileName = strName[0];
							String strHz = "";
							if (strName.length > 1) {
								strHz = "." + strName[strName.length - 1];
								strFileName = filedata.getName().substring(0, filedata.getName().length() - strHz.length());
							}

							try {
								String strNewFileName = strFileName;
								// Spaces and percent signs are stripped and the name is turned
								// into pinyin, so the file URI handed to the page uses plain
								// characters.
								strNewFileName = strNewFileName.replace(" ", "");
								strNewFileName = strNewFileName.replace("%", "");
								strNewFileName = strNewFileName.replace("\\.", "");
								strNewFileName = chineneToSpell(strNewFileName) + strHz;
								// The extension check is case-sensitive: ".jpg" is compressed into
								// the cache folder, but ".JPG" falls through to the copy branch.
								if (strHz.equals(".jpg") || strHz.equals(".jpeg") || strHz.equals(".png") || strHz.equals(".pneg")) {
									ImageUtil.saveCompressImage(strFilePath, ApplicationGlobal.FILEPATH + strNewFileName, 300);
									strFilePath = ApplicationGlobal.FILEPATH + strNewFileName;
								} else if (!strFileName.equals(strNewFileName) || isChinese(strFilePath)) {
									FileHelper.copyFile(filedata, ApplicationGlobal.FILEPATH + strNewFileName, true);
									strFilePath = ApplicationGlobal.FILEPATH + strNewFileName;
								}
								File file = new File(strFilePath);
								if (file.exists()) {
									result = Uri.parse("file://" + file.getAbsolutePath());
								}
							} catch (Exception ex2) {
							}

						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The callback is cleared after one delivery, so a second result for the same
				// chooser request is ignored.
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断字符串是否是中文名称 是返回true，否则返回false
	 * 
	 * @param str
	 * @return
	 */
	private boolean isChinese(String str) {
		// True when any character of str lies in the range U+4E00 to U+9FA5; letters, digits and
		// other scripts give false.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A single shared format with default settings, used by every call to chineneToSpell.
	 */
	private static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();

	/**
	 * 将中文转换成拼音
	 * 
	 * @param chineseStr
	 * @return
	 */
	private String chineneToSpell(String chineseStr) {
		String result = "";
		try {
			// Returns an empty string if the library rejects the format combination, so the caller
			// then builds a name from the extension alone.
			result = PinyinHelper.toHanyuPinyinString(chineseStr, spellFormat, "");
		} catch (BadHanyuPinyinOutputFormatCombination ex) {
			result = "";
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	protected void setBackButtonGone() {
		// Besides the base behaviour, this also hides the back bar that message 8 reveals.
		super.setBackButtonGone();
		rlyt_back.setVisibility(View.GONE);
	}

	/**
	 * Posts message 6, which moves the footer's selected index only when a footer adapter already
	 * exists.
	 */
	protected void checkFootButton(final String index) {
		Thread thread = new Thread() {
			public void run() {
				Message message = handlerOP.obtainMessage();
				message.what = 6;
				message.arg1 = Integer.parseInt(index);
				handlerOP.sendMessage(message);
			}

		};
		thread.start();
	}

	/**
	 * 关闭顶部按钮
	 */
	@Override
	protected void closeTopRightButton() {
		// Hiding the top-right buttons also hides the back bar.
		gv_top_right.setVisibility(View.GONE);
		rlyt_back.setVisibility(View.GONE);
	}

	/**
	 * 关闭左侧按钮
	 */
	@Override
	protected void closeLeftRightButton() {
		super.closeLeftRightButton();
		gv_top_left.setVisibility(View.GONE);
	}

	/**
	 * 关闭底部按钮
	 */
	protected void closeFootButton() {
		// Setting -1 also stops the keyboard listener from showing the footer again once the
		// keyboard closes.
		intShowFoot = -1;
		llyt_foot.setVisibility(View.GONE);
		gv_bottom.setVisibility(View.GONE);

	}

	protected void goToSelectPerson(String idlist, String type, String seltype, String grouptype) {
		Intent intent = new Intent();
		Bundle BundelForbrower = new Bundle();
		ArrayList<SelectUserDomain> listPerson = new ArrayList<SelectUserDomain>();
		// Empty entries are skipped: "3,,5" gives two people, whose names and types are left empty
		// for the picker to fill.
		if (!idlist.equals("")) {
			String[] strid = idlist.split(",");
			for (int i = 0; i < strid.length; i++) {
				if (!strid[i].equals("")) {
					SelectUserDomain suserdomain = new SelectUserDomain();
					suserdomain.setId(strid[i]);
					suserdomain.setName("");
					suserdomain.setType("");
					listPerson.add(suserdomain);
				}
			}
		}
		// Any selection type other than exactly "2" is normalised to "1".
		String strSelType = "1";
		if (seltype.equals("2")) {
			strSelType = "2";
		}
		BundelForbrower.putString("type", type);
		BundelForbrower.putString("seltype", strSelType);
		BundelForbrower.putString("grouptype", grouptype);
		BundelForbrower.putParcelableArrayList("list", listPerson);
		intent.putExtras(BundelForbrower);
		intent.setClass(this, SelectPersonActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * The URL is stored before message 8 is posted, so the back bar that message 8 shows always
	 * has a target.
	 */
	protected void goToLoadBackUrl(String url) {
		strbackurl = url;
		Thread thread = new Thread() {
			public void run() {
				Message message = handlerOP.obtainMessage();
				message.what = 8;
				handlerOP.sendMessage(message);
			}

		};
		thread.start();
	}

	/**
	 * Type "1" makes bindButton post message 1, which fills the top-right bar; always selects
	 * index 1.
	 */
	protected void showTopButton(String type, String name, String doJs) {
		// 绑定按钮
		bindButton("1", type, name, doJs, 1, this);
	}

	/**
	 * Type "3" makes bindButton post message 3, which fills the top-left bar.
	 */
	protected void showTopLeftButton(String type, String name, String doJs) {
		// 绑定按钮
		bindButton("3", type, name, doJs, 1, this);
	}

	/**
	 * Hands the URL to any installed app that plays mp4 video; if none can be started, a toast
	 * reports the format as unsupported.
	 */
	private void playViedo(String url) {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			it.setDataAndType(uri, "video/mp4");
			startActivity(it);
		} catch (Exception ex) {
			ToastUtil.toastShort(this, "播放失败，暂不支持此格式！");
		}
	}

	/**
	 * Created while the activity is being constructed, so its messages run on the UI thread. Codes
	 * 1 to 3 come from bindButton; the adapters are also given this handler.
	 */
	final Handler handlerOP = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> farrPathMenu = (ArrayList<HashMap<String, Object>>) msg.obj;
				txt_title.setVisibility(View.VISIBLE);
				txt_title1.setVisibility(View.GONE);
				if (farrPathMenu.size() > 3) {
					txt_title.setVisibility(View.GONE);
					txt_title1.setVisibility(View.VISIBLE);
				}
				// The bar starts at 70 px. A text button adds its measured width plus intOp dp,
				// and an icon button adds 25 dp plus intOp dp. Two icons at density 2 with intOp 3
				// give 70 + 2 × (50 + 6) = 182 px.
				int width = 70;
				for (HashMap<String, Object> item : farrPathMenu) {
					if (item.get("id").equals("0")) {
						String name = item.get("name").toString();
						TextPaint paint = txt_op_temp.getPaint();
						float widths = paint.measureText(name);
						int intWidth = (int) widths + dip2px(ClientPage.this, (intOp));
						width += (intWidth);
					} else {
						width += (dip2px(ClientPage.this, 25) + dip2px(ClientPage.this, intOp));
					}
				}
				ViewGroup.LayoutParams param = gv_top_right.getLayoutParams();
				param.width = width;
				titleadapter = new TitleOperationAdatper(handlerOP, ClientPage.this, farrPathMenu);
				titleadapter.notifyDataSetChanged();
				gv_top_right.setAdapter(titleadapter);
				gv_top_right.setVisibility(View.VISIBLE);
			}
			// The footer is hidden first and shown only for a non-empty list; arg1 carries the
			// selected index into the adapter.
			if (msg.what == 2) {
				llyt_foot.setVisibility(View.GONE);
				gv_bottom.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> farrPathMenu = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (farrPathMenu.size() > 0) {
					llyt_foot.setVisibility(View.VISIBLE);
					gv_bottom.setVisibility(View.VISIBLE);
					intShowFoot = 1;
				}
				gv_bottom.setNumColumns(farrPathMenu.size());
				bottomadapter = new BottomOperationAdatper(handlerOP, ClientPage.this, farrPathMenu, msg.arg1);
				gv_bottom.setAdapter(bottomadapter);
			}
			if (msg.what == 3) {
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> farrPathMenu = (ArrayList<HashMap<String, Object>>) msg.obj;
				topleftadapter = new TopLeftOperationAdatper(handlerOP, ClientPage.this, farrPathMenu);
				gv_top_left.setAdapter(topleftadapter);
				gv_top_left.setVisibility(View.VISIBLE);
			}
			if (msg.what == 4) {
				loadingBar.show();
				closeTopRightButton();
				closeLeftRightButton();
				// The "android." prefix is 8 characters long, so substring(8) leaves a native
				// command name; anything else is loaded as a URL and marks the footer item given
				// in arg1.
				if (msg.obj.toString().indexOf("android.") == 0) {
					String[] strjs = msg.obj.toString().substring(8, msg.obj.toString().length()).split("/");
					if (strjs[0].toLowerCase().equals("sendbaoxiu")) {
						sendBaoXiu();
					}
					if (strjs[0].toLowerCase().equals("sendhomework")) {
						sendHomework();
					}
					if (strjs[0].toLowerCase().equals("sendqtsq")) {
						sendQtsq();
					}
					if (strjs[0].toLowerCase().equals("sendcomment")) {
						sendComment();
					}

				} else {
					loadWebUrl(msg.obj.toString());
					bottomadapter.choiceIndex(msg.arg1);
					bottomadapter.notifyDataSetChanged();
				}

			}
			// Ignored while no footer has been built yet.
			if (msg.what == 6) {

				if (bottomadapter != null) {
					bottomadapter.choiceIndex(msg.arg1);
					bottomadapter.notifyDataSetChanged();
				}
			}
			if (msg.what == 8) {
				rlyt_back.setVisibility(View.VISIBLE);
			}
			if (msg.what == 7) {
				txt_title.setText(msg.obj.toString());
				txt_title1.setText(msg.obj.toString());
			}
			if (msg.what == 9) {
				if (loadingBar.isShowing()) {
					loadingBar.dismiss();
				}
			}
			if (msg.what == 10) {
				setBackButtonGone();
				closeTopRightButton();
				closeLeftRightButton();
			}

			if (msg.what == 11) {
				closeFootButton();
			}
			if (msg.what == 12) {
				closeTopRightButton();
				closeLeftRightButton();
				loadingBar.show();
				loadWebUrl(msg.obj.toString());
			}
			if (msg.what == 13) {
				closeTopRightButton();
				closeLeftRightButton();
				loadingBar.show();
				loadWebUrl(msg.obj.toString());
			}
		}
	};

	/**
	 * Adds 0.5 before truncating so the result is rounded: 25 dp at density 1.5 gives 37.5 + 0.5 =
	 * 38 px. Zero returns 0 without reading the display metrics.
	 */
	public static int dip2px(Context context, float dpValue) {
		int intDip = 0;
		if (dpValue == 0) {
			intDip = 0;
		} else {
			final float scale = context.getResources().getDisplayMetrics().density;
			intDip = (int) (dpValue * scale + 0.5f);
		}
		return intDip;
	}

	/**
	 * Rounds the same way in reverse: 100 px at density 2 gives 50 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 绑定按钮
	 */
	private void bindButton(final String type, final String id, final String name, final String doJs, final int selindex, final Activity context) {
		// The button list is built from OPIconBLL in a worker thread and posted with what taken
		// from type, so "1", "2" and "3" pick the handlerOP branch; a non-numeric type would fail
		// inside that thread.
		Thread thread = new Thread() {

			public void run() {
				OPIconBLL opiconBLL = new OPIconBLL(context);
				Message message = handlerOP.obtainMessage();
				message.what = Integer.parseInt(type);
				message.obj = opiconBLL.getList(type, id, name, doJs, "0");
				message.arg1 = selindex;
				handlerOP.sendMessage(message);
			}

		};
		thread.start();
	}

	protected void playSound(String url) {
		showSoundDialog(url);
	}

	/**
	 * The dialog sits at the bottom with a slide style. Its width is set to the display width
	 * after show(), so the window attributes already exist when they are changed.
	 */
	private void showSoundDialog(String soundurl) {
		PlayRecordDialog dialogout = new PlayRecordDialog(ClientPage.this, soundurl);
		Window window = dialogout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.menustyle);
		dialogout.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialogout.getWindow().setAttributes(lp);
	}

	/**
	 * The downloaded file is copied into the album under a time-stamped name, and the progress
	 * dialog from setWithJs is closed on success or failure.
	 */
	private void saveImage(String filePath) {
		try {
			ImageUtil.saveBitmap(this, filePath, System.currentTimeMillis() + ".jpeg");
			Toast.makeText(ClientPage.this, "已成功保存到本地相册下！", Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			Toast.makeText(ClientPage.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		ProgressDialogUtil.dismiss();
	}

	/**
	 * Sends the file path inside a JSON-like text extra to a fixed share activity in another
	 * package; NEW_TASK starts it in its own task.
	 */
	private void sharpImage(String filePath) {

		ProgressDialogUtil.dismiss();
		Intent intentShare = new Intent(Intent.ACTION_SEND);
		intentShare.setType("text/plain");
		intentShare.putExtra(Intent.EXTRA_TEXT, "{\"message\": \"\", \"images\": \"file:/" + filePath + "\",\"type\": \"2\"}");
		intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName componetName = new ComponentName("com.dranovan.zhxydywx", "com.dranovan.zhxydywx.ShareActivity");
		intentShare.setComponent(componetName);
		startActivity(intentShare);
	}

	/**
	 * 1 means save to the album and 2 means share; set by the saveimage and shareimage commands
	 * and read when a download finishes.
	 */
	private int intoptype = 1;

	private DownloadTaskListener mDownloadListener = new DownloadTaskListener();

	/**
	 * Only the finish and error callbacks act; the others just log progress.
	 */
	private class DownloadTaskListener implements com.dranovan.framework.download.DownloadTaskListener {

		@Override
		public void onTaskAdded() {
			Log.d(TAG, "onTaskAdded()");
		}

		@Override
		public void onTaskWaiting() {
			Log.d(TAG, "onTaskWaiting()");
		}

		@Override
		public void onTaskStart() {
			Log.d(TAG, "onTaskStart()");
		}

		@Override
		public void onTaskRunning(long curSize, long totalSize) {
			Log.d(TAG, String.format("onTaskRunning() [%d,%d]", curSize, totalSize));
		}

		@Override
		public void onTaskStop() {
			Log.d(TAG, "onTaskStop()");
		}

		@Override
		public void onTaskFinished(String filepath) {
			Log.d(TAG, "onTaskFinished()");
			// Chooses the follow-up from intoptype as it stands at completion, not as it was when
			// the download started.
			if (intoptype == 1) {
				saveImage(filepath);
			}
			if (intoptype == 2) {
				sharpImage(filepath);
			}
		}

		@Override
		public void onTaskError(int errCode, String msg) {
			Log.d(TAG, "onTaskError()");
			ProgressDialogUtil.dismiss();
			Toast.makeText(ClientPage.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
		}
	}
}
