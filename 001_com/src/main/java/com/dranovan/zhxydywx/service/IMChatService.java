/*
 * Keeps an XMPP chat session alive in the background and turns incoming chat events into stored
 * messages and status-bar notifications. It polls until the network is up and the application
 * holds an identity, then logs in on a worker thread with bounded retries. After success it
 * attaches packet listeners, keep-alive pings, carbons and an available presence. Two repeating
 * handler tasks then watch for a relogin request flag and for a dropped or unauthenticated
 * connection; both go through startReConnect, which reConnect guards with the shared islogin flag
 * and a lock. Parsed events arrive through messageListener, which is registered under
 * "chatlistener".
 */
package com.dranovan.zhxydywx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.AndroidUtil;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.bll.DndstBll;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.bll.Message_GroupBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.broadcast.NetWorkConnectionBroadcastReceiver;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_GroupDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.smack.CarbonManager;
import com.dranovan.zhxydywx.smack.SmackLogin;
import com.dranovan.zhxydywx.smack.listener.ChatConnectionListener;
import com.dranovan.zhxydywx.smack.listener.ChatGroupListener;
import com.dranovan.zhxydywx.smack.listener.ChatListener;
import com.dranovan.zhxydywx.smack.listener.ChatPingFailedListener;
import com.dranovan.zhxydywx.smack.listener.GroupManageListener;
import com.dranovan.zhxydywx.smack.listener.HeadLineListener;
import com.dranovan.zhxydywx.smack.listener.MessageListener;
import com.dranovan.zhxydywx.smack.listener.MessageListenerContext;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.keepalive.KeepAliveManager;
import org.jivesoftware.smack.packet.Presence;

public class IMChatService extends Service {

	private static final String TAG = "smack";

	private ChatListener chatListener;
	private HeadLineListener headLineListener;
	private ChatGroupListener chatGroupListener;
	private GroupManageListener groupManageListener;
	private ChatConnectionListener chatConnectionListener;
	private ChatPingFailedListener chatPingFailedListener;
	private Context context;
	private NotificationManager notificationManager;

	/**
	 * Connection the listeners are attached to; set only by initChatManager, so it stays null
	 * until the first successful login, which is why onDestroy and reConnect wrap calls on it in
	 * try blocks.
	 */
	XMPPConnection conn;

	/**
	 * The first-login loop gives up once logincount exceeds maxlogin: with 10, eleven failed
	 * attempts (about 2 s apart) end it. No shown code resets logincount.
	 */
	protected int maxlogin = 10;
	protected int logincount = 0;

	private String userid = "";
	private String passWord = "";

	Handler handler_chat_login = new Handler();
	Runnable chat_login_task = null;

	Handler handler_relogin = new Handler();
	Runnable relogin_task = null;

	Handler handler_check_login = new Handler();
	Runnable check_login_task = null;

	private NetWorkConnectionBroadcastReceiver netWorkConnectionBroadcastReceiver = new NetWorkConnectionBroadcastReceiver();

	/**
	 * islogin is true while a login or relogin is running; startReConnect, reConnect and
	 * relogin_task read it. relogincount counts 30 s ticks skipped during a login: values 0 to 3
	 * each skip one tick, so the fifth consecutive tick checks the connection regardless.
	 */
	private boolean islogin = false;
	private int relogincount = 0;

	@Override
	public void onCreate() {
		context = this;
		super.onCreate();
		// 实例化通知管理器
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		msgbll = new MessageBll(context);
		groupmsgbll = new Message_GroupBll(context);

		// Polls every 3 s after a first 1 s delay. Once a network exists and "identityId" is set,
		// it copies the credentials and calls init, then stops rescheduling itself. An exception
		// before ischeck is cleared keeps the polling going.
		check_login_task = new Runnable() {
			@Override
			public void run() {
				boolean ischeck = true;
				try {
					if (AndroidUtil.isHasNetWork(context)) {
						DcAndroidContext app = (DcAndroidContext) getApplication();
						if (app.getParam("identityId") != null) {
							userid = (String) app
									.getParam("identityId");
							passWord = (String) app
									.getParam("userPwd");
							// 初始化
							init();
							ischeck = false;
						}
					}
				} catch (Exception e) {
				} finally {
					if (ischeck) {
						handler_check_login.postDelayed(this, 3 * 1000);
					}
				}

			}
		};
		handler_check_login.postDelayed(check_login_task, 1 * 1000);
	}

