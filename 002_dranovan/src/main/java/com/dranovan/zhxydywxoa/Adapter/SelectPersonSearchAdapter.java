/*
 * Shows search results as a checkable list, with each entry's name and an optional parent label.
 * The label comes from maptype, keyed by the entry's "type" and "parentid" joined with ";".
 * Tapping the check area works out the opposite of "ItemSel" and saves it. When typeid is "4" the
 * save goes through GroupBLL.updateClassSel; otherwise it goes through PersonBLL.updatePersonSel.
 * The listener then posts a what=2 message to the caller's handler and a count refresh to
 * SelectPersonActivity.handlerSetNum. The tap itself changes neither the row map nor the image, so
 * both show the new state only once the list data is updated and bound again.
 */
package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywxoa.DBUtility.GroupBLL;
import com.dranovan.zhxydywxoa.DBUtility.PersonBLL;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.SelectPersonActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectPersonSearchAdapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> mData;
	private String typelist="", typeid = "", userid = "";
	PersonBLL person_bll;
	GroupBLL group_bll;
	private Handler handlerSearch;
	/**
	 * Maps "type;parentid" keys to parent labels; an entry with type 2 and parentid 15 looks up
	 * "2;15".
	 */
	private HashMap maptype;

	public SelectPersonSearchAdapter(Context context, ArrayList<HashMap<String, Object>> mData, HashMap maptype,String typelist,
			String typeid, String userid, Handler handlerSearch) {
		this.context = context;
		this.mData = mData;
		this.typeid = typeid;
		this.userid = userid;
		this.typelist=typelist;
		this.maptype = maptype;
		person_bll = new PersonBLL(context);
		group_bll = new GroupBLL(context);
		this.handlerSearch = handlerSearch;
	}

	/**
	 * Replaces only the list; typeid, userid and maptype stay as given to the constructor, and
	 * observers aren't notified.
	 */
	public void setData(ArrayList<HashMap<String, Object>> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(R.layout.item_menu_selectperson_search, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		HashMap<String, Object> map = mData.get(position);
		TextView textView = viewCache.getTextView();
		textView.setText(map.get("ItemName").toString());
		TextView tv_parentname = viewCache.getTv_parentname();
		// Cleared first so a recycled row doesn't keep another entry's label when no key matches.
		tv_parentname.setText("");
		if (maptype.containsKey(map.get("type")+";"+map.get("parentid"))) {
			tv_parentname.setText(maptype.get(map.get("type")+";"+map.get("parentid")).toString());
		}
		RelativeLayout relativeLayout_check = viewCache.getRelativeLayout_check();
		ImageView img_check = viewCache.getImg_check();

		// The position is stored in the tag so the listener works on the entry currently bound to
		// this row.
		relativeLayout_check.setTag(position);
		// Reset to unchecked so a recycled row doesn't keep the previous entry's checked image.
		img_check.setImageResource(R.drawable.sel_check0);
		if (map.get("ItemSel").toString().equals("1")) {
			img_check.setImageResource(R.drawable.sel_check1);
		}
		relativeLayout_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int position_new = Integer.parseInt(v.getTag().toString());
				HashMap<String, Object> map = mData.get(position_new);
				// sel is the state after the tap: 0 if the entry was "1", otherwise 1.
				int sel = 0;
				if (map.get("ItemSel").toString().equals("1")) {
					sel = 0;
				} else {
					sel = 1;
				}
				// Type "4" entries are saved as class selections under the fixed type "4"; all
				// others as person selections under typelist.
				if (typeid.equals("4")) {
					group_bll.updateClassSel(userid, "4", map.get("ItemID").toString(), sel);
				} else {
					person_bll.updatePersonSel(typelist, userid, map.get("ItemID").toString(), sel);
				}

				// The receiver gets what 2, the entry's ItemID in obj and the new state in arg1,
				// so it can find the entry by id rather than by position.
				Message message = handlerSearch.obtainMessage();
				message.what = 2;
				message.obj = map.get("ItemID").toString();
				message.arg1 = sel;
				handlerSearch.sendMessage(message);
				SelectPersonActivity.handlerSetNum.sendEmptyMessage(1);
			}
		});
		return rowView;
	}

	/**
	 * Holds one row's child views, each found on first access and reused when the row is recycled.
	 */
	public final class ViewCache {
		private View baseView;
		private TextView textView, tv_parentname;
		private ImageView img_check;
		private RelativeLayout relativeLayout_check;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) baseView.findViewById(R.id.Item_text);
			}
			return textView;
		}
		public TextView getTv_parentname() {
			if (tv_parentname == null) {
				tv_parentname = (TextView) baseView.findViewById(R.id.tv_parentname);
			}
			return tv_parentname;
		}

		public ImageView getImg_check() {
			if (img_check == null) {
				img_check = (ImageView) baseView.findViewById(R.id.img_check);
			}
			return img_check;
		}

		public RelativeLayout getRelativeLayout_check() {
			if (relativeLayout_check == null) {
				relativeLayout_check = (RelativeLayout) baseView.findViewById(R.id.relativeLayout_check);
			}
			return relativeLayout_check;
		}
	}
}
