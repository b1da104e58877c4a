/*
 * Adapter for a list of maps, each read for "ItemName" and "ItemCreateTime", that shows a name, a
 * formatted date and a selection marker per row. Only the row whose position equals selIndex gets
 * the checked marker, so at most one row is marked. setSelIndex just stores the index and does not
 * refresh the list itself.
 */
package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywxoa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SelPhotosAdapter extends BaseAdapter{

	private ArrayList<HashMap<String,Object >> photosList;
	private Context context;
	private View.OnClickListener ocl;
	//选择项
	private int selIndex = -1;
	
	public SelPhotosAdapter(Context context,ArrayList<HashMap<String,Object >> photosList,View.OnClickListener ocl)
	{
		this.photosList = photosList;
		this.ocl = ocl;
		this.context = context;
	}
	
	//设置选择项
	public void setSelIndex(int i)
	{
		selIndex = i;
	}
	@Override
	public int getCount() {
		return photosList.size();
	}

	@Override
	public Object getItem(int position) {
		return photosList.get(position);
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
        	LayoutInflater layoutInflater = LayoutInflater.from(context);
            rowView = layoutInflater.inflate(R.layout.item_selphotos,null);
            viewCache = new ViewCache(rowView);
            rowView.setTag(viewCache);
        }else{
        	viewCache = (ViewCache) rowView.getTag();
        }
        
		ImageView iv_selnewphoto = viewCache.getIv_selnewphoto();
		// Reset to the unchecked image first because a recycled row may still show the checked one
		// from its previous position.
		iv_selnewphoto.setImageResource(R.drawable.sel_check0);
		if(selIndex==position)
		{
			iv_selnewphoto.setImageResource(R.drawable.sel_check1);
		}
		TextView tv_name = viewCache.getTv_name();
		// toString is called on the map value, so every item needs a non-null "ItemName" and
		// "ItemCreateTime".
		tv_name.setText(photosList.get(position).get("ItemName").toString());
		TextView tv_time = viewCache.getTv_time();
		// The time is read as milliseconds since the epoch and shown in the "yyyy年MM月dd日" pattern.
		// An empty string, or any parse or format exception, leaves tv_time as it was.
		String strTime = photosList.get(position).get("ItemCreateTime").toString();
		if(strTime!=null&&!strTime.equals(""))
		{
			try
			{
				tv_time.setText(DcDateUtils.toString(new Date(Long.parseLong(strTime)), "yyyy年MM月dd日"));
			}
			catch(Exception ex)
			{
				
			}
		}
		
        
		return rowView;
	}

	/**
	 * Same lazy holder as in the photo grid: it is stored in the row tag and each child is looked
	 * up once on first access.
	 */
	public final class ViewCache {
		
		private View baseView;
		private RelativeLayout rlyt_selnewphoto;
		private ImageView iv_selnewphoto;
		private TextView tv_name;
		private TextView tv_time;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public RelativeLayout getRlyt_selnewphoto() {
			if (rlyt_selnewphoto == null) {
				rlyt_selnewphoto = (RelativeLayout) baseView.findViewById(R.id.rlyt_selnewphoto);
			}
			return rlyt_selnewphoto;
		}
		
		public ImageView getIv_selnewphoto() {
			if (iv_selnewphoto == null) {
				iv_selnewphoto = (ImageView) baseView.findViewById(R.id.iv_selnewphoto);
			}
			return iv_selnewphoto;
		}
		
		public TextView getTv_name() {
			if (tv_name == null) {
				tv_name = (TextView) baseView.findViewById(R.id.tv_name);
			}
			return tv_name;
		}
		
		public TextView getTv_time() {
			if (tv_time == null) {
				tv_time = (TextView) baseView.findViewById(R.id.tv_time);
			}
			return tv_time;
		}
		
	}
}
