/*
 * Shows the identities an account may log in as in a grid and logs in with the one the user taps.
 * The list comes from the "userclientidentity" parameter of the application context and is parsed
 * by LoginBll; entries of type "-2" are dropped. A tap calls GetLoginInfo, which runs
 * LoginBll.getUserType on a worker thread and posts the outcome to handlerLoginInfo. On success
 * the service is restarted, the login is remembered, and gotoMain opens the next screen. The
 * "toswap" extra decides where back goes: "1" (switching identity) returns to the main screen, and
 * anything else returns to the login screen.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.adapter.SelUserAdapter;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.domain.ClientIdentityDomain;
import com.dranovan.zhxydywx.service.ManageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件名: ClientSelUserActivity.java
 * 描 述: 选择登录身份
 */
public class ClientSelUserActivity extends Activity {
	/**
	 * Holds one map per shown identity in grid order, so a clicked position indexes straight into
	 * this list.
	 */
	ArrayList<HashMap<String, Object>> meumList1 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays "0" when the intent has no "toswap" extra.
	 */
	private String toswap = "0"; //是否为切换身份(0:登录;1:切换)
	private String olduserid = "";//切换身份的用户ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		Bundle bundelBrower = this.getIntent().getExtras();
		if (bundelBrower != null && bundelBrower.containsKey("toswap")) {
			toswap = bundelBrower.getString("toswap");
		}
		
