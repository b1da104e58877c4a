/*
 * Keeps a per-user local copy of selectable people in the ZHXY_Person table and tracks which of
 * them are ticked in the sel column. addPersonToSqlData downloads a JSON list for one category
 * type and inserts every person stamped with the given date. It then deletes that user's rows of
 * the same type whose stamp differs, so each sync replaces the previous one. The remaining methods
 * read or set sel, filtering by userid, by a semicolon-separated list of types or group ids, and
 * by person id. Every method opens its own ClientSQLiteOpenHelper, so the table itself is the only
 * state shared between calls.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonBLL {


	/**
	 * Used to construct a ClientSQLiteOpenHelper on every call; some methods pass it directly,
	 * others pass its application context.
	 */
	private Context context;
	private String TBL_NAME = "ZHXY_Person";
	public PersonBLL(Context c) {
		this.context = c;
	}

	/**
	 * Turns any value into an SQL string literal: sqlEscapeString wraps it in single quotes and
	 * doubles embedded quotes, so O'Neil becomes 'O''Neil'. Every where clause built by
	 * concatenation passes its user, type, group and sel values through here.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Each type code picks the server list to download. Codes without a branch, such as 6, leave
	 * pxxlist as the empty list, so nothing is inserted, but the stale-row delete still runs. That
	 * delete clears the user's rows of that type that carry a different stamp.
	 */
	public void addPersonToSqlData(String access_token,String userid,String stradddate,String type){
		 List<PersonInfo> pxxlist = new ArrayList<PersonInfo>();
		// Codes are compared with equals on type, so a null type throws here.
		if (type.equals("0")) {
			 pxxlist = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/getAllMembersOfGroup?access_token="+access_token);
		}

		// Type 1 merges two downloads. If the second fails, the whole result becomes null; if the
		// first fails, pxxlist is already null. In either case the table is left untouched rather
		// than half-refreshed.
		if (type.equals("1")) {
			 pxxlist = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/getAllTechsByCode?access_token="+access_token);
			List<PersonInfo> list_temp = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/getAllTechsOfGrade?access_token="+access_token);
			if (list_temp == null) {
				pxxlist = null;
			} else if (pxxlist != null) {
				for (PersonInfo PersonInfo1 : list_temp) {
					pxxlist.add(PersonInfo1);				
				}
			}
		}
		
		if (type.equals("2")) {
			 pxxlist = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/getAllStuByTechId?access_token="+access_token);
		}
		if (type.equals("3")) {
			pxxlist = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/doGetGroupStu?access_token="+access_token);
		}
		if (type.equals("5")) {
			pxxlist = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/doGetAllSchMaster?access_token="+access_token);
		}
		if (type.equals("6")) {
		}
		if (type.equals("7")) {
			pxxlist = getList0("http://www.oa-server.example/zhxy-oa-mobile/client/oaCommon/getAllMembersOfGroup?access_token="+access_token);
		}
			// A null list means the download or parse failed, and skipping this block keeps the
			// existing rows instead of deleting them.
			if (pxxlist != null) {
				ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
				for (PersonInfo PersonInfo1 : pxxlist) {
					ContentValues values = new ContentValues();
					values.put("name", PersonInfo1.getName());
					values.put("id", PersonInfo1.getId());
					values.put("groupid", PersonInfo1.getGroupid());
					// The stamp of this run goes into createtime, and the delete below keys on it.
					// The caller must pass a stamp that differs from the previous sync, otherwise
					// old rows sharing the stamp are not removed.
					values.put("createtime", stradddate);
					values.put("sel","0");//默认全都不选
					values.put("type", type);
					values.put("userid", userid);
						helper.Insert(TBL_NAME, values);
				}
				
				// drop rows of this type and user that were not refreshed in this run
				helper.Delete(TBL_NAME, "createtime != ? and type =? and userid=?", new String[]{stradddate,type,userid});
			}
		}
	
	/**
	 * Downloads one JSON array and maps each element to a PersonInfo: selectText becomes name,
	 * selectValue becomes id, and parentValue becomes groupid. An empty response yields an empty
	 * list. Any network or parse exception yields null, which addPersonToSqlData treats as failure
	 * and leaves the table alone.
	 */
	private List<PersonInfo> getList0(String url) {
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			byte[] by;
			by = SocketHttpRequester.post(url,params,"utf-8");
			String response = new String(by, "utf-8");
			if (!TextUtils.isEmpty(response)) {
			JSONArray jarray = new JSONArray(response);
			 for (int i = 0; i < jarray.length(); i++) {
				 // Each element is read as a string and reparsed, so every element must be a JSON
				 // object; a bare number or string throws, and the whole call returns null.
				 JSONObject object =
						 new JSONObject(jarray.getString(i));
				 String name = "";
				 	if (!object.isNull("selectText")) {
				 		name = object.getString("selectText");
		            }
		            String id = ""; 
		            if (!object.isNull("selectValue")) {
		            	id = object.getString("selectValue");
		            }
		            // When parentValue is null or absent, the person is stored under groupid 0 and
		            // is found by getData with groupid "0".
		            String groupid = "0"; 
		            if (!object.isNull("parentValue")) {
		            	groupid = object.getString("parentValue");
		            }
				 PersonInfo infodate = new PersonInfo();
				 infodate.setId(id);
				 infodate.setName(name);
				 infodate.setGroupid(groupid);
				 infodate.setSel(0);
				 list.add(infodate);
			 }
			 return list;
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}
	
	/**
	 * Sets sel on every row of one type for the user, whatever the row's group or id.
	 */
	public void updateSelType(String type,String userid,int sel){
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
			ContentValues values = new ContentValues();
			values.put("sel", sel);	
			helper.Update(TBL_NAME, values, " userid="+quote(userid)+" and type="+quote(type));
			helper.close();
	}

	/**
	 * Builds an OR clause from the semicolon-separated types, so 1;2 gives type='1' or type='2'.
	 * It then issues one update per key of idlist; the map values are never read. The parentheses
	 * are needed so that the userid and id conditions apply to every type rather than only the
	 * last. An empty typelist splits to one empty string and matches type=''.
	 */
	private void updateSelGroupid(String typelist,String userid,HashMap idlist,int sel){
		String[] strtype = typelist.split(";");
		String strtypesql="";
		for (int i=0;i<strtype.length;i++)
    	{
    		if (!strtypesql.equals(""))
    			strtypesql = strtypesql + " or "; 
    		strtypesql = strtypesql + " type="+quote(strtype[i])+" ";
    	}	
		
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
			ContentValues values = new ContentValues();
			values.put("sel", sel);	
			Iterator iter = idlist.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next(); 
				helper.Update(TBL_NAME, values, "("+strtypesql+") and userid="+quote(userid)+" and id=" + quote(entry.getKey().toString()));
			}
			helper.close();
	}
	
	/**
	 * Performs the same per-id update as the private updateSelGroupid, but takes the ids from
	 * SelectUserDomain objects; an empty idlist performs no update.
	 */
	public void updateUserSel(String typelist,String userid,ArrayList<SelectUserDomain> idlist,int sel){
		String[] strtype = typelist.split(";");
		String strtypesql="";
		for (int i=0;i<strtype.length;i++)
    	{
    		if (!strtypesql.equals(""))
    			strtypesql = strtypesql + " or "; 
    		strtypesql = strtypesql + " type="+quote(strtype[i])+" ";
    	}	
		
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
			ContentValues values = new ContentValues();
			values.put("sel", sel);	
			 for(SelectUserDomain sdomain:idlist  ){
				 helper.Update(TBL_NAME, values, "("+strtypesql+") and userid="+quote(userid)+" and id=" + quote(sdomain.getId()));
			 }
			helper.close();
	}
	
	/**
	 * Sets sel on all of the user's rows, regardless of type or group.
	 */
	public void updateUserAllSel(String userid,int sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);	
		helper.Update(TBL_NAME, values, "userid="+quote(userid));
		helper.close();
   }
	
	/**
	 * Counts distinct ids, so a person stored under several types counts once. A sel of -1 drops
	 * the selection filter; any other value is compared as a quoted string. For example, sel 1
	 * with types 1;2 counts the distinct ids among the user's type 1 or 2 rows whose sel is '1'.
	 */
	public int getCountAllSel(String typelist,String userid,String sel){
		String[] strtype = typelist.split(";");
		String strtypesql="";
		for (int i=0;i<strtype.length;i++)
    	{
    		if (!strtypesql.equals(""))
    			strtypesql = strtypesql + " or "; 
    		strtypesql = strtypesql + " type="+quote(strtype[i])+" ";
    	}	
		
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count ;
		if (sel.equals("-1"))
			count = helper.getDistinctCount(TBL_NAME, " userid=" + quote(userid)+ " and ("+strtypesql+")","id");
		else
		count = helper.getDistinctCount(TBL_NAME, " sel=" + quote(sel)+ " and userid=" + quote(userid)+ " and ("+strtypesql+")","id");
		helper.close();
		return count;
	}
	/**
	 * Returns the selected people keyed by id, with name as the value. When an id appears under
	 * several types, only the first row in id order is kept. On a query error the stack trace is
	 * printed and whatever was collected so far is returned.
	 */
	public HashMap getSelData(String typelist,String userid,int sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		HashMap msps = new HashMap();
		String[] strtype = typelist.split(";");
		String strtypesql="";
		for (int i=0;i<strtype.length;i++)
    	{
    		if (!strtypesql.equals(""))
    			strtypesql = strtypesql + " or "; 
    		strtypesql = strtypesql + " type="+quote(strtype[i])+" ";
    	}	
		try {
			// The sel value is bound as its decimal string, while the type filter is inlined
			// already quoted.
			cursor = helper.Query(TBL_NAME, new String[] { "id","name" }, "userid=? and sel=? and ("+strtypesql+")", new String[] {userid,String.valueOf(sel)}, null, null, "  id asc ");

			while (cursor.moveToNext()) {
				if (!msps.containsKey(cursor.getString(cursor.getColumnIndex("id")))) {					
					msps.put(cursor.getString(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("name")));
				}
			}
			return msps;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return msps;
	}
	
	/**
	 * Has the same effect as updateUserAllSel: every row of the user, across all types, gets the
	 * given sel.
	 */
	public void updateUserSel(String userid,int sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);	
		helper.Update(TBL_NAME, values, " userid="+quote(userid)+" ");
		helper.close();
   }
	
	// 通过sql批量取消 循环来取消
		public void updateSelGroupid(String typelist,String userid,String groupidlist,int sel){
			// Resolves the groups to person ids first, then updates those ids only within the
			// given types. GetUserList ignores type, so ids found in any type still reach the
			// update, where the type filter narrows them.
			HashMap idlist = GetUserList(groupidlist,userid);
			updateSelGroupid(typelist,userid,idlist,sel);		
		}	
		
		/**
		 * Wraps one id in a map so the per-id update path can be reused; the value stored with it
		 * is never read.
		 */
		public void updatePersonSel(String typelist,String userid,String id,int sel){
			HashMap idlist = new HashMap();
			idlist.put(id,id);
			updateSelGroupid(typelist,userid,idlist,sel);		
		}	
		
		/**
		 * Collects the user's people whose groupid equals any of the semicolon-separated values,
		 * as id to name, keeping the first name seen per id. Type is not filtered here, and errors
		 * leave a partial map.
		 */
		private  HashMap GetUserList(String groupidlist,String userid){
			String[] strgroup = groupidlist.split(";");
			String strtypesql="";
			for (int i=0;i<strgroup.length;i++)
	    	{
	    		if (!strtypesql.equals(""))
	    			strtypesql = strtypesql + " or "; 
	    		strtypesql = strtypesql + " groupid="+quote(strgroup[i])+" ";
	    	}	
			HashMap msps = new HashMap();
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
			Cursor cursor = null;
			List<SelectNameObj> list = new ArrayList<SelectNameObj>();
			try {
				cursor = helper.Query(TBL_NAME, new String[] { "id","name" }, "userid=? and ("+strtypesql+")", new String[] {userid}, null, null, "  id asc ");

				while (cursor.moveToNext()) {
					if (!msps.containsKey(cursor.getString(cursor.getColumnIndex("id")))) {					
						msps.put(cursor.getString(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("name")));
					}
				}
				return msps;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				helper.close();
			}
			return msps;
		}
	
	/**
	 * Counts rows rather than distinct ids, for one type and one group. A sel of -1 means the
	 * count ignores the selection.
	 */
	public int getCountByGroupid(String type,String userid,String groupid,String sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count ;
		if (sel.equals("-1"))
		 count = helper.getCount(TBL_NAME, " type=" + quote(type)+ " and userid=" + quote(userid)+ " and groupid=" + quote(groupid)+ " ");
		else
		count = helper.getCount(TBL_NAME, " type=" + quote(type)+ " and userid=" + quote(userid)+ " and groupid=" + quote(groupid)+ " and sel=" + quote(sel));
		helper.close();
		return count;
	}
	
	/**
	 * Counts the user's rows of one type, either all of them for sel -1 or only those whose sel
	 * matches.
	 */
	public int getCountByType(String type,String userid,String sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count ;
		if (sel.equals("-1"))
		 count = helper.getCount(TBL_NAME, " type=" + quote(type)+ " and userid=" + quote(userid));
		else
		count = helper.getCount(TBL_NAME, " type=" + quote(type)+ " and userid=" + quote(userid)+ " and sel=" + quote(sel));
		helper.close();
		return count;
	}
	
	
	/**
	 * Works like getCountByGroupid but for several groups, ORed inside parentheses so that the
	 * type, userid and sel filters still apply to every group.
	 */
	public int getCountByGroupidList(String type,String userid,String groupidlist,String sel){
		String[] strgroup = groupidlist.split(";");
		String strtypesql="";
		for (int i=0;i<strgroup.length;i++)
    	{
    		if (!strtypesql.equals(""))
    			strtypesql = strtypesql + " or "; 
    		strtypesql = strtypesql + " groupid="+quote(strgroup[i])+" ";
    	}
		
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int count ;
		if (sel.equals("-1"))
		 count = helper.getCount(TBL_NAME, " type=" + quote(type)+ " and userid=" + quote(userid)+ " and ("+strtypesql+") ");
		else
		count = helper.getCount(TBL_NAME, " type=" + quote(type)+ " and userid=" + quote(userid)+ " and ("+strtypesql+") and sel=" + quote(sel));
		helper.close();
		return count;
	}
	
	/**
	 * Builds list items for one group of one type, ordered by id, with ItemOpen always starting at
	 * "0". On a query error the stack trace is printed and the rows read so far are returned.
	 */
	public ArrayList<HashMap<String, Object>> getData(String type,String userid,String groupid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "id","name","sel","groupid" }, "type=? and userid=? and groupid=?", new String[] {type,userid,groupid}, null, null, "  id asc ");

			while (cursor.moveToNext()) {					
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemID", cursor.getString(cursor.getColumnIndex("id")));
				map.put("ItemName", cursor.getString(cursor.getColumnIndex("name")));
				map.put("ItemSel", cursor.getString(cursor.getColumnIndex("sel")));
				map.put("ItemGroupid", cursor.getString(cursor.getColumnIndex("groupid")));
				map.put("ItemOpen", "0");
				mList.add(map);
			}
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return mList;
	}  
	
	/**
	 * Returns the user's type 1 people behind a fixed first entry whose ItemID and parentid are
	 * "0". Each row's groupid is exposed under the key parentid rather than ItemGroupid as in
	 * getData.
	 */
	public ArrayList<HashMap<String, Object>> getDataType1(String userid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> allmap = new HashMap<String, Object>();
			allmap.put("ItemID", "0");
			allmap.put("ItemName", "所有教师");
			allmap.put("ItemSel", "0");
			allmap.put("parentid", "0");
			allmap.put("ItemOpen", "0");
			mList.add(allmap);
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "id","name","sel","groupid" }, "type=1 and userid=? ", new String[] {userid}, null, null, "  id asc ");

			while (cursor.moveToNext()) {					
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemID", cursor.getString(cursor.getColumnIndex("id")));
				map.put("ItemName", cursor.getString(cursor.getColumnIndex("name")));
				map.put("ItemSel", cursor.getString(cursor.getColumnIndex("sel")));
				map.put("parentid", cursor.getString(cursor.getColumnIndex("groupid")));
				map.put("ItemOpen", "0");
				mList.add(map);
			}
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return mList;
	}
	
	
	/**
	 * Searches names across the given types with LIKE %strName%. Any % or _ inside strName acts as
	 * a wildcard, and an empty strName matches every non-null name. Unlike getData, the items
	 * carry type and have no ItemOpen key.
	 */
	public ArrayList<HashMap<String, Object>> getListByName(String typelist,String strName,String userid) {
		String[] strtype = typelist.split(";");
		String strtypesql="";
		for (int i=0;i<strtype.length;i++)
    	{
    		if (!strtypesql.equals(""))
    			strtypesql = strtypesql + " or "; 
    		strtypesql = strtypesql + " type="+quote(strtype[i])+" ";
    	}
		
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		try {
			cursor = helper.Query(TBL_NAME, new String[] { "id","name","type","sel","groupid" }, "userid=? and ("+strtypesql+") and name like ?", new String[] {userid,"%"+strName+"%"}, null, null, "  id asc ");

			while (cursor.moveToNext()) {					
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemID", cursor.getString(cursor.getColumnIndex("id")));
				map.put("ItemName", cursor.getString(cursor.getColumnIndex("name")));
				map.put("ItemSel", cursor.getString(cursor.getColumnIndex("sel")));
				map.put("parentid", cursor.getString(cursor.getColumnIndex("groupid")));
				map.put("type", cursor.getString(cursor.getColumnIndex("type")));
				mList.add(map);

			}
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return mList;
	}
	
	/**
	 * Holds one downloaded person. getList0 fills name, id, groupid and sel, while
	 * addPersonToSqlData writes type and userid to the table straight from its own parameters.
	 */
	public class PersonInfo{
		private String name;
		private String id;
		private String groupid;
		private int sel;
		private String type;
		private String userid;
		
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
		public String getGroupid() {
			return groupid;
		}
		public void setGroupid(String groupid) {
			this.groupid = groupid;
		}
		public int getSel() {
			return sel;
		}
		public void setSel(int sel) {
			this.sel = sel;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		
		
	}
}
