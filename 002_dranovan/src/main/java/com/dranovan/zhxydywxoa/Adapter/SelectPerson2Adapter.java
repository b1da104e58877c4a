/*
 * Shows the children of one top-level row, either groups or persons, each with a check area and,
 * for type "2" only, an open area that expands a nested SelectPerson3Adapter list. A tap on the
 * check area flips "ItemSel", writes the new selection through GroupBLL or PersonBLL, and messages
 * the parent's handler so the parent row can recompute its own check; it then tells
 * SelectPersonActivity.handlerSetNum to update. handlerSetClassInfo plays the parent role for the
 * third level, refreshing a group row here and passing case 3 further up. Each open toggle is
 * written to the database.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择人员窗口的分类2的Adapter
 * 
 */
public class SelectPerson2Adapter<T> extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> mData;
	private String typelist = "";
	private String typeid = "";
	private String userid = "";
	/**
	 * The parent adapter's handler; every check tap reports to it.
	 */
	private Handler handlerSetInfo;
	PersonBLL person_bll;
	GroupBLL group_bll;

	/**
	 * Receives reports from a nested SelectPerson3Adapter: case 1 carries a group id of this list,
	 * and case 3 is passed to the parent unchanged in arg1 and obj.
	 */
	final Handler handlerSetClassInfo = new Handler() {
		public void handleMessage(Message msg) {
			String groupid = "", strsel = "";
			HashMap<String, Object> map;
			if (msg.arg1 == 1) {
				groupid = msg.obj.toString();
				for (int i = 0; i < mData.size(); i++) {
					map = mData.get(i);
					if (map.get("ItemID").equals(groupid)) {
						// The group is marked "1" only if the count query with "0" returns zero,
						// and the list redraws only when the stored value actually changes.
						strsel = "1";
						if (person_bll
								.getCountByGroupid(typeid, userid, groupid, "0") > 0) {
							strsel = "0";
						}
						if (!map.get("ItemSel").equals(strsel)) {
							map.put("ItemSel", strsel);
							mData.set(i, map);
							notifyDataSetChanged();
						}
					}
				}
			}

			if (msg.arg1 == 3) {
				Message message = handlerSetInfo.obtainMessage();
				message.arg1 = 3;
				message.obj = msg.obj;
				handlerSetInfo.sendMessage(message);
			}
		}
	};

	public SelectPerson2Adapter(Context context,
			ArrayList<HashMap<String, Object>> data, String typelist,
			String typeid, String userid, Handler handlerSetInfo) {
		this.context = context;
		this.mData = data;
		this.typeid = typeid;
		this.userid = userid;
		this.typelist = typelist;
		person_bll = new PersonBLL(context);
		group_bll = new GroupBLL(context);
		this.handlerSetInfo = handlerSetInfo;
	}

	/**
	 * Replaces the rows and ids without notifying the list; the caller has to call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data, String typeid,
			String userid) {
		this.mData = data;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(R.layout.item_menu_selectperson2, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		final HashMap<String, Object> map = mData.get(position);
		TextView textView = viewCache.getTextView();
		textView.setText(map.get("ItemName").toString());
		final RelativeLayout relativeLayout_check = viewCache
				.getRelativeLayout_check();
		final ImageView img_check = viewCache.getImg_check();
		final ImageView img_open = viewCache.getImg_open();
		relativeLayout_check.setTag(position);
		// Both images are reset before the conditionals because a recycled row keeps the last
		// row's images.
		img_check.setImageResource(R.drawable.sel_check0);
		final ListView personType1ListView = viewCache
				.gePersonType1ListView();

		img_open.setImageResource(R.drawable.sel_open);
		if (map.get("ItemSel").toString().equals("1")) {
			img_check.setImageResource(R.drawable.sel_check1);
		}

		RelativeLayout relativeLayout_open = viewCache
				.getRelativeLayout_open();
		// Only type "2" rows can expand; for any other type the open area is hidden.
		if (typeid.equals("2")) {
			relativeLayout_open.setVisibility(View.VISIBLE);
			relativeLayout_open.setTag(position);
			if (map.get("ItemOpen").toString().equals("1")) {
				img_open.setImageResource(R.drawable.sel_close);
				personType1ListView.setVisibility(View.VISIBLE);
				ArrayList<HashMap<String, Object>> personList = person_bll
						.getData(typeid, userid, map.get("ItemID").toString());
				// The child adapter gets this row's "parentid" and handlerSetClassInfo, so its
				// reports land in this adapter.
				SelectPerson3Adapter selPerson3Adapter = new SelectPerson3Adapter(
						context, personList, typelist, typeid, map.get(
								"parentid").toString(), userid,
						handlerSetClassInfo);
				personType1ListView.setAdapter(selPerson3Adapter);
			} else {
				personType1ListView.setVisibility(View.GONE);
			}
			relativeLayout_open.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position comes from the tag set in getView, not the captured one,
					// because a recycled row may since have been bound to another position.
					int position_new = Integer.parseInt(v.getTag().toString());
					HashMap<String, Object> map = mData.get(position_new);
					if (map.get("ItemOpen").toString().equals("1")) {
						map.put("ItemOpen", "0");
						// Stored as 0 or 1 so the open state survives when the list is rebuilt
						// from the database.
						group_bll.updateUserOpen(userid, typeid,
								map.get("ItemID").toString(), 0);
					} else {
						map.put("ItemOpen", "1");
						group_bll.updateUserOpen(userid, typeid, map.get(
								"ItemID").toString(), 1);
					}
					mData.set(position_new, map);
					notifyDataSetChanged();
				}
			});
		} else {
			relativeLayout_open.setVisibility(View.GONE);
		}

		relativeLayout_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As above, the tag gives the row's current position.
				int position_new = Integer.parseInt(v.getTag().toString());
				HashMap<String, Object> map = mData.get(position_new);
				int sel = 0;
				if (map.get("ItemSel").toString().equals("1")) {
					map.put("ItemSel", "0");
					sel = 0;
					// The image changes at once; the database writes and the parent update follow.
					img_check.setImageResource(R.drawable.sel_check0);
				} else {
					map.put("ItemSel", "1");
					sel = 1;
					img_check.setImageResource(R.drawable.sel_check1);
				}
				mData.set(position_new, map);
				// Type "2": both the group's selection and that of its persons are written, and
				// the parent recomputes through case 3 with the group's "parentid".
				if (typeid.equals("2")) {
					HashMap<String, String> idlist = new HashMap<String, String>();
					idlist.put(map.get("ItemID").toString(), map.get("ItemID")
							.toString());
					group_bll.updateSelGroup(typeid, userid, idlist, sel);
					person_bll.updateSelGroupid(typelist, userid, map.get(
							"ItemID").toString(), sel);
					notifyDataSetChanged();
					Message message = handlerSetInfo.obtainMessage();
					message.arg1 = 3;
					message.obj = map.get("parentid").toString();
					handlerSetInfo.sendMessage(message);
				} else if (typeid.equals("4")) {
					HashMap<String, String> idlist = new HashMap<String, String>();
					idlist.put(map.get("ItemID").toString(), map.get("ItemID")
							.toString());
					group_bll.updateSelGroup(typeid, userid, idlist, sel);
					Message message = handlerSetInfo.obtainMessage();
					message.arg1 = 2;
					message.obj = map.get("parentid").toString();
					handlerSetInfo.sendMessage(message);
				} else {
					person_bll.updatePersonSel(typelist, userid, map.get(
							"ItemID").toString(), sel);
					Message message = handlerSetInfo.obtainMessage();
					message.arg1 = 1;
					message.obj = map.get("ItemGroupid").toString();
					handlerSetInfo.sendMessage(message);
				}
				// Sent after every tap, whatever the type.
				SelectPersonActivity.handlerSetNum.sendEmptyMessage(1);
			}
		});
		return rowView;
	}

	/**
	 * Child views of one row, each looked up on first use and kept in the row's tag for reuse.
	 */
	public final class ViewCache {
		private View baseView;
		private TextView textView;
		private ImageView img_check;
		private ImageView img_open;
		private RelativeLayout relativeLayout_open;
		private RelativeLayout relativeLayout_check;
		private ListView personType1ListView;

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

		public ListView gePersonType1ListView() {
			if (personType1ListView == null) {
				personType1ListView = (ListView) baseView
						.findViewById(R.id.personType1ListView);
			}
			return personType1ListView;
		}
	}
}
