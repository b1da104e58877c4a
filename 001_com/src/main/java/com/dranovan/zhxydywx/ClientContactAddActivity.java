/*
 * Shows a screen for finding contacts by keyword and answering pending contact requests, all in
 * one list. Each load or search runs on a worker thread that copies listContacts, splices fresh
 * server results into the copy around separator entries of type "line", and posts the copy to
 * handler; handler then makes it the new listContacts and refreshes the adapter. onCreate loads
 * pending requests, a search rebuilds the top part, and a resume after a pause rebuilds both
 * parts. Row taps and the in-row "tj" action open ClientContactAddInfoActivity. The "ty" and "jj"
 * actions answer a request in the background and then update that row's relationStatus.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.adapter.ContactAddAdapter;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.adapter.bean.ContactAdd;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ContactBll;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 */
public class ClientContactAddActivity extends Activity {
	/**
	 * Taps here finish the screen with a slide-right animation, the reverse of the slide used to
	 * open the info screen.
	 */
	private RelativeLayout btnBack;
	private EditText txtKeyword;
	private ListView lvContacts;

	/**
	 * Shared by the adapter, handler and the worker threads: workers only copy it, and handler
	 * replaces it on codes 1 and 2. Because the adapter is bound to this same list, a list
	 * position from a click indexes straight into it.
	 */
	private List<ContactAdd> listContacts = new ArrayList<ContactAdd>();
	private ContactAddAdapter adapterContacts;
	private ContactBll contactBll;
	/**
	 * Sizes of the latest search and request fetches; handler checks iRequestNum to tell an empty
	 * search apart from a successful one.
	 */
	private int iRequestNum = 0, iResponseNum = 0;
	/**
	 * Set to "1" in onCreate and to "2" on every pause, so onResume rebuilds the list only after
	 * the screen comes back, not right after creation.
	 */
	private String loadType = "1";
	private String myuserid;

