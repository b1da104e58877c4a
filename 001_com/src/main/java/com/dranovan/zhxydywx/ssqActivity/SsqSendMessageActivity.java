/*
 * Composes and posts a message of one of three kinds, chosen by the int extra "type": 1 is text
 * only, 2 is text with images shown in the grid, and 3 is text with a video previewed on the
 * SurfaceView. onCreate reads the user's id, name and kind from the application context and binds
 * the views through load(). It then fills the text and image list from a shared JSON text intent
 * or from extras, and creates the static handler. Pressing send validates the input and starts a
 * background thread that builds an SSQ_MessageDomain and saves it over HTTP. The thread reports
 * progress and outcome back through handler codes 0 to 7, then either opens SsqMainActivity or
 * notifies its handler, and finishes.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.SsqSendMessageGridViewAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.share.ShareJson;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SsqSendMessageActivity extends Activity implements
		View.OnClickListener {
	/**
	 * 图片地址
	 */
	public final static String IMAGEFILEPATH = "ImageFilePath";

	/**
	 * Static so that other code can post code 7 with a new "choiseimgs" list; it is assigned only
	 * when "type" is non-zero.
	 */
	public static Handler handler;
	private GridView gv;
	private SurfaceView sv;
	private EditText et;
	private Button btn_submit;
	private TextView tv_inputnum;
	private RelativeLayout btn_back;
	private int type;
	private Thread sendthread;
	private Context context;
	private final int MAX_LENGTH = 200;
	/**
	 * Remaining characters shown in tv_inputnum; the text watcher recomputes it, and it starts at
	 * 200.
	 */
	private int Rest_Length = MAX_LENGTH; // 剩余字数
	private LinearLayout inputlayout;
	private MediaPlayer player;
	private SsqSendMessageGridViewAdapter adapter;
	private ArrayList<String> pics;
	private String videopath;
	private LinearLayout mainlayout;
	private int myid;
	private String myname;
	private String mytype;
	/**
	 * Holds the shared JSON text only when the activity was opened by ACTION_SEND with text/plain.
	 * After a successful send, a non-empty value makes the thread open SsqMainActivity instead of
	 * posting to its handler.
	 */
	private String strShareJson = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		context = this;
		// The "identityId" parameter goes through String.valueOf before parsing, so a non-numeric
		// value throws NumberFormatException here.
		myid = Integer.parseInt(String.valueOf(((DcAndroidContext) context
				.getApplicationContext()).getParam("identityId")));
		myname = ((DcAndroidContext) context.getApplicationContext()).getParam(
				"name").toString();
		mytype = ((DcAndroidContext) context.getApplicationContext()).getParam(
				"userType").toString();

		// Must run before the type branches, which all touch sv, gv, et or tv_inputnum.
		load();
		type = getIntent().getIntExtra("type", 0);
		Intent intent_from = getIntent();

		// Type 0 means the extra was absent; only a toast is shown and no handler is created.
		if (type == 0) {
			ToastUtil.toastShort(context, "异常");
		} else {
			if (type == 1) {
				sv.setVisibility(View.GONE);
				gv.setVisibility(View.GONE);

				// 处理分享
				if ((Intent.ACTION_SEND.equals(intent_from.getAction()))
						&& "text/plain".equals(intent_from.getType())) {
					// The shared text must be JSON with a "message" key, or getString throws and
					// the empty catch leaves the editor blank. A 250-character message keeps its
					// first 200 characters, and the counter is set to that kept length.
					try {
						strShareJson = intent_from.getStringExtra(Intent.EXTRA_TEXT);
						String strMsg = new JSONObject(strShareJson).getString("message");
						if (strMsg != null) {
							if (strMsg.length() > 200)
								strMsg = strMsg.substring(0, 200);
							
							et.setText(strMsg);
							tv_inputnum.setText(String.valueOf(strMsg.length()));
						}
					} catch (JSONException e) { }
				}
			} else if (type == 2) {
				sv.setVisibility(View.GONE);
				gv.setVisibility(View.VISIBLE);

				// 处理分享
				if ((Intent.ACTION_SEND.equals(intent_from.getAction()))
						&& "text/plain".equals(intent_from.getType())) {
					try {
						strShareJson = intent_from
								.getStringExtra(Intent.EXTRA_TEXT);
						JSONObject object = new JSONObject(strShareJson);
						String strMsg = object.getString("message");
						if (strMsg != null) {
							if (strMsg.length() > 200)
								strMsg = strMsg.substring(0, 200);
							
							et.setText(strMsg);
							tv_inputnum.setText(String.valueOf(strMsg.length()));
						}

						// "images" is semicolon-separated, so "a.jpg;b.jpg" gives two entries. A
						// missing "message" throws before this point, which leaves pics null.
						String strImg = object.getString("images");
						String[] strImgs = strImg.split(";");
						pics = new ArrayList<String>();
						for (int i = 0; i < strImgs.length; i++) {
							pics.add(strImgs[i]);
						}
					} catch (JSONException e) {
					}
				} else {
					// Without a share, the image list comes straight from the caller's
					// "choiseimgs" extra.
					pics = getIntent()
							.getStringArrayListExtra("choiseimgs");
				}
				bindadapter();
			} else if (type == 3) {
				sv.setVisibility(View.VISIBLE);
				gv.setVisibility(View.GONE);

				// 改变输入框的宽度
				inputlayout
						.getLayoutParams()
						.width = (int) context.getResources().getDimension(
						R.dimen.send_ssqmsg);
				bindvideo();
			}
			// Codes: 0 failure toast, 1 error toast, 2 sending dialog, 3 dismiss dialog, 4
			// pending-review dialog, 5 success dialog, 6 muted dialog, 7 replace image list.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						ToastUtil.toastShort(context, "发送失败");
						break;
					case 1:
						ToastUtil.toastShort(context, "发送异常");
						break;
					case 2:
						ProgressDialogUtil.show(context, "正在发送", false);
						break;
					case 3:
						ProgressDialogUtil.dismiss();
						break;
					case 4:
						ProgressDialogUtil.show(context, "发送成功，请等待审核通过！",
								false);
						break;
					case 5:
						ProgressDialogUtil.show(context, "发送成功！", false);
						break;
					case 6:
						ProgressDialogUtil.show(context, "发送失败，您已被禁言，请联系管理员！",
								false);
						break;
					case 7:
						// Drops null, blank and "-1" entries, so ["a", " ", "-1", "b"] becomes
						// ["a", "b"], then binds a new adapter. A bundle without the list makes
						// pics.size() throw.
						pics = msg.getData().getStringArrayList("choiseimgs");
						
						// 进行判断是否有值
						ArrayList<String> pics_temp = new ArrayList<String>();
						for(int i = 0; i < pics.size(); i++){
							if(pics.get(i) == null || pics.get(i).trim().equals("") || pics.get(i).trim().equals("-1"))
								continue;
							
							pics_temp.add(pics.get(i));
						}
						pics = new ArrayList<String>();
						pics = pics_temp;
						
						adapter = new SsqSendMessageGridViewAdapter(context, pics);
						gv.setAdapter(adapter);
						break;
					}
				}
			};
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}

	/**
	 * 绑定基本控件
	 */
	private void load() {
		et = (EditText) findViewById(R.id.friendcircle_send_et);
		gv = (GridView) findViewById(R.id.friendcircle_send_gv);
		sv = (SurfaceView) findViewById(R.id.friendcircle_send_sv);
		inputlayout = (LinearLayout) findViewById(R.id.input_textlayout);
		mainlayout = (LinearLayout) findViewById(R.id.friendcircle_send_layout);
		tv_inputnum = (TextView) findViewById(R.id.txt_num);
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		btn_submit = (Button) findViewById(R.id.btn_send);
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// Shows 200 before any typing.
		tv_inputnum.setText(String.valueOf(Rest_Length));
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Over 200 characters only raises a toast; the text itself is not cut.
				if (et.getText().toString().length() > 200) {
					ToastUtil.toastShort(context, "请输入200字以内的内容。");
					return;
				}

				// Because lengths above 200 return early, the value stays between 0 and 200 (150
				// characters gives 50) and keeps its last value while the text is over the limit.
				if (Rest_Length >= 0) {
					Rest_Length = MAX_LENGTH - et.getText().length();
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				tv_inputnum.setText(String.valueOf(Rest_Length));
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Refreshing in both callbacks makes the counter show the value computed in
				// onTextChanged once the edit completes.
				tv_inputnum.setText(String.valueOf(Rest_Length));
			}
		});
	}

	/**
	 * 绑定图片列表
	 * 
	 */
	private void bindadapter() {
		// Reuses an existing adapter by swapping its data; otherwise creates one and attaches it
		// to the grid.
		if (adapter != null) {
			adapter.setdate(pics);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new SsqSendMessageGridViewAdapter(context, pics);
			gv.setAdapter(adapter);
		}
	}

	/**
	 * 绑定视频信息
	 */
	private void bindvideo() {
		// The player's lifetime follows the surface: it is created when the surface appears and
		// dropped when it goes away.
		videopath = getIntent().getStringExtra("videopath");
		sv.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		sv.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Null when creation failed, so there is nothing to stop.
				if (player != null) {
					player.stop();
					player = null;
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				player = new MediaPlayer();
				// Loops the preview until the surface is destroyed.
				player.setLooping(true);
				player.setDisplay(holder);
				try {
					player.setDataSource(videopath);
					player.prepare();
					player.start();

				} catch (Exception e) {
					e.printStackTrace();
					// On a bad path or prepare failure, the player is released and cleared so
					// surfaceDestroyed skips it.
					player.release();
					player = null;
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_send:
			// Hides the soft keyboard before validation so toasts are visible.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// The 200-character limit is enforced here, since the watcher only warns.
			if (et.getText().toString().length() > 200) {
				ToastUtil.toastShort(context, "请输入200字以内的内容。");
				return;
			}
			if (type == 1) {
				if (et.getText() == null || et.getText().toString().equals("")) {
					ToastUtil.toastShort(context, "请输入内容。");
					return;
				}
			} else if (type == 2) {
				// One "-1" entry is removed only when found past position 0. The list must then
				// still hold at least one entry.
				if (pics != null && pics.size() > 0) {
					if (pics.indexOf("-1") > 0)
						pics.remove("-1");
				}
				if (pics == null || pics.size() == 0) {
					ToastUtil.toastShort(context, "请选择图片。");
					return;
				}
			}

			// Every path ends by posting code 3 so the dialog from code 2 is dismissed.
			sendthread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(2);
						SSQ_MessageBll bll = new SSQ_MessageBll(context);
						SSQ_MessageDomain ssq_messagedomain = new SSQ_MessageDomain();
						// Two timestamps are set: createtime with an explicit pattern, and addtime
						// from DcDateUtils' own format.
						ssq_messagedomain.setCreatetime(DcDateUtils.toString(
								new Date(System.currentTimeMillis()),
								"yyyy-MM-dd HH:mm:ss"));
						ssq_messagedomain.setAddTime(DcDateUtils
								.getCurrentTimeAsString1());
						ssq_messagedomain.setSender(myid);
						ssq_messagedomain.setSenderName(myname);
						ssq_messagedomain
								.setSenderHeadurl(new MyInfoBll(context)
										.getInfoByDB().getIconurl());
						ssq_messagedomain.setIszan(0);
						ssq_messagedomain.setZannum(0);
						ssq_messagedomain.setLynum(0);
						ssq_messagedomain.setShareInfo(new ShareJson()
								.getMsglinkurl(strShareJson));
						ssq_messagedomain.setSenderType(mytype);
						// The screen type maps to sendType: 1 to "0", 2 to "1", 3 to "2".
						if (type == 1) {
							ssq_messagedomain.setSendType("0");
						} else if (type == 2) {
							ssq_messagedomain.setSendType("1");
						} else if (type == 3) {
							ssq_messagedomain.setSendType("2");
						}
						if (et.getText() == null
								|| et.getText().toString().trim() == "")
							ssq_messagedomain.setContent("");
						else
							ssq_messagedomain.setContent(et.getText()
									.toString().trim());

						// Joins images with "<>" and skips "-1", then drops the trailing
						// separator, so [a, b] gives "a<>b". If every entry is "-1", substring(0,
						// -2) throws and the catch posts codes 1 and 3. A "-1" entry is then
						// appended back to pics if absent.
						if (type == 2) {
							// 图片
							StringBuffer sb = new StringBuffer();
							for (String img : pics) {
								if (!img.equals("-1")) {
									sb.append(img);
									sb.append("<>");
								}
							}
							if (pics.indexOf("-1") < 0) {
								pics.add("-1");
							}
							ssq_messagedomain.setDataUrl(sb.substring(0,
									sb.length() - 2));
						} else {
							// 视频路径
							ssq_messagedomain.setDataUrl(videopath);
						}

						// Result 0 means failure, 3 means the sender is muted, 2 means success
						// pending review, and anything else counts as success.
						int resultCode = bll.SaveInfoByHttp(ssq_messagedomain);

						if (resultCode == 0) {
							handler.sendEmptyMessage(0);
							handler.sendEmptyMessage(3);
						} else if (resultCode == 3) {
							handler.sendEmptyMessage(6);
							handler.sendEmptyMessage(3);
						} else {
							if (resultCode == 2) {
								handler.sendEmptyMessage(4);
							}
							handler.sendEmptyMessage(3);
							if (!strShareJson.equals("")) {
								Intent in = new Intent(SsqSendMessageActivity.this, SsqMainActivity.class);
								startActivity(in);
								finish();
							} else{
								// 通知更新数据
								Message msg = new Message();
								msg.what = 5;
								msg.arg1 = 0;
								msg.getData().putInt(
										"id",
										Integer.parseInt(String
												.valueOf(ssq_messagedomain
														.getId())));
								SsqMainActivity.handler.sendMessage(msg);
								finish();
							}
						}
					} catch (Exception e) {
						// Any exception, including a null handler path or a parse error, reports
						// code 1 and then dismisses.
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(3);
					}
				}
			}, "imagepost");
			sendthread.start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0 with result code 0 and non-null data replaces the image list and rebinds
		// a fresh adapter.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			pics = data.getStringArrayListExtra("choiseimgs");
			adapter = new SsqSendMessageGridViewAdapter(context, pics);
			gv.setAdapter(adapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics hooks are paired across onResume and onPause.
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
