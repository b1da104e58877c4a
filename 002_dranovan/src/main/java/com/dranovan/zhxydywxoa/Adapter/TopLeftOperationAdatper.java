package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywxoa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TopLeftOperationAdatper extends BaseAdapter {

	private Context mcontext;
	/**
	 * Items are read by the keys "id", "name", "imgurl" and "url". The list is held by reference,
	 * not copied, so the caller's later changes are what getCount and getView see.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private OnClickListener ocl;
	  /**
	   * Receives every click message, so it must be non-null before the first tap.
	   */
	  private Handler mhandler;
	// 异步加载图片
	private DisplayImageOptions options;

	public TopLeftOperationAdatper(Handler handler,Context context,
			ArrayList<HashMap<String, Object>> List) {
		super();
		this.mcontext = context;
		this.mList = List;
		this.mhandler=handler;
		// 异步加载图片
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				// 设置图片在下载前是否重置，复位
				.delayBeforeLoading(10)
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())

				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转
				.handler(new Handler()) // 加载图片的Handler
				.build();
		// One listener serves every cell. The position comes from the layout's tag set in getView,
		// and the message carries what 13, the position in arg1 and the item's "url" as obj. A
		// missing "url" key throws here, on the click.
		ocl = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int postion = Integer.parseInt(v.getTag().toString());
				Message mg=new Message();
				mg.what=13;
				mg.arg1=postion;
				mg.obj=mList.get(postion).get("url").toString();
				mhandler.sendMessage(mg);
				
			}
		};
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewCache viewCache = null;
		View v = convertView;
		// A new row is inflated only when no recycled view is offered. Its ViewCache rides in the
		// row's tag, so a reused row skips the lookups.
		if (v == null) {
			v = LayoutInflater.from(mcontext).inflate(
					R.layout.item_top_left_operation, null);
			viewCache = new ViewCache(v);
			v.setTag(viewCache);
		} else {
			viewCache = (ViewCache) v.getTag();
		}
		final HashMap<String, Object> item = mList.get(position);
		final RelativeLayout layout = viewCache.getRelativeLayout();
		final ImageView iv=viewCache.getImageView();
		final TextView tv=viewCache.getTextView();
		layout.setTag(position);
		layout.setOnClickListener(ocl);
		// Both views are hidden first because a recycled row may still show the other kind of
		// content from its previous item.
		iv.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		// An "id" of "0" marks a text-only entry and anything else shows an icon. The id must be
		// stored as a String, since an Integer 0 would not equal "0".
		if (item.get("id").equals("0")) {
			final String name=item.get("name").toString();
			tv.setVisibility(View.VISIBLE);
			tv.setText(name);
		} else {
			iv.setVisibility(View.VISIBLE);
			final String imgurl = item.get("imgurl").toString();
			if(imgurl.indexOf("http://")>=0){
				ImageLoader.getInstance().loadImage(imgurl,
						   new ImageSize(25, 25),
						   options,
						   new ImageLoadingListener() {
							 @Override
							 public void onLoadingStarted(String url, View view) {
							     // The placeholder stays in place when a load fails or is
							     // cancelled, because those callbacks do nothing.
							     iv.setImageResource(R.drawable.pictures_no);
							}

							@Override
							 public void onLoadingFailed(String url, View view, FailReason fail) {
							}
						
							@Override
							 public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
							    if (loadedImage != null) {
							    	  iv.setImageBitmap(loadedImage);
							     }
							}
						
							 @Override
							  public void onLoadingCancelled(String url, View view) {
							    
							}
	                });
			}else{
				iv.setImageDrawable(mcontext.getResources().getDrawable( Integer.valueOf(imgurl)));
			}
			
		}
		return v;
	}

	/**
	 * Lazily finds and keeps the three child views of one inflated row, so each findViewById runs
	 * at most once per row.
	 */
	public final class ViewCache {
		private View baseView;
		private RelativeLayout layout;
		private ImageView iv;
		private TextView tv;
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public RelativeLayout getRelativeLayout() {
			// 提高加载速度
			if (layout == null) {
				layout= (RelativeLayout) baseView
						.findViewById(R.id.item_title_operation_layout);
			}
			return layout;
		}

		public ImageView getImageView() {
			// 提高加载速度
			if (iv == null) {
				iv= (ImageView) baseView.findViewById(R.id.item_title_operation_iv);
			}
			return iv;
		}

		public TextView getTextView() {
			// 提高加载速度
			if (tv == null) {
				tv = (TextView) baseView.findViewById(R.id.item_title_operation_tv);
			}
			return tv;
		}
	}

}
