/*
 * Shows one user's posts with endless paging. onCreate fills the list from the local database at
 * once, then calls loadPage(1). loadPage asks the server for a page on a worker thread, rereads
 * the same page from the database, and posts it to handlerLoad. handlerLoad runs on the main
 * thread and either replaces the list (page 1, what=1) or appends to it (later pages, what=2),
 * updating pagenum and hasMore. The scroll listener requests pagenum + 1 when the last row is
 * visible, and isLoading keeps requests to one at a time.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.SsqPeopleMainAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.SSQ_HeadImageBll;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 师生圈 - 个人主页：某人发布的说说(按日期分组)，滚动到底加载下一页
 */
public class SsqPeopleMainActivity extends Activity {
	/**
	 * A page shorter than this ends paging; see hasMore in handlerLoad.
	 */
	private static final int PAGESIZE = 10;

	private int user;
	private String name = "";
	private String head = "";
	private ListView lv;
	private SsqPeopleMainAdapter adapter;
	private List<SSQ_MessageDomain> msglist = new ArrayList<SSQ_MessageDomain>();
	/**
	 * Last page shown. It advances in handlerLoad when a page arrives, not when a request starts.
	 */
	private int pagenum = 1;
	private boolean isLoading = false;
	private boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		user = getIntent().getIntExtra("user", 0);
		if (getIntent().hasExtra("name") && getIntent().getStringExtra("name") != null) {
			name = getIntent().getStringExtra("name");
		}
		if (getIntent().hasExtra("head") && getIntent().getStringExtra("head") != null) {
			head = getIntent().getStringExtra("head");
		}
		((TextView) findViewById(R.id.imageTopText1)).setText(name);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});

		// 先显示本地缓存的第一页
		String backurl = new SSQ_HeadImageBll(this).getUserHeadImageUrlByDB(String.valueOf(user));
		// The cached first page appears before any network result; null counts as empty.
		List<SSQ_MessageDomain> cached = new SSQ_MessageBll(this).GetPeopleInfoByDB(user, 1);
		if (cached != null) {
			msglist.addAll(cached);
		}
		lv = (ListView) findViewById(R.id.friendcircle_people_main_lv);
		adapter = new SsqPeopleMainAdapter(this, msglist, lv, name, head, user, backurl == null ? "" : backurl);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires many times per gesture, and isLoading and hasMore prevent
				// duplicate requests. Example: a total of 11 is greater than 10, and first visible
				// 5 plus visible 6 gives 11, which reaches the end, so page pagenum+1 is
				// requested.
				if (hasMore && !isLoading && totalItemCount > PAGESIZE
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadPage(pagenum + 1);
				}
			}
		});
		loadPage(1);
	}

	final Handler handlerLoad = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			isLoading = false;
			if (msg.what == 1) {
				String backurl = msg.getData().getString("backurl");
				if (backurl != null && !backurl.equals("")) {
					adapter.setbackurl(backurl);
				}
			}
			List<SSQ_MessageDomain> page = (List<SSQ_MessageDomain>) msg.obj;
			int size = page == null ? 0 : page.size();
			// Example: a page of 10 rows keeps paging on; 7 rows, or a null page, turns it off.
			hasMore = size >= PAGESIZE;
			if (msg.what == 1) {
				pagenum = 1;
				// This is a new list instance, so the adapter.setdate call below is required for
				// the adapter to see it.
				msglist = new ArrayList<SSQ_MessageDomain>();
				if (page != null) {
					msglist.addAll(page);
				}
			} else if (page != null) {
				pagenum = msg.arg1;
				msglist.addAll(page);
			}
			adapter.setdate(msglist);
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 从服务器取一页(存入本地)，再按页读本地数据
	 */
	private void loadPage(final int page) {
		isLoading = true;
		new Thread() {
			public void run() {
				SSQ_MessageBll msgbll = new SSQ_MessageBll(SsqPeopleMainActivity.this);
				// The return value is ignored; the rows shown always come from the database read
				// that follows.
				msgbll.GetPeopleByHttp(user, -1, -1, page);
				Message message = handlerLoad.obtainMessage();
				message.what = page == 1 ? 1 : 2;
				message.arg1 = page;
				message.obj = msgbll.GetPeopleInfoByDB(user, page);
				// Only the first page also fetches the cover image address; handlerLoad applies it
				// when it is non-empty.
				if (page == 1) {
					message.getData().putString("backurl",
							new SSQ_HeadImageBll(SsqPeopleMainActivity.this).getUserHeadImageUrl(String.valueOf(user)));
				}
				handlerLoad.sendMessage(message);
			}
		}.start();
	}

	private void backActivity() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerLoad.removeCallbacksAndMessages(null);
		CompleteQuit.getInstance().removeActivity(this);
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
