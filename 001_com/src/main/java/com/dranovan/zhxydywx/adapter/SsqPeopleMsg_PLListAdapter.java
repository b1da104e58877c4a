/*
 * Binds a list of comment rows, each a HashMap of string keys, into the item_ssqpeoplemsg_pllist
 * layout, showing content and createtime on every row. When hfsender is "-1" or "0" the row is a
 * plain entry with the sender's name and avatar. Otherwise it is a reply, showing hfsendername as
 * the author and sendername as the person replied to. Avatars load asynchronously through
 * Universal Image Loader, with the URL kept as the view's tag so a recycled row ignores a stale
 * result. Taps on an avatar or a reply target go through startUserActivity, and whole-row taps go
 * to the supplied ListViewMyClickListener.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SsqPeopleMsg_PLListAdapter<T> extends BaseAdapter {
	private Context context;
	/**
	 * Every element must be a HashMap<String,Object>, because getView and the click listeners cast
	 * each one to it.
	 */
	private List<T> mData;
	
	private DisplayImageOptions options;
	private AsyncImageLoader asyncImageLoader;
	private ListViewMyClickListener mListener;
	private ListView listView;
	/**
	 * Compared with "3" in startUserActivity, so it must not be null.
	 */
	private String type;
	/**
	 * Matched against the clicked user id in startUserActivity, so it must not be null.
	 */
	private String senderid;
	/**
	 * May be null; startUserActivity checks it before calling.
	 */
	private OnFinishListener mOnFinishListener;
	/**
	 * 动态列表构造函数
	 * @param context
	 * @param data
	 * @param listView
	 * @param listener
	 */
	@SuppressWarnings("deprecation")
	public SsqPeopleMsg_PLListAdapter(Context context, ArrayList<T> data,
			ListView listView, ListViewMyClickListener listener,String type,String senderid,OnFinishListener onFinishListener) {
		mOnFinishListener = onFinishListener;
		this.context = context;
		this.mData = data;
		this.type = type;
		this.senderid = senderid;
		this.asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
		this.mListener = listener;
		// Shared by both avatar loads: the view is reset before loading, there is a 100 ms delay,
		// memory and disk caching are on, and bitmaps decode as RGB_565. The Handler binds to the
		// constructing thread's looper, so the adapter should be built on the UI thread.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.delayBeforeLoading(100).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true)
				.handler(new Handler())
				.build();
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the ListView to
	 * redraw.
	 */
	public void setData(ArrayList<T> data){
		mData = data;
	}
	
	public void addItem(HashMap<String,Object> map){
		// Unchecked cast: the map goes in as T, and getView later casts it back to HashMap.
		mData.add((T)map);
	}
	

	public int getCount() {
		// mData must not be null here.
		return mData.size();
	}

	
	public Object getItem(int position) {
		return null;
	}

	
	public long getItemId(int position) {
		return 0;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Reuses a recycled row and its ViewCache when one is given; otherwise it inflates a new
		// row and stores a new cache in its tag.
		View rowView = convertView;
		ViewCache viewCache;
		if(rowView == null){
			LayoutInflater inflate = LayoutInflater.from(context);
			rowView = inflate.inflate(R.layout.item_ssqpeoplemsg_pllist, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) rowView.getTag();
		}
		
		
		final HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);
		TextView itemSenderName_Text = viewCache.getItemSenderName_Text();
		TextView itemhuifu_Text = viewCache.getItemHuifu_Text();
		TextView itemHFToName_Text = viewCache.getItemHFToName_Text();
		TextView itemTime_Text = viewCache.getItemTime_Text();
		TextView itemMsg_Text = viewCache.getItemMsg_Text();
		ImageView itemPl_Imgview = viewCache.getItemPl_Imgview();
		// The marker is reset to GONE before the position-0 check, so a recycled row that once
		// held position 0 does not keep showing it.
		itemPl_Imgview.setVisibility(View.GONE);
		if(position == 0){
			itemPl_Imgview.setVisibility(View.VISIBLE);
		}
		
		final ImageButton itemHead_Imgview = viewCache.getItemHead_Imgview();
		// Resetting the placeholder and clearing the tag stops a recycled row from showing its old
		// avatar. It also makes a pending load for the old URL fail the tag check.
		itemHead_Imgview.setImageResource(R.drawable.lt_head);
		itemHead_Imgview.setTag(null);
		// "content" and "createtime" must be non-null, or toString throws.
		itemMsg_Text.setText(map.get("content").toString());
		itemTime_Text.setText(map.get("createtime").toString());
		
		
		// hfsender must be non-null. "-1" and "0" both mean a plain entry, and any other value
		// means a reply.
		if(map.get("hfsender").toString().equals("-1")||map.get("hfsender").toString().equals("0")){
			itemhuifu_Text.setVisibility(View.GONE);
			itemHFToName_Text.setVisibility(View.GONE);
			// A null or empty URL skips the load, and the lt_head placeholder stays.
			if(map.get("senderheadurl") != null){
				if(!map.get("senderheadurl").toString().equals("")){
					itemHead_Imgview.setTag(map.get("senderheadurl").toString());
					ImageLoader.getInstance().loadImage(map.get("senderheadurl").toString(), options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							itemHead_Imgview.setImageResource(R.drawable.lt_head);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The bitmap is shown only if the button's tag still holds this URL.
							// For example, if the row is rebound to URL B before URL A finishes,
							// A's result is dropped.
							if(loadedImage != null && imageUri.equals(itemHead_Imgview.getTag())){
								itemHead_Imgview.setImageBitmap(loadedImage);
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}
			// sendername is required on plain entries.
			itemSenderName_Text.setText(map.get("sendername").toString());
		}else{
			itemhuifu_Text.setVisibility(View.VISIBLE);
			itemHFToName_Text.setVisibility(View.VISIBLE);
			// hfsendername is optional for the label, but the avatar click listener below calls
			// toString on it.
			if(map.get("hfsendername") != null){
				itemSenderName_Text.setText(map.get("hfsendername").toString());
			}
			itemHFToName_Text.setText(map.get("sendername").toString());
			if(map.get("hfsenderheadurl") != null){
				if(!map.get("hfsenderheadurl").toString().equals("")){
					itemHead_Imgview.setTag(map.get("hfsenderheadurl").toString());
					// The same load-and-tag check as the plain branch, using the replier's head
					// URL.
					ImageLoader.getInstance().loadImage(map.get("hfsenderheadurl").toString(), options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							itemHead_Imgview.setImageResource(R.drawable.lt_head);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if(loadedImage != null && imageUri.equals(itemHead_Imgview.getTag())){
								itemHead_Imgview.setImageBitmap(loadedImage);
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}
			// Set only in the reply branch, because plain entries hide this label. At click time
			// it reads mData by position, so it uses the current data and opens the profile of
			// sender, not hfsender. senderheadurl must be non-null there.
			itemHFToName_Text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!((HashMap<String, Object>) mData.get(position)).get("hfsender").toString().equals("-1")){
						String userid = ((HashMap<String, Object>) mData.get(position)).get("sender").toString();
						String username = ((HashMap<String, Object>) mData.get(position)).get("sendername").toString();
						String headurl = ((HashMap<String, Object>) mData.get(position)).get("senderheadurl").toString();
						startUserActivity(userid, username,headurl);
					}
				}
			});
		}
		
		
		// "-1" or "0" picks the sender fields. Any other hfsender value reads
		// hfsender, hfsendername and hfsenderheadurl, which must then be non-null.
		itemHead_Imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userid = "",username="",headurl="";
				HashMap<String, Object> item = (HashMap<String, Object>) mData.get(position);
				if(item.get("hfsender").toString().equals("-1")||item.get("hfsender").toString().equals("0")){
					userid = item.get("sender").toString();
					username = item.get("sendername").toString();
					headurl = item.get("senderheadurl").toString();
				}else{
					userid = item.get("hfsender").toString();
					username = item.get("hfsendername").toString();
					headurl = item.get("hfsenderheadurl").toString();
				}
				startUserActivity(userid, username,headurl);
			}
		});
		
		
		//整个项目监听事件
		LinearLayout linearLayout_item = viewCache.getLinearLayout_item();
		// A single shared listener serves every row. The ListViewOPTag carries the position and
		// the "pl" kind, so that listener can tell which row was tapped.
		linearLayout_item.setOnClickListener(mListener); 
		linearLayout_item.setTag(new ListViewOPTag(position,"pl")); 
		// Returning false leaves the long press unconsumed.
		linearLayout_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		
		
		return rowView;
	}
	
	/**
	 * If type is "3" and userid equals senderid, it only calls onFinish, when a listener is set.
	 * Otherwise it opens SsqPeopleMainActivity with user, name and head extras. For example, with
	 * type "3" and senderid "12", user "12" triggers onFinish and user "15" opens a profile with
	 * user=15. Integer.parseInt throws if userid is not numeric.
	 */
	private void startUserActivity(String userid,String username,String headurl){
		if(type.equals("3") && senderid.equals(userid)){
			if(mOnFinishListener != null){
				mOnFinishListener.onFinish();
			}
		}else{
			Intent intent = new Intent();
			Bundle BundelForbrower = new Bundle();
			intent.putExtra("user", Integer.parseInt(userid));
			intent.putExtra("name", username);
			intent.putExtra("head", headurl);
			intent.putExtras(BundelForbrower);
			intent.setClass(context, SsqPeopleMainActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Each getter looks up its child view the first time it is called and caches it, so
	 * findViewById runs once per inflated row.
	 */
	public final class ViewCache{
		private View baseView;
		private ImageView itemPl_Imgview;
		private ImageButton itemHead_Imgview;
		private TextView itemhuifu_Text;
		private TextView itemSenderName_Text;
		private TextView itemTime_Text;
		private TextView itemMsg_Text;
		private LinearLayout linearLayout_item ;
		private TextView itemHFToName_Text;
		public LinearLayout getLinearLayout_item(){
			if(linearLayout_item == null){
				linearLayout_item = (LinearLayout)baseView.findViewById(R.id.linearLayout_item);
			}
			return linearLayout_item;
		}
		
		public ViewCache(View baseView){
			this.baseView = baseView;
		}
		
		public ImageView getItemPl_Imgview(){
			if(itemPl_Imgview == null){
				itemPl_Imgview = (ImageView)baseView.findViewById(R.id.itemPl_Imgview);
			}
			return itemPl_Imgview;
		}
		
		public ImageButton getItemHead_Imgview(){
			if(itemHead_Imgview == null){
				itemHead_Imgview = (ImageButton)baseView.findViewById(R.id.itemHead_Imgview);
			}
			return itemHead_Imgview;
		}
		public TextView getItemHuifu_Text(){
			if(itemhuifu_Text == null){
				itemhuifu_Text = (TextView)baseView.findViewById(R.id.itemhuifu_Text);
			}
			return itemhuifu_Text;
		} 
		
		public TextView getItemHFToName_Text(){
			if(itemHFToName_Text == null){
				itemHFToName_Text = (TextView)baseView.findViewById(R.id.itemHFToName_Text);
			}
			return itemHFToName_Text;
		} 
		
		public TextView getItemSenderName_Text(){
			if(itemSenderName_Text == null){
				itemSenderName_Text = (TextView)baseView.findViewById(R.id.itemSenderName_Text);
			}
			return itemSenderName_Text;
		}
		public TextView getItemTime_Text(){
			if(itemTime_Text == null){
				itemTime_Text = (TextView)baseView.findViewById(R.id.itemTime_Text);
			}
			return itemTime_Text;
		}
		public TextView getItemMsg_Text(){
			if(itemMsg_Text == null){
				itemMsg_Text = (TextView)baseView.findViewById(R.id.itemMsg_Text);
			}
			return itemMsg_Text;
		}
	}
	
	/**
	 * Called in place of opening a profile when the clicked user matches senderid and type is "3".
	 */
	public interface OnFinishListener{
		void onFinish();
	}
	
}
