/*
 * Shows a grid of picked photo paths, followed by an add tile. chulidate appends the marker "-1"
 * to the caller's own list when it holds fewer than nine entries. At nine or more entries no add
 * tile appears. For the marker, getView shows an add button wired to tochoiseocl. For a path, it
 * loads the file through Universal Image Loader at 160x160 and wires ocl to the image, whose tag
 * holds the position.
 */
package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dranovan.zhxydywxoa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SendPhotosAdapter extends BaseAdapter {
	/**
	 * File paths plus an optional final "-1" marker; getCount and positions include the marker.
	 */
	private ArrayList<String> imgs;
	private View.OnClickListener ocl;
	private View.OnClickListener tochoiseocl;
	private Context context;
	private DisplayImageOptions options;

	public SendPhotosAdapter(Context context, ArrayList<String> imgs, View.OnClickListener ocl, View.OnClickListener tochoiseocl) {
		this.imgs = imgs;
		chulidate();
		this.ocl = ocl;
		this.tochoiseocl = tochoiseocl;
		this.context = context;
		// RGB_565 halves the bytes per pixel compared with ARGB_8888, and EXIF orientation is
		// honored. new Handler() binds to the constructing thread's Looper, so the adapter must be
		// built on a thread that has one, such as the main thread.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).delayBeforeLoading(10)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
				.handler(new Handler()).build();
	}

	/**
	 * The cast throws ClassCastException for any List that isn't an ArrayList; a null argument
	 * ends up as a list holding only the marker.
	 */
	public void setdate(List<String> imgsP) {
		imgs = (ArrayList<String>) imgsP;
		chulidate();
	}

	/**
	 * Three paths become four entries ending in "-1", nine paths stay at nine, and null becomes
	 * ["-1"].
	 */
	private void chulidate() {
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		if (imgs.size() < 9) {
			imgs.add("-1");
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(R.layout.item_sendphotos, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		ImageView iv = viewCache.getImageView();
		ImageButton ivbtn = viewCache.getImageButton();
		// The position tag lets the load callback check the view still belongs to this position;
		// ocl also receives this view on a tap.
		iv.setTag(position);
		// Both views are shown first because a recycled row may have hidden either one.
		iv.setVisibility(View.VISIBLE);
		ivbtn.setVisibility(View.VISIBLE);
		// The add tile hides the photo view and shows the add image on the button.
		if (imgs.get(position).equals("-1")) {
			iv.setVisibility(View.GONE);
			ivbtn.setImageResource(R.drawable.app_add);
			ivbtn.setOnClickListener(tochoiseocl);
		} else {
			ivbtn.setVisibility(View.GONE);
			iv.setOnClickListener(ocl);
			ImageLoader.getInstance().loadImage("file://" + imgs.get(position), new ImageSize(160, 160), options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// A placeholder is shown while the file loads.
							iv.setImageResource(R.drawable.tp);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The bitmap is applied only if the row still shows this position and
							// the path is unchanged, so a slow load can't paint over a recycled
							// row. The size check covers a list that shrank in the meantime.
							if (loadedImage != null && Integer.valueOf(position).equals(iv.getTag())
									&& position < imgs.size() && imageUri.equals("file://" + imgs.get(position))) {
								iv.setImageBitmap(loadedImage);
							}

						}
					});

		}
		return rowView;
	}

	/**
	 * Holds one cell's image and button, each found on first access and reused when the cell is
	 * recycled.
	 */
	public final class ViewCache {
		private View baseView;
		private ImageView iv;
		private ImageButton iv_btn;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImageView() {
			if (iv == null) {
				iv = (ImageView) baseView.findViewById(R.id.iv_photo);
			}
			return iv;
		}

		public ImageButton getImageButton() {
			if (iv_btn == null) {
				iv_btn = (ImageButton) baseView.findViewById(R.id.ibtn_photo);
			}
			return iv_btn;
		}
	}
}
