/*
 * Supplies the three bundled welcome drawables to a Gallery, mapping a position onto them modulo
 * the array length. For each bound view it calls the host's changePointView with that index, so
 * the context must be a ClientWelcomeActivity. Views are inflated once and get WRAP_CONTENT
 * Gallery layout params.
 */
package com.dranovan.zhxydywx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dranovan.zhxydywx.ClientWelcomeActivity;
import com.dranovan.zhxydywx.R;

import java.util.List;

public class WelcomeImageAdapter extends BaseAdapter{
	private Context context;
	 // 图片ID
    public static Integer[] imgs=new Integer[]{
    	R.drawable.welcome_1,
    	R.drawable.welcome_2,
    	R.drawable.welcome_3
    };
	private WelcomeImageAdapter self;
    private List<String> imageUrls;
    ImageView imageView;
    Uri uri;
    Intent intent;
    private String[] myuri=new String[]{
    		"",
    		"",
    		""
    };
    public WelcomeImageAdapter(Context context) {
		this.context=context;
		self=this;
	}
    @Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position, so position 4 returns welcome_2.
		return imgs[position%imgs.length];
	}

	@Override
	public long getItemId(int position) {
		System.out.println("getItemId position:"+position);
		// A position equal to the array length, 3, maps to id 0; every other position is returned
		// as is.
		return position==imgs.length?0:position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.item_welcome, null);
			Gallery.LayoutParams params=new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			convertView.setTag(imgs);
		}
		imageView = (ImageView)convertView.findViewById(R.id.gallery_image);
		// For example, position 5 gives 5 % 3 = 2, which shows welcome_3 and reports index 2 to
		// the activity.
		final int pos=position%imgs.length;
		imageView.setImageResource(imgs[pos]);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		System.out.println("getView  position:"+position+" pos:"+pos);
		((ClientWelcomeActivity)context).changePointView(pos);
		return convertView;
	}
}
