/*
 * Fills the first-level category list, one row per map with its "ItemText" label. The row whose
 * index equals the value given to setSeclection is drawn with the focus colours, and every other
 * row gets the plain ones. Callers move the highlight by calling setSeclection and then refreshing
 * the list. A ViewCache kept in each row's tag finds the label and the two LinearLayouts once per
 * row.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一级栏目适配器
 */
public class MainAppType1Adapter<T> extends BaseAdapter {

	/**
	 * Each element must be a HashMap<String, Object> holding a non-null "ItemText" entry, since
	 * getView casts it and calls toString on that entry.
	 */
	private List<T> mData;
	private Context context;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSeclection is called.
	 */
	private int seclection = 0;
    public MainAppType1Adapter(Context context, ArrayList<T> mData)
    {
        this.context = context;
        this.mData = mData;
    }
    
    public void setSeclection(int position)
    {
        this.seclection = position;
    }
	
	public int getCount() {
		return mData.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0, so row data is only reachable
	 * through the list passed to the constructor.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.item_app_type1, null);
			viewCache = new ViewCache(row);
			row.setTag(viewCache);
		} else {
			// Get the ViewCache from the row
			viewCache = (ViewCache) row.getTag();
		}

		HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);
		TextView appTypeText = viewCache.getAppTypeText();
		appTypeText.setText(map.get("ItemText").toString());
		// The size is reset to 16dip on every call because a recycled row may still carry 12dip
		// from a longer label; a 6-character label then drops to 12dip, and a 5-character one
		// keeps 16dip.
		appTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		if( map.get("ItemText").toString().length() > 5 )
			appTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		
		LinearLayout linearLayoutAppType1_1 = viewCache
				.getLinearLayoutAppType1_1();
		LinearLayout linearLayoutAppType1_2 = viewCache
				.getLinearLayoutAppType1_2();

		// Both branches set all three colours, so a recycled row never keeps another row's
		// highlight. The selected row gets the focus background outside, white inside and
		// main_app_text; others get main_app_type1_bg on both layouts and main_text.
		if ( seclection == position)
		{
            Resources resource=context.getResources(); 
            ColorStateList csl=resource.getColorStateList(R.color.main_top_focus_bg); 
            if (csl!=null) { 
                linearLayoutAppType1_1.setBackgroundColor(csl.getDefaultColor()); 
            } 
            csl=resource.getColorStateList(R.color.solid_white); 
            if (csl!=null) { 
            	linearLayoutAppType1_2.setBackgroundColor(csl.getDefaultColor()); 
            } 
           
    		csl=resource.getColorStateList(R.color.main_app_text); 
            if (csl!=null) { 
            	appTypeText.setTextColor(csl.getDefaultColor()); 
            } 
		} else {
			Resources resource=context.getResources(); 
            ColorStateList csl=resource.getColorStateList(R.color.main_app_type1_bg); 
            if (csl!=null) { 
            	linearLayoutAppType1_1.setBackgroundColor(csl.getDefaultColor()); 
            	linearLayoutAppType1_2.setBackgroundColor(csl.getDefaultColor()); 
            } 

    		csl=resource.getColorStateList(R.color.main_text); 
            if (csl!=null) { 
            	appTypeText.setTextColor(csl.getDefaultColor()); 
            } 
		}

		return row;
	}

	public final class ViewCache {
		private View baseView;

		public TextView appTypeText;
		private LinearLayout linearLayoutAppType1_2;
		private LinearLayout linearLayoutAppType1_1;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public LinearLayout getLinearLayoutAppType1_2() {
			if (linearLayoutAppType1_2 == null) {
				linearLayoutAppType1_2 = (LinearLayout) baseView
						.findViewById(R.id.linearLayoutAppType1_2);
			}
			return linearLayoutAppType1_2;
		}

		public LinearLayout getLinearLayoutAppType1_1() {
			if (linearLayoutAppType1_1 == null) {
				linearLayoutAppType1_1 = (LinearLayout) baseView
						.findViewById(R.id.linearLayoutAppType1_1);
			}
			return linearLayoutAppType1_1;
		}

		public TextView getAppTypeText() {
			if (appTypeText == null) {
				appTypeText = (TextView) baseView
						.findViewById(R.id.appTypeText);
			}
			return appTypeText;
		}
	}

}
