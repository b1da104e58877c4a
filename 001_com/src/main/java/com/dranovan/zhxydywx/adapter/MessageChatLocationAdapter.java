/*
 * Backs a list of Baidu map PoiInfo places for choosing a location, with a mark on the chosen row.
 * getView reuses recycled rows through ViewCache and first hides every child. It then shows either
 * a single location line or a name and address pair. setchoise and setlist replace the marked
 * position and the list, and the ListView only redraws after the caller notifies it. ViewCache
 * looks each child view up lazily, at most once per row view.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dranovan.zhxydywx.R;

import java.util.List;

public class MessageChatLocationAdapter extends BaseAdapter { 
	private Context context; 
	private List<PoiInfo> list;
	/**
	 * Position of the marked row; a value outside 0 to count-1 marks no row.
	 */
	private int choiseposition;
	
	public MessageChatLocationAdapter(Context c,List<PoiInfo> lists,int choise) {
		context = c;
		list = lists;
		choiseposition=choise;
	} 
	
	public void setchoise(int choise)
	{
		choiseposition=choise;
	}
	
	public int getchoise()
	{
		return choiseposition;
	}

	/**
	 * Swaps the list reference without notifying, and getCount and getView read the new list from
	 * then on.
	 */
	public void setlist(List<PoiInfo> lists)
	{
		list=lists;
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
	public View getView(int position, View convertView, ViewGroup parent) { 
		View rowView = convertView; 
		ViewCache viewCache; 
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context); 
			rowView = inflater.inflate(R.layout.item_message_chat_sendlocation,null);
			viewCache = new ViewCache(rowView); 
			rowView.setTag(viewCache); 
		} else { 
			viewCache = (ViewCache) rowView.getTag(); 
		} 
		PoiInfo item = list.get(position);
		
		TextView tv_loca = viewCache.getTextView_Loca(); 
		TextView tv_name = viewCache.getTextView_Name();
		TextView tv_address = viewCache.getTextView_Address();
		ImageView iv = viewCache.getImageView();
		
		// Everything is cleared and hidden first because row views are recycled; without this a
		// reused row could keep the check mark or show both layouts.
		tv_loca.setText("");
		tv_name.setText("");
		tv_address.setText("");
		tv_loca.setVisibility(View.GONE);
		tv_name.setVisibility(View.GONE);
		tv_address.setVisibility(View.GONE);
		iv.setVisibility(View.GONE);
		
		// Only a first row whose name is exactly "<>" uses the single-line layout. name and
		// address must be non-null, or equals and length throw.
		if(position==0&&item.name.equals("<>"))
		{
			tv_loca.setVisibility(View.VISIBLE);
			// An address of 16 chars is over 15 and becomes its first 13 plus "...", 16 chars in
			// all; one of 15 or fewer shows unchanged.
			if(item.address.length()>15)
			{
				tv_loca.setText(item.address.substring(0, 13)+"...");
			}
			else
			{
				tv_loca.setText(item.address);
			}
		}
		else
		{
			tv_name.setVisibility(View.VISIBLE);
			tv_address.setVisibility(View.VISIBLE);
			
			// A name of 25 chars becomes its first 17 plus "...", 20 in all. An address over 20
			// keeps 19 chars plus "...", 22 in all.
			if(item.name.length()>20)
			{
				tv_name.setText(item.name.substring(0, 17)+"...");
			}
			else
			{
				tv_name.setText(item.name);
			}
			
			if(item.address.length()>20)
			{
				tv_address.setText(item.address.subSequence(0, 19)+"...");
			}
			else
			{
				tv_address.setText(item.address);
			}
		}
		
		// At most one row matches choiseposition, so moving the mark needs setchoise plus a
		// redraw.
		if(position==choiseposition)
		{
			iv.setVisibility(View.VISIBLE);
		}
		
    	return rowView;
	} 
	
	/**
	 * Each getter calls findViewById only the first time and returns the cached view afterwards.
	 */
	public final class ViewCache { 
        private View baseView;
        private TextView tv_loca;
        private TextView tv_name;
        private TextView tv_address;
        private ImageView iv;
        public ViewCache(View baseView) { 
                this.baseView = baseView; 
            } 
        public TextView getTextView_Loca() { 
                if (tv_loca == null) { 
                	tv_loca = (TextView) baseView.findViewById(R.id.item_message_chat_sendlocation_loca); 
                } 
            return tv_loca; 
        }
        public TextView getTextView_Name() { 
            if (tv_name == null) { 
            	tv_name = (TextView) baseView.findViewById(R.id.item_message_chat_sendlocation_name); 
            } 
        return tv_name; 
        }
        public TextView getTextView_Address() { 
            if (tv_address == null) { 
            	tv_address = (TextView) baseView.findViewById(R.id.item_message_chat_sendlocation_address); 
            } 
        return tv_address; 
        }
        public ImageView getImageView() { 
	        if (iv == null) { 
	        	iv = (ImageView) baseView.findViewById(R.id.item_message_chat_sendlocation_choise); 
	        } 
	    	return iv; 
	    } 
	} 
}