	/* 初始化 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id comes from SkinManager rather than a fixed layout resource.
		setContentView(SkinManager.getResource(this));
		// Registered here and removed in onDestroy, so the two calls stay paired for the
		// activity's lifetime.
		CompleteQuit.getInstance().addActivity(this);

		// Read from the application-wide parameters under "identityId".
		myuserid = ((DcAndroidContext) this.getApplicationContext())
				.getParam("identityId").toString();

		btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		txtKeyword = (EditText) findViewById(R.id.txtKeyword);
		lvContacts = (ListView) findViewById(R.id.lvContacts);
		contactBll = new ContactBll(this);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
				finish();
			}
		});
		
		// 搜索
		txtKeyword.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the blocking progress dialog appears; handler
					// dismisses that dialog whatever the outcome.
					imm.hideSoftInputFromWindow(
							ClientContactAddActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					ProgressDialogUtil.show(ClientContactAddActivity.this,
							"正在查找,请稍候...", false);
					bindRequestList();
					return true;
				}

				// Other key events return false so they continue to the field and the activity.
				// Unlike the search button, Enter searches even with an empty keyword.
				return false;
			}
		});

		ImageButton imgBtnSearch = (ImageButton) findViewById(R.id.imgBtnSearch);
		imgBtnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty keyword shows a prompt and starts no search, so no dialog is left open.
				if (TextUtils.isEmpty(txtKeyword.getText().toString())) {
					Toast.makeText(ClientContactAddActivity.this,
							"请输入手机号码进行查询!", Toast.LENGTH_SHORT).show();
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							ClientContactAddActivity.this.getCurrentFocus()
									.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 显示进度条
					ProgressDialogUtil.show(ClientContactAddActivity.this,
							"正在查找,请稍候...", false);
					bindRequestList();
				}
			}
		});

		// Fires for whole-row taps; buttons inside a row report through mContactsClickListener
		// instead.
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactAdd contact = listContacts.get(position);

				// Separator rows carry only empty fields, so taps on them are ignored.
				if (!contact.getType().equals("line")) {
					Intent intent = new Intent();
					Bundle Bundel = new Bundle();
					Bundel.putString("userID", contact.getUserID());
					Bundel.putString("name", contact.getName());
					Bundel.putString("headUrl", contact.getHeadUrl());
					Bundel.putString("type", contact.getType());
					Bundel.putString("sign", contact.getSign());
					Bundel.putString("schoolName", contact.getSchoolName());
					Bundel.putString("authInfo", contact.getAuthInfo());
					Bundel.putString("authType", contact.getAuthType());
					Bundel.putString("relationStatus",
							contact.getRelationStatus());
					intent.putExtras(Bundel);
					intent.setClass(ClientContactAddActivity.this,
							ClientContactAddInfoActivity.class);
					ClientContactAddActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
				}
			}
		});

		// 设置适配器
		adapterContacts = new ContactAddAdapter(this, R.layout.contact_add_item,
				listContacts, mContactsClickListener);
		lvContacts.setAdapter(adapterContacts);

		loadType = "1";

		// 显示进度条
		ProgressDialogUtil.show(ClientContactAddActivity.this,
				"正在获取信息中,请稍候...", false);
		// 获取接受数据
		bindResponseList();
	}

	/**
	 * The adapter calls this for in-row controls; the tag carries the row position and an
	 * operation code of "tj", "ty" or "jj".
	 */
	private ListViewMyClickListener mContactsClickListener = new ListViewMyClickListener() {
		public void myOnClick(ListViewOPTag tag, View v) {
			int position = tag.getPostion();
			String op = tag.getOperation();
			ContactAdd contact = listContacts.get(position);
			// "tj" opens the same info screen as a row tap, passing the same contact fields.
			if (op.equals("tj")) {
				Intent intent = new Intent();
				Bundle Bundel = new Bundle();
				Bundel.putString("userID", contact.getUserID());
				Bundel.putString("name", contact.getName());
				Bundel.putString("headUrl", contact.getHeadUrl());
				Bundel.putString("type", contact.getType());
				Bundel.putString("sign", contact.getSign());
				Bundel.putString("schoolName", contact.getSchoolName());
				Bundel.putString("authInfo", contact.getAuthInfo());
				Bundel.putString("authType", contact.getAuthType());
				Bundel.putString("relationStatus", contact.getRelationStatus());
				intent.putExtras(Bundel);
				intent.setClass(ClientContactAddActivity.this,
						ClientContactAddInfoActivity.class);
				ClientContactAddActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} else if (op.equals("ty")) {
				// 接受好友请求
				final int pos = position;
				// The user id and position are captured before the thread starts, so the thread
				// does not read listContacts itself.
				final String sUserID = contact.getUserID();
				Thread thread = new Thread() {
					public void run() {
						// 定义消息
						Message message = handler.obtainMessage();

						// "ty" passes "0" to doProcContactRequest and "jj" passes "1". A result of
						// 0 posts code 3; 1 posts code 4 here (code 5 for "jj"). Any other result
						// posts nothing.
						int result = contactBll.doProcContactRequest(sUserID,
								"0");

						if (result == 0) {
							// 错误
							message.what = 3;
							message.obj = pos;
							handler.sendMessage(message);
						} else if (result == 1) {
							message.what = 4;
							message.obj = pos;
							handler.sendMessage(message);
						}
					}
				};
				thread.start();
			} else if (op.equals("jj")) {
				// 拒绝好友请求
				final int pos = position;
				final String sUserID = contact.getUserID();
				Thread thread = new Thread() {
					public void run() {
						// 定义消息
						Message message = handler.obtainMessage();

						int result = contactBll.doProcContactRequest(sUserID,
								"1");

						if (result == 0) {
							// 错误
							message.what = 3;
							message.obj = pos;
							handler.sendMessage(message);
						} else if (result == 1) {
							message.what = 5;
							message.obj = pos;
							handler.sendMessage(message);
						}
					}
				};
				thread.start();
			}
		}
	};

