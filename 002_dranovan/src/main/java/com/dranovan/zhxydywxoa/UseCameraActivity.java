/*
 * Takes a photo with the system camera into a timestamped file under ApplicationGlobal.IMGPATH,
 * then hands the file path on. With type "1" the path goes to PictureChoiceActivity's handler as a
 * Message; otherwise ClientChoicePicShowActivity opens with the path under IMAGE_PATH. In both
 * cases this activity then finishes. The file path and type are saved in instance state, so if the
 * activity is recreated while the camera is open, an existing file is handed on straight away and
 * no new capture starts.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.dranovan.android.base.consts.ApplicationGlobal;
import com.dranovan.zhxydywxoa.photos.PictureChoiceActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调用系统拍照
 */
public class UseCameraActivity extends Activity {

    /*
     * 标识,用于生成获取图片拍照intent的返回码
     */
    public final static int GET_IMAGE_REQ = 5000;
    /**
     * Target file of the current capture, created in initialUI and saved across recreation.
     */
    private String strImageFilePath = "";
    public final static String IMAGE_PATH = "filepath";
    private String strType = "";

    /**
     * Static handle on the latest instance, used by onActivityResult to start the next screen and
     * to finish.
     */
    static Activity mContext;

    public final static String IMAGEFILEPATH = "ImageFilePath";
    public final static String FORMTYPE = "FormType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundelBrower = getIntent().getExtras();
        if (bundelBrower != null) {
            if (bundelBrower.containsKey("type")) {
                strType = bundelBrower.getString("type");
            }
        }

        // Recreation path: if the saved file already exists, the photo is routed exactly as in
        // onActivityResult; any exception is swallowed.
        if (savedInstanceState != null) {
            try {
                strImageFilePath = savedInstanceState.getString(IMAGEFILEPATH);
                strType = savedInstanceState.getString(FORMTYPE);

                if (strImageFilePath != null && !strImageFilePath.equals("") ) {
                    File mFile= new File(strImageFilePath);
                    if (mFile.exists()) {
                        if (strType.equals("1")) {
                            callPictureChoiceCheck(strImageFilePath);
                        } else {
                            Intent in = new Intent(this, ClientChoicePicShowActivity.class);
                            in.putExtra(IMAGE_PATH, strImageFilePath);
                            startActivity(in);
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Makes sure FILE_DIR and IMGPATH exist before the camera is asked to write into IMGPATH.
        initFile();
        mContext = this;

        // Only a fresh start launches the camera; a recreated instance waits for the pending
        // result.
        if (savedInstanceState == null) {
            initialUI();
        }
    }

    private void initFile()
    {
        try {
            File directory = new File(ApplicationGlobal.FILE_DIR);
            File imagepath = new File(ApplicationGlobal.IMGPATH);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (!imagepath.exists()) {
                imagepath.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    private void callPictureChoiceCheck(String filepath)
    {
        try {
            // The path travels in the message data under IMAGE_PATH; the activity finishes whether
            // or not sending succeeds.
            Message msg = new Message();
            msg.what = 6;
            msg.getData().putString(IMAGE_PATH, filepath);
            PictureChoiceActivity.handler.sendMessage(msg);
        } catch (Exception e) {

        }
        finish();
    }

    public void initialUI(){
        // The file name is the current time from year to second plus ".jpg", so names sort by
        // capture time.
        String imgname = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".jpg";
        strImageFilePath = ApplicationGlobal.IMGPATH + imgname;

        File out = new File(strImageFilePath);
        showCamera(out);
    }

    private void showCamera(File out){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
        // reads the path rather than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(out));

        startActivityForResult(intent, GET_IMAGE_REQ);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for this request is routed onward; cancelling or any other
        // result just closes the screen.
        if (GET_IMAGE_REQ == requestCode && resultCode == Activity.RESULT_OK) {
            if (strType.equals("1")) {
                callPictureChoiceCheck(strImageFilePath);
            } else {
                Intent in = new Intent(mContext, ClientChoicePicShowActivity.class);
                in.putExtra(IMAGE_PATH, strImageFilePath);
                startActivity(in);
                mContext.finish();
            }
        } else {
            mContext.finish();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Appending "" stores a null path as the text "null", which fails the exists check on
        // restore.
        outState.putString(IMAGEFILEPATH, strImageFilePath + "");
        outState.putString(FORMTYPE, strType);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
