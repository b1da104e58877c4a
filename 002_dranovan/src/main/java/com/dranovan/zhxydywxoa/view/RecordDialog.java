/*
 * An activity shown as a full-width panel at the bottom of the screen. It records the microphone
 * to an AMR file, lets the user play the take back, and then either returns the file path or
 * deletes the file. One image button steps through four states held in flag: 1 starts recording, 2
 * stops it, 3 plays, 4 pauses. setiv() sets the state and the icon together. Two timer threads
 * post messages 1 and 2 every second while recordisjishi or playisjishi hold, and the handler
 * writes the elapsed time to the top label. Cancel and onDestroy() both call clear(), which
 * releases the recorder and player and deletes the file unless submit cleared isdelete first.
 */
package com.dranovan.zhxydywxoa.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.zhxydywxoa.R;
import com.dranovan.android.base.consts.ApplicationGlobal;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordDialog extends Activity {
	
	private Context context;
	/**
	 * 播放
	 */
	private MediaPlayer mPlayer = null;
	
	/**
	 * 录音
	 */
	private MediaRecorder mRecorder = null;
	
	private Handler handler;
	
	/**
	 * Button state: 1 record, 2 stop recording, 3 play, 4 pause; only setiv() changes it.
	 */
	private int flag = 1;//录音的标志
	
	private TextView tv_top, tv_quxiao, tv_submit;
	
	private ImageView iv;
	
	private LinearLayout footlayout;
	
	/**
	 * Set by startrecord(); clear() resets it to empty when it deletes the file, and submit only
	 * returns a path that is non-empty.
	 */
	private String filePath;
	
	/**
	 * Only submit sets this false, and nothing sets it back, so after a submit clear() keeps the
	 * file.
	 */
	private boolean isdelete = true;//最后是否删除文件
	
	/**
	 * Recording seconds counter. It starts at -1 because the timer thread's first tick comes at
	 * once and raises it to 0, which shows "00 : 00".
	 */
	private int time = -1;
	
	private boolean recordisjishi = true;//录音是否计时
	private boolean playisjishi = true;//播放是否计时
	
	private int playtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fszy_record_foot);
		context = this;
		WindowManager m = this.getWindowManager();
		Window window = this.getWindow();
		// Anchors the window at the bottom, gives it the display's full width and dims what lies
		// behind it by 0.7.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha= 1.0f;    // 设置背景的透明度
	    lp.dimAmount= 0.7f;
	    window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.menustyle);// 添加动画
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		lp.width = d.getWidth(); // 设置宽度
		window.setAttributes(lp);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1://录音计时
					// Counts only while a recorder exists, so ticks that arrive after stoprecord()
					// do not advance time.
					if(mRecorder != null){
						time++;
						settime(time);
					}
					break;
				case 2://播放计时
					if(mPlayer != null){
						// Shows the player's position in whole seconds; ticks are skipped while
						// playback is paused.
						if(mPlayer.isPlaying()){
							settime(mPlayer.getCurrentPosition()/1000);
						}
					}
					break;
				default:
					break;
				}
			}
			
		};
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	/**
	 * 释放资源等
	 */
	private void clear(){
		// The recorder is stopped before it is released, and both timer flags are cleared so their
		// threads leave their loops.
		if(mRecorder != null){
			recordisjishi = false;
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		if(mPlayer != null){
			playisjishi = false;
			if(mPlayer.isPlaying()){
				mPlayer.stop();
			}
			mPlayer.release();
			mPlayer = null;
		}
		// The recorded file is deleted only when no submit has happened.
		if(isdelete){
			if(filePath != null){
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
			filePath = "";
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_top = (TextView)findViewById(R.id.fszy_record_tv);
		tv_quxiao = (TextView)findViewById(R.id.fszy_record_quxiao);
		tv_submit = (TextView)findViewById(R.id.fszy_record_submit);
		iv = (ImageView)findViewById(R.id.fszy_record_iv);
		footlayout = (LinearLayout)findViewById(R.id.fszy_record_footlayout);
		setButtonClickListener();
	}
	
	/**
	 * 设置操作按钮点击监听事件
	 */
	private void setButtonClickListener() {
		tv_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the take and returns to the first state: record icon, footer hidden,
				// and time back to -1 for the next recording.
				clear();
				setiv(1);
				footlayout.setVisibility(View.INVISIBLE);
				time = -1;
			}
		});
		
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing isdelete first means the clear() run from onDestroy keeps the file.
				// Result code 1 with the extra "path" is set only when a file path exists.
				isdelete = false;
				if(filePath != null && !filePath.equals("")){
					Intent in = new Intent();
					in.putExtra("path", filePath);
					setResult(1, in);
				}
				RecordDialog.this.finish();
			}
		});
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					startrecord();
					break;
				case 2:
					stoprecord();
					break;
				case 3:
					startplay();
					break;
				case 4:
					pauseplay();
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * 设置时间
	 * @param time
	 */
	private void settime(int time){
		int h = 0;//小时
		int m = 0;//分
		int s = 0;//秒
		if(time/60 > 60){
		    h = time/60/60;
		}
		m = time/60%60;
		s = time%60;
		
		StringBuffer timetext = new StringBuffer();
		if(h > 0){
			if(h > 9){
				timetext.append(h+" : ");
			}else{
				timetext.append("0"+h+" : ");
			}
		}
		if(m >= 0){
			if(m > 9){
				timetext.append(m+" : ");
			}else{
				timetext.append("0"+m+" : ");
			}
		}
		if(s >= 0){
			if(s > 9){
				timetext.append(s+"");
			}else{
				timetext.append("0"+s);
			}
		}
		tv_top.setText(timetext.toString());
	}
	
	/**
	 * 开始录音
	 */
	private void startrecord(){
		// The file name is the current time to the second plus ".amr", under
		// ApplicationGlobal.RECORDPATH; a second take started within the same second gets the same
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String recordname = sdf.format(new Date(System.currentTimeMillis())) + ".amr";
		filePath = ApplicationGlobal.RECORDPATH + recordname;
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mRecorder = new MediaRecorder();
		recordisjishi = true;
		// MediaRecorder needs the source, then the output format, then the encoder and output
		// file, all before prepare(); the calls follow that order.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(filePath);
		try {
			mRecorder.prepare();
		} catch (Exception e) {
			Log.e("oa-record", "prepare() failed--  " + e.toString());
			mRecorder.release();
			mRecorder = null;
			return;
		}
		try {
			mRecorder.start();
		} catch (Exception e) {
			Log.e("oa-record", "start() failed--  " + e.toString());
			mRecorder.release();
			mRecorder = null;
			return;
		}
		new Thread(){
			@Override
			public void run() {
				while(recordisjishi){
					handler.sendEmptyMessage(1);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		setiv(2);
	}
	
	/**
	 * 结束录音
	 */
	private void stoprecord(){
		// Stops and releases the recorder, ends the recording timer, puts the start-play text in
		// the label and shows the footer layout.
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		recordisjishi = false;
		tv_top.setText(context.getResources().getString(R.string.startplay));
		setiv(3);
		footlayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 开始播放
	 */
	private void startplay(){
		// Builds a player from the recorded file on the first play and resumes the paused player
		// otherwise. The play timer thread starts before prepare(); if prepare() fails, clearing
		// playisjishi ends that thread.
		if(mPlayer == null){
			mPlayer = new MediaPlayer();
			playisjishi = true;
			try{
				mPlayer.setDataSource(filePath);// 设置数据源
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Returns to state 3 with the start-play text, so the next click builds a
						// new player that plays from the start.
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						mPlayer.release();
						mPlayer = null;
						playisjishi = false;
						tv_top.setText(context.getResources().getString(R.string.startplay));
						setiv(3);
					}
				});
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						mPlayer.release();
						mPlayer = null;
						playisjishi = false;
						// Puts the recording length, still held in time, back in the label.
						settime(time);
						setiv(3);
						Toast.makeText(context, "播放出错了，请重试。", Toast.LENGTH_SHORT).show();
						return true;
					}
				});
				new Thread(){
					@Override
					public void run() {
						while(playisjishi){
							handler.sendEmptyMessage(2);
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
				try {
				    mPlayer.prepare();// 准备播放
				} catch (Exception e) {
					Log.e("oa-player", e.toString());
					mPlayer.release();
					mPlayer = null;
					playisjishi = false;
					return;
				}
			    mPlayer.start();
			    setiv(4);
			} catch (IOException e) {
				Log.e("oa-record", "播放失败");
			}
		}else{
			mPlayer.start();
			setiv(4);
		}
	}
	
	/**
	 * 暂停播放
	 */
	private void pauseplay(){
		// Keeps the player so startplay() resumes from this point; the timer thread keeps ticking,
		// but the handler skips updates while playback is paused.
		mPlayer.pause();
		setiv(3);
	}
	
	/**
	 * 设置操作按钮
	 * @param type
	 */
	private void setiv(int type){
		if(type == 1){
			flag = 1;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.luyinstart));
			
		}else if(type == 2){
			flag = 2;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.luyinstop));
			
		}else if(type == 3){
			flag = 3;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.start));
			
		}else{
			flag = 4;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
		}
	}
}
