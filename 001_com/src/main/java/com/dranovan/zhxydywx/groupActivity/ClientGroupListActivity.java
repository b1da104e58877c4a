/*
 * Shows the groups returned by UserGroupBll.GetDataByDB(5) in a list, and opens the group chat
 * screen for the tapped group. When the screen is started by an ACTION_SEND intent of type
 * text/plain, the shared text is kept in strShareJson. A tap then asks for confirmation first and
 * forwards that text to the chat screen along with the group id and name. load() builds the list
 * on creation and again on each resume that follows a pause, so groups added elsewhere appear on
 * return. A null or empty result hides the list and shows the text view instead.
 */
package com.dranovan.zhxydywx.groupActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.ClientMessage_GroupChatActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.adapter.GroupListAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.domain.UserGroupDomain;

import java.util.List;

/**
 * 群组列表
 */
public class ClientGroupListActivity extends Activity {
	private RelativeLayout btn_back;
	private Context mcontext;
	private ListView lv;
	private TextView tv;
	private GroupListAdapter adapter;
	private List<UserGroupDomain> items;
	/**
	 * Starts at "1" and is set to "2" by onPause; onResume reloads only when it is "2", so the
	 * first resume right after onCreate does not query and rebuild a second time.
	 */
	private String loadType = "1";
	private UserGroupBll usergroupbll;
	/**
	 * Empty means the screen was opened normally; any other value switches item taps to the
	 * share-confirmation path.
	 */
	private String strShareJson = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(ClientGroupListActivity.this));
		CompleteQuit.getInstance().addActivity(ClientGroupListActivity.this); 
		mcontext = this;
		usergroupbll = new UserGroupBll(mcontext);
		items = usergroupbll.GetDataByDB(5);
		// load() runs before the share text is read below, which works because the item click
		// handler reads strShareJson when a row is tapped, not when the handler is installed.
		load();
		
		Intent intent_from = getIntent();  
		// Only a plain-text ACTION_SEND qualifies; any other launch leaves strShareJson as the
		// empty string.
		if (Intent.ACTION_SEND.equals(intent_from.getAction()) && "text/plain".equals(intent_from.getType())) {  
            // An exception while reading the extra is swallowed, leaving strShareJson as it was.
            try {  
                strShareJson = intent_from.getStringExtra(Intent.EXTRA_TEXT);
            }  
            catch (Exception e) {  
            }  
        }
		
		RelativeLayout btnRelAdd = (RelativeLayout) findViewById(R.id.btnRelAdd);
		// Starting the create screen pauses this activity, so coming back triggers the reload in
		// onResume.
		btnRelAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ClientGroupListActivity.this,ClientGroupCreateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
	}

	/**
	 * Looks up and wires the views on every call, then either binds a new GroupListAdapter over
	 * items or shows the empty text; a later call replaces the previous adapter and item listener.
	 */
	private void load() {
		lv = (ListView) findViewById(R.id.groupchat_lv);
		tv = (TextView) findViewById(R.id.groupchat_tv);
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (items != null && items.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
			adapter = new GroupListAdapter(ClientGroupListActivity.this, items, lv);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					/***DESC 区分点击分享时触发 和 点击正常时触发 ***/
					final String strGroupID = items.get(position).getId();
					final String strGroupName = items.get(position).getName();
					// The position indexes the same items list given to the adapter; a non-empty
					// share text makes the tap send that text to the chosen group after a confirm
					// dialog.
					if(!strShareJson.equals("")){
						new AlertDialog.Builder(ClientGroupListActivity.this).setTitle("分享").setMessage("您确定要分享内容到" + strGroupName + "吗？")
					   		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					   		public void onClick(DialogInterface dialog,int which) {
					   			// The forwarded intent keeps the ACTION_SEND text/plain shape with
					   			// the shared text, and carries groupid and groupname in a bundle
					   			// the same way as the normal path.
					   			Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, strShareJson);
								
								intent.setClass(ClientGroupListActivity.this,ClientMessage_GroupChatActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("groupid", strGroupID+"");
								bundle.putString("groupname", strGroupName);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					   		}
					   	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					   		public void onClick(DialogInterface dialog,int which) {
					   			dialog.cancel();
					   		}
					   	}).show();
					}else{
						// Normal open: same groupid and groupname extras, without any share text.
						Intent intent = new Intent();
						intent.setClass(ClientGroupListActivity.this,ClientMessage_GroupChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("groupid", strGroupID+"");
						bundle.putString("groupname", strGroupName);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					}
				}
			});
		} else {
			lv.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks that the screen has been left, so the next onResume refreshes the list.
		loadType = "2";
		BaiduStat.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadType.equals("2")) {
			items = usergroupbll.GetDataByDB(5);
			load();
		}
		BaiduStat.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		CompleteQuit.getInstance().removeActivity(ClientGroupListActivity.this);
	}
}
