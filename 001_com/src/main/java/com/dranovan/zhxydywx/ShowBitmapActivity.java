/*
 * Shows one full-screen zoomable image, taken from a stored push message, a group message or a
 * file path depending on the "type" extra. The image view stays hidden until a bitmap is set, and
 * its visibility then serves as the success flag: if it is still hidden, the user sees a toast and
 * the screen closes. When an image loads, a button rotates it by 90 degrees. The activity
 * registers with CompleteQuit when it starts, and leaves it and recycles the bitmap when it is
 * destroyed.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.TouchImageView;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.Message_GroupBll;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_GroupDomain;

/**
 * 显示图片
 */
public class ShowBitmapActivity extends Activity {
	private TouchImageView iv;
	private Bitmap bitmap = null;
	private int xz = 0;// 旋转角度
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_bitmap);
		// 加入Activity容器
		CompleteQuit.getInstance().addActivity(this);

		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		iv = (TouchImageView) findViewById(R.id.show_bitmap_iv);
		// Sized to the screen width and to the screen height minus 80 pixels.
		iv.initImageView(dm.widthPixels, dm.heightPixels - 80);
		iv.setVisibility(View.GONE);

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		Intent in = getIntent();
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowBitmapActivity.this.finish();
			}
		});
		// 当前展示类型
		String type = in.getStringExtra("type");
		try {
			// A missing "type" extra makes equals throw, and the outer catch turns that into a
			// toast and finish().
			if (type.equals("1")) {
				// 根据传递id来显示图片 本地加载
				long ItemID = in.getLongExtra("ItemID", 0);
				long ItemSender = in.getLongExtra("ItemSender", 0);
				long ItemReceiver = in.getLongExtra("ItemReceiver", 0);
				String ItemCreateTime = in.getStringExtra("ItemCreateTime");
				PushBll pushBll = new PushBll(this);
				MessagePushDomain msg = pushBll.getUserMessagesByID(ItemID,
						ItemReceiver, ItemSender, ItemCreateTime);
				// If no message matches by id, it is looked up again by add time. If both lookups
				// fail, getSenddata throws on null and the outer catch handles it.
				if (msg == null) {
					msg = pushBll.getUserMessagesByaddtime(ItemID, ItemReceiver,
							ItemSender, ItemCreateTime);// 通过添加时间来查找
				}
				bitmap = ImageUtil.stringtoBitmap(msg
						.getSenddata());
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
			}
			if (type.equals("2")) {
				// 根据群组id和添加时间来显示图片
				Message_GroupBll msggroupbll = new Message_GroupBll(
						this);
				String addtime = in.getStringExtra("ItemCreateTime");
				String groupid = in.getStringExtra("groupid");
				Message_GroupDomain msggroupdomain = msggroupbll
						.getUserMessagesByChatID(groupid, addtime);
				// When there is no group message or no data, the view stays hidden and the
				// visibility check after the try closes the screen.
				if (msggroupdomain != null) {
					if (msggroupdomain.getSenddata() != null) {
						bitmap = ImageUtil.stringtoBitmap(msggroupdomain
								.getSenddata());
						iv.setImageBitmap(bitmap);
						iv.setVisibility(View.VISIBLE);
					}
				}
			}
			if (type.equals("3")) {

				// 根据传递图片路径来显示
				String path = in.getStringExtra("imgpath");
				try {
					bitmap = BitmapFactory.decodeFile(path);
					iv.setImageBitmap(bitmap);
					iv.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					Toast.makeText(ShowBitmapActivity.this,
							"图片加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					this.finish();
				}

			}

		} catch (Exception ex) {
			System.out.println("图片展示加载失败 ：" + ex.getMessage());
			Toast.makeText(ShowBitmapActivity.this, "图片加载失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		// This also covers any type value other than 1, 2 or 3, since none of the branches shows
		// the view.
		if(iv.getVisibility()!=View.VISIBLE){
			Toast.makeText(ShowBitmapActivity.this, "图片加载失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			RelativeLayout btn_xz = (RelativeLayout) findViewById(R.id.btn_xz);
			btn_xz.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (null != bitmap) {
						// The rotated bitmap replaces the field, so later rotations build on it
						// and onDestroy recycles the latest one.
						bitmap = ImageUtil.adjustPhotoRotation90(bitmap);
						iv.setImageBitmap(bitmap);
					}
		
				}
			});
		}
	}

	/** 摧毁时释放容器中Activity */
	protected void onDestroy(){
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

}
