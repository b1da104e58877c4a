package com.dranovan.zhxydywxoa;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dranovan.zhxydywx.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/** Starts app 2 as app 1 does and talks to the stub backend the way a server page or app 1 does. */
final class Oa {
	static final String OA = "http://www.edu.example/zhxy-oa-mobile/client/";

	private Oa() {
	}

	/** A token of the account, as app 1's login gets it (password grant). */
	static String token(String user) throws Exception {
		String pwd = android.util.Base64.encodeToString(MessageDigest.getInstance("MD5").digest("123456".getBytes("UTF-8")), android.util.Base64.NO_WRAP);
		String body = "grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=" + user + "&password="
				+ URLEncoder.encode(pwd, "UTF-8");
		return new JSONObject(http("http://www.school-portal.example/zhxy-mobile/oauth/token", body)).getString("access_token");
	}

	/** GET (body null) or form POST; the reply body. */
	static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream o = c.getOutputStream();
			o.write(body.getBytes("UTF-8"));
			o.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) out.write(b, 0, n);
		return out.toString("UTF-8");
	}

	/**
	 * The intent app 1's MainAppType2Click sends for an office entry whose params are
	 * "username:@username|access_token:@access_token|usertype:@usertype|userid:@userid|password:@password".
	 */
	static Intent fromApp1(String user, String token, String type, long identity, String code, String url) {
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("username", user);
		b.putString("access_token", token);
		b.putString("usertype", type);
		b.putString("userid", String.valueOf(identity));
		b.putString("password", "123456");
		b.putString("code", code);
		b.putString("webloadurl", url);
		b.putInt("skinid", 0);
		i.putExtras(b);
		i.setComponent(new ComponentName("com.dranovan.zhxydywxoa", "com.dranovan.zhxydywxoa.ClientPage"));
		return i;
	}

	/** ClientPage started as app 1 starts it, once it has signed in and loaded the module page. */
	static ClientPage open(String user, String type, long identity, String code, String module) throws Exception {
		AppRun.backend();
		final ClientPage p = (ClientPage) AppRun.start(fromApp1(user, token(user), type, identity, code, OA + module));
		AppRun.waitFor("the module page", 10, new Callable<Boolean>() {
			public Boolean call() {
				String u = shadowOf(p.wv_web).getLastLoadedUrl();
				return p.isFinishing() || (u != null && u.contains("access_token="));
			}
		});
		return p;
	}

	/** The page the shell shows now, as the server serves it. */
	static String page(ClientPage p) throws Exception {
		return http(shadowOf(p.wv_web).getLastLoadedUrl(), null);
	}

	/** The shell follows a link of its page as the WebView does. */
	static boolean follow(ClientPage p, String url) {
		WebView w = p.wv_web;
		boolean r = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		AppRun.idle();
		return r;
	}
}
