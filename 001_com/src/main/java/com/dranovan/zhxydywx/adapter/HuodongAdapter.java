/*
 * Renders a list of activity messages, where each row is a map whose string values are read by
 * key. Each row picks one of two layouts from the "show" flag in its attrParams JSON. It then
 * shows either the first article of an activity message (title, digest, image) or plain message
 * text. Images load asynchronously through the shared ImageLoader singleton using one options set
 * built in the constructor. Row views are reused through a ViewCache stored in the view's tag, so
 * every visibility and listener is reset on each bind.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getView casts each element to HashMap<String, Object>, so T must be that map type or binding
 * fails with a ClassCastException.
 */
public class HuodongAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> mData;
	private OnLongClickListener onLongClickListener;
	private OnClickListener onClickListener;
	private DisplayImageOptions options;
	
	public HuodongAdapter(Context context, ArrayList<T> mData,OnClickListener onClickListener,OnLongClickListener onLongClickListener){
		this.context = context;
		this.mData = mData;
		this.onClickListener=onClickListener;
		this.onLongClickListener=onLongClickListener;
		// Built once and shared by every image request: memory and disk caching, exact scaling and
		// RGB_565 (2 bytes per pixel instead of 4). The Handler binds callbacks to the thread that
		// constructs the adapter.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(100)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true)
		.handler(new Handler())
		.build();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Only swaps the reference; the list redraws once the caller calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<T> mData)
	{
		this.mData = mData;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache cache = null;
		if (view == null) {
			LayoutInflater lf = LayoutInflater.from(context);
			view = lf.inflate(R.layout.item_huodong, null);
			cache = new ViewCache(view);
			view.setTag(cache);
		} else {
			cache = (ViewCache) view.getTag();
		}

		// The keys ItemMsgShowTime, attrParams, sendtype and ItemMsg must hold non-null values,
		// since each is read with toString().
		HashMap<String, Object> ld = (HashMap<String, Object>) mData.get(position);

		//不管0 还是1 都有 个root 有个时间控件
		TextView item_txtTime = cache.getItem_txtTime();
		item_txtTime.setText(ld.get("ItemMsgShowTime").toString());
		LinearLayout llyt_hd_type1 = cache.getLlyt_hd_type1();
		LinearLayout llyt_hd_type0 = cache.getLlyt_hd_type0();
		// Stays "0" when attrParams is empty, cannot be parsed, or has a null or absent "show", so
		// such rows use the type 0 layout.
		String show="0";
        //活动取值 attrParams {"show":1}
		if(!TextUtils.isEmpty(ld.get("attrParams").toString())){
			  try {
				  JSONObject obj = new JSONObject(ld.get("attrParams").toString());
	        	  if(!obj.isNull("show"))	  
	        	     show=obj.getString("show");
	        	} catch (Exception e) {}
		}
		TextView tvTitle;
		TextView tvDigest;
		TextView tvMessage;
		ImageView imageView;
		// Only one layout is visible per row, and the four child views chosen here are the ones
		// filled below.
		if(show.equals("0")){//不显示图文列表
			tvTitle=cache.getTv_Title0();
			tvDigest=cache.getTv_Digest0();
			tvMessage=cache.getTv_message0();
			imageView=cache.getIv_Msg0();
			llyt_hd_type1.setVisibility(View.GONE);
			llyt_hd_type0.setVisibility(View.VISIBLE);
			// The position is kept in the tag so the caller's click and long-click listeners can
			// find the tapped row.
			llyt_hd_type0.setTag(position);
			llyt_hd_type0.setOnLongClickListener(onLongClickListener);
			llyt_hd_type0.setOnClickListener(onClickListener);
		}else{
			tvTitle=cache.getTv_Title1();
			tvDigest=cache.getTv_Digest1();
			tvMessage=cache.getTv_message1();
			imageView=cache.getIv_Msg1();
			llyt_hd_type1.setVisibility(View.VISIBLE);
			llyt_hd_type0.setVisibility(View.GONE);
			llyt_hd_type1.setTag(position);
			llyt_hd_type1.setOnLongClickListener(onLongClickListener);
			llyt_hd_type1.setOnClickListener(onClickListener);

		}
		//默认隐藏，最后根据内容现实
    	tvTitle.setVisibility(View.GONE);
    	tvDigest.setVisibility(View.GONE);
    	tvMessage.setVisibility(View.GONE);
    	imageView.setVisibility(View.GONE);
    	
		//活动消息  sendtype=7 消息内容 ItemMsg
		if(ld.get("sendtype").toString().equals("7")){//活动消息
			//内容格式先按单条格式解析 {"articles":"[{title:\"活动名称\",digest:\"简介\",mediaUrl:\"图片地址\"}]"}
			try {
				   JSONObject obj = new JSONObject(ld.get("details").toString());
	        	   if(!obj.isNull("articles")){//取第一条
	        		   // "articles" is read as a string and parsed again, which matches details
	        		   // where the array is itself a quoted JSON string, as in the example above.
	        		   JSONArray jarray = new JSONArray(obj.getString("articles"));
	        		   if(jarray.length()>0){
		        		   obj = new JSONObject(jarray.getString(0));
		        		   if(!obj.isNull("title")){
		        			   tvTitle.setVisibility(View.VISIBLE);
		        			   tvTitle.setText(obj.getString("title").toString());
		        		   }
			        	   if(!obj.isNull("digest")){
			        		   tvDigest.setVisibility(View.VISIBLE);
			        		   tvDigest.setText(obj.getString("digest").toString());
			        	   }
			        	   // The image is shown only for a non-null, non-empty mediaUrl; otherwise
			        	   // it stays hidden from the reset above.
			        	   if(!obj.isNull("mediaUrl"))
			        		if(!TextUtils.isEmpty(obj.getString("mediaUrl").toString())){
			        		    imageView.setVisibility(View.VISIBLE);
			        		    imageView.setScaleType(ScaleType.CENTER);
			        		    // A placeholder, centered, is shown until the bitmap arrives. The
			        		    // view is tagged with the URL it is waiting for.
			        		    imageView.setImageResource(R.drawable.imgload);
			      			    final ImageView imageView_item=imageView;
			      			    final String mediaUrl_item=obj.getString("mediaUrl").toString();
			      			    imageView.setTag(mediaUrl_item);
			      				ImageLoader.getInstance().loadImage(obj.getString("mediaUrl").toString(), options,new ImageLoadingListener(){
		      	    				@Override
		      	    				public void onLoadingStarted(String imageUri, View view) {   }
		      	    				@Override
		      	    				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
		      	    				@Override
		      	    				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
		      	    					// The view may have been reused for another row before
		      	    					// loading finished. The bitmap is applied only if the tag
		      	    					// still equals this row's URL, and then top-aligned with
		      	    					// FIT_START.
		      	    					if(loadedImage!=null && mediaUrl_item.equals(imageView_item.getTag())){
		      	    						imageView_item.setScaleType(ScaleType.FIT_START);
		      	    						imageView_item.setImageBitmap(loadedImage);
		      	    					}
		      	    				}
									@Override
									public void onLoadingCancelled(String imageUri, View view) {}
			      	    	    }
			      		       );	
			        	   }
	        		   }
	        	   }
	        	} catch (Exception e) {
	        		// Reached on any exception while reading details. Views made visible before
	        		// the failure stay visible alongside the raw message text.
	        		tvMessage.setVisibility(View.VISIBLE);
	        		tvMessage.setText(ld.get("ItemMsg").toString());
	        	}
		}else{ //文本
			// Plain text messages show only ItemMsg.
			tvTitle.setVisibility(View.GONE);
			tvDigest.setVisibility(View.GONE);
			tvMessage.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			tvMessage.setText(ld.get("ItemMsg").toString());
		}
        return view;
	}

	/**
	 * Holds one row's child views. Each getter runs findViewById once, on first use, and then
	 * returns the cached reference.
	 */
	public final class ViewCache {
		private View baseView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
      
	    private TextView tv_time;
		private ImageView iv_msg0;
	 	private ImageView iv_msg1;
	 	private LinearLayout llyt_hd_type1;
	 	private LinearLayout llyt_hd_type0;
	 	private TextView tv_title0;
	 	private TextView tv_title1;
	 	private TextView tv_digest0;
	 	private TextView tv_digest1;
	 	private TextView tv_message0;
	 	private TextView tv_message1;
	 	 
	    public TextView getTv_message1() {
			if(tv_message1 == null){
				tv_message1 = (TextView) baseView.findViewById(R.id.tv_message1);
			}
			return tv_message1;
		}
	    public TextView getTv_message0() {
			if(tv_message0 == null){
				tv_message0 = (TextView) baseView.findViewById(R.id.tv_message0);
			}
			return tv_message0;
		}
	    public ImageView getIv_Msg0() {
			if(iv_msg0 == null){
				iv_msg0 = (ImageView) baseView.findViewById(R.id.iv_msg0);
			}
			return iv_msg0;
		}
	    public ImageView getIv_Msg1() {
			if(iv_msg1 == null){
				iv_msg1 = (ImageView) baseView.findViewById(R.id.iv_msg1);
			}
			return iv_msg1;
		}
	    
	    public TextView getTv_Title0() {
			if(tv_title0 == null){
				tv_title0 = (TextView) baseView.findViewById(R.id.tv_title0);
			}
			return tv_title0;
		}
	    
	    public TextView getTv_Title1() {
			if(tv_title1 == null){
				tv_title1 = (TextView) baseView.findViewById(R.id.tv_title1);
			}
			return tv_title1;
		}
	    public TextView getTv_Digest0() {
			if(tv_digest0 == null){
				tv_digest0 = (TextView) baseView.findViewById(R.id.tv_digest0);
			}
			return tv_digest0;
		}
	    
	    public TextView getTv_Digest1() {
			if(tv_digest1 == null){
				tv_digest1 = (TextView) baseView.findViewById(R.id.tv_digest1);
			}
			return tv_digest1;
		}
	    
	    public LinearLayout getLlyt_hd_type1() {
			if(llyt_hd_type1 == null){
				llyt_hd_type1 = (LinearLayout) baseView.findViewById(R.id.llyt_hd_type1);
			}
			return llyt_hd_type1;
		}
	    
	    public LinearLayout getLlyt_hd_type0() {
			if(llyt_hd_type0 == null){
				llyt_hd_type0 = (LinearLayout) baseView.findViewById(R.id.llyt_hd_type0);
			}
			return llyt_hd_type0;
		}
	    
	    public TextView getItem_txtTime() {
			if(tv_time == null){
				tv_time = (TextView) baseView.findViewById(R.id.tv_time);
			}
			return tv_time;
		}
	    
	}

}
