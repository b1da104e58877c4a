/*
 * Mirrors the grade cache for user-defined organization groups, storing them in
 * ZHXY_UserDefinedGroup. addToSqlData fetches the group list, getList parses each
 * selectText/selectValue pair into a UserDefinedGroupInfo, and every row is written with the
 * caller's stradddate and a running orderid. The delete that follows removes rows stamped
 * differently, so the table holds only the latest batch. GetIdByName and GetNameByID translate
 * between group names and ids, and GetDataList returns all groups in server order. Each method
 * opens its own ClientSQLiteOpenHelper.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组织架构
 * 我的组织架构
 */
public class UserDefinedGroupBLL {
	private Context context;
	/**
	 * Table shared by all methods here, with name, id, createtime and orderid columns.
	 */
	private String TBL_NAME = "ZHXY_UserDefinedGroup";

	public UserDefinedGroupBLL(Context context) {
		this.context = context;
	}

	/**
	 * The delete runs only when getList returned a list. A failed request therefore keeps the
	 * previous groups, while a successful empty response clears them. Calling twice with the same
	 * stradddate keeps both batches, because neither is deleted.
	 */
	public void addToSqlData(String access_token,String stradddate) {
		String murl = "http://www.school-oa.example/zhxy-oa-mobile/client/oaCommon/doGetGroup?access_token="+access_token;
		List<UserDefinedGroupInfo> pxxlist = getList(murl);
		if (pxxlist != null) {
			ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(context.getApplicationContext());
			// Running counter, e.g. a reply of four groups stores orderid 1 to 4. GetDataList
			// orders by this column, not by id or name.
			int i = 1;
			for (UserDefinedGroupInfo userGroupInfo : pxxlist) {
				ContentValues values = new ContentValues();
				values.put("name", userGroupInfo.getName());
				values.put("id", userGroupInfo.getId());
				values.put("createtime", stradddate);
				values.put("orderid", i++);
				clientDB.Insert(TBL_NAME, values);
			}
			// 删除时间不等于stradddate的记录
			clientDB.Delete(TBL_NAME, "createtime != ? ", new String[] { stradddate });
		}
	}

	/**
	 * Any failure, from the network call to a malformed array element, is caught and turned into
	 * null. The caller relies on null to mean "do not change the table". A null or missing
	 * selectValue becomes an empty id rather than being skipped.
	 */
	private List<UserDefinedGroupInfo> getList(String url) {
		List<UserDefinedGroupInfo> applist = new ArrayList<UserDefinedGroupInfo>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response)) {
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray.getString(i));
					String name = "";
					if (object.isNull("selectText") == false) {
						name = object.getString("selectText");
					}
					String id = ""; // 机构ID
					if (object.isNull("selectValue") == false) {
						id = object.getString("selectValue");
					}
					
					UserDefinedGroupInfo userGroupInfo = new UserDefinedGroupInfo();
					userGroupInfo.setId(id);
					userGroupInfo.setName(name);
					applist.add(userGroupInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
	public String GetIdByName(String Name) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = " id asc";
		// Stays "0" when no group has this name or the query fails. Duplicate names resolve to the
		// last row in id-ascending order, e.g. ids 2 and 9 give 9.
		String id="0";
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "id" }, "name=?", new String[] { Name }, null, null,
					orderby);
			if (c != null) {

				while (c.moveToNext()) {// c.moveToNext()：c 游标下移
					
					id = c.getString(c.getColumnIndex("id"));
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
	 * 根据ID查找Name
	 * @param id
	 * @return
	 */
	public String GetNameByID(String id) {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = " id asc";
		// Empty string when the id is not stored; with duplicates the last row read is returned.
		String Name="";
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "name" }, "id=?", new String[] { id }, null, null,
					orderby);
			if (c != null) {

				while (c.moveToNext()) {// c.moveToNext()：c 游标下移
					
					Name = c.getString(c.getColumnIndex("name"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {// 如果光标有关闭它
				c.close();
			}
		}
		return Name;

	}
	/**
	 * 获取列表，没有记录时返回null
	 * @return
	 */
	public List<UserDefinedGroupInfo> GetDataList() {
		ClientSQLiteOpenHelper clientDB = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor c = null;
		String orderby = "orderid asc";
		// Null, not an empty list, when the table has no rows or the query throws. Callers must
		// check for null before iterating.
		List<UserDefinedGroupInfo> listdata = null;
		try {
			c = clientDB.Query(TBL_NAME, new String[] { "name", "id" }, "", null, null, null,
					orderby);
			Integer curCount = c.getCount(); // 获取当前的记录数
			// 判断是否取到记录
			if (curCount > 0) {
				listdata = new ArrayList<UserDefinedGroupInfo>();
			}
			// 遍历数据，取出每一条
			while (c.moveToNext()) {// c.moveToNext()：c 游标下移
				UserDefinedGroupInfo	appinfodate = new UserDefinedGroupInfo();	
				appinfodate.setName(c.getString(c.getColumnIndex("name")));
				appinfodate.setId(c.getString(c.getColumnIndex("id")));		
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
	 * Inner class tied to an enclosing UserDefinedGroupBLL instance; holds one group's name and id
	 * as strings.
	 */
	public class UserDefinedGroupInfo
	{
		private String name; 
		private String id; 
		
		public UserDefinedGroupInfo(){}
		public UserDefinedGroupInfo(String name,String id) {
			   this.name=name;
			   this.id=id;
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

	
	}
}
