/*
 * Keeps a local SQLite copy of the teacher's students, each with a class id and a selection flag
 * named sel, and lets the UI mark, count and list them. addToSqlData fetches the JSON list through
 * getList, inserts every row stamped with the caller's sync value, then deletes rows with any
 * other stamp. The update methods change only sel, by one id, a list of ids, a whole class or
 * every row. The query methods read that same table back, so a sync resets any selection made
 * before it.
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

public class GradeStuBLL {

	private Context context;

	/**
	 * Table shared by every method here; the columns used are name, id, gradeid, sel and
	 * createtime.
	 */
	private String TBL_NAME = "ZHXY_GradeStu";

	public GradeStuBLL(Context c) {
		this.context = c;
	}

	/**
	 * 从服务端加载到本地数据库
	 */
	public void addToSqlData(String access_token,String stradddate) {
		
		// getList returns null on any network or parse failure, which leaves the table untouched;
		// an empty response gives an empty list, so the delete below still runs and clears every
		// older row.
		List<GradeStuInfo> pxxlist = getList("http://www.school-oa.example/zhxy-oa-mobile/client/oaCommon/getAllStuByTechId?access_token=" + access_token);
		if(pxxlist!=null)
		{
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
			// Rows are inserted first and stale ones deleted afterwards, so the old data stays
			// until the new rows are in. stradddate must differ from the previous sync's value, or
			// the old rows keep a matching stamp and survive the delete.
			for (GradeStuInfo TeacherInfo : pxxlist) {
				ContentValues values = new ContentValues();
				values.put("name", TeacherInfo.getName());
				values.put("id", TeacherInfo.getId());
				// Every synced student starts unselected, whatever was selected before the sync.
				values.put("sel", "0");
				values.put("gradeid", TeacherInfo.getGradeid());
				values.put("createtime", stradddate);
				helper.Insert(TBL_NAME, values);
	 	
			}
			// 删除不是本次同步写入的旧数据
			helper.Delete(TBL_NAME, "createtime != ? ",new String[] {stradddate});
		}
	}
	
	public void updateSelByID(String id, int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		// sqlEscapeString quotes the value, so an id of O'Brien becomes 'O''Brien' in the where
		// clause.
		helper.Update(TBL_NAME, values, "id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
		helper.close();
	}
	
	public void updateSel0Alldata() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", "0");
		helper.Update(TBL_NAME, values, "");
		helper.close();
	}
	
	/**
	 * One update runs per element, using each element's toString(), so the list may hold Strings
	 * or numbers; a null element throws before the helper is closed.
	 */
	public void updateSelByListID(ArrayList idlist, String sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);

		for(int i=0;i<idlist.size();i++){
			ContentValues values = new ContentValues();
			values.put("sel", sel);
			helper.Update(TBL_NAME, values, "id=" + DatabaseUtils.sqlEscapeString(idlist.get(i).toString()));
		}
				
		helper.close();
	}
	
	public void updateSelByGradeid(String gradeid, int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		// Marks every student of one class at once, which is how a whole class is selected or
		// cleared.
		helper.Update(TBL_NAME, values, "gradeid=" + DatabaseUtils.sqlEscapeString(String.valueOf(gradeid)));
		helper.close();
	}
	
	/**
	 * 学生信息
	 */
	public class GradeStuInfo {
		/**
		 * name, id and gradeid come from the JSON keys selectText, selectValue and parentValue.
		 */
		private String name; // 学生名称
		private String id; // ID

		private String gradeid; // 班级ID
		
		/**
		 * Selection flag; rows written by addToSqlData hold 0, and the update methods change it.
		 */
		private int sel;
		
		public GradeStuInfo(String name, String id, String gradeid) {
			super();
			this.name = name;
			this.id = id;
			this.gradeid = gradeid;
		}

		public GradeStuInfo() {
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

		public String getGradeid() {
			return gradeid;
		}

		public void setGradeid(String gradeid) {
			this.gradeid = gradeid;
		}

		public int getSel() {
			return sel;
		}

		public void setSel(int sel) {
			this.sel = sel;
		}
	}

	/**
	 * 从服务器获取数据
	 */
	private  List<GradeStuInfo> getList(String url) {

		// Returns null if the post, decoding or JSON parsing throws, and an empty list if the
		// response is empty.
		List<GradeStuInfo> applist = new ArrayList<GradeStuInfo>();
		try {

			HashMap<String, String> params = new HashMap<String, String>();

			byte[] by = SocketHttpRequester.post(url, params, "utf-8");
			String response = new String(by, "utf-8");

			if (!TextUtils.isEmpty(response)) {
				JSONArray jarray = new JSONArray(response);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject object = new JSONObject(jarray.getString(i));

					// A missing or JSON-null key becomes an empty string, so
					// {"selectText":"A","selectValue":"7","parentValue":null} gives name "A", id
					// "7", gradeid "".
					String name = "";
					if (!object.isNull("selectText")) {
						name = object.getString("selectText");
					}

					String id = "";
					if (!object.isNull("selectValue")) {
						id = object.getString("selectValue");
					}

					String gradeid = "";
					if (!object.isNull("parentValue")) {
						gradeid = object.getString("parentValue");
					}
					
					GradeStuInfo infodate = new GradeStuInfo();
					infodate.setId(id);
					infodate.setName(name);
					infodate.setGradeid(gradeid);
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
	 * 根据名称获取ID
	 */
	public int GetIdByName(String Name) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		// Every matching row overwrites id, so the result is the last match in id-ascending order,
		// or 0 when none matches. If parsing a later row throws, the value from the row before it
		// is kept.
		int id = 0;
		Cursor cursor1 = null;
		try {
			cursor1 = helper.Query(TBL_NAME, new String[] { "id" },
					"name=?", new String[] { Name }, null, null, " id asc");
			if (cursor1 != null) {
				while (cursor1.moveToNext()) {
					id = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("id")));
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
	
	public int getCountByGradeId(String gradeid,String sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count=0;
		// "-1" means count the class regardless of sel; sel must not be null.
		if (sel.equals("-1")) {
			count = helper.getCount(TBL_NAME, " gradeid=" + DatabaseUtils.sqlEscapeString(String.valueOf(gradeid))+" ");
		}
		else
		{
			// For gradeid 3 and sel "1" the filter is gradeid='3' and sel='1'.
			count = helper.getCount(TBL_NAME, " gradeid=" + DatabaseUtils.sqlEscapeString(String.valueOf(gradeid))+" and sel="+DatabaseUtils.sqlEscapeString(sel));
		}
		helper.close();
		return count;
	}
	
	/**
	 * 根据班级ID获取 电子校务学生数据
	 */
	public List<GradeStuInfo> GetDataListByGradeId(String gradeid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<GradeStuInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel" },
					"gradeid=?",new String[] {gradeid}, null, null, "id asc");

			// The list is created only when rows exist, so callers get null rather than an empty
			// list for a class with no students.
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				listdata = new ArrayList<GradeStuInfo>();
			}
			while (cursor.moveToNext()) {
				GradeStuInfo appinfodate = new GradeStuInfo();
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid")));
				// sel is read as a string and parsed; a non-numeric value throws, and the catch
				// returns the rows gathered so far.
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
	
	/**
	 * 根据班级ID获取 电子校务学生IDs
	 */
	public ArrayList GetArrayListByGradeid(String gradeid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// Unlike the object lists, this returns an empty list, never null, when the class has no
		// students.
		ArrayList  listdata = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "id" },
					"gradeid=?",new String[] {gradeid}, null, null, "id asc");

			while (cursor.moveToNext()) {

				listdata.add(cursor.getString(cursor.getColumnIndex("id")));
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
	
	/**
	 * 获取电子校务学生(根据sel判断是否已经被选中)
	 */
	public List<GradeStuInfo> GetDataListBySel(int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<GradeStuInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel" },
					"sel=?",new String[] {String.valueOf(sel)}, null, null, "id asc");

			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				listdata = new ArrayList<GradeStuInfo>();
			}
			while (cursor.moveToNext()) {
				GradeStuInfo appinfodate = new GradeStuInfo();
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid")));
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
	
	/**
	 * 获取电子校务学生
	 */
	public List<GradeStuInfo> GetDataList() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		List<GradeStuInfo> listdata = null;
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel" }, "",
					null, null, null, "name asc");

			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				listdata = new ArrayList<GradeStuInfo>();
			}
			while (cursor.moveToNext()) {
				GradeStuInfo appinfodate = new GradeStuInfo();
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid")));
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
