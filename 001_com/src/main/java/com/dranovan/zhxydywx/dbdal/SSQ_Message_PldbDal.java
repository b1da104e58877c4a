/*
 * Keeps a local cache of post comments in ZHXY_SSQ_MESSAGE_PL. Every row is tagged with myuserid,
 * and every read and delete filters on it, so the data of different identities in one database
 * stay apart. Writes come in three forms: the list form of addplData replaces all comments of a
 * post, addplPageData replaces only those after a given comment id, and the single form of
 * addplData appends one row. The read methods return null rather than an empty list when nothing
 * matches. Each method opens its own ClientSQLiteOpenHelper and closes it before returning.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.SSQ_Message_PlDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:晒身边评论dbdal类 <br>
 */
public class SSQ_Message_PldbDal {

	private String TBL_NAME = "ZHXY_SSQ_MESSAGE_PL";
	private Context context;
	/**
	 * Owner tag written into every row and used in every where clause. It stays "0" when the
	 * identityId parameter is missing.
	 */
	private String myuserid = "0";

	public SSQ_Message_PldbDal(Context context) {
		this.context = context;
		// The cast sits outside the try, so a context whose application is not a DcAndroidContext
		// makes the constructor throw ClassCastException. Only a failed getParam or toString is
		// caught.
		DcAndroidContext appContext = (DcAndroidContext) context
				.getApplicationContext();
		try {
			this.myuserid = appContext.getParam("identityId").toString();
		} catch (Exception e) {

		}
	}

	/**
	 * 批量添加数据
	 * 
	 * @param ssq_message_zandomainlist
	 */
	public void addplData(List<SSQ_Message_PlDomain> ssq_message_zandomainlist) {
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		// Only the first item's ssqmsgid decides which rows are cleared. Items of other posts in
		// the same list are inserted without any earlier delete. An empty list throws
		// IndexOutOfBoundsException from get(0) before anything is touched.
		sqliteHelper.delInfo1(TBL_NAME, "ssqmsgid = ? and myuserid=?",
				new String[] {
						new StringBuilder().append(
								ssq_message_zandomainlist.get(0).getSsqMsgId())
								.toString(), myuserid });
		// Each item becomes one insert through the same open helper, and myuserid is added to
		// every row.
		for (SSQ_Message_PlDomain item : ssq_message_zandomainlist) {
			ContentValues values = new ContentValues();
			values.put("id", item.getId());
			values.put("ssqmsgid", item.getSsqMsgId());
			values.put("sender", item.getSender());
			values.put("sendername", item.getSenderName());
			values.put("senderheadurl", item.getSenderHeadurl());
			values.put("hfsender", item.getHfsender());
			values.put("hfsendername", item.getHfSenderName());
			values.put("hfsenderheadurl", item.getHfSenderHeadurl());
			values.put("content", item.getContent());
			values.put("createtime", item.getCreateTime());
			values.put("addtime", item.getAddTime());
			values.put("myuserid", myuserid);
			sqliteHelper.insert(TBL_NAME, values);
		}
		sqliteHelper.close();
	}

	/**
	 * 分页添加数据，先删除该信息下id大于plid的评论
	 * 
	 * @param ssq_message_zandomainlist
	 * @param plid
	 */
	public void addplPageData(
			List<SSQ_Message_PlDomain> ssq_message_zandomainlist, String plid) {
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		// Clears only the rows of this post, and this owner, whose id is greater than plid, then
		// inserts the new page. Older comments stay cached, so pages loaded later extend the list
		// instead of replacing it.
		sqliteHelper.delInfo1(TBL_NAME,
				"ssqmsgid = ? and id > ? and myuserid=?", new String[] {
						new StringBuilder().append(
								ssq_message_zandomainlist.get(0).getSsqMsgId())
								.toString(), plid, myuserid });
		// The mapping matches addplData column for column, so rows from either path read back the
		// same way.
		for (SSQ_Message_PlDomain item : ssq_message_zandomainlist) {
			ContentValues values = new ContentValues();
			values.put("id", item.getId());
			values.put("ssqmsgid", item.getSsqMsgId());
			values.put("sender", item.getSender());
			values.put("sendername", item.getSenderName());
			values.put("senderheadurl", item.getSenderHeadurl());
			values.put("hfsender", item.getHfsender());
			values.put("hfsendername", item.getHfSenderName());
			values.put("hfsenderheadurl", item.getHfSenderHeadurl());
			values.put("content", item.getContent());
			values.put("createtime", item.getCreateTime());
			values.put("addtime", item.getAddTime());
			values.put("myuserid", myuserid);
			sqliteHelper.insert(TBL_NAME, values);
		}
		sqliteHelper.close();
	}

