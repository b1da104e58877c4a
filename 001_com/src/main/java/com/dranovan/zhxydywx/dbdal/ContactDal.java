/*
 * Stores and reads contact rows in the ZHXY_CONTACT table through ClientSQLiteOpenHelper, keyed by
 * the owning account (myuserid) and the contact (userid). Every method builds its own helper from
 * the stored context, so calls share no open connection. addDataList and addClassParentList sync a
 * server batch: each contact is updated or inserted with the batch stamp strDate, and then that
 * owner's rows carrying any other stamp are deleted. The two syncs split rows by relationshop,
 * with addClassParentList owning values 4 and 5 and addDataList the rest. Read methods also return
 * the fixed entries that addDefData stores under myuserid '0' with relationshop '-1'; their
 * negative sortnum puts them first under the shared " sortnum asc" ordering.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.ContactDomain;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactDal {
	/**
	 * Used to build a new ClientSQLiteOpenHelper in each method; most methods pass its application
	 * context rather than the context itself.
	 */
	private Context context;
	private String TBL_NAME = "ZHXY_CONTACT";

	public ContactDal(Context context) {
		this.context = context;
	}

	/**
	 * Turns a value into an SQL literal for the where clauses that are built by concatenation. For
	 * example O'Neil becomes 'O''Neil'. A null value becomes the bare word NULL, and in SQL
	 * "userid=NULL" matches no row, so an update or count with a null id affects or counts
	 * nothing.
	 */
	private static String sqlValue(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

	public void delAllData() {
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		// Passes an empty where clause and no arguments.
		clientsql.delInfo(TBL_NAME, "", null);
	}

	/**
	 * Inserts one row from loose values and closes its helper afterwards; head may be null and is
	 * stored as given.
	 */
	public void addData(String myUserID, String userID, String name,
			String asc, int Sortnum, byte[] head, String headUrl,
			String downFlag, String type, String sign, String relationshop) {
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		ContentValues cv = new ContentValues();
		cv.put("myuserid", myUserID);
		cv.put("userid", userID);
		cv.put("name", name);
		cv.put("groupkey", asc);
		cv.put("sortnum", Sortnum);
		cv.put("head", head);
		cv.put("headurl", headUrl);
		cv.put("downflag", downFlag);
		cv.put("type", type);
		cv.put("sign", sign);
		cv.put("relationshop", relationshop);

		clientsql.insert(TBL_NAME, cv);
		clientsql.close();
	}

	/**
	 * Rebuilds the five fixed entries shared by every account (myuserid "0", type "system",
	 * relationshop "-1") and returns how many it inserted, which is 5.
	 */
	public int addDefData() {
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		int Sortnum = 0;

		// Deleting the old system rows first lets repeated calls leave exactly one copy of each
		// entry instead of piling up duplicates.
		clientsql.delInfo(TBL_NAME, " myuserid=? and type=?", new String[] {
				"0", "system" });

		// Each addData call opens and closes its own helper. Under "sortnum asc" the entries come
		// out in the order B(-6), A(-5), C(-4), F(-2), E(-1), all ahead of synced contacts, whose
		// sortnum starts at 1.
		addData("0", "A", "师生圈", "↑", -5, null, "", "1", "system", "", "-1");
		Sortnum++;
		addData("0", "B", "新的好友", "↑", -6, null, "", "1", "system", "", "-1");
		Sortnum++;
		addData("0", "C", "群聊", "↑", -4, null, "", "1", "system", "", "-1");
		Sortnum++;
		addData("0", "F", "搜索框", "↑", -2, null, "", "1", "system", "", "-1");
		Sortnum++;
		addData("0", "E", "选项卡", "↑", -1, null, "", "1", "system", "", "-1");
		Sortnum++;

		return Sortnum;
	}

	/**
	 * Bulk insert that reuses one helper for the whole list and closes it once after the loop. An
	 * empty list inserts nothing but still closes the helper.
	 */
	public void addData(ArrayList<Contact> arrlist) {
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		for (int i = 0; i < arrlist.size(); i++) {
			Contact info = arrlist.get(i);
			ContentValues cv = new ContentValues();
			cv.put("myuserid", info.getMyUserID());
			cv.put("userid", info.getUserID());
			cv.put("name", info.getName());
			cv.put("groupkey", info.getGroupKey());
			cv.put("sortnum", info.getSortNum());
			cv.put("head", info.getHead());
			cv.put("headurl", info.getHeadUrl());
			cv.put("downflag", info.getDownFlag());
			cv.put("type", info.getType());
			cv.put("sign", info.getSign());
			cv.put("relationshop", info.getRelationshop());

			clientsql.insert(TBL_NAME, cv);
		}
		clientsql.close();
	}

	/**
	 * Removes one contact from one owner's list; the same userid under other owners is kept.
	 */
	public void DeleteContact(String myuserid, String userid) {
		ClientSQLiteOpenHelper smsHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		smsHelper.delInfo(TBL_NAME, "myuserid=? and userid=?", new String[] {
				myuserid, userid });
		smsHelper.close();
	}

	/**
	 * Removes every row of one owner, including rows of both sync kinds, but not the shared system
	 * rows under "0".
	 */
	public void DeleteContacts(String myuserid) {
		ClientSQLiteOpenHelper smsHelper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		smsHelper.delInfo(TBL_NAME, "myuserid=?", new String[] { myuserid });
		smsHelper.close();
	}

	/**
	 * Looks up one contact of one owner. If several rows match, the loop overwrites info, so the
	 * last row in sortnum order wins. The "sign" column is not selected, so the Contact returned
	 * here never has its sign set from the table.
	 */
	public Contact GetContact(String myuserid, String userid) {
		Contact info = null;
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		boolean share_init_flag = false;

		Cursor cs = null;
		try {
			cs = clientsql.query(TBL_NAME, new String[] { "myuserid", "userid",
					"name", "groupkey", "sortnum", "head", "headurl",
					"downflag", "type", "relationshop" }, "myuserid=? and userid=?",
					new String[] { myuserid, userid }, null, null,
					" sortnum asc");
			if (cs != null) {
				while (cs.moveToNext() == true) {
					share_init_flag = true;
					info = new Contact();

					info.setGroupKey(cs.getString(cs
							.getColumnIndex("groupkey")));
					info.setHead(cs.getBlob(cs.getColumnIndex("head")));
					info.setHeadUrl(cs.getString(cs.getColumnIndex("headurl")));
					info.setDownFlag(cs.getString(cs.getColumnIndex("downflag")));
					info.setMyUserID(cs.getString(cs.getColumnIndex("myuserid")));
					info.setName(cs.getString(cs.getColumnIndex("name")));
					info.setSortNum(cs.getInt(cs.getColumnIndex("sortnum")));
					info.setUserID(cs.getString(cs.getColumnIndex("userid")));
					info.setType(cs.getString(cs.getColumnIndex("type")));
					info.setRelationshop(cs.getString(cs.getColumnIndex("relationshop")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cs != null) {
				cs.close();
			}
			clientsql.close();
		}

		// info is only non-null after at least one row was read. The result is null when nothing
		// matched or when the query failed before the first row.
		if (share_init_flag == false) {
			info = null;
		}

		return info;

	}

	/**
	 * The where clause filters on userid alone, so the new picture and downflag are written to
	 * that contact's rows under every owner and class.
	 */
	public void updateHead(String userid, byte[] head, String downflag) {
		ClientSQLiteOpenHelper ins = new ClientSQLiteOpenHelper(context);
		ContentValues cv = new ContentValues();
		cv.put("head", head);
		cv.put("downflag", downflag);
		// The update call takes a finished where string with no argument array, so the id is
		// escaped through sqlValue.
		ins.update(TBL_NAME, cv, "userid=" + sqlValue(userid));
		ins.close();
	}

	/**
	 * Like updateHead, this changes the sign on every row with that userid, whatever the owner.
	 */
	public void updateSign(String userid, String sign) {
		ClientSQLiteOpenHelper ins = new ClientSQLiteOpenHelper(context);
		ContentValues cv = new ContentValues();
		cv.put("sign", sign);
		ins.update(TBL_NAME, cv, "userid=" + sqlValue(userid));
		ins.close();
	}
	
	/**
	 * Counts the owner's rows plus the shared system rows, limited to the fixed entries
	 * (relationshop '-1') and one relationship value. Any exception is swallowed and yields 0. A
	 * null relationshop matches nothing beyond the '-1' rows.
	 */
	public int getCount(String myuserid, String relationshop)
	{
		int intCount = 0;
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(this.context);
		String sqlWhere = "(myuserid='0' or myuserid=" + sqlValue(myuserid) +" ) and " +
				          "(relationshop='-1' or relationshop=" + sqlValue(relationshop) +")";
		try 
		{
			 intCount = clientsql.getCount(TBL_NAME, sqlWhere);
		}
		catch (Exception ex) 
		{}

		return intCount;
	}
	
	/**
	 * Counts the owner's rows and the shared rows, excluding the fixed entries. Under SQL
	 * comparison rules a row whose relationshop is NULL also fails "!= '-1'" and is not counted.
	 */
	public int getCount(String myuserid)
	{
		int intCount = 0;
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(this.context);
		String sqlWhere = "(myuserid='0' or myuserid=" + sqlValue(myuserid) +" ) and " +
				          "relationshop !='-1' ";
		try 
		{
			 intCount = clientsql.getCount(TBL_NAME, sqlWhere);
		}
		catch (Exception ex) 
		{}
		
		return intCount;
	}
	
	/***********************************************************************************
	 **函数: addDataList
	 **描述: 保存通讯录数据
	 ***********************************************************************************/
	public void addDataList(ArrayList<ContactDomain> contactList, String myuserid, String strDate) 
	{
		// One helper serves every lookup, update and insert in the loop, plus the final delete.
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int sortnum = 0;

		// getUserIdenId() and getHeadImg() must be non-null for each item, since toString(),
		// equals() and trim() are called on them.
		for(ContactDomain info : contactList)
		{
			boolean ishava = false;
			String ctheadurl = "";
			String ctdostat = "";
			
			Cursor c = null;
			try
			{
				// Checks whether the owner already has this contact and keeps its stored picture
				// url and download flag, so the decision below can tell whether the picture
				// changed.
				c = clientsql.query(TBL_NAME, 
						  new String[]{"headurl", "downflag"},
				          "myuserid=? and userid=?", 
				          new String[] {myuserid,info.getUserIdenId().toString()}, 
				          null, null," sortnum asc");
				if (c != null)
				{
					while (c.moveToNext()) 
					{
						ishava = true;
						ctheadurl = c.getString(c.getColumnIndex("headurl"));
						ctdostat = c.getString(c.getColumnIndex("downflag"));
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			// sortnum follows list position, so the first contact gets 1, the second 2, and the
			// server's order becomes the display order under "sortnum asc".
			sortnum += 1;
			
			if(ishava == true)
			{
				ContentValues cv = new ContentValues();
				cv.put("name", info.getName());
				cv.put("groupkey", info.getAsc());
				cv.put("sortnum", sortnum);
				cv.put("headurl", info.getHeadImg());
				cv.put("type", info.getType());
				cv.put("sign", "");
				cv.put("relationshop", info.getRelationshop());
				cv.put("createtime",strDate);
				
				// A picture url of "null" or blanks means no picture. downflag is set to "1" so
				// nothing is fetched, and the stored head image is cleared.
				if(info.getHeadImg().equals("null") || info.getHeadImg().trim().equals(""))
				{
					cv.put("headurl", info.getHeadImg());
					cv.put("downflag", "1");
					byte[] HeadData=null;
					cv.put("head", HeadData);
				}
				else
				{
					// The downloaded image is kept only when the url is unchanged and was already
					// fetched. For example, stored ("a.jpg","1") with incoming "a.jpg" stays "1",
					// while incoming "b.jpg" resets it to "0" so the new picture is fetched again.
					if(ctheadurl.equals(info.getHeadImg()) && ctdostat.equals("1"))
					{
						cv.put("downflag", "1");
					}
					else
					{
						cv.put("downflag", "0");
					}
				}
				
				clientsql.update(TBL_NAME, cv, "myuserid=" + sqlValue(myuserid) + " and userid=" + sqlValue(info.getUserIdenId().toString()));
			}
			else
			{
				// New contacts always start with downflag "0" and no head image, because nothing
				// has been downloaded yet.
				ContentValues cv = new ContentValues();
				cv.put("myuserid", myuserid);
				cv.put("userid", info.getUserIdenId().toString());
				cv.put("name", info.getName());
				cv.put("groupkey", info.getAsc());
				cv.put("sortnum", sortnum);
				cv.put("headurl", info.getHeadImg());
				cv.put("downflag", "0");
				cv.put("type", info.getType());
				cv.put("sign", "");
				cv.put("relationshop", info.getRelationshop());
				cv.put("createtime",strDate);

				clientsql.insert(TBL_NAME, cv);
			}
		}
		
		// Prunes this owner's contacts that were not in the batch, since they still carry an older
		// stamp. Rows with relationshop 4 or 5 belong to addClassParentList and survive. strDate
		// must differ from the previous sync's stamp, or stale rows are kept.
		clientsql.delInfo(TBL_NAME, "createtime != ? and myuserid=? and relationshop!=? and relationshop !=?", new String[]{strDate,myuserid,"4","5"});
	}
	
	/***********************************************************************************
	 **函数: addClassParentList
	 **描述: 保存班级成员数据
	 ***********************************************************************************/
	public void addClassParentList(ArrayList<ContactDomain> contactList, String myuserid, String strDate) 
	{
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(context.getApplicationContext());
		int sortnum = 0;

		for(ContactDomain info : contactList)
		{
			boolean ishava = false;
			String ctheadurl = "";
			String ctdostat = "";
			Cursor c = null;
			try
			{
				// classcode is part of the key here, so a member of two classes has a separate row
				// per class, each matched and updated on its own.
				c = clientsql.query(TBL_NAME, 
						  new String[]{"headurl", "downflag"},
				          "myuserid=? and userid=? and classcode=?", 
				          new String[] {myuserid,info.getUserIdenId().toString(), info.getClasscode()}, 
				          null, null," sortnum asc");
				if (c != null)
				{
					while (c.moveToNext()) 
					{
						ishava = true;
						ctheadurl = c.getString(c.getColumnIndex("headurl"));
						ctdostat = c.getString(c.getColumnIndex("downflag"));
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (c != null)
				{
					c.close();
				}
			}
			// Numbering restarts at 1 for each call, as in addDataList, so class rows and
			// address-book rows can hold the same sortnum values.
			sortnum += 1;
			
			if(ishava == true)
			{
				ContentValues cv = new ContentValues();
				cv.put("name", info.getName());
				cv.put("groupkey", info.getAsc());
				cv.put("sortnum", sortnum);
				cv.put("headurl", info.getHeadImg());
				cv.put("type", info.getType());
				cv.put("sign", "");
				cv.put("classcode", info.getClasscode());
				cv.put("relationshop", info.getRelationshop());
				cv.put("createtime",strDate);
				
				// Same picture rule as addDataList: an empty or "null" url clears the head image
				// and marks it as needing no download.
				if(info.getHeadImg().equals("null") || info.getHeadImg().trim().equals(""))
				{
					cv.put("headurl", info.getHeadImg());
					cv.put("downflag", "1");
					byte[] HeadData=null;
					cv.put("head", HeadData);
				}
				else
				{
					if(ctheadurl.equals(info.getHeadImg()) && ctdostat.equals("1"))
					{
						cv.put("downflag", "1");
					}
					else
					{
						cv.put("downflag", "0");
					}
				}
				
				// The update is scoped to this owner, contact and class, so the same person's rows
				// in other classes are not touched.
				clientsql.update(TBL_NAME, cv, "myuserid=" + sqlValue(myuserid) + " and userid=" + sqlValue(info.getUserIdenId().toString())
						                        +" and classcode="+ sqlValue(info.getClasscode()));
			}
			else
			{
				ContentValues cv = new ContentValues();
				cv.put("myuserid", myuserid);
				cv.put("userid", info.getUserIdenId().toString());
				cv.put("name", info.getName());
				cv.put("groupkey", info.getAsc());
				cv.put("sortnum", sortnum);
				cv.put("classcode", info.getClasscode());
				cv.put("headurl", info.getHeadImg());
				cv.put("downflag", "0");
				cv.put("type", info.getType());
				cv.put("sign", "");
				cv.put("relationshop", info.getRelationshop());
				cv.put("createtime",strDate);

				clientsql.insert(TBL_NAME, cv);
			}
		}
		
		// Drops every relationshop 4 or 5 row of this owner with an older stamp, whatever its
		// classcode. All classes must therefore arrive in one call with one strDate, or the
		// classes left out are erased.
		clientsql.delInfo(TBL_NAME, "createtime != ? and myuserid=? and (relationshop=? or relationshop =?)", 
				          new String[]{strDate,myuserid,"4","5"});
	}

	
	/**
	 * Returns the owner's rows and the shared fixed entries for one relationship value, in sortnum
	 * order. When nothing matches or the query fails, the result is null rather than an empty
	 * list, so callers must check for null.
	 */
	public ArrayList<Contact> getContact(String myuserid, String relationshop)
    {
		ArrayList<Contact>  arrContacts = null;
        Cursor cs = null;
        
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(this.context.getApplicationContext());
        try 
        {
        	cs = clientsql.query(TBL_NAME, 
							     new String[]{ "myuserid", "userid", "name", "groupkey", "sortnum", "head", 
							            "headurl", "downflag", "type", "sign", "classcode", "relationshop"},
							     "(myuserid='0' or myuserid=? ) and (relationshop='-1' or relationshop=?)",
							     new String[]{myuserid, relationshop}, null, null, " sortnum asc");
			if (cs != null) 
			{
			    // The list is created only when there are rows. A non-empty cursor therefore
			    // always has a list to add to.
			    Integer curCount = cs.getCount();
			    if (curCount > 0) 
			    {
				   arrContacts = new ArrayList<Contact>();
			    }
			    
				while (cs.moveToNext() == true) 
				{
					Contact contactInfo = new Contact();

					contactInfo.setGroupKey(cs.getString(cs.getColumnIndex("groupkey")));
					contactInfo.setHeadUrl(cs.getString(cs.getColumnIndex("headurl")));
					contactInfo.setDownFlag(cs.getString(cs.getColumnIndex("downflag")));
					contactInfo.setMyUserID(cs.getString(cs.getColumnIndex("myuserid")));
					contactInfo.setName(cs.getString(cs.getColumnIndex("name")));
					contactInfo.setSortNum(cs.getInt(cs.getColumnIndex("sortnum")));
					contactInfo.setUserID(cs.getString(cs.getColumnIndex("userid")));
					contactInfo.setClasscode(cs.getString(cs.getColumnIndex("classcode")));
					contactInfo.setType(cs.getString(cs.getColumnIndex("type")));
					contactInfo.setRelationshop(cs.getString(cs.getColumnIndex("relationshop")));

					arrContacts.add(contactInfo);
				}
			}
		} 
        catch (Exception ex) 
        {
			ex.printStackTrace();
		}
		finally
		{
			if (cs != null)
			{
				cs.close();
			}
			clientsql.close();
		}
        
        return arrContacts;
    }	
	
	/**
	 * Unlike getContact, relationshop must match exactly and classcode is also required, so the
	 * '-1' fixed entries appear only if "-1" is passed. An empty result is null.
	 */
	public ArrayList<Contact> getClassParentContact(String myuserid, String relationshop, String classcode)
    {
		ArrayList<Contact>  arrContacts = null;
        Cursor cs = null;
        
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(this.context.getApplicationContext());
        try 
        {
        	cs = clientsql.query(TBL_NAME, 
							     new String[]{ "myuserid", "userid", "name", "groupkey", "sortnum", "head", 
							            "headurl", "downflag", "type", "sign", "classcode", "relationshop"},
							     "(myuserid='0' or myuserid=? ) and relationshop=? and classcode=?",
							     new String[]{myuserid, relationshop, classcode}, null, null, " sortnum asc");
			if (cs != null) 
			{
			    Integer curCount = cs.getCount();
			    if (curCount > 0) 
			    {
				   arrContacts = new ArrayList<Contact>();
			    }
			    
				while (cs.moveToNext() == true) 
				{
					Contact contactInfo = new Contact();

					contactInfo.setGroupKey(cs.getString(cs.getColumnIndex("groupkey")));
					contactInfo.setHeadUrl(cs.getString(cs.getColumnIndex("headurl")));
					contactInfo.setDownFlag(cs.getString(cs.getColumnIndex("downflag")));
					contactInfo.setMyUserID(cs.getString(cs.getColumnIndex("myuserid")));
					contactInfo.setName(cs.getString(cs.getColumnIndex("name")));
					contactInfo.setSortNum(cs.getInt(cs.getColumnIndex("sortnum")));
					contactInfo.setUserID(cs.getString(cs.getColumnIndex("userid")));
					contactInfo.setClasscode(cs.getString(cs.getColumnIndex("classcode")));
					contactInfo.setType(cs.getString(cs.getColumnIndex("type")));
					contactInfo.setRelationshop(cs.getString(cs.getColumnIndex("relationshop")));

					arrContacts.add(contactInfo);
				}
			}
		} 
        catch (Exception ex) 
        {
			ex.printStackTrace();
		}
		finally
		{
			if (cs != null)
			{
				cs.close();
			}
			clientsql.close();
		}
        
        return arrContacts;
    }	

	/**
	 * Matches name as a substring with LIKE and skips the fixed entries and relationshop 4. In
	 * SQLite, % or _ typed into name act as wildcards, ASCII letters match regardless of case, and
	 * a null name searches for the text "null". No hits give null.
	 */
	public ArrayList<Contact> getSearchContact(String myuserid, String name)
    {
		ArrayList<Contact>  arrContacts = null;
        Cursor cs = null;
        
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(this.context.getApplicationContext());
        try 
        {
        	cs = clientsql.query(TBL_NAME, 
							     new String[]{ "myuserid", "userid", "name", "groupkey", "sortnum", "head", 
							            "headurl", "downflag", "type", "sign", "classcode", "relationshop"},
							     "(myuserid='0' or myuserid=? ) and relationshop !='-1' and relationshop !=? and name like ?",
							     new String[]{myuserid, "4", "%" + name + "%"}, null, null, " sortnum asc");
			if (cs != null) 
			{
			    Integer curCount = cs.getCount();
			    if (curCount > 0) 
			    {
				   arrContacts = new ArrayList<Contact>();
			    }
			    
				while (cs.moveToNext() == true) 
				{
					Contact contactInfo = new Contact();

					contactInfo.setGroupKey(cs.getString(cs.getColumnIndex("groupkey")));
					contactInfo.setHeadUrl(cs.getString(cs.getColumnIndex("headurl")));
					contactInfo.setDownFlag(cs.getString(cs.getColumnIndex("downflag")));
					contactInfo.setMyUserID(cs.getString(cs.getColumnIndex("myuserid")));
					contactInfo.setName(cs.getString(cs.getColumnIndex("name")));
					contactInfo.setSortNum(cs.getInt(cs.getColumnIndex("sortnum")));
					contactInfo.setUserID(cs.getString(cs.getColumnIndex("userid")));
					contactInfo.setClasscode(cs.getString(cs.getColumnIndex("classcode")));
					contactInfo.setType(cs.getString(cs.getColumnIndex("type")));
					contactInfo.setRelationshop(cs.getString(cs.getColumnIndex("relationshop")));

					arrContacts.add(contactInfo);
				}
			}
		} 
        catch (Exception ex) 
        {
			ex.printStackTrace();
		}
		finally
		{
			if (cs != null)
			{
				cs.close();
			}
			clientsql.close();
		}
        
        return arrContacts;
    }	
	
	/**
	 * Builds the full list for display. It never returns null: element 0 is always a header
	 * placeholder (groupkey "↑", userid "0", sortnum 0), followed by the stored rows.
	 */
	public ArrayList<Contact> getAllContact(String myuserid) 
	{
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(context.getApplicationContext());
		// Used as a set of userids already added; the key and value are the same id.
		HashMap<String, String> mapUserid=new HashMap<String, String>();

		final ArrayList<Contact>  arrlist = new ArrayList<Contact>();
		Contact info = new Contact();
		info.setGroupKey("↑");
		info.setName("");
		info.setUserID("0");
		info.setType("system");
		info.setSortNum(0);
		arrlist.add(info);
		
		Cursor c = null;
		try 
		{
			c = clientsql.query(TBL_NAME, new String[] { "myuserid", "userid",
			"name", "groupkey", "sortnum", "head", "headurl", "downflag",
			"type", "sign" }, "(myuserid='0' or myuserid=? ) and relationshop !='-1'",
			new String[] { myuserid  }, null, null, " sortnum asc");
			if (c != null) 
			{
				while (c.moveToNext()) 
				{
					// A person can have several rows, for example one per class, so only the first
					// row of each userid in sortnum order is kept. The others are skipped and the
					// list has one entry per person.
					if(!mapUserid.containsKey(c.getString(c.getColumnIndex("userid"))))
					{
						mapUserid.put(c.getString(c.getColumnIndex("userid")),c.getString(c.getColumnIndex("userid")));
						Contact info1 = new Contact();
						info1.setGroupKey(c.getString(c.getColumnIndex("groupkey")));
						info1.setHeadUrl(c.getString(c.getColumnIndex("headurl")));
						info1.setDownFlag(c.getString(c.getColumnIndex("downflag")));
						info1.setMyUserID(c.getString(c.getColumnIndex("myuserid")));
						info1.setName(c.getString(c.getColumnIndex("name")));
						info1.setSortNum(c.getInt(c.getColumnIndex("sortnum")));
						info1.setUserID(c.getString(c.getColumnIndex("userid")));
						info1.setType(c.getString(c.getColumnIndex("type")));
						arrlist.add(info1);
					}
				}
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		} 
		finally 
		{
			if (c != null)
				c.close();
			clientsql.close();
		}

		return arrlist;
	}

	/**
	 * Returns the stamp of this owner's newest stored batch, or "" when the owner has no rows or
	 * the query fails. The descending order picks the latest sync only if the strDate values sort
	 * in time order.
	 */
	public String getTop1ContactCreateTime(String myuserid) 
	{
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(this.context.getApplicationContext());
		String result = "";
		Cursor c1 = null;
		
		try 
		{
			String rawsql = "select createtime from " + this.TBL_NAME + 
							" where  myuserid=? order by createtime desc limit ?";
			// Both the owner id and the limit of 1 are passed as bound arguments instead of being
			// joined into the SQL.
			c1 = clientsql.RawQuery(rawsql,new String[] { myuserid, "1" });
			
			if (c1 != null) 
			{
				Integer curCount = c1.getCount();
				if (curCount > 0) 
				{
					while (c1.moveToNext() == true) 
					{
						result = c1.getString(c1.getColumnIndex("createtime"));
					}
				}
			}
		} 
		catch (Exception ex) 
		{
		} 
		finally 
		{
			if (c1 != null)
				c1.close();
			clientsql.close();
		}

		return result;
	}
	
	/**
	 * Takes userid first and myuserid second, the reverse of GetContact. Only the owner's own rows
	 * match, never the shared "0" rows. If several class rows exist, the last in sortnum order is
	 * returned; with none, null.
	 */
	public Contact getUserContact(String userid, String myuserid) 
	{
		Contact result = null;
		ClientSQLiteOpenHelper clientsql = new ClientSQLiteOpenHelper(context.getApplicationContext());
		Cursor c = null;
		try 
		{
			c = clientsql.query(TBL_NAME, new String[] { "myuserid", "userid",
			"name", "groupkey", "sortnum", "head", "headurl", "downflag",
			"type", "sign" }, "myuserid=? and userid =?",
			new String[] { myuserid, userid  }, null, null, " sortnum asc");
			if (c != null) 
			{
				while (c.moveToNext()) 
				{
						result = new Contact();
						result.setGroupKey(c.getString(c.getColumnIndex("groupkey")));
						result.setHeadUrl(c.getString(c.getColumnIndex("headurl")));
						result.setDownFlag(c.getString(c.getColumnIndex("downflag")));
						result.setMyUserID(c.getString(c.getColumnIndex("myuserid")));
						result.setName(c.getString(c.getColumnIndex("name")));
						result.setSortNum(c.getInt(c.getColumnIndex("sortnum")));
						result.setUserID(c.getString(c.getColumnIndex("userid")));
						result.setType(c.getString(c.getColumnIndex("type")));
				}
			}
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		} 
		finally 
		{
			if (c != null)
				c.close();
			clientsql.close();
		}

		return result;
	}
	

}
