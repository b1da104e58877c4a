/*
 * Hosts a WebView page that subclasses build on. onCreate picks the skin layout, reads the user
 * type and access token from the application context, and attaches a WebViewClient, a
 * DownloadListener and a WebChromeClient to the WebView. Links are routed by URL text: media, tel
 * and download links go to outside activities; http links get access_token added and load in
 * place; several custom schemes go to GTPlayerActivity, setWithJs or setPayJs. Page scripts call
 * the "android" interface methods, which close the loading bar and open ClientPage activities. JS
 * dialogs become native dialogs, and file-chooser requests all lead to one pending mUploadMessage
 * and ChoiceFileDialog.
 */
package com.dranovan.zhxydywxoa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.util.SkinManager;
import com.dranovan.zhxydywxoa.view.ChoiceFileDialog;

import java.net.URLDecoder;
import java.util.List;

/**
 * 网页操作的基类
 */
public class BasePage extends Activity {

    //http请求权限
    protected String strAccessToken = "";
    //用户类型
    protected String strUserType = "";
    //当前访问的页面
    protected String webloadurl = "";
    //webview
    protected WebView wv_web;
    //loading wait
    protected ProgressDialog loadingBar;
    //选择文件后的回调
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Request code passed to startActivityForResult by showChoiceFileDialog, so the result coming
     * back from ChoiceFileDialog can be told apart from other results.
     */
    public static final int REQUEST_FILE = 1;


