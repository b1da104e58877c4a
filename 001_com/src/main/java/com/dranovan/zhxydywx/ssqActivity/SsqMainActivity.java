/*
 * Shows a scrollable feed of class-circle messages for the signed-in user. The feed is first read
 * from the local database, then replaced or extended with results fetched over HTTP on background
 * threads. Two public static handlers bring that work back to the main thread: handler covers
 * compose, new-message, video-ready, filter and comment-result events, while caozuohandler covers
 * praise updates, the comment bar, redraws, deletions and head image changes. The paging and
 * filter state (pagenum, maxmsgid, minmsgid, classcode) is read and reset by refresh and
 * load-more, and worker threads snapshot it so they can drop replies that arrive after it has
 * changed. List changes reach the screen through setadapter, which feeds the current msglist to a
 * single FriendMainAdapter.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.FriendMainAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.MyClassBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.SSQ_HeadImageBll;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_PlBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_ZanBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.MyClassDomain;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener itself, so the back, send, filter and submit views all share the one
 * onClick switch on view id.
 */
@SuppressLint("HandlerLeak")
public class SsqMainActivity extends Activity implements OnClickListener {

	private Context context;
	private RelativeLayout btn_back;
	private LinearLayout btn_send, btn_set; // 发送消息按钮、班级筛选按钮
	private FriendMainAdapter adapter;
	private LinearLayout ll_pinglun;
	private EditText et_pinglun;
	private TextView btn_submit;

	/**
	 * Head image URL of the current user. It starts from the database copy, is replaced when the
	 * HTTP value differs (caozuohandler code 6), and is handed to the adapter.
	 */
	private String backurl;
	/**
	 * Active filter id taken from classlist: "-1" means all, "1" and "5" are the fixed sender-type
	 * entries added in onCreate, and any other value is a class id.
	 */
	private String classcode = "-1";
	/**
	 * 1-based page requested from the server or database. domore increments it; dorefrush and a
	 * filter change set it back to 1.
	 */
	private int pagenum = 1;
	/**
	 * Highest message id seen, where -1 means none recorded. getmaxandminmsgid only ever raises
	 * it, so only the explicit resets lower it again.
	 */
	private int maxmsgid = -1;
	/**
	 * Lowest message id seen. 0 is the empty marker that getmaxandminmsgid checks for, and the
	 * value is passed to checkdate when loading more. No method resets it.
	 */
	private int minmsgid = 0;
	/**
	 * Being public and static, it is reachable beyond this instance. It is reassigned on every
	 * onCreate, and onDestroy clears its queue.
	 */
	public static Handler handler;
	private int myid;
	private String myname;
	/**
	 * Set by caozuohandler code 1: the target message id, the author being answered, and type 0
	 * for a comment or any other value for a reply.
	 */
	private int ssqmsgid, ssqmsgsender, type;// 评论用的
	private String ssqmsgsendername;
	/**
	 * Comment built in onClick for send_sms. Handler code 8 appends it to its message's comment
	 * list when the server accepts it.
	 */
	private SSQ_Message_PlDomain pl;
	/**
	 * Feed being shown. getdate, refrushdate, onResume and a filter change replace it whole;
	 * moredate extends it; both handlers read it.
	 */
	private List<SSQ_MessageDomain> msglist;
	/**
	 * Filter entries. onCreate puts three fixed entries in front of the user's classes, so handler
	 * code 7 can index the list by the picked position.
	 */
	private List<MyClassDomain> classlist;
	private SSQ_MessageBll msgbll;
	private SSQ_Message_ZanBll zanbll;
	private SSQ_Message_PlBll plbll;
	private PullToRefreshListView lv;
	/**
	 * what codes for handler that open the picture, video and text composers.
	 */
	public static final int SEND_PIC = 1;
	public static final int SEND_VIDEO = 2;
	public static final int SEND_MSG = 3;
	private MyClassBll classbll;

	/**
	 * Second main-thread handler, used for list actions. Its what codes 0 to 9 are its own and
	 * unrelated to handler's codes.
	 */
	public static Handler caozuohandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from SkinManager, and load() looks up its views by id, so whichever
		// layout is chosen must contain all of them.
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		this.context = this;

