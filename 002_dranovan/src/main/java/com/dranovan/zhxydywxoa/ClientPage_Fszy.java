/*
 * An Activity that builds a homework record from a form and sends it to the server through
 * HomeWorkBLL, or reloads an existing record for editing when started with an "id" extra. The form
 * covers title, content, begin and end dates, three category spinners, recipients, SMS options and
 * one attachment, taken from the camera, a recorder dialog or a file chooser. onCreate either
 * starts a LoginThread whose handler later calls GetTypeInfo, or calls GetTypeInfo itself.
 * handlerGetInfo fills the spinners, stores listType, then calls BindForm, and handlerDoPost
 * handles both the loaded record and submit results. All network work runs on plain threads that
 * report back through Handlers with arg1 status codes.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.android.base.http.FormFile;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywxoa.DBUtility.SelectUserDomain;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.httpBLL.HomeWorkBLL;
import com.dranovan.zhxydywxoa.httpBLL.HomeWorkDomain;
import com.dranovan.zhxydywxoa.httpBLL.TypeDomain;
import com.dranovan.zhxydywxoa.util.LoginThread;
import com.dranovan.zhxydywxoa.util.SkinManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**发送作业
 */
public class ClientPage_Fszy extends Activity {
	
	/**
	 * Key for the chosen path in the result Intent from FileChooserActivity, read in
	 * onActivityResult.
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	/**
	 * Request codes that let onActivityResult tell a file-chooser result (1) from a camera result
	 * (2).
	 */
	private static final int REQUEST_CODE = 1;
	private static final int REQUEST_PHOTO = 2;
	/**
	 * Root folder on external storage; initFile creates it and the two cache subfolders below it
	 * before a photo or recording is written.
	 */
	public static final String ACCOUNT_DIR = Environment.getExternalStorageDirectory().getPath() + "/account/";
	public static final String ACCOUNT_MAINTRANCE_ICON_CACHE ="icon_cache/";
	public static final String ACCOUNT_MAINTRANCE_SOUND_CACHE = "sound_cache/";
	/**
	 * Camera photos are saved as IMGPATH + imgname and recordings as RECORDPATH + recordname.
	 */
	private static final String IMGPATH = ACCOUNT_DIR+ACCOUNT_MAINTRANCE_ICON_CACHE;
	private static final String RECORDPATH = ACCOUNT_DIR+ACCOUNT_MAINTRANCE_SOUND_CACHE;
	private ImageView			 btnToList,photoview;//返回列表按钮，图片预览
	private Spinner              spinnerType;     //作业类型
	private Spinner              spinnerSubject;  //科目
	private Spinner              spinnerRecvType; //接收者类型
	private TextView             txtRecver;       //接收者
	private TextView             txtname,txtAttachment;   //用户姓名，附件名称
	private EditText             txtTitle;        //标题
	private TextView             txtBeginDate;    //开始时间
	private TextView             txtEndDate;      //结束时间
	private EditText             txtContent;      //内容
	private Button               btnSend;         //发送按钮
	private ImageView			 btnBack;         //返回按钮
	private RelativeLayout         btnSelRecver;    //选择接收人按钮
	private ImageButton btnAddAttachment, btnDelAttachment;
	/**
	 * Ids passed to showDialog and handled in onCreateDialog to open the begin-date or end-date
	 * picker.
	 */
	private static final int BEGINTIME_DIALOG = 0;
	private static final int ENDTIME_DIALOG = 1;    
	private RadioButton radioBtnScdx1,radioBtnScdx2,radioBtnFgzj1,radioBtnFgzj2;
	private CheckBox chkboxdxqz,chkboxzjnm;
	private LinearLayout btnSeldxqz,btnSelFgzj,btnSelXxxm;
	/**
	 * Recipients chosen in SelectPersonActivity, replaced in onResume and cleared when the
	 * recipient type changes; their ids are sent only for new records.
	 */
	private ArrayList<SelectUserDomain> listRecver=new ArrayList<SelectUserDomain>();//选中的接收者
    /**
     * Full category list from the server, empty until handlerGetInfo stores it; type "0" entries
     * are recipient types, "1" homework types and "2" subjects, and every name/id lookup searches
     * this list.
     */
    private ArrayList<TypeDomain> listType=new ArrayList<TypeDomain>();
   
    /**
     * Empty means a new record; when set, BindForm loads that record and saveInfo sends the id
     * instead of recipient ids.
     */
    private String homeworkDomainID=""; //系统编号
    private String access_token="";  //session
    /**
     * Id of the recipient type used for the last person selection; the recipient-type spinner
     * listener compares against it to decide whether to clear recipients.
     */
    private String strSelType="1";//选中的接收者类型
    /**
     * Timestamped file name of the pending camera photo, set before the camera starts and used
     * again by onActivityResult and saveBitmap.
     */
    private String imgname="";
    private String recordname="";
    /**
     * Path of the last previewed image or recording; the preview click, the camera result and
     * RecordDialog all read or overwrite it.
     */
    private String filePath="";
    /**
     * Set to true when the attachment is changed or removed while editing an existing record, and
     * reset to false when a record is loaded.
     */
    private boolean oldAttachmentModiFlag=false;
    //微客户端加载地址
    protected String   webloadurl="";
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DcAndroidContext app = (DcAndroidContext) this.getApplicationContext();
		Bundle bundelBrower = this.getIntent().getExtras();
		if(bundelBrower!=null){
			// A skin id of -1 means the extra is absent; otherwise it is stored in the application
			// params before setContentView chooses the layout.
			if(bundelBrower.getInt("skinid",-1)!=-1){
				app.setParam("skinid",bundelBrower.getInt("skinid",-1));
			}
		}
		setContentView(SkinManager.getResource(this));
		// Registered with CompleteQuit here and removed again in onDestroy.
		CompleteQuit.getInstance().addActivity(this);
				
		btnToList = (ImageView)findViewById(R.id.btnToList);
		// Hidden by default; it is shown only when the Activity is started with the full set of
		// login extras.
		btnToList.setVisibility(View.GONE); 
		
		btnSelRecver=(RelativeLayout) findViewById(R.id.btnSelRecver);
        txtRecver=(TextView)findViewById(R.id.txtRecver); 
        txtAttachment=(TextView)findViewById(R.id.txtAttachment); 
        
        txtname=(TextView)findViewById(R.id.txtname); 
        txtTitle=(EditText)findViewById(R.id.txtTitle); 
        txtBeginDate=(TextView)findViewById(R.id.txtBeginDate); 
        txtEndDate=(TextView)findViewById(R.id.txtEndDate); 
        txtContent=(EditText)findViewById(R.id.txtContent); 
        
        
        btnSend=(Button)findViewById(R.id.btnSend);  
        btnBack=(ImageView)findViewById(R.id.btnBack);
        btnAddAttachment = (ImageButton) findViewById(R.id.btnAddAttachment);
        btnDelAttachment = (ImageButton) findViewById(R.id.btnDelAttachment);
        
