/*
 * Lets the user pick up to nine images from external storage and returns the chosen paths to the
 * caller. onCreate reads the earlier selection from the intent, builds the handler, binds views in
 * load(), then getImages() scans the MediaStore on a worker thread. The scan groups images by
 * parent directory, keeps the directory with the most images in mImgDir and posts message 2, which
 * builds the grid adapter on the UI thread. The static handler is the channel through which the
 * adapter and other screens post selection changes (messages 1, 3–6). The folder popup switches
 * directories through selected(), and backActivity() hands "choiseimgs" back as the result.
 */
package com.dranovan.zhxydywxoa.photos;

import android.annotation.SuppressLint;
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
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.util.ImageFloder;
import com.dranovan.android.base.view.ListImageDirPopupWindow;
import com.dranovan.zhxydywxoa.Adapter.PhotosChoiseAdapter;
import com.dranovan.zhxydywxoa.R;
import com.dranovan.android.base.consts.ApplicationGlobal;
import com.dranovan.zhxydywxoa.util.SkinManager;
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

/**
 * <p>Title: PictureChoiceActivity</p>
 * <p>Description: 手机图片选择</p>
 */

public class PictureChoiceActivity extends Activity implements View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected{

	/**
	 * The current selection: seeded from the intent, then replaced from the adapter or from
	 * message bundles, and returned by backActivity().
	 */
	private List<String> choiseimgs;

	/**
	 * Set by message 3 and read in onActivityResult for request code 2, where it is appended to
	 * ApplicationGlobal.IMGPATH.
	 */
	private String photofilename;

	/**
	 * Exists only during a scan to skip directories already seen; it is set to null when the scan
	 * ends.
	 */
	private HashSet<String> mDirPaths;

	/**
	 * Static and reassigned on every onCreate, so messages go to the most recently created
	 * instance.
	 */
	public static Handler handler;

	/**
	 * Largest image count seen so far; it only grows, and deciding which directory opens first
	 * depends on it.
	 */
	private int mPicsSize;

	/**
	 * Directory whose images fill the grid; it stays null until a scan finds at least one image.
	 */
	private File mImgDir;

	private List<String> mImgs;

	private Context mcontext;

	private RelativeLayout rlyt_submit,rlyt_back,rlyt_choise_bottom;

	private GridView gv_photos;

	private ListImageDirPopupWindow mListImageDirPopupWindow;

	private TextView tv_choisedir,tv_count;

	private boolean flag = false;

	/**
	 * Used to size the folder popup at 70% of the screen height.
	 */
	private int mScreenHeight;

	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private PhotosChoiseAdapter adapter ;

	/**
	 * Accepts the same extensions as the scan's FilenameFilter, ignoring case, so "IMG.JPG" and
	 * "a.jpeg" both pass.
	 */
	@SuppressLint("NewApi") private FileFilter filefiter = new FileFilter() {		
		@Override
		public boolean accept(File f) {
			String tmp = f.getName().toLowerCase();
			if(tmp.toLowerCase().endsWith(".png") || tmp.toLowerCase().endsWith(".jpg") || tmp.toLowerCase().endsWith(".jpeg")){
				return true;
			}
			return false;
		}
	};

