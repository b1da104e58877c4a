/*
 * List adapter that shows one row per UserGroupDomain, inflating item_group_chat and binding only
 * the group name. Each row keeps its looked-up views in a ViewCache stored as the view tag, so
 * recycled rows skip findViewById.
 */
package com.dranovan.zhxydywx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.bll.ImagesBll;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.UserGroupDomain;

import java.util.List;

public class GroupListAdapter extends BaseAdapter{
	private Context mcontext;
	private List<UserGroupDomain> items;
	private ImagesDomain img;
	private ListView lv;
	private ImagesBll imgbll;
	private AsyncImageLoader asyncImageLoader; 
	
	public GroupListAdapter(Context context, List<UserGroupDomain> data,ListView plv){
		mcontext = context;
		items=data;
		lv=plv;	
		imgbll=new ImagesBll(mcontext);
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {

		return items.size();

	}
	
	/**
	 * Only swaps the list reference; the caller has to call notifyDataSetChanged for the ListView
	 * to redraw.
	 */
	public void setData(List<UserGroupDomain> data){
		items=data;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}
	
	private class ViewCache {
		private ImageView item_head;
		private TextView item_name;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		// A fresh row is inflated only when no recycled view is supplied; otherwise the holder
		// comes from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_group_chat, null);	
			viewCache = new ViewCache();
			viewCache.item_head = (ImageView)convertView.findViewById(R.id.item_group_chat_head);			
			viewCache.item_name = (TextView) convertView.findViewById(R.id.item_group_chat_name);
			convertView.setTag(viewCache);
		} else {			
			viewCache = (ViewCache) convertView.getTag();
		}
		// The text is cleared before it is set, so a recycled row briefly holds no old name.
		viewCache.item_name.setText("");
		UserGroupDomain item = items.get(position);
		viewCache.item_name.setText(item.getName());		
		return convertView;
	}
}
