/*
 * Shows one chat group's members in a grid, read page by page from the local member store, and
 * lets the group owner pick members and kick them out over XMPP. onCreate reads the group id and
 * name from the intent and wires the views in load(). A worker thread then waits isleep
 * milliseconds and asks mhandler to build the first page with loaddate(). A footer pull appends
 * later pages through loadMoreData(), using orderid as the paging cursor. The delete button
 * switches flag between browse and selection mode, and delGroupManage kicks the members held in
 * choisemembers and reports back through handlerDel.
 */
package com.dranovan.zhxydywx.groupActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.PullToRefreshView;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.ClientContactProfileActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.GroupChatMemberAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.smack.XmppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @类描述：群成员页面
 */
public class ClientGroupMemberActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {
	private Context mcontext;

	private GridView gridview;

	private List<UserGroupMembersDomain> groupmembers;

	private GroupChatMemberAdapter adapter;

	private Handler mhandler;

	/**
	 * Member count read from the local store, refreshed before each page load and before a kick,
	 * and shown in the title.
	 */
	private int groupmembercount = 0;
	private String groupid;
	private long myuserid;

	private PullToRefreshView main;
	/**
	 * Page size: each store query returns at most this many members.
	 */
	private int size = 24;
	/**
	 * Paging cursor holding the orderid of the last member loaded; -1 means start from the first
	 * page, and a successful kick sets it back to -1.
	 */
	private int orderid = -1;

	private int max = 0;

	private RelativeLayout btn_back;
	private TextView title_tv;
	private Button btn_delete;

	private String groupname;

	/** 选中的成员（用于踢出群聊） */
	public static List<UserGroupMembersDomain> choisemembers;

	private UserGroupBll usergroupbll;
	private UserGroupMembersBll usergroupmembersbll;

	/** 加载成员前的等待时间（毫秒） */
	private int isleep = 3000;

	/**
	 * 0 means a tap opens the member's profile; 1 means taps toggle members in and out of
	 * choisemembers.
	 */
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CompleteQuit.getInstance().addActivity(this);
		setContentView(SkinManager.getResource(this));
		mcontext = this;

		DcAndroidContext dcAndroidContext = (DcAndroidContext) this
				.getApplicationContext();
		CompleteQuit.getInstance().addActivity(this);
		// Compared with member ids to stop the user kicking themselves, and with the owner segment
		// of the group id.
		myuserid = Long.parseLong(dcAndroidContext.getParam("identityId")
				.toString());

