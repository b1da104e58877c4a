/*
 * Lets the user pick a recipient for content shared into the app, either a single contact or a
 * group. onCreate reads the shared JSON, and then uses a stored session or a background auto-login
 * before building the contact list. Work threads report back through handlerOp: a result of 1
 * means login succeeded, 11 means contacts are ready, and any other value means login failed.
 * bindDBData fills the list from local storage and builds the letter-to-position map that the side
 * alphabet strip uses to scroll the list. The shared JSON is forwarded unchanged to the chat,
 * group, send-message or web screen that the user picks.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.adapter.ShareContactAdapter;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ContactBll;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.SkinBll;
import com.dranovan.zhxydywx.groupActivity.ClientGroupListActivity;
import com.dranovan.zhxydywx.service.ManageService;
import com.dranovan.zhxydywx.share.ShareJson;
import com.dranovan.zhxydywx.ssqActivity.SsqSendMessageActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebFxActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 分享页Activity
 */
public class ShareActivity extends Activity{
	//接收其他APP的分享内容Json
	private String strShareJson = "";
	
	private ShareContactAdapter contactAdapter;
	private Button btn_alphabet;
	private TextView tv_title, tv_section_toast;
	private ListView lv_contacts;
	private RelativeLayout rlyt_sectionToast;
	private LinearLayout llyt_title;
	private List<Contact> listContacts = new ArrayList<Contact>();
	private String strUserid;
	
	/**
	 * Holds 28 characters in the order shown on the alphabet strip; the touch math in
	 * setAlpabetListener divides the strip into exactly this many slots.
	 */
	private String strAlphabet = "↑ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	ArrayList	arrIndex = new ArrayList();
	private int intLastFirstVisibleItem = -1;
	/**
	 * Maps each strip character to the first list position for that character, stored as a String;
	 * bindDBData rewrites all 28 keys on every rebuild.
	 */
	private HashMap mapindex = new HashMap();
	private int index = 0;
	/**
	 * Runs on the main thread and receives results from the login and contact-fetch threads; every
	 * message, whatever its code, ends by dismissing the progress dialog.
	 */
	final Handler handlerOp = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 11 is sent by bindNetData even when the fetch throws, so the list is always
			// rebuilt from whatever is stored locally.
			if (msg.what == 11) {
				// 绑定本地数据
				bindDBData();
			} else if (msg.what == 1) {
				Toast.makeText(ShareActivity.this, "登录成功！",
				Toast.LENGTH_SHORT).show();	
				// 开启后台服务
				ManageService.startService(ShareActivity.this);
				
				//获取通讯录
				bindUI();
				
			} else {
				// 自动登录失败后，返回登录页面
				Toast.makeText(ShareActivity.this, "自动登录失败，请重新登录！",
					Toast.LENGTH_SHORT).show();
				// Any code other than 1 or 11, including the default 0 left when doLogin throws,
				// sends the user back to the login screen with the share data.
				gotoLoginActivity();
			}

