/*
 * Wraps four account-settings requests: sending a phone code, checking that code, checking an
 * account, and merging two accounts. Each one reads the current access token from the
 * application's DcAndroidContext and passes it, with the caller's arguments, to one MySetHttpDal
 * made in the constructor. The HTTP layer's results come back unchanged.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.httpdal.MySetHttpDal;

public class MySetBll {
	private Context myactivity;
	MySetHttpDal mySetHttpDal;

	public MySetBll(Context _myactivity) {
		this.myactivity = _myactivity;
		// This single MySetHttpDal instance serves all four methods for the life of this object.
		this.mySetHttpDal=new MySetHttpDal();
	}

	
	/**
	 * 修改手机发送短信
	 * 
	 * @param strMobile
	 * @return
	 */
	public boolean sendPhoneCode(String strMobile) {
		String strToken = "";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		// The token is read again on every call rather than kept, so a token replaced in
		// DcAndroidContext after construction is picked up. A null "access_token" makes toString
		// throw NullPointerException.
		strToken = dcAndroidContext.getParam("access_token").toString();
		return mySetHttpDal.sendPhoneCode(strMobile, strToken);
	}

	/**
	 * 验证修改手机 
	 * 
	 * @param strAccount 账号
	 * @param strNewMobile 新手机
	 * @param code    校验码
	 * @return
	 */
	public boolean validatePhoneCode(String strAccount, String strNewMobile,
			String code) {
		String strToken = "";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		strToken = dcAndroidContext.getParam("access_token").toString();
		// The token goes last here, after the account, the new mobile and the code.
		return mySetHttpDal.validatePhoneCode(strAccount, strNewMobile, code, strToken);
	}

	/**
	 * 验证账号是否存在
	 * 
	 * @param account
	 * @param password
	 * @return
	 */
	public String validateAccount(String account, String password) {
		String strToken = "";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		strToken = dcAndroidContext.getParam("access_token").toString();
		return mySetHttpDal.validateAccount(account, password, strToken);
	}
	/**
	 * 执行账号合并
	 * @param identityIds  主用户id
	 * @param oldUserid  副用户id
	 * @return
	 */
	public String margeAccount(String identityIds, String oldUserid) {
		String strToken = "";
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
		strToken = dcAndroidContext.getParam("access_token").toString();
		return mySetHttpDal.margeAccount(identityIds, oldUserid, strToken);
	}

	
}
