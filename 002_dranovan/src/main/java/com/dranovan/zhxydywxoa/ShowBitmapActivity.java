/*
 * Shows one image file, whose path comes from the "imgpath" extra, in a touch-enabled image view
 * that fills the screen. If decoding throws, it shows a failure toast and closes itself.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.TouchImageView;

public class ShowBitmapActivity extends Activity{
	/**外层布局*/
	private LinearLayout layout;
	/**图片控件*/
	private TouchImageView iv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_bitmap);
		CompleteQuit.getInstance().addActivity(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		iv = (TouchImageView)findViewById(R.id.show_bitmap_iv);
		// The view area is the screen width and the screen height minus 80 pixels.
		iv.initImageView(dm.widthPixels, dm.heightPixels - 80);
		// Hidden until a bitmap has been set, so its visibility shows whether loading got that
		// far.
		iv.setVisibility(View.GONE);
		layout = (LinearLayout)findViewById(R.id.show_bitmap_layout);
		/**获取图片路径**/
		String imgpath = getIntent().getStringExtra("imgpath");
		/**加载图片**/
        try {
			Bitmap img = BitmapFactory.decodeFile(imgpath);
	        iv.setImageBitmap(img);
	        iv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Toast.makeText(ShowBitmapActivity.this, "图片加载失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
			ShowBitmapActivity.this.finish();
		}
		// Still hidden means the exception stopped the try block before setVisibility, so the
		// screen shows the failure toast and closes.
		if(iv.getVisibility() != View.VISIBLE){
			Toast.makeText(ShowBitmapActivity.this, "图片加载失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
			ShowBitmapActivity.this.finish();		
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from CompleteQuit, pairing with addActivity in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}
	
}
