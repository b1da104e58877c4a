/*
 * Fills a GridView with one tile per map in the list, each showing its "ItemAppText1" label and an
 * icon passed through ImageUtil.ToRoundBitmap with argument 20. Icon bytes for the
 * "ItemAppIconUrl" value are looked up through ImagesBll first. Otherwise AsyncImageLoader fetches
 * them, and its callback stores a PNG copy and finds the tile again by its "position:url" tag.
 * skinid only chooses between two layouts here; the icon rounding is the same under either value.
 * Each row keeps a ViewCache in its tag, so child lookups happen once.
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
public class MainAppRecommendGridViewAdapter extends BaseAdapter {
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
	 * Read once in the constructor: 1 inflates the skin layout, and any other value inflates the
	 * recommend layout.
	 */
	private int skinid;

	/**
	 * 定义ImagesBll
	 */
	private ImagesBll imgbll;

	public MainAppRecommendGridViewAdapter(Context context, List<HashMap<String, Object>> list, GridView gridview) {
		this.list = list;
		this.context = context;
		this.gridview = gridview;
		asyncImageLoader = new AsyncImageLoader();
		imgbll = new ImagesBll(context);
		// The casts require the application context to be a DcAndroidContext and its "skinid"
		// param to be a non-null Integer, otherwise construction throws.
		skinid = (Integer) ((DcAndroidContext) context.getApplicationContext()).getParam("skinid");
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
				row = inflater.inflate(R.layout.item_app_newmain_gridview_skin,
						null);
			else
				row = inflater.inflate(R.layout.item_app_newmain_recommendgridview,
						null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			// Get the ViewCache from the row
			viewCache = (ViewCache) row.getTag();
		}
		// Every position, including the last, is filled from the list entry at that index.
		ImageView iv = viewCache.getImageView();
		TextView tv = viewCache.getTextView();
		// 从list集合里面取出对象
		item = list.get(position);
		// 设置文本
		tv.setText(item.get("ItemAppText1").toString());
		// 设置图片
		iv.setImageResource(R.drawable.pictures_no);
		// Clears a tag left by a recycled row, so a pending download for its old position no
		// longer matches; entries without a URL stay untagged and keep the pictures_no image.
		iv.setTag(null);
		if (item.get("ItemAppIconUrl") != null
				&& !item.get("ItemAppIconUrl").equals("")) {
			String ItemIconUrl = item.get("ItemAppIconUrl").toString();
			// 先判断数据库中是否存在该图片
			ImagesDomain imgdomain = imgbll.getImageByDB(ItemIconUrl);
            // Rounded head placeholder, replaced below by the stored or downloaded icon.
            iv.setImageBitmap(ImageUtil.ToRoundBitmap(
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.lt_head), 20));
			// position+":"+url is already a String, so valueOf returns it unchanged; position 2
			// with "a.png" gives "2:a.png", the key the callback rebuilds from appId and imageUrl.
			iv.setTag(String.valueOf(position+":"+ItemIconUrl));
			if (imgdomain != null) {
				Bitmap bitmap = ImageUtil.stringtoSmailBitmap80(imgdomain.getImgdata());
	            iv.setImageBitmap(ImageUtil.ToRoundBitmap(bitmap, 20));
			} else {
				Bitmap cachebitmap = null;
				// A URL made only of spaces passes the check above but skips the download, leaving
				// the rounded placeholder.
				if (!ItemIconUrl.trim().equals("")) {
					try {
						// The position string is passed as the id used by the callback's tag
						// lookup; a non-null return is drawn at once below.
						cachebitmap = asyncImageLoader.loadDrawable(
								ItemIconUrl, String.valueOf(position),
								new AsyncImageLoader.ImageUrlCallback() {
									public void imageLoaded(
											Bitmap imageDrawable,
											String imageUrl, String appId) {
										try{
										if (imageDrawable != null) {
											//获取绘图数据
								            ByteArrayOutputStream baos = new ByteArrayOutputStream();
								            // PNG bytes at quality 100 are saved with the URL as
								            // their path, so the next getView finds them through
								            // getImageByDB and skips the download.
								            imageDrawable.compress(Bitmap.CompressFormat.PNG, 100, baos);
								            ImagesDomain imgdomain = new ImagesDomain();
											imgdomain.setImgdata(baos.toByteArray());
											imgdomain.setImgPath(imageUrl);
											ImagesBll imgbll = new ImagesBll(context);
											imgbll.addData(imgdomain);//添加图片
											
											// Looked up by tag because iv may show another
											// position once the download ends.
											ImageView imageViewByTag = (ImageView) gridview
													.findViewWithTag(appId+":"+imageUrl);
											imageViewByTag.setImageBitmap(imageDrawable);
								            imageViewByTag.setImageBitmap(ImageUtil.ToRoundBitmap(imageDrawable,20));
										}
										}catch(Exception e){
											System.out.print(e.getMessage());
									}}
								});
					} catch (Exception e) {
						System.out.print(e.getMessage());
					}
				}
				if (cachebitmap != null)
		            iv.setImageBitmap(ImageUtil.ToRoundBitmap(cachebitmap, 20));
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
