/*
 * A screen for writing a review (评语) and sending it either to individually chosen students or to
 * whole classes, or, when opened with an "id" extra, for loading an existing review and
 * resubmitting it. Recipients are picked in SelectPersonActivity, which hands its result back
 * through the application context's "backloadpersonlist" parameter; onResume reads that parameter.
 * Loading and sending run on background threads that post a Message to handlerDoPost. Its arg1
 * code picks the UI outcome: 0 submit failed, 1 submitted, 2 loaded, 3 load failed.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.DBUtility.SelectUserDomain;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.ReviewBLL;
import com.dranovan.zhxydywxoa.httpBLL.ReviewDomain;
import com.dranovan.zhxydywxoa.httpBLL.TypeDomain;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class ClientPage_Fspy extends Activity {
	/**
	 * Current recipients; replaced by the list returned in onResume and emptied when the receiver
	 * type changes.
	 */
	private ArrayList<SelectUserDomain> listRecver = new ArrayList<SelectUserDomain>();// 接收人
	private ArrayList<TypeDomain> listType = new ArrayList<TypeDomain>();// 类型

	private String access_token;
	private RelativeLayout btnSelRecver;
	private Button btnSend;
	private ImageView btnBack;
	private TextView txtRecver;
	private EditText txtContent;
	private Spinner spinnerRecvType;
	/**
	 * Empty means a new review; non-empty means editing, which skips recipient selection and sends
	 * this id instead.
	 */
	private String reviewDomainID = "";
	/**
	 * Type id in force when the selector was last opened, starting at "1"; the spinner listener
	 * compares against it to decide whether recipients must be cleared.
	 */
	private String strSelType = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		DcAndroidContext context = (DcAndroidContext) getApplicationContext();
		access_token = context.getParam("access_token").toString();
		// 获取上以页面传来的参数
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A present id switches the screen into edit mode through BindForm.
				reviewDomainID = extras.getString("id");
			}
		} catch (Exception e) {
			reviewDomainID = "";
		}

		btnSelRecver = (RelativeLayout) findViewById(R.id.btnSelRecver);
		txtRecver = (TextView) findViewById(R.id.txtRecver);
		txtContent = (EditText) findViewById(R.id.txtContent);

		btnSend = (Button) findViewById(R.id.btnSend);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		spinnerRecvType = (Spinner) findViewById(R.id.spinnerRecvType);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveInfo();
			}
		});

		btnSelRecver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSelectPerson(listRecver);
			}
		});
		// 初始化spinner
		TypeDomain domain = new TypeDomain();
		// Both entries carry type "0", the only type the spinner and lookups use; ids "0" and "1"
		// are what getTypeByName returns for the selected name.
		domain.setId("0");
		domain.setTypeName("学生个人");
		domain.setType("0");
		listType.add(domain);
		TypeDomain domain1 = new TypeDomain();
		domain1.setId("1");
		domain1.setTypeName("班级所有学生");
		domain1.setType("0");
		listType.add(domain1);
		// Spinner positions follow listType order filtered by type "0", which is the same order
		// getTypeIDByName counts in.
		List<String> list = new ArrayList<String>();
		for (TypeDomain t : listType) {
			if (t.getType().equals("0")) {
				list.add(t.getTypeName());
			}
		}
		if (list.size() > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_item, list);
			spinnerRecvType.setAdapter(adapter);
		}
		spinnerRecvType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter,
							View view, int position, long id) {
						String name = adapter.getItemAtPosition(position)
								.toString();
						// Example: recipients chosen as individuals (strSelType "0"), then the
						// user picks 班级所有学生 (id "1"); the ids differ, so the old picks are
						// dropped.
						if (!strSelType.equals(getTypeByName(name, "0"))) {
							listRecver = new ArrayList<SelectUserDomain>();
							txtRecver.setText("");
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// Called last so the spinner and text fields exist before a loaded review is applied to
		// them.
		BindForm();
	}

	private void BindForm() {
		// 请求数据查询
		if (!reviewDomainID.equals("")) {
			ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
			Thread thread = new Thread() {
				@Override
				public void run() {
					final Message msg = handlerDoPost.obtainMessage();
					// Starts as 3 (load failed), so an exception or a null review both end in the
					// failure dialog; only a non-null review becomes 2.
					msg.arg1 = 3;
					try {
						ReviewBLL bll = new ReviewBLL();
						ReviewDomain review = bll.getReview(reviewDomainID,
								access_token);
						if (review != null) {
							msg.arg1 = 2;
							msg.obj = review;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					handlerDoPost.sendMessage(msg);
				}
			};
			thread.start();
		}
	}

	public void goToSelectPerson(ArrayList<SelectUserDomain> mlist) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Stored in the field so the spinner listener can tell later whether the type changed
		// since this selection.
		strSelType = getTypeByName(String.valueOf(spinnerRecvType
				.getSelectedItem()), "0");// 选择类型 0:个人 1:班级
		// Maps type id to the selector's mode: "0" gives "2", "1" gives "4", "2" gives "3"; any
		// other id keeps the default "2".
		String type = "2";
		if (strSelType.equals("0")) {
			type = "2";
		}
		if (strSelType.equals("1")) {
			type = "4";
		}
		if (strSelType.equals("2")) {
			type = "3";
		}
		// Local variable that shadows the field; sent as "seltype", it is "2" only for mode "4"
		// (whole classes) and "1" otherwise.
		String strSelType = "1";
		if (type.equals("4")) {
			strSelType = "2";
		}// 多选
		bundle.putString("type", type);
		// Passes the current picks so the selector can show them as already chosen.
		bundle.putParcelableArrayList("list", mlist);
		bundle.putString("seltype", strSelType);
		intent.putExtras(bundle);
		intent.setClass(this, SelectPersonActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	private String getPersonShow(ArrayList<SelectUserDomain> listPerson) {
		// Names are each followed by ";", e.g. two people give "A;B;"; an empty or null list shows
		// 无.
		String result = "无";
		if (listPerson != null && listPerson.size() > 0) {
			result = "";
			for (int i = 0, len = listPerson.size(); i < len; i++) {
				result += listPerson.get(i).getName() + ";";
			}
		}
		return result;
	}

	private String getPersonIDs(ArrayList<SelectUserDomain> listPerson) {
		String result = "";
		if (listPerson != null && listPerson.size() > 0) {
			result = "";
			for (int i = 0, len = listPerson.size(); i < len; i++) {
				result += listPerson.get(i).getId() + ",";
			}
			// Drops the trailing comma, so ids "3" and "7" give "3,7"; an empty list stays "".
			if (result.charAt(result.length() - 1) == ',') {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	private ArrayList<SelectUserDomain> getPersons(String listIDs,
			String listNames) {
		ArrayList<SelectUserDomain> list = new ArrayList<SelectUserDomain>();
		// Ids and names are parallel comma lists matched by index; pairs where either part is
		// empty are skipped.
		if (listIDs.equals("") || listIDs.equals("null") || listNames.equals("")
				|| listNames.equals("null"))
			return list;
		String[] _ids = listIDs.split(",");
		String[] _names = listNames.split(",");
		for (int i = 0; i < _ids.length; i++) {
			if (!_ids[i].equals("") && !_names[i].equals("")) {
				SelectUserDomain domain = new SelectUserDomain(_ids[i],
						_names[i], "");
				list.add(domain);
			}
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DcAndroidContext context = (DcAndroidContext) getApplication();
		// activity管理变量清空
		context.removeParam("backloadurl");
		@SuppressWarnings("unchecked")
		ArrayList<SelectUserDomain> selectList = (ArrayList<SelectUserDomain>) context
				.getParam("backloadpersonlist");
		// An absent or empty list keeps the recipients already shown.
		if (selectList != null && selectList.size() != 0) {
			listRecver = selectList;
			txtRecver.setText(getPersonShow(listRecver));
		}

		// Removed so a returned selection is applied only once, not on every later resume.
		context.removeParam("backloadpersonlist");
	}

	// 保存评语信息
	private void saveInfo() {
		// Checks run in order: content present, at most 500 characters (exactly 500 passes), a
		// receiver type available, then recipients for new reviews only.
		if (TextUtils.isEmpty(txtContent.getText().toString())) {
			Toast.makeText(this, "请输入评语内容！", Toast.LENGTH_SHORT).show();
		} else if (txtContent.getText().toString().length() > 500) {
			Toast.makeText(this, "评语的长度应为0到500之间！", Toast.LENGTH_SHORT).show();
		} else {
			if (spinnerRecvType.getCount() < 1) {
				Toast.makeText(this, "请选择接收者类型！", Toast.LENGTH_SHORT).show();
			} else {
				String RecvType = getTypeByName(String
						.valueOf(spinnerRecvType.getSelectedItem()), "0");
				ReviewDomain model = new ReviewDomain();
				model.setrRecvType(RecvType);
				// In edit mode the id identifies the review, so recipient ids are not sent.
				if (!reviewDomainID.equals("")) {
					model.setId(reviewDomainID);
				} else {
					if (listRecver.size() == 0) {
						Toast.makeText(this, "请选择收件人！", Toast.LENGTH_SHORT).show();
						return;
					}
					model.setRecipientIds(getPersonIDs(listRecver));
				}
				model.setContent(txtContent.getText().toString());
				
				// The progress dialog is closed by handlerDoPost whatever code doPost posts.
				ProgressDialogUtil.show(this, "正在处理中,请稍候...", false);
				doPost(model, this);
			}
		}
	}

	// ============数据修改动作===========
	final Handler handlerDoPost = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread, so worker threads report only through arg1 and obj.
			if (msg.arg1 == 0) {// 提交失败
				Toast.makeText(ClientPage_Fspy.this, "提交失败，请稍候再次尝试！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1) {
				DcAndroidContext context = (DcAndroidContext) getApplicationContext();
				String strJson = msg.obj.toString();
				// The server's non-empty reply is appended to this base address and stored as
				// "backloadurl" before the dialog closes the screen.
				String url = "http://www.school-oa.example/zhxy-oa-mobile/" + strJson;
				context.setParam("backloadurl", url);
				new AlertDialog.Builder(ClientPage_Fspy.this).setMessage(
						"提交成功！").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								ClientPage_Fspy.this.finish();
							}
						}).show();
			} else if (msg.arg1 == 3) {
				new AlertDialog.Builder(ClientPage_Fspy.this).setMessage(
						"获取信息失败，请返回稍候尝试！").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								ClientPage_Fspy.this.finish();
							}
						}).show();
			}else if (msg.arg1 == 2) {
				try {
					ReviewDomain review = (ReviewDomain) msg.obj;
					if (!(review == null)) {
						// The spinner index comes from the review's receiver type id, e.g. "1"
						// selects position 1; the type is then locked and the recipient selector
						// hidden, since editing keeps the original recipients.
						reviewDomainID = review.getId();
						// 类型
						spinnerRecvType
								.setSelection(getTypeIDByName(review
										.getrRecvType(), "0"));
						spinnerRecvType.setEnabled(false);
						// 内容
						txtContent.setText(review.getContent());
						// 隐藏选择控件
						btnSelRecver.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					System.out.print(ex.getMessage());
				}
			}
			// Reached for every arg1 code, so the dialog shown by BindForm or saveInfo is always
			// dismissed.
			ProgressDialogUtil.dismiss();
		}
	};

	// 向服务器提交评语
	private void doPost(final ReviewDomain model, final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				final Message msg = handlerDoPost.obtainMessage();
				// Defaults to failure; only a non-empty string from doSendReview counts as success
				// and is forwarded as obj.
				msg.arg1 = 0;
				try {
					ReviewBLL bll = new ReviewBLL();
					String strResult = bll.doSendReview(model, access_token);
					if (!strResult.equals("")) {
						msg.arg1 = 1;
						msg.obj = strResult;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				handlerDoPost.sendMessage(msg);
			}
		};
		thread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}
	
	/**
	 * Returns the id of the first entry with the given type whose display name matches, or "" when
	 * none does.
	 */
	private String getTypeByName(String name,String _type){
		String idstr = "";
		for(TypeDomain t:listType){
			if(t.getType().equals(_type)){
				if(t.getTypeName().equals(name)){
					idstr = t.getId();
					break;
				}
			}
		}
		return idstr;
	}
	/**
	 * Counts only entries of the given type, so the result is a spinner position; an unknown id
	 * falls back to position 0.
	 */
	private int getTypeIDByName(String id,String _type){
		int selindex = 0;
		int i = 0;
		for(TypeDomain t:listType){
			if(t.getType().equals(_type)){
				i ++;
				if(t.getId().equals(id)){
					selindex = i - 1;
					break;
				}
			}
		}
		return selindex;
	}
}
