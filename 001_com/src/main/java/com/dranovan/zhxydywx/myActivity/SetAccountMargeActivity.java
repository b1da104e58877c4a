/*
 * Lets the signed-in user switch to another of their identities, or merge identities from a second
 * account into the current one. onCreate reads the current identity, skin, token and identity list
 * from application-wide params, and shows the first panel with that list plus a trailing
 * placeholder whose id is "-1". Tapping a real identity starts a background login. Tapping the
 * placeholder opens a credentials panel; btnnext2Click validates those credentials on a worker
 * thread and, on success, a third panel lists the other account's identities for selection and
 * merging. Each worker thread reports back by sending a message to the static handler, which
 * switches on the message code.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.AccountMargeUserListAdapter;
import com.dranovan.zhxydywx.adapter.AccountUserListAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.MySetBll;
import com.dranovan.zhxydywx.domain.ClientIdentityDomain;
import com.dranovan.zhxydywx.service.ManageService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 账号合并
 */
public class SetAccountMargeActivity extends Activity {
	/**
	 * Message codes come in error/ok pairs with distinct values 0 to 5; worker threads preset the
	 * error code so an exception or empty reply still produces a message.
	 */
	private static int VALIDATEACCOUNT_ERROR = 0x0000, VALIDATEACCOUNT_OK = 0x0001;

	private static int ACCOUNTMARGE_ERROR = 0x0002, ACCOUNTMARGE_OK = 0x0003;

	private static int LOGIN_ERROR = 0x0004, LOGIN_OK = 0x0005;

