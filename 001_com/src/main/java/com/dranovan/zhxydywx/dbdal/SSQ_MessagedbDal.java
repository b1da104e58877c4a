/*
 * Caches messages for the signed-in user in one local SQLite table, where each row is keyed by
 * message id plus the user id read at construction, and attaches each message's like and comment
 * lists through two companion DAL objects. Writers upsert rows by querying for id and user, then
 * updating or inserting, and afterwards sync each message's like and comment sublists. Readers
 * page through rows ten at a time, build domain objects from the cursor, and fill in likes and
 * comments only after the main cursor and helper are closed. Every method opens its own helper and
 * closes it before returning, so calls share no connection.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.SSQ_MessageDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;

import java.util.ArrayList;
import java.util.List;

public class SSQ_MessagedbDal {
	private Context context;
	/**
	 * Defaults to "0", so if the identity lookup fails, all reads and writes are scoped to user
	 * "0". Some where clauses bind this value and others concatenate it directly.
	 */
	private String myuserid = "0";
	private String TBL_NAME = "ZHXY_SSQ_MESSAGE";
	private SSQ_Message_ZandbDal zandal;
	private SSQ_Message_PldbDal pldal;
	public SSQ_MessagedbDal(Context context) {
		this.context = context;
		zandal = new SSQ_Message_ZandbDal(this.context);
		pldal = new SSQ_Message_PldbDal(this.context);
		// This cast is outside the try, so an application context of another type throws from the
		// constructor.
		DcAndroidContext applicationContext = (DcAndroidContext) context.getApplicationContext();
		try {
			// A missing parameter makes toString throw; the catch below keeps the "0" default.
			myuserid = applicationContext.getParam("identityId").toString();
		} catch(Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Upserts each message for the current user, then syncs its likes and comments. An empty list
	 * writes nothing, but a helper is still opened and closed.
	 */
	public void addMessageData(ArrayList<SSQ_MessageDomain> ssq_messagedomainlists) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		for(SSQ_MessageDomain dc : ssq_messagedomainlists) {
			Cursor cursor = null;
			ContentValues values = new ContentValues();
			values.put("id", dc.getId());
			values.put("sender", dc.getSender());
			values.put("sendername", dc.getSenderName());
			values.put("myuserid", myuserid);
			values.put("senderheadurl", dc.getSenderHeadurl());
			values.put("sendertype", dc.getSenderType());
			values.put("senderclass", dc.getSenderClass());
			values.put("sendtype", dc.getSendType());
			values.put("content", dc.getContent());
			values.put("mymind", dc.getMymind());
			values.put("dataurl", dc.getDataUrl());
			values.put("webimg", dc.getWebimg());
			values.put("lynum", dc.getLynum());
			values.put("zannum", dc.getZannum());
			values.put("iszan", dc.getIszan());
			values.put("createtime", dc.getCreateTime());
			values.put("shareinfo", dc.getShareInfo());
			values.put("addtime", dc.getAddTime());
			// A failure on one message is printed and the loop moves on to the next, so earlier
			// and later messages are still written.
			try {
				// Only the row count matters: at least one existing row with this id and user
				// leads to an update of that row, and none leads to an insert.
				cursor = helper.query(TBL_NAME, new String[] {
					"id" }, "id = ? and myuserid = ? ", new String[] { dc.getId() + "", myuserid + "" }, null, null, null);
				int num = cursor.getCount();
				if(num > 0) {
					helper.update(TBL_NAME, values, "id = " + dc.getId() + " and myuserid = " + myuserid);
				} else {
					helper.insert(TBL_NAME, values);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) cursor.close();
			}
		}
		// All main-table writes finish and the helper is closed before the companion DALs are
		// called.
		helper.close();
		// Unlike the first loop, a single try wraps the whole loop, so an exception stops the
		// sublist sync for every remaining message.
		try {
			for(SSQ_MessageDomain dc : ssq_messagedomainlists) {
				List<SSQ_Message_ZanDomain> ssq_message_zanlists = dc.getSsqPraiseList();
				// A non-empty like list is handed over whole. A null or empty list instead calls
				// deletezan with an object that carries only this message id.
				if(ssq_message_zanlists != null && ssq_message_zanlists.size() > 0) {
					zandal.addzandate(ssq_message_zanlists);
				} else {
					SSQ_Message_ZanDomain zan = new SSQ_Message_ZanDomain();
					zan.setSsqMsgId(dc.getId());
					zandal.deletezan(zan);
				}
				List<SSQ_Message_PlDomain> ssq_message_pllist = dc.getSsqplList();
				// Comments follow the same rule as likes, but the delete is keyed by the message
				// id as a string.
				if(ssq_message_pllist != null && ssq_message_pllist.size() > 0) {
					pldal.addplData(ssq_message_pllist);
				} else {
					pldal.deleteplbymsgid(dc.getId() + "");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one page of the user's messages, newest createtime first. It returns null rather
	 * than an empty list when no row matches or the query fails before any row is read.
	 */
	public ArrayList<SSQ_MessageDomain> GetAllMessageData(int pagenum, int maxid, String code) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ArrayList<SSQ_MessageDomain> ssq_messagedomainlist = null;
		Cursor cursor = null;
		try {
			String sqlstr =
				"select id,sender,sendername,senderheadurl,sendertype,senderclass,sendtype,content,mymind,dataurl,webimg,lynum,zannum,iszan,createtime,addtime,shareinfo from "
					+ TBL_NAME + " where myuserid = " + myuserid + " ";
			List<String> args = new ArrayList<String>();
			// A code of null, "" or "-1" means no filter. "1" or "5" match sendertype exactly. Any
			// other code is a substring match on senderclass, so "3" becomes like "%3%" and also
			// matches a class such as "13".
			if(code != null && !code.equals("") && !code.equals("-1")) {
				if(code.equals("1") || code.equals("5")) {
					sqlstr += " and sendertype = ? ";
					args.add(code);
				} else {
					sqlstr += " and senderclass like ?";
					args.add("%" + code + "%");
				}
			}
			// Both -1 and 0 mean no upper bound. Otherwise only ids up to and including maxid are
			// returned.
			if(maxid != -1 && maxid != 0) {
				sqlstr += " and id <= " + maxid + " ";
			}
			// Pages are 1-based with ten rows each. For example, pagenum 3 gives offset (3-1)*10 =
			// 20, so the clause is "limit 20,10". Grouping by id keeps one row per id.
			sqlstr += " group by id order by createtime desc limit " + ((pagenum - 1) * 10) + ",10";
			// Null is passed when nothing needs binding, because the id bound and user id are
			// already written into the SQL text.
			cursor = helper.RawQuery(sqlstr, args.isEmpty() ? null : args.toArray(new String[args.size()]));
			Integer size = cursor.getCount();
			// The list exists only when the cursor has rows, which is why the method can return
			// null.
			if(size > 0) ssq_messagedomainlist = new ArrayList<SSQ_MessageDomain>();
			while(cursor.moveToNext()) {
				SSQ_MessageDomain m = new SSQ_MessageDomain();
				m.setId(cursor.getLong(cursor.getColumnIndex("id")));
				m.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				m.setSenderName(cursor.getString(cursor.getColumnIndex("sendername")));
				m.setSenderHeadurl(cursor.getString(cursor.getColumnIndex("senderheadurl")));
				m.setSenderType(cursor.getString(cursor.getColumnIndex("sendertype")));
				m.setSenderClass(cursor.getString(cursor.getColumnIndex("senderclass")));
				m.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
				m.setContent(cursor.getString(cursor.getColumnIndex("content")));
				m.setMymind(cursor.getString(cursor.getColumnIndex("mymind")));
				m.setDataUrl(cursor.getString(cursor.getColumnIndex("dataurl")));
				m.setWebimg(cursor.getString(cursor.getColumnIndex("webimg")));
				m.setLynum(cursor.getInt(cursor.getColumnIndex("lynum")));
				m.setZannum(cursor.getInt(cursor.getColumnIndex("zannum")));
				m.setIszan(cursor.getInt(cursor.getColumnIndex("iszan")));
				m.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				m.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				m.setShareInfo(cursor.getString(cursor.getColumnIndex("shareinfo")));
				ssq_messagedomainlist.add(m);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
			helper.close();
		}
		// Enrichment runs after the cursor is closed. The like lookup casts the id to int, while
		// the comment lookup uses the full long as a string. A null result leaves the domain's own
		// default list in place.
		if(ssq_messagedomainlist != null) {
			for(SSQ_MessageDomain ssq : ssq_messagedomainlist) {
				List<SSQ_Message_ZanDomain> ssqzanlists = zandal.GetZanById((int) ssq.getId());
				if(ssqzanlists != null) {
					ssq.setSsqPraiseList(ssqzanlists);
				}
				List<SSQ_Message_PlDomain> ssqpllists = pldal.gtPlDataByssqID(ssq.getId() + "");
				if(ssqpllists != null) {
					ssq.setSsqplList(ssqpllists);
				}
			}
		}
		return ssq_messagedomainlist;
	}

	/**
	 * Loads one message for the current user, or returns null when it is not cached.
	 */
	public SSQ_MessageDomain GetMessageDataById(int msgid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		SSQ_MessageDomain m = null;
		Cursor cursor = null;
		try {
			cursor =
				helper
					.query(
						TBL_NAME,
						new String[] { "id", "sender", "sendername", "senderheadurl", "sendertype", "senderclass", "sendtype", "content",
							"mymind", "dataurl", "webimg", "lynum", "zannum", "iszan", "createtime", "addtime", "shareinfo" },
						"id=? and myuserid = ? ", new String[] { msgid + "", myuserid + "" }, null, null, null);
			Integer size = cursor.getCount();
			// One object is reused for every row, so if several rows matched, the values of the
			// last row remain.
			if(size > 0) m = new SSQ_MessageDomain();
			while(cursor.moveToNext()) {
				m.setId(cursor.getLong(cursor.getColumnIndex("id")));
				m.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				m.setSenderName(cursor.getString(cursor.getColumnIndex("sendername")));
				m.setSenderHeadurl(cursor.getString(cursor.getColumnIndex("senderheadurl")));
				m.setSenderType(cursor.getString(cursor.getColumnIndex("sendertype")));
				m.setSenderClass(cursor.getString(cursor.getColumnIndex("senderclass")));
				m.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
				m.setContent(cursor.getString(cursor.getColumnIndex("content")));
				m.setMymind(cursor.getString(cursor.getColumnIndex("mymind")));
				m.setDataUrl(cursor.getString(cursor.getColumnIndex("dataurl")));
				m.setWebimg(cursor.getString(cursor.getColumnIndex("webimg")));
				m.setLynum(cursor.getInt(cursor.getColumnIndex("lynum")));
				m.setZannum(cursor.getInt(cursor.getColumnIndex("zannum")));
				m.setIszan(cursor.getInt(cursor.getColumnIndex("iszan")));
				m.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				m.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				m.setShareInfo(cursor.getString(cursor.getColumnIndex("shareinfo")));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
			helper.close();
		}
		// Like the list readers, this attaches likes and comments only when a message was found.
		if(m != null) {
			List<SSQ_Message_ZanDomain> ssqzanlists = zandal.GetZanById((int) m.getId());
			if(ssqzanlists != null) {
				m.setSsqPraiseList(ssqzanlists);
			}
			List<SSQ_Message_PlDomain> ssqpllists = pldal.gtPlDataByssqID(m.getId() + "");
			if(ssqpllists != null) {
				m.setSsqplList(ssqpllists);
			}
		}
		return m;
	}

	/**
	 * Pages one sender's messages for the current user, with the same ten-row 1-based paging as
	 * GetAllMessageData but without the code and maxid filters. Both values are bound as strings.
	 */
	public ArrayList<SSQ_MessageDomain> GetPeoPleMessageData(int userid, int pagenum) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ArrayList<SSQ_MessageDomain> ssq_messagedomainlist = null;
		Cursor cursor = null;
		try {
			String sqlstr =
				"select id,sender,sendername,senderheadurl,sendertype,senderclass,sendtype,content,mymind,dataurl,webimg,lynum,zannum,iszan,createtime,addtime,shareinfo from "
					+ TBL_NAME + " where sender=? and myuserid = ? group by id order by createtime desc limit " + ((pagenum - 1) * 10) + ",10";
			cursor = helper.RawQuery(sqlstr, new String[] { userid + "", myuserid + "" });
			Integer size = cursor.getCount();
			// As in the other readers, a missing page yields null instead of an empty list.
			if(size > 0) ssq_messagedomainlist = new ArrayList<SSQ_MessageDomain>();
			while(cursor.moveToNext()) {
				SSQ_MessageDomain m = new SSQ_MessageDomain();
				m.setId(cursor.getLong(cursor.getColumnIndex("id")));
				m.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				m.setSenderName(cursor.getString(cursor.getColumnIndex("sendername")));
				m.setSenderHeadurl(cursor.getString(cursor.getColumnIndex("senderheadurl")));
				m.setSenderType(cursor.getString(cursor.getColumnIndex("sendertype")));
				m.setSenderClass(cursor.getString(cursor.getColumnIndex("senderclass")));
				m.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
				m.setContent(cursor.getString(cursor.getColumnIndex("content")));
				m.setMymind(cursor.getString(cursor.getColumnIndex("mymind")));
				m.setDataUrl(cursor.getString(cursor.getColumnIndex("dataurl")));
				m.setWebimg(cursor.getString(cursor.getColumnIndex("webimg")));
				m.setLynum(cursor.getInt(cursor.getColumnIndex("lynum")));
				m.setZannum(cursor.getInt(cursor.getColumnIndex("zannum")));
				m.setIszan(cursor.getInt(cursor.getColumnIndex("iszan")));
				m.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				m.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				m.setShareInfo(cursor.getString(cursor.getColumnIndex("shareinfo")));
				ssq_messagedomainlist.add(m);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
			helper.close();
		}
		if(ssq_messagedomainlist != null) {
			for(SSQ_MessageDomain ssq : ssq_messagedomainlist) {
				List<SSQ_Message_ZanDomain> ssqzanlists = zandal.GetZanById((int) ssq.getId());
				if(ssqzanlists != null) {
					ssq.setSsqPraiseList(ssqzanlists);
				}
				List<SSQ_Message_PlDomain> ssqpllists = pldal.gtPlDataByssqID(ssq.getId() + "");
				if(ssqpllists != null) {
					ssq.setSsqplList(ssqpllists);
				}
			}
		}
		return ssq_messagedomainlist;
	}

	/**
	 * Overwrites only the cached comment count. If no row matches the id and user, nothing
	 * changes.
	 */
	public void updatelynum(int msgid, Integer lynum) {
		// Unlike the readers, the write methods build the helper from the given context, not the
		// application context.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("lynum", lynum);
		helper.update(TBL_NAME, values, " id=" + String.valueOf(msgid) + " and myuserid = " + myuserid);
		helper.close();
	}

	/**
	 * Same pattern as updatelynum, applied to the like count.
	 */
	public void updatezannum(int msgid, Integer zannum) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("zannum", zannum);
		helper.update(TBL_NAME, values, " id=" + String.valueOf(msgid) + " and myuserid = " + myuserid);
		helper.close();
	}

	/**
	 * Same pattern again, for the flag that records whether the user has liked the message.
	 */
	public void updateiszan(int msgid, Integer iszan) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("iszan", iszan);
		helper.update(TBL_NAME, values, " id=" + String.valueOf(msgid) + " and myuserid = " + myuserid);
		helper.close();
	}

	/**
	 * Removes only the current user's copy of the message; the companion like and comment data is
	 * not touched here.
	 */
	public void deletessq(int msgid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		helper.delInfo(TBL_NAME, "id=? and myuserid = ? ", new String[] { msgid + "", myuserid + "" });
		helper.close();
	}

	/**
	 * Deletes cached messages in the range covered by msglist that are not contained in it.
	 */
	public void checkdate(List<SSQ_MessageDomain> msglist, int maxid, String code, String userid) {
		// Returns early because an empty list gives no id range to prune.
		if(msglist == null || msglist.size() == 0) return;
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// A minid of -1 means no id has been seen yet. Entries whose sendType is "-1" count toward
		// neither the minimum nor the kept ids.
		int minid = -1;
		String sqlidstr = "";
		for(int i = 0; i < (msglist.size()); i++) {
			if(!msglist.get(i).getSendType().equals("-1")) {
				int msgid = (int) msglist.get(i).getId();
				if(sqlidstr.equals("")) {
					sqlidstr += msgid;
				} else {
					sqlidstr += "," + msgid;
				}
				if(msgid < minid || minid == -1) {
					minid = msgid;
				}
			}
		}
		// For example, kept ids 105, 103 and 101 with maxid 110 delete rows where id >= 101, id <
		// 110 and id is not 101, 103 or 105, which leaves exactly the ids the server returned
		// within that range.
		String sqlstr = "id >= " + minid + " and id not in (" + sqlidstr + ")";
		List<String> args = new ArrayList<String>();
		// Here only 0 removes the upper bound, and the bound is exclusive, unlike the inclusive
		// bound in GetAllMessageData.
		if(maxid != 0) {
			sqlstr += " and id < " + maxid + " ";
		}
		// A userid of "-1" means any sender. The value must not be null, because equals is called
		// on it.
		if(!userid.equals("-1")) {
			sqlstr += " and sender = ? ";
			args.add(userid);
		}
		// Uses the same code filter as GetAllMessageData, so pruning touches only rows that the
		// matching listing could show.
		if(code != null && !code.equals("") && !code.equals("-1")) {
			if(code.equals("1") || code.equals("5")) {
				sqlstr += " and sendertype = ? ";
				args.add(code);
			} else {
				sqlstr += " and senderclass like ?";
				args.add("%" + code + "%");
			}
		}
		// Scoping to the current user comes last, so other users' cached copies are never deleted.
		sqlstr += " and myuserid = " + myuserid + " ";

		helper.delInfo(TBL_NAME, sqlstr, args.isEmpty() ? null : args.toArray(new String[args.size()]));
		helper.close();
	}

	/**
	 * Returns the stored comment count of a message, or 0 if it is not cached.
	 */
	public int GetLyNumDataById(long msgid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int lynum = 0;
		Cursor cursor = null;
		try {
			// If several rows matched, the last row's count is kept. A failed query also yields 0.
			cursor = helper.query(TBL_NAME, new String[] { "lynum" }, "id=? and myuserid = ? ", new String[] { msgid + "", myuserid + "" }, null, null, null);
			while(cursor.moveToNext()) {
				lynum = cursor.getInt(cursor.getColumnIndex("lynum"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) cursor.close();
			helper.close();
		}
		return lynum;
	}
}
