/*
 * Displays the user's contact list in a ListView through ContactAdapter, with a 28-band alphabet
 * strip for jumping to sections, and can expand a class row (relationship "4") to show its parent
 * contacts beneath it. Data is read from ContactBll's local store on the UI thread; worker threads
 * refresh contacts or class parents and report success or failure to `handler`, which rebinds only
 * the mode matching the current `relationshop`. A second handler polls shared preferences every
 * `checkTime` ms for notice counts, which `pullNotice` writes from a worker thread. `onCreateView`
 * must run first because it sets `myuserid`, `contactBll` and the per-user config keys. `onPause`
 * sets `loadType` to "2" so the next `onResume` runs `getInfo` again.
 */
package com.dranovan.zhxydywx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DateField;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.zhxydywx.adapter.ContactAdapter;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.ClientSharedPreferences;
import com.dranovan.zhxydywx.bll.ContactBll;
import com.dranovan.zhxydywx.groupActivity.ClientGroupListActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;
import com.dranovan.zhxydywx.view.ContactSearchDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClientContactMainFragment extends Fragment{

	/**
	 * Rows currently shown; click positions and `mapindex` values index into this list, so it is
	 * always replaced together with a new adapter.
	 */
	private List<Contact> contacts = new ArrayList<Contact>();
	private ContactAdapter adapter;
	/**
	 * 28 section characters: "↑", A to Z, then "#". The touch handler divides the strip into 28
	 * equal bands in this order, and `setIndex` walks it in the same order.
	 */
	private String alphabet = "↑ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * "2" means a refresh is pending for the next `onResume`; it is set in `onCreateView` and
	 * `onPause` and cleared once `getInfo` has run.
	 */
	private String loadType = "1";
	private int loadcount = 3;
	/**
	 * 0 when no sync time is recorded or `getClassParentRquest` returns 0, 1 after a successful
	 * load, 2 after a failed fetch; the adapter gets the value current at bind time.
	 */
	private int loadStatus = 0;
	private static int CONTACT_GET_OK = 1;
	private static int CONTACT_GET_ERROR = 3;
	private static int CONTACT_GET_COUNT = 2;
	private static int CONTACT_GET_CLASSPARENT_OK = 5;
	private static int CONTACT_GET_CLASSPARENT_ERROR = 6;
	@ViewInject(R.id.lv_contacts)
	private ListView lv_contacts;
	@ViewInject(R.id.llyt_title)
	private LinearLayout llyt_title;
	@ViewInject(R.id.btn_alphabet)
	private Button btn_alphabet;
	@ViewInject(R.id.rlyt_section_toast)
	private RelativeLayout rlyt_section_toast;
	@ViewInject(R.id.tv_section_toast)
	private TextView tv_section_toast;
	private String myuserid;
	private String userType;
	/**
	 * Relationship code that selects which contacts `getContact` returns; "4" is class mode, where
	 * `bindClassParentData` replaces `bindDBData`.
	 */
	private String relationshop = "0";
	/**
	 * Maps each alphabet character to the list position string of its first row; `setIndex` fills
	 * it and the adapter and touch handler read it.
	 */
	private HashMap mapindex = new HashMap();
	private int index = 0;
	/**
	 * Maximum age in seconds (43200 = 12 hours) of the last contact sync before `getInfo` fetches
	 * again.
	 */
	private Long appgettime = 43200L;
	private Date apptime = null;
	private int selection = 0;
	ContactBll contactBll;
	/**
	 * Worker threads send results here so list binding runs on the looper this handler was created
	 * on. A result for the mode that is not active only updates `loadStatus`.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				if (msg.what == CONTACT_GET_OK) {
					loadStatus = 1;
					if(!relationshop.equals("4")){
						bindDBData();
					}
					checkflag = true;
					// Records the new sync time so a later `getInfo` within `appgettime` seconds
					// skips the fetch.
					apptime = contactBll.getDataLogCreateTime();
				}else if(msg.what == CONTACT_GET_COUNT){
					if (adapter != null) {
						adapter.setNoticecount_newfirend(nc_newfirend);
						adapter.setNoticecount_ssq(nc_ssq);
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == CONTACT_GET_ERROR) {
					loadStatus = 2;
					if(!relationshop.equals("4")){
						bindDBData();
					}
					
				}else if(msg.what == CONTACT_GET_CLASSPARENT_OK){
					loadStatus = 1;
					if(relationshop.equals("4")){
						bindClassParentData();
					}
					checkflag = true;					
				}
				else if(msg.what == CONTACT_GET_CLASSPARENT_ERROR){
					loadStatus = 2;
					if(relationshop.equals("4")){
						bindClassParentData();
					}		
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	

	private Date update = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_main, container,
				false);		
		ViewUtils.inject(this, view);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getActivity().getApplicationContext();
		myuserid = dcAndroidContext.getParam("identityId").toString();
		// Keys include the user id, so notice counts stored for one account are not read for
		// another.
		cfg_key_noticecount_newfirend = "cfg_key_noticecount_newfirend_"+myuserid;
		cfg_key_noticecount_ssq = "cfg_key_noticecount_ssq_"+myuserid;
		userType = dcAndroidContext.getParam("userType").toString();		
		contactBll = new ContactBll(getActivity());		
		loadType = "2";
		loadcount = contactBll.addDefData();
		
		
		// Unless userType is "-2", a user whose contact count is no more than the default rows
		// added by `addDefData` is switched to relationship "1". For example, 3 default rows and a
		// count of 3 selects "1".
		if(!userType.equals("-2")){
			int count = contactBll.getContactCount(myuserid, relationshop);
			if(count<=loadcount){
				relationshop = "1";
			}
		}
		
		loadStatus = 1;
		apptime = contactBll.getDataLogCreateTime();
		// No recorded sync time means the local data was never loaded, so the adapter is given
		// status 0.
		if (apptime == null) {
			loadStatus = 0;
		}		
		// Shows local data at once; the network refresh starts in `onResume` because `loadType` is
		// "2".
		bindDBData();		
		setuplv_contacts();
		setAlpabetListener();	
		//首次运行读取朋友圈消息通知和订阅通知数量并进行轮训更新通知数
		pullNotice();
		// Starts the polling loop; the runnable reschedules itself until `onDestroy` removes it.
		noticeHandler.postDelayed(runnable, checkTime);
		return view;
	}
	
	private String openClassCode="";
	private String oldClassCode="";
	private void bindDBData(){
		selection = 0;
		contacts = contactBll.getContact(myuserid,relationshop);			
		setIndex();
		// A new adapter is built instead of notifying the old one because `contacts`, `mapindex`
		// and `loadStatus` may all have changed.
		adapter=new ContactAdapter(getActivity(), 
				R.layout.item_contact_list, 
				contacts,
				lv_contacts,
				mClickListener,
				relationshop,
				mapindex,
				userType,
				loadcount,
				loadStatus,
				myuserid,
				openClassCode);
	
		lv_contacts.setAdapter(adapter);
	}
	
	/**
	 * Pass one stores, for each group key, the position of its first row. Pass two gives every
	 * alphabet character a position, carrying the last found one forward for absent letters. For
	 * keys [↑,↑,A,C]: ↑=0, A=2, B=2, C=3, and D to # are 3. Letters before the first present one
	 * get 0. All 28 keys are overwritten on each call.
	 */
	private void setIndex(){
		index = 0;
		HashMap mapindex_temp = new HashMap();
		for (Contact item : contacts){
			if(!mapindex_temp.containsKey(item.getGroupKey())){				
				mapindex_temp.put(item.getGroupKey(), String.valueOf(index));
			}
		// Counts every row, so the value stored above is the row's list position.
		index++;
			
		}	
		index = 0;
		char[] sectionLetter = alphabet.toCharArray();  
		for (int i = 0; i < sectionLetter.length; i++) {
			if (mapindex_temp.containsKey(String.valueOf(sectionLetter[i]))) {
				index=Integer.parseInt(mapindex_temp.get(String.valueOf(sectionLetter[i])).toString());
				mapindex.put(String.valueOf(sectionLetter[i]),String.valueOf(index));
			}else{
				mapindex.put(String.valueOf(sectionLetter [i]),String.valueOf(index));
			}
		}
	}
	/**
	 * Builds the class-mode list. Parent rows for the class matching `openClassCode` are inserted
	 * directly after it, and later class rows are regrouped under "#". `index` counts only class
	 * rows, but nothing is inserted before the open class, so `selection` is still its list
	 * position.
	 */
	private void bindClassParentData(){
		if(relationshop.equals("4")){
			contacts = new ArrayList<Contact>();
			ArrayList<Contact> contact_temp = contactBll.getContact(myuserid,relationshop);
			boolean isOpen = false;
			int index = 0;
			for (Contact contact : contact_temp){
				if(isOpen){
					contact.setGroupKey("#");
				}
				contacts.add(contact);
				if(contact.getRelationshop().equals("4")){
					if(contact.getClasscode().equals(openClassCode)){
						selection = index;
						isOpen = true;
						// Relationship "5" requests the parent contacts of the open class.
						ArrayList<Contact> contactparentList = contactBll.getClassParentContact(myuserid, "5",openClassCode);
						if(contactparentList!=null){
							for (Contact contactparent : contactparentList){						
								contacts.add(contactparent);
							}
						}
					}
				}
				index++;
			}	
			setIndex();
			// The alphabet strip is visible only while a class is expanded.
			btn_alphabet.setVisibility(View.GONE);
			if(isOpen){
				btn_alphabet.setVisibility(View.VISIBLE);
			}
			
			adapter=new ContactAdapter(this.getActivity(), 
					R.layout.item_contact_list, 
					contacts,
					lv_contacts,
					mClickListener,
					relationshop,
					mapindex,
					userType,
					loadcount,
					loadStatus,
					myuserid,
					openClassCode);
			lv_contacts.setAdapter(adapter);
			// Position 0 needs no scroll; the upper bound guards against a shorter list.
			if(selection>0&&selection<contacts.size()){
				lv_contacts.setSelection(selection);
			}
		}
	}
	/**
	 * The tag's operation becomes the new `relationshop`, switching modes. In class mode, tapping
	 * a class row toggles its expansion. Any other row triggers a parent fetch when
	 * `getClassParentRquest` returns 0 or 1, and then binds cached data at once; `handler` rebinds
	 * when the fetch finishes.
	 */
	private ListViewMyClickListener mClickListener = new ListViewMyClickListener() {

		@Override
		public void myOnClick(ListViewOPTag listViewOPTag, View v) {
			int position = listViewOPTag.getPostion();
			String op = listViewOPTag.getOperation();
			relationshop = op;
			btn_alphabet.setVisibility(View.VISIBLE);
			if(relationshop.equals("4")){
				// Ignores taps whose position no longer exists in the current list.
				if(position   <  contacts.size()){
					Contact contact = contacts.get(position);
					if(contact.getRelationshop().equals("4")){
						selection = 0;
						if(openClassCode.equals(contact.getClasscode())){
							openClassCode = "";
							btn_alphabet.setVisibility(View.GONE);
						}else{
							btn_alphabet.setVisibility(View.VISIBLE);
							openClassCode = contact.getClasscode();
						}
						bindClassParentData();
					}
					else{
						btn_alphabet.setVisibility(View.GONE);
						int result = contactBll.getClassParentRquest(appgettime);
						if (result == 0) {
							loadStatus = 0;
							getClassParentInfo();							
						} else if (result == 1) {
							getClassParentInfo();					
						}
						bindClassParentData();
					}
				}
			}
			else{
				bindDBData();
			}
		}
	};
	/**
	 * Fetches when there is no sync time, when the last sync is older than `appgettime`, or when
	 * the app parameter "isgetcontact" is "1". A sync 13 hours old gives 46800 > 43200, so a fetch
	 * runs. The worker defaults to the error code, and an exception leaves it set, so a message is
	 * sent in every case.
	 */
	private void getInfo() {
		try {
			Date now = DcDateUtils.now();
			DcAndroidContext dcAndroidContext = (DcAndroidContext) getActivity()
					.getApplicationContext();
			boolean isget = false;
			Object objisget = dcAndroidContext.getParam("isgetcontact");
			if (objisget != null&&objisget.toString().equals("1")) {
				isget = true;
			}
			if (apptime == null
					|| (now.getTime() - apptime.getTime()) / 1000 > appgettime || isget) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						Log.d("zhxy.ClientContactMainFragment", "获取通讯录");
						Message result = handler.obtainMessage();
						try {
							result.what = CONTACT_GET_ERROR;
							ContactBll bllContact = new ContactBll(getActivity());
							if (bllContact.initUserContacs()) {
								result.what = CONTACT_GET_OK;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(result);
					}
				};
				thread.start();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Same worker pattern as `getInfo`, but with no age check; callers decide whether to fetch.
	 */
	private void getClassParentInfo() {
		try {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Log.d("zhxy.ClientContactMainFragment", "获取家长通讯录");
					Message result = handler.obtainMessage();
					try {
						result.what = CONTACT_GET_CLASSPARENT_ERROR;
						ContactBll bllContact = new ContactBll(getActivity());
						if (bllContact.initClassParentContacs()) {
							result.what = CONTACT_GET_CLASSPARENT_OK;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(result);
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs only once per pause/resume cycle; `loadType` is reset below so a repeated resume
		// does not refetch.
		if (loadType.equals("2")) {
			getInfo();
			loadType = "1";
			checkflag = true;
			Date now = DcDateUtils.now();
			if(update==null){
				update = now;
			}
			// Limits `pullNotice` to once per 10 minutes across resumes. On the first resume
			// `update` is now, so no pull runs. With `update` 11 minutes in the past, update+10 is
			// before now, `compareTo` gives -1, and the pull runs.
			Date temp = DcDateUtils.add(update,DateField.MINUTE,10);
			int result = temp.compareTo(now);
			if(result==-1){
				update = now;
				pullNotice();
			}
		} 
		
	
	}
	@Override
	public void onPause() {

		// Stops the poller from reading counts while paused; the loop itself keeps rescheduling.
		checkflag = false;
		super.onPause();
		loadType = "2";
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void setuplv_contacts() {
			lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String userid = contacts.get(position).getUserID();
					String name = contacts.get(position).getName();
					String sign = contacts.get(position).getSign();				
					Intent intent = new Intent();
					Bundle Bundel = new Bundle();					
					Bundel.putString("userid", userid);
					Bundel.putString("name", name);
					Bundel.putString("sign", sign);
					// User ids "A", "B", "C" and "F" mark fixed entry rows rather than people.
					// They open the SSQ screen (or a toast for userType "-2"), the add screen,
					// group list "888" and the search dialog. Class rows toggle expansion, and all
					// other rows open the profile screen.
					if (userid.equals("A")) {
						if ("-2".equals(userType)) {
							Toast.makeText(getActivity(), "加入所在学校，才可以浏览更多精彩哦!", Toast.LENGTH_SHORT).show();
						}else{
							Intent in = new Intent(getActivity(),
									SsqMainActivity.class);
							startActivity(in);
						}
					}else if (userid.equals("C")) {
						Bundel.putString("groupid", "888");
						Bundel.putString("groupname", "部门分组");
						intent.putExtras(Bundel);
						intent.setClass(getActivity(),
								ClientGroupListActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					} else if (userid.equals("B")) {
						intent.putExtras(Bundel);
						intent.setClass(getActivity(),
								ClientContactAddActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);				
					// 查找
					} else if (userid.equals("F")) {
						openContactSearchDialog();
					}else if(contacts.get(position).getRelationshop().equals("4")){		
						if(openClassCode.equals(contacts.get(position).getClasscode())){
							openClassCode = "";
						}
						else{
							openClassCode = contacts.get(position).getClasscode();
						}						
						bindClassParentData();
					}
					else{
						intent.putExtras(Bundel);
						intent.setClass(getActivity(),
								ClientContactProfileActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			});
	}
	private void openContactSearchDialog() {
		final ContactSearchDialog dialogout = new ContactSearchDialog(getActivity());
		// The dialog is shown at the top and then widened to the display width. The window
		// parameters are read after `show()`.
		dialogout.getWindow().setGravity(Gravity.TOP);					
		EditText detailEdit = new EditText(getActivity());
		dialogout.setView(detailEdit);
		dialogout.show();

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogout.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		dialogout.getWindow().setAttributes(p); // 设置生效

		Timer timer = new Timer();
		// The keyboard is requested 200 ms after showing the dialog, from a Timer thread.
		timer.schedule(new TimerTask() {
			public void run() {

				dialogout.showKeyboard();

			}

		}, 200);
	}
	private void setAlpabetListener() {
		btn_alphabet.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Band = y / height × 28, clamped to 0..27. On a 560 px strip, y = 100 gives 5,
				// which is "E". "#" always jumps to the last row. Up and cancel restore the
				// background and hide the letter toast, and returning true keeps the move events
				// coming.
				float alphabetHeight = btn_alphabet.getHeight();
				float delta = 1f / 28f;
				float y = event.getY();
				int sectionPosition = (int) (y / alphabetHeight / delta);
				if (sectionPosition < 0) {
					sectionPosition = 0;
				} else if (sectionPosition > 27) {
					sectionPosition = 27;
				}

				String sectionLetter = String.valueOf(alphabet
						.charAt(sectionPosition));

				int position = 0;
				if (mapindex.containsKey(sectionLetter)) {
					position = Integer.parseInt(mapindex.get(sectionLetter)
							.toString());
				}
				if(sectionLetter.equals("#")){
					position = contacts.size()-1;
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_alphabet.setBackgroundResource(R.drawable.a_z_click);
					rlyt_section_toast.setVisibility(View.VISIBLE);
					tv_section_toast.setText(sectionLetter);
					lv_contacts.setSelection(position);
					break;
				case MotionEvent.ACTION_MOVE:
					tv_section_toast.setText(sectionLetter);
					lv_contacts.setSelection(position);
					break;
				default:
					btn_alphabet.setBackgroundResource(R.drawable.a_z);
					rlyt_section_toast.setVisibility(View.GONE);
					break;
				}

				return true;
			}
		});
	}
	//--------------------------定期更新朋友圈消息通知和订阅通知数 begin----------------------------------------
	private long checkTime = 30000;
	private String cfg_key_noticecount_newfirend;
	private String cfg_key_noticecount_ssq;
	private int nc_newfirend = 0;
	private int nc_ssq = 0;
	private boolean checkflag = true;
	final Handler noticeHandler = new Handler();
	/**
	 * Reads both counts from shared preferences, treating a missing or unparseable value as 0. It
	 * posts `CONTACT_GET_COUNT` only when either count differs from the last seen value, so the
	 * adapter refreshes only on change.
	 */
	Runnable runnable = new Runnable() {		
		@Override
		public void run() {
			try {
				if(checkflag){
					try {
						int noticecount_newfirend = 0;
						int noticecount_ssq = 0;
						String cfg_noticecount_newfirend = ClientSharedPreferences.readConfig(getActivity(),cfg_key_noticecount_newfirend);
						if(cfg_noticecount_newfirend!=null){
							try {
								noticecount_newfirend = Integer.parseInt(cfg_noticecount_newfirend);
							} catch (Exception e) {
							}
						}
						String cfg_noticecount_ssq = ClientSharedPreferences.readConfig(getActivity(),cfg_key_noticecount_ssq);
						
						if(cfg_noticecount_ssq!=null){
							try {
								noticecount_ssq = Integer.parseInt(cfg_noticecount_ssq);
							} catch (Exception e) {
							}
						}
						if(nc_newfirend!=noticecount_newfirend||nc_ssq!=noticecount_ssq){
							nc_newfirend = noticecount_newfirend;
							nc_ssq = noticecount_ssq;
							Message msg = handler.obtainMessage();	
							msg.what = CONTACT_GET_COUNT;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
										
					}
				}
				// Reschedules even when `checkflag` is false, so polling resumes without a new
				// post after `onResume`.
				noticeHandler.postDelayed(this, checkTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Asks the server for the new-friend request count on a worker thread and stores it in
	 * preferences unless it is -1; the polling runnable later picks it up from there.
	 */
	private void pullNotice(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					int noticecount_newfirend = -1;
					int noticecount_ssq  = -1;
					ContactBll bll = new ContactBll(getActivity());
					noticecount_newfirend = bll.getRequestCount();
					if(noticecount_newfirend!=-1){//朋友圈新朋友通知
						ClientSharedPreferences.writeConfig(getActivity(),cfg_key_noticecount_newfirend,String.valueOf(noticecount_newfirend));	
					}
					if(noticecount_ssq!=-1){					
						if(nc_ssq !=noticecount_ssq){
							nc_ssq = noticecount_ssq;
							ClientSharedPreferences.writeConfig(getActivity(),cfg_key_noticecount_ssq,String.valueOf(noticecount_ssq));
						}
					}
				} catch (Exception ex) {

					ex.printStackTrace();
					
				}
			}
		};
		thread.start();
	}	
	@Override
	public void onDestroy() {	
		// Drops pending result messages and the self-posting poll runnable so neither runs after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		noticeHandler.removeCallbacksAndMessages(null);	
		super.onDestroy();
	}	
}
