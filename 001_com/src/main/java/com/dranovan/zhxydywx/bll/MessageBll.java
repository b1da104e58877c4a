/*
 * Business layer for the signed-in user's chat messages. It reads the user id and access token
 * from the application context once. It then hands each read, write and delete to data-access or
 * business objects created fresh in every call, and most of those calls are scoped by that id. An
 * incoming or outgoing message is stored three times, in this order: a per-conversation summary
 * row through MessagedbDal, a detail row through Messagedb2Dal, and a chat record through PushDal.
 * The delete and mark-read methods work across the same tables. Sender names and avatars are
 * resolved by falling back across push records, contacts, group chat records and a personal-info
 * lookup, and deleting a conversation also removes the voice files whose paths the chat records
 * hold.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.dbdal.AppType1dbDal;
import com.dranovan.zhxydywx.dbdal.AppType2dbDal;
import com.dranovan.zhxydywx.dbdal.Message_GroupDal;
import com.dranovan.zhxydywx.dbdal.Messagedb2Dal;
import com.dranovan.zhxydywx.dbdal.MessagedbDal;
import com.dranovan.zhxydywx.dbdal.PushDal;
import com.dranovan.zhxydywx.domain.ImagesDomain;
import com.dranovan.zhxydywx.domain.Message2Domain;
import com.dranovan.zhxydywx.domain.MessageDomain;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_GroupDomain;
import com.dranovan.zhxydywx.domain.PersonalInfoDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageBll {

	/**
	 * Context handed to every DAL and BLL object this class creates; its application context also
	 * supplies the user id and token.
	 */
	private Context myactivity = null;
	/**
	 * Signed-in user's id, passed to most DAL calls so they act on that user's rows.
	 */
	private long uid = 0;
	/**
	 * Access token, passed on only to the batch import and the personal-info lookup in
	 * getSenderInfo.
	 */
	private String access_token = "";
	

	public MessageBll(Context _myactivity) {

		myactivity = _myactivity;
		// The application context must be a DcAndroidContext holding both params. Otherwise the
		// cast fails, toString() hits null, or parseLong throws on a non-numeric id, and
		// construction fails.
		DcAndroidContext appContext = (DcAndroidContext) _myactivity
				.getApplicationContext();
		uid = Long.parseLong(appContext.getParam("identityId").toString());
		access_token = appContext.getParam("access_token").toString();

	}
	
	
	/**
	 * 获取聊天数据
	 * @return
	 */
	public ArrayList<MessageDomain> getAllMessage(){		
	
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		return msgdal.getAllData(uid);
		
	}
	
	
	/**
	 * 设置头像
	 * @param listdomain
	 * @return
	 */
	public ArrayList<MessageDomain> setIcon(ArrayList<MessageDomain> listdomain){
		
		// A null list is returned as is; otherwise entries are filled in place and the same list
		// object comes back.
		if(listdomain!=null){
			
			// Second instance on the same context, used only to read the latest detail row for
			// each entry.
			MessageBll msgbll = new MessageBll(myactivity);
			ImagesBll imgbll = new ImagesBll(myactivity);
			PushBll pushBll = new PushBll(myactivity);
			ContactBll contactbll = new ContactBll(myactivity);
			
			MessagePushDomain msgDomain;
			for(MessageDomain msgdomain : listdomain){
				// Only entries whose name makes getIcon return 0 are processed; all others are
				// left untouched.
				if(new MessageDomain().getIcon(msgdomain.getName())==0){								
					
					String strpath = "";
					boolean ishave = false;
					
					// With no image path on the entry, the latest detail row gives the sender, and
					// that sender's top push record gives a head URL looked up in the image cache.
					// The contact table is tried only when that record yields no URL at all, so a
					// URL without a cached image ends the search.
					if(msgdomain.getImgPath()==null||msgdomain.getImgPath().equals("")){
						
						Message2Domain message2domain = msgbll.getMessage2FisrtData(msgdomain.getName());
						if(message2domain!=null){
								// The detail row's sender is parsed as a long, so a non-numeric
								// sender throws here.
								msgDomain = pushBll.getTop1UserMessagesByUserid(Long.parseLong(message2domain.getSender().toString()));
							if (msgDomain!=null&&msgDomain.getHeadUrl() != null &&!msgDomain.getHeadUrl().equals("")) {
								strpath = msgDomain.getHeadUrl();
								// 数据库头像
								ImagesDomain imgDomain = imgbll.getImageByDB(msgDomain.getHeadUrl());
								if (imgDomain != null) {
									ishave = true;
									msgDomain.setHeadUrl(imgDomain.getImgPath());
									msgdomain.setIcondata(imgDomain.getImgdata());
								}
							}
							
							if(strpath.equals("")){
							// 联系人表中查到头像
							
								Contact contact = contactbll.getContact(String.valueOf(message2domain.getSender()));
								if(contact!=null&&contact.getHeadUrl()!=null&&!contact.getHeadUrl().equals("")){
									strpath = contact.getHeadUrl();
									// A contact counts only when its head bytes are present; a URL
									// alone sets strpath but leaves ishave false.
									if(contact.getHead()!=null){
										ishave = true;
										if(msgDomain!=null){
											msgDomain.setHeadUrl(contact.getHeadUrl());
										}
										msgdomain.setIcondata(contact.getHead());
									}
							   }
								
							}
						}
					}
					
					// Fallback to the entry's own image path in the image cache. It can only match
					// when imgPath is set, which is exactly the case the lookups above skip.
					if (!ishave) {
						if (msgdomain.getImgPath() != null && !msgdomain.getImgPath().equals("")) {
							ImagesDomain imgdomain = imgbll.getImageByDB(msgdomain.getImgPath());
							if (imgdomain != null) {
								msgdomain.setIcondata(imgdomain.getImgdata());
							}
						}
					}
				}
			}
			
			return listdomain;
				
		}
		
		return listdomain;
	}
	
	/**
	 * 通过ID删除DATA数据
	 * @param type
	 * @param name
	 * @param sender
	 * @param groupid
	 */
	public void delMessageDataByID(String type,String name,long sender,String groupid){		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		PushBll pushbll = new PushBll(myactivity);
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		// With sender 0 and a type other than "1" there is no single peer. The summary row, the
		// detail rows stored under the user's own id and the push records of that business type
		// are removed, and no voice files are looked for.
		if(sender==0&&type.equals("1")==false){
			 msgdal.delDataByID(name, uid, sender);		 
			 msg2dal.delDataByID(name, uid, uid);
			 pushbll.delMsgByBusinessType(name, uid);
			 
		}else{			
			
			ArrayList<String> voicelist = new ArrayList<String>();
			// Type "1" is the group case. Voice paths are read from the group table before its
			// rows are deleted, because afterwards the query would return nothing.
			if(type.equals("1")){
				msgdal.delDataByGroupID(type, uid,groupid);						
				Message_GroupDal messagegroupdal = new Message_GroupDal(myactivity);				
				voicelist = messagegroupdal.getMsgChatVoiceByGroupid(uid, groupid);
				messagegroupdal.delMsgByID(uid,groupid);
			}else{
				// One-to-one case: summary and detail rows for this sender go first, then voice
				// paths are collected before the chat records are deleted.
				msgdal.delDataByID(name, uid, sender);
				msg2dal.delDataByID(name, uid, sender);
			   voicelist = pushbll.getMsgChatVoiceBySender(sender, name);
			   pushbll.delMsgChatByBusinessType(name, sender);
			}
				
			// 删除语音文件，路径在"卍"之前
			for(int i=0;i<voicelist.size();i++){
				try {
					// Each entry holds the file path before the "卍" marker, and an entry without
					// the marker is taken whole. Exceptions are swallowed so that one bad entry
					// does not stop the remaining deletions.
					String voicepath = voicelist.get(i).toString().split("卍")[0];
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
	 * Same steps as the group branch of delMessageDataByID, including reading voice paths before
	 * the group rows are deleted.
	 */
	public void delGroupMessage(String type,String groupid){
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		 msgdal.delDataByGroupID(type, uid,groupid);			
			
			ArrayList<String> voicelist = new ArrayList<String>();
			Message_GroupDal messagegroupdal = new Message_GroupDal(myactivity);				
			voicelist = messagegroupdal.getMsgChatVoiceByGroupid(uid, groupid);
			messagegroupdal.delMsgByID(uid,groupid);
			
			for(int i=0;i<voicelist.size();i++){
				try {
					// Path before "卍", as in delMessageDataByID; per-file failures are ignored.
					String voicepath = voicelist.get(i).toString().split("卍")[0];
					File file = new File(voicepath);
					if (file.exists()) {
						file.delete();
					}
					
				} catch (Exception e) {
				}
			}
		
		
	}
	
	
	
	
	/**
	 * 设置消息已经读取
	 * @param type
	 */
	public void setMsgReadedByBusinessType(String type){
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		// Fetches this user's summary row for the type to check its unread count first.
		MessageDomain messageDomain = msgdal.getDataByType(type, uid);
		
			// Writes only when the row exists and its count is positive. The count is then reset
			// to 0 and the push records of that type are marked read through PushBll, so a
			// conversation already at 0 causes no writes.
			if(messageDomain!=null&&messageDomain.getMsgcount()>0){
                msgdal.updateMsgCount(type, 0, uid);	  
                PushBll pushbll = new PushBll(myactivity);
				pushbll.setMsgReadedByBusinessType(type);
			}
		
	}
	
	
	public void setMsgReadedByGroupid(String type,String groupid){
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
	
						// Resets the group row's count unconditionally; push records are not
						// touched.
						msgdal.updateMsgCountGroup(type, 0,groupid, uid);	  
						
						
		
	}
	
	/**
	 * 设置消息已经读取
	 * @param type
	 * @param sender
	 */
	public void setMsgReadedByBusinessType(String type,long sender){
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		
			                // Resets only this sender's summary count. Unlike the one-argument
			                // overload, it neither checks the current count nor updates push
			                // records.
			                msgdal.updateMsgCountBySender(type, 0,sender, uid);	  
		
	}
	
	
	
	
	public void delalldata(){		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		// Neither delete is given the user id.
		msgdal.delAllData();
		
		PushDal pushDal = new PushDal(myactivity);
		pushDal.delAllData();
	}
	
	
	/**
	 * 获取未读消息
	 * @return
	 */
	public int getWeiduData(){
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		// Unread total as computed by MessagedbDal for this user.
		return msgdal.getWeiduData(uid);
	}
	
	/**
	 * 获取聊天消息明细
	 * @param businesstype
	 * @return
	 */
	public ArrayList<Message2Domain> getMessage2Data(String businesstype,int rowNum,String createtime){
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		// rowNum and createtime go to the DAL unchanged and page the detail rows.
		return msg2dal.getData(uid,businesstype,rowNum,createtime);
	}
	
	
	/**
	 * 获取最后一条聊天记录
	 * @param businesstype
	 * @return
	 */
	public Message2Domain getMessage2FisrtData(String businesstype){
		
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		// Passes 2 as rowNum and an empty createtime. The row is returned only when the list holds
		// exactly one entry, so an empty list or two rows both yield null.
		ArrayList<Message2Domain> messagelist = msg2dal.getData(uid,businesstype,2,"");
		if(messagelist!=null&&messagelist.size()==1){
			return messagelist.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * 通过发送者删除聊天记录
	 * @param type
	 * @param sender
	 */
	public void delMessage2DataBySender(String type,long sender){
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		// Detail rows for this sender and type are removed first, then the push records through
		// PushBll.
		msg2dal.delDataBySender(type, sender, uid);
		
		PushBll pushbll = new PushBll(myactivity);
		pushbll.delMsgBySender(sender, type);
		
	}
	
	/**
	 * 通过ID删除消息通知
	 * @param id
	 * @param receiver
	 * @param sender
	 * @param createtime
	 */
	public void delMessagePushByID(long id,long receiver,long sender,String createtime){
		PushBll pushbll = new PushBll(myactivity);
		pushbll.delMsgByID(id,receiver,sender, createtime);
		
	}
	
	/**
	 * 添加发送的消息
	 */
	public void addSendMsg(String createtime,String sendtype,String msginfo,String filepath,byte[] senddata,String sendname,String businesstype,long sender,String senderHeadUrl,String status ,String chatid,String msglinkurl){	
		
		// Display text for the summary and detail rows, derived from the send type and raw
		// content.
		String msg = new MessagePushDomain().getContentShow(sendtype, msginfo);		

		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		// Id "0" and count 0: an outgoing message adds nothing to the unread count.
		messagedomain.setId("0");
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(0);
		messagedomain.setType(businesstype);
		messagedomain.setName(sendname);	    
	    messagedomain.setImgPath(senderHeadUrl);	    
	    messagedomain.setIcontype("1");	    
		messagedomain.setCreatetime(createtime);
		messagedomain.setSender(sender);
		
		msgdal.addData(messagedomain, uid);
		
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);

		Message2Domain message2domain = new Message2Domain();
		message2domain.setId("0");
		message2domain.setMsg(msg);
		message2domain.setMsgcount(0);
		message2domain.setType(businesstype);
		message2domain.setName(sendname);
		message2domain.setImgPath(senderHeadUrl);
		message2domain.setIcontype("1");
		// Message2Domain takes an int sender, so a sender outside the int range makes parseInt
		// throw after the summary row is already stored.
		message2domain.setSender(Integer.parseInt(String.valueOf(sender)));
		message2domain.setCreatetime(createtime);		
		
		msg2dal.addData(message2domain, uid);
				
		PushDal pushDal = new PushDal(myactivity);			
		// Payload for the chat record: types "6", "5" and "3" pass filepath, type "2" passes the
		// display text msg, and any other type passes the raw msginfo. Example: sendtype "5"
		// stores filepath, sendtype "2" stores msg.
		pushDal.sendMsg(createtime, sendtype, (sendtype.equals("6")?filepath:(sendtype.equals("5")?filepath:(sendtype.equals("3")?filepath:(sendtype.equals("2")?msg:msginfo)))), senddata, sendname, businesstype, sender, uid ,status,chatid,msglinkurl);
		
		
	}
	
	/**
	 * 接受其他客户端发送的消息
	 */
	public void addFormMsg(String id,String createtime,String businesstype,String sendername,String senderHeadurl,String sendtype,String msginfo,byte[] senddata,long sender, int msgcount, String chatid, String msgurl, String attrparams, String details) {
		
		PushDal pushDal = new PushDal(myactivity);
		
		// Same three writes as addSendMsg, but with the incoming id and unread count, and the chat
		// record always gets the raw msginfo.
		String msg = new MessagePushDomain().getContentShow(sendtype, msginfo);
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		messagedomain.setId(id);
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(msgcount);
		messagedomain.setType(businesstype);
		messagedomain.setName(sendername);	    
	    messagedomain.setImgPath(senderHeadurl);	   
	    messagedomain.setIcontype("1");	    
		messagedomain.setCreatetime(createtime);
		messagedomain.setSender(sender);
		
		msgdal.addData(messagedomain, uid);
		
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		
		Message2Domain message2domain = new Message2Domain();
		message2domain.setId(id);
		message2domain.setMsg(msg);
		message2domain.setMsgcount(msgcount);
		message2domain.setType(businesstype);
		message2domain.setName(sendername);
		message2domain.setImgPath(senderHeadurl);
		message2domain.setIcontype("1");
		// Int conversion as in addSendMsg; a sender beyond int range throws after the summary row
		// is written.
		message2domain.setSender(Integer.parseInt(String.valueOf(sender)));
		message2domain.setCreatetime(createtime);
		
		msg2dal.addData(message2domain, uid);
		
		pushDal.addFormMsg(id, createtime, sendtype, msginfo, senddata, businesstype,sendername,senderHeadurl, sender, uid,chatid,msgurl,attrparams,details);
	}

	/**
	 * 把服务器返回的信息封装到消息表中
	 * @param messagePacketDomain
	 */	
	public  void addFormMsg(MessagePacketDomain messagePacketDomain){
		
		PushDal pushDal = new PushDal(myactivity);
		
		String msg = new MessagePushDomain().getContentShow(messagePacketDomain.getSendtype(), messagePacketDomain.getMsginfo());
		String sender = String.valueOf(messagePacketDomain.getSender());
		String receiver = String.valueOf(uid);
		// When the packet's sender is this user, the conversation is keyed by the other party and
		// both sender and receiver become touser. Example: uid 100, sender 100, touser 200 gives
		// "200" and "200". With sender 300, sender stays "300" and receiver is "100".
		if(sender.equals(String.valueOf(uid))){
			sender = String.valueOf(messagePacketDomain.getTouser());
			receiver = String.valueOf(messagePacketDomain.getTouser());
		}
		
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		messagedomain.setId(messagePacketDomain.getId());
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(messagePacketDomain.getMsgcount());
		messagedomain.setType(messagePacketDomain.getBusinesstype());
		messagedomain.setName(messagePacketDomain.getSendername());	    
	    messagedomain.setImgPath(messagePacketDomain.getSenderHeadurl());	   
	    messagedomain.setIcontype("1");	    
		messagedomain.setCreatetime(messagePacketDomain.getCreatetime());
		messagedomain.setSender(Long.parseLong(sender));
		
		msgdal.addData(messagedomain, uid);
		
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		
		Message2Domain message2domain = new Message2Domain();
		message2domain.setId(messagePacketDomain.getId());
		message2domain.setMsg(msg);
		message2domain.setMsgcount(messagePacketDomain.getMsgcount());
		message2domain.setType(messagePacketDomain.getBusinesstype());
		message2domain.setName(messagePacketDomain.getSendername());
		message2domain.setImgPath(messagePacketDomain.getSenderHeadurl());
		message2domain.setIcontype("1");
		message2domain.setSender(Integer.parseInt(String.valueOf(sender)));
		message2domain.setCreatetime(messagePacketDomain.getCreatetime());
		
		msg2dal.addData(message2domain, uid);
		
		
		// The chat record still receives the packet's original sender, together with the receiver
		// chosen above.
		pushDal.addFormMsg(messagePacketDomain.getId(), messagePacketDomain.getCreatetime(), messagePacketDomain.getSendtype(), messagePacketDomain.getMsginfo(), messagePacketDomain.getSenddata(), 
				messagePacketDomain.getBusinesstype(),messagePacketDomain.getSendername(),messagePacketDomain.getSenderHeadurl(), messagePacketDomain.getSender(), Long.parseLong(receiver),messagePacketDomain.getChatid(),messagePacketDomain.getMsgurl(),messagePacketDomain.getAttrparams(),messagePacketDomain.getDetails());
	}
	
	/**
	 * 获取发送者信息
	 * @param messagePacketDomain
	 */
	public void getSenderInfo(MessagePacketDomain messagePacketDomain){
		
		PushBll pushBll = new PushBll(myactivity);
		
		String sender = String.valueOf(messagePacketDomain.getSender());
		// Resolves the other party, using the same own-message swap as
		// addFormMsg(MessagePacketDomain).
		if(sender.equals(String.valueOf(uid))){
			sender = String.valueOf(messagePacketDomain.getTouser());
		}
		// Defaults are the id string as name and an empty avatar; they are kept if every lookup
		// fails.
		String sendername = sender;
		String senderHeadurl = "";
		// Fallback order: latest push record, this user's contact, latest group chat record, then
		// personal info fetched with the access token. Each step runs only when the one before
		// returned null.
		MessagePushDomain msgDomain = pushBll.getTop1UserMessagesByUserid(Long.parseLong(sender));
		if(msgDomain!=null){
			sendername = msgDomain.getSenderName();
			senderHeadurl = msgDomain.getHeadUrl();
		}else{
			ContactBll contbll = new ContactBll(myactivity);
			Contact contact = contbll.getUserContact(sender,String.valueOf(uid));		
			if(contact!=null){
				sendername = contact.getName();
				senderHeadurl = contact.getHeadUrl();
			}else{
				Message_GroupBll groupmsgbll = new Message_GroupBll(myactivity);
				Message_GroupDomain gdomain = groupmsgbll.getTop1UserMessagesChatByUserid(Long.parseLong(sender));
				if (gdomain != null) {
					sendername = gdomain.getSendername();
					// A null group head URL keeps the empty default instead of overwriting it.
					if(gdomain.getHeadurl()!=null){
						senderHeadurl = gdomain.getHeadurl();
					}												
				} else {
					PersonalInfoDomain personal = contbll.getPersonalInfo(sender,access_token);
					if(personal!=null){
						sendername = personal.getName();
						senderHeadurl = personal.getImgPath();
					}
				}
			}
		}
		
		// Results are written into the packet, whose sendername and headurl
		// addFormMsg(MessagePacketDomain) then stores.
		messagePacketDomain.setSendername(sendername);		
		messagePacketDomain.setSenderHeadurl(senderHeadurl);
	}
	
	/**
	 * 处理头条号信息
	 * @param messagePacketDomain
	 */
	public void addHeadlineMsg(MessagePacketDomain messagePacketDomain) {
		
		PushDal pushDal = new PushDal(myactivity);
		
		String msg = new MessagePushDomain().getContentShow(messagePacketDomain.getSendtype(), messagePacketDomain.getMsginfo());
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		// The headline summary row is keyed by chatid, named by business type and stored with
		// sender 0. This matches the sender==0 branch of delMessageDataByID; the detail row below
		// keeps the real sender name and id.
		messagedomain.setId(messagePacketDomain.getChatid());
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(messagePacketDomain.getMsgcount());
		messagedomain.setType(messagePacketDomain.getBusinesstype());
		messagedomain.setName(messagePacketDomain.getBusinesstype());	    
	    messagedomain.setImgPath(messagePacketDomain.getSenderHeadurl());	   
	    messagedomain.setIcontype("1");	    
		messagedomain.setCreatetime(messagePacketDomain.getCreatetime());
		messagedomain.setSender(0);
		
		msgdal.addData(messagedomain, uid);
		
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		
		Message2Domain message2domain = new Message2Domain();
		message2domain.setId(messagePacketDomain.getChatid());
		message2domain.setMsg(msg);
		message2domain.setMsgcount(messagePacketDomain.getMsgcount());
		message2domain.setType(messagePacketDomain.getBusinesstype());
		message2domain.setName(messagePacketDomain.getSendername());
		message2domain.setImgPath(messagePacketDomain.getSenderHeadurl());
		message2domain.setIcontype("1");
		message2domain.setSender(Integer.parseInt(String.valueOf(messagePacketDomain.getSender())));
		message2domain.setCreatetime(messagePacketDomain.getCreatetime());
		
		msg2dal.addData(message2domain, uid);
		
		// chatid is passed both as the record id and as the chat id.
		pushDal.addFormMsg(messagePacketDomain.getChatid(),messagePacketDomain.getCreatetime(),messagePacketDomain.getSendtype(), messagePacketDomain.getMsginfo(), messagePacketDomain.getSenddata(), messagePacketDomain.getBusinesstype(),
				messagePacketDomain.getSendername(),messagePacketDomain.getSenderHeadurl(), messagePacketDomain.getSender(), uid,messagePacketDomain.getChatid(),messagePacketDomain.getMsgurl(),messagePacketDomain.getAttrparams(),messagePacketDomain.getDetails());
		
	}
	
	/**
	 * 处理头条号信息
	 */
	public void addHeadlineMsg(String id,String createtime,String businesstype,String sendername,String senderHeadurl,String sendtype,String msginfo,byte[] senddata,long sender, int msgcount, String chatid, String msgurl, String attrparams, String details) {

		PushDal pushDal = new PushDal(myactivity);
		
		String msg = new MessagePushDomain().getContentShow(sendtype, msginfo);
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		// Unlike the packet overload, both rows use id here, and chatid reaches only the chat
		// record.
		messagedomain.setId(id);
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(msgcount);
		messagedomain.setType(businesstype);
		messagedomain.setName(businesstype);	    
	    messagedomain.setImgPath(senderHeadurl);	   
	    messagedomain.setIcontype("1");	    
		messagedomain.setCreatetime(createtime);
		// Sender 0 on the summary row, as in the packet overload.
		messagedomain.setSender(0);
		
		msgdal.addData(messagedomain, uid);
		
		Messagedb2Dal msg2dal = new Messagedb2Dal(myactivity);
		
		Message2Domain message2domain = new Message2Domain();
		message2domain.setId(id);
		message2domain.setMsg(msg);
		message2domain.setMsgcount(msgcount);
		message2domain.setType(businesstype);
		message2domain.setName(sendername);
		message2domain.setImgPath(senderHeadurl);
		message2domain.setIcontype("1");
		message2domain.setSender(Integer.parseInt(String.valueOf(sender)));
		message2domain.setCreatetime(createtime);
		
		msg2dal.addData(message2domain, uid);
		
		pushDal.addFormMsg(id, createtime, sendtype, msginfo, senddata, businesstype,sendername,senderHeadurl, sender, uid,chatid,msgurl,attrparams,details);
	}
	
	/**
	 * 接受其他客户端发送的消息
	 * @param msgs
	 */
	public void AddFormMsgs(ArrayList<MessagePushDomain> msgs) {
		PushDal pushDal = new PushDal(myactivity);
		// The batch import is left entirely to PushDal, with the user id and access token.
		pushDal.AddFormMsgs(msgs, uid, access_token);
	}
	
	/**
	 * 更新消息已阅读状态
	 * @param sender
	 * @param status
	 * @param chatid
	 */
	public void updateMsgReadedByChatid(long sender,String status,String chatid){
		PushDal pushDal = new PushDal(myactivity);
		// Updates the status of one chat record identified by user, sender and chatid.
		pushDal.updateMsgReadedByChatid(uid, sender, status, chatid);
	}
	
	/**
	 * 获取发送状态
	 * @param sender
	 * @param chatid
	 * @return
	 */
	public String getStatusByChatID(long sender,String chatid){
		PushDal pushDal = new PushDal(myactivity);
		return pushDal.getStatusByChatID(uid, sender, chatid);		
	}
	
	public String getCreatetimeByChatID(long sender,String chatid){
		PushDal pushDal = new PushDal(myactivity);
		return pushDal.getCreatetimeByChatID(uid, sender, chatid);		
	}
	
	/**
	 * 服务器返回的chatID是否有记录
	 * @param sender
	 * @param chatid
	 * @return
	 */
	public synchronized boolean isHaveChatID(long sender,String chatid){
		PushDal pushDal = new PushDal(myactivity);
		return pushDal.isHaveChatID(uid, sender, chatid); 
	}
	
	/**
	 * 获取订阅对象
	 * @param id
	 * @param receiver
	 * @param sender
	 * @param createtime
	 * @return
	 */
	public MessagePushDomain getUserMessagesByID(long id,long receiver,long sender,String createtime){		
		PushDal pushDal = new PushDal(myactivity);
		return pushDal.getUserMessagesByID(id, receiver,sender, createtime);
	}
	
	
	/**
	 * 添加用户最大消息编号
	 * @param maxid
	 */
	public void insertUserMaxMsgID(long maxid){
		PushDal pushDal = new PushDal(myactivity);
		// Stored against this user's id.
		pushDal.insertUserMaxMsgID(uid, maxid);
	}
	
	
	
	/**
	 * 存在用户ID为0的数据时，更新各表的用户ID
	 */
	public void updateMessageUserID(){
		
		AppType1dbDal apptype1Dal = new AppType1dbDal(myactivity);
		// The migration runs only when AppType1 has rows with user id 0. If it has none, the other
		// tables are not updated whatever they hold.
		if(apptype1Dal.getCountByUserID0()>0){
			apptype1Dal.updateUserID();
			AppType2dbDal apptype2Dal = new AppType2dbDal(myactivity);
			apptype2Dal.updateUserID();
			PushDal pushDal = new PushDal(myactivity);
			pushDal.updateUserID();
			// PushDal is updated twice: its message rows and its max-id rows.
			pushDal.updateMsgMaxUserID();
			Messagedb2Dal msg2Dal = new Messagedb2Dal(myactivity);
			msg2Dal.updateUserID();
			MessagedbDal msgDal = new MessagedbDal(myactivity);
			msgDal.updateUserID();
			Message_GroupDal msggroupDal = new Message_GroupDal(myactivity);
			msggroupDal.updateUserID();
		}
		
	}
	
	/**
	 * 获取外链地址
	 * @param id
	 * @return
	 */
	public String getMsgLinkUrl(String id){
		PushDal pushDal = new PushDal(myactivity);
		// Looked up by id alone, with no user id.
		return pushDal.getMsgLinkUrl(id);
	}
	
	/**
	 * 批量删除消息通知
	 * @param mlistDel
	 */
	public void delMessagePushByList(ArrayList<HashMap<String, Object>> mlistDel){
		PushBll pushbll = new PushBll(myactivity);
		// Each map in the list is interpreted by PushBll; this method only forwards it.
		pushbll.delMessagePushByList(mlistDel);
		
	}
	
	
	/**
	 * 更新发送者名字
	 * @param senderid
	 * @param sendername
	 */
	public void updateSenderName(String senderid,String sendername){
		
		MessagedbDal msgdal = new MessagedbDal(myactivity);		
		// Summary rows and chat records are renamed; detail rows keep the old name.
		msgdal.updateSenderName(senderid, sendername);
		
		PushDal pushDal = new PushDal(myactivity);
		pushDal.updateMsgChatSenderName(senderid, sendername);
	}
}
