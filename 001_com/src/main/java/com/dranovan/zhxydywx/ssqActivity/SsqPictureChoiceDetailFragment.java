/*
 * Shows one local image file as a page of the picture-choice pager. The path goes through the
 * arguments from newInstance to onCreate, and is loaded in onActivityCreated once the views exist.
 * The page talks to SSqPictureChoicePagerActivity only through its static caozuohandler: what=1 on
 * a tap, what=2 when loading ends.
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

import com.dranovan.zhxydywx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 选择图片预览的一页：显示本地图片，点击切换操作栏
 */
public class SsqPictureChoiceDetailFragment extends Fragment {
	/**
	 * Plain file-system path. It is null when there are no arguments, and then nothing loads.
	 */
	private String strPath;
	private ImageView image;
	private ProgressBar loading;
	private DisplayImageOptions options;

	public static SsqPictureChoiceDetailFragment newInstance(String path) {
		final SsqPictureChoiceDetailFragment f = new SsqPictureChoiceDetailFragment();
		final Bundle args = new Bundle();
		args.putString("path", path);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strPath = getArguments() != null ? getArguments().getString("path") : null;
		// Same settings as the remote viewer except there is no disk cache, since the source is
		// already a local file. Memory cache, RGB_565 decoding and EXIF orientation still apply.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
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
				if (SSqPictureChoicePagerActivity.caozuohandler != null) {
					SSqPictureChoicePagerActivity.caozuohandler.sendEmptyMessage(1);
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (strPath == null) {
			return;
		}
		ImageLoader.getInstance().displayImage("file://" + strPath, image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Failure ends the same way as success, so the pager always gets what=2 for this
				// page.
				done();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				done();
			}
		});
	}

	/**
	 * 加载结束，关闭预览页的等待框
	 */
	private void done() {
		loading.setVisibility(View.GONE);
		// Each page sends its own what=2, so the pager receives one per finished page rather than
		// one in total.
		if (SSqPictureChoicePagerActivity.caozuohandler != null) {
			SSqPictureChoicePagerActivity.caozuohandler.sendEmptyMessage(2);
		}
	}
}
