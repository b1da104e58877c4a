/*
 * Caches the current user's class list in the local ZHXY_MYCLASS table. The constructor resolves
 * the user id once. addMyClassData replaces that user's rows, and getMyClass reads them back
 * ordered by id. Each method opens and closes its own helper.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.MyClassDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级数据库工具类
 * 
 * 
 */
public class MyClassdbDal {

	private Context context;
	private String TBL_NAME = "ZHXY_MYCLASS";
	/**
	 * Owner key for every row written or read. It stays 0 when the identityId parameter is missing
	 * or not numeric, so those rows are all filed under user 0.
	 */
	private long uid = 0;

	public MyClassdbDal(Context c) {
		context = c;
		try {
			DcAndroidContext dc = (DcAndroidContext)context.getApplicationContext();
			uid = Long.parseLong(dc.getParam("identityId").toString());
		}catch(Exception e) {
			uid = 0;
		}
	}

	// 保存我的班级数据（先删除当前用户的旧数据）
	public void addMyClassData(List<MyClassDomain> myclasss) {
		
		// Deleting first makes the save a full replacement, so an empty list simply removes the
		// user's rows.
		delInfo(TBL_NAME, "userid = ? ", new String[]{String.valueOf(uid)});
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		for (MyClassDomain myclassdomain : myclasss) {
			// 增记录
			ContentValues values = new ContentValues();
			// Stored as the text form of uid, matching the String argument getMyClass binds.
			values.put("userid", String.valueOf(uid)); 
			values.put("id", myclassdomain.getId());
			values.put("name", myclassdomain.getName());
			values.put("createtime", myclassdomain.getCreateTime()); // 创建时间

			helper.insert(TBL_NAME, values);
		}
		helper.close();
	}

	// 查询我的班级数据
	public List<MyClassDomain> getMyClass() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<MyClassDomain> myclass = null;
		// 定义游标对象
		Cursor cursor = null;
		try {

			cursor = helper.query(TBL_NAME, new String[] { "userid","id", "name", "createtime","iconurl" }, "userid=?", 
					new String[] { String.valueOf(uid)}, null, null, " id asc");
			Integer curCount = cursor.getCount();
			// 游标存在
			if (curCount.intValue() > 0) {
				myclass = new ArrayList<MyClassDomain>();
			}

			while (cursor.moveToNext()) {
				MyClassDomain myClassDomain = new MyClassDomain();
				myClassDomain.setId(cursor.getString(cursor.getColumnIndex("id")));
				myClassDomain.setName(cursor.getString(cursor.getColumnIndex("name")));
				myClassDomain.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				myClassDomain.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
				myClassDomain.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
				myclass.add(myClassDomain);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();// 关闭游标
			}
			helper.close();
		}
		// After an exception this returns whatever was read so far, or null; the cursor and helper
		// are already closed in finally.
		return myclass;
	}
	
	/**
	 * Deletes from any table using a ?-style where clause and its arguments, with a helper opened
	 * and closed for this single call.
	 */
	public void delInfo(String TBL_NAME,String where, String[] strinfo)
	{
		ClientSQLiteOpenHelper helper   = 	new ClientSQLiteOpenHelper(context.getApplicationContext());
		
		helper.delInfo(TBL_NAME, where, strinfo);
			
		helper.close();
		
	}

}
