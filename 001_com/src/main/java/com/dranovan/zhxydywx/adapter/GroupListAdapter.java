/*
 * Lists the user's groups, and each row shows the group name and an avatar. Rows whose group id
 * starts with "oproom" get a composite avatar that gettitle builds from member head images already
 * stored in the local image database through ImagesBll; nothing is downloaded here. Any other
 * group, and any discussion group without three to five cached member images, falls back to the
 * msg_icon_groupchat drawable.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.view.CircularImageView;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.UserGroupDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	private Context mcontext;
	private List<UserGroupDomain> items;
	private ListView lv;
	private AsyncImageLoader asyncImageLoader;
	private UserGroupMembersBll userGroupMembersBll;
	private String groupid;
	private long myuserid;
	private ImagesBll imgbll;//用来取本地数据库
	private ImagesDomain img;//取本地数据库

	public GroupListAdapter(Context context, List<UserGroupDomain> data,ListView lv)
	{
		this.mcontext = context;
		this.items = data;
		this.lv = lv;
		imgbll = new ImagesBll(mcontext);
		asyncImageLoader = new AsyncImageLoader();
		
		userGroupMembersBll = new UserGroupMembersBll(context);
		// Reads the identityId parameter from the application context and parses it as a long; a
		// non-numeric value makes Long.parseLong throw, so the adapter is not created.
		myuserid=Long.parseLong(((DcAndroidContext)mcontext.getApplicationContext()).getParam("identityId").toString());
	}

	@Override
	public int getCount() {		
		return this.items.size();
	}
	
	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged.
	 */
	public void setData(List<UserGroupDomain> data)
	{
		items = data;
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewCache viewCache;
		// Recycled rows keep their views in a ViewCache tag, so findViewById runs once per
		// inflated row.
		if (convertView == null) 
		{
			
			convertView = LayoutInflater.from(this.mcontext).inflate(R.layout.item_group_chat, null);
			viewCache = new ViewCache();
			viewCache.item_head = (CircularImageView) convertView.findViewById(R.id.item_group_chat_head);
			viewCache.item_name = (TextView) convertView.findViewById(R.id.item_group_chat_name);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		
		
		viewCache.item_name.setText("");
		final UserGroupDomain item = this.items.get(position);
		viewCache.item_name.setText(item.getName());
		ArrayList<Bitmap> imgs = null;
		groupid=item.getId();
		if(groupid.indexOf("oproom")==0)
		{
			//处于讨论组
			imgs=gettitle(position);
		}

		if(imgs!=null)
		{
			viewCache.item_head.setImageBitmaps(imgs);
			viewCache.item_head.setBackgroundColor(mcontext.getResources().getColor(R.color.w_bg));
		}else
		{
			viewCache.item_head.setImageBitmaps(null);
			viewCache.item_head.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.msg_icon_groupchat));
		}
		return convertView;
	}
	
	
	private ArrayList<Bitmap> gettitle(int position)
	{
		UserGroupDomain mygroup = items.get(position);
		if (mygroup == null)
		{
			return null;
		} 
		
		// If fewer than three members are returned, no composite is attempted.
		List<UserGroupMembersDomain> mw = userGroupMembersBll.GetDataByGroupIdForTitle(0,mygroup.getId());
		ArrayList<Bitmap> imgs = new ArrayList<Bitmap>();
		Bitmap mbt;
		if(mw == null || mw.size()<3)
		{
			imgs = null;
		}
		else
		{
			// Members without a cached image, or whose data does not decode, are skipped, and the
			// loop stops once five bitmaps are collected. Example: four members with only two
			// cached heads leave two bitmaps, which the check below turns into null, so the row
			// uses the default drawable.
			for (UserGroupMembersDomain item : mw)
			{
					img = imgbll.getImageByDB(item.getHeadurl());
					if (img != null && img.getImgdata() !=null)
					{
				
						//直接更新
						mbt = ImageUtil.stringtoSmailBitmap(img.getImgdata());
				
						if(imgs.size()>=5)
						{
							break;
						}
				 	     if(mbt!=null)
				 	     {
				 	    	 imgs.add(mbt);
				 	     }
					}
			}
			if(imgs.size()<3 || imgs.size()>5)
			{
				imgs = null;
			}

		}
		return imgs;
	}
	
	private class ViewCache
	{
		private CircularImageView item_head;  
		private TextView item_name;
	}
}
