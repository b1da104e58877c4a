/*
 * Backs a grid of up to nine chosen local image paths, plus an add cell marked by the sentinel
 * "-1" at the end of the list. The adapter keeps the caller's list itself through a cast, without
 * copying it, so the caller must pass an ArrayList and will see the sentinel being added and
 * removed. chulidate keeps the sentinel in place on construction and on setdate. Tapping an image
 * opens SSqPictureChoicePagerActivity for a result, with the real paths and the tapped index.
 * Tapping the add cell opens SsqPictureChoiceActivity with the current choices.
 */
package com.dranovan.zhxydywx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.ssqActivity.SSqPictureChoicePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPictureChoiceActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SsqSendMessageGridViewAdapter extends BaseAdapter {
	
	/**
	 * Holds image file paths, plus "-1" as the last element whenever there are fewer than nine
	 * images.
	 */
	private ArrayList<String> imgs;
	private Context context;
	private DisplayImageOptions options;
	private View.OnClickListener ocl;
	private View.OnClickListener tochoiseocl;
	
	public SsqSendMessageGridViewAdapter(Context context,List<String> imgs){
		this.imgs = (ArrayList<String>) imgs;
		chulidate();
		this.context = context;
		ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the grid position set in getView. Because "-1" can only be last, that
				// position is also the index into the filtered imgpaths. The context must be an
				// Activity for the cast below.
				String tag = v.getTag().toString();
				Intent in = new Intent(SsqSendMessageGridViewAdapter.this.context,SSqPictureChoicePagerActivity.class);
				in.putExtra("image_index", Integer.parseInt(tag));
				in.putExtra("type", "2");
				ArrayList<String> imgpaths = new ArrayList<String>();
				for(int i =0;i<SsqSendMessageGridViewAdapter.this.imgs.size();i++){
					String img = SsqSendMessageGridViewAdapter.this.imgs.get(i);
					if(!img.equals("-1")){
						imgpaths.add(img);
					}
				}
				in.putStringArrayListExtra("filelist", imgpaths);
				((Activity)SsqSendMessageGridViewAdapter.this.context).startActivityForResult(in, 0);
			}
		};
		
		tochoiseocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sentinel is removed first, so the chooser receives only real paths. After
				// the launch call it is added back unless there are nine. For example,
				// ["a","b","c","-1"] sends three paths and ends as ["a","b","c","-1"] again.
				if(SsqSendMessageGridViewAdapter.this.imgs != null){
					if(SsqSendMessageGridViewAdapter.this.imgs.indexOf("-1")>=0){
						SsqSendMessageGridViewAdapter.this.imgs.remove("-1");
					}
				}
				Intent in = new Intent(SsqSendMessageGridViewAdapter.this.context,SsqPictureChoiceActivity.class);
				in.putStringArrayListExtra("choiseimgs", SsqSendMessageGridViewAdapter.this.imgs);
				in.putExtra("fromsendmsg",true);
				SsqSendMessageGridViewAdapter.this.context.startActivity(in);
				if(SsqSendMessageGridViewAdapter.this.imgs != null){
					if(SsqSendMessageGridViewAdapter.this.imgs.size() != 9){
						SsqSendMessageGridViewAdapter.this.imgs.add("-1");
					}
				}
			}
		};

		// The same caching and RGB_565 options as a 10 ms delayed load; the Handler binds to the
		// constructing thread's looper.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.delayBeforeLoading(10).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true)
				.handler(new Handler())
				.build();
	}
	
	/**
	 * Swaps in the caller's list, cast without copying, and adds the sentinel.
	 * notifyDataSetChanged is left to the caller.
	 */
	public void setdate(List<String> imgs){
		this.imgs = (ArrayList<String>) imgs;
		chulidate();
	}
	
	// 图片少于9张时在末尾追加"-1"作为添加按钮
	private void chulidate(){
		// A null list becomes an empty one, which then gets ["-1"], a single add cell. The
		// last-element check keeps repeated calls from adding a second sentinel. Eight paths
		// without a sentinel become nine entries.
		if(imgs == null){
			imgs = new ArrayList<String>();
		}
		if(imgs.size()<9){
			if(imgs.isEmpty() || !imgs.get(imgs.size()-1).equals("-1")){
				imgs.add("-1");
			}
		}
	}
	

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if(rowView == null){
			LayoutInflater inflate = LayoutInflater.from(context);
			rowView = inflate.inflate(R.layout.item_friendcircle_sendmsg, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		}else{
			viewCache = (ViewCache) rowView.getTag();
		}
		final ImageView iv = viewCache.getImageView();
		final ImageButton ivbtn = viewCache.getImageButton();
		// Stores the position that ocl parses back out.
		iv.setTag(postion);
		// Both views are made visible again before the branch, because a recycled cell may have
		// had either one hidden.
		iv.setVisibility(View.VISIBLE);
		ivbtn.setVisibility(View.VISIBLE);
		if(imgs.get(postion).equals("-1")){
			iv.setVisibility(View.GONE);
			ivbtn.setImageResource(R.drawable.app_add);
			ivbtn.setOnClickListener(tochoiseocl);
		}else{
			ivbtn.setVisibility(View.GONE);
			iv.setOnClickListener(ocl);
			ImageLoader.getInstance().loadImage("file://"+imgs.get(postion), new ImageSize(160, 160), options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					iv.setImageResource(R.drawable.tp);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						iv.setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		return rowView;
	}
	
	/**
	 * Looks up the image and button once per inflated cell and caches them.
	 */
	public final class ViewCache{
		private View baseView;
		private ImageView iv;
		private ImageButton iv_btn;
		
		public ViewCache(View baseView){
			this.baseView = baseView;
		}
		
		public ImageView getImageView(){
			if(iv == null){
				iv = (ImageView)baseView.findViewById(R.id.img);
			}
			return iv;
		}
		
		public ImageButton getImageButton(){
			if(iv_btn == null){
				iv_btn = (ImageButton)baseView.findViewById(R.id.imgbutton);
			}
			return iv_btn;
		}
	}

}
