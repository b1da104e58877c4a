/*
 * Provides the user's FriendSet, TechSet and StuSet privacy flags with a once-a-day cache.
 * getMyPrivacySet uses the local row when its createtime falls on today's date; otherwise it
 * fetches from the server and stores the result. A missing or blank server answer is replaced by
 * defaults chosen from the userType parameter. doSave pushes new flags to the server and stores
 * them locally only on success.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbdal.MyPrivacySetdbDal;
import com.dranovan.zhxydywx.domain.MyPrivacySetDomain;
import com.dranovan.zhxydywx.httpdal.MyPrivacySetHttpDal;

public class MyPrivacySetBll {
	private Context myactivity;

	public MyPrivacySetBll(Context _myactivity) {
		this.myactivity = _myactivity;
	}

	private MyPrivacySetDomain getInfoByDB() {
		DcAndroidContext cxt = ((DcAndroidContext) this.myactivity
				.getApplicationContext());

		String userid = cxt.getParam("identityId").toString();

		MyPrivacySetdbDal myinfodbdal = new MyPrivacySetdbDal(this.myactivity);

		return myinfodbdal.getInfoByUserID(userid);
	}

	/**
	 * Whatever this builds is written to the database, so later calls the same day are served
	 * locally.
	 */
	private MyPrivacySetDomain getInfoByHttp() {
		DcAndroidContext cxt = ((DcAndroidContext) this.myactivity
				.getApplicationContext());

		String userid = cxt.getParam("identityId").toString();
		String access_token = cxt.getParam("access_token").toString();
		String userType = cxt.getParam("userType").toString();

		MyPrivacySetDomain mydomain = new MyPrivacySetDomain();

		MyPrivacySetHttpDal myinfohttpdal = new MyPrivacySetHttpDal();
		mydomain = myinfohttpdal.doGetPersonalInfo(userid, access_token);

		boolean bl = false;
		// A reply counts as missing when it is null or its FriendSet is empty. A null FriendSet
		// throws here instead, which getMyPrivacySet catches.
		if (mydomain == null) {
			bl = true;
		} else {
			if (mydomain.getFriendSet().equals(""))
				bl = true;
		}

		if (bl) {
			// Defaults are all "0" with createtime now. userType "1", "5" or "2" instead gives
			// FriendSet "1", TechSet "1", StuSet "0".
			mydomain = new MyPrivacySetDomain();

			mydomain.setUserid(userid);
			mydomain.setFriendSet("0");
			mydomain.setTechSet("0");
			mydomain.setStuSet("0");
			mydomain.setCreatetime(DcDateUtils.toString(DcDateUtils.now(),"yyyy-MM-dd HH:mm:ss"));

			if (userType.equals("1")) {
				mydomain.setFriendSet("1");
				mydomain.setTechSet("1");
				mydomain.setStuSet("0");
			}
			if (userType.equals("5")) {
				mydomain.setFriendSet("1");
				mydomain.setTechSet("1");
				mydomain.setStuSet("0");
			}
			if (userType.equals("2")) {
				mydomain.setFriendSet("1");
				mydomain.setTechSet("1");
				mydomain.setStuSet("0");
			}
		}

		MyPrivacySetdbDal myinfodbdal = new MyPrivacySetdbDal(this.myactivity);
		myinfodbdal.addMyPrivacySet(mydomain);

		return mydomain;
	}

	public MyPrivacySetDomain getMyPrivacySet() {
		MyPrivacySetDomain mydomain = null;
		try {
			mydomain = getInfoByDB();
			// 判断是否需要从服务器获取
			boolean isgethttp = false;
			if (mydomain == null) {
				isgethttp = true;
			} else {
				// Compares only the day part: createtime in "yyyy-MM-dd HH:mm:ss" is cut to
				// "yyyy-MM-dd" and checked against today. A row saved at 23:59 is refetched at
				// 00:01, while one saved at 00:01 is still used at 23:59.
				String olddate = mydomain.getCreatetime();
				olddate = DcDateUtils.formatDate(olddate,"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				String nowdate = DcDateUtils.toString(DcDateUtils.now(),"yyyy-MM-dd");
				if (!olddate.equals(nowdate)) {
					isgethttp = true;
				}
			}

			if (isgethttp) {
				mydomain = getInfoByHttp();
			}

		} catch (Exception ex) {
			// Any failure (date parsing, the HTTP call or the database write) makes this method
			// return null instead of throwing.
			mydomain = null;
		}
		return mydomain;
	}

	/**
	 * Only the three flags are sent to the server. The passed domain is stored locally as it is,
	 * so its createtime decides freshness in getMyPrivacySet.
	 */
	public boolean doSave(MyPrivacySetDomain mySetDomain) {
		boolean result = false;

		DcAndroidContext cxt = ((DcAndroidContext) this.myactivity
				.getApplicationContext());

		String userid = cxt.getParam("identityId").toString();
		String access_token = cxt.getParam("access_token").toString();

		MyPrivacySetHttpDal myinfohttpdal = new MyPrivacySetHttpDal();
		if (myinfohttpdal.doSave(userid, access_token,
				mySetDomain.getFriendSet(), mySetDomain.getTechSet(),
				mySetDomain.getStuSet())) {
			MyPrivacySetdbDal myinfodbdal = new MyPrivacySetdbDal(
					this.myactivity);
			myinfodbdal.addMyPrivacySet(mySetDomain);
			result = true;
		} else {
			result = false;
		}

		return result;
	}
}
