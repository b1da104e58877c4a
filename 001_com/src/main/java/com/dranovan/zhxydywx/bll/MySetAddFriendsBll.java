/*
 * Reads and changes the signed-in user's add-friend setting. Each call takes the user id and
 * access token from the application-wide DcAndroidContext and passes them, with any new choice, to
 * a new MySetAddFriendsHttpDal.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.httpdal.MySetAddFriendsHttpDal;

public class MySetAddFriendsBll {
	private Context myactivity;
	public MySetAddFriendsBll(Context _myactivity){
		this.myactivity = _myactivity;
	}
//	发起个人设置加好友方式
	public Integer getMySetAddFirends() {
    	// The application context must be a DcAndroidContext holding "identityId" and
    	// "access_token". If either value is null, toString throws NullPointerException before any
    	// request is sent.
    	DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
    	String userid = dcAndroidContext.getParam("identityId").toString();
    	String access_token = dcAndroidContext.getParam("access_token").toString();
    	
    	MySetAddFriendsHttpDal myhttp = new MySetAddFriendsHttpDal();
    	return  myhttp.getMySetAddFirends(userid, access_token);
	}
//	修改个人设置加好友方式
	public boolean doModifSetAddFirends(Integer selindex) {
		DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
				.getApplicationContext();
    	String userid = dcAndroidContext.getParam("identityId").toString();
    	String access_token = dcAndroidContext.getParam("access_token").toString();
    	
    	MySetAddFriendsHttpDal myhttp = new MySetAddFriendsHttpDal();
    	return myhttp.doModifSetAddFirends(userid, access_token, selindex);
	}
}
