/*
 * Fills a GridView with one tile per map in the list, plus a last tile that always shows the add
 * drawable. Each tile shows its "ItemAppText1" label and an icon. getView first looks up the icon
 * bytes for the "ItemAppIconUrl" value through ImagesBll. On a miss it asks AsyncImageLoader,
 * whose callback saves a PNG copy through ImagesBll and finds the tile again by its "position:url"
 * tag. The skinid read in the constructor picks the tile layout and whether icons are drawn round,
 * and each row keeps a ViewCache in its tag.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * @类描述:程序主页面适配器
 * @功能描述:程序主页面Gridview布局适配器
 */
public class MainAppGridViewAdapter extends BaseAdapter {
	/**
	 * 定义上下文
	 */
	private Context context;

	/**
	 * 定义Gridview
	 */
	private GridView gridview;

	/**
	 * 定义List集合
	 */
	private List<HashMap<String, Object>> list;

	/**
	 * 定义HashMap集合
	 */
	private HashMap<String, Object> item;

	/**
	 * 定义View.OnClickListener
	 */
	private android.view.View.OnClickListener ocl;

	/**
	 * 定义AsyncImageLoader
	 */
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Read once in the constructor: 1 selects the skin layout and round icons, and any other value
	 * selects the plain layout and square icons.
	 */
	private int skinid;

	/**
	 * 定义ImagesBll
	 */
	private ImagesBll imgbll;

	public MainAppGridViewAdapter(Context context,
			List<HashMap<String, Object>> list, GridView gridview) {

		this.list = list;
		this.context = context;
		this.gridview = gridview;
		asyncImageLoader = new AsyncImageLoader();
		imgbll = new ImagesBll(context);
		// The casts require the application context to be a DcAndroidContext and its "skinid"
		// param to be a non-null Integer, otherwise construction throws.
		skinid = (Integer) ((DcAndroidContext) context
				.getApplicationContext()).getParam("skinid");

	}

	/**
	 * Replaces the backing list without redrawing; the grid shows the new data only after
	 * notifyDataSetChanged is called.
	 */
	public void setdate(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 判断是否为空
		ViewCache viewCache;
		View row = convertView;
		if (row == null) {
			// 初始化对象
			LayoutInflater inflater = LayoutInflater.from(context);
			if (skinid == 1)
				row = inflater.inflate(
						R.layout.item_app_newmain_gridview_skin, null);
			else
				row = inflater.inflate(R.layout.item_app_newmain_gridview,
						null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			// Get the ViewCache from the row
			viewCache = (ViewCache) row.getTag();
		}
		ImageView iv = viewCache.getImageView();
		TextView tv = viewCache.getTextView();
		// Clears any tag left on a recycled row, so a late download for the row's old position can
		// no longer find this view; the add tile and entries without a URL stay untagged.
		iv.setTag(null);
		// The last position is always drawn as the add tile, so the list entry there is never
		// read; with 4 entries, position 3 shows app_add and empty text.
		if ((position + 1) == getCount()) {
			iv.setImageResource(R.drawable.app_add);
			tv.setText("");
		} else {
			// 从list集合里面取出对象
			item = list.get(position);
			// 设置文本
			tv.setText(item.get("ItemAppText1").toString());
			// 设置图片

			iv.setImageResource(R.drawable.pictures_no);
			if (item.get("ItemAppIconUrl") != null
					&& !item.get("ItemAppIconUrl").equals("")) {
				String ItemIconUrl = item.get("ItemAppIconUrl").toString();
				// 先判断数据库中是否存在该图片
				ImagesDomain imgdomain = imgbll.getImageByDB(ItemIconUrl);
				// Placeholder head image, shown until the stored or downloaded icon replaces it.
				if (skinid == 1)
					iv.setImageBitmap(ImageUtil.toRoundBitmap(
							BitmapFactory.decodeResource(context.getResources(),
									R.drawable.lt_head)));
				else
					iv.setImageResource(R.drawable.lt_head);
				// This is the tag the callback rebuilds from appId and imageUrl; position 3 with
				// URL "a.png" gives "3:a.png", and it matches when the loader hands back the
				// position string and URL that were passed to it.
				iv.setTag(String.valueOf(position) + ":" + ItemIconUrl);
				if (imgdomain != null) {
					Bitmap bitmap = null;
					if (skinid == 1)
						bitmap = ImageUtil.stringtoSmailBitmap80(imgdomain
								.getImgdata());
					else
						bitmap = ImageUtil.stringtoSmailBitmap80(imgdomain
								.getImgdata());
					if (skinid == 1)
						iv.setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
					else
						iv.setImageBitmap(bitmap);
				} else {
					Bitmap cachebitmap = null;
					// A URL made only of spaces passes the empty check above but skips the
					// download, so the tile keeps the head placeholder.
					if (!ItemIconUrl.trim().equals("")) {
						try {
							// The position string is passed as the id that the callback uses to
							// rebuild the tag; a non-null return is drawn right away below.
							cachebitmap = asyncImageLoader.loadDrawable(
									ItemIconUrl, String.valueOf(position),
									new AsyncImageLoader.ImageUrlCallback() {
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl,
												String appId) {
											try {
												if (imageDrawable != null) {
													// 获取绘图数据
													ByteArrayOutputStream baos = new ByteArrayOutputStream();
													// Encodes the downloaded bitmap as PNG at quality
													// 100, so the bytes stored under the URL are found
													// by getImageByDB on the next getView and the
													// download is skipped.
													imageDrawable
															.compress(
																	Bitmap.CompressFormat.PNG,
																	100, baos);
													ImagesDomain imgdomain = new ImagesDomain();
													imgdomain.setImgdata(baos
															.toByteArray());
													imgdomain
															.setImgPath(imageUrl);
													ImagesBll imgbll = new ImagesBll(
															context);
													imgbll.addData(imgdomain);// 添加图片

													// Looks the tile up by tag instead of using iv,
													// because by the time the download finishes the row
													// may have been recycled for another position.
													ImageView imageViewByTag = (ImageView) gridview
															.findViewWithTag(appId
																	+ ":"
																	+ imageUrl);
													imageViewByTag
															.setImageBitmap(imageDrawable);
													if (skinid == 1)
														imageViewByTag
																.setImageBitmap(ImageUtil
																		.toRoundBitmap(imageDrawable));
													else
														imageViewByTag
																.setImageBitmap(imageDrawable);
												}
											} catch (Exception e) {
												System.out.print(e.getMessage());
											}
										}
									});
						} catch (Exception e) {
							System.out.print(e.getMessage());
						}
					}
					if (cachebitmap != null)
						if (skinid == 1)
							iv.setImageBitmap(ImageUtil
									.toRoundBitmap(cachebitmap));
						else
							iv.setImageBitmap(cachebitmap);
				}

			}

		}
		// 返回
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
		private TextView tv;
		private ImageView iv;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		/**
		 * @功能描述:得到 textView
		 */
		public TextView getTextView() {
			if (tv == null) {
				tv = (TextView) baseView
						.findViewById(R.id.item_app_newmain_gridview_tv);
			}
			return tv;
		}

		/**
		 * @功能描述:得到 imageView
		 */
		public ImageView getImageView() {
			if (iv == null) {
				iv = (ImageView) baseView
						.findViewById(R.id.item_app_newmain_gridview_iv);
			}
			return iv;
		}
	}
}
