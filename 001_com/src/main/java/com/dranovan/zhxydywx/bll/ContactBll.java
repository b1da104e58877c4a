/*
 * Keeps the contact list in step between a remote service (ContactHttpDal) and the local store
 * (ContactDal), taking the user id and token from the application context's "identityId" and
 * "access_token" params. The two sync methods fetch JSON and compare its MD5 with the hash in the
 * app log (type "2" for contacts, "3" for the class-parent list). They rewrite local rows only
 * when the hash differs, then write a fresh log entry with the time and hash. Other methods read
 * the log's age, forward friend add, delete and accept calls to the server, map search results
 * into ContactAdd rows and pass reads through to the local store. Most server calls swallow
 * exceptions and return a default such as null, false, 0, -1 or an empty list.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.adapter.bean.ContactAdd;
import com.dranovan.zhxydywx.dbdal.AppTypeLogdbDal;
import com.dranovan.zhxydywx.dbdal.ContactDal;
import com.dranovan.zhxydywx.domain.AppTypeLogDomain;
import com.dranovan.zhxydywx.domain.ContactDomain;
import com.dranovan.zhxydywx.domain.ContactFindDomain;
import com.dranovan.zhxydywx.domain.PersonalInfoDomain;
import com.dranovan.zhxydywx.httpdal.ContactHttpDal;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

/**
 * Contact网络服务逻辑处理类
 */
public class ContactBll {
	/**
	 * Used to build each DAL and, through getApplicationContext cast to DcAndroidContext, to read
	 * the session params.
	 */
	private Context myactivity;
	public ContactBll(Context _myactivity){
		this.myactivity=_myactivity;
	}
	
	/**
	 * 获取数据最后更新时间
	 * @return
	 */
	public Date getDataLogCreateTime(){
		// Returns null both when no type "2" log exists and when reading or parsing it throws, so
		// callers cannot tell the two apart.
		try{
			AppTypeLogdbDal dal=new AppTypeLogdbDal(myactivity);
			AppTypeLogDomain appTypeLog=dal.getMyAppLog("2");
			if (appTypeLog!=null){
				return DcDateUtils.toDate(appTypeLog.getCreatetime(),"yyyy-MM-dd HH:mm:ss");
			} else{
				return null;
			}
		}catch (Exception e){

		}

		return null;
	}

	/**
	 * 初始化联系人--client
	 * @return
	 */
	public boolean initUserContacs(){
		// Holds the hash from the last stored contact sync; it stays empty when no type "2" log
		// exists.
		String strLastMd5data="";
		AppTypeLogdbDal appTypeLogdbDal=new AppTypeLogdbDal(myactivity);
		AppTypeLogDomain appTypeLog=appTypeLogdbDal.getMyAppLog("2");
		if (appTypeLog!=null){
			strLastMd5data=appTypeLog.getMd5data();
		}

		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		// These param reads sit outside the try block, so an exception here reaches the caller
		// instead of turning into false.
		String myuserid=appContext.getParam("identityId").toString();
		String access_token=appContext.getParam("access_token").toString();

		try {
			ContactHttpDal _contacthttpdal=new ContactHttpDal();
		    // A null response skips everything below and falls through to return false.
		    String strJosn=_contacthttpdal.getContactsJson(myuserid,access_token);
		    if(strJosn!=null){
		    	// One timestamp, in the same pattern that getDataLogCreateTime parses, is stamped
		    	// on the stored contacts and on the log entry, so both carry the same time.
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setLenient(false);
				String stradddate=sdf.format(Calendar.getInstance().getTime());

		    	boolean isget=false;
		    	// A response whose MD5 matches the stored hash is not parsed or written again.
		    	// Both branches still set isget, so the log is rewritten with the new time either
		    	// way.
		    	if (!strLastMd5data.equals(MD5Generator.generateMD5(strJosn))){
		    	   ArrayList<ContactDomain> contacts=_contacthttpdal.getContactDomain(strJosn);
			       // Returning here leaves the old log untouched, so the next call compares
			       // against the previous hash and tries again.
			       if (contacts==null){
				       return false;//表示联系人列表获取失败
			       } else{
				       ContactDal cDal=new ContactDal(myactivity.getApplicationContext());
				       cDal.addDataList(contacts,myuserid,stradddate);
			       }

				   isget=true;
		    	} else{
		    		isget=true;
		    	}

		    	// isget is true on every path that reaches this point.
		    	if (isget){
		    		AppTypeLogDomain appTypeLogDomain=new AppTypeLogDomain();
		    		appTypeLogDomain.setCreatetime(stradddate);
		    		appTypeLogDomain.setMd5data(MD5Generator.generateMD5(strJosn));
		    		appTypeLogDomain.setMyuserid(myuserid);
		    		appTypeLogDomain.setType("2");
		    		appTypeLogdbDal.addAppLog(appTypeLogDomain);
		    	}

		    	// True means the local data matches the latest server response, whether or not
		    	// rows were rewritten.
		    	return true;
		    }
		    
		} catch (Exception e) {
			// Any exception from the fetch, parse or store is printed and ends in false.
			e.printStackTrace();
		}	
		
		return false;//联系人列表获取失败
	}


