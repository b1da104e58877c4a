/*
 * Caches home-page notices in the local SQLite table ZHXY_TZGG and reads them back.
 * addAppToSqlData downloads the list through getApplist and inserts each notice tagged with a
 * batch stamp. It then deletes rows from other batches, so only the newest download remains.
 * GetAllAppData and GetCountByName read that table, and updateCount resets xxnum for one name.
 * Each method opens its own ClientSQLiteOpenHelper.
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

public class MainXxBLL {
	private String TBL_NAME="ZHXY_TZGG";
	private Context context;

	public MainXxBLL(Context _context) {
		context = _context;
	}

	/**
	 * 获取消息数据并写入本地库
	 */
	public void addAppToSqlData(String access_token,String stradddate) {
		List<MainXxInfo>pxxlist=getApplist("http://www.school-portal.example/zhxy-oa-mobile/client/oaNotice/getHomePageNotices?access_token="+access_token);
		// null means the download or parse failed and the old rows are kept. An empty list inserts
		// nothing, and the delete below then removes every row whose stamp differs, emptying the
		// table.
		if (pxxlist!=null) {
			ClientSQLiteOpenHelper sqLiteOpenHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
			// ids run 1..n in server order, e.g. three notices get 1, 2 and 3.
			int orderid=1;
			for (MainXxInfo Main2XxInfo : pxxlist) {
			ContentValues values = new ContentValues();
			values.put("name", Main2XxInfo.getName());
			values.put("info", Main2XxInfo.getInfo());
			values.put("xxtime", Main2XxInfo.getXxtime());
			values.put("id",orderid);
			values.put("createtime",stradddate);
			sqLiteOpenHelper.Insert(TBL_NAME, values);
			orderid++;
			}
			// 删除旧批次数据
			sqLiteOpenHelper.Delete(TBL_NAME, "createtime != ? ", new String[] {stradddate});
		}
	}
	
	/**
	 * 获取消息显示数量
	 * @return
	 */
	public int GetCountByName(String Name) {
		ClientSQLiteOpenHelper sqLiteOpenHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		int count=0;
		try
		{
			// When several rows share the name, the loop leaves the xxnum of the last one by id.
			// No row gives 0. A null or non-numeric xxnum throws, stopping the loop with the value
			// reached so far.
			cursor = sqLiteOpenHelper.Query(TBL_NAME, new String[] { "name","xxnum" }, "name=?", new String[] { Name }, null, null, " id asc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count=Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("xxnum")));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();			
		}
		return count;
	}
	
	/**
	 * 获取消息json数据
	 * @param url
	 * @return
	 */
	private List<MainXxInfo> getApplist(String url){
		List<MainXxInfo>applist=new ArrayList<MainXxInfo>();
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			byte[] byteArray = SocketHttpRequester.post(url, param, "utf-8");
			String strJson = new String(byteArray,"utf-8");
			if (!TextUtils.isEmpty(strJson)) {
				// The body must be a JSON array; each element maps title to name, id to info and
				// createtime to xxtime, and missing fields become empty strings.
				JSONArray jar1 = new JSONArray(strJson);
				for (int i = 0; i < jar1.length(); i++) {
					JSONObject json = new JSONObject(jar1.getString(i));
					String name="";
					if (!json.isNull("title")) {
						name = json.getString("title");
					}
					String info = "";
					if (!json.isNull("id")) {
						info=json.getString("id");
					}
					String xxtime="";
					if (!json.isNull("createtime")) {
						xxtime=json.getString("createtime");
					}
					
					MainXxInfo infodate=new MainXxInfo();
					infodate.setInfo(info);
					infodate.setName(name);
					infodate.setXxtime(xxtime);
					applist.add(infodate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null rather than an empty list, which tells the caller not to touch the
			// table.
			return null;
		}
		return applist;
	}
	
	/**
	 * 更新数量
	 * @param name 名称
	 */
	public void updateCount(String name) {
		ClientSQLiteOpenHelper sqLiteOpenHelper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("xxnum", 0);
		// 转义单引号，防止拼接SQL被注入
		String safeName = name == null ? null : name.replace("'", "''");
		// Resets xxnum on every row with that name.
		sqLiteOpenHelper.Update(TBL_NAME, values, "name='" + safeName + "'");
		sqLiteOpenHelper.close();
	}
	
	/**
	 * 获取消息所有数据
	 * @return
	 */
	public List<MainXxInfo> GetAllAppData() {
		ClientSQLiteOpenHelper sqLiteOpenHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		List<MainXxInfo> listdata = null;
		try
		{
			// Rows come sorted by name; xxnum is selected but not copied into the results.
			cursor = sqLiteOpenHelper.Query(TBL_NAME, new String[] {"xxnum", "name", "info","xxtime" }, "", null, null, null, "name asc");
			Integer curCount=cursor.getCount();
			// The list is created only when rows exist, so an empty table or a failed query
			// returns null, not an empty list.
			if (curCount > 0){
				listdata=new ArrayList<MainXxInfo>();
			}
			while (cursor.moveToNext()) {
				MainXxInfo appinfodate=new MainXxInfo();
				appinfodate.setName(cursor.getString(cursor.getColumnIndex("name")));
				appinfodate.setInfo(cursor.getString(cursor.getColumnIndex("info")));
				appinfodate.setXxtime(cursor.getString(cursor.getColumnIndex("xxtime")));
				listdata.add(appinfodate);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			sqLiteOpenHelper.close();
		}
		return listdata;
	}
}
