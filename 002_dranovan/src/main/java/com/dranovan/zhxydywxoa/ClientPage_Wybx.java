/*
 * Collects a repair report (department, a two-level device name, phone, title, remark and an
 * optional photo) and posts it as a multipart form with the session's access token. onCreate
 * either starts a LoginThread when launched with login extras, whose result reaches
 * handlerLoginInfo, or loads spinner data directly; both paths end in GetSpinnerInfo, whose worker
 * refreshes department and device data and hands off to handlerGetInfo to bind the spinners.
 * Submit validates the form, then doPost runs doPostWybx on a worker and handlerDoPost shows the
 * outcome. access_token, sbmcid, imageFile and msgUrl are shared between these steps.
 */
package com.dranovan.zhxydywxoa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dranovan.framework.activity.BasePhotoPickerActivity;
import com.dranovan.framework.activity.ILauncherListener;
import com.dranovan.framework.activity.bean.ILauncher;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.DBUtility.DeptBLL;
import com.dranovan.zhxydywxoa.DBUtility.SbmcBLL;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.util.LoginThread;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClientPage_Wybx extends BasePhotoPickerActivity implements
		ILauncherListener {
	/**
	 * Its visibility doubles as a mode flag: GONE when opened without login extras (leaving just
	 * finishes), VISIBLE when login extras were given (leaving opens ClientPage).
	 */
	private ImageView btnToList;// 返回列表
	private Spinner spinnerSbmc1;
	private Spinner spinnerSbmc2;
	private Spinner spinnerBxbm;
	private EditText lxdh_edit;
	private EditText bxzt_edit;
	private EditText bzxx_edit;
	private ImageView ImagePhoto;
	private LinearLayout ViewFootmain;
	private LinearLayout laymainpage;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	/**
	 * Request codes handed to the photo picker for album and camera launches.
	 */
	private static final int REQCODE_ALBUM = 1111;
	private static final int REQCODE_CAMERA = 2222;
	/**
	 * Empty until onCreate reads it from the application context, and replaced after a relogin;
	 * doPostWybx appends this field to the upload address.
	 */
	private String access_token = "";
	final BasePhotoPickerActivity photoPicker = this;
	/**
	 * Pixel size for the footer tab icons; onCreate overwrites it from the display height.
	 */
	int icon_height = 56;
	protected String webloadurl = "";
	/**
	 * -1 until onCreate has found the footer view, so the layout listener leaves the footer alone
	 * until then; afterwards 1 means shown and 0 means hidden.
	 */
	private int showFoot = -1;
	/**
	 * Set by onSuccess when a photo arrives; it only decides whether a file part is sent and
	 * supplies its name, while the uploaded bytes are read from ImagePhoto at submit time.
	 */
	private File imageFile = null;

	/**
	 * Created during field setup on the UI thread, so handleMessage runs there and may touch
	 * views. arg1 is 1 only if GetSpinnerInfo's worker finished both refresh calls.
	 */
	final Handler handlerGetInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Wybx.this,
						"获取部门，设备名称错误，请返回稍候尝试！", Toast.LENGTH_SHORT)
						.show();
			}
			// 绑定部门
			List<String> listbxbm = new ArrayList<String>();
			// Binding happens even after a failed refresh, so the spinners show whatever
			// department data wybxbll can return; a null list leaves the spinner empty, and submit
			// then rejects the form.
			List<DeptBLL.DeptInfo> deptlist = wybxbll.GetDeptData();
			if (deptlist != null) {
				for (DeptBLL.DeptInfo deptInfo : deptlist) {
					listbxbm.add(deptInfo.getName());
				}
			}
			ArrayAdapter<String> adapterSbmc = new ArrayAdapter<String>(
					ClientPage_Wybx.this, android.R.layout.select_dialog_item,
					listbxbm);
			spinnerBxbm.setAdapter(adapterSbmc);
			// Filling the first device spinner cascades into the second via BindSbmc1 calling
			// BindSbmc2.
			BindSbmc1();
			// Closes the progress dialog opened before GetSpinnerInfo, whether the refresh
			// succeeded or not.
			ProgressDialogUtil.dismiss();
		}
	};
	
	/**
	 * Compresses the bitmap as JPEG at quality 100 and Base64-encodes the bytes with
	 * Base64.DEFAULT, which inserts line breaks. Returns null for a null bitmap or when closing
	 * the stream throws.
	 */
	@SuppressLint("NewApi")
	public static String bitmapToBase64(Bitmap bitmap) {  
        String result = null;  
        ByteArrayOutputStream baos = null;  
        try {  
            if (bitmap != null) {  
                baos = new ByteArrayOutputStream();  
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
                  
                baos.flush();  
                baos.close();  
                  
                byte[] bitmapBytes = baos.toByteArray();  
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);  
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                if (baos != null) {  
                    baos.flush();  
                    baos.close();  
                }  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
        return result;  
    }  
	
	/** 弹出选择拍照片还是本地相册 */
	private void doPickPhotoAction() {
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = getString(R.string.btn_txt_back);
		String[] choices;
		choices = new String[2];
		choices[0] = getString(R.string.tip_camera); // 拍照
		choices[1] = getString(R.string.tip_localphoto); // 本地相册
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(getString(R.string.tip_insertphoto));
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Return type 1 makes onSuccess receive a file path instead of Base64
						// image data.
						photoPicker.SetReturnType(1);
						switch (which) {
						case 0:
							String status = Environment
									.getExternalStorageState();
							// With no mounted external storage the camera choice silently does
							// nothing; the dialog is already dismissed.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								photoPicker.TakeSmallPicture(REQCODE_CAMERA);
							}
							break;
						case 1:
							photoPicker.ChooseSmallPicture(REQCODE_ALBUM);
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Supplies department names and looks up department ids by name; its data is refreshed by
	 * GetSpinnerInfo.
	 */
	com.dranovan.zhxydywxoa.DBUtility.DeptBLL wybxbll = new com.dranovan.zhxydywxoa.DBUtility.DeptBLL(
			this);
	/**
	 * Supplies first-level device groups by category and second-level devices by group id, and
	 * maps names back to ids.
	 */
	com.dranovan.zhxydywxoa.DBUtility.SbmcBLL sbmcbll = new com.dranovan.zhxydywxoa.DBUtility.SbmcBLL(
			this);
	/**
	 * Receives doPost's outcome on the UI thread and always dismisses the progress dialog first.
	 * arg1 is 1 only when doPostWybx returned true.
	 */
	final Handler handlerDoPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Wybx.this, "提交失败，请稍候再次尝试！",
						Toast.LENGTH_SHORT).show();
			} else {
				DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplicationContext());
				// msgUrl was set by doPostWybx before the worker sent this message, so the stored
				// return address carries the server's msg value.
				dcAndroidContext.setParam("backloadurl",
						"http://www.school-oa.example/zhxy-oa-mobile/" + msgUrl);
				new AlertDialog.Builder(ClientPage_Wybx.this)
						.setMessage("报修提交成功！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Same two exits as the footer list tab: finish when
										// launched without login extras, otherwise open ClientPage
										// with the list page as lasturl.
										if (btnToList.getVisibility() == View.GONE) {
											overridePendingTransition(
													R.anim.slide_left_in,
													R.anim.slide_right_out);
											finish();
										} else {
											Intent intent = new Intent();
											DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplication());
											dcAndroidContext.setParam("lasturl",
													getString(R.string.squares_wdbx));
											dcAndroidContext.setParam(
													"backservice", "");
											intent.setClass(
													ClientPage_Wybx.this,
													ClientPage.class);
											startActivity(intent);
											overridePendingTransition(
													R.anim.slide_right_in,
													R.anim.slide_left_out);
											finish();
										}
									}
								}).show();
			}
		}
	};

	/**
	 * Filled from the server reply's msg field on success; stays empty when the reply has none.
	 */
	protected String msgUrl = "";

	/**
	 * Handles LoginThread's result. On arg1 0 the screen closes, and on arg1 1 msg.obj carries the
	 * code.
	 */
	final Handler handlerLoginInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Wybx.this, "重登陆失败，请稍候重试！",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			if (msg.arg1 == 1)// 登录成功
			{
				String code = msg.obj.toString();
				DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplication());
				// Reads the token back from the application context after relogin rather than
				// using the launch extra, so later uploads use the value stored there.
				access_token = dcAndroidContext.getParam("access_token")
						.toString();
				dcAndroidContext.setParam("lasturl", code);
				dcAndroidContext.setParam("backservice", "");
				Object objpassword = dcAndroidContext.getParam("mobile");
				if (objpassword != null)
					lxdh_edit.setText(objpassword.toString());

				ProgressDialogUtil.show(ClientPage_Wybx.this, "正在获取信息中,请稍候...",
						false);
				// On the login path spinner loading waits until here; onCreate skips its own call
				// when islogin is true, so the data is fetched once.
				GetSpinnerInfo(access_token, ClientPage_Wybx.this);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();

		Bundle bundelBrower = getIntent().getExtras();
		// A skinid extra overrides the stored skin; the value read back further down chooses which
		// icon selectors to use.
		if (bundelBrower != null && bundelBrower.getInt("skinid", -1) != -1) {
			dcAndroidContext.setParam("skinid",
					bundelBrower.getInt("skinid", -1));
		}
		photoPicker.SetReturnType(1);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		btnToList = (ImageView) findViewById(R.id.btnToList);
		btnToList.setVisibility(View.GONE);
		spinnerSbmc1 = (Spinner) findViewById(R.id.spinnerSbmc1);
		spinnerSbmc2 = (Spinner) findViewById(R.id.spinnerSbmc2);
		spinnerBxbm = (Spinner) findViewById(R.id.spinnerBxbm);

		Object accessobj = dcAndroidContext.getParam("access_token");
		if (accessobj != null)
			access_token = accessobj.toString();
		boolean islogin = false;
		// All four keys must be present to relogin; any missing key leaves islogin false and the
		// screen uses the stored token.
		if (bundelBrower != null
				&& bundelBrower.containsKey("username")
				&& bundelBrower.containsKey("userid")
				&& bundelBrower.containsKey("access_token")
				&& bundelBrower.containsKey("code")) {
			if (bundelBrower.containsKey("webloadurl")) {
				webloadurl = bundelBrower.getString("webloadurl");
				if (webloadurl == null)
					webloadurl = "";
			}
			dcAndroidContext.setParam("lasturl",
					bundelBrower.getString("code"));
			dcAndroidContext.setParam("backservice", "");
			btnToList.setVisibility(View.VISIBLE);
			String password = "";
			if (bundelBrower.containsKey("password"))
				password = bundelBrower.getString("password");
			islogin = true;
			LoginThread logint = new LoginThread(handlerLoginInfo,
					bundelBrower.getString("username"), password,
					bundelBrower.getString("userid"),
					bundelBrower.getString("access_token"),
					bundelBrower.getString("code"), "", this);
			logint.start();
		}

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
			}
		});

		WindowManager wm = this.getWindowManager();
		// Thresholds are applied in rising order, so the last one passed wins; a 1280-pixel
		// display gets 50 (above 860, not above 1280), a 1920-pixel one gets 80.
		if (wm.getDefaultDisplay().getHeight() <= 860)
			icon_height = 36;
		if (wm.getDefaultDisplay().getHeight() > 860)
			icon_height = 50;
		if (wm.getDefaultDisplay().getHeight() > 1280)
			icon_height = 66;
		if (wm.getDefaultDisplay().getHeight() > 1900)
			icon_height = 80;
		laymainpage = (LinearLayout) findViewById(R.id.laymainpage);
		laymainpage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The root view minus this layout's height; more than 100 pixels, e.g.
						// root 1920 and layout 1200 giving 720, hides the footer, which happens
						// when the window is resized, as for an on-screen keyboard.
						int heightDiff = laymainpage.getRootView().getHeight()
								- laymainpage.getHeight();
						if (heightDiff > 100) {
							if (showFoot != -1) {
								ViewFootmain.setVisibility(View.GONE);
								showFoot = 0;
							}
						} else {
							if (showFoot != -1) {
								ViewFootmain.setVisibility(View.VISIBLE);
								showFoot = 1;
							}
						}
					}
				});
		showFoot = 1;
		ViewFootmain = (LinearLayout) findViewById(R.id.ViewFootmain);
		// Skin id 0 picks the default selectors; any other value picks the _skin variants.
		int id = (Integer) dcAndroidContext.getParam("skinid");
		RadioButton main_tab_foot1 = (RadioButton) findViewById(R.id.main_tab_foot1);
		Drawable drawable1;
		if (id == 0)
			drawable1 = getResources().getDrawable(
					R.drawable.main_tab_add_selector);
		else
			drawable1 = getResources().getDrawable(
					R.drawable.main_tab_add_selector_skin);
		// Compound drawables need explicit bounds to be drawn; this sizes each tab icon to
		// icon_height square.
		drawable1.setBounds(0, 0, icon_height, icon_height);
		main_tab_foot1.setText(getString(R.string.squares_wdbx_wybx));
		main_tab_foot1.setCompoundDrawables(null, drawable1, null, null);

		RadioButton main_tab_foot2 = (RadioButton) findViewById(R.id.main_tab_foot2);
		main_tab_foot2.setText(getString(R.string.squares_wdbx_wdbx));
		Drawable drawable2;
		if (id == 0)
			drawable2 = getResources().getDrawable(
					R.drawable.main_tab_list_selector);
		else
			drawable2 = getResources().getDrawable(
					R.drawable.main_tab_list_selector_skin);
		drawable2.setBounds(0, 0, icon_height, icon_height);

		main_tab_foot2.setCompoundDrawables(null, drawable2, null, null);
		main_tab_foot2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnToList.getVisibility() == View.GONE) {
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
					finish();
				} else {
					Intent intent = new Intent();
					DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplication());
					dcAndroidContext.setParam("lasturl",
							getString(R.string.squares_wdbx));
					dcAndroidContext.setParam("backservice", "");
					intent.setClass(ClientPage_Wybx.this, ClientPage.class);
					// The launch extras are passed on only when a webloadurl was supplied, so
					// ClientPage can load the same page again.
					if (!webloadurl.equals("")) {
						Bundle bundelBrower = getIntent().getExtras();
						intent.putExtras(bundelBrower);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					finish();
				}
			}
		});

		spinnerSbmc1
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String name = parent.getItemAtPosition(position)
								.toString();
						// Keeps the chosen group id in sbmcid so the second spinner and the submit
						// lookup both use it.
						sbmcid = sbmcbll.GetIdByName1(name);
						BindSbmc2(sbmcid);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ImagePhoto = (ImageView) findViewById(R.id.ImagePhoto);
		ImagePhoto.setVisibility(View.GONE);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		// Radio button 1 is category "0" and button 2 category "1", both for BindSbmc1's query and
		// the reportType sent on submit.
		radioButton1.setChecked(true);
		radioButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				BindSbmc1();
			}
		});
		radioButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
				BindSbmc1();
			}
		});

		lxdh_edit = (EditText) findViewById(R.id.lxdh_edit);
		bxzt_edit = (EditText) findViewById(R.id.bxzt_edit);
		bzxx_edit = (EditText) findViewById(R.id.bzxx_edit);

		// 提交
		ImageButton btn_Submit = (ImageButton) findViewById(R.id.btn_Submit);
		btn_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty department or device spinner means the data load produced nothing, so
				// submission stops here.
				if (spinnerBxbm.getCount() < 1) {
					Toast.makeText(ClientPage_Wybx.this, "报修部门不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (spinnerSbmc2.getCount() < 1) {
					Toast.makeText(ClientPage_Wybx.this, "设备名称不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(lxdh_edit.getText().toString())) {
					Toast.makeText(ClientPage_Wybx.this, "请输入联系电话！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(bxzt_edit.getText().toString())) {
					Toast.makeText(ClientPage_Wybx.this, "请输入报修主题！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Limits on input length: phone at most 20 characters, title 64, remark 128; a
				// 21-character phone is rejected.
				if (lxdh_edit.getText().toString().length() > 20) {
					Toast.makeText(ClientPage_Wybx.this, "联系电话的长度应为0到20之间！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (bxzt_edit.getText().toString().length() > 64) {
					Toast.makeText(ClientPage_Wybx.this, "报修主题的长度应为0到64之间！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (bzxx_edit.getText().toString().length() > 128) {
					Toast.makeText(ClientPage_Wybx.this, "备注的长度应为0到128之间！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 获取部门
				String bxbm = wybxbll.GetDeptIdByName(String.valueOf(spinnerBxbm
						.getSelectedItem()));
				// "0" is the lookup's not-found value, e.g. when the selected name has no matching
				// department.
				if (bxbm.equals("0")) {
					Toast.makeText(ClientPage_Wybx.this, "请选择报修部门！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The device id is looked up by name within the group in sbmcid, so the same name
				// under another group does not match.
				String SBMCId = sbmcbll.GetIdByName2(String.valueOf(spinnerSbmc2
						.getSelectedItem()), sbmcid);
				if (SBMCId.equals("0")) {
					Toast.makeText(ClientPage_Wybx.this, "请重新选择设备名称！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String bxlb = "0";
				if (radioButton2.isChecked())
					bxlb = "1";
				byte[] imgdata = null;
				// The photo is re-encoded as PNG from the displayed bitmap; with no photo shown
				// imgdata stays null.
				if(ImagePhoto.getVisibility() == View.VISIBLE){
					Bitmap bitimage = ((BitmapDrawable) ImagePhoto.getDrawable()).getBitmap();  
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
					bitimage.compress(Bitmap.CompressFormat.PNG, 100, baos);  
					
					imgdata = baos.toByteArray();
				}
				ProgressDialogUtil.show(ClientPage_Wybx.this, "正在处理中,请稍候...",
						false);
				doPost(bxbm, bxlb, SBMCId, lxdh_edit.getText().toString(),
						bxzt_edit.getText().toString(),  imgdata,
						bzxx_edit.getText().toString(), ClientPage_Wybx.this);
			}
		});

		// 拍照上传
		ImageButton btn_Pzsc = (ImageButton) findViewById(R.id.btn_Pzsc);
		btn_Pzsc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});

		// Without the login path the stored mobile number pre-fills the phone field and spinner
		// data is loaded right away.
		if (!islogin) {
			Object objpassword = dcAndroidContext.getParam("mobile");
			if (objpassword != null)
				lxdh_edit.setText(objpassword.toString());

			ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
			GetSpinnerInfo(access_token, this);
		}
		// 返回列表
		btnToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplication());
				dcAndroidContext.setParam("lasturl",
						getString(R.string.squares_wdbx));
				dcAndroidContext.setParam("backservice", "");
				intent.setClass(ClientPage_Wybx.this, ClientPage.class);
				if (!webloadurl.equals("")) {
					Bundle bundelBrower = getIntent().getExtras();
					intent.putExtras(bundelBrower);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				finish();
			}
		});
	}

	/** ********************** start 照片上传 ***************************************** */

	@Override
	public void onSuccess(ILauncher instance, int requestCode, String data) {
		// Type 1 means data is a file path, used both as the File and as a URI to decode. Type 0
		// means data is Base64 image data.
		if (GetReturnType() == 1) {
			imageFile = new File(data);
			Bitmap bitmap = decodeUriAsBitmap(Uri.parse(data));
			ImagePhoto.setVisibility(View.VISIBLE);
			ImagePhoto.setImageBitmap(bitmap);
			ImagePhoto.refreshDrawableState();
		} else if (GetReturnType() == 0) {
			File sdCard = Environment.getExternalStorageDirectory();
			String dirs = sdCard.toString();
			// The decoded image is written as PNG to a fixed name in external storage so imageFile
			// names a real file; any failure resets imageFile so the report posts without a file.
			imageFile = new File(dirs, "zhxydemo.png");
			try {
				Bitmap newbitmap = base64ToBitmap(data);
				FileOutputStream fos = new FileOutputStream(imageFile);
				newbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				ImagePhoto.setImageBitmap(newbitmap);
				ImagePhoto.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				imageFile = null;
			}
		}
	}

	@Override
	public void onError(ILauncher instance, int requestCode, String message) {
	}

	/** ********************** end 照片上传 ***************************************** */

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate so the CompleteQuit list drops this closed
		// screen.
		CompleteQuit.getInstance().removeActivity(this);
	}

	/**
	 * "0" means no group chosen yet; BindSbmc1 fills it and the first spinner's selection listener
	 * replaces it.
	 */
	protected String sbmcid = "0";

	protected void BindSbmc1() {

		String type = "0";
		if (radioButton2.isChecked())
			type = "1";
		List<String> listsbmc1 = new ArrayList<String>();
		// Loads first-level groups for the category of the checked radio button.
		List<SbmcBLL.SbmcInfo> sbmclist = sbmcbll.GetData1(type);
		if (sbmclist != null) {
			for (SbmcBLL.SbmcInfo sbmcinfo : sbmclist) {
				// Only the first entry's id is taken, and only while sbmcid is still "0";
				// otherwise the earlier id stays and is passed to BindSbmc2.
				if (sbmcid.equals("0"))
					sbmcid = sbmcinfo.getId();
				listsbmc1.add(sbmcinfo.getName());
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, listsbmc1);
		spinnerSbmc1.setAdapter(adapter);
		BindSbmc2(sbmcid);
	}

	/**
	 * Rebuilds the second spinner from the devices under the given group id; a null list gives an
	 * empty spinner, which submit rejects.
	 */
	protected void BindSbmc2(String sbmcid) {
		List<String> listsbmc2 = new ArrayList<String>();
		List<SbmcBLL.SbmcInfo> sbmclist = sbmcbll.GetData2(sbmcid);
		if (sbmclist != null) {
			for (SbmcBLL.SbmcInfo sbmcinfo : sbmclist) {
				listsbmc2.add(sbmcinfo.getName());
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, listsbmc2);
		spinnerSbmc2.setAdapter(adapter);
	}

	/**
	 * Runs the refresh off the UI thread and always sends one message to handlerGetInfo, so its
	 * progress dialog is always dismissed.
	 */
	private void GetSpinnerInfo(final String access_token, final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = handlerGetInfo.obtainMessage();
				message.arg1 = 0;
				try {
					// The timestamp passed to both refresh calls uses a yyyy-MM-dd HH:mm:ss
					// pattern, for example 2000-01-31 09:05:00.
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					df.setLenient(false);
					String stradddate = df.format(Calendar.getInstance()
							.getTime());
					// 加入数据库
					wybxbll.addDeptToSqlData(access_token, stradddate);
					sbmcbll.addToSqlData(access_token, stradddate);
					// Reached only if both refresh calls return without throwing; an exception in
					// either leaves arg1 at 0.
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerGetInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Moves the network call off the UI thread; the result always reaches handlerDoPost, which
	 * closes the dialog submit opened.
	 */
	private void doPost(final String bxbm, final String bxlb,
			final String sbmc, final String lxdh, final String bxzt,
			 final byte[] imgdata, final String bzxx, final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = handlerDoPost.obtainMessage();
				message.arg1 = 0;

				try {
					if (doPostWybx(context, bxbm, bxlb, sbmc, lxdh, bxzt,
							 imgdata, bzxx)) {
						message.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerDoPost.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * Posts the report fields as form parameters, with access_token in the query string. Returns
	 * true only for a non-empty JSON reply whose resultCode is "200"; an empty reply, another code
	 * or any exception gives false.
	 */
	protected boolean doPostWybx(final Context context, final String bxbm,
			final String bxlb, final String sbmc, final String lxdh,
			final String bxzt, final byte[] imgdata, final String bzxx) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reportDepart", bxbm);
			params.put("reportType", bxlb);
			params.put("reportDeviceId", sbmc);
			params.put("reportMobile", lxdh);
			params.put("reportTitle", bxzt);
			params.put("reportContent", bzxx);
			String posturl ="http://www.school-oa.example/zhxy-oa-mobile/client/oaEquipmentRepair/save?access_token="
							+ access_token;
			FormFile formfile = null;
			// The two branches differ only in the file part: none when no photo was received,
			// otherwise imgdata under the field name "file" with imageFile's name.
			if(imageFile == null){
				formfile = null;
				String response = SocketHttpRequester.postFile(posturl, params,
						formfile);
				if (!TextUtils.isEmpty(response)) {
					JSONObject object = new JSONObject(response);
					if (!object.isNull("resultCode")) {
						if (object.getString("resultCode").equals("200")) {
							if (!object.isNull("msg")) {
								// Stored for handlerDoPost, which builds the return address from
								// it after this method returns true.
								msgUrl = object.getString("msg");
							}
							return true;
						}
					}
				}
			}
			else {
			// 附带图片上传
				formfile = new FormFile(imageFile.getName(), imgdata, "file",
						"application/octet-stream");
				
				String response = SocketHttpRequester.postFile(posturl, params,
						formfile);
				if (!TextUtils.isEmpty(response)) {
					JSONObject object = new JSONObject(response);
					if (!object.isNull("resultCode")) {
						if (object.getString("resultCode").equals("200")) {
							if (!object.isNull("msg")) {
								msgUrl = object.getString("msg");
							}
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

}
