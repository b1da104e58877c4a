/*
 * Runs a group chat screen. Messages for one group are read from a local store into meumList, a
 * list of row maps that MessageGroupChatAdapter draws. The user can send text, emoji,
 * held-to-record voice clips, gallery or camera pictures, video, location, and content shared in
 * from other apps. Each send first appends a pending row; a worker thread then joins the XMPP
 * room, sends the body, stores the message with its status and starts reSendMsg, whose timed
 * checks and retries report back through handlerSendMsg. Two cursors tie the loaders together:
 * lastCreatetime marks the oldest loaded row for pull-down paging, and lastNowCreatetime marks the
 * newest for the two-second poll that getInfo starts. Background threads hand their results to
 * Handlers created on the main thread, and only those Handlers change the adapter and the views.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.adapter.FaceVPAdapter;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.adapter.MessageGroupChatAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MessageBll;
import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.bll.Message_GroupBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.domain.Message_GroupDomain;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.share.ShareJson;
import com.dranovan.zhxydywx.smack.XmppUtil;
import com.dranovan.zhxydywx.ssqActivity.SsqWebPageActivity;
import com.dranovan.zhxydywx.util.ExpressionUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

/**
 * Owns every view of the chat screen and also acts as the click listener for the input bar, the
 * panel toggles and the attachment entries, which are routed by view id in onClick.
 */
public class ClientMessage_GroupChatActivity extends Activity implements OnClickListener {

	/**
	 * Static, so code holding only the class can post to it; each onCreate replaces it with a
	 * handler bound to the newest instance. A message with what 1 and a "position" int adds an
	 * @-mention of that row's sender to the input box.
	 */
	public static Handler handler;

	String groupname = "";
	String groupid = "";
	String access_token = "";
	/**
	 * The signed-in user's identity id, read from the application params. It is not the addressee
	 * of a message: rows whose sender equals this value are marked as the user's own (sendusertype
	 * "2"), and it is the user name used to join the room.
	 */
	private long receiver = 0;
	private String myName = "";

	private TextView send;
	private EditText input;
	PullToRefreshListView lv;
	MessageGroupChatAdapter saMenuItem;
	/**
	 * Backing rows for the adapter. Keys used: sendtype "1" text, "2" picture, "3" voice, "4"
	 * location, "5" video, "6" web link; status "0" pending, "1" sent, "2" failed; ItemPlay "1"
	 * while a clip plays; isShow "1" on the first row of each MM-dd day.
	 */
	ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();


	private LinearLayout mDotsLayout;
	private LinearLayout chat_face_container;
	private LinearLayout chat_add_container;

	private ImageView image_face;
	private ImageView image_add;
	private LayoutInflater inflater;
	private TextView tv_pic;
	private TextView tv_camera;
	private TextView tv_video;
	private TextView tv_location;
	// 表情列数
	private int columns = 6;
	// 表情行数
	private int rows = 4;
	// 表情集合
	private List<String> staticFacesList;
	// 表情页的集合
	private List<View> views = new ArrayList<View>();

	RelativeLayout chat_main;

	private ViewPager mViewPager;
	private String strMsglinkurl = "";

	MultiUserChat muc = null;
	/**
	 * Period in milliseconds of the amplitude poll that animates the record icon, and the delay
	 * before the record overlay is shown again.
	 */
	private static final int POLL_INTERVAL = 300;

	private Button btn_chat_keyboard;
	private Button btn_chat_voice;
	private Button btn_speak;

	private RelativeLayout layout_record;
	private TextView tv_voice_tips;
	private ImageView iv_record;

	private String mFileName = null;

	private Handler mHandler = new Handler();

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	private String LOG_TAG = "zhxy_chat_voice";
	/**
	 * Template path; onCreate replaces the "userid" segment with the MD5 of the identity id, so
	 * recordings and saved incoming clips for each account go to a separate folder.
	 */
	private String VOICE_PATH = "/sdcard/zhxy/MicroMsg/userid/.voiceRecord/";

	private Vibrator mVibrator01;

	/**
	 * True from an accepted ACTION_DOWN on the speak button until its ACTION_UP; it keeps a second
	 * press from starting another recorder and lets ACTION_UP ignore touches that never started
	 * one.
	 */
	private boolean isrecord = false;

	/**
	 * Setup order matters: identity params are read first because VOICE_PATH and the own-message
	 * check need receiver. initViews must run before bindMessage, whose touch listener uses the
	 * panel containers. inflater and the face list must be ready before initViewPager builds the
	 * emoji pages.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));

		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		CompleteQuit.getInstance().addActivity(this);

		// The identityId param must parse as a long; otherwise Long.parseLong throws
		// NumberFormatException and the activity fails to create.
		receiver = Long.parseLong(dcAndroidContext.getParam("identityId")
				.toString());
		// replaceAll treats "userid" as a regex, which here is a plain literal, and swaps it for
		// the hex digest of the numeric id.
		VOICE_PATH = VOICE_PATH.replaceAll("userid", MD5Generator
				.generateMD5(String.valueOf(receiver)));

		access_token = dcAndroidContext.getParam("access_token").toString();
		myName = dcAndroidContext.getParam("name").toString();

		Bundle bundelBrower = this.getIntent().getExtras();

		if (bundelBrower != null) {
			if (bundelBrower.containsKey("groupid")) {
				try {
					groupid = bundelBrower.getString("groupid");
				} catch (Exception e1) {
				}
			}

			if (bundelBrower.containsKey("groupname")) {
				groupname = bundelBrower.getString("groupname");
			}

		}


		
		// Handles only what 1. Its position is an index into meumList, so the row must still exist
		// when the message arrives.
		handler = new Handler() {  
	          @Override  
	          public void handleMessage(Message msg) {  
	              switch (msg.what) {  
	              case 1:  
	                  int position =msg.getData().getInt("position");
	                  String name = meumList.get(position).get("ItemName").toString();
	                  // Appends "@name " after the current text. For example, input "hi" and
	                  // sender name "Li" give "hi@Li ", with a trailing space that separates the
	                  // mention from what follows.
	                  input.setText(input.getText().toString()+"@"+name+" ");
	      			CharSequence text = input.getText();
				// An EditText's text is normally Spannable; setting the selection to the length
				// puts the caret after the new mention.
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
				input.requestFocus();
	                  break;  
	              }  
	          }  
	  };  
	  
		UserGroupBll usergroupbll = new UserGroupBll(this);
		// The name from the extras is always replaced by the one UserGroupBll stores for type 5
		// and this group id, and that name is shown in the title.
		groupname = usergroupbll.getNameByTypeAndId(5, String.valueOf(groupid));

		// chatuserid holds this group id only while the screen is in front: onPause, goBackMain
		// and onDestroy clear it, and onResume sets it again.
		dcAndroidContext.setParam("chatuserid", groupid);
		initViews();

		TextView imageTopText1 = (TextView) this.findViewById(R.id.imageTopText1);
		imageTopText1.setText(groupname);

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				goBackMain();
			}
		});

		RelativeLayout btnRelgroupmember = (RelativeLayout) this.findViewById(R.id.btnRelgroupmember);
		btnRelgroupmember.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				Intent toset = new Intent(ClientMessage_GroupChatActivity.this,ClientMainAddSetActivity.class);
				toset.putExtra("groupid", groupid);
				toset.putExtra("type", 2);
				startActivity(toset);
			}
		});
		
		View rawListView = findViewById(android.R.id.list);
		lv = (PullToRefreshListView) rawListView;
		// Only pulling from the top is enabled, and it loads an older page of history; the pull-up
		// callback below is left empty.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getMoreHistory(ClientMessage_GroupChatActivity.this);
			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			}
		});

		// getMenuList fills meumList before bindMessage builds the adapter over that same list and
		// scrolls to its end.
		getMenuList();
		bindMessage();

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		staticFacesList = ExpressionUtil.initStaticFaces(this);
		initViewPager();
		initAdd();

		// 连接加入群聊天
		joinRoom(String.valueOf(receiver), "123456", String.valueOf(groupid));
		// Starts the two-second database poll for new rows; it stops only when onDestroy sets
		// pollStopped.
		getInfo(this);

		chat_main = (RelativeLayout) this.findViewById(R.id.chat_main);
		// The root view taller than chat_main by more than 100 px is read as the soft keyboard
		// being open. For example, root 1920 and chat_main 1100 give 820, so the list jumps to its
		// last row to keep the newest message visible above the keyboard.
		chat_main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int heightDiff = chat_main.getRootView().getHeight()
								- chat_main.getHeight();
						if (heightDiff > 100
								&& meumList.size() > 0) { // 说明键盘是弹出状态
							 lv.setSelection(meumList.size());
						}
					}
				});
		
		 Intent intent_from = getIntent();
		 // When another app shares plain text to this screen, EXTRA_TEXT is parsed as share JSON
		 // by sendShareInfo. A parse or send error is swallowed here and reported by that method's
		 // own handler.
		 if(Intent.ACTION_SEND.equals(intent_from.getAction()))
		 {
			 if("text/plain".equals(intent_from.getType()))
			 {
		 		try {
		 			 String strShareJson = intent_from.getStringExtra(Intent.EXTRA_TEXT);
		 			 sendShareInfo(this,strShareJson);
		 		} catch (Exception e) {
				}  	
				 
			 }
		 }
		
		

	}

	/**
	 * Joins the multi-user room off the main thread, because linkRoom does network I/O. The
	 * resulting muc is stored for reSendMsg; sendMsg links the room again on each send. A failure
	 * is only printed, so muc can stay null.
	 */
	public void joinRoom(final String username, final String roompwd,
			final String roomname) {
		// 聊天链接
		Thread thread = new Thread() {
			public void run() {
				try {
					muc = XmppConnectionManager.getInstance().linkRoom(username,
							roompwd, roomname);
				} catch (Exception e) {
					System.out.println("更新聊天消息出错 ：" + e.getMessage());
				}

			}
		};
		thread.start();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Looks up the input bar views and wires them to this activity's onClick. The face pager
		// gets a PageChange listener so the dot strip follows the page.
		image_face = (ImageView) findViewById(R.id.image_face);
		image_add = (ImageView) findViewById(R.id.image_add);
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		chat_add_container = (LinearLayout) findViewById(R.id.chat_add_container);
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
		// Nonempty text shows the send button and hides both the voice and keyboard toggles. When
		// the text is cleared, the voice toggle comes back only if it is not already visible,
		// which leaves voice mode untouched when input is hidden.
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					send.setVisibility(View.VISIBLE);
					btn_chat_keyboard.setVisibility(View.GONE);
					btn_chat_voice.setVisibility(View.GONE);
				} else {
					if (btn_chat_voice.getVisibility() != View.VISIBLE) {
						btn_chat_voice.setVisibility(View.VISIBLE);
						send.setVisibility(View.GONE);
						btn_chat_keyboard.setVisibility(View.GONE);
					}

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

		initVoiceView();

	}

