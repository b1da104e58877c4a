/*
 * Lets the user edit a personal signature of up to 30 characters and shows a live count of the
 * characters left. onCreate wires the views and pre-fills the field from the locally stored
 * MyInfoDomain. The save button hands the text to SaveInfo, which calls MyInfoBll.doModifSign on a
 * worker thread. The result comes back through handlerSaveInfo on the main thread, which closes
 * the screen on success or shows a toast on failure.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.domain.MyInfoDomain;

/**
* 文件名: ClientMyModisignActivity.java  
* 描  述: 我的签名 
 */
public class ClientMyModisignActivity extends Activity {
	private RelativeLayout btnBack;
	private RelativeLayout btnOP;

	private EditText txtValue;
	private TextView txt_num;
	final int MAX_LENGTH = 30;// 字数上限
	/**
	 * Recomputed in onTextChanged and shown by the before and after callbacks; it starts at 30 for
	 * an empty field.
	 */
	int Rest_Length = MAX_LENGTH; // 记录剩下的可以输入的字符串长度。

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(SkinManager.getResource(this));
		// Registered with CompleteQuit here and removed in onDestroy, so the exit list holds this
		// activity only while it is alive.
		CompleteQuit.getInstance().addActivity(this);
		btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		txtValue = (EditText) findViewById(R.id.txtValue);
		txt_num = (TextView) findViewById(R.id.txt_num);
		btnOP = (RelativeLayout) findViewById(R.id.btnOP);

		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClientMyModisignActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
		});

		txt_num.setText(String.valueOf(Rest_Length));

		// 设置EditText的最大输入的字符串
		txtValue.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_LENGTH) });

		txtValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入变化后，剩下的可以输入的字符串长度
				if (Rest_Length >= 0) {
					// Computed from the whole field rather than from count or before, e.g. "hello"
					// gives 30 - 5 = 25.
					Rest_Length = MAX_LENGTH - txtValue.getText().length();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeTextChanged runs before onTextChanged, so this still shows the previous
				// count; afterTextChanged then shows the updated one.
				txt_num.setText(String.valueOf(Rest_Length));
			}

			@Override
			public void afterTextChanged(Editable s) {
				txt_num.setText(String.valueOf(Rest_Length));
			}
		});

		MyInfoBll myinfobll = new MyInfoBll(this);
		MyInfoDomain mydomain = myinfobll.getInfoByDB();
		if(mydomain!=null)
		{
			// Pre-filling fires the watcher, and the counter is also set directly below so it
			// matches the loaded text.
			txtValue.setText(mydomain.getSign());	
			// *****如果有默认显示签名，在这里显示
			Rest_Length = MAX_LENGTH - txtValue.getText().length();
			txt_num.setText(String.valueOf(Rest_Length));	
		}
				
		btnOP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is rejected before any dialog or thread is started.
				if (TextUtils.isEmpty(txtValue.getText().toString())) {
					Toast
							.makeText(ClientMyModisignActivity.this,
									"请输入您的签名!", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog cannot be cancelled by the user; only handlerSaveInfo dismisses
					// it.
					ProgressDialogUtil.show(ClientMyModisignActivity.this,"正在保存中,请稍候...",false);
					SaveInfo(txtValue.getText().toString(),
							ClientMyModisignActivity.this);
				}
			}
		});
	}

	// 保存信息	
	private void SaveInfo(final String sign, final Activity context) {
		Thread thread = new Thread() {
			public void run() {
				// The message defaults to failure, and any exception from doModifSign is caught,
				// so a message is still sent and the dialog still closes.
				Message message = handlerSaveInfo.obtainMessage();
				message.arg1 = 0;// 0失败,1成功
				message.obj = "";
				try {
					MyInfoBll myinfobll = new MyInfoBll(context);
					if (myinfobll.doModifSign(sign)) {
						message.arg1 = 1;						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerSaveInfo.sendMessage(message);
			}
		};
		thread.start();
	}
	
	/**
	 * Handler:保存签名结果
	 */
	final Handler handlerSaveInfo = new Handler() {
		// Created as a field, so it handles messages on the main thread, where UI calls are
		// allowed.
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				Toast.makeText(ClientMyModisignActivity.this, "保存失败，请稍候尝试！",
						Toast.LENGTH_SHORT).show();
			} else {
				ClientMyModisignActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				finish();
			}
			ProgressDialogUtil.dismiss();
		}
	};
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}
}
