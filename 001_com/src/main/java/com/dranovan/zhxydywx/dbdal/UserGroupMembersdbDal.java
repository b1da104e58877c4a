/*
 * Caches organisation group members in the ZHXY_UserGroupMembers table and reads them back as
 * UserGroupMembersDomain lists for the current user. The constructor resolves that user once, from
 * the application's identityId parameter, into uid, and most queries and deletes bind uid as the
 * receiver column. addData refreshes a group by deleting the rows stamped with a different
 * createtime and then inserting the new batch. The Get methods filter by type, group and member
 * id, page through rows by orderid, or count rows. Each call opens and closes its own
 * ClientSQLiteOpenHelper, so the calls need no set order.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 子组织成员
 */
public class UserGroupMembersdbDal {
	private String TBL_NAME = "ZHXY_UserGroupMembers";
    private Context context;
	  
	/**
	 * Receiver id used by the filtered reads and deletes, except getTop1MemberByGroupid, which
	 * takes its own argument. It is 0 when the identity could not be read.
	 */
	private long uid = 0;
	public UserGroupMembersdbDal(Context c)
	{
		context=c;
	    try {
	    	// Any failure here is caught and leaves uid at 0: a null parameter, a failed cast, or
	    	// a non-numeric string. Later queries then match only rows whose receiver is 0.
	    	uid = Long.parseLong(((DcAndroidContext) context.getApplicationContext()).getParam("identityId").toString());
	    } catch (Exception e) { 
	    	uid = 0;
	    } 
	}

	/**
	 * 添加缓存
	 * @param usergroupmembers 组织结构集合
	 * @param type 类型
	 * @param groupid 组ID
	 * @param receiver 接收人
	 * @param stradddate update时间
	 */
    public void addData(List<UserGroupMembersDomain> usergroupmembers,int type,String groupid,long receiver,String stradddate) 
    {     
    	// Rows for this type, group and user whose createtime differs from stradddate are deleted
    	// first. For example, with stradddate "T2", rows stamped "T1" are removed and rows already
    	// stamped "T2" stay. The delete goes through delInfo, which closes its helper before this
    	// method opens the one used for inserting.
    	delInfo(TBL_NAME,"createtime != ? and type = ? and groupid=? and receiver=?",new String[]{stradddate,String.valueOf(type),groupid,String.valueOf(uid)}); 
    	ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
    	for (UserGroupMembersDomain usergroupmember : usergroupmembers) {   
    			ContentValues values = new ContentValues();
    			// The stored receiver comes from the receiver argument, and type and groupid come
    			// from each member. The delete above used uid and the type and groupid arguments,
    			// so it only covers these rows when the caller passes matching values.
    			values.put("receiver", String.valueOf(receiver));
    			values.put("type", usergroupmember.getType());
    			values.put("groupid", usergroupmember.getGroupid());
    			values.put("id", usergroupmember.getId());
    			values.put("name", usergroupmember.getName());
    			values.put("createtime", stradddate);
    			values.put("headurl", usergroupmember.getHeadurl());
    			values.put("orderid", usergroupmember.getOrderid());
    			dbHelper.insert(TBL_NAME, values);
		} 
    	dbHelper.close();
    }
  
    /**
     * 删除数据:根据SQL语句删除
     * @param TBL_NAME 表名
     * @param where  WHERE语句
     * @param strinfo 参数
     */
    public void delInfo(String TBL_NAME,String where,String[] strinfo) {
    	// Opens a short-lived helper for a single delete. The ? marks in where must match the
    	// entries of strinfo in count and order.
    	ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
    	dbHelper.delInfo(TBL_NAME, where, strinfo);
    	dbHelper.close();
    }
     
	//根据type 加载组织机构成员信息
	public List<UserGroupMembersDomain> GetDataByType(int type) 
	{ 
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());

