/*
 * Lets the user pick one of two read settings stored through Message_ReadBll. load fetches the
 * stored record, and a check image marks the option matching its read value. Each tap changes the
 * record, swaps the images and writes the record at once. Unlike the other screens here, it does
 * not join CompleteQuit and leaves the back key to default handling.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.Message_ReadBll;
import com.dranovan.zhxydywx.domain.Message_ReadDomain;

public class Message_ReadSetActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout btn_back,btn_all,btn_notify,btn_submit;
	private ImageView iv_all,iv_notify;
	
	private Message_ReadBll mBll;
	private Message_ReadDomain mRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
        load();
	}

	private void load() {
		mBll = new Message_ReadBll(this);
		// The record is fetched before the views are wired. A read value of 0 marks the "all"
		// option, and any other value marks the notify option.
		mRead = mBll.getDataByDB(0, 0);
		btn_back = (RelativeLayout)findViewById(R.id.btnBack);
		btn_back.setOnClickListener(this);
		btn_all = (RelativeLayout)findViewById(R.id.msg_set_read_btnall);
		btn_all.setOnClickListener(this);
		btn_notify = (RelativeLayout)findViewById(R.id.msg_set_read_btnnotify);
		btn_notify.setOnClickListener(this);
		
		iv_all = (ImageView)findViewById(R.id.msg_set_read_ivall);
		iv_notify = (ImageView)findViewById(R.id.msg_set_read_ivnotify);
		if (mRead.getRead() == 0) {
			iv_all.setVisibility(View.VISIBLE);
			iv_notify.setVisibility(View.GONE);
		} else {
			iv_notify.setVisibility(View.VISIBLE);
			iv_all.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
		case R.id.btnBack:
			// Finishes with no custom transition.
			finish();
			break;
		case R.id.msg_set_read_btnall:
			// The images are swapped only when the chosen one is hidden, but the record is written
			// on every tap, even when the option is already selected.
			mRead.setRead(0);
			if (iv_all.getVisibility() == View.GONE) {
				iv_all.setVisibility(View.VISIBLE);
				iv_notify.setVisibility(View.GONE);
			}
			mBll.updateDate(mRead);
			break;
		case R.id.msg_set_read_btnnotify:
			// Mirrors the "all" branch with value 1.
			mRead.setRead(1);
			if (iv_notify.getVisibility() == View.GONE) {
				iv_notify.setVisibility(View.VISIBLE);
				iv_all.setVisibility(View.GONE);
			}
			mBll.updateDate(mRead);
			break;
		default:
			break;
		}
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
