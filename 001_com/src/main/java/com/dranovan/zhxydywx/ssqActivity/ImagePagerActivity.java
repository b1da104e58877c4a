/*
 * Shows the images of one message, fetched by the "id" extra, in a swipeable pager with a page
 * indicator, a shortened text, a time, a zan state and comment counts, and a rotate button.
 * onCreate reads the extras and loads the message. It splits the data URL on "<>" into one entry
 * per image, each suffixed with a rotation angle, and binds the entries to ImagePagerAdapter. The
 * zan button runs its call on a worker thread and replies through caozuohandler with what 2 for
 * success or 3 for failure. onPause and onResume use loadType so that coming back to the screen
 * reloads the counts through bindZanPl.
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
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_ZanBll;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.view.ImageViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagePagerActivity extends FragmentActivity {
	/**
	 * Bundle key under which onSaveInstanceState stores the current page; when present, onCreate
	 * lets it override the index extra.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ImagePagerAdapter mAdapter;
	private ImageViewPager mPager;
	private int pagerPosition = 0;
	private TextView indicator;
	/**
	 * Public and static, so it can be reached without a reference to this activity; onResume
	 * points it back to ownHandler.
	 */
	public static Handler caozuohandler;
	private Handler ownHandler;
	private RelativeLayout friendcircle_image_top;
	private RelativeLayout relativeLayout_caozuo;
	/**
	 * Message id from the "id" extra; the zan thread parses it with Integer.parseInt, so a
	 * non-numeric id ends in the catch and a what 3 reply.
	 */
	private String ssq_id = "0";
	/**
	 * 1 when the stored message has zan from this user, 0 otherwise; it picks dianzan or diszan
	 * and is flipped only on a what 2 reply.
	 */
	private int iszan = 0;
	private ImageView imageZan;
	private ImageView iv_turn;
	private TextView textZanInfo;
	private TextView textpingNum;
	private TextView textzannum;
	/**
	 * Entry mode from the "type" extra; "2" hides both bars at start and makes a what 1 message
	 * close the screen instead of toggling them.
	 */
	private String type = "1";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * One entry per image in the form address + "<>" + rotation degrees; iv_turn rewrites the
	 * degrees in place.
	 */
	private String[] urls;
	/**
	 * onPause sets this to "2"; onResume then refreshes once and resets it to "1", so the first
	 * onResume after onCreate does not refetch.
	 */
	private String loadType = "1"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendcircle_image_detail_pager);
		CompleteQuit.getInstance().addActivity(this);

		Bundle bundelBrower = getIntent().getExtras();
		if (bundelBrower != null) {
			if (bundelBrower.containsKey("id"))
				this.ssq_id = bundelBrower.getString("id");
			if (bundelBrower.containsKey(EXTRA_IMAGE_INDEX))
				pagerPosition = getIntent()
						.getIntExtra(EXTRA_IMAGE_INDEX, 0);
			if (bundelBrower.containsKey("type"))
				this.type = bundelBrower.getString("type");
			// Falls back to "1" so the later equals calls on type cannot throw when the extra held
			// null.
			if (type == null)
				type = "1";
		}
		
		//获取信息
		SSQ_MessageBll msgbll = new SSQ_MessageBll(this);
		item = msgbll.getMessageByID(ssq_id);
		
		// A message that cannot be found ends the screen before any view is bound.
		if(item==null){
			finish();
			return;
		}
		
		
		TextView text_content=(TextView) findViewById(R.id.text_content);
		
		
		if (item.getContent() != null) {
			text_content.setText(item.getContent());
			// Texts longer than 60 characters show their first 60 followed by "...".
			if(item.getContent().length()>60)
				text_content.setText(item.getContent().substring(0, 60)+"...");
		}
		//操作
		relativeLayout_caozuo = (RelativeLayout) findViewById(R.id.relativeLayout_caozuo);
		friendcircle_image_top = (RelativeLayout) findViewById(R.id.friendcircle_image_top);
	
		imageZan = (ImageView) findViewById(R.id.imageZan);
		iv_turn = (ImageView) findViewById(R.id.iv_turn);
		// 旋转当前图片，角度记在地址的 "<>" 之后
		iv_turn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				int position=mPager.getCurrentItem();
				String[] url=urls[position].split("\\<>");
				// The angle steps 0, 90, 180, 270 and back to 0; for example "a.jpg<>270" becomes
				// "a.jpg<>0".
				int deg=Integer.parseInt(url[1]);
				deg=deg+90;
				if(deg==360)
					deg=0;
				urls[position]=url[0]+"<>"+deg;
				// A new adapter makes the pager recreate its fragments from the updated entries;
				// setAdapter moves the pager back to the first page, so setCurrentItem restores
				// the rotated one.
				mAdapter = new ImagePagerAdapter(
						getSupportFragmentManager(),urls);
				mPager.setAdapter(mAdapter);
				mPager.setCurrentItem(position);
				
			}
		});
		textzannum = (TextView) findViewById(R.id.textzannum);
		// 1.0 赞以及按钮
		if (item.getZannum() > 0)
			textzannum.setText(String.valueOf(item.getZannum()));

		textZanInfo = (TextView) findViewById(R.id.textZanInfo);
		// The label and heart image are first set to the iszan 0 state, then switched when the
		// stored value is 1.
		iszan = item.getIszan();
		textZanInfo.setText("赞");
		imageZan.setImageResource(R.drawable.hea1);
		if (item.getIszan() == 1) {
			imageZan.setImageResource(R.drawable.hea2);
			textZanInfo.setText("取消");
		}

		// 3.0 评论数量显示
		textpingNum = (TextView) findViewById(R.id.textpingNum);
		if (item.getLynum() > 0)
			textpingNum.setText(String.valueOf(item.getLynum()));
		TextView text_time= (TextView) findViewById(R.id.text_time);
		// Reformats the creation time from yyyy-MM-dd HH:mm:ss to MM-dd HH:mm; any failure is
		// ignored and the view keeps its earlier text.
		try {
			text_time.setText(DcDateUtils.formatDate(item.getCreateTime(),
					 "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
		} catch (Exception e1) {
		}
		// The "&scale=MEDIUM" part is removed from the addresses and each gets a starting angle;
		// for example "a&scale=MEDIUM<>b" gives {"a<>0", "b<>0"}.
		urls = item.getDataUrl().replaceAll("&scale=MEDIUM", "").split("\\<>");
		if (urls.length > 0) {
			for (int i = 0; i < urls.length; i++) {
				urls[i] = urls[i] + "<>0";
			}
		}
		 
		
		mPager = (ImageViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(),urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		// The indicator starts at 1; when setCurrentItem below moves to another page,
		// onPageSelected rewrites it.
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				mPager.getAdapter().getCount());
		indicator.setText(text);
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
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// A saved page takes precedence over the index extra.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mPager.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ToastUtil.toastShort(ImagePagerActivity.this, "成功");
			}
		});

		mPager.setCurrentItem(pagerPosition);
		// 给赞的点击事件附值
		RelativeLayout btnZan = (RelativeLayout) findViewById(R.id.btnZan);
		btnZan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog cannot be cancelled and is closed only by a what 2 or what 3 reply,
				// so the thread sends one on every path, including exceptions.
				ProgressDialogUtil.show(ImagePagerActivity.this,
						"正在处理中,请稍候...", false);
				Thread thread8 = new Thread() {
					public void run() {
						// caozuohandler is read on the worker thread, so the reply goes to
						// whatever handler the field holds at that moment.
						Message message = caozuohandler.obtainMessage();
						try {
							SSQ_Message_ZanBll zanbll = new SSQ_Message_ZanBll(
									ImagePagerActivity.this);
							// Both branches map the result the same way: true gives what 2 and
							// false gives what 3.
							if (iszan == 0) {
								boolean b = zanbll.dianzan(Integer
										.parseInt(ssq_id));
								if (b)
									message.what = 2;
								else
									message.what = 3;
							} else {
								boolean b = zanbll.diszan(Integer
										.parseInt(ssq_id));
								if (b)
									message.what = 2;
								else
									message.what = 3;
							}
						} catch (Exception e) {
							e.printStackTrace();
							message.what = 3;
						}
						caozuohandler.sendMessage(message);
					}
				};
				thread8.start();
			}
		});
		// 返回事件
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImagePagerActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
		});
		// 评纶点击事件
		LinearLayout btnLinePl = (LinearLayout) findViewById(R.id.btnLinePl);
		btnLinePl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(ImagePagerActivity.this,
						SsqPeopleMsgInfoActivity.class);
				in.putExtra("id", ssq_id);
				in.putExtra("type", type);
				startActivity(in);
			}
		});
		if (this.type.equals("2")) {
			friendcircle_image_top.setVisibility(View.GONE);
			relativeLayout_caozuo.setVisibility(View.GONE);
		}
		// what 1 closes the screen in type "2" mode; otherwise it shows or hides both bars
		// together, using the bottom bar's visibility as the current state.
		caozuohandler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 判断是否从二级页面进入
					if (type.equals("2")) {
						gotoBack();
					} else {
						if (relativeLayout_caozuo.getVisibility() == View.GONE) {
							friendcircle_image_top.setVisibility(View.VISIBLE);
							relativeLayout_caozuo.setVisibility(View.VISIBLE);
						} else {
							friendcircle_image_top.setVisibility(View.GONE);
							relativeLayout_caozuo.setVisibility(View.GONE);
						}
					}
				} else if (msg.what == 2) {
					ProgressDialogUtil.dismiss();
					if (iszan == 0) {
						iszan = 1;
						textZanInfo.setText("取消");
						imageZan.setImageResource(R.drawable.hea2);
						// For example, "3" becomes "4", and an empty text becomes "1".
						if (textzannum.getText() == null
								|| textzannum.getText().toString().equals(""))
							textzannum.setText("1");
						else {
							int num = Integer.parseInt(textzannum.getText()
									.toString()) + 1;
							textzannum.setText(String.valueOf(num));
						}
					} else {
						iszan = 0;
						textZanInfo.setText("赞");
						imageZan.setImageResource(R.drawable.hea1);
						if (textzannum.getText() != null
								&& !textzannum.getText().toString()
										.equals("")) {
							// For example, "4" becomes "3", and "1" drops to 0, which is shown as
							// empty to match how zero is shown at start.
							int num = Integer.parseInt(textzannum.getText()
									.toString()) - 1;
							if (num < 1)
								textzannum.setText("");
							else
								textzannum.setText(String.valueOf(num));
						} else
							textzannum.setText("");
					}
				} else if (msg.what == 3) {
					ProgressDialogUtil.dismiss();
					// iszan is unchanged on failure, so it still tells which action was tried.
					if(iszan==0){
						ToastUtil.toastShort(ImagePagerActivity.this,
							"点赞失败，请稍后重试！");	
					}else{
						ToastUtil.toastShort(ImagePagerActivity.this,
								"赞取消失败，请稍后重试！");
					}
				}
			}
		};
	}

	
	private SSQ_MessageDomain item;

	/**
	 * Turns a yyyy-MM-dd HH:mm:ss time into a relative label: under 60 minutes gives minutes and
	 * under 24 hours gives hours. Older times count days after subtracting the current hour. For
	 * example, at 10:00 a send 30 hours back gives 30-10=20, and 20%24>0 makes 1, so the label is
	 * "昨天". 50 hours gives 40, then 2, so "2天前". Null or unparsable input returns "".
	 */
	private String getshowtime(String createtime) {
		String pdate = "";
		try {
			if (createtime != null) {
				Date nowdate = new Date(System.currentTimeMillis());
				Date senddate = sdf.parse(createtime);
				int timeset = (int) (nowdate.getTime() - senddate.getTime())
						/ 1000;
				timeset = timeset / 60;
				if (timeset < 60) {
					pdate = timeset + "分钟前";
				} else {
					timeset = timeset / 60;
					// 如果少于24小时
					if (timeset < 24)
						pdate = timeset + "小时前";
					else {
						timeset = timeset - nowdate.getHours();
						if (timeset % 24 > 0)
							timeset = timeset / 24 + 1;
						else
							timeset = timeset / 24;
						if (timeset == 1)
							pdate = "昨天";
						else
							pdate = timeset + "天前";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pdate;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
		}
		return false;
	}

	/**
	 * Uses the same slide animation as the back button; the back key and a type "2" what 1 message
	 * both use it.
	 */
	private void gotoBack() {
		ImagePagerActivity.this.overridePendingTransition(
				R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page under STATE_POSITION for onCreate to read back.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onPause() {
		super.onPause();
		this.loadType = "2";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Points the static field back at this instance's handler in case it was reassigned while
		// paused.
		caozuohandler = ownHandler;
		//获取最新的评论数和赞数
		if(this.loadType.equals("2")){
			loadType ="1";
			bindZanPl();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	/**
	 * Creates one ImageDetailFragment per fileList entry, each given its "address<>degrees"
	 * string; FragmentStatePagerAdapter keeps only nearby fragments and saves the state of the
	 * rest.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		public void setdate(String[] files) {
			this.fileList = files;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url);
		}
	}

	/**
	 * 更新赞和评论数量
	 */
	private void bindZanPl() {
		// Refetches the message by id and rewrites the zan state and both counts; each count view
		// is cleared first, so a count that fell to zero shows empty. A missing message closes the
		// screen.
		SSQ_MessageBll msgbll = new SSQ_MessageBll(this);
		SSQ_MessageDomain item=null;
		item = msgbll.getMessageByID(ssq_id);
		
		if(item==null){
			finish();
			return;
		}
		
		textzannum.setText("");
	
		if (item.getZannum() > 0)
			textzannum.setText(String.valueOf(item.getZannum()));

		iszan = item.getIszan();
		textZanInfo.setText("赞");
		imageZan.setImageResource(R.drawable.hea1);
		if (item.getIszan() == 1) {
			imageZan.setImageResource(R.drawable.hea2);
			textZanInfo.setText("取消");
		}

		// 3.0 评论数量显示
		textpingNum.setText("");
		if (item.getLynum() > 0)
			textpingNum.setText(String.valueOf(item.getLynum()));
		
	}
	
}
