/*
 * Drives a password-recovery flow against a remote service: fetching a captcha, looking up an
 * account, requesting and checking a validation code, then saving a new password. The blocking
 * methods (doGetCode, doFindPwd, doGetID, sendValidateCode) wait for the reply and parse a JSON
 * body with resultCode and msg keys, turning a missing key or a parse error into null, false or an
 * empty string. The asynchronous methods (checkAccount, checkValidateCode, doSavePwd) return at
 * once and later post a Message to the caller's Handler. In that Message, what is 1 for success
 * and 0 otherwise, and arg1 echoes the caller's optype so one Handler can tell the requests apart.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dranovan.android.xutils.HttpUtils;
import com.dranovan.android.xutils.exception.HttpException;
import com.dranovan.android.xutils.http.RequestParams;
import com.dranovan.android.xutils.http.ResponseInfo;
import com.dranovan.android.xutils.http.ResponseStream;
import com.dranovan.android.xutils.http.callback.RequestCallBack;
import com.dranovan.android.xutils.http.client.HttpRequest;
import com.dranovan.zhxydywx.domain.CaptchaDomain;
import com.dranovan.zhxydywx.httpbase.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 找回密码业务逻辑类
 * 
 * 
 */
public class FindPwdBll {

	private Context myactivity;

	public FindPwdBll(Context _myactivity) {
		this.myactivity = _myactivity;
	}

	/**
	 * 获取图片验证码信息
	 * 
	 * @return 验证码信息，失败时为null
	 */
	public CaptchaDomain doGetCode() throws ClientProtocolException,
			IOException {

		CaptchaDomain finddomain = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Random random = new Random();
		// The value is a number from 0 to 999 sent as text; for example, nextInt returning 417
		// sends "417".
		String jRandom = String.valueOf(random.nextInt(1000));
		params.add(new BasicNameValuePair("jRandom", jRandom));
		// The call blocks until the reply arrives, so the result is ready when the method returns.
		String myresp = HttpHelper
				.httpupload1(
						params,
						"http://www.portal.example/zhxy/util/kaptcha/genKaptcha");
		if (myresp == "no") {
			finddomain = null;
		} else {
			try {
				finddomain = new CaptchaDomain();
				JSONObject userJSON = new JSONObject(myresp);
				// Both keys must be present and non-null; a body that parses but lacks either key
				// still returns null.
				if (!userJSON.isNull("msg") && !userJSON.isNull("resultCode")) {
					finddomain.setMsg(userJSON.getString("msg"));
					finddomain.setResultCode(userJSON.getString("resultCode"));
				} else {
					finddomain = null;
				}
			} catch (Exception e) {
				// Any parse failure collapses to null, so callers need only one null check for
				// every failure case.
				finddomain = null;
			}
		}
		return finddomain;
	}