	/* 数据绑定 */
	private void bindAllList() {
		// 定义线程
		Thread thread = new Thread() {
			// Runs the search merge of bindRequestList and then the request merge of
			// bindResponseList in one thread. It reuses whatever keyword is still in the field and
			// posts a single code 2, so the empty-search toast is not shown.
			public void run() {
				// 定义消息
				Message message = handler.obtainMessage();

				try {
					// 获取信息
					List<ContactAdd> newRequestData = contactBll
							.doSearchContacts(txtKeyword.getText().toString()
									.trim());
					iRequestNum = newRequestData.size();
					// This is a copy of the list the adapter holds, so the removals and insertions
					// below do not change the displayed list before the handler receives it.
					List<ContactAdd> listContacts_copy = new ArrayList<ContactAdd>(listContacts);
					if (!(listContacts_copy.size() == 0)) {
						for (int i = 0; i < listContacts_copy.size(); i++) {
							ContactAdd item = listContacts_copy.get(i);
							if (item.getType().equals("line")
									|| item.getType().equals("request")) {
								// Decrementing i after a removal makes the next pass check the
								// element that shifted into slot i.
								listContacts_copy.remove(i);
								i--;
							}
						}
						if (listContacts_copy.size() > 0) {
							listContacts_copy.add(0, new ContactAdd("", "", "",
									"line", "", "", "", "", ""));// 线
						}
						// Inserting at index 0 from the last result back keeps the results in
						// server order. Example: remaining [R1], results [S1,S2] gives [line,R1],
						// then [S1,S2,line,R1].
						for (int i = newRequestData.size() - 1; i >= 0; i--) {
							listContacts_copy.add(0, newRequestData.get(i));
						}
					} else {
						// With nothing left over, the results become the whole list, with no
						// separator added.
						listContacts_copy = newRequestData;
					}

					List<ContactAdd> newResponseData = contactBll
							.doRequestContacts();
					iResponseNum = newResponseData.size();

					if (!(listContacts_copy.size() == 0)) {
						for (int i = 0; i < listContacts_copy.size(); i++) {
							ContactAdd item = listContacts_copy.get(i);
							if (item.getType().equals("line")
									|| item.getType().equals("response")) {
								listContacts_copy.remove(i);
								i--;
							}
						}
						if (listContacts_copy.size() > 0) {
							// Request entries go at the end, after a trailing separator. Example:
							// [S1,S2] plus requests [N1] gives [S1,S2,line,N1].
							listContacts_copy.add(new ContactAdd("", "", "",
									"line", "", "", "", "", ""));// 线
						}
						for (ContactAdd item : newResponseData) {
							listContacts_copy.add(item);
						}
					} else {
						listContacts_copy = newResponseData;
					}

					message.what = 2;
					message.obj = listContacts_copy;
					handler.sendMessage(message);
				} catch (Exception e) {
					// Any exception, including one from a fetch, posts code 3, and listContacts is
					// left as it was.
					handler.sendEmptyMessage(3);
				}
			}
		};
		thread.start();
	}

