/*
 * Seeds and reads per-user icon rows in the SQLite table ZHXY_OPIcon, keyed by user, type (1, 2 or
 * 3) and id, with the icon columns holding drawable resource ids written as decimal strings.
 * getList first asks getCount whether the user has any rows and, if not, calls addDefData to
 * insert the defaults. It then resolves each id in a semicolon-separated list through getData and
 * attaches the caller's name and script entry. Each method opens its own ClientSQLiteOpenHelper
 * and closes it before returning, so no connection is shared between calls.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.zhxydywxoa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 功能操作事务对象类
 * 
 */
public class OPIconBLL {

	private Context context;
	/**
	 * Table name used by every insert, query and count in this class.
	 */
	private String TBL_NAME = "ZHXY_OPIcon";

	public OPIconBLL(Context classContext) {
		context = classContext;
	}

	/**
	 * 设置默认常用菜单数据（类型 1系统图标 2所有图标 3常用图标）
	 * 
	 * @param userid
	 *            用户id
	 */
	public void addDefData(String userid) {
		// Formatted once, so every row inserted by one call gets the same createtime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);
		String stradddate = sdf.format(Calendar.getInstance().getTime());

		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		// The first loop never resets these, and id 0 matches no case, so row 0 keeps the initial
		// empty imgurl while name and selimgurl stay empty for all five rows.
		String name = "";
		String imgurl = "";
		String selimgurl = "";
		// Type 1 rows get ids "0" to "4"; ids 1 to 4 each get one icon and no selected-state icon.
		for (int i = 0; i < 5; i++) {
			ContentValues cv = new ContentValues();
			switch (i) {
			case 1:
				imgurl=String.valueOf(R.drawable.icon_xz);
				break;
			case 2:
				imgurl=String.valueOf(R.drawable.icon_syt);
				break;
			case 3:
				imgurl=String.valueOf(R.drawable.icon_xyt);
				break;
			case 4:
				imgurl=String.valueOf(R.drawable.icon_more);
				break;
			}
			cv.put("id", String.valueOf(i));
			cv.put("type", 1);
			cv.put("name", name);
			cv.put("imgurl", imgurl);
			cv.put("selimgurl", selimgurl);
			cv.put("createtime", stradddate);
			cv.put("userid", userid);
			helper.Insert(TBL_NAME, cv);
		}

		// Runs once, inserting a single type 3 row with id "0" and empty icon columns.
		for (int i = 0; i < 1; i++) {
			ContentValues cv = new ContentValues();
			name = "";
			imgurl = "";
			selimgurl = "";
			cv.put("id", String.valueOf(i));
			cv.put("type", 3);
			cv.put("name", name);
			cv.put("imgurl", imgurl);
			cv.put("selimgurl", selimgurl);
			cv.put("createtime", stradddate);
			cv.put("userid", userid);
			helper.Insert(TBL_NAME, cv);
		}

		// Type 2 rows get ids "1" to "35"; the strings are reset at the top of each pass, so ids
		// with no case (7 and 10) keep empty icons instead of the previous id's. Several ids share
		// drawables, e.g. 1 and 13, 18 and 20, 19 and 21.
		for (int j = 1; j <= 35; j++) {
			ContentValues cv = new ContentValues();
			name = "";
			imgurl = "";
			selimgurl = "";
			switch (j) {
			case 1:
				imgurl=String.valueOf(R.drawable.icon_tj);
				selimgurl=String.valueOf(R.drawable.icon_tj1);
				break;
			case 2:
				imgurl=String.valueOf(R.drawable.icon_lb);
				selimgurl=String.valueOf(R.drawable.icon_lb1);
				break;
			case 3:
				imgurl=String.valueOf(R.drawable.icon_sjx);
				selimgurl=String.valueOf(R.drawable.icon_sjx1);
				break;
			case 4:
				imgurl=String.valueOf(R.drawable.icon_fjx);
				selimgurl=String.valueOf(R.drawable.icon_fjx1);
				break;
			case 5:
				imgurl=String.valueOf(R.drawable.icon_cgx);
				selimgurl=String.valueOf(R.drawable.icon_cgx1);
				break;
			case 6:
				imgurl=String.valueOf(R.drawable.icon_ljx);
				selimgurl=String.valueOf(R.drawable.icon_ljx1);
				break;
			case 8:
				imgurl=String.valueOf(R.drawable.icon_wdrl);
				selimgurl=String.valueOf(R.drawable.icon_wdrl1);
				break;
			case 9:
				imgurl=String.valueOf(R.drawable.icon_wdsq);
				selimgurl=String.valueOf(R.drawable.icon_wdsq1);
				break;
			case 11:
				imgurl=String.valueOf(R.drawable.icon_bj);
				selimgurl=String.valueOf(R.drawable.icon_bj1);
				break;
			case 12:
				imgurl=String.valueOf(R.drawable.icon_fs);
				selimgurl=String.valueOf(R.drawable.icon_fs1);
				break;
			case 13:
				imgurl=String.valueOf(R.drawable.icon_tj);
				selimgurl=String.valueOf(R.drawable.icon_tj1);
				break;
			case 14:
				imgurl=String.valueOf(R.drawable.icon_zf);
				selimgurl=String.valueOf(R.drawable.icon_zf1);
				break;
			case 15:
				imgurl=String.valueOf(R.drawable.icon_sc);
				selimgurl=String.valueOf(R.drawable.icon_sc1);
				break;
			case 16:
				imgurl=String.valueOf(R.drawable.icon_hy);
				selimgurl=String.valueOf(R.drawable.icon_hy1);
				break;
			case 17:
				imgurl=String.valueOf(R.drawable.icon_qy);
				selimgurl=String.valueOf(R.drawable.icon_qy1);
				break;
			case 18:
				imgurl=String.valueOf(R.drawable.icon_wbj);
				selimgurl=String.valueOf(R.drawable.icon_wbj1);
				break;
			case 19:
				imgurl=String.valueOf(R.drawable.icon_ybj);
				selimgurl=String.valueOf(R.drawable.icon_ybj1);
				break;
			case 20:
				imgurl=String.valueOf(R.drawable.icon_wbj);
				selimgurl=String.valueOf(R.drawable.icon_wbj1);
				break;
			case 21:
				imgurl=String.valueOf(R.drawable.icon_ybj);
				selimgurl=String.valueOf(R.drawable.icon_ybj1);
				break;
			case 22:
				imgurl=String.valueOf(R.drawable.icon_zxjk);
				selimgurl=String.valueOf(R.drawable.icon_zxjk1);
				break;
			case 23:
				imgurl=String.valueOf(R.drawable.icon_xscq);
				selimgurl=String.valueOf(R.drawable.icon_xscq1);
				break;
			case 24:
				imgurl=String.valueOf(R.drawable.icon_jscq);
				selimgurl=String.valueOf(R.drawable.icon_jscq1);
				break;
			case 25:
				imgurl=String.valueOf(R.drawable.icon_secq);
				selimgurl=String.valueOf(R.drawable.icon_secq1);
				break;
			case 26:
				imgurl=String.valueOf(R.drawable.icon_xscrqk);
				selimgurl=String.valueOf(R.drawable.icon_xscrqk1);
				break;
			case 27:
				imgurl=String.valueOf(R.drawable.icon_jscrqk);
				selimgurl=String.valueOf(R.drawable.icon_jscrqk1);
				break;
			case 28:
				imgurl=String.valueOf(R.drawable.icon_xddf);
				selimgurl=String.valueOf(R.drawable.icon_xddf1);
				break;
			case 29:
				imgurl=String.valueOf(R.drawable.icon_lsdf);
				selimgurl=String.valueOf(R.drawable.icon_lsdf1);
				break;
			case 30:
				imgurl=String.valueOf(R.drawable.icon_xdfy);
				selimgurl=String.valueOf(R.drawable.icon_xdfy1);
				break;
			case 31:
				imgurl=String.valueOf(R.drawable.icon_lsfy);
				selimgurl=String.valueOf(R.drawable.icon_lsfy1);
				break;
			case 32:
				imgurl=String.valueOf(R.drawable.icon_jrtw);
				selimgurl=String.valueOf(R.drawable.icon_jrtw1);
				break;
			case 33:
				imgurl=String.valueOf(R.drawable.icon_lstw);
				selimgurl=String.valueOf(R.drawable.icon_lstw1);
				break;
			case 34:
				imgurl=String.valueOf(R.drawable.icon_ksfy);
				selimgurl=String.valueOf(R.drawable.icon_ksfy1);
				break;
			case 35:
				imgurl=String.valueOf(R.drawable.icon_jsfy);
				selimgurl=String.valueOf(R.drawable.icon_jsfy1);
				break;
			}

			cv.put("id", String.valueOf(j));
			cv.put("type", 2);
			cv.put("name", name);
			cv.put("imgurl", imgurl);
			cv.put("selimgurl", selimgurl);
			cv.put("createtime", stradddate);
			cv.put("userid", userid);
			helper.Insert(TBL_NAME, cv);
		}
		// Closed only after all 41 inserts (5 of type 1, 1 of type 3, 35 of type 2).
		helper.close();
	}

