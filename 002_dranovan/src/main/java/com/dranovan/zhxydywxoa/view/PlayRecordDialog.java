/*
 * Plays one audio URI in a dialog with a single play/pause image button, a seek bar and labels for
 * elapsed and total time. The button's click is routed by flag. start() either builds a
 * MediaPlayer and prepares it asynchronously, or resumes the one that already exists. pause()
 * pauses it. Once the player is prepared, a background thread posts message 1 to the handler every
 * second while isplay holds, and the handler moves the time label and seek bar. Completion, error
 * and dismiss() each release the player and null mPlayer, so the next start() builds a fresh one.
 */
package com.dranovan.zhxydywxoa.view;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.zhxydywxoa.R;

public class PlayRecordDialog extends AlertDialog {

	/**
	 * Null until start() builds it, and null again after completion, error, a failed setDataSource
	 * or prepareAsync, or dismiss(); start() tests it to choose between creating and resuming.
	 */
	private MediaPlayer mPlayer = null;
	
	/**
	 * 1 means the next click starts playback and 2 means it pauses; only setiv() changes it.
	 */
	private int flag = 1;//播放的标志
	
	/**
	 * Set by a user pause so the buffering listener does not call start() again when buffering
	 * moves on.
	 */
	private boolean wantstop = false;//是否是主动停止播放
	/**
	 * Loop condition of the once-a-second progress thread; clearing it ends that thread after its
	 * current sleep.
	 */
	private boolean isplay = true;//是否正在播放
	
	protected String soundurl = "";
	
	private Context context;
	
	private TextView tv_nowtime, tv_alltime;
	
	private SeekBar sb;
	
	private Handler handler;
	
	private ImageView iv;
	
	private LinearLayout wait;
	
	public PlayRecordDialog(Context context, String soundurl) {
		super(context, R.style.LoginoutDialog_Menufoot);
		this.context = context;
		this.soundurl = soundurl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineplay);
		
		// Built in onCreate, so it runs on the UI thread; the progress thread only sends message
		// 1, and all view updates happen here.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1://进度控制
					if(mPlayer != null){
						tv_nowtime.setText(gettimestring(mPlayer.getCurrentPosition()/1000));
						// Progress is a whole-number percentage of the duration: at 45,000 ms of
						// 180,000 ms this gives 45000*100/180000 = 25.
						sb.setProgress(mPlayer.getCurrentPosition()*100/mPlayer.getDuration());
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
	public void dismiss() {
		// Closing the dialog also clears isplay, which ends the progress thread, and stops and
		// releases any player.
		super.dismiss();
		isplay = false;
		if(mPlayer != null){
			if(mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		tv_nowtime = (TextView)findViewById(R.id.onlineplay_nowtime);
		tv_alltime = (TextView)findViewById(R.id.onlineplay_alltime);
		iv = (ImageView)findViewById(R.id.onlineplay_iv);
		sb = (SeekBar)findViewById(R.id.onlineplay_seekbar);
		wait = (LinearLayout)findViewById(R.id.onlineplay_wait);
		setButtonClickListener();
	}
	
	/**
	 * 设置操作监听事件
	 */
	private void setButtonClickListener(){
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					wantstop = false;
					start();
					break;
				case 2:
					wantstop = true;
					pause();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 设置操作按钮
	 * @param type
	 */
	private void setiv(int type){
		if(type == 1){
			flag = 1;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.start));
			
		}else if(type == 2){
			flag = 2;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
		}
	}
	
	/**
	 * 开始播放
	 */
	private void start(){
		// Called by the button and by the buffering listener. An existing player is only resumed.
		// Otherwise every listener is registered before setDataSource and prepareAsync.
		if(mPlayer != null){
			mPlayer.start();
			setiv(2); 
		}else{
			mPlayer = new MediaPlayer();
			isplay = true;
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Playback ran to its end, so the player is dropped and the button returns to
					// start; the next click builds a new player from the beginning.
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
					}
					mPlayer.release();
					mPlayer = null;
					isplay = false;
					setiv(1);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					mPlayer.release();
					mPlayer = null;
					setiv(1);
					iv.setEnabled(true);
					Toast.makeText(context, "播放出错了，请重试。", Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// Updates that arrive while still preparing (button disabled) are ignored.
					if(!iv.isEnabled())
						return;
					// When the played percentage equals the buffered percentage, playback has
					// caught up with the buffered data, so it pauses and shows the wait layout.
					// Example: 30 s of 100 s gives 30, and percent 30 pauses. Any other value
					// resumes playback unless the user paused.
					if(mPlayer.getCurrentPosition()*100/mPlayer.getDuration() == percent){
						pause();
						wait.setVisibility(View.VISIBLE);
					}else{
						if(!wantstop){
							start();
							wait.setVisibility(View.INVISIBLE);
						}else{
							wait.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Re-enables the button that was disabled at prepareAsync, then starts
					// playback, shows the total time and starts the progress thread.
					iv.setEnabled(true);
					mp.start();
					tv_alltime.setVisibility(View.VISIBLE);
					tv_alltime.setText(gettimestring(mp.getDuration()/1000));
					
					new Thread(){
						@Override
						public void run() {
							while(isplay){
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
			});
			try {
				mPlayer.setDataSource(context, Uri.parse(soundurl));
			    // prepareAsync() returns at once; playback begins in onPrepared.
			    mPlayer.prepareAsync();
			    // Clicks are ignored while the source prepares; onPrepared or onError enables the
			    // button again.
			    iv.setEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
				mPlayer.release();
				mPlayer = null;
				setiv(1);
				Toast.makeText(context, "播放出错了，请重试。", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}
	
	/**
	 * 暂停
	 */
	private void pause(){
		// The player is kept, so the next start() resumes from the same position.
		mPlayer.pause();
		setiv(1);
	}
	
	/**
	 * 获取时间的字符串
	 * @param time
	 * @return
	 */
	private String gettimestring(int time){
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
		return timetext.toString();
	}
	
}
