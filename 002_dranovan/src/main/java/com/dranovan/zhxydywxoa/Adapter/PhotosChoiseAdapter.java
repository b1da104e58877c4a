/*
 * Backs a photo-picking grid for one directory: cell 0 is a camera button, and cells 1 to n show
 * thumbnails of the names in mImgs, each with a check mark. Chosen images are kept as full
 * "dirPath/name" strings in choiseimgs. getView binds each cell and routes all three child views
 * to the shared click listener ocl. That listener opens the pager activity for a thumbnail,
 * toggles the check mark within a limit of 9, or opens the camera. Every toggle that passes the
 * file checks posts message 1 to PictureChoiceActivity.handler.
 */
package com.dranovan.zhxydywxoa.Adapter;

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
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.UseCameraActivity;
import com.dranovan.zhxydywxoa.photos.PictureChoiceActivity;
import com.dranovan.zhxydywxoa.photos.PictureChoicePagerActivity;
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

public class PhotosChoiseAdapter extends BaseAdapter {

	private Context context;
	private List<String> mImgs;
	private GridView gridview;
	private String dirPath;
	private List<String> choiseimgs;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PhotosChoiseAdapter(Context mycontext, GridView gridview,List<String> strImgs, String strDirPath,
			List<String> choiseimg,ImageLoader imageLoader) {
		context = mycontext;
		this.gridview = gridview;
		mImgs = strImgs;
		dirPath = strDirPath;
		// A null list gives a fresh empty one; otherwise the caller's list is kept as is, so
		// toggles made here change that same list, and getchoiselist returns it.
		if (choiseimg != null) {
			choiseimgs = choiseimg;
		} else {
			choiseimgs = new ArrayList<String>();
		}		
		
		this.imageLoader = imageLoader;
		
		// resetViewBeforeLoading keeps a recycled cell from briefly showing its previous picture.
		// RGB_565 halves memory per pixel compared with ARGB_8888. The Handler is created on the
		// thread that builds the adapter, and loader callbacks are posted to it.
		options = new DisplayImageOptions.Builder()// 构建使用的配置类
		.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位 
		.delayBeforeLoading(10) // 下载前的延迟时间
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer())// 直接显示图片，不带动画
		.considerExifParams(true)
		.handler(new Handler())
		.build();// 构建完成
	}
	
	/**
	 * Only replaces the names and the directory; it does not notify the grid. choiseimgs is
	 * untouched, so paths from the old directory stay selected.
	 */
	public void setdate(List<String> date,String filename)
	{
		mImgs = date;
		dirPath = filename;
	}

	public List<String> getchoiselist() {
		return choiseimgs;
	}

	@Override
	public int getCount() {
		// One extra cell for the camera button, e.g. 5 images give 6 cells.
		return mImgs.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// 第0项是拍照按钮，图片从第1项开始
		if (position == 0) {
			return null;
		}
		return mImgs.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
        ViewCache viewCache;
        if (rowView == null) {
        	LayoutInflater layoutInflater = LayoutInflater.from(context);
            rowView = layoutInflater.inflate(R.layout.item_photos_choise,null);
            viewCache = new ViewCache(rowView);
            rowView.setTag(viewCache);
        }else{
        	viewCache = (ViewCache) rowView.getTag();
        }
		ImageView iv = viewCache.getImageView();
		ImageView cb = viewCache.getImageViewChoise();
		ImageButton iv_btn = viewCache.getImageButton();
		
        // All three are made visible first because a recycled row may have had some of them hidden
        // for its previous position.
        iv.setVisibility(View.VISIBLE);
        iv_btn.setVisibility(View.VISIBLE);
        cb.setVisibility(View.VISIBLE);
        iv.setOnClickListener(ocl);
        iv_btn.setOnClickListener(ocl);
        cb.setOnClickListener(ocl);
		// The position is captured as text so the load callback can compare it with the view's
		// tag, an Integer whose toString matches, e.g. 4 and "4".
		final String strPosition = String.valueOf(position);
		iv.setTag(position);
		cb.setTag(position);
		if(position==0)
		{
			iv.setVisibility(View.GONE);
			cb.setVisibility(View.GONE);
		}
		else
		{
			iv_btn.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.pictures_no);
			
			// Asks the loader for a 100x100 target so thumbnails are decoded small.
			ImageSize mImageSize = new ImageSize(100, 100);
			ImageAware imageAware = new ImageViewAware(iv, false);
			// The URI is the "file:/" prefix followed by dirPath, a slash and the file name at
			// index position-1.
			imageLoader.displayImage("file:/" + dirPath + "/"
					+ mImgs.get(position-1),imageAware, options,mImageSize,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ImageView v = (ImageView) view;
							v.setImageResource(R.drawable.pictures_no);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// A recycled view may have been rebound to another position while
							// loading, so the bitmap is set only if its tag still equals the
							// position this load was started for.
							if (loadedImage != null && view.getTag() != null && view.getTag().toString().equals(strPosition)) {
								ImageView v = (ImageView) view;
								v.setImageBitmap(loadedImage);
							}
						}
					},
					new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});
			cb.setVisibility(View.VISIBLE);
			// Selection is matched by full path, so the same file name in another directory counts
			// as a different image.
			if (choiseimgs.indexOf(dirPath + "/"
					+ mImgs.get(position-1)) >= 0) {
				cb.setImageResource(R.drawable.chk_checked);
			} else {
				cb.setImageResource(R.drawable.chk_default);
			}
		}
		return rowView;
	}

	// 相应点击事件
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_item_image: {
				// The tag is the grid position set in getView, and "0" is the camera cell.
				String tag = v.getTag().toString();
				if(!tag.equals("0"))
				{
					Intent in = new Intent(context,
							PictureChoicePagerActivity.class);
					// The pager index is the grid position minus 1, e.g. tag "3" opens index 2 of
					// filelist.
					in.putExtra("image_index", Integer.parseInt(tag)-1);
					ArrayList<String> imgpaths = new ArrayList<String>();
					for (int i = 1; i <= mImgs.size(); i++) {
						imgpaths.add(dirPath + "/" + mImgs.get(i-1));
					}
					in.putStringArrayListExtra("filelist", imgpaths);
					in.putStringArrayListExtra("checklist",(ArrayList<String>) choiseimgs);
					context.startActivity(in);
				}
                break;
			}
			case R.id.id_item_select:
                // Converts the grid position back to an index into mImgs by subtracting 1.
                int select_position = Integer.parseInt(v.getTag().toString());
                String img = mImgs.get(select_position-1);

                File file = new File(dirPath + "/" + img);
                // A missing file, or one under 1024 bytes, is refused with a toast. break leaves
                // the selection unchanged and skips the handler message.
                if (!file.exists()) {
                    ToastUtil.toastShort(context, "图片不存在。");
                    break;
                } else if (file.length() < 1024) {
                    ToastUtil.toastShort(context, "图片异常。");
                    break;
                }
                ImageView cb = (ImageView) v;
                // Toggles selection: an already chosen path is removed. A new path is added only
                // while fewer than 9 are chosen, so a 10th add is refused with a toast.
                if (choiseimgs.indexOf(dirPath + "/" + img) >= 0) {
                    choiseimgs.remove(dirPath + "/" + img);
                    cb.setImageResource(R.drawable.chk_default);
                } else {
                    if (choiseimgs.size() < 9) {
                        choiseimgs.add(dirPath + "/" + img);
                        cb.setImageResource(R.drawable.chk_checked);
                    } else {
                        Toast.makeText(context, "发送图片不能超过9张。",
                                Toast.LENGTH_SHORT).show();
                    }
                }
	    		// Sent after every toggle attempt that passed the file checks, including a refused
	    		// 10th add.
	    		PictureChoiceActivity.handler.sendEmptyMessage(1);
				break;
			case R.id.id_item_imagebtn:
			{    
                // The camera is opened only while fewer than 9 images are chosen, matching the
                // limit in the toggle above.
                if (choiseimgs.size() < 9) {
        			Intent in = new Intent(context, UseCameraActivity.class);
        			in.putExtra("type", "1");
        			context.startActivity(in);
                } else {
                    Toast.makeText(context, "发送图片不能超过9张。",
                            Toast.LENGTH_SHORT).show();
                }
			}
				break;
			}
		}
	};
	
	/**
	 * Stored as the row's tag; each child view is found on first request and kept, so later binds
	 * of the recycled row skip findViewById.
	 */
	public final class ViewCache {
		private View baseView;
		private ImageView iv;
		private ImageView cb_choise;
		private ImageButton iv_btn;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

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
