/*
 * Grid adapter that shows a camera button in cell 0, then one cell per image file name in a
 * directory, each with a tap-to-preview image and a check toggle. Grid position p maps to mImgs
 * index p-1, which is why getCount adds one and every lookup subtracts one. Selections are kept as
 * full "dirPath/name" strings in a list the caller can pass in and read back through
 * getchoiselist. The shared click listener caps selections at 9, tells SsqPictureChoiceActivity's
 * static handler after each toggle, and starts the pager or camera activity.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.ssqActivity.SSqPictureChoicePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPictureChoiceActivity;
import com.dranovan.zhxydywx.ssqActivity.UseCameraActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 带发送消息的多选照片
 */
public class PictureChoiseAdapter extends BaseAdapter {
	private Context context;
	private GridView gridview;
	private List<String> mImgs;
	private String dirPath;
	/**
	 * Holds full paths, not bare names. When the caller passes a list, this is that same list
	 * object, so toggles made here show up in the caller's list.
	 */
	private List<String> choiseimgs;	
	
	/**
	 * One listener serves all three child views of every cell and dispatches on the clicked view's
	 * id.
	 */
	private View.OnClickListener ocl;
	private View.OnClickListener photoocl;
	
	/**
	 * Chooses the "type" extra sent to the pager: "1" when true, "0" when false.
	 */
	private boolean fromsendmsg;
	/**
	 * ImageLoder相关
	 */
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PictureChoiseAdapter(Context context, GridView gridview,
			List<String> mImgs, String dirPath, List<String> choiseimg,boolean fromsendmsg,ImageLoader imageLoader) {
		this.context = context;
		this.gridview = gridview;
		this.mImgs = mImgs;
		this.dirPath = dirPath;
		this.fromsendmsg= fromsendmsg;
		// A null argument is replaced by an empty list, so later indexOf and size calls never see
		// null.
		if(choiseimg!=null){
			this.choiseimgs = choiseimg;
		}else{
			choiseimgs = new ArrayList<String>();
		}
		
		this.imageLoader = imageLoader;
		
		ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_item_image:
					//照片预览
					String tag = v.getTag().toString();
					// Image views carry their grid position as a String tag, and "0" is the camera
					// cell. For example, tag "3" opens the pager at image_index 2, which is mImgs
					// index 2.
					if(!tag.equals("0")){
						Intent in = new Intent(PictureChoiseAdapter.this.context,SSqPictureChoicePagerActivity.class);
						in.putExtra("image_index", Integer.parseInt(tag)-1);						
						if(fromsendmsg){
							in.putExtra("type", "1");
						}else{
							in.putExtra("type", "0");
						}
						ArrayList<String> imgpaths = new ArrayList<String>();
						// Rebuilds the full path list in mImgs order, so image_index points at the
						// matching entry of filelist.
						for(int i=1;i<=PictureChoiseAdapter.this.mImgs.size();i++){
							imgpaths.add(PictureChoiseAdapter.this.dirPath+"/"+PictureChoiseAdapter.this.mImgs.get(i-1));
						}
						in.putStringArrayListExtra("filelist", imgpaths);						
						in.putStringArrayListExtra("checklist",(ArrayList<String>)PictureChoiseAdapter.this.choiseimgs);
						PictureChoiseAdapter.this.context.startActivity(in);
					}					
					break;
				case R.id.id_item_select:
					// 多选控件
					int select_position = Integer.parseInt(v.getTag().toString());
					String img = PictureChoiseAdapter.this.mImgs.get(select_position-1); 
					//判断该图片是否存在
					File file = new File(PictureChoiseAdapter.this.dirPath+"/"+img);
					if(!file.exists()){
						ToastUtil.toastShort(PictureChoiseAdapter.this.context, "图片不存在。");
						return;
					}
					// Files smaller than 1024 bytes are rejected with a toast and nothing is
					// toggled.
					if(file.length()<1024){
						ToastUtil.toastShort(PictureChoiseAdapter.this.context, "图片异常。");
						return;
					}					
					// After this branch, message 1 is sent to the activity's handler even when an
					// add is refused at the cap. The early returns for a missing or too-small file
					// skip that message.
					ImageView cb = (ImageView)v;
					// Membership is tested on the full path, so the same file name in another
					// directory counts as a different selection.
					if (PictureChoiseAdapter.this.choiseimgs.indexOf(PictureChoiseAdapter.this.dirPath+"/"+img)>=0) {
						PictureChoiseAdapter.this.choiseimgs.remove(PictureChoiseAdapter.this.dirPath+"/"+img);
						cb.setImageResource(R.drawable.chk_default);
					} else {
						// Adding is refused once 9 paths are held, while removing is always
						// allowed.
						if(PictureChoiseAdapter.this.choiseimgs.size()<9){
							PictureChoiseAdapter.this.choiseimgs.add(PictureChoiseAdapter.this.dirPath+"/"+img);
							cb.setImageResource(R.drawable.chk_checked);
						}else{
							Toast.makeText(PictureChoiseAdapter.this.context, "发送图片不能超过9张。", Toast.LENGTH_SHORT).show();
						}						
					}
					//发送通知给选择的页面
					SsqPictureChoiceActivity.handler.sendEmptyMessage(1);
					break;
				case R.id.id_item_imagebtn:
					// The camera cannot be opened when 9 images are already chosen, since a new
					// photo would exceed the cap.
					if(choiseimgs.size()>=9){
						Toast.makeText(PictureChoiseAdapter.this.context, "发送图片不能超过9张。", Toast.LENGTH_SHORT).show();
						return;
					}
					//拍照
					Intent in = new Intent(PictureChoiseAdapter.this.context,UseCameraActivity.class);
					PictureChoiseAdapter.this.context.startActivity(in);
					break;

				default:
					break;
				}
			}
		};
		
		
		// resetViewBeforeLoading clears a recycled cell before its new image arrives. RGB_565 uses
		// two bytes per pixel, half of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(10)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)// 本地缓存
		.imageScaleType(ImageScaleType.EXACTLY) ///设置图片以如何缩放大小
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true)
		.handler(new Handler()).build();
		
	}
	
	/**
	 * Replaces the names and directory without calling notifyDataSetChanged, so the grid changes
	 * only when the caller refreshes it. Selected paths from the old directory stay in choiseimgs.
	 */
	public void setdate(List<String> date,String filename){
		this.mImgs = date;
		this.dirPath = filename;	
	}
	public List<String> getchoiselist(){
		return this.choiseimgs;
	}

	@Override
	public int getCount() {
		// One extra cell for the camera button, so an empty directory still gives a count of 1.
		return mImgs.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return mImgs.get(position+1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their ViewCache in the view tag, so child lookups happen once per row
		// view.
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			rowView = LayoutInflater.from(this.context).inflate(
					R.layout.item_picture_choise, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		final ImageView iv = viewCache.getImageView();
		ImageView cb = viewCache.getImageViewChoise();
		final ImageButton iv_btn = viewCache.getImageButton();
		
		// All three views are made visible again because a recycled row may have been either the
		// camera cell or an image cell.
		iv.setVisibility(View.VISIBLE);
		iv_btn.setVisibility(View.VISIBLE);
		cb.setVisibility(View.VISIBLE);
		iv.setOnClickListener(ocl);	
		iv_btn.setOnClickListener(ocl);
		cb.setOnClickListener(ocl);
		
		// The Integer tag feeds the select case of the listener. The String tag feeds the preview
		// case and the stale-load check in onLoadingComplete.
		cb.setTag(position);
		final String strPosition = String.valueOf(position);
		iv.setTag(strPosition);
			
		// Position 0 shows only the camera button.
		if(position==0){
			//展示拍照按钮
			iv.setVisibility(View.GONE);
			cb.setVisibility(View.GONE);
			
		}else{
			iv_btn.setVisibility(View.GONE);
			// A placeholder shows until the load finishes, so a recycled cell never keeps its
			// previous picture.
			iv.setImageResource(R.drawable.pictures_no);
			ImageSize mImageSize = new ImageSize(100, 100);
			ImageAware imageAware = new ImageViewAware(iv, false);
			// Loads the local file through a "file:/" URI with a target size of 100×100.
			imageLoader.displayImage("file:/"+dirPath+"/"+mImgs.get(position-1), imageAware, options, mImageSize, new SimpleImageLoadingListener() {
	
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
	
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					((ImageView) view).setImageResource(R.drawable.pictures_no);
				}
	
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// 只在视图仍对应该位置时显示，避免复用视图显示错图
					if(loadedImage!=null && view.getTag()!=null && view.getTag().toString().equals(strPosition)){
						((ImageView) view).setImageBitmap(loadedImage);
					}
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate(String imageUri, View view, int current,int total) {
				}
			});
			
			//绑定选择状态
			cb.setVisibility(View.VISIBLE);
			// The check state is taken from the shared list on every bind, so recycled cells show
			// the right state.
			if (choiseimgs.indexOf(this.dirPath+"/"+mImgs.get(position-1))>=0) {    				
				cb.setImageResource(R.drawable.chk_checked);
			} else {    				
				cb.setImageResource(R.drawable.chk_default);
			}
		}
		
		return rowView;
	}
	
	/**
	 * 设置Item子View的类
	 * 
	 */
	public final class ViewCache {
		private View baseView;
		private ImageView iv;
		private ImageButton iv_btn;
		private ImageView cb_choise;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		/**
		 * Each getter looks its view up on first use and caches it in the holder.
		 */
		public ImageView getImageView() {
			if (iv == null) {
				iv = (ImageView) baseView.findViewById(R.id.id_item_image);
			}
			return iv;
		}
		
		public ImageView getImageViewChoise() {
			if (cb_choise == null) {
				cb_choise = (ImageView) baseView.findViewById(R.id.id_item_select);
			}
			return cb_choise;
		}
		
		public ImageButton getImageButton() {
			if (iv_btn == null) {
				iv_btn = (ImageButton) baseView.findViewById(R.id.id_item_imagebtn);
			}
			return iv_btn;
		}						

	}
}
