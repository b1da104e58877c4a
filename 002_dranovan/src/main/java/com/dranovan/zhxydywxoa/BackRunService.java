/*
 * Keeps the user's login alive by requesting a new access token shortly before the current one
 * expires. onCreate reads the credentials from parameters held in the application context. When no
 * user id is stored there, it reads them from a saved properties file instead. It then schedules a
 * task on a private background looper. Each run calls reLogin, which posts the credentials, stores
 * the new token and expiry in the context, and calls getSelUserType to refresh the user's identity
 * data. The seconds it returns, kept in the shared currenttime field, become the delay before the
 * next run.
 */
package com.dranovan.zhxydywxoa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.dranovan.android.base.util.Base64Util;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dc.base.util.DateField;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务：在令牌过期前自动重新登录一次，解决session过期问题
 */
public class BackRunService extends Service {

	/**
	 * Bound to the looper of a dedicated HandlerThread, so the network calls in reLogin run off
	 * the main thread.
	 */
	Handler handler_auto_login;
	Runnable auto_login_task = null;
	/**
	 * Seconds until the next login attempt; written by onCreate and by each run of the task, and
	 * read when the next run is posted.
	 */
	private Long currenttime = 60l;

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread auto_login_thread = new HandlerThread("auto_login");
		auto_login_thread.start();
		handler_auto_login = new Handler(auto_login_thread.getLooper());

