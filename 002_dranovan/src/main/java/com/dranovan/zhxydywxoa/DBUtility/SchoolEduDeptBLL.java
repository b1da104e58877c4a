/*
 * Downloads the list of schools for a given schid from a remote endpoint, caches it in the local
 * SQLite table, and reads it back. addToSqlData calls getList to fetch and parse the JSON, inserts
 * one row per entry stamped with the caller's stradddate, then deletes that school's rows carrying
 * any other stamp, so normally only the newest batch is left. GetCreatetimeFrist parses that stamp
 * back as yyyy-MM-dd HH:mm:ss, so stradddate must be written in that format. GetDataList returns
 * the cached rows in the order they were received.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SchoolEduDept 类
 */
public class SchoolEduDeptBLL {
    private String TBL_NAME ="ZHXY_SchoolDept";
    private Context context;
    
    public SchoolEduDeptBLL(Context c){
        context =c;
    }
    /********更新数据到SQLITE******/
    public void addToSqlData(String access_token,String schid,String stradddate) { 
    	String url="http://www.edu-oa.example/zhxy-oa-mobile/client/oaCommon/getAllSchsOfEduMaster/"+schid+"?access_token="+access_token;
    	// getList returns null on any exception, and in that case nothing is inserted or deleted,
    	// so the previous cache stays untouched.
    	List<SchoolEduDeptInfo> pxxlist=getList(url);
    	if (pxxlist !=null) {
        	ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        	// orderid starts at 1 and follows the response order; both readers sort by it to
        	// restore that order.
        	int i=1;
    		 for (SchoolEduDeptInfo SchoolEduDeptInfo : pxxlist) { 	
    			 ContentValues values = new ContentValues(); 
    	    		values.put("name", SchoolEduDeptInfo.getName()); 
    	    		values.put("id",SchoolEduDeptInfo.getId()); 
    	    		values.put("createtime", stradddate); 
    	    		values.put("schid", schid); 
    	    		values.put("orderid", i); 
    	    		i++;
    	    		helper.Insert(TBL_NAME, values);
    	    	
    	     }
    		 // This runs after the inserts so the old batch is only dropped once the new one is
    		 // written. A non-null but empty list still removes every row of this schid whose
    		 // stamp differs, leaving the cache empty. Reusing the same stradddate keeps the
    		 // earlier rows next to the new ones.
    		 helper.Delete(TBL_NAME, "createtime != ? and schid=?", new String[] {  
                 stradddate, String.valueOf(schid)});
    	}
		 
	}
	 
    
    /**
     * Returns an empty list for an empty response and null when the request or the JSON parsing
     * fails.
     */
    private List<SchoolEduDeptInfo> getList(String url) {
      List<SchoolEduDeptInfo> applist = new ArrayList<SchoolEduDeptInfo>();  
	  try {  
	      HashMap<String, String> params = new HashMap<String, String>(); 
	      byte[] by =  SocketHttpRequester.post(url, params, "utf-8");
	      String response = new String(by,"utf-8");      
	      if(!TextUtils.isEmpty(response)){
	          JSONArray jarray = new JSONArray(response); 
		      for(int i=0;i<jarray.length();i++){    	  
		    	    // Each array element is re-parsed from its string form. A missing or null
		    	    // selectText or selectValue becomes an empty string, and schid is left unset.
		    	    JSONObject object=new JSONObject(jarray.getString(i));
		    	    String name="";
		    	    if(!object.isNull("selectText")){
		    	    	name= object.getString("selectText");
		    	    }
		    	    String id="";
		    	    if(!object.isNull("selectValue")){
		    	    	id= object.getString("selectValue");
		    	    }   
		    	   
	    		    SchoolEduDeptInfo infodate=new SchoolEduDeptInfo();
	    		    infodate.setId(id);
	    		    infodate.setName(name);
	                applist.add(infodate);
		        }
    	  }  
      } catch (Exception e) { return null; }
      
	  return applist;  
    }
	
    public Date GetCreatetimeFrist(String schid) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
         
        Date adddate=null;
        Cursor cursor = null;
        try {
        	String sql="select * from "+TBL_NAME+" where schid=? order by orderid asc limit ?" ;
            // The limit is bound as the string "1", so at most the first row by orderid is read.
            cursor =helper.RawQuery(sql, new String[] {schid,"1"});

            // Runs at most once because of the limit. The result stays null when there are no rows
            // or when parsing the stamp throws.
            while (cursor.moveToNext()) {
            	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
            	adddate= df.parse(cursor.getString(cursor.getColumnIndex("createtime")));
             }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return adddate;
    }
  
	/*****获取所有的数据 ******/
	public List<SchoolEduDeptInfo> GetDataList(String schid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// Stays null when the query finds no rows or throws, so callers must check for null rather
		// than an empty list.
		List<SchoolEduDeptInfo> listdata = null; 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","schid"}, "schid=?", new String[] {String.valueOf(schid)}, null, null,
					" orderid asc");
			Integer curCount = cursor.getCount(); 
			if (curCount > 0) {
				listdata = new ArrayList<SchoolEduDeptInfo>();
				
			}
			while (cursor.moveToNext()) {
				SchoolEduDeptInfo appinfodate = new SchoolEduDeptInfo(); 
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id"))); 
				appinfodate.setSchid(cursor.getString(cursor.getColumnIndex("schid")));
				listdata.add(appinfodate);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return listdata;
	}
	
	/**
	 * A non-static inner class, so instances need an enclosing SchoolEduDeptBLL. Only GetDataList
	 * fills schid.
	 */
	public class SchoolEduDeptInfo {

		private String name;
		private String id;
		private String schid;

		public SchoolEduDeptInfo() {
			super();
		}

		public SchoolEduDeptInfo(String name, String id, String schid) {
			super();
			this.name = name;
			this.id = id;
			this.setSchid(schid);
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

		public String getSchid() {
			return schid;
		}

		public void setSchid(String schid) {
			this.schid = schid;
		}
		
	}
}
