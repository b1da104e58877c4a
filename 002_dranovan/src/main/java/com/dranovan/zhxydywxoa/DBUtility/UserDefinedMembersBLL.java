/*
 * Caches the members of user-defined groups in ZHXY_UserDefinedMembers and tracks which of them
 * are selected. addToSqlData fetches the member list, and getList maps selectText, selectValue and
 * parentValue to name, id and groupid. Each member is stored with sel "0" under the caller's
 * stradddate, and rows from other stamps are then removed. The update methods change the sel flag
 * for everyone, one id, a list of ids or a whole group. The count and list readers then report
 * members by group, by selection or in full. Writes build WHERE text with
 * DatabaseUtils.sqlEscapeString, while reads bind arguments.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的组织架构 下的成员
 * 
 */
public class UserDefinedMembersBLL {
	private Context context;
	/**
	 * Columns read and written here are name, id, groupid, createtime and sel; no orderid is
	 * stored for members.
	 */
	private String TBL_NAME = "ZHXY_UserDefinedMembers";

	public UserDefinedMembersBLL(Context context) {
		this.context = context;
	}

	/**
	 * Every fetched member is inserted with sel "0", so a successful refresh drops all earlier
	 * selections. stradddate must differ from the last refresh's stamp for old rows to be deleted.
	 * If getList returns null, the table and its selections stay as they were.
	 */
	public void addToSqlData(String access_token,String stradddate) {
		String murl = "http://www.school-oa.example/zhxy-oa-mobile/client/oaCommon/doGetGroupStu?access_token="+access_token;
		List<UserDefinedMembersInfo> pxxlist = getList(murl);
		if (pxxlist != null) {
			ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context.getApplicationContext());
			for (UserDefinedMembersInfo userGroupInfo : pxxlist) {
				ContentValues values = new ContentValues();
				values.put("name", userGroupInfo.getName());
				values.put("id", userGroupInfo.getId());
				values.put("groupid", userGroupInfo.getGroupid());
				values.put("createtime", stradddate);
				values.put("sel", "0");//是否选中
				clientDB.Insert(TBL_NAME, values);
			}
			// 删除时间不等于stradddate的记录
			clientDB.Delete(TBL_NAME, "createtime != ? ", new String[] { stradddate });
		}
	}
	
	
	/**
	 * 清理所有的选中记录
	 */
	public void updateSel0Alldata() {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", "0");
		// 所有记录的sel置为0
		clientDB.Update(TBL_NAME, values, "");
		clientDB.close();
	}
	
	
	/**
	 * 根据ID来修改选中状态
	 * @param id
	 * @param sel    ;选中状态
	 */
	public void updateSelByID(String id,int sel) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel); 
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside, e.g. id
		// 42 gives id='42'. String.valueOf turns a null id into the text null instead of throwing.
		clientDB.Update(TBL_NAME, values, "id="+DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		clientDB.close();
	}
	
	
	/**
	 * 根据groupid来修改选中状态
	 * @param groupid
	 * @param sel    ;选中状态
	 */
	public void updateSelGroupid(String groupid,int sel) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel); 
		// Changes every member of the group at once, e.g. groupid 5 becomes groupid='5'. This is
		// the same set that GetArrayListByGroupid returns for that group.
		clientDB.Update(TBL_NAME, values, "groupid="+DatabaseUtils.sqlEscapeString(String.valueOf(groupid)));
		clientDB.close();
	}
	
	
	/**
	 * 根据数据列表来修改多个用户是否选中
	 * @param idlist
	 * @param sel    ;选中状态
	 */
	public void updateSelByListID(ArrayList idlist,String sel) {
		// One update per element, each id taken with toString, so an empty list changes nothing.
		// Unlike the other setters, sel arrives here as a string.
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context);
		for(int i=0;i<idlist.size();i++)
		{
			ContentValues values = new ContentValues();
			values.put("sel", sel); 
			clientDB.Update(TBL_NAME, values, "id="+DatabaseUtils.sqlEscapeString(idlist.get(i).toString()));
		}
		
		clientDB.close();
	}

	
	/**
	 * This catch prints nothing: any failure returns null silently, and addToSqlData then leaves
	 * the table untouched. parentValue becomes groupid, the key that every per-group method
	 * filters on.
	 */
	private List<UserDefinedMembersInfo> getList(String url) {
		List<UserDefinedMembersInfo> applist = new ArrayList<UserDefinedMembersInfo>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response)) {
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray.getString(i));
					String name = "";//成员 名
					if (object.isNull("selectText") == false) {
						name = object.getString("selectText");
					}
					
					String id = ""; // 成员ID
					if (object.isNull("selectValue") == false) {
						id = object.getString("selectValue");
					}
					
					String groupid = ""; // 所在ID
					if (object.isNull("parentValue") == false) {
						groupid = object.getString("parentValue");
					}
					
					UserDefinedMembersInfo infodate = new UserDefinedMembersInfo();
					infodate.setId(id);
					infodate.setName(name);
					infodate.setGroupid(groupid);
					infodate.setSel(0);
					applist.add(infodate);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return applist;
	}
	

	/**
	 * 根据名称查询获取ID
	 * 
	 * @param Name
	 * @return
	 */
	public int GetIdByName(String Name) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = " id asc";
		 // Stored ids are text and are parsed to int here. A non-numeric id throws
		 // NumberFormatException, which is caught, leaving 0 or the value from an earlier row.
		 // With several rows of the same name, the last in id order wins.
		 int id=0;
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "id" }, "name=?", new String[] { Name }, null, null,
					orderby);
			if (c != null) {

				while (c.moveToNext()) {// c.moveToNext()：c 游标下移
					id =Integer.parseInt(c.getString(c.getColumnIndex("id")));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {// 如果光标有关闭它
				c.close();
			}
		}
		return id;

	}
	
	
	/**
	 * 根据groupid获取成员数量
	 * @param groupid
	 * @param sel    ;选中状态，"-1"表示不限
	 * @return 成员数量
	 */
	public int getCountByGroupid(String groupid,String sel) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count=0;
		// "-1" drops the sel condition. For groupid 5, sel "-1" counts groupid='5', while sel "1"
		// counts groupid='5' and sel='1'. sel must not be null, since equals is called on it.
		if (sel.equals("-1"))
		{
			count = clientDB.getCount(TBL_NAME, " groupid="+DatabaseUtils.sqlEscapeString(String.valueOf(groupid))+" ");
		}
		else
		{
			count = clientDB.getCount(TBL_NAME, " groupid="+DatabaseUtils.sqlEscapeString(String.valueOf(groupid))+" and sel="+DatabaseUtils.sqlEscapeString(sel));
		}
		clientDB.close();
		return count;
	}
	
	/**
	 * 根据groupid获取成员列表，没有记录时返回null
	 * @param groupid
	 * @return
	 */
	public List<UserDefinedMembersInfo> GetDataListByGroupid(String groupid) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = "id asc";
		// Null when the group has no members or the query throws.
		List<UserDefinedMembersInfo> listdata = null;
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "name", "id","groupid","sel" }, "groupid=?", new String[] { groupid }, null, null,
					orderby);
			Integer curCount = c.getCount(); // 获取当前的记录数
			// 判断是否取到记录
			if (curCount > 0) {
				listdata = new ArrayList<UserDefinedMembersInfo>();
			}
			// 遍历数据，取出每一条
			while (c.moveToNext()) {// c.moveToNext()：c 游标下移
				UserDefinedMembersInfo	appinfodate = new UserDefinedMembersInfo();	
				appinfodate.setName(c.getString(c.getColumnIndex("name")));
				appinfodate.setId(c.getString(c.getColumnIndex("id")));	
				appinfodate.setGroupid(c.getString(c.getColumnIndex("groupid")));
				// sel is read as text and parsed. A value that is not an integer throws inside the
				// loop, the exception is caught, and the members collected so far are returned.
				appinfodate.setSel(Integer.parseInt(c.getString(c.getColumnIndex("sel"))));
				listdata.add(appinfodate);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {// 如果光标有关闭它
				c.close();
			}
			clientDB.close();
		}
		return listdata;

	}
	

	/**
	 * 根据groupid获取成员ID数据
	 * @param groupid
	 * @return
	 */
	public ArrayList GetArrayListByGroupid(String groupid) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = "id asc";
		// Created up front and never reassigned, so this method returns an empty list, not null,
		// when the group is empty or the query fails. The raw list holds the id strings.
		ArrayList listdata = new ArrayList();
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "id" }, "groupid=?", new String[] { groupid}, null, null,
					orderby);
			
			// 遍历数据，取出每一条
			while (c.moveToNext()) {// c.moveToNext()：c 游标下移
			
				listdata.add(c.getString(c.getColumnIndex("id")));
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {// 如果光标有关闭它
				c.close();
			}
			clientDB.close();
		}
		return listdata;

	}
	
	/**
	 * 根据sel获取成员列表，没有记录时返回null
	 * @param sel
	 * @return
	 */
	public List<UserDefinedMembersInfo> GetDataListBySel(int sel) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = "id asc";
		List<UserDefinedMembersInfo> listdata = null;
		try {
			// The int is bound as text, e.g. 1 is passed as "1".
			c = clientDB.Query(TBL_NAME, new String[] { "name", "id","groupid","sel" }, "sel=?", new String[] { String.valueOf(sel) }, null, null,
					orderby);
			Integer curCount = c.getCount(); // 获取当前的记录数
			// 判断是否取到记录
			if (curCount > 0) {
				listdata = new ArrayList<UserDefinedMembersInfo>();
			}
			// 遍历数据，取出每一条
			while (c.moveToNext()) {// c.moveToNext()：c 游标下移
				UserDefinedMembersInfo	appinfodate = new UserDefinedMembersInfo();	
				appinfodate.setName(c.getString(c.getColumnIndex("name")));
				appinfodate.setId(c.getString(c.getColumnIndex("id")));	
				appinfodate.setGroupid(c.getString(c.getColumnIndex("groupid")));
				appinfodate.setSel(Integer.parseInt(c.getString(c.getColumnIndex("sel"))));
				listdata.add(appinfodate);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {// 如果光标有关闭它
				c.close();
			}
			clientDB.close();
		}
		return listdata;

	}
	
	
	
	/**
	 * 获取全部成员列表，没有记录时返回null
	 * @return
	 */
	public List<UserDefinedMembersInfo> GetDataList() {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		// Ordered by name, since addToSqlData writes no orderid for members.
		String orderby = "name asc";
		List<UserDefinedMembersInfo> listdata = null;
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "name", "id","groupid","sel" }, "", null, null, null,
					orderby);
			Integer curCount = c.getCount(); // 获取当前的记录数
			// 判断是否取到记录
			if (curCount > 0) {
				listdata = new ArrayList<UserDefinedMembersInfo>();
			}
			// 遍历数据，取出每一条
			while (c.moveToNext()) {// c.moveToNext()：c 游标下移
				UserDefinedMembersInfo	appinfodate = new UserDefinedMembersInfo();	
				appinfodate.setName(c.getString(c.getColumnIndex("name")));
				appinfodate.setId(c.getString(c.getColumnIndex("id")));	
				appinfodate.setGroupid(c.getString(c.getColumnIndex("groupid")));
				appinfodate.setSel(Integer.parseInt(c.getString(c.getColumnIndex("sel"))));
				listdata.add(appinfodate);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {// 如果光标有关闭它
				c.close();
			}
			clientDB.close();
		}
		return listdata;

	}
	
	/**
	 * Inner class bound to an enclosing UserDefinedMembersBLL. The three-argument constructor
	 * leaves sel at the int default of 0, which is the unselected value that refreshes write.
	 */
	public class UserDefinedMembersInfo
	{
	
		private String name;  //成员名称
		private  String id; //成员ID
		private String groupid;//所在组ID
		/**
		 * 0 means not selected; other values come from whatever the update methods were given.
		 */
		private int sel; // 选中状态
		
		public UserDefinedMembersInfo(){}
		public UserDefinedMembersInfo(String name,String id,String groupid) {
			   this.name=name;
			   this.id=id;
			   this.groupid=groupid;
		  }

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getGroupid() {
			return groupid;
		}

		public void setGroupid(String groupid) {
			this.groupid = groupid;
		}
		public int getSel() {
			return sel;
		}
		public void setSel(int sel) {
			this.sel = sel;
		}
		
	}
}
