/*
 * Shows collected messages in a list with two modes chosen by mtype: 1 shows the time and hides
 * the delete area, and any other value shows a checkbox on each row. One shared checked-change
 * listener reads the row's item from the checkbox tag and adds it to or removes it from isdelete.
 * Callers read the marked items with getisdelete and reset them with clearisdelete. In edit mode
 * getView sets each recycled box from isdelete, so a mark stays with its item rather than with the
 * row view while scrolling.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;

import java.util.ArrayList;
import java.util.List;

public class Message_CollectListAdapter extends BaseAdapter {
	private Context mcontext;
	private List<Message_CollectDomain> mdate;
	/**
	 * Holds the items currently marked in edit mode. setdate and deleteitem leave it unchanged, so
	 * marks stay until clearisdelete.
	 */
	private List<Message_CollectDomain> isdelete;
	private int mtype;//0为编辑类型 1为查看类型
	private CompoundButton.OnCheckedChangeListener occl;
	public Message_CollectListAdapter(Context c, List<Message_CollectDomain> d,
			int t) {
		mcontext = c;
		mdate = d;
		mtype = t;
		isdelete = new ArrayList<Message_CollectDomain>();
		occl = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()) {
					isdelete.add((Message_CollectDomain)buttonView.getTag());
				} else {
					isdelete.remove((Message_CollectDomain)buttonView.getTag());
				}
				
			}
		};
	}
	
	public void settype(int t) {
		mtype = t;
	}
	
	/**
	 * Takes a raw List without checking element types. A non-domain element fails later in getView
	 * at the cast.
	 */
	public void setdate(List d) {
		mdate = d;
	}
	
	public List<Message_CollectDomain> getisdelete() {
		return isdelete;
	}
	
	/**
	 * Swaps in a new list rather than clearing the old one, so a list obtained earlier from
	 * getisdelete keeps its contents.
	 */
	public void clearisdelete () {
		isdelete = new ArrayList<Message_CollectDomain>();
	}
	
	public void additem (Message_CollectDomain item){
		mdate.add(item);
	}
	
	public void deleteitem(Message_CollectDomain item) {
		mdate.remove(item);
	}
	
	@Override
	public int getCount() {
		return mdate.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mdate.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		item ho;
		if (convertView == null) {
			LayoutInflater li = LayoutInflater.from(mcontext);
			convertView = li.inflate(R.layout.item_message_collectlist, null);
			ho = new item();
			ho.itemMsg_Text = (TextView) convertView
					.findViewById(R.id.itemMsgCollect_Text);
			ho.itemMsgDelete = (LinearLayout) convertView
					.findViewById(R.id.itemMsgCollectDelete);
			ho.itemMsgDelete_Check = (CheckBox) convertView
					.findViewById(R.id.itemMsgCollectCheck);
			ho.itemMsgName_Text = (TextView) convertView
					.findViewById(R.id.itemMsgCollectName_Text);
			ho.itemMsgTime_Text = (TextView) convertView
					.findViewById(R.id.itemMsgCollectTime_Text);
			convertView.setTag(ho);
		} else {
			ho = (item) convertView.getTag();
		}
		
		Message_CollectDomain mcd = mdate.get(position);
		ho.itemMsgName_Text.setText(mcd.getSendername());
		// Keeps the text between the first '-' and the first space, so "YYYY-MM-DD hh:mm" shows
		// "MM-DD". If there is no space the end index is -1 and substring throws
		// StringIndexOutOfBoundsException.
		ho.itemMsgTime_Text.setText(mcd.getCollecttime().substring(mcd.getCollecttime().indexOf("-") + 1, mcd.getCollecttime().indexOf(" ")));
		// A message longer than 22 characters is cut to its first 22 plus "...", so a 30-character
		// message shows as 25 characters.
		if(mcd.getMsg().length() > 22) {
			ho.itemMsg_Text.setText(mcd.getMsg().substring(0, 22)+"...");
		} else {
			ho.itemMsg_Text.setText(mcd.getMsg());
		}
		
		// The tag is set before the listener so that any callback reads this row's current item,
		// not the item the recycled view held before.
		ho.itemMsgDelete_Check.setTag(mcd);
		ho.itemMsgDelete_Check.setOnCheckedChangeListener(occl);
		
		// View mode hides the checkbox area, but the listener stays attached. A box can therefore
		// keep a stale checked state until the adapter returns to edit mode and resyncs it.
		if (mtype == 1) {
			ho.itemMsgTime_Text.setVisibility(View.VISIBLE);
			ho.itemMsgDelete.setVisibility(View.GONE);
		} else {
			// The box shows whether this row's item is in isdelete. The listener is detached while
			// syncing so a recycled box does not change isdelete.
			ho.itemMsgDelete_Check.setOnCheckedChangeListener(null);
			ho.itemMsgDelete_Check.setChecked(isdelete.contains(mcd));
			ho.itemMsgDelete_Check.setOnCheckedChangeListener(occl);
			ho.itemMsgTime_Text.setVisibility(View.GONE);
			ho.itemMsgDelete.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holder for the five row views. They are found once when the row is inflated and reused
	 * through the row's tag.
	 */
	public class item {
		private TextView itemMsgName_Text;
		private TextView itemMsgTime_Text;
		private TextView itemMsg_Text;
		private LinearLayout itemMsgDelete;
		private CheckBox itemMsgDelete_Check;
		
	}
}
