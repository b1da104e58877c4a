/*
 * Builds a home screen fragment with a grid of shortcut entries read through AppTypeBll, ending in
 * an "add" cell, and a collapsible strip of up to five recommended entries. On resume it may start
 * a background thread that refreshes the data over HTTP if four hours have passed since the stored
 * fetch time. A successful fetch posts message 1 to handlerApp, which rebinds both grids on the
 * main thread. Long pressing a shortcut opens AppMenuDialog, whose delete button calls delMessage.
 * The strip's expanded or collapsed state is read from and written back to AppRecommendBll.
 */
package com.dranovan.zhxydywx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.NoScrollGridView;
import com.dranovan.zhxydywx.adapter.MainAppGridViewAdapter;
import com.dranovan.zhxydywx.adapter.MainAppRecommendGridViewAdapter;
import com.dranovan.zhxydywx.adapter.MainAppType2Click;
import com.dranovan.zhxydywx.bll.AppRecommendBll;
import com.dranovan.zhxydywx.bll.AppTypeBll;
import com.dranovan.zhxydywx.domain.AppType2Domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * app首页
 * 
 */
public class ClientAppNewMainFragment extends Fragment {

	private GridView gv;
	private NoScrollGridView gv_recommend;
	private MainAppGridViewAdapter adapter;
	private AppTypeBll apptypeBll;
	public Handler handlerApp;
	private Context mcontext ;
	/**
	 * Rows of the shortcut grid; bindAppType2 appends an empty map as the last row, which the
	 * click handlers treat as the add button.
	 */
	private List<HashMap<String, Object>> meumList;
	private List<HashMap<String, Object>> recommendList;
	private MainAppRecommendGridViewAdapter recommendadapter;
	private AppRecommendBll appRecommendBll ;
	private LinearLayout llyt_recommend;
	private LinearLayout llyt_topline;
	private LinearLayout llyt_bottomline;
	private ImageView iv_recommend;
	/**
	 * Expanded state of the recommend strip: loaded in onCreateView, flipped by the arrow icon,
	 * saved by showRecommendApp.
	 */
	private Boolean bl_isshowrecommend = true ;
	
	/**
	 * Measured in seconds: 60 * 4 * 60 = 14400 s, compared in getInfo against elapsed milliseconds
	 * divided by 1000.
	 */
	private Long appgettime = (long) (60 * 4 * 60); // 4小时
	/**
	 * Time of the last successful fetch; null means none is known, so getInfo fetches. The fetch
	 * thread also writes it.
	 */
	private Date apptime = null;
	
	/**
	 * Set when the add screen is opened so that onResume rebuilds the grid on return.
	 */
	private boolean isReBind = false ;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mcontext = getActivity();
		View view = inflater.inflate(R.layout.app_newmain, container, false);

		gv = (GridView) view.findViewById(R.id.app_newmain_gridview);
		
		gv_recommend = (NoScrollGridView) view.findViewById(R.id.app_newmain_recommend_gridview);
		llyt_recommend = (LinearLayout) view.findViewById(R.id.app_newmain_recommend_layout);
		llyt_topline = (LinearLayout) view.findViewById(R.id.app_newmain_recommend_topline);
		llyt_bottomline = (LinearLayout) view.findViewById(R.id.app_newmain_recommend_bottomline);
		iv_recommend = (ImageView) view.findViewById(R.id.app_newmain_recommend_iv);
		
		// The strip stays hidden unless initRecommend finds recommended entries.
		llyt_recommend.setVisibility(View.GONE);
		llyt_bottomline.setVisibility(View.GONE);
		
		apptypeBll = new AppTypeBll(mcontext);
		// Loads the stored fetch time so a recent fetch from an earlier run is not repeated.
		apptime = apptypeBll.getAppLogCreateTime();
		
		appRecommendBll = new AppRecommendBll(mcontext);
		bl_isshowrecommend = appRecommendBll.getAppRecommendShow();
		

