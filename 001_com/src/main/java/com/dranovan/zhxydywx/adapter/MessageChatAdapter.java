/*
 * Renders each chat message row in a ListView from a list whose elements are
 * HashMap<String,Object> records keyed by names such as sendusertype, sendtype, ItemMsg, ItemData
 * and status. getView inflates a row or reuses a recycled one and looks up its child widgets
 * through the ViewCache inner class. It then hides or resets every optional widget and shows only
 * the side (own or friend) and the content kind that the record selects. Click and long-click
 * handling comes from listeners supplied by the hosting ClientMessage_ChatActivity, with the row
 * position stored in each widget's tag so those listeners can find the record. Inline video
 * playback and the full-screen video launch are handled here. Avatar bitmaps are decoded once in
 * the constructor and shared by all rows.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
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
import com.dranovan.zhxydywx.ClientMessage_ChatActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.ShowVideoActivity;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.share.ShareJson;
import com.dranovan.zhxydywx.util.ExpressionUtil;
import com.dranovan.zhxydywx.view.MyVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *MessageChatAdapter
 *消息聊天内容加载
 */
public class MessageChatAdapter<T> extends BaseAdapter {
	/** 消息内容容器 */
	private List<T> mData;
	/** 上下文 */
	private Context context;
	/**该界面加载前用户显示图片，防止因 返回图片对象为null 未显示头像*/
	private Bitmap imgfriendbitmap,imgmybitmap;
	private ListView listView;//消息内容显示滑动listview
	/**以下为播放视频对象事件*/
	private View.OnClickListener videoocl;
	/**
	 * 创建新实例
	 * @param context 上下文
	 * @param data 要加载的数据信息
	 * @param friendimghead 消息好友的头像
	 * @param myimghead  个人用户头像
	 */
	public MessageChatAdapter(Context context, ArrayList<T> data,byte[] friendimghead,byte[] myimghead) {
		this.context = context;
		this.mData = data;
		// Both avatars are decoded once here rather than once per row. A null byte array leaves
		// the field null, and getView then leaves that head ImageView with whatever image it
		// already had.
		if(friendimghead!=null)
		{
			imgfriendbitmap=ImageUtil.stringtoSmailBitmap80(friendimghead);
		}
		if(myimghead!=null)
		{
			imgmybitmap=ImageUtil.stringtoSmailBitmap80(myimghead);
		}
		// One listener serves both inline video views. It reads the file path that getView stored
		// as the clicked view's tag and opens ShowVideoActivity with it under the "videopath"
		// extra, so it only works on views whose tag was set in a video branch.
		videoocl=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				{
					String videopath=v.getTag().toString();
					Intent in=new Intent(MessageChatAdapter.this.context,ShowVideoActivity.class);
					in.putExtra("videopath", videopath);
					MessageChatAdapter.this.context.startActivity(in);
				}
			}
		};
	}
	/**返回集合内元素个数*/
	@Override
	public int getCount() {
		// The count comes straight from the list passed to the constructor or to setData, so that
		// list must not be null.
		return mData.size();
	}
	/**设置数据集合*/
	public void setData(ArrayList<T> data) {
		// Only the reference is swapped here; the ListView redraws only when the caller then calls
		// notifyDataSetChanged.
		mData=data;
	}
	/**未使用，始终返回null*/
	@Override
	public Object getItem(int position) {
		return null;
	}
	/**未使用，始终返回0*/
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**返回指定位置的视图,加载布局文件 根据每一行的item类型动态显示item布局内的控件
	 * （友方只显示朋友部分，我方反之）*/
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the ListView has none to reuse. The ViewCache kept in
		// the row's tag avoids repeating the findViewById lookups on later calls.
		View view = convertView;
		ViewCache viewCache = null;
		//判断是否创建一个视图view
		if(view==null){
			//索引一个view加载布局
			LayoutInflater inflater =LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_message_chat, null);
			//为视图view创建一个内部类
			viewCache = new ViewCache(view);
			view.setTag(viewCache);
		}else{
			viewCache = (ViewCache) view.getTag();
		}
		// Each element must be a HashMap<String,Object>; any other T throws ClassCastException
		// here. Keys read outside a try block, such as ItemMsgDateTime, isShow, sendusertype,
		// msglinkurl and sendtype, must be present, or calling toString on the missing value
		// throws NullPointerException.
		HashMap<String, Object> map=(HashMap<String, Object>) mData.get(position);
		//根据item布局内控件Id获取每一行item上的显示内容时间
		TextView item_txtTime=viewCache.getItem_txtTime();
		//赋值获取时间内容
		item_txtTime.setText(map.get("ItemMsgDateTime").toString());
		LinearLayout item_layout_Time=viewCache.getItem_layout_Time();
		// The date header is hidden first and shown only when isShow is "1", so a recycled row
		// never keeps the previous message's header.
		item_layout_Time.setVisibility(View.GONE);
		if(map.get("isShow").toString().equals("1"))
		{
			item_layout_Time.setVisibility(View.VISIBLE);
		}
		LinearLayout chart_from_container=viewCache.getChart_from_container();//朋友与自己头像区分
		LinearLayout chart_container_my=viewCache.getChart_container_my();//朋友与自己头像区分
		// From here to the type branches every optional widget is reset. A reused row still
		// carries the visibility, text, margins and listeners of the message it showed before, and
		// the branches below only turn on what their own message needs.
		chart_from_container.setVisibility(View.VISIBLE);
		chart_container_my.setVisibility(View.VISIBLE);
		ImageView imgFriendHead=viewCache.getImgFriendHead();//朋友头像
		ImageView imgMyHead=viewCache.getImgMyHead();//自己的头像
		// The context must be a ClientMessage_ChatActivity, because it supplies all the shared
		// click and long-click listeners; any other Context throws ClassCastException. The
		// position stored in each tag is how those listeners identify the record.
		imgFriendHead.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		imgFriendHead.setTag(position);
		imgMyHead.setTag(position);
		ImageView item_imgmsgmy=viewCache.getImgMsgMy();
		item_imgmsgmy.setVisibility(View.GONE);
		ImageView item_imgmsg=viewCache.getImgMsg();
		item_imgmsg.setVisibility(View.GONE);
		item_imgmsgmy.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		item_imgmsg.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		item_imgmsgmy.setOnLongClickListener(((ClientMessage_ChatActivity)context).getolcl());
		item_imgmsg.setOnLongClickListener(((ClientMessage_ChatActivity)context).getolcl());
		//声音播放时转动
		ProgressBar item_progressbar_my=viewCache.getItem_Progressbar_my();
		item_progressbar_my.setVisibility(View.GONE);
		ProgressBar item_progressbar=viewCache.getItem_Progressbar();
		item_progressbar.setVisibility(View.GONE);
		// The voice progress bars get the same click listener as the voice icons, so tapping a
		// voice message that is playing reaches the activity the same way as tapping an idle one.
		item_progressbar_my.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		item_progressbar.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		item_progressbar_my.setTag(position);
		item_progressbar.setTag(position);
		item_imgmsgmy.setTag(position);
		item_imgmsg.setTag(position);
		//发送的消息
		TextView item_txtContent=viewCache.getItem_txtContent();
		TextView item_txtContent_my=viewCache.getItem_txtContent_my();
		item_txtContent.setVisibility(View.GONE);//隐藏
		item_txtContent_my.setVisibility(View.GONE);//隐藏
		LinearLayout item_msg=viewCache.getItem_Msg();
		LinearLayout item_msgmy=viewCache.getItem_MsgMy();
		item_msg.setOnLongClickListener(((ClientMessage_ChatActivity)context).getolcl());
		item_msgmy.setOnLongClickListener(((ClientMessage_ChatActivity)context).getolcl());
		item_msg.setTag(position);
		item_msgmy.setTag(position);
		
		TextView item_voicetime=viewCache.getItem_voicetime();//音频时长
		TextView item_voicetime_my=viewCache.getItem_voicetime_my();//音频时长
		item_voicetime.setVisibility(View.GONE);
		item_voicetime_my.setVisibility(View.GONE);
		//视频
		ImageView item_video_start=viewCache.getImgVideoStart();//封面
		ImageView item_video_start_my=viewCache.getImgVideoStartMy();//封面
		MyVideoView item_video=viewCache.getItem_Video();//视频播放
		MyVideoView item_video_my=viewCache.getItem_Video_My();//视频播放
		//init
		item_video_start.setVisibility(View.GONE);
		item_video_start_my.setVisibility(View.GONE);
		// Video cover tags carry both the position and the side, for example "7<>friend" or
		// "7<>my", unlike the plain positions used elsewhere, so the long-click listener can tell
		// which half of the row was pressed.
		item_video_start.setTag(position+"<>"+"friend");
		item_video_start_my.setTag(position+"<>"+"my");
		item_video_start.setOnLongClickListener(((ClientMessage_ChatActivity)context).getvideoolcl());
		item_video_start_my.setOnLongClickListener(((ClientMessage_ChatActivity)context).getvideoolcl());
		item_video.setVisibility(View.GONE);
		item_video_my.setVisibility(View.GONE);
		// The inline video views use the local videoocl instead of an activity listener; their tag
		// is replaced with the file path in the video branches.
		item_video.setOnClickListener(videoocl);
		item_video_my.setOnClickListener(videoocl);
		//位置
		RelativeLayout item_location=viewCache.getRelativeLayoutLocation();
		RelativeLayout item_location_my=viewCache.getRelativeLayoutLocationMy();
		TextView item_location_name=viewCache.getTextViewLocationName();
		TextView item_location_name_my=viewCache.getTextViewLocationNameMy();
		TextView item_location_address=viewCache.getTextViewLocationAddress();
		TextView item_location_address_my=viewCache.getTextViewLocationAddressMy();
		//init
		item_location.setTag(position);
		item_location_my.setTag(position);
		item_location_address.setVisibility(View.GONE);
		item_location_address_my.setVisibility(View.GONE);
		item_location.setVisibility(View.GONE);
		item_location_my.setVisibility(View.GONE);
		// The location texts are cleared so that a shorter or missing name in this message cannot
		// leave the previous message's text showing.
		item_location_name.setText("");
		item_location_name_my.setText("");		item_location_address.setText("");
		item_location_address_my.setText("");
		item_location.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		item_location_my.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		// Location rows share the video long-click listener, but their tag is a plain position,
		// while video covers use the position<>side form.
		item_location.setOnLongClickListener(((ClientMessage_ChatActivity)context).getvideoolcl());
		item_location_my.setOnLongClickListener(((ClientMessage_ChatActivity)context).getvideoolcl());
		
		//网络连接
		LinearLayout item_weblink=viewCache.getItem_Weblink();
		LinearLayout item_weblink_my=viewCache.getItem_Weblink_my();
		item_weblink.setVisibility(View.GONE);
		item_weblink_my.setVisibility(View.GONE);
		item_msgmy.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		item_msg.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
		
		TextView item_txtTitle=viewCache.getItem_txtTitle();
		item_txtTitle.setVisibility(View.GONE);
		////自己
		if(map.get("sendusertype").toString().equals("2"))
		{
			////头像
			if(imgmybitmap!=null)
				imgMyHead.setImageBitmap(imgmybitmap);
			ImageView imgFailed=viewCache.getImgFailed();//消息发送失败标记
			ProgressBar progressBarLoad=viewCache.getProgressBarLoad();//发送消息转动标记
			imgFailed.setVisibility(View.GONE);
			progressBarLoad.setVisibility(View.GONE);
			// A status of "0" shows the sending spinner and "2" shows the failed mark, which
			// becomes clickable and tagged with the position; any other status shows neither. A
			// missing status throws NullPointerException, because equals is called on the map
			// value.
			if(map.get("status").equals("0"))
				progressBarLoad.setVisibility(View.VISIBLE);//正在发送显示发送状态
			imgFailed.setTag(position);
			if(map.get("status").equals("2"))
			{
				imgFailed.setVisibility(View.VISIBLE);//消息发送失败显示发送状态
				imgFailed.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
			}
			chart_from_container.setVisibility(View.GONE);
			chart_container_my.setVisibility(View.VISIBLE);
			TextView item_txtfrom_my=viewCache.getItem_txtfrom_my();//来源
			item_txtfrom_my.setVisibility(View.GONE);
			// A non-empty msglinkurl is turned into a source label by ShareJson.getMsgAppName. The
			// label is shown and made clickable only when that name is non-empty, so an
			// unrecognised link leaves it hidden.
			if(!map.get("msglinkurl").toString().equals(""))
			{
				String strMsgAppName = new ShareJson().getMsgAppName(map.get("msglinkurl").toString());
				if(!strMsgAppName.equals(""))
				{
					item_txtfrom_my.setText(strMsgAppName);
					item_txtfrom_my.setVisibility(View.VISIBLE);
					item_txtfrom_my.setTag(position);
					item_txtfrom_my.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
				}
			}
			//////显示不同类型的数据内容
			////文字
			if(map.get("sendtype").toString().equals("1"))//文字显示
			{
				TextView item_txtTime1_my=viewCache.getItem_txtTime1_my();//显示时间
				item_txtTime1_my.setVisibility(View.VISIBLE);
				item_txtContent_my.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
					SpannableStringBuilder sb = ExpressionUtil.prase(context,
							item_txtContent_my, map.get("ItemMsg").toString());//表情转换
					item_txtContent_my.setText(sb);
				}catch(Exception e)
				{
					item_txtContent_my.setText(map.get("ItemMsg").toString());//显示内容行
				}
			}
			////图片
			else if(map.get("sendtype").toString().equals("2"))
			{
				TextView item_txtTime1_my=viewCache.getItem_txtTime1_my();//显示时间
				item_txtTime1_my.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
					//根据内容获取，如果内容为图片格式，创建动态图片数组
					Bitmap mybitmap=ImageUtil.stringtoSmailBitmap((byte[])map.get("ItemData"));
					item_imgmsgmy.setImageBitmap(mybitmap);
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)item_imgmsgmy.getLayoutParams();
					// The margins are zeroed because the voice branch sets a left margin on this
					// same ImageView, and a reused row would otherwise keep it.
					lp.setMargins(0, 0, 0, 0);
					item_imgmsgmy.setLayoutParams(lp);
					item_imgmsgmy.setVisibility(View.VISIBLE);
				}catch(Exception e)
				{
					item_txtContent_my.setVisibility(View.VISIBLE);
					item_txtContent_my.setText("图片加载失败");//显示内容行
				}
			}
			////声音
			else if(map.get("sendtype").toString().equals("3"))
			{
				TextView item_txtTime1_my=viewCache.getItem_txtTime1_my();//显示时间
				item_txtTime1_my.setVisibility(View.GONE);
				item_imgmsgmy.setImageResource(R.drawable.chatto_voice_right);
				// These defaults apply when ItemMsg holds no readable duration: 1 second and no
				// extra margin.
				int time=1;
				int padd=0;
				try
				{
					// ItemMsg carries the duration in milliseconds after a separator character.
					// For example, a trailing "4500" gives ltime 4500, then time 4 by integer
					// division, and getVoicePadd(4) returns 90. A missing part or a non-numeric
					// value is swallowed, which leaves the defaults.
					String temptime=map.get("ItemMsg").toString().split("\u534d")[1];
					long ltime=Long.parseLong(temptime);
					time=Integer.parseInt(String.valueOf(ltime/1000));
					padd=getVoicePadd(time);
				}catch(Exception e)
				{
					
				}
				item_voicetime_my.setVisibility(View.VISIBLE);
				// The duration is shown as whole seconds followed by two apostrophes, for example
				// "4''".
				item_voicetime_my.setText(String.valueOf(time)+"''");
				// An ItemPlay of "0" shows the static voice icon; any other value shows the
				// progress bar in its place. On this side the width margin goes on the left of
				// whichever of the two is shown.
				if(map.get("ItemPlay").equals("0"))
				{
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)item_imgmsgmy.getLayoutParams();
					lp.setMargins(padd, 0, 0, 0);
					item_imgmsgmy.setLayoutParams(lp);
					item_imgmsgmy.setVisibility(View.VISIBLE);
				}else
				{
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)item_progressbar_my.getLayoutParams();
					lp.setMargins(padd, 0, 0, 0);
					item_progressbar_my.setLayoutParams(lp);
					item_progressbar_my.setVisibility(View.VISIBLE);
				}
				
			}
			////视频
			else if(map.get("sendtype").toString().equals("5"))
			{
				TextView item_txtTime1_my=viewCache.getItem_txtTime1_my();//显示时间
				item_txtTime1_my.setVisibility(View.VISIBLE);
				item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
				// ItemMsg is a local file path. If no file is there yet, the bytes in ItemData are
				// written to it, with the directory taken as everything before the last '/'. A
				// path without '/' makes lastIndexOf return -1 and substring throw
				// StringIndexOutOfBoundsException out of getView.
				final String path=map.get("ItemMsg").toString();
				File file=new File(path);
				if(!file.exists())//视频文件不存在
				{
					//视频数据
					byte[] data=(byte[])map.get("ItemData");
					//创建保存文件
					FileHelper.saveVoiceFile(data, path, path.substring(0,path.lastIndexOf("/")));
				}
				// Existence is checked again after the save attempt. When the file now exists, a
				// cover is shown and playback starts only when the cover is tapped.
				if(file.exists())
				{
					// createVideoThumbnail returns null when it cannot read a frame, and in that
					// case the cover keeps whatever background it had before.
					Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(path,1);//视频缩略图
					if(bitmap!=null)
					{
						BitmapDrawable bd= new BitmapDrawable(bitmap);
						item_video_start_my.setBackgroundDrawable(bd);
					}
					item_video_my.setTag(path);
					item_video_start_my.setVisibility(View.VISIBLE);
					// Tapping the cover hides it, loads the path into the inline player and starts
					// it. On completion the player is hidden and the cover shown again, so the row
					// returns to its idle look after playback.
					item_video_start_my.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v)
						{
							v.setVisibility(View.GONE);
							item_video_my.setVisibility(View.VISIBLE);
							item_video_my.setVideoPath(path);
							item_video_my.requestFocus();
							
							item_video_my.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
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
				}else//保存后文件仍不存在
				{
					// When the file still does not exist after the save, the inline player is
					// shown directly with the path and started without waiting for a tap.
					item_video_my.setTag(path);
					item_video_my.setVisibility(View.VISIBLE);
					item_video_my.setVideoPath(path);
					item_video_my.requestFocus();
					
					item_video_my.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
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
			}
			////位置
			else if(map.get("sendtype").toString().equals("4"))
			{
				TextView item_txtTime1_my=viewCache.getItem_txtTime1_my();//显示时间
				item_txtTime1_my.setVisibility(View.VISIBLE);
				item_location_my.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
					//位置名称、地址及Base64编码的地图图片
					String msg=(String)map.get("ItemMsg");
					String namenaddress=msg.substring("<location_zhxy>".length()+
							"<locationaddress_zhxy>".length(),
							msg.indexOf("</locationaddress_zhxy>"));
					// With more than two "<>" parts both name and address are shown; otherwise
					// only the name. A name longer than 13 characters is cut to 13 plus "...", and
					// an address longer than 18 to 18 plus "...". For example, a 20-character name
					// shows its first 13 characters and "...". Any parse failure falls to the
					// catch and shows the failure text.
					String txt[]=namenaddress.split("<>");
					if(txt.length>2)
					{
						item_location_address_my.setVisibility(View.VISIBLE);
						if(txt[0].length()>13)
							item_location_name_my.setText(txt[0].substring(0, 13)+"...");
						else
							item_location_name_my.setText(txt[0]);
						if(txt[1].length()>18)
							item_location_address_my.setText(txt[1].substring(0, 18)+"...");
						else
							item_location_address_my.setText(txt[1]);
					}else
					{
						if(txt[0].length()>13)
							item_location_name_my.setText(txt[0].substring(0, 13)+"...");
						else
							item_location_name_my.setText(txt[0]);
					}
					// The map image is the Base64 text between the closing address tag and the
					// closing location tag, decoded to bytes before being turned into a bitmap.
					Bitmap mybitmap=ImageUtil.stringtoBitmap(Base64.decode(msg.substring(msg.indexOf("</locationaddress_zhxy>")+
							"</locationaddress_zhxy>".length(),msg.indexOf("</location_zhxy>")), Base64.DEFAULT));
					ImageView item_location_pic_my=viewCache.getImgLocationPicMy();
					item_location_pic_my.setVisibility(View.VISIBLE);
					item_location_pic_my.setImageBitmap(mybitmap);
				}catch(Exception e)
				{
					item_txtContent_my.setVisibility(View.VISIBLE);
					item_txtContent_my.setText("图片加载失败");//显示内容行
				}
			}
			////网页链接
			else if(map.get("sendtype").toString().equals("6"))
			{
				try
				{
					TextView item_txtTime1_my=viewCache.getItem_txtTime1_my();//显示时间
					item_txtTime1_my.setVisibility(View.VISIBLE);
					item_txtTime1_my.setText(map.get("ItemMsgShowTime").toString());
					item_weblink_my.setVisibility(View.VISIBLE);
					TextView item_weblink_name_my=viewCache.getItem_weblink_name_my();//网页链接标题
					item_weblink_name_my.setText("");
					String msg=(String)map.get("ItemMsg");
					// The title is taken from between the weblink title tags only when the closing
					// tag is found after the opening one; otherwise the title stays empty.
					if(msg.indexOf("</weblink_title_zhxy>")>
					msg.indexOf("<weblink_title_zhxy>"))
					{
						item_weblink_name_my.setText(msg.substring(
								msg.indexOf("<weblink_title_zhxy>")+
								"<weblink_title_zhxy>".length(),
								msg.indexOf("</weblink_title_zhxy>")));
					}
					// setFlags replaces all the paint's flags with underline alone, which is why
					// anti-aliasing is switched back on in the next line.
					item_weblink_name_my.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
					item_weblink_name_my.getPaint().setAntiAlias(true);//抗锯齿
					ImageView item_weblink_pic_my=viewCache.getItem_weblink_pic_my();
					// The default link icon is set first, so a reused row or a link without
					// ItemData never shows an earlier message's picture.
					item_weblink_pic_my.setImageResource(R.drawable.weblj);
					//如果有图片数据，显示该图片
					byte[] data=(byte[])map.get("ItemData");
					if(data!=null)
					{
						Bitmap mybitmap=ImageUtil.stringtoSmailBitmap(data);
						item_weblink_pic_my.setImageBitmap(mybitmap);
					}
				}catch(Exception e)
				{
				}
			}
		}
		//////////////////////朋友
		else
		{
			////头像
			if(imgfriendbitmap!=null)
				imgFriendHead.setImageBitmap(imgfriendbitmap);
			// In friend rows only the friend container is visible, which mirrors the own-side
			// branch above.
			chart_from_container.setVisibility(View.VISIBLE);
			chart_container_my.setVisibility(View.GONE);
			TextView item_txtfrom=viewCache.getItem_txtfrom();//来源
			item_txtfrom.setVisibility(View.GONE);//来源默认都隐藏
			if(!map.get("msglinkurl").toString().equals(""))
			{
				String strMsgAppName = new ShareJson().getMsgAppName(map.get("msglinkurl").toString());
				if(!strMsgAppName.equals(""))
				{
					item_txtfrom.setText(strMsgAppName);
					item_txtfrom.setVisibility(View.VISIBLE);
					item_txtfrom.setTag(position);
					item_txtfrom.setOnClickListener(((ClientMessage_ChatActivity)context).getocl());
				}
			}
			if(map.get("sendtype").toString().equals("1"))//文字显示
			{
				TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
				item_txtTime1.setVisibility(View.VISIBLE);
				item_txtContent.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
					// A positive ItemID marks a business message: the title row shows
					// ItemBusinessType followed by a colon, and the content gets six leading
					// spaces before expression conversion. A non-numeric ItemID throws and falls
					// back to the raw text.
					if(Integer.parseInt(map.get("ItemID").toString())>0)
					{
						item_txtTitle.setVisibility(View.VISIBLE);//显示标题行
						item_txtTitle.setText(map.get("ItemBusinessType").toString()+":  ");
						SpannableStringBuilder sb = ExpressionUtil.prase(context,
								item_txtContent, "      "+map.get("ItemMsg").toString());//表情转换
						item_txtContent.setText(sb);
					}
					else
					{
						SpannableStringBuilder sb = ExpressionUtil.prase(context,
								item_txtContent, map.get("ItemMsg").toString());//表情转换
						item_txtContent.setText(sb);
					}
				}catch(Exception e)
				{
					item_txtContent.setText(map.get("ItemMsg").toString());//显示内容行
				}
			}
			else if(map.get("sendtype").toString().equals("2"))//图片
			{
				TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
				item_txtTime1.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
					//根据内容获取，如果内容为图片格式，创建动态图片数组
					Bitmap bitmap=ImageUtil.stringtoSmailBitmap((byte[])map.get("ItemData"));
					item_imgmsg.setImageBitmap(bitmap);
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)item_imgmsg.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					item_imgmsg.setLayoutParams(lp);
					item_imgmsg.setVisibility(View.VISIBLE);
				}catch(Exception e)
				{
					item_txtContent.setVisibility(View.VISIBLE);
					item_txtContent.setText("图片加载失败");//显示内容行
				}
			}
			else if(map.get("sendtype").toString().equals("3"))//声音
			{
				TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
				item_txtTime1.setVisibility(View.GONE);
				// Friend voice messages use the left-facing icon and put the width margin on the
				// right, the mirror of the own-side branch.
				item_imgmsg.setImageResource(R.drawable.chatto_voice_left);
				int time=1;
				int padd=0;
				try
				{
					String temptime=map.get("ItemMsg").toString().split("\u534d")[1];
					long ltime=Long.parseLong(temptime);
					time=Integer.parseInt(String.valueOf(ltime/1000));
					padd=getVoicePadd(time);
				}catch(Exception e)
				{
					
				}
				item_voicetime.setVisibility(View.VISIBLE);
				item_voicetime.setText(String.valueOf(time)+"''");
				if(map.get("ItemPlay").equals("0"))
				{
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)item_imgmsg.getLayoutParams();
					lp.setMargins(0, 0, padd, 0);
					item_imgmsg.setLayoutParams(lp);
					item_imgmsg.setVisibility(View.VISIBLE);
				}else
				{
					LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)item_progressbar.getLayoutParams();
					lp.setMargins(0, 0, padd, 0);
					item_progressbar.setLayoutParams(lp);
					item_progressbar.setVisibility(View.VISIBLE);
				}
			}else if(map.get("sendtype").toString().equals("5"))//视频
			{
				TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
				item_txtTime1.setVisibility(View.VISIBLE);
				item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
				// This follows the same save-then-show flow as the own-side video branch, using
				// the friend-side cover and player.
				final String path=map.get("ItemMsg").toString();
				File file=new File(path);
				if(!file.exists())//视频文件不存在
				{
					//视频数据
					byte[] data=(byte[])map.get("ItemData");
					//创建保存文件
					FileHelper.saveVoiceFile(data, path, path.substring(0,path.lastIndexOf("/")));
				}
				if(file.exists())
				{
					Bitmap bitmap=ThumbnailUtils.createVideoThumbnail(path,1);//视频缩略图
					if(bitmap!=null)
					{
						BitmapDrawable bd= new BitmapDrawable(bitmap);
						item_video_start.setBackgroundDrawable(bd);
					}
					item_video.setTag(path);
					item_video_start.setVisibility(View.VISIBLE);
					item_video_start.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v)
						{
							v.setVisibility(View.GONE);
							item_video.setVisibility(View.VISIBLE);
							item_video.setVideoPath(path);
							item_video.requestFocus();
							item_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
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
				}else//保存后文件仍不存在
				{
					item_video.setTag(path);
					item_video.setVisibility(View.VISIBLE);
					item_video.setVideoPath(path);
					item_video.requestFocus();
					item_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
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
			}
			else if(map.get("sendtype").toString().equals("4"))//位置
			{
				TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
				item_txtTime1.setVisibility(View.VISIBLE);
				item_location.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
					//地图图片数据
					byte[] data=(byte[])map.get("ItemData");
					String msg=(String)map.get("ItemMsg");
					String txt[]=msg.split("<>");
					if(txt.length>2)
					{
						item_location_address.setVisibility(View.VISIBLE);
						if(txt[0].length()>13)
							item_location_name.setText(txt[0].substring(0, 13)+"...");
						else
							item_location_name.setText(txt[0]);
						if(txt[1].length()>18)
							item_location_address.setText(txt[1].substring(0, 18)+"...");
						else
							item_location_address.setText(txt[1]);
					}else
					{
						if(txt[0].length()>13)
							item_location_name.setText(txt[0].substring(0, 13)+"...");
						else
							item_location_name.setText(txt[0]);
					}
					Bitmap mybitmap=ImageUtil.stringtoBitmap(data);
					ImageView item_location_pic=viewCache.getImgLocationPic();
					item_location_pic.setVisibility(View.VISIBLE);
					item_location_pic.setImageBitmap(mybitmap);
				}catch(Exception e)
				{
					item_txtContent.setVisibility(View.VISIBLE);
					item_txtContent.setText("图片加载失败");//显示内容行
				}
			}
			////网页连接
			else if(map.get("sendtype").toString().equals("6"))//网页连接
			{
				try
				{
					TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
					item_txtTime1.setVisibility(View.VISIBLE);
					item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
					item_weblink.setVisibility(View.VISIBLE);
					TextView item_weblink_name=viewCache.getItem_weblink_name();//网页链接标题
					item_weblink_name.setText("");
					String msg=(String)map.get("ItemMsg");
					if(msg.indexOf("</weblink_title_zhxy>")>
					msg.indexOf("<weblink_title_zhxy>"))
					{
						item_weblink_name.setText(msg.substring(
								msg.indexOf("<weblink_title_zhxy>")+
								"<weblink_title_zhxy>".length(),
								msg.indexOf("</weblink_title_zhxy>")));
					}
					item_weblink_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
					item_weblink_name.getPaint().setAntiAlias(true);//抗锯齿
					ImageView item_weblink_pic=viewCache.getItem_weblink_pic();
					item_weblink_pic.setImageResource(R.drawable.weblj);
					//如果有图片数据，显示该图片
					byte[] data=(byte[])map.get("ItemData");
					if(data!=null)
					{
						Bitmap mybitmap=ImageUtil.stringtoSmailBitmap(data);
						item_weblink_pic.setImageBitmap(mybitmap);
					}
				}catch(Exception e)
				{
				}
			}
			else//其它
			{
				// Any sendtype not handled above gets the generic R.string.msgtype_notext text.
				// The own side has no such fallback and shows only the reset widgets.
				TextView item_txtTime1=viewCache.getItem_txtTime1();//显示时间
				item_txtTime1.setVisibility(View.VISIBLE);
				item_txtContent.setVisibility(View.VISIBLE);
				try
				{
					item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
					item_txtContent.setText(context.getString(R.string.msgtype_notext));//显示内容行
				}catch(Exception e)
				{
				}
			}
		}
		return view;
	}
	/**根据语音时长计算宽度*/
	private int getVoicePadd(int time)
	{
		// Maps whole seconds to a margin in pixels that widens the voice bubble. 0 and 1 second
		// get 0, then 30 more per second up to 90 at 4 seconds, then smaller steps up to 150 for
		// 12 to 14 seconds. Anything longer, and any negative value, falls to the default of 160.
		int padd=0;
		switch(time)
		{
			case 0:
			case 1:padd=0;break;
			case 2:padd=30;break;
			case 3:padd=60;break;
			case 4:padd=90;break;
			case 5:padd=110;break;
			case 6:
			case 7:padd=120;break;
			case 8:
			case 9:padd=130;break;
			case 10:
			case 11:padd=140;break;
			case 12:
			case 13:
			case 14:padd=150;break;
			default:padd=160;break;
		}
		return padd;
	}
	/**
	 * ViewCache
	 * 视图内部类 
	 */
	public final class ViewCache {
		/**item 基本显示视图控件*/
		private View baseView; 
		/**内容显示文字*/
		private TextView  item_txtContent;
		/**MyVideoView*/
		private MyVideoView item_video,item_video_my;
		/**
		 * 新实例化ViewCache
		 * @param baseView item视图
		 */
		public ViewCache(View baseView)
		{
			// Only the root view is stored here. Each child widget is looked up by id on the first
			// call to its getter and cached in a field, so each inflated row pays for findViewById
			// once per widget.
			this.baseView=baseView;
		}

		/**位置布局*/
		private RelativeLayout item_location,item_location_my;
		/**位置-地图*/
		private ImageView item_location_pic,item_location_pic_my;
		private TextView item_location_name,item_location_name_my,
			item_location_address,item_location_address_my;
		/**消息显示转动等待操作 */
		private ProgressBar progressBarLoad,item_progressbar_my,item_progressbar;
		/**消息发送失败、网页链接图片 */
		private ImageView imgFailed,item_weblink_pic,item_weblink_pic_my;
		/**朋友头像*/
		private ImageView imgFriendHead;
		/**我本人头像*/
		private ImageView imgMyHead;
		/**声音视频等实体按钮*/
		private ImageView imgmsg,imgmsgmy;
		//内容显示标题行
		private TextView item_txtTitle;
		//内容显示时间
		private TextView item_txtTime1,item_txtTime1_my;
		//来源、网页链接标题
		private TextView item_txtfrom,item_txtfrom_my,item_weblink_name,item_weblink_name_my;
		/**我本人框架布局*/
		private LinearLayout chart_container_my;
		/**朋友框架布局*/
		private LinearLayout chart_from_container;
		//消息内容容器
		private LinearLayout item_msg,item_msgmy,item_weblink,item_weblink_my;
		/**内容显示行*/
		private TextView   item_txtContent_my;
		//内容显示时间
		private TextView item_txtTime;
		private LinearLayout item_layout_Time;
		//声音时长 
		private TextView item_voicetime,item_voicetime_my; 
		private ImageView imgvideostart,imgvideostartmy;
		/**@return item_location*/
		public RelativeLayout getRelativeLayoutLocation()/**获取-位置*/
		{
			// The null check makes the lookup lazy. If the id is not in
			// R.layout.item_message_chat, the field stays null and the lookup repeats on every
			// call.
			if(item_location==null)
				item_location=(RelativeLayout)baseView.findViewById(R.id.item_location);
			return item_location;
		}
		/**@return item_location_my*/
		public RelativeLayout getRelativeLayoutLocationMy()/**获取-位置*/
		{
			if(item_location_my==null)
				item_location_my=(RelativeLayout)baseView.findViewById(R.id.item_location_my);
			return item_location_my;
		}
		/**@return item_location_pic*/
		public ImageView getImgLocationPic()/**获取-位置图片*/
		{
			if(item_location_pic==null)
				item_location_pic=(ImageView)baseView.findViewById(R.id.item_location_pic);
			return item_location_pic;
		}
		/**@return item_location_pic_my*/
		public ImageView getImgLocationPicMy()/**获取-位置图片*/
		{
			if(item_location_pic_my==null)
				item_location_pic_my=(ImageView)baseView.findViewById(R.id.item_location_pic_my);
			return item_location_pic_my;
		}
		/**@return item_location_name*/
		public TextView getTextViewLocationName()/**获取-位置名称*/
		{
			if(item_location_name==null)
				item_location_name=(TextView)baseView.findViewById(R.id.item_location_name);
			return item_location_name;
		}
		/**@return item_location_name_my*/
		public TextView getTextViewLocationNameMy()/**获取-位置名称*/
		{
			if(item_location_name_my==null)
				item_location_name_my=(TextView)baseView.findViewById(R.id.item_location_name_my);
			return item_location_name_my;
		}
		/**@return item_location_address*/
		public TextView getTextViewLocationAddress()/**获取-位置地址*/
		{
			if(item_location_address==null)
				item_location_address=(TextView)baseView.findViewById(R.id.item_location_address);
			return item_location_address;
		}
		/**@return item_location_address_my*/
		public TextView getTextViewLocationAddressMy()/**获取-位置地址*/
		{
			if(item_location_address_my==null)
				item_location_address_my=(TextView)baseView.findViewById(R.id.item_location_address_my);
			return item_location_address_my;
		}
		/**@return progressBarLoad*/
		public ProgressBar getProgressBarLoad()/**获取-发送等待*/
		{
			if(progressBarLoad==null)
				progressBarLoad=(ProgressBar)baseView.findViewById(R.id.progressBarLoad);
			return progressBarLoad;
		}
		/**@return item_progressbar_my*/
		public ProgressBar getItem_Progressbar_my()
		{
			if(item_progressbar_my==null)
				item_progressbar_my=(ProgressBar)baseView.findViewById(R.id.item_progressbar_my);
			return item_progressbar_my;
		}
		/**@return item_progressbar*/
		public ProgressBar getItem_Progressbar()
		{
			if(item_progressbar==null)
				item_progressbar=(ProgressBar)baseView.findViewById(R.id.item_progressbar);
			return item_progressbar;
		}
		/**@return imgFailed*/
		public ImageView getImgFailed()
		{
			if(imgFailed==null)
				imgFailed=(ImageView)baseView.findViewById(R.id.imgFailed);
			return imgFailed;
		}
		/**@return imgFriendHead */
		public ImageView getImgFriendHead()
		{
			if(imgFriendHead==null)
				imgFriendHead=(ImageView)baseView.findViewById(R.id.imgFriendHead);
			return imgFriendHead;
		}
		/**@return item_weblink_pic_my */
		public ImageView getItem_weblink_pic_my()
		{
			if(item_weblink_pic_my==null)
				item_weblink_pic_my=(ImageView)baseView.findViewById(R.id.item_weblink_pic_my);
			return item_weblink_pic_my;
		}
		/**@return item_weblink_pic */
		public ImageView getItem_weblink_pic()
		{
			if(item_weblink_pic==null)
				item_weblink_pic=(ImageView)baseView.findViewById(R.id.item_weblink_pic);
			return item_weblink_pic;
		}
		/**@return imgMyHead*/
		public ImageView getImgMyHead()
		{
			if(imgMyHead==null)
				imgMyHead=(ImageView)baseView.findViewById(R.id.imgMyHead);
			return imgMyHead;
		}
		/**@return item_txtTitle */
		public TextView getItem_txtTitle()/**获取-标题行*/
		{
			if(item_txtTitle==null)
				item_txtTitle=(TextView)baseView.findViewById(R.id.item_txtTitle);
			return item_txtTitle;
		}
		/**@return item_txtTime1 */
		public TextView getItem_txtTime1()/**获取-显示时间*/
		{
			if(item_txtTime1==null)
				item_txtTime1=(TextView)baseView.findViewById(R.id.item_txtTime1);
			return item_txtTime1;
		}
		/**@return item_txtTime1_my*/
		public TextView getItem_txtTime1_my()/**获取-显示时间*/
		{
			if(item_txtTime1_my==null)
				item_txtTime1_my=(TextView)baseView.findViewById(R.id.item_txtTime1_my);
			return item_txtTime1_my;
		}
		/**@return item_txtfrom_my*/
		public TextView getItem_txtfrom_my()/**来源*/
		{
			if(item_txtfrom_my==null)
				item_txtfrom_my=(TextView)baseView.findViewById(R.id.item_txtfrom_my);
			return item_txtfrom_my;
		}
		/**@return item_txtfrom*/
		public TextView getItem_txtfrom()/**来源*/
		{
			if(item_txtfrom==null)
				item_txtfrom=(TextView)baseView.findViewById(R.id.item_txtfrom);
			return item_txtfrom;
		}
		/**@return item_weblink_name*/
		public TextView getItem_weblink_name()/**网页链接标题*/
		{
			if(item_weblink_name==null)
				item_weblink_name=(TextView)baseView.findViewById(R.id.item_weblink_name);
			return item_weblink_name;
		}
		/**@return item_weblink_name_my*/
		public TextView getItem_weblink_name_my()/**网页链接标题*/
		{
			if(item_weblink_name_my==null)
				item_weblink_name_my=(TextView)baseView.findViewById(R.id.item_weblink_name_my);
			return item_weblink_name_my;
		}
		/**@return chart_from_container*/
		public LinearLayout getChart_from_container()/**朋友头像布局*/
		{
			// The two chart containers hold each side's avatar and content; getView shows exactly
			// one of them per row.
			if(chart_from_container==null)
				chart_from_container=(LinearLayout)baseView.findViewById(R.id.chart_from_container);
			return chart_from_container;
		}
		/**@return item_layout_Time*/
		public LinearLayout getItem_layout_Time()/**时间*/
		{
			if(item_layout_Time==null)
				item_layout_Time=(LinearLayout)baseView.findViewById(R.id.item_layout_Time);
			return item_layout_Time;
		}
		/**@return chart_container_my*/
		public LinearLayout getChart_container_my()/**我本人头像布局*/
		{
			if(chart_container_my==null)
				chart_container_my=(LinearLayout)baseView.findViewById(R.id.chart_container_my);
			return chart_container_my;
		}
		/**@return item_msg*/
		public LinearLayout getItem_Msg()/**获取-消息内容容器*/
		{
			if(item_msg==null)
				item_msg=(LinearLayout)baseView.findViewById(R.id.item_msg);
			return item_msg;
		}
		/**@return item_msgmy*/
		public LinearLayout getItem_MsgMy()/**获取-消息内容容器*/
		{
			if(item_msgmy==null)
				item_msgmy=(LinearLayout)baseView.findViewById(R.id.item_msgmy);
			return item_msgmy;
		}
		/**@return item_weblink*/
		public LinearLayout getItem_Weblink()/**获取网络连接*/
		{
			if(item_weblink==null)
				item_weblink=(LinearLayout)baseView.findViewById(R.id.item_weblink);
			return item_weblink;
		}
		/**@return item_weblink_my*/
		public LinearLayout getItem_Weblink_my()/**获取网络连接*/
		{
			if(item_weblink_my==null)
				item_weblink_my=(LinearLayout)baseView.findViewById(R.id.item_weblink_my);
			return item_weblink_my;
		}
		/**@return item_txtContent*/
		public TextView getItem_txtContent()/**获取-发送的消息*/
		{
			if(item_txtContent==null)
				item_txtContent=(TextView)baseView.findViewById(R.id.item_txtContent);
			return item_txtContent;
		}
		/**@return item_txtContent_my*/
		public TextView getItem_txtContent_my()/**获取-发送的消息*/
		{
			if(item_txtContent_my==null)
				item_txtContent_my=(TextView)baseView.findViewById(R.id.item_txtContent_my);
			return item_txtContent_my;
		}/**@return item_txtTime*/
		/**
		 * This is the date-header text that getView fills from ItemMsgDateTime, inside the layout
		 * that isShow toggles.
		 */
		public TextView getItem_txtTime()/**获取-内容显示时间*/
		{
			if(item_txtTime==null)
				item_txtTime=(TextView)baseView.findViewById(R.id.item_txtTime);
			return item_txtTime;
		}
		/**@return imgmsg*/
		public ImageView getImgMsg()/**获取-消息图片*/
		{
			// The field name differs from the layout id it reads, item_imgview. This one ImageView
			// serves as both the friend's picture and the friend's voice icon.
			if(imgmsg==null)
				imgmsg=(ImageView)baseView.findViewById(R.id.item_imgview);
			return imgmsg;
		}
		/**@return imgmsgmy*/
		public ImageView getImgMsgMy()/**获取-消息图片*/
		{
			if(imgmsgmy==null)
				imgmsgmy=(ImageView)baseView.findViewById(R.id.item_imgview_my);
			return imgmsgmy;
		}
		/**@return item_voicetime*/
		public TextView getItem_voicetime()/**获取-声音时长*/
		{
			if(item_voicetime==null)
				item_voicetime=(TextView)baseView.findViewById(R.id.item_voicetime);
			return item_voicetime;
		}
		/**@return item_voicetime_my*/
		public TextView getItem_voicetime_my()/**获取-声音时长*/
		{
			if(item_voicetime_my==null)
				item_voicetime_my=(TextView)baseView.findViewById(R.id.item_voicetime_my);
			return item_voicetime_my;
		}
		/**@return imgvideostart*/
		public ImageView getImgVideoStart()/**获取-播放视频按钮*/
		{
			// Cover views for video messages; getView tags them with the position<>side form and
			// gives them a thumbnail background.
			if(imgvideostart==null)
				imgvideostart=(ImageView)baseView.findViewById(R.id.item_video_start);
			return imgvideostart;
		}
		/**@return imgvideostartmy*/
		public ImageView getImgVideoStartMy()/**获取-播放视频按钮*/
		{
			if(imgvideostartmy==null)
				imgvideostartmy=(ImageView)baseView.findViewById(R.id.item_video_start_my);
			return imgvideostartmy;
		}
		/**@return item_video*/
		public MyVideoView getItem_Video()/**获取视频播放*/
		{
			// The found view is cast to MyVideoView, so the item_video element in the layout must
			// be that class.
			if(item_video==null)
				item_video=(MyVideoView)baseView.findViewById(R.id.item_video);
			return item_video;
		}
		/**@return item_video_my*/
		public MyVideoView getItem_Video_My()/**获取视频播放*/
		{
			if(item_video_my==null)
				item_video_my=(MyVideoView)baseView.findViewById(R.id.item_video_my);
			return item_video_my;
		}
	}

}