		String userName = "";
		String passWord = "";
		String userid = "";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		userid =(String) dcAndroidContext.getParam("id");
		// With no user id in the context, credentials come from the saved file and the first
		// attempt is posted with a delay of 0.
		if(TextUtils.isEmpty(userid)){
			try {
				Properties pp = new Properties();
				try {
					// If the file cannot be opened the IOException is swallowed and every property
					// reads as null; encodePassWord(null) then throws, and the outer catch stops
					// the service.
					InputStream is = this.openFileInput("zhxyoa.properties");
					pp.load(is);
				} catch (IOException e) {
				}
				userName = pp.getProperty("name");
				passWord = encodePassWord(pp.getProperty("userPwd"));
				userid = pp.getProperty("remember.identityId");
				currenttime=0l;
			} catch (Exception e) {
				this.stopSelf();
				return;
			}

		} else {
			userName = (String) dcAndroidContext.getParam("name");
			passWord = (String) dcAndroidContext.getParam("userPwd");
			// Starts as the full token lifetime; if reading the login time below fails, this full
			// lifetime is kept as the delay.
			currenttime = Long.parseLong(dcAndroidContext.getParam("expires_in")
							.toString());
			try {
				
				Date logintime = (Date) dcAndroidContext.getParam("logintime");
				logintime = DcDateUtils.add(logintime, DateField.SECOND, Integer.parseInt(currenttime.toString()));
				Date now = DcDateUtils.now();
				// Remaining lifetime in seconds: logged in at 10:00:00 with expires_in 7200 and
				// now 11:59:00 gives 60.
				currenttime = (logintime.getTime()-now.getTime())/1000;
				// A token that has already expired still waits 3 seconds rather than posting with
				// a zero or negative delay.
				if(currenttime<1){
					currenttime = 3l;
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
		if (TextUtils.isEmpty(userName)) {
			this.stopSelf();
		}
		// Final copies so the anonymous Runnable can capture them.
		final String userName_ = userName;
		final String userPwd_ = passWord;
		final String userid_ = userid;
		auto_login_task = new Runnable() {
			@Override
			public void run() {
				try {
					currenttime = reLogin(userName_, userPwd_,userid_);
				} catch (Exception e) {
					currenttime = 30l;
				} finally {
					// Reposting in finally keeps the loop going after success or failure; a thrown
					// exception gives a 30 second retry.
					handler_auto_login.postDelayed(this, currenttime*1000);
				}
			}
		};
		// 首次自动登录的延迟 (单位:毫秒)
		handler_auto_login.postDelayed(auto_login_task, currenttime*1000);


	}

	/**
	 * 对输入的密码进行加密
	 */
	private String encodePassWord(String passWord) {
		// ****************进行MD5进行加密******************
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Digest of the password bytes in the platform default charset, Base64-encoded as the
		// value sent in the login form.
		md.update(passWord.getBytes());
		byte[] d = md.digest();
		// 加密完后的userPwd
		String password = Base64Util.encode(d);
		// ****************进行MD5进行加密******************
		return password;
	}


	/**
	 * Returns the seconds to wait before the next login. It returns 60 on a failed request, a
	 * non-200 status or unreadable JSON. Otherwise it returns the server's expires_in, or 60 if
	 * that is absent, forced back to 60 when the identity lookup fails.
	 */
	public long reLogin(String userName, String passWord,String userid)
			throws ClientProtocolException, IOException {
		long currenttime = 60;// 默认60秒
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Six second limits on connecting and on waiting for data bound how long one attempt can
		// hold the looper.
		httpclient.getParams().setParameter("http.connection.timeout", 6000);
		httpclient.getParams().setParameter("http.socket.timeout", 6000);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();

		HttpPost httpost = new HttpPost("https://www.school-oa.example/zhxy-oa-mobile/oauth/token");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("grant_type", "password"));
		nvps.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		nvps.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		nvps.add(new BasicNameValuePair("username", userName));
		nvps.add(new BasicNameValuePair("password", passWord));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		HttpResponse response = null;
		try {
			response = httpclient.execute(httpost);
		} catch (Exception e1) {
			return currenttime;

		}
		HttpEntity entity = response.getEntity();
		int i = response.getStatusLine().getStatusCode();

		// 非200状态直接返回默认间隔
		if (i != 200)
			return currenttime;
		String accesstoken = "";
		if (entity != null) {
			InputStream is = entity.getContent();
			int ch;
			StringBuilder sb = new StringBuilder();
			// Reads the body one byte at a time, each byte appended as one char.
			while ((ch = is.read()) != -1)
				sb.append((char) ch);
			// 没必要保留连接
			entity.consumeContent();
			JSONObject object;

			try {
				object = new JSONObject(sb.toString());
				if (!object.isNull("access_token")) {
					accesstoken = object.getString("access_token");
					dcAndroidContext.setParam("access_token", accesstoken);
					// A non-numeric expires_in throws NumberFormatException, which this catch does
					// not handle; it reaches the task's catch, and the next try comes in 30
					// seconds.
					if (!object.isNull("expires_in")) {
						currenttime = Long.parseLong(object
								.getString("expires_in"));
					}
					//记录自动登录时间
					dcAndroidContext.setParam("logintime", DcDateUtils.now());
					
					// Storing logintime and expires_in together lets a later onCreate compute how
					// much of the token's life remains.
					dcAndroidContext.setParam("expires_in", currenttime);
				}
			} catch (JSONException e) {
				return currenttime;
			}
		}
		// 身份校验失败时60秒后重试
		if (!getSelUserType(userid, accesstoken)) {
			currenttime = 60;
		}
		return currenttime;
	}

	/**
	 * Returns true only when the reply is neither "no" nor empty and parses with a "type" field;
	 * any exception yields false and stores nothing further.
	 */
	private boolean getSelUserType(String userID, String access_token) {
		boolean bes = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		try {
			// The user id is appended to the path and the token is sent as a form parameter.
			byte[] by = SocketHttpRequester.post("https://www.school-oa.example/zhxy-oa-mobile/client/clientData/selectIdentity/"
					+ userID, params, "utf-8");
			String response = new String(by, "utf-8");
			JSONObject object;
			if ("no".equals(response) || TextUtils.isEmpty(response)) {
				bes = false;
			} else {
				object = new JSONObject(response);
				String usertype = object.getString("type");
				dcAndroidContext.setParam("type", usertype);
				String areacode = "";
				if (!object.isNull("areaCode")) {
					areacode = object.getString("areaCode");
				}
				// A missing areaCode or name is stored as an empty string, replacing any earlier
				// value.
				dcAndroidContext.setParam("areaCode", areacode);
				dcAndroidContext.setParam("id", userID);
				if (!object.isNull("name")) {
					dcAndroidContext.setParam("username", object.getString("name"));
				} else {
					dcAndroidContext.setParam("username", "");
				}
				bes = true;
			}
		} catch (Exception e) {
		}
		return bes;
	}

	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {

		if (auto_login_task != null) {
			// Drops the pending run; quitting the looper afterwards ends the HandlerThread.
			handler_auto_login.removeCallbacks(auto_login_task);
		}
		if (handler_auto_login != null) {
			handler_auto_login.getLooper().quit();
		}
	}

	public void showNewMessage(Context context, String smsType) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it is killed, which runs onCreate
		// again and rebuilds the schedule.
		return START_STICKY;
	}


}
