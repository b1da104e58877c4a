/*
 * Binds a list of chat-message maps to the rows of a group-chat list, turning each map into a
 * system notice, an own-message bubble or a friend-message bubble. getView inflates or reuses a
 * row, fetches its child views through the ViewCache holder, hides every optional part, and then
 * shows only the parts that the sender flag and the "sendtype" value call for. Clicks and long
 * clicks are routed to listeners supplied by the hosting ClientMessage_GroupChatActivity, and most
 * child views get the row position as their tag so those listeners can find the message. Friend
 * avatars come from a local image table first, then from AsyncImageLoader, whose callback stores
 * the image and finds the view again through its tag.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.file.FileHelper;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.ClientMessage_GroupChatActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.share.ShareJson;
import com.dranovan.zhxydywx.util.ExpressionUtil;
import com.dranovan.zhxydywx.view.MyVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The type parameter is never used for typing: getView casts every element of mData to
 * HashMap<String, Object>, so every element must be such a map.
 */
public class MessageGroupChatAdapter<T> extends BaseAdapter {
	private Context context;
	/**
	 * Own avatar, decoded once in the constructor and reused for every row the local user sent; it
	 * stays null when no avatar bytes were given.
	 */
	private Bitmap imgmybitmap;
	/**
	 * One loader shared by all rows; getView uses it only for friend avatars that are missing from
	 * the local image table.
	 */
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Taken from the parent in getView so the asynchronous avatar callback can later look up a
	 * row's ImageView by its tag.
	 */
	private ListView listView;
	/**
	 * Long-click listener shared by every friend avatar; it reads the row position from the
	 * avatar's tag, which getView sets to "position:url".
	 */
	private View.OnLongClickListener olcl;
	
	/**
	 * Row data shared with the caller; getCount and getView read it on each call, so the list must
	 * not change size between a change and the next redraw.
	 */
	private List<T> mData;

