/*
 * Drives the top level of a two-level person picker: each map in the list becomes a row with a
 * name, a check image and an open image, and a row whose "ItemOpen" is "1" shows a nested list
 * backed by a SelectPerson2Adapter. The nested adapter reports each child toggle back through
 * handlerSetInfo, which recomputes the parent row's "ItemSel" from database counts and repaints
 * that row's check image in place. The handler finds that image again by the tag strTypeID + "_" +
 * position, which getView puts on each check image. The type id, user id and handler are handed to
 * every nested adapter built here.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywxoa.DBUtility.GroupBLL;
import com.dranovan.zhxydywxoa.DBUtility.PersonBLL;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.SelectPersonActivity;
import com.dranovan.zhxydywxoa.view.AllListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择人员窗口的分类1的Adapter
 *
 */
public class SelectPerson1Adapter<T> extends BaseAdapter {
	private Context context;
	/**
	 * Rows as maps read by the keys "ItemID", "ItemName", "ItemSel" and "ItemOpen"; the two state
	 * keys are compared against "1", and the handler writes "ItemSel" back into these same maps.
	 */
	private ArrayList<HashMap<String, Object>> arrMData;
	private String strTypeList = "";
	private String strTypeID = "";
	private String strUserID = "";
	/**
	 * The outer list, searched by tag when the handler repaints a single check image.
	 */
	private ListView lv_typelist;
	PersonBLL person_bll;
	GroupBLL group_bll;

	/**
	 * Runs on the looper of the thread that created the adapter; arg1 picks how the parent row's
	 * state is recomputed and obj carries that row's id. In every branch the row becomes "1" only
	 * when the count query with the "0" argument returns zero, and the map and image change only
	 * if the value differs from the stored one.
	 */
	final Handler handlerSetInfo = new Handler() {
		public void handleMessage(Message msg) {
			String strid = "";
			String strsel = "";
			HashMap<String, Object> map = null;
			ImageView img_check;
			// Case 1: a person changed; obj is the group id and the count runs over persons in
			// that group.
			if (msg.arg1 == 1) {
				strid = msg.obj.toString();
				for (int i = 0; i < arrMData.size(); i++) {
					map = arrMData.get(i);
					if (map.get("ItemID").equals(strid)) {
						strsel = "1";
						if (person_bll.getCountByGroupid(strTypeID, strUserID,
								strid, "0") > 0) {
							strsel = "0";
						}

						if (!map.get("ItemSel").equals(strsel)) {
							map.put("ItemSel", strsel);
							arrMData.set(i, map);

							// If the row is scrolled off or recycled, findViewWithTag returns null
							// and only the map changes; the next getView draws from the map.
							img_check = (ImageView) lv_typelist
									.findViewWithTag(strTypeID + "_" + i);
							if (img_check != null) {
								// Reset to unchecked first, so the image ends up matching either
								// value.
								img_check
										.setImageResource(R.drawable.sel_check0);
								if (map.get("ItemSel").toString().equals("1")) {
									img_check
											.setImageResource(R.drawable.sel_check1);
								}
							}
						}
					}
				}
			}
			// Case 2: a child group changed; obj is the parent id and the count runs over groups
			// under that parent.
			if (msg.arg1 == 2) {
				strid = msg.obj.toString();
				for (int i = 0; i < arrMData.size(); i++) {
					map = arrMData.get(i);
					if (map.get("ItemID").equals(strid)) {
						strsel = "1";
						if (group_bll.getCountByParentid(strTypeID, strUserID,
								strid, "0") > 0) {
							strsel = "0";
						}

						if (!map.get("ItemSel").equals(strsel)) {
							map.put("ItemSel", strsel);
							arrMData.set(i, map);

							img_check = (ImageView) lv_typelist
									.findViewWithTag(strTypeID + "_" + i);
							if (img_check != null) {
								img_check
										.setImageResource(R.drawable.sel_check0);
								if (map.get("ItemSel").toString().equals("1")) {
									img_check
											.setImageResource(R.drawable.sel_check1);
								}
							}
						}
					}
				}
			}
			// Case 3: a sub-group changed; obj is the parent id, whose child groups are joined
			// into one id list so persons in all of them are counted together.
			if (msg.arg1 == 3) {
				strid = msg.obj.toString();
				for (int i = 0; i < arrMData.size(); i++) {
					map = arrMData.get(i);
					if (map.get("ItemID").equals(strid)) {
						strsel = "1";
						String grouplist = "";
						ArrayList<HashMap<String, Object>> typeList = group_bll
								.getData(strTypeID, strUserID, strid, "");
						for (int j = 0; j < typeList.size(); j++) {
							// The separator goes only between ids, so child ids 11 and 12 give
							// "11;12"; with no child groups the list stays empty.
							if (!grouplist.equals(""))
								grouplist += ";";
							grouplist += typeList.get(j).get("ItemID")
									.toString();
						}
						if (person_bll.getCountByGroupidList(strTypeID,
								strUserID, grouplist, "0") > 0) {
							strsel = "0";
						}

						if (!map.get("ItemSel").equals(strsel)) {
							map.put("ItemSel", strsel);
							arrMData.set(i, map);

							img_check = (ImageView) lv_typelist
									.findViewWithTag(strTypeID + "_" + i);
							if (img_check != null) {
								img_check
										.setImageResource(R.drawable.sel_check0);
								if (map.get("ItemSel").toString().equals("1")) {
									img_check
											.setImageResource(R.drawable.sel_check1);
								}
							}
						}
					}
				}
			}
		};
	};

