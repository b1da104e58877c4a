/*
 * Renders a list of type entries and highlights the one whose "ItemSel" is "1". The highlighted
 * row shows its selection marker and switches its text to the second color. The constructor reads
 * both color state lists once, and getView uses only their default colors. getView casts each
 * element to HashMap<String, Object>, so any other element type fails with a ClassCastException.
 */
package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywxoa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectPersonTypeAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> mData;
	/**
	 * csl1 colors normal rows and csl2 colors the selected row; both are read once in the
	 * constructor.
	 */
	private ColorStateList csl1, csl2;

	public SelectPersonTypeAdapter(Context context, ArrayList<T> mData) {
		this.context = context;
		this.mData = mData;
		
		Resources resource = context.getResources();
		csl1 = resource.getColorStateList(R.color.main_selperson_text1);
		csl2 = resource.getColorStateList(R.color.main_selperson_text2);
	}

	/**
	 * Replaces the list without notifying observers; the caller must trigger the redraw.
	 */
	public void setData(ArrayList<T> mData) {
		this.mData = mData;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(R.layout.item_menu_selectperson_type, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		// Unchecked cast: a non-map element throws ClassCastException here, not when it is added.
		HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);

		TextView textView = viewCache.getTextView();

		textView.setText(map.get("ItemName").toString());
		// The first color is applied on every bind, so a recycled row that was highlighted doesn't
		// keep the second color.
		if(csl1!=null){
			textView.setTextColor(csl1.getDefaultColor());
		}

		RelativeLayout relativeLayoutSel = viewCache.getRelativeLayoutSel();
		// Hidden by default for the same recycling reason. equals compares the stored object with
		// "1", so only the String "1" matches, not an Integer 1.
		relativeLayoutSel.setVisibility(View.GONE);
		if (map.get("ItemSel").equals("1")) {
			relativeLayoutSel.setVisibility(View.VISIBLE);
			if(csl2!=null){
				textView.setTextColor(csl2.getDefaultColor());
			}
		}
		return rowView;
	}

	public final class ViewCache {
		private View baseView;
		private TextView textView;
		private ImageButton btn_item_key;
		private RelativeLayout relativeLayoutSel;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) baseView.findViewById(R.id.Item_text);
			}
			return textView;
		}

		public RelativeLayout getRelativeLayoutSel() {
			if (relativeLayoutSel == null) {
				relativeLayoutSel = (RelativeLayout) baseView.findViewById(R.id.relativeLayoutSel);
			}
			return relativeLayoutSel;
		}
	}
}
