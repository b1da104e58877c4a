/*
 * Shows a swipeable, full-screen preview of a list of images, with a page indicator, a title, a
 * back button and a button that turns the current image by 90 degrees. The list arrives as one
 * semicolon-separated string in the intent. onCreate splits it and tags each entry with a rotation
 * angle, and the private adapter turns each tagged entry into an ImageDetailFragment. Rotating
 * rewrites the current entry in strUrls and rebuilds the adapter, so that array is the shared
 * state that pages are built from. The open page is kept across recreation through
 * onSaveInstanceState.
 */
package com.dranovan.zhxydywxoa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywxoa.view.ImageMenuDialog;
import com.dranovan.zhxydywx.view.ImageViewPager;

/**
 * 图片预览
 */
public class ImagePagerActivity extends FragmentActivity {
    /**
     * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Page to show first: 0 by default, then the EXTRA_IMAGE_INDEX extra, then any saved state,
     * which wins.
     */
    private int intPosition = 0;
    /**
     * Intent extra keys; EXTRA_IMAGE_LIST carries all image addresses in one string, separated by
     * ';'.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_LIST = "image_urllist";
    public static final String EXTRA_IMAGE_TITLE = "image_title";

    private ImagePagerAdapter mAdapter;
    private ImageViewPager mPager;
    private TextView tv_indicator;
    private TextView tv_title;
    private ImageView iv_turn;
    /**
     * One entry per page in the form address + "<>" + angle, where the angle is 0, 90, 180 or 270.
     */
    private String[] strUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail_pager);
        // Registers with CompleteQuit; onDestroy removes it again.
        CompleteQuit.getInstance().addActivity(this);

        String strUrlList = "";
        String strTitle = "";

        Bundle bundelBrower = getIntent().getExtras();
        if (bundelBrower != null) {
            if (bundelBrower.containsKey(EXTRA_IMAGE_INDEX)) {
                intPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
            }

            if (bundelBrower.containsKey(EXTRA_IMAGE_LIST)) {
                strUrlList = getIntent().getStringExtra(EXTRA_IMAGE_LIST);
            }

            if (bundelBrower.containsKey(EXTRA_IMAGE_TITLE)) {
                strTitle = getIntent().getStringExtra(EXTRA_IMAGE_TITLE);
            }
        }
        // An absent list stays "", which split turns into one empty entry, so the pager still has
        // one page.
        strUrls = strUrlList.split(";");

        if (strUrls.length > 0) {
            for (int i = 0; i < strUrls.length; i++) {
                // Every image starts unrotated: "a.jpg;b.jpg" becomes {"a.jpg<>0", "b.jpg<>0"}.
                strUrls[i] = strUrls[i] + "<>0";
            }
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(strTitle);
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        mPager = (ImageViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), strUrls);
        mPager.setAdapter(mAdapter);

        // The indicator starts at page 1 of the adapter's count, for example "1" and "3" for three
        // images, formatted by the viewpager_indicator string.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        tv_indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {


            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so the third page (arg0 = 2) is shown as 3.
                CharSequence text = getString(R.string.viewpager_indicator, arg0+1, mPager.getAdapter().getCount());
                tv_indicator.setText(text);
            }

        });
        // Saved state overrides the intent index, and it has to be read before setCurrentItem
        // below to take effect.
        if (savedInstanceState != null) {
            intPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mPager.setCurrentItem(intPosition);

        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBack();
            }
        });

        iv_turn = (ImageView) findViewById(R.id.iv_turn);
        iv_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mPager.getCurrentItem();
                // The entry is split at "<>" to recover its address and current angle.
                String[] strNewUrl = strUrls[position].split("<>");
                // Steps the angle by 90 and wraps at a full turn: "a.jpg<>270" becomes 360, then
                // 0, giving "a.jpg<>0".
                int intTurn = Integer.parseInt(strNewUrl[1]) + 90;
                if (intTurn == 360) intTurn = 0;
                strUrls[position] = strNewUrl[0] + "<>" + intTurn;
                // A new adapter is built so the pages are created again from the updated tagged
                // strings.
                mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), strUrls);
                mPager.setAdapter(mAdapter);
                // Puts the pager back on the rotated image, since a newly set adapter does not
                // keep the previous page.
                mPager.setCurrentItem(position);
             }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through gotoBack, with the same slide animation as the
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoBack();
        }
        return false;
    }

    private void gotoBack()
    {
        // Sets the slide animation used when this screen closes.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page so onCreate can reopen it after recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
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
        CompleteQuit.getInstance().removeActivity(this);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] strFileList;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            strFileList = fileList;
        }
        public void setdate(String[] files){
            strFileList = files;
        }
        @Override
        public int getCount() {
            // A null list gives zero pages.
            return strFileList == null ? 0 : strFileList.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the whole tagged string, angle included, to the fragment.
            String url = strFileList[position];
            return ImageDetailFragment.newInstance(url);
        }

    }

    /**
     * 弹出图片菜单窗口
     */
    public void showImageMenu() {
        // Builds the menu dialog and anchors it to the bottom of the window with the menustyle
        // animation.
        final ImageMenuDialog dialogout = new ImageMenuDialog(this);
        Window window = dialogout.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.menustyle);
        dialogout.show();

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The width is applied after show(), stretching the dialog to the full display width.
        WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialogout.getWindow().setAttributes(lp);
    }
}
