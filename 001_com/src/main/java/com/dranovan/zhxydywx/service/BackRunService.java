/*
 * Background service that, after short delays, pulls unread messages into a notification,
 * refreshes profile and class data, and fetches missing group members with their avatars, while
 * keeping the push service process alive. onCreate resolves the identity id, builds two one-shot
 * Runnables and posts them to their Handlers only when that id came from the application context;
 * a fallback to the saved properties file skips both. keepPushService runs from onCreate and
 * onTrimMemory and starts PushService through the startPush binder when the named process is not
 * running. onDestroy removes only tasks still pending; worker threads already started keep
 * running.
 */
package com.dranovan.zhxydywx.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.HistoryMsgRspDomain;
import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.ZhxyService;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.DndstBll;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.MyClassBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.UserGroupDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.smack.XmppUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 智慧校园后台运行服务，用于拉取未读消息、更新个人信息和群成员，并保持推送服务运行
 */

public class BackRunService extends Service {

	private static final String TAG = "ZhxyService";

	/**
	 * Posts push_task once, one second after onCreate. The task never reposts itself, so messages
	 * and profile are pulled once per service creation.
	 */
	Handler handler_update = new Handler();// 延时拉取未读消息和个人信息
	Runnable push_task = null;

	/**
	 * Posts groupmember_task once, three seconds after onCreate.
	 */
	Handler handler_groupmember = new Handler();// 延时拉取群成员及其头像
	Runnable groupmember_task = null;

	/**
	 * Set from the resolved identity id and passed to sendGroupMemberIQ for each group lacking
	 * members.
	 */
	private String userid="";
	private Context context;

	/**
	 * Read by each polling thread when it begins sleeping, and raised by 1000 ms right after each
	 * thread is started. Later groups therefore wait longer (5 s, 6 s, 7 s and so on), though a
	 * thread may already see the raised value.
	 */
	int tsleep = 5000;
	/**
	 * Process name checked through Utils.isProessRunning by keepPushService.
	 */
	private String Process_Name = "com.dranovan.zhxy:push";

