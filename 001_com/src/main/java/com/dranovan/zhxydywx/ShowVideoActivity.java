/*
 * Plays a local video file in a loop on a SurfaceView. onCreate reads the path from the
 * "videopath" extra, checks it with yanzheng, wires the views in init and then registers a surface
 * callback in playVideo. The MediaPlayer is built only once the surface exists and is released
 * when that surface is destroyed. The activity is added to CompleteQuit on create and removed on
 * destroy, and both the back key and a tap on the main layout leave through goBack.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 描述：显示视频
 */

public class ShowVideoActivity extends Activity {
	private SurfaceView sv_video;
	private RelativeLayout mainlayout;
	private RelativeLayout btn_back; // 返回
	private LinearLayout toplayout;
	/**
	 * Stays empty when the intent carries no extras, and yanzheng then rejects it.
	 */
	private String videourl = "";
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video);
		context = this;
		// 添加当前activity到完全退出程序的队列中
		CompleteQuit.getInstance().addActivity(this);
		String identityId = String.valueOf(((DcAndroidContext)context
				.getApplicationContext()).getParam("identityId"));
		
		Bundle bundelBrower = getIntent().getExtras();
		if (bundelBrower != null) {
			// Yields null when the extra is absent; yanzheng treats null and empty the same way.
			videourl = bundelBrower.getString("videopath");
		}
		yanzheng();
		init();
		playVideo(videourl);
	}

	/**
	 * Checks, in order, that the path is non-empty, names an existing file and ends in .3gp, .mp4
	 * or .flv; each failed check shows a toast and calls finish().
	 */
	private void yanzheng() {
		if (videourl == null || videourl.equals("")) {
			ToastUtil.toastShort(context, "\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u64cd\u4f5c\u3002");
			finish();
			return;
		}
		
		File video = new File(videourl);
		if (!video.exists()) {
			ToastUtil.toastShort(context, "\u89c6\u9891\u6587\u4ef6\u4e0d\u5b58\u5728\u3002");
			finish();
			return;
		}
		
		// The suffix is taken from the last dot and lower-cased, so "/x/clip.MP4" gives ".mp4" and
		// passes, while a path with no dot gives "" and is rejected.
		int dotIndex = videourl.lastIndexOf(".");
		String houzhui = dotIndex < 0 ? "" : videourl.substring(dotIndex, videourl.length()).toLowerCase();
		if (!houzhui.equals(".3gp") && !houzhui.equals(".mp4") && !houzhui.equals(".flv")) {
			ToastUtil.toastShort(context, "\u4e0d\u652f\u6301\u8be5\u89c6\u9891\u683c\u5f0f\u3002");
			finish();
		}
	}
	
	// 初始化
	private void init() {
		sv_video = (SurfaceView) findViewById(R.id.show_video_sv);

		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		
		toplayout = (LinearLayout) findViewById(R.id.show_video_toplayout);
		// The top bar is hidden, so the back button inside it is not visible when the screen
		// opens.
		toplayout.setVisibility(View.GONE);
		
		mainlayout = (RelativeLayout) findViewById(R.id.linearLayout_friendcircle_video);
		mainlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Shared by the surface callbacks: set in surfaceCreated, then stopped, released and cleared
	 * in surfaceDestroyed, so each new surface gets a new player.
	 */
	MediaPlayer player;

	private void playVideo(final String videopath) {
		sv_video.setVisibility(View.VISIBLE);

		SurfaceHolder sv_faceholder = sv_video.getHolder();
		sv_faceholder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				}
				player = null;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// MediaPlayer.create attaches the player to this holder's surface. Any
					// exception from the steps below lands in the outer catch, and the video then
					// does not play.
					player = MediaPlayer.create(context, Uri.parse(videopath),
							holder);

					try {
						if (player != null) {
							player.stop();
						}
						player.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Looping replays the clip until the surface is destroyed.
					player.setLooping(true);

					player.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through goBack so that the slide animation is set before finishing.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			break;
		}

		return false;
	}

	/**
	 * 返回操作
	 */
	private void goBack() {
		// Sets the slide exit animation and closes the activity; tearing down the surface then
		// releases the player.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从完全退出程序的队列中移除此activity
		CompleteQuit.getInstance().removeActivity(ShowVideoActivity.this);
	}
}