		msgbll = new SSQ_MessageBll(context);

		zanbll = new SSQ_Message_ZanBll(context);

		plbll = new SSQ_Message_PlBll(context);

		// Cached page 1 for the all filter is read synchronously, so the list has content before
		// any network reply arrives.
		msglist = msgbll.GetInfoByDB(pagenum, maxmsgid, classcode);

		// identityId and name must be present in the application params. A missing or non-numeric
		// id makes parseInt throw here, and a missing name makes toString throw.
		myid = Integer.parseInt(String.valueOf(((DcAndroidContext) context
				.getApplicationContext()).getParam("identityId")));
		myname = ((DcAndroidContext) context.getApplicationContext())
				.getParam("name").toString();

		// Each per-user directory replaces the literal userid segment with the MD5 of the id. Any
		// failure is swallowed, so setup continues without the folder.
		try {
			String dir = "/sdcard/zhxy/MicroMsg/userid/.video/"
					.replaceAll("userid",
							MD5Generator.generateMD5(String.valueOf(myid)));
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
		
		try {
			String dir = "/sdcard/zhxy/MicroMsg/userid/.voiceRecord/"
					.replaceAll("userid",
							MD5Generator.generateMD5(String.valueOf(myid)));
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}
		
		// This path has no userid segment, so replaceAll leaves it unchanged and every user gets
		// the same folder.
		try {
			String dir = "/sdcard/zhxy/picture/"
					.replaceAll("userid",
							MD5Generator.generateMD5(String.valueOf(myid)));
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
		}

		// A null class list becomes an empty one, so the three fixed entries can still be inserted
		// at positions 0, 1 and 2.
		classbll = new MyClassBll(context);
		classlist = classbll.getMyClass();
		if (classlist == null) {
			classlist = new ArrayList<MyClassDomain>();
		}
		backurl = new SSQ_HeadImageBll(context)
				.getUserHeadImageUrlByDB(String.valueOf(myid));
		MyClassDomain my = new MyClassDomain();
		my.setName("所有");
		my.setId("-1");
		classlist.add(0, my);
		
		my = new MyClassDomain();
		my.setName("教师");
		my.setId("1");
		classlist.add(1, my);
		
		my = new MyClassDomain();
		my.setName("家长");
		my.setId("5");
		classlist.add(2, my);

		// Created in onCreate on the main thread, so its cases may touch views directly. Worker
		// threads post codes 8 and 9 here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEND_PIC:
					Intent intent_pic = new Intent(context,
							SsqPictureChoiceActivity.class);
					context.startActivity(intent_pic);
					break;

				case SEND_VIDEO:

					Intent intent_video = new Intent();

					Bundle Bundel = new Bundle();

					intent_video.putExtras(Bundel);
					intent_video.setClass(SsqMainActivity.this,
							MovieRecorderActivity.class);
					startActivity(intent_video);
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);
					break;

				case SEND_MSG:
					Intent intent_msg = new Intent(context,
							SsqSendMessageActivity.class);
					intent_msg.putExtra("type", 1);
					context.startActivity(intent_msg);
					break;

				// A newly sent message is inserted at index 1, or at index 0 when msglist is
				// empty. arg1 == 1 suppresses the toast.
				case 5:
					if (msg.arg1 != 1) {
						ToastUtil.toastShort(context, "发送成功");
					}
					int id = msg.getData().getInt("id");

					SSQ_MessageDomain msgdomain = msgbll.GetOneInfoByDB(id);
					msglist.add(Math.min(1, msglist.size()), msgdomain);
					setadapter();
					break;

