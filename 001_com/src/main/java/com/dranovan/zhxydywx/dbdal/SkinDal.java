/*
 * Caches skin records in the ZHXY_SKIN table through ClientSQLiteOpenHelper and reads them back as
 * SkinDomain objects. AddSkin replaces the cached rows with a new list. The Get methods read every
 * row, the row with one id, or the row flagged ischoice=1, and Updatechoice moves that flag to a
 * chosen id. Each method opens its own helper from the application context and closes it at the
 * end, so no connection is kept between calls.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.SkinDomain;

import java.util.ArrayList;

/**
 * 皮肤缓存
 */
public class SkinDal {
	private String TBL_NAME = "ZHXY_SKIN";
	private Context context;
	public SkinDal(Context c) {
		this.context=c;
	}
	/**
	 * 批量导入缓存:皮肤（先清空原有数据）
	 * @param colors 皮肤数据集合
	 * @return
	 */
	public synchronized int AddSkin(ArrayList<SkinDomain> colors)
	{
		int result=0;
	    ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// Rows with id 0 or above are cleared before the inserts, so the table ends up holding the
		// given list. Because the method is synchronized on this instance, two imports through the
		// same object cannot interleave their delete and inserts.
		dbHelper.delInfo1(TBL_NAME, "id >=?", new String[]{"0"});
		for (SkinDomain acolor:colors)
		{
			ContentValues values = new ContentValues();
			values.put("id", acolor.getId());
			values.put("name", acolor.getName());
			values.put("type", acolor.getType());
			values.put("url", acolor.getUrl());
			values.put("iconurl", acolor.getIconurl());
			values.put("icondate", acolor.getIcondate());
			// The column is written here as Ischoice and read back as ischoice. SQLite column
			// names are case-insensitive, so both names refer to the same column.
			values.put("Ischoice", acolor.getIschoice());
			dbHelper.insert(TBL_NAME, values);
		}
		dbHelper.close();
		return result;
	}
	/**
	 *  获取皮肤缓存信息
	 * @return
	 */
	public ArrayList<SkinDomain> GetAllSkin()
	{
		ArrayList<SkinDomain> colors=null;
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		
		Cursor cursor=null;
		try { 
			// With a null selection every row is read, and with no ORDER BY the rows come back in
			// no guaranteed order.
			cursor=dbHelper.Query(TBL_NAME, new String[]{"id",
					"name","type","url", 
					"iconurl","icondate","ischoice"
					
					}, null, null, null, null, null);
			 
				// The list is created only when the cursor has at least one row, so an empty table
				// gives null rather than an empty list.
				Integer curCount=cursor.getCount(); 
				if(curCount>0){
					colors=new ArrayList<SkinDomain>();
				}
				//游标移动到下一行，如果有下一行，则读取该行皮肤数据，如果没有，则退出
				while(cursor.moveToNext()){
					SkinDomain acolor=new SkinDomain();
					acolor.setId(cursor.getInt(cursor.getColumnIndex("id")));
					acolor.setName(cursor.getString(cursor.getColumnIndex("name")));
					 
					acolor.setType(cursor.getInt(cursor.getColumnIndex("type")));
					acolor.setUrl(cursor.getString(cursor.getColumnIndex("url")));
					acolor.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
					acolor.setIcondate(cursor.getString(cursor.getColumnIndex("icondate")));
					acolor.setIschoice(cursor.getInt(cursor.getColumnIndex("ischoice")));
					 
					colors.add(acolor);
				} 
				return colors;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// The finally block closes the cursor and the helper on the normal return and on
				// the exception path. After an exception the method falls through to return
				// whatever was collected, which may be null.
				if(cursor!=null)cursor.close();
				dbHelper.close();
			}
		return colors;
	}
	/**
	 * 根据皮肤id获取皮肤缓存信息
	 * @param typeid 皮肤ID
	 * @return
	 */
	public SkinDomain GetSkinById(String typeid)
	{
		SkinDomain acolor=null;
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		
		Cursor cursor=null;
		try { 
			cursor=dbHelper.Query(TBL_NAME, new String[]{"id",
					"name","type","url", 
					"iconurl","icondate","ischoice"
					}, "id=?", new String[]{typeid}, null, null, null);
			 
				Integer curCount=cursor.getCount(); 
				if(curCount>0){
					//游标移动到下一行，如果有下一行，则读取该行皮肤数据，如果没有，则退出
					while(cursor.moveToNext()){
						// Each row overwrites acolor, so if more than one row matched the id, the
						// last one read is returned. With no match the result stays null.
						acolor=new SkinDomain(); 
						acolor.setId(cursor.getInt(cursor.getColumnIndex("id")));
						acolor.setName(cursor.getString(cursor.getColumnIndex("name"))); 
						acolor.setType(cursor.getInt(cursor.getColumnIndex("type")));
						acolor.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						acolor.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
						acolor.setIcondate(cursor.getString(cursor.getColumnIndex("icondate")));
						acolor.setIschoice(cursor.getInt(cursor.getColumnIndex("ischoice")));
						 
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor!=null)cursor.close();
				dbHelper.close();
			}
		return acolor;
	}
	/**
	 * 获取选中主题信息：复合条件组合如下：选中颜色
	 * @return
	 */
	@SuppressWarnings("unused")
	public SkinDomain GetChoiceSkin()
	{
		SkinDomain acolor=null;
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
		
		Cursor cursor=null;
		try { 
			cursor=dbHelper.Query(TBL_NAME, new String[]{"id",
					"name","type","url", 
					"iconurl","icondate","ischoice"
					}, "ischoice=1", null, null, null, null);
			 
				Integer curCount=cursor.getCount(); 
				if(curCount>0){
					//游标移动到下一行，如果有下一行，则读取该行皮肤数据，如果没有，则退出
					while(cursor.moveToNext()){
						// If several rows carry the flag, the last one the cursor yields is
						// returned. If none carries it, the result is null.
						acolor=new SkinDomain(); 
						acolor.setId(cursor.getInt(cursor.getColumnIndex("id")));
						acolor.setName(cursor.getString(cursor.getColumnIndex("name"))); 
						acolor.setType(cursor.getInt(cursor.getColumnIndex("type")));
						acolor.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						acolor.setIconurl(cursor.getString(cursor.getColumnIndex("iconurl")));
						acolor.setIcondate(cursor.getString(cursor.getColumnIndex("icondate")));
						acolor.setIschoice(cursor.getInt(cursor.getColumnIndex("ischoice")));
						 
					}  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor!=null)cursor.close();
				dbHelper.close();
			}
		return acolor;
	} 
	
	/**
	 * 修改选中主题
	 * @param typeid 皮肤ID
	 */
	public void Updatechoice(String typeid)
	{
		ClientSQLiteOpenHelper dbHelper = new ClientSQLiteOpenHelper(context.getApplicationContext());
	     ContentValues values = new ContentValues();
	     // Clearing the flag on every row before setting it on typeid leaves only the rows with
	     // that id marked. If the two updates ran in the opposite order, the new choice would be
	     // cleared as well.
	     values.put("ischoice", "0"); 
	     dbHelper.update(TBL_NAME, values, null);
	     
	     ContentValues values1 = new ContentValues();
	     values1.put("ischoice", "1"); 
	     dbHelper.update(TBL_NAME, values1, "id="+typeid);
	     dbHelper.close(); 
	}
	
}
