/*
 * Supplies and updates a user's head image URL, using a local SSQ_HeadImagedbDal cache backed by
 * SSQ_HeadImageHttpDal. A lookup skips the server when the cached row's create time falls on
 * today's date, and stores any server result in the cache. An upload writes the returned URL into
 * the cache.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbdal.SSQ_HeadImagedbDal;
import com.dranovan.zhxydywx.domain.SSQ_HeadImageDomain;
import com.dranovan.zhxydywx.httpdal.SSQ_HeadImageHttpDal;

import java.util.Date;

public class SSQ_HeadImageBll {
	private Context myactivity;
	public SSQ_HeadImageBll(Context _myactivity){
		this.myactivity = _myactivity;
	}
	//本地读取头像
	public String getUserHeadImageUrlByDB(String userid){
		SSQ_HeadImagedbDal headimagedbDal = new SSQ_HeadImagedbDal(myactivity);
		SSQ_HeadImageDomain headimageDomain;
		headimageDomain = headimagedbDal.getUserHeadImage(userid);
		if (headimageDomain != null)
			return headimageDomain.getImageurl();
		else
			return "";
	}
	//获取头像url
	public String getUserHeadImageUrl(String userid){
		String headimagesurl = "";
		try {
			String strToken = "";
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			strToken = dcAndroidContext.getParam("access_token").toString();
			
			SSQ_HeadImagedbDal headimagedbDal = new SSQ_HeadImagedbDal(myactivity);
			SSQ_HeadImageDomain headimageDomain;
			headimageDomain = headimagedbDal.getUserHeadImage(userid);
			
			//是否当天第一次登陆刷新头像
			boolean ishttpget = true;
			if (headimageDomain != null) {
				// The cached time is parsed as yyyy-MM-dd HH:mm:ss and only its date part is
				// compared with today. A row created earlier today therefore prevents the request
				// whatever the hour.
				String nowdate=DcDateUtils.toString(DcDateUtils.now(), "yyyy-MM-dd");
				String datetime = headimageDomain.getCreateTime();
				Date firstlogindate=DcDateUtils.toDate(datetime,"yyyy-MM-dd HH:mm:ss");
				String firstlogindate_str=DcDateUtils.toString(firstlogindate, "yyyy-MM-dd");
				
				if(nowdate.equals(firstlogindate_str)){
					ishttpget = false;
				}
			}
			
			if(ishttpget){
				SSQ_HeadImageHttpDal headimagehttpDal = new SSQ_HeadImageHttpDal();
				// The cached row is replaced by the server result, so a null reply returns an
				// empty URL even if an older cached row existed.
				headimageDomain = headimagehttpDal.getUserHeadImage(userid, strToken);
				if (headimageDomain != null)
					headimagedbDal.addUserHeadImage(headimageDomain);
			}
			
			if (headimageDomain != null)
				headimagesurl = headimageDomain.getImageurl();
		} catch (Exception e) {
		}

		// Any exception, such as a null token or an unparsable cached time, ends in the empty
		// string.
		return headimagesurl;
	}
	//保存头像
	public boolean doSaveHeadImage(String imgName,byte[] imgdata){
		try {
			DcAndroidContext dcAndroidContext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = dcAndroidContext.getParam("identityId").toString();
			String strToken = dcAndroidContext.getParam("access_token").toString();
			
			SSQ_HeadImageHttpDal headimagehttpDal = new SSQ_HeadImageHttpDal();
			String resulturl = headimagehttpDal.doSaveHeadImage(userid, strToken, imgName, imgdata);
			// Only a non-empty returned URL is written to the cache and reported as success; any
			// exception yields false.
			if (resulturl.equals("") == false) {
				SSQ_HeadImagedbDal headimagedbDal = new SSQ_HeadImagedbDal(myactivity);
				headimagedbDal.updateHeadImageUrl(userid, resulturl);
				
				return true;
			}

		} catch (Exception e) {
		}
		return false;
	}
}
