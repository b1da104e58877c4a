/*
 * Records a video while the shoot button is held and passes the file to SsqSendMessageActivity.
 * The target folder path contains an MD5 of the identityId parameter and is handed to
 * MovieRecorderView. On press, the touch listener starts recording and shows a cancel or continue
 * hint based on how far the finger has moved up. On release, it deletes a cancelled file, rejects
 * a short clip, or sends a message to handler. The view's own finish callback sends that message
 * too; finishActivity uses isFinish, the lock and isReSend so only the first one opens the next
 * screen.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.security.MD5Generator;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.view.MovieRecorderView;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 录像界面
 * 
 */

public class MovieRecorderActivity extends Activity {
	private MovieRecorderView mRecorderView;
	private Button mShootBtn;
	private TextView txt_skqx;
	private TextView txt_syqx;
	/**
	 * Cleared in onSaveInstanceState and set again in onResume; while it is false, finish messages
	 * are ignored.
	 */
	private boolean isFinish = true;
	private String LOG_TAG = "zhxy_chat_voice";
	private boolean isrecord = false;
	/**
	 * Every message, whatever its what, leads to finishActivity on the main thread.
	 */
	private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				finishActivity();
			};
		};
	Lock lock = new ReentrantLock();
	private boolean isReSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_recorder_main);
		// The literal "userid" in the path is replaced by the MD5 of the identityId parameter,
		// giving each identity its own folder.
		String VOICE_PATH = "/sdcard/zhxy/MicroMsg/userid/.video/".replaceAll(
				"userid",
				MD5Generator.generateMD5(((DcAndroidContext) getApplicationContext())
						.getParam("identityId")+""));
			try{
				 File directory = new File(VOICE_PATH);  
			        // mkdir creates only the last folder, so it succeeds only when the parent
			        // exists; a failure is ignored.
			        if(!directory.exists()){  
					       directory.mkdir();  
					}
			}catch(Exception ex){}

		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		mRecorderView.setVideoPath(VOICE_PATH);
		txt_skqx = (TextView) findViewById(R.id.txt_skqx);
		txt_syqx = (TextView) findViewById(R.id.txt_syqx);
		// The hints get a mostly transparent background (alpha 50 of 255) and stay hidden until
		// recording starts.
		txt_skqx.getBackground().setAlpha(50);
		txt_syqx.getBackground().setAlpha(50);
		txt_skqx.setVisibility(View.GONE);
		txt_syqx.setVisibility(View.GONE);
		mShootBtn = (Button) findViewById(R.id.shoot_button);
		mShootBtn.setOnTouchListener(new View.OnTouchListener() {
			long beforeTime = 0;
			long afterTime;
			boolean iscancel = false;

			float erent_y = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 手指上滑超过按钮时提示松开取消
				if (isrecord) {
					// The touch y is relative to the button, so below -120 means more than 120
					// pixels above its top; the hint is re-chosen on every event.
					if (event.getY() < -120) {
						iscancel = true;
						txt_skqx.setVisibility(View.VISIBLE);
						txt_syqx.setVisibility(View.GONE);
					} else {
						iscancel = false;
						txt_skqx.setVisibility(View.GONE);
						txt_syqx.setVisibility(View.VISIBLE);
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (!isrecord) {
						erent_y = event.getY();
						// A press within 500 ms of the previous start is ignored, so a quick
						// double tap does not start a second recording.
						if (beforeTime == 0
								|| (System.currentTimeMillis() - beforeTime) > 500) {
							isrecord = true;
							beforeTime = System.currentTimeMillis();
							mRecorderView
									.record(new MovieRecorderView.OnRecordFinishListener() {
										@Override
										public void onRecordFinish() {
											// A recording that the view ends by itself goes
											// through the same handler as a normal release.
											handler.sendEmptyMessage(1);
										}
									});
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// A release with no active recording, such as one after an ignored press, is
					// not consumed.
					if (!isrecord) {
						return false;
					}
					isrecord = false;
					afterTime = System.currentTimeMillis();

					txt_skqx.setVisibility(View.GONE);
					txt_syqx.setVisibility(View.GONE);
					if (iscancel) {
						if (mRecorderView.getmVecordFile() != null) {
							mRecorderView.getmVecordFile().delete(); // 删除文件
							mRecorderView.cancelRecord(); // 停止录像
						}

					} else {
						// A clip with a time count of 1 or less is deleted with a toast; a longer
						// one goes on to finishActivity.
						if (mRecorderView.getTimeCount() > 1) {
							handler.sendEmptyMessage(1);
						} else {
							if (mRecorderView.getmVecordFile() != null) {
								mRecorderView.getmVecordFile().delete(); // 删除文件
								mRecorderView.cancelRecord(); // 停止录像
							}
							Toast.makeText(MovieRecorderActivity.this,
									"视频录制时间太短", Toast.LENGTH_SHORT).show();
						}
					}
				}
				return true;
			}
		});

		// 返回事件

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				backActivity();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 当按下返回键时
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 调用响应的返回方法
			backActivity();
		}
		return false;
	}

	/**
	 * 该活动的传到上级活动的返回方法
	 */

	public void backActivity() {

		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isFinish = false;
		// Stops recording when state is saved; with isFinish false, any later finish message is
		// ignored.
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 录像完成后跳转到对应的界面
	 */
	private void finishActivity() {

		if (isFinish) {
			// The lock and isReSend ensure that the release and the finish callback, which may
			// both arrive, open the next screen only once.
			lock.lock();
			if (isReSend == false) {
				isReSend = true;
				mRecorderView.stop();

				Intent in = new Intent(this, SsqSendMessageActivity.class);
				// Passes the file path as "videopath" together with type 3.
				in.putExtra("videopath", mRecorderView.getmVecordFile()
						.toString());
				in.putExtra("type", 3);
				startActivity(in);
				finish();
				lock.unlock();
			}

		}
	}

	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}

	int mheight = 0;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 按 4:3 设置录像预览的高度
		if (mheight == 0) {
			View iv1 = findViewById(R.id.movieRecorderView);
			int mwidth = iv1.getWidth();
			if (mwidth > 0) {
				float fheight = (float) (mwidth / 1.3333333333333333);
				this.mheight = Math.round(fheight);
				RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
				para.height = mheight;
				para.width = mwidth;
				iv1.setLayoutParams(para);

			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
