/*
 * Shows one camera stream or recording in a full-height 4:3 player and drives an overlay of status
 * tips. onCreate restores the login state into the application context and reads the access token.
 * It then splits the incoming "url" extra by its scheme prefix into the DranovanPlayer arguments,
 * builds the player and sizes it to the screen. If the network is up it starts playback, and a
 * background loop posts GetPlayStatus codes through the main-thread handler to StatusShow. A
 * second loop, started only for a non-"0" camera node, asks the server every 10 seconds whether
 * viewing is still allowed, and posts code 999 to stop and close the screen when it is not. The
 * shared exitflag ends both loops.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.zhxydywx.base.LOG;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.framework.videoplayer.DranovanPlayer;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class DranovanPlayerActivity extends Activity {
	private static final String TAG = "DranovanPlayerActivity";

	/**
	 * Created in onCreate and stopped from onDestroy, the back and home keys, and the 999 status;
	 * every stop path checks it for null first.
	 */
	private DranovanPlayer mcu = null;
	private TextView txtTip;
	private Bundle bundle;
	private ProgressBar pargTip;
	private AbsoluteLayout lay_tip;

	// Video display params
	private int _x = 50;
	/**
	 * The initial placement values are overwritten by AutoScreenSize before SetVideoScreen reads
	 * them; only _angl keeps its start value of 0.
	 */
	private int _y = 5;
	private int _width = 300;
	private int _height = 190;
	private int _angl = 0;
	private int _ptzstep = 4;
	private int _ptzscale = 2;
	/**
	 * Stays null unless the network check passes, so with no network the time-window loop keeps
	 * polling and never posts 999.
	 */
	Handler handler;

	/**
	 * Read by both background loops at the top of each pass; setting it ends them within one sleep
	 * interval (10 s for the time check, 1 ms for the status loop).
	 */
	private boolean exitflag = false;// 手机返回键控制退出时使用
	/**
	 * "0" disables the time-window loop; only the first prefix branch reads a node id from the
	 * URL, and the recording branch forces it back to "0".
	 */
	private String v_CamNodeID = "0";

	private String access_token = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaotaiplayer);
		// 将该Activity加入全局的Activity管理列表
		CompleteQuit.getInstance().addActivity(this);

		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		if (savedInstanceState != null) {
			dcAndroidContext
					.setParam("name", savedInstanceState.getString("name"));
			dcAndroidContext.setParam("userPwd",
					savedInstanceState.getString("userPwd"));
			dcAndroidContext.setParam("type",
					savedInstanceState.getString("type"));
			dcAndroidContext.setParam("access_token",
					savedInstanceState.getString("access_token"));
			dcAndroidContext.setParam("id",
					savedInstanceState.getString("id"));
			dcAndroidContext.setParam("expires_in",
					savedInstanceState.getLong("expires_in"));
			dcAndroidContext.setParam("logintime",
					new Date(savedInstanceState.getLong("logintime")));
		}
		// Calls toString on the stored token, so an access_token must already be in the
		// application context or in the restored bundle.
		access_token = dcAndroidContext.getParam("access_token").toString();

		// keep screen on
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		AbsoluteLayout mcuLayout = (AbsoluteLayout) this
				.findViewById(R.id.abs_playarea);
		txtTip = (TextView) this.findViewById(R.id.txtTip);
		lay_tip = (AbsoluteLayout) this.findViewById(R.id.lay_tip);

		pargTip = (ProgressBar) this.findViewById(R.id.probar_tip);

		String v_campuid = "";
		String v_epid = "";
		String v_passport = "";
		String v_password = "";
		String v_nettype = "0";
		String v_StreamingType = "1";
		String v_RecStartTime = "";
		String v_RecEndTime = "";
		int v_Source = 0;
		String v_devicemodel = "";
		// 获取传入的播放地址
		bundle = getIntent().getExtras();
		// The "url" extra is required; a URL that matches none of the three prefixes leaves every
		// player argument at the defaults above.
		String url = bundle.getString("url");
		if (url.indexOf("zte://") != -1) {
			// 中兴摄像头格式
			url = url.replace("zte://", "");
			// Segments are positional, not named:
			// passport/password/camera/ignored/node/source/streamType. For example,
			// "a/b/c/d/7/2/1" gives passport a, password b, camera c, node 7, source 2 and stream
			// type "1".
			final String[] url_param = url.split("\\/");
			Uri.decode(url_param[3]);
			v_campuid = url_param[2];
			v_epid = "";
			v_passport = url_param[0];
			v_password = url_param[1];
			v_nettype = "0";
			v_StreamingType = "0";
			v_RecStartTime = "";
			v_RecEndTime = "";
			v_CamNodeID = url_param[4];
			// Segments 5 and 6 are optional. If either is missing, the index error lands in the
			// catch, which sets source 0 even when segment 5 was "2"; the stream type then stays
			// "0".
			try {
				if(url_param[5].equals("0")){
					v_Source = 0;
				}else if(url_param[5].equals("2")){
					v_Source = 2;
				}else{
					v_Source = 0;
				}
				if(url_param[6].equals("0") || url_param[6].equals("1") ||
						url_param[6].equals("2")){
					v_StreamingType = url_param[6];
				}
			} catch (Exception e) {
				v_Source = 0;
			}
		} else if (url.indexOf("crearo://") != -1) {
			url = url.replace("crearo://", "");
			// This form needs at least nine segments. The camera id joins segments 0 and 1 with
			// "?", and segment 8 becomes the node id that turns on the time-window loop.
			final String[] url_param = url.split("\\/");
			Uri.decode(url_param[7]);
			v_campuid = url_param[0] + "?" + url_param[1];
			v_epid = url_param[3];
			v_passport = url_param[2];
			v_password = url_param[4];
			v_nettype = "";
			v_StreamingType = "CIF";
			v_RecStartTime = "";
			v_RecEndTime = "";
			v_Source = 3;
			v_CamNodeID = url_param[8];
		} else if (url.indexOf("zterec://") != -1) {
			// 中兴录像格式
			url = url.replace("zterec://", "");
			// The recording form is passport/password/camera/ignored/start/end. Spaces in the
			// times arrive as "%20" and must be in yyyy-MM-dd HH:mm:ss form for the shift below.
			final String[] url_param = url.split("\\/");
			Uri.decode(url_param[3]);
			v_campuid = url_param[2];
			v_epid = "";
			v_passport = url_param[0];
			v_password = url_param[1];
			v_nettype = "0";
			v_StreamingType = "1";
			v_RecStartTime = url_param[4].replace("%20", " ");
			v_RecEndTime = url_param[5].replace("%20", " ");
			v_CamNodeID = "0";
			v_Source = 1;
			// A "?" in the camera id selects source 6 with epid "system". In that case both times
			// are moved one hour later, so 10:00:00–10:30:00 is requested as 11:00:00–11:30:00,
			// rolling into the next day after 23:00. If parsing fails the times stay unshifted,
			// but epid, stream type and source still change.
			if(v_campuid.indexOf("?")!=-1){
				final SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date_RecStartTime = null;
				Date date_RecEndTime = null;
				try {
					date_RecStartTime = sdf.parse(v_RecStartTime);
					date_RecEndTime = sdf.parse(v_RecEndTime);
					Calendar c_date_RecStartTime = Calendar.getInstance();
					c_date_RecStartTime.setTime(date_RecStartTime);
					c_date_RecStartTime.add(Calendar.HOUR, 1);
					Calendar c_date_RecEndTime = Calendar.getInstance();
					c_date_RecEndTime.setTime(date_RecEndTime);
					c_date_RecEndTime.add(Calendar.HOUR, 1);
					v_RecStartTime = sdf.format(c_date_RecStartTime.getTime());
					v_RecEndTime = sdf.format(c_date_RecEndTime.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				v_epid = "system";
				v_StreamingType = "1";
				v_Source = 6;
			}

		}

		if (!v_CamNodeID.equals("0")) {
			new Thread() {
				public void run() {
					while (!exitflag) {
						try {
							// A failed request inside kfkt_camtimecontrol returns false rather
							// than throwing, so an unreachable server is treated the same as a
							// closed time window.
							Boolean iResult = kfkt_camtimecontrol(v_CamNodeID);
							// handler 尚未创建时继续轮询
							if (!iResult && handler != null) {
								Message msg = handler.obtainMessage(999);
								handler.sendMessage(msg);
								break;
							}
						} catch (ClientProtocolException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							// Waits 10 seconds between checks, both after a successful check and
							// after a caught exception.
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
		mcu = new DranovanPlayer(this, /* Activity */mcuLayout,
				v_epid,
				v_passport,
				v_password, v_campuid, v_nettype,
				v_StreamingType,
				v_RecStartTime, /* 录像开始时间 */
				v_RecEndTime, /* 录像结束时间 */
				1, v_Source,
				v_devicemodel
		);

		// Must run before SetVideoScreen so the player gets the screen-fitted box instead of the
		// field defaults.
		AutoScreenSize();
		// Raises the tip overlay above the video area that the player has just filled, so status
		// text stays visible.
		lay_tip.bringToFront();

		// SetVideoScreen
		mcu.SetVideoScreen(_angl, _x, _y, _width, _height);

		// Check Inernet
		if (!CheckInternet()) {
			// Playback is never attempted in this case, and no handler is created.
			this.StatusShow(1); /* no internet */
		} else {
			int result = 0;
			// A result of 0 means the play request was accepted; any other value shows the error
			// tip and starts no status loop.
			result = mcu.Play();
			LOG.d(TAG, "Request result:" + result);

			// Created on the UI thread, so messages sent from the background loops run StatusShow
			// on the UI thread, where view changes are allowed.
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					DranovanPlayerActivity.this.StatusShow(msg.what);
					super.handleMessage(msg);
				}
			};
			if (result == 0) {
				new Thread() {
					public void run() {
						// Sends one message per status read, about every millisecond, even when
						// the status has not changed; StatusShow ignores codes it has no case for.
						while (!exitflag) {
							int s = mcu.GetPlayStatus();

							Message message = new Message();
							message.what = s;

							handler.sendMessage(message);
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			} else {
				this.StatusShow(-1); // Error
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		if (savedInstanceState != null) {
			dcAndroidContext
					.setParam("name", savedInstanceState.getString("name"));
			dcAndroidContext.setParam("userPwd",
					savedInstanceState.getString("userPwd"));
			dcAndroidContext.setParam("type",
					savedInstanceState.getString("type"));
			dcAndroidContext.setParam("access_token",
					savedInstanceState.getString("access_token"));
			dcAndroidContext.setParam("id",
					savedInstanceState.getString("id"));
			dcAndroidContext.setParam("expires_in",
					savedInstanceState.getLong("expires_in"));
			dcAndroidContext.setParam("logintime",
					new Date(savedInstanceState.getLong("logintime")));
		}
	}

	/**
	 * 把应用程序上下文中的登录信息保存到'outState'中
	 * 
	 * @param outState
	 *            用于保存状态的Bundle
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both long values are unboxed and logintime is dereferenced, so expires_in and logintime
		// must be set in the application context before the state is saved.
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
		outState.putString("name", (String) dcAndroidContext.getParam("name"));
		outState.putString("userPwd",
				(String) dcAndroidContext.getParam("userPwd"));
		outState.putString("type", (String) dcAndroidContext.getParam("type"));
		outState.putString("access_token",
				(String) dcAndroidContext.getParam("access_token"));
		outState.putString("id", (String) dcAndroidContext.getParam("id"));
		outState.putLong("expires_in",
				(Long) dcAndroidContext.getParam("expires_in"));
		outState.putLong("logintime",
				((Date) dcAndroidContext.getParam("logintime")).getTime());
	}

	/*******************************************************************************
	 * 查询摄像头当前是否处于允许播放的时间段
	 * 
	 * @param objId
	 *            摄像头节点ID
	 * @return 允许播放时返回true
	 * 
	 **/
	public boolean kfkt_camtimecontrol(String objId)
			throws ClientProtocolException, IOException {
		/* 生成HTTP对象 */
		DefaultHttpClient httpclient = new DefaultHttpClient();
		/* 连接限定时间 */
		final int LOGIN_OVER_TIME = 6000;
		// Connection and read timeouts are both 6 seconds, so one check can block the polling
		// thread for up to about 12 seconds before returning.
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, LOGIN_OVER_TIME);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				LOGIN_OVER_TIME);
		/* 要访问的地址 */
		HttpPost httpost = new HttpPost(
				"http://www.campus-portal.example/zhxy-oa-mobile/client/videomonitor/isValidTimeToPlay?access_token="
						+ access_token);

		/* 生成参数列表 */
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// The node id is sent as a UTF-8 form field "objId"; the token goes in the query string.
		nvps.add(new BasicNameValuePair("objId", objId));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

		HttpResponse response;
		boolean isValid = false;
		try {
			response = httpclient.execute(httpost);
		} catch (Exception e) {
			return isValid;
		}
		HttpEntity entity = response.getEntity();
		// Only a 200 response can yield true. That happens when the body is exactly "true" (a
		// trailing newline gives false) or when the response has no body at all.
		if (response.getStatusLine().getStatusCode() == 200) {
			if (entity != null) {
				InputStream is = entity.getContent();
				byte[] strbyte = input2byte(is);
				String s = new String(strbyte, "utf-8");
				try {
					isValid = s.equals("true") ? true : false;
				} catch (Exception e) {
				}
			} else {
				httpclient.getConnectionManager().shutdown();
				isValid = true;
			}

		} else {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Copies the stream in 100-byte chunks until read returns 0 or -1, then returns everything
	 * read; the stream is left open.
	 */
	public byte[] input2byte(InputStream inStream) throws IOException {
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
		byte[] buff = new byte[100];
		int rc = 0;
		while ((rc = inStream.read(buff, 0, 100)) > 0) {
			swapStream.write(buff, 0, rc);
		}
		byte[] in2b = swapStream.toByteArray();
		return in2b;
	}

	/**
	 * Fits a 4:3 box to the screen height with a 2-pixel margin above and below, centred
	 * horizontally. For a 1280x720 screen: height 716, width (int)(716*1.333)=954,
	 * x=(1280-954)/2=163, y=2. On a narrow portrait screen x can come out negative.
	 */
	private void AutoScreenSize() {
		// 得到当前屏幕的大小
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		this._y = 2;
		this._height = screenHeight - 4;
		this._width = (int) (this._height * 1.333);
		this._x = (screenWidth - this._width) / 2;

	}

	/**
	 * Maps a status code to the tip overlay. Codes without a case are ignored, so the overlay
	 * keeps its last state.
	 */
	private void StatusShow(int step) {
		switch (step) {
		case -1: /** ERROR */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("摄像头维护中...");
			break;

		case 1: /** No internet */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("连接失败,请检查网络连接");
			break;
		// Hides the overlay while leaving the progress bar marked visible inside it, so nothing
		// shows until a later code.
		case 0:
			lay_tip.setVisibility(View.GONE);
			pargTip.setVisibility(View.VISIBLE);
			txtTip.setVisibility(View.GONE);
			break;
		case 11: /** CONNECTING */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.VISIBLE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("正在建立连接...");
			break;
		case 12: /** BUFFERING */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.VISIBLE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("连接成功,正在缓冲数据...");
			break;
		case 13: /** PLAYING */
			lay_tip.setVisibility(View.GONE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.GONE);
			break;
		case 102: /** 0x66 */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("建立连接失败,请退出重试![" + step + "]");
			break;
		case 201: /** 0xC9 */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("建立连接失败,请退出重试![" + step + "]");
			break;
		case 202: /** 0xCA server closed the data connection */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("服务器关闭数据连接,请退出重试![" + step + "]");
			break;
		case 203: /** 0xCB Playing stopped */
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("播放结束");
			break;
		case 454:
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("建立连接失败,请退出重试![" + step + "]");
			break;
		// Shows only a toast; the overlay is left as it was.
		case 444:
			Toast("播放失败，视频流中断！", false);
			break;
		case 501:
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("摄像头维护中,请退出重试![" + step + "]");
			break;
		case 4444:
			lay_tip.setVisibility(View.VISIBLE);
			pargTip.setVisibility(View.GONE);
			txtTip.setVisibility(View.VISIBLE);
			txtTip.setText("暂时无连接平台\n如多次重试失败请和管理员联系");
			break;
		// Sent by the time-window loop. It stops both loops and the player, then closes the
		// screen; any exception along the way is swallowed.
		case 999:
			try {
				Toast("非视频开放时间段,播放中断.", false);
				exitflag = true; // 退出标志
				if (mcu != null) {
					mcu.Stop();
				}
				// 给播放线程留出停止的时间
				try {
					// 100ms
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				this.finish();
			} catch (Exception e) {
			}
			break;
		}
	}

	private void Toast(String text, boolean isLong) {
		if (isLong) {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true if either Wi-Fi or mobile data reports CONNECTED; other network types are not
	 * checked.
	 */
	private boolean CheckInternet() {
		boolean success = false;

		// 获得网络连接服务
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (State.CONNECTED == state) {
			success = true;
		}
		NetworkInfo mobileInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The mobile entry can be null on devices without a mobile radio, and that is treated as
		// not connected.
		state = mobileInfo != null ? mobileInfo.getState() : null;
		if (State.CONNECTED == state) {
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
		// Setting the flag before Stop lets both background loops exit on their next pass, even
		// when the screen closed without the back key.
		exitflag = true; // 退出标志
		if (mcu != null) {
			mcu.Stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 回退
			exitflag = true; // 退出标志
			if (mcu != null) {
				mcu.Stop();
			}
			// 给播放线程留出停止的时间
			try {
				// 100ms
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			this.finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) { // Home键
			if (mcu != null) {
				mcu.Stop();
			}
			// 给播放线程留出停止的时间
			try {
				// 100ms
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			this.finish();
			return true;
		} else {
			return false;
		}
	}
}
