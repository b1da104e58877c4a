/*
 * Handles liking and unliking a message. Each action first calls the server through
 * SSQ_Message_ZanHttpDal with the identityId and access_token held in the DcAndroidContext
 * application. Only when the server accepts does it mirror the change into the local like table
 * and adjust the parent message's like count and liked flag through SSQ_MessageBll. The read
 * methods either query the local like table directly or fetch the full like list from the server
 * and cache it locally before returning it. Both write methods catch every exception and report
 * failure as false.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbdal.SSQ_Message_ZandbDal;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;
import com.dranovan.zhxydywx.httpdal.SSQ_Message_ZanHttpDal;

import java.util.ArrayList;

public class SSQ_Message_ZanBll {
	/**
	 * Context used to reach the DcAndroidContext application for session values and to open the
	 * local data access objects.
	 */
	private Context myactivity;
	public SSQ_Message_ZanBll(Context _myactivity) {
		myactivity = _myactivity;
	}
	/**
	 * 点赞
	 * @param msgid
	 * @return
	 */
	public boolean dianzan(int msgid){
		// Stays false unless the server returns an id and every local update completes; any
		// exception before that, such as a non-numeric identityId in Long.parseLong, leaves it
		// false.
		boolean result = false;
		try {

			DcAndroidContext appcontext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = appcontext.getParam("identityId").toString();
			String access_token = appcontext.getParam("access_token")
					.toString();
			SSQ_Message_ZanHttpDal ssq_message_zanhttpdal =new SSQ_Message_ZanHttpDal();
			SSQ_Message_ZandbDal ssq_message_zandbdal =new SSQ_Message_ZandbDal(myactivity);
			// The server returns the new like record's id, with -1 meaning the like was not
			// accepted; the message id is sent as a string.
			int back =ssq_message_zanhttpdal.dianzan(userid,access_token,msgid+"");
			
			
			if(back!=-1)
			{
				SSQ_Message_ZanDomain ssq_zan =new SSQ_Message_ZanDomain();
				// The server-assigned id becomes the local row's id, so local and remote like
				// records share the same key.
				ssq_zan.setId(back);
				ssq_zan.setCreatetime(DcDateUtils.getCurrentTimeAsString1());
				ssq_zan.setSender(Long.parseLong(userid));
				ssq_zan.setSsqMsgId(msgid);
				ssq_zan.setSenderName(((DcAndroidContext) myactivity.getApplicationContext()).getParam("name").toString());
				ssq_zan.setAddTime(DcDateUtils.getCurrentTimeAsString1());
				ssq_zan.setCreatetime(DcDateUtils.getCurrentTimeAsString1());
				ssq_message_zandbdal.addzandate(ssq_zan);
				
				//更新主表赞的数量
				SSQ_MessageBll msgbll=new SSQ_MessageBll(myactivity);
				// The count is read back from the local message row and incremented, so a message
				// holding 4 likes is stored as 5; if this step throws, the like row written above
				// remains and the method still returns false.
				SSQ_MessageDomain msg=msgbll.GetOneInfoByDB(msgid);
				msgbll.updatezannum(msgid,msg.getZannum()+1);
				// Flag 1 marks the message as liked by the current user.
				msgbll.updateiszan(msgid,1);
				
				result = true;
			}
			
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
		return result;
	}
	/**
	 * 取消点赞
	 * @param msgid
	 * @return
	 */
	public boolean diszan(int msgid){
		boolean result = false;
		try {

			DcAndroidContext appcontext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = appcontext.getParam("identityId").toString();
			String access_token = appcontext.getParam("access_token")
					.toString();
			SSQ_Message_ZanHttpDal ssq_message_zanhttpdal =new SSQ_Message_ZanHttpDal();
			SSQ_Message_ZandbDal ssq_message_zandbdal =new SSQ_Message_ZandbDal(myactivity);
			// The unlike must succeed on the server before anything local changes; false leaves
			// local data untouched.
			boolean back =ssq_message_zanhttpdal.diszan(userid,access_token,msgid+"");
			if(back){
				// Removes the local like row matched by user id and message id.
				ssq_message_zandbdal.deletezan(userid,msgid+"");
				//更新主表赞的数量
				SSQ_MessageBll msgbll=new SSQ_MessageBll(myactivity);
				SSQ_MessageDomain msg=msgbll.GetOneInfoByDB(msgid);
				// Decrements the stored count, e.g. 5 becomes 4, then clears the liked flag to 0.
				msgbll.updatezannum(msgid,msg.getZannum()-1);
				msgbll.updateiszan(msgid,0);
				result = true;
			}
			
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
		return result;
	}
	/**
	 * 根据微消息ID获取点赞信息
	 * @param msgid
	 * @return
	 */
	public ArrayList<SSQ_Message_ZanDomain> GetZanById(int msgid){
		// Reads only the local like table; no network call is made.
		ArrayList<SSQ_Message_ZanDomain> zanlist =null;
		SSQ_Message_ZandbDal ssq_message_zandbdal =new SSQ_Message_ZandbDal(myactivity);
		zanlist = ssq_message_zandbdal.GetZanById(msgid);
		return zanlist;
	}
	
	/**
	 * 根据点赞id获取点赞实体
	 * @param zanid
	 * @return
	 */
	public SSQ_Message_ZanDomain GetOneZanById(int zanid){
		SSQ_Message_ZanDomain zan=null;
		SSQ_Message_ZandbDal ssq_message_zandbdal =new SSQ_Message_ZandbDal(myactivity);
		zan = ssq_message_zandbdal.GetOneZanById(zanid);
		return zan;
	}
	
	/**
	 * 根据微消息id获取所有点赞
	 * @param msgid
	 * @return
	 */
	public ArrayList<SSQ_Message_ZanDomain> getAllZanById(String msgid){
		// Session values are read outside any try block, so exceptions here propagate to the
		// caller.
		DcAndroidContext appcontext = (DcAndroidContext) myactivity.getApplicationContext();
		String userid = appcontext.getParam("identityId").toString();
		String access_token = appcontext.getParam("access_token").toString();
		
		ArrayList<SSQ_Message_ZanDomain> list =new ArrayList<SSQ_Message_ZanDomain>();
		SSQ_Message_ZanHttpDal ssq_message_zanhttp =new SSQ_Message_ZanHttpDal();
		// The empty list created above is replaced by the server result; if that is null, null is
		// returned and nothing is cached.
		list = ssq_message_zanhttp.getssq_message_zan(userid, access_token, msgid);
		if(list!=null){
			SSQ_Message_ZandbDal ssq_message_zandal =new SSQ_Message_ZandbDal(myactivity);
			// Caches the fetched likes locally so GetZanById and GetOneZanById can later read
			// them.
			ssq_message_zandal.addzandate(list);
		}
		return list;
	}
}
