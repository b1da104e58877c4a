/*
 * Lists MessageApp rows in a ListView, building each row from the item_message_app layout. getView
 * reuses a recycled row through the ViewHolder kept in its tag. It fills the title, summary and
 * time, then asks AsyncImageLoader for the thumbnail. getCount, getItem and addItem all work on
 * the list passed to the constructor, so the caller and the adapter share one backing list.
 * Downloads finish later and reach their row only through the messageid tag set on the ImageView.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.base.ListViewMyClickListener;
import com.dranovan.zhxydywx.adapter.bean.MessageApp;

import java.util.List;

public class MessageAppAdapter extends ArrayAdapter<MessageApp>{
	
	private ListViewMyClickListener mListener;	
	private AsyncImageLoader asyncImageLoader;
	private int resource;
	private ListView listview;  
	private LayoutInflater mInflater;
	private static final String TAG = "MessageAppAdapter";
	private List<MessageApp> items = null;
	
	public MessageAppAdapter(Context context, int textViewResourceId,
			List<MessageApp> objects,ListView listview,ListViewMyClickListener mListener) {
		super(context, textViewResourceId, objects);
        this.resource = textViewResourceId;
        asyncImageLoader = new AsyncImageLoader();  
        this.listview = listview;
        this.items = objects;
        this.mListener = mListener;
        mInflater = LayoutInflater.from(context);
		
	}
	
	/**
	 * The row count follows the shared items list directly, so rows added by addItem are counted
	 * at once.
	 */
	@Override
	public int getCount( ){
		return this.items.size();
	}
	@Override
	public MessageApp getItem(int position) {
		return items.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, not message ids.
		return position;
	}
	
    /**
     * Appends to the shared list without notifying the ListView, so the caller must call
     * notifyDataSetChanged for the new row to appear.
     */
    public void addItem(MessageApp item){
		this.items.add(item);
		}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row view is inflated only when the ListView has none to recycle, and its child
		// views are looked up once and stored in the tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_message_app, null);
			holder = new ViewHolder();
			
			holder.imgThumbnail = (ImageView)convertView.findViewById(R.id.imgThumbnail);
			holder.txtTitle =  (TextView)convertView.findViewById(R.id.txtTitle);
			holder.txtSummary = (TextView)convertView.findViewById(R.id.txtSummary);
			holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
			holder.layout_ListItem = (LinearLayout)convertView.findViewById(R.id.layout_ListItem);
			convertView.setTag(holder);

 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try{

			MessageApp message = getItem(position);
			
			String messageid = message.getMessageid();
			String title = message.getTitle();
			String summary = message.getSummary();
			String time = message.getTime();
			message.getType();
			String thumbnail = message.getThumbnail();
	
			// Title and summary go through AndroidUtil.ShowStr with 13 and 28 as the second
			// argument, while the time is shown as given.
			holder.txtTitle.setText(AndroidUtil.ShowStr(title,13));
			holder.txtSummary.setText(AndroidUtil.ShowStr(summary,28));
			holder.txtTime.setText(time);
			// Recycled views are retagged on every bind, so a download begun for an earlier
			// message no longer finds this ImageView by its old id and cannot put its image on the
			// wrong row.
			holder.imgThumbnail.setTag(messageid);
			
			// A thumbnail already loaded is set at once. Otherwise the background download finds
			// the row again by the messageid tag. A null thumbnail throws and is caught above.
			if(!thumbnail.equals("")){				
				holder.imgThumbnail.setImageBitmap(asyncImageLoader.loadDrawable(thumbnail, messageid,
						new AsyncImageLoader.ImageUrlCallback() {
							// The callback gets the id back and searches the ListView instead of
							// keeping the holder, because by then the holder may belong to another
							// position; if no visible view carries the id, the image is dropped.
							public void imageLoaded(Bitmap image, String imageUrl, String id) {
								View thumb = listview.findViewWithTag(id);
								if (thumb != null) {
									((ImageView) thumb).setImageBitmap(image);
								}
							}
						}));
			}else{
				holder.imgThumbnail.setImageResource(R.drawable.lt_head);
			}
			
		}catch(Exception e){
			// A failure while binding is only logged, and the row is still returned with whatever
			// the recycled view showed in the fields not yet set.
			e.printStackTrace();
		}
	 	return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row, not on every scroll.
	 */
	class ViewHolder{		
		public ImageView imgThumbnail;
		public TextView txtTitle;
		public TextView txtSummary;
		public TextView txtTime;
		public LinearLayout layout_ListItem;				
	}

	

}
