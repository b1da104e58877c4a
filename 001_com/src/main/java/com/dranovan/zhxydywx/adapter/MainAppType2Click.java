/*
 * Launches list entries, message links and plain URLs by building Intents for another installed
 * app, an in-app web page or the OA_PACKAGE app. openAppType2 loads an AppType2Domain by id
 * through AppTypeBll. It then either starts the record's component with a Bundle built from its
 * params, or opens ClientPageWebAcitvity through goToView. openAppMsg parses a JSON link and
 * openAppUrl takes a bare URL; both end in the same OA launch that openAppType2 uses for OA
 * entries. Every OA launch first calls getoa, and on a missing or mismatched version hands off to
 * AppIntall instead of launching.
 */
package com.dranovan.zhxydywx.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.ClientPageWebAcitvity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.bll.AppIntall;
import com.dranovan.zhxydywx.bll.AppTypeBll;
import com.dranovan.zhxydywx.domain.AppType2Domain;

import org.json.JSONObject;

public class MainAppType2Click {
	/**
	 * Used for every Toast, dialog and startActivity. goToView, openAppMsg and openAppUrl cast it
	 * to Activity, so it must be an Activity when they run. Its application context must be a
	 * DcAndroidContext, which supplies the session values.
	 */
	private Context context = null;

    /**
     * Any entry whose package name ends with this value is redirected to
     * OA_PACKAGE/OA_PACKAGE_START instead of its own package and class.
     */
    private static String OA_PACKAGE_CONFIG = "com.dranovan.SuzhouOA";//全局的
	/**
	 * Package that all OA launches target; getoa reads this package's installed versionName.
	 */
	private static String OA_PACKAGE = "com.dranovan.zhxydywxoa";
	private static String OA_PACKAGE_START = "com.dranovan.zhxydywxoa.ClientPage";

    public MainAppType2Click(Context c) {
        context = c;
    }