		// 返回
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (toswap.equals("1")) {
					gotoMain1();
				} else {
					goToLogin();
				}
			}
		});

		DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
		// "userclientidentity" must be set in the application context before this screen opens,
		// because toString is called on it directly.
		String listresponse = dcAndroidContext.getParam("userclientidentity")
				.toString();
		if (toswap.equals("1")) {
			Object utid = dcAndroidContext.getParam("identityId");
			if (utid != null) {
				olduserid = utid.toString();
			}
		}
		
		GridView gridview1 = (GridView) findViewById(R.id.GridView1);
		HashMap<String, Object> map;
		meumList1 = new ArrayList<HashMap<String, Object>>();
		LoginBll loginbll = new LoginBll(this);
		List<ClientIdentityDomain> identitylist = loginbll.getClientIdentityListNoRegister(listresponse);
		if (identitylist != null) {
			for (ClientIdentityDomain cititydomain : identitylist) {
				// Identities of type "-2" never reach the grid or the list, so positions count
				// only the shown entries.
				if(cititydomain.getType().equals("-2")){
					continue;
				}
				
				map = new HashMap<String, Object>();
				map.put("ItemImage", getImgByType(cititydomain.getType()));
				map.put("ItemTextName", cititydomain.getName());
				map.put("ItemTextType", cititydomain.getTypeName());
				map.put("ItemID", cititydomain.getId());
				map.put("ItemOrgName", cititydomain.getOrgName());
				map.put("ItemHeadimg", cititydomain.getHeadimg());
				meumList1.add(map);
			}
		}

		// Keys are paired with view ids by position: image, type name, then name.
		final SimpleAdapter saMenuItem = new SelUserAdapter(this, meumList1,
				R.layout.item_seluser, new String[] { "ItemImage",
						"ItemTextType", "ItemTextName", "ItemOrgName" }, new int[] {
						R.id.ItemImage, R.id.item_texttype, R.id.item_textname });
		
		gridview1.setAdapter(saMenuItem);
		gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				((SelUserAdapter) saMenuItem).setSeclection(arg2);
				saMenuItem.notifyDataSetChanged();
				ProgressDialogUtil.show(ClientSelUserActivity.this,"正在登录中,请稍候...",false);
				// The identity id stored from getId, read back by the clicked position.
				final String ItemID = (String) meumList1.get(arg2).get("ItemID");
				DcAndroidContext dcAndroidContext = (DcAndroidContext) getApplicationContext();
				// The token is read from the application context on each tap, not cached in this
				// activity.
				String access_token = (String) dcAndroidContext.getParam("access_token");
				GetLoginInfo(ItemID, access_token,
						ClientSelUserActivity.this);
			}
		});
		// A transparent selector hides the default press highlight, so the adapter's own selection
		// marking is the only visual feedback.
		gridview1.setSelector(new ColorDrawable(0));
	}
	
	private int getImgByType(String type) {
		// Type "1" and any unrecognised type fall back to the parent head image; "3", for example,
		// gives head_teach.
		int id = R.drawable.head_parents;
		if (type.equals("1"))
			id = R.drawable.head_parents;
		if (type.equals("2"))
			id = R.drawable.head_children;
		if (type.equals("3"))
			id = R.drawable.head_teach;
		if (type.equals("4"))
			id = R.drawable.head_schadmin;
		return id;
	}
	
	private void gotoMain() {
		writeRemember();
		Intent intent = new Intent();
		// 其他分享
		Intent intent_from = getIntent();
		// When this screen was opened by a plain-text share, the shared text is forwarded, by
		// default to ShareActivity, or to PayActivity when the intent carries "from" equal to
		// "pay"; otherwise the main screen opens.
		if (Intent.ACTION_SEND.equals(intent_from.getAction())
				&& "text/plain".equals(intent_from.getType())) {
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, intent_from
					.getStringExtra(Intent.EXTRA_TEXT));
			intent.setClass(ClientSelUserActivity.this,
					ShareActivity.class);
			if (intent_from.hasExtra("from")
					&& intent_from.getStringExtra("from").equals("pay")) {
				intent.setClass(ClientSelUserActivity.this,
						PayActivity.class);
			}
		} else {
			intent.setClass(ClientSelUserActivity.this,
					ClientMainActivity.class);
		}

		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
		finish();
	}
	
	/***************************************************************************
	 * Handler:获取登录用户信息
	 **************************************************************************/
	final Handler handlerLoginInfo = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 is 0 when getUserType returned false or threw.
			if (msg.arg1 == 0) {
				Toast.makeText(ClientSelUserActivity.this, "获取信息失败，请稍候尝试！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The service is stopped and then started, so it restarts after the new identity
				// has been loaded.
				ManageService.stopService(ClientSelUserActivity.this);
				ManageService.startService(ClientSelUserActivity.this);
				writeRemember();
				gotoMain();
			}
			// Dismissed in both branches, so the dialog opened on tap always closes.
			ProgressDialogUtil.dismiss();
		}
	};

	/***************************************************************************
	 * 多线程提交逻辑(根据登录用户的身份信息获取登录用户的信息)
	 **************************************************************************/
	private void GetLoginInfo(final String id,final String access_token,
			final Activity context) {
		Thread thread = new Thread() {
			public void run() {
				// The message defaults to failure, and exceptions are caught, so the handler
				// always receives a result.
				Message message = handlerLoginInfo.obtainMessage();
				message.arg1 = 0;// 0失败,1成功
				message.obj = "";
				try {
					LoginBll loginbll = new LoginBll(context);
					if (loginbll.getUserType(id, access_token,"SelUserLogin")) {
						message.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerLoginInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not simply finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (toswap.equals("1")) {
				gotoMain1();
			} else {
				goToLogin();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unlike gotoMain, this writes no login settings and forwards no shared content.
	 */
	private void gotoMain1() {
		Intent intent = new Intent();
		intent.setClass(ClientSelUserActivity.this, ClientMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	private void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(ClientSelUserActivity.this, ClientLoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	
	/***************************************************************************
	 * 将登录信息写入配置文件
	 **************************************************************************/
	private void writeRemember() {	
		// Persists the login settings through ZhxyProperties so they can be read on later
		// launches.
		ZhxyProperties.writeLoginRemember(ClientSelUserActivity.this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        //统计页面
        BaiduStat.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        //统计页面
        BaiduStat.onPause(this);
    }
}
