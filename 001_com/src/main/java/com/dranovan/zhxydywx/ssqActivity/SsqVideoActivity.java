/*
 * Shows one stored message with its video, text, time, like count and comment count, and lets the
 * user like or unlike it and open its comment screen. onCreate loads the record by the intent's
 * "id" and plays the video from a local file when a cached path exists on disk. Otherwise it
 * downloads a .3gp, .mp4 or .flv file through FileHelper, records the local path and posts message
 * 6, and playVideo then binds a MediaPlayer to the surface. Background work reports to the static
 * caozuohandler, which onResume points back at this instance's handler. Returning from another
 * screen re-reads the counts and like state from the store.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.FileHelper;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_ZanBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;

import java.io.File;
import java.io.IOException;

/**
 * 观看视频
 */
public class SsqVideoActivity extends Activity{
	
	/**
	 * Stays "0" when the intent has no "id"; the like thread parses it with Integer.parseInt, so a
	 * non-numeric id ends in failure message 3.
	 */
	private String ssq_id="0";

	private SurfaceView sv_video;
	MediaPlayer player;
	
	/**
	 * Static, so it is shared by every instance; worker threads and the download callback post to
	 * whatever handler it holds when they run.
	 */
	public static Handler caozuohandler;
	/**
	 * Keeps this instance's handler so onResume can put it back into the shared static field.
	 */
	private Handler ownHandler;
	private LinearLayout friendcircle_image_top;
	private RelativeLayout relativeLayout_caozuo;
	
	private ProgressBar vide_progressbar;//loading加载 
	private String videourl="";
	
	private ImageView imageZan;
	private TextView textzannum;
	private TextView textZanInfo;
	private TextView textpingNum;
	private TextView indicator;
	
	/**
	 * 0 means not liked and 1 means liked; the click thread reads it to choose dianzan or diszan,
	 * and only a success message (2) flips it.
	 */
	private int iszan=0;
	
	//视频文件存放路径 userid替换为身份id的MD5
	private String VOICE_PATH="/sdcard/zhxy/MicroMsg/userid/.video/";
	
