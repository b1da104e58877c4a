/*
 * Settings screen that shows the stored avatar, opens each settings sub-screen with a slide
 * animation, clears caches on a worker thread and offers logout or account switching from a bottom
 * dialog. The layout comes from SkinManager, and @ViewInject/@OnClick bindings are resolved
 * against it by ViewUtils.inject. A static Handler carries results back to the UI thread: the
 * cache worker posts 8 or 9, and message 0 re-inflates and re-injects the layout. Logout stops the
 * service, disconnects XMPP and calls CompleteQuit.exit. Switching account clears the remembered
 * password and opens the login screen instead.
 */
package com.dranovan.zhxydywx.myActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.util.CompleteQuit;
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
import com.dranovan.zhxydywx.bll.MyInfoBll;
import com.dranovan.zhxydywx.domain.MyInfoDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.service.ManageService;

import java.io.File;

import org.jivesoftware.smack.XMPPConnection;

public class SetMainActivity extends Activity {
	
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	private Context context;
	
	/**
	 * Static and reassigned on every onCreate, so it always belongs to the most recently created
	 * instance; the worker thread and any other sender reach the UI thread through it.
	 */
	public static Handler handler;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, because injection looks up iv_head and
		// the click targets in the current content view.
		setContentView(SkinManager.getResource(SetMainActivity.this));
		// Registers with CompleteQuit so its exit and clearactivity calls can reach this screen;
		// onDestroy removes it again.
		CompleteQuit.getInstance().addActivity(this);
		ViewUtils.inject(this);//注意本行的前后顺序  
		context=this;
		
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Rebuilds the screen from the current skin layout and re-injects, so the fields
				// and click handlers point at the new views rather than the discarded ones.
				case 0:
					setContentView(SkinManager.getResource(SetMainActivity.this));
					ViewUtils.inject(SetMainActivity.this);
					context=SetMainActivity.this;
					break;
				case 8: //清理成功
					ProgressDialogUtil.dismiss();
					ToastUtil.toastShort(context, "缓存清理成功！");
					break;
				case 9: //清理异常
					ProgressDialogUtil.dismiss();
					ToastUtil.toastShort(context, "清理异常，请稍候重试！");
					break;
				default:
					break;
				}
			}
		};
		
		
		  // 显示
		  MyInfoBll myinfoBll = new MyInfoBll(context);
		  MyInfoDomain myInfoDomain = myinfoBll.getInfoByDB();
		  // The avatar is decoded only when a DB record with icon bytes exists; otherwise the
		  // layout's default image stays.
		  if (myInfoDomain != null && myInfoDomain.getIcondata() != null) {
		  byte[] mContent =myInfoDomain.getIcondata();
		  Bitmap imgmap = BitmapFactory.decodeByteArray(mContent, 0,
		  mContent.length);
		  iv_head.setImageBitmap(imgmap);
		  }
		 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through gotoBack so the slide animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 返回
	 */
	@OnClick(R.id.rl_title_num)
	private void backClick(View v) {
		gotoBack();

	}
	/**
	 * Shared by the back key and the title click, so both leave with the same slide-left
	 * animation.
	 */
	private void gotoBack(){
		//页面切换效果
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
		finish();
	}


	/**
	 * 账号管理
	 */
	@OnClick(R.id.zhgl_layout)
	private void zhglClick(View v) {
		// Each settings row opens its sub-screen with slide-right-in, the reverse of the animation
		// used by gotoBack.
		Intent in = new Intent(context, SetAccountMargeActivity.class);
		startActivity(in);
		// 页面切换效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}

	/**
	 * 安全与隐私
	 */
	@OnClick(R.id.aqyys_layout)
	private void aqyysClick(View v) {
		Intent in = new Intent(context, SetSafePrivacyActivity.class);
		startActivity(in);
		// 页面切换效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}

	/**
	 * 新信息设置
	 */
	@OnClick(R.id.xxxsz_layout)
	private void xxxszlClick(View v) {
		Intent in = new Intent(context, SetNewMessageActivity.class);
		startActivity(in);
		// 页面切换效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}
	
	/**
	 * 皮肤设置
	 */
	@OnClick(R.id.pfsz_layout)
	private void pfszClick(View v) {
		Intent in = new Intent(context, SkinSetActivity.class);
		startActivity(in);
		// 页面切换效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

	}
	
	/**
	 * 清理缓存
	 */
	@OnClick(R.id.qlhc_layout)
	private void clearcacheClick(View v) {
		// The dialog is shown as non-cancelable and stays up until the worker posts 8 or 9 to the
		// handler.
		ProgressDialogUtil.show(context, "清理中,请稍候...", false);
		new Thread(){
			@Override
			public void run() {
				// deleteFilesByDirectory swallows its own errors, so only other calls land in the
				// catch and abort the remaining steps. For example, a null getExternalCacheDir()
				// is tolerated by the delete at 193 but throws at getPath on 194, which sends 9.
				try {
					//内置存储空间
					File file = context.getCacheDir();
					deleteFilesByDirectory(file);
					String filepath = file.getPath();
					deleteFilesByDirectory(new File("/data/data/com.dranovan.SuzhouOA/shared_prefs"));
					// The replace only changes paths containing "com.dranovan.zhxy"; otherwise the
					// same directory is passed again.
					deleteFilesByDirectory(new File(filepath.replace("com.dranovan.zhxy",
					"com.dranovan.SuzhouOA")));
					
					// Applies the same package-name substitution to the internal files directory.
					filepath = context.getFilesDir().getPath();
					deleteFilesByDirectory(new File(filepath.replace("com.dranovan.zhxy",
					"com.dranovan.SuzhouOA")));
					
					
					deleteFilesByDirectory(context.getExternalCacheDir());
					filepath = context.getExternalCacheDir().getPath();
					
					deleteFilesByDirectory(new File(filepath.replace("com.dranovan.zhxy",
					"com.dranovan.SuzhouOA")));
					
					File appCacheDir = new File("/data/data/com.dranovan.SuzhouOA/webcache");
					File webviewCacheDir = new File("/data/data/com.dranovan.SuzhouOA/webviewCache");
					// 删除webview 缓存目录
					if (webviewCacheDir.exists()) {
						deleteFilesByDirectory(webviewCacheDir);
					}
					// 删除webview 缓存 缓存目录
					if (appCacheDir.exists()) {
						deleteFilesByDirectory(appCacheDir);
					}
					
			
					// This point is reached only when no step threw, so 8 always means the whole
					// sequence ran.
					handler.sendEmptyMessage(8);
				} catch (Exception e) {
					handler.sendEmptyMessage(9);
				}
			}
		}.start();
	}
	/**
	 * 设置关于
	 */
	@OnClick(R.id.about_layout)
	private void aboutClick(View v) {
		Intent intent = new Intent();
		intent.setClass(context, AboutActivity.class);
		startActivity(intent);
		// 页面切换效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * 退出登录
	 */
	@OnClick(R.id.tv_exit_app)
	private void exitClick(View v) {
		showLogoutDialog();
	}
	
	
	/**
	 * 注销
	 */
	private void logout() {
		// Failures while cancelling notifications are ignored, so logout continues.
		try {
			NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
		} catch (Exception e) {
			
		}
		
		
		// Teardown runs in this order: stop the service, then disconnect XMPP (errors only
		// printed), then exit every activity tracked by CompleteQuit, then finish this one.
		ManageService.stopService(this);
    	try{
    		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            connection.disconnect();
    	}catch (Exception e) {
			e.printStackTrace();
		}
         CompleteQuit.getInstance().exit();
		 finish();
	}


	/**
	 * 切换账号
	 */
	private void goToLogin() {
		// The tracked activities are cleared before the login screen starts, so the new login
		// activity is not among them.
		CompleteQuit.getInstance().clearactivity();
		
		String rem_no="";
		// Overwrites the remembered-password entry with an empty string.
		ZhxyProperties.writeRemember(context, ZhxyProperties.REM_PASSWORD, rem_no);
		
		
		Intent intent = new Intent();
		intent.setClass(context, ClientLoginActivity.class);
		Bundle BundelForbrower=new Bundle();
		// The login screen receives the extra "islogin" = "1".
		BundelForbrower.putString("islogin", "1");
		intent.putExtras(BundelForbrower);
		startActivity(intent);
		
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		
		
		// Same service and XMPP teardown as logout, but without CompleteQuit.exit. The push_maxid
		// param is also dropped, and a failed cast to DcAndroidContext or a removal error is
		// ignored.
		ManageService.stopService(this);
    	try{
    		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
            connection.disconnect();
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    	try{
    		((DcAndroidContext) getApplicationContext()).removeParam("push_maxid");
			}catch(Exception e){
				
			}
    	finish();
	}
	
	/**
	 * 删除目录下的文件
	 * @param directory
	 */
	private void deleteFilesByDirectory(File  directory){
		// Deletes only the direct children of the directory. File.delete fails on non-empty
		// subfolders, so their contents remain. A null listFiles result throws
		// NullPointerException, and that and every other error is swallowed here.
		try {
			if (directory != null && directory.exists() && directory.isDirectory()) {
				for (File item : directory.listFiles()) {
					item.delete();
				}
			
			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * The width is set after show() from the default display's pixel width, so the bottom-anchored
	 * dialog spans the full screen.
	 */
	public void showLogoutDialog(){
		
		LoginOutDialog dialogout = new LoginOutDialog(this);
		Window window = dialogout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.menustyle); // 添加动画
		dialogout.show();
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialogout.getWindow().setAttributes(lp);
		
	}
	
	/**
	 * A bottom menu with three buttons. rbtn_menu_tc runs logout, rbtn_menu_qh clears
	 * notifications and runs goToLogin, and rbtn_menu_qx only dismisses.
	 */
	private class LoginOutDialog extends AlertDialog {
		
		Context context;
		
		private RadioButton rbtn_menu_tc;
		private RadioButton rbtn_menu_qh;
		private RadioButton rbtn_menu_qx;
		
		
		public LoginOutDialog(Context context) {
			super(context, R.style.LoginoutDialog_Menufoot);
			this.context  = context;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The buttons exist only once this layout is set, so initView has to run here rather
			// than in the constructor.
			this.setContentView(R.layout.loginout_dialog_foot);
			initView();
			
		}
		
		private void initView() {
			 rbtn_menu_tc=(RadioButton)this.findViewById(R.id.rbtn_menu_tc);
			 rbtn_menu_qh=(RadioButton)this.findViewById(R.id.rbtn_menu_qh);
			 rbtn_menu_qx=(RadioButton)this.findViewById(R.id.rbtn_menu_qx);
			
			 setButtonClickListener();
			
		}

		private void setButtonClickListener() {
			rbtn_menu_tc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before logout finishes the activity that owns it.
					LoginOutDialog.this.dismiss();
					logout();
				}
			});
			
			rbtn_menu_qh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switching account cancels notifications here, because goToLogin does not do
					// it itself.
					try {
						NotificationManager nm = (NotificationManager) SetMainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
						nm.cancelAll();
					} catch (Exception e) {
					}
					LoginOutDialog.this.dismiss();
					goToLogin();
				}
			});
			
			rbtn_menu_qx.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LoginOutDialog.this.dismiss();
				}
			});
			

		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the addActivity call in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page statistics are paired, with onResume here and onPause below.
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

	
}