	/**
	 * Binder returned by onBind and also called directly by keepPushService. Its two methods start
	 * or stop PushService through the base context.
	 */
	private ZhxyService startPush = new ZhxyService.Stub() {

		@Override
		public void stopService() throws RemoteException {
			Intent service = new Intent(getBaseContext(), PushService.class);
			getBaseContext().stopService(service);
		}

		@Override
		public void startService() throws RemoteException {
			Intent service = new Intent(getBaseContext(), PushService.class);
			getBaseContext().startService(service);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Cleared when the identity comes from the properties file, which keeps both delayed tasks
		// from being posted.
		boolean blcollect = true;
		String stridentityId = (String) ((DcAndroidContext) getApplicationContext())
				.getParam("identityId");

		// An empty id, or the value "1", in the application context triggers the fallback to the
		// saved login.
		if (TextUtils.isEmpty(stridentityId)
				|| stridentityId.toString().equals("1")) {
			try {
				blcollect = false;
				Properties pp = new Properties();
				// A missing or unreadable file is ignored, leaving the properties empty and the id
				// null.
				try {
					InputStream is = this
							.openFileInput("zhxy.properties");
					pp.load(is);
				} catch (IOException e) {

				}
				stridentityId = pp.getProperty("remember.identityId");

				ZhxyProperties.reLoadLogin(context);
			} catch (Exception e) {

				// Any other failure during the fallback, including one from reLoadLogin, stops the
				// service before any task is built.
				this.stopSelf();
				return;
			}

		}
		userid = stridentityId;
		push_task = new Runnable() {
			public void run() {
				try {
					// Without a network connection this run does nothing, and since it is not
					// rescheduled, nothing is retried.
					if (AndroidUtil.isHasNetWork(context)) {
						DcAndroidContext dcAndroidContext = (DcAndroidContext) BackRunService.this
								.getApplication();
						if (dcAndroidContext.getParam("identityId") != null) {

							// Network work moves to its own thread because the Handler runs this
							// Runnable on the main thread that created the service.
							// dealUnreadMsgTask fills msg and returns how many messages were
							// pulled.
							Thread thrdmessage = new Thread() {
								public void run() {
									try {
										HistoryMsgRspDomain msg = new HistoryMsgRspDomain();
										PushBll pushbll = new PushBll(
												getApplicationContext());
										int pullcount = pushbll
												.dealUnreadMsgTask(msg);
										if (pullcount > 0) {
											// 有数据，取回需要显示
											String busName = msg
													.getBusinessType();
											// A non-empty sender turns the title into the sender
											// name followed by the business type in parentheses;
											// otherwise the business type alone is the title.
											if (msg.getSenderName() != null
													&& !msg.getSenderName()
															.equals("")) {
												busName = msg.getSenderName()
														+ "("
														+ msg.getBusinessType()
														+ ")";
											}

											showNewMessage(dcAndroidContext,
													"", busName,
													msg.getContent());
											// The flag is set even when showNewMessage returned
											// early for do-not-disturb.
											dcAndroidContext.setParam(
													"chathavemsg", "1");
										}
									} catch (Exception ex) {

									}
								}
							};
							thrdmessage.start();

						}

						// Starts whether or not identityId is set. userType 1 or 5 also refreshes
						// class data, and any failure in this thread is swallowed.
						Thread thrdtimer = new Thread() {
							public void run() {

								try {
									String usertype = dcAndroidContext
											.getParam("userType").toString();
									MyInfoBll bll = new MyInfoBll(
											getApplicationContext());
									bll.getInfoByHttp();
									if (usertype.equals("1")
											|| usertype.equals("5")) {
										MyClassBll clsbll = new MyClassBll(
												getApplicationContext());
										clsbll.getMyClassByHttp();
									}
								} catch (Exception ex) {
								}

							}
						};
						thrdtimer.start();
					}
				} catch (Exception ex) {

				}
			}
		};
		if (blcollect)
			handler_update.postDelayed(push_task, 1000);

		asyncImageLoader = new AsyncImageLoader();
		groupmember_task = new Runnable() {
			public void run() {
				try {
					if (((DcAndroidContext) BackRunService.this
							.getApplication()).getParam("identityId") != null) {
						UserGroupBll bll = new UserGroupBll(
								getApplicationContext());
						List<UserGroupDomain> items = bll.GetDataByDB(5);
						ImagesBll imgbll = new ImagesBll(
								getApplicationContext());
						final UserGroupMembersBll usergroupmemberbll = new UserGroupMembersBll(
								getApplicationContext());
						for (UserGroupDomain domain : items) {
							final String groupid = domain.getId();
							if (groupid.indexOf("oproom") == 0) {// 以oproom开头的id视为群组
								List<UserGroupMembersDomain> members = usergroupmemberbll
										.GetDataByDBWhereGroupId(5, groupid);
								if (members == null || members.size() <= 0) {// 本地没有该群组的群成员
									// The thread below doesn't read the IQ reply; it polls the
									// database for this group's members.
									XmppUtil.sendGroupMemberIQ(
											XmppConnectionManager.getInstance()
													.getConnection(), groupid,
											userid);

									Thread thread = new Thread() {
										public void run() {
											try {
												Thread.sleep(tsleep);
												List<UserGroupMembersDomain> usergroupmembers = new ArrayList<UserGroupMembersDomain>();
												// Up to five reads one second apart. Setting i to 10
												// ends the loop after the current sleep: with tsleep
												// at 5000 and members found on the second read,
												// polling ends after about 7 s.
												for (int i = 0; i < 5; i++) {
													usergroupmembers = usergroupmemberbll
															.GetDataByGroupIdForTitle(
																	5, groupid);
													if (usergroupmembers != null
															&& usergroupmembers
																	.size() > 0) {
														i = 10;
													}
													Thread.sleep(1000);
												}
												for (UserGroupMembersDomain members2 : usergroupmembers) {
													String url = members2
															.getHeadurl();
													ImagesDomain img = imgbll
															.getImageByDB(url);
													// Only avatars with no cached bytes are fetched.
													// Each loaded bitmap is stored as PNG keyed by its
													// URL, then recycled.
													if (img == null
															|| img.getImgdata() == null) {
														try {

															asyncImageLoader
																	.loadDrawable(
																			url,
																			"0",
																			new AsyncImageLoader.ImageUrlCallback() {
																				public void imageLoaded(
																						Bitmap imageDrawable,
																						String imageUrl,
																						String appId) {
																					if (imageDrawable != null) {
																						try {
																							ByteArrayOutputStream baos = new ByteArrayOutputStream();
																							imageDrawable
																									.compress(
																											Bitmap.CompressFormat.PNG,
																											100,
																											baos);

																							ImagesDomain imgdomain = new ImagesDomain();
																							imgdomain
																									.setImgdata(baos
																											.toByteArray());
																							imgdomain
																									.setImgPath(imageUrl);

																							imgbll.addData(imgdomain);
																							imageDrawable
																									.recycle();
																						} catch (Exception ex) {

																						}
																					}
																				}
																			});
														} catch (Exception ex) {// 图片加载失败
															System.out
																	.print(ex
																			.getMessage());
														}
													}
												}
											} catch (Exception e) {
											}
										}
									};
									thread.start();
									tsleep += 1000;
								}
							}
						}
					}
				} catch (Exception ex) {

				}
			}
		};
		if (blcollect)
			handler_groupmember.postDelayed(groupmember_task, 3000);

		keepPushService();
	}

	private AsyncImageLoader asyncImageLoader;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		if (push_task != null)
			handler_update.removeCallbacks(push_task);
		if (groupmember_task != null)
			handler_groupmember.removeCallbacks(groupmember_task);
	}

