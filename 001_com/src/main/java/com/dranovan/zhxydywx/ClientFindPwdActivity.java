/*
 * A four-step password recovery screen. The steps are an account and image captcha check, SMS code
 * sending and checking, new password entry, and a save. Each button handler validates input
 * locally, shows a progress dialog and passes the request to FindPwdBll together with handlerOP
 * and a step tag. handlerOP reads each Message by what (0 failure, 1 success, 2 countdown tick)
 * and by arg1 (the step tag), then shows exactly one of the four llyt_tab panels. Only the SMS
 * send runs on a thread of its own here; that thread parses the reply and then posts one countdown
 * tick per second.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.view.CodeImageBitmap;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.FindPwdBll;

public class ClientFindPwdActivity extends Activity  {

/**
 * Step tags carried in Message.arg1 so handlerOP can tell which request a result belongs to.
 */
private static int intCheckAccount = 1;
private static int intSendValidateCode = 2;
private static int intValidateCode = 3;
private static int intSavePwd = 4;

@ViewInject(R.id.edit_username)EditText edit_username;
@ViewInject(R.id.edit_code)EditText edit_code;
@ViewInject(R.id.edit_smscode)EditText edit_smscode;
@ViewInject(R.id.edit_password1)EditText edit_password1;
@ViewInject(R.id.edit_password2)EditText edit_password2;
@ViewInject(R.id.iv_code)ImageView iv_code;
@ViewInject(R.id.btn_getsmscode)Button btn_getsmscode;
@ViewInject(R.id.llyt_tab1)LinearLayout llyt_tab1;
@ViewInject(R.id.llyt_tab2)LinearLayout llyt_tab2;
@ViewInject(R.id.llyt_tab3)LinearLayout llyt_tab3;
@ViewInject(R.id.llyt_tab4)LinearLayout llyt_tab4;
@ViewInject(R.id.tv_title)TextView tv_title;
@ViewInject(R.id.tv_tab2_ts)TextView tv_tab2_ts;

FindPwdBll finpwdbll;

/**
 * Text of the captcha image currently shown; it is replaced on every regeneration, so input is
 * always compared with the latest image.
 */
private String strCode = "";
private String strMobile = ""; //手机号
private long userId = 0;  //用户id
/**
 * Countdown length in seconds before the SMS button works again; the worker loop posts one tick
 * per second from this value.
 */
private int reSendNum = 60; //60秒后才能重新发送验证码
/**
 * Gates the SMS button: cleared when a send starts, set again when the send fails or the countdown
 * reaches 0.
 */
private boolean isSend = true;

public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(SkinManager.getResource(this));
	ViewUtils.inject(this);
	// Only the first step (account and captcha) is visible when the screen opens.
	llyt_tab1.setVisibility(View.VISIBLE);
	llyt_tab2.setVisibility(View.GONE);
	llyt_tab3.setVisibility(View.GONE);
	llyt_tab4.setVisibility(View.GONE);
	
	finpwdbll = new FindPwdBll(this);
	// The image is drawn first and its code read afterwards, the same order reloadCode uses.
	iv_code.setImageBitmap(CodeImageBitmap.getInstance().createBitmap());
    strCode = CodeImageBitmap.getInstance().getCode();
}

@OnClick(R.id.iv_code)
public void ivCodeClick(View v){
	reloadCode();
}
private void reloadCode(){
	iv_code.setImageBitmap(CodeImageBitmap.getInstance().createBitmap());
	strCode = CodeImageBitmap.getInstance().getCode();
}

@OnClick(R.id.btn_getsmscode)
public void sendsmscodeClick(View v){
	// Taps during a pending send or a running countdown are ignored.
	if(isSend){
		sendSmsCode();
	}
}

@OnClick(R.id.titlebar_leftbutton)
public void backClick(View v){
	goToLogin();
}

