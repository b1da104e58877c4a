/*
 * Stores and reads message "zan" records in a local SQLite table through ClientSQLiteOpenHelper.
 * Each row is tagged with the current user's identity id, and the read methods and both deletezan
 * methods filter on it. Each method opens its own helper on the application context and closes it
 * before returning. Reads copy cursor columns into SSQ_Message_ZanDomain objects and return null
 * instead of an empty result when nothing matches. The list form of addzandate first clears the
 * stored zans for one message, then inserts the given items.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：消息点赞本地数据访问 类名称：com.dranovan.zhxydywx.dbdal.SSQ_Message_ZandbDal
 */
public class SSQ_Message_ZandbDal {
	/**
	 * Stays "0" when reading the identityId parameter throws, for example when the parameter is
	 * absent and toString is called on null; the catch below swallows that.
	 */
	private String myuserid = "0";

	// Context
	private Context context;

	private String TBL_NAME = "ZHXY_SSQ_MESSAGE_ZAN";

	public SSQ_Message_ZandbDal(Context context) {
		this.context = context;
		// The cast sits outside the try, so an application context that is not a DcAndroidContext
		// throws ClassCastException out of the constructor.
		DcAndroidContext myContext = (DcAndroidContext) this.context
				.getApplicationContext();
		try {
			// Read once at construction, so an instance keeps the identity it started with even if
			// the parameter changes later.
			this.myuserid = myContext.getParam("identityId")
					.toString();
		} catch (Exception ex) {

		}
	}

