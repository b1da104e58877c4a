package com.dranovan.android.xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dranovan.android.xutils.exception.HttpException;
import com.dranovan.android.xutils.http.RequestParams;
import com.dranovan.android.xutils.http.ResponseInfo;
import com.dranovan.android.xutils.http.ResponseStream;
import com.dranovan.android.xutils.http.callback.RequestCallBack;
import com.dranovan.android.xutils.http.client.HttpRequest;

/**
 * 发送HTTP请求：POST时参数以表单提交，GET时参数加在地址后面
 */
public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 同步发送
	 */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection conn = null;
		try {
			String query = params == null ? "" : params.encode();
			if (method == HttpRequest.HttpMethod.GET && query.length() > 0) {
				url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] body = query.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					data.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return new ResponseStream(data.toByteArray(), code);
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 在后台线程发送，结果在主线程回调
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread() {
			public void run() {
				try {
					ResponseStream stream = sendSync(method, url, params);
					final ResponseInfo<String> info = new ResponseInfo<String>(stream.readString(), stream.getStatusCode());
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final HttpException e) {
					fail(callBack, e);
				} catch (final IOException e) {
					fail(callBack, new HttpException(e.getMessage(), e));
				}
			}
		}.start();
	}

	private void fail(final RequestCallBack<String> callBack, final HttpException e) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
