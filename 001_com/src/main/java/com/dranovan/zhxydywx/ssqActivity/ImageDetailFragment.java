/*
 * Shows one remote image as a pager page and reports taps to the pager activity. newInstance
 * stores the address string in the arguments, onCreate reads it back and builds the Universal
 * Image Loader options, and onCreateView inflates the page and wires the tap. onActivityCreated
 * runs after the views exist, splits the address and starts the load. The loader callbacks toggle
 * the progress bar and, when the number after the separator is non-zero, swap in the bitmap
 * returned by ImageUtil.rotateBitmap.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 师生圈图片浏览的一页：地址格式 "url<>角度"，按角度旋转显示，点击切换操作栏
 */
public class ImageDetailFragment extends Fragment {
	/**
	 * Full argument string, possibly with a "<>" suffix. It is null when the fragment has no
	 * arguments, and then nothing is loaded.
	 */
	private String strImageUrl;
	private ImageView image;
	private ProgressBar loading;
	private DisplayImageOptions options;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strImageUrl = getArguments() != null ? getArguments().getString("url") : null;
		// Views are cleared before each load, and results are cached in memory and on disk. Images
		// are decoded as RGB_565 (two bytes per pixel), scaled to the view, with EXIF orientation
		// applied. Callbacks go through a Handler bound to the thread that runs onCreate.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).considerExifParams(true).handler(new Handler()).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.friendcircle_image_detail_fragment, container, false);
		image = (ImageView) v.findViewById(R.id.image);
		loading = (ProgressBar) v.findViewById(R.id.loading);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ImagePagerActivity.caozuohandler != null) {
					// Only what=1 is sent; what a tap does is left to the pager.
					ImagePagerActivity.caozuohandler.sendEmptyMessage(1);
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (strImageUrl == null) {
			return;
		}
		String[] parts = strImageUrl.split("<>");
		final int jiaodu = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
		ImageLoader.getInstance().displayImage(parts[0], image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loading.setVisibility(View.GONE);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loading.setVisibility(View.GONE);
				// The loader has already shown the decoded bitmap at this point. It is replaced
				// only for a non-zero jiaodu, so 0 keeps the loaded image.
				if (loadedImage != null && jiaodu != 0) {
					image.setImageBitmap(ImageUtil.rotateBitmap(loadedImage, jiaodu));
				}
			}
		});
	}
}