	/**
	 * 申请发送找回密码
	 * 
	 * @param realname
	 * @param mobile
	 * @param j_random_key
	 * @param j_random_value
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean doFindPwd(String realname, final String mobile,
			String j_random_key, String j_random_value)
			throws ClientProtocolException, IOException {
		boolean isOK = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("realname", realname));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("j_random_key", j_random_key));
		params.add(new BasicNameValuePair("j_random_value", j_random_value));
		String myresp = HttpHelper
				.httpupload1(
						params,
						"http://www.portal.example/zhxy/system/userinfo/retrievePassword/sendSms");
		if (myresp == "no") {
			isOK = false;
		} else {
			try {
				// An unparsable body throws here and is caught below, leaving the result false.
				JSONObject userJSON = new JSONObject(myresp);
				if (!userJSON.isNull("resultCode")) {
					// Only the exact string "2" counts as success; any other code or a missing key
					// leaves isOK false.
					if (userJSON.getString("resultCode").equals("2")) {
						isOK = true;
					}
				}
			} catch (Exception e) {
				isOK = false;
			}
		}
		return isOK;
	}

	/**
	 * 检查用户账号是否存在
	 * 
	 * @param realname
	 * @param account
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String doGetID(String realname, final String account)
			throws ClientProtocolException, IOException {
		String myResult = "";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("realname", realname));
		params.add(new BasicNameValuePair("account", account));
		String myresp = HttpHelper
				.httpupload1(
						params,
						"http://www.portal.example/zhxy/system/userinfo/retrievePassword/checkAccountForPortal");
		if (myresp == "no") {
			myResult = "";
		} else {
			try {
				JSONObject userJSON = new JSONObject(myresp);
				if (!userJSON.isNull("resultCode") && !userJSON.isNull("msg")) {
					// The msg text is returned only when resultCode is "200"; every other outcome
					// returns "", so an empty string covers both a negative answer and a failed
					// request.
					if (userJSON.getString("resultCode").equals("200")) {
						myResult = userJSON.getString("msg");
					} else {
						myResult = "";
					}
				} else {
					myResult = "";
				}
			} catch (Exception e) {
				myResult = "";
			}
		}
		return myResult;
	}

	/**
	 * 用http检查是否存在
	 * 
	 * @param account
	 * @param handler
	 * @param optype
	 */
	public void checkAccount(final String account, final Handler handler,
			final int optype) {

		RequestParams params = new RequestParams();

		HttpUtils http = new HttpUtils();

		// The account string is appended as the last path segment exactly as given.
		String url = "http://www.portal.example/zhxy-mobile/client/clientData/checkAccount/"
				+ account;

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 创建新的消息对象
						Message msg = new Message();
						// The Message starts as a failure and is flipped only when the body parses
						// and resultCode is "200".
						msg.what = 0;
						msg.arg1 = optype;
						try {
							JSONObject userJSON = new JSONObject(
									responseInfo.result);
							if (!userJSON.isNull("resultCode")) {
								if (userJSON.getString("resultCode").equals(
										"200")) {
									msg.what = 1;
									// When msg is absent, obj defaults to "0", so a success
									// Message always carries a String in obj.
									msg.obj = "0";
									if (!userJSON.isNull("msg")) {
										msg.obj = userJSON.getString("msg");
									}
								}
							}
						} catch (Exception e) {

						}
						// 将消息发送到主线程的消息队列
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message msg1 = new Message();
						msg1.what = 0;
						msg1.arg1 = optype;
						handler.sendMessage(msg1);
					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 * @param account
	 * @return
	 */
	public String sendValidateCode(String account) {
		String myresult = "";
		RequestParams params = new RequestParams();
		String myresp = null;
		HttpUtils http = new HttpUtils();
		// The account is followed by a fixed path segment "3".
		String url = "http://www.portal.example/zhxy-mobile/client/clientData/sendValidateCode/"
				+ account + "/3";
		try {
			// sendSync blocks the calling thread until the reply arrives.
			ResponseStream rs = http.sendSync(HttpRequest.HttpMethod.GET, url,
					params);
			myresp = rs.readString();
			// This inner catch absorbs JSON errors, so a non-JSON body returns "" rather than the
			// raw text; only a transport failure reaches the outer catch.
			try {
				JSONObject userJSON = new JSONObject(myresp);
				if (!userJSON.isNull("resultCode")) {
					if (userJSON.getString("resultCode").equals("200")) {
						// When resultCode is "200" but msg is missing, getString throws, the inner
						// catch absorbs it, and "" is returned.
						myresult = userJSON.getString("msg").toString();
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 请求失败时返回已读取的响应（未读取时为null）
			myresult = myresp;
		}
		return myresult;
	}

	/**
	 * 校验验证码是否正确
	 * 
	 * @param userId
	 * @param code
	 * @param handler
	 * @param optype
	 */
	public void checkValidateCode(String userId, String code,
			final Handler handler, final int optype) {
		RequestParams params = new RequestParams();

		HttpUtils http = new HttpUtils();

		String url = "http://www.portal.example/zhxy-mobile/client/clientData/checkValidateCode/"
				+ userId + "/" + code;

		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 创建新的消息对象
						Message msg = new Message();
						// Nothing is put in obj here; the Handler learns the result only from
						// what, which is 1 only when resultCode is "200".
						msg.what = 0;
						msg.arg1 = optype;
						try {
							JSONObject userJSON = new JSONObject(
									responseInfo.result);
							if (!userJSON.isNull("resultCode")) {
								if (userJSON.getString("resultCode").equals(
										"200")) {
									msg.what = 1;
								}
							}
						} catch (Exception e) {

						}
						// 将消息发送到主线程的消息队列
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A request failure reports what 0, the same value as a rejected code.
						Message msg1 = new Message();
						msg1.what = 0;
						msg1.arg1 = optype;
						handler.sendMessage(msg1);
					}
				});
	}

	/**
	 * 保存新密码
	 * 
	 * @param userid
	 * @param password
	 * @param handler
	 * @param optype
	 */
	public void doSavePwd(final String userid, final String password,
			final Handler handler, final int optype) {

		RequestParams params = new RequestParams();

		// The password and id travel as POST body fields, not in the URL like the other requests.
		params.addBodyParameter("password", password);
		params.addBodyParameter("id", userid);

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				"http://www.portal.example/zhxy/system/userinfo/retrievePassword/setNewPasswordForPortal",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 创建新的消息对象
						Message msg = new Message();
						msg.what = 0;
						msg.arg1 = optype;
						try {
							JSONObject userJSON = new JSONObject(
									responseInfo.result);
							if (!userJSON.isNull("resultCode")) {
								// Any resultCode value gives what 1, so what here means only that
								// a reply was parsed; the Handler must read the code string in obj
								// to know whether saving succeeded.
								msg.what = 1;
								msg.obj = userJSON.getString("resultCode")
										.toString();
							}
						} catch (Exception e) {
						}
						// 将消息发送到主线程的消息队列
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure leaves obj null and what 0.
						Message msg1 = new Message();
						msg1.what = 0;
						msg1.arg1 = optype;
						handler.sendMessage(msg1);
					}
				});
	}
}