private void sendSmsCode(){
	ProgressDialogUtil.show(this,"正在发送验证码中,请稍候...", false);
	// Cleared before the thread starts so a second tap cannot launch a parallel send.
	isSend = false;
	Thread thread = new Thread(){
		public void run(){
        	 String strMsg = finpwdbll.sendValidateCode(edit_username.getText().toString());
        	 Message message =new Message();
			 message.what = 0;
			 message.arg1 = intSendValidateCode;
			 boolean isOk = false;
			 try {
				 // The reply is accepted only as "mobile;userId", with exactly two parts and a
				 // first part longer than 10 characters. For example, an 11-character first part
				 // followed by ";42" gives userId 42. A non-numeric id throws and ends in the
				 // catch below.
				 if (!TextUtils.isEmpty(strMsg)){
	        		 String[] strInfo = strMsg.trim().split(";");
	        		 if (strInfo.length==2){
		        		 if (strInfo[0].length()>10){
		        			 strMobile = strInfo[0];
		        			 userId = Long.parseLong(strInfo[1]);
		        			 isOk = true;
		        		 }
	        		 }
	        	 }
				 if (isOk){
					 message.what = 1;
					 message.obj = strMsg;
					 handlerOP.sendMessage(message);					 
						// num is decremented before each post, so with 60 the ticks run 59 down to
						// 0 over about a minute, and the final 0 re-enables the button.
						int num = reSendNum;
				        while (num > 0) {
			                num--;
			                Message msg3 = new Message();
			                msg3.what = 2;
			                msg3.arg1 = num;
			                handlerOP.sendMessage(msg3);
			    			try { 
			    				Thread.sleep(1000); 
			    				} catch (InterruptedException e) { 
			    				e.printStackTrace(); 
			    				} 
				        }					 
				 }else{

					 handlerOP.sendMessage(message);
				 }
			} catch (Exception e) {
				// Any exception, including a failed id parse, reports failure, which lets the user
				// press send again.
				handlerOP.sendMessage(message);
			}

		} 
	};
	thread.start();
}

@OnClick(R.id.btnNext1)
public void btnNext1Click(View v){
	// Checks run in order: account filled in, captcha filled in, then the captcha matches ignoring
	// case.
	if (TextUtils.isEmpty(edit_username.getText().toString())){
		Toast.makeText(this,R.string.findpwd_account_need,Toast.LENGTH_SHORT).show();
	}else{
		   if (TextUtils.isEmpty(edit_code.getText().toString())){
			   Toast.makeText(this,R.string.findpwd_codet_need,Toast.LENGTH_SHORT).show();
		   }else{
		       if (!edit_code.getText().toString().toLowerCase().equals(strCode.toLowerCase())){
		    	   Toast.makeText(this,R.string.findpwd_codet_error,Toast.LENGTH_SHORT).show();;
		       }else{
		    	   ProgressDialogUtil.show(this,"验证信息中，请稍候!", false);
	    	       finpwdbll.checkAccount(edit_username.getText().toString(),handlerOP,intCheckAccount);
		       }
		   }
	}
}

@OnClick(R.id.btnNext2)
public void btnNext2Click(View v){
	// The code must be 6 characters after trimming; userId comes from the earlier send reply.
	if (edit_smscode.getText().toString().trim().length() != 6){
		Toast.makeText(this,"请输入6位验证码!",Toast.LENGTH_SHORT).show();
	}else{
        ProgressDialogUtil.show(this,"验证信息中，请稍候!", false);	
        finpwdbll.checkValidateCode(String.valueOf(userId), edit_smscode.getText().toString().trim(), handlerOP, intValidateCode);
	}
}

@OnClick(R.id.btnNext3)
public void btnNext3Click(View v){
	   // Both entries must match exactly, and the length must be between 6 and 20 characters
	   // inclusive.
	   if (!edit_password1.getText().toString().equals(edit_password2.getText().toString())){
		   Toast.makeText(this,R.string.findpwd_pwd_ts1,Toast.LENGTH_SHORT).show();;
	   }else{
		   if (edit_password1.getText().toString().length() > 20 || edit_password1.getText().toString().length() < 6){
			   Toast.makeText(this,R.string.findpwd_pwd_ts,Toast.LENGTH_SHORT).show();;
		   }else{
				ProgressDialogUtil.show(this,"保存信息中，请稍候!", false);
				finpwdbll.doSavePwd(String.valueOf(userId), edit_password1.getText().toString().trim(), handlerOP, intSavePwd);
		   }
	   }
}

