/*
 * Shows a checkable list of entries and toggles an entry's selection when its check area is
 * tapped. Each entry is a map with "ItemName", "ItemSel", "ItemID" and "ItemGroupid". getView
 * binds the name and the check image, then attaches a click listener. The listener flips
 * "ItemSel", saves the new state through PersonBLL.updatePersonSel, posts two messages to the
 * caller's handler and asks SelectPersonActivity.handlerSetNum for a count refresh. The maps
 * belong to the caller's list, so each toggle changes that list in place.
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

public class SelectPerson3Adapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> mData;
	/**
	 * typelist and parentid keep their constructor values for the adapter's life, while setData
	 * can replace typeid and userid.
	 */
	private String typelist="", typeid = "", userid = "", parentid = "";
	PersonBLL person_bll;
	GroupBLL group_bll;
	/**
	 * Receives the two messages posted after each toggle; arg1 tells them apart.
	 */
	private Handler handlerSetInfo;

	public SelectPerson3Adapter(Context context, ArrayList<HashMap<String, Object>> mData, String typelist, String typeid,
			String parentid, String userid, Handler handlerSetInfo) {
		this.context = context;
		this.mData = mData;
		this.typeid = typeid;
		this.userid = userid;
		this.typelist=typelist;
		this.parentid = parentid;
		person_bll = new PersonBLL(context);
		group_bll = new GroupBLL(context);
		this.handlerSetInfo = handlerSetInfo;
	}

	/**
	 * Swaps the list and ids without notifying observers, so the list redraws only after the
	 * caller calls notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, Object>> mData, String typeid, String userid) {
		this.mData = mData;
		this.typeid = typeid;
		this.userid = userid;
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
		// A recycled row already carries its ViewCache in the tag, so the child lookups run once
		// per inflated row.
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rowView = layoutInflater.inflate(R.layout.item_menu_selectperson3, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		HashMap<String, Object> map = mData.get(position);
		TextView textView = viewCache.getTextView();
		textView.setText(map.get("ItemName").toString());
		RelativeLayout relativeLayout_check = viewCache.getRelativeLayout_check();
		ImageView img_check = viewCache.getImg_check();

		// The tag lets the listener find the entry, because every bind of a recycled row installs
		// a new tag and listener.
		relativeLayout_check.setTag(position);
		// Reset to unchecked first so a recycled row doesn't keep the previous entry's checked
		// image.
		img_check.setImageResource(R.drawable.sel_check0);
		if (map.get("ItemSel").toString().equals("1")) {
			img_check.setImageResource(R.drawable.sel_check1);
		}
		relativeLayout_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping the third row reads tag 2 and toggles mData.get(2).
				int position_new = Integer.parseInt(v.getTag().toString());
				HashMap<String, Object> map = mData.get(position_new);
				int sel = 0;
				// "1" becomes "0" and any other value becomes "1"; the image is changed directly,
				// so no list redraw is needed.
				if (map.get("ItemSel").toString().equals("1")) {
					map.put("ItemSel", "0");
					sel = 0;
					img_check.setImageResource(R.drawable.sel_check0);
				} else {
					map.put("ItemSel", "1");
					sel = 1;
					img_check.setImageResource(R.drawable.sel_check1);
				}
				mData.set(position_new, map);
				// Saves the new state under typelist, userid and the entry's ItemID.
				person_bll.updatePersonSel(typelist, userid, map.get("ItemID").toString(), sel);
				
				
				// First message: arg1 1 with the entry's group id. Second message: arg1 3 with
				// this adapter's parentid, in that order.
				Message message = handlerSetInfo.obtainMessage();
				message.arg1 = 1;
				message.obj = map.get("ItemGroupid").toString();
				handlerSetInfo.sendMessage(message);
				message = handlerSetInfo.obtainMessage();
				message.arg1 = 3;
				message.obj = parentid;
				handlerSetInfo.sendMessage(message);
		
				
				// Uses the activity's static handler, which must already be assigned when a tap
				// arrives.
				SelectPersonActivity.handlerSetNum.sendEmptyMessage(1);
			}
		});
		return rowView;
	}

	/**
	 * Holds one row's child views, each found on first access and reused whenever the row is
	 * recycled.
	 */
	public final class ViewCache {
		private View baseView;
		private TextView textView;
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
