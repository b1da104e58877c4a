/*
 * Keeps a local SQLite copy of the app-message list, one row per message id, in the
 * ZHXY_MESSAGE_APP table. addData takes a whole downloaded batch stamped with one add date: it
 * updates rows that already exist, inserts new ones, then deletes rows of the same sort group that
 * carry a different add date. updateIcon stores downloaded icon bytes, and addData keeps that icon
 * flag only while the image path stays the same. getData and getDataByID read rows back and add a
 * display time built from createtime. Each method opens its own ClientSQLiteOpenHelper and closes
 * it before returning.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.Message_AppDomain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能：应用消息数据访问层
 */

public class Message_AppdbDal {
	/**
	 * Only used to build a new helper in each call; nothing is held open between calls.
	 */
	private Context context = null;
	private String TBL_NAME = "ZHXY_MESSAGE_APP";

	public Message_AppdbDal(Context context) {
		this.context = context;
	}

	/**
	 * 功能：更新图标数据
	 * 方法名：updateIcon
	 * 参数说明：@param id
	 * 参数说明：@param data
	 */
	public void updateIcon(String id,byte[] data) {
		// Setting icontype to "1" marks the row's icon bytes as present, and addData keeps that
		// mark on later syncs while imgPath is unchanged.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues cv = new ContentValues();
		cv.put("icondata", data);
		cv.put("icontype", "1");
		// The id is escaped into the where clause as a quoted SQL literal, so a quote inside the
		// id cannot break the statement.
		helper.update(TBL_NAME, cv, "id="+ DatabaseUtils.sqlEscapeString(id) );
		helper.close();
	}
	