	/* 数据绑定 */
	private void bindRequestList() {
		// 定义线程
		Thread thread = new Thread() {
			// Replaces the search part of the list and keeps the request part: earlier separators
			// and entries of type "request" are dropped from the copy, then new results are put in
			// front.
			public void run() {
				// 定义消息
				Message message = handler.obtainMessage();

				try {
					// 获取信息
					List<ContactAdd> newRequestData = contactBll
							.doSearchContacts(txtKeyword.getText().toString()
									.trim());
					// Set on the worker thread before the message is sent; handler reads it when
					// it handles code 1.
					iRequestNum = newRequestData.size();

					List<ContactAdd> listContacts_copy = new ArrayList<ContactAdd>(listContacts);
					if (!(listContacts_copy.size() == 0)) {
						for (int i = 0; i < listContacts_copy.size(); i++) {
							ContactAdd item = listContacts_copy.get(i);
							if (item.getType().equals("line")
									|| item.getType().equals("request")) {
								listContacts_copy.remove(i);
								i--;
							}
						}
						if (listContacts_copy.size() > 0) {
							listContacts_copy.add(0, new ContactAdd("", "", "",
									"line", "", "", "", "", ""));// 线
						}
						for (int i = newRequestData.size() - 1; i >= 0; i--) {
							listContacts_copy.add(0, newRequestData.get(i));
						}
					} else {
						listContacts_copy = newRequestData;
					}

					// Code 1 tells handler to apply the list and, if the keyword was not blank, to
					// report an empty result.
					message.what = 1;
					message.obj = listContacts_copy;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		};
		thread.start();
	}

	/* 数据绑定 */
	private void bindResponseList() {
		// 定义线程
		Thread thread = new Thread() {
			// Replaces the request part of the list and keeps the search part: separators and
			// entries of type "response" are dropped from the copy, then fresh requests are added
			// at the end.
			public void run() {
				// 定义消息
				Message message = handler.obtainMessage();

				try {
					// 获取信息
					List<ContactAdd> newResponseData = contactBll
							.doRequestContacts();
					iResponseNum = newResponseData.size();

					List<ContactAdd> listContacts_copy = new ArrayList<ContactAdd>(listContacts);
					if (!(listContacts_copy.size() == 0)) {
						for (int i = 0; i < listContacts_copy.size(); i++) {
							ContactAdd item = listContacts_copy.get(i);
							if (item.getType().equals("line")
									|| item.getType().equals("response")) {
								listContacts_copy.remove(i);
								i--;
							}
						}
						if (listContacts_copy.size() > 0) {
							listContacts_copy.add(new ContactAdd("", "", "",
									"line", "", "", "", "", ""));// 线
						}
						for (ContactAdd item : newResponseData) {
							listContacts_copy.add(item);
						}
					} else {
						listContacts_copy = newResponseData;
					}

					// Code 2 only swaps in the list, with no toast.
					message.what = 2;
					message.obj = listContacts_copy;
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
				}
			}
		};
		thread.start();
	}

	/* 从其他页面返回时重新加载全部数据 */
	@Override
	protected void onResume() {
		// 判断调用Load的方式
		if (loadType.equals("2")) {
			// 显示进度条
			ProgressDialogUtil.show(ClientContactAddActivity.this,
					"正在查找,请稍候...", false);

			// Clearing empties the list the adapter holds, so the old rows disappear at once. It
			// also means bindAllList starts from an empty copy: search [S1] and requests [R1] give
			// [S1], then [S1,line,R1].
			if (adapterContacts != null) {
				lvContacts.setVisibility(View.GONE);
				listContacts.clear();
				adapterContacts.setData(listContacts);
				adapterContacts.notifyDataSetChanged();
				lvContacts.setVisibility(View.VISIBLE);
			}

			bindAllList();
		}
		// The reload is started before super.onResume; the list fills in later when handler
		// receives code 2 or code 3.
		super.onResume();
		BaiduStat.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// Any pause, including one for opening the info screen, marks the list for a full reload
		// on return.
		loadType = "2";
		BaiduStat.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}
	
	/* 监听回车、搜索和Back键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Enter and search keys run a search with no empty-keyword check, like the
		// field's own Enter handler.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ClientContactAddActivity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			ProgressDialogUtil.show(ClientContactAddActivity.this,
					"正在查找,请稍候...", false);
			bindRequestList();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			finish();
		}
		return false;
	}

	/**
	 * Message codes: 1 is a search result, 2 is a list reload, 3 is a failed request or load, 4
	 * is an accepted request and 5 is a rejected one. Every code dismisses the progress dialog
	 * first.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.what == 1) {

				// The worker's copy becomes the live list, and the adapter is pointed at it before
				// the refresh.
				listContacts = (List<ContactAdd>) msg.obj;
				adapterContacts.setData(listContacts);
				adapterContacts.notifyDataSetChanged();

				// The keyword is trimmed first, so a search made of only spaces reports nothing.
				if (iRequestNum == 0
						&& !txtKeyword.getText().toString().trim().equals("")) {
					Toast.makeText(ClientContactAddActivity.this, "没有搜索到任何联系人",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {

				listContacts = (List<ContactAdd>) msg.obj;
				adapterContacts.setData(listContacts);
				adapterContacts.notifyDataSetChanged();
			} else if (msg.what == 3) {
				Toast.makeText(ClientContactAddActivity.this, "操作失败,请稍候重试",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(ClientContactAddActivity.this, "已接受请求,添加好友成功",
						Toast.LENGTH_SHORT).show();
				((DcAndroidContext)ClientContactAddActivity.this.getApplication())
					.setParam("isgetcontact", "1");
				// msg.obj holds the row position as a boxed Integer, so it is turned back into an
				// int through its string form.
				int pos = Integer.parseInt(msg.obj.toString());
				// An accepted request sets the row's relationStatus to "2", and a rejected one
				// sets it to "3". The adapter is then refreshed so that the row redraws.
				listContacts.get(pos).setRelationStatus("2");
				adapterContacts.setData(listContacts);
				adapterContacts.notifyDataSetChanged();
			} else if (msg.what == 5) {
				Toast.makeText(ClientContactAddActivity.this, "已拒绝好友请求",
						Toast.LENGTH_SHORT).show();
				int pos = Integer.parseInt(msg.obj.toString());
				listContacts.get(pos).setRelationStatus("3");
				adapterContacts.setData(listContacts);
				adapterContacts.notifyDataSetChanged();
			}
		}
	};
}
