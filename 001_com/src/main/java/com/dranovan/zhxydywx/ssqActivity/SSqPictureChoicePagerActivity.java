/*
 * Shows a list of image paths one per page in a swipeable pager and, depending on the "type"
 * extra, lets the user tick up to nine images (types "0" and "1") or delete images from the list
 * (type "2"). onCreate reads filelist, checklist, image_index and type from the intent, builds an
 * ImagePagerAdapter over filelist, and keeps the title, tick icon and done-button label in step
 * with pagerPosition and checklist. Results leave through SsqPictureChoiceActivity.handler (what 4
 * on back, 5 on finish), through SsqSendMessageActivity (a new instance or its static handler), or
 * through setResult for type "2". The static caozuohandler lets other code toggle the top and
 * bottom bars (what 1) or dismiss the progress dialog (what 2).
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.view.ImageViewPager;

import java.util.ArrayList;

public class SSqPictureChoicePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Public and static, so it is replaced by each new onCreate and reachable from outside this
     * class without a reference to the activity.
     */
    public static Handler caozuohandler;
	/** 完成按钮 */
	private RelativeLayout btn_ok;
	private ImageViewPager mPager;
	/**
	 * Index of the page on screen; onPageSelected updates it, and the tick and done handlers read
	 * it.
	 */
	private int pagerPosition = 0;
	/**
	 * All image paths shown in the pager, one page per entry.
	 */
	private ArrayList<String> filelist = new ArrayList<String>();
	/**
	 * Selected paths, capped at nine by the tick handler; in type "2" this becomes the same list
	 * object as filelist.
	 */
	ArrayList<String> checklist = new ArrayList<String>();
	private RelativeLayout relativeLayout_caozuo,friendcircle_image_top;
	/**页面题头标题*/
	private TextView text_title;
	/**结束按钮*/
	private TextView text_btnok;
	/**类型  0初次加载的自定义相册  1初次加载本地图片得集合 2 集合大图查看*/
	private String type = "0";
	/**类型2时打开页面时的图片数量，用于判断是否有图片被删除*/
	private int checkcount = 0;
	
	/**
	 * onPause sets this to "2" and onResume resets it to "1"; nothing else in this class reads it.
	 */
	private String loadType = "1";
	
	private ImageView imgChkSel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		Bundle bundelBrower = this.getIntent().getExtras();
		if(bundelBrower != null){
			if(bundelBrower.containsKey("filelist")){
				filelist = bundelBrower.getStringArrayList("filelist");
				if(filelist == null){
					filelist = new ArrayList<String>();
				}
			}
			if(bundelBrower.containsKey("checklist")){
				checklist = bundelBrower.getStringArrayList("checklist");
				if(checklist == null){
					checklist = new ArrayList<String>();
				}
			}
			if(bundelBrower.containsKey("image_index")){
				// Reads through getIntExtra with default 0, so a value of the wrong type yields
				// page 0.
				pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
			}
			if(bundelBrower.containsKey("type")){
				type = bundelBrower.getString("type");
			}
			// Aliasing checklist to filelist means removing a path from one removes it from the
			// other; checkcount records the starting size so backActivity can tell whether
			// anything was deleted.
			if(type.equals("2")){
				checklist = filelist;
				checkcount = filelist.size();
			}
		}


		relativeLayout_caozuo = (RelativeLayout)findViewById(R.id.relativeLayout_caozuo);
		friendcircle_image_top = (RelativeLayout)findViewById(R.id.friendcircle_image_top);
		text_title = (TextView) findViewById(R.id.text_title);
		imgChkSel = (ImageView)findViewById(R.id.imgChkSel);
		btn_ok = (RelativeLayout) findViewById(R.id.btn_ok);
		text_btnok = (TextView) findViewById(R.id.text_btnok);
		
		mPager = (ImageViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), filelist);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator1,
						position + 1, mPager.getAdapter().getCount());
				text_title.setText(text);
				pagerPosition = position;
				// indexOf compares paths with String.equals, so the tick shows whenever an equal
				// path is already selected.
				if (checklist.indexOf(filelist.get(position)) > -1) {
					imgChkSel.setImageResource(R.drawable.chk_checked);
				} else {
					imgChkSel.setImageResource(R.drawable.chk_default);
				} 
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1,int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		mPager.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				});
		mPager.setCurrentItem(pagerPosition);
		CharSequence text = getString(R.string.viewpager_indicator1,
				pagerPosition + 1, mPager.getAdapter().getCount());
		text_title.setText(text);
		// Guards filelist.get against an empty list or an index past the end; with an empty list
		// and position 0 the tick icon is left unchanged.
		if (filelist.size() > pagerPosition) {
			if (checklist.indexOf(filelist.get(pagerPosition)) > -1) {
				imgChkSel.setImageResource(R.drawable.chk_checked);
			} else {
				imgChkSel.setImageResource(R.drawable.chk_default);
			} 
		}
		
		text_btnok.setText("完成");
		// The label shows the count against the cap of nine, e.g. three selected gives "完成(3/9)".
		if (checklist.size() > 0) {
			text_btnok.setText("完成(" + String.valueOf(checklist.size()) +"/9)");
		} 
		
		if(type.equals("2")){
			friendcircle_image_top.getBackground().setAlpha(150);
			friendcircle_image_top.setVisibility(View.VISIBLE);
			text_btnok.setText("删除");
		}
		
		
		LinearLayout btnLineSel = (LinearLayout) findViewById(R.id.btnLineSel);
		btnLineSel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the current path: if it is selected it is removed, otherwise it is added
				// unless that would exceed nine.
				int selindex = checklist.indexOf(filelist.get(pagerPosition));

				if (selindex > -1) {
					checklist.remove(selindex);
					imgChkSel.setImageResource(R.drawable.chk_default);
				} else {
					// With nine already selected, 9 + 1 > 9 shows the toast and returns, leaving
					// checklist and the icon unchanged.
					if((checklist.size() + 1) > 9){
						ToastUtil.toastShort(SSqPictureChoicePagerActivity.this, "您最多只能选择9张图片!");
						return;
					}
					checklist.add(filelist.get(pagerPosition));
					imgChkSel.setImageResource(R.drawable.chk_checked);
				}
				if(checklist.size() > 0){
					text_btnok.setText("完成(" + String.valueOf(checklist.size())+"/9)");
				}else{
					text_btnok.setText("完成");
				}
			}
		});

        
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if(type.equals("2")){
						// remove(Object) drops the first equal path; because checklist is the same
						// list, its size falls too.
						filelist.remove(filelist.get(pagerPosition));
						checklist = filelist;
						if(filelist.size()<1){
							backActivity();
						}
						else{
							// Clamps after deleting the last page, e.g. three images, deleting at
							// index 2 leaves size 2 and moves pagerPosition to 1.
							if(pagerPosition>=filelist.size()){
								pagerPosition = filelist.size()-1;
							}
							
							text_title.setText(String.valueOf(pagerPosition+1)+"/"+checklist.size());
							// A fresh adapter is set instead of updating the old one, so the pager
							// rebuilds its pages from the shortened list.
							ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), filelist);
							mPager.setAdapter(mAdapter);
							mPager.setCurrentItem(pagerPosition);
						}
					}
					else if(type.equals("0")){
						// With nothing ticked, the image on screen is selected so the result
						// always holds at least one path.
						if(checklist.size() == 0){
							text_btnok.setText("完成(1/9)");
							checklist.add(filelist.get(pagerPosition)); 
						}
						// Type "0" tells the chooser to finish (what 5), then opens
						// SsqSendMessageActivity with the selection and an int type extra of 2.
						callPictureChoiceFinish();
						Intent in = new Intent(SSqPictureChoicePagerActivity.this, SsqSendMessageActivity.class);
						in.putStringArrayListExtra("choiseimgs", checklist);
						in.putExtra("type", 2);
						startActivity(in);
						finish();
					}
					else if(type.equals("1")){
						if(checklist.size() == 0){
							text_btnok.setText("完成(1/9)");
							checklist.add(filelist.get(pagerPosition)); 
						}
						callPictureChoiceFinish();
						// Type "1" posts the selection as what 7 to the static handler of
						// SsqSendMessageActivity instead of starting a new instance.
						Message msg = new Message();
						msg.what=7;
						msg.getData().putStringArrayList("choiseimgs", checklist);
						SsqSendMessageActivity.handler.sendMessage(msg);
						finish();
					}
				} catch (Exception e) {
					// Any exception thrown by the branches above only shows this toast and leaves
					// the screen open.
					ToastUtil.toastShort(SSqPictureChoicePagerActivity.this, "操作失败，请返回重新!");
				}
			}
		});

		// 点击返回按钮
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
		
		
		//处理隐藏或显示状态栏的情况
		caozuohandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					if(type.equals("2")){
						if(friendcircle_image_top.getVisibility() == View.GONE){
							friendcircle_image_top.setVisibility(View.VISIBLE);
						}
						else{
							friendcircle_image_top.setVisibility(View.GONE);
						}
					}
					else{
						if(relativeLayout_caozuo.getVisibility() == View.GONE){
							friendcircle_image_top.setVisibility(View.VISIBLE);
							relativeLayout_caozuo.setVisibility(View.VISIBLE);
						}
						else{
							friendcircle_image_top.setVisibility(View.GONE);
							relativeLayout_caozuo.setVisibility(View.GONE);
						}
					}
				}
				else if(msg.what==2){
					ProgressDialogUtil.dismiss();
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through backActivity so the selection is reported before finishing;
		// false is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backActivity();
		}
		return false;
	}
	
	/**
	 * 返回按钮
	 */
	public void backActivity(){
		// Types "0" and "1" send the current selection back as what 4; type "2" sets a result only
		// when the list size differs from checkcount, that is, after at least one deletion.
		if(type.equals("0")){
			callPictureChoiceCheck();
		}
		if(type.equals("1")){
			callPictureChoiceCheck();
		}
		if (type.equals("2")) {
			if(checklist.size()!=checkcount ){
				callSendMessageCheck();
			}
		}
		// Applies the slide animation for the transition that finish starts.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	
	/**
	 * Builds one SsqPictureChoiceDetailFragment per path; it keeps the list it was given, so
	 * getCount follows later changes to that list.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list gives a pager with no pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return SsqPictureChoiceDetailFragment.newInstance(url);
		}

	}
	
	/**
	 * 返回按钮回调函数
	 */
	private void callPictureChoiceCheck(){
		// Exceptions are swallowed, so a failed send to SsqPictureChoiceActivity.handler is
		// silent.
		try {
			Message msg = new Message();
			msg.what=4;
			msg.getData().putStringArrayList("choiseimgs", checklist);
			SsqPictureChoiceActivity.handler.sendMessage(msg);
		} catch (Exception e) {
			
		}
	} 
	
	private void callSendMessageCheck(){
		try {
			Intent in  = new Intent();
			in.putStringArrayListExtra("choiseimgs", checklist);
			// Returns the remaining paths under "choiseimgs" with result code 0.
			setResult(0, in);
		} catch (Exception e) {
			
		}
	} 
	
	/**
	 * 完成按钮回调函数
	 */
	private void callPictureChoiceFinish(){
		try {
			SsqPictureChoiceActivity.handler.sendEmptyMessage(5);
		} catch (Exception e) {
			
		}
	} 

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current page index under STATE_POSITION in the saved state.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
	
	@Override
	public void onPause(){
        super.onPause();
        loadType = "2";
    }
    
    @Override
    public void onResume(){
        super.onResume();
        if(loadType.equals("2")){
        	loadType = "1";
        }
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Unregisters from CompleteQuit, balancing the addActivity call in onCreate.
	    CompleteQuit.getInstance().removeActivity(this);
	}
	
}
