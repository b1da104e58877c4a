package com.dranovan.zhxydywx.dbdal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbbase.ClientSQLiteOpenHelper;
import com.dranovan.zhxydywx.domain.MessageDomain;

import java.util.ArrayList;
import java.util.Iterator;

public class MessagedbDal {

	private Context context = null;

	private String TBL_NAME = "ZHXY_MESSAGE";// 消息存储
	
	private long myuserid= 0;//登录用户的userid

	public MessagedbDal(Context context) {
		this.context = context;
		
		try {
			myuserid = Long.parseLong(((DcAndroidContext) context
					.getApplicationContext()).getParam(
					"identityId").toString());
		
		} catch (Exception e) {
			myuserid = 0;
		}
		
	}

	public void updateIcon(String id, String type, byte[] data,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues localContentValues = new ContentValues();

		localContentValues.put("icondata", data);
		localContentValues.put("icontype", "1");

		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, "id=" + quote(id)
				+ " and type=" + quote(type) + " and receiver="
				+ Long.toString(receiver) + " and myuserid='"+Long.toString(myuserid)+"'");
		
		localSQLiteOpenHelper.close();
	}

	public void updateMsgCount(String type, Integer msgcount,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("msgcount", msgcount);
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " type="
				+ quote(type) + " and receiver=" + Long.toString(receiver) + " and myuserid='"+Long.toString(myuserid)+"'");
		localSQLiteOpenHelper.close();
	}

	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	
	//群聊时，按照群聊ID，更新群聊消息的数量
	public void updateMsgCountGroup(String type, Integer msgcount, String groupid,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues localContentValues = new ContentValues();		
		localContentValues.put("msgcount", msgcount);
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " type="+ quote(type) + " and groupid="+quote(groupid)+" and receiver=" + Long.toString(receiver) + " and myuserid='"+Long.toString(myuserid)+"'");
		localSQLiteOpenHelper.close();
	}

	public void updateMsgCountBySender(String type, Integer msgcount, long sender,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("msgcount", msgcount);
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " type="
				+ quote(type) + " and receiver=" + Long.toString(receiver) + 
				" and sender="+ Long.toString(sender) + " and myuserid='"+Long.toString(myuserid)+"'");
		localSQLiteOpenHelper.close();
	}

	public void updateMsgInfo(String type, String msg, String createtime,long receiver) {

		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("msg", msg);
		if (!createtime.equals("")) {
			localContentValues.put("createtime", createtime);
		}
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " type="+ quote(type)
				+ " and receiver=" + Long.toString(receiver) + " and myuserid='"+Long.toString(myuserid)+"'");
		localSQLiteOpenHelper.close();
	}
	
	
	public void updateGroupMsgInfo(String groupid, String msg,  String name,String createtime,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context);
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("msg", msg);
		localContentValues.put("name", name);
		if (!createtime.equals("")) {
			localContentValues.put("createtime", createtime);
		}
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " type='1' and groupid="+quote(groupid)+" and myuserid='"+Long.toString(myuserid)+"'");
		localSQLiteOpenHelper.close();
	}

	public void addData(MessageDomain messagedomain,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		Cursor localCursor = null;
		boolean ishava = false;
		Integer MsgCount = 0;
		String IconUrl = "";
		String IconType = "";
		
		try {
			localCursor = localSQLiteOpenHelper.query(
					this.TBL_NAME,
					new String[] { "id", "msgcount", "imgPath", "icontype" },
					" type=? and receiver=? and sender=?  and myuserid=?",
					new String[] { messagedomain.getType(),
							Long.toString(receiver),
							Long.toString(messagedomain.getSender()),
							Long.toString(myuserid)},
					null, null, " createtime asc");
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					ishava = true;
					MsgCount = localCursor.getInt(localCursor
							.getColumnIndex("msgcount"));
					IconUrl = localCursor.getString(localCursor
							.getColumnIndex("imgPath"));
					IconType = localCursor.getString(localCursor
							.getColumnIndex("icontype"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}

		if (ishava) {

			ContentValues localContentValues = new ContentValues();
			localContentValues.put("name", messagedomain.getName());
			localContentValues.put("msg", messagedomain.getMsg());
			localContentValues.put("msgcount",
					messagedomain.getMsgcount() + MsgCount);
			localContentValues.put("createtime", messagedomain.getCreatetime());
			localContentValues.put("id", messagedomain.getId());
			if(!messagedomain.getImgPath().equals("")){
				localContentValues.put("imgPath", messagedomain.getImgPath());
			}

			if (IconUrl.equals(messagedomain.getImgPath()) && IconType.equals("1")) {
				localContentValues.put("icontype", "1");

			}else{
				localContentValues.put("icontype", "0");
			}

			localSQLiteOpenHelper.update(this.TBL_NAME, localContentValues,
					"receiver=" + Long.toString(receiver)+" and  type="
							+ quote(messagedomain.getType()) + "  and sender="+ Long.toString(messagedomain.getSender())+" and myuserid='"+Long.toString(myuserid)+"'");

		} else {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("id", messagedomain.getId());
			localContentValues.put("type", messagedomain.getType());
			localContentValues.put("name", messagedomain.getName());
			localContentValues.put("msg", messagedomain.getMsg());
			localContentValues.put("msgcount", messagedomain.getMsgcount());
			localContentValues.put("createtime", messagedomain.getCreatetime());
			localContentValues.put("icondata", messagedomain.getIcondata());
			localContentValues.put("groupid", "");
			localContentValues.put("receiver", Long.toString(receiver));
			localContentValues.put("sender", messagedomain.getSender());
			localContentValues.put("imgPath", messagedomain.getImgPath());
			localContentValues.put("icontype", messagedomain.getIcontype());
			localContentValues.put("myuserid", Long.toString(myuserid));

			localSQLiteOpenHelper.insert(this.TBL_NAME, localContentValues);
		}
		
		localSQLiteOpenHelper.close();
	}
	
	
	public void addGroupData(ArrayList<MessageDomain> messagedomainlist,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		for ( MessageDomain messagedomain : messagedomainlist) {
		
			Cursor localCursor = null;
			boolean ishava = false;
			Integer MsgCount = 0;
			String IconUrl = "";
			String IconType = "";
			
			try {
				localCursor = localSQLiteOpenHelper.query(
						this.TBL_NAME,
						new String[] { "id", "msgcount", "imgPath", "icontype" },
						" type=? and receiver=? and groupid=?  and myuserid=?",
						new String[] { messagedomain.getType(),
								Long.toString(receiver),
								messagedomain.getGroupid(),
								Long.toString(myuserid)},
						null, null, " createtime asc");
				if (localCursor != null) {
					while (localCursor.moveToNext()) {
						ishava = true;
						MsgCount = localCursor.getInt(localCursor
								.getColumnIndex("msgcount"));
						IconUrl = localCursor.getString(localCursor
								.getColumnIndex("imgPath"));
						IconType = localCursor.getString(localCursor
								.getColumnIndex("icontype"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (localCursor != null) {
					localCursor.close();
				}
			}

			if (ishava) {
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("name", messagedomain.getName());
				localContentValues.put("msg", messagedomain.getMsg());
				localContentValues.put("msgcount",
						messagedomain.getMsgcount() + MsgCount);
				localContentValues.put("createtime", messagedomain.getCreatetime());
				localContentValues.put("id", messagedomain.getId());

				localContentValues.put("imgPath", messagedomain.getImgPath());
				
				if (IconUrl.equals(messagedomain.getImgPath()) && IconType.equals("1")) {
					localContentValues.put("icontype", "1");
				} else {
					localContentValues.put("icontype", "0");
				}

				localSQLiteOpenHelper.update(this.TBL_NAME, localContentValues,
						"receiver=" + Long.toString(receiver)+" and  type="
								+ quote(messagedomain.getType()) + "  and groupid="+ quote(messagedomain.getGroupid())+" and myuserid='"+Long.toString(myuserid)+"'");

			} else {
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("id", messagedomain.getId());
				localContentValues.put("type", messagedomain.getType());
				localContentValues.put("name", messagedomain.getName());
				localContentValues.put("msg", messagedomain.getMsg());
				localContentValues.put("msgcount", messagedomain.getMsgcount());
				localContentValues.put("createtime", messagedomain.getCreatetime());
				localContentValues.put("icondata", messagedomain.getIcondata());
				localContentValues.put("receiver", Long.toString(receiver));
				localContentValues.put("sender", messagedomain.getSender());
				localContentValues.put("groupid", messagedomain.getGroupid());
				localContentValues.put("imgPath", messagedomain.getImgPath());
				localContentValues.put("icontype", messagedomain.getIcontype());
				localContentValues.put("myuserid", Long.toString(myuserid));

				localSQLiteOpenHelper.insert(this.TBL_NAME, localContentValues);
			}
		}
		
		localSQLiteOpenHelper.close();
	}

	
	public void addGroupData(MessageDomain messagedomain,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		Cursor localCursor = null;
		boolean ishava = false;
		Integer MsgCount = 0;
		String IconUrl = "";
		String IconType = "";
		
		try {
			localCursor = localSQLiteOpenHelper.query(
					this.TBL_NAME,
					new String[] { "id", "msgcount", "imgPath", "icontype" },
					" type=? and receiver=? and groupid=?  and myuserid=?",
					new String[] { messagedomain.getType(),
							Long.toString(receiver),
							messagedomain.getGroupid(),
							Long.toString(myuserid)},
					null, null, " createtime asc");
			if (localCursor != null) {
				while (localCursor.moveToNext()) {
					ishava = true;
					MsgCount = localCursor.getInt(localCursor
							.getColumnIndex("msgcount"));
					IconUrl = localCursor.getString(localCursor
							.getColumnIndex("imgPath"));
					IconType = localCursor.getString(localCursor
							.getColumnIndex("icontype"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}

		if (ishava) {

			ContentValues localContentValues = new ContentValues();
			localContentValues.put("name", messagedomain.getName());
			localContentValues.put("msg", messagedomain.getMsg());
			localContentValues.put("msgcount",
					messagedomain.getMsgcount() + MsgCount);
			localContentValues.put("createtime", messagedomain.getCreatetime());
			localContentValues.put("id", messagedomain.getId());
			if(!messagedomain.getImgPath().equals("")){
				localContentValues.put("imgPath", messagedomain.getImgPath());
			}

			if (IconUrl.equals(messagedomain.getImgPath()) && IconType.equals("1")) {
				localContentValues.put("icontype", "1");

			}else{
				localContentValues.put("icontype", "0");
			}

			localSQLiteOpenHelper.update(this.TBL_NAME, localContentValues,"receiver=" + Long.toString(receiver)+" and  type="
							+ quote(messagedomain.getType()) + " and groupid="+ quote(messagedomain.getGroupid())+" and myuserid='"+Long.toString(myuserid)+"'");

		} else {
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("id", messagedomain.getId());
			localContentValues.put("type", messagedomain.getType());
			localContentValues.put("name", messagedomain.getName());
			localContentValues.put("msg", messagedomain.getMsg());
			localContentValues.put("msgcount", messagedomain.getMsgcount());
			localContentValues.put("createtime", messagedomain.getCreatetime());
			localContentValues.put("icondata", messagedomain.getIcondata());
			localContentValues.put("groupid", messagedomain.getGroupid());
			localContentValues.put("receiver", Long.toString(receiver));
			localContentValues.put("sender", messagedomain.getSender());
			localContentValues.put("imgPath", messagedomain.getImgPath());
			localContentValues.put("icontype", messagedomain.getIcontype());
			localContentValues.put("myuserid", Long.toString(myuserid));

			localSQLiteOpenHelper.insert(this.TBL_NAME, localContentValues);
		}
		
		localSQLiteOpenHelper.close();
	}
	
	

	public void addData(ArrayList<MessageDomain> list,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		MessageDomain messagedomain = null;

		for (Iterator localIterator = list.iterator(); localIterator.hasNext();) {
			messagedomain = (MessageDomain) localIterator.next();

			Cursor localCursor = null;
			boolean ishava = false;
			Integer MsgCount = 0;
			String IconUrl = "";
			String IconType = "";
			try {
				localCursor = localSQLiteOpenHelper.query(
						this.TBL_NAME,
						new String[] { "id", "msgcount", "imgPath", "icontype" },
						" type=? and receiver=? and sender=?  and myuserid=?",
						new String[] { messagedomain.getType(),
								Long.toString(receiver),
								Long.toString(messagedomain.getSender()),
								Long.toString(myuserid)},
						null, null, " createtime asc");
				if (localCursor != null) {
					while (localCursor.moveToNext()) {
						ishava = true;
						MsgCount = localCursor.getInt(localCursor
								.getColumnIndex("msgcount"));
						IconUrl = localCursor.getString(localCursor
								.getColumnIndex("imgPath"));
						IconType = localCursor.getString(localCursor
								.getColumnIndex("icontype"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (localCursor != null) {
					localCursor.close();
				}
			}

			if (ishava) {
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("name", messagedomain.getName());
				localContentValues.put("msg", messagedomain.getMsg());
				localContentValues.put("msgcount",
						messagedomain.getMsgcount() + MsgCount);
				localContentValues.put("createtime",
						messagedomain.getCreatetime());
				localContentValues.put("id", messagedomain.getId());

				localContentValues.put("imgPath", messagedomain.getImgPath());
				
				if (IconUrl.equals(messagedomain.getImgPath()) && IconType.equals("1")) {
					localContentValues.put("icontype", "1");
				} else {
					localContentValues.put("icontype", "0");
				}

				localSQLiteOpenHelper.update(this.TBL_NAME, localContentValues,
						"receiver=" + Long.toString(receiver)+" and  type="
								+ quote(messagedomain.getType()) + " and sender="+ Long.toString(messagedomain.getSender())+" and myuserid='"+Long.toString(myuserid)+"'");

			} else {
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("id", messagedomain.getId());
				localContentValues.put("type", messagedomain.getType());
				localContentValues.put("name", messagedomain.getName());
				localContentValues.put("msg", messagedomain.getMsg());
				localContentValues.put("msgcount", messagedomain.getMsgcount());
				localContentValues.put("createtime",
						messagedomain.getCreatetime());
				localContentValues.put("icondata", messagedomain.getIcondata());
				localContentValues.put("receiver", Long.toString(receiver));
				localContentValues.put("sender", messagedomain.getSender());
				localContentValues.put("groupid", "");
				localContentValues.put("imgPath", messagedomain.getImgPath());
				localContentValues.put("icontype", messagedomain.getIcontype());
				localContentValues.put("myuserid", Long.toString(myuserid));

				localSQLiteOpenHelper.insert(this.TBL_NAME, localContentValues);
			}
		}

		localSQLiteOpenHelper.close();
	}

	public ArrayList<MessageDomain> getAllData(long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		Cursor localCursor = null;
		ArrayList<MessageDomain> localArrayList = null;
		try {
			localCursor = localSQLiteOpenHelper.query(this.TBL_NAME
					, new String[] { "id", "name", "type", "msg", "msgcount",
					"createtime", "icondata", "imgPath", "icontype", "sender",
					"groupid" }, " receiver =?  and myuserid=?", new String[] {Long.toString(receiver),Long.toString(myuserid)},
					null, null, " createtime desc");
			Integer curCount = localCursor.getCount();
			if (curCount > 0) {
				localArrayList = new ArrayList<MessageDomain>();
			}
			MessageDomain messagedomain;
			while (localCursor.moveToNext()) {
				messagedomain = new MessageDomain();

				messagedomain.setId(localCursor.getString(localCursor
						.getColumnIndex("id")));
				messagedomain.setName(localCursor.getString(localCursor
						.getColumnIndex("name")));
				messagedomain.setType(localCursor.getString(localCursor
						.getColumnIndex("type")));
				messagedomain.setMsg(localCursor.getString(localCursor
						.getColumnIndex("msg")));
				messagedomain.setMsgcount(localCursor.getInt(localCursor
						.getColumnIndex("msgcount")));
				messagedomain.setCreatetime(localCursor.getString(localCursor
						.getColumnIndex("createtime")));
				messagedomain.setIcondata(localCursor.getBlob(localCursor
						.getColumnIndex("icondata")));
				messagedomain.setIcontype(localCursor.getString(localCursor
						.getColumnIndex("icontype")));
				messagedomain.setImgPath((localCursor.getString(localCursor
						.getColumnIndex("imgPath"))));
				messagedomain.setSender(localCursor.getLong(localCursor
						.getColumnIndex("sender")));
				
				messagedomain.setGroupid("");
				
				if (localCursor.getString(localCursor
						.getColumnIndex("groupid")) != null) {
					messagedomain.setGroupid(localCursor
							.getString(localCursor
									.getColumnIndex("groupid")));
				} 
				
				localArrayList.add(messagedomain);
			}

		} catch (Exception localException) {
			System.out.println((Object) localException.getMessage());
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}

			localSQLiteOpenHelper.close();
		}
		return localArrayList;
	}

	public MessageDomain getDataByType(String type,long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());
		Cursor localCursor = null;
		MessageDomain messagedomain = null;
		try {
			localCursor = localSQLiteOpenHelper.query(
					this.TBL_NAME,
					new String[] { "id", "name", "type", "msg", "msgcount",
							"createtime", "icondata", 
							"imgPath", "icontype","sender","groupid" },
					" type=? and receiver=? and myuserid=?", new String[] { type,
							Long.toString(receiver),Long.toString(myuserid)}, null, null,
					" id asc");
			Integer curCount = localCursor.getCount();
			if (curCount > 0) {
				while (localCursor.moveToNext()) {
					messagedomain = new MessageDomain();

					messagedomain.setId(localCursor.getString(localCursor
							.getColumnIndex("id")));
					messagedomain.setName(localCursor.getString(localCursor
							.getColumnIndex("name")));
					messagedomain.setType(localCursor.getString(localCursor
							.getColumnIndex("type")));
					messagedomain.setMsg(localCursor.getString(localCursor
							.getColumnIndex("msg")));
					messagedomain.setMsgcount(localCursor.getInt(localCursor
							.getColumnIndex("msgcount")));
					messagedomain.setCreatetime(localCursor.getString(localCursor
							.getColumnIndex("createtime")));
					messagedomain.setIcondata(localCursor.getBlob(localCursor
							.getColumnIndex("icondata")));
					messagedomain.setIcontype(localCursor.getString(localCursor
							.getColumnIndex("icontype")));
					messagedomain.setImgPath((localCursor.getString(localCursor
							.getColumnIndex("imgPath"))));
					messagedomain.setSender(localCursor.getLong(localCursor
							.getColumnIndex("sender")));	
					
					messagedomain.setGroupid("");
					
					if (localCursor.getString(localCursor
							.getColumnIndex("groupid")) != null) {
						messagedomain.setGroupid(localCursor
								.getString(localCursor
										.getColumnIndex("groupid")));
					} 
					
				}
			} else {
				messagedomain = null;
			}
		} catch (Exception localException) {
			System.out.println((Object) localException.getMessage());
			messagedomain = null;
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}

			localSQLiteOpenHelper.close();
		}

		return messagedomain;
	}

	public void delDataByID(String type, long receiver,long sender) {

		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		localSQLiteOpenHelper.delInfo(this.TBL_NAME, " type=? and receiver=? and sender=?  and myuserid=?",
                 new String[] { type,Long.toString(receiver),Long.toString(sender),Long.toString(myuserid)});
		
	}
	
	public void delDataByGroupID(String type, long receiver,String groupid) {

		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		localSQLiteOpenHelper.delInfo(this.TBL_NAME, " type=? and receiver=? and groupid=? and myuserid=?",
                 new String[] { type,Long.toString(receiver),groupid,Long.toString(myuserid)});
		
	}

	public void delAllData() {

		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		localSQLiteOpenHelper.delInfo(this.TBL_NAME, "", null);
	}

	public int getWeiduData(long receiver) {
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(
				this.context.getApplicationContext());

		Cursor localCursor = null;
		int count = 0;
		try {
			localCursor = localSQLiteOpenHelper.query(this.TBL_NAME,
					new String[] { "id", "msgcount" }, " receiver =? and msgcount >0 and myuserid=?",
					new String[] {Long.toString(receiver),Long.toString(myuserid)}, null, null,
					" createtime desc");
			count = localCursor.getCount();
		} catch (Exception localException) {
			System.out.println((Object) localException.getMessage());
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
			localSQLiteOpenHelper.close();
		}
		return count;

	}
	
    public void updateUserID(){
		
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(this.context);
		ContentValues localContentValues = new ContentValues();
		
		localContentValues.put("myuserid", Long.toString(myuserid));
		
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " myuserid='0'");	
		
		localSQLiteOpenHelper.close();
	}
    
    public void updateSenderName(String senderid,String sendername){
		ClientSQLiteOpenHelper localSQLiteOpenHelper = new ClientSQLiteOpenHelper(this.context);
		ContentValues localContentValues = new ContentValues();
		
		localContentValues.put("name", sendername);	
		localContentValues.put("type", sendername);	
		
		localSQLiteOpenHelper.update(TBL_NAME, localContentValues, " myuserid='" + String.valueOf(myuserid) + "' and sender="+ quote(senderid));	
		
		localSQLiteOpenHelper.close();
	}
}
