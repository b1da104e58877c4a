/*
 * Keeps a local SQLite copy of two server-side pick lists, schools and group items, in table
 * ZHXY_School, and reads them back for display. addToSqlData downloads each list through getList,
 * inserts every entry stamped with the caller's sync time and a type code, 5 for schools and 7 for
 * group items, and then prunes older rows of that type. GetDataList later returns the rows of one
 * type in their download order. Both lists share the table, so the type column is the only thing
 * that keeps them apart.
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
 * School 类
 */
public class SchoolBLL {
    /**
     * Holds both lists; every query and delete filters on the type column so that a sync of one
     * list never touches the other.
     */
    private String TBL_NAME ="ZHXY_School";
    private Context context;
    
    public SchoolBLL(Context c){
        context =c;
    }
    /********更新数据到SQLITE******/
    public void addToSqlData(String access_token,String stradddate) { 
    	// The first pass stores the school list as type 5. orderid counts 1, 2, 3 in server order,
    	// so GetDataList can return entries in the order they were received.
    	String url="http://www.edu-oa.example/zhxy-oa-mobile/client/oaCommon/getAllSchsOfEduMaster?access_token="+access_token;
    	List<SchoolInfo> pxxlist=getList(url);
    	if (pxxlist !=null) {
        	ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        	int i=1;
    		 for (SchoolInfo SchoolInfo : pxxlist) { 	
    			 ContentValues values = new ContentValues(); 
    	    		values.put("name", SchoolInfo.getName()); 
    	    		values.put("id",SchoolInfo.getId()); 
    	    		values.put("createtime", stradddate); 
    	    		values.put("type", "5"); 
    	    		values.put("orderid", i); 
    	    		i++;
    	    		helper.Insert(TBL_NAME, values);
    	    	
    	     }
    		 // The delete runs only after the inserts, so the old rows stay until the new ones are
    		 // in. For example, with old rows stamped A and a new sync stamped B, it removes only
    		 // the type 5 rows still stamped A. Rows are pruned only if their stamp differs, so
    		 // stradddate must change between syncs. If the download fails, getList returns null
    		 // and both the insert and the delete are skipped, which keeps the previous cache. An
    		 // empty response instead yields an empty list, so every type 5 row is deleted.
    		 helper.Delete(TBL_NAME, "createtime != ? and type=?", new String[] {  
                 stradddate, "5"});
    	}
    	// The second pass repeats the same insert-then-prune cycle for the group item list, this
    	// time under type 7.
    	url="http://www.edu-oa.example/zhxy-oa-mobile/client/oaCommon/getAllGroupSelectItems?access_token="+access_token;
    	pxxlist=getList(url);
    	if (pxxlist !=null) {
        	ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        	int i=1;
    		 for (SchoolInfo SchoolInfo : pxxlist) { 	
    			 ContentValues values = new ContentValues(); 
    	    		values.put("name", SchoolInfo.getName()); 
    	    		values.put("id",SchoolInfo.getId()); 
    	    		values.put("createtime", stradddate); 
    	    		values.put("type", "7"); 
    	    		values.put("orderid", i); 
    	    		i++;
    	    		helper.Insert(TBL_NAME, values);
    	    	
    	     }
    		 helper.Delete(TBL_NAME, "createtime != ? and type=?", new String[] {  
                 stradddate, "7"});
    	}
		 
	}
	 
    
    /**
     * Posts to the URL with no form parameters and parses the UTF-8 body as a JSON array of
     * {selectText, selectValue} objects, mapping them to name and id. A missing or null key
     * becomes an empty string. Any network or parse error returns null, so callers can tell a
     * failure from an empty list.
     */
    private List<SchoolInfo> getList(String url) {
      List<SchoolInfo> applist = new ArrayList<SchoolInfo>();  
	  try {  
	      HashMap<String, String> params = new HashMap<String, String>(); 
	      byte[] by =  SocketHttpRequester.post(url, params, "utf-8");
	      String response = new String(by,"utf-8");      
	      if(!TextUtils.isEmpty(response)){
	          JSONArray jarray = new JSONArray(response); 
		      for(int i=0;i<jarray.length();i++){    	  
		    	    JSONObject object=new JSONObject(jarray.getString(i));
		    	    String name="";
		    	    if(!object.isNull("selectText")){
		    	    	name= object.getString("selectText");
		    	    }
		    	    String id="";
		    	    if(!object.isNull("selectValue")){
		    	    	id= object.getString("selectValue");
		    	    }   
		    	   
	    		    SchoolInfo infodate=new SchoolInfo();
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
    
	/*****获取所有的数据 ******/
	public List<SchoolInfo> GetDataList(String type) {
		// Returns null, not an empty list, when no row has the given type, so callers must check
		// for null. If an exception occurs mid-read, the rows filled in so far are returned.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<SchoolInfo> listdata = null; 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","type"}, "type=?", new String[] {type}, null, null,
					" orderid asc");
			Integer curCount = cursor.getCount(); 
			if (curCount > 0) {
				listdata = new ArrayList<SchoolInfo>();
				
			}
			while (cursor.moveToNext()) {
				SchoolInfo appinfodate = new SchoolInfo(); 
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id"))); 
				appinfodate.setType(cursor.getString(cursor.getColumnIndex("type")));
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
	 * type is set only when rows are read back; objects built by getList leave it null.
	 */
	public class SchoolInfo {

		private String name;
		private String id;
		private String type;

		public SchoolInfo() {
			super();
		}

		public SchoolInfo(String name, String id, String type) {
			super();
			this.name = name;
			this.id = id;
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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
