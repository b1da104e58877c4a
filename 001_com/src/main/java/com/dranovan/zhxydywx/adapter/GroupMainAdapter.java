/*
 * Feeds an expandable list in which each UserGroupDomain in groups is a parent row and the list at
 * the same index in members holds its member rows, so members must have an entry for every group
 * index. Parent rows show the group name, an arrow for the expanded state and the member count;
 * child rows show the member name and head image. A head image is read first from the local
 * ImagesBll store and, on a miss, downloaded with AsyncImageLoader. The download callback writes
 * the PNG into that store, so later binds of the same URL take the local path.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.UserGroupDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GroupMainAdapter extends BaseExpandableListAdapter {
	private Context mcontext;
	private List<UserGroupDomain> groups;
	/**
	 * Parallel to groups: members.get(i) holds the children of groups.get(i).
	 */
	private List<List<UserGroupMembersDomain>> members;
	private ExpandableListView lv;
	private AsyncImageLoader asyncImageLoader;
	private ImagesBll imgbll;//用来取本地数据库
	private ImagesDomain img;//取本地数据库
	
	public GroupMainAdapter(Context context, List<UserGroupDomain> group,List<List<UserGroupMembersDomain>> member, ExpandableListView listview) {
		this.mcontext = context;
		this.groups = group;
		this.members = member;
		this.lv = listview;
		asyncImageLoader = new AsyncImageLoader();
		imgbll = new ImagesBll(mcontext);
	}

	@Override
	public int getGroupCount() {
		return this.groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.members.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.members.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they change when setdate replaces the lists.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		parentview holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_group_main_parent,null);
			holder = new parentview();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_group_main_parent_iv);
			holder.tv = (TextView) convertView.findViewById(R.id.item_group_main_parent_tv);
			holder.tv_count = (TextView) convertView.findViewById(R.id.item_group_main_parent_tv_count);
			convertView.setTag(holder);
		} else {
			holder = (parentview) convertView.getTag();
		}
		if (this.groups.get(groupPosition) != null) {
			if (isExpanded) {
				holder.iv.setImageResource(R.drawable.group_down);
			} else {
				holder.iv.setImageResource(R.drawable.group_up);
			}
			UserGroupDomain d = this.groups.get(groupPosition);
			holder.tv.setText("");
			holder.tv.setText(d.getName());
			// The count comes from getChildrenCount, the size of the matching member list.
			holder.tv_count.setText(getChildrenCount(groupPosition) + "");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		childview holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_group_main_child, null);
			holder = new childview();
			holder.iv = (ImageView) convertView.findViewById(R.id.item_group_main_child_iv);
			holder.tv = (TextView)convertView.findViewById(R.id.item_group_main_child_tv);
			convertView.setTag(holder);
		} else {
			holder = (childview) convertView.getTag();
		}
		
		if(this.members.get(groupPosition).get(childPosition) != null)
	   	 {
	   		 UserGroupMembersDomain gmd = this.members.get(groupPosition).get(childPosition);
	   		 // The head URL is kept as the view tag so the download callback can find this view
	   		 // with findViewWithTag.
	   		 holder.iv.setTag(gmd.getHeadurl());	 
	   		 // Placeholder shown until a cached or downloaded image replaces it.
	   		 holder.iv.setImageResource(R.drawable.head_children);
	   		 holder.tv.setText("");
				 holder.tv.setText(gmd.getName());

		 	//头像先从本地数据库读取，没有再异步加载
			 if(gmd.getHeadurl() != null )
			 {
				 String url = gmd.getHeadurl();
				 img = imgbll.getImageByDB(url);
				 if(img != null && img.getImgdata() !=null)
				 {
					
						//直接更新
						Bitmap mbt = ImageUtil.stringtoSmailBitmap(img.getImgdata());
						holder.iv.setImageBitmap(mbt);
				 }else
				 {
					    Bitmap cachebitmap = null ;
						// A blank URL skips the download and leaves the row on the lt_head image.
						if(!url.trim().equals(""))
						{
							try {
									cachebitmap = asyncImageLoader.loadDrawable(url,"0", new AsyncImageLoader.ImageUrlCallback()
									{
										@Override
										public void imageLoaded(Bitmap imageDrawable,String imageUrl,String hadbt) 
										{
												if(imageDrawable != null)
												{
													try {
														ByteArrayOutputStream baos = new ByteArrayOutputStream();
   										                // Compresses the bitmap to PNG at quality 100 and
   										                // stores it under its URL, so the next getChildView
   										                // for this URL finds it through getImageByDB.
   										                imageDrawable.compress(Bitmap.CompressFormat.PNG,100, baos);
   										                ImagesDomain imgdomain = new ImagesDomain();
   										                imgdomain.setImgdata(baos.toByteArray());
   										                imgdomain.setImgPath(imageUrl);
   										                imgbll.addData(imgdomain);
													
														// Looks the view up by its URL tag when the callback
														// runs instead of using holder, so the image goes to
														// whichever row shows that URL at that moment. If no
														// row does, the lookup returns null and the
														// resulting exception is caught and printed.
														ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl);
														imageViewByTag.setImageBitmap(imageDrawable);
													} catch (Exception ex) {
													   System.out.print(ex.getMessage());
													}
												}
										}
									});
								
							} catch (Exception ex) {
								System.out.print(ex.getMessage());
							}
						}
								
						// When loadDrawable returns null, the row shows lt_head until the callback
						// delivers a downloaded image.
						if(cachebitmap == null)
						{
							holder.iv.setImageResource(R.drawable.lt_head);
						}
						
						
				 }
			 }
	   	 }
		return convertView;
	}
	
	/**
	 * Replaces both lists together so their indexes stay aligned; it does not call
	 * notifyDataSetChanged.
	 */
	public void setdate(List<UserGroupDomain> group,List<List<UserGroupMembersDomain>> member)
	{
		this.groups = group;
		this.members = member;
	}
	
	private class childview {
		public TextView tv;
		public ImageView iv;
	}

	public class parentview {
		public TextView tv;
		public ImageView iv;
		public TextView tv_count;
	}
}
