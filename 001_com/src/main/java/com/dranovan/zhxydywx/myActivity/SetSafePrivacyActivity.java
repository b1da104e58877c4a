/*
 * Account-security menu: shows the account name and bound phone number from the application
 * params, and opens the password, add-friend, phone-privacy and rebind-phone screens with slide
 * animations. Views and click handlers are bound through ViewUtils.inject annotations, so inject
 * has to follow setContentView. Opening the rebind screen sets isReBind, which makes onResume
 * reread the params so a changed number shows on return.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;

/**
 * 帐号安全设置
 */
public class SetSafePrivacyActivity extends Activity {

	private Context context;
	/**
	 * Never reset once set, so after the rebind screen has been opened, every later resume
	 * refreshes the shown info.
	 */
	private boolean isReBind = false;

	@ViewInject(R.id.tv_account)
	private TextView tv_account;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引用皮肤
		this.setContentView(SkinManager.getResource(this));
		// 添加到Activity列表
		CompleteQuit.getInstance().addActivity(this);
		// 利用xUtils实现View IOC
		ViewUtils.inject(this);

		context = this;

		showInfo();
	}

	// 显示帐号信息
	private void showInfo() {
		// 设置帐号、手机号码
		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		// userName is read without a null check, while mobile is checked below.
		tv_account.setText(dcAndroidContext.getParam("userName").toString());
		// If mobile is absent, tv_phone keeps whatever text it already had.
		Object usermobile = dcAndroidContext.getParam("mobile");
		if (usermobile != null)
			tv_phone.setText(usermobile.toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isReBind)
			// 改变手机后重新显示
			showInfo();
		BaiduStat.onResume(this);
	}

	/**
	 * 为返回键添加相应操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is routed through gotoBack for the slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 实现页面返回动画
	 */
	private void gotoBack() {
		// Both the back key and the back button leave through here, so they share the same
		// slide-out transition.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}

	@OnClick(R.id.btn_back)
	private void backClick(View v) {
		gotoBack();
	}

	/**
	 * 对修改密码设置点击监听
	 * 
	 * @param v
	 */
	@OnClick(R.id.btnModifyPassword)
	private void passwordClick(View v) {
		Intent in = new Intent(context, ModipwActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 对加好友权限设置
	 * 
	 * @param v
	 */
	@OnClick(R.id.btnSetAddFriend)
	private void addfriendsClick(View v) {
		Intent in = new Intent(context, SetAddFriendsActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 对显示手机隐私设置
	 * 
	 * @param v
	 */
	@OnClick(R.id.btnSetPhonePrivacy)
	private void phonesetClick(View v) {
		Intent in = new Intent(context, SetPhonePrivacyActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * 对更改绑定手机号码设置
	 * 
	 * @param v
	 */
	@OnClick(R.id.btnPhone)
	private void phoneClick(View v) {
		// Set before starting the rebind screen so that the onResume on return reloads the phone
		// number.
		isReBind = true;
		Intent in = new Intent(context, SetModifPhoneActivity.class);
		startActivity(in);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

}
