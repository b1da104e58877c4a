/*
 * Binds ClientIdentityDomain entries to rows that list identities, and marks the one whose id
 * equals strIdentityId. getView reuses rows through ViewCache. An entry with id "-1" shows only
 * the button layout; any other entry shows its type, name and organisation, with a head image
 * loaded asynchronously by Universal Image Loader. setIdentityId changes which id later getView
 * calls mark.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.domain.ClientIdentityDomain;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 身份列表适配器
 */

public class AccountUserListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<ClientIdentityDomain> clientIdentityDomainList;
	private int itemid;
	private String strSkin;
	/**
	 * Id of the identity to mark; it is compared with equals, so a null value marks no row.
	 */
	private String strIdentityId;
	private DisplayImageOptions options; // imageloader设置
	
	public AccountUserListAdapter(Context mContext,
			List<ClientIdentityDomain> clientIdentityDomainList, int itemid,
			String strSkin , String strIdentityId) {
		this.context = mContext;
		this.clientIdentityDomainList = clientIdentityDomainList;
		this.itemid = itemid;
		this.strSkin = strSkin;
		this.strIdentityId = strIdentityId;
		// The same settings apply to every row's image load: memory and disk caching, RGB_565,
		// exact scaling, a 100 ms delay, and a Handler bound to the thread that constructs the
		// adapter.
		options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(100)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer())
					.considerExifParams(true)
					.handler(new Handler())
					.build();
	}

	/**
	 * Takes effect only when getView next binds the rows.
	 */
	public void setIdentityId(String strIdentityId) {
		this.strIdentityId = strIdentityId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		// New rows get a ViewCache stored in their tag, and recycled rows fetch it back, so every
		// visible state below is reset on each call.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(itemid, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		
		LinearLayout llyt_item_btn = viewCache.getLlyt_item_btn();
		LinearLayout llyt_item_body = viewCache.getLlyt_item_body();
		// Starts from the button layout so that a recycled row never keeps the body of an earlier
		// entry; ids other than "-1" switch to the body below.
		llyt_item_body.setVisibility(View.GONE);
		llyt_item_btn.setVisibility(View.VISIBLE);

		final ClientIdentityDomain clientIdentityDomain = clientIdentityDomainList.get(position);
		if (!clientIdentityDomain.getId().equals("-1")) {
			llyt_item_body.setVisibility(View.VISIBLE);
			llyt_item_btn.setVisibility(View.GONE);
			
			final ImageView iv_item_head = viewCache.getIvItemHeadView();
			iv_item_head.setImageResource(clientIdentityDomain.getImgID());
			// The tag holds the image URL, which the callback compares with the loaded URI, so a
			// row rebound to an entry with a different URL ignores the late bitmap.
			iv_item_head.setTag(clientIdentityDomain.getHeadimg().toString());
			if (!TextUtils.isEmpty(clientIdentityDomain.getHeadimg().toString())) {
				ImageLoader.getInstance().loadImage(clientIdentityDomain.getHeadimg().toString(), options,
						new ImageLoadingListener() {
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Uses string equality, so a load for "u1" that finishes after the
								// row was rebound to "u2" fails this test and is discarded.
								if (loadedImage != null && imageUri.equals(iv_item_head.getTag())) {
									iv_item_head.setVisibility(View.VISIBLE);
									iv_item_head.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}
						});
			}

			TextView tv_item_type = viewCache.getTvItemTypeView();
			tv_item_type.setText(clientIdentityDomain.getTypeName());
			TextView tv_item_name = viewCache.getTvItemNameView();
			tv_item_name.setText(clientIdentityDomain.getName());
			TextView tv_item_orgname = viewCache.getTvItemOrgNameView();
			tv_item_orgname.setText(clientIdentityDomain.getOrgName());
			ImageView iv_item_check = viewCache.getIvItemCheckView();
			// Hidden first, because a recycled row may have held the selected identity.
			iv_item_check.setVisibility(View.GONE);

			// 标记当前选中的身份
			if (clientIdentityDomain.getId().equals(strIdentityId)) {
				iv_item_check.setVisibility(View.VISIBLE);
			}
		} 
		// For a "-1" entry nothing is bound beyond the visibility switch, so its button part stays
		// as the layout defines it.
		return rowView;
	}

	@Override
	public int getCount() {
		return clientIdentityDomainList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, and getItemId returns 0, so item data has to come from
		// clientIdentityDomainList by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Looks up each child view of one row on first request and keeps it for later binds.
	 */
	public class ViewCache {
		private View baseView;
		private TextView tv_item_type;
		private TextView tv_item_name;
		private TextView tv_item_orgname;
		private ImageView iv_item_head;
		private ImageView iv_item_check;
		private LinearLayout llyt_item_btn;
		private LinearLayout llyt_item_body;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTvItemTypeView() {
			if (tv_item_type == null) {
				tv_item_type = (TextView) baseView
						.findViewById(R.id.tv_item_type);
			}
			return tv_item_type;
		}

		public TextView getTvItemNameView() {
			if (tv_item_name == null) {
				tv_item_name = (TextView) baseView
						.findViewById(R.id.tv_item_name);
			}
			return tv_item_name;
		}

		public TextView getTvItemOrgNameView() {
			if (tv_item_orgname == null) {
				tv_item_orgname = (TextView) baseView
						.findViewById(R.id.tv_item_orgname);
			}
			return tv_item_orgname;
		}

		public ImageView getIvItemHeadView() {
			if (iv_item_head == null) {
				iv_item_head = (ImageView) baseView
						.findViewById(R.id.iv_item_head);
			}
			return iv_item_head;
		}

		public ImageView getIvItemCheckView() {
			if (iv_item_check == null) {
				iv_item_check = (ImageView) baseView
						.findViewById(R.id.iv_item_check);
			}
			return iv_item_check;
		}

		public LinearLayout getLlyt_item_btn() {
			if (llyt_item_btn == null) {
				llyt_item_btn = (LinearLayout) baseView
						.findViewById(R.id.llyt_item_btn);
			}
			return llyt_item_btn;
		}

		public LinearLayout getLlyt_item_body() {
			if (llyt_item_body == null) {
				llyt_item_body = (LinearLayout) baseView
						.findViewById(R.id.llyt_item_body);
			}
			return llyt_item_body;
		}
		
	}

}
