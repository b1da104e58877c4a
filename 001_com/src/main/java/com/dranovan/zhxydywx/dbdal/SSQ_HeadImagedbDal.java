/*
 * Stores and reads a head-image record for each user in the ZHXY_SSQ_HEADIMAGE table.
 * addUserHeadImage first deletes the user's rows through delInfo and then inserts the new one, so
 * adding through it leaves one row per userid. getUserHeadImage maps the stored row back into a
 * domain object or returns null. updateHeadImageUrl changes the url and createtime of existing
 * rows in place. Each method opens its own ClientSQLiteOpenHelper and closes it before returning.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.SSQ_HeadImageDomain;

/**
 * Description：晒身边，头像操作 dbdal
 * 
 */
public class SSQ_HeadImagedbDal {
	/**
	 * Default table for every method except delInfo, which takes the table as an argument.
	 */
	private String TBL_NAME = "ZHXY_SSQ_HEADIMAGE";
	private Context context;
	/**
	 * Parsed from the identityId app parameter. It falls back to 0 when the parameter is missing,
	 * when it is not numeric, or when the application context is not a DcAndroidContext, because
	 * every such exception is caught.
	 */
	private long uid = 0;

	public SSQ_HeadImagedbDal(Context context) {
		this.context = context;
		try {
			DcAndroidContext appContext = (DcAndroidContext) context
					.getApplicationContext();
			String uid_str = appContext.getParam("identityId").toString();
			this.uid = Long.parseLong(uid_str);
		} catch (Exception e) {
			uid = 0;
		}
	}

	/**
	 * 添加头像
	 * 
	 * @param headimageDomain
	 */
	public void addUserHeadImage(SSQ_HeadImageDomain headimageDomain) {
		// The delete must come before the insert; without it each call would add another row for
		// the same userid.
		delInfo(TBL_NAME, "userid = ? ",
				new String[] { headimageDomain.getUserid() });
		// This is a second helper, because delInfo has already closed its own.
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		ContentValues values = new ContentValues();
		values.put("userid", headimageDomain.getUserid());
		values.put("id", headimageDomain.getId());
		values.put("imageurl", headimageDomain.getImageurl());
		values.put("name", headimageDomain.getName());
		// createtime is stored as the caller supplied it, unlike updateHeadImageUrl, which sets it
		// to the current time.
		values.put("createtime", headimageDomain.getCreateTime());
		sqliteHelper.insert(TBL_NAME, values);
		sqliteHelper.close();
	}

	/**
	 * 根据userid获取头像信息
	 * 
	 * @param userid
	 * @return
	 */
	public SSQ_HeadImageDomain getUserHeadImage(String userid) {

		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		SSQ_HeadImageDomain headimageDomain = null;
		Cursor cursor = null;
		try {
			cursor = sqliteHelper.query(TBL_NAME, new String[] { "userid",
					"id", "name", "createtime", "imageurl" }, "userid=?",
					new String[] { userid }, null, null, " id asc");
			// The domain object is created only when at least one row matched, so an empty result,
			// or a query that throws, returns null.
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				headimageDomain = new SSQ_HeadImageDomain();
			}

			// If several rows match, each pass overwrites the same object, so the result holds the
			// last row in id-ascending order.
			while (cursor.moveToNext()) {
				headimageDomain.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				headimageDomain.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				headimageDomain.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				headimageDomain.setUserid(cursor.getString(cursor
						.getColumnIndex("userid")));
				headimageDomain.setImageurl(cursor.getString(cursor
						.getColumnIndex("imageurl")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqliteHelper.close();
		}
		return headimageDomain;
	}

	/**
	 * 更新用户头像
	 * 
	 * @param userId
	 * @param imageurl
	 */
	public void updateHeadImageUrl(String userId, String imageurl) {
		// This helper is built from the passed context itself rather than from its application
		// context, unlike the other methods.
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues values = new ContentValues();
		values.put("imageurl", imageurl);
		values.put("createtime",
				DcDateUtils.toString(DcDateUtils.now(),
						"yyyy-MM-dd HH:mm:ss"));
		// Every row with this userid is updated. If none exists, nothing is written and no row is
		// inserted.
		sqliteHelper.update(TBL_NAME, values, "userid="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(userId)));
		sqliteHelper.close();
	}

	/**
	 * 删除头像信息
	 * 
	 * @param TBL_NAME
	 * @param LinkMnu_flag
	 * @param username
	 */
	public void delInfo(String TBL_NAME, String LinkMnu_flag, String[] username) {
		// The TBL_NAME parameter hides the field, so the caller chooses the table, the where
		// clause and its arguments.
		ClientSQLiteOpenHelper sqliteHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		sqliteHelper.delInfo(TBL_NAME, LinkMnu_flag, username);
		sqliteHelper.close();
	}

}
