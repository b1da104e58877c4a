/*
 * Hosts a video player that reads its connection settings from the "url" extra of the launching
 * Intent, starts playback and mirrors the player's numeric status codes on screen. onCreate picks
 * a URL scheme, splits the rest on '/' into the v_ fields, sizes the video area to the screen and
 * calls StartPlay. StartPlay builds the player and starts background threads that poll the
 * player's status and, for limited videos, the play quota; results come back to the UI thread as
 * Handler messages read by StatusShow. StatusShow then switches to the error or end panel through
 * gotoError or gotoEnd, and the exitflag and mcu fields tell the polling threads when to stop.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.zhxydywx.base.LOG;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.framework.videoplayer.DranovanPlayer;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.PlayerBll;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GTPlayerActivity extends Activity {

	/**
	 * Current player instance; StartPlay creates it, StopPlay and StartPlay set it to null, and
	 * the status-polling thread ends once it reads null here.
	 */
	private DranovanPlayer mcu = null;

	private AbsoluteLayout mcuLayout;

	private RelativeLayout rlyt_player; // 播放区域
	private RelativeLayout rlyt_error; // 播放异常
	/**
	 * 播放完成
	 */
	private RelativeLayout rlyt_end;
	private LinearLayout llyt_playerend; // 播放结束区域

	/**
	 * Video rectangle in pixels; AutoScreenSize overwrites these before the player or the mode
	 * layout uses them, so the start values only matter if that call is removed.
	 */
	private int _x = 50;
	private int _y = 5;
	private int _width = 300;
	private int _height = 190;
	private int _angl = 0;

	private int _ptzstep = 4;
	private int _ptzscale = 2;

	private TextView txtTip;
	private AbsoluteLayout lay_tip;
	private ProgressBar pargTip;
	private TextView tv_playertend;// 播放结束提示

	// 视频播放日志ID, 用户记录和结束视频播放日志
	private int web_VideoPlayLogID = 0;

	/**
	 * Created in onCreate and shared by all worker threads, which post status codes, 998
	 * (end-panel count text), 999 (quota reached) and 900 (hide the mode button) to run on the UI
	 * thread.
	 */
	Handler handler;
	String ReqUrl;

	Animation animation;
	private AbsoluteLayout layModeAbs;
	private RelativeLayout layModeRel;
	private Button btnMode;
	private Bundle bundle;
	/**
	 * Delay in milliseconds before message 900 hides the HD-mode button after it is shown.
	 */
	long timeAutoHideBtnMode = 10000;
	/**
	 * True only when the resolution segment of the URL has exactly two '_'-separated parts; gates
	 * every display of the HD-mode button.
	 */
	boolean SuportHDResolution = false;
	/**
	 * Makes StatusShow handle status 13 only once per playback, since the poller reports it again
	 * every 100 ms; reloadPlayer clears it.
	 */
	boolean FinishTipFlag = false;

	/**
	 * access_token
	 */
	private String access_token = "";

	private static final String TAG = "GTPlayerActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gt_player);

		CompleteQuit.getInstance().addActivity(this);

		// 获取全局变量
		final DcAndroidContext appState = (DcAndroidContext) getApplicationContext();

		// Puts the login values saved by onSaveInstanceState back into the application-wide
		// parameters, so the token read on the next line is available after the process is
		// recreated.
		if (savedInstanceState != null) {
			appState.setParam("name", savedInstanceState.getString("name"));
			appState.setParam("userPwd", savedInstanceState.getString("userPwd"));
			appState.setParam("type", savedInstanceState.getString("type"));
			appState.setParam("access_token", savedInstanceState.getString("access_token"));
			appState.setParam("id", savedInstanceState.getString("id"));
			appState.setParam("expires_in", savedInstanceState.getLong("expires_in"));
		}
		// token
		this.access_token = appState.getParam("access_token").toString();
		// 保持屏幕常亮
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		rlyt_player = (RelativeLayout) findViewById(R.id.rlyt_player);

		rlyt_error = (RelativeLayout) findViewById(R.id.rlyt_error);
		rlyt_end = (RelativeLayout) findViewById(R.id.rlyt_end);

		llyt_playerend = (LinearLayout) findViewById(R.id.llyt_playerend);
		tv_playertend = (TextView) findViewById(R.id.tv_playertend);

		rlyt_player.setVisibility(View.VISIBLE);// 显示播放
		llyt_playerend.setVisibility(View.GONE); // 播放结束

		rlyt_error.setVisibility(View.GONE);

		rlyt_end.setVisibility(View.GONE);

		mcuLayout = (AbsoluteLayout) findViewById(R.id.abs_playarea);

		txtTip = (TextView) findViewById(R.id.txtTip);
		lay_tip = (AbsoluteLayout) findViewById(R.id.lay_tip);
		pargTip = (ProgressBar) findViewById(R.id.probar_tip);
		layModeAbs = (AbsoluteLayout) findViewById(R.id.layModeAbs);
		layModeRel = (RelativeLayout) findViewById(R.id.layModeRel);

		btnMode = (Button) findViewById(R.id.btnMode);

		isGotoError = false;

		// 刷新
		final RelativeLayout rlyt_refresh = (RelativeLayout) findViewById(R.id.rlyt_refresh);
		rlyt_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新加载播放器
				reloadPlayer();
			}
		});

		// 返回
		final RelativeLayout rlyt_back = (RelativeLayout) findViewById(R.id.rlyt_back);
		rlyt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止播放
				StopPlay();
				finish();// 关闭当前页面
			}
		});

		// Message 998 only updates the end-panel text with the count string in msg.obj; any other
		// what value, including raw player status codes, goes to StatusShow.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 998) {
					try {
						tv_playertend.setText(getString(R.string.player_end_ts) + msg.obj.toString());
					} catch (Exception ex) {
					}
				}
				else {
					StatusShow(msg.what);
				}

				super.handleMessage(msg);
			}
		};

		// The "url" extra is required; its scheme prefix decides how the '/'-separated segments
		// map to fields, and an unmatched scheme leaves every v_ field at its default.
		bundle = getIntent().getExtras();

		String url = bundle.getString("url");

		ReqUrl = url;

		// In this layout segments 0 to 6 are required and read by position; only the resolution
		// (7) and app URL (8) are read inside try blocks that ignore a missing segment and keep
		// the defaults set below.
		if (url.indexOf("zte://") != -1) {
			url = url.replace("zte://", "");
			String[] url_param = url.split("\\/");
			v_passport = url_param[0];
			v_password = url_param[1];
			v_campuid = url_param[2];
			v_title = Uri.decode(url_param[3]);
			v_nodeid = url_param[4];
			v_userid = url_param[5];
			v_needtimecontrol = url_param[6];

			this.v_Source = 0;
			this.v_StreamingType = "2";
			this.v_epid = "";
			this.v_residx = "";
			this.v_nettype = "0";
			this.v_recstarttime = "";
			this.v_recendtime = "";

			// Example: segment "cif_hd" becomes "CIF_HD", splits into ["CIF","HD"], so streaming
			// type is "2" and the HD button is enabled; a segment with three or more parts leaves
			// SuportHDResolution unchanged.
			try {
				String resolution = url_param[7].toUpperCase();
				String[] resolutions = resolution.split("_");

				if (resolutions[0].equals("D1")) {
					this.v_StreamingType = "0";
				}
				else if (resolutions[0].equals("CIF")) {
					this.v_StreamingType = "2";
				}
				else if (resolutions[0].equals("REAL")) {
					this.v_StreamingType = "3";
					this.v_Source = 2;
				}
				else {
					this.v_StreamingType = "2";
				}

				if (resolutions.length == 1) {
					SuportHDResolution = false;
				}
				else if (resolutions.length == 2) {
					SuportHDResolution = true;
				}

			}
			catch (Exception ex) {
			}
			try {
				// '*' stands in for '/' inside this segment, because a literal '/' would have been
				// split apart above.
				this.v_appurl = Uri.decode(url_param[8]).replace("*", "/");
			}
			catch (Exception ex) {
			}

		}
		else if (url.indexOf("crearo://") != -1) {
			url = url.replace("crearo://", "");
			String[] url_param = url.split("\\/");
			this.v_campuid = url_param[0] + "?" + url_param[1];
			this.v_residx = url_param[1];
			this.v_passport = url_param[2];
			this.v_epid = url_param[3];
			this.v_password = url_param[4];
			this.v_title = Uri.decode(url_param[5]);
			this.v_nodeid = url_param[6];
			this.v_userid = url_param[7];
			this.v_needtimecontrol = url_param[8];
			this.v_Source = 4;
			this.v_nettype = "";
			this.v_recstarttime = "";
			this.v_recendtime = "";
			this.v_StreamingType = "REAL";

			try {
				String resolution = url_param[9].toUpperCase();
				String[] resolutions = resolution.split("_");

				if (resolutions[0].equals("QVGA")) {
					this.v_StreamingType = "QVGA";
				}
				else if (resolutions[0].equals("CIF")) {
					this.v_StreamingType = "CIF";
				}
				else if (resolutions[0].equals("REAL")) {
					this.v_StreamingType = "REAL";
				}
				else {
					this.v_StreamingType = "CIF";
				}

				if (resolutions.length == 1) {
					SuportHDResolution = false;
				}
				else if (resolutions.length == 2) {
					SuportHDResolution = true;
				}

			}
			catch (Exception ex) {
			}
			try {
				this.v_appurl = Uri.decode(url_param[10]).replace("*", "/");
			}
			catch (Exception ex) {
			}

		}
		else if (url.indexOf("gt://") != -1) {
			url = url.replace("gt://", "");
			String[] url_param = url.split("\\/");
			this.v_campuid = url_param[0] + "?" + url_param[1];
			this.v_residx = url_param[1];
			this.v_passport = url_param[2];
			this.v_epid = url_param[3];
			this.v_password = url_param[4];
			this.v_title = Uri.decode(url_param[5]);
			this.v_nodeid = url_param[6];
			this.v_userid = url_param[7];
			this.v_needtimecontrol = url_param[8];
			this.v_Source = 4;
			this.v_nettype = "";
			this.v_recstarttime = "";
			this.v_recendtime = "";
			this.v_StreamingType = "CIF";

			try {
				String resolution = url_param[9].toUpperCase();
				String[] resolutions = resolution.split("_");

				if (resolutions[0].equals("QVGA")) {
					this.v_StreamingType = "QVGA";
				}
				else if (resolutions[0].equals("CIF")) {
					this.v_StreamingType = "CIF";
				}
				else if (resolutions[0].equals("REAL")) {
					this.v_StreamingType = "REAL";
				}
				else {
					this.v_StreamingType = "CIF";
				}

				if (resolutions.length == 1) {
					SuportHDResolution = false;
				}
				else if (resolutions.length == 2) {
					SuportHDResolution = true;
				}

			}
			catch (Exception ex) {
			}
			try {
				this.v_appurl = Uri.decode(url_param[10]).replace("*", "/");
			}
			catch (Exception ex) {
			}

		}
		else if (url.indexOf("zterec://") != -1) {
			url = url.replace("zterec://", "");
			String[] url_param = url.split("\\/");
			v_passport = url_param[0];
			v_password = url_param[1];
			v_campuid = url_param[2];
			v_title = Uri.decode(url_param[3]);
			// Times travel with "%20" in place of the space, since only the title goes through
			// Uri.decode; the result must be "yyyy-MM-dd HH:mm:ss" for the parsing done in the
			// recorded-video branch.
			v_recstarttime = url_param[4].replace("%20", " ");
			v_recendtime = url_param[5].replace("%20", " ");
			this.v_epid = "";
			this.v_nettype = "0";
			this.v_StreamingType = "1";
			this.v_Source = 1;
			this.v_nodeid = "0";
			try {
				this.v_appurl = Uri.decode(url_param[6]).replace("*", "/");
			}
			catch (Exception ex) {
			}

		}
		else if (url.indexOf("qxhlrec://") != -1) {
			url = url.replace("qxhlrec://", "");
			String[] url_param = url.split("\\/");
			this.v_campuid = url_param[0] + "?" + url_param[1];
			this.v_passport = url_param[2];
			this.v_epid = url_param[3];
			this.v_password = url_param[4];
			this.v_title = Uri.decode(url_param[5]);
			this.v_recstarttime = url_param[6].replace("%20", " ");
			this.v_recendtime = url_param[7].replace("%20", " ");
			this.v_nettype = "0";
			this.v_StreamingType = "0";

			this.v_Source = 6;
			this.v_nodeid = "0";

			// 时间处理
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// 取时间
				Date date_RecStartTime = sdf.parse(this.v_recstarttime);
				Date date_RecEndTime = sdf.parse(this.v_recendtime);

				Calendar c_date_RecStartTime = Calendar.getInstance();
				c_date_RecStartTime.setTime(date_RecStartTime);
				c_date_RecStartTime.add(Calendar.HOUR, 1);

				Calendar c_date_RecEndTime = Calendar.getInstance();
				c_date_RecEndTime.setTime(date_RecEndTime);
				c_date_RecEndTime.add(Calendar.HOUR, 1);

				this.v_recstarttime = sdf.format(c_date_RecStartTime.getTime());
				this.v_recendtime = sdf.format(c_date_RecEndTime.getTime());

			}
			catch (ParseException e1) {
				e1.printStackTrace();
			}

			try {
				this.v_appurl = Uri.decode(url_param[8]).replace("*", "/");
			}
			catch (Exception ex) {
			}

			// This fixed base URL replaces whatever segment 8 decoded to, so it is the value
			// passed to the player.
			this.v_appurl = "http://203.0.113.10:9580/nmc/rest/";

		}
		else if (url.indexOf("qxhl://") != -1) {
			url = url.replace("qxhl://", "");
			String[] url_param = url.split("\\/");
			this.v_campuid = url_param[0] + "?" + url_param[1];
			this.v_residx = url_param[1];
			this.v_passport = url_param[2];
			this.v_epid = url_param[3];
			this.v_password = url_param[4];
			this.v_title = Uri.decode(url_param[5]);
			this.v_nodeid = url_param[6];
			this.v_userid = url_param[7];
			this.v_needtimecontrol = url_param[8];
			this.v_Source = 5;
			this.v_nettype = "";
			this.v_recstarttime = "";
			this.v_recendtime = "";
			this.v_StreamingType = "0";

			try {
				this.v_appurl = Uri.decode(url_param[10]).replace("*", "/");
			}
			catch (Exception ex) {
			}

			this.v_appurl = "http://203.0.113.10:9580/nmc/rest/";

		}

		// 自适应屏幕尺寸
		AutoScreenSize();

		// 布局主控制
		ViewGroup.LayoutParams lp = new AbsoluteLayout.LayoutParams(_width, _height, _x, _y);
		// Places the mode overlay on the same rectangle the video is given in StartPlay, so taps
		// on the picture reach layModeAbs.
		layModeRel.setLayoutParams(lp);

		btnMode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_tohdmode_selector));

		// 按钮
		btnMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 停止播放
				StopPlay();

				// Hands the same original URL, both as Intent data and as the "url" extra, to the
				// HD player; this screen stops its stream first and finishes, so only one player
				// runs.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(ReqUrl));
				intent.setClass(GTPlayerActivity.this, HDGTPlayerActivity.class);

				Bundle Bundel = new Bundle();
				Bundel.putString("url", ReqUrl);
				intent.putExtras(Bundel);

				startActivity(intent);

				// 结束本地Activity
				GTPlayerActivity.this.finish();
			}
		});

		layModeAbs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap shows the HD button only when the URL allowed HD; each tap starts its own
				// timer thread that posts 900 after timeAutoHideBtnMode, so several taps queue
				// several hide messages.
				if (SuportHDResolution) {

					btnMode.setVisibility(View.VISIBLE);

					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(timeAutoHideBtnMode);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}

							// 发送通知
							Message msg = handler.obtainMessage(900);

							handler.sendMessage(msg);
						};
					}).start();
				}
			}
		});

		// 提示顶层
		lay_tip.bringToFront();
		// The tip and mode overlays are raised above the video area here and again in
		// reloadPlayer, after its views are cleared.
		layModeAbs.bringToFront();

		// 开始播放
		StartPlay();
	}

	/**
	 * Connection settings filled from the URL segments in onCreate and passed unchanged to the
	 * player, the quota check and the play log; node id "0" turns off quota polling and logging.
	 */
	String v_needtimecontrol = "0";
	String v_userid = "";
	String v_title = "";
	private boolean exitflag = false;
	String v_campuid = "";
	String v_nodeid = "0";
	String v_passport = "";
	String v_password = "";
	String v_recstarttime = "";
	String v_recendtime = "";
	String v_nettype = "0";
	String v_StreamingType = "1";
	String v_epid = "";
	String v_residx = "";
	String v_appurl = "";
	int v_Source = 0;

	PlayerBll playerBll = new PlayerBll();

	// 是否发生页面跳转到错误页面
	private boolean isGotoError = false;

	// 开始播放
	private void StartPlay() {

		// Cleared before any thread starts, because both polling loops below exit as soon as they
		// see exitflag true.
		exitflag = false;

		this.mcu = null;
		//点播存在播放次数限制
		if (!v_nodeid.equals("0") && !v_needtimecontrol.equals("0")) {
			// Quota poller: while checkVideoOpen returns non-zero it retries every 10 seconds; the
			// first zero result posts 999, which StatusShow turns into the end panel, and the loop
			// ends.
			new Thread() {
				public void run() {
					// 循环查询
					while (exitflag == false) {

						// 查询是否可以播放
						int iResult = playerBll.checkVideoOpen(v_userid, v_nodeid);
						if (iResult != 0) {
							try {
								Thread.sleep(10000);
							}
							catch (InterruptedException e2) {
							}
							continue;
						}

						// 发送通知
						Message msg = handler.obtainMessage(999);

						handler.sendMessage(msg);
						break;
					}

				};
			}.start();
		}

		// 初始化播放器
		this.mcu = new DranovanPlayer(this, this.mcuLayout, v_epid, v_passport, v_password, v_campuid, v_nettype, v_StreamingType, v_recstarttime,
				v_recendtime, 1, v_Source, v_appurl);

		// 设置位置
		this.mcu.SetVideoScreen(_angl, _x, _y, _width, _height);

		// 网络是否可用?
		if (this.CheckInternet() != true) {
			// With neither Wi-Fi nor mobile connected, Play is never called and status 1 shows the
			// network error panel.
			StatusShow(1);// 网络异常
		}
		else {

			// Only 0 counts as a successful start; any other return is reported as status -1.
			int result = this.mcu.Play();

			LOG.d(TAG, "Request result:" + result);

			if (result == 0) {
				// 轮询播放状态
				new Thread() {
					public void run() {

						while (exitflag == false) {

							// Copies the field once, so StopPlay setting mcu to null between the
							// check and the call cannot hand this loop a null player.
							DranovanPlayer player = mcu;
							if (player == null) {
								break;
							}
							int s = player.GetPlayStatus(); // 状态查询

							// 发送通知
							Message message = new Message();
							message.what = s;
							// 发送
							handler.sendMessage(message);

							try {
								// Poll period: one status message every 100 ms, which is why
								// StatusShow must tolerate the same code arriving many times.
								Thread.sleep(100);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					};
				}.start();

			} else {
				// 播放失败
				StatusShow(-1);
			}
		}
	}

	// 停止播放
	private void StopPlay() {
		try {

			// The play log is closed only when openVideoLog returned a positive id; 0 means never
			// opened and -1 means the open request is still running.
			if (web_VideoPlayLogID > 0) {

				if (!v_nodeid.equals("0")) {
					new Thread() {
						public void run() {
							playerBll.endVideoLog(String.valueOf(web_VideoPlayLogID));
						};
					}.start();
				}
			}

			// Set before the player is stopped so both polling threads leave their loops; the 100
			// ms sleep below runs on the calling thread, and any exception in this method is
			// swallowed.
			exitflag = true;
			if (this.mcu != null) {
				this.mcu.Stop();
				this.mcu = null;
			}
			Thread.sleep(100);
		}
		catch (Exception ex) {
		}
	}

	// 自适应屏幕尺寸
	private void AutoScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Height fills the screen minus a 2-pixel margin top and bottom, width follows a 4:3 ratio
		// and the box is centred: on 1280x720, height 716, width (int)(716*1.333)=954,
		// x=(1280-954)/2=163.
		_y = 2;
		_height = screenHeight - (_y * 2);
		_width = (int) (_height * 1.333);
		_x = (screenWidth - _width) / 2;
	}

	// 界面上显示播放状态信息
	private void StatusShow(int step) {

		// Codes -1, 1, 102, 201, 202, 444, 454, 501 and 4444 go through gotoError with a prompt;
		// 203 and 999 end playback; 900 and 901 animate the HD button; unknown codes change
		// nothing.
		switch (step) {

		case -1: // 播放失败
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u89c6\u9891\u6e90\u8fde\u63a5\u5f02\u5e38");
			break;
		// Code 0 hides the tip layer; the spinner is set visible but sits inside that hidden
		// layer.
		case 0:
			this.lay_tip.setVisibility(View.GONE);
			this.pargTip.setVisibility(View.VISIBLE);
			this.txtTip.setVisibility(View.GONE);
			break;
		case 1:// 网络异常
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			break;

		case 11:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.VISIBLE);
			this.txtTip.setVisibility(View.VISIBLE);
			this.txtTip.setText("正在建立连接...");
			break;

		case 12:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.VISIBLE);
			this.txtTip.setVisibility(View.VISIBLE);
			this.txtTip.setText("连接成功,正在缓冲数据...");

			// The log is opened only once per playback: web_VideoPlayLogID moves from 0 to -1
			// here, then to the id returned by openVideoLog.
			if (!v_nodeid.equals("0")) {
				if (web_VideoPlayLogID == 0) {
					// The log is opened off the UI thread; -1 keeps later polls from opening it again
					// while the request runs.
					web_VideoPlayLogID = -1;
					new Thread() {
						public void run() {
							web_VideoPlayLogID = playerBll.openVideoLog(v_userid, v_nodeid);
						};
					}.start();
				}
			}

			break;
		case 13:

			// First frame shown: hide all tips and, when HD is allowed, show the mode button for
			// timeAutoHideBtnMode ms before message 900 hides it.
			if (FinishTipFlag == false) {
				FinishTipFlag = true;

				this.lay_tip.setVisibility(View.GONE);
				this.pargTip.setVisibility(View.GONE);
				this.txtTip.setVisibility(View.GONE);

				if (SuportHDResolution) {
					btnMode.setVisibility(View.VISIBLE);

					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(timeAutoHideBtnMode);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}

							// 发送通知
							Message msg = handler.obtainMessage(900);

							handler.sendMessage(msg);
						};
					}).start();

				}
			}
			break;
		case 102:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");

			break;

		case 201:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			break;

		case 202:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u670d\u52a1\u5668\u8fde\u63a5\u5f02\u5e38");
			break;

		// Code 203 shows the end panel rather than the error panel.
		case 203:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoEnd("");
			break;

		case 444:
			this.gotoError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			break;
		case 454:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
			break;
		case 501:
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u89c6\u9891\u6e90\u8fde\u63a5\u5f02\u5e38");

			break;
		case 4444: // 网络异常
			this.lay_tip.setVisibility(View.VISIBLE);
			this.pargTip.setVisibility(View.GONE);
			this.gotoError("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");

			break;
		// Sent only by the quota thread in StartPlay; exceptions from gotoEnd are ignored here.
		case 999:
			try {
				// 播放次数超次
				this.gotoEnd("");
			}
			catch (Exception ex) {
			}

			break;
		// Plays the hide animation and then removes the button; 901 is the matching show.
		case 900:
			animation = AnimationUtils.loadAnimation(this, R.anim.hide);
			btnMode.setAnimation(animation);

			btnMode.setVisibility(View.GONE);

			break;
		case 901:
			animation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
			btnMode.setAnimation(animation);

			btnMode.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}

		Log.d("ddd", String.valueOf(step));

	}

	// 通知
	private void Toast(String string, boolean b) {
		// Shows the text for the long toast duration when b is true, otherwise for the short one.
		if (b == true) {
			Toast.makeText(this, string, Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		}
	}

	// 检测网络
	private boolean CheckInternet() {
		// True if either Wi-Fi or mobile data reports CONNECTED; other network types are not
		// checked.
		boolean flag = false;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
			flag = true;
		}
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops messages still queued, so status updates posted by the threads are not handled
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	};

	/*
	 * 返回、主页、最近任务键：停止播放并关闭页面
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back, Home and app-switch each stop playback and close this screen.
		boolean Flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Flag = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME) {
			Flag = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
			Flag = true;
		}

		if (Flag) {
			// 停止播放
			StopPlay();
			// 结束活动
			this.finish();
		}

		// True marks these keys as consumed; any other key returns false, so it is reported as not
		// handled.
		return Flag;
	}

	// onSaveInstanceState和onRestoreInstanceState
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// 获取全局变量
		DcAndroidContext appState = (DcAndroidContext) getApplicationContext();
		// Restore state members from saved instance
		if (savedInstanceState != null) {
			// Same copy-back of login values as at the start of onCreate.
			appState.setParam("name", savedInstanceState.getString("name"));
			appState.setParam("userPwd", savedInstanceState.getString("userPwd"));
			appState.setParam("type", savedInstanceState.getString("type"));
			appState.setParam("access_token", savedInstanceState.getString("access_token"));
			appState.setParam("id", savedInstanceState.getString("id"));
			appState.setParam("expires_in", savedInstanceState.getLong("expires_in"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 获取全局变量
		DcAndroidContext appState = (DcAndroidContext) getApplication();
		// 保存
		outState.putString("name", (String) appState.getParam("name"));
		outState.putString("userPwd", (String) appState.getParam("userPwd"));
		outState.putString("type", (String) appState.getParam("type"));
		outState.putString("access_token", (String) appState.getParam("access_token"));
		outState.putString("id", (String) appState.getParam("id"));
		outState.putLong("expires_in", (Long) appState.getParam("expires_in"));
	}

	/**
	 * 错误页面跳转
	 * 
	 * @param prompt
	 */
	private synchronized void gotoError(String prompt) {
		// Only the first error since the last reload is shown: isGotoError and a visible end panel
		// block later calls, including the many repeats from the 100 ms status poller.
		if (!this.isGotoError && this.llyt_playerend.getVisibility() != View.VISIBLE) {
			isGotoError = true;
			
			StopPlay();

			// 显示错误提示
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText(prompt);
			rlyt_player.setVisibility(View.GONE);
			llyt_playerend.setVisibility(View.VISIBLE);
			rlyt_error.setVisibility(View.VISIBLE);
			rlyt_end.setVisibility(View.GONE);

			Log.d(TAG, prompt);
		}
	}

	private void gotoEnd(String prompt) {
		// A visible end panel, whether shown for an error or an end, stops this from running
		// twice; it stops the player, shows the end view and fetches the play count in the
		// background.
		if (this.llyt_playerend.getVisibility() != View.VISIBLE) {
			StopPlay();
			// 显示“播放结束”
			rlyt_player.setVisibility(View.GONE);
			llyt_playerend.setVisibility(View.VISIBLE);
			rlyt_error.setVisibility(View.GONE);
			rlyt_end.setVisibility(View.VISIBLE);

			tv_playertend.setText(getString(R.string.player_end));

			// 读取点播次数
			new Thread() {
				public void run() {
					String strResult = playerBll.getVideoOpen(v_userid, v_nodeid);
					// The count text is posted as message 998 only when non-empty; otherwise the
					// default end text set above stays.
					if (!TextUtils.isEmpty(strResult)) {
						// 发送通知
						Message msg = handler.obtainMessage(998);
						msg.obj = strResult;
						handler.sendMessage(msg);
					}

				}
			}.start();

		}
	}

	// 加载播放器
	private void reloadPlayer() {
		// 重置异常标示
		this.isGotoError = false;
		// Resets the error guard and panels so a fresh error or end can show again after this new
		// start.
		this.rlyt_player.setVisibility(View.VISIBLE);
		this.llyt_playerend.setVisibility(View.GONE);

		this.rlyt_error.setVisibility(View.GONE);
		this.rlyt_end.setVisibility(View.GONE);

		// 提示顶层
		this.lay_tip.bringToFront();
		this.layModeAbs.bringToFront();

		// Clears the old player's views from the video area before StartPlay attaches a new player
		// to it.
		this.mcuLayout.destroyDrawingCache();
		this.mcuLayout.removeAllViews();
		this.mcuLayout.removeAllViewsInLayout();

		// Lets the first-frame handling for status 13 run again for the new stream.
		this.FinishTipFlag = false;
		// 开始播放
		this.StartPlay();
	}
}