				// A downloaded video. videopath and filename are stored once in the images table
				// as a path-to-file entry. The row's VideoView, progress bar and start image are
				// then found by tags built from the message id.
				case 6: {
					ImagesBll imgbll = new ImagesBll(context);
					String videopath = msg.getData().getString("videopath");
					String vid = msg.getData().getString("id");
					String filename = msg.getData().getString("filename");
					if ((videopath != null) && (filename != null)) {
						ImagesDomain img = imgbll.getImageByDB(videopath);
						if (img == null) {
							img = new ImagesDomain();
							img.setImgPath(videopath);
							// The local file name, not image bytes, is stored as imgdata.
							img.setImgdata(filename.getBytes());
							imgbll.addData(img);
						}

					}
					if ((vid != null) && (!vid.equals(""))) {

						// findViewWithTag only finds rows currently in the list's view tree, so
						// these lookups return null when the row is not on screen.
						final VideoView sv_video = (VideoView) lv
								.findViewWithTag(vid + "<>" + videopath);
						final ProgressBar pb_video = (ProgressBar) lv
								.findViewWithTag(vid + "<>pb");
						final ImageView iv_videostart = (ImageView) lv
								.findViewWithTag(vid + "<>ivstart");
						if (pb_video != null) {
							pb_video.setVisibility(View.GONE);
						}
						if (sv_video != null) {
							Date date = null;
							// The loop does not break, so the last message with a matching id
							// supplies the creation date.
							for (SSQ_MessageDomain item : msglist) {
								if (String.valueOf(item.getId()).equals(vid)) {
									date = DcDateUtils
											.toDate(item.getCreateTime(),
													"yyyy-MM-dd HH:mm:ss");
								}
							}

							// Now is built by formatting the current time and reparsing it with
							// pattern yyyyMMddHHmmssSSS. If either date fails to parse, the video
							// plays at once.
							Date nowdate = DcDateUtils.toDate(
									DcDateUtils.getCurrentTimeAsString(),
									"yyyyMMddHHmmssSSS");

							// 视频超过一天时，先显示预览图，点击后播放
							final String filename2 = filename;
							// 24 * 3600 * 1000 = 86,400,000 ms. A message created 25 hours ago
							// gives 90,000,000 ms and takes the preview branch; one created 2
							// hours ago autoplays.
							if ((nowdate != null) && (date != null)
									&& ((nowdate.getTime() - date.getTime())) > 24 * 3600 * 1000) {
									// When adapter.getishow(vid) is true, a thumbnail of the file
									// is shown and playback waits for a tap. The tap hides the
									// thumbnail, starts the video and calls addisshow(vid).
									if (adapter.getishow(vid)) {				
										Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename, 1);
										if (bitmap != null) {
											BitmapDrawable bd = new BitmapDrawable(bitmap);
											iv_videostart.setBackgroundDrawable(bd);
										}
										iv_videostart.setVisibility(View.VISIBLE);
										iv_videostart.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												v.setVisibility(View.GONE);
												sv_video.setVisibility(View.VISIBLE);
												sv_video.setVideoPath(filename2);
												sv_video.requestFocus();
												sv_video.setOnPreparedListener(new OnPreparedListener() {
													public void onPrepared(MediaPlayer mp) {
														// Every playback branch loops the video with volume
														// 0.
														mp.setLooping(true);
														mp.setVolume(0, 0);
														// 视频预览图片消除
														mp.start();
													}
												});
												SsqMainActivity.this.adapter
														.addisshow(vid);
											}
										});
										adapter.removevideo(videopath);
									} else {
										sv_video.setVisibility(View.VISIBLE);
										sv_video.setVideoPath(filename);
										sv_video.requestFocus();
										sv_video.setOnPreparedListener(new OnPreparedListener() {
											public void onPrepared(MediaPlayer mp) {
												mp.setLooping(true);
												mp.setVolume(0, 0);
												// 视频预览图片消除
												mp.start();
											}
										});
									}
							} else {

								sv_video.setVisibility(View.VISIBLE);
								sv_video.setVideoPath(filename);
								sv_video.requestFocus();
								sv_video.setOnPreparedListener(new OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										mp.setLooping(true);
										mp.setVolume(0, 0);
										// 视频预览图片消除
										mp.start();
									}
								});
							}
							adapter.removevideo(videopath);
						}
					}
				}
					break;

				// A filter pick. position indexes classlist, so 0, 1 and 2 select the fixed all,
				// teacher and parent entries. Paging resets, the cached rows show at once, and
				// refrushdate then replaces them from the server.
				case 7: {
					int position = msg.getData().getInt("position");
					classcode = classlist.get(position).getId();
					pagenum = 1;
					maxmsgid = -1;
					msglist = msgbll
							.GetInfoByDB(pagenum, maxmsgid, classcode);
					setadapter();
					refrushdate();
				}
					break;

				// Result of a posted comment. statu 1 means accepted, 2 means awaiting review, 0
				// means failed, and any other value is shown as the sender being muted. In every
				// case the keyboard hides and the bar is cleared and collapsed.
				case 8:
					ProgressDialogUtil.dismiss();
					int statu = msg.getData().getInt("statu");
					if ((statu == 1) || (statu == 2)) {
						if (statu == 1) {
							if (type == 0) {
								ToastUtil.toastShort(context, "评论成功");
							} else {
								ToastUtil.toastShort(context, "回复成功");
							}
						} else if (statu == 2) {
							ToastUtil.toastShort(context, "发送成功，请等待审核通过！");
						}
						// On statu 1 or 2, the comment in pl is appended to its message's list
						// locally, creating the list if needed, without reloading from the server.
						for (SSQ_MessageDomain item : msglist) {
							if (item.getId() == ssqmsgid) {
								if (item.getSsqplList() == null) {
									List<SSQ_Message_PlDomain> pllist = new ArrayList<SSQ_Message_PlDomain>();
									item.setSsqplList(pllist);
								}
								item.getSsqplList().add(pl);
								break;
							}
						}
						setadapter();
						getWindow()
								.setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
												| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					} else if(statu == 0){
						if (type == 0) {
							ToastUtil.toastShort(context, "评论失败");
						} else {
							ToastUtil.toastShort(context, "回复失败");
						}
					}else {
						ToastUtil.toastShort(context, "发送失败，您已被禁言，请联系管理员！");
					}
					hideSoftInputView();
					et_pinglun.setText("");
					ll_pinglun.setVisibility(View.GONE);

					break;

				// Posted by the submit thread before the upload starts.
				case 9:
					ProgressDialogUtil.show(context, "正在发送", false);
					break;
				}
			}
		};

		// Codes: 0 praise refresh, 1 open comment bar, 2 redraw, 3 delete message, 4 delete
		// comment, 5 end pull refresh, 6 check head image, 7 apply head image, 8 delete result, 9
		// delete progress.
		caozuohandler = new Handler() {
			public void handleMessage(Message msg) {

				int msgid = msg.getData().getInt("msgid");
				int zanid = msg.getData().getInt("zanid");
				if (msg.what == 0) {

					// Copies the praise count, praised flag and praise list from the database row
					// into the message already shown.
					updatemsgdatebymsgid(msgid);
					setadapter();
				} else if (msg.what == 1) {
					ll_pinglun.setVisibility(View.VISIBLE);
					// Values are read with get().toString(), so senders may store them as any type
					// whose text parses as an int.
					ssqmsgid = Integer.parseInt(msg.getData().get("ssqmsgid")
							.toString());
					ssqmsgsender = Integer.parseInt(msg.getData()
							.get("ssqmsgsender").toString());
					type = Integer.parseInt(msg.getData().get("type")
							.toString());
					ssqmsgsendername = msg.getData().get("ssqmsgsendername")
							.toString();

					if (type == 0) {
						et_pinglun.setHint("评论" + ssqmsgsendername + ":");
					} else {
						et_pinglun.setHint("回复" + ssqmsgsendername + ":");
					}
					et_pinglun.requestFocus();
					SsqMainActivity.this.getWindow().setSoftInputMode(
							android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					InputMethodManager imm = (InputMethodManager) SsqMainActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(et_pinglun,
							InputMethodManager.SHOW_FORCED);
					// position is the tapped row in msglist. When it is absent, the default -1
					// leaves the scroll position alone.
					int position = msg.getData().getInt("position", -1);
					if (position != -1) {
						if ((position + 1) != msglist.size()) {
							lv.setSelection(position + 1);
						} else {
							lv.setSelection(position);
						}
					}
				} else if (msg.what == 2) {
					setadapter();
				} else if (msg.what == 3) {
					// Deleting runs off the main thread. Code 9 shows the progress dialog, the
					// message leaves msglist only after deletessqmsg returns true, and code 8
					// reports the outcome.
					final int ssqid = msg.getData().getInt("msgid");
					new Thread() {
						@Override
						public void run() {
							caozuohandler.sendEmptyMessage(9);
							Message msg = new Message();
							msg.what = 8;
							if (msgbll.deletessqmsg(ssqid)) {
								SSQ_MessageDomain domain = null;
								for (SSQ_MessageDomain item : msglist) {
									if (item.getId() == ssqid) {
										domain = item;
										break;
									}
								}
								msglist.remove(domain);
								msg.getData().putBoolean("issuccess", true);
							} else {
								msg.getData().putBoolean("issuccess", false);
							}
							caozuohandler.sendMessage(msg);
						}
					}.start();
				} else if (msg.what == 4) {
					// plid is the comment to delete and position is the row of its message in
					// msglist. The match is removed from that message's comment list only after
					// delDataByID succeeds.
					final int plid = msg.getData().getInt("plid");
					final int position = msg.getData().getInt("position");
					new Thread() {
						@Override
						public void run() {
							caozuohandler.sendEmptyMessage(9);
							Message msg = new Message();
							msg.what = 8;
							if (plbll.delDataByID(String.valueOf(plid))) {
								SSQ_Message_PlDomain pl = null;
								List<SSQ_Message_PlDomain> pllist = msglist
										.get(position).getSsqplList();
								for (int i = 0; i < pllist.size(); i++) {
									for (SSQ_Message_PlDomain item : pllist) {
										if (item.getId() == plid) {
											pl = item;
											break;
										}
									}
								}
								msglist.get(position).getSsqplList().remove(pl);
								msg.getData().putBoolean("issuccess", true);
							} else {
								msg.getData().putBoolean("issuccess", false);
							}
							caozuohandler.sendMessage(msg);
						}
					}.start();
				} else if (msg.what == 5) {
					// Ends the pull animation for both refresh and load more, then redraws the
					// list.
					lv.onRefreshComplete();
					setadapter();
				} else if (msg.what == 6) {
					// Fetches the head image URL over HTTP and posts 7 only when it differs from
					// backurl, compared null-safely. For example, backurl null with a fetched URL
					// counts as a change, while both null does not.
					new Thread() {
						@Override
						public void run() {
							String backurl1 = new SSQ_HeadImageBll(context)
									.getUserHeadImageUrl(String.valueOf(myid));
							if (backurl == null ? backurl1 != null : !backurl.equals(backurl1)) {
								backurl = backurl1;
								caozuohandler.sendEmptyMessage(7);
							}
						}
					}.start();
				} else if (msg.what == 7) {
					// The image is loaded straight into the view tagged with the Integer myid. The
					// adapter also receives the URL, for rows drawn later.
					if (backurl != null && !backurl.equals("")) {
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.resetViewBeforeLoading(true).delayBeforeLoading(0)
								.cacheInMemory(true).cacheOnDisc(true)
								.imageScaleType(ImageScaleType.EXACTLY)
								.bitmapConfig(Config.RGB_565)
								.displayer(new SimpleBitmapDisplayer())
								.considerExifParams(true).handler(new Handler())
								.build();
						adapter.setbackurl(backurl);
						adapter.notifyDataSetChanged();
						final ImageView iv_back = (ImageView) lv
								.findViewWithTag(myid);
						if (iv_back != null) {
							ImageLoader.getInstance().loadImage(backurl, options,
									new ImageLoadingListener() {

										public void onLoadingStarted(String imageUri,
												View view) {
										}

										public void onLoadingFailed(String imageUri,
												View view, FailReason failReason) {

										}

										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (loadedImage != null) {
												iv_back.setImageBitmap(loadedImage);
											}
										}

										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
						}
					}
				} else if (msg.what == 8) {
					// Shared by message and comment deletes. A false issuccess shows the failure
					// toast and skips the redraw.
					ProgressDialogUtil.dismiss();
					boolean issuccess = msg.getData()
							.getBoolean("issuccess");
					if (issuccess) {
						setadapter();
						ToastUtil.toastShort(context, "删除成功");
					} else {
						ToastUtil.toastShort(context, "删除失败");
					}
				} else if (msg.what == 9) {
					ProgressDialogUtil.show(context, "正在删除", false);
				}

			}
		};
		// Order matters here. load() sets lv before setadapter uses it, and both handlers exist
		// before getdate's thread can post to caozuohandler.
		load();
		getdate();
		setadapter();
		caozuohandler.sendEmptyMessage(6);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private void load() {
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		btn_send = (LinearLayout) findViewById(R.id.friendcircle_main_sendmsg);
		btn_set = (LinearLayout) findViewById(R.id.friendcircle_main_set);
		lv = (PullToRefreshListView) findViewById(R.id.friendcircle_main_lv);
		// BOTH enables pull-down to refresh page 1 and pull-up to load the next page.
		lv.setMode(Mode.BOTH);
		lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				dorefrush();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				domore();
			}

		});
		// 底部评论栏
		ll_pinglun = (LinearLayout) findViewById(R.id.bottom);
		et_pinglun = (EditText) findViewById(R.id.input_sms);
		btn_submit = (TextView) findViewById(R.id.send_sms);
		ll_pinglun.setVisibility(View.GONE);

		// Any touch on the list closes the comment bar. Returning false lets the list still scroll
		// and handle the touch.
		lv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInputView();
				ll_pinglun.setVisibility(View.GONE);
				et_pinglun.setHint("");
				et_pinglun.setText("");
				return false;
			}
		});
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		// A long press on the send button opens the text composer directly via SEND_MSG.
		btn_send.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
								| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				handler.sendEmptyMessage(SEND_MSG);
				return false;
			}
		});
	}

	// 获取数据
	private void getdate() {
		new Thread() {

			@Override
			public void run() {
				// Initial server fetch using the same paging state as the cached read. An empty or
				// null reply keeps the cached list; otherwise the reply replaces it, passes
				// through checkdate and sets the id bounds before redraw code 2.
				List<SSQ_MessageDomain> mylist = msgbll.GetInfoByHttp(
						classcode, maxmsgid, pagenum);
				if (mylist == null || mylist.size() == 0) {
				} else {
					msglist = mylist;
					msgbll.checkdate(msglist, 0, classcode);
					getmaxandminmsgid();
					caozuohandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private void refrushdate() {
		new Thread() {

			@Override
			public void run() {
				// Paging state is snapshotted here. If domore or another refresh changed it while
				// the request ran, the reply is dropped and only the pull animation ends.
				int linshipagenum = pagenum;
				int linshimaxmsgid = maxmsgid;
				List<SSQ_MessageDomain> mylist = msgbll.GetInfoByHttp(
						classcode, linshimaxmsgid, linshipagenum);
				if ((linshipagenum != pagenum)
						|| (linshimaxmsgid != maxmsgid)) {
					caozuohandler.sendEmptyMessage(5);
				} else {
					if (mylist == null || mylist.size() == 0) {
						caozuohandler.sendEmptyMessage(5);
					} else {
						boolean flag = true;

						// A reply is kept only if every item matches the current filter: by sender
						// type for "1" or "5", otherwise by the class code appearing in the sender
						// class text. Example: filter "5" with sender types "5" and "1" fails, so
						// the old list stays.
						if (!classcode.equals("-1")) {
							if (classcode.equals("1")
									|| classcode.equals("5")) {
								for (SSQ_MessageDomain item : mylist) {
									if (!item.getSenderType().equals(classcode)) {
										flag = false;
										break;
									}
								}
							} else {
								for (SSQ_MessageDomain item : mylist) {
									if (item.getSenderClass().indexOf(classcode) < 0) {
										flag = false;
										break;
									}
								}
							}
						}

						if (flag) {
							msglist = mylist;
							msgbll.checkdate(msglist, 0, classcode);
							getmaxandminmsgid();
						}
						caozuohandler.sendEmptyMessage(5);
					}

				}

			}
		}.start();
	}

	private void moredate() {
		new Thread() {

			@Override
			public void run() {
				// Same snapshot check as refrushdate. A reply for a page that is no longer current
				// is discarded.
				int linshipagenum = pagenum;
				int linshimaxmsgid = maxmsgid;
				List<SSQ_MessageDomain> list = msgbll.GetInfoByHttp(classcode,
						 linshimaxmsgid, linshipagenum);
				if (!(linshipagenum == pagenum && linshimaxmsgid == maxmsgid)) {
					caozuohandler.sendEmptyMessage(5);
				} else {
					// When the server has nothing for this page, the same page is tried from the
					// database. If that is empty too, only the animation ends.
					if ((list == null || list.size() == 0)) {
						list = msgbll.GetInfoByDB(pagenum, maxmsgid, classcode);
						if (list == null || list.size() == 0) {
							caozuohandler.sendEmptyMessage(5);
							return;
						}
					}
					// Items are appended only when no shown message has the same id, so a page
					// overlapping the current list adds nothing twice.
					msgbll.checkdate(list, minmsgid, classcode);
					for (SSQ_MessageDomain item1 : list) {
						boolean isin = false;
						if (msglist != null) {
							for (SSQ_MessageDomain item : msglist) {
								if (item.getId() == item1.getId()) {
									isin = true;
									break;
								}
							}
						} else {
							isin = true;
							msglist = new ArrayList<SSQ_MessageDomain>();
						}
						if (!isin) {
							msglist.add(item1);
						}
					}
					getmaxandminmsgid();
					caozuohandler.sendEmptyMessage(5);
				}

			}
		}.start();
	}

	/**
	 * Creates FriendMainAdapter once, bound to msglist. Later calls pass the current msglist
	 * through setdate, because the field is often replaced by a new list.
	 */
	private void setadapter() {
		if (adapter != null) {
			adapter.setdate(msglist);
			adapter.notifyDataSetChanged();
		} else {
			if (msglist == null) {
				msglist = new ArrayList<SSQ_MessageDomain>();
			}
			adapter = new FriendMainAdapter(context, msglist, backurl);
			lv.setAdapter(adapter);
		}
	}

	// 更新单条记录
	private void updatemsgdatebymsgid(int msgid) {
		// Expects msgid to exist both in the database and in msglist. Only the praise fields are
		// copied, so comments and other fields of the shown item stay as they were.
		SSQ_MessageDomain domain = msgbll.GetOneInfoByDB(msgid);
		SSQ_MessageDomain oldmsg = null;
		for (SSQ_MessageDomain item : msglist) {
			if (item.getId() == msgid) {
				oldmsg = item;
				break;
			}
		}
		oldmsg.setZannum(domain.getZannum());
		oldmsg.setIszan(domain.getIszan());
		oldmsg.setSsqPraiseList(domain.getSsqPraiseList());
	}

	// 获取最大最小id
	private void getmaxandminmsgid() {
		// Widens the stored bounds without resetting them. Example: ids 12, 9, 15 with maxmsgid -1
		// and minmsgid 0 give max 15 and min 9; a later list of ids 20 and 18 gives max 20 and
		// keeps min 9.
		if (msglist != null) {

			for (SSQ_MessageDomain item : msglist) {
				if (item.getId() > maxmsgid) {
					maxmsgid = (int) item.getId();
				}
				if ((minmsgid == 0) || (item.getId() < minmsgid)) {
					minmsgid = (int) item.getId();
				}
			}

		}
	}

	private void domore() {
		// pagenum is raised before moredate snapshots it, so the thread requests the next page.
		pagenum++;
		moredate();
	}

	private void dorefrush() {
		// Resets the page and the max id, leaving minmsgid and msglist untouched until the reply
		// arrives.
		pagenum = 1;
		maxmsgid = -1;
		refrushdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.friendcircle_main_set:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			Intent in = new Intent(context, SsqMainChoiseClassActivity.class);
			// The chooser receives the current filter id under classCode.
			in.putExtra("classCode", classcode);
			context.startActivity(in);
			break;
		case R.id.friendcircle_main_sendmsg:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			Intent intent = new Intent(this, SsqSendChoiseActivity.class);
			startActivity(intent);
			break;
		case R.id.send_sms:
			// Blank input is rejected with a toast, and so is input longer than 200 characters
			// after trimming. Otherwise a comment object is built.
			String pinglun = et_pinglun.getText().toString().trim();
			if ((pinglun != "") && (!pinglun.equals(""))) {
				if (pinglun.length() > 200) {
					Toast.makeText(context, "请输入200字以内的评论。", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				MyInfoBll myinfobll = new MyInfoBll(this);

				// getInfoByDB must return a profile. Its icon URL, when present, becomes the head
				// URL on whichever side of the comment is the user.
				MyInfoDomain my = myinfobll.getInfoByDB();

				pl = new SSQ_Message_PlDomain();
				pl.setContent(pinglun);
				pl.setCreatetime(DcDateUtils.toString(new Date(System.currentTimeMillis()),     
						"yyyy-MM-dd HH:mm:ss"));
				pl.setSsqMsgId(ssqmsgid);
				// type 0 is a comment on the message: the user is the sender and hfSender is -1.
				// Otherwise it is a reply: the sender fields hold the person replied to and the hf
				// fields hold the user.
				if (type == 0) {
					pl.setSender(myid);
					pl.setSenderName(myname);
					if (my.getIconurl() != null) {
						pl.setSenderHeadurl(my.getIconurl());
					}
					pl.setHfSender((long) -1);
				} else {
					pl.setSender(ssqmsgsender);
					pl.setSenderName(ssqmsgsendername);
					pl.setHfSender((long) myid);
					pl.setHfSenderName(myname);
					if (my.getIconurl() != null) {
						pl.setHfSenderHeadurl(my.getIconurl());
					}
				}

				// The upload runs off the main thread. It posts 9 to show progress, then 8 with
				// the status, and adds the id read from pl only for status 1 or 2.
				new Thread() {

					@Override
					public void run() {
						handler.sendEmptyMessage(9);
						int statu = plbll.SaveInfoByHttp(pl);
						int id = (int) pl.getId();
						Message msg = new Message();
						msg.what = 8;
						msg.getData().putInt("statu", statu);
						if ((statu == 1) || (statu == 2)) {
							msg.getData().putInt("id", id);
						}
						handler.sendMessage(msg);
					}
				}.start();
			} else {
				Toast.makeText(context, "请输入评论。", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages on both static handlers, so queued callbacks do not run against
		// this finished activity.
		handler.removeCallbacksAndMessages(null);
		caozuohandler.removeCallbacksAndMessages(null);
		CompleteQuit.getInstance().removeActivity(this);
	}

	public void hideSoftInputView() {
		// 隐藏软 键盘
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Compares the whole mode with SOFT_INPUT_STATE_HIDDEN alone, so a mode combined with
		// ADJUST_RESIZE still hides the keyboard. Nothing happens when no view has focus.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread() {

			@Override
			public void run() {
				// Each shown message whose send type is set and not "-1" is reloaded by id. If any
				// reload succeeds, msglist becomes just those reloaded messages, so the others
				// leave the view.
				List<SSQ_MessageDomain> relist = new ArrayList<SSQ_MessageDomain>();
				if (msglist != null && msglist.size() > 0) {
					for (SSQ_MessageDomain item : msglist) {
						if (item.getSendType() != null
								&& !item.getSendType().equals("-1")) {

							SSQ_MessageDomain msg = msgbll
									.getMessageByID(String.valueOf(item.getId()));
							if (msg != null) {
								relist.add(msg);
							}
						}
					}
				}
				if (relist != null && relist.size() > 0) {
					msglist = relist;
					caozuohandler.sendEmptyMessage(2);
				}

			}
		}.start();
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

	// 整个xml触屏事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch down, a tap outside the focused EditText hides the keyboard and clears and
		// collapses the comment bar. The event is still dispatched normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					ll_pinglun.setVisibility(View.GONE);
					et_pinglun.setHint("");
					et_pinglun.setText("");
					getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
											| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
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

	// 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// Inside means x is past the box's left edge but anywhere up to the screen width, and
			// y lies between the box's top and bottom. Example: a box at left 20, top 1000 and
			// height 80 keeps a tap at (500, 1040) and hides for (500, 900). A null or
			// non-EditText focus never hides.
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕的宽度
			if (event.getX() > left && event.getX() < screenWidth
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;

	}
}
