/*
 * Drives a scrolling list of message posts, with an extra first row that shows the current user's
 * name, head image and background. The constructor builds a header row (sendType "-1") plus four
 * shared listeners. chulidate puts that header at position 0, and setdate re-runs it for a new
 * list. getView binds each row through a lazily filled ViewCache and picks, by sendType, between
 * plain text, one image or an image grid, muted looping video (downloaded when no local copy is
 * recorded), and a web/share card. Listeners read positions and ids packed into view tags, then
 * either start activities or post Message objects to SsqMainActivity.caozuohandler. The lists
 * ishow and textishow keep per-message play and expand state across view recycling.
 */
package com.dranovan.zhxydywx.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.view.NoScrollGridView;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.FileHelper;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_PlBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_ZanBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;
import com.dranovan.zhxydywx.share.ShareClick;
import com.dranovan.zhxydywx.share.ShareJson;
import com.dranovan.zhxydywx.ssqActivity.ImagePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqHeadImageActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqMainZanOrPlActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMsgInfoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqVideoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebPageActivity;
import com.dranovan.zhxydywx.view.MyVideoView;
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
import java.util.List;

/**
 * 校内消息列表的Adapter
 */
public class FriendMainAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows as shown, header included, so every position stored in a tag by getView indexes
	 * straight into this list. The adapter keeps the caller's list object and inserts the header
	 * into it.
	 */
	private List<SSQ_MessageDomain> list;
	private ImagesBll imgbll;//视频下载完成后，本地保存视频之后，查询还在查找视频路径用
	/**
	 * getView checks this list before downloading, so each remote path starts at most one download
	 * until removevideo drops it.
	 */
	private List<String> videodownload;//正在下载的视频路径集合
	/**
	 * Ids are stored as strings. getishow answers true while an id is absent from this list.
	 */
	private List<String> ishow;//已点击播放视频的msg的ID集合
	private List<String> textishow;//已展开全文的msg的ID集合
	/**
	 * Parses createTime values in getshowtime. It is created at the end of the constructor, before
	 * any getView call can use it.
	 */
	private SimpleDateFormat sdf;
	private View.OnClickListener ocl;//操作的监听事件，各种按钮btn
	private View.OnClickListener plocl;//点击评论文字的监听事件
	private View.OnClickListener webocl;//点击文章的监听事件
	private View.OnLongClickListener olcl;
	/**
	 * Header background image URL. An empty string makes getView skip loading it.
	 */
	private String backurl="";
	private String myname;//我的名字
	/**
	 * Numeric identityId from the application params. It is compared with sender ids to decide who
	 * may delete a post or comment, and which comments are clickable for a reply.
	 */
	private int myid;
	/**
	 * Its sendType "-1" is the marker that chulidate uses to avoid inserting it a second time.
	 */
	private SSQ_MessageDomain topmsg;//第一行显示自己的信息
	private MyInfoDomain myinfo;
	/**
	 * Template folder for downloaded videos. The constructor replaces its "userid" segment with
	 * the MD5 of myid, giving each user a separate folder.
	 */
	private String VOICE_PATH = "/sdcard/zhxy/MicroMsg/userid/.video/";
	/**
	 * Shared by every ImageLoader call here: memory and disk caching, exact scaling, and RGB_565
	 * bitmaps, which use two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;
	
	
	/**
	 * Reads the user's id and name from the application context, builds the header row, loads the
	 * stored profile, and creates the listeners that every row shares. topmsg must be filled
	 * before chulidate runs, because chulidate inserts that object.
	 */
	public FriendMainAdapter(Context mcontext, List<SSQ_MessageDomain> mlist,String backurl) {
		context = mcontext;
		// getParam's value goes through String.valueOf and parseInt, so a non-numeric value throws
		// NumberFormatException and the adapter is never built.
		this.myid=Integer.parseInt(String.valueOf(((DcAndroidContext)context.getApplicationContext()).getParam("identityId")));
		// replaceAll treats "userid" as a regex. Since it has no special characters, it matches
		// the literal segment and replaces it with the hash.
		this.VOICE_PATH=VOICE_PATH.replaceAll("userid",MD5Generator.generateMD5(String.valueOf(myid)));
		this.backurl=backurl;
		this.myname=((DcAndroidContext)context.getApplicationContext()).getParam("name").toString();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).delayBeforeLoading(100).cacheInMemory(true).cacheOnDisc(true)
  		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).considerExifParams(true).handler(new Handler()).build();
		this.list=mlist;
		videodownload=new ArrayList<String>();
		ishow=new ArrayList<String>();
		textishow=new ArrayList<String>();
		topmsg=new SSQ_MessageDomain();
		topmsg.setSendType("-1");
		topmsg.setSenderHeadurl(backurl);
		// The header's image URL is the backurl passed in here. Later setbackurl calls change only
		// the field, not topmsg.
		chulidate();
		imgbll=new ImagesBll(context);
		myinfo=new MyInfoBll(context).getInfoByDB();
		// One listener for many buttons, dispatched on the view id. Each branch recovers its row
		// from the tag that getView put on that view.
		ocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.item_friendcircle_main_del://删除
					// The tag is the row position set on tv_del. The message id is copied into a
					// final local so the dialog callback can use it after this method returns.
					int p=Integer.parseInt(String.valueOf(v.getTag()));
					SSQ_MessageDomain msg=list.get(p);
					final int mid =(int) msg.getId();
					new AlertDialog.Builder(context).setTitle("提示").setMessage("确定删除吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Code 3 with the message id asks the activity's handler to
									// delete the post. The adapter's own list is not changed here.
									Message msg = new Message();
									msg.what=3;
									msg.getData().putInt("msgid", mid);
									SsqMainActivity.caozuohandler.sendMessage(msg);
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					
					
					break;
				case R.id.item_friendcircle_main_from://外面跳里面
					// The tag is the position set on tv_from, and the share info of that row is
					// handed to ShareClick to open the source app.
					int from=Integer.parseInt(String.valueOf(v.getTag()));
					SSQ_MessageDomain msgFrom=list.get(from);
					new ShareClick(context).openShareApp(msgFrom.getShareInfo());
					break;
				case R.id.item_friendcircle_main_caozuo://操作(点赞/评论，取消赞/删除)
					// The tag is the position set on iv_caozuo. The popup activity receives the
					// message id, the row position and an offset computed from the button's screen
					// location.
					int position = Integer.parseInt(v.getTag().toString());
					int msgid= (int) list.get(position).getId();
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					Intent in=new Intent(context, SsqMainZanOrPlActivity.class);
					in.putExtra("msgid",msgid);//消息（点赞）ID
					// x offset is a quarter of the button's screen x minus the button-width
					// dimension. For example, x=800 with a 100 px width gives 100.
					in.putExtra("width",location[0]/4-(int)context.getResources().getDimension(R.dimen.ssq_main_btnwidth));
					// y offset is the button's screen y plus 10, minus the popup height dimension,
					// which places the popup level with the button or just above it.
					in.putExtra("height",location[1]+10-(int)context.getResources().getDimension(R.dimen.alert_zanandpl_height));
					in.putExtra("position",position);
					context.startActivity(in);
					break;
				case R.id.friendcircle_main_head_mybackimg://更换背景
					// Type 1 shows only the background-change entry in the menu dialog.
					AppMenuDialog dialog2 = new AppMenuDialog(context,1);
					dialog2.show();
					break;
				case R.id.item_friendcircle_main_head_myhead://点击自己名字
					Intent inte = new Intent(context, SsqPeopleMainActivity.class);
					inte.putExtra("user", myid);
					inte.putExtra("name", myname);
					inte.putExtra("head", myinfo.getIconurl());
					context.startActivity(inte);
					break;
				case R.id.item_friendcircle_main_head://点击人的头像
					String tag = v.getTag().toString();
					int iv_position = Integer.parseInt(tag.split(":")[0]);
					Intent intent = new Intent(context,SsqPeopleMainActivity.class);
					intent.putExtra("user", (int)list.get(iv_position).getSender());
					intent.putExtra("name", list.get(iv_position).getSenderName());
					intent.putExtra("head", list.get(iv_position).getSenderHeadurl());
					context.startActivity(intent);
					break;
				case R.id.item_friendcircle_main_lookmore://查看更多
					// The tag is "id<>sendType", set on ll_more. Only the message id is sent to
					// the detail screen.
					String[] strs = v.getTag().toString().split("<>");
					String moreid = strs[0];
					String s=strs[1];
					Intent intenttext=new Intent(context,SsqPeopleMsgInfoActivity.class);
					intenttext.putExtra("id", moreid);
					context.startActivity(intenttext);
					break;
				case R.id.item_friendcircle_main_video://播放视频
					// The tag is "messageId<>remotePath", the same format that getView sets on
					// sv_video.
					String tagstr=(String)v.getTag();
					String id=tagstr.split("<>")[0];
					String videopath=tagstr.split("<>")[1];
					ImagesDomain img = imgbll.getImageByDB(videopath);
					// The stored image record for a video holds the local file path as bytes.
					// Playback starts only when that path is non-empty and the file still exists.
					if (img != null && img.getImgdata() != null&&img.getImgdata().length!=0&&new File(new String(img.getImgdata())).exists()) {
						String path = new String(img.getImgdata());
						Intent videoin = new Intent(context, SsqVideoActivity.class);
						videoin.putExtra("id", id);
						videoin.putExtra("videourl", path);
						context.startActivity(videoin);
					}else {
						ToastUtil.toastShort(context, "正在下载，请稍后重试");
						String filename = "";
						// The extension after the last dot decides whether to download. Only 3gp,
						// mp4 and flv get a filename, so any other type leaves filename empty and
						// no download starts.
						String houzhui = videopath.substring(
								videopath.lastIndexOf(".") + 1, videopath.length());
						houzhui = houzhui.toLowerCase();
						if (houzhui.equals("3gp") || houzhui.equals("mp4")
								|| houzhui.equals("flv")) {
							if (img != null && img.getImgdata() != null
									&& img.getImgdata().length > 0) {
								// A recorded path whose file is gone is reused as the download
								// target instead of making a new name.
								filename = new String(img.getImgdata());
							} else {
								// A new name is the video folder plus the current time string plus
								// the original extension, in its original case. For example,
								// "a.MP4" ends in ".MP4".
								filename = VOICE_PATH+ DcDateUtils.getCurrentTimeAsString();
								if (videopath == null || videopath.equals("")|| videopath.length() == 0) {
									// break leaves the whole switch, so no download is attempted
									// for an empty path or a path without a dot.
									break;
								}else {
									if (videopath.lastIndexOf(".") != -1) {
										filename += videopath.substring(videopath.lastIndexOf("."),videopath.length());
									} else {
										break;
									}
								}
							}
						}
						
						if(!filename.equals("")){
							new FileHelper().download(videopath, VOICE_PATH, filename, id);
						}
					}
					break;
				case R.id.item_friendcircle_main_content_more://处理内容过长的问题
					// The expand button's tag is the content TextView, whose own tag is the row
					// position. This chain lets one listener find both views and the message.
					TextView tv_content=(TextView)v.getTag();
					TextView tv_morecontent=(TextView)v;
					int contentposition=Integer.parseInt(String.valueOf(tv_content.getTag()));
					String content=list.get(contentposition).getContent();
					String contentid=list.get(contentposition).getId()+"";
					// The button's current label is the toggle state. textishow repeats it so that
					// a recycled view, rebound later, shows the same state.
					if (tv_morecontent.getText().toString().equals("全文")) {
						if(textishow.indexOf(contentid+"")<0){
							textishow.add(contentid);
							tv_morecontent.setText("收起");
							tv_content.setText(content);
						}
					}else {
						if(textishow.indexOf(contentid+"")>=0){
							textishow.remove(contentid);
							tv_morecontent.setText("全文");
							// The collapsed form is the first 60 characters plus an ellipsis. The
							// button is only shown for content longer than 60 characters.
							tv_content.setText(content.substring(0, 60)+"...");
						}
					}
					break;
				case R.id.item_friendcircle_main_pic_one:
					// The tag is the message id. The image pager opens at index 0, the only image
					// of a single-picture post.
					String ssqid = v.getTag().toString();
					Intent intentonepic = new Intent(context,ImagePagerActivity.class);
					intentonepic.putExtra("id",ssqid);
					intentonepic.putExtra("image_index",0);
					context.startActivity(intentonepic);
					break;
				default:
					break;
				}
			}
		};
		
		// Click on a comment line to reply. The tag is "position_commentId", and the loop keeps
		// the last comment in the row's list with that id.
		plocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] msgplid=v.getTag().toString().split("_");
				int position=Integer.parseInt(msgplid[0]);
				int plid=Integer.parseInt(msgplid[1]);
				SSQ_MessageDomain item=list.get(position);
				SSQ_Message_PlDomain pl=null;
				for (SSQ_Message_PlDomain p : item.getSsqplList()) {
					if(p.getId()==plid){
						pl=p;
					}
				}
				int msgid=(int) item.getId();
				int senderid;
				String sendername;
				// A positive hfsender marks a reply, and its author is hfsender. The reply is
				// addressed to whoever wrote the tapped line.
				if (pl.getHfsender()>0) {
					senderid=(int)pl.getHfsender();
					sendername=pl.getHfSenderName();
				}else {
					senderid=(int)pl.getSender();
					sendername=pl.getSenderName();
				}
				// Code 1 with type 1 asks the activity's handler to open a reply to that person
				// under this message.
				Message msg=new Message();
				msg.what=1;
				msg.getData().putInt("position", position);
				msg.getData().putInt("ssqmsgid", msgid);
				msg.getData().putInt("ssqmsgsender", senderid);
				msg.getData().putInt("type", 1);
				msg.getData().putString("ssqmsgsendername", sendername);
				SsqMainActivity.caozuohandler.sendMessage(msg);
			}
		};
		
		webocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the message id set on ll_fenxiang, and the web page screen loads the
				// post by that id.
				String msgid=v.getTag().toString();
				Intent in=new Intent(context,SsqWebPageActivity.class);
				in.putExtra("id", msgid);
				context.startActivity(in);
			}
		};

		olcl=new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Long-press on a comment line, with the same "position_commentId" tag that plocl
				// reads. It opens the copy/delete menu, and returning true consumes the press so
				// no click follows.
				String[] msgplid=v.getTag().toString().split("_");
				int position=Integer.parseInt(msgplid[0]);
				int plid=Integer.parseInt(msgplid[1]);
				AppMenuDialog dialog = new AppMenuDialog(context,2,plid,position );
				dialog.show();
				return true;
			}
		};
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Only the field changes. The header picks up the new URL the next time getView binds position
	 * 0.
	 */
	public void setbackurl(String backurl){
		this.backurl=backurl;
	}
	
	/**
	 * Replaces the backing list and inserts the header row into it, so positions stay shifted by
	 * one.
	 */
	public void setdate(List<SSQ_MessageDomain> mlist) {
		list = mlist;
		chulidate();
	}
	
	/**
	 * Turns a null list into an empty one, then inserts topmsg at 0 unless the first row already
	 * has sendType "-1". Repeated calls on the same list therefore keep exactly one header.
	 * Example: 3 posts become 4 rows, with the posts at positions 1 to 3.
	 */
	private void chulidate(){
		if (list==null) {
			list=new ArrayList<SSQ_MessageDomain>();
		}
		if (list.size()>0) {
			if (!list.get(0).getSendType().equals("-1")) {
				list.add(0,topmsg);
			}
		}else {
			list.add(0,topmsg);
		}
	}
	
	@Override
	public int getCount() {
		// Includes the header row, so an empty feed still reports 1.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" send time into a relative label. A null time, or any parse
	 * error, gives an empty string.
	 */
	private String getshowtime(String createtime) {
		String s = "";
		try {
			String time = createtime;
			Date nowdate=null;
			Date senddate=null;
			if (time != null) {
				nowdate = new Date(System.currentTimeMillis());
				senddate=sdf.parse(time);
				// Elapsed whole minutes, truncated by integer division. Under 60 shows minutes,
				// and under 24 hours shows hours.
				long t=(nowdate.getTime()-senddate.getTime())/1000/60;
				if (t<60) {
					s=t+"分钟前";
				}else {
					t=t/60;
					if (t<24) {
						s=t+"小时前";
					}else {
						// Subtracting the current hour of day and rounding up counts calendar-day
						// boundaries. At 10:00, 30 hours ago gives 20, then 1, shown as yesterday.
						// 50 hours ago gives 40, then 2 days. 34 hours ago gives 24, exactly 1.
						t=t-nowdate.getHours();
						if (t%24>0) {
							t=t/24+1;
						}else {
							t=t/24;
						}
						if (t==1) {
							s="昨天";
						}else {
							s=t+"天前";
						}
					}
				}
			}
		} catch (Exception e) {
		  e.printStackTrace();
		}
		return s;

	}

	/**
	 * Escapes names and comment text before they go inside the HTML links, so characters such as <
	 * or & in a name cannot alter the markup. A null value becomes the text "null".
	 */
	private static String htmlText(String s) {
		return s == null ? "null" : TextUtils.htmlEncode(s);
	}

	/**
	 * Removing a path lets the next getView for that video start a new download. The call does
	 * nothing when the path is absent.
	 */
	public void removevideo(String videopath){
		if (videodownload.indexOf(videopath)>=0) {
			videodownload.remove(videopath);
		}
	}
	
	/**
	 * Records that the user tapped play for this message, so later binds play the video at once
	 * instead of showing the thumbnail.
	 */
	public void addisshow(String id){
		if (ishow.indexOf(id)<0) {
			ishow.add(id);
		}
	}
	
	/**
	 * The result is inverted: true means the id has not been recorded as played.
	 */
	public boolean getishow(String id){
		if (ishow.indexOf(id+"")<0) {
			return true;
		}else {
			return false;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache viewCache = null;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_friendcircle_main, null);
			viewCache = new ViewCache(view);
			view.setTag(viewCache);
		} else {
			viewCache = (ViewCache) view.getTag();
		}
		SSQ_MessageDomain item=list.get(position);
		ImageView iv_head=viewCache.getImageViewHead();
		ImageView iv_caozuo=viewCache.getImageViewCaoZuo();
		ImageView iv_onepic=viewCache.getImageViewOnePic();
		TextView tv_name=viewCache.getTextViewName();
		TextView tv_content=viewCache.getTextViewContent();
		TextView tv_morecontent = viewCache.getTextViewMoreContent();
		TextView tv_time=viewCache.getTextViewTime();
		TextView tv_type = viewCache.getTextViewType();
		TextView tv_del = viewCache.getTextViewDel();
		TextView tv_from = viewCache.getTextViewForm();
		TextView tv_showshare= viewCache.getTextViewShowShare();
		LinearLayout ll_zan=viewCache.getLinearLayoutZan();
		LinearLayout ll_pinglun=viewCache.getLinearLayoutPingLun();
		LinearLayout ll_fenxiang=viewCache.getLinearLayoutFenXiang();
		LinearLayout ll_item=viewCache.getLinearLayoutItem();
		LinearLayout ll_zanout=viewCache.getLinearLayoutZanOut();
		LinearLayout ll_more=viewCache.getLinearLayoutPingMore();
		FrameLayout fl_head=viewCache.getFrameLayoutHead();
		NoScrollGridView gv_pic=viewCache.getGridViewPic();
		// The operation button stores the row position for ocl's caozuo case.
		iv_caozuo.setTag(position);
		iv_caozuo.setOnClickListener(ocl);
		// All optional sections start hidden. Only the branch matching this row's type makes its
		// parts visible again.
		ll_zanout.setVisibility(View.GONE);
		ll_item.setVisibility(View.GONE);
		ll_more.setVisibility(View.GONE);
		fl_head.setVisibility(View.GONE);
		iv_onepic.setVisibility(View.GONE);
		tv_content.setVisibility(View.VISIBLE);
		tv_morecontent.setVisibility(View.GONE);
		ll_more.setTag(item.getId()+"<>"+item.getSendType());
		ll_more.setOnClickListener(ocl);
		// Only the header row carries sendType "-1". It shows the user's name, stored head image
		// and background, and hides the normal post layout.
		if (item.getSendType().equals("-1")) {//我的信息
			fl_head.setVisibility(View.VISIBLE);
			final ImageView my_head=viewCache.getImageViewMyHead();
			final ImageView iv_backimg=viewCache.getImageViewBgImg();
			final TextView tv_myname=viewCache.getTextViewMyName();
			iv_backimg.setTag(myid);
			tv_myname.setText(myname);
			if (myinfo!=null&&myinfo.getIcondata()!=null) {//加载头像
				// The head image comes from the bytes stored with the profile, decoded on the UI
				// thread. It is skipped when no profile or no bytes were stored.
				Bitmap imgmap= BitmapFactory.decodeByteArray(myinfo.getIcondata(), 0, myinfo.getIcondata().length);
				my_head.setImageBitmap(imgmap);
			}
			my_head.setOnClickListener(ocl);
			iv_backimg.setOnClickListener(ocl);
			if (!backurl.equals("")) {
				// loadImage passes the bitmap to the callback, which sets it on the background
				// view.
				ImageLoader.getInstance().loadImage(backurl,options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						if (arg2!=null) {
							iv_backimg.setImageBitmap(arg2);
						}
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {}
				});
			}
		}else {
			ll_item.setVisibility(View.VISIBLE);
			tv_name.setText(item.getSenderName());
			String content = item.getContent();
			// An empty text hides the content view. Image, video or share posts may have no text.
			if (content.equals("")) {
				tv_content.setText("");
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setTag(position);
				// Long-pressing the text opens the copy menu (type 3) with the full content. The
				// handler returns false, so the event is not marked as consumed.
				tv_content.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						String position=String.valueOf(v.getTag());
						String content = list.get(Integer.parseInt(position)).getContent();
						AppMenuDialog dialog = new AppMenuDialog(context,3,content);
						dialog.show();
						return false;
					}
				});
				// Longer than 60 characters gets the expand/collapse button. textishow decides the
				// state; for example, 100 characters not yet expanded shows the first 60 plus an
				// ellipsis.
				if (content.length()>60) {
					tv_morecontent.setVisibility(View.VISIBLE);
					tv_morecontent.setOnClickListener(ocl);
					tv_morecontent.setTag(tv_content);
					if (textishow.indexOf(item.getId()+"")<0) {
						tv_morecontent.setText("全文");
						tv_content.setText(content.substring(0, 60)+"...");
					}else {
						tv_morecontent.setText("收起");
						tv_content.setText(content);
					}
				}else {
					tv_content.setText(content);
				}
			}
			// Like links are rebuilt on every bind, because the layout may still hold links from
			// the previous row.
			ll_zan.removeAllViews();
			ll_zan.setGravity(Gravity.CENTER_VERTICAL);
			String zantext = "";
			List<SSQ_Message_ZanDomain> zanlist=item.getSsqPraiseList();
			if (zanlist!=null&&zanlist.size()>0) {
				ll_zan.setVisibility(View.VISIBLE);
				ll_zanout.setVisibility(View.VISIBLE);
				for (SSQ_Message_ZanDomain z : zanlist) {
					// This compares references. It works because zantext is still the interned
					// literal only before the first append, so separators appear between names
					// only.
					if (zantext != "") {
						zantext += " , ";
					}
					// Each like becomes a "zan:<likeId>" link. MyURLSpan later parses that form to
					// open the liker's page.
					zantext += "<a href='zan:" + z.getId() + "'>" + htmlText(z.getSenderName()) + "</a>";
				}
				// More than 10 likes appends a "zan:more:<messageId>" link with the total count.
				// MyURLSpan turns it into the message detail screen.
				if (item.getZannum()>10) {
					zantext += "<a href='zan:more:"+item.getId()+"'>...等" + item.getZannum()+ "人觉得赞。" + "</a>";
				}
				TextView tv = new TextView(context);
				tv.setText(Html.fromHtml(zantext));
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				// Html.fromHtml produces URLSpans, which on click would open their text as a URI.
				// Each one is replaced by a MyURLSpan over the same range.
				CharSequence text = tv.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) tv.getText();
					URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					// The builder copied the original URLSpans, so they are cleared before the
					// custom spans are added. Otherwise both would stay active.
					style.clearSpans();// should clear old spans
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					tv.setText(style);
				}
				ll_zan.addView(tv);
			}else {
				ll_zan.setVisibility(View.GONE);
			}
			tv_time.setText(getshowtime(item.getCreateTime()));
			// Maps the sender's role code to a display label. An empty or null code hides the
			// label.
			if (item.getSenderType()!=null&&!item.getSenderType().equals("")) {
				tv_type.setVisibility(View.VISIBLE);
				if (item.getSenderType().equals("-1")) {
					tv_type.setText("系统管理员");
				}else if (item.getSenderType().equals("1")) {
					tv_type.setText("教师");
				}else if (item.getSenderType().equals("2")) {
					tv_type.setText("学校管理者");
				}else if (item.getSenderType().equals("3")) {
					tv_type.setText("地市管理员");
				}else if (item.getSenderType().equals("4")) {
					tv_type.setText("代理商");
				}else if (item.getSenderType().equals("5")) {
					tv_type.setText("学生家长");
				}else if (item.getSenderType().equals("6")) {
					tv_type.setText("教育管理员");
				}else if (item.getSenderType().equals("-2")) {
					tv_type.setText("普通注册用户");
				}
			}else {
				tv_type.setVisibility(View.GONE);
			}
			tv_del.setVisibility(View.GONE);
			// Only posts sent by the current user get a visible delete button.
			if (item.getSender()==myid) {
				tv_del.setVisibility(View.VISIBLE);
				tv_del.setTag(position);
				tv_del.setOnClickListener(ocl);
			}
			tv_from.setText("");
			// ShareJson pulls a source-app name from the share info. The "from" link appears only
			// when that name is non-empty.
			if (item.getShareInfo()!=null&&!item.getShareInfo().equals("")) {
				String strMsgAppName = new ShareJson().getMsgAppName(item.getShareInfo());
				if (!strMsgAppName.equals("")) {
					tv_from.setText(strMsgAppName);
					tv_from.setVisibility(View.VISIBLE);
					tv_from.setTag(position);
					tv_from.setOnClickListener(ocl);
				}
			}
			ll_pinglun.setVisibility(View.GONE);
			ll_pinglun.removeAllViews();
			List<SSQ_Message_PlDomain> pllist = item.getSsqplList();
			if (pllist != null && pllist.size() > 0) {
				ll_pinglun.setVisibility(View.VISIBLE);
				// More than 10 comments in total shows the "look more" row, which opens the full
				// message.
				if (item.getLynum()>10) {
					ll_more.setVisibility(View.VISIBLE);
				}
				for (SSQ_Message_PlDomain pl : pllist) {
					TextView tv = new TextView(context);
					String pltext = "";
					// A reply renders as "<replier> reply <original sender>: text". Both links
					// carry the comment id, and MyURLSpan picks hfsender for "hf:" and sender for
					// "pl:".
					if (pl.getHfsender() != -1 && pl.getHfSenderName() != null && !pl.getHfSenderName().equals("")) {
						pltext = "<a href='hf:"+ pl.getId() + "'>"+ htmlText(pl.getHfSenderName()) + "</a>";
						pltext += "回复<a href='pl:" + pl.getId() + "'>"+ htmlText(pl.getSenderName()) + "</a>:" + htmlText(pl.getContent());
					} else {
						pltext = "<a href='pl:" + pl.getId() + "'>"+ htmlText(pl.getSenderName()) + "</a>: " + htmlText(pl.getContent());
					}
					tv.setText(Html.fromHtml(pltext));
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					CharSequence text = tv.getText();
					if (text instanceof Spannable) {
						int end = text.length();
						Spannable sp = (Spannable) tv.getText();
						URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
						SpannableStringBuilder style = new SpannableStringBuilder(text);
						style.clearSpans();// should clear old spans
						for (URLSpan url : urls) {
							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
							style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						tv.setText(style);
					}
					// "position_commentId" is the format that both olcl and plocl split on "_".
					tv.setTag(position+"_"+pl.getId());
					tv.setOnLongClickListener(olcl);
					if (pl.getHfsender() != -1
							&& pl.getHfSenderName() != null
							&& !pl.getHfSenderName().equals("")) {
						// Comments written by the current user get only the long-press menu. Lines
						// by others also get a tap-to-reply listener.
						if (pl.getHfsender() == myid) {//回复自己
						}else {
							tv.setOnClickListener(plocl);
						}
					} else {
						if (pl.getSender() == myid) {//评论自己
						}else {
							tv.setOnClickListener(plocl);
						}
					}
					// setMargins takes pixels, so this is 5 px on each side, not density-scaled.
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);//生成一个LinearLayout.LayoutParams对象为TextView产生四周5像素的margin
					para.setMargins(5, 5, 5, 5);
					tv.setLayoutParams(para);
					ll_pinglun.addView(tv);
				}
			}
			
			// The head image tag joins the position and URL. The load callback compares it, so a
			// late image for a recycled row is dropped; for example, a row rebound from "3:u1" to
			// "7:u2" ignores u1.
			final String headtag = String.valueOf(position)+":"+item.getSenderHeadurl();
			iv_head.setTag(headtag);
			// The placeholder is shown until the remote head image arrives.
			iv_head.setImageResource(R.drawable.lt_head);
			ImageLoader.getInstance().loadImage(item.getSenderHeadurl(),options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					iv_head.setImageResource(R.drawable.lt_head);
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					if (arg2!=null&&headtag.equals(iv_head.getTag())) {
						iv_head.setImageBitmap(arg2);
					}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {}
			});
			iv_head.setOnClickListener(ocl);
			// Video parts, the image grid and the share card are hidden here. The type branch
			// below shows only what the post needs.
			MyVideoView sv_video=viewCache.getSurfaceViewVideo();
			final ProgressBar pb_video=viewCache.getProgressBarVideo();
			final ImageView iv_videostart=viewCache.getImageViewVideoStart();
			iv_videostart.setVisibility(View.GONE);
			sv_video.setVisibility(View.GONE);
			pb_video.setVisibility(View.GONE);
			gv_pic.setVisibility(View.GONE);
			ll_fenxiang.setVisibility(View.GONE);
			tv_showshare.setVisibility(View.GONE);
			if (item.getSendType()==null||item.getSendType().equals("0")) {
				//0文字 1图片 2视频 3外部分享 4跳转web
			} else if (item.getSendType().equals("1")) {
				//一张或多张图片
				if (item.getDataUrl() != null && !item.getDataUrl().equals("")) {
					// dataUrl lists images separated by "<>". One image is shown large, and two or
					// more go to a grid adapter made fresh on each bind.
					String[] imgs = item.getDataUrl().split("<>");
					if (imgs.length == 1) {
						iv_onepic.setVisibility(View.VISIBLE);
						iv_onepic.setImageResource(R.drawable.ssqpic);
						// The message id is captured for the callback, which only applies the
						// bitmap while the view still carries this id.
						final Object picid = item.getId();
						iv_onepic.setTag(picid);
						ImageLoader.getInstance().loadImage(imgs[0],options, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								iv_onepic.setImageResource(R.drawable.ssqpic);
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								if (arg2!=null&&picid.equals(iv_onepic.getTag())) {
									// Scales height to keep the aspect ratio at the fixed width
									// dimension. A 600x400 bitmap at a 300 px width gives a scale
									// of 0.5 and a height of 200.
									double beishu = (double)context.getResources().getDimension(R.dimen.ssq_onepic_width) / arg2.getWidth();
									iv_onepic.getLayoutParams().height=(int)(arg2.getHeight() * beishu);
									iv_onepic.setImageBitmap(arg2);
								}
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {}
						 });
						// ocl's pic_one case reads this id back with toString to open the pager.
						iv_onepic.setTag(item.getId());
						iv_onepic.setOnClickListener(ocl);
					} else {
						gv_pic.setVisibility(View.VISIBLE);
						FriendMainPicGvApapter adapter = new FriendMainPicGvApapter(context, imgs, String.valueOf(item.getId()), gv_pic);
						gv_pic.setAdapter(adapter);
					}
				}

			} else if (item.getSendType().equals("2")) {//视频的显示与播放
				final String videopath = item.getDataUrl();
				// A down and up at identical coordinates count as a tap, and any movement counts
				// as scrolling and is ignored. Returning true consumes every event, so the video
				// view's own touch handling never runs.
				sv_video.setOnTouchListener(new View.OnTouchListener() {
					float x=0;
					float y=0;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							x = event.getX();
							y = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							if (x == event.getX() && y == event.getY()) {
								// The tag is read at release time, so the row's current "id<>path"
								// is used even after recycling.
								String tagstr=(String)v.getTag();
								String id=tagstr.split("<>")[0];
								String videopath=tagstr.split("<>")[1];
								ImagesDomain img = imgbll.getImageByDB(videopath);
								if (img != null && img.getImgdata() != null&&img.getImgdata().length!=0&&new File(new String(img.getImgdata())).exists()) {
									String path = new String(img.getImgdata());
									Intent videoin = new Intent(context, SsqVideoActivity.class);
									videoin.putExtra("id", id);
									videoin.putExtra("videourl", path);
									context.startActivity(videoin);
								}else {
									ToastUtil.toastShort(context, "正在下载，请稍后重试");
									String filename = "";
									String houzhui = videopath.substring(videopath.lastIndexOf(".") + 1, videopath.length());
									houzhui = houzhui.toLowerCase();
									if (houzhui.equals("3gp") || houzhui.equals("mp4")|| houzhui.equals("flv")) {
										if (img != null && img.getImgdata() != null
												&& img.getImgdata().length > 0) {
											filename = new String(img.getImgdata());
										} else {
											// Creates the per-user video folder before the
											// download target is named inside it.
											File file = new File(VOICE_PATH);
											if(!file.exists()){
												file.mkdirs();
											}
											filename = VOICE_PATH
													+ DcDateUtils
															.getCurrentTimeAsString();
											if (videopath == null
													|| videopath.equals("")
													|| videopath.length() == 0) {
												return false;
											}else {
												if (videopath.lastIndexOf(".") != -1) {
													filename += videopath.substring(videopath.lastIndexOf("."),videopath.length());
												} else {
													return false;
												}
											}
										}
									}
									
									if(!filename.equals("")){
										new FileHelper().download(videopath, VOICE_PATH, filename, id);
									}
								}
							}
							// Coordinates are cleared after each release, ready for the next
							// press.
							x=0;
							y=0;
							break;
						default:
							break;
						}
						return true;
					}
				});
				// The local copy is looked up by the remote path. The tags below give the touch
				// handler and the play overlay what they need.
				ImagesDomain img = imgbll.getImageByDB(videopath);
				sv_video.setTag((item.getId())+"<>"+videopath);
				pb_video.setTag(item.getId()+"<>"+"pb");
				iv_videostart.setTag(item.getId()+"<>"+"ivstart");
				// When the recorded local file exists, the video is shown from disk, provided its
				// extension is a playable type.
				if (img != null && img.getImgdata() != null&&img.getImgdata().length>0&&new File(new String(img.getImgdata())).exists()) {
					final String filename = new String(img.getImgdata());
					if (filename.lastIndexOf(".") != -1&&filename.lastIndexOf(".") != filename.length()) {
						String houzhui = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
						if (houzhui.equals("3gp")||houzhui.equals("mp4")||houzhui.equals("flv")) {
							Date date=null;
							if (item.getCreateTime()!=null&&!item.getCreateTime().equals("")) {
								date=DcDateUtils.toDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
							}
							Date nowdate=DcDateUtils.toDate(DcDateUtils.getCurrentTimeAsString(), "yyyyMMddHHmmssSSS");
							// Posts older than 24 hours (86,400,000 ms) that were not tapped yet
							// show a thumbnail with a play overlay. Newer or already-tapped posts
							// play at once, muted and looping.
							if (date!=null&&nowdate!=null&&(nowdate.getTime()-date.getTime())>24*60*60*1000&&ishow.indexOf(item.getId()+"")<0) {
								// The thumbnail is made from the local file. When it cannot be
								// made, only the overlay appears, with no background.
								Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filename,MediaStore.Images.Thumbnails.MINI_KIND);
								if (bitmap != null) {
									@SuppressWarnings("deprecation")
									BitmapDrawable bd = new BitmapDrawable(bitmap);
									iv_videostart.setBackgroundDrawable(bd);
								}
								iv_videostart.setVisibility(View.VISIBLE);
								iv_videostart.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// On tap the overlay hides and the video plays muted and
										// looping. The id is recorded so later rebinds skip the
										// thumbnail.
										String vid=v.getTag().toString().split("<>")[0];
										v.setVisibility(View.GONE);
										sv_video.setVisibility(View.VISIBLE);
										sv_video.setVideoPath(filename);
										sv_video.requestFocus();
										sv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
											public void onPrepared(MediaPlayer mp) {
												mp.setLooping(true);
												mp.setVolume(0, 0);
												mp.start();
											}
										});
										addisshow(vid);
									}
								});
							}else {
								sv_video.setVisibility(View.VISIBLE);
								// The local path is stored on the message object as well as handed
								// to the video view.
								item.setFilename(filename);
								sv_video.setVideoPath(filename);
								sv_video.requestFocus();
								sv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										mp.setLooping(true);
										mp.setVolume(0, 0);
										mp.start();
									}
								});
							}
						}
					}
				} else if (videopath.lastIndexOf(".") != -1&&videopath.lastIndexOf(".") != videopath.length()) {
					String houzhui = videopath.substring(videopath.lastIndexOf(".") + 1, videopath.length());
					houzhui = houzhui.toLowerCase();
					if (houzhui.equals("3gp") || houzhui.equals("mp4")
							|| houzhui.equals("flv")) {
						pb_video.setVisibility(View.VISIBLE);
						String filename;
						if (img != null && img.getImgdata() != null
								&& img.getImgdata().length > 0) {
							filename = new String(img.getImgdata());
						} else {
							File file = new File(VOICE_PATH);
							if(!file.exists()){
								file.mkdirs();
							}
							filename = VOICE_PATH
									+ DcDateUtils.getCurrentTimeAsString();
							if (videopath == null
									|| videopath.equals("") || videopath.length()==0) {
								// An early return leaves the row with only its progress bar
								// visible.
								return view;
							}else {
								if (videopath.lastIndexOf(".") != -1) {
									filename += videopath.substring(videopath.lastIndexOf("."),
													videopath.length());
								} else {
									return view;
								}
							}
						}
						// A remote path is downloaded only while absent from videodownload, so
						// scrolling the row back into view does not start a second download.
						if(videodownload.indexOf(videopath)<0){
							videodownload.add(videopath);
							new FileHelper().download(videopath,
									VOICE_PATH, filename, String.valueOf(item.getId()));
						}
					}
				}
			}else if (item.getSendType().equals("3")||item.getSendType().equals("4")) {//展示web信息
				// Share (3) and web (4) posts show a card. The content field is the card title,
				// the text above the card is mymind, and tapping the card opens the post's web
				// page.
				ll_fenxiang.setVisibility(View.VISIBLE);
				tv_showshare.setVisibility(View.VISIBLE);
				TextView tv_webtitle =viewCache.getTextVieWebTitle();
				final ImageView iv_webimg=viewCache.getImageViewWebImg();
				tv_webtitle.setText(item.getContent());
				if (item.getMymind()!=null&&!item.getMymind().equals("")) {
					tv_content.setText(item.getMymind());
				} else {
					tv_content.setText("");
					tv_content.setVisibility(View.GONE);
				}
				iv_webimg.setImageResource(R.drawable.weblj);
				ImageLoader.getInstance().loadImage(item.getWebimg(),options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						iv_webimg.setImageResource(R.drawable.weblj);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						if (arg2!=null) {
							iv_webimg.setImageBitmap(arg2);
						}
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {}
				});
				ll_fenxiang.setTag(item.getId());
				ll_fenxiang.setOnClickListener(webocl);
			}
		}
		return view;
	}
	
	/**
	 * Click target for the "type:id" links built in getView. It draws them without an underline in
	 * the ssq_main_text colour and opens the matching person or message screen.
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
			ds.setColor(context.getResources().getColor(R.color.ssq_main_text));
		}

		@Override
		public void onClick(View widget) {
			// "zan:more:42" splits to type "zan", id "more" and real id "42". "hf:17" gives type
			// "hf" and comment 17.
			String type=mUrl.split(":")[0];
			String id=mUrl.split(":")[1];
			if (id.equals("more")) {
				String realid=mUrl.split(":")[2];
				Intent in=new Intent(context,SsqPeopleMsgInfoActivity.class);
				in.putExtra("id", realid);
				context.startActivity(in);
			}else {
				Intent in = new Intent(context,SsqPeopleMainActivity.class);
				int user;
				String name;
				String head;
				// Likes are reloaded from the local store by id. Every other prefix loads the
				// comment, taking its sender for "pl" and its replier for anything else, in
				// practice "hf".
				if (type.equals("zan")) {
					SSQ_Message_ZanBll zanbll=new SSQ_Message_ZanBll(context);
					SSQ_Message_ZanDomain zan=zanbll.GetOneZanById(Integer.parseInt(id));
					user = (int) zan.getSender();
					name = zan.getSenderName();
					head = zan.getSenderHeadurl();
				}else {
					SSQ_Message_PlBll plbll=new SSQ_Message_PlBll(context);
					SSQ_Message_PlDomain pl=plbll.gtPlDataByID(id + "");
					if (type.equals("pl")) {
						user = (int) pl.getSender();
						name = pl.getSenderName();
						head = pl.getSenderHeadurl();
					} else {
						user = (int) pl.getHfsender();
						name = pl.getHfSenderName();
						head = pl.getHfSenderHeadurl();
					}
				}
				in.putExtra("user", user);
				in.putExtra("name", name);
				in.putExtra("head", head);
				context.startActivity(in);
			}
		}
	}
	
	/**
	 * Popup menu whose visible entries depend on type: 1 shows the background change, 2 shows copy
	 * and possibly delete for a comment, and 3 shows copy for post text. Each constructor fills
	 * the fields that its type needs.
	 */
	public class AppMenuDialog extends AlertDialog{
		Context context;
		private LinearLayout ll_copy;
		private LinearLayout ll_del;
		private LinearLayout ll_change;
		private RadioButton rbtn_copy;
		private RadioButton rbtn_del;
		private RadioButton rbtn_change;
		private SSQ_Message_PlBll plbll;
		private int type;       //！type=1  更换背景，2  点击评论时：复制和删除，3  点击内容的复制
		private String content;
		private int plid;
		private String plcontent;
		private int position;
		public AppMenuDialog(Context context, int type) {
			super(context, R.style.maindialog_app_menu);
			this.context=context;
			this.type=type;
		}
		public AppMenuDialog(Context context, int type, String content){
			super(context, R.style.maindialog_app_menu);
			this.context=context;
			this.type=type;
			this.content=content;
		}
		
		/**
		 * Type 2 also creates the comment store, which initView uses to load the comment by plid.
		 */
		public AppMenuDialog(Context context, int type,int plid, int position) {//点击复制和删除
			super(context, R.style.maindialog_app_menu);
			this.context=context;
			this.type=type;
			this.plid=plid;
			this.position=position;
			plbll=new SSQ_Message_PlBll(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The layout must be set before initView, because findViewById returns the menu views
			// only after that.
			this.setContentView(R.layout.dialog_ssq_menu);
			initView();
		}
		
		private void initView(){
			ll_copy=(LinearLayout)findViewById(R.id.linearLayout_menu_copy);
			ll_del=(LinearLayout)findViewById(R.id.linearLayout_menu_del);
			ll_change=(LinearLayout)findViewById(R.id.linearLayout_menu_change);
			rbtn_copy=(RadioButton)findViewById(R.id.rbtn_app_menu_copy);
			rbtn_del=(RadioButton)findViewById(R.id.rbtn_app_menu_del);
			rbtn_change=(RadioButton)findViewById(R.id.rbtn_app_menu_change);
			// All entries start hidden, then the type reveals its own.
			ll_copy.setVisibility(View.GONE);
			ll_del.setVisibility(View.GONE);
			ll_change.setVisibility(View.GONE);
			if (type==1) {//更换背景
				ll_change.setVisibility(View.VISIBLE);
			}else if(type==2){//点击评论的复制和删除
				ll_copy.setVisibility(View.VISIBLE);
				SSQ_Message_PlDomain pl=plbll.gtPlDataByID(plid+"");
				plcontent=pl.getContent();
				// Deletion follows the same authorship rule as the reply links. A plain comment
				// can be deleted by its sender, and a reply by its replier.
				if(pl.getHfsender()==-1){
					if(pl.getSender()==myid){
						ll_del.setVisibility(View.VISIBLE);
					}
				}else {
					if (pl.getHfsender()==myid) {
						ll_del.setVisibility(View.VISIBLE);
					}
				}
			}else if (type==3) {//点击内容的复制
				ll_copy.setVisibility(View.VISIBLE);
			}
			setButtonClickListener();
		}
		
		private void setButtonClickListener(){
			rbtn_copy.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Copies the comment text for type 2 or the post text for type 3. Type 1 has
					// no copy entry visible.
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
					if (type==2) {
						cmb.setText(plcontent);  
					}else if (type==3) {
						cmb.setText(content);  
					}
					dismiss();
				}
			});
			
			rbtn_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Code 4 with the comment id and row position asks the activity's handler to
					// delete that comment.
					Message msg=new Message();
					msg.what=4;
					msg.getData().putInt("plid", plid);
					msg.getData().putInt("position", position);
					SsqMainActivity.caozuohandler.sendMessage(msg);
					dismiss();
				}
			});
			
			rbtn_change.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(context,SsqHeadImageActivity.class);
					context.startActivity(in);
					dismiss();
				}
			});
		}
	}
	

	/**
	 * Kept in a row view's tag. Each getter calls findViewById only on first use and returns the
	 * cached child afterwards, so a recycled row searches its view tree once per child.
	 */
	public final class ViewCache {
		private View baseView; // item_friendcircle_main
		private ImageView iv_head;// item_friendcircle_main_head 头像
		private ImageView iv_webimg;//item_friendcircle_main_web_iv 外部应用分享图标
		private ImageView iv_onepic;// item_friendcircle_main_pic_one 点击放大查看
		private ImageView iv_bgimg;// friendcircle_main_head_mybackimg 背景
		private ImageView iv_caozuo;// item_friendcircle_main_caozuo 操作
		private ImageView iv_myhead;// item_friendcircle_main_head_myhead 我的头像
		private ImageView iv_videostart;//item_friendcircle_main_video_start
		private TextView tv_name;// item_friendcircle_main_name 昵称
		private TextView tv_content;// item_friendcircle_main_content 内容
		private TextView tv_morecontent;// item_friendcircle_main_content_more 全文
		private TextView tv_time;// item_friendcircle_main_time 时间
		private TextView tv_type;// item_friendcircle_main_type 发送者的类型
		private TextView tv_del;// item_friendcircle_main_del 删除
		private TextView tv_from;// item_friendcircle_main_from 来自的应用
		private TextView tv_webtitle;// item_friendcircle_main_web_tv webtitle
		private TextView tv_myname;// friendcircle_main_head_myname 我的名字
		private TextView tv_showshare;// item_friendcircle_main_sharedaweburl 跳转后显示来自
		private LinearLayout ll_zan;// item_friendcircle_main_zanlayout 赞
		private LinearLayout ll_pinglun;// item_friendcircle_main_pinglunlayout 评论
		private LinearLayout ll_fenxiang;// item_friendcircle_main_weblayout 分享跳转
		private LinearLayout ll_item;//item_friendcircle_main_item
		private LinearLayout ll_zanout;//item_friendcircle_main_zanoutlayout 带图标的外部赞layout
		private LinearLayout ll_more;//item_friendcircle_main_lookmore 评论过多的情况
		private FrameLayout fl_head;//friendcircle_main_head_layout 带图片的头部
		private NoScrollGridView gv_pic; // item_friendcircle_main_pic_gridview
		private MyVideoView sv_video;//item_friendcircle_main_video surfaceview;
		private ProgressBar pb_video;//item_friendcircle_main_progressbar
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImageViewHead(){
			if (iv_head == null) {
				iv_head = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_head);
			}
			return iv_head;
		}
		public ImageView getImageViewWebImg(){
			if (iv_webimg == null) {
				iv_webimg = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_web_iv);
			}
			return iv_webimg;
		}
		public ImageView getImageViewOnePic(){
			if (iv_onepic == null) {
				iv_onepic = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_pic_one);
			}
			return iv_onepic;
		}
		public ImageView getImageViewBgImg(){
			if (iv_bgimg == null) {
				iv_bgimg = (ImageView) baseView.findViewById(R.id.friendcircle_main_head_mybackimg);
			}
			return iv_bgimg;
		}
		public ImageView getImageViewCaoZuo(){
			if (iv_caozuo == null) {
				iv_caozuo = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_caozuo);
			}
			return iv_caozuo;
		}
		public ImageView getImageViewVideoStart(){
			if (iv_videostart == null) {
				iv_videostart = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_video_start);
			}
			return iv_videostart;
		}
		public ImageView getImageViewMyHead(){
			if (iv_myhead == null) {
				iv_myhead = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_head_myhead);
			}
			return iv_myhead;
		}
		public TextView getTextViewName(){
			if (tv_name == null) {
				tv_name = (TextView) baseView.findViewById(R.id.item_friendcircle_main_name);
			}
			return tv_name;
		}
		public TextView getTextViewDel(){
			if (tv_del == null) {
				tv_del = (TextView) baseView.findViewById(R.id.item_friendcircle_main_del);
			}
			return tv_del;
		}
		public TextView getTextViewForm(){
			if (tv_from == null) {
				tv_from = (TextView) baseView.findViewById(R.id.item_friendcircle_main_from);
			}
			return tv_from;
		}
		public TextView getTextViewMyName(){
			if (tv_myname == null) {
				tv_myname = (TextView) baseView.findViewById(R.id.friendcircle_main_head_myname);
			}
			return tv_myname;
		}
		public TextView getTextViewShowShare(){
			if (tv_showshare == null) {
				tv_showshare = (TextView) baseView.findViewById(R.id.item_friendcircle_main_sharedaweburl);
			}
			return tv_showshare;
		}
		public TextView getTextVieWebTitle(){
			if (tv_webtitle == null) {
				tv_webtitle = (TextView) baseView.findViewById(R.id.item_friendcircle_main_web_tv);
			}
			return tv_webtitle;
		}
		public TextView getTextViewType(){
			if (tv_type == null) {
				tv_type = (TextView) baseView.findViewById(R.id.item_friendcircle_main_type);
			}
			return tv_type;
		}
		public TextView getTextViewContent(){
			if (tv_content == null) {
				tv_content = (TextView) baseView.findViewById(R.id.item_friendcircle_main_content);
			}
			return tv_content;
		}
		public TextView getTextViewMoreContent(){
			if (tv_morecontent == null) {
				tv_morecontent = (TextView) baseView.findViewById(R.id.item_friendcircle_main_content_more);
			}
			return tv_morecontent;
		}
		public TextView getTextViewTime(){
			if (tv_time == null) {
				tv_time = (TextView) baseView.findViewById(R.id.item_friendcircle_main_time);
			}
			return tv_time;
		}
		public LinearLayout getLinearLayoutZan(){
			if (ll_zan == null) {
				ll_zan = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_main_zanlayout);
			}
			return ll_zan;
		}
		public LinearLayout getLinearLayoutZanOut(){
			if (ll_zanout == null) {
				ll_zanout = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_main_zanoutlayout);
			}
			return ll_zanout;
		}
		
		public LinearLayout getLinearLayoutFenXiang(){
			if (ll_fenxiang == null) {
				ll_fenxiang = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_main_weblayout);
			}
			return ll_fenxiang;
		}
		
		public LinearLayout getLinearLayoutItem(){
			if (ll_item == null) {
				ll_item = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_main_item);
			}
			return ll_item;
		}
		
		public LinearLayout getLinearLayoutPingLun(){
			if (ll_pinglun == null) {
				ll_pinglun = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_main_pinglunlayout);
			}
			return ll_pinglun;
		}
		
		public LinearLayout getLinearLayoutPingMore(){
			if (ll_more == null) {
				ll_more = (LinearLayout) baseView.findViewById(R.id.item_friendcircle_main_lookmore);
			}
			return ll_more;
		}
		public FrameLayout getFrameLayoutHead(){
			if (fl_head == null) {
				fl_head = (FrameLayout) baseView.findViewById(R.id.friendcircle_main_head_layout);
			}
			return fl_head;
		}
		
		public NoScrollGridView getGridViewPic(){
			if (gv_pic == null) {
				gv_pic = (NoScrollGridView) baseView.findViewById(R.id.item_friendcircle_main_pic_gridview);
			}
			return gv_pic;
		}
		
		public MyVideoView getSurfaceViewVideo(){
			if (sv_video==null) {
				sv_video=(MyVideoView)baseView.findViewById(R.id.item_friendcircle_main_video);
			}
			return sv_video;
		}
		
		public ProgressBar getProgressBarVideo(){
			if (pb_video==null) {
				pb_video=(ProgressBar)baseView.findViewById(R.id.item_friendcircle_main_progressbar);
			}
			return pb_video;
		}
	}

}