			ProgressDialogUtil.dismiss();
		}

	};
	
	/**
	 * Built at field initialisation with this activity as its context, and used by both the UI
	 * thread and the fetch thread.
	 */
	ContactBll contactbll = new ContactBll(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		// 应用换肤
		DcAndroidContext dcAndroidContext = (DcAndroidContext) this
				.getApplicationContext();
		// The skin id is only seeded when absent, so a skin already chosen in this process is
		// kept.
		if (dcAndroidContext.getParam("skinid") == null) {
			dcAndroidContext.setParam("skinid", new SkinBll(this)
					.GetChoiceSkin().getId());
		}
		// Replaces the layout set just above with the skin-specific resource; the view lookups
		// below run against this second layout.
		setContentView(SkinManager.getResource(this));
		
		//获取分享内容
        try {
            strShareJson = new ShareJson().getText(this);
        } catch (Exception e1) {            
            strShareJson = null;
        }
        
        // A null JSON comes either from getText returning null or from the exception caught above;
        // finish() does not end onCreate, but the else branch keeps the view setup from running.
        if(strShareJson == null)
        {
            Toast.makeText(ShareActivity.this, "分享数据错误，请检查数据！",
                    Toast.LENGTH_SHORT).show();
            this.finish();
        }
        else
        {
            //获取按钮
            RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    cancel();
                }
            });
            
            llyt_title = (LinearLayout)findViewById(R.id.llyt_title);
            rlyt_sectionToast = (RelativeLayout)findViewById(R.id.rlyt_sectionToast);
            btn_alphabet = (Button)findViewById(R.id.btn_alphabet);
            tv_title = (TextView)findViewById(R.id.tv_title);
            tv_section_toast = (TextView)findViewById(R.id.tv_section_toast);
            lv_contacts = (ListView)findViewById(R.id.lv_contacts);
            
            String strUserID = (String) dcAndroidContext.getParam("identityId");
    		// An empty identityId means there is no session in the application context; auto-login
    		// then runs asynchronously and its result arrives in handlerOp.
    		if (TextUtils.isEmpty(strUserID)) {
    			// 初始化用户
    			if (autoLoginUser() == false) {
    				gotoLoginActivity();
    			}

    		} else {
    			// 绑定本地通讯录
    			bindUI();
    		}
            
        }
        
        
	}
	
	/**
	 * 自动登录
	 */
	private boolean autoLoginUser() {
		// Returns true only when a login thread was started, not when login succeeded; the outcome
		// is delivered later as a handler message.
		boolean boolAutoLogin = false;
		Properties pp = new Properties();
		// A missing or unreadable properties file is ignored, which leaves pp empty so that every
		// lookup below returns null and the method returns false.
		try {
			InputStream is = openFileInput("zhxy.properties");
			pp.load(is);
		} catch (IOException e) {
		}

		String strUserName = pp.getProperty("remember.username");
		String strPassWord = pp.getProperty("remember.password");
		String strIdentityId = pp.getProperty("remember.identityId");
		// All three remembered values must exist and identityId must be non-empty before a login
		// is attempted.
		if ((strUserName != null) && (strPassWord != null)
				&& (strIdentityId != null) && (strIdentityId.equals("") == false)) {
			ProgressDialogUtil.show(ShareActivity.this, "正在登录中,请稍候...", false);
			autoLoginInfo(strUserName, strPassWord, strIdentityId, this);
			boolAutoLogin = true;
		}

		return boolAutoLogin;
	}

	/**
	 * 
	 * @Description: 登录
	 */
	private void gotoLoginActivity() {
		// The share JSON and "from"="share" are passed along so the login screen can carry the
		// share forward, and finish() removes this screen from the back stack.
		Intent intent = new Intent(this, ClientLoginActivity.class);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT,strShareJson);
		intent.putExtra("from", "share");
		startActivity(intent);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		finish();
	}
	
	/**
	 * 
	 * @param username
	 * @param password
	 * @param identityId
	 * @param context
	 */
	private void autoLoginInfo(final String username, final String password,
			final String identityId, final Activity context) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				Message message = handlerOp.obtainMessage();
				// Defaults to 0, a failure code, so an exception in doLogin still produces a
				// message that the handler treats as a failed login.
				message.what = 0;
				message.obj = "";

				try {
					LoginBll loginbll = new LoginBll(context);
					int result = loginbll.doLogin(username, password,
							identityId, "ShareLogin");
					// The login result code is used directly as the handler code: 1 binds contacts
					// and other values go to the login screen.
					message.what = result;

				} catch (Exception e) {
					e.printStackTrace();
				}

				handlerOp.sendMessage(message);
			}

		};
		thread.start();
	}
	
	private void bindUI() {

        //获取当前AppContext的用户ID
        strUserid = ((DcAndroidContext) this.getApplicationContext())
                .getParam("identityId").toString();
        // Local contacts are used when any exist for this user; otherwise they are fetched from
        // the network first, and the network path then also binds from local storage.
        if(contactbll.getContactCount(strUserid) > 0)
        {
            bindDBData();
        }
        else
        {
            bindNetData();
        } 
    }
	
    private void bindNetData() {

        Thread thread = new Thread() {

            @Override
            public void run() {

                Message message = handlerOp.obtainMessage();

                try {
                    // Set before the fetch, so the handler binds local data even if
                    // initUserContacs throws.
                    message.what = 11;
                    contactbll.initUserContacs();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handlerOp.sendMessage(message);
            }
        };
        thread.start();
    }
	
	//绑定本地数据
    private void bindDBData() {
        // Two passes. The first records the first list position of each group key. The second
        // walks the alphabet and gives a letter that has no contacts the position of the nearest
        // earlier letter that does. Example: keys A,A,C at positions 0,1,2 give ↑→0, A→0, B→0,
        // C→2, and D through #→2.
        listContacts = contactbll.getAllContact(strUserid);
        index = 0;
        HashMap mapindex_temp = new HashMap(); 
        for(Contact item : listContacts)
        {     
            // Keeping only the first occurrence assumes the list is ordered by group key, so each
            // letter points to the top of its section.
            if(!mapindex_temp.containsKey(item.getGroupKey())){
                mapindex_temp.put(item.getGroupKey(), String.valueOf(index));
            }
            index++;
        } 
        index = 0;
        char[] sectionLetter = strAlphabet.toCharArray();
        for(int i=0;i<sectionLetter.length;i++){   
            // A group key only matches if it equals one of the 28 single-character strings in
            // strAlphabet; any other key never affects the map.
            if(mapindex_temp.containsKey(String.valueOf(sectionLetter[i])))
            {
                index = Integer.parseInt(mapindex_temp.get(String.valueOf(sectionLetter[i])).toString());                 
                mapindex.put(String.valueOf(sectionLetter[i]), String.valueOf(index));
            }
            else
            {
                mapindex.put(String.valueOf(sectionLetter[i]), String.valueOf(index));
            }
        }
        
        // The adapter is rebuilt on every bind and receives the click listener and the index map,
        // and the list listeners are attached again afterwards.
        contactAdapter = new ShareContactAdapter(this, 
                R.layout.item_share_contact, listContacts,lv_contacts,mClickListener,mapindex);
        lv_contacts.setAdapter(contactAdapter);
        setupContactsListView();
        setAlpabetListener();
    }
    
	void handleSendText(Intent intent)
	{
		String busienssData = intent.getStringExtra(Intent.EXTRA_TEXT);
	}
	void handleSendImageView(Intent intent)
	{
		String imagePath = intent.getDataString();
        if (imagePath != null)  
        {  
            Uri uri = Uri.parse(imagePath);   
        }  
	}
	void handleSendImage(Intent intent)
	{
		Uri imageUri =(Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}
	void handleSendMultipleImages(Intent intent)
    {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is routed through cancel() and consumed, so the default back handling never runs
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
				

			return super.onKeyDown(keyCode, event);
		}

	
	private void cancel()
	{
		finish();
	}
	
	private void setAlpabetListener()
    {
        btn_alphabet.setOnTouchListener(new Button.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                    //通过手势在y轴的偏移获取要转到哪个字符
                    float alphabetHeight = btn_alphabet.getHeight();                                       
                    float y = event.getY();                                    
                    // Equivalent to y * 28 / height, which picks one of 28 equal slots. Example:
                    // height 560 and y 100 give 5, the letter E. Touches above or below the strip
                    // give values out of range, which are clamped to 0..27.
                    int sectionPosition = (int) (y / alphabetHeight / (1f / 28f));
                    if(sectionPosition < 0)
                        sectionPosition = 0;
                    else if(sectionPosition > 27)
                        sectionPosition = 27;
                    
                    String sectionLetter = String.valueOf(strAlphabet.charAt(sectionPosition));
                    int position = 0;
                    
                    if(mapindex.containsKey(sectionLetter)){
                        position = Integer.parseInt(mapindex.get(sectionLetter).toString());
                    }
                    // '#' always jumps to the last contact, whatever the map holds for it.
                    if(sectionLetter.equals("#")){
                        position = listContacts.size() - 1;
                    }
                    
                    // DOWN shows the letter overlay and scrolls, MOVE updates the letter and
                    // scrolls, and any other action (UP, CANCEL) hides the overlay and restores
                    // the normal strip image.
                    switch (event.getAction()) {  
                    case MotionEvent.ACTION_DOWN: 
                        //显示滚动指示字母
                        btn_alphabet.setBackgroundResource(R.drawable.a_z_click);
                        rlyt_sectionToast.setVisibility(RelativeLayout.VISIBLE);
                        tv_section_toast.setText(sectionLetter);
                        //列表滚动到对应项
                        lv_contacts.setSelection(position);
                        break;              
                    case MotionEvent.ACTION_MOVE:              
                        //更新滚动指示字母
                        tv_section_toast.setText(sectionLetter);
                        //滚动列表滚动到对应项
                        lv_contacts.setSelection(position);
                        break;           
                    default:  
                        btn_alphabet.setBackgroundResource(R.drawable.a_z);
                        rlyt_sectionToast.setVisibility(RelativeLayout.GONE);
                    }
                    
                    
                // Returning true consumes the DOWN event, which is needed to keep receiving the
                // MOVE and UP events of the same gesture.
                return true;
            }
        });
    }
	
	/**
	 * Description: 消息操作按钮监听
	 */
	private  ListViewMyClickListener mClickListener = new ListViewMyClickListener() {  
	    @Override  
	    public void myOnClick(ListViewOPTag tag, View v) {  
	    	// The operation string comes from the adapter's tag: "2" opens the group list and "3"
	    	// opens a business-specific sender, both carrying the share JSON.
	    	String strOpType = tag.getOperation();
	    	
	    	if(strOpType.equals("2"))
	    	{
	    		Intent intent = new Intent();
	    		intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, strShareJson);
				intent.setClass(ShareActivity.this, ClientGroupListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	    	}
	    	if(strOpType.equals("3"))
	    	{
	    		Intent intent = new Intent();
	    		intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, strShareJson);
				try {
                    final JSONObject  ob = new JSONObject(strShareJson);
				    // The JSON "type" chooses the target: "1" and "2" open SsqSendMessageActivity
				    // with that number as an int extra, and "3" opens SsqWebFxActivity.
				    String busineessType = ob.getString("type") ;
				    
				    if(busineessType.equals("1"))
				    {
				        intent.putExtra("type", 1);
                        intent.setClass(ShareActivity.this, SsqSendMessageActivity.class); 
				    }
				    if(busineessType.equals("2"))
				    {
				        intent.putExtra("type", 2);
                        intent.setClass(ShareActivity.this, SsqSendMessageActivity.class); 
				    }
				    if(busineessType.equals("3"))
				    {
				        intent.setClass(ShareActivity.this, SsqWebFxActivity.class); 
				    }
                } catch (JSONException e) {                    
                }
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	    	}	  
	    }  
	};  
	
	/**
	 * 
	 * @Description: 设置ContactsListView的监听事件
	 */
	private void setupContactsListView() {
	    lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {
	            final String strUserid = listContacts.get(position).getUserID();
	            final String strUserName=listContacts.get(position).getName();
	            // Rows whose user id is "0" do nothing when tapped; every other row asks for
	            // confirmation before sharing to that contact.
	            if(!strUserid.equals("0"))
	            {
	                new AlertDialog.Builder(ShareActivity.this)
	                .setTitle("分享")
	                .setMessage("您确定要分享内容到"+strUserName+"吗？")
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        
                            Intent intent = new Intent();   
                            Bundle bundel = new Bundle();
	                        intent.setAction(Intent.ACTION_SEND);
	                        intent.setType("text/plain");
	                        intent.putExtra(Intent.EXTRA_TEXT, strShareJson);
	                        intent.setClass(ShareActivity.this, ClientMessage_ChatActivity.class);
	                        // The chat screen gets the contact's id as senderid and the contact's
	                        // name under both businesstype and sendername, together with the share
	                        // JSON as EXTRA_TEXT.
	                        bundel.putString("senderid", strUserid);
	                        bundel.putString("businesstype", strUserName);
	                        bundel.putString("sendername", strUserName);
	                        intent.putExtras(bundel);
	                        startActivity(intent);
	                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	                        
	                        
	                        
	                        
	                    }
	                })
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                }).show();;
	            }      
	        }
	    });
	}
	
    //百度统计
    @Override
    public void onResume() {
        super.onResume();
        // Paired with BaiduStat.onPause below so the statistics library can track time spent on
        // this page.
        BaiduStat.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BaiduStat.onPause(this);
    }
	
}
