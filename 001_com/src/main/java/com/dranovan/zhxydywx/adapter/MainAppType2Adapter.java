/*
 * Fills the second-level app list. Each row shows two text lines, an add or drop button chosen by
 * "ShortcutFlag", and an icon. Both buttons share the constructor's listener and carry a
 * ListViewOPTag of position and action, so the listener can tell which row and which action was
 * tapped. Icons with type "0" and a non-blank URL go through AsyncImageLoader; its callback finds
 * the ImageView by its URL tag and stores the PNG bytes through AppTypeBll. Otherwise, or until
 * then, the row shows the "ItemImage" bytes from its map, and skinid decides whether icons are
 * drawn round.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.AppTypeBll;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 二级栏目列表适配器
 */
public class MainAppType2Adapter<T> extends BaseAdapter {

	private List<T> mData;
	private Context context;

	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by tag in the download callback to find the row currently showing a given URL.
	 */
	private ListView appTypeListView2;
	private ListViewMyClickListener mListener; // 二级栏目列表控件监听事件
	/**
	 * Read once in the constructor: 1 draws icons through ImageUtil.toRoundBitmap, and any other
	 * value draws them unchanged.
	 */
	private int skinid;

	/**
	 * 选择序号
	 */
	private int seclection = 0;

	/**
	 * 设置选择
	 * 
	 * @param position
	 */
	public void setSeclection(int position) {
		this.seclection = position;
	}

	/**
	 * 设置列表控件监听事件
	 * 
	 * @param context
	 * @param mData
	 * @param appTypeListView
	 */
	public MainAppType2Adapter(Context context, ArrayList<T> mData,
			ListView appTypeListView, ListViewMyClickListener Listener) {
		this.context = context;
		this.mData = mData;
		asyncImageLoader = new AsyncImageLoader();
		this.appTypeListView2 = appTypeListView;
		this.mListener = Listener;
		// The casts require the application context to be a DcAndroidContext and its "skinid"
		// param to be a non-null Integer, otherwise construction throws.
		skinid = (Integer) ((DcAndroidContext) context.getApplicationContext()).getParam("skinid");
	}

	/**
	 * @功能描述:得到集合大小
	 */
	public int getCount() {
		return mData.size();
	}

