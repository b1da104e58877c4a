/*
 * Creates and upgrades a local SQLite database of profile, app catalog, contact, chat, push,
 * group, post and settings tables. It also wraps SQLiteDatabase for insert, query, delete, update
 * and count. Each data method opens a writable database into the shared db field when that field
 * is null, so successive calls reuse one handle. getCount, delInfo and close release the handle
 * and clear the field, and the next call reopens it. Cursors returned by the query methods belong
 * to the caller and read from that shared handle.
 */
package com.dranovan.zhxydywx.dbbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Shared handle used by every data method. Null means the next call opens one through
	 * getWritableDatabase().
	 */
	private SQLiteDatabase db = null; //数据库
	/**
	 * Renaming the file makes SQLiteOpenHelper open a different database, where onCreate builds an
	 * empty schema and earlier rows are not seen.
	 */
	private static final String DB_NAME = "dranovan_zhxy_db20";//数据库名称
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 * New installs run onCreate instead.
	 */
	private static final int VERSION = 8;//数据库版本

	/**
	 * 构造函数
	 * \n重新关闭已打开的数据库
	 * @param context
	 */
	public ClientSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		close();
	}
	/**
	 * 构建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Keeps the handle being created, so wrapper calls made later reuse it while the field
		// stays set.
		this.db=db;
		// onCreate holds the full current schema. Every column or table an upgrade step adds must
		// also appear here, or fresh installs and upgraded installs end up with different tables.
		db.execSQL(" create table  ZHXY_MYINFO(id text,userid text "
				+",iconurl text,icondata varbinary "
				+",name text,sign text,isgeticon text"
				+",mobile text DEFAULT ''" //手机号
				+",realname text DEFAULT ''" //真实姓名
				+",orgname text DEFAULT ''"
				+",email text DEFAULT ''"
				+",usertypename text DEFAULT ''"
				+",mobile2 text DEFAULT ''"
				+",mobile3 text DEFAULT ''"
				+",flag integer DEFAULT '1'"
				+",[createtime] text DEFAULT ''"
				+") ");
		db.execSQL(" create table  ZHXY_APPTYPE1(myuserid text,id text,name text "
				+",icondata varbinary ,imgPath text"
				+",note text,orderid integer"
				+", icontype text,createtime text"//没有iconurl
				+") ");
		db.execSQL(" create table  ZHXY_APPTYPE2(myuserid text,id text,name text "
				+",icondata varbinary ,imgPath text"
				+",note text,click integer,orderid integer"
				+", icontype text,createtime text"
				+",type text,className text,packageName text"
				+",params text,url text,code text,platformId text"
				+",shortcutFlag text,servershortcutFlag text"
				+",appType1Id text,recommend text"
			    +",addtime text"
			    +") ");
		db.execSQL(" create table  ZHXY_CONTACT(myuserid text,userid text,name text,groupkey text"
				+",sortnum integer,head varbinary "
				+",headurl text,downflag text"
				+",type text,sign text"
				+",relationshop text"  //好友关系
				+",classcode text"  //班级id
				+",createtime text"
				+") ");
		// createtime defaults to datetime('now','localtime'), so an insert that omits it stores
		// the device's local time as text in the form YYYY-MM-DD HH:MM:SS.
		db.execSQL(" create table  ZHXY_MESSAGE(myuserid text,id text,name text,receiver integer,sender integer"
				+",groupid text,type text,msg text"
				+",icondata varbinary ,imgPath text"
				+",icontype text, msgcount integer"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" +
				") ");
		db.execSQL(" create table  ZHXY_MESSAGE2(myuserid text,id text,name text,sender integer"
				+",receiver integer,type text,msg text"
				+",icondata varbinary ,imgPath text"
				+",icontype text, msgcount integer"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" +
				") ");
		db.execSQL(" create table  ZHXY_MESSAGE_APP(id text,receiver integer"
				+",typeid text,typeimgpath text,typename text"
				+",name text,url text,icondata varbinary "
				+",imgPath text"
				+",note text, icontype text"
				+",orderid integer"
				+",addtime text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" +
				") ");
		db.execSQL(" create table  ZHXY_MESSAGE_PUSH(myuserid text,id integer,chatid text"
				+",areacode text,businesstype text,clientid text"
				+",clienttype text,content text"
				+",receiver integer,sender integer"
				+",smsflag text"
				+",status text,version text"
				+",sendername text" 
				+",attrparams text"
				+",details text"
				+",headurl text"
				+",sendtype text"
				+",senddata varbinary"
				+",msglinkurl text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+",[addtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+") ");
		db.execSQL(" create table  ZHXY_MESSAGE_PUSHID(myuserid text,id integer,maxid integer)");
		db.execSQL(" create table  ZHXY_IMAGES(imgpath text,imgdata varbinary)");
		db.execSQL(" create table  ZHXY_MESSAGE_COLLECT(id integer"
				+",sendername text,sender integer,headurl text"
				+",receiver integer,businesstype text,type text"
				+",msg text,icondata varbinary "
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+",[collecttime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+") ");
		db.execSQL(" create table  ZHXY_MESSAGE_READ(receiver integer,sender integer,read integer) ");
		db.execSQL(" create table  ZHXY_UserGroup(receiver integer,type integer,id text,name text,createtime text,headurl text,orderid integer,setinfo text,note text) ");
		db.execSQL(" create table  ZHXY_UserGroupMembers(id integer,receiver integer,type integer,groupid text,name text"
				+",createtime text,headurl text,orderid integer"
				+") ");
		
		db.execSQL(" create table  ZHXY_MESSAGE_GROUP(myuserid text,id integer,chatid text"
				+",groupid text,content text,receiver integer"
				+",sender integer,status text,sendername text"
				+",headurl text,sendtype text,senddata varbinary"
				+",msglinkurl text"
				+",attrparams text"
				+",details text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+",[addtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+") ");
		db.execSQL(" create table  ZHXY_SSQ_MESSAGE(myuserid integer,id integer"
				+",sender integer,sendername text,senderheadurl"
				+" text,sendertype text,senderclass text, sendtype text,shareinfo text"
				+",content text"
				+",mymind text,dataurl text,webimg text"
				+",lynum integer,zannum integer,iszan integer"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+",[addtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+") ");
		db.execSQL(" create table  ZHXY_SSQ_MESSAGE_ZAN(myuserid integer,id integer"
				+",ssqmsgid integer,sender integer,sendername text"
				+",senderheadurl"
				+" text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+",[addtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+") ");
		db.execSQL(" create table  ZHXY_SSQ_MESSAGE_PL(myuserid integer,id integer,ssqmsgid integer"
				+",sender integer,sendername text"
				+",senderheadurl"
				+" text, hfsender integer"
				+",hfsendername text,hfsenderheadurl text"
				+",content text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+",[addtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))"
				+") ");
		db.execSQL(" create table ZHXY_SKIN(id integer,name text,type integer, url text,iconurl text,icondate text,ischoice integer)");//主题
		
		db.execSQL(" create table  ZHXY_MYCLASS(id text,userid text"
				+",iconurl text,name text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" //创建时间
				+") ");
		db.execSQL(" create table  ZHXY_SSQ_HEADIMAGE(id text,userid text"
				+",imageurl text,name text"
				+",[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" //创建时间
				+") ");
		db.execSQL(" create table  ZHXY_MYPRIVACYSET(userid text,friendset text,techset text,stuset text,"
				+"[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime'))" //创建时间
				+") ");
		db.execSQL(" create table  ZHXY_APPRECOMMEND_ISSHOW(myuserid text,show integer)");
		
		// The type column here is the one the version 7 step adds to databases created earlier.
		db.execSQL(" create table  ZHXY_APPTYPE_LOG(myuserid text,md5data text,type integer,[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime')))");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are chained ifs, not else-ifs, so an install runs every step from its version
		// onward. For oldVersion 3, the steps for 3, 4, 5, 6 and 7 run in that order.
		int upgradeVersion = oldVersion;
		//逐级升级，失败时忽略继续
		if(upgradeVersion==1){
			// Each step's statements share one try block. The first statement that throws, such as
			// adding a column that already exists, skips the rest of that block. The exception is
			// swallowed and the step still advances.
			try{
				db.execSQL("ALTER TABLE ZHXY_APPTYPE1 ADD COLUMN myuserid text DEFAULT '0'");
				db.execSQL("ALTER TABLE ZHXY_APPTYPE2 ADD COLUMN myuserid text DEFAULT '0'");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE ADD COLUMN myuserid text DEFAULT '0'");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE2 ADD COLUMN myuserid text DEFAULT '0'");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_PUSH ADD COLUMN myuserid text DEFAULT '0'");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_PUSHID ADD COLUMN myuserid text DEFAULT '0'");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_GROUP ADD COLUMN myuserid text DEFAULT '0'");
			}catch(Exception e){}
			
			upgradeVersion=2;
		}
		if(upgradeVersion==2){
			try{
				db.execSQL("ALTER TABLE ZHXY_APPTYPE2 ADD COLUMN recommend text DEFAULT '0'");
			}catch(Exception e){}
			
			upgradeVersion=3;
		}
		if(upgradeVersion==3){
			try{
				db.execSQL("ALTER TABLE ZHXY_SSQ_MESSAGE ADD COLUMN shareinfo text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_GROUP ADD COLUMN msglinkurl text DEFAULT ''");//群消息
			}catch(Exception e){}
			
			upgradeVersion=4;
		}
		if(upgradeVersion==4){
			try{
				db.execSQL("ALTER TABLE ZHXY_APPTYPE2 ADD COLUMN addtime text DEFAULT '0'");
				// On databases that already have this table the statement throws, and the catch
				// swallows it.
				db.execSQL(" create table  ZHXY_APPRECOMMEND_ISSHOW(myuserid text,show integer)");
			}catch(Exception e){}
			
			upgradeVersion=5;
		}
		if(upgradeVersion==5){
			try{
				db.execSQL("ALTER TABLE ZHXY_APPTYPE2 ADD COLUMN servershortcutFlag text DEFAULT '0'");
				// Created here without the type column; the version 7 step adds it.
				db.execSQL(" create table  ZHXY_APPTYPE_LOG(myuserid text,md5data text,[createtime] TimeStamp NOT NULL DEFAULT (datetime('now','localtime')))");
			}catch(Exception e){}
			
			upgradeVersion=6;
		}
		if(upgradeVersion==6){
			try{
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN mobile text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN realname text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN orgname text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN email text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN usertypename text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN mobile2 text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN mobile3 text DEFAULT ''");
				
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN flag integer DEFAULT '1'");
				db.execSQL("ALTER TABLE ZHXY_MYINFO ADD COLUMN [createtime] text DEFAULT ''");
				
				
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_PUSH ADD COLUMN attrparams text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_PUSH ADD COLUMN details text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_GROUP ADD COLUMN attrparams text DEFAULT ''");
				db.execSQL("ALTER TABLE ZHXY_MESSAGE_GROUP ADD COLUMN details text DEFAULT ''");
				
			}catch(Exception e){}
			upgradeVersion=7;
		}
		
		if (upgradeVersion==7) {
			try{
		    	db.execSQL("ALTER TABLE ZHXY_APPTYPE_LOG ADD COLUMN type integer DEFAULT '1'");
		    	db.execSQL("ALTER TABLE ZHXY_CONTACT ADD COLUMN classcode text DEFAULT ''");
			}catch(Exception e){}
		}
	}

	
	
	/**
	 * 插入数据
	 * @param TBL_NAME
	 * @param values
	 */
	public void insert(String TBL_NAME,ContentValues values){
		// The row id that SQLiteDatabase.insert returns, which is -1 on error, is not passed back
		// to the caller.
		if(db==null)
			db = this.getWritableDatabase();
		db.insert(TBL_NAME, null, values);
	}
	/**
	 * 查询
	 * @param TBL_NAME
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String TBL_NAME, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy){
		if(db==null)
			db=this.getWritableDatabase();
		// The cursor reads from the shared handle. The caller closes it and should finish with it
		// before getCount, delInfo or close shut that handle.
		Cursor c=db.query(TBL_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
		return c;
	}
	/**
	 * Behaves the same as query under other parameter names; both pass their arguments straight to
	 * SQLiteDatabase.query.
	 */
	public Cursor Query(String TBL_NAME, String[] columns, String where,
			String[] whereArgs, String groupBy, String having,
			String orderBy){
		if(db==null)
			db=this.getWritableDatabase();
		Cursor c=db.query(TBL_NAME, columns, where, whereArgs, groupBy, having, orderBy);
		return c;
	}
	/**
	 * 直接执行SQL语句
	 */
	public Cursor RawQuery(String sql, String[] selectionArgs){
		if(db==null)
			db=this.getWritableDatabase();
		// selectionArgs fill the ? placeholders in sql in order. Null suits sql that has none.
		Cursor c=db.rawQuery(sql, selectionArgs);
		return c;
	}
	
	
	/**
	 * 删除
	 * @param TBL_NAME
	 * @param id
	 */
	public void del(String TBL_NAME,int id){
		if(db==null)
			db=this.getWritableDatabase();
		// id is bound as text, so 42 becomes '42', and every row whose id matches is deleted, not
		// just the first.
		db.delete(TBL_NAME, "id=?", new String[] { String.valueOf(id) });
	}
	/**
	 * 获取数据列的总数
	 * @param TBL_NAME
	 * @param where
	 * @return
	 */
	public int getCount(String TBL_NAME,String where){
		if(db==null)
			db=this.getWritableDatabase();
		// An empty where counts the whole table. With TBL_NAME ZHXY_SKIN and where "type=1" the
		// SQL is SELECT COUNT(*) FROM ZHXY_SKIN where type=1, while "" gives SELECT COUNT(*) FROM
		// ZHXY_SKIN.
		String strwhere="";
    	if(where.length()>0)
    	{
    		strwhere=" where "+where;
    	}
		// where is pasted into the SQL text with no bound arguments, so it must be a complete
		// condition with its values written in.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM "+TBL_NAME+strwhere, null);	
		// COUNT(*) returns exactly one row, so the move needs no check.
		cursor.moveToNext();
		int count = cursor.getInt(0);
		cursor.close();
		// Closing and clearing the handle makes the next call reopen it. Cursors taken earlier
		// from this handle should be finished before calling getCount.
		db.close();
		db = null;
		return count;
	}
	/**
	 * 删除数据
	 * @param TBL_NAME
	 */
	public void delInfo(String TBL_NAME,String where,String [] strinfo){
		if(db==null)
			db=this.getWritableDatabase();
		// strinfo binds to the ? placeholders in where. A null where deletes every row of the
		// table.
		db.delete(TBL_NAME, where, strinfo);
		// Unlike delInfo1, this variant closes and clears the handle once the delete finishes.
		db.close();
		db = null;
	}
	public void delInfo1(String TBL_NAME,String where,String [] strinfo){
		if(db==null)
			db=this.getWritableDatabase();
		// The handle stays open, which suits several deletes in a row; close() releases it
		// afterwards.
		db.delete(TBL_NAME, where, strinfo);
	}
	/**
	 * 更新数据
	 * @param TBL_NAME
	 * @param info
	 * @param where
	 */
	public void update(String TBL_NAME,ContentValues info,String where){
		if(db==null)
			db=this.getWritableDatabase();
		// No where arguments are bound, so where must contain literal values. A null where updates
		// every row.
		db.update(TBL_NAME, info, where, null);
	}
	/**
	 * 关闭数据库
	 */
	@Override
	public void close(){
		// Only the handle held in the field is closed. Clearing the field lets the next data
		// method open a fresh one.
		if(db != null){
			db.close();
			db = null;
		}
	}

}