	/**
	 * 功能：更新消息条数
	 * 方法名：updateMsgCount
	 * 参数说明：@param id
	 * 参数说明：@param type
	 * 参数说明：@param msgcount
	 */
	public void updateMsgCount(String id ,String type ,Integer msgcount) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues cv = new ContentValues();
		cv.put("msgcount", msgcount);
		// Both id and type must match, so a row with the same id but another type keeps its count.
		helper.update(TBL_NAME, cv, "id="+ DatabaseUtils.sqlEscapeString(id) + " and type="+ DatabaseUtils.sqlEscapeString(type) );
		helper.close();
	}
	
	/**
	 * 功能：批量插入应用消息数据
	 * 方法名：addData
	 * 参数说明：@param message_appdomainlist
	 * 参数说明：@param sort
	 * 参数说明：@param stradddate
	 */
	public void addData(ArrayList<Message_AppDomain> message_appdomainlist , int sort , String stradddate) {

		// Works on one batch: one query per item, then an update or an insert, then a single
		// delete of leftovers; all steps share this helper, which is closed at the end.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		for (Message_AppDomain message_appdomian : message_appdomainlist) {
			Cursor cursor = null;
			boolean ishava = false;
			String imgPath = "";
			String icontype = "";
			try {
				// The lookup exists only to choose between update and insert and to read back the
				// stored imgPath and icontype; a failed query is printed and treated as "not
				// found", which leads to an insert.
				cursor = helper.query(TBL_NAME, new String[] { "id", "imgPath" , "icontype"}, "id=?",new String[] { message_appdomian.getId() }, null, null, " id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// If several rows share the id, the values from the last row read are the
						// ones compared below.
						ishava = true;
						imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
						icontype = cursor.getString(cursor.getColumnIndex("icontype"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (ishava) {
				final ContentValues cv = new ContentValues();
				cv.put("name", message_appdomian.getName());
				cv.put("orderid", message_appdomian.getSort());
				cv.put("imgPath", message_appdomian.getImgPath());
				cv.put("note", message_appdomian.getNote());
				cv.put("createtime", message_appdomian.getCreatetime());
				// The icon flag survives only when the stored path equals the incoming one and the
				// flag was already "1"; for example, stored "a.png"/"1" with incoming "a.png"
				// stays "1", while incoming "b.png" drops it to "0". The icon bytes are not
				// touched here.
				if(imgPath.equals(message_appdomian.getImgPath())&& icontype.equals("1")){
					cv.put("icontype", "1");
				}else{
					cv.put("icontype", "0");
				}
				cv.put("addtime", stradddate);
				// This second put replaces the orderid set from getSort() above, so every row
				// written in this batch gets the batch's sort value.
				cv.put("orderid", sort);
				cv.put("typeid",message_appdomian.getTypeid() );
				cv.put("typeimgpath",message_appdomian.getTypeimgpath() );
				cv.put("typename",message_appdomian.getTypename() );
				cv.put("url",message_appdomian.getUrl() );
				// Every row written in this batch is stamped with stradddate. The delete that
				// follows removes rows with this sort that lack that stamp, so an empty list
				// clears every older row of the group.
				helper.update(TBL_NAME, cv, "id=" + DatabaseUtils.sqlEscapeString(message_appdomian.getId()) );
			} else {

				ContentValues cv = new ContentValues();
				cv.put("id",message_appdomian.getId());
				cv.put("name",message_appdomian.getName());
				cv.put("orderid",message_appdomian.getSort());
				cv.put("icontype",message_appdomian.getIcontype());
				// icondata is added only when the item carries bytes, so a new row without an icon
				// leaves the column unset.
				if (message_appdomian.getIcondata() != null) {
					cv.put("icondata",message_appdomian.getIcondata());
				}
				cv.put("imgPath",message_appdomian.getImgPath());
				cv.put("note",message_appdomian.getNote());
				cv.put("createtime",message_appdomian.getCreatetime());			
				cv.put("orderid", sort);
				cv.put("addtime", stradddate);
				cv.put("typeid",message_appdomian.getTypeid() );
				cv.put("typeimgpath",message_appdomian.getTypeimgpath() );
				cv.put("typename",message_appdomian.getTypename() );
				cv.put("url",message_appdomian.getUrl() );
				helper.insert(TBL_NAME, cv);
			}
		}
			
		// 删除本次未同步到的旧数据
		helper.delInfo(TBL_NAME , "addtime != ? and sort = ?", new String[] { stradddate, String.valueOf(sort) });
		
		helper.close();
	}
		
	/**
	 * 功能：查询应用消息数据
	 * 方法名：getData
	 * 返回类型： ArrayList<Message_AppDomain>
	 * 参数说明：@param sort
	 * 参数说明：@return
	 */
	public ArrayList<Message_AppDomain> getData(int sort) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		ArrayList<Message_AppDomain> message_appdomainlist = null;
		try {
			// Rows come back newest createtime first, and only those whose sort column equals the
			// argument.
			cursor = helper.query(TBL_NAME, new String[] { "id", "name", "imgPath" , "note","sort","icontype","createtime","icondata","typeid", "typeimgpath", "typename","url"}, "sort=?",new String[] { String.valueOf(sort) }, null, null, " createtime desc");
			Integer curCount = cursor.getCount();
			// The list is created only when there is at least one row, so an empty result is
			// returned as null rather than an empty list.
			if(curCount > 0){
				message_appdomainlist = new ArrayList<Message_AppDomain>();
			}
			while (cursor.moveToNext()) {
				Message_AppDomain message_appdomian = new Message_AppDomain();
				message_appdomian.setTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
				message_appdomian.setTypeimgpath(cursor.getString(cursor.getColumnIndex("typeimgpath")));
				message_appdomian.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
				message_appdomian.setId(cursor.getString(cursor.getColumnIndex("id")));
				message_appdomian.setName(cursor.getString(cursor.getColumnIndex("name")));
				message_appdomian.setNote(cursor.getString(cursor.getColumnIndex("note")));
				message_appdomian.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				message_appdomian.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
				message_appdomian.setIcontype(cursor.getString(cursor.getColumnIndex("icontype")));
				message_appdomian.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				message_appdomian.setIcondata(cursor.getBlob(cursor.getColumnIndex("icondata")));
				// The display time is derived from createtime at read time, so it changes with the
				// current day.
				message_appdomian.setShowtime(getShowtime(cursor.getString(cursor.getColumnIndex("createtime"))));
				message_appdomian.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				message_appdomainlist.add(message_appdomian);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		// If an exception stops the loop, the rows read so far are still returned, or null if none
		// were added.
		return message_appdomainlist;
	}
	
	/**
	 * 功能：根据消息ID查询消息对象
	 * 方法名：getDataByID
	 * 返回类型： Message_AppDomain
	 * 参数说明：@param id
	 * 参数说明：@return
	 */
	public Message_AppDomain getDataByID(String id) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor cursor = null;
		Message_AppDomain message_appdomian = null;
		try {
			// Only the last matching row ends up in the result, because each pass replaces the
			// object.
			cursor = helper.query(TBL_NAME, new String[] { "id", "name", "imgPath" , "note","sort","icontype","createtime","icondata","typeid", "typeimgpath", "typename","url" }, "id=?",new String[] { id }, null, null, " orderid asc");
			Integer curCount = cursor.getCount();
			if(curCount >0){
				while (cursor.moveToNext()) {
					message_appdomian = new Message_AppDomain();
					message_appdomian.setId(cursor.getString(cursor.getColumnIndex("id")));
					message_appdomian.setName(cursor.getString(cursor.getColumnIndex("name")));
					message_appdomian.setNote(cursor.getString(cursor.getColumnIndex("note")));
					message_appdomian.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
					message_appdomian.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
					message_appdomian.setIcontype(cursor.getString(cursor.getColumnIndex("icontype")));
					message_appdomian.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
					message_appdomian.setIcondata(cursor.getBlob(cursor.getColumnIndex("icondata")));
					message_appdomian.setShowtime(getShowtime(cursor.getString(cursor.getColumnIndex("createtime"))));
					message_appdomian.setTypeid(cursor.getString(cursor.getColumnIndex("typeid")));
					message_appdomian.setTypeimgpath(cursor.getString(cursor.getColumnIndex("typeimgpath")));
					message_appdomian.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
					message_appdomian.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any read failure returns null, the same value as "no such id".
			message_appdomian = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return message_appdomian;
	}

	/**
	 * 功能：处理时间
	 * 方法名：getShowtime
	 * 返回类型： String
	 * 参数说明：@param strdate
	 * 参数说明：@return
	 */
	private String getShowtime(String strdate) {
		String showtime = "";
		try {
			// An empty or null createtime gives an empty display string, and a parse failure
			// inside formatDate is caught and also gives an empty string.
			if(!TextUtils.isEmpty(strdate)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String str = sdf.format(curDate);
			String oldtime = DcDateUtils.formatDate(strdate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
			// The date part of createtime is compared with today's date as yyyy-MM-dd strings. A
			// message from today is shown as hour and minute (HH:mm), and an older one as month
			// and day in the MM月dd日 form.
			if (oldtime.equals(str)) {
				showtime = DcDateUtils.formatDate(strdate,"yyyy-MM-dd HH:mm:ss", "HH:mm");
			} else {
				showtime = DcDateUtils.formatDate(strdate,"yyyy-MM-dd HH:mm:ss", "MM月dd日");
			}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return showtime;
	}
}
