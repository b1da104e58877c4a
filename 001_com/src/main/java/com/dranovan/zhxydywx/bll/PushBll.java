/*
 * Keeps the local push-message store and the remote message-center server in step for the
 * signed-in user. The constructor reads the user id into uid, which every local query and server
 * request then uses. Most reads and writes go through PushDal, and after deletions the summary
 * rows shown in message lists are refreshed through MessagedbDal and Messagedb2Dal. Each server
 * call builds a new signed SecuritySignDomain from the client id, key and current timestamp, then
 * passes it to MsgClientService.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;
import android.util.Log;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxy.msgcenter.api.domain.SecuritySignDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.HistoryMsgFilterDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.HistoryMsgRspDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.PagedListWrapDomain;
import com.dranovan.zhxy.msgcenter.api.service.bean.MsgClientService;
import com.dranovan.zhxy.system.util.JsonObjectResult;
import com.dranovan.zhxy.system.util.SignatureUtil;
import com.dranovan.zhxydywx.dbdal.Messagedb2Dal;
import com.dranovan.zhxydywx.dbdal.MessagedbDal;
import com.dranovan.zhxydywx.dbdal.PushDal;
import com.dranovan.zhxydywx.domain.MessagePushDomain;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PushBll {
	private Context context;
	private PushDal pushdal;
	private long uid;

	/**
	 * Tag for every debug log written by this class.
	 */
	private static final String TAG = "PushTask";
	private String serverurl = "http://msgserver.example/zhxy-msgcenter";
	private String clientid = "YOUR_CLIENT_ID";
	private String clientkey = "YOUR_CLIENT_KEY";
	/**
	 * Sent only with the getMsgInfoWithLink request.
	 */
	private String clientType = "1";
	
	/**
	 * One MsgClientService shared by all server calls of this instance.
	 */
	private MsgClientService msgclient;

	public PushBll(Context context) {
		msgclient = new MsgClientService();
		this.context = context;
		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		// pushdal is created inside the same try as the id parse, so it is assigned only when
		// "identityId" is present and parses as a long. Otherwise uid falls back to 0.
		try {
			uid = Long.parseLong(dcAndroidContext.getParam("identityId")
					.toString());
			pushdal = new PushDal(context);
		} catch (Exception e) {
			uid = 0;
		}
	}

	/**
	 * 查询获取消息By Id
	 * 
	 * @param id
	 * @return
	 */
	public MessagePushDomain getUserMessagesByID(long id, long receiver,
			long sender, String createtime) {
		return pushdal.getUserMessagesByID(id, receiver, sender, createtime);
	}

	/**
	 * 查询获取消息By Addtime
	 * 
	 * @param addtime
	 * @return
	 */
	public MessagePushDomain getUserMessagesByaddtime(long id, long receiver,
			long sender, String addtime) {
		return pushdal.getUserMessagesByAddtime(id, receiver, sender, addtime);
	}

	/**
	 * 查询返回消息列表By BusinessType
	 * 
	 * @param businesstype
	 * @return
	 */
	public ArrayList<MessagePushDomain> getUserMessagesByBusinessType(
			String businesstype) {
		// The overloads of this name differ only by parameters; this one filters by business type
		// for the current uid.
		return pushdal.getUserMessagesByBusinessType(uid, businesstype);
	}

	/**
	 * 查询返回消息列表By msgshowType sender rowNum 判断列表
	 * 
	 * @param msgshowType
	 * @param sender
	 * @return
	 */
	public ArrayList<MessagePushDomain> getUserMessagesByBusinessType(
			String msgshowType, int sender, int rowNum, String createtime) {
		return pushdal.getUserMessagesByBusinessType(msgshowType, uid, sender,
				rowNum, createtime);
	}

	/**
	 * 设置消息失败状态bySender
	 * 
	 * @param sender
	 */
	public void updateMsgStatusFail(int sender) {
		pushdal.updateMsgStatusFail(uid, sender);
	}

	/**
	 * 查询返回消息列表By businesstype sender
	 * 
	 * @param businesstype
	 * @param sender
	 * @return
	 */
	public ArrayList<MessagePushDomain> getUMessagesByBusinessType(
			String businesstype, int sender, int rowNum, String createtime) {
		return pushdal.getUMessagesByBusinessType(businesstype, uid, sender,
				rowNum, createtime);
	}

	/**
	 * 查询返回消息列表By sender
	 * 
	 * @param sender
	 * @return
	 */
	public ArrayList<MessagePushDomain> getUserMessagesByBusinessType(
			long sender, String createtime) {
		return pushdal.getUserMessagesByBusinessType(uid, sender, createtime);
	}

	/**
	 * 读取未读消息 进行本地存储
	 * 
	 * @param historyMsgRspDomain 接收第一条新消息
	 */
	public int dealUnreadMsgTask(HistoryMsgRspDomain historyMsgRspDomain) {
		// Returns the count from PushDal.AddMsgs, or 0 when nothing was pulled. On a positive
		// count, the first pulled message's content, type, id, time and sender name are copied
		// into the caller's object, so the caller must pass a non-null one.
		int result = 0;
		long cursor = 0;

		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		Object maxidobj = dcAndroidContext.getParam("push_maxid");
		// The cursor comes from the highest local message id only when "push_maxid" is unset or an
		// empty string, and it is then cached in DcAndroidContext. Later calls parse the cached
		// value, and this method writes the key only in this branch.
		if (maxidobj == null || maxidobj.equals("") == true) {
			cursor = getPushCursor();
			dcAndroidContext.setParam("push_maxid", cursor);
		} else {
			cursor = Long.parseLong(maxidobj.toString());
		}

		// pullUnreadMsg returns an empty list rather than null on every failure, so the size check
		// alone decides whether anything is stored.
		ArrayList<HistoryMsgRspDomain> msgs = pullUnreadMsg(cursor);
		if (msgs != null && msgs.size() > 0) {
			result = pushdal.AddMsgs(cursor, msgs, uid);
		}

		if (result > 0) {
			// result can only exceed 0 after the non-empty branch above, so msgs has an element 0
			// here.
			historyMsgRspDomain.setContent(msgs.get(0).getContent());
			historyMsgRspDomain.setBusinessType(msgs.get(0).getBusinessType());
			historyMsgRspDomain.setId(msgs.get(0).getId());
			historyMsgRspDomain.setCreateTime(msgs.get(0).getCreateTime());
			historyMsgRspDomain.setSenderName(msgs.get(0).getSenderName());
		}

		return result;
	}

	/**
	 * 从本地获取MAXID
	 */
	private long getPushCursor() {
		// The highest locally stored message id for uid, used as the server pull cursor.
		return pushdal.getUserMaxMsgID(uid);
	}

	/**
	 * 设置消息已阅读状态byID
	 * 
	 * @param id
	 */
	public void setMsgReadedByID(long id) {
		pushdal.updateMsgReadedByID(uid, id);
		// The local read flag is set first and the server is told afterwards. A failed report is
		// only logged, so the local flag stays set either way.
		reportReadMsg(Long.toString(id));
	}

	/**
	 * 设置消息已阅读状态byBusinessType
	 * 
	 * @param businesstype
	 */
	public void setMsgReadedByBusinessType(String businesstype) {
		pushdal.updateMsgReadedByBusinessType(uid, businesstype);
		String msgIds = pushdal.getUserMessagesIDStrByBusinessType(uid,
				businesstype);
		// Only id strings longer than one character are reported. For example, "12,15" goes to the
		// server while an empty string does not.
		if (msgIds.length() > 1) {
			reportReadMsg(msgIds);
		}
	}

	/**
	 * 删除消息byID
	 * 
	 * @param id
	 */
	public void delMsgByID(long id, long receiver, long sender,
			String createtime) {
		// The message is looked up first by create time. If that finds nothing, the same time
		// string is tried as its add time, and the delete uses whichever time field found the row.
		MessagePushDomain msgdomain = getUserMessagesByID(id, receiver, sender,
				createtime);
		if (msgdomain == null) {
			msgdomain = getUserMessagesByaddtime(id, receiver, sender,
					createtime);
			if (msgdomain != null) {
				pushdal.delMsgByIDAddtime(id, msgdomain.getReceiver(),
						msgdomain.getSender(), msgdomain.getAddTime());
			}
		} else {
			pushdal.delMsgByID(id, msgdomain.getReceiver(),
					msgdomain.getSender(), msgdomain.getCreateTime());
		}

		// Everything below runs only when one of the lookups found the message; a missing message
		// deletes nothing and reports nothing.
		if (msgdomain != null) {
			String msg = "";
			String strCreateTime = "";
			MessagedbDal msgdal = new MessagedbDal(context);
			// After the delete, the newest remaining message between receiver and sender supplies
			// the preview text and time for the sender's summary row. If no message remains, both
			// are set to empty strings.
			MessagePushDomain _MessagePushDomain = pushdal
					.getTop1UserMessagesBySender(receiver, sender);
			if (_MessagePushDomain != null) {
				msg = _MessagePushDomain.getContentShow(_MessagePushDomain
						.getSendType(), _MessagePushDomain.getContent());
				strCreateTime = _MessagePushDomain.getCreateTime();
			}

			msgdal.updateMsgInfo(msgdomain.getSenderName(), msg, strCreateTime,
					uid);
			// When the business type differs from the sender name, two more rows are refreshed,
			// each from its newest remaining message: the business type's row in MessagedbDal and
			// the sender's row in Messagedb2Dal. Example: type "notice" from sender name "teacher"
			// refreshes three rows, while type and name both "notice" refreshes only the first.
			if (!msgdomain.getBusinessType().equals(
					msgdomain.getSenderName())) {
				strCreateTime = "";
				msg = "";
				_MessagePushDomain = pushdal
						.getTop1UserMessagesByBusinessType(msgdomain
								.getBusinessType(), uid);
				if (_MessagePushDomain != null) {
					msg = _MessagePushDomain.getContentShow(
							_MessagePushDomain.getSendType(),
							_MessagePushDomain.getContent());
					strCreateTime = _MessagePushDomain.getCreateTime();
				}

				msgdal.updateMsgInfo(msgdomain.getBusinessType(), msg,
						strCreateTime, uid);

				msg = "";
				strCreateTime = "";
				// 获取单附
				_MessagePushDomain = pushdal.getTop1UserMessagesByUserid(
						msgdomain.getBusinessType(), msgdomain.getSender(), uid);
				if (_MessagePushDomain != null) {
					msg = _MessagePushDomain.getContentShow(
							_MessagePushDomain.getSendType(),
							_MessagePushDomain.getContent());
					strCreateTime = _MessagePushDomain.getCreateTime();
				}

				Messagedb2Dal msg2dal = new Messagedb2Dal(context);
				msg2dal.updateMsgInfo(msgdomain.getSender(), msg, strCreateTime,
						uid);
			}

			// Ids of 0 or below are deleted locally but not reported to the server.
			if (id > 0) {
				reportDeleteMsg(Long.toString(id));
			}

			// 如果是发送语音，就删除本地语音文件
			if (msgdomain.getSendType().equals("3")
					|| msgdomain.getSendType().equals("5")) {
				try {
					String voicepath = msgdomain.getContent().split("\u534d")[0];
					File file = new File(voicepath);
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 删除消息BySender
	 * 
	 * @param sender
	 */
	public void delMsgBySender(long sender, String businesstype) {
		String msgIds = "";
		// The ids are collected before the rows are deleted, because afterwards they could no
		// longer be read; they are reported at the end.
		msgIds = pushdal.getUserMessagesIDStrByBusinessType(uid, sender,
				businesstype);
		pushdal.delMsgByBusinessTypeSender(businesstype, uid, sender);
		String msg = "";
		MessagePushDomain _MessagePushDomain = pushdal
				.getTop1UserMessagesByBusinessType(businesstype, uid);
		if (_MessagePushDomain != null) {
			msg = _MessagePushDomain.getContentShow(_MessagePushDomain
					.getSendType(), _MessagePushDomain.getContent());
		}

		MessagedbDal msgdal = new MessagedbDal(context);
		// The business type's summary row gets a new preview but an empty time string here, unlike
		// delMsgByID, which also passes the create time.
		msgdal.updateMsgInfo(businesstype, msg, "", uid);

		msg = "";
		// 获取单附
		_MessagePushDomain = pushdal.getTop1UserMessagesBySender(uid, sender);
		if (_MessagePushDomain != null) {
			msg = _MessagePushDomain.getContentShow(_MessagePushDomain
					.getSendType(), _MessagePushDomain.getContent());
			msgdal.updateMsgInfo(_MessagePushDomain.getSenderName(), msg, "", uid);
		}

		if (msgIds.length() > 1) {
			reportDeleteMsg(msgIds);
		}
	}

	/**
	 * 删除消息 byBusinessType
	 * 
	 * @param businesstype
	 * @param sender
	 */
	public void delMsgByBusinessType(String businesstype, long sender) {
		String msgIds = "";
		// Collecting the id string and deleting the rows happen in one PushDal call; the sender
		// parameter is not used.
		msgIds = pushdal.getUserMessagesIDStrByBusinessTypeAndDel(uid,
				businesstype);
		if (msgIds.length() > 1) {
			reportDeleteMsg(msgIds);
		}
	}

	/**
	 * Chat 删除消息 byBusinessType
	 * 
	 * @param businesstype
	 * @param sender
	 */
	public void delMsgChatByBusinessType(String businesstype, long sender) {
		// Only local rows are removed here; nothing is reported to the server.
		pushdal.delMsgChatByBusinessType(uid, sender, businesstype);
	}

	/**
	 * 获取message所有语音路径
	 * 
	 * @param sender
	 * @param businessType
	 * @return
	 */
	public ArrayList getMsgChatVoiceBySender(long sender, String businessType) {
		return pushdal.getMsgChatVoiceBySender(uid, sender, businessType);
	}

	/**
	 * 设置消息已阅读 COMMUNICATION PULL
	 */
	private boolean reportReadMsg(String msgIds) {
		// reportReadMsg and reportDeleteMsg work the same way: sign, call, and return true only
		// when the server code is "0". A null result or any exception is logged and yields false,
		// and every caller ignores the return value.
		boolean result = false;
		try {
			// The signature covers the client id, the key and this second-resolution timestamp, so
			// each request carries a new one.
			String timestamp = getCurrTimeStamp();
			String hashcode = SignatureUtil.generateSignature(clientid,
					clientkey, timestamp);

			SecuritySignDomain securitySign = new SecuritySignDomain(clientid,
					timestamp, hashcode);

			JsonObjectResult jsonObjResult = msgclient.readMsg(serverurl,
					securitySign, msgIds);
			if (jsonObjResult != null) {
				String code = jsonObjResult.getCode();
				String msg = jsonObjResult.getMsg();

				Log.d(TAG, "readMsg JsonObjectResult CODE:" + code + " MSG:"
						+ msg);

				if (code.equals("0")) {
					result = true;
				}
			} else {
				Log.d(TAG, "readMsg Return null JsonObjectResult.");
			}
		} catch (Exception e) {
			Log.d(TAG, "readMsg Exception:" + e.getMessage());
		}
		return result;
	}

	/**
	 * 同步删除消息到服务端
	 */
	private boolean reportDeleteMsg(String msgIds) {
		boolean result = false;
		try {
			String timestamp = getCurrTimeStamp();
			String hashcode = SignatureUtil.generateSignature(clientid,
					clientkey, timestamp);

			SecuritySignDomain securitySign = new SecuritySignDomain(clientid,
					timestamp, hashcode);

			JsonObjectResult jsonObjResult = msgclient.deleteMsg(serverurl,
					securitySign, msgIds);
			if (jsonObjResult != null) {
				String code = jsonObjResult.getCode();
				String msg = jsonObjResult.getMsg();

				Log.d(TAG, "deleteMsg JsonObjectResult CODE:" + code + " MSG:"
						+ msg);

				if (code.equals("0")) {
					result = true;
				}
			} else {
				Log.d(TAG, "deleteMsg Return null JsonObjectResult.");
			}
		} catch (Exception e) {
			Log.d(TAG, "deleteMsg Exception:" + e.getMessage());
		}
		return result;
	}

	/**
	 * 读取未推送的消息 COMMUNICATION PULL
	 */
	private ArrayList<HistoryMsgRspDomain> pullUnreadMsg(long cursor) {
		// Starts as an empty list, so an exception, a null result, a non-"0" code or an empty page
		// all return an empty list rather than null.
		ArrayList<HistoryMsgRspDomain> result = new ArrayList<HistoryMsgRspDomain>();
		try {
			String timestamp = getCurrTimeStamp();
			String hashcode = SignatureUtil.generateSignature(clientid,
					clientkey, timestamp);

			SecuritySignDomain securitySign = new SecuritySignDomain(clientid,
					timestamp, hashcode);

			HistoryMsgFilterDomain historyMsgFilter = new HistoryMsgFilterDomain();
			historyMsgFilter.setUid(uid);
			historyMsgFilter.setCursor(cursor);
			// At most 40 messages are requested per pull, starting from the given cursor.
			historyMsgFilter.setPageSize(40);

			Log.d(TAG, "readMsg starttime:"
					+ DcDateUtils.getCurrentTimeAsString());
			JsonObjectResult jsonObjResult = msgclient
					.pullComplexHistoryMsg(serverurl, securitySign,
							historyMsgFilter);
			Log.d(TAG, "readMsg endtime:"
					+ DcDateUtils.getCurrentTimeAsString());

			if (jsonObjResult != null) {
				String code = jsonObjResult.getCode();
				String msg = jsonObjResult.getMsg();
				Object obj = jsonObjResult.getResult();

				Log.d(TAG, "pullUnreadMsg JsonObjectResult CODE:" + code
						+ " MSG:" + msg);

				if (code.equals("0") && obj != null) {
					PagedListWrapDomain pagelistdomain = (PagedListWrapDomain) obj;
					if (pagelistdomain.getLists() != null
							&& pagelistdomain.getLists().size() > 0) {
						// The page's list is cast to ArrayList. Any other List type throws
						// ClassCastException, which the catch below turns into an empty result.
						result = (ArrayList<HistoryMsgRspDomain>) pagelistdomain
								.getLists();
					}
				}
			} else {
				Log.d(TAG, "pullUnreadMsg Return null JsonObjectResult.");
			}
		} catch (Exception e) {
			Log.d(TAG, "pullUnreadMsg Exception:" + e.getMessage());
		}

		return result;
	}

	private String getCurrTimeStamp() {
		// The pattern yields 14 digits with no separators, year down to second. The same string
		// goes into both the signature and the SecuritySignDomain.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");// 可以方便地修改日期格式
		Date d = new Date(System.currentTimeMillis());
		return dateFormat.format(d);
	}

	public void addFirstMsg(String msginfo, String businesstype) {
		PushDal pushDal = new PushDal(context);

		// Id 1 marks the welcome message: it is inserted only when no row with id 1 exists, so
		// repeated calls add it once.
		MessagePushDomain msgrsp = pushDal.getDataByID(1L);
		if (msgrsp == null) {
			ArrayList<HistoryMsgRspDomain> msgs = new ArrayList<HistoryMsgRspDomain>();
			HistoryMsgRspDomain msg = new HistoryMsgRspDomain();
			msg.setContent(msginfo);
			msg.setClientId("YOUR_CLIENT_ID");
			msg.setReceiver(uid);
			msg.setSender(0L);
			msg.setId(1L);
			msg.setSmsFlag("0");
			msg.setStatus("0");
			msg.setBusinessType(businesstype);
			// With the sender name equal to the business type, delMsgByID later refreshes only the
			// sender-name summary row for this message.
			msg.setSenderName(businesstype);
			msg.setVersion("version");
			msg.setCreateTime(DcDateUtils.getCurrentTimeAsString());

			msgs.add(msg);
			pushDal.AddMsgs(0L, msgs, uid);
		}
	}

	/**
	 * 通过sender获取最新一条消息,供点击小红点使用
	 */
	public MessagePushDomain getTop1UserMessagesBySender(long sender) {
		PushDal pushDal = new PushDal(context);
		return pushDal.getTop1UserMessagesBySender(sender, uid);
	}

	/**
	 * 通过friendid获取最新一条消息,供消息列表使用
	 */
	public MessagePushDomain getTop1UserMessagesByUserid(long userid) {
		PushDal pushDal = new PushDal(context);
		return pushDal.getTop1UserMessagesChatByUserid(userid, uid);
	}

	/**
	 * 通过BusinessType获取最新一条消息,供小红点使用
	 */
	public MessagePushDomain getTop1UserMessagesByBusinessType(
			String businesstype, Long id) {
		PushDal pushDal = new PushDal(context);
		return pushDal
				.getTop1UserMessagesByBusinessType(businesstype, uid, id);
	}

	/**
	 * 根据 id返回 消息链接地址
	 * 
	 * @param id
	 */
	public String getMsgLinkUrl(String id) {
		// Returns the message's link address, or an empty string when there is an exception, a
		// null result, a non-"0" code or a null payload.
		String result = "";
		try {
			String timestamp = getCurrTimeStamp();
			String hashcode = SignatureUtil.generateSignature(clientid,
					clientkey, timestamp);

			SecuritySignDomain securitySign = new SecuritySignDomain(clientid,
					timestamp, hashcode);

			HistoryMsgFilterDomain historyMsgFilter = new HistoryMsgFilterDomain();
			historyMsgFilter.setUid(uid);

			JsonObjectResult jsonObjResult = msgclient.getMsgInfoWithLink(
					serverurl, securitySign, id, clientType);
			if (jsonObjResult != null) {
				String code = jsonObjResult.getCode();
				Object obj = jsonObjResult.getResult();
				if (code.equals("0") && obj != null) {
					HistoryMsgRspDomain msgdomain = (HistoryMsgRspDomain) jsonObjResult
							.getResult();
					result = msgdomain.getLinkAddr();
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "getMsgLinkUrl Exception:" + e.getMessage());
		}
		return result;
	}
	
	/*
	 * 批量删除消息
	 */
	public void delMessagePushByList(ArrayList<HashMap<String, Object>> mlistDel) {
		long id;
		long receiver;
		long sender = 0;
		String createtime = "";
		String strMsg = "";
		String strCreatetime = "";
		String strBusinessType = "";
		String strId = "";
		PushDal pushDal = new PushDal(this.context);
		
		//执行消息删除
		for (int i = 0; i < mlistDel.size(); i++) {
			id=Long.parseLong(mlistDel.get(i).get("ItemID").toString());
			receiver=Long.parseLong(mlistDel.get(i).get("ItemReceiver").toString());
			sender=Long.parseLong(mlistDel.get(i).get("ItemSender").toString());
			createtime = mlistDel.get(i).get("ItemCreateTime").toString();
			strBusinessType = mlistDel.get(i).get("ItemBusinessType").toString();
			
			//执行删除
			pushDal.delMsgByID(id, receiver, sender, createtime);
			
			//以下是消息同步准备
			if (strId.equals("") == false)
				strId += ",";
			// Builds a comma-separated list: ids 7 then 9 give "7,9", with a comma added before
			// every id except the first.
			strId = strId + mlistDel.get(i).get("ItemID").toString();
		}
		
		//刷新全局消息库最新一条消息(用于全局消息首页刷新消息)
		//刷新消息中心最新一条消息(用于消息中心列表显示消息)
		//获取最新一条消息
		MessagedbDal msgdal = new MessagedbDal(this.context);
		// The summary refresh uses the business type and sender of the last item only. With an
		// empty list, it runs with an empty business type and sender 0.
		MessagePushDomain _MessagePushDomain =pushdal.getTop1UserMessagesByBusinessType(strBusinessType,uid);
		if(_MessagePushDomain!=null){
			strMsg=_MessagePushDomain.getContentShow(_MessagePushDomain.getSendType(),_MessagePushDomain.getContent());
			strCreatetime=_MessagePushDomain.getCreateTime();
		}
		msgdal.updateMsgInfo( strBusinessType, strMsg, strCreatetime, uid);
		
		//刷新最新一条消息(用于消息中心的聊天窗口)
		//获取单附
		strMsg="";
		strCreatetime="";
		_MessagePushDomain = pushdal.getTop1UserMessagesByUserid(strBusinessType, sender, uid);
		if (_MessagePushDomain != null) {
			strMsg = _MessagePushDomain.getContentShow(_MessagePushDomain.getSendType(), _MessagePushDomain
							.getContent());
			strCreatetime = _MessagePushDomain.getCreateTime();
		}

		Messagedb2Dal msg2dal = new Messagedb2Dal(this.context);
		msg2dal.updateMsgInfo(sender, strMsg, strCreatetime, uid);
		
		//同步删除到服务端
		this.reportDeleteMsg(strId);
 
	}
}
