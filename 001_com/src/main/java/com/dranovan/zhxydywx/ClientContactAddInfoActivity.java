/*
 * Shows a contact's profile from the launching intent's extras and lets the user either send a
 * friend request or accept or reject an incoming one, chosen by the "type" extra. onCreate copies
 * the extras into fields and views, then decides which buttons and layouts are visible. Each
 * button click shows a blocking progress dialog and starts a worker thread that calls ContactBll.
 * The thread returns the integer result through a Handler, which runs on the main thread, closes
 * the dialog and maps the code to a toast. The activity registers with CompleteQuit on create and
 * unregisters on destroy.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ContactBll;

/**
 * 添加联系人
 */
public class ClientContactAddInfoActivity extends Activity {
	private RelativeLayout btnBack;
	private RadioButton rbtn_addfriend1;
	private RadioButton rbtn_addfriend2;
	private ImageView imgHead;
	private TextView txtNickName;
	private TextView txtSign;
	private TextView txtSchName;
	private TextView txtauthInfo;
	private EditText txtValue;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	/**
	 * Set from the "userID" extra and sent with both the add call and the accept/reject call. It
	 * stays null when the extra is absent, because finish() only schedules closing and onCreate
	 * keeps running.
	 */
	private String userid;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * 默认是request请求，其他值为处理请求
	 */
	private String type = "request";
	private String authType;
	/**
	 * An empty default matches none of the statuses "2" to "5", so the action buttons stay visible
	 * unless the extra supplies one of those values.
	 */
	private String relationStatus = "";