	/**
	 * Passed on unchanged to the comment screen when the comment row is tapped.
	 */
	private String type="1";
	private String loadType="1";//1=onResume执行 2=onPause执行
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendcircle_video);
		CompleteQuit.getInstance().addActivity(this);
		
		// The identity id is MD5-hashed and replaces the "userid" segment, so each identity
		// downloads into its own folder.
		String userid=MD5Generator.generateMD5(String.valueOf(((DcAndroidContext) this
				.getApplicationContext()).getParam("identityId")));
		VOICE_PATH=VOICE_PATH.replaceAll("userid", userid);
		
		Bundle bundelBrower = this.getIntent().getExtras();
		if (bundelBrower != null){
			if(bundelBrower.containsKey("id")){
				ssq_id = bundelBrower.getString("id");
			}
			if(bundelBrower.containsKey("type")){
				type=bundelBrower.getString("type");
			}
		}
		
		SSQ_MessageBll msgbll=new SSQ_MessageBll(this);
		SSQ_MessageDomain item=msgbll.getMessageByID(ssq_id);
		
		if(item==null){
			finish();
		}else{
		
			vide_progressbar=(ProgressBar)findViewById(R.id.item_friendcircle_main_progressbar);
			sv_video=(SurfaceView)findViewById(R.id.item_friendcircle_main_video);
			
			TextView text_content=(TextView)findViewById(R.id.text_content);
			if(item.getContent()!=null){
				text_content.setText(item.getContent());
			}
			
			relativeLayout_caozuo=(RelativeLayout)findViewById(R.id.relativeLayout_caozuo);
			friendcircle_image_top=(LinearLayout)findViewById(R.id.friendcircle_image_top);
			imageZan=(ImageView)findViewById(R.id.imageZan);
			textzannum=(TextView)findViewById(R.id.textzannum);
			if(item.getZannum()>0){
				textzannum.setText(String.valueOf(item.getZannum()));
			}
			textZanInfo=(TextView)findViewById(R.id.textZanInfo);
			// Seeds the like state from the stored record; the heart icon and the button text
			// follow the same value just below.
			iszan=item.getIszan();
			
			textZanInfo.setText("赞");
			imageZan.setImageResource(R.drawable.hea1);
			if(item.getIszan()==1){
				imageZan.setImageResource(R.drawable.hea2);
				textZanInfo.setText("取消");
			}
			
			textpingNum=(TextView)findViewById(R.id.textpingNum);
			if(item.getLynum()>0){
				textpingNum.setText(String.valueOf(item.getLynum()));
			}
			
			TextView text_time=(TextView)findViewById(R.id.text_time);
			try{
				// Reformats the stored time to month-day and hour-minute; any parse failure is
				// swallowed and the time text stays as the layout left it.
				text_time.setText(DcDateUtils.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
			}catch(Exception ex){
				
			}
			
			RelativeLayout btnZan=(RelativeLayout)findViewById(R.id.btnZan);
			btnZan.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The dialog stays up until the handler gets message 2 or 3, both of which
					// dismiss it.
					ProgressDialogUtil.show(SsqVideoActivity.this, "正在处理中,请稍候...", false);
					
					// The like request runs off the UI thread and reports 2 on success, or 3 on a
					// false result or any exception.
					Thread thread8=new Thread(){
						public void run(){
							Message message = caozuohandler.obtainMessage();
							try{
								
								SSQ_Message_ZanBll zanbll=new SSQ_Message_ZanBll(SsqVideoActivity.this);
								if(iszan==0){
									//点赞
									if(zanbll.dianzan(Integer.parseInt(ssq_id))){
										message.what=2;//成功
									}else{
										message.what=3;//失败
									}
								}else{
									//取消点赞
									if(zanbll.diszan(Integer.parseInt(ssq_id))){
										message.what=2;//成功
									}else{
										message.what=3;//失败
									}
								}
								
							}catch(Exception e){
								e.printStackTrace();
								message.what=3;//失败
							}
							
							caozuohandler.sendMessage(message);
						}
					};
					thread8.start();
				}
			});
			
			RelativeLayout btnBack=(RelativeLayout)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
			
			LinearLayout btnLinePl=(LinearLayout)findViewById(R.id.btnLinePl);
			btnLinePl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent in=new Intent(SsqVideoActivity.this, SsqPeopleMsgInfoActivity.class);
					in.putExtra("id", ssq_id);
					if (type != null) {
						in.putExtra("type", type);
					}
					startActivity(in);
				}
			});
			
			RelativeLayout linearLayout_friendcircle_video=(RelativeLayout)findViewById(R.id.linearLayout_friendcircle_video);
			// Tapping the video area shows or hides the top bar and the action bar together, using
			// the action bar's visibility as the current state.
			linearLayout_friendcircle_video.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(relativeLayout_caozuo.getVisibility()==View.GONE){
						friendcircle_image_top.setVisibility(View.VISIBLE);
						relativeLayout_caozuo.setVisibility(View.VISIBLE);
					}else{
						friendcircle_image_top.setVisibility(View.GONE);
						relativeLayout_caozuo.setVisibility(View.GONE);
					}
				}
			});
			
			// Message codes: 2 applies a successful toggle, 3 shows a failure toast, 6 plays the
			// file path carried in obj, 7 reports an unsupported format, and 1 does nothing.
			caozuohandler=ownHandler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==1){
						
					}else if(msg.what==2){
						ProgressDialogUtil.dismiss();
						
						if(SsqVideoActivity.this.iszan==0){
							
							SsqVideoActivity.this.iszan=1;
							//点赞
							SsqVideoActivity.this.textZanInfo.setText("取消");
							SsqVideoActivity.this.imageZan.setImageResource(R.drawable.hea2);
					
							// The new count comes from the displayed text, not from the store;
							// blank text counts as zero, so a first like shows "1" and "4" becomes
							// "5".
							if(SsqVideoActivity.this.textzannum.getText()!=null && !SsqVideoActivity.this.textzannum.getText().toString().equals("")){
								int count=Integer.parseInt(SsqVideoActivity.this.textzannum.getText().toString())+1;
								SsqVideoActivity.this.textzannum.setText(String.valueOf(count));
							}else{
								SsqVideoActivity.this.textzannum.setText("1");
							}
						}else{
							//取消赞
							SsqVideoActivity.this.iszan=0;
							SsqVideoActivity.this.textZanInfo.setText("赞");
							SsqVideoActivity.this.imageZan.setImageResource(R.drawable.hea1);
							if(SsqVideoActivity.this.textzannum.getText()!=null && !SsqVideoActivity.this.textzannum.getText().toString().equals("")){
								int count=Integer.parseInt(SsqVideoActivity.this.textzannum.getText().toString())-1;
								// Zero is shown as blank, matching the greater-than-zero checks
								// used on load; for example "1" becomes 0 and the text is cleared.
								if(count<1){
									SsqVideoActivity.this.textzannum.setText("");
								}else{
									SsqVideoActivity.this.textzannum.setText(String.valueOf(count));
								}
							}else{
								SsqVideoActivity.this.textzannum.setText("");
							}
						}
						
					}else if(msg.what==3){
						ProgressDialogUtil.dismiss();
						
						// iszan is still unchanged on failure, so it tells which action failed.
						if(SsqVideoActivity.this.iszan==0){
							//点赞
					
							ToastUtil.toastShort(SsqVideoActivity.this, "点赞失败，请稍后重试！");
						}else{
							//取消赞
					
							ToastUtil.toastShort(SsqVideoActivity.this, "赞取消失败，请稍后重试！");
						}
						
					}else if(msg.what==6){
						playVideo(msg.obj.toString());
					}else if(msg.what==7){
						ToastUtil.toastShort(SsqVideoActivity.this, "视频格式错误,请返回！");
					}
				}
			};
			
			ImagesBll imgbll=new ImagesBll(SsqVideoActivity.this);
			String fileurl=item.getDataUrl();
			ImagesDomain img=imgbll.getImageByDB(fileurl);
			
			try{
				// The record keyed by the data URL stores the local file path as bytes; it is used
				// only if that file still exists, otherwise the video is downloaded again.
				if(img!=null && img.getImgdata()!=null && img.getImgdata().length!=0  && new File(new String(img.getImgdata())).exists()){
					videourl=new String(img.getImgdata());
					playVideo(videourl);
				
				}else{
					vide_progressbar.setVisibility(View.VISIBLE);
					sv_video.setVisibility(View.GONE);
					
					boolean isdown=false;
					
					// The local name is the current time string plus an extension; the .mp4
					// default is replaced when the URL has its own extension.
					String filename=VOICE_PATH+DcDateUtils.getCurrentTimeAsString()+".mp4";
					
					if(fileurl!=null&& fileurl.length()>0 && fileurl.lastIndexOf(".")>-1){
						// Takes the URL's text from the last dot to the end, lowercased, so
						// "clip.MP4" gives ".mp4"; only .3gp, .mp4 and .flv are downloaded.
						String houzhui=fileurl.substring(fileurl.lastIndexOf("."),fileurl.length()).toLowerCase();
						filename=VOICE_PATH+DcDateUtils.getCurrentTimeAsString()+houzhui;
						if(houzhui.equals(".3gp") || houzhui.equals(".mp4") || houzhui.equals(".flv")){
							isdown=true;
						}
					}
					
					if(isdown){
						FileHelper fileLoader=new FileHelper();
						// The callback does not touch views; it posts message 6 so playback starts
						// on the handler's thread. When the download fails nothing is posted and
						// the progress bar stays visible.
						fileLoader.loadFile(fileurl, VOICE_PATH, filename, new FileHelper.FileCallback(){
							@Override
							public void fileLoaded(boolean isdownload,
									String downloadUrl, String fileName) {
								if(isdownload){
									ImagesBll imgbll=new ImagesBll(SsqVideoActivity.this);
									if(downloadUrl!=null && fileName!=null){
										ImagesDomain img=imgbll.getImageByDB(downloadUrl);
										// An existing record for this URL is left as it is; a new
										// one is added only when none is found.
										if(img==null){
											img=new ImagesDomain();
											img.setImgPath(downloadUrl);
											img.setImgdata(fileName.getBytes());
											imgbll.addData(img);
										}
										Message message = caozuohandler.obtainMessage();
										message.what=6;
										message.obj=fileName;
										caozuohandler.sendMessage(message);
									}
								}
							}
						});
					}else{
						// A URL without a supported extension is never downloaded; message 7 only
						// shows a toast and leaves the progress bar visible.
						Message message = caozuohandler.obtainMessage();
						message.what=7;
						message.obj="";
						caozuohandler.sendMessage(message);
					}
				}
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * The player is created only once the surface exists and is released when the surface is
	 * destroyed, so hiding and reshowing the surface builds a fresh player.
	 */
	private void playVideo(String videopath){
		vide_progressbar.setVisibility(View.GONE);
		sv_video.setVisibility(View.VISIBLE);
		SurfaceHolder sv_faceholder = sv_video.getHolder();
		sv_faceholder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Stops and releases the player, then clears the field so no released player is
				// reused.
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
					// MediaPlayer.create with a holder returns an already prepared player, or null
					// on failure; a null here reaches setLooping and ends in the outer catch.
					player = MediaPlayer.create(SsqVideoActivity.this,
							Uri.parse(videopath),holder);

					try {
						if (player != null) {
							// Stopping and then preparing again puts the player back into a
							// startable state before looping playback begins.
							player.stop();
						}
						player.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					player.setLooping(true);
					player.start();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {

			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through goBack so it uses the same slide animation as the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return false;
	}
	
	private void goBack(){
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Marks the screen as having been paused, so the next onResume reloads the counts that the
		// comment screen may have changed.
		loadType="2";
		BaiduStat.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Another instance may have replaced the static handler while this one was hidden, so it
		// is restored before any new result arrives.
		caozuohandler=ownHandler;
		if(loadType.equals("2")){
			loadType="1";
			
			bindZanPl();
			
		}
		BaiduStat.onResume(this);
	}
	
	//绑定信息
	private void bindZanPl(){
		// Reloads the record rather than trusting the displayed values, and finishes the screen if
		// the message no longer exists.
		SSQ_MessageBll msgbll=new SSQ_MessageBll(this);
		SSQ_MessageDomain item=msgbll.getMessageByID(ssq_id);
		
		if(item==null){
			finish();
		}else{
		
			// Clearing first makes a zero count show as blank rather than keep the old number; the
			// comment count below does the same.
			textzannum.setText("");
			if(item.getZannum()>0){
				textzannum.setText(String.valueOf(item.getZannum()));
			}
			
			iszan=item.getIszan();
			
			textZanInfo.setText("赞");
			imageZan.setImageResource(R.drawable.hea1);
			if(item.getIszan()==1){
				imageZan.setImageResource(R.drawable.hea2);
				textZanInfo.setText("取消");
			}
			
			textpingNum.setText("");
			if(item.getLynum()>0){
				textpingNum.setText(String.valueOf(item.getLynum()));
			}
		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to the CompleteQuit list.
		CompleteQuit.getInstance().removeActivity(this);
	}
}
