/*
 * Reads and writes one user's privacy settings in the ZHXY_MYPRIVACYSET table through
 * ClientSQLiteOpenHelper. Each method builds its own helper from the application context and
 * closes it before returning, so no connection is held between calls. getInfoByUserID turns the
 * matching row into a MyPrivacySetDomain, or returns null when no row is read. addMyPrivacySet
 * first checks whether a row exists for the userid, then updates that row or inserts a new one,
 * and always stamps createtime with the current time.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.MyPrivacySetDomain;

/**
 * @Description: 我的隐私
 */
public class MyPrivacySetdbDal {
	/**
	 * Table that both methods read and write.
	 */
	private String TBL_NAME = "ZHXY_MYPRIVACYSET";
	private Context context;

	public MyPrivacySetdbDal(Context context) {
		this.context = context;
	}

	/**
	 * 根据userid获取隐私设置
	 * 
	 * @param userid
	 * @return
	 */
	public MyPrivacySetDomain getInfoByUserID(String userid) {
		// A new helper is made for each call and is closed in the finally block, even when the
		// query throws.
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		MyPrivacySetDomain mydomain = new MyPrivacySetDomain();
		Cursor cursor = null;
		boolean ishave = false;
		try {
			cursor = sqliteHelper.Query(TBL_NAME, new String[] { "userid",
					"createtime", "friendset","techset","stuset" }, "userid=? ",
					new String[] { userid }, null, null, " userid asc");
			if (cursor != null) {
				// When several rows share the userid, each pass replaces mydomain, so the last row
				// read is the one returned.
				while (cursor.moveToNext()) {
					mydomain = new MyPrivacySetDomain();
					mydomain.setUserid(cursor.getString(cursor
							.getColumnIndex("userid")));
					mydomain.setCreatetime(cursor.getString(cursor
							.getColumnIndex("createtime")));
					mydomain.setFriendSet(cursor.getString(cursor
							.getColumnIndex("friendset")));
					mydomain.setTechSet(cursor.getString(cursor
							.getColumnIndex("techset")));
					mydomain.setStuSet(cursor.getString(cursor
							.getColumnIndex("stuset")));
					ishave = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqliteHelper.close();
		}
		// ishave stays false both when no row matches and when the query throws before any row is
		// read, so the caller gets null in either case.
		if (!ishave) {
			mydomain = null;
		}
		return mydomain;
	}

	/**
	 * 添加我的隐私设置
	 * 
	 * @param mydomain
	 * @return
	 */
	public boolean addMyPrivacySet(MyPrivacySetDomain mydomain) {
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor cursor = null;
		boolean ishave = false;
		// 根据userid获取隐私设置
		try {
			// The existence check only fetches userid. If this query throws, the exception is
			// swallowed and ishave stays false, so the code falls through to an insert.
			cursor = sqliteHelper.query(TBL_NAME, new String[] { "userid" },
					"userid=?", new String[] { mydomain.getUserid() }, null,
					null, " userid asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ishave = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// 开始存储到数据库
		ContentValues values = new ContentValues();
		values.put("userid", mydomain.getUserid());
		// createtime comes from the current clock in "yyyy-MM-dd HH:mm:ss" form, not from the
		// domain object, so every save moves it forward.
		values.put("createtime",
				DcDateUtils.toString(DcDateUtils.now(),
						"yyyy-MM-dd HH:mm:ss"));
		values.put("friendset", mydomain.getFriendSet());
		values.put("techset", mydomain.getTechSet());
		values.put("stuset", mydomain.getStuSet());
		// The update matches rows by the escaped userid text, so every row with that userid is
		// overwritten with the same values.
		if (ishave) {
			sqliteHelper.update(TBL_NAME, values, "userid="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(mydomain.getUserid())));
		} else {
			sqliteHelper.insert(TBL_NAME, values);
		}
		sqliteHelper.close();
		// Every path that reaches this line returns true. Exceptions from update or insert are not
		// caught here and reach the caller.
		return true;
	}
}
