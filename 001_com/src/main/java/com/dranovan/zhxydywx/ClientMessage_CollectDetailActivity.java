/*
 * Shows one saved message. It reads the "id" extra from the launching intent, loads the matching
 * record through Message_CollectBll, and fills in the sender name, the message text and a
 * shortened collection time. The back button and the hardware back key both finish the activity,
 * and resume and pause are reported to BaiduStat.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;

/**
 * 收藏详细
 */
public class ClientMessage_CollectDetailActivity extends Activity {
	private RelativeLayout btn_back;

	private TextView tv_sendername;
	private TextView tv_text;
	private TextView tv_time;
	
	private Message_CollectDomain collect;
	private Message_CollectBll collectbll;
	
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		load();
	}
	
	private void load(){
		id = getIntent().getStringExtra("id");
		collectbll = new Message_CollectBll(this);
		// The record is read once here, and every field shown below comes from it, so the id must
		// already be taken from the intent.
		collect = collectbll.getDataByDB(id);
		btn_back = (RelativeLayout) findViewById(R.id.btnBack);
		tv_sendername=(TextView) findViewById(R.id.imageTopText1);
		tv_text=(TextView) findViewById(R.id.itemMsg_Text);
		tv_time=(TextView) findViewById(R.id.itemMsgTime_Text);
		tv_sendername.setText(collect.getSendername());
		tv_text.setText(collect.getMsg());
		// Keeps the text after the first "-" up to the first space, so a time shaped like "a-b c"
		// shows "b".
		tv_time.setText(collect.getCollecttime().substring(collect.getCollecttime().indexOf("-")+1,collect.getCollecttime().indexOf(" ")));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The back key plays the slide-out animation before finishing and returns true, so the
			// default back handling does not also run.
			overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
