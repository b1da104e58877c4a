/*
 * In-app browser for web-type applications. It reads the webname and url extras and closes at once
 * if url is missing or empty. Otherwise it loads the page in a WebView with JavaScript and file
 * access enabled and exposes ClientScriptInterface to pages as "android". http and https links
 * stay in the WebView, while other schemes and file downloads go to the system through
 * ACTION_VIEW. Back steps through the page history before closing the screen.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ClientScriptInterface;
import com.dranovan.zhxydywx.base.SkinManager;

/**
 * 应用页面：在内置浏览器中打开网页类应用(extras webname, url)
 */
public class ClientPageWebAcitvity extends Activity {
	private WebView webView;
	private View ViewWebman;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		String webname = "";
		String url = "";
		Bundle bundelBrower = getIntent().getExtras();
		if (bundelBrower != null) {
			if (bundelBrower.containsKey("webname")) {
				webname = bundelBrower.getString("webname");
			}
			if (bundelBrower.containsKey("url")) {
				url = bundelBrower.getString("url");
			}
		}
		// getString can still return null when the key exists with a null value, hence both
		// checks.
		if (url == null || url.equals("")) {
			finish();
			// Returning after finish skips all view setup, so webView stays null on this path.
			return;
		}
		((TextView) findViewById(R.id.imageTopText1)).setText(webname);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});

		// 页面载入中提示
		ViewWebman = findViewById(R.id.ViewWebman);
		// Hidden in onPageFinished, which fires for every page loaded later as well, not just the
		// first.
		ViewWebman.setVisibility(View.VISIBLE);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// 附件下载、播放接口
		webView.addJavascriptInterface(new ClientScriptInterface(this), "android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				} else {
					try {
						// Failures are swallowed, for example when no installed app handles the
						// scheme; the link then does nothing.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
					}
				}
				// Always true, so the WebView never loads a link by itself; http(s) pages are
				// loaded by the explicit loadUrl call above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				ViewWebman.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// The download is handed to whatever app handles the URL; this call has no try
				// block, unlike the link handler.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		webView.loadUrl(url);
	}

	private void backActivity() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The null check covers the path where onCreate finished early without creating the
			// WebView.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				backActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
