/*
 * Runs the chat screen for one conversation partner. History is loaded page by page from the local
 * message store into meumList, a list of string-keyed maps that MessageChatAdapter draws. A
 * background poller appends newer rows every few seconds while the screen is visible. Outgoing
 * text, image, voice, video, location and web-link messages are added to the list at once with
 * status "0", sent over XMPP on a worker thread, and written to the store. A watcher thread then
 * polls the delivery status and resends. Worker threads hand their results back through Handlers
 * on the main thread, which find the row again by its ItemCreateTime string.
 */
package com.dranovan.zhxydywx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.file.FileHelper;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.http.AsyncImageLoader.ImageUrlCallback;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.adapter.FaceVPAdapter;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.adapter.MessageChatAdapter;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ContactBll;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.bll.Message_ReadBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;
import com.dranovan.zhxydywx.domain.Message_ReadDomain;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.domain.PersonalInfoDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.share.ShareJson;
import com.dranovan.zhxydywx.smack.XmppUtil;
import com.dranovan.zhxydywx.ssqActivity.SsqWebPageActivity;
import com.dranovan.zhxydywx.util.ExpressionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;

/**
 * 
 * 聊天界面！
 * 
 * 
 */
public class ClientMessage_ChatActivity extends Activity implements
		OnClickListener {
	/**
	 * Parsed from the "senderid" intent extra, which is read as a String. It stays 0 when the
	 * extra is missing or is not an integer. It is also published to the application context as
	 * "chatuserid".
	 */
	int senderid = 0;
	// 接收人的 businesstype
	String businesstype = "";
	// 对方用户名
	String sendername = "";
	/**
	 * Decimal form of senderid, set only when the parse in onCreate succeeds. It is the XMPP
	 * recipient for every send, and reSendMsg parses it back to a long for status lookups.
	 */
	String senderAccount = "";
	// 接收人的头像URL
	String senderHeadUrl = "";
	/**
	 * Token taken from the application context and passed unchanged to ContactBll.getPersonalInfo
	 * when the partner's profile is fetched.
	 */
	String access_token = "";
	/**
	 * Taken from the "identityId" parameter. Each message's sender is compared with it to decide
	 * whether the row is drawn as our own (sendusertype "2").
	 */
	private long myUserid = 0;
	private String myAccount = "";
	private String myName = "";

	// 聊天界面的消息显示类型
	private String msgshowType = "0";

	// 列表的Adapter
	MessageChatAdapter saMenuItem;
	/**
	 * The shared row model. Rows run oldest first, and each map holds keys such as ItemMsg,
	 * ItemCreateTime, status, sendtype, sendusertype, isShow and ItemPlay. After every change it
	 * is handed to the adapter again with setData plus notifyDataSetChanged. handlerGetMoreHistory
	 * replaces the reference with a merged list.
	 */
	ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();

	// 表情框
	private LayoutInflater inflater;
	private ViewPager mViewPager;
	/**
	 * The emoji panel and the extras panel. The onClick handlers close one whenever they open the
	 * other, so at most one is shown at a time.
	 */
	private LinearLayout chat_face_container, chat_add_container;
	private LinearLayout mDotsLayout;
	private EditText input;
	private Button btn_speak;
	private RelativeLayout layout;
	private TextView send;
	private ImageView image_face, image_add;
	/**
	 * Image swapped by updateDisplay to show the microphone level while recording, or the cancel
	 * icon.
	 */
	private ImageView iv_record;
	private Button btn_chat_keyboard, btn_chat_voice;
	private RelativeLayout chat_set;
	RelativeLayout chat_main;
	private TextView tv_pic, tv_camera, tv_video, tv_location;
	private RelativeLayout layout_record;
	/**
	 * Fetched again on every long press and used only for the short feedback pattern.
	 */
	private Vibrator mVibrator01;
	private TextView tv_voice_tips;

	// 每页显示的列数
	private int columns = 6;
	// 每页显示的行数
	private int rows = 4;
	// 每一页表情的View
	private List<View> views = new ArrayList<View>();
	// 表情列表
	private List<String> staticFacesList;

	// 超链接地址
	private String strMsglinkurl = "";

	/***************************************** 录音 语音 ********************************************/
	private static final int POLL_INTERVAL = 300;
	/**
	 * Path of the current recording. startVoice sets it, and the ACTION_UP handler reads it to
	 * send or delete the file.
	 */
	private String mFileName = null;
	/**
	 * Created while the activity is constructed on the main thread, so posted Runnables such as
	 * mPollTask run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private String LOG_TAG = "zhxy_chat_voice";
	/**
	 * The "userid" placeholder is replaced in onCreate with the MD5 of myUserid, so each account
	 * records into its own folder. replaceAll treats the placeholder as a regex, but it has no
	 * special characters.
	 */
	private String VOICE_PATH = "/sdcard/zhxy/MicroMsg/userid/.voiceRecord/";
	// 判断是否正在录制
	private boolean isrecord = false;

	/***************************************** 录音end ********************************************/

	private Runnable mPollTask = new Runnable() {
		// Level meter loop. It reads the peak amplitude since the last call and scales it by
		// 2700.0, so a reading of 8100 gives 3.0, the second icon bucket. It then reschedules
		// itself every POLL_INTERVAL ms until ACTION_UP removes it. If mRecorder is null, the
		// exception is thrown before postDelayed, so the chain ends.
		public void run() {
			try {
				double amp = mRecorder.getMaxAmplitude() / 2700.0;
				updateDisplay(amp);
				mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	private Runnable mSleepTask = new Runnable() {
		public void run() {
		}
	};

	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. The layout must be set before any findViewById. mList is
		// assigned before bindMessage uses it. msgshowType is read before getMenuList queries with
		// it. initViews must create mDotsLayout and input before initViewPager fills the pager.
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout resource is chosen by SkinManager, so every id looked up below must exist in
		// each skin's layout.
		setContentView(SkinManager.getResource(this));

		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		CompleteQuit.getInstance().addActivity(this);
		// identityId must be present and numeric. Otherwise parseLong throws and the screen fails
		// to open.
		myUserid = Long.parseLong(dcAndroidContext.getParam("identityId")
				.toString());
		VOICE_PATH = VOICE_PATH.replaceAll("userid",
				MD5Generator.generateMD5(String.valueOf(myUserid)));
		myName = dcAndroidContext.getParam("name").toString();
		access_token = dcAndroidContext.getParam("access_token").toString();
		myAccount = dcAndroidContext.getParam("userName").toString();

		// All three extras are optional. A missing sendername leaves "", which later comparisons
		// handle as an empty title.
		Bundle bundelBrower = getIntent().getExtras();
		if (bundelBrower != null) {
			if (bundelBrower.containsKey("senderid")) {
				try {
					senderid = Integer.parseInt(bundelBrower
							.getString("senderid"));
					senderAccount = String.valueOf(senderid);
				} catch (Exception ex) {
				}
			}
			if (bundelBrower.containsKey("businesstype")) {
				businesstype = bundelBrower.getString("businesstype");
			}
			if (bundelBrower.containsKey("sendername")) {
				sendername = bundelBrower.getString("sendername");
			}

		}

		// Records which conversation is open. onPause, goBackMain and onDestroy clear it, and
		// onResume sets it again.
		dcAndroidContext.setParam("chatuserid", senderid);

		// 输入框、发送按钮等
		initViews();

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBackMain();
			}
		});

		View rawListView = findViewById(android.R.id.list);
		mList = (PullToRefreshListView) rawListView;
		// Only pull-down is enabled. Each pull runs dorefrush, which loads an older page on a
		// thread and always ends with onRefrshComplete.
		mList.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				dorefrush();
			}
		});
		// 读取聊天界面的显示类型
		Message_ReadBll mreadBll = new Message_ReadBll(this);
		// The user id is narrowed to int through its decimal string, so parseInt throws if the id
		// is outside int range.
		Message_ReadDomain mreadDomain = mreadBll
				.getDataByDB(Integer.parseInt(String.valueOf(myUserid)),
						senderid);
		if (mreadDomain != null) {
			// The stored read setting for this pair becomes msgshowType, which filters the history
			// queries. onResume reloads the list when the setting changes.
			msgshowType = String.valueOf(mreadDomain.getRead());
		}

		// 刷新超时的消息 将状态从发送中 变成发送失败！
		PushBll pushbll = new PushBll(this);
		// Runs before getMenuList, so the rows loaded next already carry the updated status.
		pushbll.updateMsgStatusFail(senderid);

		// getMenuList must fill meumList before bindMessage builds the adapter over that same list
		// and scrolls to its end.
		getMenuList();
		bindMessage();

		// 表情列表
		staticFacesList = ExpressionUtil.initStaticFaces(this);
		// 加载表情框
		initViewPager();
		// 加载其他框
		initAdd();

		TextView imageTopText1 = (TextView) findViewById(R.id.imageTopText1);
		// Long names are cut to 10 characters plus an ellipsis. A 12-character name shows its
		// first 10 and "...". handlerGetInfo applies the same rule.
		if (sendername.length() > 10) {
			imageTopText1.setText(sendername.substring(0, 10) + "...");
		} else {
			imageTopText1.setText(sendername);
		}
		// Starts the polling thread, which keeps running until onDestroy sets chatDestroyed.
		getInfo(this);

		// When the partner id equals our own id, the whole input bar is hidden, so nothing can be
		// sent from this screen.
		if (String.valueOf(myUserid).equals(String.valueOf(senderid))) {
			((LinearLayout) findViewById(R.id.bottom)).setVisibility(View.GONE);
		}

		chat_main = (RelativeLayout) findViewById(R.id.chat_main);
		chat_main.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						// Compares the root view height with the content height. A gap over 100 px
						// is taken to mean the soft keyboard is up, and the list then jumps to its
						// newest row so the last message stays visible.
						int heightDiff = chat_main.getRootView().getHeight()
								- chat_main.getHeight();
						if (heightDiff > 100) {
							// 软键盘出现了
							if (meumList.size() > 0) {
								mList.setSelection(meumList.size());
							}
						}
					}
				});

		// 接收分享的内容
		Intent intent_from = getIntent();
		// Shared content is accepted only as ACTION_SEND with type text/plain. EXTRA_TEXT must
		// hold JSON that sendShareInfo understands, and any exception here is swallowed.
		if (Intent.ACTION_SEND.equals(intent_from.getAction())
				&& "text/plain".equals(intent_from.getType())) {
			try {
				String strShareJson = intent_from
						.getStringExtra(Intent.EXTRA_TEXT);
				sendShareInfo(this, strShareJson);

			} catch (Exception exT) {

			}
		}

	}

	/**
	 * Both panels start hidden. The text box, voice toggle and send button are wired to this
	 * activity's onClick.
	 */
	private void initViews() {

		image_face = (ImageView) findViewById(R.id.image_face);
		image_add = (ImageView) findViewById(R.id.image_add);
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		chat_face_container.setVisibility(View.GONE);

		chat_add_container = (LinearLayout) findViewById(R.id.chat_add_container);
		chat_add_container.setVisibility(View.GONE);

		mViewPager = (ViewPager) findViewById(R.id.face_viewpager);

		mViewPager.setOnPageChangeListener(new PageChange());

		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);

		input = (EditText) findViewById(R.id.input_sms);
		send = (TextView) findViewById(R.id.send_sms);
		btn_chat_keyboard = (Button) findViewById(R.id.btn_chat_keyboard);
		btn_chat_voice = (Button) findViewById(R.id.btn_chat_voice);
		btn_speak = (Button) findViewById(R.id.btn_speak);

		btn_chat_keyboard.setOnClickListener(this);
		btn_chat_voice.setOnClickListener(this);
		btn_speak.setOnClickListener(this);

		input.setOnClickListener(this);
		// Swaps the right-hand button. Non-empty text shows the send button and hides both mode
		// toggles. Emptied text brings back the voice toggle, unless it is already showing. Typing
		// "a" shows send, and deleting it shows the voice toggle again.
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					send.setVisibility(View.VISIBLE);
					btn_chat_keyboard.setVisibility(View.GONE);
					btn_chat_voice.setVisibility(View.GONE);
				} else if (btn_chat_voice.getVisibility() != View.VISIBLE) {
					btn_chat_voice.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
					btn_chat_keyboard.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		image_face.setOnClickListener(this);
		image_add.setOnClickListener(this);
		send.setOnClickListener(this);

		chat_set = (RelativeLayout) findViewById(R.id.chat_set);
		chat_set.setOnClickListener(this);

		// Must run after btn_speak is assigned above, because the touch listener is attached to
		// it.
		initVoiceView();
	}

	/**
	 * Sets up press-and-hold voice recording on btn_speak. The tip text doubles as state: when
	 * ACTION_UP arrives it decides whether the recording is sent or thrown away.
	 */
	private void initVoiceView() {
		layout_record = (RelativeLayout) findViewById(R.id.layout_record);
		tv_voice_tips = (TextView) findViewById(R.id.tv_voice_tips);
		iv_record = (ImageView) findViewById(R.id.iv_record);
		// Per-listener fields. beforeTime holds the start of the last accepted press and afterTime
		// the release time. FLING_MIN_DISTANCE is the upward drag, in pixels, that arms
		// cancellation.
		btn_speak.setOnTouchListener(new View.OnTouchListener() {
			public long beforeTime = 0;
			public long afterTime;
			int timeDistance;
			float erent_y = 0;
			long FLING_MIN_DISTANCE = 150;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Event Y is relative to the button's top edge. A finger dragged more than 150 px
				// above it gives Y below -150, which shows the cancel tip. Moving back down
				// restores the release tip.
				if (isrecord) {
					if (event.getY() < -FLING_MIN_DISTANCE) {
						tv_voice_tips.setText(getString(R.string.voice_cancel_tips));
					} else {
						tv_voice_tips.setText(getString(R.string.voice_up_tips));
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!isrecord) {
						erent_y = event.getY();
						// Debounce: a press within 500 ms of the previous accepted press returns
						// false without recording.
						if (beforeTime != 0
								&& (System.currentTimeMillis() - beforeTime) <= 500) {
							// 如果当前系统时间与上一次点击时间只差小于等于500毫秒时则自动取消这一次的点击事件
							return false;
						}
						// Set before startVoice so that later moves and the release are treated as
						// part of this recording. The failure branch resets it.
						isrecord = true;
						beforeTime = System.currentTimeMillis();
						try {
							v.setPressed(true);
							layout_record.setVisibility(View.VISIBLE);
							tv_voice_tips.setText(getString(R.string.voice_up_tips));

							// 延迟300毫秒出现下面的图片
							Runnable showtips = new Runnable() {
								public void run() {
									layout_record.setVisibility(View.VISIBLE);
								}
							};
							mHandler.postDelayed(showtips, 300);

						} catch (Exception e) {
						}

						// A non-empty return starts the level meter. An empty one shows a toast
						// and hides the recording overlay.
						if (!startVoice().equals("")) {
							// 开始录制声音
							mHandler.postDelayed(mPollTask, POLL_INTERVAL);
						} else {
							Toast.makeText(ClientMessage_ChatActivity.this,
									"录制失败，请稍后重试!", Toast.LENGTH_SHORT).show();
							isrecord = false;
							layout_record.setVisibility(View.INVISIBLE);
							mHandler.removeCallbacks(mSleepTask);
						}
					}
					break;
				// Only a release ends the recording. isrecord guards against a release with no
				// matching start.
				case MotionEvent.ACTION_UP:
					if (isrecord) {
						isrecord = false;
						afterTime = System.currentTimeMillis();
						System.out.println(timeDistance + "声音录制时间");
						v.setPressed(false);
						layout_record.setVisibility(View.INVISIBLE);

						// Polling stops before the recorder is stopped and released, so the meter
						// does not query a dead recorder.
						mHandler.removeCallbacks(mSleepTask);
						mHandler.removeCallbacks(mPollTask);

						iv_record
								.setImageResource(R.drawable.chat_icon_voice1);
						// The file is deleted unless it was handed to sendMsgImg. Cancelled,
						// too-short and failed recordings are all removed.
						boolean isdelvoice = true;
						// "1" means stop and release both succeeded. On any other result the file
						// is treated as unusable.
						if (stopVoice().equals("1")) {
							if (!tv_voice_tips
									.getText()
									.toString()
									.equals(getString(R.string.voice_cancel_tips))) {
								// 录音成功！
								byte[] data = ImageUtil
										.GetDataByFile(mFileName);
								String voiceFile = Base64.encodeToString(data,
										Base64.DEFAULT); // 进行Base64编码

								if ("".equals(mFileName)) {
									Toast.makeText(
											ClientMessage_ChatActivity.this,
											"不能为空", Toast.LENGTH_SHORT).show();
								} else {
									try {
										// Recordings shorter than one second are refused. A press
										// released after 800 ms gets the toast, and its file is
										// deleted.
										if ((afterTime - beforeTime) < 1000) {
											Toast.makeText(
													getApplicationContext(),
													"录音时间太短！",
													Toast.LENGTH_SHORT).show();
										} else {
											isdelvoice = false;
											// Type "3" makes sendMsgImg wrap the data in voice
											// tags. The row text becomes the path, the separator
											// and the duration in ms.
											sendMsgImg(voiceFile, mFileName,
													afterTime - beforeTime,
													null, "3", "");
										}
									} catch (Exception e) {

									}
									// 关闭输入法
									closeInput();
								}
							}

						} else {
							// No failure toast when the user had dragged to cancel, because the
							// stop failure is then expected.
							if (!tv_voice_tips
									.getText()
									.toString()
									.equals(getString(R.string.voice_cancel_tips))) {
								Toast.makeText(ClientMessage_ChatActivity.this,
										"录制失败，请稍后重试!", Toast.LENGTH_SHORT).show();
							}
							isrecord = false;
						}
						// 删除语音
						if (isdelvoice) {
							try {
								File file = new File(mFileName); // 定义文件
								file.delete();
							} catch (Exception e) {

							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				// Returns false so the button's own pressed-state and click handling still run.
				return false;
			}
		});
	}

	/**
	 * 开始录制 语音！
	 */
	private String startVoice() {
		// Returns the millisecond timestamp used in the file name, for example VOICE_PATH +
		// "<millis>.amr". A missing SD card and a failed mkdirs are only logged.
		String dir = "";

		try {
			dir = String.valueOf(System.currentTimeMillis());
			mFileName = VOICE_PATH + dir + ".amr";
			System.out.println(mFileName);
			String state = android.os.Environment.getExternalStorageState();
			if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Log.i(LOG_TAG, "SD Card is not mounted," + "It is  " + state
						+ ".");
			}
			File directory = new File(mFileName).getParentFile();
			if (!directory.exists() && !directory.mkdirs()) {
				Log.i(LOG_TAG, "Path to file could not be created");
			}
			// MediaRecorder needs this order: source, format, output file, encoder, prepare,
			// start. Setting the encoder before the format would throw.
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

			try {
				// A failed prepare is only logged. The start call after it then throws, and the
				// outer catch releases the recorder.
				mRecorder.prepare();
			} catch (java.io.IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}
			mRecorder.start();

		} catch (Exception ex) {
			// Releases and clears the recorder, so stopVoice and mPollTask see null rather than a
			// half-built instance.
			try {
				mRecorder.release();
				mRecorder = null;
			} catch (Exception exError) {
				mRecorder = null;
			}
			Log.e(LOG_TAG, "录制错误:" + ex.getMessage());
		}

		return dir;

	}

	/**
	 * Hides the keyboard through the window token of the focused view. It does nothing when no
	 * view has focus.
	 */
	public void closeInput() {// 关闭键盘事件
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 停止录制 语音！
	 */
	private String stopVoice() {
		// Returns "1" only when stop succeeds. If stop throws, including when mRecorder is already
		// null, it tries a release, clears the field and returns "".
		String s = "";
		try {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			s = "1";
		} catch (Exception ex) {
			try {
				if (mRecorder != null) {
					mRecorder.release();
				}
			} catch (Exception ex2) {
			}
			mRecorder = null;
			Log.e(LOG_TAG, "录制错误:" + ex.getMessage());
		}
		return s;
	}

	/**
	 * Takes the scaled amplitude from mPollTask. The cancel tip overrides the level display.
	 */
	private void updateDisplay(double signalEMA) {

		if (tv_voice_tips.getText().toString()
				.equals(getString(R.string.voice_cancel_tips))) {
			iv_record
					.setImageResource(R.drawable.chat_icon_voice_cancel);
		} else {

			// Truncating to int gives buckets of three: 0–2 icon 1, 3–5 icon 2, 6–8 icon 3, 9–11
			// icon 4, 12–14 icon 5, and 15 or more icon 6. A value of 5.9 becomes 5 and shows icon
			// 2.
			switch ((int) signalEMA) {
			case 0:
			case 1:
			case 2:
				iv_record
						.setImageResource(R.drawable.chat_icon_voice1);
				break;
			case 3:
			case 4:
			case 5:
				iv_record
						.setImageResource(R.drawable.chat_icon_voice2);
				break;
			case 6:
			case 7:
			case 8:
				iv_record
						.setImageResource(R.drawable.chat_icon_voice3);
				break;
			case 9:
			case 10:
			case 11:
				iv_record
						.setImageResource(R.drawable.chat_icon_voice4);
				break;
			case 12:
			case 13:
			case 14:
				iv_record
						.setImageResource(R.drawable.chat_icon_voice5);
				break;
			default:
				iv_record
						.setImageResource(R.drawable.chat_icon_voice6);
				break;
			}
		}

	}

	/**
	 * Called from goBackMain so playback stops when the screen is left. A failing stop still
	 * clears the reference.
	 */
	private void stopplayVoice() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception explay) {
			mPlayer = null;
		}
	}

	// 上个点击播放的View position;
	int play_postion_old = -1;

	/**
	 * 播放！
	 */
	private void playVoice(final int postion, String fileName, byte[] data) {

		// Plays voice row postion from fileName, writing data to disk first if the file is
		// missing. ItemPlay on that row is "1" while playing, and play_postion_old remembers which
		// row it is.
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;

				// Tapping the row that is already playing, or playing with no remembered row, only
				// stops playback and clears its flag. This makes a second tap a stop toggle.
				if (play_postion_old == -1 || play_postion_old == postion) {
					// 如果正在播放 又再次点击了
					meumList.get(postion).put("ItemPlay", "0");
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
					play_postion_old = -1;
					return;
				}
				// When another row is tapped during playback, the old row's flag is cleared and
				// control falls through to play the new row.
				if (play_postion_old > 0) {
					try {
						meumList.get(play_postion_old).put("ItemPlay", "0");
					} catch (Exception exPlay) {

					}
				}
			}
		} catch (Exception explay) {
			mPlayer = null;
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			// A row received over the network may have no local file yet. Its bytes from ItemData
			// are saved under VOICE_PATH with that name, and without bytes playback is refused.
			if (!FileHelper.existVoiceFile(fileName)) {
				if (data == null) {
					Toast.makeText(ClientMessage_ChatActivity.this, "播放失败，语音内容错误!",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 储存到本地
				FileHelper.saveVoiceFile(data, fileName, VOICE_PATH);
			}

			// The row is marked as playing before prepare, so the adapter refresh shows the new
			// state right away.
			meumList.get(postion).put("ItemPlay", "1");
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			play_postion_old = postion;

			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
			mPlayer.start();
			// On completion and on error the row's ItemPlay goes back to "0". Only completion also
			// forgets play_postion_old.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					play_postion_old = -1;
					meumList.get(postion).put("ItemPlay", "0");
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
				}
			});
			mPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					meumList.get(postion).put("ItemPlay", "0");
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
					return false;
				}
			});
		} catch (IOException e) {
			Log.e(LOG_TAG, "播放失败");
		}
	}

	/**
	 * 获取聊天内容！
	 */
	private void getMenuList() {
		// Rebuilds the first page from scratch. Both paging cursors are reset, so the query starts
		// from the newest stored rows.
		meumList.clear();
		lastCreatetime = "";
		lastNowCreatetime = "";
		HashMap<String, Object> map;
		PushBll pushbll = new PushBll(this);
		// Returns at most rowNum rows, newest first. The last element is therefore the oldest, and
		// its addTime becomes the cursor for pull-down paging.
		ArrayList<MessagePushDomain> historymsgdomainlist = pushbll
				.getUserMessagesByBusinessType(msgshowType, senderid,
						rowNum.intValue(), lastCreatetime);
		if (historymsgdomainlist != null) {

			String showtime = "";
			if (historymsgdomainlist.size() > 0) {
				lastCreatetime = historymsgdomainlist
						.get(historymsgdomainlist.size() - 1).getAddTime();
			}
			lastNowCreatetime = DcDateUtils.getCurrentTimeAsString();
			// Walks the page backwards so meumList ends up oldest first, with the newest row at
			// the bottom.
			for (int i = historymsgdomainlist.size() - 1; i >= 0; i--) {
				MessagePushDomain msgappdomain = historymsgdomainlist.get(i);

				map = new HashMap<String, Object>();
				map.put("ItemName", sendername);
				map.put("ItemMsgShowTime",
						getShowtime(msgappdomain.getCreateTime()));
				String ItemMsg = "";
				if (msgappdomain.getContent() != null) {
					ItemMsg = msgappdomain.getContent();
				}
				map.put("ItemMsg", ItemMsg);

				map.put("ItemID", msgappdomain.getId());
				map.put("ItemBusinessType", msgappdomain.getBusinessType());
				map.put("ItemCreateTime", msgappdomain.getCreateTime());
				map.put("ItemReceiver", msgappdomain.getReceiver());
				map.put("ItemSender", msgappdomain.getSender());
				map.put("ItemData", msgappdomain.getSenddata());

				String strDate = getDateTime(msgappdomain.getCreateTime());
				map.put("ItemMsgDateTime", strDate);

				// A date header shows only on the first row of each MM-dd day. Three rows where
				// the first two share a day get isShow 1, 0, 1.
				if (showtime.equals(strDate)) {
					map.put("isShow", "0");
				} else {
					showtime = strDate;
					map.put("isShow", "1");
				}
				// 播放状态
				map.put("ItemPlay", "0");
				// 发送的状态 0正在发送 1 发送成功 2发送失败
				map.put("status", msgappdomain.getStatus());
				// 待发送类型 1文字 2图片 3语音...
				map.put("sendtype", msgappdomain.getSendType());
				map.put("sendusertype", "1");// 1为朋友 2为我
				// Our own messages are relabelled with our name. All other rows keep the partner's
				// name.
				if (msgappdomain.getSender() == myUserid) {
					map.put("sendusertype", "2");
					map.put("ItemName", myName);
				}
				map.put("msglinkurl", msgappdomain.getMsglinkurl());
				meumList.add(map);
			}
		}
	}

	/**
	 * 获取短时间！
	 * 
	 * @param strdate
	 * @return
	 */
	private String getShowtime(String strdate) {
		// Expects at least 14 leading characters in yyyyMMddHHmmss form, and anything longer is
		// cut. Shorter or empty input returns "", and so does a formatting error.
		String showtime = "";
		try {
			if (TextUtils.isEmpty(strdate) || strdate.length() < 14) {

			} else {
				showtime = DcDateUtils.formatDate(strdate.substring(0, 14),
						"yyyyMMddHHmmss", "HH:mm");
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		return showtime;
	}

	/**
	 * 获取短日期！
	 * 
	 * @param strdate
	 * @return
	 */
	private String getDateTime(String strdate) {
		// Same input rules as getShowtime, but yields MM-dd. That day string is what the isShow
		// grouping compares.
		String showtime = "";
		try {
			if (TextUtils.isEmpty(strdate) || strdate.length() < 14) {

			} else {
				showtime = DcDateUtils.formatDate(strdate.substring(0, 14),
						"yyyyMMddHHmmss", "MM-dd");
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		return showtime;
	}

	/**
	 * 绑定聊天内容列表！
	 */
	private void bindMessage() {
		// 读取头像！
		byte[] friendheaddata = null;
		// Looks for the partner's avatar bytes in this order: the head URL on their latest message
		// in the image cache, then the contact record, which is also copied into the cache, then
		// the cache by contact URL, and finally a download.
		PushBll pushBll = new PushBll(this);
		MessagePushDomain msgDomain = pushBll.getTop1UserMessagesByUserid(senderid);
		ImagesBll imgbll = new ImagesBll(this);
		boolean ishave = false;
		if (msgDomain != null) {
			if (msgDomain.getHeadUrl() != null
					&& !msgDomain.getHeadUrl().equals("")) {
				senderHeadUrl = msgDomain.getHeadUrl();
				ImagesDomain imgDomain = imgbll.getImageByDB(msgDomain
						.getHeadUrl());
				if (imgDomain != null) {
					ishave = true;
					friendheaddata = imgDomain.getImgdata();
				}
			}
			// The default placeholder name is replaced by the name stored on the latest message,
			// unless that name is "-1".
			if (sendername.equals(getString(R.string.businesstype_defname))
					&& !msgDomain.getSenderName().equals("-1")) {
				sendername = msgDomain.getSenderName();
			}
		}
		boolean isgetInfo = false;
		// The contact lookup runs only when the cache missed. With no contact and no known URL,
		// isgetInfo makes the code fetch the profile from the server.
		if (!ishave) {
			// 信息
			ContactBll contactbll = new ContactBll(this);
			Contact contact = contactbll.getContact(String.valueOf(senderid));
			boolean isdown = false;
			if (contact != null) {
				if (sendername.equals(getString(R.string.businesstype_defname))
						&& contact.getName() != null
						&& !contact.getName().equals("-1")) {
					sendername = contact.getName();
				}
				if (contact.getHeadUrl() != null
						&& !contact.getHeadUrl().equals("")) {
					senderHeadUrl = contact.getHeadUrl();
					if (contact.getHead() != null) {
						friendheaddata = contact.getHead();

						ImagesDomain imgDomain = new ImagesDomain();
						imgDomain.setImgdata(contact.getHead());
						imgDomain.setImgPath(contact.getHeadUrl());
						imgbll.addData(imgDomain);
					} else {
						if (senderHeadUrl != null && !senderHeadUrl.equals("")) {
							ImagesDomain imgDomain = imgbll
									.getImageByDB(senderHeadUrl);
							if (imgDomain == null) {
								isdown = true;
							} else {
								friendheaddata = imgDomain.getImgdata();
							}

						}
					}

				}
			} else {
				if (senderHeadUrl != null && !senderHeadUrl.equals("")) {

				} else {
					isgetInfo = true;
				}
			}
			// The download only fills the image cache. The adapter built below keeps the bytes it
			// got now, so a downloaded avatar appears the next time the screen opens.
			if (isdown) {
				downloadHeadUrl(senderHeadUrl);
			}
		}
		byte[] myheaddata = null;
		MyInfoBll myinfobll = new MyInfoBll(this);
		MyInfoDomain mydomain = myinfobll.getInfoByDB();

		if (mydomain != null) {
			if (mydomain.getIcondata() != null) {
				myheaddata = mydomain.getIcondata();
			}
		}
		// Both avatars are given to the adapter once, at construction.
		saMenuItem = new MessageChatAdapter(this,
				meumList, friendheaddata, myheaddata);
		mList.setAdapter(saMenuItem);
		mList.setOnItemClickListener(mOnClickListener);
		// Any touch on the list closes both panels and the keyboard. Returning false lets
		// scrolling and clicks carry on.
		mList.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (chat_face_container.getVisibility() == View.VISIBLE)
						chat_face_container.setVisibility(View.GONE);
					if (chat_add_container.getVisibility() == View.VISIBLE)
						chat_add_container.setVisibility(View.GONE);
					hideSoftInputView();
				}
				return false;
			}

		});

		// Click handler shared by message parts. Each view's tag must be the decimal index of its
		// row in meumList, and a view without a tag is ignored.
		ocl = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getTag() == null)
					return;
				int position_new = Integer.parseInt(v.getTag().toString());
				switch (v.getId()) {
				// Tapping the partner's avatar opens their profile, passing the current
				// sendername.
				case R.id.imgFriendHead: {
					// 查看对方资料
					Intent intent = new Intent(ClientMessage_ChatActivity.this,
							ClientContactProfileActivity.class);
					Bundle Bundel = new Bundle();
					String userid = String.valueOf(senderid);
					String name = sendername;
					Bundel.putString("userid", userid);
					Bundel.putString("name", name);
					intent.putExtras(Bundel);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					break;
				}
				case R.id.item_msg:
				case R.id.item_progressbar:
				case R.id.item_msgmy:
				case R.id.item_progressbar_my:
					// Bubble taps branch on sendtype: "3" plays voice, "5" opens video, "1" opens
					// the row's msglinkurl, and "6" opens the embedded web link.
					if (meumList.get(position_new).get("sendtype").toString()
							.equals("3")) {
						try {
							// Voice rows store "path卍duration". The part before the separator is
							// the local file path.
							String filename = meumList.get(position_new)
									.get("ItemMsg").toString().split("卍")[0];
							playVoice(position_new, filename,
									(byte[]) meumList.get(position_new).get(
											"ItemData"));
						} catch (Exception exTempImg) {

						}
					} else if (meumList.get(position_new).get("sendtype")
							.toString().equals("5")) {
						// 播放视频
						String tag = position_new + "<>";
						if (meumList.get(position_new).get("sendusertype")
								.toString().equals("2")) {
							tag += "my";
						} else {
							tag += "friend";
						}
						// The ImageView tagged "<index><>my" or "<index><>friend" is looked up.
						// The video player opens only when that view exists and is GONE.
						ImageView iv = (ImageView) mList.findViewWithTag(tag);
						if (iv != null && iv.getVisibility() == View.GONE) {
							String videopath = meumList.get(position_new).get(
									"ItemMsg").toString();
							Intent in = new Intent(ClientMessage_ChatActivity.this,
									ShowVideoActivity.class);
							in.putExtra("videopath", videopath);
							startActivity(in);
						}
					} else if (meumList.get(position_new).get("sendtype")
							.toString().equals("1")) {
						// 文字转链接！
						new MainAppType2Click(ClientMessage_ChatActivity.this)
								.openAppMsg(meumList.get(position_new)
										.get("msglinkurl").toString());
					} else if (meumList.get(position_new).get("sendtype")
							.toString().equals("6")) {
						// 分享
						String strMsg = (String) meumList.get(position_new)
								.get("ItemMsg");
						// Opens only when the closing URL tag comes after the opening one. For
						// "<weblink_url_zhxy>u</weblink_url_zhxy><weblink_title_zhxy>t</weblink_title_zhxy>",
						// weburl is "u" and title is "t".
						if (strMsg.indexOf("</weblink_url_zhxy>") > strMsg
								.indexOf("<weblink_url_zhxy>")) {
							String strWebLink = strMsg.substring(strMsg
									.indexOf("<weblink_url_zhxy>")
									+ "<weblink_url_zhxy>".length(), strMsg
									.indexOf("</weblink_url_zhxy>"));
							String strTitle = strMsg.substring(strMsg
									.indexOf("<weblink_title_zhxy>")
									+ "<weblink_title_zhxy>".length(), strMsg
									.indexOf("</weblink_title_zhxy>"));
							Intent intent_web = new Intent(
									ClientMessage_ChatActivity.this,
									SsqWebPageActivity.class);
							intent_web.putExtra("id", "0");
							intent_web.putExtra("weburl", strWebLink);
							intent_web.putExtra("title", strTitle);
							startActivity(intent_web);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
						}
					}
					break;
				case R.id.item_imgview:
				case R.id.item_imgview_my:

					// An image tap opens ShowBitmapActivity with the four fields that identify the
					// stored message, rather than the bytes. A voice row tapped here plays like a
					// bubble tap.
					if (meumList.get(position_new).get("sendtype").toString()
							.equals("2")) {
						// 启动查看界面！
						String ItemCreateTime = (String) meumList.get(
								position_new).get("ItemCreateTime");
						long ItemReceiver = Long.parseLong(meumList.get(
								position_new).get("ItemReceiver").toString());
						long ItemSender = Long.parseLong(meumList.get(
								position_new).get("ItemSender").toString());
						long ItemID = Long.parseLong(meumList.get(position_new)
								.get("ItemID").toString());

						Intent in = new Intent(
								ClientMessage_ChatActivity.this,
								ShowBitmapActivity.class);
						in.putExtra("type", "1");
						in.putExtra("ItemID", ItemID);
						in.putExtra("ItemSender", ItemSender);
						in.putExtra("ItemReceiver", ItemReceiver);
						in.putExtra("ItemCreateTime", ItemCreateTime);
						startActivity(in);
					}

					if (meumList.get(position_new).get("sendtype").toString()
							.equals("3")) {
						try {
							String filename = meumList.get(position_new)
									.get("ItemMsg").toString().split("卍")[0];
							playVoice(position_new, filename,
									(byte[]) meumList.get(position_new).get(
											"ItemData"));
						} catch (Exception exTempImg) {

						}
					}
					break;
				case R.id.item_txtfrom:
				case R.id.item_txtfrom_my:
					new MainAppType2Click(ClientMessage_ChatActivity.this)
							.openAppMsg(meumList.get(position_new)
									.get("msglinkurl").toString());
					break;
				// The failed-send marker opens the same menu as a long press. For status "2" that
				// menu includes resend.
				case R.id.imgFailed:
					selindex = position_new;
					String ItemName = (String) meumList.get(position_new).get(
							"ItemName");
					String ItemMsg = (String) meumList.get(position_new).get(
							"ItemMsg");
					String sendtype = (String) meumList.get(position_new).get(
							"sendtype");
					String status = (String) meumList.get(position_new).get(
							"status");
					String createtime = (String) meumList.get(position_new)
							.get("ItemCreateTime");
					long ItemID = Long.parseLong(meumList.get(position_new)
							.get("ItemID").toString());
					showAppMenuDialog(ItemID, ItemName, ItemMsg, sendtype,
							status, createtime);
					break;
				case R.id.item_location:
					String msg1 = (String) meumList.get(position_new)
							.get("ItemMsg");
					// Rows from the partner are split on "<>", and the last part must be
					// "lat,lng". "A<>B<>1.5,2.5" gives lat 1.5 and lng 2.5.
					String[] txt1 = msg1.split("<>");
					double la1 = Double.parseDouble(txt1[txt1.length - 1]
							.split(",")[0]);
					double lo1 = Double.parseDouble(txt1[txt1.length - 1]
							.split(",")[1]);
					Intent intentloca1 = new Intent(
							ClientMessage_ChatActivity.this,
							ClientMessage_ChatLocationActivity.class);
					intentloca1.putExtra("lat", la1);
					intentloca1.putExtra("lng", lo1);
					startActivity(intentloca1);
					break;
				case R.id.item_location_my:
					String msg = (String) meumList.get(position_new).get(
							"ItemMsg");
					// Our own location rows hold the full tagged body. The two opening tags are
					// skipped by length and the text is cut at the closing address tag, which
					// leaves "name<>address<>lat,lng" for the same split.
					msg = msg.substring("<location_zhxy>".length()
							+ "<locationaddress_zhxy>".length(),
							msg.indexOf("</locationaddress_zhxy>"));
					String namenaddnlan = msg;
					String[] txt = namenaddnlan.split("<>");
					double la = Double.parseDouble(txt[txt.length - 1]
							.split(",")[0]);
					double lo = Double.parseDouble(txt[txt.length - 1]
							.split(",")[1]);
					Intent intentloca = new Intent(
							ClientMessage_ChatActivity.this,
							ClientMessage_ChatLocationActivity.class);
					intentloca.putExtra("lat", la);
					intentloca.putExtra("lng", lo);
					intentloca.putExtra("isshowit", false);
					startActivity(intentloca);
					break;
				default:
					break;
				}
			}
		};

		// Long press on a message. It checks the index, stores it in selindex for the delete,
		// collect and save actions, vibrates, and opens the action menu.
		olcl = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (v.getTag() == null)
					return true;
				int position_new = Integer.parseInt(v.getTag().toString());

				// Returning true without a menu when the tag points outside the list stops a stale
				// view from reaching a removed row.
				if (position_new >= meumList.size() || position_new < 0)
					return true;
				selindex = position_new;

				String ItemName = (String) meumList.get(position_new).get(
						"ItemName");
				String ItemMsg = (String) meumList.get(position_new).get(
						"ItemMsg");
				String sendtype = (String) meumList.get(position_new).get(
						"sendtype");
				String status = (String) meumList.get(position_new)
						.get("status");
				String createtime = (String) meumList.get(position_new).get(
						"ItemCreateTime");
				long ItemID = Long.parseLong(meumList.get(position_new)
						.get("ItemID").toString());
				mVibrator01 = (Vibrator) getApplication().getSystemService(
						VIBRATOR_SERVICE);
				// The pattern waits 100 ms, vibrates 10 ms, waits 100 ms, then vibrates 1000 ms.
				// -1 means it does not repeat.
				mVibrator01.vibrate(new long[] { 100, 10, 100, 1000 }, -1);
				showAppMenuDialog(ItemID, ItemName, ItemMsg, sendtype, status,
						createtime);

				return true;
			}
		};

		videoolcl = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Video views are tagged "index<>suffix", so the row index is the part before the
				// separator.
				int position_new = Integer.parseInt(v.getTag().toString()
						.split("<>")[0]);
				if (position_new >= meumList.size() || position_new < 0)
					return true;
				selindex = position_new;

				String ItemName = (String) meumList.get(position_new).get(
						"ItemName");
				String ItemMsg = (String) meumList.get(position_new).get(
						"ItemMsg");
				String sendtype = (String) meumList.get(position_new).get(
						"sendtype");
				String status = (String) meumList.get(position_new)
						.get("status");
				String createtime = (String) meumList.get(position_new).get(
						"ItemCreateTime");
				long ItemID = Long.parseLong(meumList.get(position_new)
						.get("ItemID").toString());
				mVibrator01 = (Vibrator) getApplication().getSystemService(
						VIBRATOR_SERVICE);
				mVibrator01.vibrate(new long[] { 100, 10, 100, 1000 }, -1);
				showAppMenuDialog(ItemID, ItemName, ItemMsg, sendtype, status,
						createtime);

				return true;
			}
		};

		// Scrolls to the newest row after the first bind.
		if (meumList.size() > 0) {
			mList.setSelection(meumList.size());
		}
		// The profile is fetched when nothing local was found or the name is still just the
		// numeric id.
		if (isgetInfo || sendername.equals(String.valueOf(senderid))) {
			getUserInfo(this);
		}
	}

	/**
	 * The three listeners are kept in fields and exposed through the getters below, so other code
	 * can attach the same handlers to message views.
	 */
	private OnClickListener ocl;
	public OnLongClickListener olcl;
	public OnLongClickListener videoolcl;

	public OnClickListener getocl() {
		return ocl;
	}

	public OnLongClickListener getolcl() {
		return olcl;
	}

	public OnLongClickListener getvideoolcl() {
		return videoolcl;
	}

	public Context getcontext() {
		return this.getApplicationContext();
	}

	final Handler handlerGetInfo = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 1 appends rows found by the poller and scrolls to the end. arg1 9 carries a
			// PersonalInfoDomain for the title. Other values, such as the poller's 0, are ignored.
			int result = msg.arg1;
			if (result == 1) {
				boolean isupdateview = false;
				ArrayList<HashMap<String, Object>> meumList_temp = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (meumList_temp != null && meumList_temp.size() > 0) {
					isupdateview = true;
				}
				if (isupdateview) {
					for (int i = 0; i < meumList_temp.size(); i++) {
						meumList.add(meumList_temp.get(i));
					}

					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
					if (meumList.size() > 0) {
						mList.setSelection(meumList.size());
					}
				}
			}

			// 获取到用户信息
			if (result == 9) {
				try {
					PersonalInfoDomain personal = (PersonalInfoDomain) msg.obj;
					// The stored sender name is updated only while the title still shows the
					// numeric id. The new name is then shown with the same 10-character cut.
					if (sendername.equals(String.valueOf(senderid))) {
						MessageBll messageBll = new MessageBll(
								ClientMessage_ChatActivity.this);
						messageBll.updateSenderName(String.valueOf(senderid),
								personal.getName());
					}
					sendername = personal.getName();
					TextView imageTopText1 = (TextView) findViewById(R.id.imageTopText1);
					if (sendername.length() > 10) {
						imageTopText1.setText(sendername.substring(0, 10)
								+ "...");
					} else {
						imageTopText1.setText(sendername);
					}
				} catch (Exception ex) {

				}
			}
		}
	};

	/**
	 * "1" while the screen is visible. onPause sets "2" so the poller skips its fetches, and
	 * onResume sets it back.
	 */
	private String loadType = "1";
	/**
	 * Milliseconds the poller sleeps between checks for new rows.
	 */
	private long sleepmill = 2000;
	/**
	 * Volatile so the poller thread sees the write from onDestroy. The loop then exits after its
	 * current sleep.
	 */
	private volatile boolean chatDestroyed = false;

	// 获取对方的用户信息
	private void getUserInfo(final Activity context) {
		// Worker thread that loads the partner's profile and posts it as arg1 9. It downloads
		// their avatar when the cache has nothing under senderHeadUrl and the profile carries an
		// image path.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ContactBll contactbll = new ContactBll(context);
					PersonalInfoDomain personal = contactbll.getPersonalInfo(
							String.valueOf(senderid), access_token);
					if (personal != null) {
						Message message = handlerGetInfo.obtainMessage();
						message.arg1 = 9;
						message.obj = personal;
						handlerGetInfo.sendMessage(message);
						if (personal.getImgPath() != null
								&& !personal.getImgPath().equals("")) {
							ImagesBll imgbll = new ImagesBll(context);
							ImagesDomain imgDomain = imgbll
									.getImageByDB(senderHeadUrl);
							if (imgDomain == null) {
								downloadHeadUrl(personal.getImgPath());
							}
						}
					}
				} catch (Exception ex) {

				}
			}
		};
		thread.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the poller's fetches and clears the open-conversation marker.
		this.loadType = "2";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		dcAndroidContext.setParam("chatuserid", "");
		BaiduStat.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		// Runs only after a pause. It republishes this conversation and cancels every pending
		// notification from the app.
		if (this.loadType.equals("2")) {
			loadType = "1";
			dcAndroidContext.setParam("chatuserid", senderid);
			try {
				NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
			} catch (Exception ex) {
			}
		}
		// When the "chatreadmsg" parameter exists, the read setting is checked again. A changed
		// value rebuilds the list from scratch with the new filter.
		Object objread = dcAndroidContext.getParam("chatreadmsg");
		if (objread != null) {
			if (objread.toString().equals("1")) {
				dcAndroidContext.setParam("chatreadmsg", "0");

			}
			// 读取聊天界面的显示类型
			Message_ReadBll mreadBll = new Message_ReadBll(this);
			Message_ReadDomain mreadDomain = mreadBll.getDataByDB(
					Integer.parseInt(String.valueOf(myUserid)), senderid);
			if (mreadDomain != null) {
				if (!msgshowType.equals(String.valueOf(mreadDomain.getRead()))) {
					msgshowType = String.valueOf(mreadDomain.getRead());
					getMenuList();
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
				}
			}
		}
		BaiduStat.onResume(this);
	}

	/**
	 * Starts the poller. It first marks this businesstype's messages as read and waits 3 s. It
	 * then fetches rows newer than lastNowCreatetime every sleepmill ms while loadType is "1",
	 * until chatDestroyed.
	 */
	private void getInfo(final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					try {
						MessageBll messagebll = new MessageBll(
								ClientMessage_ChatActivity.this);
						messagebll.setMsgReadedByBusinessType(businesstype);

						sleep(3000);
					} catch (Exception ex) {

					}
					do {
						try {
							if (loadType.equals("1")) {
								Message message = handlerGetInfo
										.obtainMessage();
								message.arg1 = 0;
								message.obj = "";
								// The local list hides the field of the same name. It is a fresh
								// list, and the field is appended to only on the main thread in
								// handlerGetInfo.
								ArrayList<HashMap<String, Object>> meumList = getMoreNowList(context);
								if (meumList.size() > 0) {
									message.arg1 = 1;
									message.obj = meumList;
									handlerGetInfo.sendMessage(message);
								}
							}
							sleep(sleepmill);

						} catch (Exception ex) {
							System.out.println("更新聊天消息出错 ："
									+ ex.getMessage());
						}
					} while (!chatDestroyed);

				} catch (Exception ex) {

				}

			}
		};
		thread.start();
	}

	// 轮询，获取新的聊天消息 时间点
	String lastNowCreatetime = "";

	/**
	 * Returns rows added after lastNowCreatetime, in the order the store returns them, and moves
	 * the cursor forward. The poller thread calls it, and the send methods also write that cursor
	 * from the main thread.
	 */
	private ArrayList<HashMap<String, Object>> getMoreNowList(Activity context) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		PushBll pushbll = new PushBll(context);
		ArrayList<MessagePushDomain> msgdomainlist = pushbll
				.getUserMessagesByBusinessType(senderid, lastNowCreatetime);
		if (msgdomainlist != null) {
			HashMap<String, Object> map;
			if (msgdomainlist.size() > 0) {
				// The last returned row's addTime becomes the new cursor, so the next poll skips
				// every row already returned.
				lastNowCreatetime = msgdomainlist
						.get(msgdomainlist.size() - 1).getAddTime();
			}
			for (int i = 0; i < msgdomainlist.size(); i++) {
				MessagePushDomain msgappdomain = msgdomainlist.get(i);

				map = new HashMap<String, Object>();
				map.put("ItemName", sendername);
				map.put("ItemMsgShowTime",
						getShowtime(msgappdomain.getCreateTime()));
				String ItemMsg = "";
				if (msgappdomain.getContent() != null) {
					ItemMsg = msgappdomain.getContent();
				}
				map.put("ItemMsg", ItemMsg);
				map.put("ItemID", msgappdomain.getId());
				map.put("ItemBusinessType", msgappdomain.getBusinessType());
				map.put("ItemCreateTime", msgappdomain.getCreateTime());
				map.put("ItemReceiver", msgappdomain.getReceiver());
				map.put("ItemSender", msgappdomain.getSender());
				map.put("ItemData", msgappdomain.getSenddata());

				String strDate = getDateTime(msgappdomain.getCreateTime());
				map.put("ItemMsgDateTime", strDate);

				// Polled rows never show a date header, whatever their day.
				map.put("isShow", "0");
				map.put("status", msgappdomain.getStatus());
				// 播放状态
				map.put("ItemPlay", "0");
				// 待发送类型 1 文本 2 图片 3 语音
				map.put("sendtype", msgappdomain.getSendType());
				map.put("sendusertype", "1");// 1为朋友 2为我
				if (msgappdomain.getSender() == myUserid) {
					map.put("sendusertype", "2");
					map.put("ItemName", myName);
				}
				map.put("msglinkurl", msgappdomain.getMsglinkurl());
				tempList.add(map);
			}
		}

		return tempList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back is consumed and routed through goBackMain. Every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackMain();
			handled = true;
		}
		return handled;
	}

	/**
	 * Leaves the chat. Playback stops, everything from this sender is marked read, a return flag
	 * is set for other screens, and the stack is cleared back to home before finishing.
	 */
	protected void goBackMain() {
		stopplayVoice();
		try {
			MessageBll messagebll = new MessageBll(this);
			messagebll.setMsgReadedByBusinessType(sendername, senderid);
		} catch (Exception ex) {
			System.out.println("更新全部为已读消息出错 ：" + ex.getMessage());
		}

		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		dcAndroidContext.setParam("backservice", "1");
		dcAndroidContext.setParam("chatuserid", "");
		CompleteQuit.getInstance().clearActivityBackHome();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the poller loop. The marker is cleared again in case the screen ends without
		// goBackMain.
		chatDestroyed = true;
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		dcAndroidContext.setParam("chatuserid", "");
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	private final OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			onListItemClick((ListView) parent, v, position, id);
		}
	};

	/**
	 * Subtracts the pull-to-refresh header rows from the position and checks the bounds. No action
	 * follows, and row actions come from the per-view listeners in bindMessage.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		int headerCount = l.getHeaderViewsCount();
		int position_new = position - headerCount;
		if (position_new >= meumList.size() || position_new < 0)
			return;
	}

	// 聊天内容 下拉刷新！
	PullToRefreshListView mList;

	public void onRefrshComplete() {

		mList.onRefreshComplete();
	}

	public void dorefrush() {
		getMoreHistory(this);
	}

	/**
	 * Page size for both the first load and each pull-down page.
	 */
	Integer rowNum = 10;
	/**
	 * addTime of the oldest row loaded, used as the cursor for the next older page. It is ""
	 * before any load.
	 */
	String lastCreatetime = "";

	private void getMoreHistory(final Activity context) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The message starts as failure (arg1 0) and is always sent at the end, so the
				// refresh spinner always stops even after an exception.
				Message message = handlerGetMoreHistory.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {
					PushBll pushbll = new PushBll(context);
					ArrayList<MessagePushDomain> historymsgdomainlist = pushbll
							.getUserMessagesByBusinessType(msgshowType,
									senderid, rowNum.intValue(), lastCreatetime);
					if (historymsgdomainlist != null) {

						// An empty page means nothing older is left. arg1 2 shows the "all loaded"
						// toast.
						if (historymsgdomainlist.size() == 0) {
							message.arg1 = 2;
						} else {
							ArrayList<HashMap<String, Object>> meumList_temp = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map;
							if (historymsgdomainlist.size() > 0) {
								lastCreatetime = historymsgdomainlist
										.get(historymsgdomainlist.size() - 1)
										.getAddTime();
							}
							// Rows are built oldest first, like getMenuList. Rows from this page
							// never carry a status other than the stored one.
							for (int i = historymsgdomainlist.size() - 1; i >= 0; i--) {
								MessagePushDomain msgappdomain = historymsgdomainlist
										.get(i);

								map = new HashMap<String, Object>();
								map.put("ItemName", sendername);

								map.put("isShow", "0");
								map.put("ItemMsgDateTime",
										getDateTime(msgappdomain
												.getCreateTime()));
								map.put("ItemMsgShowTime",
										getShowtime(msgappdomain
												.getCreateTime()));
								String ItemMsg = "";
								if (msgappdomain.getContent() != null) {
									ItemMsg = msgappdomain.getContent();
								}
								map.put("ItemMsg", ItemMsg);
								map.put("ItemCreateTime",
										msgappdomain.getCreateTime());
								map.put("ItemReceiver",
										msgappdomain.getReceiver());
								map.put("ItemBusinessType",
										msgappdomain.getBusinessType());
								map.put("ItemSender", msgappdomain.getSender());
								map.put("ItemData", msgappdomain.getSenddata());
								map.put("ItemID", msgappdomain.getId());
								map.put("status", msgappdomain.getStatus());
								map.put("ItemPlay", "0");
								map.put("sendtype", msgappdomain.getSendType());
								map.put("sendusertype", "1");// 1为朋友 2为我
								if (msgappdomain.getSender() == myUserid) {
									map.put("sendusertype", "2");
									map.put("ItemName", myName);
								}
								map.put("msglinkurl",
										msgappdomain.getMsglinkurl());
								meumList_temp.add(map);
							}

							// The merged list is the new older page followed by the current rows.
							// It is built off the main thread and swapped in by the handler.
							for (int i = 0; i < meumList.size(); i++) {
								meumList_temp.add(meumList.get(i));
							}
							String showtime = "";
							// isShow is recomputed across the whole merged list, because the
							// page's last row and the old first row may share a day. The old first
							// row then flips to "0".
							for (int i = 0; i < meumList_temp.size(); i++) {
								String strDate = meumList_temp.get(i)
										.get("ItemMsgDateTime").toString();
								if (showtime.equals(strDate)) {
									meumList_temp.get(i).put("isShow", "0");
								} else {
									showtime = strDate;
									meumList_temp.get(i).put("isShow", "1");
								}
							}

							message.arg1 = 1;
							message.obj = meumList_temp;
						}
					}
				} catch (Exception ex) {
					System.out.println("获取更多历史消息出错 ：" + ex.getMessage());
				}
				handlerGetMoreHistory.sendMessage(message);
			}
		};
		thread.start();
	}

	final Handler handlerGetMoreHistory = new Handler() {
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			// The refresh indicator is completed before the result is checked, on every outcome.
			onRefrshComplete();
			if (result == 0) {
				Toast.makeText(ClientMessage_ChatActivity.this, "加载失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
			}
			if (result == 2) {
				Toast.makeText(ClientMessage_ChatActivity.this, "已加载全部消息！",
						Toast.LENGTH_SHORT).show();
			}
			if (result == 1) {
				ArrayList<HashMap<String, Object>> meumList_temp = (ArrayList<HashMap<String, Object>>) msg.obj;

				int oldcount = meumList.size();
				int newcount = meumList_temp.size();
				// The field now points at the merged list, and the adapter is given that list.
				meumList = meumList_temp;
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();

				// index is the number of rows added. Selecting near it keeps the previous top row
				// in view: 10 added rows select position 9, and 1 added row selects position 1.
				int index = newcount - oldcount;
				if (index > 0) {
					if (index > 1) {
						mList.setSelection(index - 1);
					} else {
						mList.setSelection(index);
					}
				}

			}
		}
	};

	// 选择对象 在meuList的下标
	private int selindex = -1;

	// 删除信息
	protected void delMessage(final long msgid) {
		// The key fields are read from the selindex row before it is removed. The row leaves the
		// screen at once, and the store is updated on a thread. selindex -1 makes get throw, which
		// shows the failure toast.
		try {
			HashMap<String, Object> map = meumList.get(selindex);
			final long receiver = Long.parseLong(map.get("ItemReceiver")
					.toString());
			final long sender = Long.parseLong(map.get("ItemSender")
					.toString());
			final String createtime = map.get("ItemCreateTime").toString();
			// Unsent rows carry ItemID 0 from getChatInfoTo, and that id is passed to the store
			// unchanged.
			meumList.remove(selindex);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						MessageBll messagebll = new MessageBll(
								ClientMessage_ChatActivity.this);
						messagebll.delMessagePushByID(msgid, receiver, sender,
								createtime);
					} catch (Exception ex) {
						System.out.println("删除信息出错：" + ex.getMessage());
					}
				}
			};
			thread.start();
		} catch (Exception ex) {
			Toast.makeText(this, "删除失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}

	// 分享帖子！
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		// Opens the system share chooser. This file only calls it with a null image, so the intent
		// is always text/plain.
		Intent intent = new Intent(Intent.ACTION_SEND);
		// When imgPath names a file that does not exist, no MIME type and no stream are set.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	// 收藏信息
	protected void addCallect(long msgid) {
		// A message id that is already collected is refused. Otherwise the stored message is
		// re-read and copied field by field into a collect record stamped with the current time.
		try {
			Message_CollectBll msgcollbll = new Message_CollectBll(this);
			int cou = msgcollbll.getCountByMsgID(Long.toString(msgid));
			// The count is keyed only on the message id, which is why the menu hides collect for
			// unsaved rows with id 0.
			if (cou > 0) {
				Toast.makeText(this, "已收藏过，不可以再次收藏", Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> map = meumList.get(selindex);
				long receiver = Long.parseLong(map.get("ItemReceiver")
						.toString());
				long sender = Long
						.parseLong(map.get("ItemSender").toString());
				String createtime = map.get("ItemCreateTime").toString();

				PushBll pushbll = new PushBll(this);
				MessagePushDomain msgdomain = pushbll
						.getUserMessagesByID(msgid, receiver, sender,
								createtime);
				if (msgdomain != null) {
					// Non-lenient format for the collection time, for example "yyyy-MM-dd
					// HH:mm:ss". If the stored message is not found, nothing is added and no toast
					// appears.
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					df.setLenient(false);
					String stradddate = df
							.format(Calendar.getInstance().getTime());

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
		} catch (Exception ex) {
			Toast.makeText(this, "收藏失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}

	// 显示菜单
	public void showAppMenuDialog(long id, String name, String msg,
			String sendtype, String status, String createtime) {
		// The key listener returns false, so Back still dismisses the dialog normally.
		AppMenuDialog dialogout = new AppMenuDialog(this, id, name, msg,
				sendtype, status, createtime);
		dialogout.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					event.getRepeatCount();
				}
				return false;
			}
		});
		dialogout.show();
	}

	// 菜单
	private class AppMenuDialog extends AlertDialog {
		/**
		 * Values captured from the tapped row when the dialog is built. The actions use them
		 * rather than reading meumList again, except the delete, collect and save actions, which
		 * go through selindex.
		 */
		private long id = 0;
		private String name = "";
		private String msg = "";
		private String sendtype = "";
		private String status = "";
		private String createtime = "";
		Context context;

		public AppMenuDialog(Context context, long id, String name, String msg,
				String sendtype, String status, String createtime) {
			// The dialog's look comes from the maindialog_app_menu style, and its content from
			// dialog_appinfo_menu in onCreate.
			super(context, R.style.maindialog_app_menu); // 样式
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

		private TextView text_app_menu; // 名称
		private RadioButton rbtn_app_menu_copy, rbtn_app_menu_zf,
				rbtn_app_menu_sc, rbtn_app_menu_del, rbtn_app_menu_bc,
				rbtn_app_menu_cf;
		private LinearLayout linearLayout_app_menu_sc,
				linearLayout_app_menu_fz, linearLayout_app_menu_zf,
				linearLayout_app_menu_bc, linearLayout_app_menu_cf;

		/**
		 * Chooses which actions appear. Delete is always shown.
		 */
		private void initView() {

			text_app_menu = (TextView) findViewById(R.id.text_app_menu);
			text_app_menu.setText(name);

			rbtn_app_menu_copy = (RadioButton) findViewById(R.id.rbtn_app_menu_copy);
			rbtn_app_menu_zf = (RadioButton) findViewById(R.id.rbtn_app_menu_zf);
			rbtn_app_menu_sc = (RadioButton) findViewById(R.id.rbtn_app_menu_sc);
			rbtn_app_menu_del = (RadioButton) findViewById(R.id.rbtn_app_menu_del);
			rbtn_app_menu_bc = (RadioButton) findViewById(R.id.rbtn_app_menu_bc);

			rbtn_app_menu_cf = (RadioButton) findViewById(R.id.rbtn_app_menu_cf);

			linearLayout_app_menu_sc = (LinearLayout) findViewById(R.id.linearLayout_app_menu_sc);
			linearLayout_app_menu_fz = (LinearLayout) findViewById(R.id.linearLayout_app_menu_fz);
			linearLayout_app_menu_zf = (LinearLayout) findViewById(R.id.linearLayout_app_menu_zf);
			linearLayout_app_menu_bc = (LinearLayout) findViewById(R.id.linearLayout_app_menu_bc);
			linearLayout_app_menu_cf = (LinearLayout) findViewById(R.id.linearLayout_app_menu_cf);

			setButtonClickListener();
			// Resend appears only for failed rows (status "2").
			linearLayout_app_menu_cf.setVisibility(View.GONE);
			if (status.equals("2")) {
				linearLayout_app_menu_cf.setVisibility(View.VISIBLE);
			}
			linearLayout_app_menu_sc.setVisibility(View.VISIBLE);
			linearLayout_app_menu_fz.setVisibility(View.VISIBLE);
			linearLayout_app_menu_zf.setVisibility(View.VISIBLE);
			linearLayout_app_menu_bc.setVisibility(View.GONE);
			// Collect is hidden for rows without a stored id. Optimistic rows use id 0.
			if (id < 1) {
				linearLayout_app_menu_sc.setVisibility(View.GONE);
			}
			// Copy and forward apply only to text. Types 2 to 6 hide both, and only images (type
			// 2) get save-to-album. A failed image row with id 0 therefore shows resend, save and
			// delete.
			if (sendtype.equals("2")) {
				linearLayout_app_menu_fz.setVisibility(View.GONE);
				linearLayout_app_menu_zf.setVisibility(View.GONE);
				linearLayout_app_menu_bc.setVisibility(View.VISIBLE);
			}
			if (sendtype.equals("3")) {
				linearLayout_app_menu_fz.setVisibility(View.GONE);
				linearLayout_app_menu_zf.setVisibility(View.GONE);

			}
			if (sendtype.equals("5")) {
				linearLayout_app_menu_fz.setVisibility(View.GONE);
				linearLayout_app_menu_zf.setVisibility(View.GONE);

			}
			if (sendtype.equals("4")) {
				linearLayout_app_menu_fz.setVisibility(View.GONE);
				linearLayout_app_menu_zf.setVisibility(View.GONE);

			}

			if (sendtype.equals("6")) {
				linearLayout_app_menu_fz.setVisibility(View.GONE);
				linearLayout_app_menu_zf.setVisibility(View.GONE);
			}
		}

		// 按钮的点击事件监听器
		private void setButtonClickListener() {

			// Each action dismisses the dialog when done.
			rbtn_app_menu_copy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					// Copies the row's raw ItemMsg. For non-text types that would be tagged or
					// path text, which is one reason copy is hidden for them.
					ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(msg);

					Toast.makeText(ClientMessage_ChatActivity.this, "已复制",
							Toast.LENGTH_SHORT).show();
					dismiss();
				}
			});

			rbtn_app_menu_zf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					// Forward shares the message as plain text, with the row's name as the
					// subject.
					shareMsg(getString(R.string.app_name), name, msg, null);
					dismiss();
				}
			});

			rbtn_app_menu_sc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					addCallect(id);
					dismiss();
				}
			});

			rbtn_app_menu_del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					delMessage(id);
					dismiss();
				}
			});
			rbtn_app_menu_bc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					// Save-to-album goes through savepic, which checks that selindex still points
					// at this message id.
					if (savepic(id)) {
						Toast.makeText(ClientMessage_ChatActivity.this,
								"成功保存到相册下", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ClientMessage_ChatActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}
					dismiss();
				}
			});

			rbtn_app_menu_cf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					// Resend needs a network. It reloads the stored message, with us as sender and
					// the partner as receiver, then rebuilds the wire body for its type, since
					// rows keep only a shortened form.
					if (!AndroidUtil.isHasNetWork(context)) {
						Toast.makeText(ClientMessage_ChatActivity.this,
								"请先连接网络!", Toast.LENGTH_SHORT).show();
					} else {
						MessageBll messagebll = new MessageBll(
								ClientMessage_ChatActivity.this);
						// senderid and myUserid are passed in this order for an outgoing message.
						MessagePushDomain msgdomian = messagebll
								.getUserMessagesByID(id, senderid,
										myUserid, createtime);
						if (msgdomian != null) {
							try {
								String msg = msgdomian.getContent();
								// Images are re-sent from the stored bytes, wrapped in picture
								// tags like sendMsgImg.
								if (msgdomian.getSendType().equals("2")) {
									msg = "<picture_zhxy>"
											+ Base64.encodeToString(
													msgdomian.getSenddata(),
													Base64.DEFAULT)
											+ "</picture_zhxy>";
								}
								// Voice content is "path卍duration". The file is read again, and
								// the duration defaults to 1 when it cannot be parsed.
								if (msgdomian.getSendType().equals("3")) {
									int time = 1;
									String filepath = "";
									try {
										filepath = msgdomian.getContent()
												.split("卍")[0];
										// The duration is parsed as a long, then converted to int
										// through its string form.
										long time1 = Long.parseLong(msgdomian
												.getContent().split("卍")[1]);
										time = Integer.parseInt(String
												.valueOf(time1));
									} catch (Exception ex) {
									}
									byte[] data = ImageUtil
											.GetDataByFile(filepath);
									msg = "<voice_zhxy>"
											+ Base64.encodeToString(data,
													Base64.DEFAULT)
											+ "</voice_zhxy><voice_time_zhxy>"
											+ String.valueOf(time)
											+ "</voice_time_zhxy>";
								}
								if (msgdomian.getSendType().equals("5")) {
									// 视频重发
									String filepath = msgdomian.getContent();
									byte[] data = ImageUtil
											.GetDataByFile(filepath);
									msg = "<video_zhxy>"
											+ Base64.encodeToString(data,
													Base64.DEFAULT)
											+ "</video_zhxy>";
								}
								// Web links are re-sent with an empty picture tag, filled with the
								// stored image bytes when there are any.
								if (msgdomian.getSendType().equals("6")) {
									// 重发网页链接 图片链接 （可能不存在）
									msg = msgdomian.getContent()
											+ "<weblink_pic_zhxy>"
											+ "</weblink_pic_zhxy>";
									if (msgdomian.getSenddata() != null) {
										msg = msgdomian.getContent()
												+ "<weblink_pic_zhxy>"
												+ Base64.encodeToString(
														msgdomian.getSenddata(),
														Base64.DEFAULT)
												+ "</weblink_pic_zhxy>";
									}
								}
								// 设定为正在发送状态
								Message message = handlerSendMsg
										.obtainMessage();
								// arg1 3 turns the row back to sending (status "0") before the
								// retry starts.
								message.arg1 = 3;
								message.obj = createtime;
								handlerSendMsg.sendMessage(message);

								// Resending reuses the stored chatid, so the status checks in
								// reSendMsg match the original message.
								reSendMsg(ClientMessage_ChatActivity.this, msg,
										createtime, msgdomian.getSendType(),
										msgdomian.getChatid(), msgdomian.getMsglinkurl());
							} catch (Exception ex) {
								Toast.makeText(ClientMessage_ChatActivity.this,
										"重发失败，请稍后重试!", Toast.LENGTH_SHORT)
										.show();
								ex.printStackTrace();
							}
						}
						dismiss();
					}
				}
			});
		}
	}

	// 得到某人对的头像信息！
	private void downloadHeadUrl(String strHeadUrl) {
		// Fetches an avatar asynchronously and stores it in the image cache under its URL. A null
		// bitmap throws inside the try and is only printed.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadDrawable(strHeadUrl, "0",
				new ImageUrlCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl,
							String appId) {
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value 100 has no effect on the
							// bytes.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100,
									baos);
							ImagesDomain imgdomain = new ImagesDomain();
							imgdomain.setImgdata(baos.toByteArray());
							imgdomain.setImgPath(imageUrl);
							ImagesBll imgbll = new ImagesBll(
									ClientMessage_ChatActivity.this);
							imgbll.addData(imgdomain);
						} catch (Exception ex) {
							System.out.print(ex.getMessage());
						}
					}
				});
	}

	class PageChange implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Exactly one dot is selected, and its index matches the visible emoji page.
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}

	}

	// dot image
	private ImageView dotsItem(int position) {
		// Each dot gets its page index as its view id.
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	// init viewPager
	private void initViewPager() {
		// Builds one grid page per chunk of columns × rows faces. Every page gets the input box,
		// so tapping a face edits the text being typed.
		int pagesize = ExpressionUtil.getPagerCount(staticFacesList.size(),
				columns, rows);
		for (int i = 0; i < pagesize; i++) {

			views.add(ExpressionUtil.viewPagerItem(this, i, staticFacesList,
					columns, rows, input));

			/** 表情下的小点点 */
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			// Dots are 16 × 16 px, added in page order, so dot i belongs to page i.
			mDotsLayout.addView(dotsItem(i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// Selects the first dot. This assumes at least one page was created.
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	// 添加其他功能的界面
	public void initAdd() {
		// The four extras buttons share the activity's onClick.
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_pic.setOnClickListener(this);
		tv_camera.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_location.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Request codes tie each launch to onActivityResult: IMGCODE 1 for the gallery, PHOTOCODE
		// 2 for the camera, 100 for video and 101 for location.
		switch (v.getId()) {
		// 图片
		case R.id.tv_pic:
			// Opens the gallery on external images. The result is a content Uri, resolved to a
			// file path later.
			Intent in = new Intent();
			in.setAction(Intent.ACTION_PICK);
			in.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(in, IMGCODE);

			break;
		// 相机
		case R.id.tv_camera:
			// The camera writes to a fixed file in IMGPATH, so the folder is created first. The
			// PHOTOCODE branch reads and then deletes that file.
			File file = new File(IMGPATH);
			if (!file.exists()) {
				file.mkdirs();
			}

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

			// "output" is the MediaStore output-Uri extra, which tells the camera app where to
			// save the full-size image.
			intent.putExtra("output",
					Uri.fromFile(new File(IMGPATH, IMAGE_FILE_NAME)));

			startActivityForResult(intent, PHOTOCODE);
			break;
		// 视频
		case R.id.tv_video:
			Intent intentvideo = new Intent(this,
					ClientMessage_ChatSendVideoActivity.class);
			startActivityForResult(intentvideo, 100);
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
			break;
		// 经纬度
		case R.id.tv_location:
			Intent intentlocation = new Intent(this,
					ClientMessage_ChatSendLocationActivity.class);
			startActivityForResult(intentlocation, 101);
			break;
		// 发送框
		case R.id.input_sms:
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);
			}
			break;
		// 发送信息
		case R.id.send_sms:
			String content = input.getText().toString();
			// Blank input is ignored here, so sendMsgText's own empty check is never reached from
			// this button.
			if (!TextUtils.isEmpty(content)) {
				sendMsgText(content);
			}
			break;
		// 提醒设定
		case R.id.chat_set:
			Intent toset = new Intent(this, MessageChatReadSetActivity.class);
			// The receiver id is narrowed to int for the settings screen.
			toset.putExtra("receiver", (int) myUserid);
			toset.putExtra("sender", senderid);
			startActivity(toset);
			break;
		// 添加其他功能
		case R.id.image_add:
			// The extras panel toggles, and the emoji panel is always closed first.
			hideSoftInputView();
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (chat_add_container.getVisibility() == View.GONE) {
				chat_add_container.setVisibility(View.VISIBLE);
			} else {
				chat_add_container.setVisibility(View.GONE);
			}

			break;
		// 发送表情
		case R.id.image_face:
			// The emoji panel toggles and the bar is forced back to text mode. The keyboard is
			// hidden but the input still gets focus.
			hideSoftInputView();// 隐藏软件盘
			if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);
			}
			if (chat_face_container.getVisibility() == View.GONE) {
				chat_face_container.setVisibility(View.VISIBLE);
			} else {
				chat_face_container.setVisibility(View.GONE);
			}

			input.requestFocus();

			btn_chat_voice.setVisibility(View.VISIBLE);
			input.setVisibility(View.VISIBLE);
			btn_chat_keyboard.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			btn_speak.setVisibility(View.GONE);
			break;
		// Voice mode swaps the text box for the hold-to-talk button and closes both panels and the
		// keyboard.
		case R.id.btn_chat_voice:
			chat_add_container.setVisibility(View.GONE);
			chat_face_container.setVisibility(View.GONE);
			btn_chat_voice.setVisibility(View.GONE);
			btn_chat_keyboard.setVisibility(View.VISIBLE);
			btn_speak.setVisibility(View.VISIBLE);
			send.setVisibility(View.GONE);
			input.setVisibility(View.GONE);
			hideSoftInputView();
			break;
		// Back to text mode. The send button stays hidden until the TextWatcher sees text.
		case R.id.btn_chat_keyboard:
			input.requestFocus();

			btn_chat_voice.setVisibility(View.VISIBLE);
			input.setVisibility(View.VISIBLE);
			btn_chat_keyboard.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			btn_speak.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the keyboard unless the window's soft input mode is exactly STATE_HIDDEN, and only
	 * when some view has focus.
	 */
	public void hideSoftInputView() {

		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));

		// Compares the whole softInputMode value, so a mode that combines STATE_HIDDEN with adjust
		// flags does not match.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}

	}

	/**
	 * Request codes compared in onActivityResult. The video and location codes are the literals
	 * 100 and 101.
	 */
	private int IMGCODE = 1;
	private int PHOTOCODE = 2;
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment.
	 */
	public static final String IMGPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/zhxy/picture/";
	private static final String IMAGE_FILE_NAME = "photoImage.jpeg";

	/**
	 * 生成本人发送的聊天消息项 msgtype 1 文字 2 图片 3语音
	 * 
	 * @param msgtype
	 * @param message
	 * @return
	 */
	private HashMap<String, Object> getChatInfoTo(String createTime,
			String message, String msgtype, byte[] data) {
		// Builds the row for a message we send, before the store has it. ItemID is 0 and status
		// "0". createTime is the key the send handlers use to find the row again.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemName", myName);
		map.put("ItemMsgShowTime", getShowtime(createTime));
		map.put("ItemMsg", message);
		// ItemID 0 marks an unsaved row. The menu hides collect for it.
		map.put("ItemID", 0);

		String strDate = getDateTime(createTime);
		map.put("ItemMsgDateTime", strDate);
		map.put("ItemCreateTime", createTime);
		map.put("ItemReceiver", senderid);
		map.put("ItemSender", myUserid);
		map.put("ItemData", data);

		map.put("isShow", "1");
		// The date header is suppressed when the last row is on the same MM-dd day.
		if (meumList.size() > 0) {
			try {
				if (strDate.equals(meumList.get(meumList.size() - 1).get(
						"ItemMsgDateTime"))) {
					map.put("isShow", "0");
				}
			} catch (Exception exT) {

			}
		}

		map.put("sendtype", msgtype);
		// 播放状态
		map.put("ItemPlay", "0");
		// 发送的状态 0正在发送 1 发送成功 2发送失败
		map.put("status", "0");
		map.put("sendusertype", "2");
		// The link captured here comes from strMsglinkurl as it is at call time. The share flow
		// sets it and clears it later.
		map.put("msglinkurl", strMsglinkurl);
		return map;
	}

	/**
	 * 发送信息！
	 * 
	 * @param content
	 */
	void sendMsgText(String content) {
		// Sends a text message. The row is added and the box cleared right away, and delivery
		// happens on sendMsg's thread.
		if ("".equals(content)) {
			Toast.makeText(this, "请输入内容!", Toast.LENGTH_SHORT).show();

		} else {

			String createTime = DcDateUtils.getCurrentTimeAsString();

			// On an empty conversation the paging cursor is the send time, so a later pull-down
			// looks for rows older than this one.
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}

			HashMap<String, Object> map = getChatInfoTo(createTime, content,
					"1", null);
			meumList.add(map);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			// Clearing the text fires the TextWatcher, which puts the voice toggle back.
			input.setText("");

			if (meumList.size() > 0) {

				mList.setSelection(meumList.size());
			}
			// The poll cursor moves to the send time, so the poller fetches only rows added after
			// this message.
			lastNowCreatetime = createTime;
			sendMsg(this, "1", content, "", null, createTime, strMsglinkurl);
		}
	}

	/**
	 * Updates a row's status by its create time: arg1 1 sets "1", 2 sets "2" and shows a toast, 3
	 * sets back to "0". arg1 0 does nothing.
	 */
	final Handler handlerSendMsg = new Handler() {
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			if (result == 1) {

				// The search runs from the end and stops at the first match, so the newest row
				// with that create time wins.
				for (int i = meumList.size() - 1; i >= 0; i--) {
					if (meumList.get(i).get("ItemCreateTime")
							.equals(msg.obj.toString())) {
						meumList.get(i).put("status", "1");
						break;
					}
				}
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();
			}
			if (result == 2) {
				for (int i = meumList.size() - 1; i >= 0; i--) {
					if (meumList.get(i).get("ItemCreateTime")
							.equals(msg.obj.toString())) {
						meumList.get(i).put("status", "2");
						break;
					}
				}
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();
				Toast.makeText(ClientMessage_ChatActivity.this, "发送失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
			}
			if (result == 3) {
				for (int i = meumList.size() - 1; i >= 0; i--) {
					if (meumList.get(i).get("ItemCreateTime")
							.equals(msg.obj.toString())) {
						meumList.get(i).put("status", "0");
						break;
					}
				}
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 发送！
	 */
	private void sendMsg(final Activity context, final String sendtype,
			final String msginfo, final String filepath,
			final byte[] senddata, final String createTime,
			final String msglinkurl) {

		// Sends on a worker thread. XmppUtil returns a chatid, which starts reSendMsg's
		// confirmation watch. The message is then stored with its status, and the result is posted
		// to handlerSendMsg.
		Thread thread = new Thread() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				Message message = handlerSendMsg.obtainMessage();
				message.arg1 = 0;
				message.obj = createTime;
				// When sending throws, no chatid comes back, so the create time is stored as the
				// chatid.
				String chatid = createTime;
				String status = "";
				try {
					XMPPConnection _Connection = XmppConnectionManager
							.getInstance().getConnection();
					// A successful send sets the row's status to "1" on screen while "0" is
					// stored. reSendMsg later confirms or fails it from the stored status.
					chatid = XmppUtil.sendMessage(_Connection, msginfo,
							senderAccount, createTime, sendtype,
							msglinkurl);
					message.arg1 = 1;
					status = "0";
					reSendMsg(context, msginfo, createTime, sendtype, chatid, msglinkurl);
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("zhxychat", "发送消息出错 ：" + ex.getMessage());
					status = "2";
					message.arg1 = 2;
					// With a network present, a send failure asks for an XMPP re-login through the
					// "chatrelogin" parameter. Without a network, only the failure is recorded.
					if (AndroidUtil.isHasNetWork(context)) {
						DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
						dcAndroidContext.setParam("chatrelogin", "1");
					}
				}
				// The message is stored whether or not the send worked, with status "0" or "2".
				MessageBll messagebll = new MessageBll(
						ClientMessage_ChatActivity.this);
				messagebll.addSendMsg(createTime, sendtype, msginfo, filepath,
						senddata, sendername, sendername, senderid,
						senderHeadUrl, status, chatid, strMsglinkurl);

				handlerSendMsg.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * 不停的检测 是否收到反馈 没有 就继续发送 最大四次
	 * 
	 * @param context
	 * @param msginfo
	 * @param createTime
	 * @param sendtype
	 * @param chatid
	 */
	@SuppressWarnings("deprecation")
	private void reSendMsg(final Activity context, final String msginfo,
			final String createTime, final String sendtype, final String chatid,
			final String msglinkurl) {
		// Confirms delivery of chatid. Every 5 s it reads the stored status, and "1" ends the
		// watch with success. Checks 1 to 3 resend the message. At check 4 there is one reconnect
		// round, and after that the message is marked failed.
		Thread thread = new Thread() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				MessageBll messagebll = new MessageBll(
						ClientMessage_ChatActivity.this);
				int reCon = 1;
				// Setting i to 100 ends the loop. Setting i to 1 restarts the count, so after the
				// loop increment the second round checks at 2, 3 and 4. With no confirmation, the
				// first round takes about 20 s before the reconnect.
				for (int i = 1; i <= 4; i++) {
					try {
						sleep(5000);
					} catch (Exception ex) {
					}
					// Stored statuses are looked up by the partner's account and the chatid.
					if (messagebll.getStatusByChatID(
							Long.parseLong(senderAccount), chatid).equals("1")) {
						i = 100;
						Message message = handlerSendMsg.obtainMessage();
						message.arg1 = 1;
						message.obj = createTime;
						handlerSendMsg.sendMessage(message);
					} else {
						if (i >= 4) {

							// 重新连接服务器后再重发一轮
							if (reCon < 2) {
								// Entered once, because reCon goes to 2 after the first reconnect.
								// The re-login request matches the one sendMsg makes on failure.
								Log.e("zhxychat", "重连服务器：" + chatid);

								DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
								dcAndroidContext.setParam("chatrelogin", "1");
								// Waits 5 s, then checks the connection once a second up to 10
								// times. 100 marks success.
								int linkcount = 0;
								try {
									sleep(5000);

									// 等待连接恢复
									while (linkcount < 10) {
										// An exception in the wait or the check leaves linkcount
										// below 100, which leads to the final status check.
										sleep(1000);
										XMPPConnection connection = XmppConnectionManager
												.getInstance().getConnection();
										if (connection.isConnected()) {
											linkcount = 100;
										} else {
											linkcount++;
										}
									}
								} catch (Exception exError) {

								}
								if (linkcount == 100) {
									Log.e("zhxychat", "重连后重发消息：" + chatid);
									try {

										org.jivesoftware.smack.XMPPConnection _Connection = XmppConnectionManager
												.getInstance().getConnection();
										XmppUtil.reSendMessage(_Connection,
												msginfo, senderAccount,
												createTime, sendtype,
												msglinkurl, chatid);
									} catch (Exception ex) {
										ex.printStackTrace();
										Log.e("zhxychat",
												"重连后重发发送消息出错 ："
														+ ex.getMessage());
									}
									// After resending on the restored connection, the count
									// restarts for a second round of checks.
									i = 1;
									reCon++;
								} else {
									// The connection never came back. The final status decides
									// success, or marks the stored row and the screen row as
									// failed.
									Log.e("zhxychat", "重连等待失败,终止发送：" + chatid);
									i = 100;
									Message message = handlerSendMsg
											.obtainMessage();
									if (messagebll
											.getStatusByChatID(
													Long.parseLong(senderAccount),
													chatid).equals("1")) {
										message.arg1 = 1;
									} else {
										message.arg1 = 2;
										// Writes status "2" for this chatid so a reload shows the
										// failure as well.
										messagebll.updateMsgReadedByChatid(
												Long.parseLong(senderAccount),
												"2", chatid);
									}
									message.obj = createTime;
									handlerSendMsg.sendMessage(message);
								}
							} else {
								// 不重发，直接失败 设置消息为失败
								Message message = handlerSendMsg
										.obtainMessage();
								// After the second round, a last check decides the outcome and the
								// watch ends.
								if (messagebll.getStatusByChatID(
										Long.parseLong(senderAccount), chatid)
										.equals("1")) {
									message.arg1 = 1;
								} else {
									message.arg1 = 2;
									messagebll.updateMsgReadedByChatid(
											Long.parseLong(senderAccount), "2",
											chatid);
								}
								message.obj = createTime;
								handlerSendMsg.sendMessage(message);
								i = 100;
							}

						} else {
							// Checks 1 to 3 resend under the same chatid. A send error is only
							// logged, and the next check still follows.
							Log.e("zhxychat", "重发消息：" + chatid);
							try {
								org.jivesoftware.smack.XMPPConnection _Connection = XmppConnectionManager
										.getInstance().getConnection();
								XmppUtil.reSendMessage(_Connection, msginfo,
										senderAccount, createTime, sendtype,
										msglinkurl, chatid);
							} catch (Exception ex) {
								ex.printStackTrace();
								Log.e("zhxychat", "重发发送消息出错 ：" + ex.getMessage());
							}
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 发送图片！
	 * 
	 * @param content
	 */
	void sendMsgImg(String content, String filepath, long time, byte[] data,
			String type, String msglinkurl) {
		// Sends a Base64 image (type "2") or voice clip (type "3"). The wire body wraps the
		// content in tags, and the row keeps a shorter form.
		if ("".equals(content)) {
			Toast.makeText(this, "请选择图片!", Toast.LENGTH_SHORT).show();
			return;

		} else {
			String content_msg = content;
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			// An image row keeps the Base64 text itself, while the wire body adds the picture tags
			// around it.
			String msg = "<picture_zhxy>" + content + "</picture_zhxy>";
			// A 2500 ms voice clip gives the body
			// "<voice_zhxy>…</voice_zhxy><voice_time_zhxy>2500</voice_time_zhxy>" and the row text
			// "path卍2500".
			if (type.equals("3")) {
				msg = "<voice_zhxy>" + content + "</voice_zhxy>"
						+ "<voice_time_zhxy>" + String.valueOf(time)
						+ "</voice_time_zhxy>";
				// This row text is also passed to sendMsg as filepath, so it is stored with the
				// message and read back on resend and playback.
				content_msg = filepath + "卍" + String.valueOf(time);

			}
			HashMap<String, Object> map = getChatInfoTo(createTime,
					content_msg, type, data);
			meumList.add(map);

			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (meumList.size() > 0) {
				mList.setSelection(meumList.size());
			}
			lastNowCreatetime = createTime;
			sendMsg(this, type, msg, content_msg, data, createTime, msglinkurl);
		}
	}

	void sendMsgVideo(String content, String filepath, byte[] data, String type) {
		// The wire body carries the Base64 video, while the row and the store keep only the local
		// path. The video tap opens the player from that path.
		if ("".equals(content)) {
			Toast.makeText(this, "请选择视频!", Toast.LENGTH_SHORT).show();
			return;

		} else {
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			// Video bodies carry the whole file Base64-encoded. The bytes are also kept in
			// ItemData.
			String msg = "<video_zhxy>" + content + "</video_zhxy>";
			String content_msg = filepath;

			HashMap<String, Object> map = getChatInfoTo(createTime,
					content_msg, type, data);
			meumList.add(map);

			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (meumList.size() > 0) {
				mList.setSelection(meumList.size());
			}
			lastNowCreatetime = createTime;
			sendMsg(this, type, msg, content_msg, data, createTime, strMsglinkurl);
		}
	}

	void sendMsgLocation(String content, String filepath,
			String locationaddress, byte[] data, String type) {
		// Empty content is refused.
		if ("".equals(content)) {
			Toast.makeText(this, "请选择视频!", Toast.LENGTH_SHORT).show();
			return;

		} else {
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			// The body nests the address tag inside the location tag, followed by the Base64 map
			// image. The row keeps this same text, which the own-location tap handler parses.
			String msg = "<location_zhxy>" + "<locationaddress_zhxy>"
					+ locationaddress + "</locationaddress_zhxy>" + content
					+ "</location_zhxy>";
			String content_msg = msg;

			HashMap<String, Object> map = getChatInfoTo(createTime,
					content_msg, type, data);
			meumList.add(map);

			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (meumList.size() > 0) {
				mList.setSelection(meumList.size());
			}
			lastNowCreatetime = createTime;
			sendMsg(this, type, msg, content_msg, data, createTime, strMsglinkurl);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers do nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == IMGCODE) {
				// The gallery result is processed off the main thread. The finished bytes go to
				// handlerSendImageMsg, which sends on the UI thread.
				final Uri uri = data.getData();
				final Bundle extras = data.getExtras();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						// The content Uri is resolved to a file path through the DATA column. The
						// image is scaled down, rotated upright from its EXIF angle, and
						// compressed to bytes.
						if (uri != null) {
							getContentResolver();
							try {

								String[] proj = { MediaStore.Images.Media.DATA };
								// Any failure in the query or image steps is only printed, and
								// nothing is sent.
								Cursor cursor = managedQuery(uri, proj, null,
										null, null);

								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								String path = cursor.getString(column_index);
								Bitmap bitmap1 = ImageUtil
										.compressImageFromFile(path);
								// A non-zero EXIF angle means the image is stored rotated.
								// Rotating by it shows the image upright.
								int jiaodu = ImageUtil.getExifOrientation(path);
								if (jiaodu != 0) {
									bitmap1 = ImageUtil.rotateBitmap(bitmap1,
											jiaodu);
								}
								byte[] imgbtye = ImageUtil
										.getStrByCompressImage(bitmap1);
								bitmap1.recycle();
								Message message = handlerSendImageMsg
										.obtainMessage();
								message.what = 1;
								message.obj = imgbtye;
								handlerSendImageMsg.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// Without a Uri, the "data" bitmap in the extras is used when present.
							if (extras != null) {

								Bitmap bundlermap = extras.getParcelable("data");
								if (bundlermap != null) {
									byte[] imgbtye = ImageUtil
											.getStrByCompressImage(bundlermap);
									bundlermap.recycle();

									Message message = handlerSendImageMsg
											.obtainMessage();
									message.what = 1;
									message.obj = imgbtye;
									handlerSendImageMsg.sendMessage(message);
								}
							}
						}
					}
				}, "imagepost");
				thread.start();
			}
			// 调用照相机返回图像
			else if (requestCode == PHOTOCODE) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The camera result is read from the fixed capture file, processed like a
						// gallery image, and the file is then deleted.
						Bitmap bitmap1 = ImageUtil.compressImageFromFile(IMGPATH
								+ IMAGE_FILE_NAME);
						int jiaodu = ImageUtil.getExifOrientation(IMGPATH
								+ IMAGE_FILE_NAME);
						if (jiaodu != 0) {
							bitmap1 = ImageUtil.rotateBitmap(bitmap1, jiaodu);
						}
						byte[] imgbtye = ImageUtil
								.getStrByCompressImage(bitmap1);
						bitmap1.recycle();

						// The capture file is removed so the next photo never reads an old image.
						File file = new File(IMGPATH, IMAGE_FILE_NAME);
						if (file.exists()) {
							file.getAbsoluteFile().delete();
						}

						Message message = handlerSendImageMsg.obtainMessage();
						message.what = 1;
						message.obj = imgbtye;
						handlerSendImageMsg.sendMessage(message);
					}
				}, "imagepost");
				thread.start();
			} else if (requestCode == 100) {
				// The video screen returns the recorded file path in "videopath".
				String videopath = data.getStringExtra("videopath");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = videopath;
				handlerSendVideoMsg.sendMessage(msg);
			} else if (requestCode == 101) {
				// Location results arrive as extras and are copied into the Message bundle,
				// because several values are needed.
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("path", data.getStringExtra("path"));
				msg.getData().putString("name", data.getStringExtra("name"));
				msg.getData().putString("address",
						data.getStringExtra("address"));
				// Missing latitude or longitude defaults to 0.
				msg.getData().putDouble("latitude",
						data.getDoubleExtra("latitude", 0)); // 纬度
				msg.getData().putDouble("longitude",
						data.getDoubleExtra("longitude", 0));
				handlerSendLocationMsg.sendMessage(msg);

			}
		}
	}

	Handler handlerSendImageMsg = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 is the only case handled, and the image paths here and the share flow both
			// use it.
			if (msg.what == 1) {
				// The link is copied when the message is handled, because the share flow clears
				// the field once its queued messages are done.
				String strMsglinkurl_temp = strMsglinkurl;
				byte[] imgbtye = (byte[]) msg.obj;
				String imgstrpath = "";
				try {
					imgstrpath = Base64.encodeToString(imgbtye, Base64.DEFAULT);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// An encode failure leaves "", which sendMsgImg refuses with a toast.
				sendMsgImg(imgstrpath, "", 0, imgbtye, "2", strMsglinkurl_temp);
			}
		}
	};

	Handler handlerSendVideoMsg = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String path = msg.obj.toString();

				// A missing file means the recording was lost. The user is told to record again.
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(ClientMessage_ChatActivity.this,
							"发送异常,请重新录制", Toast.LENGTH_SHORT).show();
					return;
				}
				// The whole video is read into memory and Base64-encoded for the body.
				byte[] data = ImageUtil.GetDataByFile(path);
				String basevideo = Base64.encodeToString(data, Base64.DEFAULT); // 进行Base64编码

				sendMsgVideo(basevideo, path, data, "5");
			}
		}
	};

	Handler handlerSendLocationMsg = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Values copied from the location picker's result in onActivityResult.
				String path = msg.getData().getString("path");
				String name = msg.getData().getString("name");
				String address = msg.getData().getString("address");
				double latitude = msg.getData().getDouble("latitude");
				double longitude = msg.getData().getDouble("longitude");

				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(ClientMessage_ChatActivity.this,
							"发送异常,请重新定位", Toast.LENGTH_SHORT).show();
					return;
				}
				// The map snapshot at path is compressed with the location-specific routine before
				// encoding.
				Bitmap bitmap1 = ImageUtil.compressImageFromFile(path);

				String basevideo = Base64.encodeToString(
						ImageUtil.getStrByCompressImageforlocation(bitmap1),
						Base64.DEFAULT); // 进行Base64编码
				// Builds "name<>address<>lat,lng", or "name<>lat,lng" when there is no address.
				// Name A, address B and 1.5, 2.5 give "A<>B<>1.5,2.5".
				String locationname = "";
				if (address != null && !address.equals("")) {
					locationname += name + "<>" + address;
				} else {
					locationname += name;
				}
				// The doubles are turned into strings with Java's default formatting.
				locationname += "<>" + latitude + "," + longitude; // 经纬度

				String locationpicnname = "<locationaddress_zhxy>"
						+ locationname + "</locationaddress_zhxy>" + basevideo;
				// The stored bytes are the tagged name plus the Base64 image, in the platform
				// default charset.
				byte[] data = locationpicnname.getBytes();
				sendMsgLocation(basevideo, path, locationname, data, "4");
			}
		}
	};

	/**
	 * Saves to the gallery through MediaStore. If that throws, it writes a full-quality JPEG under
	 * /sdcard/zhxy/picture/ instead.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap)
			throws IOException {
		try {
			// The description passed to MediaStore is an empty string.
			MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap,
					bitName, "");
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback path is a literal. It is not built from IMGPATH.
			File file = new File("/sdcard/zhxy/picture/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File("/sdcard/zhxy/picture/" + bitName + ".jpeg");
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Saves the image of the selindex row, but only when that row still has message id id.
	 * Otherwise it returns false.
	 */
	public boolean savepic(long id) {
		HashMap<String, Object> map = meumList.get(selindex);
		// Both ids are compared as strings, so id 0 matches any unsaved row with ItemID 0.
		if (map.get("ItemID").toString().equals(id + "")) {
			Bitmap bitmap = ImageUtil.stringtoBitmap((byte[]) map
					.get("ItemData"));
			Date date = new Date(System.currentTimeMillis());
			try {
				// The file name is the app name followed by year, month, day, hour, minute and
				// second, with no padding. Month 3, day 7 at 09:05:02 appends "37952" after the
				// year.
				saveMyBitmap(getString(R.string.app_name) + (date.getYear() + 1900)
						+ (date.getMonth() + 1) + date.getDate()
						+ date.getHours() + date.getMinutes()
						+ date.getSeconds(), bitmap);
				bitmap.recycle();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private void sendShareInfo(final Activity context, final String strShareJson) {
		// A non-cancelable progress dialog covers the share. handlerOP dismisses it with what 1 or
		// 2.
		ProgressDialogUtil.show(context, "正在发送...", false);
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
					JSONObject object = new JSONObject(strShareJson);
					// The share's link is stored in strMsglinkurl before any send message is
					// queued, so every message created for this share carries it.
					strMsglinkurl = new ShareJson().getMsglinkurl(strShareJson);

					// 文字
					String strMsgType = object.getString("type");
					// Type "1" sends the "message" text through handlerOP what 0.
					if (strMsgType.equals("1")) {
						Message message = handlerOP.obtainMessage();
						message.what = 0;
						message.obj = object.getString("message");
						handlerOP.sendMessage(message);
						sleep(100);
					}

					// Type "2" holds image paths separated by ";". Each path is processed like a
					// gallery image and queued as its own image message, 100 ms apart.
					if (strMsgType.equals("2")) {
						String[] strImg = object.getString("images")
								.split(";");
						for (int i = 0; i < strImg.length; i++) {
							Bitmap bitmap1 = ImageUtil
									.compressImageFromFile(strImg[i]);
							int jiaodu = ImageUtil
									.getExifOrientation(strImg[i]);
							if (jiaodu != 0) {
								bitmap1 = ImageUtil.rotateBitmap(bitmap1,
										jiaodu);
							}
							byte[] imgbtye = ImageUtil
									.getStrByCompressImage(bitmap1);
							bitmap1.recycle();

							Message message = handlerSendImageMsg
									.obtainMessage();
							message.what = 1;
							message.obj = imgbtye;
							handlerSendImageMsg.sendMessage(message);
							sleep(100);
						}
					}
					// Type "3" hands the whole JSON to handlerOP what 6, which builds the web-link
					// message on the main thread.
					if (strMsgType.equals("3")) {
						Message message = handlerOP.obtainMessage();
						message.what = 6;
						message.obj = strShareJson;
						handlerOP.sendMessage(message);
						sleep(300);
					}

					// Dismisses the dialog once every send has been queued.
					Message message = handlerOP.obtainMessage();
					message.what = 1;
					handlerOP.sendMessage(message);
					sleep(1000);

					// Clears the shared link after a further second, so later messages do not
					// carry it.
					message = handlerOP.obtainMessage();
					message.what = 9;
					handlerOP.sendMessage(message);

				} catch (Exception ex) {
					// Any parse or image failure dismisses the dialog, clears the link and shows
					// the share-failed toast.
					Message message = handlerOP.obtainMessage();
					message.what = 2;
					handlerOP.sendMessage(message);
				}
			}
		};
		thread.start();
	}

	/**
	 * Runs the share steps on the main thread. what 0 sends text, 1 dismisses the dialog, 2
	 * reports failure, 6 sends a web link and 9 clears the link.
	 */
	final Handler handlerOP = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 发送文字
				sendMsgText(msg.obj.toString());
			}

			if (msg.what == 1) {
				ProgressDialogUtil.dismiss();
			}

			if (msg.what == 2) {
				strMsglinkurl = "";
				ProgressDialogUtil.dismiss();
				Toast.makeText(ClientMessage_ChatActivity.this, "分享失败，请重试!",
						Toast.LENGTH_SHORT).show();
			}
			// 网页类型
			if (msg.what == 6) {
				// The link is copied before the message is built, because the field may be cleared
				// by a later what 9.
				String strMsglinkurl_temp = strMsglinkurl;
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String strWebUrl = object.getString("weburl");
					// title
					String strTitle = strWebUrl;
					// When the share has no "message", the URL is used as the title.
					if (!object.isNull("message")) {
						strTitle = object.getString("message");
					}
					byte[] imgbtye = null;
					String strImgBase64 = "";
					// The optional "images" entry is a single file path. It is used only when the
					// file exists, processed like a gallery image, and Base64-encoded for the
					// body.
					if (!object.isNull("images")) {
						File fileImg = new File(object.getString("images"));
						if (fileImg.exists()) {
							Bitmap bitmap1 = ImageUtil
									.compressImageFromFile(object
											.getString("images"));
							int jiaodu = ImageUtil.getExifOrientation(object
									.getString("images"));
							if (jiaodu != 0) {
								bitmap1 = ImageUtil.rotateBitmap(bitmap1,
										jiaodu);
							}
							imgbtye = ImageUtil.getStrByCompressImage(bitmap1);
							bitmap1.recycle();
							try {
								strImgBase64 = Base64.encodeToString(imgbtye,
										Base64.DEFAULT);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
					// The paging cursor on an empty conversation follows the same rule as
					// sendMsgText.
					String createTime = DcDateUtils.getCurrentTimeAsString();
					if (meumList.size() == 0) {
						lastCreatetime = createTime;
					}

					// The wire body includes the picture tag with the Base64 image.
					String strMsg = "<weblink_url_zhxy>" + strWebUrl
							+ "</weblink_url_zhxy>" + "<weblink_title_zhxy>"
							+ strTitle + "</weblink_title_zhxy>"
							+ "<weblink_pic_zhxy>" + strImgBase64
							+ "</weblink_pic_zhxy>";
					// The row and the stored text leave out the picture. The image bytes travel
					// separately as ItemData, and resend adds them back.
					String strMsgdb = "<weblink_url_zhxy>" + strWebUrl
							+ "</weblink_url_zhxy>" + "<weblink_title_zhxy>"
							+ strTitle + "</weblink_title_zhxy>";
					HashMap<String, Object> map = getChatInfoTo(createTime,
							strMsgdb, "6", imgbtye);
					meumList.add(map);
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();

					if (chat_face_container.getVisibility() == View.VISIBLE) {
						chat_face_container.setVisibility(View.GONE);
					}
					if (meumList.size() > 0) {
						mList.setSelection(meumList.size());
					}
					lastNowCreatetime = createTime;
					// The stored-text version goes in as filepath and the image bytes as senddata.
					sendMsg(ClientMessage_ChatActivity.this, "6", strMsg, strMsgdb,
							imgbtye, createTime, strMsglinkurl_temp);
				} catch (Exception ex) {

				}
			}

			// Clears the link once the share has finished queuing its messages.
			if (msg.what == 9) {
				strMsglinkurl = "";
			}
		}

	};
}
