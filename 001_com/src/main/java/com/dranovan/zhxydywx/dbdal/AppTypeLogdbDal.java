/*
 * Records, per user and log type, a createtime and an md5data value in ZHXY_APPTYPE_LOG. addAppLog
 * checks for the user's row of that type, then updates it or inserts one. This keeps each
 * (myuserid, type) pair to one row when written through this class. getMyAppLog reads that row
 * back into an AppTypeLogDomain.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.AppTypeLogDomain;

/**
 * 数据表dbdal
 */
public class AppTypeLogdbDal {

	private Context context;
	private String myuserid = "0";
	private String TBL_NAME = "ZHXY_APPTYPE_LOG";

	public AppTypeLogdbDal(Context context) {
		this.context = context;
		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		try {
			myuserid = dcAndroidContext.getParam("identityId").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新日志表数据
	 */
	public void addAppLog(AppTypeLogDomain appTypeLogDomain) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		boolean ishava = false;
		Cursor cursor = null;
		try {
			// Only whether a row exists matters here. The selected column and the ordering do not
			// affect which branch runs below.
			cursor = helper.query(TBL_NAME, new String[] { "myuserid" },
					"myuserid=? and type=?", new String[] { myuserid,appTypeLogDomain.getType() }, null, null, " createtime desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ishava = true;

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("createtime", appTypeLogDomain.getCreatetime());
		cv.put("md5data", appTypeLogDomain.getMd5data());
		// An update changes only createtime and md5data. type and myuserid are added just for the
		// insert, since they identify the row.
		if (ishava) {
			helper.update(TBL_NAME, cv, "myuserid = " + DatabaseUtils.sqlEscapeString(myuserid) + " and type = "
					+ DatabaseUtils.sqlEscapeString(appTypeLogDomain.getType()));

		} else {
			cv.put("type", appTypeLogDomain.getType());
			cv.put("myuserid", myuserid);
			helper.insert(TBL_NAME, cv);
		}
		helper.close();

	}

	/**
	 * <p>
	 * log表中 查询数据，获取MD5和最大数据时间
	 * </p>
	 */
	public AppTypeLogDomain getMyAppLog(String type) {

		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		Cursor cursor = null;
		// Stays null when no row matches or the query fails. The object is created only when rows
		// exist, so the loop below never reaches a null.
		AppTypeLogDomain appTypeLogDomain = null;
		try {
			cursor = helper.query(TBL_NAME, new String[] { "md5data",
					"createtime" }, "myuserid=? and type=?", new String[] {  myuserid,type },
					null, null, " createtime desc");
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				appTypeLogDomain = new AppTypeLogDomain();
			}
			// If several rows matched, the values left come from the last row read, which is the
			// earliest createtime under the descending order.
			while (cursor.moveToNext()) {
				appTypeLogDomain.setType(type);
				appTypeLogDomain.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				appTypeLogDomain.setMd5data(cursor.getString(cursor
						.getColumnIndex("md5data")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return appTypeLogDomain;
	}

}
