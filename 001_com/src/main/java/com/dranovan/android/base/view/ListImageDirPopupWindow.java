package com.dranovan.android.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import com.dranovan.android.base.util.ImageFloder;

/**
 * 选择图片文件夹的弹出列表。两个应用共用，资源按名称查找：
 * convertView里的列表 id/id_list_dir，每行的布局 layout/list_dir_item，
 * 行内的 id/id_dir_item_image、id/id_dir_item_name、id/id_dir_item_count。
 */
public class ListImageDirPopupWindow extends PopupWindow {

	/** 选中一个文件夹 */
	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private final List<ImageFloder> mDatas;
	private final Context context;
	private OnImageDirSelected mImageDirSelected;

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
		super(convertView, width, height, true);
		this.mDatas = datas;
		this.context = convertView.getContext();
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		ListView listView = (ListView) convertView.findViewById(res("id_list_dir", "id"));
		listView.setAdapter(new DirAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mImageDirSelected != null) {
					mImageDirSelected.selected(mDatas.get(position));
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	private int res(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(res("list_dir_item", "layout"), parent, false);
			}
			ImageFloder item = mDatas.get(position);
			ImageView image = (ImageView) convertView.findViewById(res("id_dir_item_image", "id"));
			TextView name = (TextView) convertView.findViewById(res("id_dir_item_name", "id"));
			TextView count = (TextView) convertView.findViewById(res("id_dir_item_count", "id"));
			name.setText(item.getName());
			count.setText(item.getCount() + "张");
			image.setImageBitmap(thumbnail(item.getFirstImagePath()));
			return convertView;
		}

		private Bitmap thumbnail(String path) {
			if (path == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= 100 && opts.outHeight / (sample * 2) >= 100) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		}
	}
}
