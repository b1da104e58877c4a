/*
 * Footer cells are built from a list of maps, and every click goes to one shared listener that
 * reads the cell's position from its view tag. The handler receives that position and the item's
 * address; the adapter itself does no navigation. The chosen index only changes how cells are
 * drawn.
 */
package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywxoa.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Footer operation items. Each map holds "name", "url", "imgurl" and "selimgurl" (a drawable id
 * as a decimal string, or an http address). The chosen item shows its selected image and text
 * colour; a click posts what 4 with obj = the item's "url" and arg1 = its position.
 */
public class BottomOperationAdatper extends BaseAdapter {
	private Context mcontext;
	private Handler mhandler;
	/**
	 * Held by reference, so changes to the caller's list appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private int choiceIndex;
	private View.OnClickListener ocl;

	public BottomOperationAdatper(Handler mhandler, Context mcontext, ArrayList<HashMap<String, Object>> List, int choiceIndex) {
		this.mhandler = mhandler;
		this.mcontext = mcontext;
		this.mList = List;
		this.choiceIndex = choiceIndex;
		// One listener serves all cells; the tag set in getView tells it which position was
		// tapped.
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = Integer.parseInt(v.getTag().toString());
				Message msg = new Message();
				msg.what = 4;
				msg.arg1 = position;
				// The item must have a "url" entry, because toString is called on it directly.
				msg.obj = BottomOperationAdatper.this.mList.get(position).get("url").toString();
				BottomOperationAdatper.this.mhandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Only stores the index; the caller refreshes with notifyDataSetChanged.
	 */
	public void choiceIndex(int index) {
		choiceIndex = index;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their views, so the tag, text, colour, visibility and image are all
		// set again below.
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(mcontext).inflate(R.layout.item_bottom_operation_top, null);
		}
		HashMap<String, Object> item = mList.get(position);
		RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.item_bottom_operation_layout);
		ImageView iv = (ImageView) rowView.findViewById(R.id.item_bottom_operation_iv);
		TextView tv = (TextView) rowView.findViewById(R.id.item_bottom_operation_tv);
		// The tag goes on the layout rather than the row, because the click listener is attached
		// to the layout.
		layout.setTag(position);
		layout.setOnClickListener(ocl);
		boolean chosen = position == choiceIndex;
		tv.setText(String.valueOf(item.get("name")));
		tv.setTextColor(mcontext.getResources().getColor(
				chosen ? R.color.main_bottom_textchoicecolor : R.color.main_bottom_textnotchoicecolor));
		// The chosen cell reads "selimgurl" and the others read "imgurl"; a missing or empty value
		// hides the icon.
		Object img = item.get(chosen ? "selimgurl" : "imgurl");
		String imgurl = img == null ? "" : img.toString();
		if (TextUtils.isEmpty(imgurl)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			if (imgurl.indexOf("http://") >= 0) {
				ImageLoader.getInstance().displayImage(imgurl, iv);
			} else {
				iv.setImageResource(Integer.valueOf(imgurl).intValue());
			}
		}
		return rowView;
	}
}
