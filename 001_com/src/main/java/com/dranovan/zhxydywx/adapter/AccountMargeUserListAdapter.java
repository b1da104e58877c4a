/*
 * Binds a list of ClientIdentityDomain entries to rows for choosing identities to merge. getView
 * reuses rows through ViewCache. An entry whose id is "-1" shows a save button wired to the
 * listener given to the constructor, and every other entry shows an identity body. Identity rows
 * load the head image asynchronously with Universal Image Loader, tick the check mark when mapSel
 * contains the id, and recolor their text when strSkin is "1". setMapSel swaps the selection map
 * that later getView calls use.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Map;

/**
 * 账号合并身份列表适配器
 */

public class AccountMargeUserListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<ClientIdentityDomain> clientIdentityDomainList;
	/**
	 * Layout inflated for every new row; it must hold every id that ViewCache looks up, in both
	 * the body part and the button part.
	 */
	private int itemid;
	/**
	 * Skin flag; only the value "1" changes the text colors.
	 */
	private String strSkin;
	/**
	 * Selection keyed by identity id; only containsKey is used, so the map's values are ignored
	 * here.
	 */
	private Map mapSel;
	private View.OnClickListener onClickListener;
	private DisplayImageOptions options; // imageloader设置
	
	public AccountMargeUserListAdapter(Context mContext,
			List<ClientIdentityDomain> clientIdentityDomainList, int itemid,
			String strSkin , Map mapSel ,View.OnClickListener onClickListener) {
		this.context = mContext;
		this.clientIdentityDomainList = clientIdentityDomainList;
		this.itemid = itemid;
		this.strSkin = strSkin;
		this.mapSel = mapSel;
		this.onClickListener = onClickListener;
		// Shared by every image load: caches in memory and on disk, decodes to RGB_565 scaled
		// exactly to the view, waits 100 ms before loading, and posts results through a Handler
		// bound to the thread that constructs the adapter.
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
	 * Replaces the selection map; rows already on screen keep their check state until getView
	 * binds them again.
	 */
	public void setMapSel(Map mapSel) {
		this.mapSel = mapSel;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		// New rows are inflated and get a ViewCache in their tag, while recycled rows reuse that
		// tag, so each call below must reset every state it shows.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(itemid, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		final ClientIdentityDomain clientIdentityDomain = clientIdentityDomainList.get(position);

		LinearLayout llyt_item_btn = viewCache.getLlyt_item_btn();
		LinearLayout llyt_item_body = viewCache.getLlyt_item_body();
		// Starts from the button layout; an entry with id "-1" keeps it, and any other id switches
		// to the body.
		llyt_item_body.setVisibility(View.GONE);
		llyt_item_btn.setVisibility(View.VISIBLE);

		if (!clientIdentityDomain.getId().equals("-1")) {
			llyt_item_body.setVisibility(View.VISIBLE);
			llyt_item_btn.setVisibility(View.GONE);
			
			final ImageView iv_item_head = viewCache.getIvItemHeadView();
			// The drawable from getImgID serves as a placeholder until the remote head image
			// arrives.
			iv_item_head.setImageResource(clientIdentityDomain.getImgID());
			// Tagging the view with the domain object lets the callback detect recycling: if the
			// row was rebound to another entry before the load finished, the tag no longer matches
			// and the bitmap is dropped.
			iv_item_head.setTag(clientIdentityDomain);
			if (!TextUtils.isEmpty(clientIdentityDomain.getHeadimg().toString())) {
				ImageLoader.getInstance().loadImage(clientIdentityDomain.getHeadimg().toString(), options,
						new ImageLoadingListener() {
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// This is a reference comparison, so only the exact object bound
								// in this call accepts the image.
								if (loadedImage != null && iv_item_head.getTag() == clientIdentityDomain) {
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
			// Reset to unchecked first, because a recycled row may have shown a selected entry.
			iv_item_check.setImageResource(R.drawable.celluncheck);

			if (mapSel.containsKey(clientIdentityDomain.getId())) {
				iv_item_check.setImageResource(R.drawable.cellcheck);
			}
			// Each color is the default color of its ColorStateList; with any other skin value the
			// layout's own colors stay.
			if (strSkin.equals("1")) {
				Resources resource = context.getResources();
				ColorStateList cslname = resource
						.getColorStateList(R.color.accountuser_name);
				if (cslname != null) {
					tv_item_name.setTextColor(cslname
							.getDefaultColor());
				}
				ColorStateList csltype = resource
						.getColorStateList(R.color.accountuser_type);
				if (csltype != null) {
					tv_item_type.setTextColor(csltype
							.getDefaultColor());
				}
				ColorStateList cslorgname = resource
						.getColorStateList(R.color.accountuser_orgname);
				if (cslorgname != null) {
					tv_item_orgname.setTextColor(cslorgname
							.getDefaultColor());
				}
			}
		} else {
			Button btn_save = viewCache.getBtn_save();
			// The save row passes its click to the caller's listener and leaves the body views
			// untouched.
			btn_save.setOnClickListener(onClickListener);
		}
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
	 * Holds one row's root view and looks up each child on first request, caching it so later
	 * binds skip findViewById.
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
		private Button btn_save;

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

		public Button getBtn_save() {
			if (btn_save == null) {
				btn_save = (Button) baseView.findViewById(R.id.btn_save);
			}
			return btn_save;
		}

	}

}
