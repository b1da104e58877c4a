/*
 * Keeps a per-user local SQLite copy of second-level app entries in table ZHXY_APPTYPE2.
 * addAppData syncs a server list into it, small update methods change a few columns of one row,
 * and several queries rebuild AppType2Domain objects from rows. Every row is scoped by myuserid,
 * which is read once from the application context when the object is built, so one instance works
 * only on one user's rows. Most methods open a new ClientSQLiteOpenHelper per call and close it
 * afterwards. Local choices (custom icon bytes, home-page flag, click count, createtime) survive a
 * later sync, because the sync's update path does not write those columns.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.AppType2Domain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

// 应用数据保存到手机数据库
public class AppType2dbDal {
	/**
	 * Used to reach the application context for the user id and to construct a database helper in
	 * each method.
	 */
	private Context context;
	/**
	 * Owner key used in every filter and insert; stays "0" when the identityId lookup fails, and
	 * updateUserID later moves rows saved under "0" to the real id.
	 */
	private String myuserid = "0";
	/**
	 * The single table that every query and write in this class targets.
	 */
	private String TBL_NAME = "ZHXY_APPTYPE2";

	/**
	 * The cast to DcAndroidContext sits outside the try, so a ClassCastException from it is not
	 * caught. Only exceptions thrown while reading identityId are printed, and they leave myuserid
	 * at "0".
	 */
	public AppType2dbDal(Context context) {
		this.context = context;
		DcAndroidContext dcAppContext = (DcAndroidContext) this.context
				.getApplicationContext();
		try {
			// The parameter is turned into text because myuserid is compared as text in query
			// arguments and appended as it stands in update clauses.
			this.myuserid = dcAppContext.getParam("identityId").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 只更改图标之用 ,自定义图标才会使用
	public void updateIcon(String id, byte[] data) {
		// Stores a user-chosen icon blob and marks the row as icontype "1". addAppData keeps that
		// "1" on later syncs only while the server's imgPath stays the same. The id is quoted
		// through DatabaseUtils.sqlEscapeString. When the id has no row for this user nothing
		// changes, and nothing is inserted.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context);// 实例化你自定义的ClientSQLiteOpenHelper类
		ContentValues values = new ContentValues();
		values.put("icondata", data);
		values.put("icontype", "1");// 图标类型，0：远程图片；1：自定义图片(本地图片)
		sqlHelper.update(this.TBL_NAME, values, "id="
				+ DatabaseUtils.sqlEscapeString(id) + " and myuserid = "
				+ this.myuserid);
		sqlHelper.close();// 更新后关闭，不然其他地方要用到时数据库被锁住了。
	}

	// 只更改首页显示标志之用
	public void updateShortcutFlag(String id, String shortcutFlag) {
		// Besides the flag, createtime is reset to now. getAppType2ShortcutFlagDataOrderyCTime
		// sorts by that column, so changing the flag moves the entry within the home-page order.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context);// 实例化你自定义的ClientSQLiteOpenHelper类
		ContentValues values = new ContentValues();
		// Every field is zero-padded and ordered from year down to second. Comparing two such
		// strings character by character therefore gives the same order as comparing the times,
		// which is why a text column can be sorted on.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setLenient(false);
		String stradddate = format.format(Calendar.getInstance().getTime()); // 添加时间
		values.put("createtime", stradddate);
		values.put("shortcutFlag", shortcutFlag);
		sqlHelper.update(this.TBL_NAME, values, "id="
				+ DatabaseUtils.sqlEscapeString(id) + " and myuserid = "
				+ this.myuserid);
		sqlHelper.close();// 更新后关闭
	}

	// 只更改点点击率之用
	public void updateClick(String id) {
		// Reads the click counter, adds one and writes it back. Every exception is swallowed, so a
		// failure leaves the count unchanged without notice.
		try {
			ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(
					context);// 实例化你自定义的ClientSQLiteOpenHelper类
			Cursor cursor = null;
			// Stays 0 when no row matches. The later update then matches nothing, so no row is
			// created.
			int curclick = 0;
			try {
				cursor = sqlHelper.query(this.TBL_NAME, new String[] { "id",
						"click" }, "id=? and myuserid=?", new String[] { id,
						this.myuserid }, null, null, " id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String click = cursor.getString(cursor
								.getColumnIndex("click"));
						// If several rows match, the last one read decides. A non-numeric or null
						// click makes parseInt throw; the catch below absorbs it and leaves
						// curclick at its previous value, so the write becomes that value plus 1.
						curclick = Integer.parseInt(click);
					}
				}
			} catch (Exception errNewIpad) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// 点击一下点击率加1
			curclick++;
			ContentValues values = new ContentValues();
			// Example: a stored click of "7" is parsed to 7, incremented and written back as 8.
			values.put("click", curclick); // 点击率
			sqlHelper.update(this.TBL_NAME, values, "id="
					+ DatabaseUtils.sqlEscapeString(id) + " and myuserid = "
					+ this.myuserid);
			sqlHelper.close();// 更新后关闭
		} catch (Exception err) {
		}
	}

	// 保存
	public void addAppData(ArrayList<AppType2Domain> apptype2domainlist,
			String stradddate, byte[] imgdata) {
		// Syncs the full server list into the table. Each entry is matched by code within this
		// user and is updated when found or inserted otherwise; then every row of this user whose
		// addtime differs from stradddate is deleted. stradddate must therefore differ from the
		// previous sync's stamp, and the list must hold every entry to keep; an empty list removes
		// all of the user's rows. Example: rows A and B carry stamp T1 and the list holds A and C
		// with stamp T2. A is updated to T2, C is inserted with T2, and B, still at T1, is
		// deleted.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());// 实例化你自定义的ClientSQLiteOpenHelper类

		for (AppType2Domain apptype2domian : apptype2domainlist) {
			Cursor cursor = null;
			// Set when any row with this code exists. imgPath and icontype then hold the last such
			// row's values, and both stay "" when no row matched.
			boolean ishava = false;
			String imgPath = "", icontype = "";
			try {
				// 对这个应用分类，查询是不是已经存在
				cursor = sqlHelper.query(this.TBL_NAME, new String[] { "id",
						"imgPath", "icontype" }, "code=? and myuserid=?",
						new String[] { apptype2domian.getCode(), myuserid },
						null, null, " id asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ishava = true;
						imgPath = cursor.getString(cursor
								.getColumnIndex("imgPath"));
						icontype = cursor.getString(cursor
								.getColumnIndex("icontype"));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (ishava) { // 如果数据里已经存在这个应用,更新数据
				// The update path leaves icondata, click, shortcutFlag and createtime untouched,
				// so a custom icon, the click count and the user's home-page choice survive the
				// sync. The id itself is overwritten, because rows are matched by code rather than
				// id.
				ContentValues values = new ContentValues();
				values.put("id", apptype2domian.getId());
				values.put("type", apptype2domian.getType());
				values.put("className", apptype2domian.getClassName());
				values.put("packageName", apptype2domian.getPackageName());
				values.put("params", apptype2domian.getParams());
				values.put("url", apptype2domian.getUrl());
				values.put("code", apptype2domian.getCode());
				values.put("platformId", apptype2domian.getPlatformId());
				values.put("appType1Id", apptype2domian.getAppType1Id());
				values.put("name", apptype2domian.getName());
				values.put("orderid", apptype2domian.getSort());
				values.put("imgPath", apptype2domian.getImgPath());
				values.put("note", apptype2domian.getNote());
				values.put("addtime", stradddate); // 添加时间
				values.put("servershortcutFlag",
						apptype2domian.getServershortcutFlag()); // 显示标志
				// icontype stays "1" only when the stored row already had "1" and the server's
				// imgPath equals the stored one. Example: a stored "1" with path p keeps "1" for
				// incoming path p but becomes "0" for incoming q. A stored "0" always stays "0".
				if (!imgPath.equals(apptype2domian.getImgPath())
						|| !icontype.equals("1")) { // 如果图片路径不一样
					values.put("icontype", "0");// 图标类型，0：远程图片；1：自定义图片(本地图片)
				} else { // 如果图片路径一样
					values.put("icontype", "1");// 图标类型，0：远程图片；1：自定义图片(本地图片)
				}
				values.put("recommend", apptype2domian.getRecommend());// 是否推荐（0：否；1：推荐）
				// Matches by code, the same key used for the lookup above, with the code quoted by
				// sqlEscapeString.
				sqlHelper.update(this.TBL_NAME, values, "code="
						+ DatabaseUtils.sqlEscapeString(apptype2domian.getCode())
						+ " and myuserid = " + this.myuserid);

			} else { // 如果数据里没有这个应用,添加数据
				// 新增加
				ContentValues values = new ContentValues();
				// A new row gets click 0 and a createtime equal to the sync stamp. shortcutFlag is
				// not written here, so while it stays null the queries fall back to
				// servershortcutFlag for home-page placement.
				values.put("id", apptype2domian.getId());
				values.put("myuserid", this.myuserid);
				values.put("type", apptype2domian.getType());
				values.put("className", apptype2domian.getClassName());
				values.put("packageName", apptype2domian.getPackageName());
				values.put("params", apptype2domian.getParams());
				values.put("url", apptype2domian.getUrl());
				values.put("code", apptype2domian.getCode());
				values.put("platformId", apptype2domian.getPlatformId());
				values.put("servershortcutFlag",
						apptype2domian.getServershortcutFlag());
				values.put("appType1Id", apptype2domian.getAppType1Id());
				if (apptype2domian.getIcondata() == null) { // 如果服务器端传的图片数据是空，就把UI层传来的默认图片数据放到数据里
					values.put("icondata", imgdata);
				} else { // 如果服务器端传的图片数据不为空，放在数据库
					values.put("icondata", apptype2domian.getIcondata());
				}
				values.put("name", apptype2domian.getName());
				values.put("orderid", apptype2domian.getSort());
				// Unlike the update path, icontype here comes straight from the entry, with no
				// comparison against stored values.
				values.put("icontype", apptype2domian.getIcontype());
				values.put("imgPath", apptype2domian.getImgPath());
				values.put("note", apptype2domian.getNote());
				values.put("createtime", stradddate); // 创建时间
				values.put("addtime", stradddate); // 添加时间
				values.put("click", 0); // 点击率
				values.put("recommend", apptype2domian.getRecommend());// 是否推荐（0：否；1：推荐）
				sqlHelper.insert(this.TBL_NAME, values);// 将数据写入数据库
			}
		}

		// 删除数据库里多余的数据,不在传过来的数据集合里的数据，都给删掉了。
		sqlHelper.delInfo(this.TBL_NAME, "addtime != ? and myuserid=?",
				new String[] { stradddate, myuserid });

	}

	// 查询显示在首页上的N个图标
	public ArrayList<AppType2Domain> GetAppType2DataByShortcutFlag(
			String shortcutFlag) {

		// Returns rows whose stored shortcutFlag equals the argument, most-clicked first.
		// servershortcutFlag is neither read nor used as a fallback here, so a row with a null
		// shortcutFlag never matches. The result is null rather than an empty list when no row
		// matches or the query fails, so callers must check for null.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());

		ArrayList<AppType2Domain> apptype2domainlist = null;
		byte[] imgdata = null;
		Cursor cursor = null;
		try {
			cursor = sqlHelper.query(
					this.TBL_NAME,
					new String[] { "id", "name", "icondata", "imgPath", "note",
							"orderid", "icontype", "type", "className",
							"packageName", "params", "url", "code",
							"platformId", "shortcutFlag", "appType1Id",
							"recommend" },
					"shortcutFlag=? and myuserid=?",
					new String[] { shortcutFlag, myuserid }, null, null,
					" click desc");
			// The list is created only when the cursor holds rows, which is why an empty result
			// comes back as null.
			Integer curCount = cursor.getCount();
			if (curCount.intValue() > 0) {
				apptype2domainlist = new ArrayList<AppType2Domain>();
			}
			while (cursor.moveToNext()) {
				AppType2Domain apptype2domian = new AppType2Domain();
				apptype2domian.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				apptype2domian.setClassName(cursor.getString(cursor
						.getColumnIndex("className")));
				apptype2domian.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				apptype2domian.setParams(cursor.getString(cursor
						.getColumnIndex("params")));
				apptype2domian.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				apptype2domian.setCode(cursor.getString(cursor
						.getColumnIndex("code")));
				apptype2domian.setPlatformId(cursor.getString(cursor
						.getColumnIndex("platformId")));
				apptype2domian.setShortcutFlag(cursor.getString(cursor
						.getColumnIndex("shortcutFlag")));// 是否显示在首页
				apptype2domian.setAppType1Id(cursor.getString(cursor
						.getColumnIndex("appType1Id")));
				apptype2domian.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				apptype2domian.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				apptype2domian.setImgPath(cursor.getString(cursor
						.getColumnIndex("imgPath")));
				apptype2domian.setNote(cursor.getString(cursor
						.getColumnIndex("note")));
				apptype2domian.setSort(cursor.getInt(cursor
						.getColumnIndex("orderid")));
				apptype2domian.setIcontype(cursor.getString(cursor
						.getColumnIndex("icontype")));
				// The bytes come from the server data, from the caller's default image in
				// addAppData, or from updateIcon.
				imgdata = cursor.getBlob(cursor.getColumnIndex("icondata"));
				apptype2domian.setIcondata(imgdata);
				apptype2domian.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));// 是否推荐（0：否；1：推荐）

				apptype2domainlist.add(apptype2domian);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqlHelper.close();// 关闭数据库
		}
		return apptype2domainlist;
	}

	// 查询标志为推荐的应用
	public ArrayList<AppType2Domain> GetAppType2DataByRecommend() {

		// Lists recommended entries (recommend "1") that are not on the home page, most-clicked
		// first. The user's shortcutFlag wins over servershortcutFlag: a row qualifies when
		// shortcutFlag is '0', or when it is null and servershortcutFlag is '0'. Example:
		// shortcutFlag null with servershortcutFlag '1' is excluded, while shortcutFlag '0' with
		// servershortcutFlag '1' is included.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());

		ArrayList<AppType2Domain> apptype2domainlist = null;
		byte[] imgdata = null;
		Cursor cursor = null;
		try {
			cursor = sqlHelper
					.query(this.TBL_NAME,
							new String[] { "id", "name", "icondata",
									"imgPath", "note", "orderid", "icontype",
									"type", "className", "packageName",
									"params", "url", "code", "platformId",
									"shortcutFlag", "appType1Id", "recommend" },
							"myuserid=? and recommend=? and "
									+ "(shortcutFlag ='0'  or  (shortcutFlag is null and servershortcutFlag='0'))",
							// shortcutFlag 表示是否强制放在首页,
							// servershortcutFlag表示是否服务器强制放首页
							new String[] { myuserid, "1" }, null, null,
							" click desc");
			// Null, not an empty list, is returned when nothing qualifies or the query throws.
			Integer curCount = cursor.getCount();
			if (curCount.intValue() > 0) {
				apptype2domainlist = new ArrayList<AppType2Domain>();
			}
			while (cursor.moveToNext()) {
				AppType2Domain apptype2domian = new AppType2Domain();
				apptype2domian.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				apptype2domian.setClassName(cursor.getString(cursor
						.getColumnIndex("className")));
				apptype2domian.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				apptype2domian.setParams(cursor.getString(cursor
						.getColumnIndex("params")));
				apptype2domian.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				apptype2domian.setCode(cursor.getString(cursor
						.getColumnIndex("code")));
				apptype2domian.setPlatformId(cursor.getString(cursor
						.getColumnIndex("platformId")));
				apptype2domian.setShortcutFlag(cursor.getString(cursor
						.getColumnIndex("shortcutFlag")));// 是否显示在首页
				apptype2domian.setAppType1Id(cursor.getString(cursor
						.getColumnIndex("appType1Id")));
				apptype2domian.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				apptype2domian.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				apptype2domian.setImgPath(cursor.getString(cursor
						.getColumnIndex("imgPath")));
				apptype2domian.setNote(cursor.getString(cursor
						.getColumnIndex("note")));
				apptype2domian.setSort(cursor.getInt(cursor
						.getColumnIndex("orderid")));
				apptype2domian.setIcontype(cursor.getString(cursor
						.getColumnIndex("icontype")));
				imgdata = cursor.getBlob(cursor.getColumnIndex("icondata"));
				apptype2domian.setIcondata(imgdata);
				apptype2domian.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));// 是否推荐（0：否；1：推荐）

				apptype2domainlist.add(apptype2domian);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqlHelper.close();// 关闭数据库
		}
		return apptype2domainlist;
	}

	// 查询对应的图标
	public ArrayList<AppType2Domain> GetAppType2Data(String appType1Id) {

		// Lists one category's entries, selected by appType1Id, in orderid order. Unlike the other
		// list queries it also fills servershortcutFlag, so a caller can work out the effective
		// home-page state itself. Returns null when the category has no rows for this user or the
		// query fails.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());

		ArrayList<AppType2Domain> apptype2domainlist = null;
		byte[] imgdata = null;
		Cursor cursor = null;
		try {
			cursor = sqlHelper
					.query(this.TBL_NAME,
							new String[] { "id", "name", "icondata",
									"imgPath", "note", "orderid", "icontype",
									"type", "className", "packageName",
									"params", "url", "code", "platformId",
									"shortcutFlag", "servershortcutFlag",
									"appType1Id", "recommend" },
							"appType1Id=? and myuserid=?", new String[] { appType1Id,
									this.myuserid }, null, null, " orderid asc");
			Integer curCount = cursor.getCount();
			if (curCount.intValue() > 0) {
				apptype2domainlist = new ArrayList<AppType2Domain>();
			}
			while (cursor.moveToNext()) {
				AppType2Domain apptype2domian = new AppType2Domain();
				apptype2domian.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				apptype2domian.setClassName(cursor.getString(cursor
						.getColumnIndex("className")));
				apptype2domian.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				apptype2domian.setParams(cursor.getString(cursor
						.getColumnIndex("params")));
				apptype2domian.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				apptype2domian.setCode(cursor.getString(cursor
						.getColumnIndex("code")));
				apptype2domian.setPlatformId(cursor.getString(cursor
						.getColumnIndex("platformId")));
				apptype2domian.setShortcutFlag(cursor.getString(cursor
						.getColumnIndex("shortcutFlag")));// 是否强制放在首页
				apptype2domian.setServershortcutFlag(cursor.getString(cursor
						.getColumnIndex("servershortcutFlag")));// 是否服务器强制放首页
				apptype2domian.setAppType1Id(cursor.getString(cursor
						.getColumnIndex("appType1Id")));
				apptype2domian.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				apptype2domian.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				apptype2domian.setImgPath(cursor.getString(cursor
						.getColumnIndex("imgPath")));
				apptype2domian.setNote(cursor.getString(cursor
						.getColumnIndex("note")));
				apptype2domian.setSort(cursor.getInt(cursor
						.getColumnIndex("orderid")));
				apptype2domian.setIcontype(cursor.getString(cursor
						.getColumnIndex("icontype")));
				imgdata = cursor.getBlob(cursor.getColumnIndex("icondata"));
				apptype2domian.setIcondata(imgdata);
				apptype2domian.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));// 是否推荐（0：否；1：推荐）
				apptype2domainlist.add(apptype2domian);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqlHelper.close();// 关闭数据库
		}
		return apptype2domainlist;
	}

	// 查询shortcutFlag=1的图标，并且根据创建时间排序
	public ArrayList<AppType2Domain> getAppType2ShortcutFlagDataOrderyCTime() {

		// Lists the entries shown on the home page, using the same precedence as
		// GetAppType2DataByRecommend but with '1': a row qualifies when shortcutFlag is '1', or
		// when shortcutFlag is null and servershortcutFlag is '1'. Rows sort by the createtime
		// text and then by orderid. Because updateShortcutFlag resets createtime, setting the flag
		// again moves an entry relative to the others.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());

		ArrayList<AppType2Domain> apptype2domainlist = null;
		byte[] imgdata = null;
		Cursor cursor = null;
		try {
			cursor = sqlHelper
					.query(this.TBL_NAME,
							new String[] { "id", "name", "icondata",
									"imgPath", "note", "orderid", "icontype",
									"type", "className", "packageName",
									"params", "url", "code", "platformId",
									"shortcutFlag", "servershortcutFlag",
									"appType1Id", "recommend" },
							"myuserid=? and (shortcutFlag='1' or (shortcutFlag is null and servershortcutFlag='1'))",
							new String[] { this.myuserid }, null, null,
							" createtime asc , orderid asc");

			// Null, not an empty list, is returned when no row qualifies.
			Integer curCount = cursor.getCount();
			if (curCount.intValue() > 0) {
				apptype2domainlist = new ArrayList<AppType2Domain>();
			}
			while (cursor.moveToNext()) {
				AppType2Domain apptype2domian = new AppType2Domain();
				apptype2domian.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				apptype2domian.setClassName(cursor.getString(cursor
						.getColumnIndex("className")));
				apptype2domian.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				apptype2domian.setParams(cursor.getString(cursor
						.getColumnIndex("params")));
				apptype2domian.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				apptype2domian.setCode(cursor.getString(cursor
						.getColumnIndex("code")));
				apptype2domian.setPlatformId(cursor.getString(cursor
						.getColumnIndex("platformId")));
				apptype2domian.setShortcutFlag(cursor.getString(cursor
						.getColumnIndex("shortcutFlag")));// 是否显示在首页
				apptype2domian.setAppType1Id(cursor.getString(cursor
						.getColumnIndex("appType1Id")));
				apptype2domian.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				apptype2domian.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				apptype2domian.setImgPath(cursor.getString(cursor
						.getColumnIndex("imgPath")));
				apptype2domian.setNote(cursor.getString(cursor
						.getColumnIndex("note")));
				apptype2domian.setSort(cursor.getInt(cursor
						.getColumnIndex("orderid")));
				apptype2domian.setIcontype(cursor.getString(cursor
						.getColumnIndex("icontype")));
				imgdata = cursor.getBlob(cursor.getColumnIndex("icondata"));
				apptype2domian.setIcondata(imgdata);
				apptype2domian.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));// 是否推荐（0：否；1：推荐）

				apptype2domian
						.setServershortcutFlag(cursor.getString(cursor
								.getColumnIndex("servershortcutFlag")));// 是否服务器强制放首页
				apptype2domainlist.add(apptype2domian);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqlHelper.close();// 关闭数据库
		}
		return apptype2domainlist;
	}

	// 查询本地数据库所有的图标集合
	public ArrayList<AppType2Domain> GetAppType2Data() {

		// Lists every entry of the current user in orderid order. servershortcutFlag is not
		// selected, so it stays unset on the returned objects. Returns null when the user has no
		// rows or the query fails.
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context
				.getApplicationContext());

		ArrayList<AppType2Domain> apptype2domainlist = null;
		byte[] imgdata = null;
		Cursor cursor = null;
		try {
			cursor = sqlHelper.query(
					this.TBL_NAME,
					new String[] { "id", "name", "icondata", "imgPath", "note",
							"orderid", "icontype", "type", "className",
							"packageName", "params", "url", "code",
							"platformId", "shortcutFlag", "appType1Id",
							"recommend" }, "myuserid=?",
					new String[] { this.myuserid }, null, null, " orderid asc");
			Integer curCount = cursor.getCount();
			if (curCount.intValue() > 0) {
				apptype2domainlist = new ArrayList<AppType2Domain>();
			}
			while (cursor.moveToNext()) {
				AppType2Domain apptype2domian = new AppType2Domain();
				apptype2domian.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				apptype2domian.setClassName(cursor.getString(cursor
						.getColumnIndex("className")));
				apptype2domian.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				apptype2domian.setParams(cursor.getString(cursor
						.getColumnIndex("params")));
				apptype2domian.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				apptype2domian.setCode(cursor.getString(cursor
						.getColumnIndex("code")));
				apptype2domian.setPlatformId(cursor.getString(cursor
						.getColumnIndex("platformId")));
				apptype2domian.setShortcutFlag(cursor.getString(cursor
						.getColumnIndex("shortcutFlag")));// 是否显示在首页
				apptype2domian.setAppType1Id(cursor.getString(cursor
						.getColumnIndex("appType1Id")));
				apptype2domian.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				apptype2domian.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				apptype2domian.setImgPath(cursor.getString(cursor
						.getColumnIndex("imgPath")));
				apptype2domian.setNote(cursor.getString(cursor
						.getColumnIndex("note")));
				apptype2domian.setSort(cursor.getInt(cursor
						.getColumnIndex("orderid")));
				apptype2domian.setIcontype(cursor.getString(cursor
						.getColumnIndex("icontype")));
				imgdata = cursor.getBlob(cursor.getColumnIndex("icondata"));
				apptype2domian.setIcondata(imgdata);
				apptype2domian.setRecommend(cursor.getString(cursor
						.getColumnIndex("recommend")));// 是否推荐（0：否；1：推荐）

				apptype2domainlist.add(apptype2domian);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			sqlHelper.close();// 关闭数据库
		}
		return apptype2domainlist;
	}

	/**
	 * 查询对应的图标
	 * 
	 * @param id
	 */
	public AppType2Domain GetAppType2DataByID(String id) {

		// Looks up an entry by id within the current user. Each matching row replaces the previous
		// object, so with several matches the one read last, the highest orderid, is returned.
		// Returns null when nothing matches or any exception occurs, since the catch clears the
		// result.
		ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
				context.getApplicationContext());

		AppType2Domain apptype2domian = null;
		byte[] imgdata = null;
		Cursor cursor = null;
		try {
			cursor = helper
					.query(this.TBL_NAME,
							new String[] { "id", "name", "icondata",
									"imgPath", "note", "orderid", "icontype",
									"type", "className", "packageName",
									"params", "url", "code", "platformId",
									"shortcutFlag", "appType1Id", "recommend" },
							"id=? and myuserid=?", new String[] { id,
									this.myuserid }, null, null, " orderid asc");
			Integer curCount = cursor.getCount();
			if (curCount.intValue() > 0) {
				while (cursor.moveToNext()) {
					apptype2domian = new AppType2Domain();
					apptype2domian.setType(cursor.getString(cursor
							.getColumnIndex("type")));
					apptype2domian.setClassName(cursor.getString(cursor
							.getColumnIndex("className")));
					apptype2domian.setPackageName(cursor.getString(cursor
							.getColumnIndex("packageName")));
					apptype2domian.setParams(cursor.getString(cursor
							.getColumnIndex("params")));
					apptype2domian.setUrl(cursor.getString(cursor
							.getColumnIndex("url")));
					apptype2domian.setCode(cursor.getString(cursor
							.getColumnIndex("code")));
					apptype2domian.setPlatformId(cursor.getString(cursor
							.getColumnIndex("platformId")));
					apptype2domian.setShortcutFlag(cursor.getString(cursor
							.getColumnIndex("shortcutFlag")));
					apptype2domian.setAppType1Id(cursor.getString(cursor
							.getColumnIndex("appType1Id")));
					apptype2domian.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					apptype2domian.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					apptype2domian.setImgPath(cursor.getString(cursor
							.getColumnIndex("imgPath")));
					apptype2domian.setNote(cursor.getString(cursor
							.getColumnIndex("note")));
					apptype2domian.setSort(cursor.getInt(cursor
							.getColumnIndex("orderid")));
					apptype2domian.setIcontype(cursor.getString(cursor
							.getColumnIndex("icontype")));
					imgdata = cursor.getBlob(cursor.getColumnIndex("icondata"));
					apptype2domian.setIcondata(imgdata);
					apptype2domian.setRecommend(cursor.getString(cursor
							.getColumnIndex("recommend")));// 是否推荐（0：否；1：推荐）
				}
			}
		} catch (Exception e) {
			apptype2domian = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			helper.close();// 关闭数据库
		}
		return apptype2domian;
	}

	/**
	 * Moves rows saved under the placeholder owner "0", the default when identityId could not be
	 * read, to this instance's myuserid, so they match the myuserid filter that every other method
	 * uses. When myuserid is itself "0", the update writes back the same value.
	 */
	public void updateUserID() {
		ClientSQLiteOpenHelper sqlHelper = new ClientSQLiteOpenHelper(context);// 实例化你自定义的ClientSQLiteOpenHelper类
		ContentValues values = new ContentValues();
		values.put("myuserid", this.myuserid);
		// Only rows still owned by "0" are touched; rows of other users keep their owner.
		sqlHelper.update(this.TBL_NAME, values, " myuserid='0'");
		sqlHelper.close();// 更新后关闭
	}
}
