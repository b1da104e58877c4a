/*
 * Shows one circle message, chosen by the "id" extra, with its author header, text, pictures,
 * video or shared link, its likes and a paged comment list, and lets the user comment, reply,
 * copy, delete and load more comments. onCreate reads the message from SSQ_MessageBll and builds
 * the whole screen once. Network and database work runs on plain threads, and results come back
 * through two handlers: the static caozuohandler (what codes 0, 1, 3, 6, 7) and handlerGetInfo
 * (arg1 codes 0, 1, 5, 6, 8). Comment rows accumulate in meumList, and nowmaxplid records the id
 * of the last row appended. The reply target fields type, ssqmsgsender and ssqmsgsendername are
 * set by row taps or by message 1, and are read when the send button builds a comment.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.view.ListViewForScrollView;
import com.dranovan.android.base.view.NoScrollGridView;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.FriendMsgInfoPicGvApapter;
import com.dranovan.zhxydywx.adapter.SsqPeopleMsg_PLListAdapter;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.FileHelper;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_PlBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_ZanBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;
import com.dranovan.zhxydywx.share.ShareClick;
import com.dranovan.zhxydywx.share.ShareJson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener for the send button and the "all likes" text; the back
 * button gets a separate listener in onCreate.
 */
public class SsqPeopleMsgInfoActivity extends Activity implements
		OnClickListener {
	private TextView btn_submit;
	private EditText et_pinglun;

	ListViewForScrollView msgPLListView;
	SsqPeopleMsg_PLListAdapter adapter;
	PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Replaced by the "id" extra and later parsed with Integer.parseInt in several places, so it
	 * must hold a numeric id.
	 */
	private String ssq_id = "0";
	private String senderid = "";
	private String sendername = "";
	private String senderHead = "";
	private String myUserid = "";
	/**
	 * Ten comments are fetched per page, both from the local store and from the server.
	 */
	private int pagesize = 10;
	/**
	 * Server page counter used by loadMore; the arg1 6 branch of handlerGetInfo resets it to 1 or
	 * advances it.
	 */
	private int pageindex = 1;
	/**
	 * Total comment count, seeded from the message's getLynum; a successful send adds 1 and
	 * delMessage subtracts 1. Pull-to-refresh compares it with meumList.size() to decide whether
	 * more pages exist.
	 */
	private int plcount = 0;
	/**
	 * Id of the last comment appended to meumList; it is passed to getPageData and GetInfoByHttp
	 * so each page continues after rows already shown.
	 */
	private int nowmaxplid = 0;
	private SurfaceView sv_video;
	MediaPlayer player;
	/**
	 * Template directory for downloaded videos; onCreate replaces "userid" with the MD5 of the
	 * current user id, so each account gets its own folder.
	 */
	private String VOICE_PATH = "/sdcard/zhxy/MicroMsg/userid/.video/";
	private String sendtype = "";
	private LinearLayout ll_zan;
	private TextView item_friendcircle_main_zaninfo;
	private TextView item_friendcircle_main_allzan;
	/**
	 * From the "type" extra; when it is "3", tapping the author's head or the author's own like
	 * goes back through gotoHeadBack instead of opening a new profile screen.
	 */
	private String retype = "1";
	private String strShareJson = "";
	/**
	 * 是否是加载
	 */
	private String loadType = "1";
	private SSQ_MessageBll msgbll;
	private SSQ_Message_PlBll plbll;

	/**
	 * Public and static so code outside this instance can post like, reply, delete and video
	 * messages; onResume re-points it at this instance's ownHandler, so the most recently resumed
	 * instance receives them.
	 */
	public static Handler caozuohandler;
	/**
	 * Holds this instance's handler so onResume can restore caozuohandler after another screen has
	 * replaced it.
	 */
	private Handler ownHandler;

	/**
	 * Row "pl" action. When hfsender is "-1" or "0" the row is a plain comment written by sender;
	 * otherwise the row was written by hfsender. That author becomes the reply target, and tapping
	 * your own row falls back to a plain comment.
	 */
	private ListViewMyClickListener mClickListener = new ListViewMyClickListener() {
		@Override
		public void myOnClick(ListViewOPTag tag, View customerView) {
			try {
				// Tag position indexes meumList, so it stays valid only while the adapter shows
				// the same list.
				int position = tag.getPostion();
				if (tag.getOperation().equals("pl")) {
					String userid;
					String username;
					if (meumList.get(position).get("hfsender").toString()
							.equals("-1") || meumList.get(position).get("hfsender").toString()
							.equals("0")) {// 评论
						userid = meumList.get(position).get("sender")
								.toString();
						username = meumList.get(position).get("sendername")
								.toString();
					} else {
						userid = meumList.get(position).get("hfsender")
								.toString();
						username = meumList.get(position).get("hfsendername")
								.toString();
					}
					if (userid.equals(myUserid)) {
						type = 0;
						ssqmsgsender = 0;
						ssqmsgsendername = "";
						et_pinglun.setHint("评论:");
						et_pinglun.setText("");
						et_pinglun.requestFocus();
					} else {
						type = 1;
						// A non-numeric id throws here; the empty catch then leaves the previous
						// reply target unchanged.
						ssqmsgsender = Integer.parseInt(userid);
						ssqmsgsendername = username;
						et_pinglun.setHint("回复:" + username);
						et_pinglun.setText("");
						et_pinglun.requestFocus();
					}
				}
			} catch (Exception e) {
			}

		}
	};
	/**
	 * One map per comment row, with keys ItemID, sender, sendername, senderheadurl, createtime,
	 * content, hfsender, hfsendername and hfsenderheadurl. The adapter and both click listeners
	 * read rows by position, so rows are only ever appended or removed through delMessage.
	 */
	protected ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Must match the createtime format stored with messages; getshowtime parses with it and
	 * returns "" when parsing fails.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		// Registered with CompleteQuit here and removed in onDestroy.
		CompleteQuit.getInstance().addActivity(this);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		myUserid = dcAndroidContext.getParam("identityId").toString();
		VOICE_PATH = VOICE_PATH.replaceAll("userid",
				MD5Generator.generateMD5(myUserid));

		Bundle bundelBrower = this.getIntent().getExtras();
		if (bundelBrower != null) {
			if (bundelBrower.containsKey("id")) {
				this.ssq_id = bundelBrower.getString("id");
			}
			if (bundelBrower.containsKey("type")) {
				this.retype = bundelBrower.getString("type");
			}
			// Covers a "type" extra that is present but null.
			if (retype == null) {
				retype = "1";
			}
		}

		this.msgbll = new SSQ_MessageBll(this);
		// The message comes from the local store. When it is missing the activity finishes and
		// every view, listener and handler below is left unassigned for this instance.
		SSQ_MessageDomain item = msgbll.getMessageByID(this.ssq_id);
		if (item == null) {
			finish();
		} else {
			plcount = item.getLynum();
			senderid = String.valueOf(item.getSender());
			sendername = item.getSenderName();
			et_pinglun = (EditText) findViewById(R.id.input_sms);
			btn_submit = (TextView) findViewById(R.id.send_sms);
			btn_submit.setOnClickListener(this);
			RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
					finish();
				}
			});

			// 整个activity的点击
			LinearLayout linearLayout_msgmain = (LinearLayout) findViewById(R.id.linearLayout_msgmain);
			linearLayout_msgmain.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftInputView();
					return false;
				}
			});

			final ImageView iv_head = (ImageView) findViewById(R.id.item_friendcircle_main_head);
			final ImageView iv_caozuo = (ImageView) findViewById(R.id.item_friendcircle_main_caozuo);
			iv_caozuo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Screen position of the action icon is turned into offsets for the popup. For
					// example, left 400 with a ssq_main_btnwidth of 60 px gives a width extra of
					// 400 / 4 - 60 = 40.
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					Intent in = new Intent(SsqPeopleMsgInfoActivity.this,
							SsqMainZanOrPlActivity.class);
					in.putExtra("msgid", Integer.parseInt(ssq_id));
					in.putExtra("type", "2");
					int left = location[0];
					int top = location[1];
					in.putExtra(
							"width",
							(left / 4 - (int) getResources().getDimension(
									R.dimen.ssq_main_btnwidth)));
					in.putExtra(
							"height",
							(top + 10 - (int) getResources().getDimension(
									R.dimen.alert_zanandpl_height)));
					startActivity(in);
				}
			});
			TextView tv_name = (TextView) findViewById(R.id.item_friendcircle_main_name);
			TextView tv_content = (TextView) findViewById(R.id.item_friendcircle_main_content);
			TextView tv_time = (TextView) findViewById(R.id.item_friendcircle_main_time);
			TextView tv_type = (TextView) findViewById(R.id.item_friendcircle_main_type);
			ll_zan = (LinearLayout) findViewById(R.id.item_friendcircle_main_zanlayout);
			item_friendcircle_main_zaninfo = (TextView) findViewById(R.id.item_friendcircle_main_zaninfo);
			item_friendcircle_main_allzan = (TextView) findViewById(R.id.item_friendcircle_main_allzan);

			NoScrollGridView gv_pic = (NoScrollGridView) findViewById(R.id.item_friendcircle_main_pic_gridview);
			sv_video = (SurfaceView) findViewById(R.id.item_friendcircle_main_video);

			plbll = new SSQ_Message_PlBll(this);

			// Disk cache only, RGB_565 bitmaps and exact scaling keep memory low; the Handler
			// created here runs the loading callbacks on this activity's thread.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(false).delayBeforeLoading(10)
					.cacheInMemory(false).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer())
					.handler(new Handler()).build();

			gv_pic.setVisibility(View.GONE);
			tv_name.setText(item.getSenderName());
			tv_content.setText(item.getContent());
			tv_time.setText(getshowtime(item.getCreateTime()));

			// Each sender type code maps to a role label. An empty or null type hides the label;
			// an unknown code leaves it visible with its layout text.
			if (item.getSenderType() != null
					&& !item.getSenderType().equals("")) {
				tv_type.setVisibility(View.VISIBLE);
				if (item.getSenderType().equals("-1")) {
					tv_type.setText("系统管理员");
				} else if (item.getSenderType().equals("1")) {
					tv_type.setText("教师");
				} else if (item.getSenderType().equals("2")) {
					tv_type.setText("学校管理者");
				} else if (item.getSenderType().equals("3")) {
					tv_type.setText("地市管理员");
				} else if (item.getSenderType().equals("4")) {
					tv_type.setText("代理商");
				} else if (item.getSenderType().equals("5")) {
					tv_type.setText("学生家长");
				} else if (item.getSenderType().equals("6")) {
					tv_type.setText("教育管理员");
				} else if (item.getSenderType().equals("-2")) {
					tv_type.setText("普通注册用户");
				}
			} else {
				tv_type.setVisibility(View.GONE);
			}
			et_pinglun.setHint("评论:");
			// ------------------发送分享----------------------
			LinearLayout ll_fenxiang = (LinearLayout) findViewById(R.id.item_friendcircle_main_weblayout);
			ll_fenxiang.setVisibility(View.GONE);

			final LinearLayout item_friendcircle_main_videolayout = (LinearLayout) findViewById(R.id.item_friendcircle_main_videolayout);
			ImagesBll imgbll = new ImagesBll(SsqPeopleMsgInfoActivity.this);
			// 头像
			this.senderHead = item.getSenderHeadurl();
			ImagesDomain imgdomain = imgbll.getImageByDB(senderHead);
			iv_head.setImageResource(R.drawable.lt_head);
			if (imgdomain != null) {
				Bitmap bitmap = ImageUtil.stringtoSmailBitmap80(imgdomain
						.getImgdata());
				iv_head.setImageBitmap(bitmap);
			} else {
				ImageLoader.getInstance().loadImage(senderHead, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								iv_head.setImageResource(R.drawable.lt_head);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									iv_head.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
			iv_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Under retype "3" this screen was reached from the author's own page, so the
					// click goes back rather than stacking another profile.
					if (retype.equals("3")) {
						gotoHeadBack();
					} else {
						Intent intent = new Intent(
								SsqPeopleMsgInfoActivity.this,
								SsqPeopleMainActivity.class);
						intent.putExtra("user",
								Integer.parseInt(senderid));
						intent.putExtra("name", sendername);
						intent.putExtra("head", senderHead);
						startActivity(intent);
					}
				}
			});

			// 图片图片的情况、单张图片
			final ImageView iv_onepic = (ImageView) findViewById(R.id.item_friendcircle_main_pic_one);
			iv_onepic.setVisibility(View.GONE);

			// Send type "0" is text, "1" pictures, "2" video, and "3" or "4" a shared web link;
			// any other value leaves the media views in their hidden state.
			sendtype = item.getSendType();
			if (item.getSendType() != null) {
				if (item.getSendType().equals("0")) {// 文字
					sv_video.setVisibility(View.GONE);
				} else if (item.getSendType().equals("1")) {// 图片
					sv_video.setVisibility(View.GONE);
					// 2.1 加载图片,只有一张时单独显示
					if (item.getDataUrl() != null) {
						// Picture URLs are joined with "<>". A single URL gets the full-width
						// ImageView; two or more go to the grid adapter.
						String[] imgs = item.getDataUrl().split("<>");
						if (imgs.length == 1) {
							iv_onepic.setVisibility(View.VISIBLE);
							iv_onepic.setImageResource(R.drawable.ssqpic);
							ImageLoader.getInstance().loadImage(imgs[0],
									options, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											iv_onepic
													.setImageResource(R.drawable.ssqpic);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (loadedImage != null) {
												// Scales the height so the picture keeps its aspect
												// ratio at the ssq_onepic_width width. For example,
												// a 200 px width and a 400x300 bitmap give beishu
												// 0.5 and a height of 150.
												double beishu = (double) getResources()
														.getDimension(
																R.dimen.ssq_onepic_width)
														/ loadedImage
																.getWidth();
												iv_onepic.getLayoutParams().height = (int) (loadedImage
														.getHeight() * beishu);
												iv_onepic
														.setImageBitmap(loadedImage);
											}
										}
									});
							iv_onepic.setTag(item.getId());
							iv_onepic
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// 2.2 查看大图
											Intent intentonepic = new Intent(
													SsqPeopleMsgInfoActivity.this,
													ImagePagerActivity.class);
											intentonepic.putExtra("id", ssq_id);
											intentonepic.putExtra(
													"image_index", 0);
											// Opens the pager on the first picture of this
											// message; type "2" is the mode this screen always
											// passes.
											intentonepic.putExtra("type", "2");
											startActivity(intentonepic);
										}
									});
						} else {
							gv_pic.setVisibility(View.VISIBLE);
							FriendMsgInfoPicGvApapter adapter = new FriendMsgInfoPicGvApapter(
									this, imgs, String.valueOf(item.getId()),
									gv_pic);
							gv_pic.setAdapter(adapter);
						}
					}
				} else if (item.getSendType().equals("2")) {// 视频
					item_friendcircle_main_videolayout
							.setVisibility(View.VISIBLE);
					// The video URL is kept on the view's tag; playback itself uses the local file
					// path.
					sv_video.setTag(item.getDataUrl());
					sv_video.getHolder().setType(
							SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					// 视频，直接播放视频或者下载视频后播放
					String fileurl = item.getDataUrl();
					// ImagesBll is also used for videos: the record under the video URL stores the
					// local file path as bytes.
					ImagesDomain img = imgbll.getImageByDB(fileurl);
					try {
						// Plays directly only when a path is recorded and the file still exists on
						// disk; otherwise the video is downloaded again under a new name.
						if (img != null && img.getImgdata() != null// 如果已经下载了，则直接播放
								&& img.getImgdata().length != 0
								&& new File(new String(img.getImgdata()))
										.exists()) {
							sv_video.setVisibility(View.VISIBLE);
							String filepath = new String(img.getImgdata());
							playVideo(filepath);
						} else {// 下载视频
							// 判断视频地址是否正常，正常才发送下载视频
							sv_video.setVisibility(View.GONE);
							boolean isdown = false;
							// The file name is a timestamp plus the URL's extension. For example,
							// a URL ending in "clip.MP4" gives ".mp4", which is accepted. Any
							// extension other than .3gp, .mp4 or .flv, or a URL without a dot,
							// skips the download and posts message 7.
							String filename = VOICE_PATH
									+ DcDateUtils.getCurrentTimeAsString()
									+ ".mp4";
							if (fileurl != null && fileurl.length() > 0
									&& fileurl.lastIndexOf(".") > -1) {
								String houzhui = fileurl.substring(
										fileurl.lastIndexOf("."),
										fileurl.length()).toLowerCase();
								filename = VOICE_PATH
										+ DcDateUtils.getCurrentTimeAsString()
										+ houzhui;
								if (houzhui.equals(".3gp")
										|| houzhui.equals(".mp4")
										|| houzhui.equals(".flv")) {
									isdown = true;
								}
							}
							if (isdown) {
								FileHelper fileLoader = new FileHelper();
								fileLoader.loadFile(fileurl, VOICE_PATH,
										filename,
										new FileHelper.FileCallback() {

											@Override
											public void fileLoaded(
													boolean isdownload,
													String downloadUrl,
													String fileName) {
												// A successful download records the file path under
												// its URL if none exists yet, then posts message 6
												// so playback starts on the handler's thread. A
												// failed download posts nothing and leaves the video
												// hidden.
												if (isdownload) {
													ImagesBll imgbll = new ImagesBll(
															SsqPeopleMsgInfoActivity.this);
													if (downloadUrl != null
															&& fileName != null) {
														ImagesDomain img = imgbll
																.getImageByDB(downloadUrl);
														if (img == null) {
															ImagesDomain img1 = new ImagesDomain();
															img1.setImgPath(downloadUrl);
															img1.setImgdata(fileName
																	.getBytes());
															imgbll.addData(img1);
														}
														Message message = caozuohandler
																.obtainMessage();
														message.what = 6;
														message.obj = fileName;
														caozuohandler
																.sendMessage(message);
													}
												}
											}
										});
							} else {
								Message message = caozuohandler
										.obtainMessage();
								message.what = 7;
								message.obj = "";
								caozuohandler.sendMessage(message);
							}
						}
					} catch (Exception e) {
					}

				} else if (item.getSendType().equals("3")
						|| item.getSendType().equals("4")) {// 分享连接
					ll_fenxiang.setVisibility(View.VISIBLE);
					TextView tv_webtitle = (TextView) findViewById(R.id.item_friendcircle_main_web_tv);
					ImageView iv_webimg = (ImageView) findViewById(R.id.item_friendcircle_main_web_iv);
					TextView item_friendcircle_main_sharedaweburl = (TextView) findViewById(R.id.item_friendcircle_main_sharedaweburl);
					item_friendcircle_main_sharedaweburl
							.setVisibility(View.VISIBLE);
					tv_webtitle.setText(item.getContent());
					tv_content.setText(item.getMymind());
					iv_webimg.setImageResource(R.drawable.weblj);
					if (item.getWebimg() != null
							&& !item.getWebimg().equals("")) {
						ImageLoader.getInstance().displayImage(
								item.getWebimg(), iv_webimg, options);
					}

					// The id is captured here so the click listener does not read item later.
					final String ssqid = String.valueOf(item.getId());
					ll_fenxiang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent in = new Intent(
									SsqPeopleMsgInfoActivity.this,
									SsqWebPageActivity.class);
							in.putExtra("id", ssqid);
							startActivity(in);
						}
					});
				}
			}

			// 分享来源与删除操作
			TextView tv_from = (TextView) findViewById(R.id.item_friendcircle_main_from);
			tv_from.setText("");
			// When the message carries share JSON that names a source app, the name is shown and
			// tapping it opens that app through ShareClick, using the JSON kept in strShareJson.
			if (item.getShareInfo() != null && !item.getShareInfo().equals("")) {
				ShareJson shareJson = new ShareJson();
				String strMsgAppName = shareJson.getMsgAppName(item
						.getShareInfo());

				if (!strMsgAppName.equals("")) {
					tv_from.setText(strMsgAppName);
					tv_from.setVisibility(View.VISIBLE);
					this.strShareJson = item.getShareInfo();
					tv_from.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ShareClick shareClick = new ShareClick(
									SsqPeopleMsgInfoActivity.this);
							shareClick.openShareApp(strShareJson);
						}
					});
				}
			}
			TextView tv_del = (TextView) findViewById(R.id.item_friendcircle_main_del);
			// Only the message's own sender gets the delete link.
			if (String.valueOf(item.getSender()).equals(myUserid)) {
				tv_del.setVisibility(View.VISIBLE);
				tv_del.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(SsqPeopleMsgInfoActivity.this)
								.setTitle("提示").setMessage("确定删除吗?")
								.setPositiveButton("确定",/* 创建提交按钮 */
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 去掉交互框
												dialog.dismiss();
												ProgressDialogUtil
														.show(SsqPeopleMsgInfoActivity.this,
																"正在删除中,请稍候...",
																false);
												Thread thread = new Thread() {

													@Override
													public void run() {
														// Message 3 is sent even when the delete throws, so
														// the handler always closes the progress dialog and
														// finishes the screen.
														Message message = caozuohandler
																.obtainMessage();
														message.what = 3;
														message.obj = "";
														try {
															SSQ_MessageBll msgbll = new SSQ_MessageBll(
																	SsqPeopleMsgInfoActivity.this);
															msgbll.deletessqmsg(Integer
																	.parseInt(ssq_id));
														} catch (Exception e) {
															e.printStackTrace();
														}
														caozuohandler
																.sendMessage(message);
													}
												};
												thread.start();
											}

										}).setNegativeButton("取消",/* 创建取消按钮 */
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 去掉交互框
												dialog.dismiss();
											}
										}).show();
					}
				});
			}

			msgPLListView = (ListViewForScrollView) findViewById(R.id.msgPLListView);
			// Likes and the first comment page come from the local store; neither uses
			// caozuohandler, so they can run before it is assigned.
			bingZanData(item.getZannum());
			bindPlData();

			// 点赞、回复、删除及视频下载的回调处理
			caozuohandler = ownHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {// 点赞之后刷新赞
						SSQ_MessageDomain item = msgbll
								.getMessageByID(ssq_id);
						// The like count is re-read from the stored message, because the like
						// itself was saved elsewhere.
						bingZanData(item.getZannum());
					} else if (msg.what == 1) {// 回复
						// 填充评论人信息
						ssqmsgsender = Integer.parseInt(msg.getData()
								.get("ssqmsgsender").toString());
						type = Integer.parseInt(msg.getData().get("type")
								.toString());
						ssqmsgsendername = msg.getData()
								.get("ssqmsgsendername").toString();

						if (type == 0) {
							et_pinglun.setHint("评论:");
							et_pinglun.setText("");
						} else {
							et_pinglun.setText("");
							et_pinglun.setHint("回复:" + ssqmsgsendername);
						}
						et_pinglun.requestFocus();

						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						// Toggling brings up the keyboard for the newly focused input box.
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					} else if (msg.what == 2) {

					} else if (msg.what == 3) {
						// After a delete, any picture pager or video screens for this message are
						// cleared from CompleteQuit before this screen closes.
						ProgressDialogUtil.dismiss();
						if (sendtype.equals("1")) {
							CompleteQuit.getInstance()
							.clearImagePagerActivity();
						}
						// 删除成功
						if (sendtype.equals("2")) {
							CompleteQuit.getInstance().clearSsqVideoActivity();
						}
						ToastUtil.toastShort(SsqPeopleMsgInfoActivity.this,
								"删除成功");
						finish();
					} else if (msg.what == 6) {
						sv_video.setVisibility(View.GONE);
						// playVideo makes the surface visible again and starts the player once the
						// surface exists.
						playVideo(msg.obj.toString());
					} else if (msg.what == 7) {
						ToastUtil.toastShort(SsqPeopleMsgInfoActivity.this,
									"视频格式错误,请返回");
					}
				}
			};

			// 下拉刷新部分
			mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
			// Pulling from the end loads more comments. More pages are requested only when at
			// least one full page is shown and fewer rows than plcount are loaded. For example,
			// with 10 rows and plcount 25 it calls loadMore; with 8 rows it just ends the refresh.
			mPullRefreshScrollView.getLoadingLayoutProxy()
					.setLastUpdatedLabel("查看更多评论");
			mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mPullRefreshScrollView.getRefreshableView().smoothScrollTo(0, 0);
			mPullRefreshScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							if (meumList.size() >= pagesize
									&& meumList.size() < plcount) {// 加载数据
								loadMore();
							} else {
								mPullRefreshScrollView.onRefreshComplete();
							}
						}
					});
			// Returns false so the pull-to-refresh view still handles every touch.
			mPullRefreshScrollView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});

		}
	}

	// ---------以下代码防止输入法显示，待用户点击到输入框才弹出来一直显示在界面上---------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each press, a focused EditText loses the keyboard when the press lands outside it,
		// and the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the event's window coordinates with the EditText's bounds in the window. For
	 * example, a box at left 20 and top 900, sized 300x80, keeps the keyboard only for 20 < x <
	 * 320 and 900 < y < 980; the edges count as outside. Any other focused view returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// --------播放视频------------
	@SuppressWarnings("deprecation")
	private void playVideo(final String videopath) {
		sv_video.setVisibility(View.VISIBLE);
		SurfaceHolder sv_faceholder = sv_video
				.getHolder();
		sv_faceholder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
				}
				player = null;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// MediaPlayer.create returns null when it cannot open the file; the following
					// call then throws, the catch handles it and the surface stays empty.
					player = MediaPlayer.create(
							SsqPeopleMsgInfoActivity.this,
							Uri.parse(videopath), holder);
					player.setLooping(true);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks that the screen has been left, so onResume checks whether the message still
		// exists.
		loadType = "2";
		BaiduStat.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Takes caozuohandler back from any other instance that set it while this one was paused.
		caozuohandler = ownHandler;
		if (loadType.equals("2")) {
			loadType = "1";
			SSQ_MessageBll msgbll = new SSQ_MessageBll(this);
			// The message may have been deleted while this screen was in the background; if so the
			// screen closes instead of showing stale data.
			SSQ_MessageDomain item = msgbll.getMessageByID(this.ssq_id);
			if (item == null) {
				finish();
				return;
			}
		}
		BaiduStat.onResume(this);
	}

	/**
	 * Used when retype is "3": it drops the last picture pager or video screen, according to this
	 * message's send type, before sliding back.
	 */
	private void gotoHeadBack() {
		if (sendtype.equals("1")) {
			CompleteQuit.getInstance().clearLastImagePagerActivity();
		}
		if (sendtype.equals("2")) {
			CompleteQuit.getInstance().clearLastSsqVideoActivity();
		}
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	/**
	 * Builds the like line from the locally stored likes as HTML links of the form "zan:<like
	 * id>", joined with " , ". When zannum is above 10, the "all" button is shown and a count
	 * suffix is added; for example, 12 likes append the count 12 after the stored names.
	 */
	private void bingZanData(int zannum) {
		SSQ_Message_ZanBll zanbll = new SSQ_Message_ZanBll(this);
		ArrayList<SSQ_Message_ZanDomain> zanlist = zanbll
				.GetZanById(Integer.parseInt(ssq_id));

		if (zanlist != null && zanlist.size() > 0) {
			ll_zan.setVisibility(View.VISIBLE);
			item_friendcircle_main_allzan.setVisibility(View.GONE);
			if (zannum > 10) {
				item_friendcircle_main_allzan.setVisibility(View.VISIBLE);
				item_friendcircle_main_allzan.setOnClickListener(this);
			}
			String zantext = "";
			for (SSQ_Message_ZanDomain ssq_Message_ZanDomain : zanlist) {
				if (zantext != "") {
					zantext += " , ";
				}
				zantext += "<a href='zan:"
						+ ssq_Message_ZanDomain.getId()
						+ "'>"
						+ ssq_Message_ZanDomain.getSenderName()
						+ "</a>";
			}
			if (zannum > 10) {
				zantext += " 等" + String.valueOf(zannum) + "人觉得赞。";
			}
			bindZalText(zantext);
		} else {
			ll_zan.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定赞文字
	 * 
	 * @param zantext
	 */
	private void bindZalText(String zantext) {
		item_friendcircle_main_zaninfo.setText(Html.fromHtml(zantext));
		item_friendcircle_main_zaninfo.setMovementMethod(LinkMovementMethod
				.getInstance());
		CharSequence text = item_friendcircle_main_zaninfo.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) item_friendcircle_main_zaninfo.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			item_friendcircle_main_zaninfo.setText(style);
		}
	}

	/**
	 * Renders a liker name without underline in the ssq_main_text color and opens that liker's
	 * profile when tapped.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.setColor(SsqPeopleMsgInfoActivity.this
					.getResources().getColor(R.color.ssq_main_text));
		}

		@Override
		public void onClick(View widget) {
			// "zan:17" splits into type "zan" and id "17". Only the "zan" type looks up the like
			// record; any other type leaves user at -1 with empty name and head.
			String type = mUrl.split(":")[0];
			String id = mUrl.split(":")[1];
			int user = -1;
			String name = "";
			String head = "";
			if (type.equals("zan")) {
				SSQ_Message_ZanBll zan = new SSQ_Message_ZanBll(
						SsqPeopleMsgInfoActivity.this);
				SSQ_Message_ZanDomain obj = zan.GetOneZanById(Integer
						.parseInt(id));
				user = (int) obj.getSender();
				name = obj.getSenderName();
				head = obj.getSenderHeadurl();
			}
			// When this screen came from the author's page and the tapped liker is the author, it
			// goes back instead of opening the same page again.
			if (retype.equals("3") && senderid.equals(String.valueOf(user))) {
				gotoHeadBack();
			} else {
				Intent in = new Intent(SsqPeopleMsgInfoActivity.this,
						SsqPeopleMainActivity.class);
				in.putExtra("user", user);
				in.putExtra("name", name);
				in.putExtra("head", head);
				startActivity(in);
			}
		}
	}

	/**
	 * Same link building as bingZanData but for the complete list fetched from the server, without
	 * the count suffix; the "all" button is hidden again. A null or empty list hides the whole
	 * like area.
	 */
	private void bindZanAllData(ArrayList<SSQ_Message_ZanDomain> zanlist) {
		if (zanlist != null && zanlist.size() > 0) {
			ll_zan.setVisibility(View.VISIBLE);
			item_friendcircle_main_allzan.setVisibility(View.GONE);
			String zantext = "";
			for (SSQ_Message_ZanDomain ssq_Message_ZanDomain : zanlist) {
				if (zantext != "") {
					zantext += " , ";
				}
				zantext += "<a href='zan:"
						+ ssq_Message_ZanDomain.getId()
						+ "'>"
						+ ssq_Message_ZanDomain.getSenderName()
						+ "</a>";
			}
			bindZalText(zantext);
		} else {
			ll_zan.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends the next local page after nowmaxplid to meumList and builds a new adapter over the
	 * whole list. It runs at start and after a successful send while plcount is at most pagesize.
	 * nowmaxplid takes the id of the last row returned, so the next call continues from there.
	 */
	private void bindPlData() {
		LinearLayout ll_pinglun = (LinearLayout) findViewById(R.id.item_friendcircle_main_pllist);
		ll_pinglun.setVisibility(View.GONE);
		SSQ_Message_PlBll plbll = new SSQ_Message_PlBll(this);
		List<SSQ_Message_PlDomain> pllist = plbll.getPageData(ssq_id, pagesize,
				this.nowmaxplid);
		if (pllist != null && pllist.size() > 0) {
			ll_pinglun.setVisibility(View.VISIBLE);
			// 2.绑定评论数据
			// 2.1评论人，评论的内容
			// 2.1.1回复： XXX 回复： XXX ：XXXXXXXX
			// 2.1.2评论： XXX ：XXXXXXXX
			HashMap<String, Object> map;
			// This first map is replaced on the first pass of the loop.
			map = new HashMap<String, Object>();
			for (SSQ_Message_PlDomain domain : pllist) {
				map = new HashMap<String, Object>();
				map.put("ItemID", domain.getId());
				map.put("sender", domain.getSender());
				map.put("sendername", domain.getSenderName());
				map.put("senderheadurl", domain.getSenderHeadurl());
				map.put("createtime", domain.getShowtime(domain.getCreateTime()));
				map.put("content", domain.getContent());
				map.put("hfsender", domain.getHfsender());
				map.put("hfsendername", domain.getHfSenderName());
				map.put("hfsenderheadurl", domain.getHfSenderHeadurl());
				meumList.add(map);
				nowmaxplid = Integer.parseInt(String.valueOf(domain.getId()));
			}

			// The adapter gets retype and the author id so it can send taps on the author back
			// through gotoHeadBack.
			adapter = new SsqPeopleMsg_PLListAdapter<HashMap<String, Object>>(
					this, meumList, msgPLListView, mClickListener, this.retype,
					String.valueOf(this.senderid), new SsqPeopleMsg_PLListAdapter.OnFinishListener() {
						@Override
						public void onFinish() {
							gotoHeadBack();
						}
					});
			msgPLListView.setAdapter(adapter);
			msgPLListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View view, int position,
								long id) {
							// The author of a long-pressed row is found the same way as in
							// mClickListener. Delete is offered only on the user's own rows, and
							// selindex records the row for delMessage.
							try {
							String userid;
								if (meumList.get(position).get("hfsender")
										.toString().equals("-1") || meumList.get(position).get("hfsender")
										.toString().equals("0")) {// 评论
									userid = meumList.get(position)
										.get("sender").toString();
									meumList.get(position)
										.get("sendername").toString();
								} else {
									userid = meumList.get(position)
										.get("hfsender").toString();
									meumList.get(position)
										.get("hfsendername").toString();
								}
								boolean isShowDel = false;
							if (userid.equals(myUserid)) {
								isShowDel = true;
							}
								selindex = position;
								showAppMenuDialog("操作",
										Integer.parseInt(meumList.get(position)
											.get("ItemID").toString()),meumList
											.get(position).get("content").toString(),
										isShowDel);
					} catch (Exception e) {

					}
							return true;
						}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.send_sms:
			// 1.判断是否输入
			// 2.判断输入的内容是否超过200
			// 3.评论-回复
			MyInfoBll myinfobll = new MyInfoBll(this);
			MyInfoDomain my = myinfobll.getInfoByDB();
			String pinglun = this.et_pinglun.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty.
			if (pinglun == "" || pinglun.equals("")) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else if (pinglun.length() > 200) {
				Toast.makeText(this, "请输入200字以内的评论。", Toast.LENGTH_SHORT)
						.show();
			} else {// 评论
				SSQ_Message_PlDomain pl = new SSQ_Message_PlDomain();
				pl.setContent(pinglun);
				pl.setCreatetime(DcDateUtils.toString(new Date(System
						.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
				pl.setSsqMsgId(Integer.parseInt(ssq_id));
				// In a plain comment the current user is sender and hfsender is -1. In a reply the
				// roles are swapped: sender is the person replied to and hfsender is the current
				// user. For example, replying to user 42 saves sender 42 and hfsender equal to my
				// own id, which is the layout mClickListener reads back.
				if (type == 0) {
					pl.setHfSender(-1l);
					pl.setSender(Long.parseLong(my.getUserid()));
					pl.setSenderName(my.getName());
					if (my.getIconurl() != null) {
						pl.setSenderHeadurl(my.getIconurl());
					}
				} else {
					pl.setSender(this.ssqmsgsender);
					pl.setSenderName(ssqmsgsendername);
					pl.setHfSender(Long.parseLong(my.getUserid()));
					pl.setHfSenderName(my.getName());
					if (my.getIconurl() != null) {
						pl.setHfSenderHeadurl(my.getIconurl());
					}
				}
				hideSoftInputView();
				ProgressDialogUtil.show(SsqPeopleMsgInfoActivity.this,
						"正在提交中,请稍候...", false);
				Thread thread = new Thread() {

					@Override
					public void run() {
						// arg1 stays 0 if saving throws; otherwise it becomes 1 and arg2 carries
						// the server's result code.
						Message message = handlerGetInfo.obtainMessage();
						message.arg1 = 0;
						message.obj = "";
						try {
							int result = plbll.SaveInfoByHttp(pl);
							message.arg1 = 1;
							message.arg2 = result;
						} catch (Exception e) {
							e.printStackTrace();
						}
						handlerGetInfo.sendMessage(message);
					}
				};
				thread.start();
			}
			break;
		case R.id.item_friendcircle_main_allzan:
			ProgressDialogUtil
					.show(SsqPeopleMsgInfoActivity.this, "正在获取中,请稍候...",
							false);
			// Fetches every like from the server and returns it as arg1 8. A null list leaves obj
			// unset, and the handler then hides the like area.
			Thread zanThread = new Thread() {

				@Override
				public void run() {
					Message message = handlerGetInfo.obtainMessage();
					message.arg1 = 8;
					try {
						SSQ_Message_ZanBll ssq_Message_bll = new SSQ_Message_ZanBll(
								SsqPeopleMsgInfoActivity.this);
						ArrayList<SSQ_Message_ZanDomain> list = ssq_Message_bll
								.getAllZanById(ssq_id);
						if (list != null) {
							message.obj = list;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handlerGetInfo.sendMessage(message);
				}
			};
			zanThread.start();
			break;
		default:
			break;
		}
	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hides only when the window is not already in the hidden input state and some view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Reply target read by the send button. type 0 is a plain comment and 1 a reply to
	 * ssqmsgsender, named ssqmsgsendername.
	 */
	private int ssqmsgsender = 0;
	private String ssqmsgsendername = "";
	private int type = 0;
	/**
	 * arg1 0 means the save threw, 1 means a result code is in arg2, 5 means loading more failed,
	 * 6 means a page was loaded from the server and 8 carries the full like list. The progress
	 * dialog is dismissed for every message.
	 */
	final Handler handlerGetInfo = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 0) {
				if (type == 0) {
					ToastUtil.toastShort(
							SsqPeopleMsgInfoActivity.this,
							"评论失败，请稍后重试！");
				} else {
					ToastUtil.toastShort(
							SsqPeopleMsgInfoActivity.this,
							"回复失败，请稍后重试！");
				}
			}
			if (msg.arg1 == 1) {
				// The result code from SaveInfoByHttp: 0 failed, 1 saved, 2 saved but awaiting
				// review, and 3 means the user is muted.
				if (msg.arg2 == 0) {
					if (type == 0) {
						ToastUtil.toastShort(
								SsqPeopleMsgInfoActivity.this,
								"评论失败，请稍后重试！");
					} else {
						ToastUtil.toastShort(
								SsqPeopleMsgInfoActivity.this,
								"回复失败，请稍后重试！");
					}
				} else if (msg.arg2 == 1 || msg.arg2 == 2) {
					// 成功
					et_pinglun.setText("");
					// 之前的评论数个数，如果大于pagesize，则必须等待下拉刷新才显示结果。否则默认直接显示
					plcount += 1;
					// New rows show at once only while every comment fits in the first page. For
					// example, plcount 9 becomes 10 and the list rebinds; 10 becomes 11 and the
					// new comment waits for a pull.
					if (plcount <= pagesize) {
						bindPlData();
					}
					// 发送成功
					if (msg.arg2 == 1) {
						if (type == 0) {
							ToastUtil.toastShort(
									SsqPeopleMsgInfoActivity.this,
									"评论成功");
						} else {
							ToastUtil.toastShort(
									SsqPeopleMsgInfoActivity.this,
									"回复成功");
						}
					} else {
						if (type == 0) {
							ToastUtil.toastShort(
									SsqPeopleMsgInfoActivity.this,
									"评论成功，请等待审核通过！");
						} else {
							ToastUtil.toastShort(
									SsqPeopleMsgInfoActivity.this,
									"回复成功，请等待审核通过！");
						}
					}
				} else if (msg.arg2 == 3) {
					et_pinglun.setText("");
					Toast.makeText(SsqPeopleMsgInfoActivity.this,
							"失败，您已被禁言，请联系管理员！", Toast.LENGTH_SHORT).show();
				}
			}

			if (msg.arg1 == 8) {
				try {
					// A null obj reaches bindZanAllData, which hides the like area; the cast is
					// unchecked, and any exception is ignored.
					bindZanAllData((ArrayList<SSQ_Message_ZanDomain>) msg.obj);
				} catch (Exception e) {
				}
			}

			// 加载更多评论
			if (msg.arg1 == 6) {
				// After the server page has been stored locally, the next local page after
				// nowmaxplid is appended to the existing adapter.
				mPullRefreshScrollView.onRefreshComplete();
				List<SSQ_Message_PlDomain> pllist = plbll.getPageData(ssq_id, pagesize, nowmaxplid);
				if (pllist != null && pllist.size() > 0) {
					// 2.绑定评论数据
					// 2.1评论人，评论的内容
					// 2.1.1回复： XXX 回复： XXX ：XXXXXXXX
					// 2.1.2评论： XXX ：XXXXXXXX
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (SSQ_Message_PlDomain domain : pllist) {
						map = new HashMap<String, Object>();
						map.put("ItemID", domain.getId());
						map.put("sender", domain.getSender());
						map.put("sendername", domain.getSenderName());
						map.put("senderheadurl", domain.getSenderHeadurl());
						map.put("createtime",
								domain.getShowtime(domain.getCreateTime()));
						map.put("content", domain.getContent());
						map.put("hfsender", domain.getHfsender());
						map.put("hfsendername", domain.getHfSenderName());
						map.put("hfsenderheadurl", domain.getHfSenderHeadurl());
						meumList.add(map);
						nowmaxplid = Integer.parseInt(String.valueOf(domain
								.getId()));
					}
					// 上次条数，小于每页记录数，则将页号重置
					if (meumList.size() <= pagesize) {
						pageindex = 1;
					} else {
						pageindex += 1;
					}
					adapter.setData(meumList);
					adapter.notifyDataSetChanged();
					// 在页面底部，如果加载数据则滚动到底部
					mHandler.post(mScrollView);
				}
			}

			// 下拉刷新加载数据失败
			if (msg.arg1 == 5) {
				// Only the refresh indicator is stopped; the list and paging state are unchanged.
				mPullRefreshScrollView.onRefreshComplete();
			}
		}
	};

	Handler mHandler = new Handler();
	/**
	 * Posted after new comments are bound, so the 50 px scroll runs after the list changes.
	 */
	private Runnable mScrollView = new Runnable() {
		public void run() {
			mPullRefreshScrollView.getScrollX();
			mPullRefreshScrollView.getScrollY();
			mPullRefreshScrollView.gotoAddScrollY(50);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	// -------------------判断感受生成时间-----------------------------
	private String getshowtime(String createtime) {
		try {
			String s = "";
			if (createtime != null) {
				Date nowdate = new Date(System.currentTimeMillis());
				Date senddate = sdf.parse(createtime);
				long t = (nowdate.getTime() - senddate.getTime()) / 1000 / 60;// 分钟
				if (t < 60) {
					s = t + "分钟前";
				} else {
					t = t / 60;
					if (t < 24) {
						s = t + "小时前";
					} else {// 小时大于1天，判断小时/24的余数是否还有，有则加1
						// 当前时间的mod天，减发布时间的mod天，大于0则加1，等于0则不加
						t -= nowdate.getHours();
						long tian = 0;
						if (t % 24 > 0) {// 除了当天的小时时间，还有几天
							tian = t / 24 + 1;
						} else {
							tian = t / 24;
						}
						if (tian == 1) {
							s = "昨天";
						} else {
							s = tian + "天前";
						}
					}
				}
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return "";
			} catch (Exception e2) {
				return "";
			}
		}
	}

	/*
	 * 下拉刷新
	 */
	public void loadMore() {
		new Thread() {
			public void run() {
				Message message = handlerGetInfo.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {
					int getpateindex = 1;// 默认获取第一页
					// 如果从第1页到今古获得的数据小于1页，则能够得到本来就是满页的数据
					if (meumList.size() < pagesize * pageindex) {
						getpateindex = pageindex;
					} else {// 大于0,本页的数据已经完全获取
						// 则12、3PAGE，获取时取最大ID，应该是要获取到的第四页
						getpateindex = pageindex + 1;
					}

					// 从服务器端加载分页
					SSQ_Message_PlBll plbll = new SSQ_Message_PlBll(
							SsqPeopleMsgInfoActivity.this);
					plbll.GetInfoByHttp(ssq_id, getpateindex, pagesize,
							String.valueOf(nowmaxplid));

					message.arg1 = 6;
				} catch (Exception e) {
					message.arg1 = 5;
					e.printStackTrace();
				}
				handlerGetInfo.sendMessage(message);
			};
		}.start();
	}

	/**
	 * 操作菜单
	 * 
	 * @param name
	 */
	public void showAppMenuDialog(String name, int id, String content,
			boolean isShowDel) {
		// The key listener returns false for every key, including back (4), so the dialog still
		// handles them the default way.
		AppMenuDialog dialogout = new AppMenuDialog(this, name, id, content,
				isShowDel);
		dialogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
					case 4:
						if (event.getRepeatCount() == 0) {
						}
						break;
				}
				return false;
			}
		});
		dialogout.show();
	}

	/**
	 * Long-press menu for one comment: copy always, and delete only when isShowDel is set. id is
	 * the comment's ItemID.
	 */
	private class AppMenuDialog extends android.app.AlertDialog {
		private RadioButton rbtn_app_menu;
		private RadioButton rbtn_app_menu_del;
		private TextView text_app_menu;
		private String name = "";
		private String content = "";
		private int id = 0;
		private boolean isShowDel = false;

		public AppMenuDialog(Context context, String name, int id,
				String content, boolean isShowDel) {
			super(context, R.style.maindialog_app_menu);
			this.context = context;
			this.id = id;
			this.name = name;
			this.isShowDel = isShowDel;
			this.content = content;
		}

		Context context;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 设置dialog全屏界面内容的框架
			setContentView(R.layout.dialog_app_menu);
			initView();
		}

		/**
		 * 类初始化并设置属性
		 */
		private void initView() {
			rbtn_app_menu = (RadioButton) this.findViewById(R.id.rbtn_app_menu);
			rbtn_app_menu_del = (RadioButton) this
					.findViewById(R.id.rbtn_app_menu_del);
			text_app_menu = (TextView) this.findViewById(R.id.text_app_menu);
			text_app_menu.setText(this.name);
			rbtn_app_menu.setText("复制");

			LinearLayout linearLayout_menu_del = (LinearLayout) this
					.findViewById(R.id.linearLayout_menu_del);
			// The delete row is shown only here; otherwise it keeps its layout visibility.
			if (isShowDel) {
				rbtn_app_menu_del.setText("删除");
				linearLayout_menu_del.setVisibility(View.VISIBLE);
			}
			setButtonClickListener();
		}

		/**
		 * 设置按钮事件
		 */
		private void setButtonClickListener() {
			// 复制
			rbtn_app_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the comment text through the text-only clipboard API.
					ClipboardManager copy = (ClipboardManager) SsqPeopleMsgInfoActivity.this
							.getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(content);
					Toast.makeText(SsqPeopleMsgInfoActivity.this, "已复制",
							Toast.LENGTH_SHORT).show();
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
		}
	}

	/**
	 * Row index chosen by the last long press; delMessage removes this position from meumList.
	 */
	private int selindex = -1;

	/**
	 * Removes the row and lowers plcount on screen first, then deletes the comment with the given
	 * id in the background. Exceptions from the background call are swallowed, so the row stays
	 * removed whatever it returns. The toast appears only if the local step throws, for example
	 * when selindex is -1.
	 */
	protected void delMessage(final int plid) {
		try {
			HashMap<String, Object> map1 = meumList.get(selindex);
			plcount = plcount - 1;
			this.meumList.remove(selindex);
			adapter.setData(meumList);
			adapter.notifyDataSetChanged();
			Thread thread = new Thread() {

				@Override
				public void run() {
					try {
						SSQ_Message_PlBll plbll = new SSQ_Message_PlBll(
								SsqPeopleMsgInfoActivity.this);
						plbll.delDataByID(String.valueOf(plid));
					} catch (Exception ex) {

					}
				}
			};
			thread.start();
		} catch (Exception ex) {
			Toast.makeText(SsqPeopleMsgInfoActivity.this, "删除失败，请稍后重试！",
					Toast.LENGTH_SHORT).show();
		}
	}
}
