/*
 * Refreshes the startup background image. A background thread posts to the server for the
 * start-page image address and hands the result to a Handler. The handler downloads the image only
 * when the address differs from the one saved in the client preferences. After a successful
 * download the bitmap is written to storage as welcome.jpg, and both its local path and its remote
 * address are saved, so the next call skips the download for the same address.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.http.CacheHelper;
import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.zhxydywx.base.ClientSharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public class WelcomeBll {

	private Context myactivity;
	/**
	 * Loader used by loadImageAsyn to fetch the bitmap.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public WelcomeBll(Context _myactivity) {
		myactivity = _myactivity;

	}

	/**
	 * 获取开机界面背景图片，如果与已保存的不同则下载并保存新图片路径
	 */
	public void getWelcomeBgImg() {
		doGetBgImgPost();
	}

	private void doGetBgImgPost() {
		Thread thread = new Thread() {
			public void run() {
				// The message defaults to failure (arg1 0, empty obj), so a network error, a "no"
				// or empty reply, or a reply without msg still reaches the handler and is ignored
				// there.
				Message message = handlerDoPost.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				String url = "http://www.school-portal.example/zhxy-mobile/client/config/getStartPageImgPath";

				String result = "";
				try {
					HashMap<String, String> map = new HashMap<String, String>();

					// Sends an empty parameter map; the reply is parsed as JSON with the image
					// address in its msg field.
					result = HttpUpload.upload(url, map);
					if (!"no".equals(result) && !TextUtils.isEmpty(result)) {
						JSONObject jsobj = new JSONObject(result);
						if (!jsobj.isNull("msg")) {
							message.obj = jsobj.getString("msg");
							message.arg1 = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handlerDoPost.sendMessage(message);
			}
		};

		thread.start();
	}

	/**
	 * Created during construction, so it binds to the constructing thread's looper; the network
	 * thread only sends it messages, and the preference check and download start run on that
	 * thread.
	 */
	final Handler handlerDoPost = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				String imgurl = msg.obj.toString();
				boolean isgetimg=true;//是否要重新获取图片
				String bgimghttpurl = ClientSharedPreferences.readConfig(myactivity, "config.bgimghttpurl");
				// Skips the download when the same address was already saved, e.g. a later launch
				// receiving an unchanged address.
				if(bgimghttpurl!=null && bgimghttpurl.equals(imgurl))
				{
					isgetimg=false;
				}
				if(isgetimg){
					loadImageAsyn(imgurl);
				}
			}
		}

	};

	/**
	 * 异步加载图片
	 */
	private void loadImageAsyn(final String url) {

		asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap image) {
				if (image != null) {
					CacheHelper cacheHelper = new CacheHelper();
					String imageurl = cacheHelper.saveBmpToSd(image,
							"welcome.jpg");
					// Both values are written only when a bitmap was decoded, so after a failed
					// download the saved address still differs and the next call tries again.
					ClientSharedPreferences.writeConfig(myactivity, "config.bgimgurl", imageurl);
					ClientSharedPreferences.writeConfig(myactivity, "config.bgimghttpurl", url);
				}
			}
		});
	}
}
