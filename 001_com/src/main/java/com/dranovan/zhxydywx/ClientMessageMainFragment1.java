/*
 * Shows the user's message conversations as a pull-to-refresh list built from rows read through
 * MessageBll, each row a HashMap keyed by names such as ItemMsgName, ItemType and ItemSender.
 * onCreateView fills the list at once, then starts a poll thread that rebuilds rows in the
 * background and hands them to handlerGetInfo. A pull-down runs getInfo_Now, which syncs first and
 * reports through handlerGetInfo_Now. Both paths compare the first row's creation time and the row
 * count with menulist_time and meumList to skip unchanged data. loadType gates polling, reload
 * tracks the first load, and selindex names the row a delete acts on.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.HistoryMsgRspDomain;
import com.dranovan.zhxydywx.adapter.MessageAdapter;
import com.dranovan.zhxydywx.adapter.MessageListView;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.domain.Message2Domain;
import com.dranovan.zhxydywx.domain.MessageDomain;

import java.util.ArrayList;
import java.util.HashMap;

public class ClientMessageMainFragment1 extends Fragment implements MessageListView.OnPullListener {

	MessageListView mList;
	MessageAdapter saMenuItem;
	/**
	 * Rows shown by the adapter. The handlers replace this list as a whole, and getMenuList clears
	 * and refills it in place. The poll thread also reads its size.
	 */
	ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	private LinearLayout linearLayoutLoad;
	private FrameLayout listContainer;
	/**
	 * Creation time of the newest row, the first one returned by getAllMessage; together with the
	 * row count it decides whether fresh data differs from what is shown.
	 */
	private String menulist_time = "";
	/**
	 * Stays -1 until a long press or a click on a self-sent chat sets it; delMessage removes this
	 * index.
	 */
	private int selindex = -1;// 选中的下标
	private Vibrator mVibrator01;
	/**
	 * Stays "1" until the first load yields stored rows or a poll result arrives. While it is "1"
	 * the loading panel shows, and an empty poll still reaches handlerGetInfo so the user gets the
	 * empty-state toast.
	 */
	private String reload = "1";
	private Context mcontext;

	/**
	 * Forwards list clicks to onListItemClick, casting the parent to ListView so header views can
	 * be subtracted there.
	 */
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			ClientMessageMainFragment1.this.onListItemClick((ListView) parent, v, position, id);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mcontext = getActivity();
		// The layout resource id is chosen by SkinManager for this fragment and context.
		View view = inflater.inflate(SkinManager.getResource(this, mcontext), container, false);

		// The inflated root may itself be the list; otherwise the list is looked up under
		// android.R.id.list.
		if (view instanceof MessageListView) {
			this.mList = (MessageListView) view;
		} else {
			View rawListView = view.findViewById(android.R.id.list);
			this.mList = ((MessageListView) rawListView);
		}

		// Sets the three hint texts of the pull header: pull, release and refreshing.
		mList.setHit(getString(R.string.pull_toref), getString(R.string.release_ref), getString(R.string.refreshing));

		// Reset on every view creation so the loading panel and the first-load toast logic start
		// over.
		reload = "1";
		linearLayoutLoad = (LinearLayout) view.findViewById(R.id.linearLayoutLoad);
		linearLayoutLoad.setVisibility(View.VISIBLE);

		listContainer = (FrameLayout) view.findViewById(R.id.listContainer);
		listContainer.setVisibility(View.GONE);

		// getMenuList must run after both panels are looked up, since it hides the loading panel
		// when stored rows exist, and before bindMessage so the adapter starts with those rows.
		getMenuList();
		bindMessage();
		setListViewOnPullListener(this);
		// 2 is ListView.CHOICE_MODE_MULTIPLE.
		mList.setChoiceMode(2);
		// The poll keeps running until onDestroyView clears pollThread.
		getInfo(getActivity());// 自动更新
		return view;
	}

	/**
	 * Reloads meumList in place from the store on the calling thread. When the store returns at
	 * least one row, it also shows the list panel, marks the first load done and records the
	 * newest creation time. A null result leaves meumList empty.
	 */
	private void getMenuList() {

		meumList.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();

		MessageBll messagebll = new MessageBll(getActivity());
		ArrayList<MessageDomain> messagedomainlist = messagebll.getAllMessage();
		if (null != messagedomainlist) {
			if (messagedomainlist.size() > 0) {

				linearLayoutLoad.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
				reload = "2";
				MessageDomain messagedomain = messagedomainlist.get(0);
				menulist_time = messagedomain.getCreatetime();
				// Icons are attached only when rows exist; for an empty list the loop below adds
				// nothing.
				messagedomainlist = messagebll.setIcon(messagedomainlist);
			}

			for (MessageDomain messagedomain : messagedomainlist) {
				map = new HashMap<String, Object>();
				map.put("ItemMsgCount", messagedomain.getMsgcount());
				map.put("ItemMsgName", messagedomain.getName());
				map.put("ItemMsgTime", messagedomain.getShowtime());
				map.put("ItemMsgCreateTime", messagedomain.getCreatetime());
				map.put("ItemMsg", messagedomain.getMsg());
				map.put("ItemMsgImage", messagedomain.getIcondata());
				map.put("ItemType", messagedomain.getType());
				map.put("ItemID", messagedomain.getId());
				map.put("ItemSender", messagedomain.getSender());
				map.put("ItemIconType", "1");
				map.put("ItemIconUrl", messagedomain.getImgPath());
				map.put("ItemGroupid", messagedomain.getGroupid());
				if (messagedomain.getType().equals("1")) {// 判断群是否存在或被解散
					UserGroupBll usergroup = new UserGroupBll(getActivity());
					// Group rows whose name lookup gives null or empty are dropped, so meumList
					// can hold fewer rows than the store returned.
					String groupname = usergroup.getNameByTypeAndId(5, messagedomain.getGroupid());
					if (null == groupname || groupname.equals("")) {
						continue;
					}
				}
				meumList.add(map);
			}
		}

	}

	/**
	 * Creates the adapter over the current meumList, which is also given mList, and wires item
	 * click and long press.
	 */
	private void bindMessage() {

		saMenuItem = new MessageAdapter<HashMap<String, Object>>(getActivity(), meumList,
				mList);
		mList.setAdapter(saMenuItem);
		// Keeps rows unfocusable so taps reach the item listeners rather than child views.
		mList.setItemsCanFocus(false);
		mList.setChoiceMode(2);

		// ListView注册监听器
		mList.setOnItemClickListener(mOnClickListener);
		// 长按监听
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Reported positions include header views such as the pull header. A press on a
				// header gives a negative index and is ignored.
				int headerCount = ((ListView) parent).getHeaderViewsCount();
				position = position - headerCount;// 头部占了几个
				if (position < meumList.size() && position >= 0) {
					selindex = position;
					// Stops the poll from queuing new rows while the menu is open. The dialog's
					// back key or a delete sets it back to "1".
					loadType = "2";
					String ItemMsgName = (String) meumList.get(position).get("ItemMsgName");
					String ItemType = meumList.get(position).get("ItemType").toString();
					String groupid = meumList.get(position).get("ItemGroupid").toString();
					mVibrator01 = (Vibrator) getActivity().getApplication().getSystemService(
							Context.VIBRATOR_SERVICE);

					// Pattern trace: 100 ms off, 10 ms on, 100 ms off, 1000 ms on, played once.
					mVibrator01.vibrate(new long[] { 100, 10, 100, 1000 }, -1); // 第一个｛｝里面是节奏数组，
																				// 第二个参数为-1时不重复，否则从数组指定的index开始循环

					ClientMessageMainFragment1.this.showAppMenuDialog(ItemType, ItemMsgName, Long.parseLong(meumList
							.get(position).get("ItemSender").toString()), groupid);

				}

				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * Picks the screen to open from the row's ItemSender and ItemType. Example: sender "0" with
	 * type "2" is a business row, type "1" is a group chat whatever the sender, and any other row
	 * is a one-to-one chat. It then zeroes the row's unread count and marks its messages read in
	 * the background.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		int headerCount = l.getHeaderViewsCount();
		position = position - headerCount;// 头部占了几个
		if (position < meumList.size() && position >= 0) {
			// Polling pauses while the opened screen is in front; onResume reloads and resumes it.
			loadType = "2";
			String ItemID = meumList.get(position).get("ItemID").toString();
			String ItemMsgName = meumList.get(position).get("ItemMsgName").toString();
			String ItemSender = meumList.get(position).get("ItemSender").toString();
			String ItemType = meumList.get(position).get("ItemType").toString();
			String ItemGroupid = meumList.get(position).get("ItemGroupid").toString();

			// Clears all of the app's notifications. Any failure is ignored so navigation still
			// goes ahead.
			try {
				NotificationManager nm = (NotificationManager) getActivity().getSystemService(
						Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			} catch (Exception e) {
			}
			Intent intent = new Intent();
			Bundle BundelForbrower = new Bundle();

			if (ItemSender.equals("0") && !ItemType.equals("1")) { // 排除群聊
				MessageBll msgbll = new MessageBll(getActivity());

				Message2Domain message2domain = msgbll.getMessage2FisrtData(ItemMsgName);// 根据关键字（业务类型）分类获取一条数据
				// With no detailed message for this business type, the list screen opens, keyed by
				// the row's id and name.
				if (null == message2domain) {
					intent.setClass(getActivity(), ClientMessage_AppListActivity.class);

					BundelForbrower.putString("id", ItemID);
					BundelForbrower.putString("name", ItemMsgName);
					intent.putExtras(BundelForbrower);

				} else {
					if (ItemMsgName.equals(getString(R.string.app_businesstype))) {// 一般信息
																					// 则进入应用详情
						intent.setClass(getActivity(), ClientMessage_AppInfoActivity.class);
						BundelForbrower.putString("id", String.valueOf(message2domain.getId()));
					} else if (ItemMsgName.equals("简至活动")) {// 活动
						intent.setClass(getActivity(), HuodongActivity.class);
					} else {
						intent.setClass(getActivity(), ClientNotify_ShowActivity.class);
					}

					// Each detail branch gets sender id, business type and sender name from the
					// fetched message; only the app-info branch also gets an id.
					BundelForbrower.putString("senderid", String.valueOf(message2domain.getSender()));
					BundelForbrower.putString("businesstype", ItemMsgName);
					BundelForbrower.putString("sendername", message2domain.getName());
					intent.putExtras(BundelForbrower);
				}

			} else if (ItemType.equals("1")) {
				intent.setClass(getActivity(), ClientMessage_GroupChatActivity.class);
				BundelForbrower.putString("groupid", ItemGroupid);

				BundelForbrower.putString("groupname", ItemMsgName);
				intent.putExtras(BundelForbrower);
			} else {
				// A one-to-one row whose sender is the logged-in identity is not opened as a chat.
				// It is deleted from the list and the store, and an error toast shows. delMessage
				// also sets loadType back to "1", undoing the pause set above, and the early
				// return skips the read marking.
				if (ItemSender.equals(((DcAndroidContext) this.getActivity().getApplication()).getParam(
						"identityId").toString())) {

					selindex = position;
					delMessage(ItemType, ItemMsgName, Long.parseLong(ItemSender), "");
					Toast.makeText(getActivity(), "信息错误，请重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.setClass(getActivity(), ClientMessage_ChatActivity.class); // 单对单
				BundelForbrower.putString("senderid", ItemSender);
				BundelForbrower.putString("businesstype", ItemMsgName);
				BundelForbrower.putString("sendername", ItemMsgName);
				intent.putExtras(BundelForbrower);
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

			// The unread badge clears locally at once, while the store update runs on its own
			// thread below.
			meumList.get(position).put("ItemMsgCount", "0");
			saMenuItem.notifyDataSetChanged();
			/************** 更新为已读消息 *************/

			setMsgReadedByBusinessType(getActivity(), ItemMsgName, ItemType, ItemGroupid);
		}

	}

	/**
	 * Marks messages read off the UI thread: group rows (type "1") by group id, others by business
	 * type name. Errors are only printed, and the list is not refreshed here.
	 */
	private void setMsgReadedByBusinessType(final Activity context, final String businessType,
			final String type, final String groupid) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					MessageBll messagebll = new MessageBll(context);
					if (type.equals("1")) {// 群聊
						messagebll.setMsgReadedByGroupid(type, groupid);
					} else {
						messagebll.setMsgReadedByBusinessType(businessType);
					}

				} catch (Exception e) {
					System.out.println("更新全部为已读消息出错 ：");
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Handles poll results on the Looper of the thread that built the fragment, so it may touch
	 * views. arg1 is 1 with a row list in obj, or 0 when there are no rows.
	 */
	final Handler handlerGetInfo = new Handler() {

		public void handleMessage(Message msg) {
			try {
				int result = msg.arg1;
				if (reload.equals("1")) {// 第一次过来 判断是否无数据
					reload = "2";
					listContainer.setVisibility(View.VISIBLE);
					linearLayoutLoad.setVisibility(View.GONE);
					// Only the first empty result shows the empty toast; later empty polls are
					// never sent.
					if (result == 0) {
						Toast.makeText(getActivity(), "暂无消息！", Toast.LENGTH_SHORT).show();
					}
				}
				if (result == 1) {
					boolean isupdateview = false;
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> meumList_temp = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (null != meumList_temp && meumList_temp.size() > 0) {
						// The change test runs again here because onResume or a delete may alter
						// meumList or menulist_time between the worker's check and delivery.
						if (!menulist_time.equals(meumList_temp.get(0).get("ItemMsgCreateTime").toString())
								|| meumList.size() != meumList_temp.size()) {
							menulist_time = meumList_temp.get(0).get("ItemMsgCreateTime").toString();
							isupdateview = true;
						}
					}
					if (isupdateview) {
						// The reference is replaced, not copied, so meumList becomes the very list
						// the worker built.
						meumList = meumList_temp;
						saMenuItem.setData(meumList);
						saMenuItem.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles pull-to-refresh results. arg1 1 carries rows, 2 means the sync ran but nothing
	 * changed, and 0 means the sync threw. The pull header is closed first in every case.
	 */
	final Handler handlerGetInfo_Now = new Handler() {

		public void handleMessage(Message msg) {
			try {
				int result = msg.arg1;
				onRefrshComplete();
				if (result == 1 || result == 2) {
					boolean isupdateview = false;
					ArrayList<HashMap<String, Object>> meumList_temp = null;
					if (result == 1) {

						meumList_temp = (ArrayList<HashMap<String, Object>>) msg.obj;
						if (null != meumList_temp && meumList_temp.size() > 0) {
							if (!menulist_time.equals(meumList_temp.get(0).get("ItemMsgCreateTime").toString())
									|| meumList.size() != meumList_temp.size()) {
								menulist_time = meumList_temp.get(0).get("ItemMsgCreateTime").toString();
								isupdateview = true;
							}
						}
					}

					if (isupdateview) {
						meumList = meumList_temp;
						saMenuItem.setData(meumList);
						saMenuItem.notifyDataSetChanged();
					} else {
						// Reached for arg1 2, or for 1 with unchanged rows; arg1 0 shows no toast.
						Toast.makeText(getActivity(), "暂无消息！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Poll threshold in counter units; the counter grows by 2 on each 2-second loop.
	 */
	private int sleepmill = 10;
	/**
	 * "1" lets the poll thread rebuild rows; "2" pauses it while another screen or the long-press
	 * menu is in front.
	 */
	private String loadType = "1";
	/**
	 * The live poll thread. A loop keeps running only while this field still refers to it, so
	 * clearing or replacing it ends older threads.
	 */
	private volatile Thread pollThread;

	/**
	 * Background poll: after 3.5 seconds it loops every 2 seconds and rebuilds rows whenever the
	 * counter passes sleepmill. Trace with sleepmill 10: selnum goes 2, 4, 6, 8, 10, 12, so a
	 * rebuild runs on every sixth loop, about every 12 seconds.
	 */
	private void getInfo(final Activity context) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					sleep(3500);
				} catch (Exception e) {
				}
				int selnum = 0;
				while (pollThread == this) {

					try {
						selnum = selnum + 2;
						// selnum keeps growing while paused, so the first loop after resuming
						// rebuilds at once.
						if (loadType.equals("1")) {
							DcAndroidContext dcAndroidContext = (DcAndroidContext) ClientMessageMainFragment1.this
									.getActivity().getApplication();
							Object havamsg = dcAndroidContext.getParam("chathavemsg");
							// A "1" in chathavemsg forces a rebuild on this loop by pushing selnum
							// past the threshold. The flag resets to "0" so it fires only once.
							if (null != havamsg && havamsg.toString().equals("1")) {
								selnum = sleepmill + 1;
								dcAndroidContext.setParam("chathavemsg", "0");
							}

							if (selnum > sleepmill) {// 定时刷新View
								selnum = 0;
								Message message = handlerGetInfo.obtainMessage();
								message.arg1 = 0;
								message.obj = "";

								// An empty result means either no stored rows or no change from
								// the shown list, so it is sent only during the first load.
								ArrayList<HashMap<String, Object>> meumList = getMenuArrayList(context);
								if (meumList.size() > 0) {
									// 返回数据，
									message.arg1 = 1;
									message.obj = meumList;

									handlerGetInfo.sendMessage(message);
								} else {
									if (reload.equals("1")) {// 没有数据
										handlerGetInfo.sendMessage(message);
									}
								}
							}

						}

						// An interrupt from onDestroyView cuts this sleep short. The exception is
						// swallowed, and the loop test then sees pollThread cleared.
						sleep(2 * 1000);
					} catch (Exception e) {
					}
				}

			}
		};
		pollThread = thread;
		thread.start();
	}

	/**
	 * Pull-to-refresh worker. It runs dealUnreadMsgTask with a freshly built HistoryMsgRspDomain,
	 * then rebuilds rows. It sends one message to handlerGetInfo_Now even if something throws, so
	 * the pull header always closes.
	 */
	private void getInfo_Now(final Activity context) {

		Thread thread = new Thread() {

			@Override
			public void run() {
				Message message = handlerGetInfo_Now.obtainMessage();
				message.arg1 = 0;
				message.obj = "";

				try {
					// 同步一次消息
					PushBll pushbll = new PushBll(context);
					HistoryMsgRspDomain domain = new HistoryMsgRspDomain();
					pushbll.dealUnreadMsgTask(domain);

					ArrayList<HashMap<String, Object>> meumList = getMenuArrayList(context);
					// Set before the size check so a sync that finds nothing new differs from a
					// failure, which leaves 0.
					message.arg1 = 2;
					if (meumList.size() > 0) {
						message.arg1 = 1;
						message.obj = meumList;

					}

				} catch (Exception e) {
					System.out.println("更新消息出错2");
					e.printStackTrace();
				}
				handlerGetInfo_Now.sendMessage(message);

			}
		};
		thread.start();

	}

	/**
	 * Builds a fresh row list only when the store's newest creation time or count differs from the
	 * shown list, else returns an empty list. Example: stored first time T with 4 rows against
	 * shown time T with 4 rows gives an empty result. The store's unfiltered count is compared
	 * with the shown, filtered list.
	 */
	private ArrayList<HashMap<String, Object>> getMenuArrayList(Activity context) {
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		MessageBll messagebll = new MessageBll(context);
		ArrayList<MessageDomain> messagedomainlist = messagebll.getAllMessage();
		if (null != messagedomainlist) {
			// An empty store passes this test and yields an empty list.
			if (messagedomainlist.size() <= 0
					|| !ClientMessageMainFragment1.this.menulist_time.equals(messagedomainlist.get(0)
							.getCreatetime())
					|| ClientMessageMainFragment1.this.meumList.size() != messagedomainlist.size()) {

				messagedomainlist = messagebll.setIcon(messagedomainlist);
				for (MessageDomain messagedomain : messagedomainlist) {
					map = new HashMap<String, Object>();
					map.put("ItemMsgCount", messagedomain.getMsgcount());
					map.put("ItemMsgName", messagedomain.getName());
					map.put("ItemMsgTime", messagedomain.getShowtime());

					map.put("ItemMsgCreateTime", messagedomain.getCreatetime());

					map.put("ItemMsg", messagedomain.getMsg());
					map.put("ItemMsgImage", messagedomain.getIcondata());
					map.put("ItemType", messagedomain.getType());
					map.put("ItemID", messagedomain.getId());

					map.put("ItemSender", messagedomain.getSender());

					map.put("ItemIconType", "1");
					map.put("ItemIconUrl", messagedomain.getImgPath());
					map.put("ItemGroupid", messagedomain.getGroupid());
					if (messagedomain.getType().equals("1")) {// 判断群是否存在或被解散
						UserGroupBll usergroup = new UserGroupBll(getActivity());
						String groupname = usergroup.getNameByTypeAndId(5, messagedomain.getGroupid());
						if (null == groupname || groupname.equals("")) {
							continue;
						}
					}
					meumList.add(map);
				}

			}

		}
		return meumList;

	}

	/**
	 * Clears pollThread before interrupting, so the woken thread sees the cleared field and leaves
	 * its loop.
	 */
	@Override
	public void onDestroyView() {
		Thread thread = pollThread;
		pollThread = null;
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Drops queued results so neither handler updates views after the fragment is destroyed.
		handlerGetInfo_Now.removeCallbacksAndMessages(null);
		handlerGetInfo.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Pausing polling here is what makes onResume reload the list.
	 */
	@Override
	public void onPause() {

		super.onPause();
		loadType = "2";
	}

	/**
	 * Only when loadType is "2" does it reload the list from the store and re-enable polling;
	 * while loadType is "1" it does nothing.
	 */
	@Override
	public void onResume() {

		super.onResume();
		if (loadType.equals("2")) {
			loadType = "1";
			getMenuList();
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
		}

	}

	/**
	 * Removes the row at selindex from the shown list at once, re-enables polling, then deletes
	 * the stored messages on a new thread. If selindex is out of range, the removal throws, the
	 * outer catch prints it, and no store delete starts.
	 */
	protected void delMessage(final String type, final String name, final long sender, final String groupid) {
		try {

			meumList.remove(selindex);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			loadType = "1";
			Thread thread = new Thread() {

				@Override
				public void run() {
					try {
						MessageBll messagebll = new MessageBll(getActivity());
						messagebll.delMessageDataByID(type, name, sender, groupid);
					} catch (Exception e) {
						System.out.println("删除信息出错：" + e.getMessage());
					}
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the long-press menu for one row. The back key resumes polling, and the key is not
	 * consumed, so the dialog still closes.
	 */
	public void showAppMenuDialog(String type, String name, long sender, String groupid) {

		AppMenuDialog dialogout = new AppMenuDialog(getActivity(), type, name, sender, groupid);
		dialogout.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					loadType = "1";
				}
				return false;
			}
		});
		dialogout.show();
	}

	/**
	 * Single-action dialog showing the row name and a delete button. The button passes the row's
	 * type, name, sender and group id to delMessage, which removes the row at the selindex set by
	 * the long press.
	 */
	private class AppMenuDialog extends AlertDialog {
		Context context;
		private String id = "";
		private String name = "";
		private String type = "";
		private long sender = 0;
		private String groupid = "";

		private TextView text_app_menu;
		private RadioButton rbtn_app_menu;

		public AppMenuDialog(Context context, String type, String name, long sender, String groupid) {
			super(context, R.style.maindialog_app_menu);
			this.context = context;

			this.name = name;
			this.sender = sender;
			this.type = type;
			this.groupid = groupid;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_app_menu);

			initView();
		}

		private void initView() {
			rbtn_app_menu = (RadioButton) this.findViewById(R.id.rbtn_app_menu);
			text_app_menu = (TextView) this.findViewById(R.id.text_app_menu);
			text_app_menu.setText(name);
			rbtn_app_menu.setText(getString(R.string.app_menu_msgdel));
			setButtonClickListener();
		}

		private void setButtonClickListener() {

			rbtn_app_menu.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delMessage(type, name, sender, groupid);
					dismiss();
				}
			});
		}

	}

	public void setListViewOnPullListener(MessageListView.OnPullListener onPullListener) {
		mList.setOnPullListener(onPullListener);
	}

	public void setListViewOnSlideListener(MessageListView.OnSlideListener onSlideListener) {
		mList.setOnSlideListener(onSlideListener);
	}

	/**
	 * Closes the pull header; handlerGetInfo_Now calls it for every result.
	 */
	public void onRefrshComplete() {
		mList.onRefreshComplete();
	}

	/**
	 * Called by the list on a pull gesture; the result arrives in handlerGetInfo_Now.
	 */
	@Override
	public void onPullDownRefresh(View headView) {

		getInfo_Now(getActivity());
	}
}