	/**
	 * 此方法描述的是：获取本地数据库所有赞记录数据 方法名：GetAllZanData
	 * 
	 * @return ArrayList:
	 *         com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain 本地数据库所有赞记录数据
	 */
	public ArrayList<SSQ_Message_ZanDomain> GetAllZanData() {
		ClientSQLiteOpenHelper myDb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		// Remains null when the query returns no rows or fails before any row is read, so callers
		// must null-check instead of testing for an empty list.
		ArrayList<SSQ_Message_ZanDomain> ssq_message_zandomainlist = null;
		Cursor cursor = null;
		try {
			cursor = myDb.query(TBL_NAME, new String[] { "id", "ssqmsgid",
					"sender", "sendername", "senderheadurl", "createtime",
					"addtime" }, "myuserid=?", new String[] { myuserid }, null,
					null, null);
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomainlist = new ArrayList<SSQ_Message_ZanDomain>();
			}
			// moveToNext only succeeds when the count was above zero, so the list created above
			// exists whenever this loop body runs.
			while (cursor.moveToNext()) {
				SSQ_Message_ZanDomain ssq_message_zandomain = new SSQ_Message_ZanDomain();
				ssq_message_zandomain.setId(cursor.getLong(cursor
						.getColumnIndex("id")));
				ssq_message_zandomain.setSsqMsgId(cursor.getLong(cursor
						.getColumnIndex("ssqmsgid")));
				ssq_message_zandomain.setSender(cursor.getLong(cursor
						.getColumnIndex("sender")));
				ssq_message_zandomain.setSenderName(cursor.getString(cursor
						.getColumnIndex("sendername")));
				ssq_message_zandomain.setSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("senderheadurl")));
				ssq_message_zandomain.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				ssq_message_zandomain.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));

				ssq_message_zandomainlist.add(ssq_message_zandomain);
			}
		} catch (Exception ex) {
			// Errors are printed and swallowed; a failure partway through the loop returns the
			// rows mapped so far.
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			myDb.close();
		}
		return ssq_message_zandomainlist;
	}

	/**
	 * 此方法描述的是：获取本地数据库赞记录数据 方法名：GetZanById
	 * 
	 * @param msgid
	 *            消息ID
	 * @return ArrayList:
	 *         com.dranovan.zhxydywx.domain.SSQ_Message_ZanDomain 本地数据库赞记录数据
	 */
	public ArrayList<SSQ_Message_ZanDomain> GetZanById(int msgid) {
		ClientSQLiteOpenHelper myDb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		ArrayList<SSQ_Message_ZanDomain> ssq_message_zandomainlist = null;
		Cursor cursor = null;
		try {
			// 最多读取10条数据
			StringBuilder sql = new StringBuilder();
			sql.append("select ");
			sql.append("id,ssqmsgid,sender,sendername,senderheadurl,createtime,addtime");
			sql.append(" from ");
			sql.append(this.TBL_NAME);
			// limit 0,10 means offset 0 and at most 10 rows; with no order by, SQLite decides
			// which 10 are returned. The int msgid is bound as text, e.g. 42 becomes "42".
			sql.append(" where ssqmsgid = ? and myuserid = ? limit 0,10");
			cursor = myDb.RawQuery(sql.toString(), new String[] { msgid + "",
					this.myuserid });
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomainlist = new ArrayList<SSQ_Message_ZanDomain>();
			}
			while (cursor.moveToNext()) {
				SSQ_Message_ZanDomain ssq_message_zandomain = new SSQ_Message_ZanDomain();
				ssq_message_zandomain.setId(cursor.getLong(cursor
						.getColumnIndex("id")));
				ssq_message_zandomain.setSsqMsgId(cursor.getLong(cursor
						.getColumnIndex("ssqmsgid")));
				ssq_message_zandomain.setSender(cursor.getLong(cursor
						.getColumnIndex("sender")));
				ssq_message_zandomain.setSenderName(cursor.getString(cursor
						.getColumnIndex("sendername")));
				ssq_message_zandomain.setSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("senderheadurl")));
				ssq_message_zandomain.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				ssq_message_zandomain.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));

				ssq_message_zandomainlist.add(ssq_message_zandomain);
			}
		} catch (Exception ex) {
			// As in GetAllZanData, a failure returns null or a partial list instead of throwing.
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			myDb.close();
		}
		return ssq_message_zandomainlist;
	}

	/**
	 * 此方法描述的是：根据赞编号ID获取本地数据库一条赞记录数据 方法名：GetOneZanById
	 * 
	 * @param zanid
	 *            赞编号ID
	 * @return SSQ_Message_ZanDomain 本地数据库一条赞记录数据
	 */
	public SSQ_Message_ZanDomain GetOneZanById(int zanid) {
		ClientSQLiteOpenHelper myDb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		SSQ_Message_ZanDomain ssq_message_zandomain = null;
		Cursor cursor = null;
		try {
			cursor = myDb.query(TBL_NAME, new String[] { "id", "ssqmsgid",
					"sender", "sendername", "senderheadurl", "createtime",
					"addtime" }, "id=? and myuserid=?", new String[] { zanid
					+ "", myuserid }, null, null, null);
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomain = new SSQ_Message_ZanDomain();
			}
			// Every matching row is written into the same object, so if several rows share this id
			// the last one read wins.
			while (cursor.moveToNext()) {
				ssq_message_zandomain.setId(cursor.getLong(cursor
						.getColumnIndex("id")));
				ssq_message_zandomain.setSsqMsgId(cursor.getLong(cursor
						.getColumnIndex("ssqmsgid")));
				ssq_message_zandomain.setSender(cursor.getLong(cursor
						.getColumnIndex("sender")));
				ssq_message_zandomain.setSenderName(cursor.getString(cursor
						.getColumnIndex("sendername")));
				ssq_message_zandomain.setSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("senderheadurl")));
				ssq_message_zandomain.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				ssq_message_zandomain.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			myDb.close();
		}
		return ssq_message_zandomain;
	}

	/**
	 * 此方法描述的是：添加点赞列表到数据库 方法名：addzandate
	 * 
	 * @param zans
	 *            参数类型：List<SSQ_Message_ZanDomain> 消息点赞列表
	 */
	public void addzandate(List<SSQ_Message_ZanDomain> zans) {
		ClientSQLiteOpenHelper mydb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		// 先删除
		if (zans != null && zans.size() > 0) {
			// Clears stored zans only for the first item's ssqmsgid. Example: a list for message
			// 42 deletes the old zans of 42 and re-inserts them. Items for other messages in the
			// same list are inserted without clearing their old rows.
			deletezan(zans.get(0));
		}

		// 再添加
		ContentValues values;
		// The null guard above covers only the delete; a null list throws NullPointerException
		// here.
		for (SSQ_Message_ZanDomain zan : zans) {
			values = new ContentValues();
			values.put("id", zan.getId());
			values.put("ssqmsgid", zan.getSsqMsgId());
			values.put("sender", zan.getSender());
			values.put("sendername", zan.getSenderName());
			values.put("senderheadurl", zan.getSenderHeadurl());
			values.put("createtime", zan.getCreateTime());
			values.put("addtime", zan.getAddTime());

			// Tags the row with the current user so the filtered reads and deletes find it.
			values.put("myuserid", myuserid);

			mydb.insert(TBL_NAME, values);
		}

		mydb.close();
	}

	/**
	 * 此方法描述的是：添加一条消息点赞 方法名：addzandate
	 * 
	 * @param zan
	 *            参数类型：SSQ_Message_ZanDomain 点赞实体
	 */
	public void addzandate(SSQ_Message_ZanDomain zan) {
		ClientSQLiteOpenHelper mydb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		ContentValues values = new ContentValues();
		values.put("id", zan.getId());
		values.put("ssqmsgid", zan.getSsqMsgId());
		values.put("sender", zan.getSender());
		values.put("sendername", zan.getSenderName());
		values.put("senderheadurl", zan.getSenderHeadurl());
		values.put("createtime", zan.getCreateTime());
		values.put("addtime", zan.getAddTime());

		values.put("myuserid", myuserid);

		// Unlike the list form, nothing is deleted first, so any duplicate handling is left to the
		// helper's insert and the table.
		mydb.insert(TBL_NAME, values);

		mydb.close();
	}

	/**
	 * 此方法描述的是：删除一条赞 方法名：delete
	 * 
	 * @param zandomain
	 *            参数类型：SSQ_Message_ZanDomain
	 */
	public void delete(SSQ_Message_ZanDomain zandomain) {
		ClientSQLiteOpenHelper mydb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		// The long id is narrowed to int before being passed to del; ids above Integer.MAX_VALUE
		// wrap. Unlike deletezan, no myuserid value is passed.
		mydb.del(TBL_NAME, (int) zandomain.getId());

		mydb.close();
	}

	/**
	 * 此方法描述的是：删除指定赞 方法名：deletezan
	 * 
	 * @param myid
	 *            点赞人ID
	 * @param ssqmsgid
	 *            消息编号ID
	 */
	public void deletezan(String myid, String ssqmsgid) {
		ClientSQLiteOpenHelper mydb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		// Removes one sender's zans on one message for the current user; both values are bound as
		// the strings the caller supplies.
		mydb.delInfo(TBL_NAME, "sender=? and ssqmsgid=? and myuserid=?",
				new String[] { myid, ssqmsgid, myuserid });
		mydb.close();
	}

	/**
	 * 此方法描述的是：删除一篇消息的所有点赞 方法名：deletezan
	 * 
	 * @param zandomain
	 *            参数类型：SSQ_Message_ZanDomain 点赞实体
	 */
	public void deletezan(SSQ_Message_ZanDomain zandomain) {
		// The long message id is narrowed to int and then bound as text, e.g. 42L becomes "42";
		// ids beyond int range wrap before matching.
		int msgid = (int) zandomain.getSsqMsgId();
		ClientSQLiteOpenHelper mydb = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		mydb.delInfo(TBL_NAME, "ssqmsgid=? and myuserid=?", new String[] { msgid
				+ "", myuserid });
		mydb.close();
	}
}
