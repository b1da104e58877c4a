/*
 * Binds contact rows for a ListView. Each row layout holds several sections: a contact head and
 * name, a relationship-filter radio bar, a search bar, a class selector and a group header.
 * getView shows the section matching the row. Special userIDs "A", "B", "C", "E" and "F" mark
 * fixed entries, and every other ID is an ordinary contact or class. Head images load through the
 * Universal Image Loader singleton with options built once in the constructor. The notice
 * counters, the group-start index map, the current relationship and the class code are held on the
 * adapter and read on every getView.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.base.ListViewOPTag;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> {
	private Context context;
	/**
	 * Layout inflated for new rows; its root must be a LinearLayout because getView casts it.
	 */
	private int resource;// 列表项布局文件id
	private List<Contact> list = null;
	private ListView listview;
	private HashMap mapindex;
	private ListViewMyClickListener mListener;// 按钮监听事件
	private int noticecount_newfirend = 0;
	private int noticecount_ssq = 0;
	/**
	 * Selected relationship value; getView checks the radio button that matches it in the filter
	 * row.
	 */
	private String relationshop = "0";
	/**
	 * Together with getCount(), decides whether the last row shows the empty or loading hint.
	 */
	private int loadcount = 3;
	private int loadtype = 0;// 加载方式
	private String userType;
	private String myuserid; // 我的id
	private String classcode;//当前选择的班级id值

	/**
	 * Read once in the constructor; the value 1 switches every icon to the alternate set and
	 * rounds the head images.
	 */
	private int skinid;
	private DisplayImageOptions options;// 配置图片加载及显示选项

	public ContactAdapter(Context _context, int _resource,
			List<Contact> _objects, ListView _listview,
			ListViewMyClickListener _mListener, String _relationshop,
			HashMap _mapindex, String _userType, int _loadcount,
			int _loadtype, String _myuserid,String _classcode) {
		super(_context, _resource, _objects);
		resource = _resource;
		context = _context;
		listview = _listview;
		list = _objects;
		mListener = _mListener;
		relationshop = _relationshop;
		mapindex = _mapindex;
		userType = _userType;
		loadcount = _loadcount;
		loadtype = _loadtype;
		myuserid = _myuserid;
		classcode = _classcode;

		// Heads are cached in memory and on disk, scaled exactly, and decoded as RGB_565 (2 bytes
		// per pixel, no alpha). The Handler binds callbacks to the constructing thread, which must
		// therefore have a Looper.
		options = new DisplayImageOptions.Builder()// 创建配置过得DisplayImageOption对象
				.resetViewBeforeLoading(true)
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true)
				.handler(new Handler()).build();
		DcAndroidContext app = (DcAndroidContext) context.getApplicationContext();
		// The "skinid" parameter must be an Integer; a null here fails on unboxing.
		skinid = (Integer) app.getParam("skinid");
		if (skinid==1) {
			imgmaphead1 = ImageUtil.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
					R.drawable.lt_head));
		}
	}

	/**
	 * Round default head shared by all rows. It is decoded only when skinid is 1 and is read only
	 * under that same condition, so it stays null for other skins.
	 */
	Bitmap imgmaphead1 = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = getItem(position);
		String headUrl = contact.getHeadUrl();// 头像图片路径
		final String userID = contact.getUserID();// 用户id
		String contactName = contact.getName();// 姓名
		final int sortnum = contact.getSortNum();// 排序号
		final String groupKey = contact.getGroupKey();// 分组键

		LinearLayout layout;// 布局View
		if (convertView == null) {
			// 将布局文件填充成View，即LinearLayout
			layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					resource, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		// Rows are recycled, so every section's visibility, the notice badge, the header and the
		// hint are reset on each call before the branch for this row sets its own state.
		final ImageView iv_head = (ImageView) layout.findViewById(R.id.iv_head);
		TextView tv_name  = (TextView) layout.findViewById(R.id.tv_name);
		LinearLayout llyt_sort_key = (LinearLayout) layout
				.findViewById(R.id.llyt_sort_key);
		LinearLayout llyt_line = (LinearLayout) layout
				.findViewById(R.id.llyt_line);
		RelativeLayout rlyt_notice = (RelativeLayout) layout
				.findViewById(R.id.rlyt_notice);
		TextView tv_notice = (TextView) layout.findViewById(R.id.tv_notice);
		TextView tv_sort_key = (TextView) layout.findViewById(R.id.tv_sort_key);
		LinearLayout llyt_contact = (LinearLayout) layout
				.findViewById(R.id.llyt_contact);
		llyt_contact.setVisibility(View.VISIBLE);
		LinearLayout llyt_seltype = (LinearLayout) layout
				.findViewById(R.id.llyt_seltype);
		llyt_seltype.setVisibility(View.GONE);
		LinearLayout llyt_search = (LinearLayout) layout
				.findViewById(R.id.llyt_search);
		llyt_search.setVisibility(View.GONE);
		RelativeLayout rlyt_class = (RelativeLayout) layout
				.findViewById(R.id.rlyt_class);
		rlyt_class.setVisibility(View.GONE);

		// Passes the name with a limit of 8. Class rows use 12 for their name.
		tv_name.setText(AndroidUtil.ShowStr(contactName, 8));
		// 清掉红点重来设置
		rlyt_notice.setVisibility(View.GONE);
		// For ordinary contacts this tag is overwritten with the head URL before any load starts.
		iv_head.setTag(userID);// 将用户id设置为当前ImageView的tag

		ImageView iv_defhead = (ImageView) layout.findViewById(R.id.iv_defhead);
		iv_defhead.setVisibility(View.VISIBLE);
		// The default head is shown first and is replaced by the loaded head only when a URL
		// exists.
		iv_head.setVisibility(View.GONE);

		if (userID.equals("A")) {// API给A说明是此用户的私信圈
			if (skinid==1) {
				iv_defhead.setImageResource(R.drawable.contact_icon_circle);
			}else {
				iv_defhead.setImageResource(R.drawable.icon_ssq);
			}
			// 设置通知条目
			if (noticecount_ssq > 0) {
				rlyt_notice.setVisibility(View.VISIBLE);
				tv_notice.setText(noticecount_ssq + "");
			}
		} else if (userID.equals("B")) {// API给B说明是此用户的新的朋友
			if (skinid==1) {
				iv_defhead.setImageResource(R.drawable.contact_icon_newfriend);
			}else {
				iv_defhead.setImageResource(R.drawable.icon_xpy);
			}
			// 设置通知条目
			if (noticecount_newfirend > 0) {
				rlyt_notice.setVisibility(View.VISIBLE);
				tv_notice.setText(noticecount_newfirend + "");
			}
		} else if (userID.equals("C")) {// API给C说明是此用户的群聊天
			if (skinid==1) {
				iv_defhead.setImageResource(R.drawable.contact_icon_groupchat);
			}else {
				iv_defhead.setImageResource(R.drawable.icon_qun);
			}
		} else if (userID.equals("E")) {// API给E说明是关系筛选条
			// Both sections stay hidden for user types outside "5", "1", "2" and "-2", so those
			// types see only the header or divider for this row.
			llyt_seltype.setVisibility(View.GONE);
			llyt_contact.setVisibility(View.GONE);
			if (userType.equals("5") || userType.equals("1")
					|| userType.equals("2") || userType.equals("-2")) {
				llyt_seltype.setVisibility(View.VISIBLE);
				llyt_contact.setVisibility(View.GONE);

				RadioButton rdobtn_tab_Relationshop0 = (RadioButton) layout
						.findViewById(R.id.rdobtn_tab_Relationshop0);
				RadioButton rdobtn_tab_Relationshop1 = (RadioButton) layout
						.findViewById(R.id.rdobtn_tab_Relationshop1);
				RadioButton rdobtn_tab_Relationshop2 = (RadioButton) layout
						.findViewById(R.id.rdobtn_tab_Relationshop2);
				RadioButton rdobtn_tab_Relationshop3 = (RadioButton) layout
						.findViewById(R.id.rdobtn_tab_Relationshop3);

				// 根据当前关系选中对应的选项
				if (relationshop.equals("0")) {
					rdobtn_tab_Relationshop0.setChecked(true);
				}
				if (relationshop.equals("1")) {
					rdobtn_tab_Relationshop1.setChecked(true);
				}
				if (relationshop.equals("3")) {
					rdobtn_tab_Relationshop2.setChecked(true);
				}
				if (relationshop.equals("2")) {
					rdobtn_tab_Relationshop3.setChecked(true);
				}
				if (relationshop.equals("4")) {
					rdobtn_tab_Relationshop2.setChecked(true);
				}

				// Each button reports through the shared listener with a tag holding the row
				// position and the value it selects.
				rdobtn_tab_Relationshop0.setOnClickListener(mListener);
				rdobtn_tab_Relationshop0.setTag(new ListViewOPTag(position,
						"0"));

				rdobtn_tab_Relationshop1.setOnClickListener(mListener);
				rdobtn_tab_Relationshop1.setTag(new ListViewOPTag(position,
						"1"));

				// For type "1", button 2 is hidden even though it carries value "3", and button 3
				// sends "2".
				if (userType.equals("1")) {
					rdobtn_tab_Relationshop1.setText(R.string.contact_relationshop1);
					rdobtn_tab_Relationshop2.setText(R.string.contact_relationshop2);

					rdobtn_tab_Relationshop2.setOnClickListener(mListener);
					rdobtn_tab_Relationshop2.setTag(new ListViewOPTag(position,
							"3"));

					rdobtn_tab_Relationshop3.setOnClickListener(mListener);
					rdobtn_tab_Relationshop3.setTag(new ListViewOPTag(position,
							"2"));

					rdobtn_tab_Relationshop2.setVisibility(View.GONE);
				}

				// For type "5", button 2 sends "2" and is checked for that value, and button 3 is
				// hidden.
				if (userType.equals("5")) {
					rdobtn_tab_Relationshop1.setText(R.string.contact_relationshop3);
					rdobtn_tab_Relationshop2.setText(R.string.contact_relationshop6);

					rdobtn_tab_Relationshop2.setOnClickListener(mListener);
					rdobtn_tab_Relationshop2.setTag(new ListViewOPTag(position,
							"2"));

					rdobtn_tab_Relationshop3.setVisibility(View.GONE);

					if (relationshop.equals("2")) {
						rdobtn_tab_Relationshop2.setChecked(true);
					}
				}

				// For type "2", button 2 is made visible again, since a recycled row may have
				// hidden it, and sends "4".
				if (userType.equals("2")) {
					rdobtn_tab_Relationshop1.setText(R.string.contact_relationshop5);
					rdobtn_tab_Relationshop2.setVisibility(View.VISIBLE);
					rdobtn_tab_Relationshop2.setText(R.string.contact_relationshop6);
					rdobtn_tab_Relationshop2.setOnClickListener(mListener);
					rdobtn_tab_Relationshop2.setTag(new ListViewOPTag(position,
							"4"));
					rdobtn_tab_Relationshop3.setVisibility(View.GONE);
				}

				// For type "-2", only the first button remains, and it is always checked.
				if (userType.equals("-2")) {
					rdobtn_tab_Relationshop0.setChecked(true);

					rdobtn_tab_Relationshop1.setVisibility(View.GONE);
					rdobtn_tab_Relationshop2.setVisibility(View.GONE);
					rdobtn_tab_Relationshop3.setVisibility(View.GONE);
				}

			}

		} else if (userID.equals("F")) {// API给F说明是此用户的搜索条
			llyt_seltype.setVisibility(View.GONE);
			llyt_contact.setVisibility(View.GONE);
			llyt_search.setVisibility(View.VISIBLE);
		} else {
			// A contact whose relationship is "4" is drawn as a class entry. The icon shows
			// sel_close when its class code equals the current classcode and sel_open otherwise.
			// Both classcode and the contact's class code must be non-null.
			if (contact.getRelationshop().equals("4")) {
				llyt_contact.setVisibility(View.GONE);
				rlyt_class.setVisibility(View.VISIBLE);
				TextView tv_classname = (TextView) layout.findViewById(R.id.tv_classname);
				tv_classname.setText(AndroidUtil.ShowStr(contactName, 12));				

				ImageView iv_select = (ImageView) layout.findViewById(R.id.iv_select);
				iv_select.setImageResource(R.drawable.sel_open);
				if (classcode.equals(contact.getClasscode().toString())) {
					iv_select.setImageResource(R.drawable.sel_close);
				}				
			} else {
				if (skinid==1) {
					iv_defhead.setImageBitmap(imgmaphead1);
				}else {
					iv_defhead.setImageResource(R.drawable.lt_head);
				}

				iv_head.setTag(headUrl);// 将图片的url设置为当前ImageView的tag
				// headUrl must be non-null. An empty URL keeps the default head visible and starts
				// no load.
				if (!headUrl.equals("")) {
					iv_defhead.setVisibility(View.GONE);
					iv_head.setVisibility(View.VISIBLE);
					// loadImage does not bind the view, so the listener writes to the captured
					// iv_head itself.
					ImageLoader.getInstance().loadImage(headUrl, options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									// While the download runs, the recycled view shows the default
									// head instead of the previous row's image.
									if (skinid==1) {
										iv_head.setImageBitmap(imgmaphead1);
									}else {
										iv_head.setImageResource(R.drawable.lt_head);
									}
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									// The tag check drops results for a view that has since been
									// rebound to another URL. For example, if a row starts loading
									// URL u1 and is reused for u2, the tag becomes u2 and the late
									// u1 bitmap is ignored.
									if (arg2 != null && arg0.equals(iv_head.getTag())) {
										if (skinid==1) {
											iv_head.setImageBitmap(ImageUtil
													.toRoundBitmap(arg2));
										}else {
											iv_head.setImageBitmap(arg2);
										}
									}
								}

								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}
							});
				}
			}
		}
		// Applied after the branches, so it replaces the head image for any row with sort number
		// -2.
		if (sortnum == -2) {
			iv_head.setImageResource(R.drawable.icon_bj);
		}

		// 判断是否显示分组标题
		int newsection = 0;
		// mapindex maps each group key to the position of that group's first row. When a key is
		// missing, newsection stays 0, so only row 0 would get the header.
		Object sectionObjcet = mapindex.get(groupKey);
		if (sectionObjcet != null) {
			newsection = Integer.parseInt(sectionObjcet.toString());// 该分组第一项的位置
		}
		if (position == newsection) {
			tv_sort_key.setText(groupKey);
			llyt_sort_key.setVisibility(View.VISIBLE);
			llyt_line.setVisibility(View.GONE);// 必须要设置，否则存在错乱
			// The "↑" group never shows a header text, whether or not this row starts the group.
			if (groupKey.equals("↑")) {
				llyt_sort_key.setVisibility(View.GONE);
			}
		} else {
			llyt_sort_key.setVisibility(View.GONE);
			llyt_line.setVisibility(View.VISIBLE);
			if (groupKey.equals("↑")) {
				llyt_sort_key.setVisibility(View.GONE);
			}
		}

		// 重设置
		ProgressBar pbar_run = (ProgressBar) layout
				.findViewById(R.id.pbar_run);
		pbar_run.setVisibility(View.GONE);

		TextView tv_ts = (TextView) layout.findViewById(R.id.tv_ts);
		tv_ts.setVisibility(View.GONE);

		// The hint appears only on the last row and only when the item count equals loadcount. For
		// example, with loadcount 3 and 3 items it shows on position 2. loadtype 1 shows the empty
		// message, and loadtype 0 shows a spinner with the loading message.
		if (loadcount == getCount() && position == loadcount - 1) {
			tv_ts.setText("");
			if (loadtype == 1) {
				tv_ts.setVisibility(View.VISIBLE);
				tv_ts.setText("无联系人");
			}
			if (loadtype == 0) {
				pbar_run.setVisibility(View.VISIBLE);
				tv_ts.setVisibility(View.VISIBLE);
				tv_ts.setText(" 正在加载中，首次使用加载时间较长，麻烦耐心等待");
			}
		}
		return layout;
	}

	/**
	 * The counters only store values. getView reads them, so a new badge count appears once the
	 * rows are redrawn.
	 */
	public int getNoticecount_newfirend() {
		return noticecount_newfirend;
	}

	public void setNoticecount_newfirend(int noticecount_newfirend) {
		this.noticecount_newfirend = noticecount_newfirend;
	}

	public int getNoticecount_ssq() {
		return noticecount_ssq;
	}

	public void setNoticecount_ssq(int noticecount_ssq) {
		this.noticecount_ssq = noticecount_ssq;
	}
}
