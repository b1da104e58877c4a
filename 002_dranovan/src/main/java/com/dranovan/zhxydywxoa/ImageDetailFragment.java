/*
 * Shows one zoomable image in a fragment. The "url" argument holds an image address and a rotation
 * angle separated by "<>". The address is loaded with Universal Image Loader, a progress bar shows
 * while it loads, and a toast reports any failure. Once loaded, the bitmap is rotated by the angle
 * if it is non-zero, and the PhotoView attacher is refreshed so pinch-zoom fits the new image.
 */
package com.dranovan.zhxydywxoa;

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

import com.dranovan.zhxydywx.base.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private String strImageUrl;
	private ProgressBar pbar_photo;
	private ImageView iv_photo;
	private PhotoViewAttacher mAttacher;
	private DisplayImageOptions options;

	/**
	 * The argument must be in "address<>angle" form, for example "img.jpg<>90"; without "<>" the
	 * completion handler fails when it reads the angle.
	 */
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
		// Waits 1 second before loading, caches in memory and on disk, scales to the view exactly
		// and decodes as RGB_565. The handler is created here, on the thread that calls onCreate.
		this.options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).delayBeforeLoading(1000)
				.cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
				.handler(new Handler()).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_image_detail, container, false);
		iv_photo = (ImageView) v.findViewById(R.id.iv_photo);
		mAttacher = new PhotoViewAttacher(iv_photo);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
			}
		});
		pbar_photo = (ProgressBar) v.findViewById(R.id.pbar_photo);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the part before "<>" is used as the image address; the angle is read later, on
		// completion.
		ImageLoader.getInstance().displayImage(strImageUrl.split("<>")[0], iv_photo, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						pbar_photo.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message = null;
						// Failure types without a case leave the message null.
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
						// Skips the toast and view updates once the fragment is detached, since
						// there is no context to show them in.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							pbar_photo.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (getActivity() != null) {
							// Parses the angle after "<>" as an integer number of degrees;
							// "img.jpg<>90" rotates by 90, and 0 keeps the loaded bitmap
							// unchanged.
							int intjiaodu = Integer.parseInt(strImageUrl.split("<>")[1]);
							Bitmap bitmap;
							if (intjiaodu != 0) {
								bitmap = ImageUtil.adjustPhotoRotation(loadedImage, intjiaodu);
							} else {
								bitmap = loadedImage;
							}
							iv_photo.setImageBitmap(bitmap);
							pbar_photo.setVisibility(View.GONE);
							// Called after the new bitmap is set so the attacher recalculates its
							// zoom and scale for the new image size.
							mAttacher.update();
						}

					}
				});
	}
}
