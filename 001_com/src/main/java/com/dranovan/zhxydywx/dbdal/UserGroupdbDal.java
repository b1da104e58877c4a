/*
 * Stores and reads the current user's group rows in the ZHXY_UserGroup SQLite table through
 * ClientSQLiteOpenHelper. The constructor fixes the user id once, and every read, update and
 * per-key delete is filtered on that id in the receiver column. Each public method opens its own
 * helper and closes it before returning, so no connection is shared between calls. The batch
 * addData inserts or updates each item by receiver, type and id, then calls delInfo to drop rows
 * whose createtime differs from the given stamp.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.UserGroupDomain;

import java.util.ArrayList;
import java.util.List;

public class UserGroupdbDal {
	
	private Context context;
	/**
	 * Current user id, written into and matched against the receiver column; it is 0 when it could
	 * not be read.
	 */
	private long 	uid;
	/**
	 * Table used by every method except delInfo, which takes the table name as an argument.
	 */
	private String TBL_NAME="ZHXY_UserGroup";
	
	public UserGroupdbDal(Context _context){
		this.context=_context;
		// Any failure here leaves uid at 0, so later queries use receiver 0. Examples are a null
		// identityId parameter, a value that is not a whole number, or an application context that
		// is not a DcAndroidContext.
		try{
			uid = Long.parseLong(((DcAndroidContext)this.context.getApplicationContext())
					.getParam("identityId").toString());
		}catch(Exception ex){
			uid=0;
		}
	}
	
	/**
	 * Inserts one row without checking for an existing one. Unlike the batch form, it ignores the
	 * item's setinfo and always stores "1".
	 */
	public void addData(UserGroupDomain usergroupDomain){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ContentValues values = new ContentValues();
		values.put("receiver", String.valueOf(uid));
		values.put("type", usergroupDomain.getType());
		values.put("id", usergroupDomain.getId());
		values.put("name", usergroupDomain.getName());
		values.put("note", usergroupDomain.getNote());
		values.put("setinfo", "1");
		values.put("createtime", usergroupDomain.getCreatetime());
		values.put("headurl", usergroupDomain.getHeadurl());
		values.put("orderid", usergroupDomain.getOrderid());
		dbHelper.insert(TBL_NAME,values);
		dbHelper.close();
	}
	
	/**
	 * 批量更新数据（有则替换、无则添加）
	 * **/
	public void addData(List<UserGroupDomain> usergroups,String stradddate) {
		// One helper serves the whole loop and is closed only after every item is handled.
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		for (UserGroupDomain usergroup : usergroups) {
			// Set when a row with this receiver, type and id already exists. A query failure
			// leaves it false, so the item is inserted.
			boolean ishava = false;
			Cursor cursor = null;
			try {
				cursor = dbHelper.query(TBL_NAME, new String[] { "receiver","type", "id" }, "receiver=? and type=? and id=? ",
						new String[] { String.valueOf(uid).toString(),
								String.valueOf(usergroup.getType()),String.valueOf(usergroup.getId()) }, null, null, " id asc");
				
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ishava = true;
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally {
				if (cursor != null) {
					cursor.close();
				}	
			}
			
			// New key: all columns are written, including the item's own setinfo.
			if (ishava == false) {
				
				ContentValues msgValues = new ContentValues();
				msgValues.put("receiver", String.valueOf(uid));
				msgValues.put("type", usergroup.getType());
				msgValues.put("id", usergroup.getId());
				msgValues.put("name", usergroup.getName());
				msgValues.put("note", usergroup.getNote());
				msgValues.put("setinfo", usergroup.getSetInfo());
				msgValues.put("createtime", usergroup.getCreatetime());
				msgValues.put("headurl", usergroup.getHeadurl());
				msgValues.put("orderid", usergroup.getOrderid());
				dbHelper.insert(TBL_NAME, msgValues);

			} else {
				// Existing key: only name, createtime and orderid are refreshed, so a setinfo
				// changed through updateSetInfo is kept.
				ContentValues msgValues = new ContentValues();
				msgValues.put("name", usergroup.getName());
				msgValues.put("createtime", usergroup.getCreatetime());
				msgValues.put("orderid", usergroup.getOrderid());
				// The id is quoted with sqlEscapeString, while receiver and type are concatenated
				// into the condition as they are.
				dbHelper.update(TBL_NAME, msgValues,"receiver=" +String.valueOf(uid) + " and type=" + usergroup.getType() 
						+ " and id="+ DatabaseUtils.sqlEscapeString(String.valueOf(usergroup.getId())));
			}
		}
		// The helper is closed before delInfo, which opens its own. Rows whose createtime is not
		// exactly stradddate are then deleted, so an item survives only if its createtime equals
		// stradddate. The condition names no receiver, so it applies to all rows in the table.
		dbHelper.close();
		delInfo(TBL_NAME,"createtime != ? ",new String[]{stradddate});
	}
	
	/**
	 * Changes only the setinfo column of the current user's row with this type and id. With no
	 * match, nothing changes.
	 */
	public void updateSetInfo(int type,String id,String setinfo){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ContentValues values = new ContentValues();
		values.put("setinfo", setinfo);
		dbHelper.update(TBL_NAME,values, "type=" + String.valueOf(type) + " and id="+DatabaseUtils.sqlEscapeString(String.valueOf(id))+" and receiver=" + String.valueOf(uid));	
		dbHelper.close();
	}
	
	/**
	 * Returns the current user's rows of one type sorted by orderid. It returns null rather than
	 * an empty list when none match.
	 */
	public List<UserGroupDomain>  GetDataByType(int type){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<UserGroupDomain> usergroups=null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(
					TBL_NAME,
					new String[] { "receiver","type", "id", "name", "createtime","headurl","orderid","note","setinfo"}, "type=? and receiver=?",
					new String[] {String.valueOf(type), String.valueOf(uid) }, null, null,
					" orderid asc");

			// The list is created only for a non-empty cursor, so callers must check for null.
			Integer curCount = cursor.getCount();
			if(curCount > 0){
				usergroups= new ArrayList<UserGroupDomain>();
			}
			while (cursor.moveToNext()) {
				UserGroupDomain item = new UserGroupDomain();
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setId(cursor.getString(cursor.getColumnIndex("id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setNote(cursor.getString(cursor.getColumnIndex("note")));
				item.setSetInfo(cursor.getString(cursor.getColumnIndex("setinfo")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));
				usergroups.add(item);
			}
		} catch (Exception ex) {
			// A failure while reading is printed, and whatever items were built so far are
			// returned.
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return usergroups;
		
	}
	
	/**
	 * Same row mapping as GetDataByType, narrowed to one id. It returns null when the key has no
	 * row.
	 */
	public List<UserGroupDomain>  GetDataByTypeAndId(int type,String id){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<UserGroupDomain> usergroups=null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TBL_NAME, new String[] { "receiver","type", "id", "name", "createtime","headurl","orderid","note","setinfo"}, "type=? and id=? and receiver=?",
					new String[] { String.valueOf(type),String.valueOf(id),String.valueOf(uid)}, null, null,
					" orderid asc");

			Integer curCount = cursor.getCount();
			if(curCount > 0){
				usergroups= new ArrayList<UserGroupDomain>();
			}
			while (cursor.moveToNext()) {
				UserGroupDomain item = new UserGroupDomain();
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setId(cursor.getString(cursor.getColumnIndex("id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setNote(cursor.getString(cursor.getColumnIndex("note")));
				item.setSetInfo(cursor.getString(cursor.getColumnIndex("setinfo")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));
				usergroups.add(item);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
		return usergroups;
	}
	
	/**
	 * Returns "" when no row matches. If several match, the last one in orderid order wins,
	 * because the loop keeps overwriting name.
	 */
	public String getNameByTypeAndId(int type,String id){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		String name="";
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TBL_NAME, new String[] { "name" }, "type=? and id=? and receiver=?",
					new String[] { String.valueOf(type),String.valueOf(id),String.valueOf(uid)}, null, null,
					" orderid asc");
			while (cursor.moveToNext()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		} 
		return name;
	}
	
	public String getSetInfoByTypeAndId(int type,String id){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// The default "1", the same value the single addData writes, is returned when the key has
		// no row or the query fails.
		String setinfo="1";
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TBL_NAME, new String[] { "setinfo" }, "type=? and id=? and receiver=?",
					new String[] { String.valueOf(type),String.valueOf(id),String.valueOf(uid)}, null, null,
					" orderid asc");
			while (cursor.moveToNext()) {
				setinfo = cursor.getString(cursor.getColumnIndex("setinfo"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		} 
		return setinfo;
	}
	
	
	/**
	 * 删除记录
	 * */
	public void delInfo(String TBL_NAME,String where,String[] strinfo) {
		// The TBL_NAME parameter hides the field, so this deletes from whatever table the caller
		// names, using the given where clause and its arguments.
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		dbHelper.delInfo(TBL_NAME, where,strinfo);
		dbHelper.close();
	}
	
	/**
	 * 删除记录
	 * */
	public void delMsgByID(int type,String id) {
		// Deletes the current user's row for this type and id. Unlike the other methods, it builds
		// the helper from the context passed in, not the application context.
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context);
		dbHelper.delInfo(TBL_NAME, "type=? and id=? and receiver=? ", new String[] { String.valueOf(type),id, String.valueOf(uid)});
		dbHelper.close();
	}

}
