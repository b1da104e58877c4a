/*
 * Caches the teacher list, each teacher tagged with a grade id, in SQLite table ZHXY_TEACHER, and
 * tracks a per-row selection flag sel. addToSqlData downloads all teachers, inserts them with sel
 * reset to "0" and the sync stamp, then removes rows from older syncs. The updateSel methods then
 * mark teachers as selected by id, id list or grade. The count and list methods read back selected
 * or unselected teachers, whole or per grade. Each method opens its own ClientSQLiteOpenHelper.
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
 * TeacherBll 类
 */
public class TeacherBLL {
    /**
     * One table holds every teacher; a teacher under several grades appears as several rows
     * sharing an id.
     */
    private String TBL_NAME ="ZHXY_TEACHER";
    private Context context;
    
    public TeacherBLL(Context c){
        context =c;
    }
    /********更新数据到SQLITE******/
    public void addToSqlData(String access_token,String stradddate) { 
    	// The whole teacher list comes from a single request; the grade of each entry arrives
    	// inside the entry rather than as a parameter.
    	String url="http://www.edu-oa.example/zhxy-oa-mobile/client/oaCommon/getAllTechsOfGrade?access_token="+access_token;
    	List<TeacherInfo> pxxlist=getList(url);
    	if (pxxlist !=null) {
        	ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
    		 for (TeacherInfo TeacherInfo : pxxlist) { 	
    			 ContentValues values = new ContentValues(); 
    	    		values.put("name", TeacherInfo.getName()); 
    	    		values.put("id",TeacherInfo.getId()); 
    	    		// Every sync stores sel as "0", so any selection made before a sync is
    	    		// dropped.
    	    		values.put("sel","0"); 
    	    		values.put("gradeid", TeacherInfo.getGradeid()); 
    	    		values.put("createtime", stradddate); 
    	    		helper.Insert(TBL_NAME, values);
    	    	
    	     }
    		 // Unlike the school tables, this prune has no type or school filter: any row not
    		 // stamped with this sync's stradddate is deleted. When the fetch fails, the null list
    		 // skips both steps and the old cache stays.
    		 helper.Delete(TBL_NAME, "createtime != ? ", new String[] {  
                 stradddate});
    	}
		 
	}
	 
    /**
     * sqlEscapeString wraps id in single quotes and doubles any quote inside it, so the value is
     * compared as one literal. Every row with that id is updated, including one per grade.
     */
    public void updateSelByID(String id, int sel) {   
        ClientSQLiteOpenHelper helper = new  ClientSQLiteOpenHelper(context);
        ContentValues values = new ContentValues(); 
        values.put("sel", sel); 
        helper.Update(TBL_NAME,values,"id="+DatabaseUtils.sqlEscapeString(id));  
        helper.close();
   }
    
    /**
     * The update is given an empty condition, with the aim of resetting sel on every row.
     */
    public void updateSel0Alldata(  ) {   
        ClientSQLiteOpenHelper helper = new  ClientSQLiteOpenHelper(context);
        ContentValues values = new ContentValues(); 
        values.put("sel", "0"); 
        helper.Update(TBL_NAME,values,"");  
        helper.close();
   } 
    
    /**
     * The list is untyped, so each element is turned into an id with toString. Each element costs
     * one update, and all of them go through one helper that is closed after the loop.
     */
    public void updateSelByListID(ArrayList idlist,String sel) {   
        ClientSQLiteOpenHelper helper = new  ClientSQLiteOpenHelper(context);
        for(int i=0;i<idlist.size();i++){
	        ContentValues values = new ContentValues(); 
	        values.put("sel", sel); 
	        helper.Update(TBL_NAME,values,"id="+DatabaseUtils.sqlEscapeString(idlist.get(i).toString()));  
        }
        helper.close();
   } 
    
