/*
 * Stores favourited messages in the ZHXY_MESSAGE_COLLECT table: single or list inserts, delete by
 * id, lookup and count by id, and paged listing of the current user's favourites. The paged query
 * filters on the receiver taken from the application's "identityId" parameter, so the application
 * context must be a DcAndroidContext that holds that value. Each call opens its own
 * ClientSQLiteOpenHelper and closes it on the paths shown.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;

import java.util.ArrayList;
import java.util.List;

public class Message_CollectDal {
	/**
	 * Used to create a helper per call; most methods pass its application context.
	 */
	private Context context = null;
	private String TBL_NAME = "ZHXY_MESSAGE_COLLECT";
	
	public Message_CollectDal(Context context) {
        this.context = context ;
	}
	
	/**
	 * 功能：收藏
	 * 方法名：addData
	 * 参数说明：@param message_collectDomain
	 */
	public void addData(Message_CollectDomain message_collectDomain) {

		// The row is inserted without checking for an existing id, so whether a duplicate
		// favourite is rejected depends on the table's constraints; getCount can be used first to
		// test for an existing row.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ContentValues cv = new ContentValues();		
		
		cv.put("id", message_collectDomain.getId());
		cv.put("sendername", message_collectDomain.getSendername());
		cv.put("sender", message_collectDomain.getSender());
		cv.put("headurl", message_collectDomain.getHeadurl());
		cv.put("receiver", message_collectDomain.getReceiver());
		cv.put("businesstype", message_collectDomain.getBusinesstype());
		cv.put("type", message_collectDomain.getType());
		cv.put("msg", message_collectDomain.getMsg());
		cv.put("icondata", message_collectDomain.getIcondata());		
		cv.put("createtime", message_collectDomain.getCreatetime());
		cv.put("collecttime", message_collectDomain.getCollecttime());
		helper.insert(TBL_NAME, cv);	
		helper.close();		
	}
	
	/**
	 * 功能：收藏
	 * 方法名：addData
	 * 参数说明：@param message_collectDomainlist
	 */
	public void addData(ArrayList<Message_CollectDomain> message_collectDomainlist) {

		// Same column mapping as the single-item addData, repeated for each element, with every
		// insert on one helper.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		for(int i=0;i<message_collectDomainlist.size();i++){
			Message_CollectDomain message_collectDomain = message_collectDomainlist.get(i);
			ContentValues cv = new ContentValues();		
			
			cv.put("id", message_collectDomain.getId());
			cv.put("sendername", message_collectDomain.getSendername());
			cv.put("sender", message_collectDomain.getSender());
			cv.put("headurl", message_collectDomain.getHeadurl());
			cv.put("receiver", message_collectDomain.getReceiver());
			cv.put("businesstype", message_collectDomain.getBusinesstype());
			cv.put("type", message_collectDomain.getType());
			cv.put("msg", message_collectDomain.getMsg());
			cv.put("icondata", message_collectDomain.getIcondata());		
			cv.put("createtime", message_collectDomain.getCreatetime());
			cv.put("collecttime", message_collectDomain.getCollecttime());
			helper.insert(TBL_NAME, cv);
		}
		helper.close();
	}

	/**
	 * 功能：删除收藏
	 * 方法名：deleteData
	 * 参数说明：@param id
	 */
	public void deleteData(String id) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());		
		
		// Removes all rows with this id, so duplicates are removed together.
		helper.delInfo(TBL_NAME, "id=?",
				new String[] { id });		
		
		helper.close();
	}
	
	/**
	 * 功能：查询收藏消息数据
	 * 方法名：getData
	 * 参数说明：@param id
	 * 参数说明：@return
	 */
	public Message_CollectDomain getData(String id) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		
		
		Message_CollectDomain message_collectDomain = null;
		Cursor cursor = null;	
		
		try {			
				// Unlike the paged query, this lookup does not filter by receiver; any favourite
				// with the id matches.
				cursor = helper
						.query(TBL_NAME,
								new String[] { "id", "sendername", "sender", "headurl" , "receiver" , "businesstype" , "type" , "msg" ,"icondata" ,"createtime" ,"collecttime"},
								"id=?",
								new String[] { id }, null, null, null);
				if (cursor != null) {					
					while (cursor.moveToNext()) {
						Message_CollectDomain item = new Message_CollectDomain();
						item.setId(cursor.getLong(cursor.getColumnIndex("id")));
						item.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
						item.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
						item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
						item.setReceiver(cursor.getLong(cursor.getColumnIndex("receiver")));
						item.setBusinesstype(cursor.getString(cursor.getColumnIndex("businesstype")));
						item.setType(cursor.getString(cursor.getColumnIndex("type")));
						item.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
						item.setIcondata(cursor.getBlob(cursor.getColumnIndex("icondata")));
						item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
						item.setCollecttime(cursor.getString(cursor.getColumnIndex("collecttime")));
						// With several matches the last one read is returned; with none the result
						// stays null.
						message_collectDomain = item;
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();				
			}
			helper.close();
		}

		return message_collectDomain;
	}	
	
	/**
	 * 功能：获取收藏消息总条数
	 * 方法名：getCount
	 * 参数说明：@param id
	 * 返回类型： int
	 * 参数说明：@return
	 */
	public int getCount(String id) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		// The id is inlined as an escaped SQL literal; the trailing space is part of the condition
		// string passed to the helper.
		String countsql="id="+ DatabaseUtils.sqlEscapeString(id) + " ";
		int count=0;
		try {
			// Any failure in counting is swallowed and reported as 0, the same as "not
			// favourited".
			count = helper.getCount(TBL_NAME, countsql);
		} catch (Exception ex) {

		}
		

		return count;
	}
	
	/**
	 * 功能：收藏
	 * 方法名：getData
	 * 参数说明：@param limit 每页大小，offset 第几页
	 * 返回类型： List<Message_CollectDomain>
	 * 参数说明：@return
	 */
	public List<Message_CollectDomain> getData(int limit , int offset) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());		
		
		List<Message_CollectDomain> message_collectDomainlist = null;
		Cursor cursor = null;	
		try {			
				// offset is a page index, not a row offset: the SQL offset is limit * offset, so
				// limit 20 with offset 2 skips 40 rows and returns rows 41 to 60 in id order. The
				// receiver is parsed from the "identityId" parameter; if that value is missing or
				// not numeric, the exception is caught and null is returned.
				String sql ="select * from "+TBL_NAME+" where receiver = "+Long.parseLong(((DcAndroidContext)context.getApplicationContext()).getParam("identityId").toString())+" order by id limit "+ limit + " offset " + (limit * offset) + " ";
				
				cursor = helper.RawQuery(sql,null);
				if (cursor != null) {					
					// The list is created as soon as a cursor exists, so a page with no rows
					// yields an empty list, while a failure before this point yields null.
					message_collectDomainlist = new ArrayList<Message_CollectDomain>();  					
					while (cursor.moveToNext()) {
						Message_CollectDomain message_collectDomain = new Message_CollectDomain();
						message_collectDomain.setId(cursor.getLong(cursor.getColumnIndex("id")));
						message_collectDomain.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
						message_collectDomain.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
						message_collectDomain.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
						message_collectDomain.setReceiver(cursor.getLong(cursor.getColumnIndex("receiver")));
						message_collectDomain.setBusinesstype(cursor.getString(cursor.getColumnIndex("businesstype")));
						message_collectDomain.setType(cursor.getString(cursor.getColumnIndex("type")));
						message_collectDomain.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
						message_collectDomain.setIcondata(cursor.getBlob(cursor.getColumnIndex("icondata")));
						message_collectDomain.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
						message_collectDomain.setCollecttime(cursor.getString(cursor.getColumnIndex("collecttime")));	
						message_collectDomainlist.add(message_collectDomain);
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();				
			}
			helper.close();
		}

		return message_collectDomainlist;
	}	
}
