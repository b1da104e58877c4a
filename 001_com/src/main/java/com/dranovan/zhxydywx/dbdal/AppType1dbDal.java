/*
 * Keeps a per-user cached list of app entries in ZHXY_APPTYPE1, including icon bytes. addAppData
 * syncs the table to a fresh list: it upserts each entry with one createtime stamp, then deletes
 * this user's rows with any other stamp. updateIcon stores icon bytes and marks icontype "1".
 * GetAllAppData reads the list back in orderid order. Rows keyed to myuserid "0" can be counted
 * with getCountByUserID0 and moved to the current user with updateUserID.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.AppType1Domain;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 数据表dbdal
 */
public class AppType1dbDal {

	private Context context;
	private String myuserid = "0";
	private String TBL_NAME = "ZHXY_APPTYPE1";

	/**
	 * If reading identityId throws, myuserid stays "0", so reads and writes then use rows keyed to
	 * "0".
	 */
	public AppType1dbDal(Context context) {
		this.context = context;
		DcAndroidContext dcAndroidContext = (DcAndroidContext) context
				.getApplicationContext();
		try {
			myuserid = dcAndroidContext.getParam("identityId").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新icon数据
	 * 
	 * @param id
	 * @param icon
	 */
	public void updateIcon(String id, byte[] icon) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues cv = new ContentValues();
		// Setting icontype to "1" marks the stored bytes as the fetched icon. addAppData keeps
		// that mark only while imgPath is unchanged.
		cv.put("icondata", icon);
		cv.put("icontype", "1");
		helper.update(TBL_NAME, cv, "id=" + DatabaseUtils.sqlEscapeString(id)
				+ " and myuserid = " + DatabaseUtils.sqlEscapeString(myuserid));
		helper.close();
	}

	/**
	 * 添加应用数据
	 * 
	 * @param apptype1domainlist
	 */
	public void addAppData(ArrayList<AppType1Domain> apptype1domainlist,String stradddate,byte[] imgdata) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Iterator<AppType1Domain> iterator = apptype1domainlist.iterator();
		while (iterator.hasNext()) {
			AppType1Domain apptype1domian = iterator.next();
			Cursor cursor = null;
			boolean ishava = false;
			String iconUrl = "";
			String icontype = "";
			try {
				cursor = helper.query(TBL_NAME, new String[] { "id","imgPath","icontype" },
						"id=? and myuserid=?",
						new String[] { apptype1domian.getId(), myuserid }, null,
						null, " id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ishava = true;
						iconUrl = cursor.getString(cursor.getColumnIndex("imgPath"));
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
				ContentValues cv = new ContentValues();
				cv.put("name", apptype1domian.getName());
				cv.put("orderid", apptype1domian.getSort());
				cv.put("imgPath", apptype1domian.getImgPath());
				cv.put("note", apptype1domian.getNote());
				cv.put("createtime", stradddate);
				// The icon flag survives only if the image path is the same and the icon was
				// already fetched. E.g. stored a.png with icontype "1" and new a.png keeps "1";
				// new b.png resets it to "0". icondata itself is not rewritten on update.
				if(iconUrl.equals(apptype1domian.getImgPath())&&icontype.equals("1")){
					cv.put("icontype", "1");
				}else{
					cv.put("icontype", "0");
				}
				helper.update(TBL_NAME, cv, "id="+ DatabaseUtils.sqlEscapeString(apptype1domian.getId()) + " and myuserid = " + DatabaseUtils.sqlEscapeString(myuserid));
			} else {
				ContentValues cv = new ContentValues();
				cv.put("id", apptype1domian.getId());
				cv.put("name", apptype1domian.getName());
				cv.put("orderid", apptype1domian.getSort());
				cv.put("icontype", apptype1domian.getIcontype());
				cv.put("myuserid", myuserid);
				// New rows take the entry's own icon bytes, or the shared fallback imgdata when
				// the entry has none.
				if(apptype1domian.getIcondata()==null){
					cv.put("icondata", imgdata);
				}else{
					cv.put("icondata", apptype1domian.getIcondata());
				}
				cv.put("imgPath", apptype1domian.getImgPath());
				cv.put("note", apptype1domian.getNote());
				cv.put("createtime", stradddate);
				helper.insert(TBL_NAME, cv);
			}
		}
		// 删除不在更新之列的数据
		helper.delInfo(TBL_NAME, "createtime != ? and myuserid=?",new String[] {stradddate, myuserid });
	}

	/**
	 * 查询所有的应用
	 */
	public ArrayList<AppType1Domain> GetAllAppData() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());
		Cursor cursor = null;
		// Stays null when the user has no rows or the query fails, so callers get null rather than
		// an empty list.
		ArrayList<AppType1Domain> apptype1domainlist = null;
		try {
			cursor =helper.query(TBL_NAME, new String[] { "id", "name", "icondata","imgPath","note","orderid","icontype" },
					"myuserid=?", new String[] { myuserid }, null, null,
					" orderid asc");
            Integer curCount = cursor.getCount();
            if(curCount > 0){
            	apptype1domainlist = new ArrayList<AppType1Domain>();
            }
			while (cursor.moveToNext()) {
				AppType1Domain apptype1domian = new AppType1Domain();
				apptype1domian.setId(cursor.getString(cursor.getColumnIndex("id")));
				apptype1domian.setName(cursor.getString(cursor.getColumnIndex("name")));
				apptype1domian.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
				apptype1domian.setSort(cursor.getInt(cursor.getColumnIndex("orderid")));
				apptype1domian.setIcontype(cursor.getString(cursor.getColumnIndex("icontype")));
				byte[] icondate = cursor.getBlob(cursor.getColumnIndex("icondata"));
				apptype1domian.setIcondata(icondate);
				apptype1domainlist.add(apptype1domian);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return apptype1domainlist;
	}

	/**
	 * Reassigns rows saved under the default id "0" to this instance's myuserid. If myuserid
	 * itself is still "0", nothing changes.
	 */
	public void updateUserID() {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		ContentValues cv = new ContentValues();
		cv.put("myuserid", myuserid);
		helper.update(TBL_NAME, cv, " myuserid='0'");
		helper.close();
	}
	/**
	 * Counts rows still keyed to the default id "0", through the helper's getCount.
	 */
	public int getCountByUserID0(){
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
		return helper.getCount(TBL_NAME," myuserid='0'");
	}

	/**
	 * 根据我的userid获取最新的应用table最后创建时间
	 * 
	 * @param myuserid
	 * @return
	 */
	public String getTop1AppTypeCreateTime(String myuserid) {
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());
		String createtime = "";
		Cursor cursor = null;
		// The parameter shadows the myuserid field, so the stamp of any user can be read. Ordering
		// by id descending with the limit bound to "1" yields one row. The result is "" when there
		// is none or the query throws.
		String sql = "select createtime from " + TBL_NAME
				+ " where  myuserid=? order by id desc limit ?";
		try {
			cursor = helper.RawQuery(sql, new String[] {myuserid,"1"});
			Integer curCount = cursor.getCount();
			if (curCount > 0) {
				while (cursor.moveToNext()) {
					createtime = cursor.getString(cursor.getColumnIndex("createtime"));
				}
			}
		} catch (Exception e) {
			return createtime;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
		return createtime;
	}
}
