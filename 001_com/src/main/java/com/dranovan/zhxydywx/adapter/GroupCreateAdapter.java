/*
 * Renders a sectioned contact list with a checkbox on each row and tracks which contacts are
 * ticked. getView fills a row from a Contact, loads its round head image through Universal Image
 * Loader, shows a letter header only on the first row of each group key, and restores the checkbox
 * from the choise list. The shared occl listener updates choise whenever a box changes and posts
 * message 0 to ClientGroupCreateActivity.mhandler. Callers read the selection with getchoise or
 * getchoisesize. setIndexer must be called before any row whose group key is missing from mapindex
 * is drawn.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.dranovan.zhxydywx.groupActivity.ClientGroupCreateActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupCreateAdapter extends ArrayAdapter<Contact> 
{
	private List<Contact> list = null;
	private CompoundButton.OnCheckedChangeListener occl;
	/**
	 * Contacts currently ticked, kept across row recycling so getView can restore each checkbox;
	 * holds each contact at most once.
	 */
	private List<Contact> choise = null;
	/**
	 * Maps a group key to the list position of that group's first row; the value is read with
	 * toString and Integer.parseInt.
	 */
	private HashMap mapindex;
	private ListView listview;
	/**
	 * Fallback for group keys missing from mapindex; stays null until setIndexer is called.
	 */
	private SectionIndexer mIndexer;
	private int resource;
	//缓存文件读取
	private AsyncImageLoader asyncImageLoader;
	//内存缓存
	private DisplayImageOptions options;
	
	private int noticecount_newfirend = 0;//新朋友通知究竟有多少新通知
	private int noticecount_ssq = 0 ;//所属群通知究竟有多少新通知
	private int loadcount = 3 ;
	private int loadtype =0;
	
	public GroupCreateAdapter(Context context, int textViewResourceId,List<Contact> objects,ListView listview,HashMap mapindex,int loadcount,int loadtype) 
	{
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		asyncImageLoader = new AsyncImageLoader();
		this.listview = listview;
		list = objects;
		this.mapindex = mapindex;
		this.loadcount=loadcount;
		this.loadtype=loadtype;

		choise = new ArrayList<Contact>();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.delayBeforeLoading(0)// 下载前的延迟时间
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)// 设置图片的缩放方式
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())// 直接显示图片
				.considerExifParams(true)
				.handler(new Handler())
				.build();

		// One listener is shared by every row's checkbox and finds the row's contact through the
		// checkbox tag, so getView must set the tag before the box fires. The indexOf checks keep
		// choise free of duplicates and make repeated events harmless, while every event, even one
		// that changes nothing, still posts message 0.
		occl = new CompoundButton.OnCheckedChangeListener() 
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(buttonView.isChecked())
				{
					if(choise.indexOf(((Contact)buttonView.getTag()))<0)
					{
						choise.add(((Contact)buttonView.getTag()));
					}
				}else{
					if(choise.indexOf(((Contact)buttonView.getTag()))>=0)
					{
						choise.remove(((Contact)buttonView.getTag()));
					}
				}
				ClientGroupCreateActivity.mhandler.sendEmptyMessage(0);
			}

		};
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		String head = "";
		final String name;
		String groupkey;
		Contact cont = getItem(position);
		head = cont.getHeadUrl();
		cont.getUserID();
		name= cont.getName();
		groupkey=cont.getGroupKey();
		final ImageView txticon;
		final ImageView head_icon;
		LinearLayout ll;
		
		if (convertView == null) 
		{
			LayoutInflater vi = LayoutInflater.from(this.getContext());
			ll = (LinearLayout) vi.inflate(resource,null);
		} else {
			ll = (LinearLayout) convertView;
		}

		txticon = (ImageView) ll.findViewById(R.id.icon);
		TextView txtname = (TextView) ll.findViewById(R.id.name);
		LinearLayout sort_key_layout =(LinearLayout)ll.findViewById(R.id.sort_key_layout);
		LinearLayout line_layout = (LinearLayout)ll.findViewById(R.id.line_layout);
		final TextView sort_key = (TextView)ll.findViewById(R.id.sort_key);
		
		txtname.setText(AndroidUtil.ShowStr(name, 8));
		head_icon = (ImageView) ll.findViewById(R.id.icon1);//默认头像
		head_icon.setVisibility(View.VISIBLE);
		txticon.setVisibility(View.GONE);
		txticon.setImageResource(R.drawable.lt_head);
		// The URL tag lets the load callback tell whether this view still belongs to the same
		// contact after the row is recycled.
		txticon.setTag(head);
		
		// An empty head URL keeps the default icon1 image visible; otherwise icon shows the loaded
		// bitmap, rounded.
		if (!head.equals(""))
		{
			head_icon.setVisibility(View.GONE);
			txticon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(head, options, new ImageLoadingListener() 
			{
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View arg1,
						Bitmap loadedimage) {
					// Skips the bitmap when the view has since been reused for another contact,
					// whose URL is now in the tag.
					if (loadedimage != null && imageUri.equals(txticon.getTag()))
					{
						
						txticon.setImageBitmap(ImageUtil.toRoundBitmap(loadedimage));
					}
					
				
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				
					
				}

				@Override
				public void onLoadingStarted(String imageUri, View arg1) {
					txticon.setImageResource(R.drawable.lt_head);
					
				}
	    	});
	    }
		
		
	// 判断当前项是否为分组的第一项
	Object sel = mapindex.get(groupkey);
	int section;
	if (sel != null) 
	{
		section = Integer.parseInt(sel.toString());
	} 
	else 
	{
		// Positions past the end are clamped to the last item before the indexer is queried, and
		// the clamped position is also the one compared below.
		if (position >= list.size()) {
			position = list.size() - 1;
		}
		section = mIndexer.getSectionForPosition(position);
		section = mIndexer.getPositionForSection(section);
	}
	// Example: if mapindex maps "B" to 5, the row at position 5 shows the header "B" and hides the
	// divider line, while row 6 in the same group hides the header and shows the line. The "↑"
	// group never shows a header.
	if (position == section) 
	{
		sort_key.setText(groupkey);//首字母
		sort_key_layout.setVisibility(View.VISIBLE);//首字母的整个布局
		line_layout.setVisibility(View.GONE);
		if (groupkey.equals("↑")) 
		{
			sort_key_layout.setVisibility(View.GONE);//↑分组不显示首字母
		}
	} 
	else 
	{
		sort_key_layout.setVisibility(View.GONE);//首字母隐藏
		line_layout.setVisibility(View.VISIBLE);
		if (groupkey.equals("↑")) 
		{
			sort_key_layout.setVisibility(View.GONE);//↑分组不显示首字母
		}
	}

	LinearLayout name_layout = (LinearLayout)ll.findViewById(R.id.name_layout);
	name_layout.setVisibility(View.VISIBLE);
	//checkbox
	final CheckBox cb = (CheckBox)ll.findViewById(R.id.item_creategroup_cb);
	// Tag and listener are set before setChecked because setChecked fires occl on a recycled box;
	// with the tag already pointing at cont, that callback sees the right contact and leaves
	// choise as it was.
	cb.setTag(cont);
	cb.setOnCheckedChangeListener(occl);
	if(choise.indexOf(cont)>=0)
	{
			cb.setChecked(true);

	}else
	{
		cb.setChecked(false);
	}
	
	TextView txtts = (TextView) ll.findViewById(R.id.txtts);
	txtts.setVisibility(View.GONE);
			
	
		return ll;
	}
	
	public int getchoisesize()
	{
		return choise.size();
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it also change which boxes getView
	 * ticks.
	 */
	public List<Contact> getchoise()
	{
		return choise;
	}
	public void setIndexer(SectionIndexer indexer) {
		this.mIndexer = indexer;
	}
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
