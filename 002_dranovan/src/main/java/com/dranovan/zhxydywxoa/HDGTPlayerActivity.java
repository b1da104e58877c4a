/*
 * Plays a video stream full screen. onCreate splits the scheme-prefixed "url" extra into device,
 * account and resolution fields and sizes a 4:3 play area. StartPlay then builds a DranovanPlayer
 * from those fields and calls Play. A background thread polls GetPlayStatus every 100 ms and posts
 * each code to handler, whose StatusShow maps it to the buffering tip, the error screen
 * (gotoError) or the end screen (gotoEnd). A second thread may poll playerBll for billing expiry
 * and post 999. StopPlay sets exitflag, which ends both loops, and reloadPlayer resets the screens
 * and calls StartPlay again.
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

/**
 * Full-screen player. It reads a scheme-prefixed address from the "url" extra, drives a
 * DranovanPlayer inside abs_playarea, and turns its status codes into tip, error and end screens.
 */
public class HDGTPlayerActivity extends Activity {
	private static final String TAG = "HDGTPlayerActivity";

	/**
	 * Raw url extra, kept unparsed so the mode button can hand it unchanged to GTPlayerActivity.
	 */
	String ReqUrl;

	Animation animation;

	/**
	 * StopPlay sets this to null, and the status-poll thread exits its loop when it reads null
	 * here.
	 */
	private DranovanPlayer mcu = null;// 播放器

	private String access_token = "";
	/**
	 * Shared by the UI thread and both polling threads. StartPlay clears it and StopPlay sets it,
	 * so each loop ends at its next check after a stop.
	 */
	private boolean exitflag = false;

	// 注册使用
	String v_needtimecontrol = "0";// 是否走计费
	String v_userid = "";// 同步登录帐号

	String v_title = "";// 播放视频名称

	String v_campuid = "";// 监控设备编码

	String v_nodeid = "0";// 是否计费用的nodeid

	String v_passport = "";// 登录帐号

	String v_password = "";// 登录密码

	String v_recstarttime = "";// 开始录像时间

	String v_recendtime = "";// 结束录像时间

	String v_nettype = "0";// 视频连接类型 0:内网 1:外网

	String v_StreamingType = "1";// 码流类型

	String v_epid = "";// epid

	String v_residx = "";// crearo用

	String v_appurl = "";// NMC地址

	/**
	 * Set per scheme in onCreate and passed straight to DranovanPlayer: zte 0 (2 when its
	 * resolution part ends in REAL), zterec 1, crearo and gt 4, qxhl 5, qxhlrec 6.
	 */
	int v_Source = 0;// 视频源类型

	private ProgressBar pargTip = null;// 进度条

	private TextView txtTip = null;// 提示栏

	private AbsoluteLayout lay_tip = null;// 提示的包含框

	private AbsoluteLayout layModeAbs = null;// 绝对布局(主要用于显示模式获取屏幕的触摸事件)

	private RelativeLayout layModeRel = null;// 相对布局(用于显示模式窗口的定位)

	private RelativeLayout rlyt_player = null;// 播放布局

	private RelativeLayout rlyt_error = null;// 错误提示布局

	private RelativeLayout rlyt_end = null;// 播放结束布局

	private LinearLayout llyt_playerend = null;// 播放结束布局

	private AbsoluteLayout mcuLayout = null;// 相对布局(用于显示mcu)

	private Button btnMode;// 模式按钮

	private TextView tv_playertend;// 播放结束提示

	Handler handler;

	/**
	 * These starting values are replaced by AutoScreenSize before use. The same rectangle sizes
	 * layModeRel and is passed to SetVideoScreen.
	 */
	private int _x = 50;

	private int _y = 5;

	private int _width = 300;

	private int _height = 190;

	private int _angl = 0;

	private int _ptzstep = 4;// 云台速度

	private int _ptzscale = 2;// 变倍速度