	/*
	 *Description: Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		mcontext = this;
		//将该activity加入到队列中
		CompleteQuit.getInstance().addActivity(this);
		DisplayMetrics outMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		choiseimgs = getIntent().getStringArrayListExtra("choiseimgs");
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Brings the counter back in sync with the adapter after a tap changes the
				// selection.
				case 1: 
					choiseimgs = adapter.getchoiselist();
					tv_count.setText("已选择 "+choiseimgs.size()+"/9 张");
					break;
				case 2: 
					// The scan found no image directory. If the label still shows the default, the
					// grid gets an empty adapter rooted at external storage so that it still
					// exists.
					if(mImgDir==null){
						if(tv_choisedir.getText().toString().equals("所有图片")){
							mImgs =  new ArrayList<String>();
							adapter = new PhotosChoiseAdapter(mcontext, gv_photos, mImgs,
									Environment.getExternalStorageDirectory().getPath(), choiseimgs,imageLoader);
							gv_photos.setAdapter(adapter);
							Toast.makeText(getApplicationContext(), "没有扫描到图片。请拍照！", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "没有扫描到图片。", Toast.LENGTH_SHORT).show();
						}
					}else{
						ArrayList<File> mList = new ArrayList<File>();
						File[] imgfile = mImgDir.listFiles(filefiter);
						for(File f:imgfile){
						    if(f!=null){
						    	mList.add(f);
							}
						}
						// Newest first (see FileComparator); only names are kept, because the
						// adapter also receives the directory path.
						Collections.sort(mList, new FileComparator());
						mImgs = new ArrayList<String>();
						for(int i = 0;i<mList.size();i++){
							mImgs.add(mList.get(i).getName());
						}
						if(choiseimgs!=null){
							adapter = new PhotosChoiseAdapter(mcontext, gv_photos, mImgs,
									mImgDir.getAbsolutePath(),choiseimgs,imageLoader);
						}else{
							adapter = new PhotosChoiseAdapter(mcontext, gv_photos, mImgs,
									mImgDir.getAbsolutePath(),null,imageLoader);
						}
						gv_photos.setAdapter(adapter);
						// Shows the last path segment, e.g. "/storage/DCIM/Camera" becomes
						// "Camera".
						tv_choisedir.setText(mImgDir.getAbsolutePath().substring(mImgDir.getAbsolutePath().lastIndexOf("/")+1));
						// The popup is built only here and in case 4, after mImageFloders has been
						// filled by the scan.
						initListDirPopupWindw();
					}	
					break;
				case 3:
					// Stores a file name posted by another class for the later request-2 result.
					Bundle mbundle = msg.getData();
					String filename = mbundle.getString("filename");
					photofilename = filename;
					break;
				case 4:
					Bundle bundle = msg.getData();
					// Rebuilds the grid for the current directory with the selection from the
					// bundle; it expects both mImgDir and that list to be non-null.
					choiseimgs = bundle.getStringArrayList("choiseimgs");
					ArrayList<File> mmList = new ArrayList<File>();
					File[] mimgfile = mImgDir.listFiles(filefiter);
					for(File f:mimgfile){
						mmList.add(f);
					}
					Collections.sort(mmList, new FileComparator());
					mImgs = new ArrayList<String>();
					for(int i = 0;i<mmList.size();i++){
						mImgs.add(mmList.get(i).getName());
					}
					if(choiseimgs!=null){
						adapter = new PhotosChoiseAdapter(mcontext, gv_photos, mImgs,
								mImgDir.getAbsolutePath(), choiseimgs,imageLoader);
					}else{
						adapter = new PhotosChoiseAdapter(mcontext, gv_photos, mImgs,
								mImgDir.getAbsolutePath(),null,imageLoader);
					}
					gv_photos.setAdapter(adapter);
					tv_choisedir.setText(mImgDir.getAbsolutePath().substring(mImgDir.getAbsolutePath().lastIndexOf("/")+1));
					tv_count.setText("已选择 "+choiseimgs.size()+"/9 张");
					initListDirPopupWindw();
					break;
				case 5:
					// Replaces the selection with the posted list and returns it right away.
					Bundle getbundle = msg.getData();
					choiseimgs = getbundle.getStringArrayList("choiseimgs");
					backActivity();
					break;
				case 6:
					Bundle submitBundle = msg.getData();
					String filepath = submitBundle.getString("filepath");
					// Appends the posted path to the adapter's current selection before returning.
					choiseimgs = adapter.getchoiselist();
					choiseimgs.add(filepath);
					backActivity();
					break;
				default:
					break;
				}
			};
		};
		// load() runs before getImages() so the views exist when message 2 arrives; the handler is
		// already assigned above because the worker thread posts to it.
		load();
		try {
			getImages();
		} catch (Exception e) {			
			Toast.makeText(mcontext, "获取图片失败", Toast.LENGTH_SHORT).show();
		}	
	}

	/*
	 * Initialize View and events
	 */

