/*
 * Lets the user browse image folders on external storage, pick pictures, and pass the chosen paths
 * on to SsqSendMessageActivity. onCreate reads any earlier selection and the caller flag from the
 * Intent, binds the views in load, then getImages scans the MediaStore on a worker thread, groups
 * paths by parent folder and posts message 2. The static handler then fills the grid with the
 * folder holding the most pictures, newest first. The handler also accepts codes 1, 3, 4, 5 and 6
 * to refresh the counter, record a photo name, rebuild the grid, finish, or append a taken photo.
 * Choosing a folder in the popup calls selected, which swaps the adapter's data.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.util.ImageFloder;
import com.dranovan.android.base.view.ListImageDirPopupWindow;
import com.dranovan.zhxydywx.ClientMessage_ChatActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.PictureChoiseAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class SsqPictureChoiceActivity extends Activity implements View.OnClickListener,
		ListImageDirPopupWindow.OnImageDirSelected {
	private GridView gridview;
	private TextView tv_choisedir;
	private RelativeLayout btn_back, bottom_layout;
	private TextView tv_count;
	private Button btn_submit;
	private PictureChoiseAdapter adapter;
	/**
	 * Reassigned on every onCreate, so code that reaches it through the class always talks to the
	 * most recently created instance.
	 */
	public static Handler handler;
	/**
	 * Bare file names of the shown folder, newest first; the adapter receives the folder path
	 * separately to build full paths.
	 */
	private List<String> mImgs;
	private Context mcontext;
	/**
	 * Largest picture count seen so far during the scan. It starts at 0, so a folder needs at
	 * least one match to become mImgDir.
	 */
	private int mPicsSize;
	/**
	 * Folder shown in the grid. It stays null when no scanned folder held a counted picture, which
	 * case 2 handles.
	 */
	private File mImgDir;
	private boolean flag = false;
	/**
	 * Set by handler codes 3 and 6; onActivityResult joins it to
	 * ClientMessage_ChatActivity.IMGPATH.
	 */
	private String photofilename;
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	/**
	 * Selected image paths. The value from the Intent may be null; later it is replaced by the
	 * adapter's list.
	 */
	private List<String> choiseimgs;
	/**
	 * When true the result is posted to SsqSendMessageActivity.handler as code 7; otherwise a new
	 * SsqSendMessageActivity is started.
	 */
	private boolean fromsendmsg = false;
	private int mScreenHeight;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Used only inside the scan to skip folders already recorded, then set to null.
	 */
	private HashSet<String> mDirPaths;
	private FileFilter filefiter = new FileFilter() {

		@Override
		public boolean accept(File f) {
			// Matching is case-insensitive, e.g. "IMG_1.JPG" becomes "img_1.jpg" and is accepted,
			// while "a.gif" is rejected.
			String tmp = f.getName().toLowerCase();
			if (tmp.toLowerCase().endsWith(".png") || tmp.toLowerCase().endsWith(".jpg")
					|| tmp.toLowerCase().endsWith(".jpeg")) {
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		mcontext = this;

		CompleteQuit.getInstance().addActivity(this);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;

		choiseimgs = getIntent().getStringArrayListExtra("choiseimgs");
		fromsendmsg = getIntent().getBooleanExtra("fromsendmsg", false);
		// Created on the main thread, so messages posted from the scan thread are handled on the
		// UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Re-reads the selection from the adapter; with three picked, the counter shows
				// the count 3 against 9.
				case 1:
					choiseimgs = adapter.getchoiselist();
					tv_count.setText("已选择 " + choiseimgs.size() + "/" + 9 + " 张");
					break;
				// Posted by getImages once the scan ends. While the label still shows its layout
				// default, an empty grid rooted at external storage is installed before the toast.
				case 2:
					if (mImgDir == null) {
						if (tv_choisedir.getText().toString().equals("所有图片")) {
							mImgs = new ArrayList<String>();
							adapter = new PictureChoiseAdapter(mcontext, gridview, mImgs, Environment
									.getExternalStorageDirectory().getPath(), choiseimgs, fromsendmsg, imageLoader);
							gridview.setAdapter(adapter);
							Toast.makeText(getApplicationContext(), "没有扫描到图片。请拍照！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "没有扫描到图片。", Toast.LENGTH_SHORT).show();
						}
						return;
					}
					// Null entries are dropped, then FileComparator puts the newest file first.
					ArrayList<File> mList = new ArrayList<File>();
					File[] imgfile = mImgDir.listFiles(filefiter);
					int len = imgfile.length;
					for (int i = 0; i < len; i++) {
						if (imgfile[i] != null) {
							mList.add(imgfile[i]);
						}
					}
					Collections.sort(mList, new FileComparator());

					mImgs = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++) {
						mImgs.add(mList.get(i).getName());
					}
					// The adapter gets the earlier selection, or null when none arrived.
					if (choiseimgs != null) {
						adapter = new PictureChoiseAdapter(mcontext, gridview, mImgs, mImgDir.getAbsolutePath(),
								choiseimgs, fromsendmsg, imageLoader);
					} else {
						adapter = new PictureChoiseAdapter(mcontext, gridview, mImgs, mImgDir.getAbsolutePath(), null,
								fromsendmsg, imageLoader);
					}
					gridview.setAdapter(adapter);
					// Shows only the last path segment, e.g. "/storage/emulated/0/DCIM/Camera"
					// gives "Camera".
					tv_choisedir.setText(mImgDir.getAbsolutePath().substring(
							mImgDir.getAbsolutePath().lastIndexOf("/") + 1));

					// The folder popup exists only from here on, so onClick ignores taps on the
					// bottom bar before the scan finishes.
					initListDirPopupWindw();
					break;
				case 3:
					String filename = msg.getData().getString("filename");
					photofilename = filename;
					break;
				// Rebuilds the grid for the current folder with a selection carried in the
				// message, and refreshes the counter from that list.
				case 4:
					choiseimgs = msg.getData().getStringArrayList("choiseimgs");
					ArrayList<File> mmList = new ArrayList<File>();
					File[] mimgfile = mImgDir.listFiles(filefiter);
					int mlen = mimgfile.length;
					for (int i = 0; i < mlen; i++) {
						mmList.add(mimgfile[i]);
					}
					Collections.sort(mmList, new FileComparator());

					mImgs = new ArrayList<String>();
					for (int i = 0; i < mmList.size(); i++) {
						mImgs.add(mmList.get(i).getName());
					}
					if (choiseimgs != null) {
						adapter = new PictureChoiseAdapter(mcontext, gridview, mImgs, mImgDir.getAbsolutePath(),
								choiseimgs, fromsendmsg, imageLoader);
					} else {
						adapter = new PictureChoiseAdapter(mcontext, gridview, mImgs, mImgDir.getAbsolutePath(), null,
								fromsendmsg, imageLoader);
					}
					gridview.setAdapter(adapter);
					tv_choisedir.setText(mImgDir.getAbsolutePath().substring(
							mImgDir.getAbsolutePath().lastIndexOf("/") + 1));
					tv_count.setText("已选择 " + choiseimgs.size() + "/9 张");
					initListDirPopupWindw();
					break;
				case 5:
					finish();
					break;
				// Adds the photo named in the message to the adapter's selection, then delivers
				// the list the same way as the submit button.
				case 6:
					photofilename = msg.getData().getString("filename");
					choiseimgs = adapter.getchoiselist();
					choiseimgs.add(ClientMessage_ChatActivity.IMGPATH + photofilename);
					if (fromsendmsg) {
						Message msg1 = new Message();
						msg1.what = 7;
						msg1.getData().putStringArrayList("choiseimgs", (ArrayList<String>) choiseimgs);
						SsqSendMessageActivity.handler.sendMessage(msg1);
						finish();
					} else {
						Intent in = new Intent(SsqPictureChoiceActivity.this, SsqSendMessageActivity.class);
						in.putExtra("type", 2);
						in.putStringArrayListExtra("choiseimgs", (ArrayList<String>) choiseimgs);
						mcontext.startActivity(in);
						finish();
					}
					break;
				}
			}
		};
		// choiseimgs is read before load so the counter can show the initial count, and the views
		// are bound before any scan message can arrive.
		load();
		// Only errors raised while starting the scan are caught here; exceptions inside the worker
		// thread are not.
		try {
			getImages();
		} catch (Exception e) {
			Toast.makeText(mcontext, "获取图片失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The counter is set only for a non-empty incoming selection.
	 */
	private void load() {
		gridview = (GridView) findViewById(R.id.picture_choise_gridView);
		tv_choisedir = (TextView) findViewById(R.id.picture_choise_choose_dir);
		tv_count = (TextView) findViewById(R.id.picture_choise_total_count);
		btn_submit = (Button) findViewById(R.id.picture_choise_submit);
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		bottom_layout = (RelativeLayout) findViewById(R.id.picture_choise_bottom_ly);

		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);

		if (choiseimgs != null && choiseimgs.size() > 0) {
			tv_count.setText("已选择 " + choiseimgs.size() + "/9 张");
		}

		// Image loading pauses while the grid scrolls or flings.
		gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		// At least one image is required. With the caller flag set, the list goes back by message
		// 7; otherwise SsqSendMessageActivity is started with type 2. In both cases this activity
		// finishes.
		case R.id.picture_choise_submit:
			if (choiseimgs != null && choiseimgs.size() > 0) {
				if (fromsendmsg) {
					Message msg = new Message();
					msg.what = 7;
					msg.getData().putStringArrayList("choiseimgs", (ArrayList<String>) choiseimgs);
					SsqSendMessageActivity.handler.sendMessage(msg);
					finish();
				} else {
					Intent in = new Intent(SsqPictureChoiceActivity.this, SsqSendMessageActivity.class);
					in.putExtra("type", 2);
					in.putStringArrayListExtra("choiseimgs", (ArrayList<String>) choiseimgs);
					mcontext.startActivity(in);
					finish();
				}
			} else {
				Toast.makeText(mcontext, "请选择至少一张图片。", Toast.LENGTH_SHORT).show();
			}
			break;
		// Shows the folder list below the bottom bar and dims the window to 0.3 alpha; the dismiss
		// listener restores it to 1.0.
		case R.id.picture_choise_bottom_ly:
			if (mListImageDirPopupWindow != null) {
				mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(bottom_layout, 0, 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
			break;
		}
	}

	/**
	 * When storage is not mounted it returns after a toast, message 2 is never posted and the grid
	 * stays empty.
	 */
	private void getImages() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				mDirPaths = new HashSet<String>();
				mImageFloders = new ArrayList<ImageFloder>();

				String firstImage = null;
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = SsqPictureChoiceActivity.this.getContentResolver();
				// Asks for JPEG and PNG rows ordered by DATE_MODIFIED.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					if (firstImage == null) {
						firstImage = path;
					}
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					ImageFloder imageFloder = null;
					// Only the first row seen in a folder creates its entry and supplies its cover
					// path; later rows from the same folder are skipped.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}

					// The count comes from listing the folder, not from the cursor. This filter is
					// case-sensitive, unlike filefiter, and a failed listing leaves the count at
					// 0.
					int picSize = 0;
					try {
						picSize = parentFile.list(new FilenameFilter() {
							public boolean accept(File dir, String filename) {
								return filename.endsWith(".jpg") || filename.endsWith(".png")
										|| filename.endsWith(".jpeg");
							}
						}).length;
					} catch (Exception e) {
					}
					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// The folder holding the most pictures is shown first
					if (picSize > mPicsSize) {
						// Strict greater-than keeps the earlier folder on a tie, e.g. two folders
						// of 12 pictures leave the first one chosen.
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();

				mDirPaths = null;
				// mImgDir and mImageFloders, written on this thread, are read on the UI thread
				// after this message.
				handler.sendEmptyMessage(2);
			}
		}).start();

	}

	/**
	 * Rebuilt each time code 2 or 4 runs. Its height is 70 percent of the screen, e.g. 1920 px
	 * gives 1344 px.
	 */
	private void initListDirPopupWindw() {
		mListImageDirPopupWindow = new ListImageDirPopupWindow(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (mScreenHeight * 0.7), mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.list_dir, null));

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	@Override
	public void selected(ImageFloder floder) {
		mImgDir = new File(floder.getDir());

		ArrayList<File> mList = new ArrayList<File>();
		File[] imgfile = mImgDir.listFiles(filefiter);
		int len = imgfile.length;
		for (int i = 0; i < len; i++) {
			mList.add(imgfile[i]);
		}
		Collections.sort(mList, new FileComparator());

		mImgs = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			mImgs.add(mList.get(i).getName());
		}
		adapter.setdate(mImgs, mImgDir.getAbsolutePath());
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
		String filename = floder.getName();
		tv_choisedir.setText(filename.substring(1));
		mListImageDirPopupWindow.dismiss();
	}

	/**
	 * Orders files by descending lastModified, newest first. Equal times return 0, and
	 * Collections.sort keeps such files in their listing order.
	 */
	private class FileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			if (file1.lastModified() < file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() > file2.lastModified()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == RESULT_OK) {
			choiseimgs = adapter.getchoiselist();
			choiseimgs.add(ClientMessage_ChatActivity.IMGPATH + photofilename);
			if (fromsendmsg) {
				Message msg = new Message();
				msg.what = 7;
				msg.getData().putStringArrayList("choiseimgs", (ArrayList<String>) choiseimgs);
				SsqSendMessageActivity.handler.sendMessage(msg);
				finish();
			} else {
				Intent in = new Intent(SsqPictureChoiceActivity.this, SsqSendMessageActivity.class);
				in.putExtra("type", 2);
				in.putStringArrayListExtra("choiseimgs", (ArrayList<String>) choiseimgs);
				mcontext.startActivity(in);
				finish();
			}
		}
	}

	/**
	 * Forwards the lifecycle to BaiduStat; onPause below is its pair.
	 */
	public void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}
}
