/*
 * Records a short video in a bottom-anchored, dialog-like window and returns its file path to the
 * caller. Holding the shoot button starts recording in ChatMovieRecorderView. On release the clip
 * is discarded if the finger ended above the button or the time count is 1 or less; otherwise it
 * is kept. Both the release and the recorder's own finish callback reach finishActivity through
 * the handler, which stops recording and returns a RESULT_OK intent with "videopath". isFinish,
 * set in onResume and cleared in onSaveInstanceState, gates that return.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.view.ChatMovieRecorderView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息模块 发送视频
 * 
 */
public class ClientMessage_ChatSendVideoActivity extends Activity {

	private Button btn;
	private ChatMovieRecorderView mrecorderview;
	private TextView tv_syqx,tv_skqx;
	/**
	 * isrecord is true from a press that started recording until the matching release; isFinish
	 * allows finishActivity to return a result.
	 */
	private boolean isrecord = false,isFinish = true;
	private Lock lock = new ReentrantLock();
	/**
	 * The first finishActivity call sets this, so a second trigger (release and recorder finish
	 * both arriving) does not stop and return again.
	 */
	private boolean isReSend = false;
	private Context context;
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_sendvideo);
		CompleteQuit.getInstance().addActivity(this);
		getWindowManager();
        // Dims the activity behind by half while keeping this window fully opaque.
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.alpha = 1.0f;
        p.dimAmount =0.5f;
        this.getWindow().setAttributes(p);
		
		// Full screen width and content height, pinned to the bottom of the screen.
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		context = this;
		from = getIntent().getIntExtra("from", 0);
		init();
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		btn = (Button) findViewById(R.id.shoot_button);
		tv_syqx = (TextView) findViewById(R.id.txt_syqx);
		tv_skqx = (TextView) findViewById(R.id.txt_skqx);
		tv_syqx.setVisibility(View.GONE);
		tv_skqx.setVisibility(View.GONE);
		mrecorderview = (ChatMovieRecorderView) findViewById(R.id.movieRecorderView);
		btn.setOnTouchListener(new View.OnTouchListener() {
			long beforeTime,afterTime;
			boolean iscancel = false;
			float erent_y = 0;
			{
				beforeTime = 0;
			}
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs for every event while recording, so the labels switch as the finger crosses
				// the line; getY is relative to the button, and values below -120 mean the finger
				// is more than 120 px above its top edge.
				if (isrecord) {
					// 手指上移超出按钮一定距离时标记为取消录制
					if (event.getY()< -120) {
						iscancel = true;
						tv_skqx.setVisibility(View.VISIBLE);
						tv_syqx.setVisibility(View.GONE);
					}
					else{
						iscancel = false;
						tv_skqx.setVisibility(View.GONE);
						tv_syqx.setVisibility(View.VISIBLE);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!isrecord) {// 判断视频是不是正在录制
						erent_y = event.getY();
						// 判断是不是太过频繁
						if (beforeTime == 0 || System.currentTimeMillis() - beforeTime > 500) {
							isrecord = true;
							beforeTime = System.currentTimeMillis();
							mrecorderview
									.record(new ChatMovieRecorderView.OnRecordFinishListener() {

										@Override
										public void onRecordFinish() {
											handler.sendEmptyMessage(1);
										}
									});
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release whose press did not start recording is not consumed.
					if (!isrecord) {
						return false;
					}
						isrecord = false;
						afterTime = System.currentTimeMillis();
						tv_skqx.setVisibility(View.GONE);
						tv_syqx.setVisibility(View.GONE);
						// 在这时候事件是抬起事件
						if (iscancel) {
							if (mrecorderview.getmVecordFile() != null) {
								mrecorderview.getmVecordFile().delete();
								mrecorderview.cancelRecord();
							}
						}
						else if (mrecorderview.getTimeCount() > 1)
							handler.sendEmptyMessage(1);
						else{
								if (mrecorderview.getmVecordFile() != null) {
									mrecorderview.getmVecordFile().delete();
									mrecorderview.cancelRecord();
								}
								Toast.makeText(context, "视频录制时间太短", Toast.LENGTH_SHORT).show();
							}
				}
				return true;
			}
		});
	}

	/**
	 * Every message, whatever its what value, leads to finishActivity.
	 */
	private Handler handler =  new Handler(){
		public void handleMessage(Message msg) {
			finishActivity();
		}
	};;

	private void finishActivity() {
		// isFinish is false from onSaveInstanceState until the next onResume, so triggers in that
		// span return nothing.
		if (isFinish) {
			lock.lock();
			if (!isReSend) {
				isReSend = true;
				// Recording is stopped before the file path is put into the result.
				mrecorderview.stop();
				Intent in = new Intent();
				in.putExtra("videopath",  mrecorderview.getmVecordFile().toString());
				setResult(RESULT_OK, in);
				finish();
				lock.unlock();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes with a slide-down animation and sets no result.
			backActivity();
		}
		return false;
	}

	public void backActivity() {
		finish();
		overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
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
		// Stops recording whenever instance state is saved, and with isFinish false no result can
		// be returned until onResume.
		mrecorderview.stop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);

	}
	
	int mheight = 0;
	public void onWindowFocusChanged(boolean hasFocus) {
		// mheight stays 0 until the view reports a positive width, so sizing is retried on later
		// focus changes and then done only once; a width of 1080 gives a height of 1080 / 1.3333 =
		// 810.
		if (mheight == 0) {
			View iv1 = this.findViewById(R.id.movieRecorderView);
				int mwidth = iv1.getWidth();
				if (mwidth > 0) {
					// 按 4:3 比例设置录像区域高度
					float fheight = (float) (mwidth / 1.3333333333333333);
					mheight = Math.round(fheight);
					RelativeLayout.LayoutParams para;
					para = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
					para.height = mheight;
					para.width = mwidth;
					iv1.setLayoutParams(para);
				}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}
}