	/**
	 * The context must be a SelectPersonActivity, because getView casts it to fetch the shared
	 * click listener.
	 */
	public SelectPerson1Adapter(Context context, ListView lv_typelist,
			ArrayList<HashMap<String, Object>> data, String typelist,
			String typeid, String userid) {
		this.context = context;
		this.arrMData = data;
		strTypeID = typeid;
		strUserID = userid;
		strTypeList = typelist;
		this.lv_typelist = lv_typelist;
		person_bll = new PersonBLL(context);
		group_bll = new GroupBLL(context);
	}

	/**
	 * Swaps in new rows and a new type without notifying the list; the caller has to call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data, String typeid) {
		this.arrMData = data;
		strTypeID = typeid;
	}

	@Override
	public int getCount() {
		return arrMData.size();
	}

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
		// A recycled row keeps its ViewCache in its tag, so child views are looked up only once
		// per inflated row.
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.item_menu_selectperson1, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		HashMap<String, Object> map = arrMData.get(position);
		/**
		 * 文本
		 */
		TextView textView = viewCache.getTextView();
		textView.setText(map.get("ItemName").toString());
		RelativeLayout relativeLayout_check = viewCache
				.getRelativeLayout_check();
		RelativeLayout relativeLayout_open = viewCache.getRelativeLayout_open();
		ImageView img_check = viewCache.getImg_check();
		ImageView img_open = viewCache.getImg_open();

		// The activity's listener reads these tags to learn which row was tapped.
		relativeLayout_check.setTag(position);
		relativeLayout_open.setTag(position);

		relativeLayout_check
				.setOnClickListener(((SelectPersonActivity) context)
						.getPersonTypeClick());
		relativeLayout_open
				.setOnClickListener(((SelectPersonActivity) context)
						.getPersonTypeClick());

		// Reset before the conditional because a recycled row may still show the previous row's
		// state.
		img_check.setImageResource(R.drawable.sel_check0);
		AllListView personType1ListView = viewCache
				.gePersonType1ListView();

