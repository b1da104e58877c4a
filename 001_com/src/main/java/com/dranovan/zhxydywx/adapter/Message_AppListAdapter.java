/*
 * Binds a list of maps to rows of a ListView, each row showing three text values read from the
 * keys "ItemMsgName", "ItemMsgTime" and "ItemMsg". getView inflates the row layout only when no
 * recycled row is given, and stores a ViewCache as that row's tag so later reuses skip the
 * inflate. setData and addItem change the backing list, but the adapter never calls
 * notifyDataSetChanged itself.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.zhxydywx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In practice T must be HashMap<String, Object>, because getView casts every element to that type
 * and any other element fails with ClassCastException.
 */
public class Message_AppListAdapter<T> extends BaseAdapter
{ 
	private Context context;
	private ListView listView;
	private List<T> mData; 
	private AsyncImageLoader asyncImageLoader;
		  
	public Message_AppListAdapter(Context context, ArrayList<T> data,ListView listView)
	{ 
		//列表对象初始化
		this.context=context; 
		// The caller's list is kept by reference, so later changes to it show up in getCount and
		// getView.
		this.mData=data;
		this.asyncImageLoader = new AsyncImageLoader();
		this.listView=listView;
	} 
		/**
		 * 更新数据
		 * @param data
		 */
		public void setData(ArrayList<T> data)
		{ 
			//列表对象初始化
			this.mData=data; 
		} 
		 public void addItem(HashMap<String, Object> paramT)
		 {
			 
			 mData.add((T)paramT); 
			
		 }
	 
	
	@Override
	public int getCount(){
		// The count comes from whatever list was last set, so a null list passed to setData would
		// throw here.
		return this.mData.size();
	}

	@Override
	public Object getItem(int arg0){
		return null;
	}

	@Override
	public long getItemId(int arg0){
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewCache viewCache;
		View rowView=convertView;
		if (rowView==null)
		{ 
			LayoutInflater inflater=LayoutInflater.from(this.context);
			//导入布局
			rowView=inflater.inflate(R.layout.item_message_applist, null);
			viewCache=new ViewCache(rowView); 
			rowView.setTag(viewCache);
		}
		else
			viewCache=(ViewCache)rowView.getTag();
		// Each map needs all three keys with non-null values, since toString is called on every
		// lookup and a missing key throws NullPointerException.
		HashMap<String, Object>  map=(HashMap<String, Object>) mData.get(position);
		 
		TextView itemMsgName_Text= viewCache.getItemMsgName_Text();
		TextView itemMsgTime_Text=viewCache.getItemMsgTime_Text();
		TextView itemMsg_Text= viewCache.getItemMsg_Text();
		itemMsgName_Text.setText(map.get("ItemMsgName").toString());
		itemMsgTime_Text.setText(map.get("ItemMsgTime").toString());
		itemMsg_Text.setText(map.get("ItemMsg").toString());
 	
		return rowView;
	}
  

	/**
	 * Each TextView is found by id on the first call to its getter and then held, so a recycled
	 * row does at most one lookup per view.
	 */
	public  final class ViewCache
	{
		private View baseView;
		private TextView itemMsgName_Text;
		private TextView itemMsgTime_Text;
		private TextView itemMsg_Text;
		 
		public ViewCache(View baseView)
		{
			this.baseView=baseView;
		}

		public TextView getItemMsgName_Text() {
			if(itemMsgName_Text == null)
				itemMsgName_Text = (TextView)baseView.findViewById(R.id.itemMsgName_Text);
			return itemMsgName_Text;
		}

		public TextView getItemMsgTime_Text() {
			if(itemMsgTime_Text == null)
				itemMsgTime_Text = (TextView)baseView.findViewById(R.id.itemMsgTime_Text);
			return itemMsgTime_Text;
		}

		public TextView getItemMsg_Text() {
			if(itemMsg_Text == null)
				itemMsg_Text = (TextView)baseView.findViewById(R.id.itemMsg_Text);
			return itemMsg_Text;
		}

		 

		
		
	}
}