	/**
	 * arg1 carries the code from ContactBll.doAddContact. The value -1 is preset by doAddContact
	 * and survives only if the call throws, so it falls to the default failure toast.
	 */
	final Handler doAddContacthandler = new Handler() {// 添加联系人
		public void handleMessage(Message msg) {
			// Dismissed before the switch so that the dialog opened by the click listener closes
			// for every result code, including unknown ones.
			ProgressDialogUtil.dismiss();
			switch (msg.arg1) {
			case 0:// 失败
				Toast.makeText(ClientContactAddInfoActivity.this, "请求失败,请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:// 已经发送过请求了
				Toast.makeText(ClientContactAddInfoActivity.this,
						"您的好友请求已发送,请勿重复操作！", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 已经是好友
				Toast.makeText(ClientContactAddInfoActivity.this, "你们已经是好友了！",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 拒绝任何人添加
				Toast.makeText(ClientContactAddInfoActivity.this,
						"该用户拒绝任何人添加好友！", Toast.LENGTH_SHORT).show();
				break;
			// Also sets "isgetcontact" to "1" in the application context, as the accept branch
			// below does.
			case 4:// 成功
				((DcAndroidContext) getApplication()).setParam("isgetcontact",
						"1");
				Toast.makeText(ClientContactAddInfoActivity.this, "成功添加好友！",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:// 不能添加自己
				Toast.makeText(ClientContactAddInfoActivity.this, "您不能添加自己到通讯录！",
						Toast.LENGTH_SHORT).show();
				break;
			case 6: // 好友请求已发送
				Toast.makeText(ClientContactAddInfoActivity.this, "您的好友请求已发送！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(ClientContactAddInfoActivity.this, "请求失败,请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * 处理通讯录是否同意
	 */
	final Handler doProcContacthandler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			// A thrown exception leaves the preset arg1 of 0, so it ends up here. Any code other
			// than 0 or 1 shows nothing beyond closing the dialog.
			if (msg.arg1 == 0) {
				Toast.makeText(ClientContactAddInfoActivity.this, "失败,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			if (msg.arg1 == 1) {
				// obj is always the flag string set before the worker call, "0" for accept and "1"
				// for reject, so it is not null here.
				if (msg.obj.toString().equals("0")) {
					((DcAndroidContext) getApplication()).setParam(
							"isgetcontact", "1");
					Toast.makeText(ClientContactAddInfoActivity.this,
							"已接受请求,添加好友成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(ClientContactAddInfoActivity.this,
							"拒绝该好友请求成功！", Toast.LENGTH_SHORT).show();
					finish();
				}
				// finish() does not return early, so these lines still run and hide both buttons
				// while the activity closes.
				rbtn_addfriend1.setVisibility(View.GONE);
				rbtn_addfriend2.setVisibility(View.GONE);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout resource comes from SkinManager rather than a fixed R.layout id.
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		rbtn_addfriend1 = (RadioButton) findViewById(R.id.rbtn_addfriend1);
		rbtn_addfriend2 = (RadioButton) findViewById(R.id.rbtn_addfriend2);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		asyncImageLoader = new AsyncImageLoader();
		txtSign = (TextView) findViewById(R.id.txtSign);
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		txtSchName = (TextView) findViewById(R.id.txtSchName);
		txtauthInfo = (TextView) findViewById(R.id.txtauthInfo);
		txtValue = (EditText) findViewById(R.id.txtValue);
		Bundle bundel = this.getIntent().getExtras();
		// Without extras there is nothing to show, so the user sees a toast and the activity is
		// asked to close.
		if (bundel == null) {
			Toast.makeText(ClientContactAddInfoActivity.this,
					"查看联系人信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
			finish();
		}
		if (bundel != null) {
			if (bundel.containsKey("userID")) {
				userid = bundel.getString("userID");
			} else {
				Toast.makeText(ClientContactAddInfoActivity.this,
						"查看联系人信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
				finish();
			}
			try {
				if (bundel.containsKey("sign")) {
					txtSign.setText(bundel.getString("sign"));
				}
				if (bundel.containsKey("name")) {
					txtNickName.setText(bundel.getString("name"));
				}
				if (bundel.containsKey("schoolName")) {
					txtSchName.setText(bundel.getString("schoolName"));
				}
				// "headUrl" is read three times. An exception from the loader is swallowed so that
				// the remaining extras are still applied.
				if (bundel.containsKey("headUrl")) {
					try {
						// Skips an empty URL and the literal text "null". The image is fetched in
						// the background; a load failure leaves the head image unchanged.
						if (!"".equals(bundel.getString("headUrl"))
								&& !"null".equals(bundel.getString("headUrl")))
							asyncImageLoader.loadDrawable(bundel.getString("headUrl"),
									new AsyncImageLoader.ImageCallback() {
										public void imageLoaded(Bitmap image) {
											if (image != null) {
												imgHead.setImageBitmap(image);
											}
										}
									});
					} catch (Exception e) {
					}
				}
				if (bundel.containsKey("authType")) {
					authType = bundel.getString("authType");
				}
				if (bundel.containsKey("type")) {
					type = bundel.getString("type");
				}
				// The label is set first so the prefix still appears when no "authInfo" extra is
				// present.
				txtauthInfo.setText("验证信息:");
				if (bundel.containsKey("authInfo")) {
					txtauthInfo.setText("验证信息:"
							+ bundel.getString("authInfo"));
				}
				if (bundel.containsKey("relationStatus")) {
					relationStatus = bundel.getString("relationStatus");
				}
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}

		// In "request" mode, relativeLayout1 and the second button are hidden and the first button
		// becomes "add". Any other type hides relativeLayout2 and relabels the two buttons as
		// accept and reject.
		if (type.equals("request")) {
			relativeLayout1.setVisibility(View.GONE);
			rbtn_addfriend2.setVisibility(View.GONE);
			rbtn_addfriend1.setText(this.getString(R.string.contact_op_add));
		} else {
			relativeLayout2.setVisibility(View.GONE);
			rbtn_addfriend1.setText(this.getString(R.string.contact_op_ty));
			rbtn_addfriend2.setText(this.getString(R.string.contact_op_jj));
		}
		/**
		 * 好友关系status为2、3、4、5时，操作将不可见
		 */
		if (relationStatus.equals("2") || relationStatus.equals("3")
				|| relationStatus.equals("4") || relationStatus.equals("5")) {
			rbtn_addfriend1.setVisibility(View.GONE);
			rbtn_addfriend2.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The transition is set before finish() so the slide animation also applies when
				// the header back button closes the screen.
				ClientContactAddInfoActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
		});

		rbtn_addfriend1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (type.equals("request")) {
					// Length is counted in Java chars: 50 passes, 51 is rejected with a toast and
					// no request, and an empty message is allowed.
					if (txtValue.getText().toString().length() > 50) {
						Toast.makeText(ClientContactAddInfoActivity.this,
								"验证信息的长度应为0到50之间！", Toast.LENGTH_SHORT).show();
					} else {
						ProgressDialogUtil
								.show(ClientContactAddInfoActivity.this,
										"正在请求中,请稍候...", false);
						doAddContact(ClientContactAddInfoActivity.this, txtValue
								.getText().toString());
					}
				} else {
					ProgressDialogUtil.show(ClientContactAddInfoActivity.this,
							"正在同意中,请稍候...", false);
					// "0" means accept and "1" means reject (see the second button). The handler
					// reads the same value back from msg.obj.
					doProcContactRequest(ClientContactAddInfoActivity.this, "0");
				}
			}
		});

		rbtn_addfriend2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogUtil.show(ClientContactAddInfoActivity.this,
						"正在拒绝中,请稍候...", false);
				doProcContactRequest(ClientContactAddInfoActivity.this, "1");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

	/**
	 * Runs the network call off the main thread. The Message is obtained from doAddContacthandler,
	 * so the result is handled on the UI thread.
	 */
	private void doAddContact(final Activity context, final String authInfo) {
		Thread thread = new Thread() {
			public void run() {
				Message message = doAddContacthandler.obtainMessage();
				// Preset to -1 so that a failed call reaches the handler's default branch instead
				// of a real result code.
				message.arg1 = -1;
				try {
					ContactBll bll_contact = new ContactBll(context);
					message.arg1 = bll_contact.doAddContact(userid, authInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception, so the progress dialog is always dismissed.
				doAddContacthandler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Handles an incoming request for userid. The flag goes to ContactBll and also rides in
	 * message.obj for the handler to choose its toast.
	 */
	private void doProcContactRequest(final Activity context, final String flag) {
		Thread thread = new Thread() {
			public void run() {
				Message message = doProcContacthandler.obtainMessage();
				// Preset to 0 so that an exception produces the handler's failure toast.
				message.arg1 = 0;
				message.obj = flag;
				try {
					ContactBll bll_contact = new ContactBll(context);
					message.arg1 = bll_contact.doProcContactRequest(userid,
							flag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				doProcContacthandler.sendMessage(message);
			}
		};
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same slide transition and finish() as the header back button, and
		// returns true so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键退出
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the registration made in onCreate so CompleteQuit no longer holds this activity.
		CompleteQuit.getInstance().removeActivity(this);
	}

}