	private void load() {
		gv_photos = (GridView) this.findViewById(R.id.gv_photos);
		tv_choisedir = (TextView) this.findViewById(R.id.tv_choisedir);
		tv_count = (TextView) this.findViewById(R.id.tv_count);
		rlyt_submit = (RelativeLayout) this.findViewById(R.id.rlyt_submit);
		rlyt_back = (RelativeLayout) this.findViewById(R.id.rlyt_back);
		rlyt_choise_bottom = (RelativeLayout) this.findViewById(R.id.rlyt_choise_bottom);
		rlyt_submit.setOnClickListener(this);
		rlyt_back.setOnClickListener(this);
		rlyt_choise_bottom.setOnClickListener(this);
		// The counter is set only for a non-empty incoming selection; otherwise it keeps its
		// layout text.
		if(choiseimgs!=null && choiseimgs.size()>0){
			tv_count.setText("已选择 "+choiseimgs.size()+"/9 张");
		}
		// Pauses image loading both while scrolling and while flinging.
		gv_photos.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//当被销毁时将该activity从CompleteQuit队列中移除
		CompleteQuit.getInstance().removeActivity(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyt_back:
			finish();
			break;
		case R.id.rlyt_submit:
			// Submitting needs at least one chosen image.
			if(choiseimgs!=null && choiseimgs.size()>0){
				backActivity();
			}else{
				Toast.makeText(mcontext, "请选择至少一张图片。", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rlyt_choise_bottom:	
			// The popup exists only after a scan found a directory, so taps before that do
			// nothing.
			if(mImgDir!=null && mListImageDirPopupWindow!=null){
				mListImageDirPopupWindow
				.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(rlyt_choise_bottom, 0, 0);
				//设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window behind the popup; the popup's dismiss listener restores alpha
				// 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}		
			break;
		default:
			break;
		}
	}

	/*
	 * Scan the phone for pictures in a background thread, then notify the handler
	 */

	private void getImages() {
		// Without mounted storage no scan runs and message 2 is never sent, so the grid stays
		// without an adapter.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both collections are rebuilt on the worker thread, and mImageFloders is replaced
				// before the popup reads it.
				mDirPaths = new HashSet<String>();
				mImageFloders = new ArrayList<ImageFloder>();
				String firstImage = null;
				Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PictureChoiceActivity.this
						.getContentResolver();
				// Only JPEG and PNG rows are returned, in ascending DATE_MODIFIED order, so each
				// directory's cover is its oldest image in that order.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						Media.DATE_MODIFIED);
				Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor
							.getColumnIndex(Media.DATA));
					Log.e("TAG", path);
					if (firstImage == null){
						firstImage = path;
					}
					File parentFile = new File(path).getParentFile();
					if (parentFile == null){
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					// One ImageFloder per directory; the first path seen there becomes its cover
					// image.
					if (mDirPaths.contains(dirPath)) {
						continue;
					}
					mDirPaths.add(dirPath);
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);
					int picSize = 0;
					try {
						// The directory is listed directly rather than counted from the cursor; if
						// list() returns null, .length throws and the count stays 0.
						picSize = parentFile.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String filename) {
								if (filename.toLowerCase().endsWith(".jpg")
										|| filename.toLowerCase().endsWith(".png")
										|| filename.toLowerCase().endsWith(".jpeg")){
									return true;
								}
								return false;
							}
						}).length;
					} catch (Exception e) {			
					}
					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);
					// Strictly greater, so on a tie (e.g. 5 and 5) the directory seen first keeps
					// mImgDir.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();
				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				// Hands the result to the UI thread, where message 2 builds the grid.
				handler.sendEmptyMessage(2);
			}
		}).start();
	}
	private void initListDirPopupWindw() {
		// Full width and 70% of the screen height, e.g. 1920 px gives 1344 px.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
				WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//恢复背景颜色
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}
	@Override
	public void selected(ImageFloder floder) {
		// Reloads the grid for the chosen folder, updating the existing adapter instead of
		// creating a new one, then posts message 1 to refresh the counter.
		mImgDir = new File(floder.getDir());
		ArrayList<File> mList = new ArrayList<File>();
		File[] imgfile = mImgDir.listFiles(filefiter);
		for(File f:imgfile){
			mList.add(f);
		}
		Collections.sort(mList, new FileComparator());
		mImgs = new ArrayList<String>();
		for(int i = 0;i<mList.size();i++){
			mImgs.add(mList.get(i).getName());
		}
		adapter.setdate(mImgs, mImgDir.getAbsolutePath());
		adapter.notifyDataSetChanged();
		handler.sendEmptyMessage(1);
		String filename = floder.getName();
		// The label drops the first character of the name ImageFloder returns.
		tv_choisedir.setText(filename.substring(1));
		mListImageDirPopupWindow.dismiss();
	}
	/**
	 * 文件的比较器
	 *
	 */
	private class FileComparator implements Comparator<File>
	{
		@Override
		public int compare(File lhs, File rhs) {
			// Orders by lastModified, newest first: lhs 100 and rhs 200 returns 1, so lhs sorts
			// after rhs.
			if (lhs.lastModified() < rhs.lastModified()) {  
				return 1;  
			}
			if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			}
			return -1;
		}
	}
	private void backActivity(){
		// Returns the selection under "choiseimgs" with RESULT_OK; the cast needs choiseimgs to be
		// an ArrayList.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("choiseimgs", (ArrayList<String>)choiseimgs);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 2, the adapter's selection plus IMGPATH + photofilename is returned at
		// once.
		if(requestCode == 2 && resultCode == RESULT_OK){
			choiseimgs = adapter.getchoiselist();
			choiseimgs.add(ApplicationGlobal.IMGPATH+photofilename);
			backActivity();
		}
	}
}
