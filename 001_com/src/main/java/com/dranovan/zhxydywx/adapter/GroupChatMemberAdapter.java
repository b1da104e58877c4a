/*
 * Grid adapter for group chat members. Each cell shows a head picture, a name cut to three
 * characters plus "..." when longer, and a check mark that is visible when the member is in
 * ClientGroupMemberActivity.choisemembers. Head pictures are looked up first in the ImagesBll
 * database by URL, and on a miss AsyncImageLoader is asked for them. The loader's callback stores
 * the bitmap as PNG bytes through ImagesBll so that later binds find it in the database. It then
 * finds the cell in the GridView by its "position:url" tag and draws the picture there.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.groupActivity.ClientGroupMemberActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class GroupChatMemberAdapter extends BaseAdapter {
	private List<UserGroupMembersDomain> list;
	private Context context;
	/**
	 * Searched by tag in the load callback to find the cell that requested a picture.
	 */
	private GridView gridview;
	/**
	 * One loader shared by all cells of this adapter.
	 */
	private AsyncImageLoader asyncImageLoader;
	
	public GroupChatMemberAdapter(Context context, List<UserGroupMembersDomain> list,GridView gridview) {
		this.list = list;
		this.context = context;
		this.gridview = gridview;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	/**
	 * 设置列表数据
	 * @param list
	 */
	public void setdate(List<UserGroupMembersDomain> list) {
		// Only replaces the reference; the grid redraws after notifyDataSetChanged is called.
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewCache viewCache;
        View rowView = view; 
        if (rowView == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
	        rowView = inflater.inflate(R.layout.item_groupchat_member_gridview, null);
        	viewCache = new ViewCache(rowView);
        	rowView.setTag(viewCache);
        } else {
        	viewCache = (ViewCache) rowView.getTag();
        }
        UserGroupMembersDomain item = list.get(position);
        ImageView iv = viewCache.getImageView();
        TextView tv = viewCache.getTextView();
        String name = item.getName();
        // Example: "Alexander" shows as "Ale...", while "Ann" is shown unchanged.
        if (name.length() > 3)
        	tv.setText(name.substring(0, 3) + "...");
        else
        	tv.setText(item.getName());
        ImageView ivchoise = viewCache.getImageViewChoise();
        // indexOf compares with equals, so the check mark follows however UserGroupMembersDomain
        // defines equality.
        if (ClientGroupMemberActivity.choisemembers.indexOf(item) >= 0)
        	ivchoise.setVisibility(View.VISIBLE);
        else
        	ivchoise.setVisibility(View.GONE);
        // The layout's tag holds the check-mark view, so code that has the cell layout can reach
        // it.
        viewCache.getLayout().setTag(ivchoise);
        String ItemIconUrl=item.getHeadurl();		
		ImagesBll imgbll=new ImagesBll(context);
		// Local database checked first, keyed by the head URL.
		ImagesDomain imgdomain=imgbll.getImageByDB(ItemIconUrl);
		// Default head set before any lookup so a recycled cell never shows the previous member's
		// picture.
		iv.setImageResource(R.drawable.lt_head);
    	// The "position:url" format must match the tag the callback rebuilds from appId and
    	// imageUrl, and appId is the position string passed below.
    	iv.setTag(String.valueOf(position)+":"+ItemIconUrl);
		if (imgdomain!=null) {
			 Bitmap bitmap=ImageUtil.stringtoSmailBitmap80(imgdomain.getImgdata());	        
			 iv.setImageBitmap(bitmap);
		} else {
			Bitmap cachebitmap=null;
			// A blank or whitespace-only URL skips the network request and keeps the default head.
			if(!ItemIconUrl.trim().equals("")){
				try {
					// A non-null return is drawn at once below; a bitmap delivered later goes
					// through the callback.
					cachebitmap = asyncImageLoader.loadDrawable(ItemIconUrl,String.valueOf(position) , new AsyncImageLoader.ImageUrlCallback() {
		                public void imageLoaded(Bitmap bitmap, String imageUrl,String appId) {
		                	if (bitmap!=null) {
								try {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									// PNG is lossless, so the quality value 100 has no effect on
									// the stored bytes.
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
									ImagesDomain imgdomain=new ImagesDomain();
									imgdomain.setImgdata(baos.toByteArray());
									imgdomain.setImgPath(imageUrl);
									ImagesBll imgbll=new ImagesBll(context);
									imgbll.addData(imgdomain);
									// If no cell carries that tag any more, the lookup returns
									// null and the exception is caught below, leaving the picture
									// stored in the database but not drawn.
									ImageView imageViewByTag = (ImageView)gridview.findViewWithTag(appId+":"+imageUrl);
									imageViewByTag.setImageBitmap(bitmap);
								} catch (Exception e) {
									System.out.print(e.getMessage());
								}
		                	}
		                }
		            });	
				} catch (Exception e) {
					 System.out.print(e.getMessage());
				}
			}			     	
        if (cachebitmap!=null) {   	   	
        	iv.setImageBitmap(cachebitmap);
        }
		}
    	
        return rowView;
	}
	
	/**
	 * View缓存 ，用于提高listview展示效率
	 * 
	 */
	public final class ViewCache {
		private View baseView;
		private TextView tv;
		private ImageView iv;
		private ImageView iv_choise;
		private RelativeLayout layout;
		
		public ViewCache (View baseView) {
			this.baseView = baseView;
		}
		
		/**
		 * Each getter finds its view on the first call and keeps it for later binds.
		 */
		public RelativeLayout getLayout() {
			if (layout == null) {
				layout = (RelativeLayout) baseView.findViewById(R.id.item_groupchat_member);
			}
			return layout;
		}
		
		public TextView getTextView () {
			if (tv == null) {
				tv = (TextView) baseView.findViewById(R.id.item_groupchat_member_tv);
			}
			return tv;
		}
		
		public ImageView getImageView () {
			if (iv == null) {
				iv = (ImageView) baseView.findViewById(R.id.item_groupchat_member_iv);
			}
			return iv;
		}
		
		public ImageView getImageViewChoise () {
			if (iv_choise == null) {
				iv_choise = (ImageView) baseView.findViewById(R.id.item_groupchat_member_imgchoise);
			}
			return iv_choise;
		}
	}
}