	/**
	 * Hold-to-talk: pressing the speak button starts a recording, sliding up switches to cancel,
	 * and releasing either sends the clip or discards it.
	 */
	private void initVoiceView() {
		layout_record = (RelativeLayout) findViewById(R.id.layout_record);
		tv_voice_tips = (TextView) findViewById(R.id.tv_voice_tips);
		iv_record = (ImageView) findViewById(R.id.iv_record);

		// The listener keeps its own timing fields: beforeTime is when the current recording
		// started, and afterTime is when it was released.
		btn_speak.setOnTouchListener(new View.OnTouchListener() {
			long afterTime;
			long beforeTime = 0;
			int timeDistance;
			private float erent_y = 0;
			private long FLING_MIN_DISTANCE = 150;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// event.getY is relative to the button, so it goes negative above it. Dragging
				// more than 150 px up, e.g. Y = -200, shows the cancel tip. ACTION_UP later
				// compares the tip text to decide whether to send, so the tip string doubles as
				// the cancel flag.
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
						// Debounce: a new recording starts only if none has started before or the
						// last one began more than 500 ms ago; quicker presses are ignored.
						if (beforeTime == 0
								|| (System.currentTimeMillis() - beforeTime) > 500L) {
							isrecord = true;
							beforeTime = System.currentTimeMillis();

							try {
								v.setPressed(true);
								layout_record.setVisibility(View.VISIBLE);
								tv_voice_tips
										.setText(getString(R.string.voice_up_tips));
								mHandler.postDelayed(new Runnable() {
									public void run() {
										layout_record
												.setVisibility(View.VISIBLE);
									}
								}, POLL_INTERVAL);

							} catch (Exception e) {
							}

							// A non-empty return starts the amplitude poll. An empty one shows an
							// error, clears isrecord and hides the overlay.
							String strfalg = startVoice();
							if (!strfalg.equals("")) {
								mHandler.postDelayed(mPollTask, POLL_INTERVAL);

							} else {
								// 错误
								Toast.makeText(ClientMessage_GroupChatActivity.this,
										"录制失败，请稍后重试!", Toast.LENGTH_SHORT)
										.show();
								isrecord = false;
								layout_record.setVisibility(View.INVISIBLE);
								mHandler.removeCallbacks(mSleepTask);
							}

						}

					}
					break;
				case MotionEvent.ACTION_UP:
					if (isrecord) {
						isrecord = false;
						afterTime = System.currentTimeMillis();
						System.out.println(timeDistance + "声音录制时间");
						v.setPressed(false);
						layout_record.setVisibility(View.INVISIBLE);
						mHandler.removeCallbacks(mSleepTask);
						mHandler.removeCallbacks(mPollTask);
						// 设置图片
						iv_record.setImageResource(R.drawable.chat_icon_voice1);
						// The recorded file is deleted at the end unless it was handed to
						// sendMsgImg, so canceled, too short or failed clips leave no file behind.
						boolean isdelvoice = true;
						String strfalg = stopVoice();
						// "1" means the recorder stopped cleanly. With the cancel tip still shown,
						// nothing is sent and the file is removed below.
						if (strfalg.equals("1")) {
							if (tv_voice_tips
									.getText()
									.toString()
									.equals(getString(R.string.voice_cancel_tips))) {

							} else {
								// The whole clip is read and Base64-encoded, because the voice
								// message carries the audio inline in its body.
								byte[] data = ImageUtil.GetDataByFile(mFileName);
								String voiceFile = Base64.encodeToString(data,Base64.DEFAULT);
								if ("".equals(mFileName)) {
									Toast.makeText(ClientMessage_GroupChatActivity.this,"不能为空",Toast.LENGTH_SHORT).show();

								} else {
									try {

										// Clips shorter than one second are rejected. For example,
										// a press at t and a release at t + 800 ms give 800 <
										// 1000, so the user gets a toast and the file is deleted.
										if ((afterTime - beforeTime) < 1000) {
											Toast.makeText(getApplicationContext(), "录音时间太短！", Toast.LENGTH_SHORT).show();
										} else {
											isdelvoice = false;
											// Sends as type "3" with the Base64 audio as content,
											// the local path, and the duration in milliseconds.
											sendMsgImg(voiceFile, mFileName,afterTime - beforeTime, null,"3", "");
										}
									} catch (Exception e1) {

									}


									closeInput();

								}

							}
						} else {
							// A failed stop while cancel was chosen stays silent; otherwise the
							// user is told the recording failed.
							if (!tv_voice_tips
									.getText()
									.toString()
									.equals(getString(R.string.voice_cancel_tips))) {
								Toast.makeText(ClientMessage_GroupChatActivity.this,
										"录制失败，请稍后重试!", Toast.LENGTH_SHORT)
										.show();
							}

							isrecord = false;
						}
						if (isdelvoice) {
							try {
								File file = new File(mFileName);
								file.delete();
							} catch (Exception e1) {
							}

						}

						
					}
					break;

				}
				// Returning false leaves the event to the button's own handling, which is why the
				// pressed state is also set by hand above.
				return false;
			}

		});

	}

	/**
	 * Returns the millisecond timestamp used as the file name, e.g. VOICE_PATH +
	 * "1700000000000.amr". A missing SD card or folder is only logged. MediaRecorder needs its
	 * calls in this order: source, output format, output file, encoder, prepare, start. A failure
	 * releases the recorder and sets it to null.
	 */
	private String startVoice() {
		String dir = "";
		try {
			dir = String.valueOf(System.currentTimeMillis());
			mFileName = VOICE_PATH + dir + ".amr";
			System.out.println(mFileName);
			String state = android.os.Environment.getExternalStorageState();
			if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Log.i(LOG_TAG, "SD Card is not mounted,It is  " + state + ".");
			}
			File directory = new File(mFileName).getParentFile();
			if (!directory.exists() && !directory.mkdirs()) {
				Log.i(LOG_TAG, "Path to file could not be created");
			}

			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

			try {
				mRecorder.prepare();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
			}
			mRecorder.start();
		} catch (Exception ex) {
			try {
				mRecorder.release();
				mRecorder = null;
			} catch (Exception ex2) {
				mRecorder = null;
			}
			Log.e(LOG_TAG, "录制错误:" + ex.getMessage());
		}

		return dir;
	}

	/**
	 * Hides the keyboard for whichever view has focus; without a focused view there is no window
	 * token, so nothing happens.
	 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Returns "1" on a clean stop and "" on failure; mRecorder is null afterwards in both cases.
	 * MediaRecorder.stop throws when no valid data was captured, for instance right after start,
	 * and that case goes through the release path.
	 */
	private String stopVoice() {
		String strflag = "";
		try {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			strflag = "1";
		} catch (Exception ex) {
			try {
				if (mRecorder != null) {
					mRecorder.release();
				}
			} catch (Exception ex2) {
			}
			mRecorder = null;
			Log.e(LOG_TAG, "录制错误:" + ex.getMessage());
			// 错误
		}
		return strflag;
	}

	/**
	 * Reposts itself every POLL_INTERVAL until ACTION_UP removes it. The amplitude is scaled by
	 * 2700: for example, 8100 / 2700 = 3.0 selects the second icon. If mRecorder is already null,
	 * the exception is printed and the loop ends, because the repost is skipped.
	 */
	private Runnable mPollTask = new Runnable() {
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

	// 根据音量等级切换录音图标，iv_record为显示的ImageView
	private void updateDisplay(double signalEMA) {
		// While the cancel tip is shown, the cancel icon wins over any level.
		if (tv_voice_tips.getText().toString()
				.equals(getString(R.string.voice_cancel_tips))) {
			iv_record.setImageResource(R.drawable.chat_icon_voice_cancel);
		} else {
			// Casting truncates to bands of three: 0 to 2 gives icon 1, 3 to 5 icon 2, up to 12 to
			// 14 icon 5, and anything higher icon 6. For example, 32767 / 2700 ≈ 12.1 gives icon
			// 5.
			switch ((int) signalEMA) {
			case 0:
			case 1:
			case 2:
				iv_record.setImageResource(R.drawable.chat_icon_voice1);
				break;
			case 3:
			case 4:
			case 5:
				iv_record.setImageResource(R.drawable.chat_icon_voice2);
				break;
			case 6:
			case 7:
			case 8:
				iv_record.setImageResource(R.drawable.chat_icon_voice3);
				break;
			case 9:
			case 10:
			case 11:
				iv_record.setImageResource(R.drawable.chat_icon_voice4);
				break;
			case 12:
			case 13:
			case 14:
				iv_record.setImageResource(R.drawable.chat_icon_voice5);
				break;
			default:
				iv_record.setImageResource(R.drawable.chat_icon_voice6);
				break;
			}
		}
	}



	/**
	 * Stops and frees the player if one exists; on any error the reference is still dropped.
	 * goBackMain calls it so audio doesn't outlive the screen.
	 */
	private void stopplayVoice() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception exx) {
			mPlayer = null;
		}
	}
			/**
			 * Row index of the clip now playing, or -1 when none; completion resets it.
			 */
			int play_postion_old = -1;
			/**
			 * Tapping a voice row toggles playback. If a clip is playing it is stopped; tapping
			 * the same row (or with no tracked row) just clears its play flag and returns.
			 * Otherwise the old row's flag is cleared and the new clip starts. ItemPlay drives the
			 * adapter's playing indicator.
			 */
			private void playVoice(final int postion,String fileName,byte[] data)
			{
				
				try {
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
						
						if (play_postion_old == -1 || play_postion_old == postion) {
							meumList.get(postion).put("ItemPlay","0");
							saMenuItem.setData(meumList);
							saMenuItem.notifyDataSetChanged();
							play_postion_old = -1;
							return;
						}
						if (play_postion_old > 0) {
							try {
								meumList.get(play_postion_old).put("ItemPlay","0");
							} catch (Exception e1) {
							}
						}
					}
				} catch (Exception exx) {
					mPlayer = null;
					return;
				} 
				

				mPlayer = new MediaPlayer();
				try {
					// Clips received in a message may only exist as bytes in ItemData; they are
					// written under VOICE_PATH first. A missing file with no bytes cannot be
					// played, so the user sees an error.
					boolean isexistfile = FileHelper.existVoiceFile(fileName);
					if (!isexistfile) {
						//不存在则保存
						if (data == null) {
							Toast.makeText(ClientMessage_GroupChatActivity.this,"播放失败，语音内容错误!",Toast.LENGTH_SHORT).show();
							return;
						} 
						
						FileHelper.saveVoiceFile(data,fileName,VOICE_PATH);
						
					}
				
					// The row is flagged as playing before prepare, so the indicator shows at
					// once. The completion and error listeners clear it again using the captured
					// position.
					meumList.get(postion).put("ItemPlay","1");
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
					play_postion_old = postion;
					
					mPlayer.setDataSource(fileName);
					mPlayer.prepare();
					mPlayer.start();
					
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer arg0) {
							play_postion_old = -1;
							meumList.get(postion).put("ItemPlay","0");
							saMenuItem.setData(meumList);
							saMenuItem.notifyDataSetChanged();
						}
					});
					
					mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
							
							meumList.get(postion).put("ItemPlay","0");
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
	 * Page size for history: the first load and each pull-down fetch this many rows.
	 */
	Integer rowNum = 10;

	/**
	 * Paging cursor: the add time of the oldest loaded message. getGroupMessage with rowNum
	 * fetches rows before it.
	 */
	String lastCreatetime = "";
	/**
	 * Polling cursor: the add time of the newest row seen. Each local send also moves it to that
	 * message's create time.
	 */
	String lastNowCreatetime = "";

	/**
	 * Rebuilds meumList from the store and resets both cursors. Messages left in the pending state
	 * are first marked failed, since no sender thread can still finish them after a restart.
	 */
	private void getMenuList() {
		meumList.clear();
		lastCreatetime = "";
		lastNowCreatetime = "";
		HashMap<String, Object> map = new HashMap<String, Object>();
		Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
		// 将发送状态为处理中的消息更改为发送失败
		groupbll.updateMsgStatusFail(groupid);
				// An empty lastCreatetime fetches the first page. A null result leaves the list
				// empty and the cursors blank.
				ArrayList<Message_GroupDomain> historymsgdomainlist = groupbll
						.getGroupMessage(groupid,
								rowNum, lastCreatetime);
				if (historymsgdomainlist == null) {
					return;
				}
				String showtime = "";
				// The last returned row's add time becomes the paging cursor. The rows are added
				// from last to first, so the list shows them in reverse of query order.
				if (historymsgdomainlist.size() > 0) {
					lastCreatetime = historymsgdomainlist.get(
							historymsgdomainlist.size() - 1).getAddTime();
				}

				// Polling starts from the current time, so getMoreNowList only picks up rows
				// written after the screen opened.
				lastNowCreatetime = DcDateUtils.getCurrentTimeAsString();
				for (int i = historymsgdomainlist.size() - 1; i >= 0; i--) {
					Message_GroupDomain msgdomain = historymsgdomainlist.get(i);
					map = new HashMap<String, Object>();

					map.put("ItemName", msgdomain.getSendername());
					map.put("ItemHeadUrl", msgdomain.getHeadurl());
					map.put("ItemMsgShowTime",
							getShowtime(msgdomain.getCreateTime()));
					String ItemMsg = "";
					if (msgdomain.getContent() != null) {
						ItemMsg = msgdomain.getContent();
					}
					map.put("ItemMsg", ItemMsg);
					map.put("ItemID", msgdomain.getId());
					map.put("ItemAddTime", msgdomain.getAddTime());
					map.put("ItemSender", msgdomain.getSender());
					map.put("ItemData", msgdomain.getSenddata());
					String strDate = getDateTime(msgdomain.getCreateTime());
					map.put("ItemMsgDateTime", strDate);
					// A day header is shown only on the first row of each MM-dd. For example,
					// dates 03-01, 03-01, 03-02 give isShow 1, 0, 1.
					if (showtime.equals(strDate)) {
						map.put("isShow", "0");
					} else {
						showtime = strDate;
						map.put("isShow", "1");
					}

					map.put("ItemPlay","0");
					map.put("status", msgdomain.getStatus());
					map.put("sendtype", msgdomain.getSendType());
					map.put("sendusertype", "1");
					if (msgdomain.getSender() == receiver) {
						map.put("sendusertype", "2");
					}
					map.put("msglinkurl", msgdomain.getMsglinkurl());
					meumList.add(map);

				}

	}

	/**
	 * Keeps the first 14 characters as yyyyMMddHHmmss and returns HH:mm. A null, empty or
	 * 13-character value returns "", and a format error is printed and also returns "".
	 */
	private String getShowtime(String strdate) {
		String showtime = "";
		try {
			if (!TextUtils.isEmpty(strdate) && strdate.length() >= 14) {
				showtime = DcDateUtils.formatDate(strdate.substring(0, 14),
						"yyyyMMddHHmmss", "HH:mm");
			}

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return showtime;
	}

	/**
	 * Same parsing as getShowtime but yields MM-dd, which is the key used to group rows under day
	 * headers.
	 */
	private String getDateTime(String strdate) {
		String showtime = "";
		try {
			if (!TextUtils.isEmpty(strdate) && strdate.length() >= 14) {
				showtime = DcDateUtils.formatDate(strdate.substring(0, 14),
						"yyyyMMddHHmmss", "MM-dd");
			}

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return showtime;
	}

	/**
	 * Creates the adapter over meumList with the user's own avatar bytes from MyInfoBll (null if
	 * none is stored). It also builds the three row listeners that getocl, getolcl and
	 * getvideoolcl hand out.
	 */
	private void bindMessage() {
		
		byte[] myheaddata = null;
		MyInfoBll myinfobll = new MyInfoBll(this);
		MyInfoDomain mydomain = myinfobll.getInfoByDB();
		if (mydomain != null && mydomain.getIcondata() != null) {
			myheaddata = mydomain.getIcondata();
		}

		
		saMenuItem = new MessageGroupChatAdapter<HashMap<String, Object>>(
				this, meumList, myheaddata);

		lv.setAdapter(saMenuItem);

		lv.setOnItemClickListener(mOnClickListener);



		// A touch on the list closes the emoji and attachment panels and the keyboard. It returns
		// false so scrolling and item clicks still work.
		lv.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (chat_face_container.getVisibility() == View.VISIBLE) {
						chat_face_container.setVisibility(View.GONE);
					}
					if (chat_add_container.getVisibility() == View.VISIBLE) {
						chat_add_container.setVisibility(View.GONE);
					}
					hideSoftInputView();
				}
				return false;
			}
		});

		// Row taps arrive with the row index in the view tag. Avatar tags look like "index:..."
		// and other tags are the bare index. A missing or non-numeric tag ends the click at once.
		ocl = new OnClickListener() {
			public void onClick(View v) {
				int position_new = 0;
				try {
					if(v.getId() == R.id.imgFriendHead)
					{
						position_new = Integer.parseInt(v.getTag().toString().split(":")[0]);	
					}else
					{
						position_new = Integer.parseInt(v.getTag().toString());	
					}
						
				} catch (Exception e1) {
					return;
				}
				ImageView iv;
				String tag;
				String msg;
				switch (v.getId()) {
				// Tapping an avatar opens that sender's profile with the sender id and name.
				case R.id.imgFriendHead:
					Intent intent = new Intent(ClientMessage_GroupChatActivity.this,ClientContactProfileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", meumList.get(position_new).get("ItemSender").toString());
					bundle.putString("name", meumList.get(position_new).get("ItemName").toString());
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					return;
				// Text rows break out of the switch, so they reach the msglinkurl handler below
				// it.
				case R.id.item_txtfrom_my:
				case R.id.item_txtfrom:
						
					break;	
				// The failed-status icon opens the same menu as a long press; because status is
				// "2" there, that menu offers resend.
				case R.id.imgFailed:
					ClientMessage_GroupChatActivity.this.selindex = position_new;
					String ItemName = (String) meumList.get(position_new).get(
							"ItemName");
					String sendtype = (String) meumList.get(position_new).get(
							"sendtype");
					String status = (String) meumList.get(position_new).get(
							"status");
					String addtime = (String) meumList.get(position_new).get(
							"ItemAddTime");
					String chatid = (String) meumList.get(position_new).get(
							"chatid");
					showAppMenuDialog(chatid, ItemName, sendtype, status, addtime);


					return;

				// Own location bodies start with "<location_zhxy><locationaddress_zhxy>". The text
				// after both tags up to the closing address tag is split on "<>", and its last
				// part is "lat,lng". For example, "A<>B<>30.5,114.3" gives 30.5 and 114.3.
				case R.id.item_location_my:
					 msg = (String) meumList.get(position_new).get("ItemMsg");
					String namenaddnlan =  msg.substring("<location_zhxy>".length() + "<locationaddress_zhxy>".length(), msg.indexOf("</locationaddress_zhxy>"));
					String[] txt = namenaddnlan.split("<>");
					double la = Double.parseDouble(txt[txt.length - 1].split(",")[0]);
				    double lo = Double.parseDouble(txt[txt.length - 1].split(",")[1]);
				    Intent intentloca = new Intent(ClientMessage_GroupChatActivity.this,ClientMessage_ChatLocationActivity.class);
				    intentloca.putExtra("lat", la);
				    intentloca.putExtra("lng", lo);
				    intentloca.putExtra("isshowit", false);
				    startActivity(intentloca);
				    
					return;
				// Other users' location rows are split straight on "<>", taking the last part as
				// "lat,lng". This case breaks rather than returns, so it also reaches the link
				// handler after the switch.
				case R.id.item_location:
					
					String msg1 = (String) meumList.get(position_new).get("ItemMsg");
					String[] txt1 = msg1.split("<>");
					double la1 = Double.parseDouble(txt1[txt1.length - 1].split(",")[0]);
				    double lo1 = Double.parseDouble(txt1[txt1.length - 1].split(",")[1]);
					Intent intentloca1 = new Intent(ClientMessage_GroupChatActivity.this,ClientMessage_ChatLocationActivity.class);
				    intentloca1.putExtra("lat", la1);
				    intentloca1.putExtra("lng", lo1);
				    startActivity(intentloca1);
					break;
				case R.id.item_imgview_my:
				case R.id.item_imgview:

					if (v.getTag() == null) {
						return;
					}
					// Picture rows open the full image, found by group id and add time. Voice rows
					// play the clip: ItemMsg holds "path卍durationMs" and only the path is used.
					if (meumList.get(position_new).get("sendtype").toString().equals("2")) {
						String ItemAddTime = (String) meumList.get(position_new).get("ItemAddTime");
						Intent in = new Intent(ClientMessage_GroupChatActivity.this,ShowBitmapActivity.class);
						in.putExtra("type", "2");
						in.putExtra("groupid", groupid);
						in.putExtra("ItemCreateTime", ItemAddTime);
						startActivity(in);
					}else if(meumList.get(position_new).get("sendtype").toString().equals("3"))
					{
						try {
							String filename = meumList.get(position_new).get("ItemMsg").toString().split("卍")[0];
							playVoice(position_new,filename,(byte[])meumList.get(position_new).get("ItemData"));
						} catch (Exception e) {
						}
					}
					return;
				case R.id.item_progressbar_my:
				case R.id.item_progressbar:
				case R.id.item_msg:
				case R.id.item_msgmy:

					if(meumList.get(position_new).get("sendtype").toString().equals("3"))
					{
						try {
							String filename = meumList.get(position_new).get("ItemMsg").toString().split("卍")[0];
							playVoice(position_new,filename,(byte[])meumList.get(position_new).get("ItemData"));
						} catch (Exception e) {
						}
					}else if(meumList.get(position_new).get("sendtype").toString().equals("5"))
					{
						// For video rows the tag "index<>my" or "index<>friend" finds the row's
						// ImageView. For example, own row 4 gives "4<>my". The player opens only
						// while that view is GONE.
						tag = position_new + "<>";
						if (meumList.get(position_new).get("sendusertype").toString().equals("2")) {
							tag += "my";
						} else {
							tag += "friend";
						}
						iv = (ImageView) lv.findViewWithTag(tag);
						if (iv != null && iv.getVisibility() == View.GONE) {
							String videopath = meumList.get(position_new).get("ItemMsg").toString();
							Intent in = new Intent(ClientMessage_GroupChatActivity.this,ShowVideoActivity.class);
							in.putExtra("videopath", videopath);
							startActivity(in);
						}
						
					}else if(meumList.get(position_new).get("sendtype").toString().equals("1"))
					{//应用消息
						new MainAppType2Click(ClientMessage_GroupChatActivity.this).openAppMsg(meumList.get(position_new).get("msglinkurl").toString());
					}else if(meumList.get(position_new).get("sendtype").toString().equals("6"))
					{
						msg = (String) meumList.get(position_new).get("ItemMsg");
						// Web rows open only when the closing url tag comes after the opening one.
						// For example,
						// "<weblink_url_zhxy>U</weblink_url_zhxy><weblink_title_zhxy>T</weblink_title_zhxy>"
						// opens U titled T.
						if(msg.indexOf("</weblink_url_zhxy>") > msg.indexOf("<weblink_url_zhxy>"))
						{
							String strWebLink = msg.substring(msg.indexOf("<weblink_url_zhxy>") + "<weblink_url_zhxy>".length(),msg.indexOf("</weblink_url_zhxy>"));
							String strTitle = msg.substring(msg.indexOf("<weblink_title_zhxy>") + "<weblink_title_zhxy>".length(),msg.indexOf("</weblink_title_zhxy>"));
							Intent intent_web = new Intent(ClientMessage_GroupChatActivity.this,SsqWebPageActivity.class);	
							intent_web.putExtra("id", "0");
							intent_web.putExtra("weburl",strWebLink);
							intent_web.putExtra("title",strTitle);
							startActivity(intent_web);
							overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						}
					}
					return;
				default:
					return;
				}

				// 来源文字和位置消息点击后打开消息链接
				new MainAppType2Click(ClientMessage_GroupChatActivity.this).openAppMsg(meumList.get(position_new).get("msglinkurl").toString());
			}
		};
		
		// Long press on a row: the index from the tag must lie within meumList. The row is
		// recorded in selindex for the menu actions, the device vibrates, and the menu opens. It
		// returns true so no click follows the long press.
		olcl = new OnLongClickListener() {
			public boolean onLongClick(View v) {
				if (v.getTag() != null) {
					int	position_new = Integer.parseInt(v.getTag().toString());
					if (position_new < meumList.size() && position_new >= 0) {
						ClientMessage_GroupChatActivity.this.selindex = position_new;
						String ItemName = (String) meumList.get(position_new).get("ItemName");
						String sendtype = (String) meumList.get(position_new).get("sendtype");
						String status = (String) meumList.get(position_new).get("status");
						String addtime = (String) meumList.get(position_new).get("ItemAddTime");
						String chatid = (String) meumList.get(position_new).get("chatid");

						mVibrator01 = (Vibrator) getApplication()
								.getSystemService(Service.VIBRATOR_SERVICE);
						// The pattern alternates wait and vibrate: wait 100 ms, buzz 10 ms, wait
						// 100 ms, buzz 1000 ms. A repeat index of -1 plays it once.
						mVibrator01.vibrate(new long[] { 100, 10, 100, 1000 },
								-1);
						showAppMenuDialog(chatid, ItemName, sendtype, status,addtime);

					}

				}
				return true;
			}
		};
		
		
		// Same menu as olcl, but for video views whose tag is "index<>owner", so only the part
		// before "<>" is parsed.
		videoolcl = new OnLongClickListener() {
			public boolean onLongClick(View v) {

				int	position_new = Integer.parseInt(v.getTag().toString().split("<>")[0]);
				if (position_new < meumList.size() && position_new >= 0) {
					selindex = position_new;
					String ItemName = (String) meumList.get(position_new).get("ItemName");
					String sendtype = (String) meumList.get(position_new).get("sendtype");
					String status = (String) meumList.get(position_new).get("status");
					String addtime = (String) meumList.get(position_new).get("ItemAddTime");
					String chatid = (String) meumList.get(position_new).get("chatid");

					mVibrator01 = (Vibrator) getApplication()
							.getSystemService(Service.VIBRATOR_SERVICE);
					mVibrator01.vibrate(new long[] { 100, 10, 100, 1000 },
							-1);
					showAppMenuDialog(chatid, ItemName, sendtype, status,addtime);

				}
				return true;
			}
		};
		

		if (meumList.size() > 0) {

			lv.setSelection(meumList.size());
		}

	}

	/**
	 * "1" while the screen is in front, "2" after onPause. The poll loop only queries while it is
	 * "1", and onResume uses "2" to tell that it came back from a pause.
	 */
	private String loadType = "1";
	private long sleepmill = 2000;
	/**
	 * volatile so the poll thread sees onDestroy's write; the loop can still sleep up to sleepmill
	 * before it notices.
	 */
	private volatile boolean pollStopped = false;

	/**
	 * Pauses polling and clears the active chat id, so the group is no longer marked as on screen
	 * while in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		loadType = "2";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		dcAndroidContext.setParam("chatuserid", "");

		BaiduStat.onPause(this);

	}

	/**
	 * If another screen flagged this group as deleted, the activity closes. Otherwise, on return
	 * from a pause, polling resumes, the chat id is registered again and all notifications are
	 * cancelled.
	 */
	@Override
	public void onResume() {
		super.onResume();

		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();

		Object delgroup = dcAndroidContext.getParam("chatgroup_isdel");
		if (delgroup != null && delgroup.toString().equals(groupid)) {
			finish();
		} else {
			if (loadType.equals("2")) {
				loadType = "1";
				dcAndroidContext.setParam("chatuserid", groupid);
				// 取消通知
				try {
					NotificationManager nm = (NotificationManager) (getSystemService(android.content.Context.NOTIFICATION_SERVICE));
					nm.cancelAll();
				} catch (Exception ex) {
				}

			}
			BaiduStat.onResume(this);

		}

	}

	/**
	 * Worker that asks the database for rows newer than lastNowCreatetime every 2 s (sleepmill).
	 * It fetches only while loadType is "1"; onPause sets "2", so a paused screen only sleeps. The
	 * loop ends once onDestroy has run.
	 */
	private void getInfo(Activity context) {
		final Activity contextfinal = context;
		Thread thread = new Thread() {

			public void run() {
				while (!pollStopped) {
					try {

						if (loadType.equals("1")) {

							// arg1 1 carries the new rows and arg1 9 asks the screen to close. A
							// message is sent only in those cases, so an idle poll posts nothing.
							Message message = handlerGetInfo.obtainMessage();
							message.arg1 = 0;
							message.obj = "";
							// getMoreNowList also moves lastNowCreatetime forward, so the cursor
							// belongs to this thread between sends.
							ArrayList<HashMap<String, Object>> meumList = getMoreNowList(contextfinal);
							if (meumList.size() > 0) {
								message.arg1 = 1;
								message.obj = meumList;
								handlerGetInfo.sendMessage(message);
							}
							// The deletion flag is checked on every poll, so a group removed
							// elsewhere closes this screen within about two seconds even while it
							// stays in front.
							Object delgroup = ((DcAndroidContext) getApplicationContext()).getParam("chatgroup_isdel");
							if (delgroup != null && delgroup.toString().equals(groupid)) {
								message.arg1 = 9;
								handlerGetInfo.sendMessage(message);
							}

						}

						// 每2秒获取消息一次
						sleep(sleepmill);
					} catch (Exception ex) {
						System.out.println("更新聊天消息出错 ：" + ex.getMessage());
					}
				}

			}
		};
		thread.start();
	}

	/**
	 * Main-thread side of the poll. Code 1 appends the rows and scrolls to the end, code 9 tells
	 * the user they left the group and finishes, and code 8 scrolls to the last row.
	 */
	final Handler handlerGetInfo = new Handler() {
		public void handleMessage(Message msg) {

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

						lv.setSelection(meumList.size());
					}

				}

			}
			if (result == 9) {
				Toast.makeText(ClientMessage_GroupChatActivity.this, "您已经退出群组!",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			if (result == 8) {
				if (meumList.size() > 0) {

					lv.setSelection(meumList.size() - 1);
				}
			}

		}
	};

	/**
	 * Fetches rows newer than lastNowCreatetime and then moves the cursor to the last row's add
	 * time, so the next poll does not return them again. The rows are kept in query order and get
	 * isShow "0", so no day header is added for them. A null result yields an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getMoreNowList(Activity context) {
		ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
		Message_GroupBll groupbll = new Message_GroupBll(context);
		ArrayList<Message_GroupDomain> msgdomainlist = groupbll
				.getGroupMessage(groupid,
						lastNowCreatetime);
		if (msgdomainlist == null) {
			return tempList;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (msgdomainlist.size() > 0) {
			lastNowCreatetime = msgdomainlist
					.get(msgdomainlist.size() - 1).getAddTime();
		}
		for (int i = 0; i < msgdomainlist.size(); i++) {
			Message_GroupDomain msgdomain = msgdomainlist.get(i);
			map = new HashMap<String, Object>();
			map.put("ItemName", msgdomain.getSendername());
			map.put("ItemHeadUrl", msgdomain.getHeadurl());
			map.put("ItemMsgShowTime", getShowtime(msgdomain.getCreateTime()));
			String ItemMsg = "";
			if (msgdomain.getContent() != null) {
				ItemMsg = msgdomain.getContent();
			}
			map.put("ItemMsg", ItemMsg);
			map.put("ItemID", msgdomain.getId());
			map.put("ItemAddTime", msgdomain.getAddTime());
			map.put("ItemSender", msgdomain.getSender());
			map.put("ItemData", msgdomain.getSenddata());
			String strDate = getDateTime(msgdomain.getCreateTime());
			map.put("ItemMsgDateTime", strDate);
			map.put("isShow", "0");
			map.put("ItemPlay","0");
			map.put("status", msgdomain.getStatus());
			map.put("sendtype", msgdomain.getSendType());
			map.put("sendusertype", "1");
			if (msgdomain.getSender() == receiver) {
				map.put("sendusertype", "2");
			}
			map.put("msglinkurl", msgdomain.getMsglinkurl());
			tempList.add(map);

		}
		return tempList;

	}

	// 监听返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs goBackMain and is consumed. Every other key returns false, and super.onKeyDown
		// is never called.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackMain();
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Leaving through the back button or back key: it stops any clip, marks the group's messages
	 * read, sets backservice, clears the active chat id, clears the activity stack back to home,
	 * and finishes with a slide animation.
	 */
	protected void goBackMain() {
		stopplayVoice();
		

		try {
			MessageBll messagebll = new MessageBll(ClientMessage_GroupChatActivity.this);
			messagebll.setMsgReadedByGroupid("1", groupid);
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
	
	/**
	 * Setting pollStopped first lets the poll thread end after its current sleep; the activity is
	 * then removed from CompleteQuit's stack.
	 */
	protected void onDestroy() {
		pollStopped = true;
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		dcAndroidContext.setParam("chatuserid", "");
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);

	}

	/**
	 * Forwards adapter item clicks to onListItemClick with the ListView cast.
	 */
	private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {
			onListItemClick((ListView) parent, view, position, id);
		}
	};
	

	public void onListItemClick(ListView l, View v, int position, long id) {

		// 点击列表
		int headerCount = l.getHeaderViewsCount();
		int position_new = position - headerCount;
		if (position_new < meumList.size() && position_new < 0) {

		}

	}



	/**
	 * Refresh completes first in every case, so the pull indicator never stays stuck. Code 0 means
	 * the store failed, 2 means nothing older exists, and 1 brings a merged list of older rows
	 * followed by the current rows.
	 */
	final Handler handlerGetMoreHistory = new Handler() {
		public void handleMessage(Message msg) {

			int result = msg.arg1;
			lv.onRefreshComplete();
			if (result == 0) {

				Toast.makeText(ClientMessage_GroupChatActivity.this, "加载失败，请稍后重试!",
						Toast.LENGTH_SHORT).show();
			}
			if (result == 2) {

				Toast.makeText(ClientMessage_GroupChatActivity.this, "已加载全部消息！",
						Toast.LENGTH_SHORT).show();
			}

			if (result == 1) {
				ArrayList<HashMap<String, Object>> meumList_temp = (ArrayList<HashMap<String, Object>>) msg.obj;
				int oldcount = meumList.size();
				int newcount = meumList_temp.size();
				// The field now points at the merged list, so setData must hand it to the adapter
				// before notifying.
				meumList = meumList_temp;
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();
				// Keeps the view near what was on top before the load. For example, 10 old rows
				// and 20 merged give index 10, which selects position 9; a single new row selects
				// position 1.
				int index = newcount - oldcount;
				if (index > 0) {
					if (index > 1) {
						lv.setSelection(index - 1);
					} else {
						lv.setSelection(index);
					}
				}
			}

		}
	};

	/**
	 * Loads one page older than lastCreatetime on a worker thread and moves that cursor to the
	 * page's oldest row. The page is reversed to display order and put before a copy of the
	 * current rows. The message starts as failure (arg1 0), so an exception still ends the
	 * refresh.
	 */
	private void getMoreHistory(Activity context) {
		final Activity contextfinal = context;
		Thread thread = new Thread() {
			public void run() {
				Message message = handlerGetMoreHistory.obtainMessage();
				message.arg1 = 0;
				message.obj = "";

				try {
					Message_GroupBll groupbll = new Message_GroupBll(contextfinal);

					ArrayList<Message_GroupDomain> historymsgdomainlist = 
							groupbll.getGroupMessage(groupid,rowNum, lastCreatetime);
					if (historymsgdomainlist == null) {
						handlerGetMoreHistory.sendMessage(message);
						return;
					}
					if (historymsgdomainlist.size() == 0) {
						message.arg1 = 2;
						handlerGetMoreHistory.sendMessage(message);
						return;
					}
					ArrayList<HashMap<String, Object>> meumList_temp = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> map = new HashMap<String, Object>();

					if (historymsgdomainlist.size() > 0) {
						lastCreatetime = historymsgdomainlist
								.get(historymsgdomainlist.size() - 1)
								.getAddTime();
					}

					for (int i = historymsgdomainlist.size() - 1; i >= 0; i--) {
						Message_GroupDomain msgdomain = historymsgdomainlist.get(i);
						map = new HashMap<String, Object>();
						map.put("isShow", "0");

						map.put("ItemName", msgdomain.getSendername());
						map.put("ItemHeadUrl", msgdomain.getHeadurl());
						map.put("ItemMsgShowTime",
								getShowtime(msgdomain.getCreateTime()));
						String ItemMsg = "";
						if (msgdomain.getContent() != null) {
							ItemMsg = msgdomain.getContent();
						}
						map.put("ItemMsg", ItemMsg);
						map.put("ItemID", msgdomain.getId());
						map.put("ItemAddTime", msgdomain.getAddTime());
						map.put("ItemSender", msgdomain.getSender());
						map.put("ItemData", msgdomain.getSenddata());
						String strDate = getDateTime(msgdomain.getCreateTime());
						map.put("ItemMsgDateTime", strDate);
						map.put("ItemPlay","0");
						map.put("status", msgdomain.getStatus());
						map.put("sendtype", msgdomain.getSendType());
						map.put("sendusertype", "1");
						if (msgdomain.getSender() == receiver) {
							map.put("sendusertype", "2");
						}
						map.put("msglinkurl", msgdomain.getMsglinkurl());
						meumList_temp.add(map);

					}

					for (int i = 0; i < meumList.size(); i++) {
						meumList_temp.add(meumList.get(i));
					}
					// Day headers are worked out again over the whole merged list, because the old
					// first row may share its date with the new page. For example, a page ending
					// at 03-02 followed by an old first row at 03-02 turns that row's header off.
					String showtime = "";
					for (int i = 0; i < meumList_temp.size(); i++) {
						String strDate = meumList_temp.get(i).get(
								"ItemMsgDateTime").toString();
						if (showtime.equals(strDate)) {
							meumList_temp.get(i).put("isShow", "0");
						} else {
							showtime = strDate;
							meumList_temp.get(i).put("isShow", "1");
						}
					}

					message.arg1 = 1;
					message.obj = meumList_temp;

				} catch (Exception e1) {
					System.out.println("获取更多历史消息出错 ：" + e1.getMessage());
				}
				handlerGetMoreHistory.sendMessage(message);
			}
		};
		thread.start();

	}

	/**
	 * Opens the per-message menu; the key listener returns false, so Back still closes the dialog
	 * normally.
	 */
	public void showAppMenuDialog(String chatid, String name, String sendtype,String status, String addtime) {
		AppMenuDialog dialogout = new AppMenuDialog(this, chatid, name,sendtype, status, addtime);
		dialogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					event.getRepeatCount();
				}
				return false;
			}
		});
		dialogout.show();
	}

	/**
	 * Removes the row at selindex at once, then deletes it from the store by group id and add time
	 * on a worker thread. selindex must have been set by the long-press or failed-icon handler. An
	 * invalid index ends up in the toast.
	 */
	protected void delMessage(final String addtime) {

		try {
			meumList.remove(selindex);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			Thread thread = new Thread() {
				public void run() {
					try {
						Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
						groupbll.delMsgByID(groupid, addtime);
					} catch (Exception e1) {
						System.out.println("删除信息出错：" + e1.getMessage());
					}
				}
			};
			thread.start();
		} catch (Exception ex) {
			Toast.makeText(ClientMessage_GroupChatActivity.this, "删除失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the system chooser to share the text. A path to an existing file adds it as a JPEG
	 * stream. NEW_TASK lets the chooser start from any context.
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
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

	/**
	 * Row picked for the menu, or -1 before any pick. delMessage and savepic read it.
	 */
	private int selindex = -1;


	protected void addCallect(long msgid) {
		try {
			Message_CollectBll msgcollbll = new Message_CollectBll(
					ClientMessage_GroupChatActivity.this);
			if (msgcollbll.getCountByMsgID(Long.toString(msgid)) > 0) {
				Toast.makeText(ClientMessage_GroupChatActivity.this, "已收藏过，不可以再次收藏",
						Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> map = meumList.get(selindex);
				Long.parseLong(map.get("ItemReceiver").toString());
				Long.parseLong(map.get("ItemSender").toString());
				map.get("ItemAddTime").toString();
			}
		} catch (Exception ex) {
			Toast.makeText(ClientMessage_GroupChatActivity.this, "收藏失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one grid view per emoji page (6 columns by 4 rows) and a 16 by 16 px dot for each
	 * page, each dot's id being its page index. The first dot is selected, which needs at least
	 * one page.
	 */
	private void initViewPager() {
		int pagesize = ExpressionUtil.getPagerCount(staticFacesList.size(),columns, rows);
		// 循环加入表情页
		for (int i = 0; i < pagesize; i++) {
			views.add(ExpressionUtil.viewPagerItem(this, i, staticFacesList,columns, rows, input));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16,16);
			mDotsLayout.addView(dotsItem(i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// 设置第一个点高亮
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	/**
	 * Inflates a dot and returns just its ImageView; the view's id is set to the page index.
	 */
	private ImageView dotsItem(int position) {
		View layout = inflater.inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	// 初始化发送消息界面
	public void initAdd() {
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_camera = (TextView) findViewById(R.id.tv_camera);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_pic.setOnClickListener(this);
		tv_camera.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_location.setOnClickListener(this);
	}

	// 发送栏各按钮的点击事件
	@Override
	public void onClick(View v) {
		// Request codes: IMGCODE for the gallery, PHOTOCODE for the camera, 100 for video and 101
		// for location; onActivityResult routes on them.
		switch (v.getId()) {
		case R.id.tv_pic:
			Intent in = new Intent();
			in.setAction(Intent.ACTION_PICK);
			in.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(in, IMGCODE);

			break;
		case R.id.tv_camera:
			// The camera writes full size to a fixed file in IMGPATH. The folder is created first
			// because the capture app will not create it.
			File file = new File(IMGPATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(IMGPATH, IMAGE_FILE_NAME)));
			startActivityForResult(intent, PHOTOCODE);
			break;
		case R.id.tv_video:
			Intent intentvideo = new Intent(ClientMessage_GroupChatActivity.this,ClientMessage_ChatSendVideoActivity.class);
			startActivityForResult(intentvideo, 100);
			overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
			break;
		case R.id.tv_location:
			Intent intentlocation = new Intent(ClientMessage_GroupChatActivity.this,ClientMessage_ChatSendLocationActivity.class);
			startActivityForResult(intentlocation, 101);
			break;
			
			
		case R.id.input_sms:
			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}
			if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);
			}
			break;
		case R.id.send_sms: // 发送文本信息
			String content = input.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				sendMsgText(content);
			}
			break;
		// The attachment and emoji panels are exclusive: opening one hides the other, and tapping
		// the same button again closes its panel.
		case R.id.image_add: // 更多选择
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
		case R.id.image_face: // 表情选择
			hideSoftInputView();
			if (chat_add_container.getVisibility() == View.VISIBLE) {
				chat_add_container.setVisibility(View.GONE);
			}
			if (chat_face_container.getVisibility() == View.GONE) {
				chat_face_container.setVisibility(View.VISIBLE);
			} else {
				chat_face_container.setVisibility(View.GONE);
			}

			// Choosing emoji also switches back to text mode, so a pick lands in a visible input.
			input.requestFocus();
			btn_chat_voice.setVisibility(View.VISIBLE);
			input.setVisibility(View.VISIBLE);
			btn_chat_keyboard.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			btn_speak.setVisibility(View.GONE);
			break;
		// Voice mode hides the text input and send button and shows the hold-to-talk button; the
		// keyboard toggle switches back.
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
		case R.id.btn_chat_keyboard:
			input.requestFocus();
			btn_chat_voice.setVisibility(View.VISIBLE);
			input.setVisibility(View.VISIBLE);
			btn_chat_keyboard.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			btn_speak.setVisibility(View.GONE);
			break;

		}
	}

	// 隐藏软件盘
	public void hideSoftInputView() {
		// Hides the keyboard unless the window's soft input mode is set to always hidden; with no
		// focused view there is no token to use.
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Keeps exactly one dot selected, the one at the shown page's index.
	 */
	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(position).setSelected(true);
		}
	}

	/**
	 * Builds the row for the user's own outgoing message: status "0" pending, sendusertype "2",
	 * ItemID 0, ItemAddTime set to the create time that later identifies the row. A day header is
	 * shown unless the previous row has the same MM-dd.
	 */
	private HashMap<String, Object> getChatInfoTo(String createTime,
			String message, String msgtype, byte[] data) {

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemName", myName);

		map.put("ItemHeadUrl", "");
		map.put("ItemMsgShowTime", getShowtime(createTime));
		map.put("ItemMsg", message);
		map.put("ItemID", 0);

		String strDate = getDateTime(createTime);
		map.put("ItemMsgDateTime", strDate);

		map.put("ItemAddTime", createTime);
		map.put("ItemSender", receiver);
		map.put("ItemData", data);
		map.put("isShow", "1");
		if (meumList.size() > 0) {

			try {
				String tempTime = meumList.get(meumList.size() - 1)
						.get("ItemMsgDateTime").toString();
				if (strDate.equals(tempTime)) {
					map.put("isShow", "0");
				}
			} catch (Exception ex) {
			}
		}
		map.put("sendtype", msgtype);
		map.put("ItemPlay","0");
		map.put("status", "0");
		map.put("sendusertype", "2");
		map.put("msglinkurl", strMsglinkurl);

		return map;
	}

	/**
	 * Appends the text as a pending row, clears the input, scrolls down and starts the send. On an
	 * empty list lastCreatetime becomes this message's time, so paging later starts from it.
	 */
	void sendMsgText(String content) {
		if ("".equals(content)) {
			Toast.makeText(ClientMessage_GroupChatActivity.this, "请输入内容!", Toast.LENGTH_SHORT)
					.show();
		} else {
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			HashMap<String, Object> map = getChatInfoTo(createTime, content,"1", null);
			meumList.add(map);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();
			input.setText("");

			if (meumList.size() > 0) {

				lv.setSelection(meumList.size());
			}

			// The poll cursor moves to this send's time, so polling continues from this message
			// onward.
			lastNowCreatetime = createTime;
			sendMsg(this, "1", content, "", null, createTime, strMsglinkurl);
		}

	}

	/**
	 * Worker thread: it links the room again, sends, and gets back the chat id, which falls back
	 * to the create time if the send throws. reSendMsg then starts tracking delivery. The message
	 * is stored with status "0" or "2" whatever the outcome, and handlerSendMsg marks the row.
	 */
	private void sendMsg(Activity context, String sendtype, String msginfo,String filepath, byte[] senddata, String createTime, String msglinkurl) {
		final Activity contextfinal = context;
		final String finalmsginfo = msginfo;
		final String finalfilepath = filepath;
		final String finalcreateTime = createTime;
		final byte[] finaldata = senddata;
		final String finalsendtype = sendtype;
		final String finalmsglinkurl = msglinkurl;

		Thread thread = new Thread() {
			public void run() {
				Message message = handlerSendMsg.obtainMessage();
				message.arg1 = 0;
				// The create time is the key handlerSendMsg uses to find the row through its
				// ItemAddTime.
				message.obj = finalcreateTime;
				String chatnewid = finalcreateTime;
				String status = "0";
				try {
					muc = XmppConnectionManager.getInstance().linkRoom(
							String.valueOf(receiver), "123456",
							String.valueOf(groupid));
					chatnewid = XmppUtil.sendGroupMessage(muc, finalmsginfo,String.valueOf(groupid), finalcreateTime,finalsendtype, finalmsglinkurl);
					Log.e("zhxychat", "发送群组消息 ：" + chatnewid);
					message.arg1 = 1;
					status = "0";
					// 检测发送状态，未成功则重发
					reSendMsg(contextfinal, finalmsginfo, finalcreateTime,finalsendtype, chatnewid, finalmsglinkurl);
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("zhxychat", "发送消息出错 ：" + ex.getMessage());
					status = "2";
					message.arg1 = 2;
					// A failed send with a network present sets chatrelogin, a flag in the
					// application params.
					if (AndroidUtil.isHasNetWork(contextfinal)) {
						DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
						dcAndroidContext.setParam("chatrelogin", "1");
					}
				}


				Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
				groupbll.addSendMsg(finalcreateTime, finalsendtype, finalmsginfo,finalfilepath, finaldata,
						myName, groupid, receiver, "", status,chatnewid, finalmsglinkurl);

				handlerSendMsg.sendMessage(message);
			}
		};
		thread.start();

	}

	/**
	 * Sets the status of the newest row whose ItemAddTime equals msg.obj: code 1 gives "1", 2
	 * gives "2" with a toast, and 3 gives "0". The search runs from the end because recent sends
	 * sit at the bottom.
	 */
	final Handler handlerSendMsg = new Handler() {
		public void handleMessage(Message msg) {
			int result = msg.arg1;
			if (result == 1) {
				for (int i = meumList.size() - 1; i >= 0; i--) {
					String addtime = meumList.get(i).get("ItemAddTime")
							.toString();
					if (addtime.equals(msg.obj.toString())) {
						// 更新 状态为成功
						meumList.get(i).put("status", "1");
						break;
					}
				}
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();

			}
			if (result == 2) {
				// 更新 状态为失败

				for (int i = meumList.size() - 1; i >= 0; i--) {
					String addtime = meumList.get(i).get("ItemAddTime")
							.toString();
					if (addtime.equals(msg.obj.toString())) {
						meumList.get(i).put("status", "2");
						break;
					}
				}
				saMenuItem.setData(meumList);
				saMenuItem.notifyDataSetChanged();
				Toast.makeText(ClientMessage_GroupChatActivity.this,
						"发送失败，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
			if (result == 3) {

				for (int i = meumList.size() - 1; i >= 0; i--) {
					String addtime = meumList.get(i).get("ItemAddTime")
							.toString();
					if (addtime.equals(msg.obj.toString())) {
						// 更新 状态为处理中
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
	 * Watches one message until the store reports status "1". It checks every 5 s, at runcount 1
	 * to 3 sending again under the same chat id. At runcount 4 the first time, it asks for a
	 * reconnect and waits; at runcount 4 after a reconnect, it gives up. runcount = 100 ends the
	 * loop.
	 */
	private void reSendMsg(Activity context, String msginfo,
			String createTime, String sendType, String chatid, String msglinkurl) {
		final Activity contextfinal = context;
		final String finalmsginfo = msginfo;
		final String finalcreateTime = createTime;
		final String finalsendtype = sendType;
		final String finalchatid = chatid;
		final String finalmsglinkurl = msglinkurl;

		Thread thread = new Thread() {
			public void run() {

				Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
				int reCon = 1;
				// Timeline: checks at about 5, 10, 15 and 20 s. After a successful reconnect,
				// runcount is reset to 1 and the loop's increment makes it 2, so runcounts 2, 3
				// and 4 follow.
				for (int runcount = 1; runcount <= 4; runcount++) {
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
					}
					// 检测成功状态
					String status = groupbll.getStatusByChatID(groupid,finalchatid);
					// The store's status, not the earlier send call, decides success; the row is
					// then marked sent.
					if (status.equals("1")) {
						runcount = 100;
						Message message = handlerSendMsg.obtainMessage();
						message.arg1 = 1;
						message.obj = finalcreateTime;
						handlerSendMsg.sendMessage(message);
					} else if (runcount >= 4) {
						// 重连
						if (reCon < 2) {
							// 重连服务器
							Log.e("zhxychat", "重连服务器smack");
							// The reconnect is only requested through chatrelogin. The thread then
							// waits 5 s and polls the connection once a second, up to 11 times.
							// For example, if it is connected at the third poll, linkcount becomes
							// 100.
							DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplication();
							dcAndroidContext.setParam("chatrelogin", "1");
							int linkcount = 0;
							try {
								Thread.sleep(5000);
								for (; linkcount <= 10; linkcount++) {
									Thread.sleep(1000);
									XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
									if (connection.isConnected()) {
										linkcount = 100;
										break;
									}
								}
							} catch (Exception ex) {
							}
							// Only a confirmed connection (linkcount 100) leads to one more
							// resend. If the loop runs out, linkcount is 11; if the connection
							// lookup throws, it keeps its current value. Either way the message is
							// closed.
							if (linkcount == 100) {
								// 连接成功
								Log.e("zhxychat", "重连后重发消息：" + finalchatid);
								try {
									XmppUtil.reSendGroupMessage(muc,finalmsginfo, groupid, finalcreateTime,finalsendtype, finalmsglinkurl,finalchatid);

								} catch (Exception ex) {
									ex.printStackTrace();
									Log.e("zhxychat", "重连后重发发送消息出错 ："+ ex.getMessage());
								}
								runcount = 1;
								reCon = reCon + 1;
							} else {
								Log.e("zhxychat", "重连等待失败,终止发送：" + finalchatid);
								runcount = 100;
								// 未发送成功，改为失败
								Message message = handlerSendMsg
										.obtainMessage();
								// 更新状态
								status = groupbll.getStatusByChatID(groupid,finalchatid);
								// The status is read once more before giving up, so a message
								// confirmed during the wait is still reported as sent; otherwise
								// it is stored and shown as failed.
								if (status.equals("1")) {
									message.arg1 = 1;
								} else {
									message.arg1 = 2;

									groupbll.updateMsgReadedByChatid(groupid, "2", finalchatid);

								}
								message.obj = finalcreateTime;
								handlerSendMsg.sendMessage(message);
							}

						} else {
							// 终止发送
							Message message = handlerSendMsg.obtainMessage();
							// 更新状态
							status = groupbll.getStatusByChatID(groupid,finalchatid);
							if (status.equals("1")) {
								message.arg1 = 1;
							} else {
								message.arg1 = 2;
								groupbll.updateMsgReadedByChatid(groupid, "2",finalchatid);
							}
							message.obj = finalcreateTime;
							handlerSendMsg.sendMessage(message);
							runcount = 100;
						}

					} else {
						// 重发
						Log.e("zhxychat", "重发消息：" + finalchatid);
						try {
							XmppUtil.reSendGroupMessage(muc, finalmsginfo,String.valueOf(groupid), finalcreateTime, finalsendtype, finalmsglinkurl,finalchatid);

						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("zhxychat", "重发发送消息出错 ："+ ex.getMessage());
						}

					}
				}

			}
		};
		thread.start();
	}

	/**
	 * Pictures go out as "<picture_zhxy>base64</picture_zhxy>". Voice goes out as
	 * "<voice_zhxy>base64</voice_zhxy><voice_time_zhxy>ms</voice_time_zhxy>", while its row keeps
	 * "path卍ms". For example, a 2300 ms clip at p.amr gives "p.amr卍2300", which playback and
	 * resend split on "卍".
	 */
	void sendMsgImg(String content, String filepath, long time, byte[] data, String type, String msglinkurl) {
		if ("".equals(content)) {
			Toast.makeText(ClientMessage_GroupChatActivity.this, "请选择图片!", Toast.LENGTH_SHORT).show();
		} else {
			String content_msg = content;
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			String msg = "<picture_zhxy>" + content + "</picture_zhxy>";
			if (type.equals("3")) {
				// 语音消息
				msg = "<voice_zhxy>" + content + "</voice_zhxy><voice_time_zhxy>" + String.valueOf(time) + "</voice_time_zhxy>";
				content_msg = filepath + "卍" + String.valueOf(time);
			}

			HashMap<String, Object> map = getChatInfoTo(createTime, content_msg, type, data);
			meumList.add(map);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();

			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}

			if (meumList.size() > 0) {

				lv.setSelection(meumList.size());
			}

			lastNowCreatetime = createTime;
			// content_msg is passed as the file path argument of sendMsg, so the stored message
			// keeps the row's text, not the wire body.
			sendMsg(this, type, msg, content_msg, data, createTime, msglinkurl);

		}

	}

	/**
	 * Fixed camera output path, shared by the capture intent and the PHOTOCODE handling that reads
	 * and then deletes it.
	 */
	private static final String IMGPATH = Environment.getExternalStorageDirectory()
			.getPath() + "/zhxy/picture/";
	private static final String IMAGE_FILE_NAME = "photoImage.jpeg";
	private int IMGCODE = 1;
	private int PHOTOCODE = 2;

	/**
	 * Receives compressed image bytes from worker threads and sends them as type "2". Base64 is
	 * done here on the main thread. The current strMsglinkurl is read now, so images queued during
	 * a share carry that share's link. If encoding fails, the content is "", and sendMsgImg shows
	 * a toast instead of sending.
	 */
	Handler handlerSendImageMsg = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 图片
				String strMsglinkurl_temp = ClientMessage_GroupChatActivity.this.strMsglinkurl;
				byte[] imgbtye = (byte[]) msg.obj;
				String imgstrpath = "";
				try {
					imgstrpath = Base64.encodeToString(imgbtye, Base64.DEFAULT);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				sendMsgImg(imgstrpath, "", 0, imgbtye, "2",
						strMsglinkurl_temp);

			}
		}
	};

	/**
	 * The file from the video screen is read whole and sent inline as Base64; a missing file asks
	 * the user to record again.
	 */
	Handler handlerSendVideoMsg = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 视频
				String path = msg.obj.toString();
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(ClientMessage_GroupChatActivity.this, "发送异常,请重新录制",
							Toast.LENGTH_SHORT).show();
				} else {

					byte[] data = ImageUtil.GetDataByFile(path);
					String basevideo = Base64.encodeToString(data,Base64.DEFAULT);
					sendMsgVideo(basevideo, path, data, "5");
				}

			}
		}
	};

	/**
	 * Builds "name<>address<>lat,lng", or "name<>lat,lng" when there is no address. For example,
	 * name A with 30.5, 114.3 gives "A<>30.5,114.3". The map snapshot is compressed and
	 * Base64-encoded, and the stored bytes pair the address tag with that image.
	 */
	Handler handlerSendLocationMsg = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 位置
				String path = msg.getData().getString("path");
				String name = msg.getData().getString("name");
				String address = msg.getData().getString("address");
				double latitude = msg.getData().getDouble("latitude");
				double longitude = msg.getData().getDouble("longitude");
				File file = new File(path);
				if (!file.exists()) {
					Toast.makeText(ClientMessage_GroupChatActivity.this, "发送异常,请重新定位",
							Toast.LENGTH_SHORT).show();
				} else {
					Bitmap bitmap = ImageUtil.compressImageFromFile(path);
					String basevideo = Base64.encodeToString(ImageUtil.getStrByCompressImageforlocation(bitmap), Base64.DEFAULT);
					String locationname = "";
					if (address != null && !address.equals("")) {
						locationname = locationname + name + "<>" + address;
					} else {
						locationname = locationname + name;
					}
					locationname = locationname + "<>" + latitude + ","+ longitude;
					
					
					String locationpicnname = "<locationaddress_zhxy>"+locationname +"</locationaddress_zhxy>"+basevideo;
					byte[] data = locationpicnname.getBytes();
					sendMsgLocation(basevideo, path, locationname, data, "4");
				}

			}
		}
	};



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == IMGCODE) {// 选取
				final Uri uri = data.getData();
				final Bundle extras = data.getExtras();

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// A content Uri is turned into a file path via the DATA column. If there
						// is no Uri, the small bitmap in the "data" extra is used instead.
						if (uri != null) {
							ContentResolver cr = getContentResolver();
							try {

								String[] proj = { MediaStore.Images.Media.DATA };

								Cursor cursor = managedQuery(uri, proj, null,
										null, null);
								int column_index = cursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								cursor.moveToFirst();
								String path = cursor.getString(column_index);
								Bitmap bitmap1 = ImageUtil
										.compressImageFromFile(path); // 压缩图片
								int jiaodu = ImageUtil.getExifOrientation(path);
								if (jiaodu != 0) {
									bitmap1 = ImageUtil.rotateBitmap(bitmap1,jiaodu);
								}
								byte[] imgbtye = ImageUtil.getStrByCompressImage(bitmap1);
								bitmap1.recycle();

								Message message = handlerSendImageMsg
										.obtainMessage();
								message.what = 1;
								message.obj = imgbtye;

								handlerSendImageMsg.sendMessage(message);

							} catch (Exception e) {
								e.printStackTrace();

							}

						} else if (extras != null) {
							Bitmap bundlermap = (Bitmap) extras
									.getParcelable("data"); // 回传数据

							if (bundlermap != null) {
								byte[] imgbtye = ImageUtil.getStrByCompressImage(bundlermap);
								bundlermap.recycle();

								Message message = handlerSendImageMsg.obtainMessage();
								message.what = 1;
								message.obj = imgbtye;

								handlerSendImageMsg.sendMessage(message);
							}
						}
					}
				}, "imagepost");
				thread.start();
			} else if (requestCode == PHOTOCODE) {// 拍摄

				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						// Reads the camera's fixed output, fixes its orientation, compresses it
						// and deletes the temp file so the next capture starts fresh.
						Bitmap bitmap1 = ImageUtil.compressImageFromFile(IMGPATH + IMAGE_FILE_NAME); // 压缩图片
						int jiaodu = ImageUtil.getExifOrientation(IMGPATH + IMAGE_FILE_NAME);
						if (jiaodu != 0) {
							bitmap1 = ImageUtil.rotateBitmap(bitmap1, jiaodu);
						}
						byte[] imgbtye = ImageUtil.getStrByCompressImage(bitmap1);
						bitmap1.recycle();

						// 删除文件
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

			} else if (requestCode == 100) {// 视频
				String videopath = data.getStringExtra("videopath");

				Message msg = new Message();
				msg.what = 1;
				msg.obj = videopath;
				handlerSendVideoMsg.sendMessage(msg);

			}else if (requestCode == 101) {// 位置

				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("path",data.getStringExtra("path"));
				msg.getData().putString("name",data.getStringExtra("name"));
				msg.getData().putString("address",data.getStringExtra("address"));
				// Missing coordinates default to 0.
				msg.getData().putDouble("latitude",data.getDoubleExtra("latitude", 0));
				msg.getData().putDouble("longitude", data.getDoubleExtra("longitude", 0));
				
				handlerSendLocationMsg.sendMessage(msg);

			}

		}
	}

	/**
	 * Tries the MediaStore gallery first. If that throws, it writes a JPEG at quality 100 to a
	 * fixed picture folder. An IOException from creating the file goes to the caller.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {

		try {
			MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, bitName, "");
		} catch (Exception ex) {
			ex.printStackTrace();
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
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Accessors for the row listeners that bindMessage builds.
	 */
	public OnClickListener getocl() {
		return ocl;

	}
	
	public OnLongClickListener getolcl() {
		return olcl;
	}
	
	public OnLongClickListener getvideoolcl() {
		return videoolcl;
	}
	
	private OnClickListener ocl;
	public OnLongClickListener olcl;
	
	public OnLongClickListener videoolcl;
	

	public Context getcontext() {
		return getApplicationContext();
	}

	/**
	 * Decodes the selected row's ItemData into a bitmap and saves it. The name is the app name
	 * plus year, month, day, hour, minute and second with no zero padding; the deprecated Date
	 * getters count years from 1900 and months from 0, hence the +1900 and +1.
	 */
	public boolean savepic() {
		boolean result = false;
		Bitmap bitmap = ImageUtil.stringtoBitmap((byte[])meumList.get(selindex).get("ItemData"));
		Date date = new Date(System.currentTimeMillis());
		try {
			saveMyBitmap(getString(R.string.app_name)
					+ (date.getYear() + 1900) + (date.getMonth() + 1)
					+ (date.getDate()) + (date.getHours())
					+ (date.getMinutes()) + (date.getSeconds()), bitmap);
			bitmap.recycle();
			result = true;

		} catch (IOException e) {

			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	
	
	
	
	/**
	 * The wire body is "<video_zhxy>base64</video_zhxy>". The row and the store keep just the file
	 * path, which the video click hands to ShowVideoActivity.
	 */
	void sendMsgVideo(String content, String filepath, byte[] data, String type) {
		if ("".equals(content)) {
			Toast.makeText(ClientMessage_GroupChatActivity.this, "请选择图片!", Toast.LENGTH_SHORT).show();
		} else {
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			String msg = "<video_zhxy>" + content + "</video_zhxy>";

			String content_msg = filepath;
			
			HashMap<String, Object> map = getChatInfoTo(createTime, content_msg, type, data);
			meumList.add(map);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();

			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}

			if (meumList.size() > 0) {

				lv.setSelection(meumList.size());
			}

			lastNowCreatetime = createTime;
			sendMsg(this, type, msg, content_msg, data, createTime, strMsglinkurl);

		}

	}
	
	/**
	 * The body is "<location_zhxy><locationaddress_zhxy>" + address text +
	 * "</locationaddress_zhxy>" + image base64 + "</location_zhxy>". The row keeps the same
	 * string, which the own-location click later parses.
	 */
	void sendMsgLocation(String content, String filepath, String locationaddress,  byte[] data, String type) {
		if ("".equals(content)) {
			Toast.makeText(ClientMessage_GroupChatActivity.this, "请选择视频!", Toast.LENGTH_SHORT).show();
		} else {
			String createTime = DcDateUtils.getCurrentTimeAsString();
			if (meumList.size() == 0) {
				lastCreatetime = createTime;
			}
			String msg = "<location_zhxy><locationaddress_zhxy>" + locationaddress + "</locationaddress_zhxy>"
					+ content+"</location_zhxy>";

			String content_msg = msg;

			HashMap<String, Object> map = getChatInfoTo(createTime, content_msg, type, data);

			meumList.add(map);
			saMenuItem.setData(meumList);
			saMenuItem.notifyDataSetChanged();

			if (chat_face_container.getVisibility() == View.VISIBLE) {
				chat_face_container.setVisibility(View.GONE);
			}

			if (meumList.size() > 0) {

				lv.setSelection(meumList.size());
			}

			lastNowCreatetime = createTime;
			sendMsg(this, type, msg, content_msg, data, createTime, strMsglinkurl);

		}

	}

	
	
	/**
	 * Returns true only for paths outside the app's private data directory. Both paths are made
	 * canonical first, so ".." segments and symbolic links resolve before the prefix test. For
	 * example, "<dataDir>/files/a.jpg" gives false, and an IOException also gives false.
	 */
	private boolean isSharableFilePath(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return !(filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows a progress dialog, then parses the share JSON on a worker thread. Type "1" text goes
	 * to handlerOP code 0, type "2" semicolon-separated image paths are compressed and sent one by
	 * one, and type "3" web pages go to code 6. Code 1 closes the dialog, and 1 s later code 9
	 * clears the share link. Any exception posts code 2.
	 */
	private void sendShareInfo(Activity context, String strShareJson)
	{
		ProgressDialogUtil.show(context, "正在发送...", false);
		final String finalstrShareJson = strShareJson;
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(100);
					JSONObject object = new JSONObject(finalstrShareJson);
					// The share's link is kept in a field so every message sent for this share
					// carries it as msglinkurl.
					ClientMessage_GroupChatActivity.this.strMsglinkurl =new ShareJson().getMsglinkurl(finalstrShareJson);
					String strMsgType = object.getString("type");
					if (strMsgType.equals("1")) {//文字
						Message message = handlerOP.obtainMessage();
						message.what = 0;
						message.obj = object.getString("message");
						handlerOP.sendMessage(message);
						sleep(100);
					}
					if (strMsgType.equals("2")) {//图片
						String []strImg = object.getString("images").split(";");
						for (int i = 0; i < strImg.length; i++) {
							// Image paths inside the app's private directory are skipped and not
							// sent.
							if (!isSharableFilePath(strImg[i])) {
								continue;
							}
							Bitmap bitmap1 = ImageUtil.compressImageFromFile(strImg[i]);
							int jiaodu = ImageUtil.getExifOrientation(strImg[i]);
							if (jiaodu != 0) {
								bitmap1 = ImageUtil.rotateBitmap(bitmap1, jiaodu);
							}
							byte[] imgbtye = ImageUtil.getStrByCompressImage(bitmap1);
							bitmap1.recycle();

							Message message = handlerSendImageMsg.obtainMessage();
							message.what = 1;
							message.obj = imgbtye;
							handlerSendImageMsg.sendMessage(message);
							sleep(100);
						}
						
					}
					if (strMsgType.equals("3")) {//网页
						Message message = handlerOP.obtainMessage();
						message.what = 6;
						message.obj = finalstrShareJson;
						handlerOP.sendMessage(message);
						sleep(300);
					}
					//关闭窗口
					Message message = handlerOP.obtainMessage();
					message.what = 1;
					handlerOP.sendMessage(message);
					sleep(1000);
					message = handlerOP.obtainMessage();
					message.what = 9;
					handlerOP.sendMessage(message);
				} catch (Exception e) {
					Message message = handlerOP.obtainMessage();
					message.what = 2;
					handlerOP.sendMessage(message);
				}
				
			}
		};
		thread.start();
	}
	
	/**
	 * Main-thread side of the share flow. Code 0 sends text, 1 dismisses the progress dialog, 2
	 * reports failure and clears the link, 6 sends a web link, and 9 clears the link once the
	 * share is done.
	 */
	final Handler handlerOP = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				sendMsgText(msg.obj.toString());
			}
			if (msg.what == 1) {
				ProgressDialogUtil.dismiss();
			}
			if (msg.what == 2) {
				ClientMessage_GroupChatActivity.this.strMsglinkurl = "";
				ProgressDialogUtil.dismiss();
				Toast.makeText(ClientMessage_GroupChatActivity.this, "分享失败，请重试!",
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 6) { // 网页
				String strMsglinkurl_temp = ClientMessage_GroupChatActivity.this.strMsglinkurl;
				try {
					JSONObject object = new JSONObject(msg.obj.toString());
					String strWebUrl = object.getString("weburl");
					// The title defaults to the URL when the JSON has no message. A local preview
					// image is used only if it exists and lies outside the private directory.
					String strTitle = strWebUrl;
					if (!object.isNull("message")) {
						strTitle = object.getString("message");			
					}
					byte[] imgbtye = null;
					String strImgBase64 = "";
					if (!object.isNull("images")) {
						File fileImg = new File(object.getString("images"));
						if (fileImg.exists() && isSharableFilePath(object.getString("images"))) {
							Bitmap bitmap1 = ImageUtil.compressImageFromFile(object.getString("images"));
							int jiaodu = ImageUtil.getExifOrientation(object.getString("images"));
							if (jiaodu != 0) {
								bitmap1 = ImageUtil.rotateBitmap(bitmap1, jiaodu);
							}
							imgbtye = ImageUtil.getStrByCompressImage(bitmap1);
							bitmap1.recycle();
							try {
								strImgBase64 = Base64.encodeToString(imgbtye,Base64.DEFAULT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
					String createTime = DcDateUtils.getCurrentTimeAsString();
					if (meumList.size() == 0) {
						lastCreatetime = createTime;
					}
					// The wire body adds the Base64 preview in a weblink_pic tag. The row and the
					// store keep only the URL and title, with the image bytes as ItemData.
					String strMsg = "<weblink_url_zhxy>"+strWebUrl+"</weblink_url_zhxy><weblink_title_zhxy>"+ strTitle +"</weblink_title_zhxy><weblink_pic_zhxy>"+ strImgBase64 +"</weblink_pic_zhxy>";
					String strMsgdb = "<weblink_url_zhxy>"+strWebUrl+"</weblink_url_zhxy><weblink_title_zhxy>"+ strTitle +"</weblink_title_zhxy>";

					HashMap<String, Object> map = getChatInfoTo(createTime, strMsgdb, "6", imgbtye);
					meumList.add(map);
					saMenuItem.setData(meumList);
					saMenuItem.notifyDataSetChanged();
					if (chat_face_container.getVisibility() == View.VISIBLE) {
						chat_face_container.setVisibility(View.GONE);
					}

					if (meumList.size() > 0) {
						lv.setSelection(meumList.size());
					}

					lastNowCreatetime = createTime;
					sendMsg(ClientMessage_GroupChatActivity.this, "6", strMsg, strMsgdb, imgbtye, createTime, strMsglinkurl_temp);	
				} catch (Exception e) {
				}
			}
	
			if (msg.what == 9) {
				ClientMessage_GroupChatActivity.this.strMsglinkurl = "";
			}
		}
	};
	
	
	
	
	
	
	
	
	
	
	/**
	 * Menu for one message. Which entries show depends on its status and sendtype, and actions
	 * find the message in the store by group id and its add time.
	 */
	private class AppMenuDialog extends AlertDialog {

		private TextView text_app_menu;
		private String name = "";
		private RadioButton rbtn_app_menu_copy;
		private RadioButton rbtn_app_menu_zf;
		private RadioButton rbtn_app_menu_sc;
		private RadioButton rbtn_app_menu_del;
		private RadioButton rbtn_app_menu_bc;
		private RadioButton rbtn_app_menu_cf;

		private LinearLayout linearLayout_app_menu_sc;
		private LinearLayout linearLayout_app_menu_fz;
		private LinearLayout linearLayout_app_menu_zf;
		private LinearLayout linearLayout_app_menu_bc;
		private LinearLayout linearLayout_app_menu_cf;

		private String sendtype = "";
		private String status = "";
		private String addtime = "";

		Context context;

		/**
		 * chatid is accepted but not stored. The add time is what copy, forward, delete and resend
		 * use to find the message.
		 */
		public AppMenuDialog(Context context, String chatid, String name,String sendtype, String status, String addtime) {
			super(context, R.style.maindialog_app_menu);

			this.context = context;
			this.name = name;
			this.sendtype = sendtype;
			this.status = status;
			this.addtime = addtime;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_appinfo_menu);
			initView();
		}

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

			// 默认状态
			// 发送失败显示重发菜单
			linearLayout_app_menu_cf.setVisibility(View.GONE);
			// Resend is offered only for messages whose status is "2".
			if (status.equals("2")) {
				linearLayout_app_menu_cf.setVisibility(View.VISIBLE);
			}
			// 默认显示
			// 删除，收藏，复制，转发菜单
			linearLayout_app_menu_sc.setVisibility(View.VISIBLE);
			linearLayout_app_menu_fz.setVisibility(View.VISIBLE);
			linearLayout_app_menu_zf.setVisibility(View.VISIBLE);
			linearLayout_app_menu_bc.setVisibility(View.GONE);
			linearLayout_app_menu_sc.setVisibility(View.GONE);
			// 链接消息，没有复制和转发

			// 图片，链接 显示保存图片,隐藏复制、转发

			if (sendtype.equals("2")) {
				// Pictures drop copy and forward and gain save to album. Voice, video, location
				// and web link messages also drop copy and forward, so only text keeps them.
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

		private void setButtonClickListener() {
			rbtn_app_menu_copy.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The message is reloaded from the store and its raw content goes to the
					// clipboard through the legacy text ClipboardManager.
					Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
					Message_GroupDomain msgdomian = groupbll
							.getUserMessagesByChatID(groupid, addtime);
					if (msgdomian != null) {
						try {
							String msg = msgdomian.getContent();
							ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							copy.setText(msg);
							Toast.makeText(ClientMessage_GroupChatActivity.this, "已复制",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
					dismiss();

				}
			});
			rbtn_app_menu_zf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
					Message_GroupDomain msgdomian = groupbll
							.getUserMessagesByChatID(groupid, addtime);
					if (msgdomian != null) {
						try {
							String msg = msgdomian.getContent();

							// Forwarding shares the stored content as plain text through the
							// system chooser, titled with the app name and the sender's name.
							shareMsg(getString(R.string.app_name), name, msg,
									null);

						} catch (Exception e1) {
							e1.printStackTrace();
						}

					}
					dismiss();

				}
			});
			rbtn_app_menu_sc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					dismiss();

				}
			});

			rbtn_app_menu_del.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					delMessage(addtime);
					dismiss();

				}
			});
			rbtn_app_menu_bc.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (savepic()) {
						Toast.makeText(ClientMessage_GroupChatActivity.this, "成功保存到相册下",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ClientMessage_GroupChatActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
					}
					dismiss();

				}
			});

			rbtn_app_menu_cf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a network the dialog stays open with a hint. Otherwise the wire body
					// is rebuilt from the stored message: picture bytes become Base64 again, voice
					// and video are read back from their files, and web links get back their
					// preview tag.
					if (AndroidUtil.isHasNetWork(context)) {
						Message_GroupBll groupbll = new Message_GroupBll(ClientMessage_GroupChatActivity.this);
						Message_GroupDomain msgdomian = groupbll
								.getUserMessagesByChatID(groupid,
										addtime);
						if (msgdomian != null) {
							try {
								String msg = msgdomian.getContent();
								if (msgdomian.getSendType().equals("2")) {
									msg = "<picture_zhxy>"
											+ Base64.encodeToString(msgdomian.getSenddata(), Base64.DEFAULT)
											+ "</picture_zhxy>";
								}
								if (msgdomian.getSendType().equals("3")) {
									// Voice content is "path卍ms". If the split or parse fails,
									// including a duration beyond int range, the duration stays 1.
									int time=1;
									String filepath = "";
									try {
										
										 filepath = msgdomian.getContent().split("卍")[0];
										long time1 = Long.parseLong(msgdomian.getContent().split("卍")[1]);
										time = Integer.parseInt(String.valueOf(time1));
									} catch (Exception e) {
									}
									
									byte[] data = ImageUtil.GetDataByFile(filepath);
									msg = "<voice_zhxy>" + Base64.encodeToString(data,Base64.DEFAULT)+ "</voice_zhxy><voice_time_zhxy>" + String.valueOf(time)+ "</voice_time_zhxy>";

								}
								if (msgdomian.getSendType().equals("5")) {
									
									String filepath = msgdomian.getContent();
									byte[] data = ImageUtil.GetDataByFile(filepath);
									msg = "<video_zhxy>" + Base64.encodeToString(data,Base64.DEFAULT)+ "</video_zhxy>";
								}
								
								if (msgdomian.getSendType().equals("6")) {
									msg = msgdomian.getContent() + "<weblink_pic_zhxy>"  + "</weblink_pic_zhxy>";
									if(msgdomian.getSenddata() != null)
									{
										msg = msgdomian.getContent() + "<weblink_pic_zhxy>" + Base64.encodeToString(msgdomian.getSenddata(), Base64.DEFAULT)+ "</weblink_pic_zhxy>";			
									}
								}

								Message message = handlerSendMsg
										.obtainMessage();
								// Code 3 first shows the row as pending, then reSendMsg tracks the
								// retry under the message's stored chat id.
								message.arg1 = 3;
								message.obj = addtime;
								handlerSendMsg.sendMessage(message);
								reSendMsg(ClientMessage_GroupChatActivity.this,msg, addtime,msgdomian.getSendType(),msgdomian.getChatid(), msgdomian.getMsglinkurl());

							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}
						dismiss();
					} else {
						Toast.makeText(ClientMessage_GroupChatActivity.this, "请先连接网络!", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}
	
	
	
	
	
	
	
}
