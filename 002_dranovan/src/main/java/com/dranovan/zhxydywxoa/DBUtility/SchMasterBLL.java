/*
 * Mirrors departments, classes and teaching classes from the server into ZHXY_SchMaster and keeps
 * a per-row selection flag, sel, for them. addToSqlData picks a request by type and parses it
 * through getList. It inserts the rows for one schid and type under a createtime stamp, then
 * removes older rows for that same schid and type. The update methods change sel in place, and the
 * query methods read rows back by parent, by selection state or as bare id lists. Conditions built
 * by string concatenation pass each value through escapeSql first.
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
 * 部门、班级及教学班信息
 * 
 */
public class SchMasterBLL {
	private Context context;
	/**
	 * The columns written are name, id, parentid, schid, type, createtime and sel; most lookups
	 * filter on the schid and type pair.
	 */
	private String TBL_NAME = "ZHXY_SchMaster";

	public SchMasterBLL(Context context) {

		this.context = context;
	}

	/**
	 * 单引号转义，用于拼接到SQL条件中的值
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a '...' SQL literal, e.g. a'b
		// becomes a''b. String.valueOf turns null into the text "null", so a null argument matches
		// that literal string rather than SQL NULL.
		return String.valueOf(value).replace("'", "''");
	}

	/*
	 * 添加数据 type: 5-部门，6-班级，7-教学班
	 */
	public void addToSqlData(String access_token, String stradddate,
			String type, String schid) {
		// Any type other than "6" or "7" uses this default request, the same one as type "5"; for
		// "6" the schid is appended as a path segment.
		String url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/doGetAllSchMaster";
		if (type.equals("5")) // 部门
		{
			url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/doGetAllSchMaster";
		}
		if (type.equals("6")) // 班级
		{
			url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/getStuByGrade/"
					+ schid;
		}
		if (type.equals("7")) // 教学班
		{
			url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/getAllMembersOfGroup";
		}
		List<SchMasterInfo> pxxlist = getList(url + "?access_token="
				+ access_token);
		// Only a successful fetch touches the table: on null nothing is inserted or deleted, so
		// the earlier rows for this schid and type stay. An empty list still runs the delete and
		// clears them.
		if (pxxlist != null) {
			ClientSQLiteOpenHelper sqlitehelper = new ClientSQLiteOpenHelper(
					context.getApplicationContext());
			ContentValues values;
			for (SchMasterInfo SchMasterInfo1 : pxxlist) {
				values = new ContentValues();
				values.put("name", SchMasterInfo1.getName());
				values.put("id", SchMasterInfo1.getId());
				values.put("parentid", SchMasterInfo1.getParentid());
				values.put("schid", schid);
				values.put("type", type);
				values.put("createtime", stradddate);
				// Every refresh resets selection to "0", so a sel set earlier on these rows is not
				// carried over.
				values.put("sel", "0");// 是否选中
				sqlitehelper.Insert(TBL_NAME, values);
			}
			// Deletion is limited to this type and schid, so refreshing one school's classes
			// leaves its departments and other schools untouched. If stradddate equals the
			// previous refresh's stamp, the old rows are not removed and remain alongside the new
			// ones.
			String where = "createtime != ? and type='" + escapeSql(type)
					+ "' and schid='" + escapeSql(schid) + "'";
			sqlitehelper.Delete(TBL_NAME, where, new String[] { stradddate });
		}
	}

	/**
	 * 更新所有sel=0
	 * */
	public void updateSel0Alldata() {
		// Uses the Context passed in directly, whereas the query methods use its application
		// context; the empty condition string goes unchanged to the helper's Update.
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", "0");
		dbHelper.Update(TBL_NAME, values, "");
		dbHelper.close();
	}

	/**
	 * 更新指定id数据的sel
	 * */
	public void updateSelByID(String type, String schid, String id, int sel) {
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		// Matches one id within a type and schid; sel is written as an integer here, whereas
		// addToSqlData writes the string "0".
		dbHelper.Update(TBL_NAME, values, "id='" + escapeSql(id)
				+ "' and type='" + escapeSql(type) + "' and schid='"
				+ escapeSql(schid) + "'");
		dbHelper.close();
	}

	/**
	 * 更新指定schid和type的所有数据的sel
	 * */
	public void updateSelSchid122(String type, String schid, int sel) {
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		dbHelper.Update(TBL_NAME, values, "schid='" + escapeSql(schid)
				+ "' and type='" + escapeSql(type) + "' ");
		dbHelper.close();
	}