	/**
	 * 添加数据
	 * 
	 * @param item
	 */
	public void addplData(SSQ_Message_PlDomain item) {
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		// No delete happens first, so calling this twice with the same item stores two rows.
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("ssqmsgid", item.getSsqMsgId());
		values.put("sender", item.getSender());
		values.put("sendername", item.getSenderName());
		values.put("senderheadurl", item.getSenderHeadurl());
		values.put("hfsender", item.getHfsender());
		values.put("hfsendername", item.getHfSenderName());
		values.put("hfsenderheadurl", item.getHfSenderHeadurl());
		values.put("content", item.getContent());
		values.put("createtime", item.getCreateTime());
		values.put("addtime", item.getAddTime());
		values.put("myuserid", myuserid);
		sqliteHelper.insert(TBL_NAME, values);
		sqliteHelper.close();
	}

	/**
	 * 获取本地的所有晒身边评论
	 */
	public ArrayList<SSQ_Message_PlDomain> GetAllPlData() {

		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		ArrayList<SSQ_Message_PlDomain> ssq_message_zandomainlist = null;
		Cursor cursor = null;
		try {
			// There is no ordering clause, so the list comes back in whatever order SQLite returns
			// the rows. Only the myuserid filter applies, which spans every post.
			cursor = sqliteHelper.query(TBL_NAME, new String[] { "id",
					"ssqmsgid", "sender", "sendername", "senderheadurl",
					"hfsender", "hfsendername", "hfsenderheadurl",
					"createtime", "content", "addtime" }, "myuserid=?",
					new String[] { myuserid }, null, null, null);
			// The list is created only when the cursor has rows, so an empty table gives null, not
			// an empty list.
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomainlist = new ArrayList<SSQ_Message_PlDomain>();
			}
			while (cursor.moveToNext()) {
				SSQ_Message_PlDomain item = new SSQ_Message_PlDomain();
				// id, ssqmsgid, sender and hfsender are read as longs. The caller passes ids to
				// the lookup methods as strings.
				item.setId(cursor.getLong(cursor.getColumnIndex("id")));
				item.setSsqMsgId(cursor.getLong(cursor
						.getColumnIndex("ssqmsgid")));
				item.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				item.setSenderName(cursor.getString(cursor
						.getColumnIndex("sendername")));
				item.setSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("senderheadurl")));
				item.setHfSender(cursor.getLong(cursor
						.getColumnIndex("hfsender")));
				item.setHfSenderName(cursor.getString(cursor
						.getColumnIndex("hfsendername")));
				item.setHfSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("hfsenderheadurl")));
				item.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				item.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				item.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));

				ssq_message_zandomainlist.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqliteHelper.close();
		}
		return ssq_message_zandomainlist;
	}

	/**
	 * 获取评论信息
	 * 
	 * @param msgid
	 *            信息的msgid
	 */
	public ArrayList<SSQ_Message_PlDomain> gtPlDataByssqID(String msgid) {

		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		ArrayList<SSQ_Message_PlDomain> ssq_message_zandomainlist = null;
		Cursor cursor = null;
		String sql = "";
		try {

			// "limit 0,10" returns at most the first ten matching rows. Without ORDER BY, which
			// ten is left to SQLite.
			sql = "select id,ssqmsgid,sender,sendername,senderheadurl,hfsender,hfsendername,hfsenderheadurl,createtime,content,addtime from "
					+ TBL_NAME
					+ " where ssqmsgid=? and myuserid=? limit 0,10";
			// The post id and owner are bound as arguments instead of being pasted into the SQL
			// text.
			cursor = sqliteHelper.RawQuery(sql, new String[] { msgid, myuserid });
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomainlist = new ArrayList<SSQ_Message_PlDomain>();
			}
			while (cursor.moveToNext()) {
				SSQ_Message_PlDomain item = new SSQ_Message_PlDomain();
				item.setId(cursor.getLong(cursor.getColumnIndex("id")));
				item.setSsqMsgId(cursor.getLong(cursor
						.getColumnIndex("ssqmsgid")));
				item.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				item.setSenderName(cursor.getString(cursor
						.getColumnIndex("sendername")));
				item.setSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("senderheadurl")));
				item.setHfSender(cursor.getLong(cursor
						.getColumnIndex("hfsender")));
				item.setHfSenderName(cursor.getString(cursor
						.getColumnIndex("hfsendername")));
				item.setHfSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("hfsenderheadurl")));
				item.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				item.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				item.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));
				ssq_message_zandomainlist.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqliteHelper.close();
		}
		return ssq_message_zandomainlist;
	}

	/**
	 * 获取评论信息
	 * 
	 * @param plid
	 *            评论的id
	 */
	public SSQ_Message_PlDomain gtPlDataByID(String plid) {

		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		SSQ_Message_PlDomain ssq_message_zandomain = null;
		Cursor cursor = null;
		try {
			// Looks up a single comment by id, but only among rows of the current owner. A comment
			// stored under another myuserid returns null.
			cursor = sqliteHelper.query(TBL_NAME, new String[] { "id",
					"ssqmsgid", "sender", "sendername", "senderheadurl",
					"hfsender", "hfsendername", "hfsenderheadurl",
					"createtime", "content", "addtime" }, "id=? and myuserid=?",
					new String[] { plid, myuserid }, null, null, null);
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomain = new SSQ_Message_PlDomain();
			}
			// If more than one row has this id and owner, each pass overwrites the same object, so
			// the last row read wins.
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
				ssq_message_zandomain.setHfSender(cursor.getLong(cursor
						.getColumnIndex("hfsender")));
				ssq_message_zandomain.setHfSenderName(cursor.getString(cursor
						.getColumnIndex("hfsendername")));
				ssq_message_zandomain.setHfSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("hfsenderheadurl")));
				ssq_message_zandomain.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				ssq_message_zandomain.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				ssq_message_zandomain.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqliteHelper.close();
		}
		return ssq_message_zandomain;
	}

	/**
	 * 获取指定条数的晒身边评论
	 * 
	 * @param msgid
	 *            信息的msgid
	 * @param rowNum
	 *            条数
	 * @param id
	 *            起始评论ID，为0时从头获取
	 * @return ArrayList<SSQ_Message_PlDomain>
	 */
	public ArrayList<SSQ_Message_PlDomain> getPageData(String msgid,
			int rowNum, int id) {

		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		ArrayList<SSQ_Message_PlDomain> ssq_message_zandomainlist = null;
		Cursor cursor = null;
		String sql = "";
		try {
			// id 0 means start from the beginning, so the first query has no id bound. For
			// example, msgid "7", rowNum 10 and id 0 return the first ten comments of post 7 by
			// ascending id. Any other id adds the "id > ?" condition, bound from
			// String.valueOf(id).
			if (id == 0) {
				sql = "select * from " + TBL_NAME
						+ " where ssqmsgid=? and myuserid=? order by id asc limit ?";
				// rowNum goes into LIMIT as a bound string argument, in the same position order as
				// the placeholders.
				cursor = sqliteHelper.RawQuery(sql,
						new String[] { msgid, myuserid, Integer.toString(rowNum) });
			} else {
				// Both branches select every column with "*" and order by id ascending, so the
				// reading loop below finds its columns by name either way.
				sql = "select * from " + TBL_NAME
						+ " where ssqmsgid=?  and id > ? and myuserid=? order by id asc limit ?";
				cursor = sqliteHelper.RawQuery(sql, new String[] { msgid,
						String.valueOf(id), myuserid, Integer.toString(rowNum) });
			}

			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				ssq_message_zandomainlist = new ArrayList<SSQ_Message_PlDomain>();
			}
			while (cursor.moveToNext()) {
				SSQ_Message_PlDomain item = new SSQ_Message_PlDomain();
				item.setId(cursor.getLong(cursor.getColumnIndex("id")));
				item.setSsqMsgId(cursor.getLong(cursor
						.getColumnIndex("ssqmsgid")));
				item.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
				item.setSenderName(cursor.getString(cursor
						.getColumnIndex("sendername")));
				item.setSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("senderheadurl")));
				item.setHfSender(cursor.getLong(cursor
						.getColumnIndex("hfsender")));
				item.setHfSenderName(cursor.getString(cursor
						.getColumnIndex("hfsendername")));
				item.setHfSenderHeadurl(cursor.getString(cursor
						.getColumnIndex("hfsenderheadurl")));
				item.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				item.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				item.setAddTime(cursor.getString(cursor
						.getColumnIndex("addtime")));
				ssq_message_zandomainlist.add(item);
			}

		} catch (Exception e) {
			// Failures here only print the message, not the stack trace, and the method returns
			// whatever list was built before the failure, or null.
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqliteHelper.close();
		}
		return ssq_message_zandomainlist;
	}

	/**
	 * 删除评论
	 * 
	 * @param plid
	 */
	public void delDataByID(String plid) {
		// This delete and deleteplbymsgid build the helper from the passed context directly, not
		// from its application context.
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context);
		// Removes only the comment with this id that belongs to the current owner.
		sqliteHelper.delInfo(TBL_NAME, "id=? and myuserid=?", new String[] {
				plid, myuserid });
		sqliteHelper.close();
	}

	/**
	 * 删除一条晒身边信息后，将评论一起删除
	 * 
	 * @param Msgid
	 */
	public void deleteplbymsgid(String Msgid) {
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context);
		// Removes every cached comment of the post for the current owner, which keeps the cache in
		// step when a post is deleted.
		sqliteHelper.delInfo(TBL_NAME, "ssqmsgid=? and myuserid=?", new String[] {
				Msgid, myuserid });
		sqliteHelper.close();
	}

}