		iv_recommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bl_isshowrecommend){
					bl_isshowrecommend = false;
				} else {
					bl_isshowrecommend = true;
				}
				showRecommendApp();
			}
		});
		
		
		// Created on the main thread, so message 1 from the fetch thread rebinds the views on the
		// UI thread; exceptions are printed and swallowed.
		handlerApp = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						bindAppType2();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Binds local data right away, before any network refresh.
		bindAppType2();
		return view;
	}

	// 获取云端APPType接口数据
	private void getInfo() {
		try {
			Date now = DcDateUtils.now();
			// Example: a fetch 3 hours ago gives 10800 s, which is not above 14400, so nothing
			// runs; after 5 hours, 18000 s starts a thread.
			if (apptime == null
					|| (now.getTime() - apptime.getTime()) / 1000 > appgettime) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							if (apptypeBll.getInfoByHttp()) {
								// Updated only when the fetch succeeds, so a failed fetch is
								// retried on the next resume.
								apptime = DcDateUtils.now();

								if (handlerApp != null)
									handlerApp.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				thread.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showRecommendApp(){
		// Collapsed: hides the grid, clears the background, shrinks to the small height and shows
		// the bottom line. The else branch reverses each step.
		if(!bl_isshowrecommend){ //收起
			llyt_topline.setVisibility(View.GONE);
			llyt_bottomline.setVisibility(View.VISIBLE);
			llyt_recommend.setBackgroundColor(mcontext.getResources().getColor(R.color.transparent));
        	gv_recommend.setVisibility(View.GONE);
        	iv_recommend.setImageResource(R.drawable.recommend_up);
        	ViewGroup.LayoutParams param = llyt_recommend.getLayoutParams();
        	param.height = mcontext.getResources().getDimensionPixelSize(R.dimen.app_newmain_recommend_layout_smallheight);
        	llyt_recommend.setLayoutParams(param);
		}else{
			llyt_topline.setVisibility(View.VISIBLE);
			llyt_bottomline.setVisibility(View.GONE);
			llyt_recommend.setBackgroundResource(R.drawable.recommend_bg);
        	gv_recommend.setVisibility(View.VISIBLE);
        	iv_recommend.setImageResource(R.drawable.recommend_down);
        	ViewGroup.LayoutParams param = llyt_recommend.getLayoutParams();
        	param.height = mcontext.getResources().getDimensionPixelSize(R.dimen.app_newmain_recommend_layout_largeheight);
        	llyt_recommend.setLayoutParams(param);
		}
		// Saves the state on every call, including calls from initRecommend that did not change
		// it.
		appRecommendBll.updateAppRecommendShow(bl_isshowrecommend);
	}

	// 绑定APPType数据
	private void bindAppType2() {

		// Rebuilds the list, adapter and listeners from scratch on every call, replacing the
		// previous ones.
		meumList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		AppTypeBll apptypebll = new AppTypeBll(getActivity());
		ArrayList<AppType2Domain> apptype2domainlist = apptypebll
				.getAppType2ShortcutFlagDataOrderyCTime();
		if (apptype2domainlist != null) {
			for (AppType2Domain apptype2domain : apptype2domainlist) {
				map = new HashMap<String, Object>();
				map.put("ItemAppText1", apptype2domain.getName());
				map.put("ItemAppText2", subString(apptype2domain.getNote()));	
				map.put("ItemAppID", apptype2domain.getId());
				map.put("ItemAppIconType", apptype2domain.getIcontype());
				map.put("ItemAppIconUrl", apptype2domain.getImgPath());
				map.put("ItemImage", apptype2domain.getIcondata());
				map.put("ShortcutFlag", apptype2domain.getShortcutFlag());
				// initRecommend fills its rows with the same keys.
				map.put("ItemRecommend", apptype2domain.getRecommend());

				meumList.add(map);
			}
		}

		// 末尾的空项为“新增”按钮
		meumList.add(new HashMap<String, Object>());

		// 窗口显示效果
		adapter = new MainAppGridViewAdapter(mcontext, meumList, gv);
		gv.setAdapter(adapter);

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With 3 entries the list holds 4 rows; tapping position 3 gives 3 + 1 == 4, so it
				// is the add cell.
				if ((position + 1) == meumList.size()) { // 最后一个为“新增”按钮
					isReBind = true;
					Intent in = new Intent(mcontext,
							ClientAppNewAddActivity.class);
					mcontext.startActivity(in);
				} else {
					String ItemID = (String) meumList.get(position).get(
							"ItemAppID");
					MainAppType2Click type2click = new MainAppType2Click(
							getActivity());

					type2click.openAppType2(ItemID);
					
				}
			}
		});

		// 长按删除
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ((position + 1) != meumList.size()) { // 最后一个为新增按钮
					String ItemName = (String) meumList.get(position).get(
							"ItemAppText1");
					showAppMenuDialog(position, ItemName);
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		
		initRecommend();
	}

	private String subString(String str) {
		// Notes longer than 10 characters become their first 10 characters plus "..."; a
		// 12-character note keeps 10, and shorter notes are unchanged.
		if (str.length() > 10) {
			str = str.substring(0, 10) + "...";
		}
		return str;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, including the first one after onCreateView; the time check in
		// getInfo limits actual fetches.
		getInfo();
		
		if(isReBind){
			isReBind = false;
			bindAppType2();
		}
	}
	
	//长按APP功能菜单
	public void showAppMenuDialog(int position, String name) {
		AppMenuDialog dialogout = new AppMenuDialog(getActivity(), position, name);
		
		dialogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
				}
				// Returning false leaves the dialog's default key handling in place, so back still
				// closes it.
				return false;
			}

		});
		dialogout.show();
	}

	// 删除首页图标
	protected void delMessage(int position) {
		try {
			// The id is read before removal because removing shifts every later row down by one.
			String ItemAppID = (String) meumList.get(position).get("ItemAppID");
			meumList.remove(position);
			adapter.notifyDataSetChanged();

			// 执行删除图标
			AppTypeBll apptypebll = new AppTypeBll(getActivity());
			// Stores shortcut flag "0" for the entry, then rebuilds the recommend strip.
			apptypebll.updataAppType2ShortcutFlag(ItemAppID, "0");
			initRecommend();
		} catch (Exception ex) {
			// Failures are printed and not rethrown, so the dialog still closes.
			System.out.println("删除信息出错：" + ex.getMessage());
		}
	}
	
	/**
	 * Long-press menu titled with the entry's name, whose single button deletes the entry at the
	 * position captured when the dialog was created.
	 */
	private class AppMenuDialog extends AlertDialog {
		Context context;
		private RadioButton rbtn_app_menu;
		private TextView text_app_menu;
		private String name = "";
		private int position = 0;

		public AppMenuDialog(Context context,int position, String name) {
			super(context, R.style.maindialog_app_menu);
			this.context = context;
			this.position = position;
			this.name = name;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_app_menu);
			// initView must follow setContentView, since findViewById searches the content just
			// set.
			initView();
		}

		private void initView() {
			rbtn_app_menu = (RadioButton) findViewById(R.id.rbtn_app_menu);
			text_app_menu = (TextView)findViewById(R.id.text_app_menu);
			text_app_menu.setText(name);
			rbtn_app_menu.setText("删除");
			setButtonClickListener();
		}

		private void setButtonClickListener() {
			rbtn_app_menu.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the captured position; the grid is not rebound while the dialog is
					// open, so it still points at the same row.
					delMessage(position);
					dismiss();
				}

			});
		}
	}
	
	private void initRecommend(){
		// Rebuilt on every call, from bindAppType2 and from delMessage.
		recommendList =  new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		AppTypeBll apptypebll = new AppTypeBll(getActivity());
		ArrayList<AppType2Domain> recommendlist = apptypebll.GetAppType2DataByDBRecommend();
		if(recommendlist!=null){
			for (AppType2Domain appType2Domain : recommendlist) {
				//取前5个
				if(recommendList.size()<5){
					map = new HashMap<String, Object>();
					map.put("ItemAppText1", appType2Domain.getName());
					map.put("ItemAppText2", subString(appType2Domain.getNote()));
					map.put("ItemAppID", appType2Domain.getId());
					map.put("ItemAppIconType", appType2Domain.getIcontype());
					map.put("ItemAppIconUrl", appType2Domain.getImgPath());
					map.put("ItemImage", appType2Domain.getIcondata());
					map.put("ShortcutFlag", appType2Domain.getShortcutFlag());
					map.put("ItemRecommend", appType2Domain.getRecommend());
					recommendList.add(map);
				}else{
					break;
				}
			}
		}else{
			recommendList =  new ArrayList<HashMap<String, Object>>();
		}
		
		// A non-empty list shows the strip and applies the stored expanded state; an empty one
		// hides the strip and its top line.
		if(recommendList!=null&&recommendList.size()>0){
			llyt_recommend.setVisibility(View.VISIBLE);
			recommendadapter = new MainAppRecommendGridViewAdapter(mcontext, recommendList, gv_recommend);
			gv_recommend.setAdapter(recommendadapter);
	
			gv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Position indexes recommendList directly, since the recommend adapter is
					// built over that list.
					String ItemID = (String) recommendList.get(position).get(
							"ItemAppID");
					MainAppType2Click type2click = new MainAppType2Click(getActivity());
					type2click.openAppType2(ItemID);
				}
			});
			showRecommendApp();
		}else{
			if(llyt_topline.getVisibility()==View.VISIBLE){
				llyt_topline.setVisibility(View.GONE);
			}
			llyt_recommend.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		// Drops queued handler messages so that a pending rebind is not handled after the fragment
		// is destroyed.
		handlerApp.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
