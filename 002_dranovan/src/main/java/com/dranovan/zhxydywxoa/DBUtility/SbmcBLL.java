/*
 * Downloads equipment categories and equipment names from the OA server, caches them in the local
 * ZHXY_SBMC table and answers lookups against that cache. addToSqlData fetches four lists: two
 * category lists through getSbmclist1 and two equipment lists through getSbmclist2. It stamps
 * every inserted row with one createtime value and then deletes either the old rows or the new
 * batch. Category rows carry typeid "-1" and a type of "0" or "1", while equipment rows carry type
 * "-1" and their category id in typeid. The query methods rely on these markers to tell the two
 * kinds of row apart. Each method opens and closes its own ClientSQLiteOpenHelper, so the methods
 * share no database state.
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
 * 设备类型及设备名称信息
 */
public class SbmcBLL {
	/**
	 * Only its application context is passed to the helpers, so the cached reference does not pin
	 * an Activity.
	 */
	private Context context;
	private String TBL_NAME = "ZHXY_SBMC";

	public SbmcBLL(Context context) {
		this.context = context;
	}

	/**
	 * 添加数据
	 * 
	 */
	public void addToSqlData(String access_token, String stradddate) {
		ClientSQLiteOpenHelper sqlitehelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// The trailing 0 or 1 on these endpoints is the same value that is written into the stored
		// "type" column for category rows.
		String url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/getEquTypeList/0?access_token="
				+ access_token;

		ContentValues values;
		List<SbmcInfo> pxxlist = getSbmclist1(url);
		// The flag stays true only if all four fetches return a list; an empty list still counts
		// as success.
		boolean complete = pxxlist != null;
		if (pxxlist != null) {
			for (SbmcInfo SbmcInfo1 : pxxlist) {
				values = new ContentValues();
				values.put("name", SbmcInfo1.getName());
				values.put("id", SbmcInfo1.getId());
				// The stored type comes from which endpoint was called, not from the "type" field
				// parsed in getSbmclist1.
				values.put("type", "0");
				values.put("typeid", SbmcInfo1.getTypeid());
				values.put("createtime", stradddate);
				sqlitehelper.Insert(TBL_NAME, values);
			}
		}
		url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/getEquTypeList/1?access_token="
				+ access_token;
		pxxlist = getSbmclist1(url);
		complete &= pxxlist != null;
		if (pxxlist != null) {
			for (SbmcInfo SbmcInfo1 : pxxlist) {
				values = new ContentValues();
				values.put("name", SbmcInfo1.getName());
				values.put("id", SbmcInfo1.getId());
				values.put("type","1");
				values.put("typeid", SbmcInfo1.getTypeid());
				values.put("createtime", stradddate);
				sqlitehelper.Insert(TBL_NAME, values);
			}
		}
		url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/getEquList/0?access_token="
				+ access_token;
		pxxlist = getSbmclist2(url);
		complete &= pxxlist != null;
		if (pxxlist != null) {
			for (SbmcInfo SbmcInfo1 : pxxlist) {
				values = new ContentValues();
				values.put("name", SbmcInfo1.getName());
				values.put("id", SbmcInfo1.getId());
				values.put("type", "-1");
				values.put("typeid", SbmcInfo1.getTypeid());
				values.put("createtime", stradddate);
				sqlitehelper.Insert(TBL_NAME, values);
			}
		}
		url = "http://oa.school.example/zhxy-oa-mobile/client/oaCommon/getEquList/1?access_token="
				+ access_token;
		pxxlist = getSbmclist2(url);
		complete &= pxxlist != null;
		if (pxxlist != null) {
			for (SbmcInfo SbmcInfo1 : pxxlist) {
				values = new ContentValues();
				values.put("name", SbmcInfo1.getName());
				// Integer.valueOf throws on a non-numeric id, and nothing here catches it. The
				// method then stops before the cleanup delete, and rows already inserted with this
				// createtime stay in the table.
				values.put("id", Integer.valueOf(SbmcInfo1.getId()));
				values.put("type", "-1");
				values.put("typeid", SbmcInfo1.getTypeid());
				values.put("createtime", stradddate);
				sqlitehelper.Insert(TBL_NAME, values);
			}
		}
		// On full success, every row from earlier syncs is removed and only this batch remains. If
		// any fetch returned null, this batch is removed instead and the previous data survives.
		// For example, if the third fetch fails, all rows stamped with stradddate are deleted.
		// Passing a stradddate already used by an earlier sync would defeat this separation.
		String where = complete ? "createtime != ? " : "createtime = ? ";
		sqlitehelper.Delete(TBL_NAME, where, new String[] { stradddate });
	}