Handler handlerOP = new Handler() {
	public void handleMessage(Message msg) {
		// Every message dismisses the progress dialog, including countdown ticks.
		ProgressDialogUtil.dismiss();
		if (msg.what==0) {
			if (msg.arg1==intCheckAccount){
				// A failed account check regenerates the captcha, so the old code cannot be
				// reused.
				reloadCode();
				Toast.makeText(ClientFindPwdActivity.this,R.string.findpwd_failded,Toast.LENGTH_SHORT).show();
			}
			if (msg.arg1==intSendValidateCode){
				isSend = true;
				ToastUtil.toastShort(ClientFindPwdActivity.this,"发送验证码失败，请重新发送!");
			}
			if (msg.arg1 == intValidateCode){
				ToastUtil.toastShort(ClientFindPwdActivity.this,"验证码错误，请重新输入!");
			}
			if (msg.arg1==intSavePwd){
				Toast.makeText(ClientFindPwdActivity.this,R.string.findpwd_error,Toast.LENGTH_SHORT).show();
			}
		}
		if (msg.what==1){
			if (msg.arg1==intCheckAccount){
				// The success payload is taken as the mobile number. An empty value or "0" skips
				// the SMS step and shows the fourth panel instead.
				strMobile = msg.obj.toString();
				if (!TextUtils.isEmpty(strMobile) && !strMobile.equals("0")){
					llyt_tab1.setVisibility(View.GONE);
					llyt_tab2.setVisibility(View.VISIBLE);
					llyt_tab3.setVisibility(View.GONE);
					llyt_tab4.setVisibility(View.GONE);
				}else{
					llyt_tab1.setVisibility(View.GONE);
					llyt_tab2.setVisibility(View.GONE);
					llyt_tab3.setVisibility(View.GONE);
					llyt_tab4.setVisibility(View.VISIBLE);
				}
			}
			if (msg.arg1==intSendValidateCode){
				ToastUtil.toastShort(ClientFindPwdActivity.this,"已成功发送验证码，请注意查收!");
				// strMobile was filled by the send thread from the parsed reply.
				if (!strMobile.equals("")){
					tv_tab2_ts.setText("验证码已发送到手机" + strMobile + "，请注意查收");
				}
			}
			if (msg.arg1 == intValidateCode){
				llyt_tab1.setVisibility(View.GONE);
				llyt_tab2.setVisibility(View.GONE);
				llyt_tab3.setVisibility(View.VISIBLE);
				llyt_tab4.setVisibility(View.GONE);
				tv_title.setText("新密码");
			}
			if (msg.arg1 == intSavePwd){
				// Save result codes: "1" shows a specific error, "2" means success and opens a
				// dialog whose button leaves the screen, and anything else shows the generic
				// error.
				if (msg.obj.toString().equals("1")){
					Toast.makeText(ClientFindPwdActivity.this,R.string.findpwd_savepwderror1,Toast.LENGTH_SHORT).show();
				}else if (msg.obj.toString().equals("2")){
					Dialog alertDialog = new AlertDialog.Builder(ClientFindPwdActivity.this)
					         .setTitle("提示")
					         .setMessage(R.string.findpwd_success)
					         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            	goToLogin();
					            }
					         }).create();
					alertDialog.show();
				}else{
				       Toast.makeText(ClientFindPwdActivity.this,R.string.findpwd_error,Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (msg.what==2){
			// arg1 is the number of seconds left; at 0 the button turns green and works again,
			// otherwise it is grey and shows the count.
			if (msg.arg1<=0){
				isSend = true;
				btn_getsmscode.setBackgroundResource(R.drawable.btn_bg_green);
				btn_getsmscode.setText(getString(R.string.findpwd_sendsmscode));
			}else{
				isSend = false;
				btn_getsmscode.setBackgroundResource(R.drawable.btn_bg_gray);
				btn_getsmscode.setText(msg.arg1 + "s后\n重新发送");
			}
		}
	}
};

/**
 * Back closes the screen through goToLogin.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		goToLogin();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
private void goToLogin(){
	// Sets the slide animation for leaving this screen, then closes it.
	overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	finish();
}
public void onResume() {
	super.onResume();
	// BaiduStat calls are paired between onResume and onPause for page tracking.
	BaiduStat.onResume(this);
}
public void onPause() {
	super.onPause();
	BaiduStat.onPause(this);
}

}
