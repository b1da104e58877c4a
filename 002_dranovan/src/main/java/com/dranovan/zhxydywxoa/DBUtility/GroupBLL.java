/*
 * Keeps a per-user local cache of selectable items, fetched as JSON from the server, in one SQLite
 * table and serves the selection screens from it. addGroupToSqlData picks a parser method by type
 * code and stores each parsed GroupInfo with a shared createtime and an orderid. It then deletes
 * that user's older rows of the same type, and IsGetHttpData uses that createtime to decide
 * whether a refresh is due. The other methods read or change the sel and open flags by type,
 * userid, id and parentid, where parentid '0' marks top-level rows. Every call opens its own
 * helper on the stored context.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dc.base.util.DcDateUtils;
import com.dranovan.android.base.http.SocketHttpRequester;
import com.dc.base.util.DateField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupBLL {

	private Context context = null;
	/**
	 * Table that every query and write in this class uses; rows are always narrowed by userid, and
	 * usually by type and id or parentid as well.
	 */
	private String TBL_NAME = "ZHXY_Group";

	public GroupBLL(Context context) {
		this.context = context;
	}

	/**
	 * Quotes a value so it can be placed straight into a where clause: sqlEscapeString wraps it in
	 * single quotes and doubles any embedded quote, so O'Neil becomes 'O''Neil'. String.valueOf
	 * turns null into the text null instead of throwing.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}


	/**
	 * Turns a semicolon-separated list of type codes into the tab items for the selector. Codes go
	 * into a map first, so duplicates disappear, and the output order is fixed by the checks below
	 * rather than by the input: "3;1;;1" yields item 1 and then item 3. Codes other than 0 to 5
	 * and 7 are dropped.
	 */
	public ArrayList<HashMap<String, Object>> getTypeList(String typelist) {

		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

		HashMap msps = new HashMap();

		String[] strtype = typelist.split(";");

		for (int i = 0; i < strtype.length; i++) {

			// Leading or doubled separators produce empty pieces; skipping them keeps an empty key
			// out of the map.
			if(strtype[i].equals("")){continue;}

			if (!msps.containsKey(strtype[i])) {
				msps.put(strtype[i], strtype[i]);
			}
		}

		if (msps.containsKey("0")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "0");
			map.put("ItemName", "部门");
			map.put("ItemSel", "0");
			mList.add(map);
		}

		if (msps.containsKey("1")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "1");
			map.put("ItemName", "教师");
			map.put("ItemSel", "0");
			mList.add(map);
		}

		if (msps.containsKey("2")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "2");
			map.put("ItemName", "学生");
			map.put("ItemSel", "0");

			mList.add(map);
		}
		if (msps.containsKey("3")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "3");
			map.put("ItemName", "分组");
			map.put("ItemSel", "0");
			mList.add(map);
		}
		if (msps.containsKey("4")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "4");
			map.put("ItemName", "班级");
			map.put("ItemSel", "0");
			mList.add(map);
		}
		if (msps.containsKey("5")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "5");
			map.put("ItemName", "学校");
			map.put("ItemSel", "0");
			mList.add(map);
		}
		if (msps.containsKey("7")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemID", "7");
			map.put("ItemName", "部门");
			map.put("ItemSel", "0");
			mList.add(map);
		}

		// The first surviving item starts selected, so "3;1" gives item 1 ItemSel "1" while item 3
		// keeps "0". An empty result stays empty.
		if(mList.size()>0){
			HashMap<String, Object> map = mList.get(0) ;
			map.put("ItemSel","1") ;
			mList.set(0,map);
		}
		return mList;

	}

	/**
	 * 按类型请求列表数据并写入本地表，再删除该类型之前写入的旧数据
	 */
	public void addGroupToSqlData(String access_token,String userid,String stradddate,String type) {

		// Each type branch replaces this list. A type that matches no branch leaves it empty, so
		// nothing is inserted but the cleanup delete below still runs. Types 2 and 4 share one
		// request and parser, and so do 0 and 7.
		List<GroupInfo> pxxlist = new ArrayList<GroupBLL.GroupInfo>();


		if(type.equals("0")){

			//部门
			String httpurl = "http://www.oaserver.example/zhxy-oa-mobile/client/oaCommon/getAllGroupSelectItems?access_token=" + access_token ;
			pxxlist = getlist0(httpurl) ;
		}

		if(type.equals("1")){

			//一级
			String httpurl = "http://www.oaserver.example/zhxy-oa-mobile/client/oaCommon/getAllGradeSelectItems?access_token=" + access_token ;
			pxxlist = getlist0(httpurl) ;
		}
		if(type.equals("2")||type.equals("4")){

			//二级
			String httpurl = "http://www.oaserver.example/zhxy-oa-mobile/client/oaCommon/getGradeAndClassSelectItems?access_token=" + access_token ;

			pxxlist = getList2(httpurl) ;
		}

		if(type.equals("3")){

			//分组
			String httpurl = "http://www.oaserver.example/zhxy-oa-mobile/client/oaCommon/doGetGroup?access_token=" + access_token ;
			pxxlist = getListGroup(httpurl) ;
		}
		if(type.equals("5")){

			//学校
			String httpurl = "http://www.oaserver.example/zhxy-oa-mobile/client/oaCommon/getAllSchsOfEduMaster?access_token=" + access_token ;
			pxxlist = getlist0(httpurl) ;
		}
		if(type.equals("7")){

			//部门
			String httpurl = "http://www.oaserver.example/zhxy-oa-mobile/client/oaCommon/getAllGroupSelectItems?access_token=" + access_token ;
			pxxlist = getlist0(httpurl) ;
		}

		// The parsers return null on any network or JSON failure. Skipping this block in that case
		// keeps the previously cached rows instead of wiping them.
		if (pxxlist != null) {
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

			// orderid records the server's order, so getData and getName can sort by it.
			int i = 0;

			for (GroupInfo groupInfo : pxxlist) {

				ContentValues values = new ContentValues();
				values.put("id", groupInfo.getId());
				values.put("name", groupInfo.getName());
				values.put("parentid", groupInfo.getParentid());
				values.put("schid", groupInfo.getSchid()) ;
				values.put("grouptype", groupInfo.getGrouptype());
				values.put("createtime", stradddate);
				// New rows start unselected and collapsed, so any earlier selection for this type
				// is lost once the old rows are deleted below.
				values.put("sel", "0");
				values.put("open", "0");
				values.put("type", type);
				values.put("orderid", i);
				values.put("userid", userid);
				helper.Insert(TBL_NAME, values);
				i++;
			}

			// This runs after the inserts, so the old set is removed only once the new one exists.
			// Rows just written carry stradddate and survive; every other row of this type for
			// this user is removed. stradddate must differ from the value used by the previous
			// pass, or both sets stay.
			helper.Delete(TBL_NAME,
					"createtime != ? and type =? and userid=?", new String[] { stradddate, type, userid });
		}
	}
	/**
	 * Parses the group list: selectText, selectValue and parentValue become name, id and
	 * grouptype. parentid is fixed at '0', so every group is a top-level row that getData can
	 * filter by grouptype. If anything throws, it returns null rather than a partial list.
	 */
	private List<GroupInfo> getListGroup(String url){


		List<GroupInfo> list= new ArrayList<GroupInfo>();
		try {

			HashMap<String, String> params = new HashMap<String, String>() ;

			// Posts an empty parameter map, because the access token already travels in the query
			// string.
			byte[] by = SocketHttpRequester.post(url, params, "utf-8");

			String response = new String(by,"utf-8");

			// An empty body gives an empty list. addGroupToSqlData treats that as success and uses
			// it to clear the cached rows of that type.
			if(!TextUtils.isEmpty(response)){

				org.json.JSONArray jarray=new org.json.JSONArray(response) ;
				for(int i=0;i<jarray.length();i++){
					// Each element is read as a string and parsed again, so array items must be
					// JSON objects. Anything else throws, and the whole result becomes null.
					JSONObject object = new org.json.JSONObject(jarray.getString(i));
					String name = "";
					if (!object.isNull("selectText")) {
						name = object.getString("selectText");
					}
					String id = "";
					if (!object.isNull("selectValue")) {
						id = object.getString("selectValue");
					}
					String grouptype = "0";
					if (!object.isNull("parentValue")) {
						grouptype = object.getString("parentValue");
					}
					GroupInfo infodate = new GroupInfo() ;
					infodate.setId(id);
					infodate.setName(name);
					infodate.setSchid("0");
					infodate.setParentid("0");
					infodate.setGrouptype(grouptype);

					list.add(infodate) ;
				}
			}
		}
		catch (Exception e){
			return null;
		}
		return list;

	}
	/**
	 * 获取二级列表，parentValue 作为父id
	 * @param url
	 * @return
	 */
	private List<GroupInfo> getList2(String url){


		List<GroupInfo> list= new ArrayList<GroupInfo>();
		try {

			HashMap<String, String> params = new HashMap<String, String>() ;

			byte[] by = SocketHttpRequester.post(url, params, "utf-8");

			String response = new String(by,"utf-8");

			if(!TextUtils.isEmpty(response)){

				org.json.JSONArray jarray=new org.json.JSONArray(response) ;
				for(int i=0;i<jarray.length();i++){
					JSONObject object = new org.json.JSONObject(jarray.getString(i));
					String name = "";
					if (!object.isNull("selectText")) {
						name = object.getString("selectText");
					}
					String id = "";
					if (!object.isNull("selectValue")) {
						id = object.getString("selectValue");
					}
					// Unlike getlist0, parentValue becomes parentid, so second-level rows hang
					// under their parent's id. A missing parentValue defaults to '0', which places
					// the item at top level.
					String parentid = "0";
					if (!object.isNull("parentValue")) {
						parentid = object.getString("parentValue");
					}
					GroupInfo infodate = new GroupInfo() ;
					infodate.setId(id);
					infodate.setName(name);
					infodate.setSchid("0");
					infodate.setParentid(parentid);


					list.add(infodate) ;
				}
			}
		}
		catch (Exception e){
			return null;
		}
		return list;

	}

	/**
	 * 获取一级 列表 0 部门
	 * 1 教师
	 * @param url
	 * @return
	 */
	private List<GroupInfo> getlist0(String url){


		List<GroupInfo> list= new ArrayList<GroupInfo>();
		try {

			HashMap<String, String> params = new HashMap<String, String>() ;

			byte[] by = SocketHttpRequester.post(url, params, "utf-8");

			String response = new String(by,"utf-8");

			if(!TextUtils.isEmpty(response)){

				org.json.JSONArray jarray=new org.json.JSONArray(response) ;
				for(int i=0;i<jarray.length();i++){
					JSONObject object = new org.json.JSONObject(jarray.getString(i));
					String name = "";
					if (!object.isNull("selectText")) {
						name = object.getString("selectText");
					}
					String id = "";
					if (!object.isNull("selectValue")) {
						id = object.getString("selectValue");
					}

					GroupInfo infodate = new GroupInfo() ;
					infodate.setId(id);
					infodate.setName(name);
					// Every entry is top level, with schid and parentid '0'. grouptype stays null,
					// so these rows never match a grouptype filter in getData.
					infodate.setSchid("0");
					infodate.setParentid("0");

					list.add(infodate) ;
				}
			}
		}
		catch (Exception e){
			return null;
		}
		return list;

	}
	/**
	 * Carrier between the parsers and addGroupToSqlData; only id, name, parentid, schid and
	 * grouptype are read when rows are written. As a non-static inner class, it needs a GroupBLL
	 * instance to be created.
	 */
	public class GroupInfo {
		private String name;// 分组或班级名

		private String id;

		private int sel;

		private String schid;

		private String type;

		private String parentid;

		private String userid ;

		private String grouptype ;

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

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public String getGrouptype() {
			return grouptype;
		}

		public void setGrouptype(String grouptype) {
			this.grouptype = grouptype;
		}
	}
	/**
	 * Sets sel on every row whose id is a key of idlist (the values are ignored), within the given
	 * type and user. The parentid !='0' guard means top-level rows keep their flag even when their
	 * id is listed.
	 */
	public void updateSelGroup(String type,String userid,HashMap idlist,int sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		Iterator iter = idlist.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			helper.Update(TBL_NAME, values, "type="+sqlLiteral(type)+" and userid="+sqlLiteral(userid)+" and id="+sqlLiteral(entry.getKey().toString())+" and parentid !='0'");
		}
		helper.close();
	}
	/**
	 * Builds an OR of the requested types so one update per id covers all of them: "1;2" becomes
	 * (type='1' or type='2'). Unlike updateSelGroup, it has no parentid guard, so it also reaches
	 * top-level rows.
	 */
	public void updateUserSel(String typelist,String userid,ArrayList<SelectUserDomain> idlist,int sel){

		String[] strtype = typelist.split(";");
		String strtypesql = "";
		for (int i = 0; i < strtype.length; i++) {
			if (!strtypesql.equals("")) {
				strtypesql += " or ";
			}
			strtypesql += " type=" + sqlLiteral(strtype[i]) + " ";
		}
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		for(SelectUserDomain sdomain:idlist){
			helper.Update(TBL_NAME, values, "("+strtypesql+") and userid="+sqlLiteral(userid)+" and id="+sqlLiteral(sdomain.getId()));
		}
		helper.close();

	}
	/**
	 * Counts the child rows under parentid. sel "-1" counts all of them whatever their flag; any
	 * other value counts only rows with that sel, so a parent with 5 children and 2 ticked gives 2
	 * for sel "1". Only the "-1" branch excludes top-level rows, so parentid '0' gives zero there
	 * but can count top-level rows in the other branch.
	 */
	public int getCountByParentid(String type,String userid,String parentid,String sel){

		int count = 0;
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		if(sel.equals("-1")) {
			count = helper.getCount(TBL_NAME,
					" type=" + sqlLiteral(type) + " and userid="+sqlLiteral(userid)+" and parentid="+sqlLiteral(parentid)+" and parentid !='0'");
		}else{
			count = helper.getCount(TBL_NAME,
					" type=" + sqlLiteral(type) + " and userid="+sqlLiteral(userid)+" and parentid="+sqlLiteral(parentid)+" and sel="+sqlLiteral(sel)) ;
		}
		helper.close();
		return count;
	}
	/**
	 * Writes sel to every row this user has, across every type.
	 */
	public void updateUserAllSel(String userid,int sel){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel",sel);
		helper.Update(TBL_NAME,values,"userid="+sqlLiteral(userid));
		helper.close();
	}
	/**
	 * The sel argument is written to the open column of all of this user's rows.
	 */
	public void updateUserAllOpen(String userid,int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("open",sel);
		helper.Update(TBL_NAME,values,"userid="+sqlLiteral(userid));
		helper.close();
	}
	/**
	 * Expands or collapses one item, identified by user, type and id.
	 */
	public void updateUserOpen(String userid,String type,String id,int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("open",sel);
		helper.Update(TBL_NAME,values,"userid="+sqlLiteral(userid)+" and type="+sqlLiteral(type)+" and id="+sqlLiteral(id));
		helper.close();
	}
	/**
	 * Applies sel to every child of parentid for this user, across all types, so a whole branch is
	 * ticked or cleared in one update.
	 */
	public void updateUserSel(String userid,String parentid,int sel)
	{
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		helper.Update(TBL_NAME,values,"userid="+sqlLiteral(userid)+" and parentid="+sqlLiteral(parentid));
		helper.close();
	}
	/**
	 * Ticks or clears one item by user, type and id. There is no parentid guard, so it also
	 * reaches top-level rows.
	 */
	public void updateClassSel(String userid,String type,String id,int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("sel", sel);
		helper.Update(TBL_NAME, values,"userid="+sqlLiteral(userid)+" and type="+sqlLiteral(type)+" and id="+sqlLiteral(id));
		helper.close();
	}
	/**
	 * Counts rows of a whole type with the given sel for this user; top-level rows are excluded,
	 * so only rows under a parent are counted.
	 */
	public int getCountByType(String type,String userid,String sel){
		int count = 0;
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		count = helper.getCount(TBL_NAME,
				" type=" + sqlLiteral(type) + " and userid="+sqlLiteral(userid)+" and parentid !='0' and sel="+sqlLiteral(sel)) ;
		helper.close();
		return count;
	}
	/**
	 * Returns a map from id to name for the user's type '4' rows with the given sel. Ids are read
	 * in ascending order, and the first name seen for an id is kept. If the query fails, the
	 * partly filled map is still returned after the finally block.
	 */
	public HashMap getGroupSelData(String userid, int sel) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		HashMap msps = new HashMap();
		Cursor cursor = null;

		try {
			cursor = helper.Query(
					TBL_NAME,
					new String[] { "id", "name"},
					"userid=? and sel=? and type='4'",
					new String[] { userid, String.valueOf(sel)},
					null, null, "  id asc ");

			while (cursor.moveToNext()) {

				if (!msps.containsKey(cursor.getString(cursor
						.getColumnIndex("id")))) {
					msps.put(
							cursor.getString(cursor.getColumnIndex("id")),
							cursor.getString(cursor.getColumnIndex("name")));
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
	 * 本地数据写入超过2小时（或没有数据）时需重新请求
	 */
	public boolean IsGetHttpData(String type,String userid){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

		String createtime = "";

		Cursor cursor = null;

		try {
			// Only one row is read, sorted by name with limit 1. addGroupToSqlData gives every row
			// from one pass the same createtime, so any single row stands for the whole set.
			cursor = helper.Query(
					TBL_NAME,
					new String[] { "createtime" },
					"type=? and userid=?",
					new String[] { type, userid},
					null, null, " name asc limit 1");

			while (cursor.moveToNext()) {

				createtime = cursor.getString(cursor
						.getColumnIndex("createtime"));

			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (cursor != null) {

				cursor.close();

			}
			helper.close();
		}
		// The default is to refresh: no row, a query error, or a createtime that fails strict
		// yyyy-MM-dd HH:mm:ss parsing all leave isget true.
		boolean isget = true;
		if(!createtime.equals("")){
			try {
				Date nowdate = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				df.setLenient(false);

				Date adddate = df.parse(createtime);

				// Data written at 10:00 is fresh until 12:00. A call at 11:59 returns false, and
				// from 12:00:00 on it returns true, because the comparison is strictly less-than.
				adddate = DcDateUtils.add(adddate, DateField.HOUR,
						2);

				if(nowdate.getTime()<adddate.getTime()){
					isget = false;
				}
			} catch ( ParseException e) {
			}
		}
		return isget;
	}
	/**
	 * Lists one level of the tree: rows of this type and user whose parentid matches, in server
	 * order. A non-empty grouptype such as "a;b" appends and ( grouptype=? or grouptype=? ), with
	 * a and b added after the three fixed arguments so that placeholders and arguments stay in
	 * step.
	 */
	public ArrayList<HashMap<String, Object>> getData(String type,String userid,String parentid,String grouptype){

		String strtypesql = "";
		List<String> queryArgs = new ArrayList<String>();
		queryArgs.add(type);
		queryArgs.add(userid);
		queryArgs.add(parentid);

		if(!grouptype.equals("")){

			String[] strtype = grouptype.split(";");

			for (int i = 0; i < strtype.length; i++) {

				if (!strtypesql.equals("")) {
					strtypesql += " or ";
				}
				strtypesql += " grouptype=? ";
				queryArgs.add(strtype[i]);

			}

			if(!strtypesql.equals("")){
				strtypesql = " and ("+ strtypesql+")" ;
			}


		}
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;

		try {
			cursor = helper.Query(
					TBL_NAME,
					new String[] { "id", "name", "parentid", "sel" ,"open"},
					"type=? and userid=? and parentid=? "+strtypesql,
					queryArgs.toArray(new String[queryArgs.size()]),
					null, null, "  orderid asc ");

			while (cursor.moveToNext()) {

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("ItemID",
						cursor.getString(cursor.getColumnIndex("id")));
				map.put("ItemName",
						cursor.getString(cursor.getColumnIndex("name")));
				map.put("parentid", cursor.getString(cursor
						.getColumnIndex("parentid")));
				map.put("ItemSel",
						cursor.getString(cursor.getColumnIndex("sel")));

				// Top-level queries (parentid '0') always report ItemOpen '0'; only child queries
				// expose the stored open flag.
				map.put("ItemOpen", "0");
				if(!parentid.equals("0")) {
					map.put("ItemOpen",
							cursor.getString(cursor.getColumnIndex("open")));
				}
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
	 * Searches the child rows of one type for names containing strName. The pattern is bound as an
	 * argument, but any % or _ in strName still act as LIKE wildcards. If the query throws,
	 * whatever was collected so far is returned.
	 */
	public ArrayList<HashMap<String, Object>> getClassListByName(String type,
			 String strName, String userid) {

		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		Cursor cursor = null;

		try {
			cursor = helper
					.Query(TBL_NAME,
							new String[] { "id", "name", "type", "sel",
									"parentid" },
							"userid=? and parentid !='0'  and type=? and name like ?",
							new String[] { userid,  type, "%" + strName + "%" },
							null, null, "  id asc ");

			while (cursor.moveToNext()) {

				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("ItemID",
						cursor.getString(cursor.getColumnIndex("id")));
				map.put("ItemName",
						cursor.getString(cursor.getColumnIndex("name")));
				map.put("ItemSel",
						cursor.getString(cursor.getColumnIndex("sel")));
				map.put("parentid",
						cursor.getString(cursor.getColumnIndex("parentid")));
				map.put("type",
						cursor.getString(cursor.getColumnIndex("type")));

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
	 * Looks up a display name. If several rows match, the one with the highest orderid wins
	 * because the loop keeps overwriting; no match gives an empty string.
	 */
	public String getName(String type, String userid, String id) {

		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		String strName = "";
		Cursor cursor = null;

		try {
			cursor = helper.Query(
					TBL_NAME,
					new String[] { "name"},
					"type=? and userid=? and id=? ",
					new String[] { type, userid, id },
					null, null, "  orderid asc ");

			while (cursor.moveToNext()) {

				strName = cursor.getString(cursor.getColumnIndex("name"));

			}

			return strName;

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			if (cursor != null) {

				cursor.close();

			}
			helper.close();
		}
		return strName;
	}
}