	public void showNewMessage(Context context, String smsType,
			String sendername, String contentText) {
		DndstBll dbnbll = new DndstBll(context);
		// Do-not-disturb suppresses the notification entirely, before the shared params below are
		// written.
		if (dbnbll.isDndstable() == true)// 免打扰
		{
			return;
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence tickerText = context.getString(R.string.new_sms);
		// 通知栏显示的图标
		int icon = R.drawable.ic_launcher;
		// 点击通知时启动的界面
		Intent notificationIntent = new Intent(context,
				ClientMainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 不重复启动
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) BackRunService.this
				.getApplication();
		// Records the message type and a backservice marker in the shared application context each
		// time a notification is about to be posted.
		dcAndroidContext.setParam("urltitle", smsType);
		dcAndroidContext.setParam("backservice", "1");

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		if (sendername == null || sendername.equals(""))
			sendername = context.getString(R.string.app_name);

		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND; // 声音
		notification.defaults |= Notification.DEFAULT_VIBRATE; // 震动

		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击信息自动消失

		// 设置通知栏中显示的标题和内容
		notification.setLatestEventInfo(context, sendername, contentText,
				contentIntent);

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = 1;// 闪光时间，毫秒
		notification.ledOffMS = 0;// 闪光间隔
		notification.ledARGB = 0xFF00FF00;
		// A fixed id of 2 means each new message replaces the previous notification instead of
		// stacking.
		mNotificationManager.notify(2, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and posts its delayed tasks again.
		return START_STICKY;
	}

	// 当系统内存紧张的时候，检查推送服务，未运行则再次启动
	@Override
	public void onTrimMemory(int level) {
		keepPushService();
	}

	// 推送服务通过startPush启动，运行在独立进程中
	private void keepPushService() {
		boolean st = Utils.isProessRunning(this, Process_Name);
		if (st == false) {
			try {
				startPush.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The stub is the binder itself, so a bound client gets the same start and stop calls.
		return (IBinder) startPush;
	}
}
