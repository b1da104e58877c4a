/*
 * Shows a small untitled popup at the top right that lets the user choose how chat messages from
 * one sender to one receiver are handled: notify (read value 1) or all (read value 0). load reads
 * the receiver and sender ids from the intent and fetches the stored setting through
 * Message_ReadBll. It then highlights the current choice with setall or setnotify. A tap on either
 * option saves it, flags the change in the application context and closes the popup. A touch
 * outside the window also closes it.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.Message_ReadBll;
import com.dranovan.zhxydywx.domain.Message_ReadDomain;

public class MessageChatReadSetActivity extends Activity implements OnClickListener{
	private Message_ReadBll mBll;
	private Message_ReadDomain mRead;
	private ImageView ivnotify1,ivnotify2,ivall1,ivall2;
	private TextView tvnotify,tvall;
	private LinearLayout btn_notify,btn_all;
	
	private int receiver;
	private int sender;
	private static int SET_NOTIFY=1;//设置为通知
	private static int SET_ALL=0;//设置为聊天
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		
		setContentView(SkinManager.getResource(this));
		
		getWindowManager();
        WindowManager.LayoutParams p = getWindow().getAttributes(); 
        // Full opacity and zero dim leave the screen behind visible and undarkened.
        p.alpha = 1.0f;//设置本身透明度 
        p.dimAmount = 0.0f;//设置黑暗度
        // With RIGHT gravity, x is measured from the right edge, and y places the popup just below
        // the top bar's height.
        p.x=20;
        int height=(int) getResources().getDimension(R.dimen.top_layout_height);
        p.y=height;
        getWindow().setAttributes(p); //设置生效 
        getWindow().setGravity(Gravity.TOP|Gravity.RIGHT);//位置
        
        load();
	}
	private void load(){
		ivnotify1=(ImageView) findViewById(R.id.chat_set_notify_iv1);
		ivnotify2=(ImageView) findViewById(R.id.chat_set_notify_iv2);
		ivall1=(ImageView) findViewById(R.id.chat_set_all_iv1);
		ivall2=(ImageView) findViewById(R.id.chat_set_all_iv2);
		tvnotify=(TextView) findViewById(R.id.chat_set_notify_tv);
		tvall=(TextView) findViewById(R.id.chat_set_all_tv);
		btn_notify=(LinearLayout) findViewById(R.id.chat_set_notify);
		btn_all=(LinearLayout) findViewById(R.id.chat_set_all);
		btn_notify.setOnClickListener(this);
		btn_all.setOnClickListener(this);
		mBll=new Message_ReadBll(this);
		receiver=getIntent().getIntExtra("receiver", 0);
		sender=getIntent().getIntExtra("sender", 0);
		mRead=mBll.getDataByDB(receiver, sender);
		// Any nonzero stored value is shown as the notify choice; only 0 shows as all.
		if(mRead.getRead()==0){
			setall();
		}else{
			setnotify();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chat_set_notify:
			save(SET_NOTIFY);
			break;
		case R.id.chat_set_all:
			save(SET_ALL);
			break;
		}		
		
	}
	private void setall(){
		ivnotify1.setImageResource(R.drawable.notepad);
		tvnotify.setTextColor(this.getResources().getColor(R.color.w_bg));
		// setall and setnotify are mirror images: each swaps the two icons and text colours and
		// shows the marker on the selected row only.
		ivnotify2.setVisibility(View.INVISIBLE);
		ivall1.setImageResource(R.drawable.notepad4);
		tvall.setTextColor(this.getResources().getColor(R.color.tq_gray));
		ivall2.setVisibility(View.VISIBLE);
	}
	private void setnotify(){
		ivnotify1.setImageResource(R.drawable.notepad2);
		tvnotify.setTextColor(this.getResources().getColor(R.color.tq_gray));
		ivnotify2.setVisibility(View.VISIBLE);
		ivall1.setImageResource(R.drawable.notepad3);
		tvall.setTextColor(this.getResources().getColor(R.color.w_bg));
		ivall2.setVisibility(View.INVISIBLE);
	}
	
	 @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // If we've received a touch notification that the user has touched
	        // outside the app, finish the activity.
	        if (MotionEvent.ACTION_DOWN == event.getAction() && isOutOfBounds(this, event)) {

	            finish();
	        }

	        return super.onTouchEvent(event);
	    }

	    /*
	     * @return true if the event is outside the window's bounds.
	     */
	    private boolean isOutOfBounds(Activity context, MotionEvent event) {
	        final int x = (int) event.getX();
	        final int y = (int) event.getY();
	        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
	        final View decorView = context.getWindow().getDecorView();
	        // The event coordinates are relative to the window, and the slop gives a margin.
	        // Example: with a slop of 8 and a width of 300, x = 305 still counts as inside, while
	        // x = 309 is outside.
	        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth()+slop))
	                || (y > (decorView.getHeight()+slop));
	    }
	    private void save(int type){
	    	// Receiver and sender both 0 on the loaded record are taken to mean no row is stored
	    	// yet, so a new row is inserted with the intent's ids. Otherwise the existing row is
	    	// updated.
	    	if((mRead.getReceiver()==0)&&(mRead.getSender()==0)){
	    		mRead.setReceiver(receiver);
	    		mRead.setSender(sender);
	    		mRead.setRead(type);	
	    		mBll.addData(mRead);	    		
	    	}else{	    
	    		mRead.setRead(type);
	    		mBll.updateDate(mRead);
	    	}
	    	((DcAndroidContext) this.getApplicationContext()).setParam("chatreadmsg", "1");
	    	finish();
	    }
}
