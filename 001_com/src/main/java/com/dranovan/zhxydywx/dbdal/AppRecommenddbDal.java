/*
 * Stores, per user, whether the recommended-apps section is shown, in table
 * ZHXY_APPRECOMMEND_ISSHOW, with one show flag per myuserid. The constructor fixes the user id
 * once. The reader treats a missing row as shown. The writer upserts: it looks for the user's row,
 * then updates it or inserts a new one. Each method opens and closes its own helper.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;

/**
 * 数据表dbdal
 */
public class AppRecommenddbDal {

	private Context context;
	private String myuserid = "0";
	private String TBL_NAME = "ZHXY_APPRECOMMEND_ISSHOW";

	/**
	 * The cast requires the application context to be a DcAndroidContext, or the constructor
	 * throws. If reading identityId throws, myuserid keeps "0", and every row is then keyed to
	 * "0".
	 */
	public AppRecommenddbDal(Context context) {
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
	 * <p>
	 * 查询数据，获取精品推荐是否显示
	 * </p>
	 */
	public boolean getAppRecommendShow() {
		// Starts as true, so no rows or a failed query both mean shown. Any row holding "0" turns
		// it false; e.g. rows "1" and "0" give false.
		boolean flag = true;
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		String sql = "select show from " + TBL_NAME
				+ " where  myuserid=? ";
		Cursor cursor = null;
		try {
			cursor = helper.RawQuery(sql, new String[]{myuserid});
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				while (cursor.moveToNext()) {
					String show = cursor.getString(cursor.getColumnIndex("show"));
					if(show.equals("0")){
						flag = false;
					}
				}
			}
			return flag;
		} catch (Exception e) {
			return flag;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}

	}

	/**
	 * 更新精品推荐是否显示
	 */
	public void updateAppRecommendShow(boolean show) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		// Set when the user already has a row, which decides between update and insert below.
		boolean ishava = false;
		Cursor cursor = null;
		try {
			cursor = helper.query(TBL_NAME, new String[] { "show" },
					" myuserid=?", new String[] { myuserid }, null, null, "");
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
		// The flag is stored as the number 1 or 0, and the reader compares it as the string "0".
		ContentValues cv = new ContentValues();
		if(show){
			cv.put("show", 1);
		}else{
			cv.put("show", 0);
		}
		
		if (ishava) {
			helper.update(TBL_NAME, cv, " myuserid =" + DatabaseUtils.sqlEscapeString(myuserid));

		} else {
			cv.put("myuserid", myuserid);
			helper.insert(TBL_NAME, cv);
		}
		helper.close();

	}

}