        radioBtnScdx1=(RadioButton)findViewById(R.id.radioBtnScdx1);
        radioBtnScdx2=(RadioButton)findViewById(R.id.radioBtnScdx2);
        radioBtnFgzj1=(RadioButton)findViewById(R.id.radioBtnFgzj1);
        radioBtnFgzj2=(RadioButton)findViewById(R.id.radioBtnFgzj2);
        chkboxdxqz=(CheckBox)findViewById(R.id.chkboxdxqz);
        chkboxzjnm=(CheckBox)findViewById(R.id.chkboxzjnm);
        
        btnSeldxqz=(LinearLayout)findViewById(R.id.btnSeldxqz);
        btnSelFgzj=(LinearLayout)findViewById(R.id.btnSelFgzj);
        btnSelXxxm=(LinearLayout)findViewById(R.id.btnSelXxxm);
        photoview=(ImageView) findViewById(R.id.iv_photo);
        
        // Starting token from the application params; handlerLoginInfo replaces it after a
        // successful re-login.
        Object accessobj=app.getParam("access_token");
	    if(accessobj!=null){
	    	access_token=accessobj.toString();
	    }
	    // Records whether a LoginThread was started, because then handlerLoginInfo, not the end of
	    // onCreate, must start loading the type list.
	    boolean islogin=false;
       //判断是否从网页进入
        if(bundelBrower!=null){
	    	  // All four keys username, userid, access_token and code are required to re-login;
	    	  // password is optional and defaults to an empty string.
	    	  if(bundelBrower.containsKey("username") && bundelBrower.containsKey("userid") && bundelBrower.containsKey("access_token") && bundelBrower.containsKey("code")) {
	    		  //是否传入微客户端加载地址
	    		  if(bundelBrower.containsKey("webloadurl")){
	    			 webloadurl=bundelBrower.getString("webloadurl");
	    			 if(webloadurl==null){
	    				 webloadurl="";
	    			 }
	    		  }
	    		  app.setParam("lasturl",bundelBrower.getString("code"));
	    		  app.setParam("backservice","");
	    		  btnToList.setVisibility(View.VISIBLE); 
	    		  String password="";
	    		  if(bundelBrower.containsKey("password")){
	    	        password=bundelBrower.getString("password");
	    		  }
	    		  // LoginThread reports to handlerLoginInfo with arg1 1 and the code in obj on
	    		  // success, or arg1 0 on failure, as that handler reads it.
	    		  LoginThread logint=new LoginThread(handlerLoginInfo,bundelBrower.getString("username"),password,bundelBrower.getString("userid"),bundelBrower.getString("access_token"),bundelBrower.getString("code"),"",this);
	    		  logint.start();
	    		  islogin=true;
	    	  }
        }
        // An "id" extra puts the form in edit mode; any exception while reading it leaves the ID
        // empty, so the form behaves as a new record.
        try {
            //判断是否是从列表进入
        	Bundle bundel=this.getIntent().getExtras();
        	if(bundel!=null){
        		if(bundelBrower.containsKey("id")){
        		   homeworkDomainID=bundel.getString("id");
        		}
            }
        }catch (Exception ex){
        	homeworkDomainID="";
        }
        //获取当前时间显示
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setLenient(false);
        String stradddate = df.format(Calendar.getInstance().getTime());
       
