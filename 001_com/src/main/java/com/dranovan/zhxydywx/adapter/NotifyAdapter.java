/*
 * Renders notification rows from maps with string keys for a list shown in
 * ClientNotify_ShowActivity. The context must be that activity, because getView casts it to get
 * the click and long-click listeners. Each row shows a time, a body chosen by "sendtype" (text for
 * "1", an image for "2", nothing for others), and a check icon while strStatus is "1". Rows are
 * recycled through ViewCache tags, so getView hides the optional parts on every call before the
 * sendtype branch shows what the row needs. The friend head bitmap is decoded once in the
 * constructor and shared by all rows.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranovan.zhxydywx.ClientNotify_ShowActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyAdapter<T> extends BaseAdapter {
	/**
	 * "0" hides the check icons and "1" shows them. getView does not change their visibility for
	 * any other value.
	 */
	private String strStatus = "0";
	private Context context;
	private ListView listView;
	private List<T> mData;
	private Bitmap imgfriendbitmap;

	public NotifyAdapter(Context context, ArrayList<T> data, byte[] friendimghead) {
		// 列表对象初始化
		this.context = context;
		this.mData = data;
		// With null head bytes the bitmap stays null, and getView leaves the head ImageView's
		// image unchanged.
		if (friendimghead != null) {
			imgfriendbitmap = BitmapFactory.decodeByteArray(friendimghead, 0, friendimghead.length);
		}
	}

	@Override
	public int getCount() {
		return this.mData.size();
	}

	/**
	 * 更新数据
	 * 
	 * @param data
	 */
	public void setData(ArrayList<T> data) {
		// 列表对象初始化
		this.mData = data;
	}

	public void setStatus(String status) {
		this.strStatus = status;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			// 导入布局
			rowView = inflater.inflate(R.layout.item_notify, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		// Keys read outside the try blocks (ItemMsgDateTime, isShow, sendtype, and check when
		// strStatus is "1") must be present, or toString throws NullPointerException.
		HashMap<String, Object> map = (HashMap<String, Object>) mData.get(position);

		// 发送者的聊天信息
		// 时间

		TextView item_txtTime = viewCache.getItem_txtTime();
		item_txtTime.setText(map.get("ItemMsgDateTime").toString());
		LinearLayout item_layout_Time = viewCache.getItem_layout_Time();
		// The time bar is hidden first and shown only when isShow is "1", because a recycled row
		// may still have it visible.
		item_layout_Time.setVisibility(View.GONE);
		if (map.get("isShow").toString().equals("1"))
			item_layout_Time.setVisibility(View.VISIBLE);

		// 对方聊天内容设置
		LinearLayout chart_from_container = viewCache.getChart_from_container();
		chart_from_container.setVisibility(View.VISIBLE);
		// 对方头像
		ImageView imgFriendHead = viewCache.getImgFriendHead();
		// The row position is stored as the tag on each clickable view, so the activity's shared
		// listeners get it from the clicked view.
		imgFriendHead.setTag(position);
		imgFriendHead.setOnClickListener(((ClientNotify_ShowActivity) context).getocl());
		ImageView item_imgmsg = viewCache.getImgMsg();
		// The image, content and title are hidden here on every call, so only the sendtype branch
		// below decides which of them appear.
		item_imgmsg.setVisibility(View.GONE);
		item_imgmsg.setTag(position);
		// 消息内容文本框
		TextView item_txtContent = viewCache.getItem_txtContent();
		item_txtContent.setVisibility(View.GONE);
		LinearLayout item_msg = viewCache.getItem_Msg();
		item_msg.setTag(position);
		item_msg.setOnLongClickListener(((ClientNotify_ShowActivity) context).getolcl());
		item_msg.setOnClickListener(((ClientNotify_ShowActivity) context).getocl());
		// 消息标题
		TextView item_txtTitle = viewCache.getItem_txtTitle();
		item_txtTitle.setVisibility(View.GONE);

		if (imgfriendbitmap != null)
			imgFriendHead.setImageBitmap(imgfriendbitmap);
		chart_from_container.setVisibility(View.VISIBLE);

		// sendtype "1" is a text message. Its content is passed through ExpressionUtil.prase, and
		// its result is shown as a SpannableStringBuilder.
		if (map.get("sendtype").toString().equals("1")) {

			// 提示信息的时间
			TextView item_txtTime1 = viewCache.getItem_txtTime1();
			item_txtContent.setVisibility(View.VISIBLE);
			try {
				item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
				// When ItemID is above 0, the title shows the business type and the content is
				// prefixed with six spaces. Otherwise only the content is shown.
				if (Integer.parseInt(map.get("ItemID").toString()) > 0) {
					item_txtTitle.setVisibility(View.VISIBLE);
					item_txtTitle.setText(map.get("ItemBusinessType").toString() + ":  ");
					SpannableStringBuilder sb = ExpressionUtil.prase(context, item_txtContent,
							"      " + map.get("ItemMsg").toString());
					item_txtContent.setText(sb);
				} else {
					SpannableStringBuilder sb = ExpressionUtil.prase(context, item_txtContent, map.get("ItemMsg")
							.toString());
					item_txtContent.setText(sb);
				}

			} catch (Exception ex) {
				item_txtContent.setText(map.get("ItemMsg").toString());
			}

		} else if (map.get("sendtype").toString().equals("2")) {
			// 提示信息的时间
			TextView item_txtTime1 = viewCache.getItem_txtTime1();
			try {
				item_txtTime1.setText(map.get("ItemMsgShowTime").toString());
				// The image is shown at most 300 wide. For a 600-wide bitmap the ratio is
				// 300/600.0 = 0.5, so it is scaled by 0.5 and the view width is set to 300. For a
				// 200-wide bitmap the ratio is 1.5, so it is shown as is with view width 200. The
				// float cast keeps the division from truncating to 0.
				Bitmap bitmap = ImageUtil.stringtoSmailBitmap((byte[]) map.get("ItemData"));
				float widthRartio = (300 / (float) bitmap.getWidth());// 图片宽度缩放比例
				if (widthRartio < 1) {
					Bitmap smallbmp = ImageUtil.bitmapZoomByPercent(bitmap, widthRartio);
					item_imgmsg.getLayoutParams().width = 300;
					item_imgmsg.setImageBitmap(smallbmp);
				} else {
					item_imgmsg.getLayoutParams().width = bitmap.getWidth();
					item_imgmsg.setImageBitmap(bitmap);
				}
				item_imgmsg.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				item_txtContent.setVisibility(View.VISIBLE);
				item_txtContent.setText("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25");
			}
		} else if (map.get("sendtype").toString().equals("3")) {
			// 类型3不做处理
		}

		// 多选
		ImageView iv_check = viewCache.getIv_check();

		if (strStatus.equals("0")) {
			iv_check.setVisibility(View.GONE);
		}

		// The plain radio image is set first, so a recycled row that was checked goes back to
		// unchecked unless its "check" value is "1".
		if (strStatus.equals("1")) {
			iv_check.setVisibility(View.VISIBLE);
			iv_check.setImageResource(R.drawable.radio);
			if (map.get("check").toString().equals("1")) {
				iv_check.setImageResource(R.drawable.radio_checked);
			}

			iv_check.setTag(position);
			iv_check.setOnLongClickListener(((ClientNotify_ShowActivity) context).getolcl());
		}

		return rowView;
	}

	/**
	 * Finds each view by id on the first call to its getter and keeps it, so a recycled row does
	 * each lookup only once.
	 */
	public final class ViewCache {
		private View baseView;
		private LinearLayout chart_from_container;
		private LinearLayout item_layout_Time;
		private TextView item_txtTitle;
		private TextView item_txtTime1;
		private ImageView imgFriendHead;
		private ProgressBar progressBarLoad;
		private ImageView imgFailed;
		private TextView item_txtTime;
		private TextView item_txtContent;
		private LinearLayout item_msg;
		private ImageView iv_check;
		private ImageView imgmsg;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ProgressBar getProgressBarLoad() {
			if (progressBarLoad == null)
				progressBarLoad = (ProgressBar) baseView.findViewById(R.id.progressBarLoad);
			return progressBarLoad;
		}

		public ImageView getImgFailed() {
			if (imgFailed == null)
				imgFailed = (ImageView) baseView.findViewById(R.id.imgFailed);
			return imgFailed;
		}

		public ImageView getImgFriendHead() {
			if (imgFriendHead == null)
				imgFriendHead = (ImageView) baseView.findViewById(R.id.imgFriendHead);
			return imgFriendHead;
		}

		public TextView getItem_txtTitle() {
			if (item_txtTitle == null)
				item_txtTitle = (TextView) baseView.findViewById(R.id.item_txtTitle);
			return item_txtTitle;
		}

		public TextView getItem_txtTime1() {
			if (item_txtTime1 == null)
				item_txtTime1 = (TextView) baseView.findViewById(R.id.item_txtTime1);
			return item_txtTime1;
		}

		public LinearLayout getChart_from_container() {
			if (chart_from_container == null)
				chart_from_container = (LinearLayout) baseView.findViewById(R.id.chart_from_container);
			return chart_from_container;
		}

		public LinearLayout getItem_layout_Time() {
			if (item_layout_Time == null)
				item_layout_Time = (LinearLayout) baseView.findViewById(R.id.item_layout_Time);
			return item_layout_Time;
		}

		public LinearLayout getItem_Msg() {
			if (item_msg == null)
				item_msg = (LinearLayout) baseView.findViewById(R.id.item_msg);
			return item_msg;
		}

		public TextView getItem_txtContent() {
			if (item_txtContent == null)
				item_txtContent = (TextView) baseView.findViewById(R.id.item_txtContent);
			return item_txtContent;
		}

		public TextView getItem_txtTime() {
			if (item_txtTime == null)
				item_txtTime = (TextView) baseView.findViewById(R.id.item_txtTime);
			return item_txtTime;
		}

		public ImageView getImgMsg() {
			if (imgmsg == null)
				imgmsg = (ImageView) baseView.findViewById(R.id.item_imgview);
			return imgmsg;
		}

		public ImageView getIv_check() {
			if (iv_check == null)
				iv_check = (ImageView) baseView.findViewById(R.id.iv_check);
			return iv_check;
		}

	}
}
