/*
 * Builds a compose screen that loads a saved draft by id, lets the user pick three comma-separated
 * id lists, a subject, a body and one attached file, and posts them to the server either to send
 * or to save as a draft. Loading and posting each run on a background thread and report to a
 * main-thread Handler through Message.arg1, where 1 means success and 0 means failure; that
 * Handler also dismisses the shared progress dialog. Person selection happens in
 * SelectPersonActivity, and its result comes back through the application-wide DcAndroidContext
 * parameter "backloadpersonlist". onResume reads and clears that parameter, using strSelType to
 * decide which of the three lists it fills.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class ClientPage_Yjcg extends Activity {
	/**
	 * Intent extra key under which the file chooser's result carries the chosen path;
	 * onActivityResult reads it.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	/**
	 * Request code for the file chooser; only results with this code and RESULT_OK can update
	 * fileUrl.
	 */
	private static final int REQUEST_CODE = 1;
	private Intent fileChooserIntent;
	private ImageView ImagePhoto;
	// 控件
	private EditText bxzt_edit, bzxx_edit;
	private String userType;

	private TextView txt_sjr, txt_csr, txt_asr, txt_file;

	private String id = "", access_token = "";
	/**
	 * Which list ("1", "2" or "3") the next person-selection result belongs to. The three selector
	 * buttons set it before launching the selector, and onResume reads it; it defaults to "1".
	 */
	private String strSelType = "1";
	/**
	 * Each holds a comma-separated id string, empty until chosen or loaded from the draft;
	 * saveInfo refuses to post while strSelID1 is empty.
	 */
	private String strSelID1 = "", strSelID2 = "", strSelID3 = ""; // 收件人、抄送人、暗送人

	/**
	 * Set on the worker thread from the server's "msg" field after a successful post, then
	 * appended to the base address that handlerDoPost stores as "backloadurl".
	 */
	protected String msgUrl = "";
	/**
	 * Path of the attachment; while it is empty, doPostFjx sends no file part.
	 */
	protected String fileUrl = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		DcAndroidContext AppContext = (DcAndroidContext) getApplicationContext();
		// The token is appended as a query parameter to every request; calling toString requires
		// the application context to already hold it, otherwise a NullPointerException is thrown
		// here.
		this.access_token = AppContext.getParam("access_token").toString();
		this.userType = (String) AppContext.getParam("type");
		// The draft id comes from the launching intent's extras and is concatenated into the
		// getDraft request path.
		this.id = getIntent().getExtras().getString("id");

		ImageButton btn_back = (ImageButton) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientPage_Yjcg.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
		});

		ImagePhoto = (ImageView) this.findViewById(R.id.ImagePhoto);
		ImagePhoto.setVisibility(View.GONE);

		this.txt_sjr = (TextView) this.findViewById(R.id.txt_sjr);
		this.txt_csr = (TextView) this.findViewById(R.id.txt_csr);
		this.txt_asr = (TextView) this.findViewById(R.id.txt_asr);
		this.txt_file = (TextView) this.findViewById(R.id.txt_file);
		// bxzt_edit is bound to the lxdh_edit layout view; saveInfo validates its text as the
		// subject.
		this.bxzt_edit = (EditText) this.findViewById(R.id.lxdh_edit);
		this.bzxx_edit = (EditText) this.findViewById(R.id.bzxx_edit);

		// 附件
		fileChooserIntent = new Intent(this, FileChooserActivity.class);
		ImageButton btn_Pzsc = (ImageButton) this.findViewById(R.id.btn_Pzsc);
		btn_Pzsc.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// The chooser is opened only when external storage is mounted; otherwise a hint
				// toast is shown and nothing changes.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					startActivityForResult(fileChooserIntent, REQUEST_CODE);
				} else {
					toast(getText(R.string.sdcard_unmonted_hint));
				}
			}
		});

		// 提交
		ImageButton btn_Submit = (ImageButton) this
				.findViewById(R.id.btn_Submit);
		btn_Submit.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// "0" selects the doSend endpoint in doPostFjx; no button in this class passes
				// "1".
				ClientPage_Yjcg.this.saveInfo("0");// 0为提交,1为保存草稿
			}
		});

		ImageButton btn_sel1 = (ImageButton) this.findViewById(R.id.btn_sel1);
		ImageButton btn_sel2 = (ImageButton) this.findViewById(R.id.btn_sel2);
		ImageButton btn_sel3 = (ImageButton) this.findViewById(R.id.btn_sel3);
		btn_sel1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// strSelType must be set before launching so that onResume routes the returned
				// list to the matching field; the current list is passed under "list".
				strSelType = "1";
				goToSelectPerson(strSelID1);
			}
		});

		btn_sel2.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				strSelType = "2";
				goToSelectPerson(strSelID2);
			}
		});

		btn_sel3.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				strSelType = "3";
				goToSelectPerson(strSelID3);
			}
		});

		// 获取草稿信息
		ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
		GetSpinnerInfo(this.id, this.access_token, this);
	}

	public void goToSelectPerson(String idlist) {
		// 选择群发人员
		Intent intent = new Intent();
		Bundle BundelForbrower = new Bundle();
		BundelForbrower.putString("list", idlist);
		// userType "6" asks the selector for types "5;7", and any other value asks for "0;1"; a
		// null userType would throw here.
		if (userType.equals("6")) {
			BundelForbrower.putString("type", "5;7");
		} else {
			BundelForbrower.putString("type", "0;1");
		}
		intent.putExtras(BundelForbrower);
		intent.setClass(ClientPage_Yjcg.this, SelectPersonActivity.class);
		startActivity(intent);
		ClientPage_Yjcg.this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	@Override
	protected void onResume() {
		super.onResume();

		DcAndroidContext MyAppcation = (DcAndroidContext) this.getApplication();
		// Clears any "backloadurl" left in the application context each time this screen comes to
		// the front.
		MyAppcation.removeParam("backloadurl");
		String personlist = (String) MyAppcation
				.getParam("backloadpersonlist");
		// Example: a returned "12,15,20" while strSelType is "2" is stored in strSelID2, and
		// txt_csr shows a count of 3. A value made only of commas splits to an empty array and
		// leaves the label blank.
		if (personlist != null && !personlist.equals("")) {
			if (strSelType.equals("1")) {
				strSelID1 = personlist;
				String[] Arry = personlist.split(",");
				txt_sjr.setText("");
				if (Arry.length > 0) {
					txt_sjr.setText("已选择" + String.valueOf(Arry.length)
							+ "位收件人.");
				}
			}
			if (strSelType.equals("2")) {
				strSelID2 = personlist;
				String[] Arry = personlist.split(",");
				txt_csr.setText("");
				if (Arry.length > 0) {
					txt_csr.setText("已选择" + String.valueOf(Arry.length)
							+ "位抄送人.");
				}
			}
			if (strSelType.equals("3")) {
				strSelID3 = personlist;
				String[] Arry = personlist.split(",");
				txt_asr.setText("");
				if (Arry.length > 0) {
					txt_asr.setText("已选择" + String.valueOf(Arry.length)
							+ "位暗送人.");
				}
			}
		}
		// Removed whether or not it was used, so a later resume without a new selection keeps the
		// current lists unchanged.
		MyAppcation.removeParam("backloadpersonlist");
	}

	/**
	 * Checks in order that the subject is non-empty and at most 50 characters, the body is
	 * non-empty and at most 500, and the first list is present. The first failed check shows a
	 * toast and returns without posting; the second and third lists may be empty.
	 */
	private void saveInfo(String type) {
		if (TextUtils.isEmpty(this.bxzt_edit.getText().toString())) {
			Toast.makeText(this, "请输入主题！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (this.bxzt_edit.getText().toString().length() > 50) {
			Toast.makeText(this, "主题的长度应为0到50之间！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(this.bzxx_edit.getText().toString())) {
			Toast.makeText(this, "请输入正文！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (this.bzxx_edit.getText().toString().length() > 500) {
			Toast.makeText(this, "正文的长度应为0到500之间！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(this.strSelID1)) {
			Toast.makeText(this, "请选择收件人！", Toast.LENGTH_SHORT).show();
			return;
		}
		// This dialog is dismissed by handlerDoPost once the worker thread reports.
		ProgressDialogUtil.show(this, "正在处理中,请稍候...", false);
		doPost(type, this.strSelID1, this.strSelID2, this.strSelID3,
				this.bxzt_edit.getText().toString(), this.bzxx_edit.getText()
						.toString(), this);
	}

	private void toast(CharSequence hint) {
		Toast.makeText(ClientPage_Yjcg.this, hint, Toast.LENGTH_SHORT).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result shows the no-file hint whatever the requestCode is. Only a chosen
		// path replaces fileUrl, so cancelling keeps any earlier attachment.
		if (resultCode == RESULT_CANCELED) {
			toast(getText(R.string.open_file_none));
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			String filePath = data.getStringExtra(EXTRA_FILE_CHOOSER);
			if (filePath != null) {
				toast("Choose File : " + filePath);
				try {
					File imageFile = new File(filePath);
					// The label shows only the last path segment, while fileUrl keeps the full
					// path for reading at post time.
					this.txt_file.setText(imageFile.getName());
					fileUrl = filePath;
				} catch (Exception e) {
				}
			} else {
				toast(getText(R.string.open_file_failed));
			}
		}
	}

	private void doPost(final String type, final String sjr, final String csr,
			final String asr, final String ztxx, final String bzxx,
			final Activity context) {
		Thread t = new Thread() {
			public void run() {
				// arg1 starts at 0, so an exception or a false result from doPostFjx reports
				// failure; only a true result sets it to 1.
				Message msg = handlerDoPost.obtainMessage();
				msg.arg1 = 0;
				try {
					if (doPostFjx(ClientPage_Yjcg.this, type, sjr, csr, asr,
							ztxx, bzxx)) {
						msg.arg1 = 1;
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
	 * Created during field initialisation on the thread that constructs the activity, which is the
	 * main thread, so handleMessage can update views and show dialogs.
	 */
	final Handler handlerDoPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Yjcg.this, "提交失败，请稍候再次尝试！",
						Toast.LENGTH_SHORT).show();
			} else {
				DcAndroidContext App;
				App = (DcAndroidContext) getApplicationContext();
				// On success, the base address plus msgUrl is stored in the application context,
				// and finish runs only after the user confirms the dialog.
				App.setParam("backloadurl",
						"http://campus-oa.example/zhxy-oa-mobile/" + msgUrl);// 设置返回链接
				AlertDialog.Builder diaLog = new AlertDialog.Builder(
						ClientPage_Yjcg.this);
				diaLog.setMessage("提交成功！").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							// 关闭当前页面
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			}
			ProgressDialogUtil.dismiss();
		}
	};

	/**
	 * 发送邮件或保存草稿（type为"1"时保存草稿），可附带附件
	 * 
	 * @return 服务器返回resultCode为200时返回true
	 */
	protected boolean doPostFjx(Context context, String type, String sjr,
			String csr, String asr, String ztxx, String bzxx) {
		String posturl;
		try {
			// 填入各个表单域的值
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("sjr", sjr);
			params.put("reportType", csr);
			params.put("reportDeviceId", asr);
			params.put("reportMobile", ztxx);
			params.put("reportContent", bzxx);

			posturl = "http://campus-oa.example/zhxy-oa-mobile/client/oaEmail/doSend?access_token="
					+ access_token;
			// type "1" switches to the doDrafts endpoint; any other value, including the "0" from
			// the submit button, uses doSend.
			if (type.equals("1")) {
				posturl = "http://campus-oa.example/zhxy-oa-mobile/client/oaEmail/doDrafts?access_token="
						+ access_token;
			}
			byte[] buffer = null;
			FormFile formfile = null;
			if (this.fileUrl.equals("")) {

			} else {
				try {
					File imageFile = new File(fileUrl);
					FileInputStream fin = new FileInputStream(imageFile);
					// available() sizes the buffer and a single read fills it. Any failure opening
					// or reading the file makes the whole method return false before any request
					// is sent.
					int length = fin.available();

					buffer = new byte[length];
					fin.read(buffer);
					fin.close();

					formfile = new FormFile(imageFile.getName(), buffer, "file",
							"application/octet-stream");
				} catch (EOFException e) {
					return false;
				} catch (Exception e) {
					return false;
				}
			}
			// 上传文件
			String string = SocketHttpRequester.postFile(posturl, params,
					formfile);
			// Success requires a non-empty JSON body whose resultCode is the string "200". A
			// missing resultCode, any other code, a parse error or a network exception all yield
			// false, and msgUrl keeps its old value if "msg" is absent.
			if (!TextUtils.isEmpty(string)) {
				JSONObject jsonobj = new JSONObject(string);
				if (!jsonobj.isNull("resultCode")) {
					// 检查验证是否通过
					String status = jsonobj.getString("resultCode");
					if (status.equals("200")) {
						if (!jsonobj.isNull("msg")) {
							this.msgUrl = jsonobj.getString("msg");
						}
						return true;
					}
				}
			}

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	final Handler handlerGetInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 0 shows a dialog that closes the screen on confirmation. Otherwise msg.obj
			// holds the response text, whose fields fill the three selection labels, the subject,
			// the body and the file label; JSON errors are swallowed and leave the fields as they
			// were.
			if (msg.arg1 == 0) {
				AlertDialog.Builder diaLog = new AlertDialog.Builder(ClientPage_Yjcg.this);
				diaLog.setMessage("获取信息失败，请返回稍候尝试！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							// 关闭当前页面
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
			} else {
				if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
					try {
						JSONObject jsonobj = new JSONObject(String
								.valueOf(msg.obj));
						if (!jsonobj.isNull("reportMobile")) {
							ClientPage_Yjcg.this.strSelID1 = jsonobj
									.getString("reportTitle");
							String[] Arry = ClientPage_Yjcg.this.strSelID1.split(",");
							ClientPage_Yjcg.this.txt_sjr.setText("");
							if (Arry.length > 0) {
								ClientPage_Yjcg.this.txt_sjr
										.setText("已选择"
												+ String.valueOf(Arry.length)
												+ "位收件人.");
							}
						}
						if (!jsonobj.isNull("reportMobile")) {
							ClientPage_Yjcg.this.strSelID2 = jsonobj
									.getString("reportTitle");
							String[] Arry = ClientPage_Yjcg.this.strSelID2.split(",");
							ClientPage_Yjcg.this.txt_csr.setText("");
							if (Arry.length > 0) {
								ClientPage_Yjcg.this.txt_csr
										.setText("已选择"
												+ String.valueOf(Arry.length)
												+ "位抄送人.");
							}
						}
						if (!jsonobj.isNull("reportMobile")) {
							ClientPage_Yjcg.this.strSelID3 = jsonobj
									.getString("reportTitle");
							String[] Arry = ClientPage_Yjcg.this.strSelID3.split(",");
							ClientPage_Yjcg.this.txt_asr.setText("");
							if (Arry.length > 0) {
								ClientPage_Yjcg.this.txt_asr
										.setText("已选择"
												+ String.valueOf(Arry.length)
												+ "位暗送人.");
							}
						}
						if (!jsonobj.isNull("reportTitle")) {
							ClientPage_Yjcg.this.bxzt_edit.setText(jsonobj
									.getString("reportTitle"));
						}
						if (!jsonobj.isNull("reportContent")) {
							ClientPage_Yjcg.this.bzxx_edit.setText(jsonobj
									.getString("reportContent"));
						}
						if (!jsonobj.isNull("reportContent")) {
							ClientPage_Yjcg.this.txt_file.setText(jsonobj
									.getString("reportContent"));
						}
					} catch (Exception e) {
					}
				}
			}
			// Dismissed on every path, including parse failures, balancing the show call in
			// onCreate.
			ProgressDialogUtil.dismiss();
		}
	};

	private void GetSpinnerInfo(final String id, final String access_token,
			final Activity context) {
		Thread t = new Thread() {
			public void run() {
				Message msg = handlerGetInfo.obtainMessage();
				msg.arg1 = 0;
				// obj starts as an empty string, so a failed request never hands null to the
				// handler.
				msg.obj = "";
				try {
					String URL = "http://campus-oa.example/zhxy-oa-mobile/client/oaEmail/getDraft/"
							+ id + "?access_token=" + access_token;
					HashMap<String, String> params = new HashMap<String, String>();
					// An empty parameter map is posted because the id and token travel only in the
					// URL; the response bytes are decoded as UTF-8.
					byte[] dates = SocketHttpRequester.post(URL, params, "utf-8");
					String string = new String(dates, "utf-8");
					msg.obj = string;
					msg.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerGetInfo.sendMessage(msg);
			}
		};
		t.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from CompleteQuit, pairing with the addActivity call in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}
}
