/*
 * Shows the stored push messages of one sender and business type as a list. Messages load ten at a
 * time from PushBll, and older pages are fetched on pull-down by a worker thread whose results
 * come back through handlerGetMoreHistory. onCreate reads the user's id and token from
 * DcAndroidContext and the sender from the intent extras. It then calls load, which builds the
 * handler, the first page (getMenuList) and the adapter with the sender's avatar (bindMessage), in
 * that order. Each row is a HashMap held by both mList and the adapter. Edit mode flips a per-row
 * "check" flag for batch deletion, and a long press records selindex and opens AppMenuDialog,
 * whose copy, share, collect, delete and save actions all read that row.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.adapter.MessageListView.OnPullListener;
import com.dranovan.zhxydywx.adapter.NotifyAdapter;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ContactBll;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;
import com.dranovan.zhxydywx.domain.PersonalInfoDomain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements OnPullListener so the list's pull-down gesture reaches onPullDownRefresh, and
 * View.OnClickListener for the back, send, select-all, edit and delete views registered in load.
 */
public class ClientNotify_ShowActivity  extends Activity  implements OnPullListener,View.OnClickListener {
	private RelativeLayout btn_back;
	private TextView tv_title ;
	private RadioButton rbtn_SendMsg ;
	/**
	 * Filled from the intent extras in onCreate; each stays an empty string or 0 when its extra is
	 * absent.
	 */
	private String businesstype="";
	private String sendername = "";
	private Context mcontext;
	/**
	 * Decimal text of senderid, compared with myid so the send button stays hidden when the sender
	 * is the user; it stays empty if the senderid extra is not a number.
	 */
	private String senderAccount ="";
	private String senderHeadUrl = "";
	private long myid=0;
	private String access_token="";
	private String myAccount = "";
	private com.dranovan.zhxydywx.adapter.MessageListView lv;
	private NotifyAdapter adapter;
	private Contact sender = null;
	private Vibrator mVibrator01 ;
	private int senderid = 0;
	/**
	 * Row maps shown by the adapter, oldest loaded page first. Keys include ItemID, ItemSender,
	 * ItemReceiver, ItemCreateTime, ItemData, sendtype, status, isShow ("1" on the first row of a
	 * day) and check ("1" when selected in edit mode).
	 */
	private ArrayList<HashMap<String,Object>> mList;
	/**
	 * Page size passed to every PushBll query.
	 */
	private Integer rowNum = 10;
	/**
	 * Paging cursor: the add time of the last element of the latest query result, passed back so
	 * the next query continues from there; empty asks for the first page.
	 */
	private String lastCreatetime = "";
	private String lastNowCreatetime= "";
	private Handler handlerGetMoreHistory;
	private View.OnClickListener ocl ;
	public View.OnLongClickListener olcl ;
	private TextView tv_empty;
	
	private RelativeLayout rtly_top_check,rtly_top_modif,rlty_bottom,rlty_bottom_del;
	private TextView tv_top_modif,tv_delete,tv_check;
	/**
	 * "0" while viewing and "1" in edit mode, the same values as VIEW_LOOK and VIEW_MODIF.
	 */
	private String strModifStatus = "0";
	/**
	 * Row index set by the long-press listener; delMessage, addCallect and savepic read mList at
	 * this index, so the list must not shift between the long press and the chosen menu action.
	 */
	private int selindex = -1;
	
