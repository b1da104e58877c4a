/*
 * Shows a preview of a picture file, whose path comes in the "filepath" extra, and lets the user
 * either send it back or leave. Tapping the image sends message 1 to the static caozuohandler,
 * which toggles the top bar. Pressing submit notifies two other screens through their static
 * handlers and then finishes. ClientPictureChoiceActivity gets an empty message 3, and
 * ChoiceFileDialog gets message 1 with the file path. The activity registers with CompleteQuit on
 * create and removes itself on destroy.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywxoa.view.ChoiceFileDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 客户端选择图片的预览页面
 */
public class ClientChoicePicShowActivity extends Activity {
    private String filepath;
    private ImageView mPager;
    private DisplayImageOptions options;
    private RelativeLayout friendcircle_image_top;
    /**
     * This static handler is reassigned at the end of every onCreate, so it belongs to the most
     * recently created instance. It is only assigned after the click listener that uses it is set.
     */
    public static Handler caozuohandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.showpicandsubmit);
        CompleteQuit.getInstance().addActivity(this);

        //获取传入参数
        Bundle bundelBrower = getIntent().getExtras();
        // If the extra is missing, filepath stays null. If the extra is present but null, it
        // becomes "".
        if (bundelBrower != null && bundelBrower.containsKey("filepath")) {
            filepath = bundelBrower.getString("filepath");
            if (filepath == null) {
                filepath = "";
            }
        }
        friendcircle_image_top = (RelativeLayout) this.findViewById(R.id.friendcircle_image_top);
        friendcircle_image_top.setVisibility(View.VISIBLE);
        //展示照片
        mPager = (ImageView) findViewById(R.id.pager);

        // Images are cached in memory and on disc. RGB_565 uses two bytes per pixel, and EXIF
        // orientation is applied. The Handler is created on the main thread, so loading callbacks
        // are posted there.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).delayBeforeLoading(10)
                .cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .considerExifParams(true).handler(new Handler()).build();

        // Only a finished load with a non-null bitmap updates the view. Start, cancel and failure
        // are ignored.
        ImageLoader.getInstance().loadImage("file://" + filepath, options, new ImageLoadingListener() {

            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    mPager.setImageBitmap(loadedImage);
                }
            }

            public void onLoadingStarted(String imageUri, View view) {
            }

            public void onLoadingCancelled(String imageUri, View view) {
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
        });
        //点击图片切换顶部栏的显示
        mPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                caozuohandler.sendEmptyMessage(1);
            }
        });
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backActivity();
            }
        });
        Button btn_submit = (Button) findViewById(R.id.submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getData creates the bundle that carries the path to ChoiceFileDialog.
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("filepath", filepath);
                // Each send has its own try, so if one handler is not set, the other send and
                // finish() still run.
                try {
                    //发送到调用图片选择的选择窗口
                    ClientPictureChoiceActivity.handler.sendEmptyMessage(3);
                } catch (Exception ex) {
                }
                try {
                    //发送到网页触发的图片选择公共窗口
                    ChoiceFileDialog.setfilepathhandler.sendMessage(msg);
                } catch (Exception ex) {
                }
                finish();

            }
        });
        caozuohandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Message 1 is the only one handled. It flips the top bar between visible and
                // gone.
                if (msg.what == 1) {
                    if (friendcircle_image_top.getVisibility() == View.GONE) {
                        friendcircle_image_top
                                .setVisibility(View.VISIBLE);
                    } else {
                        friendcircle_image_top
                                .setVisibility(View.GONE);
                    }
                }

            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same close path as the back button. Returning false leaves the key
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
        }
        return false;
    }

    public void backActivity() {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CompleteQuit.getInstance().removeActivity(this);
    }
}
