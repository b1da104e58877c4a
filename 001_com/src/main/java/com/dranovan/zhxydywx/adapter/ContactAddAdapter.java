/*
 * Binds rows of a friend-request list. Each ContactAdd's type chooses a row form: a group divider,
 * an outgoing "request" row with an add button, or an incoming "response" row with accept and
 * reject buttons. Its relation status hides those buttons and adds a suffix to the name. All three
 * buttons feed one shared click listener, and a ListViewOPTag tells the listener the row and the
 * action. Heads load through AsyncImageLoader, and the loaded bitmap is delivered to the view
 * found by its userID tag.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.adapter.bean.ContactAdd;

import java.util.List;

/**
 * The list is held by reference. setData and setdate only replace it, so the caller must refresh
 * the ListView after calling either one.
 */
public class ContactAddAdapter<T> extends BaseAdapter {

	private static final String TAG = "ContactAddAdapter";

	private int resource;// 列表项布局文件id
	private Context context;
	private List<ContactAdd> list = null;
	private LayoutInflater mInflater;// 加载布局到此适配器中
	private AsyncImageLoader asyncImageLoader;

	/**
	 * listview的item中按钮的监听事件
	 */
	private ListViewMyClickListener mListener;

	public ContactAddAdapter(Context _context, int _resource,
			List<ContactAdd> _list, ListViewMyClickListener _listener) {
		resource = _resource;
		asyncImageLoader = new AsyncImageLoader();
		context = _context;
		list = _list;

		mInflater = LayoutInflater.from(context);
		mListener = _listener;
	}

	
	/**
	 * 设置新数据
	 * */
	public void setData(List<ContactAdd> objects) {
		list= objects;
	}
	@Override
	public int getCount() {

		// The list must be non-null. Its size is the row count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setdate(List<ContactAdd> objects) {
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_add_item, null);

			holder = new ViewHolder();
			holder.btnTJ = (Button) convertView.findViewById(R.id.btnTJ);
			holder.btnTY = (Button) convertView.findViewById(R.id.btnTY);
			holder.btnJJ = (Button) convertView.findViewById(R.id.btnJJ);
			holder.head = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sign = (TextView) convertView.findViewById(R.id.sign);
			holder.layout_ListItem = (LinearLayout) convertView
					.findViewById(R.id.layout_ListItem);
			holder.layout_GroupLine = (LinearLayout) convertView
					.findViewById(R.id.layout_GroupLine);

			// The holder is cached in the view's tag, so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed, and the row is returned in whatever state it
		// reached.
		try {
			int	postion_new =position;
			// A position past the end falls back to the last item. For example, with size 3,
			// position 5 binds item 2. On an empty list the index becomes -1, and list.get throws
			// into the catch.
			if(postion_new>=list.size()){
				postion_new=list.size()-1;
			}	
			
			ContactAdd contact = list.get(postion_new);
			String headUrl = contact.getHeadUrl();// 头像图片路径
			String userID = contact.getUserID();// 用户id
			String contactName = contact.getName();// 姓名
			String Sign = contact.getSign();
			String Type = contact.getType();
			String authInfo = contact.getAuthInfo();
			String relationStatus = contact.getRelationStatus();
			holder.name.setText(AndroidUtil.ShowStr(contactName, 11));
			// The type values "line", "request" and "response" each choose a form. Any other value
			// only hides the three buttons and leaves the row's layouts as the recycled view had
			// them.
			if(Type.equals("line")){
				holder.layout_GroupLine.setVisibility(View.VISIBLE);
				holder.layout_ListItem.setVisibility(View.GONE);
			}else if(Type.equals("request")){
				holder.layout_GroupLine.setVisibility(View.GONE);
				holder.layout_ListItem.setVisibility(View.VISIBLE);
				holder.btnTY.setVisibility(View.GONE);
				holder.btnJJ.setVisibility(View.GONE);
				holder.btnTJ.setVisibility(View.VISIBLE);
				holder.sign.setText(AndroidUtil.ShowStr(Sign, 12));
				// A matching status hides the add button and replaces the name with the full name
				// plus a status suffix. The full name is not passed through ShowStr.
				if(relationStatus.equals("1")){//请求中
					holder.btnTJ.setVisibility(View.GONE);
					holder.name.setText(contactName+"(已请求)");
				}
				if(relationStatus.equals("4")){//好友
					holder.btnTJ.setVisibility(View.GONE);
					holder.name.setText(contactName+"(我的好友)");
				}
				if(relationStatus.equals("5")){//自己
					holder.btnTJ.setVisibility(View.GONE);
					holder.name.setText(contactName+"(我)");
				}
			}else if(Type.equals("response")){
				holder.layout_GroupLine.setVisibility(View.GONE);
				holder.layout_ListItem.setVisibility(View.VISIBLE);
				holder.btnTY.setVisibility(View.VISIBLE);
				holder.btnJJ.setVisibility(View.VISIBLE);
				holder.btnTJ.setVisibility(View.GONE);
				holder.sign.setText(AndroidUtil.ShowStr(authInfo, 12));
				if(relationStatus.equals("2")){//接受
					holder.btnTY.setVisibility(View.GONE);
					holder.btnJJ.setVisibility(View.GONE);
					holder.name.setText(contactName+"(已接受)");
				}
				if(relationStatus.equals("3")){//拒绝
					holder.btnTY.setVisibility(View.GONE);
					holder.btnJJ.setVisibility(View.GONE);
					holder.name.setText(contactName+"(已拒绝)");
				}
			}else{
				holder.btnTY.setVisibility(View.GONE);
				holder.btnJJ.setVisibility(View.GONE);
				holder.btnTJ.setVisibility(View.GONE);
			}
			// 按钮事件
			holder.btnTY.setOnClickListener(mListener);
			// Listeners are set even on hidden buttons. The tag's code ("ty", "jj" or "tj")
			// together with the clamped position tells the shared listener which action ran on
			// which item.
			holder.btnTY.setTag(new ListViewOPTag(postion_new, "ty"));

			holder.btnJJ.setOnClickListener(mListener);
			holder.btnJJ.setTag(new ListViewOPTag(postion_new, "jj"));

			holder.btnTJ.setOnClickListener(mListener);
			holder.btnTJ.setTag(new ListViewOPTag(postion_new, "tj"));

			// The callback finds its target by this tag. If two visible rows share a userID,
			// findViewWithTag returns only the first match.
			holder.head.setTag(userID);
			if (!headUrl.equals("")) {
				// A head already loaded is set at once. Otherwise the row shows none until the
				// background download finds its head again by the userID tag.
				holder.head.setImageBitmap(asyncImageLoader.loadDrawable(headUrl, userID,
						new AsyncImageLoader.ImageUrlCallback() {
							public void imageLoaded(Bitmap image, String imageUrl, String id) {
								// A null result means no visible view still carries this userID,
								// so the image is not shown anywhere.
								View head = parent.findViewWithTag(id);
								if (head != null) {
									((ImageView) head).setImageBitmap(image);
								}
							}
						}));
			}
			else{
				holder.head.setImageResource(R.drawable.lt_head);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the row's child views: three action buttons, the head, the name and sign texts, and
	 * the item and divider layouts that getView toggles.
	 */
	class ViewHolder {
		Button btnTJ;// 添加
		Button btnTY;
		Button btnJJ;
		ImageView head;
		TextView name;
		TextView sign;
		LinearLayout layout_ListItem;
		LinearLayout layout_GroupLine;
	}
}
