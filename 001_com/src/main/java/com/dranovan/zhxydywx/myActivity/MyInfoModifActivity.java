/*
 * Lets the user edit one profile field, chosen by the "type" intent extra, and save it to the
 * server. onCreate loads the cached profile, sets the title, the initial text and a per-type
 * length limit, and keeps a remaining-character counter in step with typing. saveClick validates
 * the trimmed input, shows a progress dialog and starts saveInfo on a worker thread. The worker
 * posts a result code to handlerSaveInfo, which toasts, closes the dialog and finishes the screen
 * on success. strType and MAX_LENGTH, fixed in onCreate, steer every later step.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.util.Regex;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.domain.MyInfoDomain;

public class MyInfoModifActivity extends Activity{
	
	private Context context;
	private MyInfoBll myinfoBll;
	private MyInfoDomain myInfo;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.edit_value)
	private EditText edit_value;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	/**
	 * Default limit; onCreate overwrites it for each accepted type before the counter and filter
	 * use it.
	 */
	int MAX_LENGTH = 11;
	int Rest_Length=MAX_LENGTH;
	/**
	 * Starts as "" so the equals checks below are safe when no "type" extra is given; it then
	 * matches no branch and the screen closes.
	 */
	private String strType="";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(SkinManager.getResource(this));
		CompleteQuit.getInstance().addActivity(this);
		ViewUtils.inject(this);
		context=this;
		myinfoBll = new MyInfoBll(this);
		// Reads the locally stored profile; without one there is nothing to edit, so the screen
		// closes at once.
		myInfo = myinfoBll.getInfoByDB();
		if (myInfo==null){
			this.finish();
			return;
		}
		
		Bundle bundelBrower = this.getIntent().getExtras();
		if (bundelBrower!=null&&bundelBrower.containsKey("type")){
			strType = bundelBrower.getString("type");
		}
		
		if (strType.equals("nickname")){
			MAX_LENGTH=30;
			edit_value.setText(myInfo.getName());
			tv_title.setText("更改昵称");
		}else if(strType.equals("sign")){
			MAX_LENGTH=30;
			edit_value.setText(myInfo.getSign());
			tv_title.setText("更改签名");
		}else if(strType.equals("username")){
			MAX_LENGTH=16;
			tv_title.setText("更改用户姓名");
			edit_value.setText(myInfo.getRealname());
		}else if(strType.equals("email")){
			MAX_LENGTH=50;
			edit_value.setText(myInfo.getEmail());
			tv_title.setText("更改电子邮件");
		}else if(strType.equals("phone")){
			MAX_LENGTH=11;
			edit_value.setText(myInfo.getMobile());
			tv_title.setText("更改短信接收号码");
		}else if(strType.equals("phone2")){
			MAX_LENGTH=11;
			edit_value.setText(myInfo.getMobile2());
			tv_title.setText("更改短信接收号码2");
		}else if(strType.equals("phone3")){
			MAX_LENGTH=11;
			edit_value.setText(myInfo.getMobile3());
			tv_title.setText("更改短信接收号码3");
		}else {
			this.finish();
			return;
		}

		Rest_Length=MAX_LENGTH;
		// Counter shows limit minus the prefilled length, e.g. limit 30 with an 8-character
		// nickname shows 22.
		Rest_Length = MAX_LENGTH - edit_value.getText().length();
		tv_num.setText(String.valueOf(Rest_Length));
		
		// Installed after setText, so it caps later typing, not the prefilled value.
		edit_value.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});     
		edit_value.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputes the remaining count on each change; afterTextChanged displays it,
				// while beforeTextChanged redisplays the value from the previous change.
				if (Rest_Length >= 0) {
					Rest_Length = MAX_LENGTH - edit_value.getText().length();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tv_num.setText(String.valueOf(Rest_Length));
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				tv_num.setText(String.valueOf(Rest_Length));
			}
		});
	
	}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back key goes through gotoBack so it plays the same slide animation as the back
			// button, and returning true stops the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				gotoBack();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		
		private void gotoBack(){
			this.overridePendingTransition(R.anim.slide_left_in, R.anim
					.slide_right_out);
			this.finish();
		}
		
		@OnClick(R.id.img_backBtn)
		private void backClick(View v){
			gotoBack();
		}
		
		@OnClick(R.id.btnReSend)
		private void saveClick(View v){
			// Trimmed text is what gets validated and saved; leading or trailing spaces are
			// dropped.
			String strinfo = edit_value.getText().toString().trim();
			
			// Nickname, signature and real name must be non-empty. Email and the three phone
			// fields may be saved empty, which clears them, and the format check runs only on
			// non-empty input.
			if (strType.equals("nickname")){
				if (TextUtils.isEmpty(strinfo)){
					Toast.makeText(this.context, "请输入您的昵称!", Toast.LENGTH_SHORT).show();return;
				}else if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "昵称超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}				
			}else if(strType.equals("sign")){
				if (TextUtils.isEmpty(strinfo)){
					Toast.makeText(this.context, "请输入签名!", Toast.LENGTH_SHORT).show();return;
				}else if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "签名超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}
			}else if(strType.equals("username")){
				if (TextUtils.isEmpty(strinfo)){
					Toast.makeText(this.context, "请输入用户姓名!", Toast.LENGTH_SHORT).show();return;
				}else if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "用户姓名超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}
			}else if(strType.equals("email")){
				if (!TextUtils.isEmpty(strinfo)){
					if (!Regex.validateEmail(strinfo)){
						Toast.makeText(this.context, "请输入正确的电子邮件!", Toast.LENGTH_SHORT).show();return;
					}
				}
				if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "电子邮件超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}	
			}else if(strType.equals("phone")){
				if (!TextUtils.isEmpty(strinfo)){
					if (!Regex.validateMobile(strinfo)){
						Toast.makeText(this.context, "请输入正确的短信接收号码!", Toast.LENGTH_SHORT).show();return;
					}
				}
				if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "短信接收号码超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}	
			}else if(strType.equals("phone2")){
				if (!TextUtils.isEmpty(strinfo)){
					if (!Regex.validateMobile(strinfo)){
						Toast.makeText(this.context, "请输入正确的短信接收号码2!", Toast.LENGTH_SHORT).show();return;
					}
				}
				if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "短信接收号码2超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}	
			}else if(strType.equals("phone3")){
				if (!TextUtils.isEmpty(strinfo)){
					if (!Regex.validateMobile(strinfo)){
						Toast.makeText(this.context, "请输入正确的短信接收号码3!", Toast.LENGTH_SHORT).show();return;
					}
				}
				if (strinfo.length()>MAX_LENGTH){
					Toast.makeText(this.context, "短信接收号码3超过最大长度!", Toast.LENGTH_SHORT).show();return;
				}	
			}
			// The dialog is not cancelable and stays up until handlerSaveInfo dismisses it.
			ProgressDialogUtil.show(this, "正在保存中,请稍候...", false);
			saveInfo(strinfo,this);
		}
		private void saveInfo(final String info,final Activity context){
			Thread thread = new Thread(){
				public void run(){
					// arg1 carries the result: 0 means failure and stays 0 if an exception is
					// thrown, 1 means saved, and 2 means the nickname was rejected as a duplicate.
					Message message = handlerSaveInfo.obtainMessage();
					message.arg1 = 0;message.obj = "";
					try{
						MyInfoBll myinfobll = new MyInfoBll(context);
						// Signature has its own call. Every other field fetches the current
						// profile over HTTP, changes that one field and sends the whole profile
						// back, so the other values come from the server copy rather than the
						// local one.
						if (strType.equals("sign")){
							boolean bReturn = myinfobll.doModifSign(info);
							if (bReturn){
								message.arg1 = 1;
							}
						}else{
							MyInfoDomain myInfoDomain = myinfobll.getInfoByHttp();
							if (strType.equals("nickname")){
								myInfoDomain.setName(info);
							}else if (strType.equals("username")){
								myInfoDomain.setRealname(info);
							}else if (strType.equals("email")){
								myInfoDomain.setEmail(info);
							}else if (strType.equals("phone")){
								myInfoDomain.setMobile(info);
							}else if (strType.equals("phone2")){
								myInfoDomain.setMobile2(info);
							}else if (strType.equals("phone3")){
								myInfoDomain.setMobile3(info);
							}
							String resultCode = myinfobll.doSave(myInfoDomain);
							// Only the code "200" counts as success. For nicknames, "401" is
							// reported as a duplicate; any other code leaves arg1 at 0.
							if (resultCode.equals("200")){
								message.arg1 = 1;
							}
							if (strType.equals("nickname")&&resultCode.equals("401")){
								message.arg1 = 2;
							}
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
					// Sent even after an exception, so the handler always runs and dismisses the
					// progress dialog.
					handlerSaveInfo.sendMessage(message);
				}
			};
			thread.start();
		}
		/**
		 * Created while the activity is constructed on the main thread, so handleMessage runs
		 * there and may touch views and toasts.
		 */
		final Handler handlerSaveInfo = new Handler(){
			public void handleMessage(Message msg){
				if (msg.arg1==0){
					Toast.makeText(MyInfoModifActivity.this, "保存失败，请稍候尝试！", Toast.LENGTH_SHORT).show();
				}
				if (msg.arg1==1){
					Toast.makeText(MyInfoModifActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
					MyInfoModifActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim
							.slide_right_out);
					MyInfoModifActivity.this.finish();
				}
				if (msg.arg1==2){
					Toast.makeText(MyInfoModifActivity.this, "保存失败，昵称信息重复！", Toast.LENGTH_SHORT).show();
				}
				// Runs for every result code, including after a successful finish, so the dialog
				// never outlives the save.
				ProgressDialogUtil.dismiss();
			}
		};
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with addActivity in onCreate, including when onCreate finished the screen
			// early.
			CompleteQuit.getInstance().removeActivity(this);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Reports the screen to Baidu statistics; onPause closes the matching session.
			BaiduStat.onResume(this);
		}
	
		@Override
		public void onPause() {
			super.onPause();
			BaiduStat.onPause(this);
		}
}