	/**
	 * Parses a JSON array of {selectText, selectValue, type} into category entries, with missing
	 * or JSON-null fields becoming "". It returns an empty list for an empty response and null for
	 * any network or parse exception; addToSqlData uses that null to detect failure.
	 */
	private List<SbmcInfo> getSbmclist1(String url) {
		List<SbmcInfo> applist = new ArrayList<SbmcInfo>();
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
					String type = "";
					if (!object.isNull("type")) {
						type = object.getString("type");
					}

					SbmcInfo infodate = new SbmcInfo();
					infodate.setId(id);
					infodate.setType(type);
					infodate.setName(name);
					// The "-1" marks these entries as categories; GetIdByName1 and GetTypeIDByID
					// filter on it.
					infodate.setTypeid("-1");
					applist.add(infodate);

				}
			}

		} catch (Exception e) {
			return null;
		}
		return applist;
	}

	/**
	 * Parses equipment entries from {name, id, equTypeId}. The result rules match getSbmclist1: ""
	 * for absent fields, an empty list for an empty body, and null on any exception.
	 */
	private List<SbmcInfo> getSbmclist2(String url) {
		List<SbmcInfo> applist = new ArrayList<SbmcInfo>();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response)) {
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray.getString(i));
					String name = "";
					if (!object.isNull("name")) {
						name = object.getString("name");
					}
					String id = "";
					if (!object.isNull("id")) {
						id = object.getString("id");
					}
					String typeid = "";
					if (!object.isNull("equTypeId")) {
						typeid = object.getString("equTypeId");
					}

					SbmcInfo infodate = new SbmcInfo();
					infodate.setId(id);
					infodate.setType("-1");
					infodate.setName(name);
					infodate.setTypeid(typeid);
					applist.add(infodate);

				}
			}

		} catch (Exception e) {
			return null;
		}
		return applist;
	}

	/**
	 * 
	 * 根据名称获取设备类型ID
	 * 
	 */

	public String GetIdByName1(String Name) {
		String retStr = "0";
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "id" },
					"name=? and typeid='-1'", new String[] { Name }, null,
					null, " id asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {

					retStr = cursor.getString(cursor.getColumnIndex("id"));
				}
			}
			return retStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return retStr;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * 
	 * 根据ID获取大分类id
	 * 
	 */

	public String GetTypeIDByID(String ID, String type) {

		String retStr = "0";
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "typeid" },
					"id=? and type=?  and typeid != '-1'", new String[] { ID,
							type }, null, null, " id desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {

					retStr = cursor.getString(cursor.getColumnIndex("typeid"));
				}
			}
			return retStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return retStr;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * 
	 * 根据名称获取ID
	 * 
	 */

	public String GetIdByName2(String Name, String typeid) {
		String retStr = "0";
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "id" },
					"name=? and typeid=?", new String[] { Name, typeid }, null,
					null, " id asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {

					retStr = cursor.getString(cursor.getColumnIndex("id"));
				}
			}
			return retStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return retStr;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbHelper.close();
		}
	}

	/**
	 * 
	 * GetData1根据type
	 * 
	 */

	public List<SbmcInfo> GetData1(String type) {

		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		List<SbmcInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "id", "name",
					"type", "typeid" }, "type=?", new String[] { type }, null,
					null, " id asc");
			Integer curCount = cursor.getCount();
			// Allocating only when rows exist is what makes the no-match result null; the while
			// loop does not run in that case, so it never adds to a null list.
			if (curCount > 0)
				listdata = new ArrayList<SbmcInfo>();
			while (cursor.moveToNext()) {
				SbmcInfo info = new SbmcInfo();
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setId(cursor.getString(cursor.getColumnIndex("id")));
				info.setType(cursor.getString(cursor.getColumnIndex("type")));
				info.setTypeid(cursor
						.getString(cursor.getColumnIndex("typeid")));
				listdata.add(info);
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
	 * GetData2根据typeid
	 * 
	 */

	public List<SbmcInfo> GetData2(String typeid) {

		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		List<SbmcInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = dbHelper.Query(TBL_NAME, new String[] { "id", "name",
					"type", "typeid" }, "typeid=?", new String[] { typeid },
					null, null, " id asc");
			Integer curCount = cursor.getCount();
			if (curCount > 0)
				listdata = new ArrayList<SbmcInfo>();
			while (cursor.moveToNext()) {
				SbmcInfo info = new SbmcInfo();
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setId(cursor.getString(cursor.getColumnIndex("id")));
				info.setType(cursor.getString(cursor.getColumnIndex("type")));
				info.setTypeid(cursor
						.getString(cursor.getColumnIndex("typeid")));
				listdata.add(info);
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
	 * This is a non-static inner class, so instances can only be created through an SbmcBLL
	 * instance.
	 */
	public class SbmcInfo {

		private String name;
		private String id;
		private String type;
		private String typeid;

		public SbmcInfo() {
		}

		/**
		 * This constructor leaves id null; getSbmclist1 and getSbmclist2 instead use the
		 * no-argument constructor and set all four fields.
		 */
		public SbmcInfo(String name, String type, String typeid) {
			this.name = name;
			this.type = type;
			this.typeid = typeid;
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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getTypeid() {
			return typeid;
		}

		public void setTypeid(String typeid) {
			this.typeid = typeid;
		}

	}
}