	/**
	 * 0 means no log opened yet and -1 means the open request is still running. StopPlay ends the
	 * log only when the value is above 0.
	 */
	private int web_VideoPlayLogID = 0; // 开始计时返回该ID，结束计时用

	/**
	 * In milliseconds. A sleeping thread then posts 900, which StatusShow turns into hiding
	 * btnMode.
	 */
	long timeAutoHideBtnMode = 10000;// 模式按钮自动隐藏间隔

	/**
	 * Becomes true only when the resolution part of the url splits on underscore into exactly two
	 * pieces. It gates whether btnMode is ever shown.
	 */
	boolean SuportHDResolution = false;// 是否支持高清播放 true:支持高清 false:不支持高清 (地址参数第一个参数后面是否有下划线区分)

	/**
	 * Makes StatusShow's 13 branch run once per play, because the poller reposts the same status
	 * every 100 ms. reloadPlayer clears it.
	 */
	boolean FinishTipFlag = false;// 缓存是否完成

	private Bundle bundle;

	/**
	 * Repeated error statuses from the poller therefore show the error screen and call StopPlay
	 * only once. reloadPlayer resets it.
	 */
	private boolean isGotoError = false;// 是否已经显示出错
	
	PlayerBll playerBll = new PlayerBll();

	/**
	 * Restores app-wide login values, keeps the screen on, binds views, parses the url by scheme,
	 * lays out the play area and starts playback straight away.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gt_player);
		
		CompleteQuit.getInstance().addActivity(this);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) this
				.getApplicationContext();
		// Puts the values stored by onSaveInstanceState back into the application context before
		// access_token is read below.
		if (savedInstanceState != null) {
			dcAndroidContext.setParam("name", savedInstanceState
					.getString("name"));
			dcAndroidContext.setParam("userPwd", savedInstanceState
					.getString("userPwd"));
			dcAndroidContext.setParam("type", savedInstanceState
					.getString("type"));
			dcAndroidContext.setParam("access_token", savedInstanceState
					.getString("access_token"));
			dcAndroidContext.setParam("id", savedInstanceState.getString("id"));
			dcAndroidContext.setParam("expires_in", savedInstanceState
					.getLong("expires_in"));
		}

		access_token = dcAndroidContext.getParam("access_token").toString();
		// 屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.gt_player);

		mcuLayout = (AbsoluteLayout) findViewById(R.id.abs_playarea);
		txtTip = (TextView) findViewById(R.id.txtTip);
		lay_tip = (AbsoluteLayout) findViewById(R.id.lay_tip);
		pargTip = (ProgressBar) findViewById(R.id.probar_tip);
		layModeAbs = (AbsoluteLayout) findViewById(R.id.layModeAbs);
		layModeRel = (RelativeLayout) findViewById(R.id.layModeRel);
		btnMode = (Button) findViewById(R.id.btnMode);
		rlyt_player = (RelativeLayout) findViewById(R.id.rlyt_player);
		rlyt_error = (RelativeLayout) findViewById(R.id.rlyt_error);
		rlyt_end = (RelativeLayout) findViewById(R.id.rlyt_end);
		llyt_playerend = (LinearLayout) findViewById(R.id.llyt_playerend);
		tv_playertend = (TextView) findViewById(R.id.tv_playertend);

		rlyt_player.setVisibility(View.VISIBLE);
		llyt_playerend.setVisibility(View.GONE);
		rlyt_error.setVisibility(View.GONE);
		rlyt_end.setVisibility(View.GONE);

		isGotoError = false;

		// 刷新播放
		RelativeLayout rlyt_refresh = (RelativeLayout) findViewById(R.id.rlyt_refresh);
		rlyt_refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reloadPlayer();
			}
		});
		// 返回
		RelativeLayout rlyt_back = (RelativeLayout) findViewById(R.id.rlyt_back);
		rlyt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StopPlay();
				finish();
			}
		});

		// Created on the main thread. A 998 message carries expiry text from gotoEnd's request and
		// only updates tv_playertend. Every other what value goes to StatusShow: the poller's
		// status codes, and 900 or 999 from helper threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 998) {// 提示期限到期
					try {
						tv_playertend.setText(getString(R.string.player_end_ts)
								+ msg.obj.toString());
					} catch (Exception ex) {

					}
				} else {
					StatusShow(msg.what);
				}
				super.handleMessage(msg);
			}
		};

		// The intent must carry a "url" string. With no extras, or no url, the indexOf call below
		// throws.
		bundle = this.getIntent().getExtras();
		ReqUrl = bundle.getString("url");
		String url = ReqUrl;
		// Each scheme lists its slash-separated fields in its own order. Too few fields for the
		// chosen branch throws an uncaught ArrayIndexOutOfBoundsException, except for the optional
		// trailing parts read inside try blocks.
		if (url.indexOf("zte://") != -1) {
			url = url.replace("zte://", "");
			// The zte order is passport/password/campuid/title/nodeid/userid/needtimecontrol,
			// followed by an optional resolution part at index 7 and an NMC part at index 8.
			String[] url_param = url.split("\\/");
			// 设备参数
			v_passport = url_param[0];
			v_password = url_param[1];
			v_campuid = url_param[2];
			v_title = Uri.decode(url_param[3]);
			v_nodeid = url_param[4];
			v_userid = url_param[5];
			v_needtimecontrol = url_param[6];
			v_Source = 0;// 中兴视频源
			v_StreamingType = "2";// 默认播放CIF 0:D1 1:IPC-D1 2:CIF 3:实时视频
			v_epid = "";// zte用
			v_residx = "";// crearo用
			v_nettype = "0";// 内网视频源
			v_recstarttime = "";// 开始时间
			v_recendtime = "";// 结束时间
			// 分析是否支持高清(供地址扩展，无需改动)
			try {
				// For a part "a_d1": upper-casing and splitting give ["A","D1"], so the stream
				// type is 0 and SuportHDResolution is true. With no underscore, resolutions[1]
				// throws, type stays "2" and SuportHDResolution keeps its earlier value.
				String resolution = url_param[7].toUpperCase();
				String[] resolutions = resolution.split("_");
				if (resolutions[1].equals("D1")) {
					v_StreamingType = "0";
				} else if (resolutions[1].equals("CIF")) {
					v_StreamingType = "2";
				} else if (resolutions[1].equals("REAL")) {
					v_StreamingType = "3";
					v_Source = 2;
				} else {
					v_StreamingType = "2";
				}

				if (resolutions.length == 1) {
					SuportHDResolution = false;
				} else if (resolutions.length == 2) {
					SuportHDResolution = true;
				}
			} catch (Exception ex) {
			}
			// 分析NMC地址
			try {
				// A field cannot contain a slash because of the split above, so the NMC address
				// carries '*' in its place and the slashes are restored here. For example,
				// "h*nmc*rest" becomes "h/nmc/rest".
				v_appurl = Uri.decode(url_param[8]).replace("*", "/");
			} catch (Exception ex) {
			}
		} else if (url.indexOf("crearo://") != -1) {// 北信源视频源
			url = url.replace("crearo://", "");
			String[] url_param = url.split("\\/");
			// 设备参数
			v_campuid = url_param[0] + "?" + url_param[1];
			v_residx = url_param[1];// 北信源通道ID
			v_passport = url_param[2];
			v_epid = url_param[3];
			v_password = url_param[4];
			v_title = Uri.decode(url_param[5]);
			v_nodeid = url_param[6];
			v_userid = url_param[7];
			v_needtimecontrol = url_param[8];
			v_Source = 4;// 北信源视频源
			v_recstarttime = "";// 开始时间
			v_recendtime = "";// 结束时间
			v_nettype = "";// 北信源用
			v_StreamingType = "REAL";// 默认播放REAL 分辨率还可以有QVGA CIF REAL
			// 分析是否支持高清(供地址扩展，无需改动)
			try {
				// Parsed the same way as zte, but the stream type is kept as a name. An unknown
				// second piece falls back to CIF, and a missing resolution part leaves the REAL
				// default.
				String resolution = url_param[9].toUpperCase();
				String[] resolutions = resolution.split("_");
				if (resolutions[1].equals("QVGA")) {
					v_StreamingType = "QVGA";
				} else if (resolutions[1].equals("CIF")) {
					v_StreamingType = "CIF";
				} else if (resolutions[1].equals("REAL")) {
					v_StreamingType = "REAL";
				} else {
					v_StreamingType = "CIF";
				}

				if (resolutions.length == 1) {
					SuportHDResolution = false;
				} else if (resolutions.length == 2) {
					SuportHDResolution = true;
				}
			} catch (Exception ex) {
			}
			// 分析NMC地址
			try {
				v_appurl = Uri.decode(url_param[10]).replace("*", "/");
			} catch (Exception ex) {
			}
		} else if (url.indexOf("gt://") != -1) {// 通用视频源
			url = url.replace("gt://", "");
			String[] url_param = url.split("\\/");
			// 设备参数
			v_campuid = url_param[0] + "?" + url_param[1];
			v_residx = url_param[1];// 北信源通道ID
			v_passport = url_param[2];
			v_epid = url_param[3];
			v_password = url_param[4];
			v_title = Uri.decode(url_param[5]);
			v_nodeid = url_param[6];
			v_userid = url_param[7];
			v_needtimecontrol = url_param[8];
			v_Source = 4;// 北信源视频源
			v_recstarttime = "";// 开始时间
			v_recendtime = "";// 结束时间
			v_nettype = "";// 用户判断内外网
			v_StreamingType = "CIF";// 默认播放CIF 分辨率还可以有QVGA CIF REAL
			// 分析是否支持高清(供地址扩展，无需改动)
			try {
				// Same parsing as crearo, but with no resolution part the stream type stays at the
				// CIF default instead of REAL.
				String resolution = url_param[9].toUpperCase();
				String[] resolutions = resolution.split("_");
				if (resolutions[1].equals("QVGA")) {
					v_StreamingType = "QVGA";
				} else if (resolutions[1].equals("CIF")) {
					v_StreamingType = "CIF";
				} else if (resolutions[1].equals("REAL")) {
					v_StreamingType = "REAL";
				} else {
					v_StreamingType = "CIF";
				}

				if (resolutions.length == 1) {
					SuportHDResolution = false;
				} else if (resolutions.length == 2) {
					SuportHDResolution = true;
				}
			} catch (Exception ex) {
			}
			// 分析NMC地址
			try {
				v_appurl = Uri.decode(url_param[10]).replace("*", "/");
			} catch (Exception ex) {
			}
		} else if (url.indexOf("zterec://") != -1) {// 中兴录像
			url = url.replace("zterec://", "");
			String[] url_param = url.split("\\/");
			// 设备参数
			v_passport = url_param[0];
			v_password = url_param[1];
			v_campuid = url_param[2];
			v_title = Uri.decode(url_param[3]);
			// Only the %20 escape between date and time is undone here, not full url decoding.
			v_recstarttime = (url_param[4]).replace("%20", " ");
			v_recendtime = (url_param[5]).replace("%20", " ");
			v_epid = "";// zte用
			v_nettype = "0";// 内网视频源
			v_StreamingType = "1";
			v_Source = 1;// 中兴录像
			v_nodeid = "0";// 反正为0，别计费
			// 分析NMC地址
			try {
				v_appurl = Uri.decode(url_param[6]).replace("*", "/");
			} catch (Exception ex) {
			}
		} else if (url.indexOf("qxhlrec://") != -1) {// 录像
			url = url.replace("qxhlrec://", "");
			String[] url_param = url.split("\\/");
			// 设备参数
			v_campuid = url_param[0] + "?" + url_param[1];
			v_passport = url_param[2];
			v_epid = url_param[3];
			v_password = url_param[4];
			v_title = Uri.decode(url_param[5]);
			v_recstarttime = (url_param[6]).replace("%20", " ");
			v_recendtime = (url_param[7]).replace("%20", " ");
			v_nettype = "0";
			v_StreamingType = "0";
			v_Source = 6;
			v_nodeid = "0";// 反正为0不计费
			// Both times must match yyyy-MM-dd HH:mm:ss, and each is moved one hour later:
			// 10:30:00 becomes 11:30:00, and 23:30:00 rolls into the next day. If either parse
			// fails, both strings stay as received, because formatting happens only after both
			// parses.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date_RecStartTime = sdf.parse(v_recstarttime);
				Date date_RecEndTime = sdf.parse(v_recendtime);
				Calendar c_date_RecStartTime = Calendar.getInstance();
				c_date_RecStartTime.setTime(date_RecStartTime);
				c_date_RecStartTime.add(Calendar.HOUR, 1);
				Calendar c_date_RecEndTime = Calendar.getInstance();
				c_date_RecEndTime.setTime(date_RecEndTime);
				c_date_RecEndTime.add(Calendar.HOUR, 1);
				v_recstarttime = sdf.format(c_date_RecStartTime.getTime());
				v_recendtime = sdf.format(c_date_RecEndTime.getTime());

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 分析NMC地址
			try {
				v_appurl = Uri.decode(url_param[8]).replace("*", "/");
			} catch (Exception ex) {
			}
			v_appurl = "http://203.0.113.10:9580/nmc/rest/";
		} else if (url.indexOf("qxhl://") != -1) {// 北信源直播
			url = url.replace("qxhl://", "");
			String[] url_param = url.split("\\/");
			// 设备参数
			v_campuid = url_param[0] + "?" + url_param[1];
			v_residx = url_param[1];// 北信源通道ID
			v_passport = url_param[2];
			v_epid = url_param[3];
			v_password = url_param[4];
			v_title = Uri.decode(url_param[5]);
			v_nodeid = url_param[6];
			v_userid = url_param[7];
			v_needtimecontrol = url_param[8];
			v_Source = 5;
			v_recstarttime = "";// 开始时间
			v_recendtime = "";// 结束时间
			v_nettype = "";// 北信源用
			// This scheme reads no resolution part, so SuportHDResolution stays false and btnMode
			// is never shown.
			v_StreamingType = "0";
			// 分析NMC地址
			try {
				v_appurl = Uri.decode(url_param[10]).replace("*", "/");
			} catch (Exception ex) {
			}
			v_appurl = "http://203.0.113.10:9580/nmc/rest/";
		}

		// 根据分辨率设置窗体全屏大小
		AutoScreenSize();
		// AutoScreenSize must run first, because it sets the rectangle used here.
		ViewGroup.LayoutParams lp = new AbsoluteLayout.LayoutParams(_width,
				_height, _x, _y);
		layModeRel.setLayoutParams(lp);
		// 默认为低清模式
		btnMode.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_tobdmode_selector));
		/**
		 * 模式切换按钮：切换到普通播放界面
		 */
		btnMode.setOnClickListener(new View.OnClickListener() {
			// Stops this player, starts GTPlayerActivity with the same url as both data and extra,
			// then finishes this activity.
			public void onClick(View v) {
				StopPlay();

				Intent intent = new Intent("android.intent.action.VIEW", Uri
						.parse(ReqUrl));
				intent.setClass(HDGTPlayerActivity.this, GTPlayerActivity.class);
				Bundle Bundel = new Bundle();
				Bundel.putString("url", ReqUrl);
				intent.putExtras(Bundel);
				startActivity(intent);
				finish();
			}
		});