	private Context context;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.llyt_tab1)
	private LinearLayout llyt_tab1;
	@ViewInject(R.id.llyt_tab2)
	private LinearLayout llyt_tab2;
	@ViewInject(R.id.llyt_tab3)
	private LinearLayout llyt_tab3;
	@ViewInject(R.id.edit_username)
	EditText edit_username;
	@ViewInject(R.id.edit_password)
	EditText edit_password;
	@ViewInject(R.id.lv_accountlist1)
	private ListView lv_accountlist1;
	@ViewInject(R.id.lv_accountlist2)
	private ListView lv_accountlist2;

	/**
	 * Built from the stored "userclientidentity" response with the "-1" placeholder appended, so
	 * list positions map straight to indices in accountUserOnClickListener.
	 */
	private List<ClientIdentityDomain> clientIdentityDomainList;
	/**
	 * Stays null until a VALIDATEACCOUNT_OK message arrives; margeOnClickListener is only attached
	 * to a list after it is set.
	 */
	private List<ClientIdentityDomain> margeIdentityDomainList;
	MySetBll mSetBll;

	/**
	 * Current identity, replaced by the userid carried in a LOGIN_OK message.
	 */
	private String strIdentityId = "";

	/**
	 * Ids chosen for merging, stored with the id as both key and value; the same map instance is
	 * handed to the merge adapter and toggled by margeOnClickListener.
	 */
	private Map mapSel = new HashMap();

	private String strSkin = "";

	private String access_token = "";

	/**
	 * Set by a successful identity switch and read by gotoBack to decide whether to reopen the
	 * main screen.
	 */
	private boolean isLogin = false;

	AccountUserListAdapter accountUserListAdapter;
	AccountMargeUserListAdapter accountMargeUserListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(SetAccountMargeActivity.this);
		ViewUtils.inject(this);
		context = this;

		// Used by the worker threads for both account validation and merging.
		mSetBll = new MySetBll(SetAccountMargeActivity.this.context);

		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		strIdentityId = dcAndroidContext.getParam("identityId").toString();
		strSkin = dcAndroidContext.getParam("skinid").toString();
		access_token = dcAndroidContext.getParam("access_token").toString();

		String listresponse = dcAndroidContext.getParam("userclientidentity")
				.toString();
		clientIdentityDomainList = new LoginBll(context)
				.getClientIdentityListNoRegister(listresponse);

		// id 为 -1 的末尾占位项，点击后进入账号验证界面
		ClientIdentityDomain clientIdentityDomain = new ClientIdentityDomain();
		clientIdentityDomain.setId("-1");
		clientIdentityDomainList.add(clientIdentityDomain);

		// A skin id of "0" picks the plain row layout; any other value picks the skinned layout.
		if (strSkin.equals("0")) {
			accountUserListAdapter = new AccountUserListAdapter(context,
					clientIdentityDomainList, R.layout.item_accountuser,
					strSkin, strIdentityId);
		} else {
			accountUserListAdapter = new AccountUserListAdapter(context,
					clientIdentityDomainList, R.layout.item_accountuser_skin,
					strSkin, strIdentityId);
		}
		lv_accountlist1.setAdapter(accountUserListAdapter);
		lv_accountlist1.setItemsCanFocus(false);
		lv_accountlist1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_accountlist1.setOnItemClickListener(accountUserOnClickListener);

		llyt_tab1.setVisibility(View.VISIBLE);
		llyt_tab2.setVisibility(View.GONE);
		llyt_tab3.setVisibility(View.GONE);

		// Created on the main thread inside onCreate, so handleMessage runs there and may touch
		// views; it is stored in the static field that every worker thread posts to.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Dismissed first for every code, because every background task shows a progress
				// dialog before it starts.
				ProgressDialogUtil.dismiss();

				if (msg.what == VALIDATEACCOUNT_ERROR) {
					ToastUtil.toastShort(SetAccountMargeActivity.this.context,
							"账号密码验证失败，请重试!");
				}
				if (msg.what == VALIDATEACCOUNT_OK) {
					margeIdentityDomainList = new LoginBll(
							SetAccountMargeActivity.this.context)
							.getClientIdentityList(msg.obj.toString());
					// An account with no identities gets a toast and the panels stay unchanged.
					if (margeIdentityDomainList.size() < 1) {
						ToastUtil
								.toastShort(SetAccountMargeActivity.this.context,
										"该账号下没有身份信息，请重试!");
						return;
					} else {
						// Rejects the account if any of its identities equals the current identity
						// id, which catches the same account under another user name.
						boolean isOneSelf = false;
						for (ClientIdentityDomain clientIdentityDomain : margeIdentityDomainList) {
							if (clientIdentityDomain.getId().equals(
									strIdentityId)) {
								isOneSelf = true;
							}
						}
						if (isOneSelf) {
							ToastUtil.toastShort(SetAccountMargeActivity.this.context,
									"不能合并同一账号，请使用其他账号!");
							return;
						} else {
							llyt_tab1.setVisibility(View.GONE);
							llyt_tab2.setVisibility(View.GONE);
							llyt_tab3.setVisibility(View.VISIBLE);

							// Same "-1" placeholder as the first list; margeOnClickListener skips
							// it so it can never be selected.
							ClientIdentityDomain clientIdentityDomain = new ClientIdentityDomain();
							clientIdentityDomain.setId("-1");
							margeIdentityDomainList.add(clientIdentityDomain);

							accountMargeUserListAdapter = new AccountMargeUserListAdapter(
									SetAccountMargeActivity.this.context,
									margeIdentityDomainList, R.layout.item_accountmarge, strSkin, mapSel,
									accountMargeClickListener);
							lv_accountlist2
									.setAdapter(accountMargeUserListAdapter);
							lv_accountlist2.setItemsCanFocus(false);
							lv_accountlist2
									.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
							lv_accountlist2
									.setOnItemClickListener(margeOnClickListener);
						}
					}
				}

				if (msg.what == ACCOUNTMARGE_ERROR) {
					ToastUtil.toastShort(SetAccountMargeActivity.this.context,
							"合并身份失败，请重试!");
				}
				if (msg.what == ACCOUNTMARGE_OK) {
					ToastUtil.toastShort(SetAccountMargeActivity.this.context,
							"合并身份成功!");

					// The merge reply is the new identity list; it is saved both in the
					// application params and in remembered properties, so the next onCreate reads
					// the merged list.
					String responselist = msg.obj.toString();
					DcAndroidContext dcAndroidContext = (DcAndroidContext) SetAccountMargeActivity.this.context
							.getApplicationContext();
					dcAndroidContext.setParam("userclientidentity",
							responselist);
					ZhxyProperties.writeRemember(SetAccountMargeActivity.this.context,
							ZhxyProperties.REM_USERIDENTITYLIST, responselist);
					gotoBack();
				}

				if (msg.what == LOGIN_ERROR) {
					ToastUtil.toastShort(SetAccountMargeActivity.this.context,
							"切换身份登录失败，请重试!");
				}

				if (msg.what == LOGIN_OK) {
					ToastUtil.toastShort(SetAccountMargeActivity.this.context,
							"切换身份登录成功!");

					// msg.obj is the userid that loginUser was called with.
					strIdentityId = msg.obj.toString();
					accountUserListAdapter
							.setIdentityId(strIdentityId);
					accountUserListAdapter.notifyDataSetChanged();

					isLogin = true;
					DcAndroidContext dcAndroidContext = (DcAndroidContext) SetAccountMargeActivity.this.context
							.getApplicationContext();
					dcAndroidContext.setParam("identityId", strIdentityId);
					// A failure to remove the push marker is ignored so the switch still
					// completes.
					try {
						dcAndroidContext.removeParam("push_maxid");
					} catch (Exception ex) {
					}

					// Other activities are cleared and the service restarted so they pick up the
					// new identity; gotoBack then reopens the main screen.
					CompleteQuit.getInstance().clearOtherActivity(
							SetAccountMargeActivity.this);
					ZhxyProperties.writeLoginRemember(context);

					ManageService.stopService(SetAccountMargeActivity.this.context);
					ManageService.startService(SetAccountMargeActivity.this.context);
				}
			}
		};

		accountMargeClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Blocks merging with nothing selected, since the joined id string would be empty.
				if (mapSel.size() < 1) {
					Toast.makeText(SetAccountMargeActivity.this.context,
							"请至少选择一个身份进行合并!", Toast.LENGTH_SHORT).show();
				} else {
					ProgressDialogUtil.show(context, "正在合并身份中,请稍候...",
							false);
					Thread thread = new Thread() {
						public void run() {
							Message msg = new Message();
							msg.what = ACCOUNTMARGE_ERROR;

							try {
								// Joins the selected keys with commas, e.g. selections 12 and 15
								// give "12,15"; the order follows HashMap iteration, not the order
								// of selection.
								String identityIds = "";
								Iterator iter = mapSel.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry entry = (Map.Entry) iter.next();
									if (!identityIds.equals("")) {
										identityIds += ",";
									}
									identityIds += entry.getKey().toString();
								}

								DcAndroidContext dcAndroidContext = (DcAndroidContext) SetAccountMargeActivity.this.context
										.getApplicationContext();
								// The current user's id is read from the application params at
								// send time.
								String strIdentityids = mSetBll
										.margeAccount(identityIds,
												dcAndroidContext.getParam(
														"userId").toString());
								// A null or empty reply leaves the ACCOUNTMARGE_ERROR code set.
								if (!TextUtils.isEmpty(strIdentityids)) {
									msg.what = ACCOUNTMARGE_OK;
									msg.obj = strIdentityids;
								}

								// Sent on both the success and the exception path so the progress
								// dialog is always dismissed.
								handler.sendMessage(msg);
							} catch (Exception ex) {
								handler.sendMessage(msg);
							}
						}
					};
					thread.start();
				}
			}
		};
	}
	
	private AdapterView.OnItemClickListener accountUserOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			ClientIdentityDomain clientIdentityDomain = clientIdentityDomainList
					.get(position);
			// The placeholder row opens the credentials panel instead of logging in.
			if (clientIdentityDomain.getId().equals("-1")) {
				llyt_tab1.setVisibility(View.GONE);
				llyt_tab2.setVisibility(View.VISIBLE);
				llyt_tab3.setVisibility(View.GONE);
				
				tv_title.setText(getString(R.string.my_set_account_title));
			} else {
				// Tapping the identity already in use does nothing.
				if (!clientIdentityDomain.getId().equals(strIdentityId)) {
					loginUser(clientIdentityDomain.getId());
				}
			}
		}
	};

	private AdapterView.OnItemClickListener margeOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			ClientIdentityDomain clientIdentityDomain = margeIdentityDomainList
					.get(position);
			// Each tap on a real identity toggles it in or out of the selection, then the adapter
			// is refreshed to redraw the checked state.
			if (!clientIdentityDomain.getId().equals("-1")) {
				if (mapSel.containsKey(clientIdentityDomain.getId())) {
					mapSel.remove(clientIdentityDomain.getId());
				} else {
					mapSel.put(clientIdentityDomain.getId(),
							clientIdentityDomain.getId());
				}

				accountMargeUserListAdapter.setMapSel(mapSel);
				accountMargeUserListAdapter.notifyDataSetChanged();
			}
		}
	};

	private void loginUser(final String userid) {
		ProgressDialogUtil.show(context, "正在切换身份中,请稍候...", false);
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				// Preset to failure with an empty payload; only a true result from getUserType
				// turns it into LOGIN_OK carrying the userid.
				msg.what = LOGIN_ERROR;
				msg.obj = "";
				try {
					LoginBll loginbll = new LoginBll(
							SetAccountMargeActivity.this.context);
					if (loginbll
							.getUserType(userid, access_token, "MargeUserLogin")) {
						msg.what = LOGIN_OK;
						msg.obj = userid;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	@OnClick(R.id.btnnext2)
	public void btnnext2Click(View v) {
		// Both fields are checked after trimming, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(edit_username.getText().toString().trim())) {
			Toast.makeText(context, "请输入账号!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(edit_password.getText().toString().trim())) {
			Toast.makeText(context, "请输入密码!", Toast.LENGTH_SHORT).show();
		} else {
			DcAndroidContext dcAndroidContext = (DcAndroidContext) context
					.getApplicationContext();
			// Refuses the signed-in user name before any network call; the handler later also
			// checks for overlapping identity ids.
			if (edit_username.getText().toString().trim()
					.equals(dcAndroidContext.getParam("userName").toString())) {
				ToastUtil.toastShort(context, "不能合并同一账号，请使用其他账号!");
			} else {
				ProgressDialogUtil
						.show(SetAccountMargeActivity.this, "正在验证中,请稍候...",
								false);
				// The network check runs off the main thread, and its result reaches the handler
				// as VALIDATEACCOUNT_OK with the reply string or as VALIDATEACCOUNT_ERROR.
				Thread thread = new Thread() {
					public void run() {
						Message msg = new Message();
						msg.what = VALIDATEACCOUNT_ERROR;

						try {
							String identityids = mSetBll.validateAccount(
									edit_username.getText().toString(),
									edit_password.getText().toString().trim());
							if (!TextUtils.isEmpty(identityids)) {
								msg.what = VALIDATEACCOUNT_OK;
								msg.obj = identityids;
							}

							handler.sendMessage(msg);
						} catch (Exception ex) {
							handler.sendMessage(msg);
						}
					}
				};
				thread.start();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs gotoBack instead of the default finish.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After an identity switch the other activities have been cleared, so the main screen is
	 * started again with a forward slide; otherwise the screen simply closes with the reverse
	 * slide.
	 */
	private void gotoBack() {
		if (isLogin) {
			Intent intent = new Intent();
			intent.setClass(context, ClientMainActivity.class);
			startActivity(intent);// 跳转
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} else {
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
		// Reached on both branches, so this screen always closes.
		finish();
	}

	@OnClick(R.id.btnback)
	private void backClick(View v) {
		gotoBack();
	}

	/**
	 * Assigned in onCreate after the handler, which passes it to the merge adapter as the merge
	 * button's click action.
	 */
	private View.OnClickListener accountMargeClickListener;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration with CompleteQuit made in onCreate.
		CompleteQuit.getInstance().removeActivity(SetAccountMargeActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BaiduStat.onResume(SetAccountMargeActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(SetAccountMargeActivity.this);
	}

	/**
	 * Static so the anonymous worker threads can post to it; each onCreate replaces it with a
	 * handler bound to the newest instance.
	 */
	public static Handler handler = null;
}
