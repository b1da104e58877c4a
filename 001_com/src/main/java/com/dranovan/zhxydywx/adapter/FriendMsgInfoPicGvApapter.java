/*
 * Grid adapter for the pictures shown on a post's detail page: each URL becomes a square
 * thumbnail, and tapping one opens ImagePagerActivity. The constructor lays out the supplied
 * GridView by picture count. Four pictures use two columns with the four-picture width and
 * spacing, and any other count uses three columns with the other dimensions. getView sizes each
 * thumbnail to match, shows a placeholder and hands the URL to the image loader. The click intent
 * carries the post id, the tapped index and the type "2".
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.ssqActivity.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 微圈图片GV界面
 * 
 */
public class FriendMsgInfoPicGvApapter extends BaseAdapter {

	/**
	 * URLs in display order; their count sets the grid layout once in the constructor and is also
	 * the item count.
	 */
	private String[] urls;
    private DisplayImageOptions options;
    private GridView gridview;
    private Context context;
    /**
     * Post id forwarded to the pager as the "id" extra.
     */
    private String ssqid="";
    
    /**
	 * 构造函数
	 */
	public FriendMsgInfoPicGvApapter(Context mcontext,String[] murls,String mssqid,GridView mgridview) {
		context = mcontext;
		this.gridview = mgridview;
		this.urls = murls;
		// Example: 4 URLs give a 2x2 block, while 1, 3 or 9 URLs give rows of three.
		if (this.urls.length == 4) { // 四张图
			this.gridview.setNumColumns(2);
			// Changes the grid's existing layout params in place, so the grid must already be
			// inside a parent layout.
			this.gridview.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.ssq_fourpic_gvwidth);
			this.gridview.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.ssq_fourpic_lengthspacing));
			this.gridview.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.ssq_fourpic_lengthspacing));
		} else {
			this.gridview.setNumColumns(3); 
			this.gridview.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.ssq_otherpic_gvwidth);
			this.gridview.setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.ssq_otherpic_lengthspacing));
			this.gridview.setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.ssq_otherpic_lengthspacing));
		}
		ssqid = mssqid;
		// Each load starts 100 ms after it is requested, and callbacks run through a Handler on
		// the constructing thread's looper.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
		.delayBeforeLoading(100)// 下载前的延迟时间
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.handler(new Handler())
		.build();
	}
	
	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewCache viewCache;
        View rowView = convertView; 
        // A recycled cell reuses the ViewCache stored in its tag instead of inflating again.
        if (rowView == null) {
        	rowView = LayoutInflater.from(context).inflate(R.layout.item_friendcircle_main_picgridview, null);
        	viewCache = new ViewCache(rowView );
        	rowView.setTag(viewCache);
        } else {
        	viewCache = (ViewCache) rowView.getTag();
        }
        final ImageView iv = viewCache.getImageView();
        // Same four-or-other test as the constructor, so thumbnail size and column width agree.
        if (urls.length == 4) { // 四张图

        	iv.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.ssq_fourpic_width);
			iv.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.ssq_fourpic_width);
		} else {

			iv.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.ssq_otherpic_width);
			iv.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.ssq_otherpic_width);
		}
        String ItemIconUrl=urls[position];
        // Placeholder set before each load so a recycled cell drops its previous picture.
        iv.setImageResource(R.drawable.ssqpic);
    	// Tag joins position and URL, for example "0:" followed by the URL.
    	iv.setTag(String.valueOf(position)+":"+ItemIconUrl);
    	// Final copy of the position for the listener; a new listener replaces the old one on
    	// every bind.
    	final int newposition=position;
    	iv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				intent.putExtra("id", ssqid);
				intent.putExtra("image_index", newposition);
				// Extra "type" with value "2" is sent along with the id and index.
				intent.putExtra("type", "2");
				context.startActivity(intent);
			}
		});
    	// Starts the asynchronous load that later draws the bitmap into iv.
    	ImageLoader.getInstance().displayImage(ItemIconUrl, iv, options);
		return rowView;
	}  
	
	/**
	 * View缓存 ，用于提高listview展示效率
	 * 
	 */
	public final class ViewCache {
		/**
		 * Cell root, searched at most once for the image view.
		 */
		private View baseView;
		private ImageView iv;
		
		public ViewCache (View baseView) {
			this.baseView = baseView;
		}
		
		/**
		 * Looks up the image view on the first call and returns the kept reference afterwards.
		 */
		public ImageView getImageView () {
			if (iv == null) {
				iv = (ImageView) baseView.findViewById(R.id.item_friendcircle_main_picgv_img);
			}
			return iv;
		}
	}
	
}
