/*
 * Shows one local image full-screen inside the picture-choice pager, with pinch zoom and a spinner
 * while it loads. The newInstance factory puts the prefixed path into the arguments, and onCreate
 * reads it back and builds the loader options. onCreateView creates the image view and its
 * PhotoViewAttacher. onActivityCreated then starts the asynchronous load, and its listener
 * callbacks toggle the progress bar and refresh the attacher. A tap on the photo is forwarded as
 * message 1 to PictureChoicePagerActivity's static caozuohandler, which shows or hides that
 * screen's toolbars.
 */
package com.dranovan.zhxydywxoa.photos;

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

import com.dranovan.zhxydywxoa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This fragment will populate the children of the ViewPager from {@link PictureChoicePagerActivity}.
 */
public class PictureChoiceDetailFragment extends Fragment{
	private String mImageUrl;	
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;
	private DisplayImageOptions options;
	private ProgressBar progressBar;

	public static PictureChoiceDetailFragment newInstance(String imageUrl) {
		PictureChoiceDetailFragment f;
		try {
			f = new PictureChoiceDetailFragment();
			final Bundle args = new Bundle();
			// The path gets a "file:/" prefix so it reaches the image loader as a file URI; the
			// key "url" must match the one read in onCreate.
			args.putString("url", "file:/"+imageUrl);
			f.setArguments(args);
		} catch (Exception e) {
			// If construction fails, null is returned, and the pager adapter passes that straight
			// back as its item.
			f = null;
		}

		return f;
	}
	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public PictureChoiceDetailFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no arguments the URL stays null, and displayImage is then called with a null URI.
		mImageUrl = getArguments() != null ?  getArguments().getString("url") : null;

		// Nothing is cached in memory or on disc, so each page reloads its file when its fragment
		// is rebuilt. RGB_565 uses 2 bytes per pixel instead of 4, and EXIF orientation is applied
		// when decoding. The Handler is created here on the main thread, so loader callbacks are
		// delivered there.
		options = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)
					.delayBeforeLoading(10)
					.cacheInMemory(false)
					.cacheOnDisc(false)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer())
					.considerExifParams(true)
					.handler(new Handler())
					.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_photos_choice, container, false);		
		mImageView = (ImageView) v.findViewById(R.id.iv_photo);
		// The attacher adds zoom and pan to the plain ImageView and reports taps on the photo.
		mAttacher = new PhotoViewAttacher(mImageView);
		
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				// This relies on the hosting PictureChoicePagerActivity having already assigned
				// its static caozuohandler.
				PictureChoicePagerActivity.caozuohandler.sendEmptyMessage(1);
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.pbar_photo);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load starts only once the activity exists, so the views from onCreateView and the
		// options from onCreate are both in place.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView,options,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "下载错误";
						break;
					case DECODING_ERROR:
						message = "图片无法显示";
						break;
					case NETWORK_DENIED:
						message = "网络有问题，无法下载";
						break;
					case OUT_OF_MEMORY:
						message = "图片太大无法显示";
						break;
					case UNKNOWN:
						message = "未知的错误";
						break;
				}
				// The load can finish after the fragment has been detached, so the toast and the
				// view update only run while an activity is attached.
				if(getActivity()!=null){
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(getActivity()!=null){
					progressBar.setVisibility(View.GONE);
					// The attacher must recompute its scaling for the newly set bitmap, otherwise
					// zoom bounds stay based on the previous drawable.
					mAttacher.update();
				}
			}
		});
	}	
}
