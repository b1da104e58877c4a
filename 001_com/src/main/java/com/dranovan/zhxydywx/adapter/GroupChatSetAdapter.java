/*
 * List adapter for group chat settings: each row shows a group's name and a toggle that is checked
 * only when the group's setInfo is "1". Every toggle sends its clicks to the listener returned by
 * ClientGroupChatSetActivity.getocl(). The toggle's tag carries the row position, so that listener
 * can tell which group was switched. The context passed in therefore has to be that activity.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.domain.UserGroupDomain;
import com.dranovan.zhxydywx.groupActivity.ClientGroupChatSetActivity;

import java.util.List;

/**
 * 群聊设置适配器
 * 
 */
public class GroupChatSetAdapter extends BaseAdapter {
	private Context mcontext;

	private List<UserGroupDomain> items;
	private ListView lv;

	/**
	 * 构造函数
	 */
	public GroupChatSetAdapter(Context context, List<UserGroupDomain> data, ListView lv) {
		this.mcontext = context;
		this.items = data;
		this.lv = lv;
	}

	/**
	 * 取得总数
	 */
	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * 设置数据源
	 * 
	 * @param data
	 */
	public void setData(List<UserGroupDomain> data) {
		// Only swaps the reference; the list redraws after notifyDataSetChanged is called.
		items = data;
	}

	/**
	 * 取得列表中一个群组对象
	 */
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * 取得某项的ID，默认取第几项
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 配置listview显示格式
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are found once at inflation and kept in the row's tag.
		ViewCache viewCache;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_group_chat_set, null);
			viewCache = new ViewCache();
			viewCache.item_head = (ImageView) convertView.findViewById(R.id.item_group_chat_head);
			viewCache.item_name = (TextView) convertView.findViewById(R.id.item_group_chat_name);
			viewCache.item_group_chat_togbtn = (ToggleButton) convertView.findViewById(R.id.item_group_chat_togbtn);
			
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// Cleared before setting so a recycled row never shows the old name if the new one fails
		// to set.
		viewCache.item_name.setText("");
		// 读取群组名称及设置状态，展示在View中
		UserGroupDomain item = items.get(position);
		viewCache.item_name.setText(item.getName());
		
		// Reset to unchecked first, so a recycled row does not keep the previous group's state
		// when setInfo is anything other than "1".
		viewCache.item_group_chat_togbtn.setChecked(false);
		if (item.getSetInfo().equals("1")) {
			viewCache.item_group_chat_togbtn.setChecked(true);
		}
		
		// The cast throws ClassCastException if the adapter was built with any other context.
		viewCache.item_group_chat_togbtn.setOnClickListener(((ClientGroupChatSetActivity)mcontext).getocl());
		// Position tag refreshed on every bind, because recycled rows move to new positions.
		viewCache.item_group_chat_togbtn.setTag(position);
		return convertView;
	}
	
	private class ViewCache {
		private ImageView item_head;
		private TextView item_name;
		private ToggleButton item_group_chat_togbtn;
	}
}