	/**
	 * Runs once, on the main thread, from check_login_task. It must build the listeners before the
	 * login thread can reach initChatManager, which registers them on the connection.
	 */
	private void init() {
		chatListener = new ChatListener(userid);
		chatGroupListener = new ChatGroupListener(userid);
		headLineListener = new HeadLineListener(userid);
		chatConnectionListener = new ChatConnectionListener(context);
		groupManageListener = new GroupManageListener();

		initLogin(context);

		// Every 5 s it re-reads the credentials so later relogins use current values. When
		// "chatrelogin" is "1" it resets it to "0" first, so one request yields one reconnect
		// attempt.
		chat_login_task = new Runnable() {
			@Override
			public void run() {
				try {
					if (AndroidUtil.isHasNetWork(context)) {
						DcAndroidContext app = (DcAndroidContext) getApplication();

						userid = (String) app
								.getParam("identityId");
						passWord = (String) app
								.getParam("userPwd");

						Object chatrelogin = app.getParam("chatrelogin");
						if (chatrelogin != null
								&& chatrelogin.toString().equals("1")) {
							app.setParam("chatrelogin", "0");
							Log.e("zhxychat", "开启重连smack");
							startReConnect();
						}
					}
				} catch (Exception e) {
				} finally {
					handler_chat_login.postDelayed(this, 5 * 1000);
				}
			}
		};

		// Every 30 s it checks the connection from the manager singleton. It starts a reconnect
		// when that connection is disconnected or unauthenticated, except on ticks skipped while a
		// login is in progress.
		relogin_task = new Runnable() {
			@Override
			public void run() {
				try {
					if (AndroidUtil.isHasNetWork(context)) {
						if (islogin && relogincount <= 3) {
							relogincount++;
						} else {
							XMPPConnection connection = XmppConnectionManager
									.getInstance().getConnection();
							if (!connection.isConnected()
									|| !connection.isAuthenticated()) {
								startReConnect();
							}
							relogincount = 0;
						}
					}
				} catch (Exception ex) {
				}
				handler_relogin.postDelayed(this, 30 * 1000);
			}
		};

		handler_chat_login.postDelayed(chat_login_task, 10 * 1000);
		handler_relogin.postDelayed(relogin_task, 30 * 1000);

		// 注册监听器
		MessageListenerContext.getInstance().addListener("chatlistener",
				messageListener);
	}

	/**
	 * 登陆
	 * 
	 * @param context
	 */
	private void initLogin(final Context context) {
		// 这里执行一个xmpp登录线程
		Thread loginThread = new Thread() {
			public void run() {
				// Obtained once before the loop; it is sent at most once because a status of 0
				// sets iscon to 1 and ends the loop.
				final Message msg = handlerLogin.obtainMessage();

				int iscon = 0;
				// Set for the whole retry loop so startReConnect, reConnect and relogin_task do
				// not start a second login against the same connection.
				islogin = true;

				// iscon is 0 while retrying, 1 after a login status of 0, and 2 after the attempt
				// limit is passed.
				while (iscon == 0) {
					try {
						SmackLogin smacklogin = new SmackLogin();
						int loginstatus = smacklogin.login(userid, passWord);

						Log.d(TAG, " smack login:" + String.valueOf(loginstatus));

						if (loginstatus == 0) {
							iscon = 1;
							msg.arg1 = 1;
							handlerLogin.sendMessage(msg);
						}

						logincount++;
						if (iscon == 0) {
							if (logincount > maxlogin) {
								iscon = 2;
							} else {
								Thread.sleep(2000);
							}
						}
					} catch (Exception e) {
					}
				}

				// Cleared on both success and give-up, so the periodic tasks can take over
				// reconnecting.
				islogin = false;
			}
		};

		loginThread.start();
	}