		// A touch shows btnMode again only for HD-capable urls. Each touch starts its own
		// 10-second hide timer, so an earlier timer can hide the button before the latest one runs
		// out.
		layModeAbs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (SuportHDResolution) {
					btnMode.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(timeAutoHideBtnMode);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							Message msg = handler.obtainMessage(900);
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});

		// Moves the tip and touch overlays to the front within their parents.
		lay_tip.bringToFront();
		layModeAbs.bringToFront();

		StartPlay();
	}

	/**
	 * Starts a session: an optional billing poll, player creation, a network check, Play, and a
	 * status poll only when Play returns 0.
	 */
	private void StartPlay() {
		exitflag = false;
		mcu = null;

		// Runs only when nodeid and needtimecontrol both differ from "0". It calls checkVideoOpen
		// every 10 s, and once that returns 0 it posts 999 (end screen) and stops.
		if (!v_nodeid.equals("0") && !v_needtimecontrol.equals("0")) {
			// 定时控制的账号：每隔一段时间检查一次，到期则推送到期显示
			new Thread() {
				public void run() {
					while (!exitflag) {

						int web_videoplay_result = playerBll.checkVideoOpen(v_userid, v_nodeid);
						if (web_videoplay_result != 0) {
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
							}

						} else {
							Message msg = handler.obtainMessage(999);
							handler.sendMessage(msg);
							break;
						}
					}
				};
			}.start();

		}

		// The player is built and positioned before the network check. With no network, a player
		// exists but Play is never called, and StopPlay still calls Stop on it later.
		mcu = new DranovanPlayer(this, mcuLayout, v_epid, v_passport, v_password, v_campuid, v_nettype, v_StreamingType,
				v_recstarttime, v_recendtime, 1, v_Source, v_appurl);

		mcu.SetVideoScreen(_angl, _x, _y, _width, _height);

		// 判断网络
		if (!CheckInternet()) {
			StatusShow(1);
			return;
		}
		// 开始播放
		int result = mcu.Play();
		LOG.d(TAG, "Request result:" + result);
		if (result == 0) {
			// Posts the raw status every 100 ms, and StatusShow ignores codes it has no case for.
			// mcu is copied into a local on each pass, so a StopPlay between the null check and
			// GetPlayStatus cannot leave a null reference.
			new Thread() {
				public void run() {
					while (!exitflag) {
						DranovanPlayer player = mcu;
						if (player == null) {
							break;
						}
						int s = player.GetPlayStatus();
						Message message = new Message();
						message.what = s;
						handler.sendMessage(message);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		} else {
			// A nonzero Play result goes straight to the error screen with the video-source
			// message.
			StatusShow(-1);
		}
	}

	/**
	 * Called from the back key, the back and mode buttons, and both gotoError and gotoEnd. Any
	 * exception inside it is swallowed.
	 */
	private void StopPlay() {
		try {

			// 视频播放日志
			if (web_VideoPlayLogID > 0 && !v_nodeid.equals("0")) {
				new Thread() {
					public void run() {
						playerBll.endVideoLog(web_VideoPlayLogID + "");
					};
				}.start();

			}

			exitflag = true;

			if (mcu != null) {
				mcu.Stop();
				mcu = null;
			}
			// Blocks the calling thread for 100 ms after signalling the pollers and stopping the
			// player.
			Thread.sleep(100);
		} catch (Exception ex) {
		}
	}

	/**
	 * 根据屏幕尺寸调整播放区域的位置和尺寸
	 */
	private void AutoScreenSize() {
		// Fits a 4:3 area to the screen height with a 2 px margin and centres it horizontally. For
		// 1280x720: height 716, width (int)(716*1.333)=954, x=(1280-954)/2=163. On 720x1280 the
		// width is 1700, so x is -490.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕宽
		int screenWidth = dm.widthPixels;
		// 获取屏幕高
		int screenHeight = dm.heightPixels;

		_y = 2;
		_height = screenHeight - 4;
		_width = (int) (_height * 1.333);
		_x = (screenWidth - _width) / 2;
	}

	/**
	 * Called only on the main thread, from handler or from StartPlay on the UI path. Each code
	 * maps to a view change, and unlisted codes do nothing.
	 */
	private void StatusShow(int step) {
		switch (step) {
			// 0 hides the tip box but shows the progress bar.
			case 0:
				lay_tip.setVisibility(View.GONE);
				pargTip.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.GONE);
				break;

			case 1:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("网络连接异常");
				break;
			case 11:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.VISIBLE);
				txtTip.setText("正在建立连接...");
				break;
			case 12:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.VISIBLE);
				txtTip.setVisibility(View.VISIBLE);
				txtTip.setText("连接成功,正在缓冲数据...");
				// 视频播放日志
				if (!v_nodeid.equals("0") && web_VideoPlayLogID == 0) {
					// Opened off the UI thread; -1 keeps later polls from opening it again while the
					// request runs.
					web_VideoPlayLogID = -1;
					// openVideoLog's result replaces -1. If it returns 0, the next status 12 opens
					// the log again.
					new Thread() {
						public void run() {
							web_VideoPlayLogID = playerBll.openVideoLog(v_userid, v_nodeid);
						};
					}.start();
				}
				break;
			case 13:
				// Clears the tip overlay and, for HD-capable urls, shows btnMode with the
				// 10-second hide timer.
				if (!FinishTipFlag) {
					FinishTipFlag = true;
					lay_tip.setVisibility(View.GONE);
					pargTip.setVisibility(View.GONE);
					txtTip.setVisibility(View.GONE);

					if (SuportHDResolution) {
						btnMode.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(timeAutoHideBtnMode);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								Message msg = handler.obtainMessage(900);
								handler.sendMessage(msg);
							}
						}).start();
					}
				}
				break;
			case -1:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("视频源连接异常");
				break;
			case 102:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("网络连接异常");
				break;
			case 201:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("网络连接异常");
				break;
			case 202:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("服务器连接异常");
				break;
			case 203:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoEnd("");
				break;
			// 444 shows the error without setting lay_tip or pargTip, unlike the other error
			// codes.
			case 444:
				gotoError("网络连接异常");
				break;

			case 454:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("网络连接异常");
				break;
			case 501:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("视频源连接异常");
				break;
			// 900 is posted by this class's hide timers, not by the player. It fades btnMode out.
			case 900:
				animation = AnimationUtils.loadAnimation(this, R.anim.hide);
				btnMode.setAnimation(animation);
				btnMode.setVisibility(View.GONE);
				break;
			case 901:
				animation = AnimationUtils
						.loadAnimation(this, R.anim.push_right_in);
				btnMode.setAnimation(animation);
				btnMode.setVisibility(View.VISIBLE);
				break;
			// 999 comes from the billing poll in StartPlay.
			case 999:
				// 播放期限到期
				try {
					gotoEnd("");
				} catch (Exception ex) {
				}
				break;
			case 4444:
				lay_tip.setVisibility(View.VISIBLE);
				pargTip.setVisibility(View.GONE);
				gotoError("网络连接异常");
				break;
		}
	}

	/**
	 * 提示框
	 */
	private void Toast(String string, boolean b) {
		// Long duration when b is true, short otherwise.
		if (b) {
			Toast.makeText(this, string, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测网络状态
	 */
	private boolean CheckInternet() {
		// True when either Wi-Fi or mobile reports CONNECTED. getNetworkInfo returns null for a
		// network type the device lacks, which the mobile check handles with the ternary.
		boolean success = false;
		// 获得网络连接服务
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (NetworkInfo.State.CONNECTED == state) {
			success = true;
		}// 获取网络连接状态
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		state = mobileInfo != null ? mobileInfo.getState() : null;
		if (NetworkInfo.State.CONNECTED == state) {
			success = true;
		}
		return success;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除消息
		handler.removeCallbacksAndMessages(null);
	}

	// 捕获返回键和快捷键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, Home and app-switch stop playback and finish. Other keys return false without
		// calling the superclass.
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_APP_SWITCH:
				StopPlay();
				finish();
				result = true;
				break;
		}
		return result;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Repeats onCreate's restore. It runs after onCreate, so the access_token field was
		// already read from the first copy.
		DcAndroidContext dcAndroidContext = (DcAndroidContext) this
				.getApplicationContext();
		if (savedInstanceState != null) {
			dcAndroidContext.setParam("name", savedInstanceState
					.getString("name"));
			dcAndroidContext.setParam("userPwd", savedInstanceState
					.getString("userPwd"));
			dcAndroidContext.setParam("type", savedInstanceState
					.getString("type"));
			dcAndroidContext.setParam("access_token",savedInstanceState
							.getString("access_token"));
			dcAndroidContext.setParam("id", savedInstanceState
					.getString("id"));
			dcAndroidContext.setParam("expires_in", savedInstanceState
					.getLong("expires_in"));

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
		// The casts require name, userPwd, type, access_token and id to be Strings and expires_in
		// a Long. A null expires_in throws when it is unboxed for putLong.
		outState.putString("name", (String) dcAndroidContext.getParam("name"));
		outState.putString("userPwd", (String) dcAndroidContext
				.getParam("userPwd"));
		outState
				.putString("type", (String) dcAndroidContext.getParam("type"));
		outState.putString("access_token",
				(String) dcAndroidContext.getParam("access_token"));
		outState.putString("id", (String) dcAndroidContext.getParam("id"));

		outState.putLong("expires_in", (Long) dcAndroidContext
				.getParam("expires_in"));
	}

	/**
	 * Shows prompt in txtTip and swaps rlyt_player for llyt_playerend with the error panel. It
	 * returns early while an error is shown or the end screen is up.
	 */
	private synchronized void gotoError(final String prompt) {
		if (isGotoError || llyt_playerend.getVisibility() == View.VISIBLE) {
			return;
		}
		isGotoError = true;

		// Stopping first sets exitflag, so the pollers post nothing more once their current pass
		// ends.
		StopPlay();

		txtTip.setVisibility(View.VISIBLE);
		txtTip.setText(prompt);

		rlyt_player.setVisibility(View.GONE);
		llyt_playerend.setVisibility(View.VISIBLE);

		rlyt_error.setVisibility(View.VISIBLE);
		rlyt_end.setVisibility(View.GONE);

		Log.d(TAG, prompt);
	}

	private void gotoEnd(final String prompt) {
		// Guarded only by llyt_playerend being visible, which also blocks the end screen after an
		// error.
		if (llyt_playerend.getVisibility() == View.VISIBLE)
			return;
		StopPlay();

		rlyt_player.setVisibility(View.GONE);
		llyt_playerend.setVisibility(View.VISIBLE);

		rlyt_error.setVisibility(View.GONE);
		rlyt_end.setVisibility(View.VISIBLE);

		tv_playertend.setText(getString(R.string.player_end));
		// Looks up getVideoOpen in the background. A non-empty result is posted as 998, and the
		// handler then replaces player_end with player_end_ts plus that text.
		new Thread() {
			public void run() {
				String strResult = playerBll.getVideoOpen(v_userid, v_nodeid);
				if (!TextUtils.isEmpty(strResult)) {
					Message msg = handler.obtainMessage(998);
					msg.obj = strResult;
					handler.sendMessage(msg);
				}
			};
		}.start();

	}

	/**
	 * Refresh path: resets isGotoError and FinishTipFlag, hides the error and end panels, and
	 * starts a fresh player.
	 */
	private void reloadPlayer() {
		isGotoError = false;

		rlyt_player.setVisibility(View.VISIBLE);
		llyt_playerend.setVisibility(View.GONE);

		rlyt_error.setVisibility(View.GONE);
		rlyt_end.setVisibility(View.GONE);

		lay_tip.bringToFront();
		layModeAbs.bringToFront();

		// Clears whatever the previous player left in mcuLayout, since StartPlay hands that same
		// layout to the new DranovanPlayer.
		mcuLayout.destroyDrawingCache();
		mcuLayout.removeAllViews();
		mcuLayout.removeAllViewsInLayout();

		FinishTipFlag = false;

		StartPlay();
	}

}
