/*
 * Edits one existing record whose id arrives in the launching intent's "id" extra. onCreate builds
 * the form, shows a progress dialog and starts GetSpinnerInfo on a worker thread, which refreshes
 * the local department and device tables and fetches the record as JSON; handlerGetInfo then fills
 * the department spinner, text fields, radio pair and two cascaded device spinners on the UI
 * thread and may load an attached image. The radio choice picks list 1 through BindSbmc1, and a
 * list 1 selection picks list 2 through BindSbmc2, with the fields sbmcid and selsbxx2 shared
 * between these paths. Submit validates the form, maps the chosen names back to ids and runs
 * doPostWybx on another thread, reporting through handlerDoPost; photo picks arrive in onSuccess.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.DBUtility.DeptBLL;
import com.dranovan.zhxydywxoa.DBUtility.SbmcBLL;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClientPage_Xgbx extends BasePhotoPickerActivity implements
		ILauncherListener {

	private LinearLayout laymainpage;
	private LinearLayout ViewFootmain;
	/**
	 * Alias of this activity, used to call the photo-picker base methods from inside anonymous
	 * listeners.
	 */
	final BasePhotoPickerActivity al = this;
	private String bxid = "";
	private String access_token = "";
	private AsyncImageLoader asyncImageLoader;
	private EditText lxdh_edit;
	private EditText bxzt_edit;
	private EditText bzxx_edit;
	private Spinner spinnerSbmc1;
	private Spinner spinnerSbmc2;
	private Spinner spinnerBxbm;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private ImageView ImagePhoto;
	private ImageButton btn_Submit;
	/**
	 * Pixel size of the footer tab icons; onCreate overwrites the 56 default from the display
	 * height before any icon is sized.
	 */
	int icon_height = 56;
	/**
	 * -1 keeps the layout listener from touching ViewFootmain until onCreate sets it to 1;
	 * afterwards 1 means the footer is shown and 0 means it is hidden.
	 */
	private int showFoot = -1;
	private static final int REQCODE_ALBUM = 1111;
	private static final int REQCODE_CAMERA = 2222;
	/**
	 * First-level device id chosen in spinnerSbmc1; "0" means none yet, which lets BindSbmc1 fill
	 * it with the first list entry, and the submit path passes it to GetIdByName2.
	 */
	protected String sbmcid="0";
	/**
	 * Set by doPostWybx on the worker thread from the response "msg" field and read by
	 * handlerDoPost after the message arrives.
	 */
	protected String msgUrl="";
	/**
	 * Set only by onSuccess after a photo pick; doPostWybx attaches a file part only when it is
	 * non-null.
	 */
	private File imageFile=null;

	/**
	 * Created during construction on the main thread, so its messages from GetSpinnerInfo's worker
	 * are handled on the UI thread where the views may be touched.
	 */
	final Handler handlerGetInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 stays 0 when the fetch thread hit any exception; the submit button is hidden
			// and the only way out is the dialog, which closes the activity.
			if (msg.arg1 == 0) {
				btn_Submit.setVisibility(View.GONE);
				AlertDialog.Builder ab = new AlertDialog.Builder(
						ClientPage_Xgbx.this);
				ab.setMessage("获取信息失败，请返回稍候尝试！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialoginterface,
											int i) {
										ClientPage_Xgbx.this.finish(); // 关闭Activity
									}
								}).show();
			} else {
				List<String> listbxbm = new ArrayList<String>();
				// wybxbll is declared below this handler but is initialised at construction, long
				// before a message can arrive; GetSpinnerInfo has already refreshed its table
				// before sending.
				List<DeptBLL.DeptInfo> deptlist =wybxbll.GetDeptData();
				if (deptlist != null) {
					for (DeptBLL.DeptInfo oDeptInfo : deptlist) {
						String name = oDeptInfo.getName();
						listbxbm.add(name);
					}
				}
				ArrayAdapter<String> adapterSbmc = new ArrayAdapter<String>(
						ClientPage_Xgbx.this,
						android.R.layout.select_dialog_item, listbxbm);
				spinnerBxbm.setAdapter(adapterSbmc);
				// On success msg.obj holds the whole response body; any JSON or lookup error below
				// is swallowed, leaving whatever fields were already filled.
				if (!TextUtils.isEmpty(String.valueOf(msg.obj))) {
					try {
						
						JSONObject object = new JSONObject(String.valueOf(msg.obj));
						if (!object.isNull("reportMobile")){
							String reportMobile=object.getString("reportMobile");
							lxdh_edit.setText(reportMobile);
						}
						if(!object.isNull("reportTitle")){
							String reportTitle=object.getString("reportTitle");
							bxzt_edit.setText(reportTitle);
						}
						if(!object.isNull("reportContent")){
							String reportContent=object.getString("reportContent");
							bzxx_edit.setText(reportContent);
						}
						// Stays 0 when no id matches, and the last match wins; index 0 needs no
						// setSelection because it is already the adapter default. Example:
						// reportDepart equal to the id at index 3 selects the fourth department.
						int nBxbmSeled=0;
						if(!object.isNull("reportDepart") && deptlist !=null){
							String reportDepart=object.getString("reportDepart");
							for (int i = 0; i < deptlist.size(); i++) {
								DeptBLL.DeptInfo oeModel = deptlist.get(i);
								String oeid =  oeModel.getId();
								if(oeid.equals(reportDepart))
									nBxbmSeled=i;
							}
						}
						if(nBxbmSeled>0)
							spinnerBxbm.setSelection(nBxbmSeled);
						
						// Only the value "1" switches to radioButton2; any other value keeps
						// radioButton1, checked in onCreate.
						if(!object.isNull("reportType")){
							String reportType=object.getString("reportType");
							if(reportType.equals("1")){
								radioButton1.setChecked(false);
								radioButton2.setChecked(true);
							}
						}
						// Same mapping as BindSbmc1 and the submit handler: radioButton2 gives
						// "1", otherwise "0"; it selects which first-level list GetData1 returns.
						String strtpdid="0";
						if (radioButton2.isChecked()) {
							strtpdid = "1";
						}
						String strsbxxid1="0";
						String strsbxxid2="0";
						// reportDeviceId is the second-level device; its first-level id is looked
						// up with "-1" passed as the second argument, so both spinners can be
						// preselected.
						if(!object.isNull("reportDeviceId")){
							
							strsbxxid2=object.getString("reportDeviceId");
							strsbxxid1 =	sbmcbll.GetTypeIDByID(strsbxxid2,"-1");
							
						}
						////////////////////////////////////////////////////////
						int nSelesbxx1=0;
						List<String> listsbmc1 = new ArrayList<String>();
						List<SbmcBLL.SbmcInfo> sbmclist =sbmcbll.GetData1(strtpdid);
						if (sbmclist != null) {
							for (int i = 0; i < sbmclist.size(); i++) {
								SbmcBLL.SbmcInfo oModel = sbmclist.get(i);
								listsbmc1.add(oModel.getName());
								String id = oModel.getId();
								if(id.equals(strsbxxid1))
									nSelesbxx1=i;
							}
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								ClientPage_Xgbx.this,
								android.R.layout.select_dialog_item, listsbmc1);
						// Whenever spinnerSbmc1 reports a selection its listener rebuilds list 2
						// through BindSbmc2, which is why the matched device id is kept in
						// selsbxx2 below for that rebuild to reselect.
						spinnerSbmc1.setAdapter(adapter);
						if (nSelesbxx1 > 0)
							spinnerSbmc1.setSelection(nSelesbxx1);
						 
						int selectedid2=0;
						List<String> listsbmc2 = new ArrayList<String>();
						List<SbmcBLL.SbmcInfo> sbmclist2 =sbmcbll.GetData2(strsbxxid1);
						if (sbmclist2 != null) {
							for (int i = 0; i < sbmclist2.size(); i++) {
								SbmcBLL.SbmcInfo oModel = sbmclist2.get(i);
								listsbmc2.add(oModel.getName());
								String id = oModel.getId();
								if(id.equals(strsbxxid2))
									selectedid2=i;
								
							}
						}
						
						ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
								ClientPage_Xgbx.this,
								android.R.layout.select_dialog_item, listsbmc2);
						spinnerSbmc2.setAdapter(adapter2);
						if (selectedid2 > 0){
							// Stored only for a match beyond index 0; BindSbmc2 consumes it and
							// resets it to "-1".
							selsbxx2=strsbxxid2;
							spinnerSbmc2.setSelection(selectedid2);								
						}
						
						//////////////////////////////////////////////////////////////
						if(!object.isNull("attPath")){
							String attPath =	object.getString("attPath");
							// Backslashes in the stored path become forward slashes before it is
							// used as an image address.
							attPath = attPath.replace("\\", "/");
							if (!attPath.equals("")) {
								Bitmap image2 =null;
								try {
									asyncImageLoader = new AsyncImageLoader();
									// Both the returned bitmap and the callback feed the same
									// preview, and either one makes it visible; load errors leave
									// the preview hidden.
									image2 = asyncImageLoader.loadDrawable(
											attPath, 1,
											new AsyncImageLoader.ImageUrlCallback() {
												@Override
												public void imageLoaded(
														Bitmap bitmapLoad,
														String imageUrl,
														Integer type) {
													if (bitmapLoad != null) {
														ByteArrayOutputStream baos = new ByteArrayOutputStream();
														bitmapLoad.compress(
																Bitmap.CompressFormat.PNG,
																100, baos);
														ImagePhoto.setImageBitmap(bitmapLoad);
														ImagePhoto.setVisibility(View.VISIBLE);
													}
												}
											});

								} catch (Exception ex) {

								}
								if (image2 != null) {
									ImagePhoto.setImageBitmap(image2);
									ImagePhoto.setVisibility(View.VISIBLE);
								}

							}
						}
					} catch (Exception ex) {

					}
				}
			}
			// Runs for both outcomes, closing the dialog shown before GetSpinnerInfo started.
			ProgressDialogUtil.dismiss();
		}
	};
	DeptBLL wybxbll = new DeptBLL(this);
	SbmcBLL sbmcbll = new SbmcBLL(this);
	  
	final Handler handlerDoPost = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog opened before doPost closes on success and failure
			// alike.
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Xgbx.this, "提交失败，请稍候再次尝试！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The stored "backloadurl" joins the fixed base address with msgUrl; msgUrl is
				// empty when the response carried no "msg".
				DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
				dcAndroidContext.setParam("backloadurl",					
						"http://www.school-oa.example/zhxy-oa-mobile/" + msgUrl);
				AlertDialog.Builder ab = new AlertDialog.Builder(
						ClientPage_Xgbx.this);
				ab.setMessage("报修修改成功！").setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialoginterface,int i) {	
									ClientPage_Xgbx.this.finish(); // 关闭Activity
							}
						}).show();

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1 makes onSuccess treat a picked result as a file path rather than base64 image data.
		al.SetReturnType(1);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// The record id is reused by GetSpinnerInfo and sent again as "id" by doPostWybx.
		bxid= bundle.getString("id");
		final DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		access_token = dcAndroidContext.getParam("access_token").toString();

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClientPage_Xgbx.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				ClientPage_Xgbx.this.finish();
			}
		});
		// Checks run in rising order so the last true one wins. Example: height 1920 passes the
		// 860, 1280 and 1900 checks and ends at 80; height 1000 ends at 50.
		WindowManager wm = getWindowManager();
		if (wm.getDefaultDisplay().getHeight() <= 860)
			icon_height = 36;
		if (wm.getDefaultDisplay().getHeight() > 860)
			icon_height = 50;
		if (wm.getDefaultDisplay().getHeight() > 1280)
			icon_height = 66;
		if (wm.getDefaultDisplay().getHeight() > 1900)
			icon_height = 80;
		laymainpage = (LinearLayout) findViewById(R.id.laymainpage);
		// When the root view is more than 100 px taller than this layout, the footer is hidden,
		// otherwise it is shown; ViewFootmain is assigned below before any layout pass can call
		// this.
		laymainpage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						int heightDifference = laymainpage.getRootView()
								.getHeight() - laymainpage.getHeight();
						if (heightDifference > 100) {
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

		// 0 selects the default icon selectors and any other value the skin variants; the value
		// must be an Integer or the cast fails.
		int nskinType = (Integer) dcAndroidContext.getParam("skinid");
		RadioButton main_tab_foot1 = (RadioButton) findViewById(R.id.main_tab_foot1);
		Drawable img2 =null;
		if(nskinType==0)
			img2 = getResources().getDrawable(R.drawable.main_tab_add_selector);
		else
			img2 = getResources().getDrawable(R.drawable.main_tab_add_selector_skin);
		// setCompoundDrawables uses the drawable's own bounds, so without this the icon would not
		// be drawn at icon_height.
		img2.setBounds(0, 0, icon_height, icon_height);
		main_tab_foot1.setText(getString(R.string.squares_wdbx_wybx));
		main_tab_foot1.setCompoundDrawables(null, img2, null, null);
		RadioButton main_tab_foot2 = (RadioButton) findViewById(R.id.main_tab_foot2);
		main_tab_foot2.setText(getString(R.string.squares_wdbx_wdbx));
		Drawable img3 = null;			
		if(nskinType==0)
			img3 = getResources().getDrawable(R.drawable.main_tab_list_selector);
		else   
			img3 = getResources().getDrawable(R.drawable.main_tab_list_selector_skin);
		img3.setBounds(0, 0, icon_height, icon_height);
		main_tab_foot2.setCompoundDrawables(null, img3, null, null);
		// The second tab leaves this page exactly like the back button.
		main_tab_foot2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClientPage_Xgbx.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				ClientPage_Xgbx.this.finish();
			}
		});

		spinnerSbmc1 = (Spinner) findViewById(R.id.spinnerSbmc1);
		spinnerSbmc2 = (Spinner) findViewById(R.id.spinnerSbmc2);
		spinnerBxbm = (Spinner) findViewById(R.id.spinnerBxbm);
		spinnerSbmc1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the shown name back to an id, keeps it in the sbmcid field for submit, then
				// rebuilds list 2 for that parent.
				String sSelectedValue = parent.getItemAtPosition(position).toString();// 获取选中项的值
				sbmcid=sbmcbll.GetIdByName1(sSelectedValue);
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
		// The two radio buttons are kept mutually exclusive by hand in their click listeners, and
		// each click rebuilds list 1 for the new choice.
		radioButton1.setChecked(true);
		radioButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
				BindSbmc1();
			}
		});
		radioButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButton1.setChecked(false);
				radioButton2.setChecked(true);
				BindSbmc1();
			}
		});
		lxdh_edit = (EditText) findViewById(R.id.lxdh_edit);
		bxzt_edit = (EditText) findViewById(R.id.bxzt_edit);
		bzxx_edit = (EditText) findViewById(R.id.bzxx_edit);
		// 按钮事件处理
		btn_Submit = (ImageButton) findViewById(R.id.btn_Submit);
		btn_Submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and only the first failure is shown; the last field may be
				// empty but is capped at 128 characters.
				if (spinnerBxbm.getCount() < 1) {
					Toast.makeText(ClientPage_Xgbx.this, "报修部门不能为空！", Toast.LENGTH_SHORT).show();
				} else if (spinnerSbmc2.getCount() < 1) {
					Toast.makeText(ClientPage_Xgbx.this, "设备名称不能为空！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(lxdh_edit.getText().toString())) {
					Toast.makeText(ClientPage_Xgbx.this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(bxzt_edit.getText().toString())) {
					Toast.makeText(ClientPage_Xgbx.this, "请输入报修主题！", Toast.LENGTH_SHORT).show();
				} else if (lxdh_edit.getText().toString().length() > 20) {
					Toast.makeText(ClientPage_Xgbx.this, "联系电话的长度应为0到20之间！", Toast.LENGTH_SHORT).show();

				} else if (bxzt_edit.getText().toString().length() > 64) {
					Toast.makeText(ClientPage_Xgbx.this, "报修主题的长度应为0到64之间！", Toast.LENGTH_SHORT).show();

				} else if (bzxx_edit.getText().toString().length() > 128) {
					Toast.makeText(ClientPage_Xgbx.this, "备注的长度应为0到128之间！", Toast.LENGTH_SHORT).show();

				} else {
					String bxbmid = wybxbll
							.GetDeptIdByName(String.valueOf(spinnerBxbm.getSelectedItem()));
					// "0" from the name lookup is treated as no valid department.
					if (bxbmid.equals("0")) {
						Toast.makeText(ClientPage_Xgbx.this, "请选择报修部门！", Toast.LENGTH_SHORT).show();
					} else {
						// The second-level name is resolved within the current first-level id,
						// since the same name may belong to different parents.
						String sbmcid2 = sbmcbll.GetIdByName2(
								String.valueOf(spinnerSbmc2.getSelectedItem()),sbmcid);
						if (sbmcid2.equals("0")) {
							Toast.makeText(ClientPage_Xgbx.this, "请重新选择设备名称！", Toast.LENGTH_SHORT).show();
						} else {
							String tpdid = "0";
							if (radioButton2.isChecked()) {
								tpdid = "1";
							}
							byte[] imgdata = null;
							// A visible preview means an image exists; it is re-encoded as PNG
							// (the 100 quality is ignored for PNG) so the bytes match what the
							// user sees. The cast holds because the preview is only ever filled
							// with setImageBitmap.
							if (ImagePhoto.getVisibility() == View.VISIBLE) {
								Bitmap bitimage = ((BitmapDrawable) ImagePhoto
										.getDrawable()).getBitmap();
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitimage.compress(Bitmap.CompressFormat.PNG,
										100, baos);
								imgdata = baos.toByteArray();
							}
							// Shown before the thread starts; handlerDoPost dismisses it.
							ProgressDialogUtil.show(ClientPage_Xgbx.this,
									"正在处理中,请稍候...", false);
							doPost(bxbmid, tpdid, sbmcid2,
									lxdh_edit.getText().toString(),
									bxzt_edit.getText().toString(), imgdata,
									bzxx_edit.getText().toString(),
									ClientPage_Xgbx.this);
						}
					}
				}
			}
		});
		ImageButton btn_Pzsc = (ImageButton) findViewById(R.id.btn_Pzsc);
		btn_Pzsc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doPickPhotoAction();
			}
		});
		// handlerGetInfo dismisses this dialog when the fetch finishes either way.
		ProgressDialogUtil.show(ClientPage_Xgbx.this, "正在获取信息中,请稍候...", false);
		GetSpinnerInfo(bxid, access_token, ClientPage_Xgbx.this);
	}
	  
	private void doPickPhotoAction() {
		// The light theme wrapper styles only this chooser dialog, not the activity.
		Context dialogContext = new ContextThemeWrapper(ClientPage_Xgbx.this,
				android.R.style.Theme_Light);

		String cancel = getString(R.string.btn_txt_back);
		String[] choices = new String[2];
		choices[0] = getString(R.string.tip_camera); // 拍照
		choices[1] = getString(R.string.tip_localphoto); // 从相册中选择
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				dialogContext);
		builder.setTitle(getString(R.string.tip_insertphoto));
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Choice 0 takes a photo only when external storage is mounted, otherwise
						// nothing happens; choice 1 opens the album. Both set return type 1 so
						// onSuccess reads a path, and the request codes tell the two sources
						// apart.
						switch (which) {
						case 0:
							al.SetReturnType(1);
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED))
								al.TakeSmallPicture(REQCODE_CAMERA);
							break;
						case 1:
							al.SetReturnType(1);
							al.ChooseSmallPicture(REQCODE_ALBUM);
							break;
						default:
							al.SetReturnType(1);
							break;
						}
					}
				});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	public void onSuccess(ILauncher launcher, int reqcode, String sValues) {
		// Type 1 results are a path, used both as imageFile and as a Uri to decode the preview.
		if (this.GetReturnType() == 1) {
			imageFile = new File(sValues);
			Bitmap bitmap = decodeUriAsBitmap(Uri.parse(sValues));
			ImagePhoto.setVisibility(View.VISIBLE);
			ImagePhoto.setImageBitmap(bitmap);
			ImagePhoto.refreshDrawableState();
		} else if (this.GetReturnType() == 0) {
			// Type 0 results are base64 image data, written as PNG to a fixed name on external
			// storage, overwriting any earlier file; on failure imageFile is cleared so no file
			// part is sent.
			String root = Environment.getExternalStorageDirectory().toString();
			imageFile = new File(root, "zhxydemo.png");
			try {
				Bitmap bitmap = base64ToBitmap(sValues);
				FileOutputStream out = new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				ImagePhoto.setImageBitmap(bitmap);
				ImagePhoto.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ex.printStackTrace();
				imageFile = null;
			}
		}
	}

	@Override
	public void onError(ILauncher launcher, int reqcode, String message) {
	}

	/**
	 * Rebuilds list 1 for the current radio choice and then list 2 for sbmcid.
	 */
	protected void BindSbmc1() {
		String tpdid = "0";
		if (radioButton2.isChecked()) {
			tpdid = "1";
		}
		List<String> listsbmc1 = new ArrayList<String>();
		List<SbmcBLL.SbmcInfo> sbmclist =sbmcbll.GetData1(tpdid);
		if (sbmclist != null) {
			for (SbmcBLL.SbmcInfo oModel : sbmclist) {
				// Only fills sbmcid while it is still "0"; later the spinner listener updates it.
				// Example: with sbmcid "0" and ids 5 and 7, sbmcid becomes "5".
				if(sbmcid.equals("0"))
					sbmcid=oModel.getId();
				listsbmc1.add(oModel.getName());
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ClientPage_Xgbx.this, android.R.layout.select_dialog_item,
				listsbmc1);
		spinnerSbmc1.setAdapter(adapter);
		BindSbmc2(sbmcid);
	}

	/**
	 * "-1" means no pending device to reselect; handlerGetInfo sets it and BindSbmc2 clears it
	 * after use.
	 */
	private String selsbxx2="-1";
	/**
	 * The parameter hides the sbmcid field; only the argument decides which second-level list
	 * GetData2 returns.
	 */
	protected void BindSbmc2(String sbmcid) {
		int selectedid2=0;
		List<String> listsbmc2 = new ArrayList<String>();
		List<SbmcBLL.SbmcInfo> sbmclist =sbmcbll.GetData2(sbmcid);
		if (sbmclist != null) {
			for (int i = 0; i < sbmclist.size(); i++) {
				SbmcBLL.SbmcInfo oModel = sbmclist.get(i);
				listsbmc2.add(oModel.getName());
				String id = oModel.getId();
				if(id.equals(selsbxx2))
					selectedid2=i;
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ClientPage_Xgbx.this, android.R.layout.select_dialog_item,
				listsbmc2);
		spinnerSbmc2.setAdapter(adapter);		
		// A match at index 0 is already the default, so the pending id is cleared and applied only
		// for later indexes.
		if (selectedid2 > 0){
			selsbxx2="-1";
			spinnerSbmc2.setSelection(selectedid2);
		}
		
	}
	private void GetSpinnerInfo(final String sid,final String saccess_token, final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = handlerGetInfo.obtainMessage();
				// Defaults mark failure with an empty body, so any exception below still sends a
				// failure message.
				message.arg1 = 0;
				message.obj = "";
				try {
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					df.setLenient(false);
					// The current local time, formatted strictly, is passed to both table
					// refreshes, which run before the record fetch so the spinners can read fresh
					// lists.
					String stradddate = df.format(Calendar.getInstance()
							.getTime());
					wybxbll.addDeptToSqlData(saccess_token, stradddate);
					sbmcbll.addToSqlData(saccess_token, stradddate);
					String url = "http://www.school-oa.example/zhxy-oa-mobile/client/oaEquipmentRepair/get/"+sid+"?access_token="+saccess_token;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", sid);
					// 执行具体网络请求
					byte[] by = SocketHttpRequester.post(url, params, "utf-8");
					String sret = new String(by, "utf-8");
					message.obj=sret;
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try so the handler always runs and the progress dialog is always
				// closed.
				handlerGetInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	private void doPost(final String bxbm, final String tpdid,final String sbmc, final String lxdh, final String bxzt,final byte[] imgdata, final String bzxx,
			final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = handlerDoPost.obtainMessage();
				// Stays 0 unless doPostWybx returns true, so exceptions report failure.
				message.arg1 = 0;
				try {
					if (doPostWybx(ClientPage_Xgbx.this,bxbm, tpdid,sbmc, lxdh, bxzt, imgdata, bzxx)) {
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

	// 发送编辑信息
	protected boolean doPostWybx(Context context,final String bxbm,
			final String tpdid,final String sbmc, final String lxdh, final String bxzt,final byte[] imgdata, final String bzxx
			) {
		try {
			// The record id, department id, type flag, device id and the three text fields are all
			// sent as form fields.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id",bxid);
			params.put("reportDepart", bxbm);
			params.put("reportType", tpdid);
			params.put("reportDeviceId", sbmc);
			params.put("reportMobile", lxdh);
			params.put("reportTitle", bxzt);
			params.put("reportContent", bzxx);
			// 执行具体网络请求
			String posturl = "http://www.school-oa.example/zhxy-oa-mobile/client/oaEquipmentRepair/save?access_token="+ access_token;
			String sret = "";
			// A file part is added only when onSuccess set imageFile; its name comes from that
			// file while its bytes are the re-encoded preview in imgdata.
			if(imageFile==null){
				FormFile file = null;
				 sret = SocketHttpRequester.postFile(posturl, params, file);	
			}else{
				FormFile file=new FormFile(imageFile.getName(), imgdata,"file", "application/octet-stream");
				 sret = SocketHttpRequester.postFile(posturl, params, file);	
			}	
			// True only for a JSON response whose resultCode is "200"; an empty body, another code
			// or a parse error gives false.
			if (!TextUtils.isEmpty(sret)) {
				JSONObject object = new JSONObject(sret);
				if (!object.isNull("resultCode")){
					String resultCode = object.getString("resultCode");
					if(resultCode.equals("200")){
						if (!object.isNull("msg")) {
							msgUrl = object.getString("msg");
						}   
						return true;
					}
				}
			}
			return false;
		}catch(Exception ex){
		}   
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate so the shared list drops this activity.
		CompleteQuit.getInstance().removeActivity(this);		
	}
}
