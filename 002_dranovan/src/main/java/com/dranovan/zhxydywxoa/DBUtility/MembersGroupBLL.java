/*
 * Mirrors the member-group list from the server into a local SQLite table and reads it back.
 * addToSqlData fetches groups through getList, inserts them stamped with the sync date and a
 * running orderid, then deletes rows from other syncs. GetDataList returns the groups in that
 * stored orderid order, and the two lookups map names and ids to one another.
 */
package com.dranovan.zhxydywxoa.DBUtility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dranovan.android.base.http.SocketHttpRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersGroupBLL {
    private String TBL_NAME = "ZHXY_MembersGROUP";

    private Context context = null;

    public MembersGroupBLL(Context c) {
        this.context = c;
    }


    /**
     * orderid counts up from 1 in the order the server sent the groups, so three groups get 1, 2
     * and 3, and GetDataList sorts on it to keep that order. Rows whose createtime is not
     * stradddate are then deleted. A null result from getList skips both steps, leaving the
     * previous data.
     */
    public void addToSqlData(String access_token, String stradddate) {
        List<MembersGroupInfo> list = getList("http://www.server.example/zhxy-oa-mobile/client/oaCommon/getAllGroupSelectItems?access_token="+access_token);
        if (list != null) {
            ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
            ContentValues values = null;
            int i=1;
            for (MembersGroupInfo info : list) {
                values = new ContentValues();
                values.put("name", info.getName());
                values.put("id", info.getId());
                values.put("createtime", stradddate);
                values.put("orderid",i);
                i+=1;
                helper.Insert(TBL_NAME, values);
            }
            // Remove rows that were not part of this sync
            helper.Delete(TBL_NAME, "createtime != ? ", new String[]{stradddate});
        }

    }

    /**
     * Same request and parsing as the member fetch, but only selectText and selectValue are read.
     * Any failure returns null instead of a partial list.
     */
    private List<MembersGroupInfo> getList(String url) {
        List<MembersGroupInfo> applist = new ArrayList<MembersGroupInfo>();
        try {
            HashMap<String, String> dataAll = new HashMap<String, String>();
            byte[] bytes = SocketHttpRequester.post(url, dataAll, "utf-8");
            String response = new String(bytes, "utf-8");
            if (!TextUtils.isEmpty(response)) {
                JSONArray jarray = new JSONArray(response);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jsonObjectdata = new JSONObject(jarray.getString(i));
                    String pName = "";
                    if (!jsonObjectdata.isNull("selectText")) {
                        pName = jsonObjectdata.getString("selectText");
                    }
                    String pId = "";
                    if (!jsonObjectdata.isNull("selectValue")) {
                        pId = jsonObjectdata.getString("selectValue");
                    }
                    MembersGroupInfo infodate = new MembersGroupInfo();
                    infodate.setId(pId);
                    infodate.setName(pName);
                    applist.add(infodate);
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return applist;
    }

    public String GetIdByName(String Name) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
                .getApplicationContext());
        // Adding the char '0' to "" gives the string "0", which is returned when no group has that
        // name.
        String id = '0' + "";
        Cursor cursor1 = null;
        try {
            cursor1 = helper.Query(TBL_NAME, new String[]{"id"},
                    "name=?", new String[]{Name}, null, null, " id asc");
            if (cursor1 != null) {
                // Each match overwrites id, so the last match in "id asc" order is returned.
                while (cursor1.moveToNext()) {
                    id = cursor1.getString(cursor1.getColumnIndex("id"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return id;
    }

    /**
     * Returns "" when no row matches, and the last match when several rows share the id.
     */
    public String GetNameByID(String id) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
                .getApplicationContext());
        String name = "";
        Cursor cursor1 = null;
        try {
            cursor1 = helper.Query(TBL_NAME, new String[]{"name"},
                    "id=?", new String[]{id}, null, null, " id asc");
            if (cursor1 != null) {
                while (cursor1.moveToNext()) {
                    name = cursor1.getString(cursor1.getColumnIndex("name"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        return name;
    }


    /**
     * Returns null when the table is empty, so callers must check before iterating.
     */
    public List<MembersGroupInfo> GetDataList() {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        Cursor c = null;
        List<MembersGroupInfo> listdata = null;
        try {
            c = helper.Query(TBL_NAME, new String[]{"name", "id"}, "", null, null, null, " orderid asc");

            Integer curCount = c.getCount();
            if (curCount > 0) {
                listdata = new ArrayList<MembersGroupInfo>();
            }
            while (c.moveToNext()) {
                MembersGroupInfo appinfodate = new MembersGroupInfo();
                appinfodate.setName(c.getString(c.getColumnIndex("name")));
                appinfodate.setId(c.getString(c.getColumnIndex("id")));
                listdata.add(appinfodate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            helper.close();
        }
        return listdata;
    }

    /**
     * A non-static inner class holding only name and id; sync date and orderid stay in the table.
     */
    public class MembersGroupInfo {

        private String name;
        private String id;

        public MembersGroupInfo() {
        }

        public MembersGroupInfo(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }
}
