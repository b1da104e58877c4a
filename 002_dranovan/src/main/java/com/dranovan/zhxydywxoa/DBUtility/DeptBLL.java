/*
 * Syncs the user's selectable group list from the OA server into the ZHXY_DEPT table and reads it
 * back. addDeptToSqlData fetches and parses the JSON through getDeptlist. It then inserts every
 * entry stamped with the caller's date and a running order number, and deletes rows with any other
 * stamp, so the table holds only the latest download. GetDeptData and GetDeptIdByName each open
 * their own ClientSQLiteOpenHelper and close it when done.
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

public class DeptBLL  {
	private String TBL_NAME_DEPT = "ZHXY_DEPT";

	private Context context;
	 
	public DeptBLL(Context c) {
		context = c;
		
	}
	/**
	 * Example: an earlier sync stamped "A" left its rows. A call with "B" and three server entries
	 * inserts them with orderid 1, 2 and 3, then removes all "A" rows. If the download fails,
	 * getDeptlist returns null and the table is left untouched. An empty array still runs the
	 * delete and clears the older rows.
	 */
	public void addDeptToSqlData(String access_token,String stradddate){
		String url="http://www.school-oa.example/zhxy-oa-mobile/client/oaCommon/getMyGroupSelectItems?access_token="+access_token;
		List<DeptInfo> pxxlist = getDeptlist(url);
		if(pxxlist!=null){
			int row=1;
			ClientSQLiteOpenHelper cshelper=new ClientSQLiteOpenHelper(context.getApplicationContext());
			for(DeptInfo deptinfo:pxxlist){
				ContentValues deptval = new ContentValues();
				deptval.put("name", deptinfo.getName());
				deptval.put("id", deptinfo.getId());
				deptval.put("createtime", stradddate);
				deptval.put("orderid", row++);
				cshelper.Insert(TBL_NAME_DEPT, deptval);
			}
			cshelper.Delete(TBL_NAME_DEPT, "createtime != ? ",new String[] {stradddate});
		}
	}
	 /**
	  * Posts with no parameters and expects a JSON array of objects holding "selectText" (the
	  * name) and "selectValue" (the id). A missing or null field becomes an empty string. Any
	  * network or parse error returns null rather than an empty list, which lets the caller tell a
	  * failure from having no entries.
	  */
	 private List<DeptInfo> getDeptlist(String url) {
	        List<DeptInfo> applist = new ArrayList<DeptInfo>();
	        try {
	            byte[] data = null;
	            HashMap<String, String> params = new HashMap<String, String>();
	            data = SocketHttpRequester.post(url, params, "utf-8");

	            String response = new String(data, "utf-8");
	            if (!TextUtils.isEmpty(response)) {
	                JSONArray jarray = new JSONArray(response);
	                for (int i = 0; i < jarray.length(); i++) {
	                    JSONObject object = new JSONObject(jarray.getString(i));
	                  
	                    String strname="";
	                    String strid="";
	                    if(!object.isNull("selectText")){
	                    	strname=object.getString("selectText");
	                    }
	                    if(!object.isNull("selectValue")){
	                    	strid=object.getString("selectValue");
	                    }
	                    DeptInfo infodate=new DeptInfo();
	                    infodate.setId(strid);
	                    infodate.setName(strname);
	                    applist.add(infodate);
	                }
	            }

	        } catch (Exception e) {
	            return null;
	        }
	        return applist;
	    }
	 /**
	  * Returns "0" when no row has that name. If several rows match, they come in ascending id
	  * text order and the loop keeps the last, so the greatest id wins.
	  */
	 public String GetDeptIdByName(String Name) {
		 ClientSQLiteOpenHelper cshelper = new ClientSQLiteOpenHelper(
					context.getApplicationContext());
			String strid = "0";
			Cursor cursor = null;
			try {
				cursor = cshelper.Query(TBL_NAME_DEPT,
						new String[] { "id" }, "name=?", new String[] { Name }, null,
						null, " id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						strid = cursor.getString(cursor.getColumnIndex("id"));
					}
				}
				return strid;
			} catch (Exception e) {
				e.printStackTrace();
				return strid;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				cshelper.close();
			}
	   }
	 
	 /**
	  * Rows come in orderid order, which is the server's order from the last sync.
	  */
	 public List<DeptInfo> GetDeptData() {
		ClientSQLiteOpenHelper cshelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		List<DeptInfo> listdata=null;
		Cursor cursor = null;
		try {
			 cursor = cshelper.Query(TBL_NAME_DEPT,
					new String[] { "name", "id","xxtime"}, "", null, null,
					null, " orderid asc");
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				// The list is only made when the count is positive, so with no rows the method
				// returns null, not an empty list.
				listdata=new ArrayList<DeptInfo>();
			}
			while (cursor.moveToNext()) {
				DeptInfo appinfodate = new DeptInfo();
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setXxtime(cursor.getString(cursor.getColumnIndex("xxtime")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				listdata.add(appinfodate);
			}
			return listdata;
		} catch (Exception e) {
			e.printStackTrace();
		
			return listdata;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			cshelper.close();
		}
   }
	 /**
	  * A plain holder for one group entry. Because it is an inner class, each instance keeps a
	  * reference to its DeptBLL.
	  */
	 public class DeptInfo{
		  private String name;
		  private String id;
		  private String xxtime;
		  public DeptInfo(){
			  
		  }
		public DeptInfo(String name,String id,String xxtime){
				this.name=name;
				this.id=id;
				this.xxtime=xxtime;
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
		public String getXxtime() {
			return xxtime;
		}
		public void setXxtime(String xxtime) {
			this.xxtime = xxtime;
		}
		 
	 }
}
