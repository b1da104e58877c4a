/*
 * Lets the user browse device photos by folder. onCreate reads any earlier selection from the
 * "choiseimgs" extra, creates the handler and binds the views, then starts a background scan of
 * MediaStore for JPEG and PNG images. The scan builds one ImageFloder per distinct parent folder
 * and picks the folder with the most images as mImgDir, then posts message 1. The handler lists
 * that folder on disk, sorts it newest first, binds a PictureChoiseAdapter to the grid and builds
 * the folder popup. Picking a folder in the popup calls selected(), which swaps the adapter data.
 * Message 2 rebuilds the grid with a new selection list, and message 3 closes the screen.
 */
package com.dranovan.zhxydywxoa;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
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
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywxoa.Adapter.PictureChoiseAdapter;
import com.dranovan.android.base.util.ImageFloder;
import com.dranovan.zhxydywxoa.util.SkinManager;
import com.dranovan.android.base.view.ListImageDirPopupWindow;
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
 * 图片选择
 */
public class ClientPictureChoiceActivity extends Activity implements View.OnClickListener,ListImageDirPopupWindow.OnImageDirSelected{

	/**
	 * Largest image count seen so far during the scan. It starts at 0, so the first folder with at
	 * least one image always wins.
	 */
	private int mPicsSize;
	/**
	 * Kept in a static field, so other classes can post messages 2 and 3 to it. Each onCreate
	 * replaces it.
	 */
	public static Handler handler;// 在handler中处理各种消息
	/**
	 * Folder shown in the grid. The scan thread sets it and selected() replaces it. It stays null
	 * when the scan found no usable image.
	 */
	private File mImgDir;
	private List<String> mImgs;
	/**
	 * Earlier selection passed to the adapter. It comes from the intent extra or from message 2
	 * and may be null.
	 */
	private List<String> choiseimgs;
	private GridView gridview;// GridView对象
	private Context mcontext;// 上下文对象
	private PictureChoiseAdapter adapter;// 自定义的适配器
	private RelativeLayout btn_back, bottom_layout;// 返回按钮
	/**
	 * Used only inside the scan thread to skip folders already recorded. It is set to null
	 * afterwards.
	 */
	private HashSet<String> mDirPaths;
	private TextView tv_choisedir;
	private int mScreenHeight;
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	/**
	 * One entry per distinct folder found. The scan thread reassigns it before the popup is built
	 * from it.
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();

	// 初始化异步加载对象
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		mcontext = this;
		// Registered in CompleteQuit here and removed in onDestroy.
		CompleteQuit.getInstance().addActivity(this);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		choiseimgs = getIntent().getStringArrayListExtra("choiseimgs");
		    
		// Created on the main thread before getImages starts, so messages from the scan thread run
		// on the UI thread, where the views can be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (mImgDir == null) {
						Toast.makeText(getApplicationContext(), "没有扫描到图片。",
								Toast.LENGTH_SHORT).show();
						return;
					}else{
						ArrayList<File> mList = new ArrayList<File>();
						// Re-reads the folder from disk rather than reusing scan results, so the
						// grid shows the files present now. Only file-name extensions are checked.
						File[] imgfile = mImgDir.listFiles(filefiter);
                        int len = imgfile.length;
                        for (int i = 0; i < len; i++) {
                            if (imgfile[i] != null) {
                                mList.add(imgfile[i]);
                            }
                        }
                        // Newest file first; see FileComparator.
                        Collections.sort(mList,new FileComparator());
                        mImgs = new ArrayList<String>();
                        for(int i=0;i<mList.size();i++){
                            mImgs.add(mList.get(i).getName());
                        }
                        if(choiseimgs!=null){
							adapter = new PictureChoiseAdapter(mcontext,
									mImgs, mImgDir.getAbsolutePath(),choiseimgs,imageLoader);
                        }else{
							adapter = new PictureChoiseAdapter(mcontext,
									mImgs, mImgDir.getAbsolutePath(),null,imageLoader);
                        }
						gridview.setAdapter(adapter);
						// Shows only the last path segment, e.g. "/storage/emulated/0/DCIM/Camera"
						// gives "Camera".
						tv_choisedir.setText(mImgDir.getAbsolutePath().substring(mImgDir.getAbsolutePath().lastIndexOf("/")+1));
						// Built only after the scan, so the popup receives the filled folder list.
						initListDirPopupWindw();
					}
					break;
				case 2:
					// Replaces the selection from the bundle and rebuilds the adapter for the
					// folder already in mImgDir.
					choiseimgs=msg.getData().getStringArrayList("choiseimgs");
					ArrayList<File> mmList = new ArrayList<File>();
					File[] mimgfile = mImgDir.listFiles(filefiter);
                    int mlen = mimgfile.length;
                    for (int i = 0; i < mlen; i++) {
                        mmList.add(mimgfile[i]);
                    }
                    Collections.sort(mmList,new FileComparator());
                    mImgs = new ArrayList<String>();
                    for(int i=0;i<mmList.size();i++){
                        mImgs.add(mmList.get(i).getName());
                    }

                    if(choiseimgs!=null){
						adapter = new PictureChoiseAdapter(mcontext,
								mImgs, mImgDir.getAbsolutePath(),choiseimgs,imageLoader);
		            }else{
						adapter = new PictureChoiseAdapter(mcontext,
								mImgs, mImgDir.getAbsolutePath(),null,imageLoader);
		            }
					gridview.setAdapter(adapter);
					tv_choisedir.setText(mImgDir.getAbsolutePath().substring(mImgDir.getAbsolutePath().lastIndexOf("/")+1));
					initListDirPopupWindw();
					break;
				case 3:
					finish();
					break;
				}
			};
		};
		// Must run before getImages, so that gridview and tv_choisedir exist when message 1
		// arrives.
		load();
		try{
			getImages();
		}catch (Exception e) {
			Toast.makeText(mcontext, "获取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化控件
	 */
	private void load() {
		gridview = (GridView) findViewById(R.id.picture_choise_gridView);
		tv_choisedir = (TextView) findViewById(R.id.picture_choise_choose_dir);
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		bottom_layout = (RelativeLayout) findViewById(R.id.picture_choise_bottom_ly);
		btn_back.setOnClickListener(this);
		bottom_layout.setOnClickListener(this);
		// Pauses image loading during both scroll and fling.
		gridview.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
	}

	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.picture_choise_bottom_ly:
			// The popup exists only after message 1, so a tap before the scan finishes does
			// nothing.
			if(mImgDir !=null && mListImageDirPopupWindow!=null){
				mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(bottom_layout, 0, 0);
	
				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window; the popup's dismiss listener restores alpha 1.0.
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
			break;
		}

	}

	/**
	 * 获取所有图片
	 * 
	 */
	private void getImages() {

		// Without mounted storage no thread starts and no message is sent, so the grid stays
		// empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 扫描图片
				mDirPaths = new HashSet<String>();

				mImageFloders = new ArrayList<ImageFloder>();

				String firstImage = null;

				ContentResolver mContentResolver = ClientPictureChoiceActivity.this.getContentResolver();
				// 扫描jpeg和png的图片
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Restricts rows by MIME type and orders them by DATE_MODIFIED, ascending by
                // default.
                Cursor mCursor = mContentResolver.query(mImageUri, null,MediaStore.Images.Media.MIME_TYPE + "=? or "+ MediaStore.Images.Media.MIME_TYPE + "=?",new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
                Log.e("TAG", mCursor.getCount() + "");
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					if( firstImage == null){
						firstImage = path;
					} 
							
					//获取该图片的父路径名  
					File parentFile = new File(path).getParentFile();	
					// Paths without a parent are skipped.
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					
					//利用一个HashSet防止多次扫描同一个文件夹
					ImageFloder imageFloder = null;
					// Only the first row seen from each folder creates an entry. That row's path
					// becomes the folder's first image, which is the oldest in query order.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}
					// Counts images by extension on disk, not from MediaStore, so the count can
					// differ from the number of query rows for that folder.
					String[] picNames = parentFile.list(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
						String lower = filename.toLowerCase();
						if (lower.endsWith(".jpg")
							|| lower.endsWith(".png")
							|| lower.endsWith(".jpeg"))
							return true;
						return false;
							
						}
					});
					if (picNames == null)
						continue;
					int picSize = picNames.length;
					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);
					
					// Strict comparison: if two folders both hold 12 images, the one scanned first
					// stays selected.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
					
				}
				// Closed before notifying; mDirPaths is dropped once it is no longer needed.
				mCursor.close();
				// 扫描完成，辅助的HashSet也就可以释放内存了
				mDirPaths = null;
				
				// 通知Handler扫描图片完成
				handler.sendEmptyMessage(1);

			}
		}).start();

	}
	
	/**
	 * 初始化展示文件夹的popupWindw
	 */
	private void initListDirPopupWindw() {
		// Full width and 70% of the screen height, e.g. 1920 px gives 1344.
		mListImageDirPopupWindow = new ListImageDirPopupWindow(
		    		WindowManager.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
		    		mImageFloders, LayoutInflater.from(getApplicationContext())
		    		    .inflate(R.layout.list_dir, null));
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
	    public void selected(ImageFloder floder)  
	    {  		        	
	    	// Reuses the existing adapter through setdate, so the selection it already holds is
	    	// not rebuilt.
	    	mImgDir = new File(floder.getDir());
	    	ArrayList<File> mList = new ArrayList<File>();
			File[] imgfile = mImgDir.listFiles(filefiter);
            int len = imgfile.length;
            for (int i = 0; i < len; i++) {
                 mList.add(imgfile[i]);
             } 
             Collections.sort(mList,new FileComparator());
             mImgs = new ArrayList<String>();
             for(int i=0;i<mList.size();i++){
                 mImgs.add(mList.get(i).getName());
             }
             adapter.setdate(mImgs,mImgDir.getAbsolutePath());
			 adapter.notifyDataSetChanged();
			 String filename = floder.getName();
			 // Drops the first character of the name returned by getName().
			 tv_choisedir.setText(filename.substring(1));
	    	mListImageDirPopupWindow.dismiss();  

	    }  
	 /**
	  * Accepts entries ending in .png, .jpg or .jpeg, in any letter case.
	  */
	 private FileFilter filefiter=new FileFilter() {
		public boolean accept(File f) {

			String tmp = f.getName().toLowerCase();
			if (tmp.toLowerCase().endsWith(".png")
				|| tmp.toLowerCase().endsWith(".jpg")
				|| tmp.toLowerCase().endsWith(".jpeg")) { 
				return true;
			}
			return false;
		}
	};


    /**
     * Orders files by descending lastModified. With lhs 1000 and rhs 2000, the result is positive,
     * so the newer rhs comes first.
     */
    private class FileComparator implements Comparator<File> {
		public int compare(File lhs, File rhs) {
			return Long.valueOf(rhs.lastModified()).compareTo(Long.valueOf(lhs.lastModified()));
		  }
	}
}
