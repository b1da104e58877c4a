/*
 * Lets the user replace their mobile number: request an SMS code for a new number, submit the
 * number with that code, then log in again. Each network call runs on its own worker thread and
 * reports back by posting one of the what codes to the static handler, so all view and field
 * updates happen on the main thread. The isSend flag gates code requests, and strMobile records
 * which number a code was actually sent to. strAccount carries the account into validation and
 * then becomes the new number. A successful save calls reLoginInfo, whose outcome either finishes
 * this screen or drops the session through goToLogin.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.util.Regex;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.ClientLoginActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.MySetBll;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.service.ManageService;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 
 * 修改手机号码类
 * 关于修改手机号码的业务处理类
 */
public class SetModifPhoneActivity extends Activity{
	
	private Context context;
	//发送验证码
	private static int SENDVALIDATECODE_ERROR = 0;
	private static int SENDVALIDATECODE_OK    = 1;
	private static int SENDVALIDATECODE_SELLP = 2;
	
	//保存修改手机号码信息
	private static int SAVEPHONE_ERROR = 3;
	private static int SAVEPHONE_OK    = 4;
	
	//保存修改手机号码后重新登录
	private static int LOGIN_ERROR = 5;
	private static int LOGIN_OK    = 6;
	/**
	 * Static and replaced in every onCreate, so worker threads post to whichever handler was
	 * stored last.
	 */
	public static Handler handler;
	
