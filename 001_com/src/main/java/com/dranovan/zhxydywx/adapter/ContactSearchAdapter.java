/*
 * Builds one row per Contact for a search list, showing a shortened name, a relation label and a
 * head picture. The label is chosen from the contact's relationship code and, for code "1", from
 * the viewer's userType as well. The constructor fixes the image-loading options and, when the
 * application parameter skinid is 1, builds one rounded copy of the default head drawable that
 * every row then reuses. getView first shows the default head and, when the contact has a
 * non-empty head URL, switches to the network image view and starts an asynchronous load. The
 * load's callback draws the bitmap only if the view's tag still equals that URL.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 自定义适配器，设置具体的视图显示效果
 * 
 */
public class ContactSearchAdapter extends ArrayAdapter<Contact> {
	/**
	 * Layout resource given to the constructor; it is inflated for every row that arrives without
	 * a recycled view.
	 */
	private int resource;// 定义视图ID
	private Context context;
	private DisplayImageOptions options;
	/**
	 * The same list handed to the ArrayAdapter superclass; getView checks positions against its
	 * size.
	 */
	private List<Contact> list = null;
	/**
	 * Viewer's user type; it is read only when a contact's relationship code is "1".
	 */
	private String userType;
	/**
	 * Skin selector read from the application parameters; the value 1 switches all head images to
	 * the rounded style.
	 */
	private int skinid;
	/**
	 * Rounded default head, built once in the constructor and only when skinid is 1; otherwise it
	 * stays null.
	 */
	Bitmap imgmaphead1 = null;

	public ContactSearchAdapter(Context context, int textViewResourceId,
			List<Contact> objects, String userType) {
		super(context, textViewResourceId, objects);
		this.resource = textViewResourceId;
		this.context = context;
		this.list = objects;
		this.userType = userType;
		// Every load shares these options: memory and disk caching, exact scaling and 2-byte
		// RGB_565 pixels, with results posted through a Handler on the constructing thread's
		// looper.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).delayBeforeLoading(0)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
				.handler(new Handler()).build();
		// The application context must be a DcAndroidContext that holds an Integer under "skinid";
		// if getParam returns null, the unboxing throws a NullPointerException.
		this.skinid = (Integer)((DcAndroidContext)context.getApplicationContext()).getParam("skinid");
		if (this.skinid==1) {
			Bitmap oldscr=BitmapFactory.decodeResource(context.getResources(),R.drawable.lt_head);
			imgmaphead1=ImageUtil.toRoundBitmap(oldscr);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout parentView;
		if (convertView == null) {
			parentView = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(resource, null);
		} else {
			parentView = (LinearLayout) convertView;
		}
		// A position past the end of the list leaves the row exactly as it was inflated or
		// recycled.
		if (position<this.list.size()) {
			Contact contact = this.getItem(position);
			if (contact!=null) {
				String appId=contact.getHeadUrl();
				String usid=contact.getUserID();
				String name=contact.getName();
			    final ImageView iv_head = (ImageView) parentView.findViewById(R.id.iv_head);
				TextView tv_name = (TextView) parentView.findViewById(R.id.tv_name);
				TextView tv_usertype = (TextView) parentView.findViewById(R.id.tv_usertype);
				tv_name.setText(AndroidUtil.ShowStr(name, 8));
				// 设置头像
				iv_head.setTag(usid);
				// Cleared first so that a recycled row shows no stale label when the code matches
				// no branch, for example code "4".
				tv_usertype.setText("");
				if(contact.getRelationshop().equals("0")){					
					tv_usertype.setText(R.string.contact_relationshop0);
				} else if (contact.getRelationshop().equals("1")) {
					// For code "1", userType "1" and "5" each get their own string, and any other
					// userType falls through to relationshop5.
					if (userType.equals("1")){
						tv_usertype.setText(R.string.contact_relationshop1);
					} else if(userType.equals("5")){
						tv_usertype.setText(R.string.contact_relationshop3);
					} else {
						tv_usertype.setText(R.string.contact_relationshop5);
					}									
			    } else if(contact.getRelationshop().equals("3")){
					tv_usertype.setText(R.string.contact_relationshop2);
			    } else if(contact.getRelationshop().equals("2") || contact.getRelationshop().equals("5")){
			    	tv_usertype.setText(R.string.contact_relationshop6);
			    }
			    final ImageView iv_defhead=(ImageView)parentView.findViewById(R.id.iv_defhead);
				// Each row starts with the default head visible and the network view hidden, so a
				// recycled row never shows the previous contact's picture.
				iv_defhead.setVisibility(View.VISIBLE);
				iv_head.setVisibility(View.GONE);
				if (this.skinid == 1) {

					iv_defhead.setImageBitmap(imgmaphead1);
				} else {
					iv_defhead.setImageResource(R.drawable.lt_head);
				}
				
				// This overwrites the user-ID tag set above; onLoadingComplete compares against it
				// to drop results for a contact the row no longer shows.
				iv_head.setTag(appId);
				// An empty URL keeps the default head and starts no load.
				if (!appId.equals("")) {
					iv_defhead.setVisibility(View.GONE);
					iv_head.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(appId, options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// Puts a placeholder matching the skin into the network view
									// while the bitmap is fetched.
									if (skinid==1) {							
										
										iv_head.setImageBitmap(imgmaphead1);
									} else {
										iv_head.setImageResource(R.drawable.lt_head);
									}
									
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Example: a row reused for contact B carries B's URL as its
									// tag, so a late completion for A's URL fails equals and is
									// ignored.
									if (loadedImage != null && imageUri.equals(iv_head.getTag())) {
										
										if (skinid == 1) {
											// Rounding happens on every completion for skin 1,
											// while the loader caches the square bitmap.
											Bitmap newbitmap = ImageUtil
													.toRoundBitmap(loadedImage);
											iv_head.setImageBitmap(newbitmap);
										} else {
											iv_head.setImageBitmap(loadedImage);
										}
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				} 
			}
		}
		return parentView;
	}
}
