/*
 * Lets the user pick one of three add-friend options, each a row with a check image, and keeps the
 * check in step with the value read and written through MySetAddFriendsBll. On open it hides all
 * checks, shows a progress dialog and loads the current option on a worker thread. Tapping a row
 * shows the dialog again and saves that option on another thread. Each worker posts its result to
 * a Handler that runs on the main thread, where the check images are updated and the dialog is
 * closed.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MySetAddFriendsBll;

/**
 * 描述：设置添加好友界面
 * @Description: 设置添加好友界面
 */
public class SetAddFriendsActivity extends Activity {
	/**
	 * Tappable rows; the digit at the end of each name is the option index its click passes to
	 * setAddFriends.
	 */
	private RelativeLayout btnsetsel1;
	private RelativeLayout btnsetsel2;
	private RelativeLayout btnsetsel0;

	/**
	 * Check marks, one per row with the same suffix; the handlers show at most one at a time.
	 */
	private ImageView imgsetsel1;
	private ImageView imgsetsel2;
	private ImageView imgsetsel0;

	/**
	 * 
	 * 方法描述：设置界面ImageView隐藏
	 * void
	 */
	private void setImgViewGone() {
		imgsetsel1.setVisibility(View.GONE);
		imgsetsel2.setVisibility(View.GONE);
		imgsetsel0.setVisibility(View.GONE);
	}
	/**
	 * 
	 * 方法描述：设置界面ImageView显示
	 * @param selindex void
	 */
	private void setImgViewVISIBLE(int selindex) {
		// An index outside 0 to 2 matches no case, so every check stays hidden.
		switch (selindex) {
		case 0:
			imgsetsel0.setVisibility(View.VISIBLE);
			break;
		case 1:
			imgsetsel1.setVisibility(View.VISIBLE);
			break;
		case 2:
			imgsetsel2.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * 
	 * 方法描述：提交设置
	 * @param selindex void
	 */
	private void setAddFriends(int selindex) {
		// The dialog is not cancelable; only handlerSetInfo closes it, once the save thread
		// reports back.
		ProgressDialogUtil.show(SetAddFriendsActivity.this, "正在提交,请稍候...", false);
		setInfo(SetAddFriendsActivity.this, selindex);
	}

	/**
	 * 
	 * 方法描述：初始化界面
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);

		btnsetsel1 = (RelativeLayout) findViewById(R.id.btnsetsel1);
		btnsetsel2 = (RelativeLayout) findViewById(R.id.btnsetsel2);
		btnsetsel0 = (RelativeLayout) findViewById(R.id.btnsetsel0);

		imgsetsel1 = (ImageView) findViewById(R.id.imgsetsel1);
		imgsetsel2 = (ImageView) findViewById(R.id.imgsetsel2);
		imgsetsel0 = (ImageView) findViewById(R.id.imgsetsel0);


		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				SetAddFriendsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				SetAddFriendsActivity.this.finish();
			}
		});
		// All checks start hidden so none shows until the stored option arrives.
		setImgViewGone();
		ProgressDialogUtil.show(SetAddFriendsActivity.this, "正在获取信息中,请稍候...", false);
		getInfo(SetAddFriendsActivity.this);
		btnsetsel1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAddFriends(1);
			}
		});
		btnsetsel2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAddFriends(2);
			}
		});
		btnsetsel0.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAddFriends(0);
			}
		});
	}
	/**
	 * 获取数据Handler
	 */
	final Handler handlerGetInfo = new Handler() {
		// arg1 is 1 only when the load returned; obj is then parsed as the option index, e.g. "2"
		// shows imgsetsel2. A value that is not an integer throws and gets the same failure toast.
		// The dialog is dismissed in every branch.
		public void handleMessage(final Message msg) {
			try {
				if (msg.arg1 == 0) {
					Toast.makeText(SetAddFriendsActivity.this, "获取信息失败，请返回稍候尝试！", Toast.LENGTH_SHORT).show();
				} else {
					setImgViewVISIBLE(Integer.parseInt(msg.obj.toString()));
				}
			} catch (Exception e) {
				Toast.makeText(SetAddFriendsActivity.this, "获取信息失败，请返回稍候尝试！", Toast.LENGTH_SHORT).show();
			}
			ProgressDialogUtil.dismiss();
		}
	};
	/**
	 * 修改数据Handler
	 */
	final Handler handlerSetInfo = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(SetAddFriendsActivity.this, "设置信息失败，请返回稍候尝试！", Toast.LENGTH_SHORT).show();
			} else {
				// Clears the previous check before showing the saved one; on failure (arg1 0) the
				// old check stays.
				setImgViewGone();
				setImgViewVISIBLE(Integer.parseInt(msg.obj.toString()));
			}
			ProgressDialogUtil.dismiss();
		}
	};
	/**
	 * 
	 * 方法描述：获取数据 void
	 */
	private void getInfo(final Activity context) {
		Thread thread = new Thread() {
			public void run() {
				// Starts as a failure (arg1 0) and switches to success only after the call
				// returns, so an exception still sends a message that closes the dialog.
				Message message = handlerGetInfo.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {
					MySetAddFriendsBll mysetbll = new MySetAddFriendsBll(context);
					message.obj = mysetbll.getMySetAddFirends();
					message.arg1 = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerGetInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * 
	 * 方法描述：保存数据 void
	 */
	private void setInfo(final Activity context, final Integer selindex) {
		Thread thread = new Thread() {
			public void run() {
				Message message = handlerSetInfo.obtainMessage();
				message.arg1 = 0;
				message.obj = "";
				try {
					MySetAddFriendsBll mysetbll = new MySetAddFriendsBll(context);
					// A false result leaves arg1 at 0 and is handled like an exception; on success
					// obj carries the index that was sent, not a value read back.
					if (mysetbll.doModifSetAddFirends(selindex)) {
						message.arg1 = 1;
						message.obj = selindex;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerSetInfo.sendMessage(message);
			}
		};
		thread.start();
	}
	/**
	 * 
	 * 方法描述：返回键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SetAddFriendsActivity.this
			.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
		}
		// Returns true for every key, so keys other than back get no default handling either.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from CompleteQuit, matching the addActivity in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}
	/**
	 * 
	 * 方法描述：百度统计
	 */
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
