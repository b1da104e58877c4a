/*
 * Shows one contact's profile. onCreate reads the name, signature and user id from the launching
 * intent, shows any head image already stored locally, then starts getContactInfo, whose
 * background thread posts the fetched Contact to handler. handler fills the screen, builds
 * mobilelist and may call setgone to hide the numbers; the call and SMS taps later read both
 * mobilelist and isPhoneShow. Removing the friendship runs doDelContact on its own thread and
 * reports through doDelContacthandler. The activity registers with CompleteQuit in onCreate and
 * removes itself in onDestroy.
 */
package com.dranovan.zhxydywx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.AsyncImageLoader;
import com.dranovan.android.base.util.CompleteQuit;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.SkinManager;
import com.dranovan.zhxydywx.bll.ContactBll;
import com.dranovan.zhxydywx.dbdal.ContactDal;
import com.dranovan.zhxydywx.view.ContactMobileDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/*****
 * 联系人档案
 */
@SuppressWarnings({ "rawtypes", "deprecation", "unchecked" })
public class ClientContactProfileActivity extends Activity {

	private Context context;
	// Holds up to three numbers, which handler takes from mobile, mobile2 and mobile3. It stays
	// empty until the details arrive, so call or SMS taps before then do nothing.
	private ArrayList mobilelist = new ArrayList();
	// Only setgone changes this, setting it to false. Nothing here sets it back to true, so once
	// the number is hidden the call and SMS taps only show a toast.
	private boolean isPhoneShow=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(SkinManager.getResource(this));// 皮肤加载
		CompleteQuit.getInstance().addActivity(this);

		// Injection must run before any @ViewInject field is used, including llyt_mobile on the
		// next lines.
		ViewUtils.inject(this);
		context = this;
		
		// The mobile row stays hidden until handler finds at least one non-empty number.
		llyt_mobile.setVisibility(View.GONE);

		Bundle bundel = this.getIntent().getExtras();

