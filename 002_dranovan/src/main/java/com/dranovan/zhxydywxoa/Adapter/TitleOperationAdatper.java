package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class TitleOperationAdatper extends BaseAdapter {
	private Context mcontext;
	private Handler mhandler;
	private ArrayList<HashMap<String, Object>> mList;
	private DisplayImageOptions options;
	private View.OnClickListener ocl;
	/**
	 * -1 means idle; any other value is the position showing progress, and while it is set the
	 * listener drops all taps.
	 */
	private int intloading = -1;

	public TitleOperationAdatper(Handler mhandler, Context mcontext, ArrayList<HashMap<String, Object>> List) {
		this.mhandler = mhandler;
		this.mcontext = mcontext;
		this.mList = List;

		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).delayBeforeLoading(10)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
				.handler(new Handler()).build();
		// Shared by every row; the position comes from the layout tag set in getView.
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (intloading == -1) {
					int position = Integer.parseInt(v.getTag().toString());
					// Tapping row 1 sends arg1 1 and obj mList.get(1).get("url").
					Message msg = new Message();
					msg.what = 12;
					msg.arg1 = position;
					msg.obj = TitleOperationAdatper.this.mList.get(position).get("url").toString();
					TitleOperationAdatper.this.mhandler.sendMessage(msg);
				}
			}
		};
		// Ends construction in the idle state.
		intloading = -1;
	}

	/**
	 * Doesn't notify observers. For example, setLoadingIndex(2) followed by notifyDataSetChanged
	 * shows a spinner in row 2 and blocks taps, and setLoadingIndex(-1) restores normal rows and
	 * taps.
	 */
	public void setLoadingIndex(int indexno) {
		intloading = indexno;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Ids are positions, so they change whenever entries are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mcontext);
			rowView = layoutInflater.inflate(R.layout.item_title_operation, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		HashMap<String, Object> item = mList.get(position);
		RelativeLayout layout = viewCache.getRelativeLayout();
		final ImageView iv = viewCache.getImageView();
		TextView tv = viewCache.getTextView();
		layout.setTag(position);
		layout.setOnClickListener(ocl);
		// Both views are hidden first because a recycled row may show either one; the entry's kind
		// then reveals one.
		iv.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);

		// equals compares the stored object with "0", so only the String "0" selects the text
		// label.
		if (item.get("id").equals("0")) {
			String name = item.get("name").toString();
			tv.setVisibility(View.VISIBLE);
			tv.setText(name);
		} else {
			iv.setVisibility(View.VISIBLE);
			String imgurl = item.get("imgurl").toString();
			if (imgurl.indexOf("http://") >= 0) {
				ImageLoader.getInstance().loadImage(imgurl, new ImageSize(25, 25), options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The placeholder stays if loading fails or is cancelled, since
								// those callbacks do nothing.
								iv.setImageResource(R.drawable.pictures_no);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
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
						});
			} else {
				// a non-http imgurl holds a drawable resource id
				iv.setImageDrawable(mcontext.getResources().getDrawable(Integer.valueOf(imgurl).intValue()));
			}
		}
		ProgressBar pbar_op = viewCache.getProgressBar();
		pbar_op.setVisibility(View.GONE);
		// The loading row shows only the progress bar, whatever its kind; its listener is still
		// attached but ignores taps.
		if (intloading == position) {
			tv.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
			pbar_op.setVisibility(View.VISIBLE);
		}
		return rowView;
	}

	/**
	 * Holds one row's layout, icon, label and progress bar, each found on first access and reused
	 * when the row is recycled.
	 */
	public final class ViewCache {
		private View baseView;
		private RelativeLayout layout;
		private ImageView iv;
		private TextView tv;
		private ProgressBar pbar_op;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public RelativeLayout getRelativeLayout() {
			if (layout == null) {
				layout = (RelativeLayout) baseView.findViewById(R.id.item_title_operation_layout);
			}
			return layout;
		}

		public ImageView getImageView() {
			if (iv == null) {
				iv = (ImageView) baseView.findViewById(R.id.item_title_operation_iv);
			}
			return iv;
		}

		public TextView getTextView() {
			if (tv == null) {
				tv = (TextView) baseView.findViewById(R.id.item_title_operation_tv);
			}
			return tv;
		}

		public ProgressBar getProgressBar() {
			if (pbar_op == null) {
				pbar_op = (ProgressBar) baseView.findViewById(R.id.item_progressbar_operation_iv);
			}
			return pbar_op;
		}
	}
}