	/**
	 * 初始化联系人--client(班级家长)
	 * @return
	 */
	public boolean initClassParentContacs(){
		String strLastMd5data="";
		// Follows the same steps as initUserContacs, but uses log type "3" and the class-parent
		// endpoints and store method.
		AppTypeLogdbDal appTypeLogdbDal=new AppTypeLogdbDal(myactivity);
		AppTypeLogDomain appTypeLog=appTypeLogdbDal.getMyAppLog("3");
		if (appTypeLog!=null){
			strLastMd5data=appTypeLog.getMd5data();
		}

		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		String myuserid=appContext.getParam("identityId").toString();
		String access_token=appContext.getParam("access_token").toString();

		try {
			ContactHttpDal _contacthttpdal=new ContactHttpDal();
			String strJosn=_contacthttpdal.getClassParentContactsJson(myuserid,access_token);
			if(strJosn!=null){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				sdf.setLenient(false);
				String stradddate=sdf.format(Calendar.getInstance().getTime());

				boolean isget=false;
				if (!strLastMd5data.equals(MD5Generator.generateMD5(strJosn))){
					ArrayList<ContactDomain> contacts=_contacthttpdal.getClassParentContactDomain(strJosn);
					if (contacts==null){
						return false;//表示通讯录列表获取失败
					} else{
						ContactDal cDal=new ContactDal(myactivity.getApplicationContext());
						cDal.addClassParentList(contacts,myuserid,stradddate);
					}

					isget=true;
				} else{
					isget=true;
				}

				if (isget){
					AppTypeLogDomain appTypeLogDomain=new AppTypeLogDomain();
					appTypeLogDomain.setCreatetime(stradddate);
					appTypeLogDomain.setMd5data(MD5Generator.generateMD5(strJosn));
					appTypeLogDomain.setMyuserid(myuserid);
					appTypeLogDomain.setType("3");
					appTypeLogdbDal.addAppLog(appTypeLogDomain);
				}

				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;//通讯录列表获取失败
	}
		
		/**
		 * 获取老师家长群关系
		 * @return 0:以前没获取过  1：时间过期 需要重新获取   2：不需要获取
		 */
		public int getClassParentRquest(Long gettime){
			// gettime is a maximum age in seconds. Example: the log was written at 10:00:00 and
			// now is 10:05:00, so the age is 300; gettime 600 gives 2 and gettime 120 gives 1.
			AppTypeLogdbDal appTypeLogdbDal=new AppTypeLogdbDal(myactivity);
			AppTypeLogDomain appTypeLog=appTypeLogdbDal.getMyAppLog("3");
			if (appTypeLog!=null){
				Date sdf = DcDateUtils.now();
				
				Date lastgettime=DcDateUtils.toDate(appTypeLog.getCreatetime(),"yyyy-MM-dd HH:mm:ss");
				if (lastgettime!=null){
					// The millisecond difference is divided by 1000 with integer division, so the
					// age is rounded down to whole seconds.
					Long lastgettimetemp=(sdf.getTime()-lastgettime.getTime())/1000;
					if (lastgettimetemp<=gettime){
						return 2;
					}else{
						return 1;
					}
				}
				// A log whose createtime cannot be parsed counts as expired.
				return 1;
			}
			// No type "3" log at all means the list has never been fetched.
			return 0;
			
		}
		
	/**
	 * 初始化加载默认数据
	 * @return
	 */
	public int addDefData(){
		ContactDal contactDal=new ContactDal(myactivity.getApplicationContext());
		return contactDal.addDefData();
	}

	/**
	 * 获取个人信息
	 * @param friendId
	 * @param access_token
	 * @return
	 */
	public PersonalInfoDomain getPersonalInfo (String friendId,String access_token){
		// Null when the server call throws or yields nothing.
		PersonalInfoDomain personal=null;
		try {
			ContactHttpDal contacthttpdal=new ContactHttpDal();
			personal=contacthttpdal.getPersonalInfo(friendId,access_token);
		} catch (Exception e) {
		}
		return personal;
	}

	/**
	 * 获取个人信息
	 * @param friendid
	 * @return
	 */
	public Contact doGetPersonalInfo(String friendid){
		// Merges the server profile into the locally stored row and returns the merged Contact.
		Contact contact=null;
		try{
			ContactHttpDal contacthttpdal=new ContactHttpDal();
			ContactDal  contactDal=new ContactDal(myactivity.getApplicationContext());
			DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
			String access_token=appContext.getParam("access_token").toString();
			String myuserid=appContext.getParam("identityId").toString();

			PersonalInfoDomain personal=contacthttpdal.getPersonalInfo(friendid, access_token);
			contact=contactDal.GetContact(myuserid, friendid);
			
			// With no local row, a placeholder with relationship "3", type "person" and download
			// flag "0" is built. It is not inserted here; only the sign and head updates below
			// touch the store.
			if (contact==null){
				contact=new Contact();
				contact.setUserID(friendid);
				contact.setRelationshop("3");
				contact.setType("person");
				contact.setDownFlag("0");
			}
			
			// The sign is cleared first, so if the profile is null the returned contact has an
			// empty sign.
			contact.setSign("");
			if (contact!=null&&personal!=null){
				contact.setMobile2(personal.getMobile2());
				contact.setMobile3(personal.getMobile3());
				contact.setFlag(personal.getFlag());
				contact.setMobpublicFlag(personal.getMobpublicFlag());
				contact.setUsertype(personal.getUsertype());

				contact.setName(personal.getName());
				contact.setSign(personal.getSelfIntro());
				contact.setMobile(personal.getMobile());
				// The self-introduction is also written to the local row, so later local reads see
				// it without a server call.
				contactDal.updateSign(friendid, personal.getSelfIntro());
				
				// An empty image path clears the head and sets flag "1". A non-empty path that
				// differs from the stored URL replaces the URL and sets flag "0", keeping the
				// current head. A null path leaves both unchanged.
				if (personal.getImgPath()!=null&&personal.getImgPath().equals("")){
					contact.setHead(null);
					contact.setDownFlag("1");
					contactDal.updateHead(friendid, null, "1");
				}else if(personal.getImgPath()!=null&&!personal.getImgPath().equals(contact.getHeadUrl())){
					contact.setHeadUrl(personal.getImgPath());
					contact.setDownFlag("0");
					contactDal.updateHead(friendid, contact.getHead(), "0");
				}				
			}
			
		}catch(Exception e){
			
		}
		
		// After an exception this is whatever was built so far, which may be null or only partly
		// filled.
		return contact;
	}
	
	/***
	 * 获取联系人信息
	 * @param userid
	 * @return
	 */
	public Contact getContact(String userid){
		
		// Reads the local store only and makes no server call.
		ContactDal contactDal=new ContactDal(myactivity.getApplicationContext());
		
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		String myuserid=appContext.getParam("identityId").toString();
		
		Contact contact=contactDal.GetContact(myuserid, userid);					
		
		return contact;
	}
	
	/**
	 * 删除好友
	 * @param userid
	 * @return
	 */
	public boolean doDelContact(String userid){
		// Only a local row whose type, trimmed and lower-cased, is "friend" leads to a server
		// call; any other case returns false.
		boolean result=false;
		ContactHttpDal contacthttpdal=new ContactHttpDal();
		ContactDal contactDal=new ContactDal(myactivity.getApplicationContext());
		
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		String access_token=appContext.getParam("access_token").toString();
		String myuserid=appContext.getParam("identityId").toString();
		
		Contact contact=contactDal.GetContact(myuserid, userid);
		if (contact!=null&&contact.getType().trim().toLowerCase().equals("friend")){
			try {
				result=contacthttpdal.doDeletePersonal(userid, access_token);
				// The local row is removed only when the server confirms the delete. A refusal or
				// an exception from the server call leaves it in place.
				if (result)
					contactDal.DeleteContact(myuserid, userid);
				
			} catch (ClientProtocolException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
		}		
		return result;
	}

	/**
	 * 申请添加好友
	 * @param userIdenId 申请人
	 * @param applyContent 申请内容
	 * @return 申请结果，异常时为0
	 */
	public int doAddContact(String userIdenId,String applyContent){
		// Passes the server's result code through unchanged, or 0 when the call throws.
		int result=0;
		ContactHttpDal contacthttpdal=new ContactHttpDal();
		
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		String access_token=appContext.getParam("access_token").toString();
		String myuserid=appContext.getParam("identityId").toString();
		
		try {
			result=contacthttpdal.doAddContact(myuserid, access_token, userIdenId, applyContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 处理添加好友请求
	 * @param friendId 申请人
	 * @param flag 处理标志
	 * @return 0:操作失败 1：操作成功
	 */
	public int doProcContactRequest(String friendId,String flag){
		// Turns the server's boolean into 1 for success and 0 for refusal or exception.
		int result=0;
		ContactHttpDal contacthttpdal=new ContactHttpDal();
		
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		String access_token=appContext.getParam("access_token").toString();
		String myuserid=appContext.getParam("identityId").toString();
		
		try {
			if (contacthttpdal.doProcContactRequest(myuserid, access_token, friendId, flag))
			 result=1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询联系人
	 * @param keyword
	 * @return
	 */
	public ArrayList<ContactAdd> doSearchContacts(String keyword){
		// Stays empty for a blank keyword, a null server response, or when every entry fails to
		// map.
		ArrayList<ContactAdd> result=new ArrayList<ContactAdd>();
				
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		appContext.getParam("identityId").toString();
		String access_token=appContext.getParam("access_token").toString();
		
		// A keyword of only whitespace skips the network call.
		if (!keyword.trim().equals("")){
			ContactHttpDal contacthttpdal=new ContactHttpDal();
		    ArrayList<ContactFindDomain> contacts=contacthttpdal.getContactsSearch(access_token, keyword);
			if (contacts!=null){
				for (ContactFindDomain contactFindDomain : contacts) {
					// Each entry is mapped in its own try, so an entry whose getters throw is
					// dropped while the rest are kept.
					try{
						String userIdenId=contactFindDomain.getUserId().toString();
						String name=contactFindDomain.getName();		
						String headimg=contactFindDomain.getHeadImg();					
						// Search results are tagged "request", unlike the "response" tag in
						// doRequestContacts.
						String contacttype="request";   //认证类型：查找出来的都为待确认添加的好友
						String sign=contactFindDomain.getSign();
						String schoolName=contactFindDomain.getOrgName();
						String applyContent=contactFindDomain.getApplyContent();
						// The server's auth type is swapped between "0" and "1" and "2" is kept.
						// Any other value stays "1"; for example, server "1" becomes "0".
						String authtype="1";//需认证						
						if (contactFindDomain.getAuthType().equals("0"))
							authtype="1";
						else if (contactFindDomain.getAuthType().equals("1"))
							authtype="0";
						else if (contactFindDomain.getAuthType().equals("2"))
							authtype="2";		
						
						// Relation status "-1" gives "0". Otherwise the server's raw auth type,
						// not the remapped one, picks the value: "0"→"1", "1"→"4", "2"→"5",
						// anything else "0".
						String requesttype="0";//待确认
						if (contactFindDomain.getRelationStatus().equals("-1"))
							requesttype="0";
						else if (contactFindDomain.getAuthType().equals("0"))
							requesttype="1";
						else if (contactFindDomain.getAuthType().equals("1"))
							requesttype="4";
						else if (contactFindDomain.getAuthType().equals("2"))
							requesttype="5";
						
						ContactAdd contactadd=new ContactAdd(userIdenId, name, headimg, contacttype, sign, schoolName, applyContent, authtype, requesttype);
						result.add(contactadd);					
					}catch(Exception e){
						
					}					
				}	
				
			}						
		}		
		return result;
	}
	
	/**
	 * 查询待确认联系人
	 * @return
	 */
	public ArrayList<ContactAdd> doRequestContacts(){
		// Uses the same field mapping as doSearchContacts for incoming requests, with no keyword
		// and the "response" tag.
		ArrayList<ContactAdd> result=new ArrayList<ContactAdd>();
				
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		appContext.getParam("identityId").toString();
		String access_token=appContext.getParam("access_token").toString();
		
		ContactHttpDal contacthttpdal=new ContactHttpDal();
	    // Unlike the per-item mapping below, this call is not inside a try, so its exceptions
	    // reach the caller.
	    ArrayList<ContactFindDomain> contacts=contacthttpdal.getContactsRequest(access_token);
		if (contacts!=null){
			for (ContactFindDomain contactFindDomain : contacts) {
				try{
					String userIdenId=contactFindDomain.getUserId().toString();
					String name=contactFindDomain.getName();		
					String headimg=contactFindDomain.getHeadImg();					
					String contacttype="response";   //认证类型：查找出来的都为待确认添加的好友
					String sign=contactFindDomain.getSign();
					String schoolName=contactFindDomain.getOrgName();
					String applyContent=contactFindDomain.getApplyContent();
					String authtype="1";//需认证						
					if (contactFindDomain.getAuthType().equals("0"))
						authtype="1";
					else if (contactFindDomain.getAuthType().equals("1"))
						authtype="0";
					else if (contactFindDomain.getAuthType().equals("2"))
						authtype="2";		
					
					String requesttype="0";//待确认
					if (contactFindDomain.getRelationStatus().equals("-1"))
						requesttype="0";
					else if (contactFindDomain.getAuthType().equals("0"))
						requesttype="1";
					else if (contactFindDomain.getAuthType().equals("1"))
						requesttype="4";
					else if (contactFindDomain.getAuthType().equals("2"))
						requesttype="5";
					
					ContactAdd contactadd=new ContactAdd(userIdenId, name, headimg, contacttype, sign, schoolName, applyContent, authtype, requesttype);
					result.add(contactadd);					
				}catch(Exception e){
					
				}					
			}	
			
		}						
				
		return result;
	}
	
	/**
	 * 获取待确认请求数
	 * @return 请求数
	 */
	public int getRequestCount(){
		// -1 marks a failed call, which keeps it apart from a real count of zero.
		int result=-1;
		ContactHttpDal contacthttpdal=new ContactHttpDal();
		DcAndroidContext appContext=(DcAndroidContext)myactivity.getApplicationContext();
		String access_token=appContext.getParam("access_token").toString();
		
		try {
			result=contacthttpdal.getRequestCount(access_token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取通讯录数量
	 * @param myuserid
	 * @param relationshop
	 * @return
	 */
	public int getContactCount(String myuserid,String relationshop){
		// This and the listing methods below read only the local store and take the user id from
		// the caller, not from the application context.
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getCount(myuserid, relationshop);
	}
	
	/**
	 * 获取所有通讯录数量
	 * @param myuserid
	 * @return
	 */
	public int getContactCount(String myuserid){
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getCount(myuserid);
	}
	
	/**
	 * 根据关系获取联系人列表
	 * @param relationshop 关系
	 * @return
	 */
	public ArrayList<Contact> getContact(String myuserid,String relationshop){
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getContact(myuserid, relationshop);
	}

	/**
	 * 获取老师与家长children
	 * @param
	 * @return
	 */
	public ArrayList<Contact> getClassParentContact(String myuserid, String relationshop, String classcode){
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getClassParentContact(myuserid, relationshop, classcode);
	}
	
	/**
	 * 获取搜索结果
	 * @param myuserid
	 * @param name
	 * @return
	 */
	public ArrayList<Contact> getSearchContact(String myuserid,String name){
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getSearchContact(myuserid, name);		
	}
	
	/**
	 * 获取所有的联系人
	 * @return
	 */
	public ArrayList<Contact> getAllContact(String myuserid){
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getAllContact(myuserid);
	}
	
	public String getTop1ContactCreateTime(String myuserid){
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getTop1ContactCreateTime(myuserid);		
	}
	
	/** 获取用户信息
	 * @param userid
	 * @return
	 */
	public Contact getUserContact(String userid,String mycode){   
		ContactDal contactdal=new ContactDal(myactivity.getApplicationContext());
		return contactdal.getUserContact(userid, mycode);		
	}
	
}