    /**
     * Calls updateAppType2Click before the lookup, so it runs even when the lookup returns null
     * and the failure toast is shown. Type "0" starts another app's component and type "1" opens a
     * web page in this app; any other type only logs the event at the end.
     */
    public void openAppType2(String id){
        AppTypeBll apptypebll = new AppTypeBll(context);
        final DcAndroidContext dcAndroidContext = (DcAndroidContext)context.getApplicationContext();
        String usertype  = dcAndroidContext.getParam("userType").toString();

        apptypebll.updateAppType2Click(id);
        AppType2Domain apptype2domian = apptypebll.GetAppType2DataByID(id);
        if(apptype2domian == null){
            Toast.makeText(context, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
        }else{
            if(apptype2domian.getType().equals("0")){
                // Captured as final so the download dialog's listener can still use it after the
                // launch block has failed.
                final String apkurl = apptype2domian.getUrl();
                try {
                    ComponentName componetName = new ComponentName(apptype2domian.getPackageName(),
                            apptype2domian.getClassName());
                    // OA entries ignore the record's own package and class. If getoa reports a
                    // missing or mismatched version, intallApp gets the two asset names and the
                    // method returns without launching. If that call throws, the launch goes on
                    // with the OA component.
                    if(apptype2domian.getPackageName().endsWith(OA_PACKAGE_CONFIG)) {
                        componetName = new ComponentName(OA_PACKAGE,
                                OA_PACKAGE_START);
                        boolean oa_version = getoa();
                        if(!oa_version){
                            try {
                                AppIntall appintall = new AppIntall(context);
                                appintall.intallApp("zhxyoa.apk","zhxyoa.mp3");
                                return;
                            }catch (Exception e0){}
                        }
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if(!TextUtils.isEmpty(apptype2domian.getParams())) {
                        try {
                            String paramslist[] = apptype2domian.getParams().split("\\|");
                            for (int i = 0; i < paramslist.length; i++) {
                                String strparams[] = paramslist[i].split(":");
                                if (strparams.length == 2 || strparams[0].equals("webloadurl")) {
                                    String paramsvalue = strparams[1];
                                    if (strparams[0].equals("webloadurl")) {
                                        for (int j = 1; j < strparams.length; j++) {
                                            if (j == 1) {
                                                paramsvalue = strparams[j];
                                            } else {
                                                paramsvalue = paramsvalue + ":" + strparams[j];
                                            }
                                        }
                                    }

                                    // A value naming a placeholder such as @username or @password
                                    // is replaced by the matching DcAndroidContext parameter; any
                                    // other value is passed through unchanged.
                                    if (strparams[1].equals("@username")) {
                                        paramsvalue = dcAndroidContext.getParam("userName").toString();
                                    }
                                    if (strparams[1].equals("@access_token")) {
                                        paramsvalue = dcAndroidContext.getParam("access_token").toString();
                                    }
                                    if (strparams[1].equals("@usertype")) {
                                        paramsvalue = dcAndroidContext.getParam("userType").toString();
                                    }
                                    if (strparams[1].equals("@userid")) {
                                        paramsvalue = dcAndroidContext.getParam("identityId").toString();
                                    }
                                    if (strparams[1].equals("@password")) {
                                        paramsvalue = dcAndroidContext.getParam("userPwd").toString();
                                    }
                                    // A repeated key overwrites the earlier value in the Bundle.
                                    bundle.putString(strparams[0], paramsvalue);
                                }
                            }
                        }catch (Exception e) {}
				/*移动办公全局*/
                        if(apptype2domian.getPackageName().endsWith(OA_PACKAGE_CONFIG)) {
                            // Only when params is non-empty, OA entries get code and webloadurl
                            // from the record itself. These are set after the parsed pairs, so
                            // they override any code or webloadurl written in params.
                            bundle.putString("code", apptype2domian.getName());
                            bundle.putString("webloadurl", apptype2domian.getUrl());
                        }
                    }
                    // skinid goes into every type "0" launch, cast from the stored parameter to
                    // Integer.
                    bundle.putInt("skinid",(Integer)dcAndroidContext.getParam("skinid"));
                    intent.putExtras(bundle);
                    intent.setComponent(componetName);
                    context.startActivity(intent);
                }catch (Exception e){
                    // Reached when anything in the launch block throws, for example when
                    // startActivity finds no activity for the component. An entry whose package
                    // equals OA_PACKAGE_CONFIG exactly is sent to AppIntall instead of the dialog.
                    // If that throws, isdownload stays true and the download path runs.
                    boolean isdownload = true;
                    if(apptype2domian.getPackageName().equals(OA_PACKAGE_CONFIG)) {
                        try {
                            AppIntall appintall = new AppIntall(context);
                            appintall.intallApp("zhxyoa.apk","zhxyoa.mp3");
                            isdownload  = false;
                        }catch (Exception e0){
                        }
                    }
                    if(isdownload) {
                        // A null or empty url shows a toast and stops, so the dialog is never
                        // offered without a target.
                        if (apkurl == null || apkurl.equals("")){
                            Toast.makeText(context,"下载地址异常。",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The positive button hands apkurl to ACTION_VIEW so an external handler
                        // opens it; any failure there only shows a toast.
                        new AlertDialog.Builder(context).setTitle("下载")
                                .setMessage("您的机器还没有安装此软件,是否下载安装？")
                                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        try {
                                            Uri uri = Uri.parse(apkurl);
                                            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            context.startActivity(downloadIntent);
                                        } catch (Exception e) {
                                            Toast.makeText(context, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                }).show();
                    }
                }
            }
            // Type "1" opens the record's url in ClientPageWebAcitvity, with its name as the
            // title.
            if(apptype2domian.getType().equals("1")){
                goToView(apptype2domian.getName(),apptype2domian.getUrl());
            }
            // Logged for every found record, whatever its type. The early returns at the OA
            // version hand-off and at an empty apkurl skip this step.
            BaiduStat.onEvent(context, apptype2domian.getName());
        }
    }

    /**
     * Shows a loading toast with the title, then starts ClientPageWebAcitvity with the extras
     * webname and url. The slide animation call needs context to be an Activity.
     */
    private void goToView(String sTitle,String url) {
        Toast.makeText(context, "正在载入 " + sTitle + "...", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        Bundle BundelForbrower = new Bundle();
        BundelForbrower.putString("webname",sTitle);
        BundelForbrower.putString("url",url);
        intent.setClass(context, ClientPageWebAcitvity.class);
        intent.putExtras(BundelForbrower);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    // 判断已安装的版本号是否与当前版本号一致
    private boolean getoa(){
        // Stays false when OA_PACKAGE is not installed, because NameNotFoundException leaves
        // oaversionName null. It also stays false when the versionName differs from
        // R.string.oa_version; only an exact string match returns true.
        boolean oaversion = false;
        String oaversionName = null;
        String myversionName = null;
        try {
            oaversionName = context.getPackageManager().getPackageInfo(OA_PACKAGE, 0).versionName;
            myversionName = context.getString(R.string.oa_version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(oaversionName != null && myversionName != null){
            if(oaversionName.equals(myversionName)){
                oaversion = true;
            }
        }
        return oaversion;
    }

    // 消息JSON："1" 为 http:// 或 https:// 链接时在移动办公中打开，否则格式为 包名;类名;apk地址;参数名;参数值
    public void openAppMsg(final String strMsgLinkUrl)
    {
        // All parsing and launching sit in one try, so malformed JSON or a missing session
        // parameter only prints a stack trace.
        try {
            if (strMsgLinkUrl == null || strMsgLinkUrl.equals("")) {
                return;
            }

            JSONObject object = new JSONObject(strMsgLinkUrl);
            if (object != null) {
                final DcAndroidContext dcAndroidContext = (DcAndroidContext) context.getApplicationContext();
                String strMsgUrl = "";
                // Key "0" gives a URL to open in the OA app. A non-empty key "1" always clears it
                // and takes over.
                if (!object.isNull("0") && !object.getString("0").equals("")) {
                    strMsgUrl = object.getString("0");
                }
                if (!object.isNull("1") && !object.getString("1").equals("")) {
                    strMsgUrl = "";
                    if (object.getString("1").toLowerCase().indexOf("http://") == 0 || object.getString("1").toLowerCase().indexOf("https://") == 0) {
                        strMsgUrl = object.getString("1");
                    } else {
                        String[] strAttParams = object.getString("1").split(";");
                        if (strAttParams.length < 5) {
                            return;
                        }

                        final String strApkUrl = strAttParams[2];

                        try {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("access_token", dcAndroidContext.getParam("access_token").toString());
                            // An empty extra key sends only access_token.
                            if (!strAttParams[3].equals("")) {
                                bundle.putString(strAttParams[3], strAttParams[4]);
                            }
                            intent.putExtras(bundle);

                            ComponentName componetName = null;
                            componetName = new ComponentName(strAttParams[0], strAttParams[1]);
                            intent.setComponent(componetName);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        } catch (Exception e) {
                            // If the component can't be started, the download dialog appears only
                            // when the apk url field is non-empty; otherwise the failure is
                            // silent.
                            if (!strApkUrl.equals("")) {
                                showDialogDownLoadApk(strApkUrl);
                            }
                        }
                    }
                }

                //移动办公apk
                if (!strMsgUrl.equals("")) {
                    // Same version gate as openAppType2: a missing or different OA version hands
                    // off to AppIntall and returns.
                    boolean oa_version = getoa();
                    if (!oa_version) {
                        try {
                            AppIntall appintall = new AppIntall(context);
                            appintall.intallApp("zhxyoa.apk", "zhxyoa.mp3");
                            return;
                        } catch (Exception e0) {
                        }
                    }
                    // Builds the OA launch extras from session values, with an empty code and the
                    // message URL as webloadurl. openAppUrl sends the same set of extras.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("username", dcAndroidContext.getParam("userName").toString());
                    bundle.putString("access_token", dcAndroidContext.getParam("access_token").toString());
                    bundle.putString("usertype", dcAndroidContext.getParam("userType").toString());
                    bundle.putString("userid", dcAndroidContext.getParam("identityId").toString());
                    bundle.putString("code", "");
                    bundle.putString("webloadurl", strMsgUrl);
                    bundle.putInt("skinid", (Integer) dcAndroidContext.getParam("skinid"));
                    intent.putExtras(bundle);
                    ComponentName componetName = null;
                    componetName = new ComponentName(OA_PACKAGE,
                            OA_PACKAGE_START);
                    intent.setComponent(componetName);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Download dialog used by openAppMsg; it behaves like the one built inline in openAppType2.
     */
    private void showDialogDownLoadApk(final String strApkUrl){
        new AlertDialog.Builder(context).setTitle("下载")
                .setMessage("您的机器还没有安装此软件,是否下载安装？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            Uri uri = Uri.parse(strApkUrl);
                            Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(downloadIntent);
                        } catch (Exception e) {
                            Toast.makeText(context, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                }).show();
    }

    /**
     * Opens url inside the OA app with the session extras, after the same getoa gate. Nothing here
     * catches exceptions from the casts, missing params or startActivity, so they reach the
     * caller.
     */
    public void openAppUrl(String url) {
        final DcAndroidContext dcAndroidContext = (DcAndroidContext) context.getApplicationContext();
        boolean oa_version = getoa();
        if (!oa_version) {
            try {
                AppIntall appintall = new AppIntall(context);
                appintall.intallApp("zhxyoa.apk", "zhxyoa.mp3");
                return;
            } catch (Exception e0) {
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("username", dcAndroidContext.getParam("userName").toString());
        bundle.putString("access_token", dcAndroidContext.getParam("access_token").toString());
        bundle.putString("usertype", dcAndroidContext.getParam("userType").toString());
        bundle.putString("userid", dcAndroidContext.getParam("identityId").toString());
        bundle.putString("code", "");
        bundle.putString("webloadurl", url);
        bundle.putInt("skinid", (Integer) dcAndroidContext.getParam("skinid"));
        intent.putExtras(bundle);
        ComponentName componetName = null;
        componetName = new ComponentName(OA_PACKAGE,
                OA_PACKAGE_START);
        intent.setComponent(componetName);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
}