		// handlerSetInfo searches for exactly this tag, so both places must keep the
		// "type_position" form.
		img_check.setTag(strTypeID + "_" + position);
		if (map.get("ItemSel").toString().equals("1")) {
			img_check.setImageResource(R.drawable.sel_check1);
		}
		img_open.setVisibility(View.VISIBLE);
		img_open.setImageResource(R.drawable.sel_open);
		if (map.get("ItemOpen").toString().equals("1")) {
			img_open.setImageResource(R.drawable.sel_close);
			personType1ListView.setVisibility(View.VISIBLE);
			// Only types "2" and "4" nest groups under a row; other types list persons directly.
			if (strTypeID.equals("2") || strTypeID.equals("4")) {
				ArrayList<HashMap<String, Object>> personList = group_bll
						.getData(strTypeID, strUserID,
								map.get("ItemID").toString(), "");
				// For type "2", a child group is pre-checked when its count with "1" is positive
				// and equals its count with "-1": 3 and 3 marks it, while 2 and 3 or 0 and 0 leave
				// it as loaded.
				if (strTypeID.equals("2")) {
					int selcount = 0, allcount = 0;
					for (int i = 0; i < personList.size(); i++) {
						selcount = person_bll.getCountByGroupid(strTypeID,
								strUserID, personList.get(i).get("ItemID")
										.toString(), "1");
						if (selcount > 0) {
							allcount = person_bll.getCountByGroupid(strTypeID,
									strUserID, personList.get(i).get("ItemID")
											.toString(), "-1");
							if (selcount == allcount) {
								HashMap<String, Object> maptype2 = personList
										.get(i);
								maptype2.put("ItemSel", "1");
								personList.set(i, maptype2);
							}
						}
					}
				}
				// A fresh nested adapter is built on every bind of an open row, so its rows
				// reflect the database at that moment.
				SelectPerson2Adapter selPerson2Adapter = new SelectPerson2Adapter(
						context, personList, strTypeList, strTypeID, strUserID,
						handlerSetInfo);
				personType1ListView.setAdapter(selPerson2Adapter);
			} else {
				ArrayList<HashMap<String, Object>> personList = person_bll
						.getData(strTypeID, strUserID, map.get("ItemID")
								.toString());
				SelectPerson2Adapter selPerson2Adapter = new SelectPerson2Adapter(
						context, personList, strTypeList, strTypeID, strUserID,
						handlerSetInfo);
				personType1ListView.setAdapter(selPerson2Adapter);
			}
		} else {
			// Hidden rather than emptied, so a recycled row never shows a previous row's children.
			personType1ListView.setVisibility(View.GONE);
		}
		return rowView;
	}

	/**
	 * Holds one row's child views, each looked up on first request and reused on later binds.
	 */
	public final class ViewCache {
		private View baseView;
		private TextView textView;
		private ImageView img_check;
		private ImageView img_open;
		private RelativeLayout relativeLayout_open;
		private RelativeLayout relativeLayout_check;
		private AllListView personType1ListView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) baseView.findViewById(R.id.Item_text);
			}
			return textView;
		}

		public ImageView getImg_open() {
			if (img_open == null) {
				img_open = (ImageView) baseView.findViewById(R.id.img_open);
			}
			return img_open;
		}

		public ImageView getImg_check() {
			if (img_check == null) {
				img_check = (ImageView) baseView.findViewById(R.id.img_check);
			}
			return img_check;
		}

		public RelativeLayout getRelativeLayout_open() {
			if (relativeLayout_open == null) {
				relativeLayout_open = (RelativeLayout) baseView
						.findViewById(R.id.relativeLayout_open);
			}
			return relativeLayout_open;
		}

		public RelativeLayout getRelativeLayout_check() {
			if (relativeLayout_check == null) {
				relativeLayout_check = (RelativeLayout) baseView
						.findViewById(R.id.relativeLayout_check);
			}
			return relativeLayout_check;
		}

		public AllListView gePersonType1ListView() {
			if (personType1ListView == null) {
				personType1ListView = (AllListView) baseView
						.findViewById(R.id.personType1ListView);
			}
			return personType1ListView;
		}
	}

}