	public static final String VIEW_LOOK = "0";
	public static final String VIEW_MODIF= "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		mcontext = this;
		DcAndroidContext dcAndroidContext = (DcAndroidContext)mcontext.getApplicationContext();  
		// The numeric identity, token and account name come from application-wide parameters and
		// feed the queries and the self-comparisons below.
		myid = Long.parseLong(dcAndroidContext.getParam("identityId").toString()) ;
		access_token = dcAndroidContext.getParam("access_token").toString();
		myAccount = dcAndroidContext.getParam("userName").toString();
		Bundle bundelBrower = this.getIntent().getExtras();
		if(bundelBrower!=null){
			if(bundelBrower.containsKey("senderid")){
				// A non-numeric senderid is swallowed here, leaving senderid 0 and senderAccount
				// empty.
				try {
					senderid = Integer.parseInt(bundelBrower.getString("senderid"));
					senderAccount = String.valueOf(senderid);
				} catch (Exception e) {	}
			}
			if(bundelBrower.containsKey("businesstype")){
				businesstype = bundelBrower.getString("businesstype");
			}
			if(bundelBrower.containsKey("sendername")){
				sendername = bundelBrower.getString("sendername");
			}
		}
		// load runs last because it reads senderid, businesstype and sendername set above.
		load();
	}

	private void load(){
		// Receives the worker result from getMoreHistory in arg1. 0 means failure, either an
		// exception or a null list. 1 carries the merged list in obj. 2 means no older messages. 3
		// means nothing was left after a delete-all, and the screen closes if the list is still
		// empty.
		handlerGetMoreHistory = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int result = msg.arg1;
				// Ends the pull-down header animation for every result code, including failures.
				onRefrshComplete();
				if(result==0){
					Toast.makeText(mcontext,"加载失败，请稍后重试!",  Toast.LENGTH_SHORT).show();
				}
				if(result==2){
					Toast.makeText(mcontext,"已加载全部消息！",  Toast.LENGTH_SHORT).show();
				}
				if(result==3){
					if(mList.size()==0){
						finish();
					}
				}
				if(result==1){
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> mList_temp = (ArrayList<HashMap<String,Object>>) msg.obj ;
					// Keeps the user's place after older rows are prepended. With 10 rows shown
					// and 20 in the merged list, index is 10, the position of the row that was
					// previously on top.
					int oldcount = mList.size();
					int newcount = mList_temp.size();
					int index = 0;
					mList = mList_temp;
					adapter.setData(mList);
					adapter.notifyDataSetChanged();
					index = newcount-oldcount;
					if(index>0){
						lv.setSelection(index);
					}
				}
			}
		};
		btn_back = (RelativeLayout)this.findViewById(R.id.btnBack);
		rbtn_SendMsg = (RadioButton)this.findViewById(R.id.rbtn_SendMsg);
		// The user cannot message themself, so the send button is hidden when the sender is the
		// current user.
		if(senderAccount.equals(String.valueOf(myid))){
			rbtn_SendMsg.setVisibility(View.GONE);
		}
		lv  = (com.dranovan.zhxydywx.adapter.MessageListView)findViewById(R.id.notify_show_lv); 
		lv.setHit(getString(R.string.pull_toref1),getString(R.string.release_ref1),getString(R.string.refreshing1));
		tv_empty = (TextView)findViewById(R.id.notify_show_empty);
		tv_title = (TextView)findViewById(R.id.imageTopText1);
		tv_title.setText(sendername);
		btn_back.setOnClickListener(this);
		rbtn_SendMsg.setOnClickListener(this);
		// getMenuList fills this list before bindMessage builds the adapter around the same
		// object, so the first page appears as soon as the adapter is set.
		mList = new ArrayList<HashMap<String,Object>>();
		getMenuList();
		if(mList.size()>0){
			tv_empty.setVisibility(View.GONE);
		}else{
			tv_empty.setVisibility(View.VISIBLE);
		}
		bindMessage();
		setListViewOnPullListener(this);
		rtly_top_check = (RelativeLayout)findViewById(R.id.rtly_top_check);
		rtly_top_modif = (RelativeLayout)findViewById(R.id.rtly_top_modif);
		rlty_bottom_del = (RelativeLayout)findViewById(R.id.rlty_bottom_del);
		tv_top_modif = (TextView)findViewById(R.id.tv_top_modif);
		tv_delete = (TextView)findViewById(R.id.tv_delete);
		tv_check = (TextView)findViewById(R.id.tv_check);
		rlty_bottom = (RelativeLayout)findViewById(R.id.rlty_bottom);
		
		rtly_top_check.setOnClickListener(this);
		rtly_top_modif.setOnClickListener(this);
		rlty_bottom_del.setOnClickListener(this);
		// The select-all header and delete bar start hidden; the rtly_top_modif toggle shows them.
		rtly_top_check.setVisibility(View.GONE);
		rlty_bottom.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		String strCheck = "0";
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.rtly_top_check:
				// The button's current label decides the direction. If it reads the select-all
				// text, every row is checked and the label switches to text_allcheck0; otherwise
				// every row is cleared.
				if(getString(R.string.text_allcheck).equals(tv_check.getText())){
					strCheck = "1";
					tv_check.setText(R.string.text_allcheck0);
				}else{
					strCheck = "0";
					tv_check.setText(R.string.text_allcheck);
				}
				for(int i=0;i<mList.size();i++){
					HashMap<String,Object> map = mList.get(i);
					map.put("check", strCheck);
					mList.set(i, map);
				}
				adapter.setData(mList);
				adapter.notifyDataSetChanged();
				// The delete label shows how many rows are selected. Selecting all of 7 rows shows
				// the delete text followed by "(7)", and an empty list shows the plain text.
				if(strCheck.equals("1")){
					if(mList.size()>0){
						tv_delete.setText(getString(R.string.text_delete)+"("+String.valueOf(mList.size())+")");
					}else{
						tv_delete.setText(getString(R.string.text_delete));
					}
				}else{
					tv_delete.setText(getString(R.string.text_delete));
				}
				break;
			case R.id.rtly_top_modif:
				// Entering edit mode shows the select-all header and delete bar, hides back, and
				// clears every row's check so no earlier selection survives.
				if(strModifStatus.equals("0")){
					strModifStatus = "1";
					rtly_top_check.setVisibility(View.VISIBLE);
					tv_check.setText(getString(R.string.text_allcheck));
					rlty_bottom.setVisibility(View.VISIBLE);
					btn_back.setVisibility(View.GONE);
					tv_top_modif.setText(getString(R.string.text_cancle));
					tv_delete.setText(getString(R.string.text_delete));
					// The send button is only toggled for other senders; for the user's own
					// messages it was already hidden in load and stays so.
					if(!senderAccount.equals(String.valueOf(myid))){
						rbtn_SendMsg.setVisibility(View.GONE);
					}
					adapter.setStatus("1");
					for(int i=0;i<mList.size();i++){
						HashMap<String,Object> map = mList.get(i);
						map.put("check", "0");
						mList.set(i, map);
					}
					adapter.setData(mList);
					adapter.notifyDataSetChanged();
				}else if(strModifStatus.equals("1")){
					strModifStatus = "0";
					rtly_top_check.setVisibility(View.GONE);
					rlty_bottom.setVisibility(View.GONE);
					btn_back.setVisibility(View.VISIBLE);
					tv_top_modif.setText(getString(R.string.text_modif));
					if(!senderAccount.equals(String.valueOf(myid))){
						rbtn_SendMsg.setVisibility(View.VISIBLE);
					}
					adapter.setStatus("0");
					adapter.notifyDataSetChanged();
				}
				
				break;
			case R.id.rbtn_SendMsg:
				// Opens the chat screen with the same three extras this screen received, passed as
				// strings.
				Intent in = new Intent(mcontext, ClientMessage_ChatActivity.class);
				Bundle BundelForbrower = new Bundle();
				BundelForbrower.putString("senderid",  new StringBuilder(String.valueOf(senderid)).toString());
				BundelForbrower.putString("businesstype", new StringBuilder(String.valueOf(businesstype)).toString());
				BundelForbrower.putString("sendername",new StringBuilder(String.valueOf(sendername)).toString());
				in.putExtras(BundelForbrower);
				this.startActivity(in);
				break;
			case R.id.rlty_bottom_del:
				try {
					ArrayList<HashMap<String,Object>> mlistDel = new ArrayList<HashMap<String,Object>>();
					int intCount = mList.size();
					// Removes checked rows in place, stepping i and intCount back after each
					// removal so the row that shifts into slot i is still examined. For rows [a✓,
					// b✓, c], a is removed at i=0, i returns to 0, b is removed, and c remains.
					for(int i=0;i<intCount;i++){
						HashMap<String,Object> map = mList.get(i);
						if(map.get("check").equals("1"))
						{
							mlistDel.add(map);
							mList.remove(i);
							i = i-1;
							intCount = intCount-1;
						}
					}
					// With nothing checked, the user is told to select at least one message and
					// edit mode stays on.
					if(mlistDel.size()==0){
						Toast.makeText(ClientNotify_ShowActivity.this,"请至少选中一条消息进行删除！", Toast.LENGTH_SHORT).show();
					}else{
						strModifStatus = "0";
						rtly_top_check.setVisibility(View.GONE);
						rlty_bottom.setVisibility(View.GONE);
						btn_back.setVisibility(View.VISIBLE);
						tv_top_modif.setText(getString(R.string.text_modif));
						if(!senderAccount.equals(String.valueOf(myid))){
							rbtn_SendMsg.setVisibility(View.VISIBLE);
						}
						adapter.setStatus("0");
						adapter.setData(mList);
						adapter.notifyDataSetChanged();
						// Storage deletion runs off the UI thread with the removed maps; its
						// exceptions are swallowed, and the success toast below appears without
						// waiting for it.
						Thread thread = new Thread() {
							public void run() {
								try {
									 MessageBll messagebll = new MessageBll(ClientNotify_ShowActivity.this);
									 messagebll.delMessagePushByList(mlistDel);
								} catch (Exception e) {}
							}
						};
						thread.start();
						Toast.makeText(ClientNotify_ShowActivity.this,"删除成功！", Toast.LENGTH_SHORT).show();
						// When every row was deleted, an older page is requested with type 2 so
						// the handler either shows it or closes the screen.
						if(mList.size()==0){
							getMoreHistory(this, 2);
						}
					}
				} catch (Exception e1) {
					Toast.makeText(ClientNotify_ShowActivity.this,"删除失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	private void getMenuList() {
		// Clears the list and cursor so the query below returns the first page, even when called
		// again.
		mList.clear();
		lastCreatetime = "";
		lastNowCreatetime = "";
		HashMap<String,Object> map;
		PushBll pushbll = new PushBll(mcontext);
		ArrayList<MessagePushDomain> historymsgdomainlist = pushbll.getUMessagesByBusinessType(businesstype,senderid, this.rowNum, this.lastCreatetime);
		if(historymsgdomainlist!=null){
			String showtime = "";
			if(historymsgdomainlist.size() >0){
				// The last element's add time becomes the cursor for the next pull-down.
				lastCreatetime = historymsgdomainlist.get(historymsgdomainlist.size()-1).getAddTime();
			}
			lastNowCreatetime = DcDateUtils.getCurrentTimeAsString();
			// Walks the result backwards, so the result's last element becomes row 0 of mList.
			for(int i= historymsgdomainlist.size()-1;i>=0;i--){
				MessagePushDomain msgappdomain = historymsgdomainlist.get(i);
				map = new HashMap<String,Object>();
				map.put("ItemName", sendername);
				map.put("ItemMsgShowTime", getShowtime(msgappdomain.getCreateTime()));
				String ItemMsg = "";
				if(msgappdomain.getContent()!= null)
					ItemMsg = msgappdomain.getContent();
				map.put("ItemMsg", ItemMsg);
				map.put("ItemID", msgappdomain.getId());
				map.put("ItemBusinessType", msgappdomain.getBusinessType());
				map.put("ItemCreateTime", msgappdomain.getCreateTime());
				map.put("ItemBusinessType", msgappdomain.getBusinessType());
				map.put("ItemReceiver", msgappdomain.getReceiver());
				map.put("ItemSender", msgappdomain.getSender());
				map.put("ItemData", msgappdomain.getSenddata());
				String strDate = this.getDateTime(msgappdomain.getCreateTime());
				map.put("ItemMsgDateTime", strDate);
				// isShow marks the first row of each MM-dd day. Rows dated A, A, B get "1", "0",
				// "1", so a date header is shown once per day.
				if(showtime.equals(strDate))
			    {
					map.put("isShow", "0");
			    }
			    else
			    {
			    	showtime = strDate;
			    	map.put("isShow", "1");
			    }
				map.put("status", msgappdomain.getStatus());
				map.put("sendtype", msgappdomain.getSendType());
				map.put("sendusertype", "1");
				// sendusertype is "2" for messages the current user sent and "1" for all others.
				if(msgappdomain.getSender() == myid){
					map.put("sendusertype", "2");
				}
				map.put("check", "0");
				mList.add(map);
			}
		}
	}
	/**
	 * Finds the sender's avatar bytes before creating the adapter, then builds the row click and
	 * long-click listeners.
	 */
	private void bindMessage(){
		byte[] friendheaddata = null;
		boolean ishave = false;
		PushBll pushBll = new PushBll(mcontext);
		MessagePushDomain msgDomain = pushBll.getTop1UserMessagesByUserid(senderid);
		ImagesBll imgbll = new ImagesBll(mcontext);
		// First source: the head URL on the sender's latest stored push message, looked up in the
		// local image table. A URL without a cached image still sets senderHeadUrl, which prevents
		// the personal-info lookup further down.
		if(msgDomain!=null && msgDomain.getHeadUrl()!=null && !msgDomain.getHeadUrl().equals("")){
			this.senderHeadUrl = msgDomain.getHeadUrl();
			ImagesDomain imgDomain = imgbll.getImageByDB(msgDomain.getHeadUrl());
			if(imgDomain!=null){
				ishave = true;
				friendheaddata = imgDomain.getImgdata();
			}
		}
		// Fallbacks, tried only when no cached image was found: the contact's stored head bytes,
		// then the image table keyed by the contact's URL, then the personal info.
		if(!ishave){
			ContactBll contactbll = new ContactBll(mcontext);
			Contact contact = contactbll.getContact(String.valueOf(senderid));
			boolean isdown = false;
			if(contact!=null){
				if(contact.getHeadUrl()!=null && !contact.getHeadUrl().equals("")){
					this.senderHeadUrl = contact.getHeadUrl();
					// The contact's own bytes are used directly and also copied into the image
					// table under its URL, so the first lookup finds them next time.
					if(contact.getHead()!=null){
						friendheaddata = contact.getHead();
						ImagesDomain imgDomain = new ImagesDomain();
						imgDomain.setImgdata(contact.getHead());
						imgDomain.setImgPath(contact.getHeadUrl());
						imgbll.addData(imgDomain);
					}else{
						if(this.senderHeadUrl!=null && !this.senderHeadUrl.equals("")){
							ImagesDomain imgDomain = imgbll.getImageByDB(this.senderHeadUrl);
							if(imgDomain!=null){
								friendheaddata = imgDomain.getImgdata();
							}else{
								isdown = true;
							}
						}
					}
				}
			}else{
				// With no contact and no URL yet, personal info supplies both the sender name and
				// the image path.
				if(this.senderHeadUrl==null || this.senderHeadUrl.equals("")){
					PersonalInfoDomain personal = contactbll.getPersonalInfo(String.valueOf(senderid), access_token);
					if(personal!=null){
						this.sendername = personal.getName();
						this.senderHeadUrl  = personal.getImgPath();
						if(this.senderHeadUrl!=null && !this.senderHeadUrl.equals("")){
							ImagesDomain imgDomain = imgbll.getImageByDB(this.senderHeadUrl);
							if(imgDomain!=null){
								friendheaddata = imgDomain.getImgdata();
							}else{
								isdown = true;
							}
						}
					}
				}
			}
			// A URL with no cached image starts an asynchronous download. The bitmap is
			// PNG-encoded into the image table only; the adapter built below keeps the bytes found
			// now, which may be null.
			if(isdown){
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader(); 
				asyncImageLoader.loadDrawable(this.senderHeadUrl, "0", new AsyncImageLoader.ImageUrlCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl,String appId) {
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							imageDrawable.compress(Bitmap.CompressFormat.PNG, 100, baos);
							ImagesDomain imgdomain = new ImagesDomain();
							imgdomain.setImgdata(baos.toByteArray());
							imgdomain.setImgPath(imageUrl);
							ImagesBll imgbll= new ImagesBll(mcontext);
							imgbll.addData(imgdomain);
						} catch (Exception e) {
					        System.out.print(e.getMessage());
				        }
					}
				});
			}
		}
		// The adapter and the screen share mList and its maps; later code calls setData and
		// notifyDataSetChanged after every change.
		adapter = new NotifyAdapter<HashMap<String,Object>>(mcontext, mList, friendheaddata);
		lv.setAdapter(adapter) ;
		lv.setItemsCanFocus(true);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		if(mList.size()>0){
			// Scrolls to the end so the newest message, the last row, is visible.
			lv.setSelection(mList.size());
		}
		// Row listener exposed through getocl. Each clickable view's tag must hold its row
		// position as text.
		ocl = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int position_new = Integer.parseInt(v.getTag().toString());
				switch (v.getId()){
					// The avatar opens the sender's profile with a slide transition.
					case R.id.imgFriendHead:
						Intent intent = new Intent(ClientNotify_ShowActivity.this,ClientContactProfileActivity.class);   
					    Bundle Bundel = new Bundle();   
					    String userid=String.valueOf(senderid);
					    String name = sendername;
					    Bundel.putString("userid", userid);   
					    Bundel.putString("name", name);
					    intent.putExtras(Bundel);
					    ClientNotify_ShowActivity.this.startActivity(intent);
					    ClientNotify_ShowActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					    break;
					case R.id.iv_check:
					case R.id.item_msg:
						// In edit mode a tap toggles the row's check flag and then recounts all
						// checked rows for the delete label.
						if(strModifStatus.equals("1")){
							HashMap<String,Object> map = mList.get(position_new);
							if(map.get("check").equals("0")){
								map.put("check", "1");
							}else{
								map.put("check", "0");
							}
							mList.set(position_new, map);
							adapter.setData(mList);
							adapter.notifyDataSetChanged();
							int intCheck = 0;
							for(int i=0;i<mList.size();i++){
								map = mList.get(i);
								if(map.get("check").equals("1")){
									intCheck = intCheck + 1;
								}
							}
							if(intCheck>0){
								tv_delete.setText(getString(R.string.text_delete)+"("+String.valueOf(intCheck)+")");
							}else{
								tv_delete.setText(getString(R.string.text_delete));
							}
						}else{
							 // Outside edit mode, the message's link URL is looked up by ItemID
							 // and opened only when it is non-empty.
							 String ItemID1 = mList.get(position_new).get("ItemID").toString(); 
							 MessageBll msgbll = new MessageBll(ClientNotify_ShowActivity.this);
							 String strMsgLinkUrl = msgbll.getMsgLinkUrl(ItemID1);
							 if(strMsgLinkUrl!=null && !strMsgLinkUrl.equals("")){
								 MainAppType2Click maintype2 = new MainAppType2Click(ClientNotify_ShowActivity.this);
								 maintype2.openAppMsg(strMsgLinkUrl);
							 }
						}
						break;
					case R.id.item_imgview_my:
					case R.id.item_imgview:
						 // Only rows with sendtype "2" open the picture viewer, which receives the
						 // four fields that identify the message.
						 if(mList.get(position_new).get("sendtype").toString().equals("2")){
							 
							 String ItemCreateTime =(String) mList.get(position_new).get("ItemCreateTime");
							 long ItemReceiver = Long.parseLong(mList.get(position_new).get("ItemReceiver").toString());
							 long ItemSender = Long.parseLong(mList.get(position_new).get("ItemSender").toString());
							 long ItemID = Long.parseLong(mList.get(position_new).get("ItemID").toString());
							 Intent in = new Intent(ClientNotify_ShowActivity.this,ShowBitmapActivity.class);
					    	 in.putExtra("ItemID", ItemID);
							 in.putExtra("ItemSender", ItemSender);
							 in.putExtra("ItemReceiver", ItemReceiver);
							 in.putExtra("ItemCreateTime", ItemCreateTime);
							 startActivity(in);
						 }
						break;
				}
			}	
		};
		
		// Long-press listener exposed through getolcl; it returns true so the press does not also
		// count as a click.
		olcl = new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				int position_new = Integer.parseInt(v.getTag().toString());
				// Ignores tags outside the list, so selindex only ever holds a valid index at the
				// time of the press.
				if(position_new < mList.size()&&position_new>=0)
				{
					selindex = position_new;
					String ItemName = (String)(mList.get(position_new)).get("ItemName");
			     	String ItemMsg = (String)(mList.get(position_new)).get("ItemMsg");
			     	String sendtype = (String)(mList.get(position_new)).get("sendtype");
			     	String status = (String)(mList.get(position_new)).get("status");
			     	String createtime = (String)(mList.get(position_new)).get("ItemCreateTime");
					long ItemID = Long.parseLong(mList.get(position_new).get("ItemID").toString());
					mVibrator01 = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
					// The pattern waits 100 ms, vibrates 10 ms, waits 100 ms, then vibrates 1000
					// ms; -1 means it is not repeated.
					mVibrator01.vibrate( new long[]{100,10,100,1000},-1);
					showAppMenuDialog(ItemID, ItemName, ItemMsg,sendtype,status,createtime);
				}
				return true;
			}
		};
    }
	/**
	 * Returns the MM-dd day of a timestamp whose first 14 characters are yyyyMMddHHmmss. Any extra
	 * characters are ignored, and shorter, empty or unparsable input gives "".
	 */
	private String getDateTime(String strdate) {
		String showtime = "";
		try {
			if (!TextUtils.isEmpty(strdate) && strdate.length() >= 14) {
				showtime = DcDateUtils.formatDate(strdate.substring(0, 14),
							 "yyyyMMddHHmmss",
							 "MM-dd");
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return showtime;
	}
	/**
	 * Same rules as getDateTime but returns the HH:mm time of day.
	 */
	private String getShowtime(String strdate) {
		String showtime = "";
		try {
			if (!TextUtils.isEmpty(strdate) && strdate.length() >= 14) {
				showtime = DcDateUtils.formatDate(strdate.substring(0, 14),"yyyyMMddHHmmss","HH:mm");
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return showtime;
	}
	@Override
	public void onPullDownRefresh(View headView) {
		getMoreHistory(this, 1);
	}
	/**
	 * Fetches the page after lastCreatetime on a worker thread and posts a handlerGetMoreHistory
	 * message. Type 1 is a pull-down; type 2 follows a delete-all and produces code 3 when nothing
	 * older exists.
	 */
	private void getMoreHistory(final Activity context, final int type)
	{
		Thread thread = new Thread() {
			public void run() {
				Message message = handlerGetMoreHistory.obtainMessage();
				// Starts as failure, so an exception or a null result still reaches the handler as
				// code 0.
				message.arg1 = 0;
				message.obj  = "";
				try {
					  PushBll pushbll = new PushBll(context);
					  ArrayList<MessagePushDomain> historymsgdomainlist = pushbll.getUMessagesByBusinessType(businesstype,senderid, rowNum, lastCreatetime);
					  if(historymsgdomainlist!=null){
						  if(historymsgdomainlist.size()!= 0){
							   ArrayList<HashMap<String, Object>> mList_temp = new ArrayList<HashMap<String, Object>>();
							   HashMap<String,Object> map;
							   if(historymsgdomainlist.size() >0){
								   // Advances the cursor before the rows are built, so the next
								   // pull continues past this page.
								   lastCreatetime =  historymsgdomainlist.get(historymsgdomainlist.size()-1).getAddTime();
							   }
							   for (int i = historymsgdomainlist.size()-1; i >=0; i--) {
								   MessagePushDomain msgappdomain = historymsgdomainlist.get(i);
								   map = new HashMap<String,Object>();
								   map.put("ItemName", sendername);
								   map.put("isShow", "0");
								   map.put("ItemMsgDateTime", getDateTime(msgappdomain.getCreateTime()));
								   map.put("ItemMsgShowTime", getShowtime(msgappdomain.getCreateTime()));
								   String ItemMsg = "";
								   if(msgappdomain.getContent()!= null)
									   ItemMsg = msgappdomain.getContent();
								   map.put("ItemMsg", ItemMsg);
								   map.put("ItemCreateTime", msgappdomain.getCreateTime());
								   map.put("ItemReceiver", msgappdomain.getReceiver());
								   map.put("ItemBusinessType", msgappdomain.getBusinessType());
								   map.put("ItemSender", msgappdomain.getSender());
								   map.put("ItemData", msgappdomain.getSenddata());
								   map.put("ItemID", msgappdomain.getId());
								   map.put("status", msgappdomain.getStatus());
								   map.put("sendtype", msgappdomain.getSendType());
								   map.put("sendusertype", "1");
								   if(msgappdomain.getSender() == myid){
										map.put("sendusertype", "2");
								   }
								   map.put("check", "0");
								   mList_temp.add(map);
							   }
							   // Older rows go first, then the current rows as the same map
							   // objects, so the merged list keeps chronological order.
							   for(int i=0;i<mList.size();i++){
								   HashMap<String, Object> mmap = mList.get(i);
								   mList_temp.add(mmap);
							   }
							   String showtime = "";
							   // isShow is recomputed across the merged list because a day may
							   // span the page boundary. The current maps are changed in place by
							   // this pass.
							   for(int i=0;i<mList_temp.size();i++){
								    String strDate = mList_temp.get(i).get("ItemMsgDateTime").toString();
								    if(showtime.equals(strDate))
								    {
								    	mList_temp.get(i).put("isShow", "0");
								    }else{
								    	showtime = strDate;
								    	mList_temp.get(i).put("isShow", "1");
								    }
							   }
							   message.arg1 = 1;
							   message.obj = mList_temp;
						  }else{
							  message.arg1 = 2;
							  // After a delete-all, a 500 ms pause precedes code 3, and the
							  // handler then closes the screen if the list is still empty.
							  if(type == 2){
								  try {
									sleep(500);
								  } catch (InterruptedException e) {
									e.printStackTrace();
								  }
								  message.arg1 = 3;
							  }
						  }
					  }
				 } catch (Exception e) {
					 System.out.println("获取更多历史消息出错 ："+ e.getMessage());
				 }
				 // Exactly one message is sent per call, whatever the outcome.
				 handlerGetMoreHistory.sendMessage(message);
			}
		};
		thread.start();
	}
	
	public void onRefrshComplete() {
		lv.onRefreshComplete();
	}

	public void setListViewOnPullListener(OnPullListener onPullListener) {
		lv.setOnPullListener(onPullListener);
	}
	
	/**
	 * Accessors that let row views share the listeners built in bindMessage; they return null
	 * before bindMessage runs.
	 */
	public View.OnClickListener getocl(){
		return ocl;
	}
	
	public View.OnLongClickListener getolcl(){
		return olcl;
	}
	
	/**
	 * Removes the row at selindex from the screen first, then deletes the stored message on a
	 * worker thread. msgid, receiver, sender and create time together identify it.
	 */
	protected void delMessage(final long msgid){
		try {
			HashMap<String, Object> map = mList.get(selindex);
			final long receiver = Long.parseLong(map.get("ItemReceiver").toString());
			final long sender = Long.parseLong(map.get("ItemSender").toString());
			final String createtime = map.get("ItemCreateTime").toString(); 
			// The key fields are read before the removal, because afterwards selindex points at a
			// different row.
			mList.remove(selindex);
			adapter.setData(mList);
			adapter.notifyDataSetChanged();
			Thread thread = new Thread() {
				public void run() {
					try {
						 MessageBll messagebll = new MessageBll(ClientNotify_ShowActivity.this);
						 messagebll.delMessagePushByID(msgid, receiver, sender, createtime);
					} catch (Exception e) {
						System.out.println("删除信息出错：" + e.getMessage());
					}
				}
			};
			thread.start();
		} catch (Exception e1) {
			Toast.makeText(this, "删除失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies the message at selindex into the collection table unless a record with this message
	 * id already exists.
	 */
	protected void addCallect(final long msgid){
		boolean isadd = true;
		try {
			Message_CollectBll msgcollbll = new Message_CollectBll(this);
			int count  = msgcollbll.getCountByMsgID(Long.toString(msgid));
			// Any existing record for the id blocks a duplicate, and the user is told it is
			// already collected.
			if(count>0){
				Toast.makeText(this, "已收藏过，不可以再次收藏", Toast.LENGTH_SHORT).show();
				isadd = false;
			}
			if(isadd){
				HashMap<String, Object> map = mList.get(selindex);
				long receiver = Long.parseLong(map.get("ItemReceiver").toString());
				long sender = Long.parseLong(map.get("ItemSender").toString());
				String createtime = map.get("ItemCreateTime").toString(); 
				PushBll pushbll = new PushBll(this);
				// Reloads the full stored message by its four identifying fields; if none is
				// found, nothing is added and no toast is shown.
				MessagePushDomain msgdomain = pushbll.getUserMessagesByID(msgid, receiver,sender,createtime);
				if(msgdomain!=null){
					// The collection time is the current local time as yyyy-MM-dd HH:mm:ss;
					// setLenient has no effect on formatting.
					SimpleDateFormat  df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  			df.setLenient(false);  
		  			String stradddate = df.format(Calendar.getInstance().getTime());
					Message_CollectDomain colldomain = new Message_CollectDomain(); 
					colldomain.setBusinesstype(msgdomain.getBusinessType());
					colldomain.setCollecttime(stradddate);
					colldomain.setCreatetime(msgdomain.getCreateTime());
					colldomain.setHeadurl(msgdomain.getHeadUrl());
					colldomain.setIcondata(msgdomain.getSenddata());
					colldomain.setId(msgdomain.getId());
					colldomain.setMsg(msgdomain.getContent());
					colldomain.setReceiver(msgdomain.getReceiver());
					colldomain.setSender(msgdomain.getSender());
					colldomain.setSendername(msgdomain.getSenderName());
					colldomain.setType(msgdomain.getSendType());
					msgcollbll.addData(colldomain);
					Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e1) {
			Toast.makeText(this, "收藏失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the per-message action menu for the row chosen by the long-press listener.
	 */
	public void showAppMenuDialog(long id,String name,String msg,String sendtype,String status,String createtime){
		AppMenuDialog dialogout = new AppMenuDialog(ClientNotify_ShowActivity.this,id,name,msg,sendtype,status,createtime);
		dialogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	event.getRepeatCount();
                }  
                // Returning false leaves every key, including back, to the dialog's default
                // handling.
                return false;
			}
		});
		dialogout.show();
	}	
	
	/**
	 * Starts a share chooser titled activityTitle. A null or empty imgPath sends plain text;
	 * otherwise a type and stream are set only when the path names an existing file.
	 */
	public void shareMsg(String activityTitle,String msgTitle,String msgText,String imgPath){
		Intent intent = new Intent(Intent.ACTION_SEND);
		if(imgPath==null || imgPath.equals("")){
			intent.setType("text/plain");
		}else{
			File f = new File(imgPath);
			if(f!=null && f.exists() && f.isFile()){
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start the same way whatever context launches it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
		
	}
	
	
	 /**
	  * Saves the selected row's image bytes to the gallery and returns true when saving finished
	  * without an IOException.
	  */
	 public boolean savepic(long id) {
	        boolean isSave = false;
	        HashMap<String, Object> map = mList.get(selindex);
	        // Proceeds only when the selected row's ItemID matches id, so a shifted selindex saves
	        // nothing and returns false.
	        if(map.get("ItemID").toString().equals(new StringBuilder(String.valueOf(id)).toString()))
	        {
	        	byte[] data =  (byte[]) map.get("ItemData");            
		        Bitmap bitmap =  ImageUtil.stringtoBitmap(data);   
		        Date date = new Date(System.currentTimeMillis());
		        try {
					// The name is the app name plus year, month, day, hour, minute and second with
					// no padding. A time of 9:05:07 contributes "957", so different moments can
					// produce the same name.
					saveMyBitmap(new StringBuilder(String.valueOf(ClientNotify_ShowActivity.this.getString(R.string.app_name))).append((date.getYear()+1900)).append(date.getMonth()+1).append(date.getDate()).append(date.getHours()).append(date.getMinutes()).append(date.getSeconds()).toString(),bitmap);  
					bitmap.recycle();
					isSave = true;
		        } catch (IOException e) {
					isSave = false;
		            e.printStackTrace();                
		        }
		        
	        }
	    
	        return isSave;        
	    }
	 
	    
	    /**
	     * Inserts the bitmap into the system image store. If that throws, it writes a quality-100
	     * JPEG named bitName under a fixed external-storage folder, creating the folder if needed.
	     */
	    public  void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException{
	    	  try{
	    		  MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap,  bitName , "");
	    	  }catch (Exception e) {
	    		  e.printStackTrace(); 
	    		  File file = new File("/sdcard/zhxy/picture/");  
	    	      if (!file.exists()) {  
	    		    	file.mkdirs();  
	              }
	    	      File f = new File("/sdcard/zhxy/picture/"+bitName  + ".jpeg");  
	    	      if (!f.exists()) {  
	    	    	  f.createNewFile();  
	    	      } 
	    	      FileOutputStream fOut = null;  
	    	      try {   
	    	    	  fOut = new FileOutputStream(f);  
	    	      } catch (FileNotFoundException ex){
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
	    }
		/**
		 * Long-press menu for one message. It keeps that message's fields and exposes copy, share,
		 * collect, delete and save actions on the enclosing activity.
		 */
		private class AppMenuDialog extends AlertDialog{
			Context context;
			private TextView text_app_menu;
			private RadioButton rbtn_app_menu_copy,rbtn_app_menu_zf,rbtn_app_menu_sc,rbtn_app_menu_del,rbtn_app_menu_bc,rbtn_app_menu_cf;
			private long id = 0;
			private String name = "";
			private String msg = "";
			private String sendtype = "";
			private String status = "";
			private String createtime = "";
			
			private LinearLayout linearLayout_app_menu_sc,linearLayout_app_menu_fz,linearLayout_app_menu_zf,linearLayout_app_menu_bc,linearLayout_app_menu_cf;
			public AppMenuDialog(Context context,long id,String name,String msg,String sendtype,String status,String createtime) {
				// The maindialog_app_menu style gives the dialog its custom appearance; the layout
				// itself is set in onCreate.
				super(context,R.style.maindialog_app_menu);
				this.context = context;
				this.id = id;
				this.name = name;
				this.msg = msg;
				this.sendtype = sendtype;
				this.status = status;
				this.createtime = createtime;
			}
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_appinfo_menu); 
				initView();
			}
			private void initView(){
				text_app_menu = (TextView)findViewById(R.id.text_app_menu);
		    	text_app_menu.setText(this.name);
		    	
		    	rbtn_app_menu_copy = (RadioButton)findViewById(R.id.rbtn_app_menu_copy);
		    	rbtn_app_menu_zf = (RadioButton)findViewById(R.id.rbtn_app_menu_zf);
		    	rbtn_app_menu_sc = (RadioButton)findViewById(R.id.rbtn_app_menu_sc);
		    	rbtn_app_menu_del = (RadioButton)findViewById(R.id.rbtn_app_menu_del);
		    	rbtn_app_menu_bc = (RadioButton)findViewById(R.id.rbtn_app_menu_bc);
		    	rbtn_app_menu_cf = (RadioButton)findViewById(R.id.rbtn_app_menu_cf);
		    	
		    	linearLayout_app_menu_sc = (LinearLayout)findViewById(R.id.linearLayout_app_menu_sc);
		    	linearLayout_app_menu_fz = (LinearLayout)findViewById(R.id.linearLayout_app_menu_fz);
		    	linearLayout_app_menu_zf = (LinearLayout)findViewById(R.id.linearLayout_app_menu_zf);
		    	linearLayout_app_menu_bc = (LinearLayout)findViewById(R.id.linearLayout_app_menu_bc);
		    	linearLayout_app_menu_cf = (LinearLayout)findViewById(R.id.linearLayout_app_menu_cf);
		    	setButtonClickListener();
		    	
		    	// Visibility rules: linearLayout_app_menu_bc and linearLayout_app_menu_cf start
		    	// hidden, and linearLayout_app_menu_cf appears only when status is "2".
		    	linearLayout_app_menu_bc.setVisibility(View.GONE);
				linearLayout_app_menu_cf.setVisibility(View.GONE);
				if(status.equals("2")){
					linearLayout_app_menu_cf.setVisibility(View.VISIBLE);
				}
				linearLayout_app_menu_sc.setVisibility(View.VISIBLE);
				linearLayout_app_menu_fz.setVisibility(View.VISIBLE);
				linearLayout_app_menu_zf.setVisibility(View.VISIBLE);
		    	// An id below 1 hides the collect entry, since addCallect keys its duplicate check
		    	// on the id.
		    	if(id < 1){
		    		linearLayout_app_menu_sc.setVisibility(View.GONE);
		    	}
		    	// Rows with sendtype "2" hide copy and share and show the save entry instead.
		    	if(sendtype.equals("2")){
		    		linearLayout_app_menu_fz.setVisibility(View.GONE);
					linearLayout_app_menu_zf.setVisibility(View.GONE);
					linearLayout_app_menu_bc.setVisibility(View.VISIBLE);
		    	}
			}
			private void setButtonClickListener(){
				rbtn_app_menu_copy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Puts the message text on the clipboard through the text-only
						// ClipboardManager API.
						ClipboardManager copy = (ClipboardManager)ClientNotify_ShowActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				        copy.setText(msg);
				        Toast.makeText(ClientNotify_ShowActivity.this, "已复制", Toast.LENGTH_SHORT).show();
				        dismiss();
					}
				});
				rbtn_app_menu_zf.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null image path makes shareMsg send the name and text as plain text.
						ClientNotify_ShowActivity.this.shareMsg(
								ClientNotify_ShowActivity.this.getString(R.string.app_name),
								name,
								msg,
								null);
						dismiss();
					}
				});
				rbtn_app_menu_sc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addCallect(id);
						dismiss();
					}
				});
				rbtn_app_menu_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delMessage(id);
						dismiss();
					}
				});
				rbtn_app_menu_bc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ClientNotify_ShowActivity.this.savepic(id))
						{
							Toast.makeText(ClientNotify_ShowActivity.this, "保存至相册下", Toast.LENGTH_SHORT).show();
						}else
						{
							Toast.makeText(ClientNotify_ShowActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						}
						dismiss();
					}
				});
			}
		}
		/**
		 * Forwards resume and pause to BaiduStat together, so each resume has a matching pause.
		 */
		@Override
		public void onResume() {
			super.onResume();
			BaiduStat.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			BaiduStat.onPause(this);
		}	 
}
