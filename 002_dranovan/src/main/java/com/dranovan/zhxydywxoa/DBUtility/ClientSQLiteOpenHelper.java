/*
 * Creates the app's local SQLite schema and wraps insert, query, update, delete and count calls
 * against it. All helpers share one SQLiteDatabase field: onCreate fills it when the file is first
 * built, and every other method opens a writable connection lazily if the field is still null.
 * Callers create a helper for each operation, run their statements and then call close to release
 * that connection. The tables declare no keys, and every table carries a createtime text column
 * that callers use to tell rows apart.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClientSQLiteOpenHelper extends SQLiteOpenHelper {

	/** 数据库版本 */
	private static final int DB_VERSION = 2;
	/** 数据库名称 */
	private static final String DB_NAME = "zhxy_app_data108.db";
	/**
	 * The shared connection, null until onCreate runs or a method first opens it.
	 */
	private SQLiteDatabase db = null;

	public ClientSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The first getWritableDatabase call triggers onCreate, so storing the handle here leaves
		// the field already set for later calls.
		db = database;
		db.execSQL(" create table  ZHXY_TZGG(id integer,name text,xxnum integer,info text,xxtime text,createtime text) ");
		db.execSQL(" create table  ZHXY_DEPT(id text,name text,xxtime text,createtime text,orderid integer) ");
		db.execSQL(" create table  ZHXY_SBMC(id text,name text,type text,typeid text,createtime text) ");
		db.execSQL(" create table  ZHXY_MembersGROUP(id text,name text,createtime text,orderid integer) ");
		db.execSQL(" create table  ZHXY_MembersGRADE(id text,name text,createtime text,orderid integer) ");
		db.execSQL(" create table  ZHXY_TEACHER(id text,name text,gradeid text,sel integer,createtime text) ");
		db.execSQL(" create table  ZHXY_MEMBERS(id text,name text,groupid text,sel integer,createtime text) ");
		db.execSQL(" create table  ZHXY_UserDefinedGroup(id text,name text,createtime text,orderid integer) ");
		db.execSQL(" create table  ZHXY_UserDefinedMembers(id text,name text,groupid text,sel integer,createtime text) ");
		db.execSQL(" create table  ZHXY_GradeTech(id text,name text,createtime text) ");
		db.execSQL(" create table  ZHXY_GradeStu(id text,name text,gradeid text,sel integer,createtime text) ");
		db.execSQL(" create table  ZHXY_School(id text,name text,createtime text,type text,orderid integer) ");
		db.execSQL(" create table  ZHXY_SchoolDept(id text,name text,createtime text,schid text,orderid integer) ");
		db.execSQL(" create table  ZHXY_SchMaster(id text,name text,parentid text,schid text,sel integer,createtime text,type text) ");
		db.execSQL(" create table  ZHXY_Group(id text,userid text,name text,parentid text,schid text,sel integer,open integer,createtime text,type text,grouptype text,orderid integer) ");
		db.execSQL(" create table  ZHXY_Person(id text,userid text,name text,groupid text,sel integer,createtime text,type text) ");
		db.execSQL(" create table  ZHXY_OPIcon(id text,type integer,name text,imgurl text,selimgurl text,createtime text,userid text) ");
	}
	/**
	 * Builds the statement from raw text, e.g. ("T", "a text") gives " create table T (a text)".
	 * It uses db without opening it, so an earlier call must have set the field.
	 */
	public void Createtable(String TBL_NAME,String fields){
		db.execSQL(" create table "+TBL_NAME+""+" ("+fields+")");
	}
	public void Insert(String TBL_NAME,ContentValues values){
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.insert(TBL_NAME, null, values);
	}
	public Cursor Query(String TBL_NAME,String[] columns,String where,String[] whereArgs,String groupBy,String having,String orderBy){
		if (db == null) {
			db = this.getWritableDatabase();
		}
		Cursor c=db.query(TBL_NAME, columns, where, whereArgs, groupBy, having, orderBy);
		return c;		
	}
	public void Delete(String TBL_NAME,int id){
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.delete(TBL_NAME, "_id=?", new String[] { String.valueOf(id)});
	}
	/**
	 * Unlike the other methods, this closes the shared connection after the delete.
	 */
	public void Delete(String TBL_NAME,String where,String[] whereArgs){
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.delete(TBL_NAME, where, whereArgs);
		db.close();
	}
	/**
	 * An empty where adds no clause. For example ("ZHXY_Person", "sel=1", "groupid") runs SELECT
	 * COUNT(distinct groupid) FROM ZHXY_Person where sel=1. The where and column text go into the
	 * SQL as is, and any failure, including a null where, yields 0.
	 */
	public int getDistinctCount(String TBL_NAME,String where,String columnName){
		int count = 0;
		try {
			if (db == null) {
				db = this.getWritableDatabase();
			}
			String strwhere="";
			if(where.length()>0){
				strwhere=" where "+where;
			}
			String sql = "SELECT COUNT(distinct "+columnName+") FROM " + TBL_NAME+strwhere;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToNext();
			count = cursor.getInt(0);
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			count = 0;
		}
		return count;	
	}
	/**
	 * Same shape as getDistinctCount but counts every row. An unknown table or a bad clause is
	 * swallowed and returns 0.
	 */
	public int getCount(String TBL_NAME,String where){
		int count = 0;
		try {
			if (db == null) {
				db = this.getWritableDatabase();
			}
			String strwhere="";
			if(where.length()>0){
				strwhere=" where "+where;
			}
			String sql = "SELECT COUNT(*) FROM " + TBL_NAME+strwhere;
			Cursor cursor = db.rawQuery(sql, null);
			cursor.moveToNext();
			count = cursor.getInt(0);
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			count = 0;
		}
		return count;	
	}
	/**
	 * Returns an open cursor, and the caller must close it.
	 */
	public Cursor RawQuery(String sql,String[] selectionArgs){
		if (db == null) {
			db = this.getWritableDatabase();
		}
		Cursor c = db.rawQuery(sql, selectionArgs);
		return c;
	}
	
	/**
	 * No whereArgs are passed, so any values must be written into whereClause itself.
	 */
	public void Update(String TBL_NAME,ContentValues values,String whereClause){
		if (db == null) {
			db = this.getWritableDatabase();
		}
		db.update(TBL_NAME, values, whereClause, null);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the shared connection only when one was set, and the field keeps its reference
	 * afterwards.
	 */
	@Override
	public void close() {
		if (db != null)
			db.close();
	}
}
