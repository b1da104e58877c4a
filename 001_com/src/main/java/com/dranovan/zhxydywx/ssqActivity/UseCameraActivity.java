/*
 * Takes one photo with the system camera and returns its file name to
 * SsqPictureChoiceActivity.handler as a what 6 message. It then closes. The photo is saved as a
 * timestamp-named JPEG under zhxy/picture on external storage. The target path is kept in the
 * saved instance state. If the activity is re-created while the camera is open, it reports the
 * file if it exists instead of opening the camera again.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UseCameraActivity extends Activity {

	/**
	 * Request code that onActivityResult uses to recognise the camera result.
	 */
	public static final int GET_IMAGE_REQ = 5000;
	public static final String IMAGEFILEPATH = "ImageFilePath";
	public static final String IMAGE_PATH = "filepath";
	/**
	 * Points to the most recently created instance; onActivityResult closes the activity through
	 * it.
	 */
	static Activity mContext;
	private String strImageFilePath = "";
	private String strImageFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created instance: report the photo if the camera already wrote it, and skip launching
		// the camera a second time.
		if(savedInstanceState!=null){
			try{
				strImageFilePath = savedInstanceState.getString(IMAGEFILEPATH);
				if(strImageFilePath!=null&&!strImageFilePath.equals("")){
					File mFile = new File(strImageFilePath);
					strImageFileName = mFile.getName();
					if(mFile.exists()){
						Message msg = new Message();
						msg.what = 6;
						msg.getData().putString("filename", strImageFileName);
						SsqPictureChoiceActivity.handler.sendMessage(msg);
						finish();
					}
				}	
			}catch(Exception e){
			}
		}
		mContext = this;
		if (savedInstanceState == null) {
			initialUI();
		}
	}	
	public void initialUI() {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		Date mDate = new Date(System.currentTimeMillis());
		// Pattern yyyyMMddHHmmss gives a 14-digit name plus ".jpg", so photos taken in different
		// seconds get different files.
		strImageFileName = sdf1.format(mDate) + ".jpg";
		strImageFilePath = Environment.getExternalStorageDirectory()
				.getPath() + "/zhxy/picture/" + strImageFileName;
		File out = new File(strImageFilePath);
		showCamera(out);
		
	}
	private void showCamera(File out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file, so the result
		// intent is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		startActivityForResult(intent, GET_IMAGE_REQ);		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful capture is reported; cancel or error just closes the activity.
		if (GET_IMAGE_REQ == requestCode && resultCode == RESULT_OK) {
			Message msg = new Message();
			msg.what = 6;
			msg.getData().putString("filename", strImageFileName);
			SsqPictureChoiceActivity.handler.sendMessage(msg);
			UseCameraActivity.mContext.finish();
		} else {
			UseCameraActivity.mContext.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saves the target path so a re-created onCreate can find the photo.
		outState.putString(IMAGEFILEPATH, strImageFilePath+"");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	
	}
}
