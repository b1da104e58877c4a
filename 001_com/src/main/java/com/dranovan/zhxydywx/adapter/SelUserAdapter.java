/*
 * SimpleAdapter subclass that binds each HashMap row to the item_seluser layout. It sets a
 * drawable from "ItemImage", loads a remote head image from "ItemHeadimg" through the ImageLoader
 * singleton, fills three text fields, and highlights the one row chosen through setSeclection.
 * Rows are bound entirely in getView by reading map keys directly.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import java.util.WeakHashMap;

public class SelUserAdapter extends SimpleAdapter {

	private Context context;
	// 数据
	private List<HashMap<String, Object>> mData;
	private int[] mTo;
	private String[] mFrom;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no position, so no row is highlighted until setSeclection is called.
	 */
	private int seclection =-1;
	private SimpleAdapter.ViewBinder mViewBinder;
	private final WeakHashMap<View,View[]> mHolders = new WeakHashMap<View, View[]>();
	
	
	/**
	 * Constructor
	 * @param context      调用本类的上下文
	 * @param meumList1    列表数据
	 * @param resource     控件项目样式
	 */
	public SelUserAdapter(Context context,ArrayList<HashMap<String,Object>> meumList1,
			int resource, String[]from,int[]to) {
		
		// The same list goes to SimpleAdapter and into mData, so counts and bound rows come from
		// one source.
		super(context, meumList1, resource, from, to);
		this.context=context;
		this.mData=meumList1;
		mFrom=from;
		mTo=to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Images load after a 100 ms delay, are cached in memory and on disc, and decode as
		// RGB_565.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(100)
		.cacheInMemory(true)
		.cacheOnDisc(true)             //设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)   //设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
	    .considerExifParams(true)
	    .handler(new Handler()).build();  //构建完成
		
	}
  
    
	/**
	 * Only stores the index and does not refresh the list, so the highlight appears once the
	 * caller triggers a redraw.
	 */
	public void setSeclection(int position) { 
		seclection = position;
	}

	@SuppressWarnings({ "deprecation", "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			rowView = LayoutInflater.from(this.context).inflate(
					R.layout.item_seluser, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		
		// Each row map must hold ItemImage, ItemHeadimg, ItemTextType, ItemTextName and
		// ItemOrgName. A missing key yields null, and calling toString on it throws.
		HashMap<String, Object>map = mData.get(position);
		
		final ImageView imageView = viewCache.getImageView();
		// ItemImage must convert to an integer drawable id, which is shown until any remote image
		// arrives.
		imageView.setImageResource(Integer.parseInt(map.get("ItemImage").toString()));
		// The URL is stored as the tag before loading starts, so the callback can tell whether
		// this recycled view still belongs to the same row.
		imageView.setTag(map.get("ItemHeadimg").toString());
		
		// An empty URL leaves only the drawable from ItemImage.
		if (!TextUtils.isEmpty(map.get("ItemHeadimg").toString())) {
			// loadImage does not attach the bitmap to a view, so the callback applies it by hand.
			// The callback first checks that the URL still equals the view's tag.
			ImageLoader.getInstance().loadImage(map.get("ItemHeadimg").toString(), options, new ImageLoadingListener() {
	
				@Override
				public void onLoadingStarted(final String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					if(loadedImage!=null && imageUri != null && imageUri.equals(imageView.getTag())){
						imageView.setVisibility(View.VISIBLE);		
						imageView.setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
			});
		}
		
		TextView item_text_type = viewCache.getTextTypeView();
		item_text_type.setText(map.get("ItemTextType").toString());
		TextView item_text_name = viewCache.getTextNameView();
		item_text_name.setText(map.get("ItemTextName").toString());
		
		TextView textorgname = viewCache.getTextOrgNameView();
		textorgname.setText(map.get("ItemOrgName").toString());
		
		RelativeLayout itemRelativeLayout = viewCache.getRelativeLayoutView();
		// Every bind sets the background, so a recycled row drops a highlight left from another
		// position.
		if(seclection == position) {
			ColorStateList csl = context.getResources().getColorStateList(R.color.seluserbg);
			if(csl != null)
				itemRelativeLayout.setBackgroundColor(csl.getDefaultColor());
			
		} else {
			ColorStateList csl = context.getResources().getColorStateList(R.color.solid_white);
			
			if(csl != null)
				itemRelativeLayout.setBackgroundColor(csl.getDefaultColor());
		}
		
		return rowView;
		
	}

	/**
	 * Holder whose getters look views up on first use and then reuse them.
	 */
	public class ViewCache {
		private View baseView;
		private TextView texttype;
		private TextView textname;
		private ImageView itemImage;
		private TextView textorgname;
		private RelativeLayout itemRelativeLayout;
		public ViewCache(View baseView) {
			this.baseView = baseView;
		} 

	
		
		public RelativeLayout getRelativeLayoutView(){
			if(itemRelativeLayout == null){
				itemRelativeLayout = (RelativeLayout) baseView.findViewById(R.id.itemRelativeLayout);
			}
			return itemRelativeLayout;
		}
		
		public TextView getTextTypeView(){
			if(texttype == null){
				texttype = (TextView) baseView.findViewById(R.id.item_texttype);
			}
			return texttype;
		}
		
		public TextView getTextNameView(){
			if(textname == null){
				textname = (TextView) baseView.findViewById(R.id.item_textname);
			}
			return textname;
		}
		
		public TextView getTextOrgNameView(){
			if(textorgname == null){
				textorgname = (TextView) baseView.findViewById(R.id.item_orgname);
			}
			return textorgname;
		}
		
		public ImageView getImageView(){
			if(itemImage == null){
				itemImage = (ImageView) baseView.findViewById(R.id.ItemImage);
			}
			return itemImage;
		}
		
		
	}

	
	/**
	 * ImageLoder相关
	 */
	private DisplayImageOptions options;

}
