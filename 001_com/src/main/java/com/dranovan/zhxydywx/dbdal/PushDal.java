/*
 * Stores and queries push and chat messages in the local SQLite table ZHXY_MESSAGE_PUSH, plus a
 * per-receiver high-water id in ZHXY_MESSAGE_PUSHID, all through ClientSQLiteOpenHelper. Nearly
 * every statement filters on the myuserid column, so rows written under one logged-in identity
 * stay apart from another's. AddMsgs and AddFormMsgs take message batches, write rows, build
 * in-memory summaries per businesstype (MessageDomain) and per businesstype plus sender
 * (Message2Domain), pass them to MessagedbDal and Messagedb2Dal, and then record the largest id
 * through insertUserMaxMsgID. The other methods each open a fresh helper, run one query, update or
 * delete, map any cursor rows onto MessagePushDomain, and close the helper before returning.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.HistoryMsgRspDomain;
import com.dranovan.zhxydywx.bll.ContactBll;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.Message2Domain;
import com.dranovan.zhxydywx.domain.MessageDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.PersonalInfoDomain;

import java.util.ArrayList;
import java.util.HashMap;

public class PushDal {
	/**
	 * Table that holds every message row; the max-id bookkeeping methods name ZHXY_MESSAGE_PUSHID
	 * directly instead of using this field.
	 */
	private String TBL_NAME = "ZHXY_MESSAGE_PUSH";
	private Context context;
	/**
	 * Identity of the logged-in user, fixed at construction; it is written as text into the
	 * myuserid column and compared in where clauses, so a PushDal built while no identity is
	 * available reads and writes only the rows tagged 0.
	 */
	private long myuserid = 0;

	/**
	 * Captures the context for later helper creation and resolves the current identity once; a
	 * PushDal built before login keeps 0 even after the identity becomes available, so callers
	 * need a new instance after login.
	 */
	public PushDal(Context cxt) {
		context = cxt;
		// 登录用户UserID
		try {
			DcAndroidContext ctx = (DcAndroidContext) context
					.getApplicationContext();
			// Any failure here (application context not a DcAndroidContext, missing identityId
			// param giving a NullPointerException on toString, or non-numeric text) falls to the
			// catch and leaves myuserid at 0.
			myuserid = Long.parseLong(ctx.getParam("identityId").toString());
		} catch (Exception e) {
			myuserid = 0;
		}

	}

	/**
	 * 插入消息记录数据
	 * 
	 * @param lastid
	 * @param msglist
	 * @return 接受消息数
	 */
	public int AddMsgs(long lastid, ArrayList<HistoryMsgRspDomain> msglist,
			long receiver) {
		// Counts the messages stored by this call. With lastid 0 every message is inserted without
		// checking for an existing row and the count is the list size; otherwise each id is looked
		// up first, new ids are inserted and counted, and ids already present are updated in place
		// and not counted. Each row takes its receiver from the message itself, while the receiver
		// argument is used only for the summary tables and the max-id record.
		int result = 0;
		// One helper serves the whole batch and is closed before the summary DALs and
		// insertUserMaxMsgID open their own, so those later writes do not share this connection.
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Largest message id seen in the batch; it stays 0 for an empty list or when all ids are 0
		// or negative, and then no max-id record is written at the end.
		long maxid = 0;
		// Summary rows keyed by businesstype alone; a batch with messages of types A, A and B
		// yields two entries here.
		ArrayList<MessageDomain> messagedomainlist = new ArrayList<MessageDomain>();
		// Summary rows keyed by businesstype together with sender, so two senders under the same
		// businesstype yield two entries here but one in the list above.
		ArrayList<Message2Domain> messagedomain2list = new ArrayList<Message2Domain>();
		// 清空重新插入

		if (lastid == 0) {

			// Bulk path used when the caller has no previous id: each message becomes a fresh
			// insert, and no lookup is made for rows that may already hold the same id.
			for (HistoryMsgRspDomain mloranta : msglist) {
				ContentValues values = new ContentValues();
				String areacode = mloranta.getAreacode();
				String businesstype = mloranta.getBusinessType();
				String clientid = mloranta.getClientId();
				String clienttype = mloranta.getClientType();
				String content = mloranta.getContent();
				String createtime = mloranta.getCreateTime();
				// A missing creation time, an empty one, or the literal text null is replaced by
				// the current time, so createtime and addtime are never blank in the stored row.
				if (createtime == null || createtime.equals("")
						|| createtime.equals("null")) {
					createtime = DcDateUtils.getCurrentTimeAsString1();
				}
				String addtime = createtime;
				// addtime is createtime with three zeros appended when it has 14 characters or
				// fewer; a 14-character value becomes 17 characters, while a 17-character value is
				// kept as is. Paging queries later order and compare on addtime.
				if (addtime.length() <= 14)
					addtime += "000";
				String sendname = mloranta.getSenderName();
				// 业务类型 赋值发送者 名字;处理送的旧数据
				if (businesstype == null || businesstype.equals("")) {
					businesstype = sendname;
					if (businesstype == null || businesstype.equals("")) {
						businesstype = "未知";
					}
				}
				long id = mloranta.getId();
				// Running maximum over the batch; it is compared only, so ids may arrive in any
				// order.
				if (id > maxid)
					maxid = id;
				// Head image URL is stored empty for server messages on this path; the summary
				// entries copy this empty value too.
				String headurl = "";
				long receiver2 = mloranta.getReceiver();
				long sender = mloranta.getSender();
				String smsflag = mloranta.getSmsFlag();
				String status = mloranta.getStatus();
				String version = mloranta.getVersion();
				values.put("id", id);
				values.put("receiver", receiver2);
				values.put("sender", sender);
				values.put("areacode", areacode);
				values.put("businesstype", businesstype);
				values.put("clientid", clientid);
				values.put("clienttype", clienttype);
				values.put("content", content);
				values.put("createtime", createtime);
				values.put("addtime", addtime);
				values.put("smsflag", smsflag);
				values.put("status", status);
				values.put("version", version);
				values.put("sendername", sendname);
				// After these columns, sendtype is set to 1 and then overwritten with 7 when the
				// message type's string form is news; msglinkurl is copied as given, including
				// null.
				values.put("headurl", headurl);
				// allmsg
				values.put("sendtype", "1");
				//消息大类
				if(mloranta.getMsgType() != null && mloranta.getMsgType().toString().equals("news"))
					values.put("sendtype", "7");
				values.put("msglinkurl", mloranta.getLinkAddr());
				values.put("attrparams", "");
				// attrparams and details default to empty text and are overwritten only by
				// non-null values, so this path never stores SQL null in those two columns.
				if(mloranta.getAttrParams() != null){
					values.put("attrparams", mloranta.getAttrParams());
				}
				values.put("details", "");
				if(mloranta.getDetails() != null){
					values.put("details", mloranta.getDetails());
				}
				// myuserid is stored as decimal text, matching how every where clause in this
				// class passes it.
				values.put("myuserid", Long.toString(myuserid));
				// The insert's result is not checked; result below still counts this message even
				// if the row is not written.
				zoDB.insert(TBL_NAME, values);

				// 根据BusinessType分组统计消息表

				MessagePushDomain mee = new MessagePushDomain();
				// Builds the preview text for the summary lists; the type passed is always 1 on
				// this path, independent of the sendtype stored above.
				String msg = mee.getContentShow("1", content);
				
				// Merges this message into the per-businesstype list. isadd stays true only when
				// no existing entry has the same type, and i tracks the position so the entry can
				// be written back at the same index.
				boolean isadd = true;
				int i = 0;
				for (MessageDomain mm : messagedomainlist) {
					if (mm.getType().equals(businesstype)) {
						// The preview, time and id follow the highest id seen for the type.
						// Example: entries arrive with ids 12 then 10; after 12 the entry shows
						// message 12, and 10 is lower so the preview stays on 12.
						if (Long.parseLong(mm.getId()) < id) {
							mm.setCreatetime(addtime);
							// 按照最后一条信息为主,更换最后一条
							mm.setMsg(msg);
							mm.setImgPath(headurl);
							mm.setId(String.valueOf(id));
						}

						// Only messages whose status is 0 raise the count, so the count is the
						// number of status-0 messages for the type in this batch; a null status
						// throws here.
						if (mloranta.getStatus().equals("0")) {
							mm.setMsgcount(mm.getMsgcount() + 1);
						} else {
							mm.setMsgcount(mm.getMsgcount());
						}
						// mm is already the list element, so set(i, mm) stores the same object
						// back at its own index.
						messagedomainlist.set(i, mm);
						isadd = false;
					}
					i++;
				}

				// First message of a new type: the entry starts with count 1 if its status is 0,
				// else 0, uses the type as display name, and carries sender 0 because it
				// represents the whole type.
				if (isadd) {
					MessageDomain mm = new MessageDomain();
					mm.setId(String.valueOf(id));
					mm.setMsg(msg);
					if (mloranta.getStatus().equals("0")) {
						mm.setMsgcount(1);
					} else {
						mm.setMsgcount(0);
					}
					mm.setType(businesstype);
					mm.setName(businesstype);
					mm.setImgPath(headurl);
					mm.setIcontype("1");
					mm.setSender(0L);
					mm.setCreatetime(addtime);
					messagedomainlist.add(mm);
				}

				// Second pass over the per-sender list, reusing isadd and i; the key is
				// businesstype plus sender, with the stored sender compared as text against the
				// message's sender.
				isadd = true;
				i = 0;
				for (Message2Domain mm : messagedomain2list) {
					if (mm.getType().equals(businesstype)
							&& mm.getSender().toString()
									.equals(String.valueOf(sender))) {
						// Same newest-id rule as the per-type list: a lower id still adds to the
						// unread count but does not replace the preview.
						if (Long.parseLong(mm.getId()) < id) {
							mm.setMsg(msg);
							mm.setImgPath(headurl);
							mm.setCreatetime(addtime);
							mm.setId(String.valueOf(id));
						}
						if (mloranta.getStatus().equals("0")) {
							mm.setMsgcount(mm.getMsgcount() + 1);
						} else {
							mm.setMsgcount(mm.getMsgcount());
						}
						messagedomain2list.set(i, mm);
						isadd = false;
					}
					i++;
				}

				if (isadd) {
					Message2Domain mm = new Message2Domain();
					mm.setId(String.valueOf(id));
					mm.setMsg(msg);
					if (mloranta.getStatus().equals("0")) {
						mm.setMsgcount(1);
					} else {
						mm.setMsgcount(0);
					}
					mm.setType(businesstype);
					// Per-sender entries use the sender name as display name, unlike the per-type
					// entries, which show the businesstype.
					mm.setName(mloranta.getSenderName());
					mm.setImgPath(headurl);
					mm.setIcontype("1");
					// The long sender is narrowed through its decimal text; a sender outside the
					// int range makes Integer.parseInt throw NumberFormatException, which ends
					// AddMsgs before the helper is closed or the summaries are saved.
					mm.setSender(Integer.parseInt(String.valueOf(sender)));
					mm.setCreatetime(addtime);
					messagedomain2list.add(mm);
				}

			}

			// The bulk path reports the full input size, counting every message regardless of
			// whether its insert succeeded.
			result = msglist.size();

		} else {
			// 是否有消息，读取

			Cursor msgCursor = null;
			// Incremental path: before deciding between insert and update, each message is looked
			// up by id under the current identity.
			for (HistoryMsgRspDomain mloranta : msglist) {
				// Sentinel meaning the id has no stored row; it stays in place when the query
				// finds nothing or throws, and either case leads to an insert.
				String statusTemp = "notexist";
				try {
					// msgCursor is reused across iterations but is reassigned before each use and
					// closed in the finally, so no cursor stays open between messages.
					msgCursor = zoDB.query(TBL_NAME, new String[] { "id",
							"status" }, "id=?  and myuserid=?", new String[] {
							Long.toString(mloranta.getId()),
							Long.toString(myuserid) }, null, null, null);

					// If several rows share the id, the loop leaves statusTemp holding the status
					// of the last row read.
					Integer curCount = msgCursor.getCount(); // 获取记录数
					if (curCount > 0) {
						while (msgCursor.moveToNext()) {
							statusTemp = msgCursor.getString(msgCursor
									.getColumnIndex("status"));
						}
					}
				} catch (Exception e) {
				} finally {
					if (msgCursor != null) {
						msgCursor.close();
					}
				}

				// The field extraction and fallbacks repeat the bulk path: blank or null-text
				// createtime becomes the current time, and businesstype falls back to the sender
				// name and then to 未知.
				String areacode = mloranta.getAreacode();
				String businesstype = mloranta.getBusinessType();
				String clientid = mloranta.getClientId();
				String clienttype = mloranta.getClientType();
				String content = mloranta.getContent();
				String createtime = mloranta.getCreateTime();
				if (createtime == null || createtime.equals("")
						|| createtime.equals("null")) {
					createtime = DcDateUtils.getCurrentTimeAsString1();
				}
				String sendname = mloranta.getSenderName();
				// 业务类型 赋值发送者 名字;处理送的旧数据
				if (businesstype == null || businesstype.equals("")) {
					businesstype = sendname;
					if (businesstype == null || businesstype.equals("")) {
						businesstype = "未知";
					}
				}
				// maxid is raised for new and already-stored ids alike, so a batch made only of
				// known messages still advances the stored high-water id.
				long id = mloranta.getId();
				if (id > maxid)
					maxid = id;
				long receiver2 = mloranta.getReceiver();
				long sender = mloranta.getSender();
				String smsflag = mloranta.getSmsFlag();
				String status = mloranta.getStatus();
				String version = mloranta.getVersion();

				// id不存在，插入消息显示
				if (statusTemp.equals("notexist")) {
					// New id: the row is inserted as in the bulk path, with addtime padded when
					// createtime has 14 characters or fewer and attrparams and details defaulting
					// to empty text.
					String addtime = createtime;
					if (addtime.length() <= 14)
						addtime += "000";

					ContentValues values = new ContentValues();
					values.put("id", id);
					values.put("receiver", receiver2);
					values.put("sender", sender);
					values.put("areacode", areacode);
					values.put("businesstype", businesstype);
					values.put("clientid", clientid);
					values.put("clienttype", clienttype);
					values.put("content", content);
					values.put("createtime", createtime);
					values.put("addtime", addtime);
					values.put("smsflag", smsflag);
					values.put("status", status);
					values.put("version", version);
					String headurl = "";
					values.put("sendername", mloranta.getSenderName());
					values.put("headurl", headurl);
					values.put("sendtype", "1");
					values.put("myuserid", Long.toString(myuserid));
					values.put("msglinkurl", mloranta.getLinkAddr());
					//消息大类
					if(mloranta.getMsgType() != null &&  mloranta.getMsgType().toString().equals("news"))
						values.put("sendtype", "7");
					values.put("attrparams", "");
					if(mloranta.getAttrParams() != null){
						values.put("attrparams", mloranta.getAttrParams());
					}
					values.put("details", "");
					if(mloranta.getDetails() != null){
						values.put("details", mloranta.getDetails());
					}

					zoDB.insert(TBL_NAME, values);

					// Only newly inserted ids are counted, so a batch of 5 messages with 2 already
					// stored returns 3.
					result = result + 1;

					// 根据BusinessType分组统计消息表
					MessagePushDomain mee = new MessagePushDomain();
					// Preview and grouping repeat the bulk path's rules, so only new messages feed
					// the summary lists and their unread counts.
					String msg = mee.getContentShow("1", content);

					boolean isadd = true;
					int i = 0;
					for (MessageDomain mm : messagedomainlist) {
						if (mm.getType().equals(businesstype)) {
							if (Long.parseLong(mm.getId()) < id) {
								mm.setCreatetime(addtime);
								// 按照最后一条信息为主,更换最后一条
								mm.setMsg(msg);
								mm.setImgPath(headurl);
								mm.setId(String.valueOf(id));
							}

							if (mloranta.getStatus().equals("0")) {
								mm.setMsgcount(mm.getMsgcount() + 1);
							} else {
								mm.setMsgcount(mm.getMsgcount());
							}
							messagedomainlist.set(i, mm);
							isadd = false;
						}
						i++;
					}

					if (isadd) {
						MessageDomain mm = new MessageDomain();
						mm.setId(String.valueOf(id));
						mm.setMsg(msg);
						if (mloranta.getStatus().equals("0")) {
							mm.setMsgcount(1);
						} else {
							mm.setMsgcount(0);
						}
						mm.setType(businesstype);
						mm.setName(businesstype);
						mm.setImgPath(headurl);
						mm.setIcontype("1");
						mm.setSender(0L);
						mm.setCreatetime(addtime);
						messagedomainlist.add(mm);
					}

					isadd = true;
					i = 0;
					// The per-sender merge behaves as in the bulk path: the key is businesstype
					// plus sender, the highest id supplies the preview, and status 0 adds one to
					// the count.
					for (Message2Domain mm : messagedomain2list) {
						if (mm.getType().equals(businesstype)
								&& mm.getSender().toString()
										.equals(String.valueOf(sender))) {
							if (Long.parseLong(mm.getId()) < id) {
								mm.setCreatetime(addtime);
								mm.setMsg(msg);
								mm.setId(String.valueOf(id));
								mm.setImgPath(headurl);
							}
							if (mloranta.getStatus().equals("0")) {
								mm.setMsgcount(mm.getMsgcount() + 1);
							} else {
								mm.setMsgcount(mm.getMsgcount());
							}
							messagedomain2list.set(i, mm);
							isadd = false;
						}
						i++;
					}

					if (isadd) {
						Message2Domain mm = new Message2Domain();
						mm.setId(String.valueOf(id));
						mm.setMsg(msg);
						if (mloranta.getStatus().equals("0")) {
							mm.setMsgcount(1);
						} else {
							mm.setMsgcount(0);
						}
						mm.setType(businesstype);
						mm.setName(mloranta.getSenderName());
						mm.setImgPath(headurl);
						mm.setIcontype("1");
						// Same narrowing of sender to int as in the bulk path; a value outside the
						// int range throws NumberFormatException here as well.
						mm.setSender(Integer.parseInt(String.valueOf(sender)));
						mm.setCreatetime(addtime);
						messagedomain2list.add(mm);
					}

				} else {
					if (statusTemp.equals("1")) {
						if (statusTemp.equals("0")) {
							mloranta.setStatus("1");
						}
					}

					// Existing id: the row is refreshed with the server's current fields. id,
					// addtime and myuserid are left out of the values, so those columns keep their
					// stored values; the message adds nothing to the summary lists or to result.
					ContentValues values = new ContentValues();
					values.put("receiver", receiver2);
					values.put("sender", sender);
					values.put("areacode", areacode);
					values.put("businesstype", businesstype);
					values.put("clientid", clientid);
					values.put("clienttype", clienttype);
					values.put("content", content);
					values.put("createtime", createtime);
					values.put("smsflag", smsflag);
					values.put("status", status);
					values.put("version", version);
					values.put("sendername", sendname);
					values.put("headurl", "");
					values.put("sendtype", "1");
					if(mloranta.getMsgType() != null &&  mloranta.getMsgType().toString().equals("news"))
						values.put("sendtype", "7");
					values.put("attrparams", "");
					if(mloranta.getAttrParams() != null){
						values.put("attrparams", mloranta.getAttrParams());
					}
					values.put("details", "");
					if(mloranta.getDetails() != null){
						values.put("details", mloranta.getDetails());
					}
					values.put("msglinkurl", mloranta.getLinkAddr());
					// The where clause is built by concatenation: id is a long, and the identity
					// is quoted to match the text stored in myuserid.
					zoDB.update(TBL_NAME, values, "id=" + id
							+ " and myuserid='" + Long.toString(myuserid) + "'");

				}

			}
		}

		// Closed before the summary writes so that MessagedbDal and Messagedb2Dal, which take only
		// the context, open their own database access.
		zoDB.close();
		// Summaries go out only when at least one message was grouped; an empty batch, or an
		// incremental batch containing only known ids, makes no summary calls.
		if (messagedomainlist.size() > 0) {
			MessagedbDal msgdal = new MessagedbDal(context);
			msgdal.addData(messagedomainlist, receiver);
		}
		if (messagedomain2list.size() > 0) {
			Messagedb2Dal msgdal = new Messagedb2Dal(context);
			msgdal.addData(messagedomain2list, receiver);
		}

		// The high-water id is stored twice, in ZHXY_MESSAGE_PUSHID under the receiver argument
		// and as the application param push_maxid; a failure to set the param is ignored and does
		// not undo the table write.
		if (maxid > 0) {
			insertUserMaxMsgID(receiver, maxid);
			try {
				DcAndroidContext ctx = (DcAndroidContext) context
						.getApplicationContext();
				ctx.setParam("push_maxid", maxid);
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * 更新消息状态
	 * 
	 * @param receiver
	 * @param id
	 */
	public void updateMsgReadedByID(long receiver, long id) {
		// Marks one row read by setting status 1 when id, receiver and identity all match; no row
		// matching leaves the table unchanged.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("status", "1");
		helper.update(TBL_NAME, values, "id=" + id + " AND receiver="
				+ receiver + " and myuserid='" + Long.toString(myuserid) + "'");
		helper.close();
	}

	public void updateMsgReadedByBusinessType(long receiver, String businesstype) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("status", "1");
		// Single quotes in businesstype are doubled so the value stays inside the SQL literal; a
		// null businesstype becomes the text null through String.valueOf and matches only rows
		// holding that text.
		helper.update(TBL_NAME, values, "businesstype='" + String.valueOf(businesstype).replace("'", "''")
				+ "' AND receiver=" + receiver + " and myuserid='"
				+ Long.toString(myuserid) + "'");
		helper.close();
	}

	// 删除消息
	public void delMsgByID(long receiver, long id) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// Deletes by id, receiver and identity using bound arguments, so these values are not
		// spliced into the SQL.
		helper.delInfo(TBL_NAME, "id=? AND receiver=? and myuserid=?",
				new String[] { Long.toString(id), Long.toString(receiver),
						Long.toString(myuserid) });
		helper.close();
	}

	public void delMsgByID(long id, long receiver, long sender, String sendtime) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// Narrower delete that also requires sender and an exact createtime text match; a
		// createtime differing in format or length from the stored text removes nothing.
		helper.delInfo(
				TBL_NAME,
				"id=? AND receiver=? and sender=? and createtime=? and myuserid=?",
				new String[] { Long.toString(id), Long.toString(receiver), Long.toString(sender) , sendtime , Long.toString(myuserid)});
		helper.close();
	}

	public void delMsgByIDAddtime(long id, long receiver, long sender, String addtime) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// Same as the createtime variant but matches on addtime, which for server messages may
		// carry the three padding zeros added at insert.
		helper.delInfo(
				TBL_NAME,
				"id=? AND receiver=? and sender=? and addtime=? and myuserid=?",
				new String[] { Long.toString(id), Long.toString(receiver), Long.toString(sender) , addtime , Long.toString(myuserid)});
		helper.close();
	}

	// 按照businesstype清空
	public void delMsgByBusinessType(long receiver, String businesstype) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// Clears a businesstype for a receiver but keeps rows with id 0, which are the rows
		// written by sendMsg; only server-assigned ids above 0 are removed.
		helper.delInfo(TBL_NAME,
				"businesstype=? AND receiver=? and myuserid=? and id > 0 ",
				new String[] { businesstype, Long.toString(receiver),
						Long.toString(myuserid) });
		helper.close();
	}

	public void delMsgChatByBusinessType(long receiver, long sender,
			String businesstype) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// The counterpart delete: only rows with id 0 of the businesstype, taken from either
		// direction between the two users, are removed.
		helper.delInfo(
				TBL_NAME,
				"businesstype=? AND ((receiver=? and sender=?) or (receiver=? and sender=?)) and id=0 and myuserid=? ",
				new String[] { businesstype, Long.toString(receiver),
						Long.toString(sender), Long.toString(sender),
						Long.toString(receiver), Long.toString(myuserid) });
		helper.close();
	}

	// 获取MsgChatVoiceBySender
	public ArrayList getMsgChatVoiceBySender(long receiver, long sender,
			String businesstype) {

		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ArrayList msglist = new ArrayList();
		Cursor msgCursor = null;
		try {
			// Collects the content column of rows with id 0 and sendtype 3 exchanged in either
			// direction between the two users; the raw list holds Strings in cursor order, and on
			// an exception whatever was added before the failure is returned.
			msgCursor = helper
					.query(TBL_NAME,
							new String[] { "content" },
							"businesstype=? AND ((receiver=? and sender=?) or (receiver=? and sender=?)) and id=0 and sendtype='3' and myuserid=?",
							new String[] { businesstype, Long.toString(receiver),
									Long.toString(sender),
									Long.toString(sender),
									Long.toString(receiver),
									Long.toString(myuserid) }, null, null, null);

			Integer curCount = msgCursor.getCount();
			if (curCount > 0) {
				while (msgCursor.moveToNext()) {
					String msg = msgCursor.getString(msgCursor
							.getColumnIndex("content"));
					msglist.add(msg);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());

		} finally {
			if (msgCursor != null) {
				msgCursor.close();
			}

			helper.close();
		}
		return msglist;

	}

	public void delMsgByBusinessTypeSender(String businesstype,
			long receiver, long sender) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// Removes a single sender's server messages (id above 0) within a businesstype for a
		// receiver, leaving rows with id 0 from that sender in place.
		helper.delInfo(
				TBL_NAME,
				"businesstype=? AND receiver=? and sender=? and id> 0  and myuserid=?",
				new String[] { businesstype, Long.toString(receiver),
						Long.toString(sender), Long.toString(myuserid) });

		helper.close();
	}

	// 清空数据
	public void delAllData() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Passes an empty where clause and no arguments to delInfo; unlike the other deletes it
		// adds no myuserid filter.
		helper.delInfo(TBL_NAME, "", null);
	}

	// 通过MessageID查询消息详细信息

	public MessagePushDomain getDataByID(long id) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		MessagePushDomain item = null;
		Cursor mloCursor = null;
		try {
			// Looks a row up by id under the current identity. The selection includes senddata and
			// addtime but not chatid, msglinkurl, attrparams or details, so those fields of the
			// returned object are not filled from the table.
			mloCursor = zoDB
					.query(TBL_NAME,
							new String[] { "id", "receiver", "sender",
									"areacode", "businesstype", "clientid",
									"clienttype", "content", "createtime",
									"smsflag", "status", "version",
									"sendername", "headurl", "sendtype",
									"senddata", "addtime" }, "id=? and myuserid=?",
							new String[] { Long.toString(id),
									Long.toString(myuserid) }, null, null, null);
			// 查询正常
			Integer curCount = mloCursor.getCount();
			if (curCount > 0) {
				while (mloCursor.moveToNext()) {
					// A new object per row, so when several rows share the id the last one read is
					// returned.
					item = new MessagePushDomain();
					item.setId(mloCursor.getLong(mloCursor
							.getColumnIndex("id")));
					item.setReceiver(mloCursor.getLong(mloCursor
							.getColumnIndex("receiver")));
					item.setSender(mloCursor.getLong(mloCursor
							.getColumnIndex("sender")));
					item.setAreacode(mloCursor.getString(mloCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(mloCursor.getString(mloCursor
							.getColumnIndex("businesstype")));
					item.setClientId(mloCursor.getString(mloCursor
							.getColumnIndex("clientid")));
					item.setClientType(mloCursor.getString(mloCursor
							.getColumnIndex("clienttype")));
					item.setContent(mloCursor.getString(mloCursor
							.getColumnIndex("content")));
					item.setCreateTime(mloCursor.getString(mloCursor
							.getColumnIndex("createtime")));
					item.setAddTime(mloCursor.getString(mloCursor.getColumnIndex("addtime")));
					item.setSmsFlag(mloCursor.getString(mloCursor
							.getColumnIndex("smsflag")));
					item.setStatus(mloCursor.getString(mloCursor
							.getColumnIndex("status")));
					item.setVersion(mloCursor.getString(mloCursor
							.getColumnIndex("version")));
					item.setSenderName(mloCursor.getString(mloCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(mloCursor.getString(mloCursor
							.getColumnIndex("headurl")));
					item.setSendType(mloCursor.getString(mloCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(mloCursor.getBlob(mloCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any failure while mapping, such as a missing column giving index -1, discards the
			// partly filled object, and the method returns null exactly as when no row matches.
			item = null;
		} finally {
			if (mloCursor != null) {
				mloCursor.close();
			}
			zoDB.close();
		}
		return item;
	}

	/**
	 * 查询用户未读消息数量
	 * 
	 * @param clientid
	 * @param businesstype
	 * @return
	 */
	public int getUserUnReadMessagesCountByClientID(long clientid,
			String businesstype) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		int count = 0;
		Cursor pushCursor = null;
		try {
			// Counts rows still at status 0 for the receiver and businesstype; the clientid
			// parameter is bound against the receiver column. Returns 0 when none match or when
			// the query fails.
			pushCursor = zoDB.query(TBL_NAME, new String[] { "id" },
					"receiver=? and businesstype=? and status='0' and myuserid=?",
					new String[] { Long.toString(clientid), businesstype,
							Long.toString(myuserid) }, null, null, null);

			count = pushCursor.getCount();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		return count;
	}

	public String getUserMessagesIDStrByBusinessType(long receiver,
			String businesstype) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		String msgidstr = "";
		try {
			// Builds a comma-separated list of the ids for a receiver and businesstype; rows with
			// ids 5, 0 and 7 give 5,7, and an empty string means no row has a positive id.
			pushCursor = zoDB.query(TBL_NAME, new String[] { "id" },
					"receiver=? and businesstype=? and myuserid=?",
					new String[] { Long.toString(receiver), businesstype,
							Long.toString(myuserid) }, null, null, null);
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				long id = 0;
				while (pushCursor.moveToNext()) {
					id = pushCursor.getLong(pushCursor.getColumnIndex("id"));
					// Rows with id 0 match the query but are skipped, so sendMsg rows never appear
					// in the list.
					if (id > 0) {
						if (msgidstr.equals("")) {
							msgidstr = msgidstr + id;
						} else {
							msgidstr = msgidstr + "," + id;
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		return msgidstr;
	}

	// 获取聊天记录是否已经下发
	public String getUserMessagesIDStrByBusinessType(long receiver,
			long sender, String businesstype) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		String msgidstr = "";
		try {
			pushCursor = zoDB
					.query(TBL_NAME,
							new String[] { "id" },
							"receiver=? and businesstype=? and sender=? and id >0 and myuserid=?",
							new String[] { Long.toString(receiver),
									businesstype, Long.toString(sender),
									Long.toString(myuserid) }, null, null, null);
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				long id = 0;
				while (pushCursor.moveToNext()) {
					id = pushCursor.getLong(pushCursor.getColumnIndex("id"));
					if (id > 0) {
						if (msgidstr.equals("")) {
							msgidstr = msgidstr + id;
						} else {
							msgidstr = msgidstr + "," + id;
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}
		return msgidstr;

	}

	//获得msgidstr 消息接口 并且清除更新
	public String getUserMessagesIDStrByBusinessTypeAndDel(long receiver,
			String businesstype) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		String msgidstr = "";
		ArrayList<HashMap<String, String>> sendnameDomains = new ArrayList<HashMap<String, String>>();
		try {
			// Collects the ids to return and one sender record per distinct sender before deleting
			// the type's rows, because after the delete those rows can no longer be read.
			pushCursor = zoDB
					.query(TBL_NAME,
							new String[] { "id", "sender", "sendername" },
							"receiver=? and businesstype=? and id > 0 and myuserid=?",
							new String[] { Long.toString(receiver),
									businesstype, Long.toString(myuserid) }, null,
							null, null);
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				long id = 0;
				while (pushCursor.moveToNext()) {
					id = pushCursor.getLong(pushCursor.getColumnIndex("id"));
					if (id > 0) {
						if (msgidstr.equals("")) {
							msgidstr = msgidstr + id;
						} else {
							msgidstr = msgidstr + "," + id;
						}
					}
					boolean isadd = true;
					// 每个发送者只记录一次
					for (int i = 0; i < sendnameDomains.size(); i++) {
						if (sendnameDomains
								.get(i)
								.get("sender")
								.equals(pushCursor.getString(pushCursor
										.getColumnIndex("sender")))) {
							isadd = false;
						}

					}
					if (isadd) {
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("sender",pushCursor.getString(pushCursor
										.getColumnIndex("sender")));
						map.put("sendername" , pushCursor.getString(pushCursor
										.getColumnIndex("sendername")));
						sendnameDomains.add(map);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		// 删除
		delMsgByBusinessType(receiver, businesstype);
		// 删除后更新每个人的最后一条信息
		MessagedbDal msgdal = new MessagedbDal(context);
		// After the delete, each affected sender's summary entry is refreshed with a preview from
		// the newest message still stored between that sender and the receiver, or an empty
		// preview if none remain. Senders whose stored name is null are skipped, because
		// updateMsgInfo is keyed by name.
		for (int i = 0; i < sendnameDomains.size(); i++) {
			HashMap<String,String> sendnamedomainmap = sendnameDomains.get(i);
			String msg = "";
			// Both arguments are primitive long, so the (long sender, long receiver) overload is
			// chosen; its query matches either direction between the two ids, so the argument
			// order does not change which row comes back.
			MessagePushDomain mcmBean = getTop1UserMessagesBySender(receiver,Long.parseLong(sendnamedomainmap.get("sender").toString()));
				if (mcmBean != null) {
					msg = mcmBean.getContentShow(mcmBean.getSendType(), mcmBean.getContent());
				}
			if (sendnamedomainmap.get("sendername") != null) {
				msgdal.updateMsgInfo(sendnamedomainmap.get("sendername").toString(), msg, "", receiver);
			}
		}
		// The ids are those read before the delete, letting the caller report them even though the
		// local rows are gone.
		return msgidstr;
	}

	/**
	 * 按主键ID查询消息
	 * 
	 * @param id
	 * @param receiver
	 * @param sender
	 * @param createTime
	 * @return
	 */
	public MessagePushDomain getUserMessagesByID(long id, long receiver,
			long sender, String createTime) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;
		Cursor pushCursor = null;
		try {
			// Exact lookup on id, receiver, sender, createtime text and identity, excluding status
			// 3; of the single-row readers it is the one that fills msglinkurl, turning a null
			// link into an empty string.
			pushCursor = zoDB
					.query(TBL_NAME,
							new String[] { "id", "receiver", "sender",
									"areacode", "businesstype", "clientid",
									"clienttype", "content", "createtime",
									"smsflag", "status", "version",
									"sendername", "headurl", "sendtype",
									"senddata", "addtime","chatid","msglinkurl" },
							"receiver=? and id=? and sender=? and  createtime=? and status<>'3'  and myuserid=?",
							new String[] { Long.toString(receiver),
									Long.toString(id), Long.toString(sender),
									createTime, Long.toString(myuserid) }, null, null,
							null);
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					// mDomains is set before the fields are filled, so a failure partway through
					// returns a partly filled object instead of null.
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setAddTime(pushCursor.getString(pushCursor
							.getColumnIndex("addtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
					item.setChatid(pushCursor.getString(pushCursor
							.getColumnIndex("chatid")));
					item.setMsglinkurl("");
					if(pushCursor.getString(pushCursor
							.getColumnIndex("msglinkurl")) != null){
						item.setMsglinkurl(pushCursor.getString(pushCursor
								.getColumnIndex("msglinkurl")));
					}
				}
			}
		} catch (Exception e) {

		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	public MessagePushDomain getUserMessagesByAddtime(long id, long receiver,
			long sender, String addtime) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;
		Cursor pushCursor = null;
		try {
			// Same lookup keyed on addtime instead of createtime; chatid is read, but msglinkurl
			// is not selected or set.
			pushCursor = zoDB
					.query(TBL_NAME,
							new String[] { "id", "receiver", "sender",
									"areacode", "businesstype", "clientid",
									"clienttype", "content", "createtime",
									"smsflag", "status", "version",
									"sendername", "headurl", "sendtype",
									"senddata", "addtime", "chatid" },
							"receiver=? and id=? and sender=? and  addtime=? and status<>'3'  and myuserid=?",
							new String[] { Long.toString(receiver),
									Long.toString(id), Long.toString(sender),
									addtime, Long.toString(myuserid) }, null, null,
							null);
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setAddTime(pushCursor.getString(pushCursor
							.getColumnIndex("addtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
					item.setChatid(pushCursor.getString(pushCursor
							.getColumnIndex("chatid")));
				}
			}
		} catch (Exception e) {

		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	// 根据业务类型获得消息 根据senderid区分 获得消息列表
	public ArrayList<MessagePushDomain> getUserMessagesByBusinessType(
			long receiver, String businesstype) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		ArrayList<MessagePushDomain> msglist = new ArrayList<MessagePushDomain>();
		try {
			// Lists every non-status-3 row of a businesstype for a receiver with the highest id
			// first; rows with id 0 are included and sort after server ids.
			pushCursor = zoDB
					.query(TBL_NAME,
							new String[] { "id", "receiver", "sender",
									"areacode", "businesstype", "clientid",
									"clienttype", "content", "createtime",
									"smsflag", "status", "version",
									"sendername", "headurl", "sendtype",
									"senddata", "addtime" },
							"receiver=? and businesstype=? and status<>'3' and myuserid=?",
							new String[] { Long.toString(receiver),
									businesstype, Long.toString(myuserid) }, null,
							null, " id desc");
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setAddTime(pushCursor.getString(pushCursor
							.getColumnIndex("addtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
					msglist.add(item);

				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}
		return msglist;
	}

	public MessagePushDomain getTop1UserMessagesByBusinessType(
			String businesstype, Long receiver) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		MessagePushDomain mDomains = null;
		try {
			// Newest row of a businesstype for a receiver; addtime decides the order first and id
			// breaks ties, and limit takes its value from the bound argument 1.
			String sql = "select * from " + TBL_NAME
					+ " where receiver=? and businesstype=? and status<>'3' "
					+ "and myuserid=? order by addtime desc,id desc limit ?";
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), businesstype,
					Long.toString(myuserid), "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	public MessagePushDomain getTop1UserMessagesByBusinessType(
			String businesstype, Long receiver, Long id) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		MessagePushDomain mDomains = null;
		try {
			// Same as the previous overload but also pinned to one id, so it returns that message
			// only if it has the businesstype and is not status 3.
			String sql = "select * from "
					+ TBL_NAME
					+ " where receiver=? and businesstype=? and id=? "
					+ "and status<>'3' and myuserid=? order by addtime desc,id desc limit ?";
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), businesstype,
					Long.toString(id), Long.toString(myuserid), "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	// 根据用户获得发送消息
	public MessagePushDomain getTop1UserMessagesBySender(
			Long receiver, Long sender) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		MessagePushDomain mDomains = null;
		try {
			// Boxed-Long overload, picked only when callers pass Long objects. The two bracketed
			// clauses cover both directions, so the latest message between the two users is
			// returned whichever of them sent it.
			String sql = "select * from " + TBL_NAME
					+ " where  ((receiver=? and sender=?) or (receiver=? and sender=?)) "
					+ "and status<>'3'  and myuserid=? order by addtime desc,id desc limit ?";
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(sender),
					Long.toString(sender), Long.toString(receiver),
					Long.toString(myuserid), "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	// 获取聊天剩余一条记录
	/**
	 * @param sender
	 *            接收用户ID（我）
	 * @param receiver
	 *            发送用户ID（好友）
	 * @return
	 */
	public MessagePushDomain getTop1UserMessagesBySender(long sender,
			long receiver) {
		// Primitive overload whose where clause is written as (receiver=R and sender=S) or
		// (sender=R and receiver=S); since both directions match, swapping the two arguments
		// returns the same row.
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;
		Cursor pushCursor = null;
		try {
			// 查询最后一条发送的消息
			String sql = "select * from " + TBL_NAME
					+ " where ((receiver=? and sender=?) or (sender=? and receiver=?)) "
					+ "and status<>'3' and myuserid=? order by addtime desc,id desc limit ?";

			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(sender),
					Long.toString(receiver), Long.toString(sender),
					Long.toString(myuserid), "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	// 获取chatid记录
	/**
	 * @param sender
	 *            接收用户ID（我）
	 * @param receiver
	 *            发送用户ID（好友）
	 * @return
	 */
	public MessagePushDomain getTop1UserMessagesChatByUserid(long sender,
			long receiver) {

		// Latest non-status-3 message between the two users in either direction, including rows
		// with id 0 written by sendMsg.
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;
		Cursor pushCursor = null;
		try {
			// 查询最后一条发送的消息
			String sql = "select * from " + TBL_NAME
					+ " where ((receiver=? and sender=?) or (receiver=? and sender=?)) "
					+ " and status<>'3'  and myuserid=? order by addtime desc,id desc limit ?";
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(sender),
					Long.toString(sender), Long.toString(receiver),
					Long.toString(myuserid), "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));

					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	// 获取chatid记录
	/**
	 * @param sender
	 *            接收用户ID（我）
	 * @param receiver
	 *            发送用户ID（好友）
	 * @return
	 */
	public MessagePushDomain getTop1UserMessagesByUserid(long sender,
			long receiver) {

		// Same query as the previous method plus id above 0, so only server-delivered messages
		// count; AddFormMsgs relies on it to reuse a known sender name and head image.
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;
		Cursor pushCursor = null;
		try {
			// 查询最后一条发送的消息
			String sql = "select * from " + TBL_NAME
					+ " where ((receiver=? and sender=?) or (receiver=? and sender=?)) "
					+ " and status<>'3'  and myuserid=? and id>0 order by addtime desc,id desc limit ?";
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(sender),
					Long.toString(sender), Long.toString(receiver),
					Long.toString(myuserid), "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	public MessagePushDomain getTop1UserMessagesByUserid(String businesstype,
			long sender, long receiver) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;
		Cursor pushCursor = null;
		try {
			// 查询最后一条发送的消息
			String sql = "select * from " + TBL_NAME
					+ " where ((receiver=? and sender=?) or (receiver=? and sender=?)) "
					+ " and status<>'3'  and myuserid=? and businesstype=? and id>0 order by addtime desc,id desc limit ?";
			// Adds a businesstype filter to the id above 0 query; the bound arguments are ordered
			// to match the placeholders as they appear in the SQL.
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(sender),
					Long.toString(sender), Long.toString(receiver),
					Long.toString(myuserid), businesstype, "1" });
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));

					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	public MessagePushDomain getTop1UserMessagesByID(Long receiver) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MessagePushDomain mDomains = null;

		Cursor pushCursor = null;
		try {
			// 查询最后一条收到的消息
			String sql = "select * from "
					+ TBL_NAME
					+ " where receiver=? and "
					+ "status<>'3'  and myuserid=? order by addtime desc,id desc limit ?";
			// Newest non-status-3 row where the given id is the receiver; the sender does not
			// matter here.
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(myuserid), "1" });

			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					mDomains = item;
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return mDomains;
	}

	// 根据用户获得消息 根据senderid区分 拉一次的消息条数
	public ArrayList<MessagePushDomain> getUMessagesByBusinessType(
			String businesstype, long receiver, int sender, int msgCount,
			String createTime) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		ArrayList<MessagePushDomain> msglist = new ArrayList<MessagePushDomain>();
		try {
			// One page of server messages (id above 0) between two users in a businesstype. An
			// empty createTime returns the newest msgCount rows; otherwise only rows whose addtime
			// sorts before createTime are returned. For older pages, pass the addtime of the
			// oldest row already shown. A null createTime throws inside the try and yields an
			// empty list.
			String strsql = " and id > 0  ";
			String sql = "";
			if (createTime.equals("")) {
				sql = "select * from "
						+ TBL_NAME
						+ " where businesstype=? and ((receiver=?  and sender=?) or (receiver=?  and sender=?)) "
						+ " and myuserid=? and status<>'3' "
						+ strsql
						+ " order by addtime desc,id desc limit ?";
				pushCursor = zoDB.RawQuery(sql, new String[] { businesstype,
						Long.toString(receiver), Long.toString(sender),
						Long.toString(sender), Long.toString(receiver),
						Long.toString(myuserid), Integer.toString(msgCount) });
			} else {
				sql = "select * from "
						+ TBL_NAME
						+ " where businesstype=? and ((receiver=?  and sender=?) or (receiver=?  and sender=?)) "
						+ "and addtime<? and myuserid=? and status<>'3' "
						+ strsql
						+ "  order by addtime desc,id desc limit ?";
				pushCursor = zoDB.RawQuery(sql, new String[] { businesstype,
						Long.toString(receiver), Long.toString(sender),
						Long.toString(sender), Long.toString(receiver),
						createTime, Long.toString(myuserid),
						Integer.toString(msgCount) });
			}

			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setAddTime(pushCursor.getString(pushCursor.getColumnIndex("addtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
					// Unlike the other readers, this one also fills attrparams and details from
					// the row.
					item.setAttrParams(pushCursor.getString(pushCursor.getColumnIndex("attrparams")));
					item.setDetails(pushCursor.getString(pushCursor
							.getColumnIndex("details")));
					msglist.add(item);

				}

			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		return msglist;
	}

	/**
	 * 手动将未发送成功的消息改为失败状态
	 * 
	 * @param receiver
	 * @param sender
	 */
	public void updateMsgStatusFail(long receiver, int sender) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		// Turns pending local rows (status 0, id 0) into status 2. The row's receiver column is
		// compared with the sender argument and its sender column with the receiver argument, so
		// the arguments map onto the columns crosswise.
		values.put("status", "2");
		helper.update(TBL_NAME, values, " status='0' and id=0 AND receiver="
				+ String.valueOf(sender) + "  and sender="
				+ String.valueOf(receiver) + " and myuserid='"
				+ Long.toString(myuserid) + "'");
		helper.close();
	}

	// 根据用户获得消息 根据senderid区分 拉一次的消息条数
	public ArrayList<MessagePushDomain> getUserMessagesByBusinessType(
			String msgshowType, long receiver, int sender, int msgCount,
			String createTime) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		ArrayList<MessagePushDomain> msglist = new ArrayList<MessagePushDomain>();
		try {
			String strsql = "";
			String sql = "";
			// msgShowType 1 selects server messages with ids above 0; any other value selects only
			// rows with id 0. SQLite accepts == as equality.
			if (msgshowType.equals("1")) {
				strsql = " and id > 0  ";
			} else {
				strsql = "and id == 0 ";
			}
			// Paging follows the same rule as getUMessagesByBusinessType but without a
			// businesstype filter, and msglinkurl is filled, with null becoming empty text.
			if (createTime.equals("")) {
				sql = "select * from "
						+ TBL_NAME
						+ " where ((receiver=?  and sender=?) or (receiver=?  and sender=?))  and status<>'3' and myuserid=? "
						+ strsql + " order by addtime desc,id desc limit ?";
				pushCursor = zoDB.RawQuery(sql, new String[] {
						Long.toString(receiver), Long.toString(sender),
						Long.toString(sender), Long.toString(receiver),
						Long.toString(myuserid), Integer.toString(msgCount) });
			} else {
				sql = "select * from "
						+ TBL_NAME
						+ " where ((receiver=?  and sender=?) or (receiver=?  and sender=?)) and addtime<? "
						+ "and status<>'3' and myuserid=? " + strsql
						+ "  order by addtime desc,id desc limit ?";
				pushCursor = zoDB.RawQuery(sql, new String[] {
						Long.toString(receiver), Long.toString(sender),
						Long.toString(sender), Long.toString(receiver),
						createTime, Long.toString(myuserid),
						Integer.toString(msgCount) });
			}

			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setAddTime(pushCursor.getString(pushCursor
							.getColumnIndex("addtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
					item.setMsglinkurl("");
					if(pushCursor.getString(pushCursor
							.getColumnIndex("msglinkurl")) != null){
						item.setMsglinkurl(pushCursor.getString(pushCursor
								.getColumnIndex("msglinkurl")));
					}
					msglist.add(item);

				}

			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return msglist;
	}

	// 获取指定时间之后的聊天消息
	public ArrayList<MessagePushDomain> getUserMessagesByBusinessType(
			long receiver, long sender, String createTime) {

		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		ArrayList<MessagePushDomain> msglist = new ArrayList<MessagePushDomain>();
		try {
			String sql = "";

			// Every message between the two users whose addtime sorts after createTime, oldest
			// first and with no limit, for appending messages newer than those already shown.
			sql = "select * from "
					+ TBL_NAME
					+ " where ((receiver=? and sender=?) or (receiver=? and sender=?)) and  addtime>? and status<>'3'"
					+ " and myuserid=? order by addtime asc,id asc ";
			pushCursor = zoDB.RawQuery(sql, new String[] {
					Long.toString(receiver), Long.toString(sender),
					Long.toString(sender), Long.toString(receiver),
					createTime, Long.toString(myuserid) });

			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					MessagePushDomain item = new MessagePushDomain();
					item.setId(pushCursor.getLong(pushCursor
							.getColumnIndex("id")));
					item.setReceiver(pushCursor.getLong(pushCursor
							.getColumnIndex("receiver")));
					item.setSender(pushCursor.getLong(pushCursor
							.getColumnIndex("sender")));
					item.setAreacode(pushCursor.getString(pushCursor
							.getColumnIndex("areacode")));
					item.setBusinessType(pushCursor.getString(pushCursor
							.getColumnIndex("businesstype")));
					item.setClientId(pushCursor.getString(pushCursor
							.getColumnIndex("clientid")));
					item.setClientType(pushCursor.getString(pushCursor
							.getColumnIndex("clienttype")));
					item.setContent(pushCursor.getString(pushCursor
							.getColumnIndex("content")));
					item.setCreateTime(pushCursor.getString(pushCursor
							.getColumnIndex("createtime")));
					item.setAddTime(pushCursor.getString(pushCursor
							.getColumnIndex("addtime")));
					item.setSmsFlag(pushCursor.getString(pushCursor
							.getColumnIndex("smsflag")));
					item.setStatus(pushCursor.getString(pushCursor
							.getColumnIndex("status")));
					item.setVersion(pushCursor.getString(pushCursor
							.getColumnIndex("version")));
					item.setSenderName(pushCursor.getString(pushCursor
							.getColumnIndex("sendername")));
					item.setHeadUrl(pushCursor.getString(pushCursor
							.getColumnIndex("headurl")));
					item.setSendType(pushCursor.getString(pushCursor
							.getColumnIndex("sendtype")));
					item.setSenddata(pushCursor.getBlob(pushCursor
							.getColumnIndex("senddata")));
					item.setMsglinkurl("");
					if(pushCursor.getString(pushCursor
							.getColumnIndex("msglinkurl")) != null){
						item.setMsglinkurl(pushCursor.getString(pushCursor
								.getColumnIndex("msglinkurl")));
					}
					msglist.add(item);

				}

			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return msglist;
	}

	/**
	 * 获取本地数据缓存最大ID
	 * 
	 * @param receiver
	 * @return
	 */
	public long getUserMaxMsgID(long receiver) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		long maxid = 0;
		try {
			// Reads the stored high-water id for a receiver; the receiver is bound against the id
			// column of ZHXY_MESSAGE_PUSHID. The result is 0 when no row exists or the query
			// fails.
			pushCursor = zoDB.query("ZHXY_MESSAGE_PUSHID",
					new String[] { "maxid" }, "id=?  and myuserid=?",
					new String[] { String.valueOf(receiver),
							Long.toString(myuserid) }, null, null, " id asc");
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				pushCursor.moveToNext();
				maxid = pushCursor.getLong(pushCursor
						.getColumnIndex("maxid"));
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Returning from the catch still runs the finally, so the cursor and helper are closed
			// on this path too.
			return 0;
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}

		return maxid;
	}

	/**
	 * 更新用户MAX ID
	 * 
	 * @param id
	 * @param maxid
	 */
	public void insertUserMaxMsgID(long id, long maxid) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		boolean ishava = false;
		Cursor userCursor = null;
		long nowmaxid = 0;
		try {
			// Reads the stored maxid as text and parses it; ishava records that a row exists even
			// when the parse fails and nowmaxid stays 0.
			userCursor = zoDB.query("ZHXY_MESSAGE_PUSHID",
					new String[] { "maxid" }, "id=? and myuserid=?",
					new String[] { String.valueOf(id),
							Long.toString(myuserid) }, null, null, " id asc");
			if (userCursor != null) {
				while (userCursor.moveToNext()) {
					ishava = true;
					nowmaxid = Long.parseLong(userCursor.getString(userCursor
							.getColumnIndex("maxid")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (userCursor != null) {
				userCursor.close();
			}
		}

		// Writes only when the new value is not below the stored one. With 50 stored, 40 writes
		// nothing and 50 rewrites the same value. When there is no row, nowmaxid is 0, so any
		// non-negative maxid inserts.
		if (maxid >= nowmaxid) {
			if (ishava) {
				ContentValues values = new ContentValues();
				values.put("maxid", maxid);// ID存储信息
				zoDB.update("ZHXY_MESSAGE_PUSHID", values, "id="
						+ String.valueOf(id) + " and myuserid='"
						+ Long.toString(myuserid) + "'");
				zoDB.close();
			} else {
				ContentValues values = new ContentValues();
				// The key and identity are stored as text, matching the text comparisons in the
				// where clauses of the read and update.
				values.put("id", String.valueOf(id));// ID存储信息
				values.put("maxid", maxid);// ID存储信息
				values.put("myuserid", Long.toString(myuserid));// ID存储信息

				zoDB.insert("ZHXY_MESSAGE_PUSHID", values);
				zoDB.close();
			}
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param createTime
	 * @param msgType
	 * @param send_content
	 * @param post_data
	 * @param senderName
	 * @param businessType
	 * @param msgId
	 * @param curUserCode
	 * @param status
	 * @param chatId
	 * @param msgUrl
	 */
	public void sendMsg(String createTime, String msgType,
			String send_content, byte[] post_data, String senderName,
			String businessType, long msgId, long curUserCode, String status,
			String chatId, String msgUrl) {
		// Records a message sent from this device. id is fixed at 0, which places it in the id = 0
		// queries and keeps it out of the id-above-0 lists and deletes; receiver is the msgId
		// argument and sender the curUserCode argument.
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		ContentValues values = new ContentValues();
		String areacode = "";
		String clientid = "";
		String clienttype = "";
		String content = send_content;
		long id = 0;
		String smsflag = "0";
		String version = "1";

		values.put("id", id);
		values.put("receiver", msgId);
		values.put("sender", curUserCode);
		values.put("areacode", areacode);
		values.put("businesstype", businessType);
		values.put("clientid", clientid);
		values.put("clienttype", clienttype);
		values.put("content", content);
		values.put("createtime", createTime);
		// addtime is set to createTime as given, without the padding that AddMsgs applies to
		// server messages.
		values.put("addtime", createTime);
		values.put("smsflag", smsflag);
		values.put("status", status);
		values.put("version", version);
		values.put("sendername", senderName);
		values.put("headurl", "");
		values.put("sendtype", msgType);
		values.put("senddata", post_data);
		values.put("chatid", chatId);
		values.put("msglinkurl", msgUrl);
		values.put("myuserid", Long.toString(myuserid));
		zoDB.insert(TBL_NAME, values);
		zoDB.close();
	}

	/**
	 * 添加工作流消息通知
	 * 
	 * @param msgId
	 * @param createTime
	 * @param msgType
	 * @param send_content
	 * @param post_data
	 * @param businessType
	 * @param senderName
	 * @param senderHeadUrl
	 * @param msgId2
	 * @param curUserCode
	 */
	public void addFormMsg(String msgId, String createTime, String msgType,
			String send_content, byte[] post_data, String businessType,
			String senderName, String senderHeadUrl, long msgId2,
			long curUserCode, String chatId, String msgUrl, String attrparams , String details) {
		// Stores one form or workflow notice. msgId is parsed to a long before any write, so
		// non-numeric text throws NumberFormatException and nothing is inserted; the row is stored
		// with status 1 and the current time as addtime.
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		ContentValues values = new ContentValues();
		String areacode = "";
		String clientid = "0";
		String clienttype = "0";
		String content = send_content;
		long id = Long.parseLong(msgId);
		String smsflag = "0";
		String status = "1";
		String version = "1";

		values.put("id", id);
		values.put("receiver", curUserCode);
		values.put("sender", msgId2);
		values.put("areacode", areacode);
		values.put("businesstype", businessType);
		values.put("clientid", clientid);
		values.put("clienttype", clienttype);
		values.put("content", content);
		values.put("createtime", createTime);
		values.put("addtime", DcDateUtils.getCurrentTimeAsString());
		values.put("smsflag", smsflag);
		values.put("status", status);
		values.put("version", version);
		values.put("sendername", senderName);
		values.put("headurl", senderHeadUrl);
		values.put("sendtype", msgType);
		values.put("senddata", post_data);
		values.put("chatid", chatId);
		values.put("msglinkurl", msgUrl);
		values.put("attrparams", attrparams);
		values.put("details", details);
		values.put("myuserid", Long.toString(myuserid));
		zoDB.insert(TBL_NAME, values);
		zoDB.close();

	}

	/**
	 * 给表单使用的添加记录
	 * 
	 * @param msgs
	 * @param UserID
	 * @param access_token
	 * @return
	 */
	public int AddFormMsgs(ArrayList<MessagePushDomain> msgs, long UserID,
			String access_token) {
		// Writes a batch of form messages for UserID, all with status 1 and the current time as
		// addtime. For each sender it resolves a display name and head image, first from the
		// latest stored server message with that user, then from ContactBll, and otherwise uses
		// the sender id as text. It then updates the same two summary lists as AddMsgs and records
		// the largest id.
		int result = 0;
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		ArrayList<MessageDomain> messagedomainlist = new ArrayList<MessageDomain>();
		ArrayList<Message2Domain> messagedomain2list = new ArrayList<Message2Domain>();
		long maxid = 0;
		for (MessagePushDomain mloranta : msgs) {
			ContentValues values = new ContentValues();
			String areacode = "";
			String clientid = "0";
			String clienttype = "0";
			long id = mloranta.getId();
			if (id > maxid)
				maxid = id;
			String smsflag = "0";
			String status = "1";
			String version = "1";
			String content = mloranta.getContent();
			String createtime = mloranta.getCreateTime();
			long sender = mloranta.getSender();
			String sendername = String.valueOf(sender);
			String headurl = mloranta.getHeadUrl();
			MessagePushDomain msgDomain = null;
			// The lookup opens its own helper while zoDB is still open; it is evaluated once per
			// message, so a batch of n messages costs n lookups in addition to the n inserts.
			msgDomain = getTop1UserMessagesByUserid(sender, UserID);
			if (msgDomain != null) {
				sendername = msgDomain.getSenderName();
				headurl = msgDomain.getHeadUrl();
			} else {
				// 不存在处理
				ContactBll contbll = new ContactBll(context);
				PersonalInfoDomain personal = contbll.getPersonalInfo(
						String.valueOf(sender), access_token);
				if (personal != null) {
					sendername = personal.getName();
					headurl = personal.getImgPath();
				}
			}
			// The grouping key defaults to the resolved sender name and is replaced only by a
			// non-empty businesstype on the message.
			String businesstype = sendername;
			// 此处业务类型为流程名称
			if (mloranta.getBusinessType() != null) {
				if (!mloranta.getBusinessType().equals("")) {
					businesstype = mloranta.getBusinessType();
				}
			}

			values.put("id", id);
			values.put("receiver", UserID);
			values.put("sender", sender);
			values.put("areacode", areacode);
			values.put("businesstype", businesstype);
			values.put("clientid", clientid);
			values.put("clienttype", clienttype);
			values.put("content", content);
			values.put("createtime", createtime);
			values.put("addtime", DcDateUtils.getCurrentTimeAsString());
			values.put("smsflag", smsflag);
			values.put("status", status);
			values.put("version", version);
			values.put("sendername", sendername);
			values.put("headurl", headurl);
			values.put("sendtype", mloranta.getSendType());
			// 二进制
			if (mloranta.getSenddata() != null) {
				values.put("senddata", mloranta.getSenddata());
			}
			values.put("myuserid", Long.toString(myuserid));
			zoDB.insert(TBL_NAME, values);

			// The preview uses each message's own sendtype, unlike AddMsgs, which always passes 1.
			String msg = mloranta.getContentShow(mloranta.getSendType(),
					mloranta.getContent());

			boolean isadd = true;
			boolean isaddsendername = true;
			// 发送消息人
			int i = 0;
			// Each message can touch two entries: the one keyed by businesstype and sender gains
			// one to its count, and when businesstype differs from the sender name, a second entry
			// keyed by the sender name gets the new preview with its count unchanged. Example: a
			// form type F from Alice updates F with count+1 and Alice with count+0.
			for (MessageDomain mm : messagedomainlist) {
				if (mm.getType().equals(businesstype)
						&& mm.getSender() == sender) {
					mm.setCreatetime(createtime);
					mm.setMsg(msg);
					mm.setImgPath(headurl);
					mm.setMsgcount(mm.getMsgcount() + 1);
					messagedomainlist.set(i, mm);
					isadd = false;
				}
				if (!businesstype.equals(sendername)) {
					if (mm.getType().equals(sendername)
							&& mm.getSender() == sender) {
						mm.setCreatetime(createtime);
						mm.setMsg(msg);
						mm.setImgPath(headurl);
						mm.setMsgcount(mm.getMsgcount() + 0);
						messagedomainlist.set(i, mm);
						isaddsendername = false;
					}
				}
				i++;
			}

			// A new businesstype entry keeps the real sender only when businesstype equals the
			// sender name; otherwise its sender is 0, so a later message of type F from another
			// sender does not match this entry and a separate entry is created.
			if (isadd) {
				MessageDomain mm = new MessageDomain();
				mm.setId(String.valueOf(id));
				mm.setMsg(msg);
				mm.setMsgcount(1);
				mm.setType(businesstype);
				mm.setName(businesstype);
				mm.setImgPath(headurl);
				mm.setIcontype("1");
				mm.setCreatetime(createtime);
				mm.setSender(sender);
				if(!businesstype.equals(sendername)){
					mm.setSender(0L);
				}
				messagedomainlist.add(mm);
			}
			
			// The extra per-person entry starts with count 0, so the form message is counted once,
			// under its businesstype.
			if(isaddsendername){
				if(!businesstype.equals(sendername)){
					MessageDomain mm1 = new MessageDomain();
					mm1.setId(String.valueOf(id));
					mm1.setMsg(msg);
					mm1.setMsgcount(0);
					mm1.setType(sendername);
					mm1.setName(sendername);
					mm1.setImgPath(headurl);
					mm1.setIcontype("1");
					mm1.setSender(sender);
					mm1.setCreatetime(createtime);
					messagedomainlist.add(mm1);
				}
			}
			
			// messagedomain2
			isadd = true;
			i = 0;
			isaddsendername = true;
			// Second summary list with the same two-key scheme; unlike AddMsgs, every match
			// replaces the preview and id without checking which id is higher.
			for (Message2Domain mm : messagedomain2list) {
				if (mm.getType().equals(businesstype)
						&& mm.getSender().toString()
								.equals(String.valueOf(sender))) {
					mm.setCreatetime(createtime);
					mm.setMsg(msg);
					mm.setImgPath(headurl);
					mm.setId(String.valueOf(id));
					mm.setMsgcount(mm.getMsgcount() + 1);
					messagedomain2list.set(i, mm);
					isadd = false;
				}
				if (!businesstype.equals(sendername)) {
					if (mm.getType().equals(sendername)
							&& mm.getSender().toString()
									.equals(String.valueOf(sender))) {
						mm.setCreatetime(createtime);
						mm.setMsg(msg);
						mm.setImgPath(headurl);
						mm.setId(String.valueOf(id));
						mm.setMsgcount(mm.getMsgcount() + 0);
						messagedomain2list.set(i, mm);
						isaddsendername = false;
					}
				}
				i++;
			}

			if (isadd) {
				Message2Domain mm = new Message2Domain();
				mm.setId(String.valueOf(id));
				mm.setMsg(msg);
				mm.setMsgcount(1);
				mm.setType(businesstype);
				mm.setName(sendername);
				mm.setImgPath(headurl);
				mm.setIcontype("1");
				// Sender narrowed to int through its text; a value outside the int range throws
				// NumberFormatException here.
				mm.setSender(Integer.parseInt(String.valueOf(sender)));
				mm.setCreatetime(createtime);
				messagedomain2list.add(mm);
			}
			
			if(isaddsendername){
				if(!businesstype.equals(sendername)){
					Message2Domain mm1 = new Message2Domain();
					mm1.setId(String.valueOf(id));
					mm1.setMsg(msg);
					mm1.setMsgcount(0);
					mm1.setType(sendername);
					mm1.setName(sendername);
					mm1.setImgPath(headurl);
					mm1.setIcontype("1");
					mm1.setSender(Integer.parseInt(String.valueOf(sender)));
					mm1.setCreatetime(createtime);
					messagedomain2list.add(mm1);
				}
			}
		}

		// Summaries are written only after the message helper is closed, to UserID's summary
		// tables.
		zoDB.close();
		if (messagedomainlist.size() > 0) {
			MessagedbDal msgdal = new MessagedbDal(context);
			msgdal.addData(messagedomainlist, UserID);
		}
		if (messagedomain2list.size() > 0) {
			Messagedb2Dal msgdal = new Messagedb2Dal(context);
			msgdal.addData(messagedomain2list, UserID);
		}

		// Unlike AddMsgs, only the ZHXY_MESSAGE_PUSHID record is updated here, not the push_maxid
		// application param.
		if (maxid > 0) {
			insertUserMaxMsgID(UserID, maxid);
		}

		return result;
	}

	/**
	 * 根据chatid更新消息状态
	 * 
	 * @param receiver
	 * @param sender
	 * @param status
	 * @param chatId
	 */
	public void updateMsgReadedByChatid(long receiver, long sender,
			String status, String chatId) {
		// Sets the status of the message with this chatid; setting 1 also resets createtime to
		// now, which getCreatetimeByChatID later returns. The row's receiver column is matched to
		// the sender argument and its sender column to the receiver argument, and quotes in chatId
		// are doubled.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("status", status);
		if (status.equals("1")) {
			values.put("createtime", DcDateUtils.getCurrentTimeAsString());
		}
		helper.update(TBL_NAME, values, "chatid='" + String.valueOf(chatId).replace("'", "''")
				+ "' AND receiver=" + String.valueOf(sender) + " and sender="
				+ String.valueOf(receiver) + " and myuserid='"
				+ Long.toString(myuserid) + "'");
		helper.close();
	}

	/**
	 * 根据chatid获得消息状态
	 * 
	 * @param receiver
	 * @param sender
	 * @param chatid
	 * @return
	 */
	public String getStatusByChatID(long receiver, long sender, String chatid) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		String status = "";
		try {
			// Uses the same crosswise mapping as updateMsgReadedByChatid and returns the status of
			// the last matching row, or empty text when none match.
			pushCursor = zoDB.query(TBL_NAME, new String[] { "status" },
					"receiver=? and  sender=? and chatid=? and myuserid=?",
					new String[] { Long.toString(sender),
							Long.toString(receiver), chatid,
							Long.toString(myuserid) }, null, null, null);
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					status = pushCursor.getString(pushCursor
							.getColumnIndex("status"));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		return status;
	}

	public String getCreatetimeByChatID(long receiver, long sender,
			String chatid) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		// Starts at the text 0 and takes createtime only from matching rows whose status is 1; a
		// null status throws inside the try, and the value found so far is returned.
		String createtime = "0";
		try {
			pushCursor = zoDB.query(TBL_NAME, new String[] { "status",
					"createtime" },
					"receiver=? and  sender=? and chatid=? and myuserid=?",
					new String[] { Long.toString(sender),
							Long.toString(receiver), chatid,
							Long.toString(myuserid) }, null, null, null);
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					String status = pushCursor.getString(pushCursor
							.getColumnIndex("status"));
					if (status.equals("1"))
						createtime = pushCursor.getString(pushCursor
								.getColumnIndex("createtime"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		return createtime;
	}

	/**
	 * 根据chatid判断数据是否存在
	 * 
	 * @param receiver
	 * @param sender
	 * @param chatId
	 * @return
	 */
	public boolean isHaveChatID(long receiver, long sender, String chatId) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		boolean ishaving = false;
		try {
			// Unlike the two lookups above, the receiver argument is matched to the receiver
			// column directly; the result is true when at least one row matches.
			pushCursor = zoDB.query(TBL_NAME, new String[] { "status" },
					"receiver=? and  sender=? and chatid=? and myuserid=?",
					new String[] { Long.toString(receiver),
							Long.toString(sender), chatId,
							Long.toString(myuserid) }, null, null, null);
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					ishaving = true;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}

			zoDB.close();
		}
		return ishaving;
	}

	/**
	 * 根据消息id获得消息链接
	 * 
	 * @param id
	 * @return
	 */
	public String getMsgLinkUrl(String id) {
		ClientSQLiteOpenHelper zoDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor pushCursor = null;
		String msglinkurl = "";
		try {
			// Looks the link up by id given as text; null links are skipped, so the last non-null
			// value wins and empty text means no link.
			pushCursor = zoDB.query(TBL_NAME, new String[] { "msglinkurl" },
					"id=? and myuserid=?", new String[] { id,
							Long.toString(myuserid) }, null, null, null);
			// 查询正常
			Integer curCount = pushCursor.getCount();
			if (curCount > 0) {
				while (pushCursor.moveToNext()) {
					if (pushCursor.getString(pushCursor
							.getColumnIndex("msglinkurl")) != null)
						msglinkurl = pushCursor.getString(pushCursor
								.getColumnIndex("msglinkurl"));
				}
			}
		} catch (Exception e) {
		} finally {
			if (pushCursor != null) {
				pushCursor.close();
			}
			zoDB.close();
		}
		return msglinkurl;
	}

	public void updateMsgLinkUrlByID(String msglinkurl, String linkid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("msglinkurl", msglinkurl);
		// Sets the link on rows whose id equals linkid; the id is compared as quoted text with its
		// single quotes doubled.
		helper.update(TBL_NAME, values, "id='" + String.valueOf(linkid).replace("'", "''")
				+ "' and myuserid='" + Long.toString(myuserid) + "'");
		helper.close();
	}

	/**
	 * 拉取历史消息更新用户ID
	 */
	public void updateUserID() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("myuserid", Long.toString(myuserid));
		// Rows saved while the identity was 0 are claimed by the current identity; with a current
		// identity of 0 the update writes 0 and leaves the rows as they were.
		helper.update(TBL_NAME, values, " myuserid='0'");
		helper.close();
	}

	/**
	 * 拉取历史消息更新用户ID
	 */
	public void updateMsgMaxUserID() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("myuserid", Long.toString(myuserid));
		// Same claiming step for the high-water id rows, so getUserMaxMsgID finds values stored
		// before login.
		helper.update("ZHXY_MESSAGE_PUSHID", values, " myuserid='0'");
		helper.close();
	}

	// 同步人员更改senderID
	/**
	 * 更新消息表数据名字 chat 通过id更新businesstype
	 * 
	 * @param senderid
	 * @param newName
	 */
	public void updateMsgChatSenderName(String senderid, String newName) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("businesstype", newName);
		values.put("sendername", newName);
		// Renames the chat rows keyed by a person's id: only rows whose businesstype and sender
		// both equal senderid and whose receiver and identity are the current user get the new
		// name in both businesstype and sendername. After this they no longer match queries that
		// use the old id as businesstype.
		String safeSenderid = String.valueOf(senderid).replace("'", "''");
		helper.update(TBL_NAME, values, " businesstype='" + safeSenderid
				+ "' and receiver='" + String.valueOf(myuserid) + "' and sender='"
				+ safeSenderid + "' and  myuserid='" + String.valueOf(myuserid) + "'");
		helper.close();
	}

}
