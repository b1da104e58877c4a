/*
 * Shows a list of messages, each stored as a key-value map, in rows built from the
 * item_message_appinfo layout. getView casts each element to HashMap<String, Object> and fills in
 * the content, the date and a display time. It shows the time header only for rows flagged by
 * isShow and the footer only on the last row. setData swaps the backing list, and the ListView
 * redraws after the caller notifies it. ViewCache looks each child up once per row view.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * T is not checked: every element must really be a HashMap<String, Object>, or getView throws
 * ClassCastException.
 */
public class MessageInfoAdapter<T> extends BaseAdapter  {
	private Context context; 
	private List<T> mData; 
	private ListView listView;
	
	public MessageInfoAdapter(Context c,ArrayList<T> data,ListView listView) {
		context = c; 
		mData = data; 
		this.listView = listView;
	} 
	
	public MessageInfoAdapter(Context c,ArrayList<T> data) {
		context = c; 
		mData = data; 
	} 
	
	@Override
	public int getCount() {
		return mData.size();
	};
	
	public void setData(ArrayList<T> data)
	{
		mData=data;
	}

	/**
	 * getItem and getItemId carry no row data, so callers that need a row's map read it from their
	 * own list.
	 */
	@Override
	public Object getItem(int position) { 
		return null; 
	} 
	
	@Override
	public long getItemId(int position) { 
		return 0; 
	} 
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		View rowView = convertView; 
		ViewCache viewCache; 
		if (rowView == null) { 
			LayoutInflater inflater = LayoutInflater.from(context); 
			rowView = inflater.inflate(R.layout.item_message_appinfo,null); 
			viewCache = new ViewCache(rowView); 
			rowView.setTag(viewCache); 
		} else { 
			viewCache = (ViewCache) rowView.getTag(); 
		} 
		
		// The keys ItemMsg, ItemMsgDateTime, ItemMsgShowTime and isShow must all be present with
		// non-null values, since toString is called on each.
		HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);
		
		TextView item_txtTime1 = viewCache.getItem_txtTime1(); 
		TextView item_txtContent  = viewCache.getItem_txtContent();
		TextView item_txtTime = viewCache.getItem_txtTime();
		
		item_txtContent.setText(map.get("ItemMsg").toString());
		item_txtTime.setText(map.get("ItemMsgDateTime").toString());
		item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
		
		LinearLayout item_layout_Time = viewCache.getItem_layout_Time(); 
		// Header and footer are hidden before the checks because a recycled row may have shown
		// them for another position.
		item_layout_Time.setVisibility(View.GONE);
		// The value is compared through toString, so both a String "1" and an Integer 1 show the
		// header, while "0" or any other value hides it.
		if(map.get("isShow").toString().equals("1"))
		{
			item_layout_Time.setVisibility(View.VISIBLE);
		}
		
		LinearLayout item_layout_foot = viewCache.getItem_layout_foot(); 
		item_layout_foot.setVisibility(View.GONE);
		// With five messages, position 4 gives 4 + 1 == 5, so only the last row shows the footer.
		if(mData.size()==position+1)
		{
			item_layout_foot.setVisibility(View.VISIBLE);
		}
		return rowView;
	} 
	
	/**
	 * Views are found lazily: each getter calls findViewById on its first request only and keeps
	 * the result in its field.
	 */
	public final class ViewCache { 
        private View baseView; 
        public ViewCache(View baseView) { 
                this.baseView = baseView; 
            } 
        
        private LinearLayout item_layout_Time;
        
        public TextView getItem_txtTime1() { 
            if (item_txtTime1 == null) { 
            	item_txtTime1 = (TextView) baseView.findViewById(R.id.item_txtTime1); 
            } 
        return item_txtTime1; 
        }
        private TextView item_txtTime1;
        
        public LinearLayout getItem_layout_Time() { 
            if (item_layout_Time == null) { 
            	item_layout_Time =(LinearLayout)baseView.findViewById(R.id.item_layout_Time);  
            } 
        return item_layout_Time; 
        }
        
        private LinearLayout item_layout_foot;
        public LinearLayout getItem_layout_foot() { 
            if (item_layout_foot == null) { 
            	item_layout_foot =(LinearLayout)baseView.findViewById(R.id.item_layout_foot);  
            } 
        return item_layout_foot; 
        }
        
        private TextView item_txtContent;
        public TextView getItem_txtContent() { 
            if (item_txtContent == null) { 
            	item_txtContent = (TextView) baseView.findViewById(R.id.item_txtContent); 
            } 
        return item_txtContent; 
        }
        
        private TextView item_txtTime;
        public TextView getItem_txtTime() { 
            if (item_txtTime == null) { 
            	item_txtTime = (TextView) baseView.findViewById(R.id.item_txtTime); 
            } 
        return item_txtTime; 
        }
	} 
}
