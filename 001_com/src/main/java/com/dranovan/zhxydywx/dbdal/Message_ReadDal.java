/*
 * Tracks a read value for each receiver–sender pair in the ZHXY_MESSAGE_READ table. addDate
 * inserts a new row, getDate reads the row for a pair, and updateDate rewrites the read value of
 * every row for the pair. addDate does not look for an existing pair, so a caller that wants one
 * row per pair should check getDate first.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.Message_ReadDomain;

public class Message_ReadDal {
	private Context context = null;
	private String TBL_NAME = "ZHXY_MESSAGE_READ";
	
	public Message_ReadDal(Context context) {
        this.context = context ;
	}
	
	/**
	 * 功能：新增消息阅读数据
	 * 方法名：addDate
	 * 参数说明：@param message_ReadDomain
	 */
	public void addDate(Message_ReadDomain message_ReadDomain) {
		// Inserts unconditionally; calling it twice for the same pair leaves two rows unless the
		// table forbids it.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ContentValues cv = new ContentValues();
		cv.put("receiver", message_ReadDomain.getReceiver());
		cv.put("sender", message_ReadDomain.getSender());
		cv.put("read", message_ReadDomain.getRead());
		helper.insert(TBL_NAME, cv);
		helper.close();
	}

	/**
	 * 功能：根据接收人和发送人查询数据
	 * 方法名：getDate
	 * 返回类型： Message_ReadDomain
	 * 参数说明：@param receiver
	 * 参数说明：@param sender
	 * 参数说明：@return
	 */
	public Message_ReadDomain getDate(int receiver,int sender) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Message_ReadDomain message_read = null;
		Cursor cursor = null;	
		try {			
				// The int ids are turned into strings for the selection arguments, and the read
				// value is stored as an int.
				cursor = helper.query(TBL_NAME, new String[] { "receiver", "sender", "read"},
						"receiver = ? and sender = ?",
						new String[] { receiver+"", sender+""}, null, null, null);				
				if (cursor != null) {	
					while (cursor.moveToNext()) {	
						Message_ReadDomain item = new Message_ReadDomain();
						item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
						item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
						item.setRead(cursor.getInt(cursor.getColumnIndex("read")));	
						// When duplicate rows exist, the last one read wins; with no rows the
						// method returns null.
						message_read = item;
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

		return message_read;
	}
	
	/**
	 * 功能：更新阅读状态数据
	 * 方法名：updateDate
	 * 参数说明：@param message_ReadDomain
	 */
	public void updateDate(Message_ReadDomain message_ReadDomain) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		ContentValues cv = new ContentValues();
		cv.put("read", message_ReadDomain.getRead());
		// The ids are int values concatenated into the where clause, so every row for the pair
		// receives the new read value.
		String where = " receiver = "+message_ReadDomain.getReceiver()+" and sender = "+message_ReadDomain.getSender();
		helper.update(TBL_NAME, cv , where);
	}
}
