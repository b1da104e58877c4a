/*
 * Screen for writing a mail and either sending it or saving it as a draft. When started with a
 * "mailid" extra, it loads that mail on a background thread and fills the form; otherwise the form
 * starts empty. Recipient, copy and blind-copy lists are picked in SelectPersonActivity and
 * collected in onResume from the application's shared parameter map, routed by strSelType. Send
 * and save both validate the form, build a MailDomain (reading any newly chosen attachment into
 * memory) and post it on a worker thread. Every background result comes back through
 * handlerDoPost, keyed by arg1: 0 failure, 1 submit success, 2 loaded mail.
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

// 发送邮件
public class ClientPage_Fsyj extends Activity {
	private ImageView btnBack;
	private Button btnSend, btnSave;
	private TextView txtTitle, txtRecver, txtCopyer, txtSpyer, txtAttachment;
	private EditText txtMailTitle, txtMailBody;
	private RelativeLayout btnSelRecver, btnSelCopyer, btnSelSpyer;
	private CheckBox chkSMS;
	private ImageButton btnAddAttachment,btnDelAttachment;

	/**
	 * The three recipient lists are replaced as whole objects, either by onResume after a
	 * selection or by the handler after a load, and are never edited in place here.
	 */
	private ArrayList<SelectUserDomain> listRecver = new ArrayList<SelectUserDomain>();
	private ArrayList<SelectUserDomain> listCopyer = new ArrayList<SelectUserDomain>();
	private ArrayList<SelectUserDomain> listSpyer = new ArrayList<SelectUserDomain>();
    // 接口参数
	private String access_token,userType;
	// 邮件ID，如果为空则为新建
	private String mailID = "",mailDomainID = "";
	//人员选择标志(1-收件人，2-抄送人，3-暗送人)
	private String strSelType = "1";
	//原附件是否被修改
	private boolean oldAttachmentModiFlag= false;
	
    /**
     * Matched in onActivityResult so that only the file chooser's result sets the attachment.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Intent extra key under which the file chooser returns the chosen path.
     */
    public static final String EXTRA_FILE_CHOOSER = "file_chooser";
    
    /**
     * An empty value means no new local file; saveInfo uploads only a non-empty path, and loading
     * a mail clears it so a server-side attachment is not re-sent.
     */
    protected String fileUrl = ""; //待上传文件路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));

		CompleteQuit.getInstance().addActivity(this);

		// 首先接口对应的token
		DcAndroidContext cacheContext = (DcAndroidContext) getApplicationContext();
		// The token is read once here and reused by every background request on this screen.
		access_token = cacheContext.getParam("access_token").toString();
		userType = (String)cacheContext.getParam("type");
		try {
			// An empty mailID means a new mail; if reading the extras throws, the catch falls back
			// to that new-mail state.
			Bundle bundel = this.getIntent().getExtras();
			if (bundel != null) {
				mailID = bundel.getString("mailid");
			}
		} catch (Exception ex) {
			mailID = "";
		}

		// 获取控件对象
		btnSelRecver = (RelativeLayout) findViewById(R.id.btnSelRecver);
		btnSelCopyer = (RelativeLayout) findViewById(R.id.btnSelCopyer);
		btnSelSpyer = (RelativeLayout) findViewById(R.id.btnSelSpyer);

		txtRecver = (TextView) findViewById(R.id.txtRecver);
		txtCopyer = (TextView) findViewById(R.id.txtCopyer);
		txtSpyer = (TextView) findViewById(R.id.txtSpyer);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtAttachment = (TextView) findViewById(R.id.txtAttachment);

		txtMailTitle = (EditText) findViewById(R.id.txtMailTitle);
		txtMailBody = (EditText) findViewById(R.id.txtMailBody);

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSave = (Button) findViewById(R.id.btnSave);

		btnBack = (ImageView) findViewById(R.id.btnBack);

		chkSMS = (CheckBox) findViewById(R.id.chkSMS);
		
		btnAddAttachment = (ImageButton) findViewById(R.id.btnAddAttachment);
		btnDelAttachment = (ImageButton) findViewById(R.id.btnDelAttachment);

		// 绑定表单
		BindForm();

		// 事件绑定
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭按钮，进行返回处理
				ClientPage_Fsyj.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				ClientPage_Fsyj.this.finish();
			}
		});
		
		//添加附件
		btnAddAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent target = new Intent(ClientPage_Fsyj.this,FileChooserActivity.class);
                // The chooser is only opened while external storage is mounted; otherwise a hint
                // is toasted and nothing starts.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    startActivityForResult(target, REQUEST_CODE);
                } else {
                    toast(getText(R.string.sdcard_unmonted_hint));
                }
			}
		});
		
		// 删除附件
		btnDelAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ClientPage_Fsyj.this);
				builder.setMessage("确认要删除附件吗?");
				builder.setTitle("请确认");
				builder.setNegativeButton("否", null);
				builder.setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 设置你的操作事项
						txtAttachment.setText("");
						// Clearing fileUrl means the next save sends no file; for an existing mail
						// the flag records that its old attachment was changed.
						fileUrl = "";
						btnDelAttachment.setVisibility(View.GONE);
						if(!mailID.equals("")) {
							//老附件进行了修改
							oldAttachmentModiFlag = true;
						}
					}
				});
				builder.show();
			}
		});
		
		// 发送按钮点击事件
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送
				saveInfo("0");
			}
		});

		// 保存按钮点击事件
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 草稿
				saveInfo("1");
			}
		});

		// 选择收件人
		btnSelRecver.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 收件人
				strSelType = "1";
				// strSelType is set before leaving so that onResume knows which of the three lists
				// the returned selection replaces.
				goToSelectPerson(listRecver);
			}
		});
		// 选择抄送人
		btnSelCopyer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 抄送人
				strSelType = "2";
				goToSelectPerson(listCopyer);
			}
		});
		// 选择暗送人
		btnSelSpyer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 暗送人
				strSelType = "3";
				goToSelectPerson(listSpyer);
			}
		});
	}

	// 绑定表单
	private void BindForm() {
		if (!mailID.equals("")) {
			// 开始获取
			ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
			  // arg1 is preset to 2, so even when the fetch fails or returns null the handler
			  // still runs and dismisses the progress dialog, just without filling the form.
			  new Thread() {
			    public void run() {
				  Message message = handlerDoPost.obtainMessage();
				  message.arg1 = 2;
				  try {
					  MailBLL bll = new MailBLL();
					  MailDomain domain = bll.getMail(mailID, access_token);
					  if (domain != null) {
						  message.arg1 = 2;
						  message.obj = domain;
					   }
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  handlerDoPost.sendMessage(message);
			}}.start();
		}
	}

	// 选择人员
	public void goToSelectPerson(ArrayList<SelectUserDomain> listPerson) {
		Intent intent = new Intent();
		Bundle bundel = new Bundle();
		// The current list is passed on so the selector starts from the people already chosen.
		bundel.putParcelableArrayList("list", listPerson);
		
		// The type filter handed to the selector depends only on whether userType is "6".
		if(userType.equals("6"))
			bundel.putString("type", "5;7");
		else
			bundel.putString("type", "0;1");
			
		intent.putExtras(bundel);
		intent.setClass(ClientPage_Fsyj.this, SelectPersonActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	// 获取人员显示
	private String getPersonShow(ArrayList<SelectUserDomain> persons) {
		// Returns "无" for a null or empty list; otherwise names are joined with a trailing
		// separator, e.g. two users A and B give "A;B;".
		String result = "无";
		if (persons != null) {
			int count = persons.size();
			if (count > 0) {
				result = "";
				for (int i = 0; i < count; i++) {
					result += (persons.get(i).getName() + ";");
				}
			}
		}
		return result;
	}
	
	// 获取人员ID字符
	private String getPersonIDs(ArrayList<SelectUserDomain> persons) {
		String result = "";
		if (persons != null) {
			int count = persons.size();
			if (count > 0) {
				result = "";
				for (int i = 0; i < count; i++) {
					result += (persons.get(i).getId() + ",");
				}
				// Drops the final comma, so ids 3 and 7 give "3,7"; an empty or null list yields
				// "".
				if (result.charAt(result.length() - 1) == ',') {
					result = result.substring(0, result.length() - 1);
				}
			}
		}
		return result;
	}

	// 根据ID和名字生成人员列表
	private ArrayList<SelectUserDomain> getPersons(String IDs, String Names) {
		ArrayList<SelectUserDomain> result = new ArrayList<SelectUserDomain>();
		// IDs and names are paired by position after splitting on commas, e.g. "3,7" with
		// "Li,Wang" gives two users; the literal text "null" counts as empty, and any pair with an
		// empty side is skipped.
		if (!IDs.equals("") && !IDs.equals("null") && !Names.equals("")
				&& !Names.equals("null")) {
			String[] idsArr = IDs.split(",");
			String[] namesArr = Names.split(",");
			for (int i = 0; i < idsArr.length; i++) {
				if (!idsArr[i].equals("") && !namesArr[i].equals("")) {
					result.add(new SelectUserDomain(idsArr[i], namesArr[i], ""));
				}
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 显示选择人员
		DcAndroidContext cacheContext = (DcAndroidContext) getApplication();
		// The stored back-load URL is cleared on every resume of this screen.
		cacheContext.removeParam("backloadurl");
		ArrayList<SelectUserDomain> personlist = (ArrayList<SelectUserDomain>) cacheContext
				.getParam("backloadpersonlist");
		// An empty or missing selection leaves the current list as it was; the parameter is
		// removed afterwards so the same selection is not applied again on a later resume.
		if (personlist != null && personlist.size() != 0) {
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
			// 暗送人
			if (strSelType.equals("3")) {
				listSpyer = personlist;
				txtSpyer.setText(getPersonShow(listSpyer));
			}
		}
		// 将联系人清空
		cacheContext.removeParam("backloadpersonlist");
	}

	// 保存信息
	// 传入参数：type(0-发送，1-保存草稿)
	private void saveInfo(String type) {
		//数据验证
		if (TextUtils.isEmpty(txtMailTitle.getText().toString())) {	
			// Checks run in order and only the first failing one is toasted, in which case nothing
			// is posted; a recipient is required only when sending, not for drafts.
			Toast.makeText(ClientPage_Fsyj.this, "请输入主题！", Toast.LENGTH_SHORT).show();
		}else if(txtMailTitle.getText().toString().length()>50){	
			Toast.makeText(ClientPage_Fsyj.this, "主题的长度应为0到50之间！", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(txtMailBody.getText().toString())) {
			Toast.makeText(ClientPage_Fsyj.this, "请输入正文！", Toast.LENGTH_SHORT).show();
		}else if (txtMailBody.getText().toString().length()>500) {
			Toast.makeText(ClientPage_Fsyj.this, "正文的长度应为0到500之间！", Toast.LENGTH_SHORT).show();
		} else if (type.equals("0") && listRecver.size() == 0) {
			Toast.makeText(ClientPage_Fsyj.this, "请选择收件人！", Toast.LENGTH_SHORT).show();
		} else {
		// 创建一个用于接口参数的对象
		MailDomain maildomain = new MailDomain();
		
		// Empty for a new mail; for an existing one it holds the id taken from the loaded mail in
		// the handler.
		maildomain.setId(mailDomainID);
		maildomain.setRecipientIds(getPersonIDs(listRecver));
		maildomain.setCcIds(getPersonIDs(listCopyer));
		maildomain.setBccIds(getPersonIDs(listSpyer));

		//短信标志
		maildomain.setSmsFlag("0");
		if(chkSMS.isChecked())
			maildomain.setSmsFlag("1");
		
		maildomain.setTitle(txtMailTitle.getText().toString());
		maildomain.setContent(txtMailBody.getText().toString());
		
		FormFile file = null;
		if(!fileUrl.equals("")){
			try {
				File f=new File(fileUrl);
				FileInputStream fis = new FileInputStream(fileUrl);
				// The stream's available() count is used as the file size and read in one call;
				// any failure is printed and file stays null, so the mail is posted without an
				// attachment.
				int length = fis.available();  
				byte [] buffer = new byte[length];
				fis.read(buffer);  
				fis.close();  
				file = new FormFile(f.getName(), buffer, "file", "application/octet-stream");
			} catch (Exception e) {
				System.out.print(e.getMessage());
			}
		}
		maildomain.setFile(file);
		
		// This dialog is dismissed at the end of handleMessage once the worker thread reports
		// back.
		ProgressDialogUtil.show(this, "正在处理中,请稍候...", false);
		doPost(maildomain, type,ClientPage_Fsyj.this);}
	}

	private void toast(CharSequence hint) {
        Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
    }

	// 文件选择返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancellation is reported for any request code, before the request code is checked.
		if (resultCode == RESULT_CANCELED) {
			toast(getText(R.string.open_file_none));
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			String filePath = data.getStringExtra(EXTRA_FILE_CHOOSER);
			if (filePath != null) {
				toast("Choose File : " + filePath);
				try {
					File f = new File(filePath);
					txtAttachment.setText(f.getName());
					fileUrl = filePath;
					if(!mailID.equals("")) {
						//老附件进行了修改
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
	  * Created as a field on the UI thread, so handleMessage runs there and may touch the views
	  * that the worker threads cannot.
	  */
	 final Handler handlerDoPost = new Handler() {
	        public void handleMessage(Message msg) {
	        	if(msg.arg1 == 0) {	        		
	        		Toast.makeText(ClientPage_Fsyj.this, "提交失败，请稍候再次尝试！", Toast.LENGTH_SHORT).show();
	        	}else if(msg.arg1 == 1){
	        		// 提交成功
	        		DcAndroidContext cacheContext = (DcAndroidContext)getApplicationContext();
        			// The string returned by the server is appended to a fixed base URL and stored
        			// under "backloadurl" before the success dialog closes the screen.
        			cacheContext.setParam("backloadurl", "http://oa.school.example/zhxy-oa-mobile/"
							+ msg.obj.toString());
        			new AlertDialog.Builder(ClientPage_Fsyj.this)
    				.setMessage("提交成功！")
    				.setPositiveButton("确定",
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {	
    				ClientPage_Fsyj.this.finish();								
    						}
    					}).show();
	        	}else if(msg.arg1 == 2){
	        		//显示数据
	        		MailDomain maildomain = (MailDomain) msg.obj;	        		
	        		if(maildomain != null)
	        		{
	        			String strfileName = maildomain.getFileName();
	        			String strContent = maildomain.getContent();
	        			String strTitle = maildomain.getTitle();
	        			
	        			// Only the exact value "1" ticks the SMS box.
	        			chkSMS.setChecked(maildomain.getSmsFlag().equals("1")? true:false);
	        			
	        			// Kept so that a later send or save of this mail carries the loaded id.
	        			mailDomainID = maildomain.getId();
	        			
	        			String recverids = maildomain.getRecipientIds();
	        			String copyids = maildomain.getCcIds();
	        			String spyids = maildomain.getBccIds();
	        			
	        			String recvernames = maildomain.getRecipientName();
	        			String copynames = maildomain.getCcNames();
	        			String spynames = maildomain.getBccNames();
	        			
	        			listRecver  = getPersons(recverids,recvernames);
	        			listCopyer = getPersons(copyids,copynames);
	        			listSpyer = getPersons(spyids,spynames);
	        			
	        			txtRecver.setText(getPersonShow(listRecver));
	        			txtCopyer.setText(getPersonShow(listCopyer));
	        			txtSpyer.setText(getPersonShow(listSpyer));
	        			
	        			txtMailTitle.setText(strTitle);
	        			// The body is stored as HTML and converted to styled text for editing.
	        			txtMailBody.setText(Html.fromHtml(strContent));
	        			
	        			// A fresh load resets the modified flag, since nothing has been changed
	        			// yet.
	        			oldAttachmentModiFlag = false;
	        			
	        			//附件处理
	        			if(strfileName.equals("")) {
	        				txtAttachment.setText("");
	        				fileUrl = "";
	        				btnDelAttachment.setVisibility(View.GONE);
	        			}else{
	        				txtAttachment.setText(strfileName);
	        			    // The existing attachment is only named on screen; fileUrl stays
	        			    // empty, so saving does not re-upload it unless a new file is picked.
	        			    fileUrl = "";
	        				}
	        		}	        		
	        	}
	            // Runs for every arg1 value, closing whichever progress dialog was shown before
	            // the background work started.
	            ProgressDialogUtil.dismiss();
            }
        };
        
		private void doPost(final MailDomain maildomain,final String type,Activity context) {
	        	new Thread() {
	                public void run() {
		        	  Message message = handlerDoPost.obtainMessage();	
		        	  // Stays 0 if the call throws or returns an empty string, so those cases show
		        	  // the failure toast.
		        	  message.arg1 = 0;
		        	  try{
		        		  MailBLL bll = new MailBLL();	   
		        		  String strresult = "";
		        		  // type "0" sends the mail; any other value saves it as a draft.
		        		  if(type.equals("0"))
		        			  strresult = bll.doSendMail(maildomain, access_token);
		        		  else
		        			  strresult = bll.doDraftsMail(maildomain, access_token);
		        		  // Any non-empty reply counts as success and is passed on as obj for
		        		  // building the back-load URL.
		        		  if (!strresult.equals("")) {
		        			  message.arg1 = 1;
		        			  message.obj = strresult;
		        		  }              		     
	        	  }catch (Exception e) {
	        		  e.printStackTrace(); 
        	  	}      
	        		handlerDoPost.sendMessage(message);
                }
              }.start();
          }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so CompleteQuit no longer tracks this screen once it
		// is destroyed.
		CompleteQuit.getInstance().removeActivity(this);
	}      
}
