/*
 * Keeps a local SQLite table of group members in step with the server and answers selection
 * queries against it. addToSqlData downloads the member list through getList, stamps every row
 * with the caller's sync date and then drops rows carrying any other date. The remaining methods
 * read or change the per-row sel flag, either singly, by group or in bulk, or count and list rows
 * by group or by sel value. Each call opens its own ClientSQLiteOpenHelper on the stored Context,
 * so calls share no state but the table itself.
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

public class MembersBLL {
    private String TBL_NAME = "ZHXY_MEMBERS";
    private Context context = null;

    public MembersBLL(Context c) {
        this.context = c;
    }

    /**
     * Every fetched row is inserted with createtime = stradddate and sel = "0", then every row
     * whose createtime differs is deleted. For example, with rows stamped "A" from an earlier sync
     * and stradddate "B", the new rows get "B" and all "A" rows go, so earlier selections are
     * lost. If getList returns null after a network or parse failure, the table is left untouched.
     * An empty server list still runs the delete, removing every row not already stamped with
     * stradddate.
     */
    public void addToSqlData(String access_token, String stradddate) {
        List<MembersInfo> list = getList("http://www.server.example/zhxy-oa-mobile/client/oaCommon/getAllMembersOfGroup?access_token=" + access_token);
        if (list != null) {
            ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
            ContentValues values = null;
            for (MembersInfo info : list) {
                values = new ContentValues();
                values.put("name", info.getName());
                values.put("id", info.getId());
                values.put("groupid", info.getGroupid());
                values.put("createtime", stradddate);
                values.put("sel", "0");
                helper.Insert(TBL_NAME, values);
            }
            // Remove rows that were not part of this sync
            helper.Delete(TBL_NAME, "createtime != ? ", new String[]{stradddate});
        }
    }

    /**
     * Resets sel to "0" through the helper's Update with an empty filter string; addToSqlData also
     * writes "0" for fresh rows.
     */
    public void updateSel0Alldata() {
        ClientSQLiteOpenHelper helper = null;
        helper = new ClientSQLiteOpenHelper(context);
        ContentValues con = new ContentValues();
        con.put("sel", "0");
        helper.Update(TBL_NAME, con, "");
        helper.close();

    }

    /**
     * The id is embedded as a SQL string literal with each single quote doubled, so "a'b" becomes
     * 'a''b'. A null id becomes the text "null" through String.valueOf.
     */
    public void updateSelByID(String id, int sel) {
        ClientSQLiteOpenHelper helper = null;
        helper = new ClientSQLiteOpenHelper(context);
        ContentValues con = new ContentValues();
        con.put("sel", sel);
        helper.Update(TBL_NAME, con, "id='" + String.valueOf(id).replace("'", "''") + "'");
        helper.close();
    }

    /**
     * Same quoting as updateSelByID, but matches on groupid so one call changes the flag for every
     * member of that group.
     */
    public void updateSelGroupid(String groupid, int sel) {
        ClientSQLiteOpenHelper helper = null;
        helper = new ClientSQLiteOpenHelper(context);
        ContentValues con = new ContentValues();
        con.put("sel", sel);
        helper.Update(TBL_NAME, con, "groupid='" + String.valueOf(groupid).replace("'", "''") + "'");
        helper.close();
    }

    /**
     * Issues one Update per list element, matching id against the element's toString() with quotes
     * doubled. sel is stored as the given text, and a null element throws.
     */
    public void updateSelByListID(ArrayList idlist, String sel) {
        ClientSQLiteOpenHelper helper = null;
        helper = new ClientSQLiteOpenHelper(context);
        for (int i = 0; i < idlist.size(); i++) {
            ContentValues con = new ContentValues();
            con.put("sel", sel);
            helper.Update(TBL_NAME, con, "id='" + idlist.get(i).toString().replace("'", "''") + "'");
        }
        helper.close();
    }

    /**
     * Returns the ids of all rows in "id asc" order. The result is never null: an empty table or
     * any exception yields an empty list.
     */
    public ArrayList GetArrayAllList() {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        Cursor c = null;
        ArrayList listdata = new ArrayList();
        try {
            c = helper.Query(TBL_NAME, new String[]{"id"}, "", null, null, null, "id asc");

            Integer curCount = c.getCount();
            if (curCount > 0) {
                listdata = new ArrayList();
            }
            while (c.moveToNext()) {
                listdata.add(c.getString(c.getColumnIndex("id")));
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
     * Posts an empty form map and expects the reply to be a JSON array. selectText maps to name,
     * selectValue to id and parentValue to groupid; a missing or JSON-null key leaves the field
     * "". Any exception, including a non-array reply, makes the whole call return null, which
     * addToSqlData treats as "do not sync".
     */
    private List<MembersInfo> getList(String url) {
        List<MembersInfo> applist = new ArrayList<MembersInfo>();
        try {
            HashMap<String, String> dataAll = new HashMap<String, String>();
            byte[] bytes = SocketHttpRequester.post(url, dataAll, "utf-8");
            String response = new String(bytes, "utf-8");
            if (!TextUtils.isEmpty(response)) {
                JSONArray jarray = new JSONArray(response);
                for (int i = 0; i < jarray.length(); i++) {
                    // Each element is read as a string and parsed again as an object, so an
                    // element that is not an object throws and fails the whole list.
                    JSONObject jsonObjectdata = new JSONObject(jarray.getString(i));
                    String pName = "";
                    if (!jsonObjectdata.isNull("selectText")) {
                        pName = jsonObjectdata.getString("selectText");
                    }
                    String pId = "";
                    if (!jsonObjectdata.isNull("selectValue")) {
                        pId = jsonObjectdata.getString("selectValue");
                    }
                    String groupid = "";
                    if (!jsonObjectdata.isNull("parentValue")) {
                        groupid = jsonObjectdata.getString("parentValue");
                    }
                    MembersInfo infodate = new MembersInfo();
                    infodate.setId(pId);
                    infodate.setName(pName);
                    infodate.setGroupid(groupid);
                    infodate.setSel(0);
                    applist.add(infodate);
                }
            }
        } catch (Exception ex) {
            return null;

        }
        return applist;
    }

    /**
     * The loop overwrites id for each matching row, so with several members of the same name the
     * last row in "id asc" order wins. Returns 0 when nothing matches. If a later id is not
     * numeric, the exception leaves the value from the row before it.
     */
    public int GetIdByName(String Name) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context
                .getApplicationContext());
        int id = 0;
        Cursor cursor1 = null;
        try {
            cursor1 = helper.Query(TBL_NAME, new String[]{"id"},
                    "name=?", new String[]{Name}, null, null, " id asc");
            if (cursor1 != null) {
                while (cursor1.moveToNext()) {
                    id = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("id")));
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
     * A sel of "-1" counts every row in the group whatever its flag; any other value also requires
     * sel to equal that text. A null sel throws before any query.
     */
    public int getCountByGroupid(String groupid, String sel) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        int count = 0;
        String safeGroupid = String.valueOf(groupid).replace("'", "''");
        if (sel.equals("-1")) {
            count = helper.getCount(TBL_NAME, " groupid='" + safeGroupid + "' ");
        } else {
            count = helper.getCount(TBL_NAME, " groupid='" + safeGroupid + "' and sel='" + sel.replace("'", "''") + "'");
        }
        helper.close();
        return count;
    }

    /**
     * Counts distinct ids rather than rows. "-1" again means any sel value.
     */
    public int getCountAllSel(String sel) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        int count = 0;
        if (sel.equals("-1")) {
            count = helper.getDistinctCount(TBL_NAME, "", "id");
        } else {
            count = helper.getDistinctCount(TBL_NAME, " sel='" + sel.replace("'", "''") + "'", "id");
        }
        helper.close();
        return count;
    }

    /**
     * Returns null, not an empty list, when the group has no rows, so callers must check for null.
     * If a sel value is not numeric, parseInt throws inside the loop and the rows read so far are
     * returned.
     */
    public List<MembersInfo> GetDataListByGroupid(String groupid) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        Cursor c = null;
        List<MembersInfo> listdata = null;
        try {
            c = helper.Query(TBL_NAME, new String[]{"name", "id", "groupid", "sel"}, "groupid=?", new String[]{groupid}, null, null, "id asc");
            Integer curCount = c.getCount();
            if (curCount > 0) {
                listdata = new ArrayList<MembersInfo>();
            }
            while (c.moveToNext()) {
                MembersInfo appinfodate = new MembersInfo();
                appinfodate.setName(c.getString(c.getColumnIndex("name")));
                appinfodate.setId(c.getString(c.getColumnIndex("id")));
                appinfodate.setGroupid(c.getString(c.getColumnIndex("groupid")));
                appinfodate.setSel(Integer.parseInt(c.getString(c.getColumnIndex("sel"))));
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
     * Unlike GetDataListByGroupid, this always returns a list, empty when nothing matches or a
     * query fails.
     */
    public ArrayList GetArrayListByGroupid(String groupid) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        Cursor c = null;
        ArrayList listdata = new ArrayList();
        try {
            c = helper.Query(TBL_NAME, new String[]{"id"}, "groupid=?", new String[]{groupid}, null, null, "id asc");
            while (c.moveToNext()) {
                listdata.add(c.getString(c.getColumnIndex("id")));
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
     * The int sel is bound as its decimal text, so 1 matches rows holding "1". As with the other
     * list readers, no match returns null.
     */
    public List<MembersInfo> GetDataListBySel(int sel) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        Cursor c = null;
        List<MembersInfo> listdata = null;
        try {
            c = helper.Query(TBL_NAME, new String[]{"name", "id", "groupid", "sel"}, "sel=?", new String[]{String.valueOf(sel)}, null, null, "id asc");
            Integer curCount = c.getCount();
            if (curCount > 0) {
                listdata = new ArrayList<MembersInfo>();
            }
            while (c.moveToNext()) {
                MembersInfo appinfodate = new MembersInfo();
                appinfodate.setName(c.getString(c.getColumnIndex("name")));
                appinfodate.setId(c.getString(c.getColumnIndex("id")));
                appinfodate.setGroupid(c.getString(c.getColumnIndex("groupid")));
                appinfodate.setSel(Integer.parseInt(c.getString(c.getColumnIndex("sel"))));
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
     * Sorted by name rather than id. It returns null on an empty table and a partial list if a row
     * fails to parse.
     */
    public List<MembersInfo> GetDataList() {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());
        Cursor c = null;
        List<MembersInfo> listdata = null;
        try {
            c = helper.Query(TBL_NAME, new String[]{"name", "id", "groupid", "sel"}, "", null, null, null, "name asc");

            Integer curCount = c.getCount();
            if (curCount > 0) {
                listdata = new ArrayList<MembersInfo>();
            }
            while (c.moveToNext()) {
                MembersInfo appinfodate = new MembersInfo();
                appinfodate.setName(c.getString(c.getColumnIndex("name")));
                appinfodate.setId(c.getString(c.getColumnIndex("id")));
                appinfodate.setGroupid(c.getString(c.getColumnIndex("groupid")));
                appinfodate.setSel(Integer.parseInt(c.getString(c.getColumnIndex("sel"))));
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
     * A non-static inner class, so each instance needs an enclosing MembersBLL, as getList
     * supplies. sel defaults to 0, which the three-argument constructor leaves in place.
     */
    public class MembersInfo {

        private String name;
        private String id;
        private String groupid;
        private int sel;

        public MembersInfo() {
        }

        public MembersInfo(String name, String id, String groupid) {
            this.name = name;
            this.id = id;
            this.groupid = groupid;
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

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public int getSel() {
            return sel;
        }

        public void setSel(int sel) {
            this.sel = sel;
        }
    }
}
