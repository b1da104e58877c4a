/*
 * Stores and reads the local group chat table ZHXY_MESSAGE_GROUP for the current identity. Each
 * method opens its own ClientSQLiteOpenHelper, runs one insert, update, delete or query, and
 * closes it, so no database handle is shared between calls. The only shared state is myuserid,
 * read once in the constructor and written into every row. Every filter except the one in
 * delAllData includes it, so several identities can share one table. AddMsgs is the ingest path:
 * it stores incoming messages and hands one summary per group to MessagedbDal, while the readers
 * rebuild Message_GroupDomain objects column by column for paging, lookup and status checks.
 */
package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dranovan.android.base.DcAndroidContext;
import com.dc.base.util.DcDateUtils;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.MessageDomain;
import com.dranovan.zhxydywx.domain.MessagePushDomain;
import com.dranovan.zhxydywx.domain.Message_GroupDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * Because myuserid is fixed when an instance is built, create a new instance after the identity
 * changes so that reads and writes use the new value.
 */
public class Message_GroupDal {

    private Context context;

    // 表格名称
    private String TBL_NAME = "ZHXY_MESSAGE_GROUP";

    /**
     * Current identity as a number; it is stored as its decimal string in the myuserid column, and
     * 0 marks rows written while no identity could be read.
     */
    private long myuserid;

    public Message_GroupDal(Context context) {
        this.context = context;

        try {
            // Reads the identityId parameter from the application-wide DcAndroidContext, so the
            // application object must be of that type.
            this.myuserid = Long.parseLong(((DcAndroidContext) context
                    .getApplicationContext()).getParam("identityId").toString());
        } catch (Exception e) {
            // Any exception from the cast, the parameter lookup or the parse falls back to 0; rows
            // then carry myuserid 0 until updateUserID reassigns them.
            this.myuserid = 0;
        }
    }

    /**
     * 添加数据到数据库，并汇总到消息列表
     *
     * @param msgs     群聊消息列表
     * @param receiver 接收者
     */

    public void AddMsgs(ArrayList<Message_GroupDomain> msgs, long receiver) {
        // Inserts each message and, in the same pass, folds the batch into messagedomainlist, one
        // summary per group id. The list never holds two summaries for one group, because a new
        // one is added only when no type 1 entry with that group id exists yet. Example: for
        // messages A1, B1, A2 the result is two summaries: group A with msgcount 2 and A2's text
        // and createtime, and group B with msgcount 1.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        ArrayList<MessageDomain> messagedomainlist = new ArrayList<MessageDomain>();

        for (Message_GroupDomain item : msgs) {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("chatid", item.getChatid());
            values.put("groupid", item.getGroupid());
            values.put("content", item.getContent());
            values.put("receiver", item.getReceiver());
            values.put("sender", item.getSender());
            values.put("status", item.getStatus());
            values.put("sendername", item.getSendername());
            values.put("headurl", item.getHeadurl());
            values.put("sendtype", item.getSendType());
            values.put("senddata", item.getSenddata());
            values.put("createtime", item.getCreateTime());
            values.put("addtime", item.getAddTime());
            values.put("msglinkurl", item.getMsglinkurl());

            // myuserid goes in as text, matching the string values bound or quoted in every
            // filter.
            values.put("myuserid", Long.toString(myuserid));

            helper.insert(TBL_NAME, values);

            MessagePushDomain pushmsg = new MessagePushDomain();

            // Preview text comes from getContentShow, given the send type and a
            // "sendername:content" string; a MessagePushDomain is created per message only to make
            // this call.
            String msg = pushmsg.getContentShow(item.getSendType(), item.getSendername() + ":" + item.getContent());

            boolean isadd = true;

            int index = 0;

            // Looks for an existing type 1 summary for the same group. A match takes the newer
            // message's text and createtime, gains one on msgcount and has its image path cleared.
            // isadd turns false so no second summary is created.
            for (MessageDomain messagedomain : messagedomainlist) {
                if (messagedomain.getType().equals("1") && messagedomain.getGroupid().equals(item.getGroupid())) {
                    messagedomain.setCreatetime(item.getCreateTime());
                    messagedomain.setMsg(msg);
                    messagedomain.setImgPath("");
                    messagedomain.setMsgcount(messagedomain.getMsgcount() + 1);

                    messagedomainlist.set(index, messagedomain);

                    isadd = false;
                }
                index++;
            }

            // First message of a group in this batch. The summary starts with msgcount 1, id "0",
            // icontype "1" and the sender's name and head image as display fields. Its type is "1"
            // so that the loop above finds it for later messages of the same group.
            if (isadd) {
                MessageDomain messagedomain = new MessageDomain();
                messagedomain.setId("0");
                messagedomain.setMsg(msg);
                messagedomain.setMsgcount(1);
                messagedomain.setType("1");
                messagedomain.setName(item.getSendername());
                messagedomain.setImgPath(item.getHeadurl());
                messagedomain.setIcontype("1");
                messagedomain.setSender(item.getSender());
                messagedomain.setGroupid(item.getGroupid());
                messagedomain.setCreatetime(item.getCreateTime());

                messagedomainlist.add(messagedomain);
            }
        }

        // The helper is closed before the summaries are handed on, so the table insert and the
        // conversation list update go through separate helpers.
        helper.close();

        // An empty msgs list yields no summaries and skips MessagedbDal. Otherwise every group
        // touched in the batch is passed in one addGroupData call together with the receiver.
        if (messagedomainlist.size() > 0) {
            MessagedbDal msgdal = new MessagedbDal(context);
            msgdal.addGroupData(messagedomainlist, receiver);
        }
    }

