/*
 * Full-screen pager for browsing a list of local image paths and marking up to nine of them. In
 * type "2" mode it instead reviews already chosen images and lets the user delete them. The paths
 * come from intent extras or saved state into filelist, and ImagePagerAdapter turns each path into
 * a PictureChoiceDetailFragment. Selected paths are held in checklist. On leaving, types "0" and
 * "1" send checklist to PictureChoiceActivity.handler (message 4 on back, 5 on finish), while type
 * "2" returns it through setResult. The static caozuohandler receives photo taps from the
 * fragments (message 1) and progress-dialog dismissal (message 2).
 */
package com.dranovan.zhxydywxoa.photos;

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
import com.dranovan.zhxydywxoa.R;
import com.dranovan.zhxydywxoa.util.SkinManager;
import com.dranovan.zhxydywx.view.ImageViewPager;

import java.util.ArrayList;

public class PictureChoicePagerActivity extends FragmentActivity {
	public static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_FILELIST = "filelist";
	public static final String EXTRA_CHECKLIST = "checklist";
	public static final String EXTRA_IMAGE_TYPE="type";

    /**
     * Mode values compared against type; type "0" is handled the same way as TYPE_PICTURE
     * everywhere it is checked.
     */
    public static String TYPE_PICTURE = "1";
    public static String TYPE_PICTURE_SEL = "2";
	/**
	 * Assigned in each onCreate, so the most recently created instance of this activity receives
	 * all fragment taps.
	 */
	public static Handler caozuohandler;
	private ImageViewPager iv_pager;
	private TextView tv_title;
    private ImageView iv_chksel;
    private RelativeLayout rlyt_ok;
	private int pagerPosition=0;
    private RelativeLayout rlyt_caozuo ;
    private RelativeLayout rlyt_image_top;
    private TextView tv_btnok;
    private ArrayList<String> filelist = new ArrayList<String>();
    /**
     * Selected paths; in TYPE_PICTURE_SEL mode this is the very same list object as filelist.
     */
    ArrayList<String> checklist = new ArrayList<String>();
    private String type="1";
    /**
     * In TYPE_PICTURE_SEL mode this is the number of images at entry; backActivity compares it
     * with the current size to decide whether to return a result.
     */
    private int checkcount=0;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);

        // Each extra is read only if present; missing keys keep the field defaults (empty lists,
        // position 0, type "1").
        Bundle bundelBrower=getIntent().getExtras();
        if (bundelBrower!=null){
            if(bundelBrower.containsKey(EXTRA_FILELIST)){
                filelist = bundelBrower.getStringArrayList(EXTRA_FILELIST);
                if(filelist == null){
                    filelist = new ArrayList<String>();
                }
            }
            if(bundelBrower.containsKey(EXTRA_CHECKLIST)){
                checklist = bundelBrower.getStringArrayList(EXTRA_CHECKLIST);
                if(checklist == null){
                    checklist = new ArrayList<String>();
                }
            }
            if(bundelBrower.containsKey(EXTRA_IMAGE_INDEX)){
                pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
            }
            if(bundelBrower.containsKey(EXTRA_IMAGE_TYPE)){
                type = bundelBrower.getString(EXTRA_IMAGE_TYPE);
            }
            if(type.equals(TYPE_PICTURE_SEL)){
                // Aliasing the two lists marks every image as selected and makes each deletion
                // from filelist shrink checklist too. For example, opening with 4 paths gives
                // checkcount 4.
                checklist = filelist;
                checkcount=filelist.size();
            }

        }
        // After recreation, the saved lists, position and count override what was read from the
        // intent.
        if(savedInstanceState!=null){
            ArrayList<String> savedFiles = savedInstanceState.getStringArrayList(EXTRA_FILELIST);
            if(savedFiles!=null){
                filelist = savedFiles;
            }
            ArrayList<String> savedChecks = savedInstanceState.getStringArrayList(EXTRA_CHECKLIST);
            if(savedChecks!=null){
                checklist = savedChecks;
            }
            pagerPosition = savedInstanceState.getInt(STATE_POSITION, pagerPosition);
            checkcount = savedInstanceState.getInt("STATE_CHECKCOUNT", checkcount);
            if(type.equals(TYPE_PICTURE_SEL)){
                // The bundle restores two separate lists, so they are aliased again to keep the
                // deletion mode consistent.
                checklist = filelist;
            }
        }
        rlyt_caozuo =(RelativeLayout)findViewById(R.id.rlyt_caozuo);
        rlyt_image_top= (RelativeLayout) findViewById(R.id.rlyt_image_top);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_chksel= (ImageView) findViewById(R.id.iv_chksel);
        rlyt_ok = (RelativeLayout) findViewById(R.id.rlyt_ok);
        tv_btnok = (TextView) findViewById(R.id.tv_btnok);

		iv_pager = (ImageViewPager) findViewById(R.id.iv_pager);
		// The adapter keeps the same filelist reference rather than a copy of it.
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), filelist);

		iv_pager.setAdapter(mAdapter);
		iv_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
			public void onPageScrollStateChanged(int arg0) {}
            @Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
			public void onPageSelected(int arg0) {
		// Builds the page indicator; for example, page index 2 of 5 passes 3 and 5 to the format
		// string.
		CharSequence text = getString(R.string.viewpager_indicator1, arg0 + 1, iv_pager.getAdapter().getCount());
		tv_title.setText(text);
				pagerPosition = arg0;
                // indexOf compares path strings with equals, so the check icon follows membership
                // by value.
                if(checklist.indexOf(filelist.get(arg0))>-1){
                    iv_chksel.setImageResource(R.drawable.chk_checked);
                }else{
                    iv_chksel.setImageResource(R.drawable.chk_default);
                }
            }
		});
		iv_pager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		iv_pager.setCurrentItem(pagerPosition);
		
		// The title and check icon are set directly here instead of relying on the page-change
		// listener for the first page.
		CharSequence text = getString(R.string.viewpager_indicator1, pagerPosition + 1, iv_pager.getAdapter().getCount());
		tv_title.setText(text);
        // Guards against an empty list or a saved position beyond its end.
        if(filelist.size()>pagerPosition){

            if(checklist.indexOf(filelist.get(pagerPosition))>-1){
                iv_chksel.setImageResource(R.drawable.chk_checked);
            }else{
                iv_chksel.setImageResource(R.drawable.chk_default);
            }
        }
        tv_btnok.setText("完成");
        if(checklist.size()>0){
            // For example, 3 selected paths produce the label "完成(3/9)".
            tv_btnok.setText("完成("+String.valueOf(checklist.size()) + "/9)");
        }
        if(type.equals(TYPE_PICTURE_SEL)){
            // Alpha 150 of 255 makes the top bar partly transparent over the image; in this mode
            // the button becomes a delete action.
            rlyt_image_top.getBackground().setAlpha(150);
            rlyt_image_top.setVisibility(View.VISIBLE);
            tv_btnok.setText("删除");
        }
        LinearLayout llyt_sel = (LinearLayout)findViewById(R.id.llyt_sel);
        llyt_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the current image: it is removed if already selected and added
                // otherwise.
                int selindex = checklist.indexOf(filelist.get(pagerPosition));
                if(selindex>-1){
                    checklist.remove(selindex);
                    iv_chksel.setImageResource(R.drawable.chk_default);
                }else{
                    // A size above 8 means nine are already chosen, so a tenth add is refused with
                    // a toast.
                    if(checklist.size()>8){
                        ToastUtil.toastShort(PictureChoicePagerActivity.this,"您最多只能选择9张图片!");
                        return;
                    }
                    checklist.add(filelist.get(pagerPosition));
                    iv_chksel.setImageResource(R.drawable.chk_checked);
                }
                if(checklist.size()>0){
                    tv_btnok.setText("完成("+String.valueOf(checklist.size()) + "/9)");
                }else{
                    tv_btnok.setText("完成");
                }
            }
        });
        rlyt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                   if (type.equals(TYPE_PICTURE_SEL)) {

                        // Removes the first path equal to the current one. Because of the
                        // aliasing, checklist loses it as well.
                        filelist.remove(filelist.get(pagerPosition));
                        checklist = filelist;
                        if(filelist.size()<1){
                            backActivity();
                        }else{
                            // Clamps the position after deleting the last page; for example, with
                            // 3 images on index 2, deleting leaves 2 images and position 1.
                            if(pagerPosition >= filelist.size()){
                                pagerPosition = filelist.size()-1;
                            }
                            tv_title.setText(String.valueOf(pagerPosition+1) + "/" + String.valueOf(checklist.size()));
                            // A fresh adapter is set so the pager rebuilds its pages from the
                            // shortened list.
                            ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), filelist);
                            iv_pager.setAdapter(mAdapter);
                            iv_pager.setCurrentItem(pagerPosition);
                        }
                    } else if (type.equals("0")) {

                       // If nothing is selected, the current image is added, so finishing always
                       // returns at least one path.
                       if(checklist.size()==0){
                           tv_btnok.setText("完成(1/9)");
                           checklist.add(filelist.get(pagerPosition))   ;
                       }
                        callPictureChoiceFinish();
                    } else if (type.equals(TYPE_PICTURE)) {
                       if(checklist.size()==0){
                           tv_btnok.setText("完成(1/9)");
                           checklist.add(filelist.get(pagerPosition))   ;
                       }
                        callPictureChoiceFinish();
                    }
                } catch (Exception e) {
	                // Any exception in these branches, such as an index past the end of the list,
	                // ends in a generic failure toast.
	                ToastUtil.toastShort(PictureChoicePagerActivity.this,"操作失败，请返回重新!");
                }
            }
        });
        RelativeLayout rlyt_back = (RelativeLayout)findViewById(R.id.rlyt_back);
        rlyt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backActivity();
            }
        });
        // Created in onCreate on the main thread, so messages posted from fragment taps are
        // handled on the UI thread.
        caozuohandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
                    // In delete mode only the top bar is toggled. Otherwise both bars are shown or
                    // hidden together, keyed on the operation bar's visibility.
                    if(type.equals(TYPE_PICTURE_SEL)){
                        if(rlyt_image_top.getVisibility()==View.GONE){
                            rlyt_image_top.setVisibility(View.VISIBLE);
                        }else{
                            rlyt_image_top.setVisibility(View.GONE);
                        }
                    }else{
                        if(rlyt_caozuo.getVisibility()==View.GONE){
                            rlyt_image_top.setVisibility(View.VISIBLE);
                            rlyt_caozuo.setVisibility(View.VISIBLE);
                        }else{
                            rlyt_image_top.setVisibility(View.GONE);
                            rlyt_caozuo.setVisibility(View.GONE);
                        }
                    }
				} else if (msg.what == 2) {
					ProgressDialogUtil.dismiss();
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any other key also returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		}
		return false;
	}
	/**
	 * Types "0" and "1" report the current selection as message 4. Type "2" sets a result only
	 * when the count changed; for example, opening with 4, deleting 1 leaves 3, which differs from
	 * 4.
	 */
	public void backActivity(){
        if (type.equals("0")) {
            callPictureChoiceCheck();
        }
        if(type.equals(TYPE_PICTURE)) {
            callPictureChoiceCheck();
        }
        if (type.equals(TYPE_PICTURE_SEL)) {
            if (checklist.size() != checkcount) {
                callSendMessageCheck();
            }
        }

		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
    private void callPictureChoiceCheck() {
        try {
            Message msg = new Message();
            msg.what = 4;
            // Puts the selection in the message's data bundle under "choiseimgs", the same key
            // used by the other two result methods.
            msg.getData().putStringArrayList("choiseimgs", checklist);
            // Exceptions, including a null PictureChoiceActivity.handler, are swallowed, and
            // nothing is sent.
            PictureChoiceActivity.handler.sendMessage(msg);
        } catch (Exception e) {
        }
    }
    private void callSendMessageCheck() {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("choiseimgs", checklist);
            intent.putExtras(bundle);
            // RESULT_OK carries the list under "choiseimgs"; when this is not called, the caller
            // gets the default cancel result.
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
        }
    }
    private void callPictureChoiceFinish() {
        try {
            Message msg = new Message();
            msg.what = 5;
            msg.getData().putStringArrayList("choiseimgs", checklist);
            PictureChoiceActivity.handler.sendMessage(msg);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            // finish sits inside the try block, so if sending throws, the activity stays open.
            finish();
        } catch (Exception e) {
        }
    }
	/**
	 * FragmentStatePagerAdapter keeps only nearby pages' fragments and rebuilds the others from
	 * their saved state. It creates one detail fragment per path.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<String> fileList;
		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}
		@Override
		public int getCount() {
			// A null list yields zero pages instead of an exception.
			return fileList == null ? 0 : fileList.size();
		}
		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return PictureChoiceDetailFragment.newInstance(url);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match those read back in onCreate's savedInstanceState branch.
		outState.putInt(STATE_POSITION, iv_pager.getCurrentItem());
		outState.putStringArrayList(EXTRA_FILELIST, filelist);
		outState.putStringArrayList(EXTRA_CHECKLIST, checklist);
		outState.putInt("STATE_CHECKCOUNT", checkcount);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate so CompleteQuit no longer holds this activity.
		CompleteQuit.getInstance().removeActivity(this);
	}
}