        txtBeginDate.setText(stradddate);
        txtEndDate.setText(stradddate);
        // Tapping the thumbnail opens ShowBitmapActivity with the current filePath.
        photoview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(ClientPage_Fszy.this, ShowBitmapActivity.class);
				in.putExtra("imgpath", filePath);
				startActivity(in);
			}
		});
        // The two Scdx radio buttons are kept exclusive by hand; only radioBtnScdx2 shows the
        // three option rows and makes saveInfo send smsFlag "1".
        radioBtnScdx1.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		radioBtnScdx1.setChecked(true);
        		radioBtnScdx2.setChecked(false);
        		btnSeldxqz.setVisibility(View.GONE);
            	btnSelFgzj.setVisibility(View.GONE);
            	btnSelXxxm.setVisibility(View.GONE);
        	}
        });
        radioBtnScdx2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		radioBtnScdx2.setChecked(true);
        		radioBtnScdx1.setChecked(false);
        		btnSeldxqz.setVisibility(View.VISIBLE);
            	btnSelFgzj.setVisibility(View.VISIBLE);
            	btnSelXxxm.setVisibility(View.VISIBLE);
        	}
        });
        // Returns to ClientPage with lasturl set to the squares_bzzy string, forwarding the launch
        // extras only when webloadurl is non-empty, and finishes this screen.
        btnToList.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent =new Intent();
				DcAndroidContext app = (DcAndroidContext) getApplication();
				app.setParam("lasturl",getString(R.string.squares_bzzy));
				app.setParam("backservice","");
				if(!webloadurl.equals("")){
					Bundle bundelBrower = getIntent().getExtras();
					intent.putExtras(bundelBrower);
				}
				intent.setClass( ClientPage_Fszy.this,ClientPage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				finish();
			}
    	});
        // The Fgzj pair is kept exclusive by hand; radioBtnFgzj2 makes saveInfo send isSmsSelf "1"
        // when SMS is on.
        radioBtnFgzj1.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		radioBtnFgzj1.setChecked(true);
        		radioBtnFgzj2.setChecked(false);
        	}
        });
        radioBtnFgzj2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		radioBtnFgzj2.setChecked(true);
        		radioBtnFgzj1.setChecked(false);
        	}
        });
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        spinnerSubject=(Spinner) findViewById(R.id.spinnerSubject);
        spinnerRecvType=(Spinner) findViewById(R.id.spinnerRecvType);
        btnBack.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	            	finish();
	            }
        });
        
        // Adding an attachment needs mounted external storage; otherwise only a hint toast is
        // shown. The list offers camera, recording and file chooser, in that order.
        btnAddAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					toast(getText(R.string.sdcard_unmonted_hint));
				}else{
					Context context = ClientPage_Fszy.this;
					Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
					String cancel = getString(R.string.btn_txt_back);
					//拍照、录音、从文件中选择
					String[] choices = {getString(R.string.tip_camera), getString(R.string.tip_record), getString(R.string.tip_fromdir)};
					ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices); 
					AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
					
					builder.setTitle(getString(R.string.photoorrecord));
					builder.setSingleChoiceItems(adapter, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									switch (which) {
									// Camera: make sure the folders exist, name the photo after
									// the current time (yyyyMMddHHmmss.jpg), and have the camera
									// write directly to that file; the result arrives with
									// REQUEST_PHOTO.
									case 0:
									{
										initFile();
										SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
										imgname = sdf.format(new Date(System.currentTimeMillis()))+".jpg";
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(IMGPATH, imgname)));
										startActivityForResult(intent, REQUEST_PHOTO);
										break;
									}
									// Recording: folders must exist before RecordDialog creates
									// its .amr file under RECORDPATH.
									case 1:
										initFile();
										showRecordDialog();
										break;
									case 2:
									{
										// The storage state is checked again because it can change
										// while the chooser list is open.
										Intent intent = new Intent(
												ClientPage_Fszy.this, FileChooserActivity.class);
										if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
											startActivityForResult(intent, REQUEST_CODE);
										}else{
											toast(ClientPage_Fszy.this.getText(R.string.sdcard_unmonted_hint));
										}
										break;
									}
									default:
										break;
									}
								}
							});
					builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
		}
	});
        
        // After confirmation, clears fileUrl so saveInfo sends no file, hides the preview and
        // delete button, and marks the change when editing an existing record.
        btnDelAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClientPage_Fszy.this);
				builder.setMessage("确认要删除附件吗?"); 
				builder.setTitle("请确认");
				builder.setNegativeButton("否", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								txtAttachment.setText("");
								fileUrl = "";
								photoview.setVisibility(View.GONE);
								btnDelAttachment.setVisibility(View.GONE);
								if(!homeworkDomainID.equals("")){
								  oldAttachmentModiFlag=true;
								}
							}
						});
				builder.show();
			}
		});
        
        RelativeLayout btnSelBeginDate=(RelativeLayout) findViewById(R.id.btnSelBeginDate);
        RelativeLayout btnSelEndDate=(RelativeLayout) findViewById(R.id.btnSelEndDate);
        // Date rows use managed dialogs; onCreateDialog builds them from the current text of each
        // date field.
        btnSelBeginDate.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		showDialog(BEGINTIME_DIALOG);
        	}
        });	
        btnSelEndDate.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		showDialog(ENDTIME_DIALOG);
        	}
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { 
            	 //发布信息
            	saveInfo(); 
            }
		});
        // Opens the person picker with the current selection; the new selection comes back through
        // the app params and is read in onResume.
        btnSelRecver.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
        	goToSelectPerson(listRecver);
         }
	   });
        
        //接收者类型改变 listRecver设置为空
        spinnerRecvType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
        		//取出选定的接收者类型
                String name= arg0.getItemAtPosition(position).toString();
        		if(!strSelType.equals(getTypeByName(name,"0"))){
        			listRecver=new ArrayList<SelectUserDomain>();
                    txtRecver.setText("");
        		}
        	}
        	public void onNothingSelected(AdapterView<?> arg0) {
        	}
        });

        // Without a login thread the type list is loaded right away; handlerGetInfo dismisses this
        // progress dialog.
        if(!islogin){
        	Object truename=app.getParam("username");
        	if(truename!=null){
        		txtname.setText("【"+truename.toString()+"】");
        	}
	        //监控进程
	        ProgressDialogUtil.show(ClientPage_Fszy.this,"正在获取信息中,请稍候...",false);
	        GetTypeInfo(access_token,this);	
        }
        
        
        
	}
	//绑定表单
	private void BindForm(){
		// Runs only in edit mode. The record is fetched off the main thread and handlerDoPost gets
		// arg1 2 with the record, or arg1 3 when the result is null or an exception is thrown.
		if(!this.homeworkDomainID.equals("")){
			//监控进程
			ProgressDialogUtil.show(ClientPage_Fszy.this,"正在获取信息中,请稍候...",false);
			Thread thread =new Thread(){
			  public void run(){
				    Message message = handlerDoPost.obtainMessage();
				    message.arg1=3;
					try
			    	{
			    	     HomeWorkBLL homeworkbll=new HomeWorkBLL();
			    		 HomeWorkDomain homewordomain= homeworkbll.getHomeWork(homeworkDomainID,access_token);
			    		 if(homewordomain!=null){
			    			 message.arg1=2;
			    			 message.obj=homewordomain;
			    		 }
			    	  }catch (Exception e) {
			    		 e.printStackTrace();
			    	  }
				      handlerDoPost.sendMessage(message);
			    }
			};
			thread.start();
		}
	}
	
	/**
	 * Maps the selected recipient-type id to the picker's "type" extra: "0"->"2", "1"->"4",
	 * "2"->"3", and any other id, including "" when not found, -> "2". "seltype" is "2" only for
	 * type "4", else "1".
	 */
	public void goToSelectPerson(ArrayList<SelectUserDomain> listPerson){
		Intent intent =new Intent();
		Bundle bundle=new Bundle();	
		String strType="";
		
		//取出选定的接收者类型
		strSelType=getTypeByName(String.valueOf(spinnerRecvType.getSelectedItem()),"0");
		strType="2";
		if(strSelType.equals("0")){
		   strType="2";	
		}
		if(strSelType.equals("1")){
		   strType="4";	
		}
		if(strSelType.equals("2")){
		   strType="3";	
		}
		
		String strSelType1="1";
		if(strType.equals("4")){
			strSelType1="2";
		}
		bundle.putString("type",strType);  
		bundle.putParcelableArrayList("list", listPerson);
		bundle.putString("seltype",strSelType1);  
		intent.putExtras(bundle);			
		intent.setClass(this, SelectPersonActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	//获取接收人名称
	private String getPersonShow(ArrayList<SelectUserDomain> persons){	
		// Display text for recipients: "无" for null or empty, otherwise each name followed by ';',
		// e.g. names A and B give "A;B;".
		String result="无";
		if(persons==null){return result;}
		int  size=persons.size();
		if(size>0){
			result="";
			for (int i=0;i<size;i++){
				result+=persons.get(i).getName()+";";
			}
		}
		return result;
	}
	
	//获取接收人ID数组
	private String getPersonIDs(ArrayList<SelectUserDomain> persons){	
		// Comma-joined ids with the trailing comma removed, e.g. ids 3 and 7 give "3,7"; null or
		// empty input gives "".
		String result="";
		if(persons==null){return result;}
		int  size=persons.size();
		if(size>0){
			result="";
			for (int i=0;i<size;i++){
				result+=persons.get(i).getId()+",";
			}
			if(result.charAt(result.length()-1)==','){
				result=result.substring(0,result.length()-1);
			}
		}
		return result;
	}
	//获取接收人
	private ArrayList<SelectUserDomain> getPersons(String IDs,String Names){	
		// Rebuilds users from parallel comma lists, pairing ids[i] with names[i]; the literal
		// "null" counts as empty, and pairs with an empty id or name are skipped, e.g. "1,2" and
		// "A,B" give two users.
		ArrayList<SelectUserDomain> result=new ArrayList<SelectUserDomain>();
		if(IDs.equals("")|| IDs.equals("null") || Names.equals("") || Names.equals("null")){return result;}
		String[] ids=IDs.split(",");
		String[] names=Names.split(",");
		for(int i=0;i<ids.length;i++){
			if(!ids[i].equals("") && !names[i].equals("")){
				SelectUserDomain selPerson=new SelectUserDomain(ids[i], names[i], "");
				result.add(selPerson);
			}
		}
		return result;
	}
	//登录返回
	final Handler handlerLoginInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==0){
				Toast.makeText(ClientPage_Fszy.this, "重登陆失败，请稍候重试！", Toast.LENGTH_SHORT).show();  
				finish();
			}
			if(msg.arg1==1){
				String code = msg.obj.toString();
				DcAndroidContext app = (DcAndroidContext) getApplication();
				app.setParam("lasturl",code);
				app.setParam("backservice","");
				access_token=app.getParam("access_token").toString();
				Object truename=app.getParam("username");
	        	if(truename!=null){
	        		txtname.setText("【"+truename.toString()+"】");
	        	}
		        //监控进程
		        ProgressDialogUtil.show(ClientPage_Fszy.this,"正在获取信息中,请稍候...",false);
		        GetTypeInfo(access_token,ClientPage_Fszy.this);
			}
	    }
    };
	@Override
	protected void onResume(){
		super.onResume();
	    DcAndroidContext app = (DcAndroidContext) getApplication();
		app.removeParam("backloadurl");
		//接收选择的人员
		@SuppressWarnings("unchecked")
		ArrayList<SelectUserDomain> personlist=(ArrayList<SelectUserDomain>)app.getParam("backloadpersonlist");
	    // An empty or missing list keeps the current recipients, so backing out of the picker
	    // changes nothing.
	    if(personlist!=null && personlist.size()!=0){
	    	listRecver=personlist;
	    	txtRecver.setText(getPersonShow(listRecver));
	    }
	    //清空从回调中获取的人员
	    app.removeParam("backloadpersonlist");
	   
	}
    //表单提交
	protected String   fileUrl="";                                  //上传文件路径
	
	/**
	 * Shared by submit and load: arg1 0 submit failed, 1 submit succeeded with a server string in
	 * obj, 3 load failed, 2 load succeeded with a HomeWorkDomain. Every case ends by dismissing
	 * the progress dialog.
	 */
	final Handler handlerDoPost = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
		   if(msg.arg1==0){
			   Toast.makeText(ClientPage_Fszy.this, "提交失败，请稍候再次尝试！", Toast.LENGTH_SHORT).show();
		   }else if(msg.arg1==1){
		 	  DcAndroidContext app = (DcAndroidContext) getApplicationContext();
		 	  // The returned string is appended to a fixed base address and stored as backloadurl
		 	  // before the success dialog closes the screen.
		 	  app.setParam("backloadurl","http://www.edu-portal.example/zhxy-oa-mobile/"+msg.obj.toString());
		 	  new AlertDialog.Builder(ClientPage_Fszy.this).setMessage("提交成功！").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i) { finish();
					}
			   }).show();
		   }else if(msg.arg1==3){
			   new AlertDialog.Builder(ClientPage_Fszy.this).setMessage("获取信息失败，请返回稍候尝试！").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i){
						finish();
					}
				}).show();
		   }else if(msg.arg1==2){
			    try{
			    	HomeWorkDomain homeworkdomain=(HomeWorkDomain)msg.obj;
		    		if(homeworkdomain!=null){
		    			homeworkDomainID=homeworkdomain.getId(); 
		    			// Spinner positions come from getTypeIDByName, which counts only entries
		    			// of the given category in listType order; the recipient type is locked
		    			// and recipient selection hidden while editing.
		    			spinnerRecvType.setSelection(getTypeIDByName(homeworkdomain.getrRecvType(),"0"));
		    			spinnerRecvType.setEnabled(false);
		    			spinnerType.setSelection(getTypeIDByName(homeworkdomain.getAssiType(),"1"));
		    			spinnerSubject.setSelection(getTypeIDByName(homeworkdomain.getCourse(),"2"));
		    			txtTitle.setText(homeworkdomain.getTitle());
		    			txtContent.setText(homeworkdomain.getContent());
		    			if(!homeworkdomain.getBeginDate().equals("")){txtBeginDate.setText(homeworkdomain.getBeginDate());}
		    			if(!homeworkdomain.getEndDate().equals("")){txtEndDate.setText(homeworkdomain.getEndDate());}
		    			// Editing always switches the SMS options on, with both checkboxes and
		    			// radioBtnFgzj2 checked.
		    			radioBtnScdx2.setChecked(true);
		                radioBtnScdx1.setChecked(false);
		                btnSeldxqz.setVisibility(View.VISIBLE);
		            	btnSelFgzj.setVisibility(View.VISIBLE);
		            	btnSelXxxm.setVisibility(View.VISIBLE);
		                chkboxdxqz.setChecked(true);
		                radioBtnFgzj2.setChecked(true);
		                radioBtnFgzj1.setChecked(false);
		                chkboxzjnm.setChecked(true);
		                String filename=homeworkdomain.getFileName();
		                btnSelRecver.setVisibility(View.GONE);
		                oldAttachmentModiFlag=false;
		    			// An existing server file is shown by name only; fileUrl stays "" so it is
		    			// not sent again unless a new file is picked.
		    			if(filename.equals("")){
		    				txtAttachment.setText("");
		    				fileUrl="";
		    				btnDelAttachment.setVisibility(View.GONE);
		    			}else{
		    				txtAttachment.setText(filename);
		    				fileUrl="";
		    				btnDelAttachment.setVisibility(View.VISIBLE);
		    			}
		    		}
			   }catch(Exception ex){
			 	  System.out.print(ex.getMessage());
			   }
		   }
		   ProgressDialogUtil.dismiss();
	   }
	};
    
	/**
	 * Checks run in order and the first failure shows a toast and stops: title non-empty and at
	 * most 50 chars, both dates set, content non-empty and at most 500 chars, and each spinner has
	 * at least one item.
	 */
	private void saveInfo(){
		//输入信息检查
		if (TextUtils.isEmpty((txtTitle.getText().toString()))) {
			Toast.makeText(ClientPage_Fszy.this, "请输入作业标题！", Toast.LENGTH_SHORT).show();	
		}else if(txtTitle.getText().toString().length()>50){
			Toast.makeText(ClientPage_Fszy.this, "主题的长度应为0到50之间！", Toast.LENGTH_SHORT).show();	
		}
		else if(TextUtils.isEmpty(txtBeginDate.getText().toString())){
			Toast.makeText(ClientPage_Fszy.this, "请选择作业开始时间！", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(txtEndDate.getText().toString())){
			Toast.makeText(ClientPage_Fszy.this, "请输入作业结束时间！", Toast.LENGTH_SHORT).show();
		}
		else if(TextUtils.isEmpty(txtContent.getText().toString())){
			Toast.makeText(ClientPage_Fszy.this, "请输入作业内容！", Toast.LENGTH_SHORT).show();
		}else if(txtContent.getText().toString().length()>500){
			Toast.makeText(ClientPage_Fszy.this, "正文的长度应为0到500之间！", Toast.LENGTH_SHORT).show();	
		}
		else if(spinnerType.getCount()<1){
			Toast.makeText(ClientPage_Fszy.this, "请选择作业类型！", Toast.LENGTH_SHORT).show();
		}
		else if(spinnerSubject.getCount()<1){
			Toast.makeText(ClientPage_Fszy.this, "请选择科目！", Toast.LENGTH_SHORT).show();
		}else if(spinnerRecvType.getCount()<1){
			Toast.makeText(ClientPage_Fszy.this, "请选择接收者类型！", Toast.LENGTH_SHORT).show();
		}
		else{
			HomeWorkDomain homeworkdomian=new HomeWorkDomain();
			if(!this.homeworkDomainID.equals("")){ homeworkdomian.setId(this.homeworkDomainID);}
			else{
				// New records need at least one recipient; edits send the record id instead.
				if(listRecver.size()==0){
					Toast.makeText(ClientPage_Fszy.this, "请选择收件人！", Toast.LENGTH_SHORT).show();
					return;
				}
				homeworkdomian.setRecipientIds(this.getPersonIDs(listRecver));
			}
			// Spinner labels are mapped back to ids through listType by category: "1" homework
			// type, "2" subject, "0" recipient type.
			String  assiType=getTypeByName(String.valueOf(spinnerType.getSelectedItem()),"1");
			String  course=getTypeByName(String.valueOf(spinnerSubject.getSelectedItem()),"2");
		    String  RecvType=getTypeByName(String.valueOf(spinnerRecvType.getSelectedItem()),"0");
		    String  smsFlag="0";
		    String  className="";
		    String  isSmsSelf="0";
		    String  courseName="";
		    // SMS fields keep their "0"/"" defaults unless radioBtnScdx2 is on; className takes
		    // the checkbox label and courseName the shown name text, such as "【name】".
		    if(this.radioBtnScdx2.isChecked()){
		    	smsFlag="1";
		    	if(chkboxdxqz.isChecked()){className=chkboxdxqz.getText().toString();}
		    	if(this.radioBtnFgzj2.isChecked()){isSmsSelf="1";}
		    	if(this.chkboxzjnm.isChecked()){courseName=txtname.getText().toString();}
		    }
		    homeworkdomian.setSmsFlag(smsFlag);
		    homeworkdomian.setClassName(className);
		    homeworkdomian.setIsSmsSelf(isSmsSelf);
		    homeworkdomian.setCourseName(courseName);
		    homeworkdomian.setrRecvType(RecvType);
			homeworkdomian.setTitle(txtTitle.getText().toString());
			homeworkdomian.setContent(txtContent.getText().toString());
			homeworkdomian.setBeginDate(txtBeginDate.getText().toString());
			homeworkdomian.setEndDate(txtEndDate.getText().toString());
			homeworkdomian.setAssiType(assiType);
			homeworkdomian.setCourse(course);
			//读取文件
			FormFile formfile=null;
			// The whole attachment is read into memory and wrapped as a form part named "file"; if
			// reading throws, formfile stays null and the record is sent without a file.
			if(!fileUrl.equals("")){
				try{
					File  imageFile = new File(fileUrl); 
				    FileInputStream fin = new FileInputStream(fileUrl);
					int length = fin.available();
					byte [] buffer = new byte[length];
					fin.read(buffer);
					fin.close();  
					formfile=new FormFile(imageFile.getName(),buffer,"file","application/octet-stream");
				}
				catch (Exception e2) {
					System.out.print(e2.getMessage());
				}
			}
			homeworkdomian.setFile(formfile);
			//监控进程
			ProgressDialogUtil.show(ClientPage_Fszy.this,"正在处理中,请稍候...",false);
			doPost(homeworkdomian,ClientPage_Fszy.this);	
		}
	}
	private void toast(CharSequence hint) {
		Toast.makeText(ClientPage_Fszy.this, hint, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from either the chooser or the camera only shows a hint.
		if (resultCode == Activity.RESULT_CANCELED) {
			toast(getText(R.string.open_file_none));
			return;
		}
		//选择文件
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE){
			String filePath = data.getStringExtra(ClientPage_Fszy.EXTRA_FILE_CHOOSER);
			if (filePath != null) {
				toast("Choose File : " + filePath);
				// Image extensions get a thumbnail preview and update filePath for the preview
				// click; other files show their name instead. Both cases set fileUrl.
				if(isImage(getFileType(filePath))){
					photoview.setVisibility(View.VISIBLE);
					txtAttachment.setVisibility(View.GONE);
					Bitmap bitmap = ImageUtil.getImageThumbnail(filePath, (int) getResources().getDimension(R.dimen.homework_iv_size), (int) getResources().getDimension(R.dimen.homework_iv_size));
					photoview.setImageBitmap(bitmap);
					this.filePath = filePath;
				}else{
					txtAttachment.setVisibility(View.VISIBLE);
					photoview.setVisibility(View.GONE);
				}
				 try
			      {
					 File  imageFile = new File(filePath); 
					 txtAttachment.setText(imageFile.getName());  
					 fileUrl=filePath;
					 btnDelAttachment.setVisibility(View.VISIBLE);
				     if(!homeworkDomainID.equals("")){
				       oldAttachmentModiFlag=true;
				       }
			      } 
			      catch (Exception e) 
			      { 
			        
			      }
			} else {
				toast(getText(R.string.open_file_failed));
			}
		}
		//拍照
		if (requestCode == REQUEST_PHOTO) {
			filePath = IMGPATH + imgname;
			File photo = new File(IMGPATH + imgname);
			if(!photo.exists()){
				toast(getText(R.string.open_file_failed));
				return;
			}
			Bitmap bitmap = ImageUtil.compressImageFromFile(filePath);
			try {
				saveBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			bitmap.recycle();
			toast("保存至: " + filePath);
			Bitmap bitmap2 = ImageUtil.getImageThumbnail(filePath, (int) getResources().getDimension(R.dimen.homework_iv_size), (int) getResources().getDimension(R.dimen.homework_iv_size));
			photoview.setImageBitmap(bitmap2);
			photoview.setVisibility(View.VISIBLE);
			try
		      {
				 
				 File  imageFile = new File(filePath); 
				 txtAttachment.setText(imageFile.getName());  
				 txtAttachment.setVisibility(View.GONE);
				 fileUrl=filePath;
				 btnDelAttachment.setVisibility(View.VISIBLE);
				    
				     if(!homeworkDomainID.equals("")){
					       oldAttachmentModiFlag=true;
					       }
		      } 
		      catch (Exception e) 
		      { 
		        
		      }
		}
	}
	/**
	 * Sends the record off the main thread; arg1 stays 0 for an empty result or an exception and
	 * becomes 1 with the server string in obj otherwise.
	 */
	private void doPost(HomeWorkDomain homeworkdomain,Activity context) {
		   Thread thread =new Thread(){
		      public void run(){
			    Message message = handlerDoPost.obtainMessage();
			    message.arg1=0;
				try
		    	{
		    	  HomeWorkBLL homeworkbll=new HomeWorkBLL();
		      	  String strresult=homeworkbll.doSendHomeWork(homeworkdomain,access_token);
		    	  if(!strresult.equals("")){
			   	      message.arg1=1;
			   	      message.obj=strresult;
			      }
		    	}catch (Exception e) {
		    		 e.printStackTrace();
		    	}
		    	handlerDoPost.sendMessage(message);
		   }
		};
		thread.start();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}
	//根据类型和名称查找ID
	private String getTypeByName(String name,String type){
		String  id="";
		for( TypeDomain typedomian : listType ){
			if(typedomian.getType().equals(type) && typedomian.getTypeName().equals(name)){
				id=typedomian.getId();
				break;
			}
		}
		return id;
	}	
	//根据类型和ID查找下拉框中的位置
	private int getTypeIDByName(String id,String type){
		int index=0;
		int selindex=0;
		for( TypeDomain typedomian : listType ){
			if(!typedomian.getType().equals(type)){continue;}
			index++;
			if(typedomian.getId().equals(id)){
				selindex=index-1;
				break;
			}
		}
		return selindex;
	}
	//获取作业类型信息
	private void GetTypeInfo(String access_token,Activity context) {
		Thread thread =new Thread(){
		public void run(){
		  Message message = handlerGetInfo.obtainMessage();
		  message.arg1=0;
		  message.obj="";
		  try
		  {
		  	//调用访问webservice方法
		  	HomeWorkBLL homworkbll=new HomeWorkBLL();
		  	ArrayList<TypeDomain> typelist= homworkbll.getTypeHomeWork(access_token);
		  	if(typelist!=null){
		  		message.obj=typelist;
		  		message.arg1=1;
		  	}
		  }catch (Exception e) {
		  	e.printStackTrace();
		  }
		  handlerGetInfo.sendMessage(message);
		}
	  };
	  thread.start();
	}	
	 //获取作业类型信息回调
	final Handler handlerGetInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1==0){
				ProgressDialogUtil.dismiss();
				new AlertDialog.Builder(ClientPage_Fszy.this).setMessage("获取信息失败，请返回稍候尝试！").setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialoginterface, int i){
						finish();
					}
				}).show();
			}else{
				@SuppressWarnings("unchecked")
				ArrayList<TypeDomain> typelist = (ArrayList<TypeDomain>)msg.obj;
		   		List<String> list1 = new ArrayList<String>();
		   		List<String> list2 = new ArrayList<String>();
		   		List<String> list3 = new ArrayList<String>();
		        
		   		int index=0;
		   		int selindex=-1;
		   		
		   		for( TypeDomain typedomian : typelist ){
		   			if(typedomian.getType().equals("1")){ list1.add(typedomian.getTypeName());}
		   			if(typedomian.getType().equals("2")){ list2.add(typedomian.getTypeName());}
		   			if(typedomian.getType().equals("0")){
		   			   // The recipient type named "班级所有学生" is preselected; if the name appears
		   			   // more than once, the last one wins.
		   			   if(typedomian.getTypeName().equals("班级所有学生")){
		   				  selindex=index;
		   			   }
		   			   list3.add(typedomian.getTypeName());
		   			   index++;
		   			}
		   		}
		   		
		   		// A spinner gets a new adapter only when its category has entries; an empty
		   		// spinner later fails the count checks in saveInfo.
		   		if(list1.size()>0){
		   			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ClientPage_Fszy.this, android.R.layout.select_dialog_item, list1);
		   		    spinnerType.setAdapter(adapter1);
		   		}
		   		if(list2.size()>0){
		   			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(ClientPage_Fszy.this, android.R.layout.select_dialog_item, list2);
			   		spinnerSubject.setAdapter(adapter2);
		   		}
		   		if(list3.size()>0){
		   			ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(ClientPage_Fszy.this, android.R.layout.select_dialog_item, list3);
			   		spinnerRecvType.setAdapter(adapter3);
			   		if(selindex!=-1){
			   			spinnerRecvType.setSelection(selindex);
			   		}
		   		}
		   		// listType must be stored before BindForm, because filling the loaded record looks
		   		// up spinner positions in it.
		   		listType=typelist;
		   		ProgressDialogUtil.dismiss();
		   		BindForm();
			}
	    }
	};
	@Override
	protected Dialog onCreateDialog(int id){
	    Dialog dialog;
	    switch (id) {
	       case BEGINTIME_DIALOG:
		        c=Calendar.getInstance();
		        String begintime=txtBeginDate.getText().toString();
		        
		        // The yyyy-MM-dd text is split on '-' and the month reduced by 1 because Calendar
		        // months start at 0, e.g. month text 3 becomes month 2.
		        c.set(Integer.parseInt(begintime.split("-")[0]),Integer.parseInt(begintime.split("-")[1])-1,Integer.parseInt(begintime.split("-")[2]));
	        	dialog = new DatePickerDialog(this,
	                   new DatePickerDialog.OnDateSetListener() {
	                 public void onDateSet(DatePicker view, int year,
	                         int monthOfYear, int dayOfMonth) {
	                	 // Months come from the picker 0-based, so 1 is added back and both parts
	                	 // are padded, e.g. month 2 and day 5 give "-03-05".
	                	 String timestr=String.valueOf(year) + "-"
		     	                 + String.format("%02d", monthOfYear + 1) + "-"
		     	                 + String.format("%02d", dayOfMonth);
		                 txtBeginDate.setText(timestr);
	                 }
	                 },
	              c.get(Calendar.YEAR),
	              c.get(Calendar.MONTH),
	              c.get(Calendar.DAY_OF_MONTH));
	             break;
	       case ENDTIME_DIALOG:
	       	  c=Calendar.getInstance();
	          String endtime=txtEndDate.getText().toString();
	          c.set(Integer.parseInt(endtime.split("-")[0]),Integer.parseInt(endtime.split("-")[1])-1,Integer.parseInt(endtime.split("-")[2]));
        	  dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
		               public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			              String timestr= String.valueOf(year) + "-"
			                 + String.format("%02d", monthOfYear + 1) + "-"
			                 + String.format("%02d", dayOfMonth);
			             // An end date before the begin date is rejected with a toast, the field
			             // keeps its old value and the picker is reopened. A parse failure falls
			             // through and the date is accepted.
			             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				         try {
				        	 Date enddate=sdf.parse(timestr);
				        	 String startstr=txtBeginDate.getText().toString().trim();
				        	 Date startdate=sdf.parse(startstr);
				        	 if(enddate.before(startdate)){
				        		Toast.makeText(ClientPage_Fszy.this,"结束时间不能早于开始时间，请重新选择",Toast.LENGTH_SHORT).show();
			                    setDateInfo(ClientPage_Fszy.this);
				        		return;
				        	 }
				         }catch (ParseException e) {
			     			e.printStackTrace();
			     		 }
		                 txtEndDate.setText(timestr);
							
		               }
		               },
		              c.get(Calendar.YEAR),
		              c.get(Calendar.MONTH),
		              c.get(Calendar.DAY_OF_MONTH));
	             break;
	          default:
	             dialog = null;
	 }
	      return dialog;
	}
    /**
     * Scratch calendar shared by both picker cases.
     */
    private Calendar c = null;
	//延时后重新打开结束时间选择框
    private void setDateInfo(Activity context){
    	// Waits 100 ms off the main thread before reopening the end-date picker; sendMessage
    	// routes the message to handlerSetDate, which calls showDialog on the main thread.
    	Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
		            Message message = handlerGetInfo.obtainMessage();
				    message.arg1 = 0;
				    message.obj = "";
				    handlerSetDate.sendMessage(message);
					} catch (Exception e) {}
				}
			};
			thread.start();
	}
	final Handler handlerSetDate = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showDialog(ENDTIME_DIALOG);
			}
    };
    
    
    /***
 	 * 获取文件类型
 	 * @param fileName 文件名称
 	 * @return 文件类型
 	 */
 	public static String getFileType(String fileName) {
 		if (fileName != null) {
 			int typeIndex = fileName.lastIndexOf(".");
 			if (typeIndex != -1) {
 				return fileName.substring(typeIndex + 1).toLowerCase();
 			}
 		}
 		return "";
 	}
 	/***
 	 * 判断是否为图片
 	 * @param type 文件类型
 	 * @return 是否为图片
 	 */
 	public static boolean isImage(String type) {
 		// Only these eight lowercase extensions count as images, which is why getFileType
 		// lowercases its result.
 		return type != null
 				&& (type.equals("jpg") || type.equals("gif") 
 						|| type.equals("png") || type.equals("jpeg") 
 						|| type.equals("bmp") || type.equals("wbmp") 
 						|| type.equals("ico") || type.equals("jpe"));
 	}
 	/**
 	 * mkdir creates one level only, so the root folder must be created before the two subfolders.
 	 */
 	private void initFile(){
 		File directory = new File(ACCOUNT_DIR);
 		File imagepath = new File(IMGPATH);
 		File soundpath = new File(RECORDPATH);
        if(!directory.exists()){
     	   directory.mkdir();
        }
        if(!imagepath.exists()){
     	   imagepath.mkdir();
        }
         if(!soundpath.exists()){
     	   soundpath.mkdir();
        }
 	}
 	/**
 	 * 保存bitmap到本地
 	 */
 	public void saveBitmap(Bitmap mBitmap) throws IOException {
		// Writes the bitmap as JPEG at quality 100 to IMGPATH + imgname, replacing the camera's
		// original file.
		File f = new File(IMGPATH + imgname);
		if(!f.exists()){
			f.createNewFile();
		}
		FileOutputStream fOut = null;
		try {
		    fOut = new FileOutputStream(f);
		} catch (FileNotFoundException ex) {
		    ex.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
		    fOut.flush();
		    fOut.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	}
	/**
	 * The dialog sits at the bottom of the screen; its width is set after show(), to the full
	 * display width.
	 */
	public void showRecordDialog(){
		RecordDialog dialogout=new RecordDialog(this);
		Window window=dialogout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.menustyle);
		dialogout.show();
		//设置对话框的宽度
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
		lp.width = display.getWidth(); //设置宽度
		dialogout.getWindow().setAttributes(lp);

	}
	//录音保存过程
	private void saverecord(){
	      // Attaches the recording whose path startrecord stored in filePath, showing its name and
	      // hiding the image preview.
	      if(filePath!=null){
		      try
		      {
			   File  imageFile = new File(filePath); 
			   txtAttachment.setText(imageFile.getName());  
			   txtAttachment.setVisibility(View.VISIBLE);  
			   photoview.setVisibility(View.GONE);  
			   fileUrl=filePath;
			   btnDelAttachment.setVisibility(View.VISIBLE);
			   if(!homeworkDomainID.equals("")){
			       oldAttachmentModiFlag=true;
			   }
		     } catch (Exception e){}
	      }else{
	    	  toast(getText(R.string.open_file_failed));
	      }
	}
	/**
	 * 录音对话框
	 */
	private class RecordDialog extends AlertDialog {
		private Context context;
		private MediaPlayer mPlayer = null;		// 播放实例
		private MediaRecorder mRecorder = null;	// 录音实例
		private TextView tv_top;
		private TextView tv_quxiao;
		private TextView tv_submit;
		private ImageView iv;
		private LinearLayout footlayout;
		private Handler handler;
		private int flag = 1;
		/**
		 * Only the submit button clears this, so clear() keeps the recording; every other exit
		 * deletes it.
		 */
		private boolean isdelete = true;
		/**
		 * Set once this dialog has created a recording file, so only that file may be deleted.
		 */
		private boolean isrecorded = false;
		/**
		 * Recording time in seconds; it starts at -1 because the first tick increments it before
		 * display, so the first value shown is 0.
		 */
		private int time = -1;
		/**
		 * The two ticker threads loop while their flag is true; setting it false ends the thread
		 * after its current one-second sleep.
		 */
		private boolean recordisjishi = true;//用来控制录音时间的计时器
		private boolean playisjishi = true;//用来控制播放时间的计时器
		private int playtime;
		public RecordDialog(Context context) {
			super(context, R.style.LoginoutDialog_Menufoot);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fszy_record_foot);
			// what 1 is the recording tick that adds one second; what 2 is the playback tick that
			// shows the player position in whole seconds.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (mRecorder!=null) {
						time++;
						settime(time);
						}
						break;
					case 2:
						if (mPlayer!=null&&mPlayer.isPlaying()) {
							settime(mPlayer.getCurrentPosition()/1000);
						}
						break;
						
					default:
						break;
					}
				}
				
			};
			initView();
			
		}
		@Override
		public void dismiss() {
			super.dismiss();
			clear();
		}
		/**释放资源**/
		private void clear(){
			if(mRecorder != null){
				recordisjishi = false;
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
			if(mPlayer != null){
				playisjishi = false;
				if (mPlayer.isPlaying()){
					mPlayer.stop();
				}
				mPlayer.release(); //-->>释放mPlayer资源
				mPlayer = null;

			}
			//如果没有点击提交，把映射到手机sd的录音文件删除
			if (isdelete && isrecorded) {
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
			}
			
		}
		
		private void initView(){
			
			tv_top = (TextView) findViewById(R.id.fszy_record_tv);
			tv_quxiao = (TextView) findViewById(R.id.fszy_record_quxiao);
			tv_submit = (TextView) findViewById(R.id.fszy_record_submit);
			iv = (ImageView) findViewById(R.id.fszy_record_iv);
			footlayout = (LinearLayout) findViewById(R.id.fszy_record_footlayout);
			setButtonClickListener();
			
		}
		/**设置按钮的事件**/
		private void setButtonClickListener(){
			// Cancel throws the recording away: clear() deletes it while isdelete is still true,
			// and the dialog returns to the start-recording state with the footer hidden.
			tv_quxiao.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clear();
					setiv(1);
					footlayout.setVisibility(View.INVISIBLE);
					time =-1;
				}
			});
			// isdelete must be false before dismiss(), because dismiss() runs clear(), which would
			// otherwise delete the file just attached.
			tv_submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isdelete = false;
					saverecord();
					dismiss();
				}
			});
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (flag) {
					case 1:
						startrecord();
						break;
					case 2:
						stoprecord();
						break;
					case 3:
						startplay();
						break;
					case 4:
						pauseplay();
						break;
					default:
						break;
					}
					
				}
			});
		}
		
		
		/**
		 * Formats seconds as "MM : SS", adding an hours part only when the minute count is above
		 * 60, e.g. 125 gives "02 : 05" and 3700 gives "01 : 01 : 40".
		 */
		private void settime(int time){
			int hours =0;
			if((time/60)>60){
				hours = (time/60)/60;
			}
			int minute = (time/60)%60;
			int second = time%60;
			StringBuffer timetext = new StringBuffer();
			if (hours>0) {
				if(hours>9){
					timetext.append(hours+" : ");
				}else{
					timetext.append("0"+hours+" : ");
				}
			}
			if(minute>=0){
				if (minute>9) {
					timetext.append(minute+" : ");
				}else{
					timetext.append("0"+minute+" : ");
				}
			}
			if(second>=0){
				if (second>9) {
					timetext.append(second);
				}else{
					timetext.append("0"+second);
				}
			}
			tv_top.setText(timetext.toString());
		}
		
		/**
	     * 开始录音
	     */
		private void startrecord(){
				//录音前先生成一个录音文件
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// Each recording gets a new timestamped .amr name, stored in the outer filePath so
				// saverecord and clear() act on the same file.
				recordname = sdf.format(new Date(System.currentTimeMillis()))+".amr";
				filePath = RECORDPATH + recordname;
				isrecorded = true;
				File file = new File(filePath);
				if(!file.exists()){
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				mRecorder = new MediaRecorder();
				recordisjishi = true;
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// The container is THREE_GPP and the encoder AMR_NB.
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		        mRecorder.setOutputFile(filePath);

		        try {
		            // If prepare or start throws, the recorder is released and the state stays at
		            // 1, so the next tap tries again.
		            mRecorder.prepare();
		        } catch (Exception e) {
		            Log.e("oa-record", "prepare() failed--  " + e.toString());
		            mRecorder.release();
		            mRecorder = null;
		            return;
		        }

		        try {
		            mRecorder.start();
		        } catch (Exception e) {
		            Log.e("oa-record", "start() failed--  " + e.toString());
		            mRecorder.release();
		            mRecorder = null;
		            return;
		        }
		        // The ticker posts what 1 every second until stoprecord or clear sets
		        // recordisjishi to false.
		        new Thread(){
		        	public void run() {
		        		while(recordisjishi == true){
		        			handler.sendEmptyMessage(1);
		        			try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		        		}
					}
		        }.start();
		       
		        setiv(2);
	}
		/**
		 * 停止录音
		 */
		private void stoprecord(){
			// Stopping ends the ticker, shows the footer with submit and cancel, and moves to
			// state 3 so the next tap plays the recording.
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			recordisjishi =false;
			tv_top.setText(getResources().getString(R.string.startplay));
			setiv(3);
			footlayout.setVisibility(View.VISIBLE);
		}
		
		private void startplay(){
			// A null player means a fresh start; otherwise the paused player is resumed from its
			// position.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
				playisjishi = true;
				try {
					mPlayer.setDataSource(filePath);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// On completion the player is released and set to null, so the next
							// tap plays from the beginning.
							if (mPlayer.isPlaying()) {
								mPlayer.stop();
							}
							mPlayer.release();
							mPlayer = null;
							playisjishi = false;
							tv_top.setText(getResources().getString(
									R.string.startplay));
							setiv(3);
						}
					});
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer player, int arg1,
								int arg2) {
							// On error the total recorded time is shown again and the icon returns
							// to play.
							mPlayer.release();
							mPlayer = null;
							playisjishi = false;
							settime(time);
							setiv(3);
							Toast.makeText(context, "播放出错了，请重试。",
									Toast.LENGTH_SHORT).show();
							return true;
						}
					});
					
					// The playback ticker starts before prepare; a prepare failure sets
					// playisjishi false, which ends it.
					new Thread() {
						public void run() {
							while (playisjishi == true) {
								handler.sendEmptyMessage(2);
								try {
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				    
					try {
						mPlayer.prepare();
					} catch (Exception e) {
						Log.e("oa-player",e.toString());
						playisjishi = false;
						mPlayer.release();
						mPlayer = null;
						return;
					}
					mPlayer.start(); // -> 开始播放
					setiv(4);

				} catch (IOException e) {
					Log.e("oa-record", "播放失败");
				}

			} else {
				mPlayer.start();
				setiv(4);
			}
		}
		
		private void pauseplay(){
			// The player is kept, so the next tap in state 3 resumes from here.
			mPlayer.pause();
			setiv(3);
		}
		//更改播放录音图标
		private void setiv(int type){
			// Any type other than 1, 2 or 3 selects state 4, the pause icon.
			if (type==1) {
				flag=1;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.luyinstart));
			}else if(type==2){
				flag=2;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.luyinstop));
			}else if (type==3) {
				flag=3;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.start));
			}else {
				flag=4;
				iv.setImageDrawable(getResources().getDrawable(R.drawable.pause));
			}
		}
	}

}