		usergroupbll = new UserGroupBll(mcontext);
		usergroupmembersbll = new UserGroupMembersBll(mcontext);
		groupid = this.getIntent().getStringExtra("groupid");
		groupname = this.getIntent().getStringExtra("groupname");
		choisemembers = new ArrayList<UserGroupMembersDomain>();
		// Created in onCreate, so it runs on the main thread: what 2 shows the wait dialog, and
		// what 1 dismisses it and loads the first page.
		mhandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ProgressDialogUtil.dismiss();
					loaddate();
					break;
				case 2:
					ProgressDialogUtil.show(mcontext, "请稍后", false);
					break;
				default:
					break;
				}
			}
		};
		// 调用页面传递参数
		Bundle bundelBrower = this.getIntent().getExtras();
		String strload = "0";
		if (bundelBrower.containsKey("load")) {
			strload = bundelBrower.getString("load");
		}
		// A "load" extra of "1" cuts the wait before loading from 3000 ms to 10 ms; any other
		// value, or no extra, keeps 3000.
		if (strload.equals("1")) {
			isleep = 10;
		}
		load();
		// Sleeps off the main thread so the UI stays responsive, then posts what 1 to load the
		// grid.
		new Thread() {
			@Override
			public void run() {
				mhandler.sendEmptyMessage(2);
				try {
					sleep(isleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mhandler.sendEmptyMessage(1);
			}
		}.start();
	}

	private void load() {
		btn_back = ((RelativeLayout) findViewById(R.id.btnBack));
		gridview = ((GridView) findViewById(R.id.groupchat_member_gridview));
		title_tv = ((TextView) findViewById(R.id.imageTopText1));
		btn_delete = ((Button) findViewById(R.id.groupchat_member_delete));
		// 是群主
		if (groupid != null
				&& groupid.indexOf("oproom") == 0
				&& String.valueOf(myuserid).equals(
						groupid.split("-")[1])) {
			// Shown only to the owner: the id must start with "oproom" and its second "-" segment
			// must equal myuserid, e.g. "oproom-42-x" for user 42.
			btn_delete.setVisibility(View.VISIBLE);
		}
		btn_delete.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Browse mode passes the member's id and name to the profile screen.
				if (flag == 0) {
					UserGroupMembersDomain guy = groupmembers.get(position);
					Intent in = new Intent(ClientGroupMemberActivity.this,
							ClientContactProfileActivity.class);
					Bundle Bundel = new Bundle();
					String userid = String.valueOf(guy.getId());
					String name = guy.getName();
					Bundel.putString("userid", userid);
					Bundel.putString("name", name);
					in.putExtras(Bundel);
					startActivity(in);
				} else {
					// Selection mode: the tick image in the cell's ViewCache tag marks a member as
					// chosen, and the button label shows how many are chosen.
					if (groupmembers.get(position).getId() == myuserid) {
						Toast.makeText(mcontext, "不能踢出自己", Toast.LENGTH_SHORT)
								.show();
					} else {
						GroupChatMemberAdapter.ViewCache ViewCache = (GroupChatMemberAdapter.ViewCache) view.getTag();
						ImageView iv = ViewCache.getImageViewChoise();
						if (iv.getVisibility() == View.VISIBLE) {
							iv.setVisibility(View.GONE);
							choisemembers.remove(groupmembers.get(position));
							btn_delete.setText("确认踢出("
									+ choisemembers.size() + ")");
						} else {
							iv.setVisibility(View.VISIBLE);
							choisemembers.add(groupmembers.get(position));
							btn_delete.setText("确认踢出("
									+ choisemembers.size() + ")");
						}
					}
				}
			}
		});
	}

	private void loaddate() {

		main = ((PullToRefreshView) findViewById(R.id.groupchat_member_main));
		main.setnottop(this);

		groupmembercount = usergroupmembersbll.GetCountByDBWhereGroupId(5,
				groupid);

		// With no members stored, the screen shows a toast and closes.
		if (groupmembercount <= 0) {// 本地暂无群成员
			Toast.makeText(mcontext, "暂未获取到成员,请稍后重试", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// With fewer members than one page, e.g. 10 of 24, setnotshow() is called on the pull
			// view because no second page exists.
			if (groupmembercount < size) {
				main.setnotshow();
			}

			title_tv.setText(groupname+"("+groupmembercount+")");
			groupmembers = usergroupmembersbll.GetDataByDBWhereGroupId(groupid,
					size, orderid);

			if (groupmembers != null && groupmembers.size() > 0) {
				adapter = new GroupChatMemberAdapter(mcontext, groupmembers,
						gridview);
				gridview.setAdapter(adapter);
				// Keeps the last member's orderid so the next query continues after it.
				orderid = groupmembers.get(groupmembers.size() - 1).getOrderid();
			} else {
				Toast.makeText(mcontext, "暂未获取到成员,请稍后重试",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Returns 1 when a page was appended and 0 when every counted member is already loaded. For
	 * example, with a count of 30 and 24 loaded, it fetches the remaining 6, and the next call
	 * returns 0.
	 */
	private int loadMoreData() {
		groupmembercount = usergroupmembersbll.GetCountByDBWhereGroupId(5,
				groupid);
		if (groupmembers.size() < groupmembercount) {
			List<UserGroupMembersDomain> members = usergroupmembersbll
					.GetDataByDBWhereGroupId(groupid, size, orderid);
			for (UserGroupMembersDomain userGroupMembersDomain : members) {
				groupmembers.add(userGroupMembersDomain);
			}
			adapter.setdate(groupmembers);
			orderid = groupmembers.get(groupmembers.size() - 1).getOrderid();
			return 1;
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.groupchat_member_delete:
			// The first press enters selection mode. The second press leaves it, and either starts
			// the kick or only resets the label when nothing is chosen.
			if (flag == 0) {
				flag = 1;
				btn_delete.setText("确定踢出");
				title_tv.setText("请选择成员");
			} else {
				flag = 0;
				if (choisemembers.size() > 0) {
					ProgressDialogUtil.show(this, "正在处理中,请稍候...", false);
					delGroupManage(this);
				} else {
					btn_delete.setText("踢人");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created as a field initializer, so it runs on the main thread. arg1 0 shows a toast and
	 * closes the screen; arg1 1 clears both lists and resets the cursor, then reloads the first
	 * page and the title count.
	 */
	final Handler handlerDel = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ProgressDialogUtil.dismiss();
				btn_delete.setText("踢人");
				if (msg.arg1 == 0) {
					Toast.makeText(ClientGroupMemberActivity.this, "踢出失败，请稍候重试！",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				if (msg.arg1 == 1) {
					orderid = -1;
					Toast.makeText(mcontext, "成员踢出成功", Toast.LENGTH_SHORT)
							.show();
					choisemembers = new ArrayList<UserGroupMembersDomain>();
					groupmembers = new ArrayList<UserGroupMembersDomain>();
					loadMoreData();
					adapter.notifyDataSetChanged();
					title_tv.setText(groupname+"("+groupmembercount+")");
				}
 			} catch (Exception e) {
			}
		}
	};

	private void delGroupManage(final Activity context) {
		Thread thread = new Thread() {

			@Override
			public void run() {
				// Starts as a failure and switches to success only when the local count is seen to
				// drop.
				final Message message = handlerDel.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {
					// The count before the kick, used as the baseline for the polling below.
					groupmembercount = usergroupmembersbll
							.GetCountByDBWhereGroupId(5, groupid);
					Collection<String> userlist = new ArrayList<String>();
					for(int i=0;i<choisemembers.size();i++){
						String uid=String.valueOf(choisemembers.get(i).getId());
						// Each chosen id becomes a JID by appending the "@chat.example" domain.
						userlist.add(uid + "@" + "chat.example");
 					}
					XmppUtil.kickParticipantMultiRoom(
							XmppConnectionManager.getInstance().getConnection(), groupid, userlist);
					
					// 轮询本地成员数，确认成员已被踢出
					boolean isdel = false;
					// Polls the store up to five times, one second apart. The kick counts as done
					// if the count fell by exactly the number chosen (setting i to 10 ends the
					// loop) or fell at all. For example, 30 before, 2 kicked, 28 now.
					for (int i = 0; i < 5; i++) {
						if (groupmembercount- usergroupmembersbll.GetCountByDBWhereGroupId(5, groupid) 
								== choisemembers.size()) {
							isdel = true;
							i = 10;
							Thread.sleep(1000);
						}if (groupmembercount> usergroupmembersbll.GetCountByDBWhereGroupId(5, groupid)){
							isdel = true;
						}

						Thread.sleep(1000);
					}
					if (isdel) {
						message.obj = groupid;
						message.arg1 = 1;
					}

			} catch (Exception e) {
				e.printStackTrace();
			}
				// Sent on every path, including after an exception, so the progress dialog is
				// always dismissed.
				handlerDel.sendMessage(message);
			}

		};
		thread.start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs on the main thread after 2 seconds, ends the footer spinner, then either refreshes
		// the grid or says everything is loaded.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int result = loadMoreData();
				main.onFooterRefreshComplete();
				if (result == 1) {
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(mcontext, "已加载全部数据", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the activity out of the CompleteQuit list it joined in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}

	public void onResume() {
		super.onResume();
		// Statistics hooks, called in pairs in onResume and onPause.
		BaiduStat.onResume(this);
	}

	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

}