    /**
     * 添加数据到数据库
     *
     * @param messagegroups 数据实体对象列表
     */

    public void addData(List<Message_GroupDomain> messagegroups) {
        // Bulk insert without summaries. It writes the same columns as AddMsgs, leaves attrparams
        // and details unset and does not touch the conversation list.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        for (Message_GroupDomain item : messagegroups) {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("chatid", item.getChatid());
            values.put("groupid", item.getGroupid());
            values.put("content", item.getContent());
            values.put("receiver", item.getReceiver());
            values.put("sender", item.getSender());
            values.put("status", item.getStatus());
            values.put("sendername", item.getSendername());
            values.put("headurl", item.getHeadurl());
            values.put("sendtype", item.getSendType());
            values.put("senddata", item.getSenddata());
            values.put("createtime", item.getCreateTime());
            values.put("addtime", item.getAddTime());

            values.put("myuserid", Long.toString(myuserid));

            values.put("msglinkurl", item.getMsglinkurl());

            helper.insert(TBL_NAME, values);
        }

        helper.close();
    }

    /**
     * Single-row insert. It is the only write path here that also stores attrparams and details;
     * none of the readers in this class copy those two columns back into the objects they return.
     */
    public void addData(Message_GroupDomain item) {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("chatid", item.getChatid());
        values.put("groupid", item.getGroupid());
        values.put("content", item.getContent());
        values.put("receiver", item.getReceiver());
        values.put("sender", item.getSender());
        values.put("status", item.getStatus());
        values.put("sendername", item.getSendername());
        values.put("headurl", item.getHeadurl());
        values.put("sendtype", item.getSendType());
        values.put("senddata", item.getSenddata());
        values.put("createtime", item.getCreateTime());
        values.put("addtime", item.getAddTime());
        values.put("attrparams", item.getAttrParams());
        values.put("details", item.getDetails());

        values.put("myuserid", Long.toString(myuserid));

        values.put("msglinkurl", item.getMsglinkurl());

        helper.insert(TBL_NAME, values);

        helper.close();
    }

    /**
     * 删除数据库数据
     */
    public void delMsgByID(long receiver, String groupid, String addtime) {
        // Removes the rows with this exact addtime in one group for this receiver and identity.
        // addtime is compared as a string, so it must be passed exactly as it was stored.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
        helper.delInfo(TBL_NAME, "addtime=? AND receiver=? and groupid=? and myuserid=?",
                new String[]{addtime, Long.toString(receiver), groupid, Long.toString(myuserid)});

        helper.close();
    }

    /**
     * 删除数据库数据
     */
    public void delMsgByID(long receiver, String groupid) {
        // Deletes the whole conversation of one group for this receiver and identity, whatever the
        // addtime or status.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
        helper.delInfo(TBL_NAME, "groupid=? AND receiver=? and myuserid=?",
                new String[]{groupid, Long.toString(receiver), Long.toString(myuserid)});

        helper.close();
    }

    /**
     * 根据ID 查询当前对象
     *
     * @param id
     * @return messagegroup 数据实体对象
     */
    public Message_GroupDomain GetDataById(int id) {
        // Returns null when no row has this id for the current identity. On a match, the single
        // item created before the loop is refilled for each row, so if several rows share the id
        // the last row's values win. An exception is printed and whatever was built so far is
        // returned; the cursor and helper are closed in finally either way.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        Message_GroupDomain item = null;
        Cursor cursor = null;

        try {
            cursor = helper.query(TBL_NAME,
                    new String[]{"id", "chatid", "groupid", "content", "receiver", "sender", "status", "sendername",
                            "headurl", "sendtype", "senddata", "createtime", "addtime", "msglinkurl"},
                    " id=? and myuserid=?", new String[]{id + "", Long.toString(myuserid)}, null, null, null);

            Integer curCount = cursor.getCount();

            // The count only decides whether an item exists; an empty cursor leaves item null and
            // the loop body never runs.
            if (curCount > 0) {
                item = new Message_GroupDomain();
            }

            while (cursor.moveToNext()) {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
                item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
                item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                item.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
                item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
                item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
                item.setSenddata(cursor.getBlob(cursor.getColumnIndex("senddata")));
                item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                item.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                item.setMsglinkurl(cursor.getString(cursor.getColumnIndex("msglinkurl")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            helper.close();
        }
        return item;
    }

    /**
     * 根据Groupid 查询当前对象
     */
    public List<Message_GroupDomain> GetDataByGroupId(String groupid) {
        // Loads every stored message of a group for the current identity, oldest addtime first,
        // across all receivers and statuses. Returns null rather than an empty list when nothing
        // matches or the query throws before the list is made, so callers must check for null.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        List<Message_GroupDomain> messagegroups = null;
        Cursor cursor = null;

        try {
            cursor = helper.query(TBL_NAME,
                    new String[]{"id", "chatid", "groupid", "content", "receiver", "sender", "status", "sendername",
                            "headurl", "sendtype", "senddata", "createtime", "addtime", "msglinkurl"},
                    " groupid=? and myuserid=?", new String[]{groupid, Long.toString(myuserid)},
                    null, null, "addtime asc");

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                messagegroups = new ArrayList<Message_GroupDomain>();
            }

            // A fresh object per row, appended in cursor order so the list keeps the ascending
            // addtime order.
            while (cursor.moveToNext()) {
                Message_GroupDomain item = new Message_GroupDomain();

                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
                item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
                item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                item.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
                item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
                item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
                item.setSenddata(cursor.getBlob(cursor.getColumnIndex("senddata")));
                item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                item.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                item.setMsglinkurl(cursor.getString(cursor.getColumnIndex("msglinkurl")));

                messagegroups.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
        return messagegroups;
    }

    /**
     * 根据chatid 更新消息状态
     */
    public void updateMsgReadedByChatid(long receiver, String groupid, String status, String chatid) {
        // Sets the status of the matching message. When the new status is "1", createtime is also
        // replaced with the current time string from DcDateUtils, so the stored time moves to the
        // moment the read receipt is applied. status must not be null, because equals is called on
        // it. The condition is built as SQL text: chatid and groupid pass through escapeSql and
        // are quoted, receiver goes in as a number and myuserid as a quoted string.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);

        ContentValues values = new ContentValues();
        values.put("status", status);

        if (status.equals("1"))//表示别人已读,刷新发送时间
        {
            values.put("createtime", DcDateUtils.getCurrentTimeAsString());
        }

        helper.update(TBL_NAME,
                values,
                "chatid='" + escapeSql(chatid) + "' AND groupid='" + escapeSql(groupid) + "' and receiver=" + String.valueOf(receiver) + "  and sender=" + String.valueOf(receiver) + " and myuserid='"
                        + Long.toString(myuserid) + "'");

        helper.close();
    }

    // 将状态为0的消息标记为失败(2)
    public void updateMsgStatusFail(long receiver, String groupid) {
        // Unlike the chatid update, this changes every status '0' row of the group for this
        // receiver and identity at once, so all pending messages of the conversation move to '2'
        // together. createtime is left unchanged.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
        ContentValues values = new ContentValues();
        values.put("status", "2");

        helper.update(
                TBL_NAME,
                values,
                "status='0' AND groupid='" + escapeSql(groupid) + "' and receiver=" + String.valueOf(receiver) + " and myuserid='"
                        + Long.toString(myuserid) + "'");

        helper.close();
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so that the value can sit inside a quoted SQL literal; for
        // example, O'Neil becomes O''Neil. A null value comes back as null, and string
        // concatenation then puts the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * 根据chatid 查询消息状态
     *
     * @return status
     */
    public String getStatusByChatID(long receiver, String groupid, String chatid) {
        // Returns the status text of the message with this chatid, or an empty string when no row
        // matches or the query fails. If several rows match, the last one read wins. Failures are
        // only printed to standard output.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        String status = "";
        Cursor cursor = null;
        try {
            cursor = helper.query(TBL_NAME,
                    new String[]{"status"},
                    "receiver=? and  groupid=? and chatid=?  and myuserid=?",
                    new String[]{Long.toString(receiver), groupid, chatid, Long.toString(myuserid)}, null, null, null);

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    status = cursor.getString(cursor.getColumnIndex("status"));
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }

        return status;
    }

    /**
     * 根据chatid 查询当前对象是否存在
     *
     * @return ishave
     */
    public boolean isHaveChatID(long receiver, String groupid, String chatid) {
        // Uses the same filter as getStatusByChatID but only as an existence test: true when at
        // least one row matches, false when none does or the query throws.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        boolean ishave = false;
        Cursor cursor = null;
        try {
            cursor = helper.query(TBL_NAME,
                    new String[]{"status"},
                    "receiver=? and  groupid=? and chatid=?  and myuserid=?",
                    new String[]{Long.toString(receiver), groupid, chatid, Long.toString(myuserid)}, null, null, null);

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    ishave = true;
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }

        return ishave;
    }

    /**
     * 分页查询群聊数据（addtime 之前的 rowNum 条）
     *
     * @return ArrayList<Message_GroupDomain> 数据实体对象
     */
    public ArrayList<Message_GroupDomain> getGroupMessage(long receiver, String groupid,
                                                          int rowNum, String addtime) {
        // Pages backwards through a conversation, newest first, skipping status '3' rows. An empty
        // addtime returns the latest rowNum rows; otherwise only rows whose addtime is strictly
        // before the given value, compared as text. Example: with rowNum 20, a first call with ""
        // returns the newest 20 rows, and a second call with the 20th row's addtime returns up to
        // 20 older ones. Rows with the same addtime are ordered by id descending. The result is
        // never null: a null addtime throws at equals, the catch prints it and the empty list is
        // returned.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
                context.getApplicationContext());
        ArrayList<Message_GroupDomain> result = new ArrayList<Message_GroupDomain>();

        Cursor cursor = null;
        try {
            // In both branches rowNum is bound as the LIMIT value, as a string like the other
            // arguments.
            if (addtime.equals("")) {
                String sql = "select * from " + TBL_NAME +
                        " where receiver=?  and groupid=?  and status<>'3'  and myuserid=? order by addtime desc,id desc limit ?";
                cursor = helper
                        .RawQuery(
                                sql,
                                new String[]{Long.toString(receiver),
                                        groupid, Long.toString(myuserid),
                                        Integer.toString(rowNum)});

            } else {
                String sql = "select * from " + TBL_NAME + " where receiver=?  and groupid=? and addtime<? and status<>'3'  and myuserid=? order by addtime desc,id desc limit ?";
                cursor = helper
                        .RawQuery(sql,
                                new String[]{Long.toString(receiver),
                                        groupid, addtime, Long.toString(myuserid),
                                        Integer.toString(rowNum)});
            }

            // An empty cursor skips the loop and leaves result as the empty list created above.
            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    Message_GroupDomain item = new Message_GroupDomain();

                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setChatid(cursor.getString(cursor
                            .getColumnIndex("chatid")));
                    item.setGroupid(cursor.getString(cursor
                            .getColumnIndex("groupid")));
                    item.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    item.setReceiver(cursor.getInt(cursor
                            .getColumnIndex("receiver")));
                    item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                    item.setStatus(cursor.getString(cursor
                            .getColumnIndex("status")));
                    item.setSendername(cursor.getString(cursor
                            .getColumnIndex("sendername")));
                    item.setHeadurl(cursor.getString(cursor
                            .getColumnIndex("headurl")));
                    item.setSendType(cursor.getString(cursor
                            .getColumnIndex("sendtype")));
                    item.setSenddata(cursor.getBlob(cursor
                            .getColumnIndex("senddata")));
                    item.setCreatetime(cursor.getString(cursor
                            .getColumnIndex("createtime")));
                    item.setAddtime(cursor.getString(cursor
                            .getColumnIndex("addtime")));
                    item.setMsglinkurl(cursor.getString(cursor
                            .getColumnIndex("msglinkurl")));

                    result.add(item);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            helper.close();
        }
        return result;
    }

    /**
     * 查询 addtime 之后的群聊数据
     *
     * @param receiver
     * @return ArrayList<Message_GroupDomain> 数据实体对象
     */
    public ArrayList<Message_GroupDomain> getGroupMessage(long receiver,
                                                          String groupid, String addtime) {
        // Returns every row newer than addtime for the conversation, oldest first and without a
        // limit, skipping status '3'. Passing the addtime of the newest row already held therefore
        // yields the rows that follow it. The comparison is textual, so addtime must use the same
        // format as the stored values; when nothing is newer the list is empty.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
                context.getApplicationContext());
        ArrayList<Message_GroupDomain> result = new ArrayList<Message_GroupDomain>();

        Cursor cursor = null;
        try {
            String sql = "select * from " + TBL_NAME + " where receiver=?  and groupid=? and  addtime>? and status<>'3' and myuserid=? order by addtime asc,id asc ";
            cursor = helper.RawQuery(sql, new String[]{Long.toString(receiver), groupid, addtime, Long.toString(myuserid)});

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    Message_GroupDomain item = new Message_GroupDomain();

                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setChatid(cursor.getString(cursor
                            .getColumnIndex("chatid")));
                    item.setGroupid(cursor.getString(cursor
                            .getColumnIndex("groupid")));
                    item.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    item.setReceiver(cursor.getInt(cursor
                            .getColumnIndex("receiver")));
                    item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                    item.setStatus(cursor.getString(cursor
                            .getColumnIndex("status")));
                    item.setSendername(cursor.getString(cursor
                            .getColumnIndex("sendername")));
                    item.setHeadurl(cursor.getString(cursor
                            .getColumnIndex("headurl")));
                    item.setSendType(cursor.getString(cursor
                            .getColumnIndex("sendtype")));
                    item.setSenddata(cursor.getBlob(cursor
                            .getColumnIndex("senddata")));
                    item.setCreatetime(cursor.getString(cursor
                            .getColumnIndex("createtime")));
                    item.setAddtime(cursor.getString(cursor
                            .getColumnIndex("addtime")));
                    item.setMsglinkurl(cursor.getString(cursor
                            .getColumnIndex("msglinkurl")));

                    result.add(item);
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
        return result;
    }

    /**
     * 根据 addtime 查询当前对象
     *
     * @param receiver
     * @return Message_GroupDomain 数据实体对象
     */
    public Message_GroupDomain getUserMessagesByChatID(long receiver, String groupid, String addtime) {
        // The lookup is by exact addtime within a group for this receiver and identity; chatid
        // plays no part. Returns null when nothing matches; when several rows match, each one
        // overwrites the single item and the last one read wins.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        Message_GroupDomain item = null;

        Cursor cursor = null;
        try {
            cursor = helper.query(TBL_NAME, new String[]{
                            "id", "chatid", "groupid", "content", "receiver", "sender", "status", "sendername",
                            "headurl", "sendtype", "senddata", "createtime", "addtime", "msglinkurl"},
                    " receiver=? and groupid=? and addtime=?  and myuserid=? ",
                    new String[]{Long.toString(receiver), groupid, addtime, Long.toString(myuserid)},
                    null, null, null);

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                item = new Message_GroupDomain();
            }

            while (cursor.moveToNext()) {
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
                item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
                item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
                item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                item.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
                item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
                item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
                item.setSenddata(cursor.getBlob(cursor.getColumnIndex("senddata")));
                item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                item.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                item.setMsglinkurl(cursor.getString(cursor.getColumnIndex("msglinkurl")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            helper.close();
        }
        return item;
    }

    /**
     * 查询发送者与接收者之间的最新一条消息
     *
     * @param sender
     * @param receiver
     * @return Message_GroupDomain 数据实体对象
     */
    public Message_GroupDomain getTop1UserMessagesChatByUserid(long sender, long receiver) {
        // Returns the newest row between one sender and one receiver across all groups, ordered by
        // addtime then id and limited to one row. Unlike getTop1GroupMessage it does not exclude
        // status '3'. Returns null when there is no such row.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context.getApplicationContext());

        Message_GroupDomain item = null;

        Cursor cursor = null;
        try {
            String sql = "select * from " + TBL_NAME + " where receiver=? and sender=?  and myuserid=? order by addtime desc,id desc limit ?";
            cursor = helper.RawQuery(sql, new String[]{Long.toString(receiver), Long.toString(sender), Long.toString(myuserid), "1"});
            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    item = new Message_GroupDomain();

                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
                    item.setGroupid(cursor.getString(cursor.getColumnIndex("groupid")));
                    item.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    item.setReceiver(cursor.getInt(cursor.getColumnIndex("receiver")));
                    item.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                    item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    item.setSendername(cursor.getString(cursor.getColumnIndex("sendername")));
                    item.setHeadurl(cursor.getString(cursor.getColumnIndex("headurl")));
                    item.setSendType(cursor.getString(cursor.getColumnIndex("sendtype")));
                    item.setSenddata(cursor.getBlob(cursor.getColumnIndex("senddata")));
                    item.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
                    item.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
                    item.setMsglinkurl(cursor.getString(cursor.getColumnIndex("msglinkurl")));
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
        return item;
    }

    /**
     * 删除全部数据
     */
    public void delAllData() {
        // Passes an empty condition and no arguments, so unlike every other delete here it has no
        // group, receiver or myuserid filter.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
                context.getApplicationContext());
        helper.delInfo(TBL_NAME, "", null);

        helper.close();
    }


    // 查询语音消息(sendtype=3)的内容
    public ArrayList getMsgChatVoiceByGroupid(long receiver, String groupid) {
        // Collects the content column of every sendtype '3' row in the group for this receiver and
        // identity, in the order the database returns them, since there is no ORDER BY. The raw
        // list holds Strings. An error is printed and leaves the list empty or partly filled.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = helper.query(TBL_NAME,
                    new String[]{"content"},
                    "receiver=? and groupid=? and sendtype='3'  and myuserid=?",
                    new String[]{Long.toString(receiver), groupid, Long.toString(myuserid)}, null, null, null);

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("content")));
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            helper.close();
        }

        return list;

    }

    /**
     * Gives rows stored with myuserid '0', the constructor's fallback value, this instance's
     * identity. If this instance itself fell back to 0, the update writes 0 over 0 and changes
     * nothing.
     */
    public void updateUserID() {
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(context);
        ContentValues values = new ContentValues();
        values.put("myuserid", Long.toString(myuserid));

        helper.update(TBL_NAME, values, " myuserid='0'");

        helper.close();
    }

    /**
     * 查询群聊的最新一条数据
     *
     * @return Message_GroupDomain 数据实体对象
     */
    public Message_GroupDomain getTop1GroupMessage(long receiver, String groupid) {
        // Returns the newest visible message of a group, using the same filter and order as the
        // first page of getGroupMessage with a limit of one. Returns null when the group has no
        // such row and also when the query throws, since the catch resets result.
        ClientSQLiteOpenHelper helper = new ClientSQLiteOpenHelper(
                context.getApplicationContext());
        Message_GroupDomain result = null;

        Cursor cursor = null;
        try {
            String sql = "select * from " + TBL_NAME +
                    " where receiver=?  and groupid=? and status<>'3' and myuserid=? order by addtime desc,id desc limit ?";
            cursor = helper
                    .RawQuery(
                            sql,
                            new String[]{Long.toString(receiver), groupid,
                                    Long.toString(myuserid),
                                    "1"});

            Integer curCount = cursor.getCount();

            if (curCount > 0) {
                while (cursor.moveToNext()) {
                    result = new Message_GroupDomain();

                    result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    result.setChatid(cursor.getString(cursor
                            .getColumnIndex("chatid")));
                    result.setGroupid(cursor.getString(cursor
                            .getColumnIndex("groupid")));
                    result.setContent(cursor.getString(cursor
                            .getColumnIndex("content")));
                    result.setReceiver(cursor.getInt(cursor
                            .getColumnIndex("receiver")));
                    result.setSender(cursor.getInt(cursor.getColumnIndex("sender")));
                    result.setStatus(cursor.getString(cursor
                            .getColumnIndex("status")));
                    result.setSendername(cursor.getString(cursor
                            .getColumnIndex("sendername")));
                    result.setHeadurl(cursor.getString(cursor
                            .getColumnIndex("headurl")));
                    result.setSendType(cursor.getString(cursor
                            .getColumnIndex("sendtype")));
                    result.setSenddata(cursor.getBlob(cursor
                            .getColumnIndex("senddata")));
                    result.setCreatetime(cursor.getString(cursor
                            .getColumnIndex("createtime")));
                    result.setAddtime(cursor.getString(cursor
                            .getColumnIndex("addtime")));
                    result.setMsglinkurl(cursor.getString(cursor
                            .getColumnIndex("msglinkurl")));

                }
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            helper.close();
        }
        return result;
    }
}