	MySetBll mSetBll;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.edit_phone)
	EditText edit_phone;
	@ViewInject(R.id.edit_smscode)
	EditText edit_smscode;
	
	@ViewInject(R.id.btn_getsmscode)
	Button btn_getsmscode;
	
	/**
	 * Countdown length in seconds before another code may be requested.
	 */
	private int reSendNum   = 60;
	/**
	 * True while a new code may be requested.
	 */
	private boolean isSend  = true;
	/**
	 * Number the last successful code was sent to; it starts empty, so saving is refused until a
	 * send succeeds.
	 */
	private String strMobile = "";
	private String strAccount = "";
	/**
	 * 是否需要加载
	 */
	private boolean isLoad=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		context = this;
		
		mSetBll = new MySetBll(context);
		
		handler = new Handler() {
			public void handleMessage(Message msg) {
				
				if(msg.what == SENDVALIDATECODE_ERROR){
					//发送短信验证码错误
	            	ProgressDialogUtil.dismiss();
	            	isSend = true;
					ToastUtil.toastShort(context, "发送验证码失败，请重新发送!");
				}
				
				if(msg.what == SENDVALIDATECODE_OK){
					//发送短信验证码成功
	            	ProgressDialogUtil.dismiss();
					// Remembered so saveClick can check that the typed number is the one that
					// received this code.
					strMobile = msg.obj.toString();
					ToastUtil.toastShort(context, "已成功发送验证码，请注意查收!");
				}
				
				if(msg.what == SENDVALIDATECODE_SELLP){
					//控制发送短信时间的间隔
					if(msg.arg1<=0){
						isSend = true;
						btn_getsmscode.setBackgroundResource(R.drawable.btn_bg_green);
						btn_getsmscode.setText(getString(R.string.findpwd_sendsmscode));
					}else{
						isSend = false;
						btn_getsmscode.setBackgroundResource(R.drawable.btn_bg_gray);						
						btn_getsmscode.setText(msg.arg1 + "s后\n重新发送");
					}
				}
				
				
				if(msg.what == SAVEPHONE_ERROR){
					//保存手机号码错误
					ProgressDialogUtil.dismiss();
					// Re-enables sending only if the countdown has already restored the send
					// label; during a countdown, the countdown re-enables it when it reaches 0.
					isSend = btn_getsmscode.getText().toString().equals(getString(R.string.findpwd_sendsmscode));
					ToastUtil.toastShort(context, "修改失败，请确认正确的验证码并重试!");
				}
				
				if(msg.what == SAVEPHONE_OK){
					//保存手机号码正确
					ProgressDialogUtil.dismiss();
					strAccount = msg.obj.toString();

					// The new number becomes both the user name and the mobile; reLoginInfo reads
					// userName, so this must happen before it runs for the login to use the new
					// number.
					DcAndroidContext dcAndroidContext = (DcAndroidContext)context.getApplicationContext();
					dcAndroidContext.setParam("userName", strAccount);
					dcAndroidContext.setParam("mobile",   strAccount);
					tv_phone.setText(strAccount);
					//将保存的用户手机号码和用户名更新
					ZhxyProperties.writeRemember(context, ZhxyProperties.REM_USERMOBILE, strAccount);
					ZhxyProperties.writeRemember(context, ZhxyProperties.REM_USERNAME, strAccount);
					
					reLoginInfo();
				}
				
				if(msg.what == LOGIN_ERROR){
					ProgressDialogUtil.dismiss();
					ToastUtil.toastShort(context, "手机号修改已成功,自动登录失败,请重新登录!");
					// The save has already succeeded, so the old session is dropped and the user
					// must log in by hand.
					goToLogin();
				}
				
				if(msg.what == LOGIN_OK){
					ProgressDialogUtil.dismiss();
					ZhxyProperties.writeLoginRemember(context);
					ToastUtil.toastShort(context, "修改成功!");
					finish();
				}
			}
			
		};
		
		
		DcAndroidContext dcAndroidContext = (DcAndroidContext)context.getApplicationContext();
		Object usermobile = dcAndroidContext.getParam("mobile");
		if(usermobile!=null)
			tv_phone.setText(usermobile.toString());
		else
			tv_title.setText(getString(R.string.my_set_modifphone_title2));
			
		// Account passed to validatePhoneCode; it is replaced by the new number after a successful
		// save.
		strAccount = dcAndroidContext.getParam("userName").toString();
		
	}
	
	
	/**
	 * 修改后需要将登录信息提出同时清除相应的数据
	 */
	private void goToLogin(){
		// Clears every activity tracked by CompleteQuit before opening the login screen with
		// islogin set to 1.
		CompleteQuit.getInstance().clearactivity();			
		Intent intent = new Intent();
		intent.setClass(context, ClientLoginActivity.class);
		Bundle BundelForbrower = new Bundle();
		BundelForbrower.putString("islogin", "1");  //islogin = 1  为登录请求值
		intent.putExtras(BundelForbrower);  
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		ManageService.stopService(this);
		//断开连接并退出系统
		try {
			XMPPConnection conn =  XmppConnectionManager.getInstance().getConnection();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns true for every key, so default key handling never runs; only Back does anything.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//按下返回建
			gotoBack();			
		}
		return true;
	}
	
	private void gotoBack(){
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();		
	}
	
	@OnClick(R.id.btn_back)
	private void backClick(View v){
		//后退
		gotoBack();
	}	
	
	@OnClick(R.id.btn_getsmscode)
	public void sendsmscodeClick(View v){
		//获得短信验证码
		
		String strinfo = edit_phone.getText().toString().trim();
		if(TextUtils.isEmpty(strinfo)){
			Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Rejects the number already shown as current, compared as displayed text.
		if(tv_phone.getText().toString().equals(strinfo)){
			Toast.makeText(context, "手机号码与当前设置的一致，请输入其他手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!Regex.validateMobile(strinfo)) {
			Toast.makeText(context, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// While isSend is false (a send in flight, a save in flight or a countdown running), the
		// tap is silently ignored.
		if(isSend){
			sendSmsCode(strinfo);
		}
		
	}
	
	@OnClick(R.id.btn_save)
	public void saveClick(View v){
		//保存手机号码
		
		String strinfo = edit_phone.getText().toString().trim();
		if(TextUtils.isEmpty(strinfo)){
			Toast.makeText(context, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// strMobile is set only when a send succeeds, so this also catches a number that was
		// edited after its code was sent.
		if (!strMobile.equals(strinfo)) {
			Toast.makeText(context, "请获取验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strCode = edit_smscode.getText().toString().trim();
		if(TextUtils.isEmpty(strCode)){
			Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		savePhone(strinfo,strCode);
	}
	
	/**
	 * 保存修改的手机号码信息
	 * @param strPhone
	 * @param strCode
	 */
	private void savePhone(final String strPhone,final String strCode){
		ProgressDialogUtil.show(context, "提交修改中,请稍候...", false);
		// Sending stays blocked during a save. A send error, the end of a countdown, or a failed
		// save after the countdown has ended sets isSend back to true.
		isSend  = false;
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = SAVEPHONE_ERROR;
				try {
					// A false result or an exception leaves SAVEPHONE_ERROR in place; exactly one
					// message is posted either way.
					if(mSetBll.validatePhoneCode(strAccount,strPhone,strCode)){
						message.what = SAVEPHONE_OK;
						message.obj = strPhone;
					}
				 
					handler.sendMessage(message);
				} catch (Exception e) {
					handler.sendMessage(message);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 发送短信验证码
	 * @param strinfo
	 */
	private void sendSmsCode(final String strinfo){
		ProgressDialogUtil.show(context, "正在发送验证码中,请稍候...", false);
		// Cleared before the thread starts, so a second tap cannot start another send.
		isSend  = false;
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = SENDVALIDATECODE_ERROR;
				try {
					boolean isOk = mSetBll.sendPhoneCode(strinfo);
					if(isOk){
						message.what = SENDVALIDATECODE_OK;
						message.obj = strinfo;
						handler.sendMessage(message);
						
						// Trace: i starts at 60 and is decremented before each post, so the button
						// shows 59 down to 1, one per second, and then arg1 = 0 resets it.
						int i=reSendNum;
						while (i>0) {
							// isLoad turns false in onDestroy, which ends the loop so the thread
							// stops posting.
							if(isLoad){
								i--;
								Message msg = new Message();
								msg.what=SENDVALIDATECODE_SELLP;
								msg.arg1 = i;
								
								handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								break;
							}
						}
						
					}else {
						handler.sendMessage(message);	
					}
				} catch (Exception e) {
					handler.sendMessage(message);
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * 重登录
	 */
	private void reLoginInfo(){
		ProgressDialogUtil.show(context, "重新登录中,请稍候...", false);
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = LOGIN_ERROR;
				message.obj  ="";
				try {
					
					DcAndroidContext dcAndroidContext = (DcAndroidContext)context.getApplicationContext();
					String identityId = dcAndroidContext.getParam("identityId").toString();
					String userName = (String) dcAndroidContext.getParam("userName");
					String passWord = (String) dcAndroidContext.getParam("userPwd");
					int result = new LoginBll(context).doLogin(userName, passWord,identityId,"Modif Phone Login");
					// Only a result of 1 counts as success; other results and exceptions both post
					// LOGIN_ERROR.
					if(result == 1){
						message.what = LOGIN_OK;								
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		};
		thread.start();
	}
	
	
	@Override
	protected void onDestroy(){
		isLoad=false;
		// Drops countdown and result messages still queued, so none of them reaches the views of
		// the destroyed screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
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