	/**
	 * @功能描述:得到item对象
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * @功能描述:得到item ID
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * @功能描述:布局视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化ViewCache
		ViewCache viewCache;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.item_app_type2, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			// Get the ViewCache from the row
			viewCache = (ViewCache) row.getTag();
		}

		// Each map must hold non-null "ItemAppText1", "ItemAppText2", "ShortcutFlag",
		// "ItemAppIconUrl", "ItemAppIconType" and "ItemAppID" values, since toString is called on
		// each.
		HashMap<String, Object> map = (HashMap<String, Object>) mData
				.get(position);

		// AppTypeText1
		TextView appTypeText1 = viewCache.getAppTypeText1();
		TextView appTypeText2 = viewCache.getAppTypeText2();
		appTypeText1.setText(map.get("ItemAppText1").toString());
		appTypeText2.setText(map.get("ItemAppText2").toString());

		// AppTypeImageButton
		Button btnAdd = viewCache.getBtnAdd();
		Button btnDrop = viewCache.getBtnDrop();

		String ShortcutFlag = map.get("ShortcutFlag")
				.toString();
		// "0" shows only the add button; any other value shows only the drop button.
		if (ShortcutFlag.equals("0")) 
		{
			btnAdd.setVisibility(View.VISIBLE);
			btnDrop.setVisibility(View.GONE);
		} else 
		{
			btnAdd.setVisibility(View.GONE);
			btnDrop.setVisibility(View.VISIBLE);
		}

		btnAdd.setOnClickListener(mListener);
		// Tags are rebuilt on every call because a recycled row's buttons still hold their old
		// position; row 5 gets ListViewOPTag(5, "add") and ListViewOPTag(5, "drop").
		btnAdd.setTag(new ListViewOPTag(position, "add"));
		btnDrop.setOnClickListener(mListener);
		btnDrop.setTag(new ListViewOPTag(position, "drop"));

		// ImageViewApp
		ImageView imageViewApp = viewCache.getImageViewApp();
		String imageUrl = map.get("ItemAppIconUrl").toString();
		String icontype = map.get("ItemAppIconType").toString();
		final String appId = map.get("ItemAppID").toString();
		// The plain URL is the tag the callback searches for; resetting it on every call stops a
		// recycled view from matching its old URL.
		imageViewApp.setTag(imageUrl);
		Bitmap cachebitmap = null;
		// An icon type other than "0", or a blank URL, skips the loader, and the map's "ItemImage"
		// bytes are used instead.
		if (icontype.equals("0") && !imageUrl.trim().equals("")) {
			try {
				cachebitmap = asyncImageLoader.loadDrawable(imageUrl, appId,
						new AsyncImageLoader.ImageUrlCallback() {
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl, String appId) {
								// Any exception while encoding, drawing or saving is dropped, so a
								// failed update leaves the row's current image.
								try {
									if (imageDrawable != null) {
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										imageDrawable.compress(
												Bitmap.CompressFormat.PNG, 100,
												baos);

										ImageView imageViewByTag = (ImageView) appTypeListView2
												.findViewWithTag(imageUrl);
										// The view may be gone once the row has scrolled away or
										// been reused; the bytes are still saved below.
										if (imageViewByTag != null) {
											if ( skinid == 1 )
												imageViewByTag.setImageBitmap(ImageUtil
														.toRoundBitmap(imageDrawable));
											else
												imageViewByTag
														.setImageBitmap(imageDrawable);
										}
										AppTypeBll apptypebll = new AppTypeBll(
												context);
										// Stores the PNG bytes for this app id through AppTypeBll,
										// independent of whether a view was found.
										apptypebll.updataAppType2Icon(appId,
												baos.toByteArray());
									}
								} catch (Exception e) {
								}
							}
						});
			} catch (Exception e) {
			}
		}
		// When no bitmap comes back at once (skipped download, null return or failed call), the
		// stored "ItemImage" bytes are decoded; if that entry is null too, the image is not set on
		// this call.
		if (cachebitmap == null) {
			if (map.get("ItemImage") != null) {
				byte[] data = (byte[]) map.get("ItemImage");
				Bitmap imgmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
				if ( skinid == 1 )
					imageViewApp.setImageBitmap(ImageUtil.toRoundBitmap(imgmap));
				else
					imageViewApp.setImageBitmap(imgmap);
			}
		} else {
			if ( skinid == 1 )
				imageViewApp.setImageBitmap(ImageUtil.toRoundBitmap(cachebitmap));
			else
				imageViewApp.setImageBitmap(cachebitmap);
		}

		return row;
	}

	/**
	 * @功能描述:视图缓存
	 */
	public final class ViewCache {
		/**
		 * Lazily filled child lookups, so findViewById runs at most once per row.
		 */
		private View baseView;
		private ImageView imageViewApp;
		public TextView appTypeText1;
		public TextView appTypeText2;
		public Button btnAdd;
		public Button btnDrop;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public Button getBtnAdd() {
			if (btnAdd == null) {
				btnAdd = (Button) baseView.findViewById(R.id.btnAdd);
			}
			return btnAdd;
		}

		public Button getBtnDrop() {
			if (btnDrop == null) {
				btnDrop = (Button) baseView.findViewById(R.id.btnDrop);
			}
			return btnDrop;
		}

		public ImageView getImageViewApp() {
			if (imageViewApp == null) {
				imageViewApp = (ImageView) baseView
						.findViewById(R.id.imageViewApp);
			}
			return imageViewApp;
		}

		/**
		 * @功能描述:获取 TextView1
		 */
		public TextView getAppTypeText1() {
			if (appTypeText1 == null) {
				appTypeText1 = (TextView) baseView
						.findViewById(R.id.appTypeText1);
			}
			return appTypeText1;
		}

		/**
		 * @功能描述:获取 TextView2
		 */
		public TextView getAppTypeText2() {
			if (appTypeText2 == null) {
				appTypeText2 = (TextView) baseView
						.findViewById(R.id.appTypeText2);
			}
			return appTypeText2;
		}

	}

}
