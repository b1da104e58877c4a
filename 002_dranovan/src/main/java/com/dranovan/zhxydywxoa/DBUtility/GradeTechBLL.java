/*
 * Keeps a local SQLite copy of the teacher's classes, each a name and id, for lookups in both
 * directions and for listing. addToSqlData fetches the JSON list through getList, inserts each
 * class stamped with the caller's sync value, then deletes rows carrying any other stamp. The
 * lookups and GetDataList read that same table afterwards.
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

public class GradeTechBLL {

	private Context context;

	/**
	 * Table used by every method here; the columns are name, id and createtime.
	 */
	private String TBL_NAME = "ZHXY_GradeTech";

	public GradeTechBLL(Context c) {
		this.context = c;
	}

	/**
	 * 从服务端加载到本地数据库
	 */
	public void addToSqlData(String access_token,String stradddate) {
		
		// A null from getList means the fetch or parse failed and the table is kept as it is. An
		// empty list still runs the delete and removes every row from earlier syncs.
		List<GradeTechInfo> pxxlist = getList("http://www.school-oa.example/zhxy-oa-mobile/client/oaCommon/getClassSelectItems?access_token=" + access_token);
		if(pxxlist!=null)
		{
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
			for (GradeTechInfo TeacherGradeInfo : pxxlist) {
				ContentValues values = new ContentValues();
				values.put("name", TeacherGradeInfo.getName());
				values.put("id", TeacherGradeInfo.getId());

				// Class rows have no selection flag, unlike the student table.
				values.put("createtime", stradddate);
				helper.Insert(TBL_NAME, values);
	 	
			}
			// 删除不是本次同步写入的旧数据
			helper.Delete(TBL_NAME, "createtime != ? ",new String[] {stradddate});
		}
	}
	
	/**
	 * 班级信息
	 */
	public class GradeTechInfo {
		private String name; // 班级名称
		private String id; // ID

		public GradeTechInfo(String name, String id) {
			super();
			this.name = name;
			this.id = id;
		}

		public GradeTechInfo() {
			super();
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

	/**
	 * 从服务器获取数据
	 */
	private  List<GradeTechInfo> getList(String url) {

		// Returns null when the request or JSON parsing throws, and an empty list when the
		// response is empty.
		List<GradeTechInfo> applist = new ArrayList<GradeTechInfo>();
		try {

			HashMap<String, String> params = new HashMap<String, String>();

			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			String response = new String(by, "utf-8");

			if (!TextUtils.isEmpty(response)) {
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray.getString(i));

					// A missing or JSON-null selectText or selectValue is stored as an empty
					// string.
					String name = "";
					if (!object.isNull("selectText")) {
						name = object.getString("selectText");
					}

					String id = "";
					if (!object.isNull("selectValue")) {
						id = object.getString("selectValue");
					}
					
					GradeTechInfo infodate = new GradeTechInfo();
					infodate.setId(id);
					infodate.setName(name);
					applist.add(infodate);

				}
			}
		} catch (Exception e) {
			return null;
		}
		return applist;
	}
	
	/**
	 * 根据名称获取ID
	 */
	public String GetIdByName(String Name) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// The string "0" is returned when no class has this name; with several matches, the last
		// in id-ascending order wins.
		String id = "0";
		Cursor cursor1 = null;
		try {
			cursor1 = helper.Query(TBL_NAME, new String[] { "id" },
					"name=?", new String[] { Name }, null, null, " id asc");
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					id = cursor1.getString(cursor1.getColumnIndex("id"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor1 != null)
				cursor1.close();
		}

		return id;
	}
	
	/**
	 * 根据ID获取名称
	 */
	public String GetNameByID(String id) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// An empty string is returned when the id is unknown.
		String name = "";
		Cursor cursor1 = null;
		try {
			cursor1 = helper.Query(TBL_NAME, new String[] { "name" },
					"id=?", new String[] { id }, null, null, " id asc");
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					name = cursor1.getString(cursor1.getColumnIndex("name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor1 != null)
				cursor1.close();
		}

		return name;
	}

	/**
	 * 获取全部班级
	 */
	public List<GradeTechInfo> GetDataList() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Stays null when the table is empty, so callers must check for null rather than for an
		// empty list.
		List<GradeTechInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id" }, "",
					null, null, null, "name asc");

			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				listdata = new ArrayList<GradeTechInfo>();
			}
			while (cursor.moveToNext()) {
				GradeTechInfo appinfodate = new GradeTechInfo();
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				listdata.add(appinfodate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			helper.close();
		}
		return listdata;
	}

}
