/*
 * ArrayAdapter that binds Contact rows in two forms. A contact whose userID is "0" shows two
 * action entries, tagged with ListViewOPTag codes "2" and "3", for the caller's shared click
 * listener. Any other contact shows a head image, a shortened name and, at the first position of
 * its group, a section header found through mapindex. The skin id and user type are read once from
 * the application's params in the constructor and decide head rounding and whether one action
 * entry is hidden.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

//分享通讯录的adapter
public class ShareContactAdapter extends ArrayAdapter<Contact> {
	private List<Contact> listContact = null;
    /**
     * Built once in the constructor, and only when skinid is 1, as a rounded copy of lt_head.
     * Otherwise it stays null and the plain resource is used instead.
     */
    Bitmap imgmaphead1  = null;
	private ListView lv_contact;
	private Context context;
	private int resource;
	private int skinid;
	private AsyncImageLoader asyncImageLoader;
	private ListViewMyClickListener mListener;
	/**
	 * Maps a groupKey to the position where that group's header appears. Its values must convert
	 * to int through toString.
	 */
	private HashMap  mapindex;
	/**
	 * ImageLoder相关
	 */
	
	private DisplayImageOptions options;
	private String userType;
	public ShareContactAdapter(Context context,int textViewResourceId,
			List<Contact> listContact, ListView lv_contact,ListViewMyClickListener mListener,HashMap  mapindex) {
		super(context, textViewResourceId, listContact);
		resource = textViewResourceId;
		
		asyncImageLoader = new AsyncImageLoader();
		
		this.context = context;
		this.lv_contact = lv_contact;
		this.listContact = listContact;
        this.mListener = mListener;
        this.mapindex = mapindex;
		
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(0)
		.cacheInMemory(true)
		.cacheOnDisc(true)             //设置下载的图片是否缓存在SD卡中
		.imageScaleType(ImageScaleType.EXACTLY)   //设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true)
		.handler(new Handler()).build();  //构建完成
		
		//皮肤适配
	    DcAndroidContext dcAndroidContext = (DcAndroidContext) context.getApplicationContext();
		// The "skinid" param must be an Integer, since a null value fails when unboxed.
		skinid =(Integer) dcAndroidContext.getParam("skinid");
		if(skinid == 1){
		    imgmaphead1 =  ImageUtil.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.lt_head));
		}
		
		// Read once, so a later change to userType does not affect rows bound afterwards.
		this.userType = dcAndroidContext.getParam("userType").toString();
	}
	
	@Override
	public View getView( int position,  View convertView,
			 ViewGroup parent) {
		LinearLayout layout;
		// Recycled rows are reused without a holder, so every child is looked up again on each
		// bind.
		if (convertView == null) {
			//使用LayoutInflater来加载xml
			layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(resource, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		
		Contact contact = getItem(position);
		String strHeadUrl = contact.getHeadUrl();
		String strUserID = contact.getUserID();
		String strContactName = contact.getName();
		String groupKey = contact.getGroupKey();

		LinearLayout llyt_line = (LinearLayout) layout
				.findViewById(R.id.llyt_line);
		LinearLayout llyt_sort_key = (LinearLayout) layout.findViewById(R.id.llyt_sort_key);
		LinearLayout llyt_contact = (LinearLayout) layout.findViewById(R.id.llyt_contact);
		LinearLayout llyt_selecttype = (LinearLayout) layout.findViewById(R.id.llyt_selecttype);
		
		// A user ID of "0" marks the action row, which hides all contact views.
		if(strUserID.equals("0")){
			llyt_line.setVisibility(View.GONE);
			llyt_sort_key.setVisibility(View.GONE);
			llyt_contact.setVisibility(View.GONE);
			llyt_selecttype.setVisibility(View.VISIBLE);

			LinearLayout llyt_gotogroup = (LinearLayout) layout.findViewById(R.id.llyt_gotogroup);
			llyt_gotogroup.setOnClickListener(mListener);
			// The tag carries the row position and an action code, so mListener can tell which
			// entry was tapped.
			llyt_gotogroup.setTag(new ListViewOPTag(position, "2"));
			LinearLayout llyt_ssq = (LinearLayout) layout.findViewById(R.id.llyt_ssq);
			llyt_ssq.setOnClickListener(mListener);
			llyt_ssq.setTag(new ListViewOPTag(position, "3"));
			
			//用户类型为-2时隐藏随手圈入口
			if("-2".equals(userType) ){
				llyt_ssq.setVisibility(View.GONE);
			}
		}else{
			// Visibility is reset in both branches because a recycled row may come from the other
			// kind.
			llyt_selecttype.setVisibility(View.GONE);
			llyt_line.setVisibility(View.VISIBLE);
			llyt_sort_key.setVisibility(View.GONE);
			llyt_contact.setVisibility(View.VISIBLE);

			final ImageView iv_head = (ImageView) layout.findViewById(R.id.iv_icon);
			iv_head.setTag(strUserID);
			
			final ImageView iv_defhead = (ImageView) layout.findViewById(R.id.iv_icon1);
			// The default head shows first and is swapped for the remote view only when a URL
			// exists.
			iv_defhead.setVisibility(View.VISIBLE);
			iv_head.setVisibility(View.GONE);
			if(skinid == 1){
				iv_defhead.setImageBitmap(imgmaphead1);
			}else{
				iv_defhead.setImageResource(R.drawable.lt_head);
			}
			// The URL is kept as the tag, and onLoadingComplete applies the bitmap only when
			// imageUri still equals it.
			iv_head.setTag(strHeadUrl);
			if(!strHeadUrl.equals("")){
				iv_defhead.setVisibility(View.GONE);
				iv_head.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().loadImage(strHeadUrl, options, new ImageLoadingListener() {
	
					@Override
					public void onLoadingStarted(final String imageUri, View view) {
						if(skinid == 1){
							iv_head.setImageBitmap(imgmaphead1);
						}else{
							iv_head.setImageResource(R.drawable.lt_head);
						}
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// With skin 1, each loaded head is rounded before it is shown.
						if(loadedImage!=null && imageUri.equals(iv_head.getTag())){
							if(skinid == 1){
								iv_head.setImageBitmap(ImageUtil.toRoundBitmap(loadedImage));
							}else{
								iv_head.setImageBitmap(loadedImage);
							}		
						}
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}
				});
			}
			
			TextView txt_name = (TextView) layout.findViewById(R.id.txt_name);
			txt_name.setText(AndroidUtil.ShowStr(strContactName, 8));
			TextView txt_sort_key = (TextView) layout.findViewById(R.id.txt_sort_key);
			
			// A groupKey missing from mapindex falls back to 0, so only position 0 can show its
			// header.
			int intSection = 0;
			Object sectionObjcet = mapindex.get(groupKey);
			if(sectionObjcet!=null){
				intSection = Integer.parseInt(sectionObjcet.toString());
			}

			// For example, with mapindex {"B": 5}, row 5 with key B shows a "B" header and hides
			// the divider line, while row 6 with key B shows the line instead.
			if (position == intSection){
				txt_sort_key.setText(groupKey);
				llyt_sort_key.setVisibility(View.VISIBLE);
				llyt_line.setVisibility(View.GONE);
				// The "↑" key never shows a header, whatever its position.
				if(groupKey.equals("↑")){
					llyt_sort_key.setVisibility(View.GONE);
				}
			}
			else{
				llyt_sort_key.setVisibility(View.GONE);
				llyt_line.setVisibility(View.VISIBLE);
				if(groupKey.equals("↑")){
					llyt_sort_key.setVisibility(View.GONE);
				}
			}
		}
		
		return layout;
	}

}
