/*
 * Downloads the current user's class list using the stored identityId and access_token, and writes
 * it to the local database. getMyClass then serves the list from that database only.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbdal.MyClassdbDal;
import com.dranovan.zhxydywx.domain.MyClassDomain;
import com.dranovan.zhxydywx.httpdal.MyClassHttpDal;

import java.util.ArrayList;
import java.util.List;

public class MyClassBll {
	private Context myactivity;
	
	public MyClassBll(Context _myactivity) {
		this.myactivity = _myactivity;
	}
	
	/**
	 * Returns true once both the fetch and the database write finish. Any exception, including a
	 * missing parameter, is printed and yields false, and a failure in the HTTP call means nothing
	 * is written.
	 */
	public boolean getMyClassByHttp(){
		try{
			DcAndroidContext cxt = 
				((DcAndroidContext) this.myactivity.getApplicationContext());
			
			String userid=cxt.getParam("identityId").toString();
			String access_token=cxt.getParam("access_token").toString();
			
			MyClassHttpDal myclasshttpDal=new MyClassHttpDal();
			ArrayList<MyClassDomain>myclassdomainlist
					=myclasshttpDal.getMyClass(userid,access_token);
			
			MyClassdbDal myclassdbDal=new MyClassdbDal(this.myactivity);
			myclassdbDal.addMyClassData(myclassdomainlist);
			
		return true;	
		}catch(Exception ex){
			System.out.print(ex.getMessage());
		}
		return false;
	}
	
	public List<MyClassDomain> getMyClass() {
		MyClassdbDal myclassdbDal=new MyClassdbDal(this.myactivity);
		return myclassdbDal.getMyClass();
	}
}
