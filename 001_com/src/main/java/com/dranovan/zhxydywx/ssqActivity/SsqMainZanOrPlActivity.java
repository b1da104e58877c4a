/*
 * Small popup that offers like/unlike and comment for one message, and hands the outcome to a list
 * screen. onCreate reads msgid, position and type from the Intent, places the window at the given
 * x/y, and loads the message from the local database. The like path calls the server on a worker
 * thread and reports through handlerZan; the comment path forwards at once. Both paths choose the
 * receiver with getCaozuohandler and then finish the popup.
 */
package com.dranovan.zhxydywx.ssqActivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.bll.SSQ_MessageBll;
import com.dranovan.zhxydywx.bll.SSQ_Message_ZanBll;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;

/**
 * 师生圈 - 赞/评论弹出菜单，结果交给 SsqMainActivity(或 type 2 时 SsqPeopleMsgInfoActivity)的 caozuohandler
 */
public class SsqMainZanOrPlActivity extends Activity {
	private int msgid;
	private int position = -1;
	/**
	 * Defaults to "1" when the extra is absent. "2" routes results to SsqPeopleMsgInfoActivity;
	 * anything else routes them to SsqMainActivity.
	 */
	private String type = "1";
	private SSQ_MessageDomain item;
	/**
	 * Set when a like request starts and never cleared, so repeated taps send only one request
	 * before the popup closes.
	 */
	private boolean isRun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_friendcircle_main_caozuolayout);
		msgid = getIntent().getIntExtra("msgid", 0);
		position = getIntent().getIntExtra("position", -1);
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.dimAmount = 0.0f;
		// With LEFT|TOP gravity these are pixel offsets from the top-left corner; missing extras
		// put the popup at 0,0.
		p.x = getIntent().getIntExtra("width", 0);
		p.y = getIntent().getIntExtra("height", 0);
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
		setFinishOnTouchOutside(true);

		item = new SSQ_MessageBll(this).GetOneInfoByDB(msgid);
		// A message not in the local database, including msgid 0 when the extra is absent, closes
		// the popup at once.
		if (item == null) {
			finish();
			return;
		}
		TextView ssq_alert_left_tv = (TextView) findViewById(R.id.ssq_alert_left_tv);
		// A getIszan() of 1 labels the button "取消" and anything else "赞", matching the call doZan
		// will make.
		ssq_alert_left_tv.setText(item.getIszan() == 1 ? "取消" : "赞");
		View.OnClickListener zan = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doZan();
			}
		};
		ssq_alert_left_tv.setOnClickListener(zan);
		findViewById(R.id.good_img).setOnClickListener(zan);
		findViewById(R.id.comment_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPl();
			}
		});
	}

	private Handler getCaozuohandler() {
		return type.equals("2") ? SsqPeopleMsgInfoActivity.caozuohandler : SsqMainActivity.caozuohandler;
	}

	final Handler handlerZan = new Handler() {
		public void handleMessage(Message msg) {
			// On success only the msgid is sent, with what=0, and the receiver refreshes its own
			// copy. The popup closes whether the request succeeded or failed.
			if (msg.arg1 == 1) {
				Handler caozuohandler = getCaozuohandler();
				if (caozuohandler != null) {
					Message message = caozuohandler.obtainMessage();
					message.what = 0;
					message.getData().putInt("msgid", msgid);
					caozuohandler.sendMessage(message);
				}
			} else {
				ToastUtil.toastShort(SsqMainZanOrPlActivity.this, "操作失败，请稍后重试");
			}
			finish();
		}
	};

	/**
	 * 点赞或取消赞
	 */
	private void doZan() {
		if (isRun) {
			return;
		}
		isRun = true;
		// Captured on the main thread before the worker starts: 1 calls diszan, anything else
		// calls dianzan.
		final boolean iszan = item.getIszan() == 1;
		new Thread() {
			public void run() {
				Message message = handlerZan.obtainMessage();
				SSQ_Message_ZanBll zanbll = new SSQ_Message_ZanBll(SsqMainZanOrPlActivity.this);
				boolean ok = iszan ? zanbll.diszan(msgid) : zanbll.dianzan(msgid);
				message.arg1 = ok ? 1 : 0;
				handlerZan.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 评论：交给列表页打开评论输入框
	 */
	private void doPl() {
		Handler caozuohandler = getCaozuohandler();
		if (caozuohandler != null) {
			Message message = caozuohandler.obtainMessage();
			message.what = 1;
			message.getData().putInt("ssqmsgid", msgid);
			message.getData().putLong("ssqmsgsender", item.getSender());
			// what=1 carries msgid, sender, sender name, a type of 0 and the list position, which
			// is -1 when the Intent had none.
			message.getData().putInt("type", 0);
			message.getData().putString("ssqmsgsendername", item.getSenderName());
			message.getData().putInt("position", position);
			caozuohandler.sendMessage(message);
		}
		// Finishes even when no receiver is registered.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerZan.removeCallbacksAndMessages(null);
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
