/*
 * Runs the change-password form. The new password is checked locally for length, characters and a
 * matching confirmation. LoginBll.ModiPassword then runs on a worker thread behind a progress
 * dialog. Its integer result returns as arg1 to handlerSaveInfo on the main thread, which toasts
 * the outcome, closes the screen on success and dismisses the dialog.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.LoginBll;

public class ModipwActivity extends Activity {

	private RelativeLayout btnBack,btnOP;
	private EditText txtOldPassword,txtNewPassword;
	private EditText txtConfirmPassword;
	
	/**
	 * Built during construction on the main thread, so worker messages are handled there. Only
	 * arg1 == 1 counts as success. Any other value fails, including the 0 left in place when the
	 * call throws.
	 */
	final Handler handlerSaveInfo = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(ModipwActivity.this, "密码修改成功！",
						Toast.LENGTH_SHORT).show();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			} else {
				Toast.makeText(ModipwActivity.this,
						"提示:修改失败，请确认您的原密码正确，请检查后重试！",
						Toast.LENGTH_SHORT).show();
			}
			ProgressDialogUtil.dismiss();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
	    // ======将当前的Activity添加到缓存中======
		CompleteQuit.getInstance().addActivity(this);
		
		btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnOP=(RelativeLayout)findViewById(R.id.btnOP);
		txtOldPassword = (EditText)findViewById(R.id.txtOldPassword);
		txtNewPassword = (EditText)findViewById(R.id.txtNewPassword);
		txtConfirmPassword = (EditText)findViewById(R.id.txtConfirmPassword);
	
		btnBack.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						finish();
					}
				}
		);
		
		btnOP.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						   imm.hideSoftInputFromWindow(btnOP.getWindowToken(), 0);
						
						//获取输入的旧密码、新密码、确认密码
						String oldpw = txtOldPassword.getText().toString();
						String newpw = txtNewPassword.getText().toString();
						String confirmpw = txtConfirmPassword.getText().toString();
						
						//验证新密码的格式： 6-15位，由字母、数字与_组成
						if ((newpw.length()<6)||(newpw.length()>15)||(!newpw.matches("[0-9A-Za-z_]*"))){
							Toast.makeText(ModipwActivity.this, "提示:新密码长度必须为6~15位，包含字母和数字的组合,请检查输入！", Toast.LENGTH_SHORT).show();
							return;
						}else if (!newpw.equals(confirmpw)){//检查两次新密码输入是否一致
							Toast.makeText(ModipwActivity.this, "提示:两次输入密码不一致，请检查！", Toast.LENGTH_SHORT).show();
						}else{
							
							// The dialog opens before the thread starts and is dismissed only by
							// handlerSaveInfo, after the result arrives.
							ProgressDialogUtil.show(ModipwActivity.this,
									"正在修改中,请稍候...", false);
							//保存操作
							SaveInfo(oldpw,newpw, ModipwActivity.this);
						}
					}
				}
		);
	}
	
	//保存
	private void SaveInfo(final String oldpw, final String newpw,
			final Activity context) {
		Thread thread = new Thread() {
			public void run() {
				// obtainMessage targets handlerSaveInfo. arg1 is preset to 0 so a thrown exception
				// still produces a failure message.
				Message message = handlerSaveInfo.obtainMessage();
				message.arg1 = 0;
				// 消息内容
				message.obj = "";

				try {
					LoginBll bll_login = new LoginBll(context);
					// The returned code is passed through unchanged; only the value 1 is treated
					// as success.
					int result = bll_login.ModiPassword(oldpw, newpw);
					
					message.arg1 = result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				handlerSaveInfo.sendMessage(message);
			}
		};
		thread.start();
	}

	//实体返回键
	@Override
	public boolean onKeyDown(int KeyCode,KeyEvent event){
		// Matches the btnBack listener: slide animation, then finish.
		if(KeyCode==KeyEvent.KEYCODE_BACK)
		{
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			finish();
			return true;
		}
		return super.onKeyDown(KeyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the addActivity call in onCreate.
		super.onDestroy();
		// 将当前的Activity从缓存中移除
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