		if (bundel != null) {
			if (bundel.containsKey("name")) {
				username = bundel.getString("name");
				tv_nickname.setText(bundel.getString("name"));
			}
			
			if (bundel.containsKey("sign")) {
				tv_sign.setText(bundel.getString("sign"));
			}

			// The user id is required. Without it the activity shows a toast and closes.
			if (bundel.containsKey("userid")) {
				userid = bundel.getString("userid");
				
				
			} else {
				Toast.makeText(this, "查看联系人信息失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				this.finish();
			}
			// Shows the head image stored in the local contact store first, so a picture appears
			// before the network result.
			try {
				ContactBll contactbll = new ContactBll(this);
				Contact contact = contactbll.getContact(userid);
				if (contact != null) {
					byte[] headData = contact.getHead();
					if (headData != null) {
						Bitmap imgmap = BitmapFactory.decodeByteArray(headData,
								0, headData.length);
						iv_head.setImageBitmap(imgmap);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Compares the signed-in identity with this contact and hides the send-message button when
		// you are viewing your own profile.
		String myid = ((DcAndroidContext) this.getApplicationContext())
				.getParam("identityId").toString();
		if (myid.equals(userid)) {
			rbtn_sendmsg.setVisibility(View.GONE);
		}

		// handler dismisses this dialog after the fetch, whether it succeeds or fails.
		ProgressDialogUtil.show(this, "正在获取信息中,请稍候...", false);
		getContactInfo();

	}

	@ViewInject(R.id.rbtn_sendmsg)
	private RadioButton rbtn_sendmsg;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.rlyt_todel)
	private RelativeLayout rlyt_todel;
	@ViewInject(R.id.tv_sms)
	private TextView tv_sms;
	@ViewInject(R.id.llyt_mobile)
	private LinearLayout llyt_mobile;

	// Opens the chat screen with userid as senderid. username is passed as both businesstype and
	// sendername.
	@OnClick(value = { R.id.rbtn_sendmsg })
	private void sendmsgClick(View v) {
		Intent intent = new Intent();
		Bundle BundelForbrower = new Bundle();
		intent.setClass(this, ClientMessage_ChatActivity.class);
		BundelForbrower.putString("senderid", userid);
		BundelForbrower.putString("businesstype", username);
		BundelForbrower.putString("sendername", username);
		intent.putExtras(BundelForbrower);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	// With one number this opens the dialer through ACTION_DIAL and does not place the call. With
	// more than one it opens the chooser with optype 1. With none it does nothing.
	@OnClick(value = { R.id.tv_phone })
	private void totelClick(View v) {
		if(!isPhoneShow)
		{
			ToastUtil.toastShort(ClientContactProfileActivity.this, "该联系人未公开手机号码");
		}
		else
		{
			if (mobilelist.size() == 1) {
				Intent intent = new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + mobilelist.get(0).toString()));
				startActivity(intent);
			}

			if (mobilelist.size() > 1) {
				showContactMobileDialog(1);
			}
		}
		
	}

	// Works like the call tap but for SMS: one number opens an smsto: view with an empty body, and
	// several numbers open the chooser with optype 2.
	@OnClick(value = { R.id.tv_sms })
	private void tomsgClick(View v) {
		if(!isPhoneShow)
		{
			ToastUtil.toastShort(ClientContactProfileActivity.this, "该联系人未公开手机号码");
		}
		else
		{
			if (mobilelist.size() == 1) {
				Uri uri = Uri.parse("smsto:" + mobilelist.get(0).toString());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.putExtra("sms_body", "");
				startActivity(it);
			}

			if (mobilelist.size() > 1) {
				showContactMobileDialog(2);
			}
		}
	}

	// The dialog slides in at the bottom. Its width is set to the display width after show(), and
	// the changed attributes are written back to the window.
	public void showContactMobileDialog(int optype) {

		ContactMobileDialog dialogout = new ContactMobileDialog(this,
				mobilelist, optype);
		Window window = dialogout.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.menustyle);
		dialogout.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogout.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialogout.getWindow().setAttributes(lp);

	}

	// Asks for confirmation first. Only the positive button shows the progress dialog and starts
	// doDelContact.
	@OnClick(value = { R.id.rlyt_todel })
	private void delClick(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认要解除好友关系吗?");
		builder.setTitle("请确认");
		builder.setNegativeButton("否", null);

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ProgressDialogUtil.show(
								ClientContactProfileActivity.this, "正在解除好友关系,请稍候...",
								false);
						doDelContact();
					}

				});
		builder.show();
	}

	// Runs on the main thread. On success (arg1 1) it sets the application param isgetcontact to
	// "1" and closes the screen; on any other value it shows a toast and stays open.
	final Handler doDelContacthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			if (msg.arg1 == 1) {
				((DcAndroidContext) ClientContactProfileActivity.this
						.getApplication()).setParam("isgetcontact", "1");
				Toast.makeText(ClientContactProfileActivity.this, "成功解除关系",
						Toast.LENGTH_SHORT).show();
				ClientContactProfileActivity.this.finish();
			} else {
				Toast.makeText(ClientContactProfileActivity.this,
						"当前无法解除好友关系，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 返回按钮监听
	 * 
	 * @param keyCode
	 *            按键码
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that leaving always goes through gotoBack and its slide
		// animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void gotoBack() {
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
		this.finish();
	}

	@OnClick(value = { R.id.ibtn_back })
	private void backClick(View v) {
		gotoBack();
	}

	// Calls ContactBll.doDelContact off the UI thread. arg1 starts at 0, so a false result or an
	// exception both report failure. The message is sent in every case, so the progress dialog is
	// always dismissed.
	private void doDelContact() {

		final Thread thread = new Thread() {

			public void run() {
				Message message = ClientContactProfileActivity.this.doDelContacthandler
						.obtainMessage();
				message.arg1 = 0;
				try {
					ContactBll bll_contact = new ContactBll(
							ClientContactProfileActivity.this);
					if (bll_contact.doDelContact(userid))
					{
						message.arg1 = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				ClientContactProfileActivity.this.doDelContacthandler
						.sendMessage(message);

			}

		};

		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaiduStat.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BaiduStat.onPause(this);
	}

	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;

	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;

	private String userid;
	private String username;

	private void getContactInfo() {

		// message.what stays 0 unless a non-null Contact comes back, in which case what is 1 and
		// obj holds the Contact.
		final Thread thread = new Thread() {

			public void run() {
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = "";
				try {
					ContactBll bll_contact = new ContactBll(context);
					Contact contact = bll_contact.doGetPersonalInfo(userid);
					if (contact != null) {

						message.obj = contact;
						message.what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendMessage(message);

			}

		};

		thread.start();
	}

	// 在这里定义Handler ,用于处理更新UI的handler
	final Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {

			// A new loader is created for every message handled.
			asyncImageLoader = new AsyncImageLoader();

			if (msg.what == 1) {
				Contact contact = (Contact) msg.obj;
				
				String headUrl="";
				
				try {
					
					username = contact.getName();
					
					tv_nickname.setText(contact.getName());
					
					// A signature stored as the literal text "null" is shown as blank.
					if (contact.getSign().equals("null")) {
						tv_sign.setText("");
					} else {
						tv_sign.setText(contact.getSign());
					}
					
					String type = contact.getType();
					
					String downFlag=contact.getDownFlag();
			        headUrl=contact.getHeadUrl();
			        
			        /*****
					 * 获取联系人电话
					 */

					mobilelist = new ArrayList();
					// count always equals the size of mobilelist. getFlag limits which extra
					// numbers are read. Example: flag 2 with all three numbers filled gives mobile
					// and mobile2 only, so count is 2 and the call tap opens the chooser.
					int count = 0;

					if (!TextUtils.isEmpty(contact.getMobile())) {
						count += 1;
						mobilelist.add(contact.getMobile());
					}
					if (contact.getFlag() > 1) {
						if (!TextUtils.isEmpty(contact.getMobile2())) {
							count += 1;
							mobilelist.add(contact.getMobile2());
						}
					}
					if (contact.getFlag() > 2) {
						if (!TextUtils.isEmpty(contact.getMobile3())) {
							count += 1;
							mobilelist.add(contact.getMobile3());
						}
					}

					if (count > 0) {
						llyt_mobile.setVisibility(View.VISIBLE);
					}
					
					/*****
					 * 处理解除好友关系
					 */
					if (type.equals("friend")) {
						// The remove-friend row is shown only when the contact type is "friend".
						rlyt_todel.setVisibility(View.VISIBLE);
					} else {
						rlyt_todel.setVisibility(View.GONE);
					}
					
                    /****
                     * 通过电话公开标志设置电话状态
                     */
					String phoneset = contact.getMobpublicFlag();
					
					// The signed-in user's type is read from the application params. It decides
					// which character of phoneset applies below.
					String my_type = (String) ((DcAndroidContext) getApplicationContext())
							.getParam("userType");
					
					// phoneset is read by character. Example: phoneset "101" for a non-friend
					// contact. If my_type is "1", character 2 is "1" and the number stays visible.
					// If my_type is "5", character 1 is "0" and the number is hidden. Any other
					// my_type leaves set empty, so nothing is hidden. For a friend, only character
					// 0 decides.
					if(phoneset!=null&&!phoneset.equals(""))
					{
						if(!type.equals("friend"))
						{	
							 String set="";
							 if(my_type.equals("1"))//家长
							 {
							    set=phoneset.substring(2, 3);//老师属性
							 }
							 else
							 if(my_type.equals("5")) //老师
							 {
								 set=phoneset.substring(1,2);//家长属性
							 }
							 if(set.equals("0"))
							 {
								 setgone();
							 }
						}
						else
						if(phoneset.substring(0, 1).equals("0"))//好友电话不受是否班级的限制
						{
							setgone();
						}
					}
					else
					{
						/*****
						 * 处理非好友电话的可见性
						 */
						if (!type.equals("friend")) {
							
							 // With no phoneset, a non-friend contact of usertype "1" or "5" is
							 // hidden whenever my_type is "5". When my_type is "1", the number
							 // stays visible.
							 String utype=contact.getUsertype();
							 if(utype.equals("1"))//家长
							 {
								 if(my_type.equals("5"))
								 {
									 setgone();
								 }
							 }
							 else 
								 if(utype.equals("5"))//老师
								 {
									 if(my_type.equals("5"))
									 {
										 setgone();
									 }
								 }	
						
						}
						
					}
					
					byte[] headData = contact.getHead();
					
					// Stored bytes are used when downFlag is not "0" or there is no URL. Otherwise
					// the image is downloaded from headUrl.
					if (!downFlag.equals("0")||TextUtils.isEmpty(headUrl)) {
						if (headData != null) {
							Bitmap imgmap = BitmapFactory.decodeByteArray(
									headData, 0, headData.length);
							iv_head.setImageBitmap(imgmap);
						}
					} else {
					
						try {
							
							asyncImageLoader.loadDrawable(headUrl, userid,
									new AsyncImageLoader.ImageUrlCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageDrawable,
												String imageUrl, String from) {
											if (imageDrawable != null) {

												// The downloaded bitmap is encoded as PNG at quality
												// 100. It is then shown and set on the Contact
												// object with downFlag "1", and saved through
												// ContactDal.updateHead under the key passed back as
												// from, with flag "1".
												ByteArrayOutputStream baos = new ByteArrayOutputStream();
												imageDrawable.compress(
														Bitmap.CompressFormat.PNG,
														100, baos);

												iv_head.setImageBitmap(imageDrawable);

												byte[] currHeadData = baos
														.toByteArray();
												
												contact.setDownFlag("1");
												contact.setHead(currHeadData);
												
												ContactDal dalContact = new ContactDal(
														ClientContactProfileActivity.this);
												dalContact.updateHead(
														from, baos.toByteArray(), "1");
											}
										}
									});
						} catch (Exception ex) {

						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				Toast.makeText(ClientContactProfileActivity.this, "联系人资料加载失败,请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			// Runs after both branches, so the loading dialog closes whether the fetch succeeded
			// or failed.
			ProgressDialogUtil.dismiss();
		}
	};

	private AsyncImageLoader asyncImageLoader;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with addActivity in onCreate.
		CompleteQuit.getInstance().removeActivity(this);
	}
	
	// Relabels both buttons as not public and sets isPhoneShow to false, which turns the call and
	// SMS taps into toasts.
	private void setgone()
	{
		tv_phone.setText("电话[未公开]");
		tv_sms.setText("短信[未公开]");
		isPhoneShow=false;
	}
	

}
