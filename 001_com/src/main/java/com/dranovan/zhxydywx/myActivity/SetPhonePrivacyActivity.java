/*
 * Shows three toggles that control who may see the user's phone number, and saves each change.
 * onCreate reads the user type, builds a UI-thread Handler and wires the views in load. A worker
 * thread then fetches the current settings into mysetdomain and posts message 2, which sets the
 * toggles to match. Each toggle's click turns its new state into "1" or "0", compares it with the
 * matching field, updates that field and saves the whole domain on a worker thread. A failed save
 * posts 5, 6 or 7, which flips that toggle back and rewrites its field.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyPrivacySetBll;
import com.dranovan.zhxydywx.domain.MyPrivacySetDomain;

/**
 * 手机号码隐私设置
 */
public class SetPhonePrivacyActivity extends Activity implements
		View.OnClickListener {

	private RelativeLayout btn_back;
	private RelativeLayout rl_friend;
	private RelativeLayout rl_teacher;
	private RelativeLayout rl_student;
	private TextView tv_friend;
	private TextView tv_teacher;
	private TextView tv_student;
	private ToggleButton tbtn_friend;
	private ToggleButton tbtn_teacher;
	private ToggleButton tbtn_student;

	private Handler handler;
	private Context context;
	private MyPrivacySetBll mysetbll;
	/**
	 * Holds the settings that were fetched; it is null until the loader thread assigns it, which
	 * is why every toggle listener checks it before saving.
	 */
	private MyPrivacySetDomain mysetdomain;
	/**
	 * User type read from the application params; load picks the row labels from it.
	 */
	private String my_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引用皮肤
		this.setContentView(SkinManager.getResource(this));
		// 添加到Activity列表
		CompleteQuit.getInstance().addActivity(this);
		context = this;
		my_type = (String) ((DcAndroidContext) context.getApplicationContext())
				.getParam("userType");
		// The handler is created on the UI thread, so handleMessage runs there; the worker threads
		// only post message codes and never touch the views themselves.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 开始获取数据
				case 1:
					ProgressDialogUtil.show(context, "正在获取，请稍后", false);
					break;
				// 成功获取数据后，在界面上显示
				case 2:
					ProgressDialogUtil.dismiss();
					// Any value other than "0" counts as on, so "1" leaves the toggle checked and
					// "0" leaves it unchecked.
					if (mysetdomain.getFriendSet().equals("0")) {
						tbtn_friend.setChecked(false);
					} else {
						tbtn_friend.setChecked(true);
					}
					if (mysetdomain.getTechSet().equals("0")) {
						tbtn_teacher.setChecked(false);
					} else {
						tbtn_teacher.setChecked(true);
					}
					if (mysetdomain.getStuSet().equals("0")) {
						tbtn_student.setChecked(false);
					} else {
						tbtn_student.setChecked(true);
					}
					break;
				// 开始发送设置
				case 3:
					ProgressDialogUtil.show(context, "正在发送，请稍后重试。", false);
					break;
				// 保存成功
				case 4:
					ProgressDialogUtil.dismiss();
					break;
				// 保存失败，恢复开关状态
				case 5:
					ProgressDialogUtil.dismiss();
					ToastUtil.toastShort(context, "修改失败。");
					// Flips the toggle back to its state before the click and rewrites the field
					// from it, so the screen and mysetdomain agree again. For example, the user
					// turns it on ("1"), the save fails, the toggle goes off and the field becomes
					// "0".
					tbtn_friend.toggle();
					mysetdomain.setFriendSet(tbtn_friend.isChecked() ? "1" : "0");
					break;
				case 6:
					ProgressDialogUtil.dismiss();
					ToastUtil.toastShort(context, "修改失败。");
					tbtn_teacher.toggle();
					mysetdomain.setTechSet(tbtn_teacher.isChecked() ? "1" : "0");
					break;
				case 7:
					ProgressDialogUtil.dismiss();
					ToastUtil.toastShort(context, "修改失败。");
					tbtn_student.toggle();
					mysetdomain.setStuSet(tbtn_student.isChecked() ? "1" : "0");
					break;
				default:
					break;
				}
			}

		};
		mysetbll = new MyPrivacySetBll(context);
		// load must run before the thread starts, because message 2 writes to the toggle fields
		// that load assigns.
		load();
		// 获取数据后在界面上显示
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(1);
				// This blocking fetch runs here on the worker thread, between the show and dismiss
				// messages.
				mysetdomain = mysetbll.getMyPrivacySet();
				handler.sendEmptyMessage(2);
			}
		}.start();

	}

	// 加载组件
	private void load() {

		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		btn_back.setOnClickListener(this);
		rl_friend = (RelativeLayout) findViewById(R.id.btnSetFriend);
		rl_teacher = (RelativeLayout) findViewById(R.id.btnSetTeacher);
		rl_student = (RelativeLayout) findViewById(R.id.btnSetStudent);
		tv_friend = (TextView) findViewById(R.id.textView1);
		tv_teacher = (TextView) findViewById(R.id.textView2);
		tv_student = (TextView) findViewById(R.id.textView3);
		tbtn_friend = (ToggleButton) findViewById(R.id.btnFriendToggle);
		tbtn_teacher = (ToggleButton) findViewById(R.id.btnTeacherToggle);
		tbtn_student = (ToggleButton) findViewById(R.id.btnStudentToggle);

		// Type "1" labels the middle row for colleagues and "5" for teachers; "-1" hides the
		// student row. Any other type keeps the layout's own labels.
		if (my_type.equals("1")) {
			tv_friend.setText("对好友显示");
			tv_teacher.setText("对同事显示");
			tv_student.setText("对学生显示");
		} else if (my_type.equals("5")) {
			tv_friend.setText("对好友显示");
			tv_teacher.setText("对老师显示");
			tv_student.setText("对学生显示");
		} else if (my_type.equals("-1")) {
			tv_friend.setText("对好友显示");
			tv_teacher.setText("对教师显示");
			rl_student.setVisibility(View.GONE);
		}

		// 对不同类型的开关设置监听器
		tbtn_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String statu;
				// The toggle has already changed state when the click fires, so isChecked gives
				// the new value.
				if (tbtn_friend.isChecked()) {
					statu = "1";
				} else {
					statu = "0";
				}
				// 如果开关状态有改变，保存到服务器。
				if (mysetdomain != null
						&& !mysetdomain.getFriendSet().equals(statu)) {
					// The field is set before the save so that doSave sends the new value; a
					// failure message later reverts it.
					mysetdomain.setFriendSet(statu);
					new Thread() {

						@Override
						public void run() {
							if (mysetbll.doSave(mysetdomain)) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(5);
							}
						}

					}.start();
				}
			}

		});

		tbtn_teacher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String statu;
				if (tbtn_teacher.isChecked()) {
					statu = "1";
				} else {
					statu = "0";
				}
				// 如果开关状态有改变，保存到服务器。
				if (mysetdomain != null
						&& !mysetdomain.getTechSet().equals(statu)) {
					mysetdomain.setTechSet(statu);
					new Thread() {

						@Override
						public void run() {
							// Shows the sending dialog before the save; message 4 or 6 dismisses
							// it.
							handler.sendEmptyMessage(3);
							if (mysetbll.doSave(mysetdomain)) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(6);
							}
						}

					}.start();
				}
			}

		});

		tbtn_student.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String statu;
				if (tbtn_student.isChecked()) {
					statu = "1";
				} else {
					statu = "0";
				}
				// 如果开关状态有改变，保存到服务器。
				if (mysetdomain != null
						&& !mysetdomain.getStuSet().equals(statu)) {
					mysetdomain.setStuSet(statu);
					new Thread() {

						@Override
						public void run() {
							if (mysetbll.doSave(mysetdomain)) {
								handler.sendEmptyMessage(4);
							} else {
								handler.sendEmptyMessage(7);
							}
						}

					}.start();
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back row is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		default:
			break;
		}
	}

	public void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);

	}

}
