/*
 * Runs the screen for writing a mail as a reply, reply-all, forward or new send, depending on the
 * "mailtype" extra. When a "mailid" extra is given, the existing mail is fetched on a worker
 * thread and handed to handlerDoPost, which fills in the recipients, title, SMS flag, attachment
 * name and quoted body. Recipients are picked in SelectPersonActivity, and the picks come back
 * through the "backloadpersonlist" application parameter, which onResume reads into the list that
 * strSelType names. saveInfo checks the form and builds a MailDomain. doPost then sends it or
 * saves it as a draft on another thread, and handlerDoPost reports the outcome on the main thread
 * by its arg1 code.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.DBUtility.SelectUserDomain;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.MailBLL;
import com.dranovan.zhxydywxoa.httpBLL.MailDomain;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ClientPage_Yjhf extends Activity {
	/** 文件选择界面返回所选文件路径时使用的Intent参数名 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	/**
	 * Request code for FileChooserActivity; onActivityResult only takes a chosen path when the
	 * result carries this code.
	 */
	private static final int REQUEST_CODE = 1;
	private ImageView btnBack;
	private TextView txtTitle;
	private RelativeLayout btnSelRecver;// 选择收件人按钮
	private RelativeLayout btnSelCopyer;// 选择抄送
	private RelativeLayout btnSelSpyer;// 选择秘送
	private TextView txtRecver;// 收件人
	private TextView txtCopyer;// 抄送人
	private TextView txtSpyer;// 秘送人
	private TextView txtAttachment;
	private EditText txtMailTitle;
	private EditText txtMailBody;
	private TextView txtMailBody2;
	private Button btnSend;
	private Button btnSave;
	private CheckBox chkSMS;
	private ImageButton btnAddAttachment;// 添加附件
	private ImageButton btnDelAttachment;// 删除附件

	/**
	 * 定义变量
	 */
	private ArrayList<SelectUserDomain> listRecver = new ArrayList<SelectUserDomain>();// 收件人
	/**
	 * The three recipient lists are replaced whole, either by a new selection in onResume or by a
	 * loaded mail; the current one is passed to the selector as the preselection.
	 */
	private ArrayList<SelectUserDomain> listCopyer = new ArrayList<SelectUserDomain>();// 抄送人
	private ArrayList<SelectUserDomain> listSpyer = new ArrayList<SelectUserDomain>();// 秘送人
	/**
	 * Empty means a new mail. Otherwise BindForm loads this mail, and attachment changes set
	 * oldAttachmentModiFlag.
	 */
	private String mailID = "";
	/**
	 * Filled from the loaded mail and sent back as the MailDomain id on save; stays empty for a
	 * new mail.
	 */
	private String mailDomainID = "";// 邮件的数据库ID
	/**
	 * "1" = recipients, "2" = copy, "3" = secret copy. It is set before opening the selector so
	 * onResume knows which list the returned people replace.
	 */
	private String strSelType = "1";
	/**
	 * Set true when the attachment of an existing mail is replaced or deleted, and reset to false
	 * whenever a mail is loaded.
	 */
	private boolean oldAttachmentModiFlag = false;
	private String mailType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(SkinManager.getResource(ClientPage_Yjhf.this));
		 CompleteQuit.getInstance().addActivity(this);

		// 获取服务账户授权后的token码
		DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplicationContext());
		// The token is passed to every MailBLL call on this screen.
		access_token = dcAndroidContext.getParam("access_token").toString();
		// The account type decides which person types the selector offers (see goToSelectPerson).
		userType = (String) dcAndroidContext.getParam("type");
	
		// 获取邮件id
		try {
			// Without extras, mailID and mailType keep their "" defaults, so no mail is loaded and
			// the title stays empty.
			Bundle bundel = getIntent().getExtras();
			if (bundel != null) {
				mailID = bundel.getString("mailid");
				mailType  = bundel.getString("mailtype");
			}
		} catch (Exception e) {
			mailID = "";
		}

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("");
		// Only these four values set a heading; any other mailType leaves the title blank.
		if(mailType.equals("reply")){
			txtTitle.setText("回复");
		}else if(mailType.equals("foward")){
			txtTitle.setText("转发");
		}else if(mailType.equals("replyAll")){
			txtTitle.setText("回复全部");
		}else if(mailType.equals("send")){
			txtTitle.setText("发送");
		}
		
		
		btnSelRecver = (RelativeLayout) findViewById(R.id.btnSelRecver);
		btnSelCopyer = (RelativeLayout) findViewById(R.id.btnSelCopyer);
		btnSelSpyer = (RelativeLayout) findViewById(R.id.btnSelSpyer);
		txtRecver = (TextView) findViewById(R.id.txtRecver);
		txtCopyer = (TextView) findViewById(R.id.txtCopyer);
		txtSpyer = (TextView) findViewById(R.id.txtSpyer);
		txtAttachment = (TextView) findViewById(R.id.txtAttachment);
		txtMailTitle = (EditText) findViewById(R.id.txtMailTitle);
		txtMailBody = (EditText) findViewById(R.id.txtMailBody);
		txtMailBody2 = (TextView) findViewById(R.id.txtMailBody2);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		chkSMS = (CheckBox) findViewById(R.id.chkSMS);
		btnAddAttachment = (ImageButton) findViewById(R.id.btnAddAttachment);
		btnDelAttachment = (ImageButton) findViewById(R.id.btnDelAttachment);
		// Must run after the views are found, because the load result is written into them by
		// handlerDoPost.
		BindForm();
		// 返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClientPage_Yjhf.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				ClientPage_Yjhf.this.finish();
			}
		});

		// 添加附件
		btnAddAttachment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent fileChooserIntent = new Intent(ClientPage_Yjhf.this,
						FileChooserActivity.class);
				// The chooser opens only when external storage is mounted; otherwise the user just
				// gets a hint toast.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					startActivityForResult(fileChooserIntent, REQUEST_CODE);
				} else {
					toast(getText(R.string.sdcard_unmonted_hint));
				}
			}
		});

		// 删除附件
		btnDelAttachment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClientPage_Yjhf.this);
				builder.setMessage("确认要删除附件吗?");
				builder.setTitle("请确认");
				builder.setNegativeButton("否", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								txtAttachment.setText("");
								fileUrl = "";
								btnDelAttachment.setVisibility(View.GONE);
								// Only marks a change for an existing mail; a new mail has no old
								// attachment.
								if (!mailID.equals("")) {
									oldAttachmentModiFlag = true;
								}
							}
						});
				builder.show();
			}
		});

		// 发送邮件
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "0" sends the mail and needs at least one recipient; "1" (below) saves a draft
				// without that check.
				saveInfo("0");
			}
		});
		// 保存没有发送的邮件
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveInfo("1");
			}
		});

		// 选择收件人
		btnSelRecver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strSelType = "1";
				goToSelectPerson(listRecver);
			}
		});

		// 选择抄送人
		btnSelCopyer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strSelType = "2";
				goToSelectPerson(listCopyer);
			}
		});
		btnSelSpyer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strSelType = "3";
				goToSelectPerson(listSpyer);
			}
		});
	}

	/**
	 * 绑定邮件信息
	 */
	private void BindForm() {
		// Nothing is loaded for a new mail. The progress dialog shown here is closed by
		// handlerDoPost whatever the load result is.
		if (!mailID.equals("")) {
			ProgressDialogUtil.show(this,"正在获取信息中,请稍候...",false);
			Thread thread = new Thread() {
				@Override
				public void run() {
					Message message = handlerDoPost.obtainMessage();
					// arg1 is 2 even when the call fails or throws. obj is then null, so the
					// handler fills in nothing but still dismisses the dialog.
					message.arg1 = 2;
					try {
						MailBLL mailbll = new MailBLL();
						MailDomain strresult = mailbll.getMailByHf(mailID,mailType,access_token);
						if (strresult != null) {
							message.arg1 = 2;
							message.obj = strresult;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handlerDoPost.sendMessage(message);
				}
			};
			thread.start();
		}
	}

	/**
	 * 
	 * 跳转到选择人员界面
	 */
	public void goToSelectPerson(ArrayList<SelectUserDomain> listPerson) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("list", listPerson);
		// Type "6" accounts may choose people of types "5;7"; every other account gets "0;1".
		if (userType.equals("6")) {
			bundle.putString("type", "5;7");
		} else {
			bundle.putString("type", "0;1");
		}
		intent.putExtras(bundle);
		intent.setClass(this, SelectPersonActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/***
	 * 将选择中的人员以;前隔，用于显示
	 * 
	 * @param persons
	 *            人员列表[SelectUserDomain]
	 * @return
	 */
	private String getPersonShow(ArrayList<SelectUserDomain> persons) {
		// Joins names for display, keeping a trailing separator: names A and B give "A;B;". A null
		// or empty list gives "".
		String result = "";
		if (persons != null) {
			int size = persons.size();
			if (size > 0) {
				result = "";
				for (int i = 0; i < size; i++) {
					result += persons.get(i).getName() + ";";
				}
			}
		}
		return result;
	}

	/***
	 * 将选择中的人员以,前隔ID化，用于保存
	 * 
	 * @param persons
	 *            人员列表[SelectUserDomain]
	 * @return
	 */
	private String getPersonIDs(ArrayList<SelectUserDomain> persons) {
		String result = "";
		if (persons != null) {
			int size = persons.size();
			if (size > 0) {
				result = "";
				for (int i = 0; i < size; i++) {
					result += persons.get(i).getId() + ",";
				}
				// Drops the trailing comma so ids 3 and 9 give "3,9". A null or empty list gives
				// "".
				if (result.charAt(result.length() - 1) == ',') {
					result = result.substring(0, result.length() - 1);
				}
			}
		}
		return result;
	}

	/***
	 * 将人员的ID、名称转换为列表，用于接收人显示
	 * 
	 * @param IDs
	 *            用户ID(用,隔开)
	 * @param Names
	 *            对应的用户名称(用,隔开)
	 * @return
	 */
	private ArrayList<SelectUserDomain> getPersons(String IDs, String Names) {
		// Pairs ids and names by position after splitting on commas: "3,9" with "A,B" gives two
		// people. The literal text "null" counts as empty. Names must have at least as many
		// entries as ids, and a pair with an empty part is skipped.
		ArrayList<SelectUserDomain> result = new ArrayList<SelectUserDomain>();
		if (IDs.equals("") || IDs.equals("null")
				|| Names.equals("") || Names.equals("null")) {
			return result;
		}
		String[] ids = IDs.split(",");
		String[] names = Names.split(",");
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals("") || names[i].equals("")) {
				continue;
			}
			result.add(new SelectUserDomain(ids[i], names[i], ""));
		}
		return result;
	}

	/**
	 * 选择人员后返回
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs on first start. The returned list is removed after reading, so a selection is
		// applied only once. An empty selection leaves the current list as it was.
		DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplication());
		dcAndroidContext.removeParam("backloadurl");
		Object personlistobj = dcAndroidContext.getParam("backloadpersonlist");
		if (personlistobj != null) {
			ArrayList<SelectUserDomain> personlist = (ArrayList<SelectUserDomain>) personlistobj;
			if (personlist.size() != 0) {
				// 收件人
				if (strSelType.equals("1")) {
					listRecver = personlist;
					txtRecver.setText(getPersonShow(listRecver));
				}
				// 抄送人
				if (strSelType.equals("2")) {
					listCopyer = personlist;
					txtCopyer.setText(getPersonShow(listCopyer));
				}
				// 秘送人
				if (strSelType.equals("3")) {
					listSpyer = personlist;
					txtSpyer.setText(getPersonShow(listSpyer));
				}
			}
		}
		dcAndroidContext.removeParam("backloadpersonlist");
	}

	private void saveInfo(String type) {
		// Checks run in order and stop at the first failure: title 1 to 50 characters, body 1 to
		// 500, and a recipient only when sending.
		if (TextUtils.isEmpty(txtMailTitle.getText().toString())) {
			Toast.makeText(this, "请输入主题！", Toast.LENGTH_SHORT).show();
		} else if (txtMailTitle.getText().toString().length() > 50) {
			Toast.makeText(this, "主题的长度应为0到50之间！", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(txtMailBody.getText().toString())) {
			Toast.makeText(this, "请输入正文！", Toast.LENGTH_SHORT).show();
		} else if (txtMailBody.getText().toString().length() > 500) {
			Toast.makeText(this, "正文的长度应为0到500之间！", Toast.LENGTH_SHORT)
					.show();
		} else if (type.equals("0") && listRecver.size() == 0) {
			Toast.makeText(this, "请选择收件人！", Toast.LENGTH_SHORT).show();
		} else {
			MailDomain maildomain = new MailDomain();
			maildomain.setId(mailDomainID);
			maildomain.setRecipientIds(getPersonIDs(listRecver));
			maildomain.setCcIds(getPersonIDs(listCopyer));
			maildomain.setBccIds(getPersonIDs(listSpyer));
			maildomain.setSmsFlag("0");
			if (chkSMS.isChecked()) {
				maildomain.setSmsFlag("1");
			}
			maildomain.setTitle(txtMailTitle.getText().toString());
			// The loaded original body (textbody) is appended after the typed text; for a new mail
			// it is "".
			maildomain.setContent(txtMailBody.getText().toString()+textbody);
			//获取到附件，保存到服务器上。
			FormFile formfile = null;
			// fileUrl is set only by a newly chosen file, so a loaded mail's old attachment is not
			// uploaded again. If reading fails, the error is printed and the mail goes out with no
			// file.
			if (!fileUrl.equals("")) {
				try {
					File imageFile = new File(fileUrl);
					FileInputStream fin = new FileInputStream(fileUrl);
					// The buffer is sized from available() and filled by one read call.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					fin.close();
					formfile = new FormFile(imageFile.getName(), buffer, "file",
							"application/octet-stream");
				} catch (Exception e) {
					System.out.print(e.getMessage());
				}
			}
			maildomain.setFile(formfile);
			// The dialog is closed by handlerDoPost once doPost posts its result.
			ProgressDialogUtil.show(this, "正在处理中,请稍候...",false);
			doPost(maildomain, type, this);
		}
	}

	private void toast(CharSequence hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}

	// 获取选择文件路径
	protected String fileUrl = "";

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel shows a hint for any request code; only OK with REQUEST_CODE takes the path.
		if (resultCode == Activity.RESULT_CANCELED) {
			toast(getText(R.string.open_file_none));
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CODE) {
			String filePath = data.getStringExtra(EXTRA_FILE_CHOOSER);
			if (filePath != null) {
				toast("Choose File : " + filePath);
				try {
					File imageFile = new File(filePath);
					txtAttachment.setText(imageFile.getName());
					fileUrl = filePath;
					if (!mailID.equals("")) {
						oldAttachmentModiFlag = true;
					}
				} catch (Exception e) {
				}
			} else {
				toast(getText(R.string.open_file_failed));
			}
		}
	}

	/**
	 * dopost取得信息
	 */
	final Handler handlerDoPost = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 0 = submit failed, 1 = submitted (obj is the server's string), 2 = a mail was
			// loaded (obj is the MailDomain, or null).
			if (msg.arg1 == 0) {
				Toast.makeText(ClientPage_Yjhf.this, "提交失败，请稍候再次尝试！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1) {
				DcAndroidContext dcAndroidContext = ((DcAndroidContext) getApplicationContext());
				// Stores a fixed base address plus the server result as "backloadurl" for other
				// code to read; onResume here clears it again. The activity closes once the user
				// confirms.
				dcAndroidContext.setParam("backloadurl",
						"http://oa.example/zhxy-oa-mobile/"
								+ msg.obj.toString());
				new AlertDialog.Builder(ClientPage_Yjhf.this)
						.setMessage("提交成功！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										ClientPage_Yjhf.this.finish();
									}
								}).show();
			} else if (msg.arg1 == 2) {
				MailDomain msg2 = (MailDomain) msg.obj;
				if (msg2 != null) {
					String filename = msg2.getFileName();
					String mailBody = msg2.getContent();
					String mailTitle = msg2.getTitle();
					// The SMS box is checked only when the loaded flag is exactly "1".
					chkSMS.setChecked(msg2.getSmsFlag().equals("1") ? true : false);
					mailDomainID = msg2.getId();
					String strRecverIDs = msg2.getRecipientIds();
					String strCopyerIDs = msg2.getCcIds();
					String strSpyerIDs = msg2.getBccIds();
					String strRecverNames = msg2.getRecipientName();
					String strCopyerNames = msg2.getCcNames();
					String strSpyerNames = msg2.getBccNames();
					listRecver = getPersons(strRecverIDs, strRecverNames);
					listCopyer = getPersons(strCopyerIDs, strCopyerNames);
					listSpyer = getPersons(strSpyerIDs, strSpyerNames);
					txtRecver.setText(getPersonShow(listRecver));
					txtCopyer.setText(getPersonShow(listCopyer));
					txtSpyer.setText(getPersonShow(listSpyer));
					txtMailTitle.setText(mailTitle);
					textbody = mailBody;
					// The original body is shown as rendered HTML in the read-only view and kept
					// in textbody, while the user types only the new part.
					txtMailBody2.setText(Html.fromHtml(mailBody));
					oldAttachmentModiFlag = false;
					// An existing attachment only shows its name; fileUrl stays "" so it is not
					// re-uploaded. The delete button is hidden only when there is no attachment.
					if (filename.equals("")) {
						txtAttachment.setText("");
						fileUrl = "";
						btnDelAttachment.setVisibility(View.GONE);
					} else {
						txtAttachment.setText(filename);
						fileUrl = "";
					}
				}
			}
			// Runs for every arg1 value, closing the dialog from either BindForm or saveInfo.
			ProgressDialogUtil.dismiss();
		};
	};
	private String userType;
	private String access_token;
	/**
	 * Body of the loaded mail, appended to the typed body when saving.
	 */
	private String textbody="";

	// 发布保存信息
	private void doPost(final MailDomain maildomain, final String type,
			final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = handlerDoPost.obtainMessage();
				// Starts as failure, so an empty result or an exception both report 0 to the
				// handler.
				message.arg1 = 0;
				try {
					MailBLL mailbll = new MailBLL();
					String strresult = "";
					// Only type "0" sends; any other value saves as a draft.
					if (type.equals("0")) {
						strresult = mailbll.doSendMail(maildomain, access_token);
					} else {
						strresult = mailbll.doDraftsMail(maildomain, access_token);
					}
					if (!strresult.equals("")) {
						message.arg1 = 1;
						message.obj = strresult;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerDoPost.sendMessage(message);
			}

		};
		thread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}
}
