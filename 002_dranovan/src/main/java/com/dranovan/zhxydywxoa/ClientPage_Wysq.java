/*
 * Lets a signed-in user compose an application with a title, a reason and at most one attachment,
 * then submits it on a background thread. When launched with full login extras, onCreate starts a
 * re-login thread whose result refreshes access_token through handlerLoginInfo; load then wires
 * the views. An attachment can come from the camera (request 2), the file chooser (request 1) or
 * the inner RecordDialog, and each path ends by setting fileUrl and showing the delete button.
 * saveInfo packs the form and the file at fileUrl into an OtherSQDomain, and doPost sends it and
 * reports back through handlerDoPost.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.OtherSQBLL;
import com.dranovan.zhxydywxoa.httpBLL.OtherSQDomain;
import com.dranovan.zhxydywxoa.util.LoginThread;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ClientPage_Wysq extends Activity implements View.OnClickListener {
	
	/**
	 * This activity itself, set in onCreate after setContentView; toasts, dialogs and both
	 * handlers use it.
	 */
	private Context context;
	
	/**
	 * Resolved once when the class loads; initFile creates it and its two cache subfolders before
	 * anything is written there.
	 */
	public static final String ACCOUNT_DIR       = Environment.getExternalStorageDirectory().getPath() + "/account/";
	public static final String ACCOUNT_MAINTRANCE_ICON_CACHE = "icon_cache/";
	/**
	 * Ends with a slash, so IMGPATH + imgname is a full file path; the camera output and
	 * saveBitmap both use it.
	 */
	public static final String IMGPATH = ACCOUNT_DIR + ACCOUNT_MAINTRANCE_ICON_CACHE;

	public static final String ACCOUNT_MAINTRANCE_SOUND_CACHE = "sound_cache/";
	private static final String RECORDPATH        = ACCOUNT_DIR + ACCOUNT_MAINTRANCE_SOUND_CACHE;
	
	private EditText bt_edit, sqyy_edit;
	private TextView tv_file;
	private ImageButton btn_Submit;
	private ImageButton btn_deletefile,btn_addfile;
	private ImageView iv_photo, btn_back;
	/**
	 * fileUrl is the current attachment path, and the empty string means none, which saveInfo
	 * checks. filePath is the latest recording path, which RecordDialog.clear compares with
	 * fileUrl before deleting. imgname is the latest camera file name.
	 */
	private String fileUrl = "", imgname = "", recordname = "", filePath = "";//上传到服务器的地址;

	private ImageView btnToList;//顶部返回首页的icon
	private RadioButton main_tab_foot1, main_tab_foot2;
	private LinearLayout laymainpage,ViewFootmain;
	/**
	 * Pixel size for the square footer icons, chosen from the display height in onCreate and used
	 * as drawable bounds in load.
	 */
	private int icon_height;//底部icon的高度 
	private String access_token = "";
	/**
	 * The layout listener only toggles the footer once this has left -1, which load sets right
	 * after registering it.
	 */
	private int showFoot = -1;//底部栏状态：-1未初始化，0隐藏，1显示
	/**
	 * A non-empty value means the launch extras are handed back to ClientPage when navigating
	 * home.
	 */
	protected String webloadurl = "";//界面回退的地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		DcAndroidContext appstart = (DcAndroidContext)getApplication();
		Bundle bundelBrower = this.getIntent().getExtras();
		// The skin id is copied into the app params only when the extras carry one; load later
		// unboxes that param, so it must hold an Integer by then.
		if (bundelBrower != null && bundelBrower.getInt("skinid", -1) != -1){
			appstart.setParam("skinid", bundelBrower.getInt("skinid",-1));
		}
		WindowManager wm = this.getWindowManager();
		// Thresholds are tested in ascending order and the last match wins: a height of 1500 first
		// gets 50, then 66, and stops there because it is not above 1900; 860 or less gets 36.
		if(wm.getDefaultDisplay().getHeight() <= 860){
			icon_height = 36;
		}
		if(wm.getDefaultDisplay().getHeight() > 860){
			icon_height = 50;
		}
		if(wm.getDefaultDisplay().getHeight() > 1280){
			icon_height = 66;
		}
		if(wm.getDefaultDisplay().getHeight() > 1900){
			icon_height = 80;
		}
		// Views must be inflated before any findViewById below; SkinManager chooses the layout for
		// the current skin.
		setContentView(SkinManager.getResource(this));
		context = this;

		btnToList = (ImageView)findViewById(R.id.btnToList);
		// Hidden by default. Its visibility later decides whether leaving just finishes this
		// activity or opens ClientPage.
		btnToList.setVisibility(View.GONE);
		Object accessobj = ((DcAndroidContext)context.getApplicationContext()).getParam("access_token");
		if(accessobj != null){
			access_token = accessobj.toString();
		}
		// All four keys are required to trigger a re-login; password is optional and defaults to
		// the empty string.
		if(bundelBrower != null
				&& bundelBrower.containsKey("username")
				&& bundelBrower.containsKey("userid")
				&& bundelBrower.containsKey("access_token")
				&& bundelBrower.containsKey("code")){
			if(bundelBrower.containsKey("webloadurl")){
				webloadurl = bundelBrower.getString("webloadurl");
				if(webloadurl == null)
					webloadurl = "";
			}
			appstart.setParam("lasturl", bundelBrower.getString("code"));
			appstart.setParam("backservice", "");
			
			btnToList.setVisibility(View.VISIBLE);
			btnToList.setOnClickListener(this);
			String password = "";
			if(bundelBrower.containsKey("password"))
				password = bundelBrower.getString("password");
			// handlerLoginInfo treats arg1 0 as failure and arg1 1 as success, with the code in
			// obj.
			LoginThread logint = new LoginThread(handlerLoginInfo,
										bundelBrower.getString("username"),
										password, 
										bundelBrower.getString("userid"), 
										bundelBrower.getString("access_token"),
										bundelBrower.getString("code"),
										"",this);
			
			logint.start();
		}
		// Runs without waiting for the login result, which arrives asynchronously.
		load();
    }
	
	private void load() {

		bt_edit = (EditText) findViewById(R.id.bt_edit);
		sqyy_edit = (EditText) findViewById(R.id.sqyy_edit);
		
		tv_file = (TextView) findViewById(R.id.txtAttachment);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		btn_back = (ImageView) findViewById(R.id.btn_back);

		btn_addfile = (ImageButton) findViewById(R.id.btnAddAttachment);
		btn_deletefile = (ImageButton) findViewById(R.id.btnDelAttachment);
		btn_Submit = (ImageButton) findViewById(R.id.btn_Submit);
		
		main_tab_foot1 = (RadioButton)findViewById(R.id.main_tab_foot1);
		main_tab_foot2 = (RadioButton)findViewById(R.id.main_tab_foot2);
		
		laymainpage = (LinearLayout) findViewById(R.id.laymainpage);
		// When the root view is more than 100 pixels taller than this layout, the soft keyboard is
		// taken to be open; for example, root 1920 and layout 1100 give 820, so the footer hides.
		// ViewFootmain is assigned just below, before any later layout pass fires this callback.
		laymainpage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// 软键盘弹出时隐藏底部栏，收起时恢复
					int heightDiff=laymainpage.getRootView().getHeight()-laymainpage.getHeight();
					if(heightDiff>100){
						if(showFoot != -1){
							ViewFootmain.setVisibility(View.GONE);
							showFoot = 0;
						}
					}else if(showFoot != -1){
						ViewFootmain.setVisibility(View.VISIBLE);
						showFoot = 1;
					}
			}		
		});
		showFoot = 1;
		ViewFootmain = (LinearLayout)findViewById(R.id.ViewFootmain);
		
		// Skin 0 uses the default selectors; any other id uses the skin variants.
		int id = (Integer)((DcAndroidContext)context.getApplicationContext()).getParam("skinid");
		Drawable menu_add = null,menu_list = null;
		if(id == 0){
			menu_add = getResources().getDrawable(R.drawable.main_tab_add_selector);
			menu_list = getResources().getDrawable(R.drawable.main_tab_list_selector);
		}
		else{
		    menu_add = getResources().getDrawable(R.drawable.main_tab_add_selector_skin);
		    menu_list = getResources().getDrawable(R.drawable.main_tab_list_selector_skin);
		}
		// setCompoundDrawables draws with the drawables' own bounds, so the bounds must be set
		// first or the icons would not appear at icon_height.
		menu_add.setBounds(0, 0, icon_height, icon_height);
		menu_list.setBounds(0, 0, icon_height, icon_height);
		main_tab_foot1.setCompoundDrawables(null, menu_add, null, null);
	    main_tab_foot2.setCompoundDrawables(null, menu_list, null, null);
		main_tab_foot1.setVisibility(View.VISIBLE);
		main_tab_foot2.setVisibility(View.VISIBLE);

		
		// The attachment widgets stay hidden until an attachment is chosen.
		tv_file.setVisibility(View.GONE);
		iv_photo.setVisibility(View.GONE);
		btn_deletefile.setVisibility(View.GONE);

		btn_back.setOnClickListener(this);
		btn_Submit.setOnClickListener(this);
		btn_addfile.setOnClickListener(this);
		btn_deletefile.setOnClickListener(this);

		main_tab_foot2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		
		case R.id.btn_Submit:// 提交
			// Checks run in order (empty title, title over 45 chars, empty reason, reason over
			// 120), and the first failure toasts and returns before saveInfo.
			if (bt_edit.getText().toString().length() == 0) {
				Toast.makeText(context, "标题不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(bt_edit.getText().toString().length() > 45){
				Toast.makeText(context, "标题的长度应为0到45之间！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (sqyy_edit.getText().toString().length() == 0) {
				Toast.makeText(context, "申请原因不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(sqyy_edit.getText().toString().length() > 120){
				Toast.makeText(context, "申请原因的长度应为0到120之间！", Toast.LENGTH_SHORT).show();
				return;
			}
			saveInfo();
			break;
			
		case R.id.btnToList:{//返回首页
			Intent intent = new Intent();
			DcAndroidContext appstart = (DcAndroidContext)getApplication();
			appstart.setParam("lasturl", getString(R.string.squares_qtsq));
			appstart.setParam("backservice","");
			intent.setClass(ClientPage_Wysq.this, ClientPage.class);
			// The original launch extras go back to ClientPage only when a return address was
			// supplied.
			if(!webloadurl.equals("")){
				Bundle bundelsq = this.getIntent().getExtras();
				intent.putExtras(bundelsq);
			}
			startActivity(intent);
			// Must follow startActivity to replace the default transition.
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			finish();
			break;
		}
			
		case R.id.btnAddAttachment:// 添加附件
			// "mounted" is the value of Environment.MEDIA_MOUNTED; without storage, neither the
			// cache folders nor the chooser are usable.
			if (!Environment.getExternalStorageState().equals("mounted")) {// 验证是否安装SD
				ToastUtil.toastShort(context, getText(R.string.sdcard_unmonted_hint));
			    return;
			}
		
			Context dialogContext = new ContextThemeWrapper(context,android.R.style.Theme_Light);
            String cancel = getString(R.string.btn_txt_back);
            String[] choiceItems = new String[3]; 
            choiceItems[0] = getString(R.string.tip_camera);//照相
            choiceItems[1] = getString(R.string.tip_record);//语音
            choiceItems[2] = getString(R.string.tip_fromdir);//文件
            ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choiceItems);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
            builder.setTitle(getString(R.string.photoorrecord));
            // -1 leaves nothing preselected; which follows the order of choiceItems: 0 camera, 1
            // recording, 2 file.
            builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                	switch (which) {
                    	case 0://拍照
                    		initFile();
      					    // The name is 14 timestamp digits plus ".jpg", unique per second; the
      					    // camera writes to IMGPATH/imgname, and request code 2 selects the
      					    // matching branch in onActivityResult.
      					    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
      			            imgname =sDateFormat.format(new java.util.Date(System.currentTimeMillis()))+".jpg";
      			            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
      			            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMGPATH,imgname)));
      			            startActivityForResult(getImageByCamera, 2);
                    		break;
                    	case 1://录音
                    		// The recording dialog writes into RECORDPATH, so the folders must
                    		// exist first.
                    		initFile();
      					    showRecordDialog();
                    		break;
                    	case 2://File
                    		// Request code 1; the chooser returns its path in the "file_chooser"
                    		// extra.
                    		Intent fileChooseIntent = new Intent(context,FileChooserActivity.class);
                    		if(Environment.getExternalStorageState().equals("mounted")){
                    			startActivityForResult(fileChooseIntent,1);
                			} else {
                				ToastUtil.toastShort(context, getText(R.string.sdcard_unmonted_hint));
                			}
                    		break;
                	}
                }
            });
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
    
			break;
		case R.id.btnDelAttachment:// 删除附件
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setMessage("确认要删除附件吗?");
			builder1.setTitle("请确认");
			builder1.setNegativeButton("否", null);
			builder1.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							// Only the form state is cleared; the file on disk is left in place.
							tv_file.setText("");
							fileUrl = ("");
							iv_photo.setVisibility(View.GONE);
							btn_deletefile.setVisibility(View.GONE);
						}
					});
			builder1.show();
			break;

		case R.id.main_tab_foot2://弹出列表
			// A hidden btnToList means no login extras were given, so this just finishes with the
			// reverse slide; otherwise it opens ClientPage the same way btnToList does.
			if(btnToList.getVisibility() == View.GONE){
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				finish();
			}else{
				Intent intentbottom = new Intent();
				DcAndroidContext appstartbottom = (DcAndroidContext)getApplication();
				appstartbottom.setParam("lasturl", getString(R.string.squares_qtsq));
				appstartbottom.setParam("backservice","");
				if(!webloadurl.equals("")){
					Bundle bundelsq = this.getIntent().getExtras();
					intentbottom.putExtras(bundelsq);
				}
				intentbottom.setClass(ClientPage_Wysq.this, ClientPage.class);
				startActivity(intentbottom);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				finish();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result toasts, whichever request it answers.
		if (resultCode == Activity.RESULT_CANCELED) {
			ToastUtil.toastShort(context, getText(R.string.open_file_none));
		} else {
			if (resultCode == Activity.RESULT_OK && requestCode == 1) {
				// This local shadows the filePath field, so the recording path is left untouched.
				String filePath = data.getStringExtra("file_chooser");
				if (filePath != null) {
					ToastUtil.toastShort(context, "Choose File : " + filePath);
				    // ClientPage_Fszy decides whether the type is an image. Images get a thumbnail
				    // sized by homework_iv_size; other files show their name instead.
				    if (ClientPage_Fszy.isImage(ClientPage_Fszy.getFileType(filePath))) {
				    	iv_photo.setVisibility(View.VISIBLE);
				    	tv_file.setVisibility(View.GONE);
				     	Bitmap bitmap = ImageUtil.getImageThumbnail(filePath,
				    	(int) getResources().getDimension(R.dimen.homework_iv_size),(int) getResources().getDimension(R.dimen.homework_iv_size));
					 	iv_photo.setImageBitmap(bitmap);
						fileUrl = filePath;
					} else {
						tv_file.setVisibility(View.VISIBLE);
						iv_photo.setVisibility(View.GONE);
				    }
					// Both branches then store the name, set fileUrl and show the delete button;
					// for images tv_file keeps the name while hidden.
					try {
						File file = new File(filePath);
						tv_file.setText(file.getName());
						fileUrl = (filePath);
						btn_deletefile.setVisibility(View.VISIBLE);
				    } catch (Exception e) {
				    }
				} else {
					ToastUtil.toastShort(context, getText(R.string.open_file_failed));
				}
			}
			if (requestCode == 2) {
				String filePath = IMGPATH + imgname;
				File file = new File(filePath);

				// The file's existence is the only sign that the camera wrote its output.
				if (!file.exists()) {
					ToastUtil.toastShort(context, getText(R.string.open_file_failed));
				} else {
					// The compressed bitmap is written back over the same file and recycled, so
					// the thumbnail below is decoded again from disk.
					Bitmap bitmap0 = ImageUtil.compressImageFromFile(filePath);
					try {
						saveBitmap(bitmap0);
				    } catch (IOException e) {
						e.printStackTrace();
					}
				    bitmap0.recycle();
				    ToastUtil.toastShort(context, "保存至: " + filePath);
				    {
				    	bitmap0 = ImageUtil.getImageThumbnail(filePath,(int) getResources().getDimension(R.dimen.homework_iv_size),(int) getResources().getDimension(R.dimen.homework_iv_size));
						iv_photo.setImageBitmap(bitmap0);
						iv_photo.setVisibility(View.VISIBLE);
					}
					try {
						File file1 = new File(filePath);
						tv_file.setText(file1.getName());
						tv_file.setVisibility(View.GONE);
						fileUrl = (filePath);
						btn_deletefile.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Writes JPEG at quality 100 to IMGPATH + imgname, so it relies on imgname set by the camera
	 * branch; the file is created if missing.
	 */
	public void saveBitmap(Bitmap mBitmap) throws IOException {
		File f = new File(IMGPATH + imgname);
		if (!f.exists()) {
			f.createNewFile();
	    }
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mkdir creates only one level, so the parent ACCOUNT_DIR must be made before its two
	 * children, as ordered here.
	 */
	private void initFile(){
		File file = new File(ACCOUNT_DIR);
		File file1 = new File(IMGPATH);
		File file2 = new File(RECORDPATH);
		if (!file.exists()) {
			file.mkdir();
		}
		if(!file1.exists()){
			file1.mkdir();
		}
		if(!file2.exists()){
			file2.mkdir();
		}
	}
	
	/**
	 * A bottom sheet whose single icon drives a state machine through flag: start recording, stop,
	 * then alternate play and pause. Cancel returns to the start state and Submit keeps the file
	 * as the attachment. Two timer threads post what 1 (recording) or what 2 (playback) once a
	 * second while their flags stay true.
	 */
	private class RecordDialog extends AlertDialog{
		private TextView tv_top;//时间

		private ImageView iv;//顶部图标

		private TextView tv_quxiao;//取消

		private TextView tv_submit;//提交

		private Handler handler;
		private MediaPlayer mPlayer = null;
		private MediaRecorder mRecorder = null;
		private LinearLayout footlayout;
		/**
		 * flag changes only through setiv, which also swaps the icon.
		 */
		private int flag = 1;//1开始录音,2结束录音,3开始播放,4暂停播放
		/**
		 * Stays true until Submit; while true, clear deletes the recording unless it is already
		 * the attachment.
		 */
		private boolean isdelete = true;
		/**
		 * Starts at -1 because the handler increments before displaying, so the first tick shows
		 * 00 : 00.
		 */
		private int time = -1;
		/**
		 * Read by the timer threads; setting one false ends that thread's loop within a second.
		 */
		private boolean recordisjishi = true,playisjishi = true;
		private Context context;
		public RecordDialog(Context context) {
			super(context,R.style.LoginoutDialog_Menufoot);
			this.context = context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fszy_record_foot);
			// Created on the main thread so timer messages update the label there. what 1 counts
			// recording seconds while a recorder exists; what 2 shows the player position in whole
			// seconds.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case 1:
						if(mRecorder != null){
							time++;
							settime(time);
						}
						break;
					case 2:
						if(mPlayer != null && mPlayer.isPlaying()){
							settime(mPlayer.getCurrentPosition()/1000);
						}
						break;
					}
				}
			};
			initView();
		}
		@Override
		public void dismiss() {//关闭时释放录音和播放资源
			super.dismiss();
			clear();
		}
		private void clear(){
			if(mRecorder != null){
				recordisjishi = false;
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			if(mPlayer != null){
				playisjishi = false;
				if(mPlayer.isPlaying())
					mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			// The fileUrl test keeps a recording that was already attached when the dialog is
			// reopened and cancelled without a new take.
			if(isdelete && !filePath.equals(fileUrl)){
				File file = new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
		}
		private void initView() {
			tv_top = (TextView)findViewById(R.id.fszy_record_tv);
			tv_quxiao = (TextView)findViewById(R.id.fszy_record_quxiao);
			tv_submit = (TextView)findViewById(R.id.fszy_record_submit);
			iv = (ImageView)findViewById(R.id.fszy_record_iv);
			footlayout = (LinearLayout)findViewById(R.id.fszy_record_footlayout);
			setButtonClickListener();
		}

		private void setButtonClickListener() {
			tv_quxiao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes back to the start state and resets time so the next take counts from
					// zero; isdelete is still true, so clear removes this take.
					clear();
					setiv(1);
					footlayout.setVisibility(View.INVISIBLE);
					time = -1;
				}
			});
			tv_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must come before dismiss, because dismiss runs clear, which would otherwise
					// delete the file.
					isdelete = false;//不删除
					saverecord();
					RecordDialog.this.dismiss();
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
					}
				}
			});
		}
		/**
		 * Formats seconds as "mm : ss", adding an hours part when the total minutes exceed 60. For
		 * example, 125 gives "02 : 05", and 3700 gives 61 minutes, so hours 1, minute 1, second
		 * 40: "01 : 01 : 40".
		 */
		private void settime(int time) {
			int hours = 0;
			if(time / 60 > 60)
				hours = time / 60 / 60;
			int minute = time / 60 % 60;
			int second = time % 60;
			StringBuffer timetext = new StringBuffer();
			if(hours > 0){
				if(hours > 9)
					timetext.append(hours+" : ");
				else
					timetext.append("0" + hours +" : ");
			}
			if(minute >= 0){
				if(minute > 9)
					timetext.append(minute+" : ");
				else
					timetext.append("0" + minute +" : ");
			}
			if(second >= 0){
				if(second > 9)
					timetext.append(second);
				else
					timetext.append("0" + second);
			}
			tv_top.setText(timetext.toString());
		}
		private void startrecord(){
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// Each take gets a fresh timestamp name, and filePath tracks it; the THREE_GPP
			// container with the AMR_NB encoder is saved with an .amr suffix.
			recordname =sDateFormat.format(new java.util.Date(System.currentTimeMillis()))+".amr";
			filePath = RECORDPATH + recordname;
			File file = new File(filePath);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mRecorder = new MediaRecorder();
			recordisjishi = true;
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			mRecorder.setOutputFile(filePath);
			// prepare() and start() failures are logged and the recorder is released; the timer
			// and the stop icon then stay off.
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
			// Posts what 1 every second until stoprecord or clear sets recordisjishi false.
			new Thread(){
				public void run() {
					while (recordisjishi) {
						handler.sendEmptyMessage(1);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}		
				};
			}.start();
			// Reached only after a successful start, so flag 2 guarantees stoprecord finds a live
			// recorder.
			setiv(2);
		}
		private void stoprecord(){
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			recordisjishi = false;
			// After stopping, the label shows the play prompt and the cancel/submit footer
			// appears.
			tv_top.setText(getResources().getString(R.string.startplay));
			setiv(3);
			footlayout.setVisibility(View.VISIBLE);
		}
		private void startplay(){
			// A null player means playback starts from the beginning; otherwise it resumes the
			// paused one.
			if(mPlayer == null){
				mPlayer = new MediaPlayer();
				playisjishi = true;
				try {
					mPlayer.setDataSource(filePath);
					//完成
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if(mPlayer.isPlaying())
								mPlayer.stop();
							mPlayer.release();
							mPlayer = null;
							playisjishi = false;
							tv_top.setText(getResources().getString(R.string.startplay));
							setiv(3);
						}
					});
					//出错
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer player, int what,int extra) {
							mPlayer.release();
							mPlayer = null;
							playisjishi = false;
							settime(time);
							setiv(3);
							Toast.makeText(context, "播放出错了，请重试。", Toast.LENGTH_SHORT).show();
							return true;
						}
					});
					//计时
					new Thread(){
						public void run() {
							
							while (playisjishi) {
								handler.sendEmptyMessage(2);
								try {
									sleep(1000);
								} catch (InterruptedException e) {
										e.printStackTrace();
								}
							}		
						};
					}.start();
					try {
						mPlayer.prepare();
					} catch (Exception e1) {
						Log.e("oa-player",e1.toString());
						playisjishi = false;
						mPlayer.release();
						mPlayer = null;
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
		 * Keeps mPlayer alive so the next tap (flag 3) resumes from the paused position.
		 */
		private void pauseplay(){
			mPlayer.pause();
			setiv(3);
		}
		/**
		 * Any type other than 1, 2 or 3 is treated as 4.
		 */
		private void setiv(int type){
			if(type == 1){
				flag = 1;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.luyinstart));
			}else if(type == 2){
				flag = 2;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.luyinstop));
			}else if(type == 3){
				flag = 3;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.start));
			}else{
				flag = 4;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.pause));
			}
		}
	}
	/**
	 * Anchors the dialog at the bottom, and after show stretches its width to the full display
	 * width.
	 */
	public void showRecordDialog(){
		final RecordDialog dialogout = new RecordDialog(this);
		
		Window window = dialogout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.menustyle);
		dialogout.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
		lp.width=display.getWidth();
		dialogout.getWindow().setAttributes(lp);
	}

	/**
	 * Makes the latest recording the attachment: shows its name, hides the photo preview and
	 * enables delete.
	 */
	private void saverecord(){
		if(filePath != null){
			try {
				File file = new File(filePath);
				tv_file.setText(file.getName());
				tv_file.setVisibility(View.VISIBLE);
				iv_photo.setVisibility(View.GONE);
				fileUrl = (filePath);
				btn_deletefile.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}else{
			ToastUtil.toastShort(context, getText(R.string.open_file_failed));
		}
	}

	/**
	 * Title and reason are trimmed here. If reading the attachment throws, formfile stays null and
	 * the request is still sent without a file.
	 */
	private void saveInfo() {
		OtherSQDomain sqdomain = new OtherSQDomain();
		sqdomain.setTitle(bt_edit.getText().toString().trim());
		sqdomain.setReason(sqyy_edit.getText().toString().trim());
		
		FormFile formfile = null; 
		if (!fileUrl.equals("")) {
			File file;
			try {
				file = new File(fileUrl);
				FileInputStream fin = new FileInputStream(fileUrl);
				// The whole file is read into one buffer sized by available() and sent as form
				// field "file" with a generic binary type.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				fin.close();
				formfile = new FormFile(file.getName(), buffer, "file","application/octet-stream");
			} catch (Exception e) {
				System.out.print(e.getMessage());
			}
		}
		sqdomain.setFile(formfile);

		// Stays up until handlerDoPost dismisses it, on both success and failure.
		ProgressDialogUtil.show(context, "正在处理中,请稍候...", false);// 提示
		doPost(sqdomain, ClientPage_Wysq.this);
	}
	
	/**
	 * arg1 starts at 0, so an exception or an empty result both report failure; on success arg1 is
	 * 1 and obj holds the returned string.
	 */
	private void doPost(final OtherSQDomain sqdomain,Activity context) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = handlerDoPost.obtainMessage();
				msg.arg1 = 0;
				String strresult = "";
				try {
					OtherSQBLL sqbll = new OtherSQBLL();
					strresult = sqbll.doSendOtherSQ(sqdomain,access_token);// 提交申请，返回空串表示失败
					if (!strresult.equals("")) {
						msg.arg1 = 1;
						msg.obj = strresult;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerDoPost.sendMessage(msg);
			}
		};
		t.start();	
	}
	
	/**
	 * Created as a field, so it is bound to the main thread and can touch views. On success it
	 * stores a back-load address built from the returned string and asks for confirmation before
	 * leaving. Leaving works as in the footer list button, except that launch extras are never
	 * forwarded.
	 */
	final Handler handlerDoPost = new Handler() {// 提交表单的结果
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(context, "提交失败，请稍候再次尝试！",Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1) {// 提交成功,跳转界面
				
				DcAndroidContext appstart = (DcAndroidContext)context.getApplicationContext();
				appstart.setParam("backloadurl", "http://oa.school.example/zhxy-oa-mobile/" + msg.obj.toString());
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ClientPage_Wysq.this.context)
						.setMessage("提交成功！")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if(btnToList.getVisibility() == View.GONE){
											overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
											finish();
										}else{
											Intent intent = new Intent();							
											DcAndroidContext appstart = (DcAndroidContext)getApplication();
											appstart.setParam("lasturl", getString(R.string.squares_qtsq));
											appstart.setParam("backservice","");
											intent.setClass(ClientPage_Wysq.this, ClientPage.class);
											startActivity(intent);
											overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
											finish();
										}
									}
								});
				alertDialog.show();
			}
			ProgressDialogUtil.dismiss();
		}
	};
	
	/**
	 * arg1 0 closes the activity after a toast. arg1 1 re-reads access_token from the app params,
	 * which the login thread is expected to have refreshed, and records the returned code as
	 * lasturl.
	 */
	final Handler handlerLoginInfo = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Wysq.this, "重登陆失败，请稍候重试！", Toast.LENGTH_SHORT).show();
				finish();
			}

			if (msg.arg1 == 1) {
				String code = msg.obj.toString();
				DcAndroidContext appstart = (DcAndroidContext)getApplication();
				access_token = appstart.getParam("access_token").toString();
				appstart.setParam("lasturl", code);
				appstart.setParam("backservice","");
			}
		}
	};
}