	/**
	 * 登录成功后初始化聊天监听并注册网络监听广播
	 */
	final Handler handlerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Thread thread = new Thread() {
					public void run() {
						initChatManager();

						// 注册网络监听广播
						IntentFilter mFilter = new IntentFilter();
						mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
						// Registered only after the first successful login; onDestroy unregisters
						// it inside a try because registration may never have happened.
						registerReceiver(netWorkConnectionBroadcastReceiver,
								mFilter);
					}
				};
				thread.start();
			}
		}
	};

	MessageBll msgbll;
	Message_GroupBll groupmsgbll;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Each teardown step has its own try, so a null conn or an unregistered receiver does not stop
	 * the later steps or the task removal.
	 */
	@Override
	public void onDestroy() {
		try {
			conn.removePacketListener(chatListener);
			conn.removePacketListener(headLineListener);
			conn.removePacketListener(chatGroupListener);
			conn.removePacketListener(groupManageListener);
			conn.removeConnectionListener(chatConnectionListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			unregisterReceiver(netWorkConnectionBroadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (chat_login_task != null)
			handler_chat_login.removeCallbacks(chat_login_task);
		if (relogin_task != null)
			handler_relogin.removeCallbacks(relogin_task);

		super.onDestroy();
	}

	/**
	 * Used after the first login and after each reconnect. It attaches one listener per message
	 * type (chat, headline, groupchat) plus one for all Presence packets, then sets up keep-alive,
	 * carbons and presence. Any exception is printed and the remaining steps are skipped.
	 */
	private void initChatManager() {
		try {
			conn = XmppConnectionManager.getInstance().getConnection();

			/* Listen chat of normal */
			conn.addPacketListener(chatListener, new MessageTypeFilter(
					org.jivesoftware.smack.packet.Message.Type.chat));

			/* Listen chat of headline */
			conn.addPacketListener(headLineListener, new MessageTypeFilter(
					org.jivesoftware.smack.packet.Message.Type.headline));

			/* Listen chat of group */
			conn.addPacketListener(chatGroupListener, new MessageTypeFilter(
					org.jivesoftware.smack.packet.Message.Type.groupchat));

			/* Listen group manage of Presence */
			PacketFilter filter = new AndFilter(new PacketTypeFilter(
					Presence.class));
			conn.addPacketListener(groupManageListener, filter);

			conn.addConnectionListener(chatConnectionListener);

			// Stops pinging on the previous manager before taking the one for the current conn, so
			// an old connection is not pinged after a reconnect.
			if (km == null) {
				km = KeepAliveManager.getInstanceFor(conn);
			} else {
				km.stopPinging();
				km = KeepAliveManager.getInstanceFor(conn);
			}
			km.setPingInterval(SmackConfiguration.getKeepAliveInterval());
			chatPingFailedListener = new ChatPingFailedListener(km);
			km.addPingFailedListener(chatPingFailedListener);

			CarbonManager carbonManager = CarbonManager
					.getInstanceFor(conn);
			// Requests message carbons, so messages this account sends from other clients are also
			// delivered to this connection.
			carbonManager.sendCarbonsEnabled(true);

			// Announcing availability is the last step, after every listener is in place.
			Presence presence = new Presence(Presence.Type.available);
			conn.sendPacket(presence);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * showtime holds the time in milliseconds of the last notification that played a sound; 0 lets
	 * the first one ring. lock serializes reConnect bodies.
	 */
	private long showtime = 0;
	Lock lock = new ReentrantLock();

	/**
	 * typeofChat selects the handling: 1 private message, 3 group message, 2 handled with the
	 * headline storage calls, 4 a group member leaving or being removed, 5 group dissolved, 99
	 * reconnect. Any exception is logged together with the type, and no notification is shown for
	 * that event.
	 */
	MessageListener messageListener = new MessageListener() {
		@Override
		public void onMsgAdd(int typeofChat, MessagePacketDomain msginfo) {
			try {
				boolean isSendNotity = false;
				String sendername = "";
				DcAndroidContext app = (DcAndroidContext) getApplication();

				if (typeofChat == 1) {
					// A receipt marks stored messages as read; it is never inserted as a new
					// message.
					if(msginfo.isSendreceipt()){
						//已读回执
						msgbll.updateMsgReadedByChatid(msginfo.getSender(), "1", msginfo.getChatid());
					}else{
						// 私信
						if (!msgbll.isHaveChatID(msginfo.getSender(),
								msginfo.getChatid())) {
					
							// 自己发送的消息
							if (userid.equals(String.valueOf(msginfo.getSender()))) {
								// 标记已读,不显示含有未读的数量
								msginfo.setMsgcount(0);
							}
					
							// 跟当前聊天是一个人
							Object chatuserid = app.getParam("chatuserid");
							// A message count of 0 means the message is stored as read. It also
							// blocks the notification, which requires a count above 0.
							if (chatuserid != null
									&& chatuserid.toString().equals(
											String.valueOf(msginfo.getSender()))) {
								// 标记已读,不显示含有未读的数量
								msginfo.setMsgcount(0);
							}
					
							msgbll.getSenderInfo(msginfo);
							// businesstype is overwritten with the looked-up sender name; it later
							// becomes the notification title.
							msginfo.setBusinesstype(msginfo.getSendername());
				
							msgbll.addFormMsg(msginfo);
				
							if (msginfo.getMsgcount() > 0) {
				
								sendername = msginfo.getBusinesstype();
								isSendNotity = true;
								
								
							}
						} else {
							Log.e("zhxychat", msginfo.getChatid() + "重复接收,"
									+ msginfo.getSender());
						}
					}
				}

				if (typeofChat == 3) {
					
					if(msginfo.isSendreceipt()){
						//已读回执
						groupmsgbll.updateMsgReadedByChatid(msginfo.getGroupid(), "1", msginfo.getChatid());
					}else{
						// 群消息
						if (!groupmsgbll.isHaveChatID(msginfo.getGroupid(),
								msginfo.getChatid())) {
					
							if (userid.equals(String.valueOf(msginfo.getSender()))) {
								// 标记已读,不显示含有未读的数量
								msginfo.setMsgcount(0);
							}
					
							// For the user's own group messages, the name comes from the
							// application's "name" parameter with an empty avatar URL instead of a
							// sender lookup.
							if (String.valueOf(msginfo.getSender()).equals(userid)) {
								msginfo.setSendername(app.getParam("name")
										.toString());
								msginfo.setSenderHeadurl("");
							} else {
								msgbll.getSenderInfo(msginfo);
							}
					
							// 当前正在聊天的群组
							Object chatuserid = app.getParam("chatuserid");
							if (chatuserid != null
									&& chatuserid.toString().equals(
											msginfo.getGroupid())) {
								// 标记已读,不显示含有未读的数量
								msginfo.setMsgcount(0);
							}
					
							groupmsgbll.addGroupMsg(msginfo);
					
							if (msginfo.getMsgcount() > 0) {
								app.setParam("chathavemsg", "1");
					
								UserGroupBll usergroupbll = new UserGroupBll(
										IMChatService.this.context);
								// A group message notifies only when the type-5 setting stored for
								// that group equals "1"; otherwise it only sets "chathavemsg".
								if (usergroupbll
										.getSetInfoByTypeAndId(5,
												msginfo.getGroupid()).equals("1")) {
									sendername = msginfo.getSendername();
									isSendNotity = true;
								}
							}
						} else {
							Log.e("zhxychat", msginfo.getChatid() + "重复接收,groupid:"
									+ msginfo.getGroupid());
						}
					}
				}

				if (typeofChat == 2) {
					if (!msgbll.isHaveChatID(msginfo.getSender(),
							msginfo.getChatid())) {
						msgbll.getSenderInfo(msginfo);
						msgbll.addHeadlineMsg(msginfo);
						// Also records the message id as the user's maximum. A non-numeric chatid
						// throws here, after the message is stored, and the outer catch logs it.
						msgbll.insertUserMaxMsgID(Long.parseLong(msginfo
								.getChatid()));

						if (msginfo.getMsgcount() > 0) {
							sendername = msginfo.getBusinesstype();
							isSendNotity = true;
						}
					}
				}
 
				// 退出群组
				if (typeofChat == 4) {
					UserGroupBll userGroupBll = new UserGroupBll(
							IMChatService.this.context);
					// When the one leaving is this user, the group's messages and data are deleted
					// and a notice is shown. For any other member, only that membership row is
					// removed and a system line is added to the group's messages.
					if (String.valueOf(msginfo.getSender()).equals(
							app.getParam("identityId")
									.toString())) {
						String groupname = userGroupBll.getNameByTypeAndId(5,
								msginfo.getGroupid());
						UserGroupBll usergroupbll = new UserGroupBll(
								IMChatService.this.context);
						app.setParam("chatgroup_isdel", msginfo.getGroupid());
						msgbll.delGroupMessage("1", msginfo.getGroupid());
						app.setParam("chathavemsg", "1");
						usergroupbll.delGroupData(5, msginfo.getGroupid());

						String contentTitle = IMChatService.this.context
								.getString(R.string.app_name);
						setNotiType(contentTitle, "已退出群组(" + groupname + ")",
								"系统提示");
					} else {
						UserGroupMembersBll userGroupMembersBll = new UserGroupMembersBll(
								IMChatService.this.context);
						userGroupMembersBll.delGroupData(5,
								msginfo.getGroupid(),
								String.valueOf(msginfo.getSender()));

						String createtime = DcDateUtils
								.getCurrentTimeAsString();
						// A system line with id 0, chat id "0" and sender 0, so it is not tied to
						// any server message.
						Message_GroupDomain item = new Message_GroupDomain();
						item.setId((long) 0);
						item.setChatid("0");
						item.setGroupid(msginfo.getGroupid());
						if (msginfo.iskick()) {
							item.setContent(msginfo.getSendername() + " 被移除了群组");
						} else {
							item.setContent(msginfo.getSendername() + " 退出了群组");
						}

						item.setCreatetime(createtime);
						item.setSender((long) 0);
						item.setStatus("0");
						item.setSendername("系统");
						item.setHeadurl("");
						item.setSendType("0");
						item.setAddtime(createtime);

						groupmsgbll.add(item);
					}
				}
				
				// 解散群组
				if (typeofChat == 5) {
					UserGroupBll userGroupBll = new UserGroupBll(IMChatService.this.context);
					app.setParam("chatgroup_isdel", msginfo.getGroupid());
					// 群名称
					String groupname = userGroupBll.getNameByTypeAndId(5, msginfo.getGroupid());
					String contentTitle = IMChatService.this.context.getString(R.string.app_name);
					setNotiType(contentTitle, groupname + " 群组已解散！", "系统提示");
					
					msgbll.delGroupMessage("1", msginfo.getGroupid());
					app.setParam("chathavemsg", "1");
					userGroupBll.delGroupData(5, msginfo.getGroupid());
				}

				// 重新登陆
				if (typeofChat == 99) {
					startReConnect();
				}

				if (isSendNotity) {
					app.setParam("chathavemsg", "1");

					String contentTitle = IMChatService.this.context
							.getString(R.string.app_name);
					MessagePushDomain xm = new MessagePushDomain();
					String contentText = xm.getContentShow(
							msginfo.getSendtype(), msginfo.getMsginfo());
					// Keeps 20 characters, e.g. a 25-character text becomes its first 20
					// characters plus "...", 23 in all.
					if (contentText.length() > 20) {
						contentText = contentText.substring(0, 20) + "...";
					}
					setNotiType(contentTitle, contentText, sendername);
				}
			} catch (Exception ex) {
				Log.e("zhxychat", "处理失败msgType:" + typeofChat);
			}
		}
	};

	/**
	 * Returns without showing anything when DndstBll.isDndstable() is true. Every notification
	 * uses id 1, so each new one replaces the previous one.
	 */
	private void setNotiType(String contentTitle, String contentText,
			String sendername) {
		DndstBll dndstbll = new DndstBll(context);
		if (dndstbll.isDndstable())
			return;

		int icon = R.drawable.ic_launcher;
		Intent notificationIntent = new Intent(context, ClientMainActivity.class);

		// setFlags replaces any earlier flags, so the resulting intent carries SINGLE_TOP and
		// CLEAR_TOP.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		DcAndroidContext app = (DcAndroidContext) getApplication();
		app.setParam("backservice", "1");

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		Notification myNoti = new Notification();

		myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = icon;

		myNoti.tickerText = contentTitle;

		Date nowdate = DcDateUtils.now();

		// 两次提示音间隔超过2秒才响铃
		if ((nowdate.getTime() - showtime) / 1000 > 2) {
			showtime = nowdate.getTime();
			myNoti.defaults = Notification.DEFAULT_SOUND;
		}

		// The title shown is sendername, the text is contentText, and contentTitle appears only as
		// the ticker text.
		myNoti.setLatestEventInfo(this, sendername, contentText, contentIntent);
		myNoti.flags |= Notification.FLAG_SHOW_LIGHTS;

		myNoti.ledOnMS = 1; // 闪光时间
		myNoti.ledOffMS = 0; // 熄灭时间
		myNoti.ledARGB = Color.GREEN; // 闪光的颜色
		notificationManager.notify(1, myNoti);
	}

	KeepAliveManager km = null;

	/**
	 * 在新线程中发起一次重连，由定时任务或消息触发调用
	 * 
	 */
	public void startReConnect() {
		try {
			Thread thread = new Thread() {
				public void run() {
					if (!islogin) {
						XMPPConnection connection = XmppConnectionManager
								.getInstance().getConnection();
						reConnect(connection);
					}
				}
			};
			thread.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * 移除旧连接上的监听器，重新登录后重新注册监听
	 * 
	 * @param connection
	 */
	public void reConnect(XMPPConnection connection) {
		// 开始重连
		if (!islogin) {
			try {
				lock.lock();

				islogin = true;
				Log.e("zhxychat", "重连smack中");
				try {
					conn.removePacketListener(chatListener);
					conn.removePacketListener(headLineListener);
					conn.removePacketListener(chatGroupListener);
					conn.removePacketListener(groupManageListener);
					conn.removeConnectionListener(chatConnectionListener);
					km.removePingFailedListener(chatPingFailedListener);
				} catch (Exception ex) {

				}

				// 重连主方法
				SmackLogin smacklogin = new SmackLogin();
				int loginstatus = smacklogin.relogin(userid, passWord,
						connection);

				Log.d(TAG, " smack login:" + String.valueOf(loginstatus));

				if (connection.isConnected()) {
					initChatManager();
				}

				islogin = false;

				lock.unlock();
				Log.e("zhxychat", "重连smack完毕");
			} catch (Exception e) {
				Log.e("ERROR", "XMPP连接失败!", e);
				islogin = false;
				if (((ReentrantLock) lock).isHeldByCurrentThread())
					lock.unlock();
				reConnect(connection);
			}
		}
	}
}
