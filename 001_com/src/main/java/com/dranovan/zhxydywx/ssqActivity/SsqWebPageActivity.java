/*
 * Shows a web page inside the app, chosen either by a URL passed in the launching Intent or by
 * looking up a stored message through its id. onCreate reads the extras, works out the final URL
 * and title, wires the toolbar buttons, configures the WebView and its clients, and then loads the
 * page through redirectPage. The WebViewClient sends video, phone, download and other non-http
 * links to outside apps, and appends the access_token field to http links before loading them in
 * place. The activity registers with CompleteQuit in onCreate and unregisters in onDestroy.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.ClientMainAddSetActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;

import java.util.Iterator;
import java.util.List;

public class SsqWebPageActivity extends Activity{
	private static final String TAG = null;
	TextView 	txt_title;
	TextView 	txt_title1;
    protected WebView web_brower;
    protected String access_token = "";
    protected String userType = "";
    protected String soundurl = "";
    /**
     * Kept so the alert dialog in the anonymous WebChromeClient can use the activity as its
     * context, since this there refers to the client.
     */
    final  Context myApp = this;
    /**
     * The value "0" means no stored message; it also hides the more button and skips the database
     * lookup.
     */
    private String ssq_id = "0";
    private String weburl ="";
    /**
	 * 界面初始化
	 */
	@Override        
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		 String strTitle="";
		Bundle bundelBrower = getIntent().getExtras();
		if(bundelBrower!=null){
			if(bundelBrower.containsKey("id")){
				ssq_id = bundelBrower.getString("id");
			}
			if(bundelBrower.containsKey("weburl")){
				weburl = bundelBrower.getString("weburl");
			}
			if(bundelBrower.containsKey("title")){
				strTitle = bundelBrower.getString("title");
			}
		}
		// A message id overrides the title, and for send types 3 and 4 with a non-null data URL it
		// also overrides the URL; without such a URL, the weburl extra is kept.
		if(!ssq_id.equals("0")){
			SSQ_MessageBll msgbll = new SSQ_MessageBll(this);
			SSQ_MessageDomain item = msgbll.getMessageByID(ssq_id);
			if(item==null){
				// The return is needed because the code below would otherwise read the null item.
				finish();
				return;
			}
			if((item.getSendType().equals("3")||item.getSendType().equals("4"))&&item.getDataUrl()!=null){
				weburl = item.getDataUrl();
			}
			strTitle = item.getContent();
		}
		
		// With no URL, from either the extras or the message, there is nothing to show, so the
		// page closes before any view is wired.
		if(weburl.equals("")){
			finish();
		}else{
			TextView imageTopText1 = ((TextView) this.findViewById(R.id.imageTopText1));
			imageTopText1.setText(strTitle);
			// Titles of ten or more characters are cut to ten plus "...", so a 12-character title
			// shows its first 10 characters followed by the dots; an exactly 10-character title
			// also gains the dots.
			if(strTitle.length()>=10){
				imageTopText1.setText(strTitle.substring(0, 10)+"...");
			}
			RelativeLayout btnBack = ((RelativeLayout) this.findViewById(R.id.btnBack));
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					finish();
				}
			});
			LinearLayout friendcircle_webmore = ((LinearLayout) findViewById(R.id.friendcircle_webmore));
			friendcircle_webmore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent toset=new Intent(SsqWebPageActivity.this,ClientMainAddSetActivity.class);
					toset.putExtra("type",3);
					toset.putExtra("ssqid",String.valueOf(ssq_id));
					toset.putExtra("ssqweburl",weburl);
					startActivity(toset);
				}
			});
			// The settings screen is given the message id, so the button is hidden when there is
			// none.
			if(ssq_id.equals("0")){
				friendcircle_webmore.setVisibility(View.GONE);
			}
			
			
			web_brower = (WebView) findViewById(R.id.web_brower);
			final ProgressDialog loadingBar = ProgressDialog.show(this, null,
					"正在加载…");
			loadingBar.setCancelable(true);
			

			WebSettings webSettings = web_brower.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) // 之前的系统会把本页的全部公开方法交给网页
				web_brower.addJavascriptInterface(this, "android.zhxy");
			web_brower.setWebViewClient(new WebViewClient() {
				
				

				@Override
				public void onPageFinished(WebView view, String url) {
					// onPageFinished can run for each page and redirect, so the dialog is
					// dismissed only while it is still showing.
					if (loadingBar.isShowing()) {
						loadingBar.dismiss();
					}
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true tells the WebView not to load the tapped URL itself; each
					// branch either hands it on or loads its own rewritten URL.
					boolean override = true;
					if (url.indexOf(".3gp") != -1) {
						// 播放视频
						Intent localIntent = new Intent(
								"android.intent.action.VIEW");
						Uri localUri = Uri.parse(url);
						localIntent.setDataAndType(localUri, "video/3gp");
						startActivity(localIntent);
					} else if (url.indexOf(".mp4") != -1) {
						// 播放视频
						Intent localIntent = new Intent(
								"android.intent.action.VIEW");
						Uri localUri = Uri.parse(url);
						localIntent.setDataAndType(localUri, "video/mp4");
						startActivity(localIntent);
					} else if (url.toLowerCase().indexOf("tel:") != -1) {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					} else if (url.toLowerCase().indexOf("download:") != -1) {
						String downloadUrl = url.indexOf("?") > 0 ? url
								+ "&access_token=" + access_token : url
								+ "?access_token=" + access_token;
						Intent it = new Intent(Intent.ACTION_VIEW, Uri
								.parse(downloadUrl.substring("download:"
										.length())));
						it.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						// If the platform browser activity is not installed, the explicit
						// component is cleared so any app that handles the view action can open
						// it.
						if (it.resolveActivity(getPackageManager()) == null) {
							it.setComponent(null);
						}
						startActivity(it);
					} else if (url.toLowerCase().indexOf("http://") != -1) {
						if (url.indexOf("?") > 0)
							url += "&access_token=" + access_token;
						else
							url += "?access_token=" + access_token;
						view.loadUrl(url);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						List<ResolveInfo> infos = getPackageManager()
								.queryIntentActivities(intent, 0);
						if (infos.size() == 0) {
							// With no app able to open the URL, returning false lets the WebView
							// try to load it.
							return (override = false);
						}
						Iterator<ResolveInfo> iterator = infos.iterator();

						// 系统浏览器能处理时在本页打开，否则交给其他应用
						while (iterator.hasNext()) {
							if (iterator.next().activityInfo.packageName
									.equals("com.android.browser")) {
								view.loadUrl(url);
								return override;
							}
						}
						startActivity(intent);
					}
					return override;
				}
			});
			web_brower.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// The URL is handed on without the access token that link taps receive.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); // 启动系统浏览器下载
				}
			});
			web_brower.setWebChromeClient(new WebChromeClient(){
				@Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                {
                    // The dialog cannot be cancelled, so the page's script waits until OK confirms
                    // the result; returning true stops the default alert.
                    new AlertDialog.Builder(myApp)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
                    return true;
                }


			});
			redirectPage(weburl);
		}
	}	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Subclasses can override this to change how the first URL is loaded.
	 */
	protected void redirectPage(String url) {
		web_brower.loadUrl(url);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		CompleteQuit.getInstance().removeActivity(this);	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Statistics hooks are called in onResume and onPause so each visible period is counted.
		BaiduStat.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
