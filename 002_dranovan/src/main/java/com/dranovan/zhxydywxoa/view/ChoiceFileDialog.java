/*
 * Displays a bottom-anchored, full-width sheet offering camera, picture, voice recording, file and
 * cancel. It returns any chosen path to its caller as a "path" extra with result code REQUEST_FILE
 * (1). A path can arrive in two ways: through onActivityResult from the file chooser or recorder,
 * or through the static setfilepathhandler. A non-empty path sets the result and closes the sheet
 * with a slide-down animation. onCreate also creates the file, image and recording folders when
 * they are absent.
 */
package com.dranovan.zhxydywxoa.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywxoa.ClientNewFileChoiceActivity;
import com.dranovan.zhxydywxoa.ClientPictureChoiceActivity;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.UseCameraActivity;
import com.dranovan.android.base.consts.ApplicationGlobal;

import java.io.File;

public class ChoiceFileDialog extends Activity {
	private Context context;
	/**
	 * REQUEST_FILE also serves as the result code for every path sent back, whatever its source.
	 */
	private static final int REQUEST_FILE = 1;
	private static final int REQUEST_PIC = 2;
	private static final int REQUEST_CAMERA = 3;
	private static final int REQUEST_RECORD = 4;
	private LinearLayout ll_camera;
	private LinearLayout ll_pic;
	private LinearLayout ll_voice;
	private LinearLayout ll_file;
	private LinearLayout ll_cancel;
	private View.OnClickListener ocl;
	private String filePath;
	private String strCameraFilePath="";
	/**
	 * Static, so other screens can post a Message whose data Bundle holds "filepath". It is
	 * replaced on each onCreate and acts on the most recently created instance.
	 */
	public static Handler setfilepathhandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_choicefile);
		context=this;
		WindowManager m = getWindowManager();
		Window window = ChoiceFileDialog.this.getWindow();
		// The window dims what lies behind it to 0.7, sits at the bottom and is stretched to the
		// display width before the attributes are applied.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.alpha=1.0f;    //设置本身透明度
        p.dimAmount=0.7f; 
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.menustyle);  //添加动画
		Display display = m.getDefaultDisplay();
		p.width = display.getWidth();
		window.setAttributes(p);
		setfilepathhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String filepath=msg.getData().getString("filepath");
				filePath=filepath;
				// A null or empty path is ignored and the sheet stays open.
				if(filePath!=null&&!filePath.equals(""))
				{
					Intent in = new Intent();
					in.putExtra("path", filePath);
					setResult(REQUEST_FILE, in);
					backActivity();
				}

			}
		};
		// The folders are created before the click handlers are wired.
		initFile();
		init();
		
	}
	private void init()
	{
		ll_camera=(LinearLayout)findViewById(R.id.alert_choicefile_camera);
		ll_pic=(LinearLayout)findViewById(R.id.alert_choicefile_pic);
		ll_voice=(LinearLayout)findViewById(R.id.alert_choicefile_voice);
		ll_file=(LinearLayout)findViewById(R.id.alert_choicefile_file);
		ll_cancel=(LinearLayout)findViewById(R.id.alert_choicefile_cancel);
		
		ocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Camera and picture screens are started without a request code, so
				// onActivityResult never receives their results here. A path from them can only
				// come back through setfilepathhandler.
				case R.id.alert_choicefile_camera:
					Intent intent = new Intent(context,UseCameraActivity.class);
					context.startActivity(intent);
					break;
				case R.id.alert_choicefile_pic:
					Intent in = new Intent(context, ClientPictureChoiceActivity.class);
					context.startActivity(in);
					break;
				case R.id.alert_choicefile_voice:
					showRecordDialog();
					break;
				case R.id.alert_choicefile_file:
					Intent fileChooserIntent = new Intent(context,ClientNewFileChoiceActivity.class);
					// The file chooser is opened only when external storage is mounted. Otherwise
					// a toast is shown and the sheet stays open.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						((Activity) context).startActivityForResult(fileChooserIntent, REQUEST_FILE);
					}
					else
					{
						ToastUtil.toastShort(context, context.getResources().getString(R.string.sdcard_unmonted_hint));
					}
					
					break;
				case R.id.alert_choicefile_cancel:
					backActivity();
					break;
				default:
					break;
				}
				
			}
		};
		ll_camera.setOnClickListener(ocl);
		ll_pic.setOnClickListener(ocl);
		ll_voice.setOnClickListener(ocl);
		ll_file.setOnClickListener(ocl);
		ll_cancel.setOnClickListener(ocl);
		
	}
	/**
	 * File.mkdir creates only the last path level and returns false rather than throwing when it
	 * cannot.
	 */
	private void initFile(){
		File directory = new File(ApplicationGlobal.FILE_DIR);
		File imagepath = new File(ApplicationGlobal.IMGPATH);
		File soundpath=new File(ApplicationGlobal.RECORDPATH);
		if(! directory.exists()) 
		{
			directory.mkdir();
		}
		if(! imagepath.exists()) 
		{
			imagepath.mkdir();
		}
		if(!soundpath.exists())
		{
			soundpath.mkdir();
		}
	
	}
	/**
	 * Every exit path closes through here, so the slide-down animation runs after finish.
	 */
	public void backActivity()
	{
		finish();
		overridePendingTransition(R.anim.slide_down_in,R.anim.slide_down_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_FILE:
			// A chooser that returns no data clears filePath and leaves the sheet open.
			if (data != null) {
				filePath = data.getStringExtra("file_chooser");
				Intent in = new Intent();
				in.putExtra("path", filePath);
				setResult(REQUEST_FILE, in);
				backActivity();
			} else {
				filePath = "";
			}
			break;
		case REQUEST_CAMERA:
			// A result code of 0 (RESULT_CANCELED) or an empty camera path leaves the sheet open.
			if(resultCode!=0&&strCameraFilePath!=null&&!strCameraFilePath.equals("")){
				Intent in = new Intent();
				in.putExtra("path", strCameraFilePath);
				setResult(REQUEST_FILE, in);
				backActivity();
			}
			break;
		case REQUEST_RECORD:
			// The recorder must finish with result code 1 and a "path" extra. Anything else clears
			// filePath.
			if (data != null&&resultCode == REQUEST_FILE) {
				filePath = data.getStringExtra("path");
				
				Intent in = new Intent();
				in.putExtra("path", filePath);
				setResult(REQUEST_FILE, in);
				backActivity();
			} else {
				filePath = "";
			}

			break;
		default:
			break;
		}
	}

	public void showRecordDialog() {
		Intent in = new Intent(context, RecordDialog.class);
		startActivityForResult(in, REQUEST_RECORD);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The method returns false for every key, so events are never consumed and default
		// handling still runs after back closes the sheet.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backActivity();
		}
		return false;
	}
}