	/**
	 * 获取图标数据
	 * 
	 * @param type
	 *            类型 1系统图标 2所有图标 3常用图标
	 */
	private HashMap getData(String type, String id, String userid) {
		// Returns a map with id, imgurl and selimgurl for the row matching userid, type and id, or
		// null when no row matches; the helper is local and is closed in the finally block.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		HashMap map = null;
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME,
					new String[] { "id", "name", "imgurl", "selimgurl" },
					"userid=? and type=? and id=? ", new String[] { userid,
							type, id }, null, null, "  id asc ");
			// If several rows match, each pass replaces the map, so the last row in id order is
			// returned.
			while (cursor.moveToNext()) {
				map = new HashMap();
				map.put("id", cursor.getString(cursor.getColumnIndex("id")));
				map.put("imgurl",
						cursor.getString(cursor.getColumnIndex("imgurl")));
				map.put("selimgurl",
						cursor.getString(cursor.getColumnIndex("selimgurl")));
			}
		} catch (Exception e) {
			// The exception is only printed; whatever map was built before it (often null) is
			// still returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}

		return map;
	}

	/**
	 * 获取用户常用菜单列表
	 * 
	 * @param userid
	 *            用户id
	 */
	public ArrayList<HashMap<String, Object>> getList(String type, String idlist,
			String namelist, String doJslist, String userid) {
		
		// Seeding depends on the total row count of any type, so a user who already has some rows
		// is never seeded again.
		if(getCount(userid)==0){
			addDefData(userid);
		}
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The three lists are parallel: entry j of each describes the same item. For example,
		// idlist "1;3", namelist "A;B" and doJslist "f1;f2" give two maps, provided rows with ids
		// 1 and 3 of the given type exist. String.split drops trailing empty entries, so "1;3;"
		// also yields two ids.
		String[] strid = idlist.split(";");
		String[] strname = namelist.split(";");
		String[] strdoJs = doJslist.split(";");
		// If the counts differ, nothing is looked up and an empty list is returned rather than a
		// partial one.
		if ((strid.length == strname.length)
				&& (strname.length == strdoJs.length)) {
			for (int j = 0; j < strid.length; j++) {
				HashMap<String, Object> map = getData(type, strid[j], userid);
				// Ids with no stored row are skipped, so the result can be shorter than idlist
				// while keeping its order.
				if (map != null) {
					map.put("name", strname[j]);
					// The script entry is stored under the key "url", next to the icon columns
					// from getData.
					map.put("url", strdoJs[j]);
					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * 获取用户常用菜单列表数量
	 * 
	 * @param userid
	 *            用户id
	 */
	public int getCount(String userid) {
		// Counts every row of the user across all types; the result is what getList uses to decide
		// on seeding.
		int intCount = 0;
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// userid is quoted as an SQL literal, with embedded quotes escaped
		String whereClause = "userid='" + String.valueOf(userid).replace("'", "''") + "'";
		try {
			// Any exception leaves the count at 0, which getList treats as a user with no rows.
			intCount = helper.getCount(TBL_NAME, whereClause);
		} catch (Exception e) {
		}
		return intCount;
	}

	/**
	 * Plain holder whose fields mirror the table columns, with type carrying the 1/2/3 codes. As a
	 * non-static inner class, each instance needs an enclosing OPIconBLL.
	 */
	public class OPIconInfo {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		private String userid;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		private String imgurl;

		public String getImgurl() {
			return imgurl;
		}

		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}

		private String selimgurl;

		public String getSelImgurl() {
			return selimgurl;
		}

		public void setSelImgurl(String selimgurl) {
			this.selimgurl = selimgurl;
		}
	}
}