    /**
     * Sets up the page in a fixed order: skin, then layout, then views and session values, then
     * WebView settings and callbacks. The WebView is not loaded here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getskin runs before setContentView, so whatever an override of it sets is already in
        // place when SkinManager.getResource chooses the layout.
        getskin();
        setContentView(SkinManager.getResource(this));

        wv_web = (WebView) findViewById(R.id.web_brower);
        // The loading bar appears at once and is cancelable, so the back key can close it.
        // onPageFinished, onJsAlert and each interface method also dismiss it.
        loadingBar = ProgressDialog.show(this, null, "正在加载…");
        loadingBar.setCancelable(true);

        // The application object must be a DcAndroidContext or this cast throws. If "type" or
        // "access_token" is absent, the field keeps its initial value.
        DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
        Object objUserType = dcAndroidContext.getParam("type");
        if (null != objUserType) {
            strUserType = objUserType.toString();
        }
        Object objAccessToken = dcAndroidContext.getParam("access_token");
        if (null != objAccessToken) {
            strAccessToken = objAccessToken.toString();
        }

        WebSettings s = wv_web.getSettings();
        // 设置webview 允许文件操作
        s.setAllowFileAccess(true);
        s.setJavaScriptEnabled(true);
        // Makes this activity reachable from page scripts as window.android. Only methods marked
        // @JavascriptInterface are exposed this way.
        wv_web.addJavascriptInterface(this, "android");
        wv_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception from dismissing is swallowed, so super.onPageFinished is still
                // reached.
                try {
                    if (loadingBar.isShowing()) {
                        loadingBar.dismiss();
                    }
                } catch (Exception ex) {
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 判断是否是视频文件，如果是则用自带的播放器播放
                boolean isflag = false;
                if (url.indexOf(".3gp") != -1 && url.toLowerCase().indexOf("download:") == -1) {
                    Intent localIntent = new Intent("android.intent.action.VIEW");
                    Uri localUri = Uri.parse(url);
                    localIntent.setDataAndType(localUri, "video/3gp");
                    startActivity(localIntent);
                    isflag = true;
                } else if (url.indexOf(".mp4") != -1 && url.toLowerCase().indexOf("download:") == -1) {
                    Intent localIntent = new Intent("android.intent.action.VIEW");
                    Uri localUri = Uri.parse(url);
                    localIntent.setDataAndType(localUri, "video/mp4");
                    startActivity(localIntent);
                    isflag = true;
                } else if (url.toLowerCase().indexOf("tel:") != -1) {
                    // Matches "tel:" anywhere in the URL, in any case, and opens the dialer with
                    // the number filled in rather than calling it.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    isflag = true;
                } else if (url.toLowerCase().indexOf("download:") != -1) {
                    // 调用后台程序下载
                    Intent it = new Intent("android.intent.action.VIEW", Uri
                            .parse(url.substring(9)));
                    it.setClassName("com.android.browser",
                            "com.android.browser.BrowserActivity");
                    // If the stock browser is not installed, the component is cleared and the
                    // system picks any activity that handles VIEW for the link.
                    if (it.resolveActivity(getPackageManager()) == null) {
                        it.setComponent(null);
                    }
                    startActivity(it);
                    isflag = true;
                } else if (url.toLowerCase().indexOf("http://") != -1) {
                    // 判断url后面有没有参数，如果没有就增加
                    if (url.indexOf("?") > 0) {
                        String strParam = url.substring(url.indexOf("?") + 1,
                                url.length());
                        String[] strPram = strParam.split("&");
                        boolean isHaveToken = false;
                        for (int i = 0; i < strPram.length; i++) {
                            String[] strinfo = strPram[i].split("=");
                            if (strinfo.length >= 2) {
                                if (strinfo[0].toLowerCase().equals(
                                        "access_token")) {
                                    isHaveToken = true;
                                }
                            }
                        }
                        if (!isHaveToken) {
                            url += "&access_token=" + strAccessToken;
                        }
                    } else {
                        url += "?access_token=" + strAccessToken;
                    }
                    // Loads the rewritten URL in the same WebView. Returning true stops the
                    // WebView from also loading the unmodified URL.
                    view.loadUrl(url);
                    isflag = true;
                } else if (url.toLowerCase().indexOf("zte://") != -1
                        || url.toLowerCase().indexOf("crearo://") != -1
                        || url.toLowerCase().indexOf("gt://") != -1
                        || url.toLowerCase().indexOf("qxhl://") != -1
                        || url.toLowerCase().indexOf("zterec://") != -1
                        || url.toLowerCase().indexOf("qxhlrec://") != -1) {
                    // Clears the "backservice" parameter, then passes the URL to GTPlayerActivity
                    // both as intent data and as the "url" extra.
                    DcAndroidContext applicationContext = (DcAndroidContext) getApplication();
                    applicationContext.setParam("backservice", "");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri
                            .parse(url));
                    intent.setClass(BasePage.this, GTPlayerActivity.class);
                    Bundle Bundel = new Bundle();
                    Bundel.putString("url", url);
                    intent.putExtras(Bundel);
                    startActivity(intent);
                    isflag = true;
                } else if (url.toLowerCase().indexOf("js://") == 0) {
                    setWithJs(url.substring(5, url.length()));
                    isflag = true;
                } else if (url.toLowerCase().indexOf("zhxyjs://") == 0) {
                    setPayJs(url.substring(9, url.length()));
                    isflag = true;
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri
                            .parse(url));
                    // For any other scheme, the page loads in place if the stock browser is among
                    // the activities that handle it; otherwise the first resolving activity is
                    // launched. With no handlers at all, isflag stays false.
                    boolean isresolve = false;
                    List<ResolveInfo> infos = getPackageManager()
                            .queryIntentActivities(intent, 0);
                    if (infos.size() != 0) {
                        for (ResolveInfo info : infos) {
                            if (info.activityInfo.packageName
                                    .equals("com.android.browser")) {
                                isresolve = true;
                                break;
                            }
                        }
                        if (!isresolve) {
                            startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                        isflag = true;
                    }
                }
                return isflag;
            }
        });

        wv_web.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download is handed to whatever activity handles VIEW for its URL. The other
                // callback arguments are not passed on.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        wv_web.setWebChromeClient(new WebChromeClient() {
            // 处理alert弹出框
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // The loading bar is closed so the alert is not hidden behind it. The dialog
                // cannot be cancelled, so its OK button is the only way out and result.confirm is
                // always reached, which the waiting script needs.
                if (loadingBar.isShowing()) {
                    loadingBar.dismiss();
                }
                new AlertDialog.Builder(BasePage.this).setTitle("提示").setMessage(
                        message).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            // 处理输入框
            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, final JsPromptResult result) {
                // Returning true means this dialog answers the prompt. The script gets the edited
                // text on OK, or a cancel on the other button.
                AlertDialog.Builder builder = new AlertDialog.Builder(view
                        .getContext());
                builder.setTitle("提示").setMessage(message);
                final EditText et = new EditText(view.getContext());
                et.setSingleLine();
                et.setText(defaultValue);
                builder.setView(et)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm(et.getText().toString());
                                    }
                                })
                        .setNeutralButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                });
                // Consuming every key, back included, keeps the dialog open until one of its
                // buttons resolves the result.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view
                        .getContext());
                builder.setTitle("提示").setMessage(message).setPositiveButton(
                        "确定", new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setNeutralButton("取消",
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.cancel();
                            }
                        });
                // Resolves the confirm as a cancel if the dialog is cancelled some other way, so
                // the script is not left waiting.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                // 屏蔽keycode等于84之类的按键
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        return true;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }

            //扩展浏览器上传文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                // Only one callback is held at a time. While mUploadMessage is set, later requests
                // are not stored and their callbacks get no value from here.
                if (null == mUploadMessage) {
                    mUploadMessage = uploadMsg;
                    // 选择文件、照相
                    showChoiceFileDialog();
                }
            }

            // These public overloads are not part of the WebChromeClient API being overridden.
            // Each of them passes through to the two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            public void onShowFileChooser(ValueCallback<Uri> uploadMsg,
                                          String acceptType) {
                openFileChooser(uploadMsg, acceptType);
            }

            public void onShowFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void onShowFileChooser(ValueCallback<Uri> uploadMsg,
                                          String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // 5.0 起 WebView 只调用这个方法选择文件
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Wraps the array callback: a chosen Uri arrives as a one-element array, and null
                // stays null. Returning true promises that the callback will be called later.
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                }, "");
                return true;
            }
        });
    }

    /**
     * 显示选择文件的界面
     */
    protected void showChoiceFileDialog() {
        // Opens ChoiceFileDialog as an activity and expects a result under REQUEST_FILE.
        Intent in = new Intent(this, ChoiceFileDialog.class);
        startActivityForResult(in, REQUEST_FILE);
    }

