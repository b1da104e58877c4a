/*
 * Keeps profile rows keyed by userid in ZHXY_MYINFO. saveMyInfo inserts or updates the row, the
 * update methods each change a few columns, and getInfoByUserID maps the row back into a
 * MyInfoDomain. Reads bind userid as a query argument, while updates build their where clause as
 * text through sqlString. Each method opens and closes its own helper, so nothing is held between
 * calls.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.MyInfoDomain;

/**
 * 登录信息数据库工具类
 * 
 * 
 */
public class MyInfodbDal {

	private Context context;
	private String TBL_NAME = "ZHXY_MYINFO";

	public MyInfodbDal(Context c) {
		context = c;
	}

	// 转义SQL字符串常量，防止拼接条件时注入
	private static String sqlString(String value) {
		// sqlEscapeString quotes the value and doubles inner quotes, so a'b becomes 'a''b'. A null
		// userid becomes the text literal 'null', which matches only a userid stored as that
		// string, not SQL NULL.
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}

	// 更新头像
	public void updateIcon(String userid, String iconurl, byte[] icon) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("icondata", icon); // 头像数据
		values.put("iconurl", iconurl); 
		// Marks the avatar as fetched; getInfoByUserID maps the text 1 back to isgeticon true.
		values.put("isgeticon", "1"); // 已下载头像
		// Changes only rows whose userid equals the escaped value; if no such row exists, nothing
		// is written and no row is created.
		helper.update(TBL_NAME, values, "userid=" + sqlString(userid));
		helper.close();

	}

	// 更新名称
	public void updateName(String userid, String name) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("name", name);

		helper.update(TBL_NAME, values, "userid=" + sqlString(userid));
		helper.close();
	}

	// 更新签名
	public void updateSign(String userid, String sign) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sign", sign);
		helper.update(TBL_NAME, values, "userid=" + sqlString(userid));
		helper.close();

	}

	// 查询个人信息
	public MyInfoDomain getInfoByUserID(String userid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// 定义游标对象
		Cursor cursor = null;
		MyInfoDomain mydomain = null;
		
		try {
			cursor = helper.query(
					TBL_NAME,
					new String[] { "userid","id","iconurl", "name", "sign", "isgeticon","icondata","mobile","realname","orgname","email","usertypename","mobile2","mobile3","flag","createtime" }, "userid=?",
					new String[] { userid }, null, null, " userid asc");
			// Each matching row builds a new object, so with several rows the last one in userid
			// order is returned; with none, the result stays null.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mydomain = new MyInfoDomain();
					// userid is read as a number and turned back into text, so a stored 0012 comes
					// back as 12.
					mydomain.setUserid(String.valueOf(cursor.getLong(cursor.getColumnIndex("userid"))));
					mydomain.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
					mydomain.setIsgeticon(false);
					// A NULL isgeticon makes getString return null and this call throw; the catch
					// prints it, and the partly filled object is returned.
					if (cursor.getString(cursor.getColumnIndex("isgeticon")).equals("1"))
						mydomain.setIsgeticon(true);
					mydomain.setName(cursor.getString(cursor.getColumnIndex("name")));
					mydomain.setSign(cursor.getString(cursor.getColumnIndex("sign")));
					mydomain.setId(cursor.getString(cursor.getColumnIndex("id")));
					mydomain.setIcondata(cursor.getBlob(cursor.getColumnIndex("icondata")));
					mydomain.setEmail(cursor.getString(cursor.getColumnIndex("email")));
					mydomain.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
					mydomain.setRealname(cursor.getString(cursor.getColumnIndex("realname")));
					mydomain.setOrgName(cursor.getString(cursor.getColumnIndex("orgname")));
					mydomain.setUserTypeName(cursor.getString(cursor.getColumnIndex("usertypename")));
					mydomain.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
					mydomain.setMobile3(cursor.getString(cursor.getColumnIndex("mobile3")));
					mydomain.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
					mydomain.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();// 关闭游标
			}
			helper.close();
		}

		return mydomain;
	}
	
	//保存个人信息
	public boolean saveMyInfo(MyInfoDomain  mydomain)
	{
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// 定义游标对象
		Cursor cursor = null;
		// Set when at least one row already has this userid, which decides between update and
		// insert below.
		boolean ishave = false;
		try {
			cursor = helper.query(
					TBL_NAME,
					new String[] { "userid" }, "userid=?",
					new String[] {mydomain.getUserid()}, null, null, " userid asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					ishave = true;
				}
			}
		} catch (Exception e) {
			// 查询失败时按新增记录处理
		} finally {
			if (cursor != null) {
				cursor.close();// 关闭游标
			}	
		}
		// 增记录
		ContentValues values = new ContentValues();
		values.put("id",mydomain.getId()); 
		values.put("userid", mydomain.getUserid()); 
		values.put("iconurl", mydomain.getIconurl());
		if (mydomain.getIsgeticon())
			values.put("isgeticon", "1"); 
		else
		    values.put("isgeticon", "0"); 
		values.put("name",mydomain.getName()); 
		values.put("sign", mydomain.getSign()); 
		// Put only when present, so an update without image data keeps the stored blob instead of
		// clearing it.
		if(mydomain.getIcondata()!=null)
			values.put("icondata", mydomain.getIcondata()); 
		values.put("email", mydomain.getEmail()); 
		values.put("mobile", mydomain.getMobile()); 
		values.put("realname",mydomain.getRealname()); 
		values.put("orgname", mydomain.getOrgName()); 
		values.put("usertypename", mydomain.getUserTypeName()); 
		values.put("mobile2", mydomain.getMobile2()); 
		values.put("mobile3",mydomain.getMobile3()); 
		values.put("flag", mydomain.getFlag()); 
		// Same rule as icondata: a null createtime leaves the stored value untouched on update.
		if(mydomain.getCreatetime()!=null)
			values.put("createtime", mydomain.getCreatetime()); 
		
		// Update rewrites every row with this userid. Insert is also the path taken when the
		// lookup above threw.
		if(ishave)
			helper.update(TBL_NAME, values, "userid=" + sqlString(mydomain.getUserid()));
		else
			helper.insert(TBL_NAME, values);
		
		helper.close();
			
		// True on every normal return, whatever update or insert did.
		return true;
	}

}
