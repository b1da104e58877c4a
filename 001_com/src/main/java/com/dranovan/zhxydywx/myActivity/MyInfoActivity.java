/*
 * Profile screen of the logged-in user. It shows the locally saved profile on every resume,
 * refreshes it from the server once on create in a background thread, and lets the user open edit
 * pages or replace the head picture from the camera or gallery. Network work runs on plain threads
 * that report through two handlers, with arg1 1 for success and 0 for failure, and on success the
 * handlers redraw from the database. Pending handler messages are cleared in onDestroy so no
 * result reaches a finished screen.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.ClientMyModisignActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.domain.MyInfoDomain;

/**
 * 我 - 个人资料：查看资料，修改各项(MyInfoModifActivity)，更换头像
 */
public class MyInfoActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the camera result from the gallery result.
	 */
	private static final int PHOTOCODE = 1;// 拍照
	private static final int IMGCODE = 2;// 相册

	private ImageView iv_head;
	private TextView tv_nickname, tv_sign, tv_username1, tv_usertype, tv_schname, tv_email, tv_phone,
			tv_phone2, tv_phone3;
	private View rlyt_phone2, rlyt_phone3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen by SkinManager rather than a fixed layout id, so every view id
		// looked up below must exist in each skin's layout.
		setContentView(SkinManager.getResource(this));
		// Registered with CompleteQuit here and removed again in onDestroy.
		CompleteQuit.getInstance().addActivity(this);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_username1 = (TextView) findViewById(R.id.tv_username1);
		tv_usertype = (TextView) findViewById(R.id.tv_usertype);
		tv_schname = (TextView) findViewById(R.id.tv_schname);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
		tv_phone3 = (TextView) findViewById(R.id.tv_phone3);
		rlyt_phone2 = findViewById(R.id.rlyt_phone2);
		rlyt_phone3 = findViewById(R.id.rlyt_phone3);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		findViewById(R.id.rlyt_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHeadMenu();
			}
		});
		// Each setModif row opens MyInfoModifActivity with its own type string; the signature row
		// instead opens its own screen.
		setModif(R.id.rlyt_nickname, "nickname");
		findViewById(R.id.rlyt_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoActivity.this, ClientMyModisignActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		setModif(R.id.rlyt_username1, "username");
		setModif(R.id.rlyt_email, "email");
		setModif(R.id.rlyt_phone, "phone");
		setModif(R.id.rlyt_phone2, "phone2");
		setModif(R.id.rlyt_phone3, "phone3");

		// Started after the listeners are set; onResume, which runs next, fills the screen from
		// the database while this request is still running.
		getInfoByHttp();
	}

	private void setModif(int id, final String type) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoActivity.this, MyInfoModifActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	/**
	 * 显示本地保存的个人资料
	 */
	private void bindDBData() {
		MyInfoDomain mydomain = new MyInfoBll(this).getInfoByDB();
		// With no saved profile, only the name kept in the application context is shown and both
		// extra phone rows are hidden.
		if (mydomain == null) {
			DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
			Object name = dcAndroidContext.getParam("name");
			tv_nickname.setText(name == null ? "" : name.toString());
			rlyt_phone2.setVisibility(View.GONE);
			rlyt_phone3.setVisibility(View.GONE);
			return;
		}
		tv_nickname.setText(mydomain.getName());
		tv_sign.setText(mydomain.getSign());
		tv_username1.setText(mydomain.getRealname());
		tv_usertype.setText(mydomain.getUserTypeName());
		tv_schname.setText(mydomain.getOrgName());
		tv_email.setText(mydomain.getEmail());
		tv_phone.setText(mydomain.getMobile());
		tv_phone2.setText(mydomain.getMobile2());
		tv_phone3.setText(mydomain.getMobile3());
		// flag: 可设置的短信接收号码个数
		rlyt_phone2.setVisibility(mydomain.getFlag() > 1 ? View.VISIBLE : View.GONE);
		rlyt_phone3.setVisibility(mydomain.getFlag() > 2 ? View.VISIBLE : View.GONE);
		// With no stored icon, the current picture in iv_head is left as it is.
		if (mydomain.getIcondata() != null) {
			iv_head.setImageBitmap(ImageUtil.stringtoSmailBitmap80(mydomain.getIcondata()));
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views.
	 */
	final Handler handlerGetInfo = new Handler() {
		public void handleMessage(Message msg) {
			// On failure nothing changes, so the cached profile shown in onResume stays on screen.
			if (msg.arg1 == 1) {
				bindDBData();
			}
		}
	};

	private void getInfoByHttp() {
		new Thread() {
			public void run() {
				Message message = handlerGetInfo.obtainMessage();
				// Starts as failure so that an exception or a null result both report 0.
				message.arg1 = 0;
				try {
					// The screen is then refilled from the database, not from the returned object.
					if (new MyInfoBll(MyInfoActivity.this).getInfoByHttp() != null) {
						message.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on every path, including after an exception.
				handlerGetInfo.sendMessage(message);
			}
		}.start();
	}

	private void showHeadMenu() {
		new AlertDialog.Builder(this).setTitle("更换头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the camera, item 1 the gallery.
						if (which == 0) {
							// Without an output address the camera returns only a small bitmap in
							// the "data" extra, which onActivityResult reads.
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTOCODE);
						} else {
							Intent in = new Intent(Intent.ACTION_PICK);
							in.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(in, IMGCODE);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results end here without a message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == PHOTOCODE && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == IMGCODE && data.getData() != null) {
			bitmap = ImageUtil.fromPickedImage(this, data.getData());
		}
		// Also reached for an unknown request code, since bitmap stays null.
		if (bitmap == null) {
			Toast.makeText(this, "读取图片失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The bitmap is compressed into bytes before upload.
		uploadHead(ImageUtil.getStrByCompressImage(bitmap));
	}

	final Handler handlerHead = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes on success and failure alike.
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 1) {
				Toast.makeText(MyInfoActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
				bindDBData();
			} else {
				Toast.makeText(MyInfoActivity.this, "头像修改失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void uploadHead(final byte[] imgdata) {
		// Dismissed by handlerHead when the upload thread reports back.
		ProgressDialogUtil.show(this, "正在上传头像,请稍候...", false);
		new Thread() {
			public void run() {
				Message message = handlerHead.obtainMessage();
				message.arg1 = 0;
				try {
					DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
					// If identityId is missing, toString throws, the catch below logs it, and the
					// upload reports failure.
					String id = dcAndroidContext.getParam("identityId").toString();
					// The file name is the current time in milliseconds plus .jpg, for example
					// 1234567890123.jpg.
					if (new MyInfoBll(MyInfoActivity.this).doModifHeadImg(System.currentTimeMillis() + ".jpg", id,
							imgdata)) {
						message.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerHead.sendMessage(message);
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
		// Drops pending results so a late thread cannot redraw or toast on a destroyed screen.
		handlerGetInfo.removeCallbacksAndMessages(null);
		handlerHead.removeCallbacksAndMessages(null);
		CompleteQuit.getInstance().removeActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从修改页面返回时刷新
		bindDBData();
		// BaiduStat.onResume and onPause are called as a pair in the matching lifecycle steps.
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
