/*
 * Shows the detail of one pushed message, chosen by the "id" and "businesstype" extras of the
 * starting intent. When an id is given it is parsed as a long and passed with the business type to
 * PushBll, and the returned message fills the title, body and time views. The stored time is
 * reformatted for display. The back button closes the screen with a slide animation, and resume
 * and pause are reported to BaiduStat.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranovan.android.base.util.CompleteQuit;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.PushBll;
import com.dranovan.zhxydywx.domain.MessagePushDomain;

public class ClientMessage_AppInfoActivity extends Activity{
	/**
	 * Empty by default, so the lookup below is skipped when the intent carries no "id" extra.
	 */
	String id="";
	String businesstype ="";
     @Override  
     public void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState); 
         // The layout resource is picked by SkinManager for this activity rather than by a fixed
         // layout id.
         setContentView(SkinManager.getResource(this));
         // Registers the screen with CompleteQuit's shared list of open activities.
         CompleteQuit.getInstance().addActivity(this);
         TextView itemMsg_Text=null;
         TextView imageTopText1=null;
         TextView itemMsgTime_Text=null; 
         
         Bundle bundelBrower =this.getIntent().getExtras();
     	 if(bundelBrower!=null){
     		if(bundelBrower.containsKey("id")){
     			id = bundelBrower.getString("id");
     		}
    		 if(bundelBrower.containsKey("businesstype")){
     			businesstype = bundelBrower.getString("businesstype");
     		}
     	 }
         
         itemMsg_Text=(TextView) findViewById(R.id.itemMsg_Text);
         itemMsgTime_Text=(TextView) findViewById(R.id.itemMsgTime_Text);
         imageTopText1=(TextView) findViewById(R.id.imageTopText1);
         
         // A non-numeric id makes Long.parseLong throw; the catch below absorbs it, and the views
         // keep their layout text.
         if(!id.equals("")){
        	 try{
        		     PushBll pushbll=new PushBll(this);
        			 MessagePushDomain historymsgdomain=pushbll.getTop1UserMessagesByBusinessType(businesstype,Long.parseLong(id));
        			 if(historymsgdomain!=null){
        				    // The title bar shows the message's business type, not a sender name.
        				    imageTopText1.setText(historymsgdomain.getBusinessType());
        					itemMsg_Text.setText(historymsgdomain.getContent());
        					// Converts the stored 14-digit form yyyyMMddHHmmss into a dashed date
        					// and a colon-separated time.
        					String showtime=DcDateUtils.formatDate(historymsgdomain.getCreateTime(),"yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        					itemMsgTime_Text.setText(showtime);
        		     }
        	 }catch(Exception ex){
        		 // Any failure is only printed, so the screen still opens with whatever the layout
        		 // shows.
        		 System.out.println(ex.getMessage());
        	 }
         }
     	RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {  
         	@Override
 			public void onClick(View v) {
 				// Sets the slide-in-from-left and slide-out-to-right transition used for closing,
 				// then finishes.
 				ClientMessage_AppInfoActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
 				 finish();
 			}  
        });	
     }
     @Override
     public void onResume(){
 	   super.onResume();
 	   BaiduStat.onResume(this);
     }
 	 @Override
     public void onPause(){
     	super.onPause();
     	BaiduStat.onPause(this);
     }

}
