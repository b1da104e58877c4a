/*
 * Signs a user in through an OAuth password-grant request, loads the chosen identity's profile,
 * and records the device, keeping all session state in the application-wide parameter map of
 * DcAndroidContext. doLogin and doLoginGetCurrenttime both request a token and store access_token,
 * logintime and expires_in. They then fetch the identity list through getUserList and load one
 * identity through getUserType or getSelUserType, both of which end by posting device details in
 * doLoginInfo. doLoginFailureToken later reads the stored token times and, once they have run out,
 * replays the stored userName, userPwd and identityId through doLoginGetCurrenttime on a
 * background thread. The parsing helpers turn the identity-list JSON array into
 * ClientIdentityDomain objects, and ModiPassword reuses the stored token.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.http.HttpUpload;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dranovan.android.base.util.AndroidUtil;
import com.dranovan.android.base.util.Base64Util;
import com.dc.base.util.DateField;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.domain.ClientIdentityDomain;
import com.dranovan.zhxydywx.httpbase.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBll {
	/**
	 * Every method casts this context's getApplicationContext() to DcAndroidContext, so the
	 * application object must be of that type or each call fails with ClassCastException.
	 */
	private Context myactivity;

	public LoginBll(Context _myactivity) {
		myactivity = _myactivity;
	}

	/**
	 * 使用MD5加密密码
	 * 
	 * @param passWord
	 * @return
	 */
	private String encodePassWord(String passWord) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The bytes come from the platform default charset; the 16-byte digest is then
		// Base64-encoded, giving a 24-character string that the server must expect in place of the
		// plain password.
		md.update(passWord.getBytes());
		byte[] d = md.digest();
		String password = Base64Util.encode(d);
		return password;
	}

	/**
	 * 根据上次登录时间和令牌有效期判断令牌是否已到期，到期后在后台线程重新登录
	 */
	public void doLoginFailureToken() {
		// When there is no network, nothing is checked and no re-login is attempted.
		if (AndroidUtil.isHasNetWork(myactivity)) {
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			Object objCurrenttime = dcAndroidContext.getParam("expires_in");
			Object objLogintime = dcAndroidContext.getParam("logintime");
			// Both values are written only after a token has been granted, so before the first
			// successful login this returns at once.
			if (objCurrenttime == null || objLogintime == null)
				return;
			Long currenttime = Long.parseLong(objCurrenttime.toString());
			try {
				Date logintime = (Date) objLogintime;
				// The expiry is login time plus expires_in seconds; a value larger than
				// Integer.MAX_VALUE makes parseInt throw, and the outer catch then skips the
				// re-login silently.
				logintime = DcDateUtils.add(logintime, DateField.SECOND,
						Integer.parseInt(currenttime.toString()));
				Date now = DcDateUtils.now();
				// Integer division truncates, so re-login starts once less than one full second
				// remains or the time has passed. For example, with login at 10:00:00 and
				// expires_in 3600, a check at 10:59:59.5 gives 500 ms / 1000 = 0, which triggers
				// it, while a check at 10:59:58 gives 2 and does not.
				if (Long.valueOf((logintime.getTime() - now.getTime()) / 1000) < 1) {
					// The network calls run off the calling thread because Android rejects network
					// access on the main thread.
					Thread thread = new Thread() {
						public void run() {
							try {
								DcAndroidContext dcAndroidContextThread = (DcAndroidContext) myactivity
										.getApplicationContext();
								// identityId was stored by getUserType or getSelUserType during
								// the earlier login, and it is reused here instead of choosing an
								// identity again.
								final String userid = (String) dcAndroidContextThread
										.getParam("identityId");
								final String userName = (String) dcAndroidContextThread
										.getParam("userName");
								final String passWord = (String) dcAndroidContextThread
										.getParam("userPwd");
								// The remark records the old expires_in and logintime; doLoginInfo
								// sends it to the server with the device details.
								String strLog = "Relogin Main,"+dcAndroidContextThread
								.getParam("expires_in").toString()+","+dcAndroidContextThread
								.getParam("logintime").toString();
								// The returned lifetime is ignored; the method itself writes the
								// new access_token, logintime and expires_in into the context.
								doLoginGetCurrenttime(userName, passWord, userid,strLog);
								
								SimpleDateFormat df = new SimpleDateFormat(
										"yyyy-MM-dd");// 设置日期格式
								df.setLenient(false);
								// The date has the form yyyy-MM-dd, so the next check matches any
								// stored creation time that contains today's date.
								String stradddate = df.format(Calendar
										.getInstance().getTime());
								ContactBll bllContact = new ContactBll(
										myactivity);
								// Contacts are rebuilt at most once per day: only when the newest
								// contact's creation time does not contain today's date.
								if (bllContact
										.getTop1ContactCreateTime(
												userid).indexOf(stradddate) == -1) {
									bllContact.initUserContacs();
								}
							} catch (Exception ex) {
							}
						}
					};
					thread.start();
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 重新获取令牌
	 * 
	 * @param userName
	 * @param passWord
	 * @return 令牌有效期，失败时为60
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public long doLoginGetCurrenttime(String userName, String passWord,String userID,
			String remark) throws ClientProtocolException, IOException {
		// This value is returned for every failure path below, so callers can't tell a failure
		// apart from a real 60-second lifetime.
		long currenttime = 60;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Both the connect timeout and the read timeout are 6000 ms.
		httpclient.getParams().setParameter("http.connection.timeout", 6000);
		httpclient.getParams().setParameter("http.socket.timeout", 6000);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		HttpPost httpost = null;
		httpost = new HttpPost("http://www.zhxy-platform.example/zhxy-mobile/oauth/token");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("grant_type", "password"));
		nvps.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		nvps.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		nvps.add(new BasicNameValuePair("username", userName));
		nvps.add(new BasicNameValuePair("password", encodePassWord(passWord)));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		HttpResponse response = null;
		try {
			// A transport failure returns 60 without throwing. Errors raised later while reading
			// the body still reach the caller as IOException.
			response = httpclient.execute(httpost);
		} catch (Exception ex) {
			return currenttime;
		}
		HttpEntity entity = response.getEntity();

		// Any status other than 200 returns 60 with no context values changed.
		if (response.getStatusLine().getStatusCode() == 200) {
			String accesstoken = "";
			if (entity != null) {
				InputStream is = entity.getContent();
				StringBuilder sb = new StringBuilder();
				// The body is read one byte at a time, and each byte becomes one char.
				while (true) {
					int ch = is.read();
					if (ch == -1) {
						break;
					}
					sb.append((char) ch);
				}
				entity.consumeContent();

				try {
					JSONObject object = new JSONObject(sb.toString());

					if (!object.isNull("access_token")) {
						accesstoken = object.getString("access_token");
						dcAndroidContext.setParam("access_token", accesstoken);
						currenttime = System.currentTimeMillis();
						// When the server sends expires_in, it becomes both the stored lifetime
						// and this method's return value.
						if (!object.isNull("expires_in")) {
							currenttime = Long.parseLong(object
									.getString("expires_in"));
						}

						// Together with expires_in, this timestamp is what doLoginFailureToken
						// uses to work out when the token expires.
						dcAndroidContext.setParam("logintime",
								DcDateUtils.now());
						dcAndroidContext.setParam("expires_in", currenttime);
					} else {
						return currenttime;
					}
				} catch (JSONException ex) {
					return currenttime;
				}
			}
			// The plain password is stored, not the hash, because each request hashes it again in
			// encodePassWord.
			dcAndroidContext.setParam("userName", userName);
			dcAndroidContext.setParam("userPwd", passWord);
			// The raw identity-list JSON is stored even when it is empty, because this path does
			// not parse or check it.
			String responselist = getUserList(userName, accesstoken);
			dcAndroidContext.setParam("userclientidentity", responselist);
			SkinBll skinbll=new SkinBll(myactivity);
			dcAndroidContext.setParam("skinid", skinbll.GetChoiceSkin().getId());
			// When the identity can't be loaded, the method returns 60 even though the new token
			// is already stored.
			boolean isuser=getSelUserType(userID, accesstoken,remark);		
			if (isuser==false) {
				currenttime=60;
			}else{
				try {
					// The login is remembered only after the identity loads, and any error from
					// writing it is ignored.
					ZhxyProperties.writeLoginRemember(myactivity);
				} catch (Exception ex) {
				}
			}
			httpclient.getConnectionManager().shutdown();
		}
		return currenttime;
	}

	/**
	 * Loads the profile for one identity into the context and returns true only when the server
	 * knows that identity. Unlike getUserType, it leaves userType untouched on an unknown identity
	 * and does not update message senders.
	 */
	public boolean getSelUserType(String userID, String access_token,String remark) {
		boolean z = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		try {
			String strurl = "http://www.zhxy-platform.example/zhxy-mobile/client/clientData/selectIdentity/"
					+ userID;
			String response = HttpUpload.upload(strurl, params);
			// A reply of "no" or an empty reply means the identity is unknown, and the method
			// returns false without writing anything.
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				//无该角色信息，不能登陆
			} else {
				JSONObject object = new JSONObject(response);
				// getString throws when "type" or "id" is missing; the catch below then returns
				// false, but any values already written stay in the context.
				String userType = object.getString("type");
				dcAndroidContext.setParam("userType", userType);
				String areacode = "";
				if (!object.isNull("areaCode"))
					areacode = object.getString("areaCode");
				dcAndroidContext.setParam("areaCode", areacode);

				dcAndroidContext.setParam("userId", object.getString("id"));
				// 身份主键ID,用于查询是否是该用户老师还是家长
				dcAndroidContext.setParam("identityId", userID);

				String orgname = "";
				if (!object.isNull("orgName"))
					orgname = object.getString("orgName");
				dcAndroidContext.setParam("orgName", orgname);
				if (!object.isNull("name")) {
					dcAndroidContext.setParam("name", object.getString("name"));
				} else {
					dcAndroidContext.setParam("name", "");
				}
				dcAndroidContext.setParam("mobile", "");
				if (!object.isNull("mobile")) {
					dcAndroidContext.setParam("mobile",
							object.getString("mobile"));
				}
				// doLoginInfo catches its own exceptions, so a failure while posting device
				// details never turns this result into false.
				doLoginInfo(userID, access_token,remark);
				z=true;
			}
		} catch (Exception ex) {
		}
		return z;
	}

	/**
	 * 登陆
	 * 
	 * @param userName
	 *            用户名
	 * @param passWord
	 *            用户密码
	 * @param identityId
	 *            登陆角色可有可无
	 * 
	 *            返回参数 -1:错误 2：角色选择 0:登陆错误 1:登陆成功
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public int doLogin(String userName, String passWord, String identityId,
			String remark) throws ClientProtocolException, IOException {
		// Returns -1 when the request can't be sent, 0 for any rejection or unusable reply, 2 when
		// the user must choose between several identities, and 1 when an identity has been loaded.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", 6000);
		httpclient.getParams().setParameter("http.socket.timeout", 6000);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		HttpPost httpost = null;
		httpost = new HttpPost("http://www.zhxy-platform.example/zhxy-mobile/oauth/token");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("grant_type", "password"));
		nvps.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		nvps.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		nvps.add(new BasicNameValuePair("username", userName));
		nvps.add(new BasicNameValuePair("password", encodePassWord(passWord)));

		httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

		HttpResponse response = null;
		try {
			response = httpclient.execute(httpost);
		} catch (Exception ex) {
			return -1;
		}

		HttpEntity entity = response.getEntity();

		// A non-200 status means the server refused the credentials, which is reported as 0 rather
		// than -1.
		if (response.getStatusLine().getStatusCode() != 200) {
			return 0;
		} else {
			String accesstoken = "";
			if (entity != null) {
				InputStream is = entity.getContent();
				StringBuilder sb = new StringBuilder();
				while (true) {
					int ch = is.read();
					if (ch == -1) {
						break;
					}
					sb.append((char) ch);
				}
				entity.consumeContent();

				try {
					JSONObject object = new JSONObject(sb.toString());

					if (!object.isNull("access_token")) {
						accesstoken = object.getString("access_token");
						dcAndroidContext.setParam("access_token", accesstoken);
						long currenttime = System.currentTimeMillis();
						if (!object.isNull("expires_in")) {
							currenttime = Long.parseLong(object
									.getString("expires_in"));
						}

						dcAndroidContext.setParam("logintime",
								DcDateUtils.now());
						dcAndroidContext.setParam("expires_in", currenttime);
					} else {
						return 0;
					}
				} catch (JSONException ex) {
					return 0;
				}
			}

			// The connection is shut down before the identity calls, which go through HttpUpload
			// instead of this client.
			httpclient.getConnectionManager().shutdown();
			dcAndroidContext.setParam("userName", userName);
			dcAndroidContext.setParam("userPwd", passWord);
			String responselist = getUserList(userName, accesstoken);
			// An empty string is getUserList's signal for "no identities", whether the server
			// replied "no" or the call failed.
			if (responselist.equals("")) {
				return 0;
			}
			// 转换为list
			List<ClientIdentityDomain> identitylist = getClientIdentityList(responselist);
			// A null list means the reply was not a valid JSON array.
			if (identitylist == null)
				return 0;
			if (identitylist.size() == 0) {
				return 0;
			}
			dcAndroidContext.setParam("userclientidentity", responselist);
			// 判断是否有角色编号，如果有匹配是否有该角色
			String identityId_info = "";
			// A given identity id must match an entry in the list, or the login fails with 0.
			if (!identityId.equals("")) {
				for (ClientIdentityDomain domain : identitylist) {
					if (domain.getId().equals(identityId)) {
						identityId_info = identityId;
					}
				}
				if (identityId_info.equals("")) {
					return 0;
				}
			} else {
				// A single identity is always chosen, even one of type "-2".
				if (identitylist.size() == 1) {
					identityId_info = identitylist.get(0).getId();
				}
				// With two identities, a type "-2" entry (page administrator) gives way to the
				// other one. If both are "-2", the second check runs last and the first entry is
				// chosen. If neither is "-2", the user must pick, so the method returns 2.
				if (identitylist.size() == 2) {
					ClientIdentityDomain identityModel1 = identitylist
							.get(0);
					ClientIdentityDomain identityModel2 = identitylist
							.get(1);
					// 如果包含页面管理员就直接进入他本身的角色
					boolean ishave = false;
					if (identityModel1.getType().equals("-2")) {
						ishave = true;
						identityId_info = identityModel2.getId();
					}
					if (identityModel2.getType().equals("-2")) {
						ishave = true;
						identityId_info = identityModel1.getId();
					}
					if (!ishave) {
						return 2;
					}
				}
				// Only entries whose type is not "-2" are counted. For example, types [-2, 1, -2]
				// give a count of 1 and choose the type-1 entry. A count of 0 falls back to the
				// first entry, and a count above 1 returns 2 so the user can pick.
				if (identitylist.size() > 2) {
					int usercount = 0;
					String strIdentityId = "";
					for (ClientIdentityDomain cititydomain : identitylist) {

						if (!cititydomain.getType().equals("-2")) {
							usercount++;
							strIdentityId = cititydomain.getId();
						}
					}

					if (usercount == 0) {
						identityId_info = identitylist.get(0).getId();
					}
					if (usercount == 1) {
						identityId_info = strIdentityId;
					}
					if (usercount > 1) {
						return 2;
					}
				}
			}
			// The chosen identity's profile decides the final result: 1 if it loads, 0 if it does
			// not.
			return getUserType(identityId_info, accesstoken,remark) ? 1 : 0;
		}
	}

	/**
	 * Returns the raw identity-list JSON, or "" when the server says "no", replies empty, or the
	 * call throws. userType is set to "5" only in the first two cases.
	 */
	public String getUserList(String userName, String access_token) {
		String s = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("access_token", access_token);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();

		try {
			s = HttpUpload.upload("http://www.zhxy-platform.example/zhxy-mobile/client/clientData/getShortIdentityList",
					params);
			if (("no".equals(s)) || (TextUtils.isEmpty(s))) {
				// 无该角色信息，不能登陆
				s = "";
				dcAndroidContext.setParam("userType", "5");
			}
		} catch (Exception ex) {
			s = "";
		}
		return s;
	}

	/**
	 * 转换用户角色信息
	 * 
	 * @param response
	 * @return 获取用户角色信息
	 */
	public List<ClientIdentityDomain> getClientIdentityList(String response) {
		// Missing or JSON-null fields become "". Any parse error throws away the whole list and
		// returns null rather than a partial list, and an empty array gives an empty list.
		List<ClientIdentityDomain> identitylist = new ArrayList<ClientIdentityDomain>();
		try {
			JSONArray jarray = new JSONArray(response);

			for (int i = 0; i < jarray.length(); i++) {
				ClientIdentityDomain cimodel = new ClientIdentityDomain();
				JSONObject object = new JSONObject(jarray.getString(i));
				String name = "";
				if (!object.isNull("name"))
					name = object.getString("name");
				String type = "";
				if (!object.isNull("type"))
					type = object.getString("type");
				String id = "";
				if (!object.isNull("id"))
					id = object.getString("id");
				String typeName = "";
				if (!object.isNull("typeName"))
					typeName = object.getString("typeName");
				String orgName = "";
				if (!object.isNull("orgName"))
					orgName = object.getString("orgName");
				String headimg = "";
				if (!object.isNull("headimg"))
					headimg = object.getString("headimg");
				cimodel.setId(id);
				cimodel.setName(name);
				cimodel.setType(type);
				cimodel.setTypeName(typeName);
				cimodel.setOrgName(orgName);
				cimodel.setHeadimg(headimg);
				identitylist.add(cimodel);
			}
		} catch (Exception ex) {
			identitylist = null;
		}
		return identitylist;
	}
	
	/**
	 * 转换用户角色信息
	 * 
	 * @param response
	 * @return 获取用户角色信息
	 */
	public List<ClientIdentityDomain> getClientIdentityListNoRegister(String response) {
		List<ClientIdentityDomain> identitylist = new ArrayList<ClientIdentityDomain>();
		try {
			JSONArray jarray = new JSONArray(response);

			for (int i = 0; i < jarray.length(); i++) {
				ClientIdentityDomain cimodel = new ClientIdentityDomain();
				JSONObject object = new JSONObject(jarray.getString(i));
				//过滤掉"-2"数据即 过滤掉页面管理员数据
				if(object.isNull("type")||"-2".equals(object.getString("type"))){
					continue;
				}
				String name = "";
				if (!object.isNull("name"))
					name = object.getString("name");
				// The filter above ensures "type" is present here, so this getString can't fail on
				// a missing key.
				String type = object.getString("type");
				
				String id = "";
				if (!object.isNull("id"))
					id = object.getString("id");
				String typeName = "";
				if (!object.isNull("typeName"))
					typeName = object.getString("typeName");
				String orgName = "";
				if (!object.isNull("orgName"))
					orgName = object.getString("orgName");
				String headimg = "";
				if (!object.isNull("headimg"))
					headimg = object.getString("headimg");
				cimodel.setId(id);
				cimodel.setName(name);
				cimodel.setType(type);
				cimodel.setTypeName(typeName);
				cimodel.setOrgName(orgName);
				cimodel.setHeadimg(headimg);
				identitylist.add(cimodel);
			}
		} catch (Exception ex) {
			identitylist = null;
		}
		return identitylist;
	}

	/**
	 * Same profile load as getSelUserType, but it sets userType to "5" for an unknown identity and
	 * updates message senders once the profile is stored.
	 */
	public boolean getUserType(String userID, String access_token,String remark) {
		boolean z = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", access_token);
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		try {
			String strurl = "http://www.zhxy-platform.example/zhxy-mobile/client/clientData/selectIdentity/"
					+ userID;
			String response = HttpUpload.upload(strurl, params);
			if (("no".equals(response)) || (TextUtils.isEmpty(response))) {
				// 无该角色信息，不能登陆
				dcAndroidContext.setParam("userType", "5");
			} else {
				JSONObject object = new JSONObject(response);
				String userType = object.getString("type");
				dcAndroidContext.setParam("userType", userType);
				String areacode = "";
				if (!object.isNull("areaCode"))
					areacode = object.getString("areaCode");
				dcAndroidContext.setParam("areaCode", areacode);

				dcAndroidContext.setParam("userId", object.getString("id"));
				// 身份主键ID,用于查询是否是该用户老师还是家长
				dcAndroidContext.setParam("identityId", userID);
				if (!object.isNull("name")) {
					dcAndroidContext.setParam("name", object.getString("name"));
				} else {
					dcAndroidContext.setParam("name", "");
				}
				dcAndroidContext.setParam("mobile", "");
				if (!object.isNull("mobile")) {
					dcAndroidContext.setParam("mobile",
							object.getString("mobile"));
				}
				String orgname = "";
				if (!object.isNull("orgName"))
					orgname = object.getString("orgName");
				dcAndroidContext.setParam("orgName", orgname);
				// 登录成功后更新信息发送者
				try {
					// This runs after identityId and userId are stored, so the message update sees
					// the new identity; its errors are ignored so the login still succeeds.
					MessageBll msgbll = new MessageBll(myactivity);
					msgbll.updateMessageUserID();
				} catch (Exception ex) {
				}
				doLoginInfo(userID, access_token,remark);
				z = true;
			}
		} catch (Exception ex) {
		}
		return z;
	}

	/**
	 * 修改密码
	 * 
	 * @return 1为sucess，0为fail
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public int ModiPassword(String oldpw, String newpw)
			throws ClientProtocolException, IOException {
		int i = 0;
		// This needs a token stored by an earlier login; with none, getParam's result is
		// dereferenced and the method throws.
		String access_token = ((DcAndroidContext) myactivity
				.getApplicationContext()).getParam("access_token").toString();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Both passwords are sent as given, without the MD5 and Base64 encoding that login
		// applies.
		nvps.add(new BasicNameValuePair("oldPassword", oldpw));
		nvps.add(new BasicNameValuePair("newPassword", newpw));
		nvps.add(new BasicNameValuePair("access_token", access_token));

		String result = "";

		result = HttpHelper.httpupload1(nvps,
				"http://www.zhxy-platform.example/zhxy-mobile/client/personalInfo/updatePassword");

		if (result != "no") {
			try {
				JSONObject object = new JSONObject(result);
				if (!object.isNull("resultCode")) {
					// Only a resultCode of the string "200" gives 1. A reply that can't be parsed,
					// or has any other code, leaves 0.
					if (object.getString("resultCode").equals("200")) {
						i = 1;
					}
				}
			} catch (Exception ex) {
			}
		}

		return i;
	}
	
	/**
	 * 登陆成功后上传用户登陆信息
	 * @param userid
	 * @param access_token
	 * @param remark
	 */
	private void doLoginInfo(String userid,String access_token,String remark) {
		// 记录登录用户的设备信息
		try {
			// The device details are sent with the fixed type "1", together with the app version
			// name and firmware release.
			String strImsi = AndroidUtil.getIMSI(myactivity);
			String strModel = Build.MANUFACTURER + "(" + Build.MODEL + ")";
			String strSdk = Build.VERSION.SDK;
			String strVersion = AndroidUtil.getVerName(myactivity);
			String strFirmware = Build.VERSION.RELEASE;
			Map<String, String> req = new HashMap<String, String>();
			req.put("idenId", userid);
			req.put("type", "1");
			req.put("imsi", strImsi);
			req.put("models", strModel);
			req.put("sdk", strSdk);
			req.put("firmware", strFirmware);
			req.put("appVersion", strVersion);
			// The remark is the caller's text, then a colon, the current time, a comma, and the
			// build fingerprint.
			req.put(
					"remark",
					remark + ":"
							+ DcDateUtils.getCurrentTimeAsString1() + ","
							+ Build.FINGERPRINT);
			// The token goes in the query string while the device details go in the body.
			byte[] returnstr = SocketHttpRequester
					.postFromHttpClient(
							"http://www.zhxy-platform.example/zhxy-mobile/client/personalInfo/doUploadClientMsg?access_token="
									+ access_token, req, "utf-8");

			// The server's reply is only logged; this method's result never depends on it.
			if (returnstr != null) {
				Log.d("zhxy post login", new String(returnstr));
			}
		} catch (Exception ex) {
			// Exceptions are printed and not rethrown, so a failed upload never changes the login
			// outcome.
			ex.printStackTrace();
		}
	}
}
