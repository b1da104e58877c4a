/*
 * Lists saved messages from the local database ten at a time, with an empty-state panel, paging on
 * scroll and a two-step delete mode. load builds the adapter from the first page and wires up the
 * list. Reaching the bottom makes DynamicListView call onRefreshOrMore, which starts a delayed
 * thread; its message brings loadMoreData back onto the handler's thread. mtype is shared with the
 * adapter: 1 opens the detail page on tap, and 2 shows the selection for deletion. check must run
 * after any change to the item count.
 */
package com.dranovan.zhxydywx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.DynamicListView;
import com.dranovan.zhxydywx.adapter.Message_CollectListAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;

import java.util.List;

/**
 * 消息收藏列表
 */
public class ClientMessage_CollectListActivity extends Activity implements View.OnClickListener,DynamicListView.DynamicListViewListener{

	private RelativeLayout btn_back;
	private RelativeLayout btn_delete;
	
	private TextView btn_delete_text;
	
	private Message_CollectBll collectbll;
	private List<Message_CollectDomain> collects;
	
	private LinearLayout layout_nodate;
		
	private AdapterView.OnItemClickListener oicl;
	
	private DynamicListView lv;
	private Message_CollectListAdapter adapter;
	//初始化默认删除和显示操作界面为显示
	private int mtype = 1;
	//赋值第一页
	private int mindex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		load();
	}
	
	private void load() {
		//获取消息收藏数据
		collectbll = new Message_CollectBll(this);
		// Passes a page size of 10 and mindex-1, so the first page uses 0 and each later load adds
		// 1.
		collects = collectbll.getDataByDB(10, (mindex-1));
		//加载都禁用复选框
		adapter = new Message_CollectListAdapter(this,collects,mtype);
		lv = (DynamicListView) findViewById(R.id.msg_collect_listview);
	    lv.setAdapter(adapter);
	    lv.setDoMoreWhenBottom(false);
	    lv.setOnMoreListener(this);
		//本地页面条目点击事件,点击后进行详细页面跳转
		oicl = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent(ClientMessage_CollectListActivity.this,ClientMessage_CollectDetailActivity.class);
				// The clicked position is reduced by one before the adapter lookup, so list
				// position 1 reads adapter item 0. The id is sent as a string because the detail
				// screen reads it with getStringExtra.
				in.putExtra("id", ""+(((Message_CollectDomain) adapter.getItem(position-1)).getId()));
				startActivity(in);
			}
		};
		lv.setOnItemClickListener(oicl);
		btn_back = (RelativeLayout) findViewById(R.id.msg_collect_btnBack);
		btn_back.setOnClickListener(this);
		btn_delete = (RelativeLayout) findViewById(R.id.msg_collect_btndel);
		btn_delete.setOnClickListener(this);
		btn_delete_text = (TextView) findViewById(R.id.msg_collect_btndel_text);
		btn_delete_text.setText("删除");
		layout_nodate = (LinearLayout) findViewById(R.id.msg_collect_nodate);
		check();
	}
	
	/**
	 * 检查有无数据
	 */
	public void check(){
		// An empty list shows the no-data panel and hides the delete button, because there is
		// nothing to select.
		if(adapter.getCount() <= 0){
			layout_nodate.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.GONE);
		}else{
			layout_nodate.setVisibility(View.GONE);
			btn_delete.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 传入方法的是lv,可用于数据获取后的回调操作
	 * @param view
	 */
	public void loadMore(View view) {
		// The worker only waits 2000 ms and then posts message 2, so the database read and the
		// adapter changes run on handler's thread rather than on this thread.
		new Thread() {
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}
		
	/**
	 * Only message 2 is handled. It ends the list's loading state and loads the next page, then
	 * shows the network_break text for a result of 0 or refreshes the adapter for a result of 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int num = 0;
			switch (msg.what) {
			//只返回条目无其他数据操作
			case 2:
				lv.doneMore();
				num = loadMoreData();
				if (num == 0) {
					// 表示无网络
					Toast.makeText(ClientMessage_CollectListActivity.this,
							R.string.network_break, Toast.LENGTH_SHORT).show();
				} else if (num == 1) {
					// 表示刷新数据动态ListView高度
					adapter.notifyDataSetChanged();
				} else if (num == 2) {
					adapter.notifyDataSetChanged();;
				}
				break;
			}
		}
	};

	/**
	 * 加载从本地DB数据库获取的更多数据的配置
	 * @return
	 */
	private int loadMoreData() {
		int num = 0;
		// mindex advances before the query, so the first load-more passes 1 to getDataByDB and the
		// next one passes 2.
		mindex = mindex+1;
		collects = collectbll.getDataByDB(10, (mindex-1));
		// A null result returns 0. Any list, including an empty one, returns 1, and each of its
		// items is appended to the adapter.
		if (collects != null) {
			num = 1;
			for(Message_CollectDomain item:collects){
				adapter.additem(item);
			}
		}
		return num;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
			return true;
		}
		// Any other key returns false without calling the superclass.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
		// Resets paging to the first page.
		mindex = 1;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			//退出
			case R.id.msg_collect_btnBack:
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			break;
			//删除
			case R.id.msg_collect_btndel:
				//第一步按钮点击判断删除操作
				if(mtype == 1){
					// First press: switch the adapter to selection mode and relabel the button
					// with the confirm text. The item click listener is dropped, so tapping a row
					// no longer opens the detail page.
					mtype = 2;
					adapter.settype(mtype);
					adapter.notifyDataSetChanged();
					btn_delete_text.setText("确定");
					//取消正常状态下点击事件
					lv.setOnItemClickListener(null);
				}else{
					//第二步按钮点击判断非删除操作
					//删除数据库
					List<Message_CollectDomain> isdelete = adapter.getisdelete();
					for(Message_CollectDomain item : isdelete){
						collectbll.deleteDate(""+item.getId());
						adapter.deleteitem(item);
					}
					mtype = 1;
					adapter.settype(mtype);
					adapter.notifyDataSetChanged();
					btn_delete_text.setText("删除");
					check();
					//恢复正常状态点击事件
					lv.setOnItemClickListener(oicl);
				}
			break;
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		// Pull-to-refresh is ignored, and only a load-more request starts a fetch. The method
		// returns false in both cases.
		if(!isRefresh){
			loadMore(dynamicListView);
		}
		return false;
	}
	
    @Override
    public void onResume() {
          super.onResume();
          BaiduStat.onResume(this);
    }
    
    @Override
    public void onPause() {
          super.onPause();
          BaiduStat.onPause(this);
    }

}
