/*
 * Shows an order handed in by an ACTION_SEND text/plain intent, registers it with the server, then
 * pays it through the chosen plugin. onCreate loads the order JSON via PayInfoJson, parses it into
 * sParaTemp, fills the views and starts requestInfo. requestInfo, payClick and aliPay each do
 * their blocking work on a new thread and post the result to mHandler. On the main thread,
 * mHandler stores order_trade_no, asks the Alipay SDK to pay a signed order, and turns the SDK's
 * status into the success view or a toast. payment_plugin_id, order_trade_no and sParaTemp are the
 * state these steps share; payClick sends whatever order_trade_no holds, which stays empty until
 * REQUEST_OK arrives.
 */
package com.dranovan.zhxydywx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.view.dialog.ProgressDialogUtil;
import com.dranovan.android.base.view.dialog.ToastUtil;
import com.dranovan.android.xutils.ViewUtils;
import com.dranovan.android.xutils.view.annotation.ViewInject;
import com.dranovan.android.xutils.view.annotation.event.OnClick;
import com.dranovan.zhxydywx.base.BaiduStat;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.bll.LoginBll;
import com.dranovan.zhxydywx.bll.PayBll;
import com.dranovan.zhxydywx.pay.PayInfoJson;
import com.dranovan.zhxydywx.pay.PayResult;
import com.dranovan.zhxydywx.service.ManageService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {

	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result string, REQUEST_OK and
	 * REQUEST_ERROR answer requestInfo, and REQUEST_PAY_ERROR and REQUEST_PAY_OK answer payClick.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int REQUEST_OK = 2;
	private static final int REQUEST_ERROR = 3;
	private static final int REQUEST_PAY_ERROR = 4;
	private static final int REQUEST_PAY_OK = 5;

	@ViewInject(R.id.llyt_tab1)
	LinearLayout llyt_tab1;

	@ViewInject(R.id.llyt_tab2)
	LinearLayout llyt_tab2;

	@ViewInject(R.id.tv_back)
	TextView tv_back;

	@ViewInject(R.id.rlyt_back)
	RelativeLayout rlyt_back;

	@ViewInject(R.id.tv_title)
	TextView tv_title;

	@ViewInject(R.id.tv_payname)
	TextView tv_payname;

	@ViewInject(R.id.tv_payprice)
	TextView tv_payprice;

	@ViewInject(R.id.tv_payno)
	TextView tv_payno;

	@ViewInject(R.id.tv_pay_success_info)
	TextView tv_pay_success_info;

	@ViewInject(R.id.tv_pay_success_payno)
	TextView tv_pay_success_payno;

	@ViewInject(R.id.tv_pay_success_time)
	TextView tv_pay_success_time;
	@ViewInject(R.id.tv_success_payprice)
	TextView tv_success_payprice;

	@ViewInject(R.id.tv_pay_type)
	TextView tv_pay_type;

	@ViewInject(R.id.iv_pay_type)
	ImageView iv_pay_type;
	
	@ViewInject(R.id.iv_alipay)
	ImageView iv_alipay;
	
	@ViewInject(R.id.iv_weixinpay)
	ImageView iv_weixinpay;
	
	/**
	 * Kept in a field so the positive button's listener in gotoBack can cancel this dialog.
	 */
	Dialog m_dialog;

	
	/**
	 * Order parameters parsed from strPayJson; subject, total_fee and out_trade_no are shown, and
	 * the whole map is sent to requestPay.
	 */
	private Map<String, String> sParaTemp;
	
	/**
	 * Raw order JSON from PayInfoJson; when it is null or empty, onCreate closes the activity
	 * before any request is made.
	 */
	private String strPayJson = null;

	/**
	 * Selected payment plugin, defaulting to Alipay, so tapping pay without choosing an option
	 * uses the Alipay branch; REQUEST_PAY_OK and payOk both compare against it.
	 */
	private String payment_plugin_id = "alipayDirectPlugin";

	final Handler handlerOp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(PayActivity.this, "登录成功！", Toast.LENGTH_SHORT)
						.show();

				ManageService.startService(PayActivity.this);
				
				requestInfo();
			} else {
				Toast.makeText(PayActivity.this, "自动登录失败，请重新登录！",
						Toast.LENGTH_SHORT).show();
				gotoLoginActivity();
			}
			ProgressDialogUtil.dismiss();
		}
	};

	/**
	 * Selects Alipay and moves the visible marker to its row; weixinpayClick does the reverse.
	 */
	@OnClick(R.id.tv_pay_success_paytype)
	public void alipayClick(View v) {
		payment_plugin_id = "alipayDirectPlugin";
		iv_alipay.setVisibility(View.VISIBLE);
		iv_weixinpay.setVisibility(View.GONE);
	}
	
	@OnClick(R.id.tv_pay_success_paytype_2)
	public void weixinpayClick(View v) {
		payment_plugin_id = "tenpayDirectPlugin";		
		iv_alipay.setVisibility(View.GONE);
		iv_weixinpay.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a non-cancelable progress dialog, which mHandler dismisses when the worker's message
	 * arrives.
	 */
	@OnClick(R.id.btn_pay)
	public void payClick(View v) {

		ProgressDialogUtil.show(PayActivity.this, "正在处理中,请稍候...", false);
		Thread paythread = new Thread() {
			@Override
			public void run() {
				// Obtained from mHandler, which belongs to the main thread, so the reply is
				// handled there and may touch views.
				Message msg = mHandler.obtainMessage();
				// Defaults to REQUEST_PAY_ERROR, so an exception or an empty reply from getPay
				// both end in the error toast.
				msg.what = REQUEST_PAY_ERROR;
				msg.obj = "";
				try {
					PayBll paybll = new PayBll();
					String msg_info = paybll.getPay(payment_plugin_id,
							order_trade_no);
					if (!TextUtils.isEmpty(msg_info)) {
						msg.what = REQUEST_PAY_OK;
						msg.obj = msg_info;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		};

		paythread.start();
	}

	@OnClick(R.id.rlyt_back)
	public void backClick(View v) {
		gotoBack();
	}

	/**
	 * Runs on the main thread and dismisses the progress dialog before handling any message code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.dismiss();
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Only the resultStatus of the SDK result string is used to choose the outcome.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 9000 shows the success view; 4000 and 6001 show their own toasts; 8000, 6002 and
				// any other status call payError.
				if (TextUtils.equals(resultStatus, "9000")) {
					payOk();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						payError();
					} else {
						if (TextUtils.equals(resultStatus, "4000")) {
							Toast.makeText(PayActivity.this, "支付失败,请稍后重试",
									Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtils.equals(resultStatus, "6001")) {
								Toast.makeText(PayActivity.this,
										"支付失败,您已经取消付款", Toast.LENGTH_SHORT).show();
							} else {
								if (TextUtils.equals(resultStatus, "6002")) {
									payError();
								} else {
									payError();
								}
							}
						}
					}

				}
				break;
			case REQUEST_OK: {
				// Stores the server's trade number for payClick's request and for the success
				// view.
				order_trade_no = msg.obj.toString();
				break;
			}
			case REQUEST_ERROR: {
				ToastUtil.toastShort(PayActivity.this, "请求失败，请重试！");
				// Without a trade number the order cannot be paid, so the activity closes.
				finishActivity();
				break;
			}
			
			case REQUEST_PAY_ERROR: {
				ToastUtil.toastShort(PayActivity.this, "请求支付失败，请重试！");
				break;
			}
			case REQUEST_PAY_OK: {
				try {
					// The reply must be a JSON object; its signed_order is URL-decoded before it
					// is handed to the SDK, and a missing key or a parse failure shows the same
					// toast as REQUEST_PAY_ERROR.
					JSONObject json = new JSONObject(msg.obj.toString());
					if (!json.isNull("signed_order")) {
						if (payment_plugin_id.equals("alipayDirectPlugin"))
						{
							aliPay(URLDecoder.decode(json.getString("signed_order")));
						}
						if (payment_plugin_id.equals("tenpayDirectPlugin"))
						{
							
						}
						
					} else {
						ToastUtil.toastShort(PayActivity.this, "请求支付失败，请重试！");
					}
				} catch (JSONException e) {
					ToastUtil.toastShort(PayActivity.this, "请求支付失败，请重试！");
				}
				
				break;
			}
			}
		}
	};

	/**
	 * Empty until requestInfo's REQUEST_OK arrives.
	 */
	String order_trade_no = "";

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Injection must follow setContentView so the annotated view ids can be found.
		ViewUtils.inject(PayActivity.this);
		
		// Any exception from PayInfoJson is treated like empty text: a toast is shown and the
		// activity finishes.
		try{
			strPayJson = new PayInfoJson().getText(PayActivity.this);
		}catch(Exception ex)
		{
			strPayJson = null;
		}
		if (TextUtils.isEmpty(strPayJson)) {
			Toast.makeText(PayActivity.this, "数据错误，请检查数据！", Toast.LENGTH_SHORT)
					.show();
			finishActivity();
			return;
		}

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		Bundle bundle = getIntent().getExtras();

		// Only an ACTION_SEND intent with extras and type text/plain is accepted; every other
		// intent closes the activity.
		if (Intent.ACTION_SEND.equals(action) && bundle != null) {
			if ("text/plain".equals(type)) {
				sParaTemp = new PayInfoJson().getMap(strPayJson);

				if (sParaTemp == null) {
					Toast.makeText(PayActivity.this, "数据错误，请检查数据！",
							Toast.LENGTH_SHORT).show();
					finishActivity();
					return;
				}

				// The map must hold subject, total_fee and out_trade_no; payOk reads the same keys
				// again later.
				tv_payname.setText(sParaTemp.get("subject").toString());
				tv_payprice.setText("￥" + sParaTemp.get("total_fee").toString());
				tv_payno.setText(sParaTemp.get("out_trade_no").toString());
			} else {
				Toast.makeText(PayActivity.this, "数据错误，请检查数据！", Toast.LENGTH_SHORT)
						.show();
				finishActivity();
				return;
			}
		} else {
			Toast.makeText(PayActivity.this, "数据错误，请检查数据！", Toast.LENGTH_SHORT)
					.show();
			finishActivity();
			return;
		}

		// Dismissed by mHandler once requestInfo posts its result.
		ProgressDialogUtil.show(PayActivity.this, "正在处理中,请稍候...", false);
		requestInfo();
	}

	/**
	 * Sends sParaTemp to requestPay and expects a JSON array; for example
	 * [{"order_trade_no":"A1"}] posts REQUEST_OK with "A1", while [], a first object lacking that
	 * key, or any exception posts REQUEST_ERROR.
	 */
	private void requestInfo() {

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = REQUEST_ERROR;
				msg.obj = "";
				try {
					PayBll paybll = new PayBll();
					String msg_info = paybll.requestPay(sParaTemp);
					JSONArray jarray = new JSONArray(msg_info);

					if (jarray.length() > 0) {
						JSONObject json = new JSONObject(jarray.getString(0));

						if (!json.isNull("order_trade_no")) {
							msg.what = REQUEST_OK;
							msg.obj = json.get("order_trade_no");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		};

		thread.start();
	}

	private boolean autoLoginUser() {
		boolean result = false;
		Properties pp = new Properties();
		try {
			InputStream is = openFileInput(ZhxyProperties.REM_FILENAME);
			pp.load(is);
		} catch (IOException e) {
		}
		;
		String userName = pp.getProperty(ZhxyProperties.REM_USERNAME);
		String password = pp.getProperty(ZhxyProperties.REM_PASSWORD);
		String identityId = pp.getProperty(ZhxyProperties.REM_UID);
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)
				|| TextUtils.isEmpty(identityId)
				|| identityId.equals("")) {
			result = false;
		} else {

			ProgressDialogUtil.show(PayActivity.this, "正在登录中,请稍候...", false);
			autoLoginInfo(userName, password, identityId, PayActivity.this);
			result = true;
		}
		return result;
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(this, ClientLoginActivity.class);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, strPayJson);
		intent.putExtra("from", "pay");
		startActivity(intent);
		this.overridePendingTransition(R.anim.fade, R.anim.hold);
		this.finish();
	}

	private void autoLoginInfo(final String username, final String password,
			final String identityId, final Activity context) {

		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = handlerOp.obtainMessage();
				msg.what = 0;
				msg.obj = "";
				try {
					LoginBll loginbll = new LoginBll(context);
					int result = loginbll.doLogin(username, password,
							identityId, "PayLogin");
					msg.what = result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handlerOp.sendMessage(msg);
			}
		};

		thread.start();
	}

	private void finishActivity() {
		this.finish();
	}

	/**
	 * Consumes the back key and routes it to gotoBack, so an unpaid order asks for confirmation
	 * before leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 重写返回键方法
			gotoBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set only by payOk; gotoBack reads it to decide whether to confirm.
	 */
	boolean ispayOk = false;
	
	/**
	 * Swaps the order tab for the receipt tab and relabels the back button; the time shown is the
	 * device's current time, not one from the server.
	 */
	private void payOk() {
		llyt_tab1.setVisibility(View.GONE);
		llyt_tab2.setVisibility(View.VISIBLE);
		ispayOk = true;
		Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
		tv_back.setText("完成");
		tv_title.setText("交易详情");
		tv_pay_success_info.setText(sParaTemp.get("subject").toString() + "\n" + sParaTemp.get("out_trade_no").toString());
		tv_success_payprice.setText("￥" + sParaTemp.get("total_fee").toString());
		tv_pay_success_time.setText(DcDateUtils.toString(DcDateUtils.now(),
				"yyyy-MM-dd HH:mm:ss"));
		tv_pay_success_payno.setText(order_trade_no);
		if (payment_plugin_id == "alipayDirectPlugin") {
			tv_pay_type.setText("支付宝");
			iv_pay_type.setImageResource(R.drawable.alipay_badge);
		}
		if (payment_plugin_id == "tenpayDirectPlugin") {
			tv_pay_type.setText("微信支付");
			iv_pay_type.setImageResource(R.drawable.weixinpay_badge);
		}
	}

	private void payError() {
		Toast.makeText(
				PayActivity.this,
				"支付失败，可能是付款时网络繁忙，导致付款时暂时无法获取付款结果，您可以打开支付宝账单，查看交易状态。",
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * After a successful payment this finishes at once; otherwise it shows a non-cancelable
	 * dialog, so only its two buttons close it, and confirming finishes the activity.
	 */
	private void gotoBack() {
		if (ispayOk) {
			finishActivity();
		} else {
			m_dialog = new AlertDialog.Builder(PayActivity.this)
					.setTitle("取消支付")
					.setMessage("确定要取消订单支付吗")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									m_dialog.cancel();
									finishActivity();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			m_dialog.setCancelable(false);
			m_dialog.show();
		}
	}
	
	/**
	 * PayTask.pay blocks until the SDK returns, so it runs on its own thread and posts its result
	 * to mHandler as SDK_PAY_FLAG.
	 */
	public void aliPay(final String aliPayInfo) {

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(aliPayInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Drops messages still queued on both handlers, so replies already posted are not handled
	 * after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		handlerOp.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * BaiduStat is called in matching pairs, onResume here and onPause below.
	 */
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