    // 加载js事件
    protected void loadWebUrl(String url) {
        // Text containing "http:/" is loaded with the token through redirectPage. Any other text
        // is treated as the name of a script function, so "refresh" runs "javascript:refresh();".
        if (url.toLowerCase().indexOf("http:/") > -1) {
            redirectPage(url);
        } else {
            wv_web.loadUrl("javascript:" + url + "();");
        }
    }

    /**
     * Empty here; redirectPage calls it before every load.
     */
    protected void closeLeftRightButton() {

    }

    /**
     * Empty here; redirectPage calls it before every load.
     */
    protected void closeTopRightButton() {

    }

    /**
     * Scripts call this as android.goToBxEdit(id). It opens ClientPage_Xgbx with an "id" extra,
     * using the fade/hold transition that every interface method uses.
     */
    @JavascriptInterface
    public void goToBxEdit(String id) {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        Intent intent = new Intent();
        Bundle BundelForbrower = new Bundle();
        BundelForbrower.putString("id", id);
        intent.putExtras(BundelForbrower);
        intent.setClass(this, ClientPage_Xgbx.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Same pattern as goToBxEdit, opening ClientPage_Fszy with the "id" extra. sendHomework opens
     * the same activity without an id.
     */
    @JavascriptInterface
    public void goToAssignmentEdit(String id) {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        Intent intent = new Intent();
        Bundle BundelForbrower = new Bundle();
        BundelForbrower.putString("id", id);
        intent.putExtras(BundelForbrower);
        intent.setClass(this, ClientPage_Fszy.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Opens ClientPage_Fsyj with no extras. goToMailEdit opens the same activity with a "mailid"
     * extra.
     */
    @JavascriptInterface
    public void goToMailSend() {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        Intent intent = new Intent();
        intent.setClass(this, ClientPage_Fsyj.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    /**
     * Passes both "mailid" and "mailtype" to ClientPage_Yjhf.
     */
    @JavascriptInterface
    public void goToMailReply(String id, String type) {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        Intent intent = new Intent();
        Bundle BundelForbrower = new Bundle();
        BundelForbrower.putString("mailid", id);
        BundelForbrower.putString("mailtype", type);
        intent.putExtras(BundelForbrower);
        intent.setClass(this, ClientPage_Yjhf.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }


    /**
     * Opens ClientPage_Fsyj with only "mailid", so that activity can see either no extras or this
     * one key.
     */
    @JavascriptInterface
    public void goToMailEdit(String id) {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        Intent intent = new Intent();
        Bundle BundelForbrower = new Bundle();
        BundelForbrower.putString("mailid", id);
        intent.putExtras(BundelForbrower);
        intent.setClass(this, ClientPage_Fsyj.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    // 报修按钮
    @JavascriptInterface
    public void sendBaoXiu() {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        // Each send method opens its activity with no extras, after the same loading-bar check.
        Intent intent = new Intent(BasePage.this, ClientPage_Wybx.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    // 发送作业按钮
    @JavascriptInterface
    public void sendHomework() {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        // Opens ClientPage_Fszy with no "id" extra.
        Intent intent = new Intent(BasePage.this, ClientPage_Fszy.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    // 发送其他申请
    @JavascriptInterface
    public void sendQtsq() {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        // Opens ClientPage_Wysq with no extras.
        Intent intent = new Intent(BasePage.this, ClientPage_Wysq.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    // 发送评语
    @JavascriptInterface
    public void sendComment() {
        if (loadingBar.isShowing()) {
            loadingBar.dismiss();
        }
        // Opens ClientPage_Fspy with no extras.
        Intent intent = new Intent(BasePage.this, ClientPage_Fspy.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    protected void redirectPage(String url) {
        closeTopRightButton();
        closeLeftRightButton();
        String strNowIndexUrl = url;
        if (url.indexOf("?") > 0) {
            String strParam = url.substring(url.indexOf("?") + 1, url.length());
            String[] strPram = strParam.split("&");
            boolean isHaveToken = false;
            for (int i = 0; i < strPram.length; i++) {
                String[] strinfo = strPram[i].split("=");
                if (strinfo.length >= 2) {
                    if (strinfo[0].toLowerCase().equals("access_token")) {
                        isHaveToken = true;
                    }
                }
            }
            if (!isHaveToken) {
                strNowIndexUrl = url + "&access_token=" + strAccessToken;
            }
        } else {
            strNowIndexUrl = url + "?access_token=" + strAccessToken;
        }
        wv_web.loadUrl(strNowIndexUrl);
    }

    /**
     * Empty here; onCreate calls it before the layout is set.
     */
    public void getskin() {
    }

    protected void setWithJs(String url) {

    }

    /**
     * Acts only when the text starts with "Pay_AcceptReq?ReqBody=". That marker becomes "&", the
     * whole string is URL-decoded, and it is split on "&". Each piece is split at its first "="
     * into a string extra. "Pay_AcceptReq?ReqBody=a%3D1%26b%3Dx%3Dy" decodes to "&a=1&b=x=y",
     * which gives a=1 and b="x=y". The leading empty piece is skipped.
     */
    protected final void setPayJs(String url) {
        try {

            if (url.indexOf("Pay_AcceptReq?ReqBody=") == 0) {
                url = url.replace("Pay_AcceptReq?ReqBody=", "&");
                url = URLDecoder.decode(url);
                String[] strInfo = url.split("&");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // FLAG_ACTIVITY_NEW_TASK with an explicit component sends the intent to the named
                // activity in the other package, not to a chooser.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                for (int i = 0; i < strInfo.length; i++) {
                    String[] stritem = strInfo[i].split("=", 2);
                    if (stritem.length == 2) {
                        bundle.putString(stritem[0], stritem[1]);
                    }
                }
                intent.putExtras(bundle);
                ComponentName componetName = new ComponentName(
                        "com.dranovan.zhxydywx",
                        "com.dranovan.zhxydywx.PayActivity");
                intent.setComponent(componetName);
                startActivity(intent);
                return;
            }

        } catch (Exception ex) {
            // Failures such as a bad escape or a missing target activity are printed and otherwise
            // ignored.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the session values from the application context into the saved state. Each value
        // must be a String, or a Long for "expires_in", or the casts throw. "expires_in" must also
        // be present, because it is unboxed for putLong.
        super.onSaveInstanceState(outState);
        DcAndroidContext applicationContext = (DcAndroidContext) getApplication();
        outState.putString("name", (String) (applicationContext
                .getParam("name")));
        outState.putString("userPwd", (String) (applicationContext
                .getParam("userPwd")));
        outState.putString("type", (String) (applicationContext.getParam("type")));
        outState.putString("access_token",
                (String) (applicationContext.getParam("access_token")));
        outState.putString("id", (String) (applicationContext.getParam("id")));
        outState.putLong("expires_in",
                ((Long) (applicationContext.getParam("expires_in"))));
    }

    /**
     * Empty here; nothing in this class calls it.
     */
    protected void setBackButtonGone() {

    }
}
