/*
 * Coordinates group chat storage across two tables: Message_GroupDal holds the individual chat
 * messages and MessagedbDal holds a per-conversation summary row. The constructor resolves the
 * current user id once, and almost every query and update is scoped by it. Incoming and outgoing
 * messages go through addGroupMsg or addSendMsg, which first write the summary through
 * addGroupData and then insert the detail row. Deleting by add time works the other way round: it
 * removes the detail row, then rewrites the summary from the newest message left.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbdal.Message_GroupDal;
import com.dranovan.zhxydywx.dbdal.MessagedbDal;
import com.dranovan.zhxydywx.domain.MessageDomain;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_GroupDomain;

import java.util.ArrayList;
import java.util.List;

public class Message_GroupBll {
	/**
	 * Held so that each call can build a new DAL. Its application context must be a
	 * DcAndroidContext.
	 */
	private Context myactivity;
	/**
	 * Current user's id, parsed from the "identityId" application parameter. It is 0 when that
	 * parameter is missing or not numeric, because the null toString and the parse failure are
	 * caught by the same handler.
	 */
	private long uid;
	
	public Message_GroupBll(Context _myactivity) {
		this.myactivity=_myactivity;
		
		// This cast sits outside the try, so an application object that is not a DcAndroidContext
		// throws ClassCastException from the constructor.
		DcAndroidContext cxt=((DcAndroidContext) _myactivity.getApplicationContext());
		
		try{	
			this.uid = Long.parseLong(cxt.getParam("identityId").toString());	
		}catch (Exception ex){
			this.uid = 0;
		}
	}
	
	/**
	 * Stamps the current user as receiver before the insert, so the row matches the uid-scoped
	 * queries in this class.
	 */
	public void add(Message_GroupDomain item){
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		item.setReceiver(this.uid);
		messagegroupdal.addData(item);
	}
	
	/**
	 * Unlike the single-item overload, the list is stored as given and no receiver is set here, so
	 * callers must fill it in.
	 */
	public void add(List<Message_GroupDomain> items){
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		messagegroupdal.addData(items);
	}
	
	public Message_GroupDomain getdatabyid(int id){
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.GetDataById(id);
	}
	public List<Message_GroupDomain> getdatabygroupid(String groupid){
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.GetDataByGroupId(groupid);		
	}
	
	public boolean isHaveChatID(String groupid,String chatid) {
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.isHaveChatID(this.uid, groupid, chatid);		
	}
	
	public String getStatusByChatID(String groupid,String chatid) {
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.getStatusByChatID(this.uid, groupid, chatid);		
	}

	
	/**
	 * Writes the status for the message identified by group and chat id under the current user;
	 * getStatusByChatID reads that value back.
	 */
	public void updateMsgReadedByChatid(String groupid,String status,String chatid) {
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		messagegroupdal.updateMsgReadedByChatid(this.uid, groupid, status, chatid);		
	}
	
    public void delMsgByID(String groupid){
    	Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
    	messagegroupdal.delMsgByID(this.uid, groupid);
    }
    public void updateMsgStatusFail(String groupid){
    	Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
    	messagegroupdal.updateMsgStatusFail(this.uid, groupid);
    }
    /**
     * Deletes the message with this add time, then rewrites the conversation's row in the message
     * table so its preview reflects what is left.
     */
    public void delMsgByID(String groupid,String addtime){
    	Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
    	messagegroupdal.delMsgByID(this.uid, groupid,addtime);
    	//更新message表中的对应消息。
    	String msg="";
    	String strName="";
    	String strCreateTime="";
		MessagedbDal msgdal=new MessagedbDal(this.myactivity);
		
		// Read only after the delete above, so the removed message can never be picked as the new
		// preview.
		Message_GroupDomain domain = messagegroupdal.getTop1GroupMessage(this.uid,groupid);
		if (domain != null) {
			MessagePushDomain msgpush = new MessagePushDomain();
			msg = msgpush.getContentShow(domain.getSendType(),domain.getContent());
			strName=domain.getSendername();
			strCreateTime=domain.getCreateTime();
		}
		
		msgdal.updateGroupMsgInfo(groupid, msg, strName, 
				strCreateTime, this.uid);		
    }
	
	public ArrayList<Message_GroupDomain> getGroupMessage(String groupid,int rowNum,String addtime){
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.getGroupMessage(this.uid,groupid, rowNum, addtime);
	}
	
	public ArrayList<Message_GroupDomain> getGroupMessage(String groupid,String addtime){
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.getGroupMessage(this.uid,groupid,addtime);
	}
	
	public Message_GroupDomain getUserMessagesByChatID(String groupid, String addtime) {
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.getUserMessagesByChatID(this.uid, groupid, addtime);
	}
	
	public Message_GroupDomain getTop1UserMessagesChatByUserid(long sender) {
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		return messagegroupdal.getTop1UserMessagesChatByUserid(sender,this.uid);
	}
	
    /**
     * Records a received group message in two writes. First the summary row goes through
     * addGroupData with preview text, msgcount and type "1". Then the full message row is inserted
     * with status "1". Example: sendername "A" and msginfo "hi" give the preview
     * getContentShow(sendtype, "A:hi").
     */
    public void addGroupMsg(String groupid,String createtime,String sendername,String senderHeadurl,String sendtype,String msginfo,byte[] senddata,long sender,int msgcount,String chatid,String msgurl,String attrparams,String details){
    	MessagePushDomain msgpush=new MessagePushDomain();
    	String msg=msgpush.getContentShow(sendtype,sendername+":"+msginfo);
    	MessagedbDal msgdal = new MessagedbDal(this.myactivity);
    	MessageDomain messagedomain = new MessageDomain();

    	messagedomain.setId("0");
    	messagedomain.setMsg(msg);
    	messagedomain.setMsgcount(msgcount);
    	messagedomain.setType("1");//模板类型
    	
    	messagedomain.setName(sendername);
    	messagedomain.setImgPath(senderHeadurl);
    	messagedomain.setIcontype("1");
    	messagedomain.setCreatetime(createtime);
    	messagedomain.setSender(sender);
    	messagedomain.setGroupid(groupid);
		msgdal.addGroupData(messagedomain,this.uid);
    	
    	Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
    	Message_GroupDomain item = new Message_GroupDomain();
    	
    	item.setId(0);
    	item.setChatid(chatid);
    	item.setGroupid(groupid);
    	item.setContent(msginfo);
    	item.setReceiver(this.uid);
    	item.setCreatetime(createtime);
    	item.setSender(sender);
    	item.setStatus("1");
    	item.setSendername(sendername);
    	item.setHeadurl(senderHeadurl);
    	item.setSendType(sendtype);
    	item.setSenddata(senddata);
    	// addtime is the local insertion time rather than the sender's createtime. It is the value
    	// delMsgByID and getGroupMessage take as their time argument.
    	item.setAddtime(DcDateUtils.getCurrentTimeAsString());
    	item.setMsglinkurl(msgurl);
    	item.setDetails(details);
    	item.setAttrParams(attrparams);
    	messagegroupdal.addData(item);   	
    }
    /**
     * Same two-step write as the field-by-field overload, with every value taken from the packet.
     */
    public void addGroupMsg(MessagePacketDomain messagePacketDomain){
    	MessagePushDomain msgpush=new MessagePushDomain();
    	String msg=msgpush.getContentShow(messagePacketDomain.getSendtype(),messagePacketDomain.getSendername()+":"+messagePacketDomain.getMsginfo());
    	MessagedbDal msgdal = new MessagedbDal(this.myactivity);
    	MessageDomain messagedomain = new MessageDomain();

    	messagedomain.setId("0");
    	messagedomain.setMsg(msg);
    	messagedomain.setMsgcount(messagePacketDomain.getMsgcount());
    	messagedomain.setType("1");//模板类型
    	
    	messagedomain.setName(messagePacketDomain.getSendername());
    	messagedomain.setImgPath(messagePacketDomain.getSenderHeadurl());
    	messagedomain.setIcontype("1");
    	messagedomain.setCreatetime(messagePacketDomain.getCreatetime());
    	messagedomain.setSender(messagePacketDomain.getSender());
    	messagedomain.setGroupid(messagePacketDomain.getGroupid());
		msgdal.addGroupData(messagedomain,this.uid);
    	
    	Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
    	Message_GroupDomain item = new Message_GroupDomain();
    	
    	item.setId(0);
    	item.setChatid(messagePacketDomain.getChatid());
    	item.setGroupid(messagePacketDomain.getGroupid());
    	item.setContent(messagePacketDomain.getMsginfo());
    	item.setReceiver(this.uid);
    	item.setCreatetime(messagePacketDomain.getCreatetime());
    	item.setSender(messagePacketDomain.getSender());
    	item.setStatus("1");
    	item.setSendername(messagePacketDomain.getSendername());
    	item.setHeadurl(messagePacketDomain.getSenderHeadurl());
    	item.setSendType(messagePacketDomain.getSendtype());
    	item.setSenddata(messagePacketDomain.getSenddata());
    	item.setAddtime(DcDateUtils.getCurrentTimeAsString());
    	item.setMsglinkurl(messagePacketDomain.getMsgurl());
    	item.setDetails(messagePacketDomain.getDetails());
    	item.setAttrParams(messagePacketDomain.getAttrparams());
    	messagegroupdal.addData(item);   	
    }
    /**
     * Records a message the current user sends. The summary row gets msgcount 0, and the detail
     * row gets status "0" and an addtime equal to createtime.
     */
    public void addSendMsg(String createtime,String sendtype,String msginfo,String filepath,byte[] senddata,String sendname,String groupid,long sender,String senderHeadUrl,String status,String chatid,String msglinkurl){
    	MessagePushDomain msgpush=new MessagePushDomain();
    	String msg=msgpush.getContentShow(sendtype,sendname+":"+msginfo);
    	
    	MessagedbDal msgdal = new MessagedbDal(this.myactivity);
    	MessageDomain messagedomain = new MessageDomain();
    	
    	messagedomain.setId("0");
    	messagedomain.setMsg(msg);
    	messagedomain.setMsgcount(0);
    	messagedomain.setType("1");//模板类型
    	
    	messagedomain.setName(sendname);
    	messagedomain.setImgPath(senderHeadUrl);
    	messagedomain.setIcontype("1");
    	messagedomain.setCreatetime(createtime);
    	messagedomain.setSender(sender);
    	messagedomain.setGroupid(groupid);
		msgdal.addGroupData(messagedomain,this.uid);
    	
    	// Stored content depends on send type: "2" stores the preview string built above, "3" and
    	// "5" store filepath, and any other type keeps msginfo. Example: sendtype "3" with
    	// filepath "/sdcard/a.jpg" stores "/sdcard/a.jpg". sendtype must be non-null or equals
    	// throws.
    	if(sendtype.equals("2"))msginfo=msg;
    	if(sendtype.equals("3"))msginfo=filepath;
    	if(sendtype.equals("5"))msginfo=filepath;
    	
    	Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
    	Message_GroupDomain item = new Message_GroupDomain();
    	
    	item.setId(0);
    	item.setChatid(chatid);
    	item.setGroupid(groupid);
    	item.setContent(msginfo);
    	item.setReceiver(this.uid);
    	item.setCreatetime(createtime);
    	item.setSender(sender);
    	// Differs from the "1" that addGroupMsg writes for received messages.
    	item.setStatus("0");
    	item.setSendername(sendname);
    	item.setHeadurl(senderHeadUrl);
    	item.setSendType(sendtype);
    	item.setSenddata(senddata);
    	// Uses createtime here, whereas addGroupMsg stamps the current time.
    	item.setAddtime(createtime);
    	item.setMsglinkurl(msglinkurl);
    	messagegroupdal.addData(item); 
    }
    
    /**
     * Bulk insert. The current user id is passed alongside the list instead of being set on each
     * item.
     */
    public void AddMsgs(ArrayList<Message_GroupDomain> msgs) {
		Message_GroupDal messagegroupdal = new Message_GroupDal(this.myactivity);
		messagegroupdal.AddMsgs(msgs, this.uid);
	}

}