		// Stays null, not an empty list, when no rows match this type and uid. Rows are returned
		// in ascending orderid.
		List<UserGroupMembersDomain> usergroupmembers = null;
		UserGroupMembersDomain item;
		
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TBL_NAME, new String[] {
					"receiver","type", "groupid", "id",  
					"name", "createtime", "headurl", "orderid",
			}, "type=? and receiver=?", new String[] { String.valueOf(type),String.valueOf(uid) }, null,
					null, " orderid asc");
			
			// The list is created only when the count is positive. With zero rows the while loop
			// never runs, so nothing is ever added to a null list.
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				usergroupmembers = new ArrayList<UserGroupMembersDomain>();
			} 
			while (cursor.moveToNext()) {
				item = new UserGroupMembersDomain(); 
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));

				usergroupmembers.add(item);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
			dbHelper.close();
		}
		return usergroupmembers; 

	} 
	//根据type与类型ID 加载组织机构成员信息
	public List<UserGroupMembersDomain> GetDataByTypeAndId(int type,String groupid,int id) 
	{ 
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());

		// Matches one member id within a type and group for this user, and is null when nothing
		// matches. The StringBuilder calls only turn the ints into strings.
		List<UserGroupMembersDomain> usergroupmembers = null;
		UserGroupMembersDomain item;
		
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TBL_NAME, new String[] {
					"receiver","type", "groupid", "id",  
					"name", "createtime", "headurl", "orderid",
			}, "type=? and id=? and groupid=?  and receiver=? ", new String[] { 
					new StringBuilder(String.valueOf(type)).toString(),
					new StringBuilder(String.valueOf(id)).toString(), 
					groupid,
					String.valueOf(uid)
					}, null,null, " orderid asc");
			
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				usergroupmembers = new ArrayList<UserGroupMembersDomain>();
			} 
			while (cursor.moveToNext()) {
				item = new UserGroupMembersDomain();  
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));

				usergroupmembers.add(item);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
			dbHelper.close();
		}
		return usergroupmembers; 

	} 
	//根据type与组ID 加载组织机构成员信息
	public List<UserGroupMembersDomain> GetDataByGroupId(int type,String groupid) 
	{ 
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());

		// Lists every member of one type and group for this user in orderid order, or returns null
		// if there are none.
		List<UserGroupMembersDomain> usergroupmembers = null;
		UserGroupMembersDomain item;
		
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(TBL_NAME, new String[] {
					"receiver","type", "groupid", "id",  
					"name", "createtime", "headurl", "orderid",
			}, "type=? and groupid=?  and receiver=?", new String[] { 
					String.valueOf(type),
					groupid,String.valueOf(uid)
					}, null,null, " orderid asc");
			
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				usergroupmembers = new ArrayList<UserGroupMembersDomain>();
			} 
			while (cursor.moveToNext()) {
				item = new UserGroupMembersDomain();  
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));

				usergroupmembers.add(item);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
			dbHelper.close();
		}
		return usergroupmembers; 

	}
	/**获取某个组的人员总数
	 * @param type
	 * @param groupid
	 * @return
	 */
	public int GetCountByGroupId(int type,String groupid) 
	{ 
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count = 0;
		List<UserGroupMembersDomain> usergroupmembers = null;
		
		Cursor cursor = null;
		try {
			// A count(*) query always yields exactly one row, with 0 when nothing matches, so the
			// loop runs once and count takes that value. For example, three stored members for the
			// group and uid give 3.
			cursor = dbHelper.query(TBL_NAME, new String[] {
									"count(*)"}, "groupid=? and receiver=?", new String[] { 
												groupid,String.valueOf(uid)}, null,null, " orderid asc");
			
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				usergroupmembers = new ArrayList<UserGroupMembersDomain>();
			} 
			while (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count(*)")); 
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
			dbHelper.close();
		}
		return count; 

	}
	
	/**
	 * 获取最后添加的Orderid最大的，一条数据
	 * @param type
	 * @param groupid
	 * @param receiver
	 * @return
	 */
	public UserGroupMembersDomain getTop1MemberByGroupid(int type, String groupid,
			long receiver) {
		UserGroupMembersDomain result = null;
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		try {
			// Sorting by orderid descending with limit 1 picks the highest orderid: for stored
			// orderids 2, 5 and 9, the member with 9 is returned. This query binds the receiver
			// argument rather than uid. It returns null when no row matches or the query fails.
			String sql = "select * from " + TBL_NAME+ " where receiver=? and groupid=?  and type=? order by orderid desc limit ?";
 			cursor = dbHelper.RawQuery(sql, new String[] { 
					Long.toString(receiver), groupid,String.valueOf(type), "1" });

			Integer curCount = cursor.getCount();
			// After limit 1 the loop body runs at most once.
			while (cursor.moveToNext()) {
				result = new UserGroupMembersDomain();
				result.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				result.setType(cursor.getInt(cursor.getColumnIndex("type")));
				result.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				result.setId(cursor.getInt(cursor.getColumnIndex("id")));
				result.setName(cursor.getString(cursor.getColumnIndex("name")));
				result.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				result.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				result.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));

			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return result;
	}

	//根据groupid 从orderid大于其的记录开始  获取最多size条的列表  
	public List<UserGroupMembersDomain> GetDataByGroupId(
			String groupid, int size, int orderid) {
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());

		List<UserGroupMembersDomain> usergroupmembers = null;
		UserGroupMembersDomain item;
		// Pages by orderid instead of by offset: only rows past the given orderid are read. For
		// example, with orderids 1 to 10, orderid 4 and size 3, rows 5, 6 and 7 come back, and
		// passing 7 next returns 8, 9 and 10.
		String sql = "select receiver,type,groupid,id,name,createtime,headurl,orderid from " + TBL_NAME+ 
			" where groupid = ?  and receiver= ? and orderid > ? order by orderid asc limit ? , ?";
		Cursor cursor = null;
		try {  
			// LIMIT ?,? takes the offset and then the row count, bound here as 0 and size.
			cursor = dbHelper.RawQuery(sql, new String[] { groupid,String.valueOf(uid),
					new StringBuilder(String.valueOf(orderid)).toString(), "0",
					new StringBuilder(String.valueOf(size)).toString() });

			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				usergroupmembers = new ArrayList<UserGroupMembersDomain>();
			}
			while (cursor.moveToNext()) {
				item = new UserGroupMembersDomain();
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));
				
				usergroupmembers.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			dbHelper.close();
		}
		return usergroupmembers;
	}
	//从第一人开始，取5个有图像的。
	public List<UserGroupMembersDomain> GetDataByGroupIdForTitle(String groupid){
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());

		List<UserGroupMembersDomain> usergroupmembers = null;
		UserGroupMembersDomain item;
		// headurl <> '' drops rows with an empty headurl. Rows whose headurl is NULL are dropped
		// too, because a comparison with NULL is never true. The first five remaining rows by
		// orderid are returned, or null if there are none.
		String sql = "select receiver,type,groupid,id,name,createtime,headurl,orderid from " + TBL_NAME+ 
			" where groupid = ?  and receiver= ? and headurl <> '' order by orderid asc limit 0 , 5";
		Cursor cursor = null;
		try {    
			cursor = dbHelper.RawQuery(sql, new String[] { groupid,String.valueOf(uid)});

			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				usergroupmembers = new ArrayList<UserGroupMembersDomain>();
			} 
			while (cursor.moveToNext()) {
				item = new UserGroupMembersDomain();
				item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
				item.setType(cursor.getInt(cursor.getColumnIndex("type")));
				item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
				item.setId(cursor.getInt(cursor.getColumnIndex("id")));
				
				item.setName(cursor.getString(cursor.getColumnIndex("name")));
				item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
				item.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));

				usergroupmembers.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(cursor!=null)cursor.close();
			dbHelper.close();
		}
		return usergroupmembers;
	}
	
	public void delGroupData(int type,String groupid)
	{
		// Removes every member of this type and group stored for the current user.
		delInfo(TBL_NAME,"type = ? and groupid=? and receiver=?",new String[]{String.valueOf(type),groupid,String.valueOf(uid)}); 
	}
	public void delGroupData(int type,String groupid,String id)
	{
		// Removes one member, chosen by id, from this type and group for the current user. The id
		// string is bound as given.
		delInfo(TBL_NAME,"type = ? and groupid=? and id=? and receiver=?",new String[]{String.valueOf(type),groupid,id,String.valueOf(uid)}); 
	}

}