	/**
	 * A null myimghead skips decoding, and own rows then keep whatever the avatar ImageView
	 * already shows.
	 */
	public MessageGroupChatAdapter(Context context,
			ArrayList<T> data,byte[] myimghead) {
		this.context = context;
		this.mData = data;
		if(myimghead!=null){
			this.imgmybitmap = ImageUtil.stringtoSmailBitmap80(myimghead);
		}
		
		this.asyncImageLoader = new AsyncImageLoader();
		
		this.olcl = new View.OnLongClickListener() {//长按头像    
			@Override
			public boolean onLongClick(View v) {
				String[] ss = v.getTag().toString().split(":");
				int position = Integer.parseInt(ss[0]);
				// Posts what = 1 with the position in its data bundle to the activity's static
				// handler, which must already be set when an avatar is long-pressed.
				Message msg = new Message();
				msg.what = 1; // 长按消息
				msg.getData().putInt("position", position);
				ClientMessage_GroupChatActivity.handler.sendMessage(msg);			

				return true;
			}
		};
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	/**
	 * Only swaps the list reference; the ListView redraws with the new rows only after the caller
	 * calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<T> data){
		this.mData =data;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View cView = convertView;
		// The latest parent is kept on each call, because the avatar callback may run after
		// several rows have been bound.
		if (parent instanceof ListView) {
			listView = (ListView) parent;
		}
		ViewCache viewCache = null;
		// 将布局进行缓存处理
		if (cView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			cView = inflater.inflate(R.layout.item_message_groupchat, null);
			viewCache = new ViewCache(cView);
			cView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) cView.getTag();
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) mData
				.get(position);
		
		// The time header is filled on every row but only shown when isShow is "1", so consecutive
		// messages can share one header.
		TextView item_txtTime = viewCache.getItem_txtTime();
		item_txtTime.setText(map.get("ItemMsgDateTime").toString());		
		LinearLayout item_layout_Time = viewCache.getItem_layout_Time();
		item_layout_Time.setVisibility(View.GONE);
		if (map.get("isShow").toString().equals("1")) {
			item_layout_Time.setVisibility(View.VISIBLE);
		}		

		LinearLayout chart_from_container = viewCache.getChart_from_container();
		LinearLayout chart_container_my = viewCache.getChart_container_my();
		LinearLayout item_layout_systs = viewCache.getItem_layout_systs();
		// Recycled rows keep the visibility of their previous message, so each container and
		// optional view is reset to GONE before the branches below show what this message needs.
		chart_from_container.setVisibility(View.GONE);
		chart_container_my.setVisibility(View.GONE);
		item_layout_systs.setVisibility(View.GONE);	
		//转发分享
		final LinearLayout item_weblink = viewCache.getItem_Weblink();
		final LinearLayout item_weblink_my = viewCache.getItem_Weblink_my();
		item_weblink.setVisibility(View.GONE);
		item_weblink_my.setVisibility(View.GONE);
		//系统消息
		if (map.get("ItemSender").toString().equals("0")) { // 系统消息
			item_layout_systs.setVisibility(View.VISIBLE);
			TextView item_txtsysts = viewCache.getItem_txtsysts();
			item_txtsysts.setText(map.get("ItemMsg").toString());
		} else {
			// Both sides are shown here, and the sender branch below hides the side it does not
			// use.
			chart_from_container.setVisibility(View.VISIBLE);
			chart_container_my.setVisibility(View.VISIBLE);
			/************************************** 头像设置 ************************************/
			final ImageView imgFriendHead = viewCache.getImgFriendHead();// 好友头像
			final ImageView imgMyHead = viewCache.getImgMyHead();// 自己头像
			imgMyHead.setTag(position);
			imgFriendHead.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			imgFriendHead.setOnLongClickListener(olcl);
			/************************************** 消息操作初始化********************************************/
			final ImageView item_imgmsgmy = viewCache.getImgMsgMy();// 发送图片
			item_imgmsgmy.setVisibility(View.GONE);
			final ImageView item_imgmsg = viewCache.getImgMsg();// 接收图片
			item_imgmsg.setVisibility(View.GONE);
			
			// The image, progress, bubble and location views share the activity's click listener,
			// and each gets the row position as its tag so the handler can find the message.
			item_imgmsgmy.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_imgmsg.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_imgmsgmy.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getolcl());
			item_imgmsg.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getolcl());
			final ProgressBar item_progressbar_my = viewCache.getItem_Progressbar_my();// 进度
			item_progressbar_my.setVisibility(View.GONE);
			final ProgressBar item_progressbar = viewCache.getItem_Progressbar();// 进度
			item_progressbar.setVisibility(View.GONE);
			item_progressbar_my.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_progressbar.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_progressbar_my.setTag(position);
			item_progressbar.setTag(position);
			item_imgmsgmy.setTag(position);
			item_imgmsg.setTag(position);

			final TextView item_txtContent = viewCache.getItem_txtContent();// TextView文本
			final TextView item_txtContent_my = viewCache.getItem_txtContent_my();// TextView文本
			item_txtContent.setVisibility(View.GONE);
			item_txtContent_my.setVisibility(View.GONE);
			final LinearLayout item_msg = viewCache.getItem_Msg();// 消息内容
			final LinearLayout item_msgmy = viewCache.getItem_MsgMy();// 消息内容

			final ImageView item_video_start = viewCache.getImgVideoStart();// 开始播放
			final ImageView item_video_start_my = viewCache.getImgVideoStartMy();// 开始播放
			
			final MyVideoView item_video = viewCache.getItem_Video();// 视频操作
			final MyVideoView item_video_my = viewCache.getItem_Video_My();// 视频操作
			item_video_start.setVisibility(View.GONE);
			item_video_start_my.setVisibility(View.GONE);
			// The play buttons are tagged with the position plus a "<>friend" or "<>my" suffix,
			// for example "7<>my", which sets them apart from the plain integer tags on the other
			// views.
			item_video_start.setTag(position+"<>friend");
			item_video_start_my.setTag(position+"<>my");
			item_video_start.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getvideoolcl());
			item_video_start_my.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getvideoolcl());
			item_video.setVisibility(View.GONE);
			item_video_my.setVisibility(View.GONE);
			
			// The bubble layouts get the same long-click listener as the images, with the row
			// position as their tag.
			item_msg.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getolcl());
			item_msgmy.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getolcl());
			item_msg.setTag(position);
			item_msgmy.setTag(position);
			
			final TextView item_voicetime = viewCache.getItem_voicetime();// 语音时间
			final TextView item_voicetime_my = viewCache.getItem_voicetime_my();// 语音时间
			item_voicetime.setVisibility(View.GONE);
			item_voicetime_my.setVisibility(View.GONE);
					
			item_msgmy.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_msg.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			
			RelativeLayout item_location = viewCache.getRelativeLayoutLocation();//位置信息
			RelativeLayout item_location_my = viewCache.getRelativeLayoutLocationMy();
			TextView item_location_name = viewCache.getTextViewLocationName();
			TextView item_location_name_my = viewCache.getTextViewLocationNameMy();
			TextView item_location_address = viewCache.getTextViewLocationAddress();
			TextView item_location_address_my = viewCache.getTextViewLocationAddressMy();
			// Location text is cleared as well as hidden, so a recycled row never shows an older
			// message's place name.
			item_location.setTag(position);
			item_location_my.setTag(position);
			item_location_address.setVisibility(View.GONE);
			item_location_address_my.setVisibility(View.GONE);			
			item_location.setVisibility(View.GONE);
			item_location_my.setVisibility(View.GONE);
			item_location_name.setText("");			
			item_location_name_my.setText("");			
			item_location_address.setText("");			
			item_location_address_my.setText("");			
			item_location.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_location_my.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
			item_location.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getvideoolcl());
			item_location_my.setOnLongClickListener(((ClientMessage_GroupChatActivity) context).getvideoolcl());

			final TextView item_txtTitle = viewCache.getItem_txtTitle();// 好友名称			
			item_txtTitle.setVisibility(View.GONE);
			
			// A sendusertype of "2" marks a message from the local user; any other value is drawn
			// on the friend side.
			if (map.get("sendusertype").toString().equals("2")) { // 自己发的信息
				/************************************** 头像 **************************************/	
				if (imgmybitmap != null) {
					imgMyHead.setImageBitmap(imgmybitmap);
				}				
				/************************************** 消息失败 **************************************/
				final ImageView imgFailed = viewCache.getImgFailed();
				final ProgressBar progressBarLoad = viewCache.getProgressBarLoad();
				imgFailed.setVisibility(View.GONE);
				progressBarLoad.setVisibility(View.GONE);
				// A status of "0" shows the load spinner, and a status of "2" shows the clickable
				// failure icon; any other value leaves both hidden.
				if (map.get("status").equals("0")) {
					progressBarLoad.setVisibility(View.VISIBLE);					
				}
				imgFailed.setTag(position);
				if (map.get("status").equals("2")) { // something errors								
					imgFailed.setVisibility(View.VISIBLE);					
					imgFailed.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());
				}
				
				TextView item_txtfrom_my = viewCache.getItem_txtfrom_my();// 消息来源						
				item_txtfrom_my.setVisibility(View.GONE);
				// When the message carries a link URL, ShareJson extracts an app name from it, and
				// the "from" label is shown only if that name is non-empty.
				if(!map.get("msglinkurl").toString().equals("")){
					ShareJson sj = new ShareJson();
					String strMsgAppName = sj.getMsgAppName(map.get("msglinkurl").toString()); 
					if(!strMsgAppName.equals("")){
						item_txtfrom_my.setText(strMsgAppName);
						item_txtfrom_my.setVisibility(View.VISIBLE);
						item_txtfrom_my.setTag(position);
						item_txtfrom_my.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());						
					}
				}
				
				/************************************** 消息类别 **************************************/
				chart_from_container.setVisibility(View.GONE);
				// The earlier step showed both sides; an own message keeps only the right-hand
				// container.
				chart_container_my.setVisibility(View.VISIBLE);
				// Text goes through ExpressionUtil.prase to build a spannable; if that throws, the
				// raw ItemMsg is shown as plain text.
				if (map.get("sendtype").toString().equals("1")) { // 纯文本
					TextView item_txtTime1_my = viewCache.getItem_txtTime1_my();
					item_txtTime1_my.setVisibility(View.VISIBLE);
					item_txtContent_my.setVisibility(View.VISIBLE);
					try {
						item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
						SpannableStringBuilder sb = ExpressionUtil.prase(this.context, item_txtContent_my,map.get("ItemMsg").toString());
						item_txtContent_my.setText(sb);						
					} catch (Exception e) {
						item_txtContent_my.setText(map.get("ItemMsg").toString());						
					}
				} else if (map.get("sendtype").toString().equals("2")) { // 图片
					TextView item_txtTime1_my = viewCache.getItem_txtTime1_my();
					item_txtTime1_my.setVisibility(View.VISIBLE);					
					try {
						item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
						// The image bytes in ItemData are decoded to a small bitmap; any failure,
						// including a missing or non-byte-array value, replaces the image with a
						// failure text.
						Bitmap mybitmap = ImageUtil
								.stringtoSmailBitmap((byte[]) map
										.get("ItemData"));
						item_imgmsgmy.setImageBitmap(mybitmap);
						// The margin is reset to zero because the voice branch gives this same
						// ImageView a left margin, and a recycled row would otherwise keep it.
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_imgmsgmy
								.getLayoutParams();
						lp.setMargins(0, 0, 0, 0);
						item_imgmsgmy.setLayoutParams(lp);
						item_imgmsgmy.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						item_txtContent_my.setVisibility(View.VISIBLE);
						item_txtContent_my.setText("图片加载失败");
					}
				} else if(map.get("sendtype").toString().equals("3")){//语音	
					TextView item_txtTime1_my = viewCache.getItem_txtTime1_my();
					item_txtTime1_my.setVisibility(View.GONE);
					// For voice, the image view shows a fixed voice icon instead of content, and
					// the row's time label is hidden.
					item_imgmsgmy.setImageResource(R.drawable.chatto_voice_right);
					int time = 1;
					int padd = 0;
					try {
						time = Integer.parseInt(String.valueOf(Long.parseLong(map.get("ItemMsg").toString().split("\u534d")[1]) / 1000));
						padd = getVoicePadd(time);
					} catch (Exception e) {
					}					
					item_voicetime_my.setVisibility(View.VISIBLE);
					item_voicetime_my.setText(String.valueOf(time)+"''");
					// An ItemPlay of "0" shows the voice icon; any other value shows the progress
					// bar in its place. Both get a left margin of padd, so own bubbles widen to
					// the left as clips get longer.
					if (map.get("ItemPlay").equals("0")) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_imgmsgmy.getLayoutParams();
						lp.setMargins(padd, 0, 0, 0);
						item_imgmsgmy.setLayoutParams(lp);
						item_imgmsgmy.setVisibility(View.VISIBLE);
					} else {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_progressbar_my.getLayoutParams();
						lp.setMargins(padd, 0, 0, 0);
						item_progressbar_my.setLayoutParams(lp);
						item_progressbar_my.setVisibility(View.VISIBLE);
					}
				} else if(map.get("sendtype").toString().equals("5")){//视频
					TextView item_txtTime1_my = viewCache.getItem_txtTime1_my();
					item_txtTime1_my.setVisibility(View.VISIBLE);
					item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());					
					// For video, ItemMsg is a local file path; when no file exists there, the
					// ItemData bytes are written to that path inside its parent directory, which
					// is the path up to the last "/".
					final String path = map.get("ItemMsg").toString();
					File file = new File(path);
					if (!file.exists()) {						
						byte[] data = (byte[]) map.get("ItemData");						
						FileHelper.saveVoiceFile(data, path,
								path.substring(0,path.lastIndexOf("/")));						
					}
					// The existence check runs again after saving, so a freshly written file gets
					// its thumbnail and play button on this same bind.
					if (file.exists()) {						
						// A kind value of 1 asks ThumbnailUtils for a mini thumbnail; when it
						// returns null, the play button keeps its previous background.
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
						if (bitmap != null) {
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							item_video_start_my.setBackgroundDrawable(bd);
						}
						item_video_start_my.setVisibility(View.VISIBLE);
						// Tapping play swaps the button for the video view and starts playback,
						// and when playback completes the views swap back so the clip can be
						// replayed.
						item_video_start_my.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								v.setVisibility(View.GONE);
								item_video_my.setVisibility(View.VISIBLE);
								item_video_my.setVideoPath(path);
								item_video_my.requestFocus();
								item_video_my.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {									
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.start();
									}
								});
								item_video_my.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {									
									@Override
									public void onCompletion(MediaPlayer mp) {
										item_video_my.setVisibility(View.GONE);
										item_video_start_my.setVisibility(View.VISIBLE);										
									}
								});								
								item_video_my.start();
							}
						});
					} else {
						item_video_my.setVisibility(View.VISIBLE);
						item_video_my.setVideoPath(path);
						item_video_my.requestFocus();
						item_video_my.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						item_video_my.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								item_video_my.setVisibility(View.GONE);
								item_video_start_my.setVisibility(View.VISIBLE);
							}
						});
						item_video_my.start();
					}
				} else if (map.get("sendtype").toString().equals("4")) { // 位置信息
					// An own location message is expected to begin with
					// "<location_zhxy><locationaddress_zhxy>", followed by name<>address text, the
					// closing address tag, Base64 image data and "</location_zhxy>". The substring
					// start is the sum of the two opening tag lengths, so it only lines up when
					// the message begins with exactly those tags.
					TextView item_txtTime1_my = viewCache.getItem_txtTime1_my();
					item_txtTime1_my.setVisibility(View.VISIBLE);
					item_location_my.setVisibility(View.VISIBLE);
					try {
						item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());										
						String msg = (String) map.get("ItemMsg");
						String namenaddress = msg.substring("<location_zhxy>".length()+"<locationaddress_zhxy>".length(),msg.indexOf("</locationaddress_zhxy>"));						
						String[] txt = namenaddress.split("<>");
						// The address line is shown only when the split gives more than two parts.
						// With exactly two parts, only the name is shown. Names are cut to 13
						// characters plus "...", so a 20-character name shows its first 13, and
						// addresses are cut to 18.
						if (txt.length > 2) {
							item_location_address_my.setVisibility(View.VISIBLE);
							if(txt[0].length()>13){
								item_location_name_my.setText(txt[0].substring(0, 13)+"...");
							}else{
								item_location_name_my.setText(txt[0]);
							}
							if(txt[1].length()>18){
								item_location_address_my.setText(txt[1].substring(0, 18)+"...");
							}else{
								item_location_address_my.setText(txt[1]);
							}
						}else{
							if(txt[0].length()>13){
								item_location_name_my.setText(txt[0].substring(0, 13)+"...");
							}else{
								item_location_name_my.setText(txt[0]);
							}
						}						
						// The Base64 text between the closing address tag and the closing location
						// tag is decoded into the map thumbnail; a parse or decode exception
						// replaces it with a failure text.
						String imabase64 = msg.substring(msg.indexOf("</locationaddress_zhxy>") + "</locationaddress_zhxy>".length(),msg.indexOf("</location_zhxy>"));
						byte[] icondata = Base64.decode(imabase64, Base64.DEFAULT);
						Bitmap mybitmap = ImageUtil.stringtoBitmap(icondata);
						ImageView item_location_pic_my = viewCache.getImgLocationPicMy();
						item_location_pic_my.setVisibility(View.VISIBLE);
						item_location_pic_my.setImageBitmap(mybitmap);
					}catch (Exception e) {
						item_txtContent_my.setVisibility(View.VISIBLE);
						item_txtContent_my.setText("图片加载失败");
					}
				} else if (map.get("sendtype").toString().equals("6")) { //老的转发分享
					try{
						TextView item_txtTime1_my = viewCache.getItem_txtTime1_my();						
						item_txtTime1_my.setVisibility(View.VISIBLE);
						item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
						item_weblink_my.setVisibility(View.VISIBLE);						
						TextView item_weblink_name_my = viewCache.getItem_weblink_name_my();
						item_weblink_name_my.setText("");
						String msg = (String) map.get("ItemMsg");						
						// The title is taken from between the weblink title tags only when the
						// closing tag appears after the opening tag; otherwise the label stays
						// empty.
						if(msg.indexOf("</weblink_title_zhxy>")>msg.indexOf("<weblink_title_zhxy>")){
							item_weblink_name_my.setText(msg.substring(msg.indexOf("<weblink_title_zhxy>")+"<weblink_title_zhxy>".length(), msg.indexOf("</weblink_title_zhxy>")));	
						}
						// Setting the flags replaces any other paint flags with underline alone,
						// and anti-aliasing is then turned back on separately.
						item_weblink_name_my.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						item_weblink_name_my.getPaint().setAntiAlias(true) ;
						ImageView item_weblink_pic_my = viewCache.getItem_weblink_pic_my();
						item_weblink_pic_my.setImageResource(R.drawable.weblj);
						// The default link icon is drawn first, and ItemData, when present,
						// replaces it with the decoded thumbnail; any exception in this branch is
						// swallowed, leaving whatever was set so far.
						byte[] data = (byte[]) map.get("ItemData");
						if(data!=null){
							Bitmap mybitmap = ImageUtil.stringtoSmailBitmap(data);
							item_weblink_pic_my.setImageBitmap(mybitmap);
						}
					}catch(Exception ce){}					
				} 
			} else { // 好友
				// Friend avatars are looked up by their URL in the local image table before any
				// download is attempted.
				final String ItemIconUrl = map.get("ItemHeadUrl").toString();
				ImagesBll imgbll = new ImagesBll(context);
				ImagesDomain imgdomain = imgbll.getImageByDB(ItemIconUrl);
				// The placeholder is set first so a recycled row never shows the previous sender's
				// face while a download is pending.
				imgFriendHead.setImageResource(R.drawable.lt_head);
				// The tag "position:url" is what the long-click listener parses and what the
				// download callback searches for.
				imgFriendHead.setTag(position+":"+ItemIconUrl);
				if (imgdomain != null) {
					Bitmap bitmap = ImageUtil.stringtoSmailBitmap80(imgdomain.getImgdata());
					imgFriendHead.setImageBitmap(bitmap);
				} else {// 下载
					Bitmap cachebitmap = null;
					// A blank URL skips loading, and the placeholder stays in place.
					if (!ItemIconUrl.trim().equals("")) {
						try {
							// A non-null return value is shown at once below; otherwise the
							// callback handles the image when it arrives.
							cachebitmap = asyncImageLoader.loadDrawable(
									ItemIconUrl, position+"",
									new AsyncImageLoader.ImageUrlCallback() {
										public void imageLoaded(
												Bitmap imageBitmap,
												String imageUrl, String appId) {
											// A downloaded image is saved as a lossless PNG into
											// the local image table under its URL, so later binds
											// find it in the table and skip the download.
											if (imageBitmap != null) {
												try {
													ByteArrayOutputStream baos = new ByteArrayOutputStream();
													imageBitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
													ImagesDomain imgdomain = new ImagesDomain();
													imgdomain.setImgdata(baos.toByteArray());
													imgdomain.setImgPath(imageUrl);
													ImagesBll imgbll = new ImagesBll(context);
													imgbll.addData(imgdomain);
													// The view is found again by tag because the row may
													// have been recycled meanwhile; the lookup matches
													// only when appId equals the position string passed
													// to loadDrawable, and exceptions here are printed
													// and ignored.
													ImageView imageViewByTag = (ImageView) listView.findViewWithTag(appId+":"+imageUrl);
													imageViewByTag.setImageBitmap(imageBitmap);
												} catch (Exception ce) {System.out.print(ce.getMessage());}
											}
										}
									});
						} catch (Exception e) {System.out.print(e.getMessage());}
					}
					if (cachebitmap != null) {
						imgFriendHead.setImageBitmap(cachebitmap);
					}
				}				
				
				/************************************** 消息类别 **************************************/
				chart_from_container.setVisibility(View.VISIBLE);
				// A friend message keeps only the left-hand container and shows the sender name
				// followed by a colon.
				chart_container_my.setVisibility(View.GONE);
				item_txtTitle.setVisibility(View.VISIBLE);
				item_txtTitle.setText(map.get("ItemName").toString() + ":  ");
				
				TextView item_txtfrom = viewCache.getItem_txtfrom();// 消息来源						
				item_txtfrom.setVisibility(View.GONE);
				// This is the same link-source label as on own messages, shown only when ShareJson
				// returns a non-empty app name.
				if(!map.get("msglinkurl").toString().equals("")){
					ShareJson sj = new ShareJson();
					String strMsgAppName = sj.getMsgAppName(map.get("msglinkurl").toString()); 
					if(!strMsgAppName.equals("")){
						item_txtfrom.setText(strMsgAppName);
						item_txtfrom.setVisibility(View.VISIBLE);
						item_txtfrom.setTag(position);
						item_txtfrom.setOnClickListener(((ClientMessage_GroupChatActivity) context).getocl());						
					}
				}
				
				// For friend text, ExpressionUtil.prase builds a spannable, and the raw text is
				// the fallback when it throws.
				if (map.get("sendtype").toString().equals("1")) { // 纯文本
					TextView item_txtTime1 = viewCache.getItem_txtTime1();
					item_txtTime1.setVisibility(View.VISIBLE);
					item_txtContent.setVisibility(View.VISIBLE);
					try {
						item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
						SpannableStringBuilder sb = ExpressionUtil.prase(this.context, item_txtContent,map.get("ItemMsg").toString());
						item_txtContent.setText(sb);						
					} catch (Exception e) {
						item_txtContent.setText(map.get("ItemMsg").toString());
					}
				} else if (map.get("sendtype").toString().equals("2")) { // 图片
					TextView item_txtTime1 = viewCache.getItem_txtTime1();
					item_txtTime1.setVisibility(View.VISIBLE);					
					try {
						item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
						Bitmap bitmap = ImageUtil.stringtoSmailBitmap((byte[]) map.get("ItemData"));
						item_imgmsg.setImageBitmap(bitmap);
						// The margin is reset because the voice branch sets a right margin on this
						// same ImageView.
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_imgmsg.getLayoutParams();
						lp.setMargins(0, 0, 0, 0);
						item_imgmsg.setLayoutParams(lp);
						item_imgmsg.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						item_txtContent.setVisibility(View.VISIBLE);
						item_txtContent.setText("图片加载失败");
					}
				} else if (map.get("sendtype").toString().equals("3")) { // 语音				
					TextView item_txtTime1 = viewCache.getItem_txtTime1();
					item_txtTime1.setVisibility(View.GONE);
					item_imgmsg.setImageResource(R.drawable.chatto_voice_left);
					int time = 1;
					int padd = 0;
					try {
						// Duration parsing matches the own-message case; for example, a length of
						// 12000 ms gives 12 seconds, and getVoicePadd(12) gives 150. Here padd is
						// applied as a right margin.
						time = Integer.parseInt(String.valueOf(Long.parseLong(map.get("ItemMsg").toString().split("\u534d")[1]) / 1000));
						padd = getVoicePadd(time);
					} catch (Exception e) {
					}					
					item_voicetime.setVisibility(View.VISIBLE);
					item_voicetime.setText(String.valueOf(time)+"''");
					if (map.get("ItemPlay").equals("0")) {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_imgmsg.getLayoutParams();
						lp.setMargins(0, 0, padd, 0);
						item_imgmsg.setLayoutParams(lp);
						item_imgmsg.setVisibility(View.VISIBLE);
					} else {
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item_progressbar.getLayoutParams();
						lp.setMargins(0, 0, padd, 0);
						item_progressbar.setLayoutParams(lp);
						item_progressbar.setVisibility(View.VISIBLE);
					}
				} else if(map.get("sendtype").toString().equals("5")){//视频
					TextView item_txtTime1 = viewCache.getItem_txtTime1();
					item_txtTime1.setVisibility(View.VISIBLE);
					item_txtTime1.setText(map.get("ItemMsgShowTime").toString());					
					// Video handling mirrors the own-message branch, using the friend-side start
					// button and video view.
					final String path = map.get("ItemMsg").toString();
					File file = new File(path);
					if (!file.exists()) {						
						byte[] data = (byte[]) map.get("ItemData");						
						FileHelper.saveVoiceFile(data, path,
								path.substring(0,path.lastIndexOf("/")));						
					}
					if (file.exists()) {						
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
						if (bitmap != null) {
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							item_video_start.setBackgroundDrawable(bd);
						}
						item_video_start.setVisibility(View.VISIBLE);
						item_video_start.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								v.setVisibility(View.GONE);
								item_video.setVisibility(View.VISIBLE);
								item_video.setVideoPath(path);
								item_video.requestFocus();
								item_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {									
									@Override
									public void onPrepared(MediaPlayer mp) {
										mp.start();
									}
								});
								item_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {									
									@Override
									public void onCompletion(MediaPlayer mp) {
										item_video.setVisibility(View.GONE);
										item_video_start.setVisibility(View.VISIBLE);										
									}
								});								
								item_video.start();
							}
						});
					} else {
						item_video.setVisibility(View.VISIBLE);
						item_video.setVideoPath(path);
						item_video.requestFocus();
						item_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
						item_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								item_video.setVisibility(View.GONE);
								item_video_start.setVisibility(View.VISIBLE);
							}
						});
						item_video.start();
					}
				} else if (map.get("sendtype").toString().equals("4")) { // 位置信息
					TextView item_txtTime1 = viewCache.getItem_txtTime1();
					item_txtTime1.setVisibility(View.VISIBLE);
					item_location.setVisibility(View.VISIBLE);
					try {
						item_txtTime1.setText(map.get("ItemMsgShowTime").toString());				
						byte[] data = (byte[]) map.get("ItemData");
						String msg = (String) map.get("ItemMsg");
						// Unlike own messages, a friend location's ItemMsg is split on "<>"
						// directly, and its image comes as raw bytes in ItemData instead of Base64
						// text inside the message.
						String[] txt = msg.split("<>");
						if (txt.length > 2) {
							item_location_address.setVisibility(View.VISIBLE);
							if(txt[0].length()>13){
								item_location_name.setText(txt[0].substring(0, 13)+"...");
							}else{
								item_location_name.setText(txt[0]);
							}
							if(txt[1].length()>18){
								item_location_address.setText(txt[1].substring(0, 18)+"...");
							}else{
								item_location_address.setText(txt[1]);
							}
						}else{
							if(txt[0].length()>13){
								item_location_name.setText(txt[0].substring(0, 13)+"...");
							}else{
								item_location_name.setText(txt[0]);
							}
						}
						// Any exception while decoding the location image or reading the text
						// replaces the bubble content with a failure text.
						Bitmap mybitmap = ImageUtil.stringtoBitmap(data);
						ImageView item_location_pic = viewCache.getImgLocationPic();
						item_location_pic.setVisibility(View.VISIBLE);
						item_location_pic.setImageBitmap(mybitmap);
					}catch (Exception e) {
						item_txtContent.setVisibility(View.VISIBLE);
						item_txtContent.setText("图片加载失败");
					}
				} else if (map.get("sendtype").toString().equals("6")) { //老的转发分享
					try{
						TextView item_txtTime1 = viewCache.getItem_txtTime1();						
						item_txtTime1.setVisibility(View.VISIBLE);
						item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
						item_weblink.setVisibility(View.VISIBLE);						
						TextView item_weblink_name = viewCache.getItem_weblink_name();
						item_weblink_name.setText("");
						String msg = (String) map.get("ItemMsg");						
						// The weblink title is extracted only when the closing tag follows the
						// opening one; errors in this branch are swallowed.
						if(msg.indexOf("</weblink_title_zhxy>")>msg.indexOf("<weblink_title_zhxy>")){
							item_weblink_name.setText(msg.substring(msg.indexOf("<weblink_title_zhxy>")+"<weblink_title_zhxy>".length(), msg.indexOf("</weblink_title_zhxy>")));	
						}
						item_weblink_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						item_weblink_name.getPaint().setAntiAlias(true) ;
						ImageView item_weblink_pic = viewCache.getItem_weblink_pic();
						item_weblink_pic.setImageResource(R.drawable.weblj);
						byte[] data = (byte[]) map.get("ItemData");
						if(data!=null){
							Bitmap mybitmap = ImageUtil.stringtoSmailBitmap(data);
							item_weblink_pic.setImageBitmap(mybitmap);
						}
					}catch(Exception ce){}					
				} else {//其他
					// Any sendtype not handled above shows the string resource msgtype_notext,
					// which applies only to friend messages; an unknown own type leaves the bubble
					// empty.
					TextView item_txtTime1 = viewCache.getItem_txtTime1();
					item_txtTime1.setVisibility(View.VISIBLE);
					item_txtContent.setVisibility(View.VISIBLE);
					try {
						item_txtTime1.setText(map.get("ItemMsgShowTime").toString());	
						item_txtContent.setText(context.getString(R.string.msgtype_notext));
					} catch (Exception e) {					
					}
				}
			}
		}
		// The row's tag remains its ViewCache, so the next call can reuse this view.
		return cView;
	}
	
	//按语音时长获取语音条边距
	private int getVoicePadd(int time) {
		// Maps a clip length in seconds to a bubble margin in pixels: 0 or 1 gives 0, 2 gives 30,
		// 3 gives 60, 4 gives 90, 5 gives 110, 6 or 7 gives 120, 8 or 9 gives 130, and 10 or 11
		// gives 140. From 12 to 14 it gives 150, and any other value, including 15 or more and
		// negatives, keeps the default of 160.
		int padd = 160;
		switch (time) {
		case 0:
			padd = 0;
			break;
		case 1:
			padd = 0;
			break;
		case 2:
			padd = 30;
			break;
		case 3:
			padd = 60;
			break;
		case 4:
			padd = 90;
			break;
		case 5:
			padd = 110;
			break;
		case 6:
		case 7:
			padd = 120;
			break;
		case 8:
		case 9:
			padd = 130;
			break;
		case 10:
		case 11:
			padd = 140;
			break;
		case 12:
		case 13:
		case 14:
			padd = 150;
			break;
		}
		return padd;
	}
	
	/**
	 * View holder stored as each row's tag. Each getter calls findViewById once on first use and
	 * then returns the stored reference, so lookups are paid once for each inflated row, not on
	 * each bind.
	 */
	public final class ViewCache {
		/**
		 * This is the inflated item_message_groupchat row, and every lookup below is made inside
		 * it.
		 */
		private View baseView;
		private ProgressBar progressBarLoad;
		private ProgressBar item_progressbar;// 进度
		private ProgressBar item_progressbar_my;// 进度
		private ImageView imgFailed;
		private ImageView imgFriendHead;
		private ImageView imgMyHead;
		private TextView item_txtContent;
		private TextView item_txtContent_my;
		private TextView item_txtTime;
		private ImageView imgmsg;
		private ImageView imgmsgmy;
		private TextView item_txtsysts;
		private LinearLayout item_layout_systs;
		private LinearLayout item_layout_Time;
		private LinearLayout chart_from_container;
		private LinearLayout chart_container_my;
		private ImageView imgvideostart;
		private ImageView imgvideostartmy;
		private TextView item_voicetime;
		private TextView item_voicetime_my;
		private RelativeLayout item_location;
		private RelativeLayout item_location_my;
		private ImageView item_location_pic;
		private ImageView item_location_pic_my;
		private TextView item_location_name;
		private TextView item_location_name_my;
		private TextView item_location_address;
		private TextView item_location_address_my;
		private TextView item_txtTitle;
		private TextView item_txtTime1;
		private TextView item_txtTime1_my;
		private MyVideoView item_video;// 视频操作
		private MyVideoView item_video_my;// 视频操作
		private LinearLayout item_weblink;//导流分享
		private LinearLayout item_weblink_my;//导流分享
		private TextView item_weblink_name;
		private TextView item_weblink_name_my;
		private ImageView item_weblink_pic;
		private ImageView item_weblink_pic_my;
		private TextView item_txtfrom;
		private TextView item_txtfrom_my;
		private LinearLayout item_msgmy;// 消息内容
		private LinearLayout item_msg;// 消息内容

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		/**
		 * Each getter in this class follows the same lazy pattern: a null field triggers one
		 * lookup, and its result, which may itself be null if the id is absent, is kept from then
		 * on.
		 */
		public ProgressBar getProgressBarLoad() {
			if (progressBarLoad == null) {
				progressBarLoad = (ProgressBar) baseView.findViewById(R.id.progressBarLoad);
			}
			return progressBarLoad;
		}

		public ProgressBar getItem_Progressbar_my() {
			if (item_progressbar_my == null) {
				item_progressbar_my = (ProgressBar) baseView.findViewById(R.id.item_progressbar_my);
			}
			return item_progressbar_my;
		}

		public ProgressBar getItem_Progressbar() {
			if (item_progressbar == null) {
				item_progressbar = (ProgressBar) baseView.findViewById(R.id.item_progressbar);
			}
			return item_progressbar;
		}

		public ImageView getImgFailed() {
			if (imgFailed == null) {
				imgFailed = (ImageView) baseView.findViewById(R.id.imgFailed);
			}
			return imgFailed;
		}

		public ImageView getImgFriendHead() {
			if (imgFriendHead == null) {
				imgFriendHead = (ImageView) baseView.findViewById(R.id.imgFriendHead);
			}
			return imgFriendHead;
		}

		public ImageView getImgMyHead() {
			if (imgMyHead == null) {
				imgMyHead = (ImageView) baseView.findViewById(R.id.imgMyHead);
			}
			return imgMyHead;
		}
		
		public TextView getItem_txtTitle() {
			if (item_txtTitle == null) {
				item_txtTitle = (TextView) baseView.findViewById(R.id.item_txtTitle);
			}
			return item_txtTitle;
		}
		
		public TextView getItem_txtsysts() {
			if (item_txtsysts == null) {
				item_txtsysts = (TextView) baseView.findViewById(R.id.item_txtsysts);
			}
			return item_txtsysts;
		}
		
		public TextView getItem_txtTime1() {
			if (item_txtTime1 == null) {
				item_txtTime1 = (TextView) baseView.findViewById(R.id.item_txtTime1);
			}
			return item_txtTime1;
		}
		
		public TextView getItem_txtTime1_my() {
			if (item_txtTime1_my == null) {
				item_txtTime1_my = (TextView) baseView.findViewById(R.id.item_txtTime1_my);
			}
			return item_txtTime1_my;
		}
		
		public LinearLayout getChart_from_container() {
			if (chart_from_container == null) {
				chart_from_container = (LinearLayout) baseView.findViewById(R.id.chart_from_container);
			}
			return chart_from_container;
		}
		
		public LinearLayout getItem_layout_systs() {
			if (item_layout_systs == null) {
				item_layout_systs = (LinearLayout) baseView.findViewById(R.id.item_layout_systs);
			}
			return item_layout_systs;
		}
		
		public LinearLayout getItem_layout_Time() {
			if (item_layout_Time == null) {
				item_layout_Time = (LinearLayout) baseView.findViewById(R.id.item_layout_Time);
			}
			return item_layout_Time;
		}

		public LinearLayout getChart_container_my() {
			if (chart_container_my == null) {
				chart_container_my = (LinearLayout) baseView.findViewById(R.id.chart_container_my);
			}
			return chart_container_my;
		}
		
		public LinearLayout getItem_Msg() {
			if (item_msg == null) {
				item_msg = (LinearLayout) baseView.findViewById(R.id.item_msg);
			}
			return item_msg;
		}

		public LinearLayout getItem_MsgMy() {
			if (item_msgmy == null) {
				item_msgmy = (LinearLayout) baseView.findViewById(R.id.item_msgmy);
			}
			return item_msgmy;
		}

		public TextView getItem_txtContent() {
			if (item_txtContent == null) {
				item_txtContent = (TextView) baseView.findViewById(R.id.item_txtContent);
			}
			return item_txtContent;
		}
		
		public TextView getItem_txtContent_my() {
			if (item_txtContent_my == null) {
				item_txtContent_my = (TextView) baseView.findViewById(R.id.item_txtContent_my);
			}
			return item_txtContent_my;
		}

		public TextView getItem_txtTime() {
			if (item_txtTime == null) {
				item_txtTime = (TextView) baseView.findViewById(R.id.item_txtTime);
			}
			return item_txtTime;
		}
		
		public ImageView getImgMsg() {
			if (imgmsg == null) {
				imgmsg = (ImageView) baseView.findViewById(R.id.item_imgview);
			}
			return imgmsg;
		}
		
		public ImageView getImgMsgMy() {
			if (imgmsgmy == null) {
				imgmsgmy = (ImageView) baseView.findViewById(R.id.item_imgview_my);
			}
			return imgmsgmy;
		}
		
		public ImageView getImgVideoStart() {
			if (imgvideostart == null) {
				imgvideostart = (ImageView) baseView.findViewById(R.id.item_video_start);
			}
			return imgvideostart;
		}
		
		public ImageView getImgVideoStartMy() {
			if (imgvideostartmy == null) {
				imgvideostartmy = (ImageView) baseView.findViewById(R.id.item_video_start_my);
			}
			return imgvideostartmy;
		}
		
		public TextView getItem_voicetime() {
			if (item_voicetime == null) {
				item_voicetime = (TextView) baseView.findViewById(R.id.item_voicetime);
			}
			return item_voicetime;
		}
		
		public TextView getItem_voicetime_my() {
			if (item_voicetime_my == null) {
				item_voicetime_my = (TextView) baseView.findViewById(R.id.item_voicetime_my);
			}
			return item_voicetime_my;
		}
		
		public MyVideoView getItem_Video() {
			if (item_video == null) {
				item_video = (MyVideoView) baseView.findViewById(R.id.item_video);
			}
			return item_video;
		}
		
		public MyVideoView getItem_Video_My() {
			if (item_video_my == null) {
				item_video_my = (MyVideoView) baseView.findViewById(R.id.item_video_my);
			}
			return item_video_my;
		}
		
		public RelativeLayout getRelativeLayoutLocation() {
			if (item_location == null) {
				item_location = (RelativeLayout) baseView.findViewById(R.id.item_location);
			}
			return item_location;
		}
		
		public RelativeLayout getRelativeLayoutLocationMy() {
			if (item_location_my == null) {
				item_location_my = (RelativeLayout) baseView.findViewById(R.id.item_location_my);
			}
			return item_location_my;
		}
		
		public ImageView getImgLocationPic() {
			if (item_location_pic == null) {
				item_location_pic = (ImageView) baseView.findViewById(R.id.item_location_pic);
			}
			return item_location_pic;
		}
		
		public ImageView getImgLocationPicMy() {
			if (item_location_pic_my == null) {
				item_location_pic_my = (ImageView) baseView.findViewById(R.id.item_location_pic_my);
			}
			return item_location_pic_my;
		}
		
		public TextView getTextViewLocationName() {
			if (item_location_name == null) {
				item_location_name = (TextView) baseView.findViewById(R.id.item_location_name);
			}
			return item_location_name;
		}
		
		public TextView getTextViewLocationNameMy() {
			if (item_location_name_my == null) {
				item_location_name_my = (TextView) baseView.findViewById(R.id.item_location_name_my);
			}
			return item_location_name_my;
		}
		
		public TextView getTextViewLocationAddress() {
			if (item_location_address == null) {
				item_location_address = (TextView) baseView.findViewById(R.id.item_location_address);
			}
			return item_location_address;
		}
		
		public TextView getTextViewLocationAddressMy() {
			if (item_location_address_my == null) {
				item_location_address_my = (TextView) baseView.findViewById(R.id.item_location_address_my);
			}
			return item_location_address_my;
		}
		
		public ImageView getItem_weblink_pic_my() {
			if (item_weblink_pic_my == null) {
				item_weblink_pic_my = (ImageView) baseView.findViewById(R.id.item_weblink_pic_my);
			}
			return item_weblink_pic_my;
		}
		
		public ImageView getItem_weblink_pic() {
			if (item_weblink_pic == null) {
				item_weblink_pic = (ImageView) baseView.findViewById(R.id.item_weblink_pic);
			}
			return item_weblink_pic;
		}
		
		public TextView getItem_txtfrom_my() {
			if (item_txtfrom_my == null) {
				item_txtfrom_my = (TextView) baseView.findViewById(R.id.item_txtfrom_my);
			}
			return item_txtfrom_my;
		}
		
		public TextView getItem_txtfrom() {
			if (item_txtfrom == null) {
				item_txtfrom = (TextView) baseView.findViewById(R.id.item_txtfrom);
			}
			return item_txtfrom;
		}
		
		public TextView getItem_weblink_name() {
			if (item_weblink_name == null) {
				item_weblink_name = (TextView) baseView.findViewById(R.id.item_weblink_name);
			}
			return item_weblink_name;
		}
		
		public TextView getItem_weblink_name_my() {
			if (item_weblink_name_my == null) {
				item_weblink_name_my = (TextView) baseView.findViewById(R.id.item_weblink_name_my);
			}
			return item_weblink_name_my;
		}
		
		public LinearLayout getItem_Weblink() {
			if (item_weblink == null) {
				item_weblink = (LinearLayout) baseView.findViewById(R.id.item_weblink);
			}
			return item_weblink;
		}
		
		public LinearLayout getItem_Weblink_my() {
			if (item_weblink_my == null) {
				item_weblink_my = (LinearLayout) baseView.findViewById(R.id.item_weblink_my);
			}
			return item_weblink_my;
		}
		 
	}
}