    /**
     * Sets sel on every teacher row of one grade, which supports selecting or clearing a whole
     * grade at once.
     */
    public void updateSelByGradeid(String gradeid,int sel) {   
        ClientSQLiteOpenHelper helper = new  ClientSQLiteOpenHelper(context);
        ContentValues values = new ContentValues(); 
        values.put("sel", sel); 
        helper.Update(TBL_NAME,values,"gradeid="+DatabaseUtils.sqlEscapeString(gradeid)); 
        helper.close();
   }
    /**
     * Each array entry maps selectText to name, selectValue to id and parentValue to gradeid, with
     * an empty string when a key is missing. On any error it prints the trace and returns null.
     */
    private List<TeacherInfo> getList(String url) {
      List<TeacherInfo> applist = new ArrayList<TeacherInfo>();  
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
		    	    String gradeid="";
		    	    if(!object.isNull("parentValue")){
		    	    	gradeid= object.getString("parentValue");
		    	    }  
	    		    TeacherInfo infodate=new TeacherInfo();
	    		    infodate.setId(id);
	    		    infodate.setName(name);
	    		    infodate.setGradeid(gradeid);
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
	  * 根据教师姓名查询教师ID
	  * @param Name
	  * @return
	  */
	 public int GetIdByName(String Name) {
	        // Returns the id of the last row matching the name, in id order, parsed as an int. It
	        // returns 0 when there is no match. If an id is not numeric, the NumberFormatException
	        // is caught and the last value parsed so far is returned.
	        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		    int id=0;
	        Cursor cursor = null;
	        try {
	            cursor = helper.Query(TBL_NAME, new String[] { "id"}, "name=?",  new String[] {Name}, null, null, " id asc");
        		if (cursor!= null) {
		            while (cursor.moveToNext()) { 
		            	id= Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))); 
		            } 
        		}
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	        return id;
	 }	  
  
    
	/*****获取所有gradeid下的老师数量 ******/
	public int getCountByGradeId(String gradeid,String sel) {
    	// A sel of "-1" means no filter on sel. For example, ("3", "-1") counts every row of grade
    	// 3, while ("3", "1") counts only its rows with sel 1.
    	int count=0;
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        if(sel.equals("-1")){
           count=helper.getCount(TBL_NAME," gradeid="+DatabaseUtils.sqlEscapeString(gradeid)+" ");
        }else{
           count=helper.getCount(TBL_NAME," gradeid="+DatabaseUtils.sqlEscapeString(gradeid)+" and sel="+DatabaseUtils.sqlEscapeString(sel));
        }
    	helper.close();
    	return count;
	} 
  
	/*****获取所有老师数量 ******/
	public int getCountAllSel(String sel) {
    	// This counts distinct ids, so a teacher stored under two grades counts once. As above, a
    	// sel of "-1" means all teachers, whatever their sel.
    	int count=0;
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        if(sel.equals("-1")){
           count=helper.getDistinctCount(TBL_NAME,"","id");
        }else{
           count=helper.getDistinctCount(TBL_NAME," sel="+DatabaseUtils.sqlEscapeString(sel),"id");
        }
    	helper.close();
    	return count;
	} 
	
	/*****根据班级ID获取所有教师数据 ******/
	public List<TeacherInfo> GetDataListByGradeId(String gradeid) {
		// Returns null when the grade has no rows.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<TeacherInfo> listdata = null; 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel"}, "gradeid=?", new String[] {gradeid}, null, null,
					"id asc");
			Integer curCount = cursor.getCount(); 
			if (curCount > 0) {
				listdata = new ArrayList<TeacherInfo>();
				
			}
			while (cursor.moveToNext()) {
				TeacherInfo appinfodate = new TeacherInfo(); 
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid"))); 
				// sel is read as text and parsed; a null or non-numeric value throws, which is
				// caught, and the rows built so far are returned.
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
	
	/***************获取所有老师数据************/
	public List<TeacherInfo> GetAllDataList() {
		// Same as the grade query but over all rows; it returns null when the table is empty.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<TeacherInfo> listdata = null; 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel"},"", null, null, null, 
					"id asc");
			Integer curCount = cursor.getCount(); 
			if (curCount > 0) {
				listdata = new ArrayList<TeacherInfo>();
				
			}
			while (cursor.moveToNext()) {
				TeacherInfo appinfodate = new TeacherInfo(); 
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid"))); 
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
	
	/***************根据年级ID获取所有老师ID************/
	public ArrayList GetArrayListByGradeid(String gradeid) {
		// Always returns a list, empty when the grade has no teachers, holding the ids as strings.
		// updateSelByListID accepts this shape.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ArrayList listdata = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "id"},"gradeid=?", 
					new String[] { gradeid }, null, null, 
					"id asc");
			while (cursor.moveToNext()) {
				listdata.add(cursor.getString(cursor.getColumnIndex("id"))); 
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
	
	/***************获取所有老师ID************/
	public ArrayList GetArrayAllList() {
		// Returns every stored id in id order, repeats included for teachers under several grades;
		// it is empty when the table has none.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ArrayList listdata = new ArrayList(); 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "id"},"", 
					null, null, null, 
					"id asc");
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				listdata = new ArrayList();
				
			}
			while (cursor.moveToNext()) {
				listdata.add(cursor.getString(cursor.getColumnIndex("id"))); 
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
	
	
	/**********************根据选中状态获取所有老师数据***********************/
	public List<TeacherInfo> GetDataListBySel(int sel) {
		// sel is bound as its decimal string, matching the "0" written during a sync.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<TeacherInfo> listdata = null; 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel"}, "sel=?", new String[] {String.valueOf(sel)}, null, null,
					"id asc");
			Integer curCount = cursor.getCount(); 
			if (curCount > 0) {
				listdata = new ArrayList<TeacherInfo>();
				
			}
			while (cursor.moveToNext()) {
				TeacherInfo appinfodate = new TeacherInfo(); 
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid"))); 
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
	
	
	/*****获取所有的数据 ******/
	public List<TeacherInfo> GetDataList() {
		// Unlike the other list reads, this sorts by name, and it returns null when the table is
		// empty.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		List<TeacherInfo> listdata = null; 
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "name","id","gradeid","sel"}, "", null, null, null, 
					"name asc");
			Integer curCount = cursor.getCount(); 
			if (curCount > 0) {
				listdata = new ArrayList<TeacherInfo>();
				
			}
			while (cursor.moveToNext()) {
				TeacherInfo appinfodate = new TeacherInfo(); 
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setId(cursor.getString(cursor.getColumnIndex("id")));
				appinfodate.setGradeid(cursor.getString(cursor.getColumnIndex("gradeid"))); 
				appinfodate.setSel(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sel"))));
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
	 * sel defaults to 0, and the three-argument constructor leaves it there.
	 */
	public class TeacherInfo {

		private String name;
		private String id;
		private String gradeid;
		private int sel;

		public TeacherInfo() {
			super();
		}

		public TeacherInfo(String name, String id, String gradeid) {
			super();
			this.name = name;
			this.id = id;
			this.gradeid = gradeid;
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
}
