package com.dranovan.zhxydywxoa.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dranovan.zhxydywxoa.ClientChoicePicShowActivity;
import com.dranovan.zhxydywxoa.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of one folder for the web page's file input. Tapping a picture opens
 * ClientChoicePicShowActivity with its full path ("filepath") to preview and submit it; pictures
 * already in the chosen list show a tick.
 */
public class PictureChoiseAdapter extends BaseAdapter {
	private Context context;
	private List<String> mImgs;
	private String dirPath;
	private List<String> choiseimgs;
	private ImageLoader imageLoader;
	private View.OnClickListener ocl;

	public PictureChoiseAdapter(Context context, List<String> mImgs, String dirPath, List<String> choiseimgs, ImageLoader imageLoader) {
		this.context = context;
		this.mImgs = mImgs;
		this.dirPath = dirPath;
		// A null chosen list becomes an empty one, so getView can call indexOf without a check.
		this.choiseimgs = choiseimgs != null ? choiseimgs : new ArrayList<String>();
		this.imageLoader = imageLoader;
		// Shared by all cells; it starts the preview with the path taken from the tapped image's
		// tag.
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(PictureChoiseAdapter.this.context, ClientChoicePicShowActivity.class);
				in.putExtra("filepath", v.getTag().toString());
				PictureChoiseAdapter.this.context.startActivity(in);
			}
		};
	}

	/**
	 * Swaps the folder and its file names; the caller refreshes with notifyDataSetChanged.
	 */
	public void setdate(List<String> date, String filename) {
		this.mImgs = date;
		this.dirPath = filename;
	}

	@Override
	public int getCount() {
		return mImgs.size();
	}

	@Override
	public Object getItem(int position) {
		return mImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.item_picture_choise, null);
		}
		ImageView iv = (ImageView) rowView.findViewById(R.id.id_item_image);
		ImageView cb = (ImageView) rowView.findViewById(R.id.id_item_select);
		// For example, folder /sdcard/DCIM and name a.jpg give /sdcard/DCIM/a.jpg; a chosen-list
		// entry must match this text exactly for the tick to show.
		String path = dirPath + "/" + mImgs.get(position);
		iv.setTag(path);
		iv.setOnClickListener(ocl);
		// The placeholder is set before the load starts, so a recycled cell does not keep the
		// previous picture while the new one is fetched.
		iv.setImageResource(R.drawable.pictures_no);
		imageLoader.displayImage("file://" + path, iv);
		// indexOf compares with equals, so a path that differs only in case or slashes does not
		// count as chosen.
		if (choiseimgs.indexOf(path) >= 0) {
			cb.setVisibility(View.VISIBLE);
			cb.setImageResource(R.drawable.chk_checked);
		} else {
			// GONE also clears a tick left over in a recycled cell.
			cb.setVisibility(View.GONE);
		}
		return rowView;
	}
}
