/*
 * Edits per-user do-not-disturb settings stored in ClientSharedPreferences: an on/off flag and a
 * begin and end time kept as "HH:mm" strings. The keys are built in onCreate by appending the
 * identityId from the application context, so each identity has its own values. BindForm reads the
 * three keys, writes defaults the first time, and drives the toggle, the time panel and the two
 * labels. The toggle writes the flag and rebinds; each time row opens a TimePickerDialog whose
 * choice is written straight to its key and shown in its label.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ClientSharedPreferences;
import com.dranovan.zhxydywx.base.SkinManager;

import java.util.Calendar;

/**
 * 描述：消息免打扰设置界面
 * @Description: 消息免打扰设置界面
 */
public class SetDndstActivity extends Activity {

	private RelativeLayout btnBack;
	private RelativeLayout btnOP;

	private RelativeLayout btnToBeginTime;
	private RelativeLayout btnToEndTime;
	private ToggleButton btnNoticeToggle;

	private TextView txtBeginTime;
	private TextView txtEndTime;

	private LinearLayout view_dndst;

	/**
	 * Scratch calendar used only to turn a label's text into an hour and minute for the picker.
	 */
	private Calendar c = null;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int BEGINTIME_DIALOG = 0;
	private static final int ENDTIME_DIALOG = 1;
	private String ti_userid;
	private String cfg_key_curruser_noticeflag;
	private String cfg_key_curruser_dndst_begintime;
	private String cfg_key_curruser_dndst_endtime;

	/**
	 * 
	 * 方法描述：初始化界面
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnOP = (RelativeLayout) findViewById(R.id.btnOP);

		btnToBeginTime = (RelativeLayout) findViewById(R.id.btnToBeginTime);
		btnToEndTime = (RelativeLayout) findViewById(R.id.btnToEndTime);
		btnNoticeToggle = (ToggleButton) findViewById(R.id.btnNoticeToggle);

		txtBeginTime = (TextView) findViewById(R.id.txtBeginTime);
		txtEndTime = (TextView) findViewById(R.id.txtEndTime);
		view_dndst = (LinearLayout) findViewById(R.id.view_dndst);

		btnOP.setVisibility(View.GONE);
		ti_userid = ((DcAndroidContext) getApplicationContext()).getParam("identityId").toString();
		// The keys must be set before BindForm, which reads them.
		cfg_key_curruser_noticeflag = "cfg_noticeflag_" + ti_userid;
		cfg_key_curruser_dndst_begintime = "cfg_dndst_begintime_" + ti_userid;
		cfg_key_curruser_dndst_endtime = "cfg_dndst_endtime_" + ti_userid;

		// Runs before the toggle listener is attached, so the setChecked calls inside it do not
		// write the flag back here.
		BindForm();

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SetDndstActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				SetDndstActivity.this.finish();
			}
		});
		btnToBeginTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(BEGINTIME_DIALOG);

			}
		});
		btnToEndTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(ENDTIME_DIALOG);

			}
		});
		btnOP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

			}
		});
		btnNoticeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton ToggleButton, boolean isChecked) {
				// Stores "1" for on and "0" for off; BindForm then shows or hides the time panel.
				// Its setChecked call matches the state just set, so the listener does not fire
				// again.
				if (isChecked) {
					ClientSharedPreferences.writeConfig(SetDndstActivity.this, cfg_key_curruser_noticeflag, "1");
				} else {
					ClientSharedPreferences.writeConfig(SetDndstActivity.this, cfg_key_curruser_noticeflag, "0");
				}
				BindForm();
			}

		});
	}

	/**
	 * 
	 * 方法描述：绑定数据
	 */
	private void BindForm() {
		String cfg_noticeflag = ClientSharedPreferences.readConfig(this, cfg_key_curruser_noticeflag);
		String cfg_dndst_begintime = ClientSharedPreferences.readConfig(this, cfg_key_curruser_dndst_begintime);
		String cfg_dndst_endtime = ClientSharedPreferences.readConfig(this, cfg_key_curruser_dndst_endtime);
		// Only a missing flag counts as first use; then all three keys get defaults (on, 23:00 to
		// 07:00) and are saved so later reads find them.
		if (null == cfg_noticeflag) {
			cfg_noticeflag = "1";
			cfg_dndst_begintime = "23:00";
			cfg_dndst_endtime = "07:00";
			ClientSharedPreferences.writeConfig(this, cfg_key_curruser_noticeflag, cfg_noticeflag);
			ClientSharedPreferences.writeConfig(this, cfg_key_curruser_dndst_begintime, cfg_dndst_begintime);
			ClientSharedPreferences.writeConfig(this, cfg_key_curruser_dndst_endtime, cfg_dndst_endtime);
		}

		// noticeflag为1时开关选中并显示时段设置,否则隐藏
		if (cfg_noticeflag.equals("1")) {
			btnNoticeToggle.setChecked(true);
			view_dndst.setVisibility(View.VISIBLE);
			txtBeginTime.setText(cfg_dndst_begintime);
			txtEndTime.setText(cfg_dndst_endtime);
		} else {
			btnNoticeToggle.setChecked(false);
			view_dndst.setVisibility(View.GONE);
			txtBeginTime.setText(cfg_dndst_begintime);
			txtEndTime.setText(cfg_dndst_endtime);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity calls this only the first time each id is shown and reuses that dialog
		// afterwards, so the picker's start time comes from the label at that first opening.
		switch (id) {
		case BEGINTIME_DIALOG:
			c = Calendar.getInstance();
			String strBeginTime = txtBeginTime.getText().toString();
			// The label text is split on the colon, e.g. "23:00" gives hour 23 and minute 0; text
			// without a colon or with non-digits throws here.
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strBeginTime.split(":")[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(strBeginTime.split(":")[1]));
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Pads both parts to two digits, e.g. 7 and 5 become "07:05", keeping the
					// format that this parser and BindForm expect.
					String timestr = new StringBuilder().append(String.format("%02d", hourOfDay)).append(":")
							.append(String.format("%02d", minute)).toString();
					txtBeginTime.setText(timestr);
					ClientSharedPreferences.writeConfig(SetDndstActivity.this, cfg_key_curruser_dndst_begintime, timestr);

				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			break;
		case ENDTIME_DIALOG:
			c = Calendar.getInstance();
			String strEndTime = txtEndTime.getText().toString();
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strEndTime.split(":")[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(strEndTime.split(":")[1]));
			// Same as the begin case, but bound to the end label and its key.
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String timestr = new StringBuilder().append(String.format("%02d", hourOfDay)).append(":")
							.append(String.format("%02d", minute)).toString();
					txtEndTime.setText(timestr);
					ClientSharedPreferences.writeConfig(SetDndstActivity.this, cfg_key_curruser_dndst_endtime, timestr);
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			break;
		}
		return dialog;
	}

	/**
	 * 
	 * 方法描述：返回键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back plays the slide animation and closes the screen; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