	/**
	 * 更新id列表中数据的sel
	 * */
	public void updateSelByListID(ArrayList idlist, String sel) {
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context);
		// Runs one update per id with no type or schid filter, so an id present under several
		// types or schools changes in all of them; an empty list performs no update.
		for (int i = 0; i < idlist.size(); i++) {

			ContentValues values = new ContentValues();
			values.put("sel", sel);
			dbHelper.Update(TBL_NAME, values, "id='"
					+ escapeSql(idlist.get(i).toString()) + "'");
		}
		dbHelper.close();
	}

	/**
	 * Maps selectText, selectValue and parentValue to name, id and parentid, with "" for null or
	 * missing fields. Any exception yields null, which addToSqlData reads as a failed fetch.
	 */
	private List<SchMasterInfo> getList(String url) {
		List<SchMasterInfo> applist = new ArrayList<SchMasterInfo>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response)) {

				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray.getString(i));
					String name = "";
					if (!object.isNull("selectText")) {
						name = object.getString("selectText");
					}
					String id = "";
					if (!object.isNull("selectValue")) {
						id = object.getString("selectValue");
					}
					String parentid = "";
					if (!object.isNull("parentValue")) {
						parentid = object.getString("parentValue");
					}
					SchMasterInfo infodate = new SchMasterInfo();
					infodate.setId(id);
					infodate.setName(name);
					infodate.setParentid(parentid);
					infodate.setSel(0);

					applist.add(infodate);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return applist;
	}

	/**
	 * 根据父级id获取数量
	 * **/

	public int getCountByParentid(String type, String schid, String parentid,
			String sel) {
		int data_count = 0;

		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// A sel of "-1" counts every row under the parent regardless of selection; any other value
		// counts only rows whose sel equals it, e.g. "1" for the selected children.
		if (sel.equals("-1")) {
			data_count = dbHelper.getCount(TBL_NAME, " schid='"
					+ escapeSql(schid) + "' and type ='" + escapeSql(type)
					+ "' and parentid='" + escapeSql(parentid) + "' ");// 全部
		} else {

			data_count = dbHelper.getCount(TBL_NAME, " schid='"
					+ escapeSql(schid) + "' and type ='" + escapeSql(type)
					+ "' and parentid='" + escapeSql(parentid)
					+ "'  and sel='" + escapeSql(sel) + "'"); // 只查要筛选的
		}
		dbHelper.close();// 关闭数据库
		return data_count;
	}

	/**
	 * 
	 * 根据父级id查询
	 * 
	 */

	public List<SchMasterInfo> GetDataListByParentid(String type,
			String schid, String parentid) {

		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		// Null when no rows match; a non-numeric sel makes Integer.parseInt throw, and the catch
		// then returns the rows built so far.
		List<SchMasterInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "name", "id",
					"schid", "parentid", "type", "sel" },
					"schid=? and type=? and parentid=?", new String[] { schid,
							type, parentid }, null, null, "id asc");
			Integer curCount = cursor.getCount();
			if (curCount > 0)
				listdata = new ArrayList<SchMasterInfo>();
			while (cursor.moveToNext()) {
				SchMasterInfo appinfodate = new SchMasterInfo();
				appinfodate.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setSchid(cursor.getString(cursor
						.getColumnIndex("schid")));
				appinfodate.setParentid(cursor.getString(cursor
						.getColumnIndex("parentid")));
				appinfodate.setSel(Integer.parseInt((cursor.getString(cursor
						.getColumnIndex("sel")))));
				appinfodate.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				listdata.add(appinfodate);
			}

			return listdata;
		} catch (Exception ex) {
			ex.printStackTrace();
			return listdata;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * 
	 * 根据SCHID、type和父级id获取id列表
	 * 
	 */

	public ArrayList GetArrayListBySchid(String type, String parentid,
			String schid) {

		// The parameters arrive as type, parentid, schid, but the query binds them as schid, type,
		// parentid. Unlike the other queries, this returns an empty list, never null, when nothing
		// matches.
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		ArrayList listdata = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "id" },
					"schid=? and type=? and parentid=?", new String[] { schid,
							type, parentid }, null, null, "id asc");
			cursor.getCount();
			while (cursor.moveToNext()) {
				listdata.add(cursor.getString(cursor.getColumnIndex("id")));
			}

			return listdata;
		} catch (Exception ex) {
			ex.printStackTrace();
			return listdata;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * 
	 * 根据sel查询
	 * 
	 */

	public List<SchMasterInfo> GetDataListBySel(int sel) {

		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Returns matching rows from every type and schid, ordered by id; null when none match,
		// and a partial list if parsing sel throws.
		List<SchMasterInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "name", "id",
					"schid", "parentid", "type", "sel" }, "sel=?",
					new String[] { String.valueOf(sel) }, null, null, "id asc");
			Integer curCount = cursor.getCount();
			if (curCount > 0)
				listdata = new ArrayList<SchMasterInfo>();
			while (cursor.moveToNext()) {
				SchMasterInfo appinfodate = new SchMasterInfo();
				appinfodate.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setParentid(cursor.getString(cursor
						.getColumnIndex("parentid")));
				appinfodate.setSchid(cursor.getString(cursor
						.getColumnIndex("schid")));
				appinfodate.setSel(Integer.parseInt((cursor.getString(cursor
						.getColumnIndex("sel")))));
				appinfodate.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				listdata.add(appinfodate);
			}

			return listdata;
		} catch (Exception ex) {
			ex.printStackTrace();
			return listdata;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * Row holder for ZHXY_SchMaster; as a non-static inner class it is created through a
	 * SchMasterBLL instance.
	 */
	public class SchMasterInfo {

		private String name;
		private String id;
		private String parentid;
		private String schid;
		private String type;
		private int sel; // 是否选中

		public SchMasterInfo() {
		}

		/**
		 * Leaves sel at its default of 0.
		 */
		public SchMasterInfo(String name, String id, String parentid,
				String schid, String type) {
			this.name = name;
			this.id = id;
			this.parentid = parentid;
			this.schid = schid;
			this.type = type;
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

		public int getSel() {
			return sel;
		}

		public void setSel(int sel) {
			this.sel = sel;
		}

		public String getSchid() {
			return schid;
		}

		public void setSchid(String schid) {
			this.schid = schid;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getParentid() {
			return parentid;
		}

		public void setParentid(String parentid) {
			this.parentid = parentid;
		}

	}

}
