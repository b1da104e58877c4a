package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.Message2Domain;

import java.util.ArrayList;

/**
 * 消息数据库工具类
 * 
 * 
 */
public class Messagedb2Dal {

	/**
	 * Every query and update below also filters on myuserid, so rows from different logged-in
	 * identities share the table without mixing.
	 */
	private Context context;
	private String TBL_NAME = "ZHXY_MESSAGE2";
	private long myuserid = 0;

	public Messagedb2Dal(Context c) {
		context = c;
		try {
			DcAndroidContext dc = (DcAndroidContext)context.getApplicationContext();
			// Falls back to 0 when the parameter is missing or not numeric, or the app context is
			// not a DcAndroidContext. Rows written then carry myuserid '0' until updateUserID
			// reassigns them.
			myuserid = Long.parseLong(dc.getParam("identityId").toString());
		}catch(Exception e) {
			myuserid = 0;
		}
	}

	// 转义SQL字符串常量，防止拼接条件时注入
	private static String sqlString(String value) {
		// A quoted literal goes straight into a WHERE text, for example O'Neil becomes 'O''Neil'.
		// A null becomes the text 'null', so it matches only rows holding that word, not SQL NULL.
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}

	// 删除全部数据
	public void delAllData() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		helper.delInfo(TBL_NAME, "", null);
	}

	// 更新头像
	public void updateIcon(String id, String type, byte[] icon, long receiver) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("icondata", icon);
		// addData keeps this "1" only while the stored imgPath stays the same as the incoming one.
		values.put("icontype", "1"); //0：从服务器取 1:本地读取

		helper.update(TBL_NAME, values, "id=" + sqlString(id) + " and type=" + sqlString(type) + " and receiver="+ Long.toString(receiver) + " and myuserid='"
				+Long.toString(myuserid) +"'");
		helper.close();
	}
	
	// 更新消息内容
	public void updateMsgInfo(long sender,String msg,String createtime, long receiver) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("msg", msg);

		// There is no type filter, so the row for this sender and receiver in every type gets the
		// new msg.
		helper.update(TBL_NAME, values,  " sender='" +Long.toString(sender) +"' and receiver="+ Long.toString(receiver) + " and myuserid='"
				+Long.toString(myuserid) +"'");
		helper.close();
	}

	// 保存消息数据
	public void addData(Message2Domain messagedomian, long receiver) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		Cursor cursor = null;
		boolean ishava = false;
		Integer msgcount=0;
		String iconUrl="",icontype="";
		try {
			// Matches the single conversation row for type, receiver, sender and the current user.
			cursor = helper.query(TBL_NAME, new String[] { "id","msgcount","imgPath","icontype"}, " type=? and receiver=? and sender=? and myuserid=?", 
								 new String[] { messagedomian.getType() ,Long.toString(receiver) ,messagedomian.getSender().toString(),
					Long.toString(myuserid)}, null, null, " createtime asc");
			if (cursor != null) {
				// If several rows match, the last one in createtime asc order, the newest,
				// supplies the values kept.
				while (cursor.moveToNext()) {
					ishava = true;
					msgcount=cursor.getInt(cursor.getColumnIndex("msgcount"));
					iconUrl=cursor.getString(cursor.getColumnIndex("imgPath"));
					icontype=cursor.getString(cursor.getColumnIndex("icontype"));
				}
			}
		} catch (Exception ex) {
			// When the query fails, ishava stays false and the message is inserted as a new row.
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();// 关闭游标
			}
		}

		if (ishava) {
			ContentValues values = new ContentValues();
			values.put("name", messagedomian.getName()); 
			values.put("msg", messagedomian.getMsg()); 
			// Unread counts accumulate. A stored 3 plus an incoming 2 gives 5.
			values.put("msgcount",messagedomian.getMsgcount()+msgcount); 
			values.put("createtime", messagedomian.getCreatetime()); 
			// The existing row takes the new message's id, so id always names the latest message.
			values.put("id", messagedomian.getId()); 	 
			values.put("imgPath", messagedomian.getImgPath()); 	 

			//图片路径发生变化后 图片标记
			if(iconUrl.equals(messagedomian.getImgPath())&&icontype.equals("1"))
				values.put("icontype", "1");
			else
				values.put("icontype", "0");
			helper.update(TBL_NAME, values, "receiver=" +Long.toString(receiver) +" and  type=" +sqlString(messagedomian.getType())  +" and sender=" 
						+ messagedomian.getSender().toString() +" and myuserid='" +Long.toString(myuserid) +"'");
		} else {
			// 增记录
			ContentValues values = new ContentValues();
			values.put("id", messagedomian.getId()); 	 
			values.put("type", messagedomian.getType());
			values.put("name", messagedomian.getName());
			values.put("msg", messagedomian.getMsg());
			values.put("msgcount", messagedomian.getMsgcount()); 
			values.put("createtime", messagedomian.getCreatetime()); 
			values.put("icondata", messagedomian.getIcondata()); 
			values.put("sender", messagedomian.getSender()); 
			// receiver and myuserid are stored as text. The lookups above bind them as strings to
			// match.
			values.put("receiver", Long.toString(receiver));
			values.put("imgPath", messagedomian.getImgPath()); 
			values.put("icontype", messagedomian.getIcontype());
			values.put("myuserid", Long.toString(myuserid));
			helper.insert(TBL_NAME, values);
		}
		helper.close();
	}
	
	// 批量保存消息数据
		public void addData(ArrayList<Message2Domain> messagedomainlist, long receiver) {
			ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
					.getApplicationContext());
			// One helper serves the whole list. An item sees rows inserted by earlier items, so
			// two items with the same type and sender end up in one row with their counts summed.
			for(Message2Domain messagedomian :messagedomainlist){
				Cursor cursor = null;
				boolean ishava = false;
				Integer msgcount=0;
				String iconUrl="",icontype="";
				try {
					cursor = helper.query(TBL_NAME, new String[] { "id","msgcount","imgPath","icontype"}, " type=? and receiver=? and sender=? and myuserid=?", 
										 new String[] { messagedomian.getType() ,Long.toString(receiver) ,messagedomian.getSender().toString(),
							Long.toString(myuserid)}, null, null, " createtime asc");
					if (cursor != null) {
						while (cursor.moveToNext()) {
							ishava = true;
							msgcount=cursor.getInt(cursor.getColumnIndex("msgcount"));
							iconUrl=cursor.getString(cursor.getColumnIndex("imgPath"));
							icontype=cursor.getString(cursor.getColumnIndex("icontype"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();// 关闭游标
					}
				}

				if (ishava) {
					ContentValues values = new ContentValues();
					values.put("name", messagedomian.getName()); 
					values.put("msg", messagedomian.getMsg()); 
					values.put("msgcount",messagedomian.getMsgcount()+msgcount); 
					values.put("createtime", messagedomian.getCreatetime()); 
					values.put("id", messagedomian.getId()); 	 
					values.put("imgPath", messagedomian.getImgPath()); 	 

					//图片路径发生变化后 图片标记
					if(iconUrl.equals(messagedomian.getImgPath())&&icontype.equals("1"))
						values.put("icontype", "1");
					else
						values.put("icontype", "0");
					helper.update(TBL_NAME, values, "receiver=" +Long.toString(receiver) +" and  type=" +sqlString(messagedomian.getType())  +" and sender=" 
								+ messagedomian.getSender().toString() +" and myuserid='" +Long.toString(myuserid) +"'");
				} else {
					// 增记录
					ContentValues values = new ContentValues();
					values.put("id", messagedomian.getId()); 	 
					values.put("type", messagedomian.getType());
					values.put("name", messagedomian.getName());
					values.put("msg", messagedomian.getMsg());
					values.put("msgcount", messagedomian.getMsgcount()); 
					values.put("createtime", messagedomian.getCreatetime()); 
					values.put("icondata", messagedomian.getIcondata()); 
					values.put("sender", messagedomian.getSender()); 
					values.put("receiver", Long.toString(receiver));
					values.put("imgPath", messagedomian.getImgPath()); 
					values.put("icontype", messagedomian.getIcontype());
					values.put("myuserid", Long.toString(myuserid));
					helper.insert(TBL_NAME, values);
				}
			}
			helper.close();
		}

	// 查询消息数据
	public ArrayList<Message2Domain> getData(long receiver, String businesstype,int rowNum,String createtime) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		ArrayList<Message2Domain> messagedomainlist = null;
		// 定义游标对象
		Cursor cursor = null;
		try {
			String sql ="";
			// An empty createtime returns the newest rowNum rows. Otherwise it returns the next
			// rowNum rows strictly older than createtime, for paging backwards.
			if (createtime.equals("")) {
			 // Rows come back newest first.
			 sql = "select * from " +TBL_NAME+" where receiver=? and type=?  and myuserid=? order by createtime desc limit ?";
				cursor = helper.RawQuery(sql, new String[] { 
						Long.toString(receiver) ,businesstype,Long.toString(myuserid),Integer.toString(rowNum)});
								
			}
			else {
				 sql = "select * from " +TBL_NAME+" where receiver=? and type=? and createtime < ?  and myuserid=? order by createtime desc limit ?";
					cursor = helper.RawQuery(sql, new String[] { 
							Long.toString(receiver) ,businesstype,createtime,Long.toString(myuserid),Integer.toString(rowNum)});
									
				
			}
			// The result is null, not an empty list, when nothing matches. The same holds when the
			// query throws, a null createtime included.
			Integer curCount = cursor.getCount();
			// 游标存在
			if (curCount.intValue() > 0) {
				messagedomainlist = new ArrayList<Message2Domain>();
			}
			while (cursor.moveToNext()) {
				Message2Domain messagedomian = new Message2Domain();
				messagedomian.setId(cursor.getString(cursor.getColumnIndex("id")));
				messagedomian.setName(cursor.getString(cursor.getColumnIndex("name")));
				messagedomian.setType(cursor.getString(cursor.getColumnIndex("type")));
				messagedomian.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
				messagedomian.setMsgcount(cursor.getInt(cursor.getColumnIndex("msgcount")));
				messagedomian.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
				messagedomian.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
				messagedomian.setIcondata(cursor.getBlob(cursor.getColumnIndex("icondata")));
				messagedomian.setIcontype(cursor.getString(cursor.getColumnIndex("icontype")));
				messagedomian.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
				messagedomainlist.add(messagedomian);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();// 关闭游标
			}
			helper.close();
		}

		return messagedomainlist;
	}
		
		  /**
		     * 数据删除，sender为0时删除该类型下接收人的全部记录
		     */
		    public void delDataByID(String  type,long receiver, long sender) {
		        ClientSQLiteOpenHelper helper     =   new ClientSQLiteOpenHelper(context.getApplicationContext());
		        
		        // A sender of 0 always means every sender, so a sender whose id is 0 cannot be
		        // deleted alone.
		        if(sender==0)
		        	helper.delInfo(TBL_NAME, " type=? and receiver=?  and myuserid=?"
		    				,new String[]{type,Long.toString(receiver), Long.toString(myuserid)});
		        else
		        	helper.delInfo(TBL_NAME, " type=? and receiver=? and sender=?  and myuserid=?"
		    				,new String[]{type,Long.toString(receiver), Long.toString(sender), Long.toString(myuserid)});
		        
		    }
		    
		    // 删除数据
			public void delDataBySender(String type, long sender, long receiver) {
				ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
						context.getApplicationContext());
				// Same filter as delDataByID with a nonzero sender, but here sender comes before
				// receiver in the argument list.
				helper.delInfo(TBL_NAME, " type=? and sender=? and receiver=?  and myuserid=?",
						new String[] { type, Long.toString(sender) ,Long.toString(receiver), Long.toString(myuserid) });
			}

	// 处理未登录的记录
	public void updateUserID() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues values = new ContentValues();
		values.put("myuserid", Long.toString(myuserid));

		// Rows saved while myuserid was 0 are moved to the identity read at construction. If that
		// is still 0, nothing changes.
		helper.update(TBL_NAME, values, " myuserid='0'");
		helper.close();
	}

}
