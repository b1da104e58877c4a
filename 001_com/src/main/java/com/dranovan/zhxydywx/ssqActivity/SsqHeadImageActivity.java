/*
 * Lets the user replace the cover background with a camera shot or a gallery pick, then uploads
 * it. Each button starts a system activity under its own request code. onActivityResult turns the
 * returned data into a Bitmap and compresses it to bytes with ImageUtil, and saveHeadImage uploads
 * those bytes on a worker thread. The worker posts the boolean outcome as arg1 to handlerSave.
 * handlerSave runs on the main thread, dismisses the progress dialog, and on success notifies
 * SsqMainActivity.caozuohandler with what=6 and closes the screen.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.SSQ_HeadImageBll;

/**
 * 师生圈 - 更换封面背景图(拍照或相册)
 */
public class SsqHeadImageActivity extends Activity {
	/**
	 * Request codes checked in onActivityResult; they only need to differ from each other.
	 */
	private static final int PHOTOCODE = 1;// 拍照
	private static final int IMGCODE = 2;// 相册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		findViewById(R.id.btnToPz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No output Uri is supplied, so the camera returns a small bitmap in the "data"
				// extra rather than writing a file.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTOCODE);
			}
		});
		findViewById(R.id.btnToSjxc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_PICK);
				in.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(in, IMGCODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick, or a result with no Intent, ends here without any message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == PHOTOCODE && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == IMGCODE && data.getData() != null) {
			bitmap = ImageUtil.fromPickedImage(this, data.getData());
		}
		// Also reached for an unknown request code, or when the expected extras or Uri are
		// missing.
		if (bitmap == null) {
			ToastUtil.toastShort(this, "读取图片失败！");
			return;
		}
		saveHeadImage(ImageUtil.getStrByCompressImage(bitmap));
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * the dialog and toasts may be touched.
	 */
	final Handler handlerSave = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 1) {
				ToastUtil.toastShort(SsqHeadImageActivity.this, "背景更换成功");
				// 师生圈首页重新读取背景图
				if (SsqMainActivity.caozuohandler != null) {
					SsqMainActivity.caozuohandler.sendEmptyMessage(6);
				}
				backActivity();
			} else {
				ToastUtil.toastShort(SsqHeadImageActivity.this, "背景更换失败，请稍后重试");
			}
		}
	};

	private void saveHeadImage(final byte[] imgdata) {
		ProgressDialogUtil.show(this, "正在上传,请稍候...", false);
		new Thread() {
			public void run() {
				Message message = handlerSave.obtainMessage();
				// The file name is the current time in milliseconds plus ".jpg". arg1 is 1 on
				// success and 0 otherwise.
				message.arg1 = new SSQ_HeadImageBll(SsqHeadImageActivity.this)
						.doSaveHeadImage(System.currentTimeMillis() + ".jpg", imgdata) ? 1 : 0;
				handlerSave.sendMessage(message);
			}
		}.start();
	}

	private void backActivity() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any upload result still queued, so it is not handled after the activity is gone.
		handlerSave.removeCallbacksAndMessages(null);
		CompleteQuit.getInstance().removeActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
