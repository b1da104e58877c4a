/*
 * Maintains the local contact groups. It syncs the group list from the server into the local group
 * table and reads and updates entries keyed by group type and id. It also creates local groups of
 * type 5 together with a system notice in the message table. Creating a group also stores its
 * member list via UserGroupMembersBll, while joining does nothing if a type-5 group with that id
 * already has a name stored locally. The current user's id, parsed once in the constructor, is
 * passed when the system notice is saved.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbdal.MessagedbDal;
import com.dranovan.zhxydywx.dbdal.UserGroupMembersdbDal;
import com.dranovan.zhxydywx.dbdal.UserGroupdbDal;
import com.dranovan.zhxydywx.domain.MessageDomain;
import com.dranovan.zhxydywx.domain.UserGroupDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.httpdal.UserGroupHttpDal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class UserGroupBll {
	private Context myactivity;
	/**
	 * Current user id taken from the identityId session value; stays 0 if reading or parsing it
	 * throws.
	 */
	private long uid = 0;

	public UserGroupBll(Context _myactivity) {
		myactivity = _myactivity;
		try {
			DcAndroidContext appcontext = (DcAndroidContext) myactivity
					.getApplicationContext();
			uid = Long.parseLong(appcontext.getParam("identityId").toString());
		} catch (Exception e) {
			uid = 0;
		}
	}

	// 同步联系人信息，从网络同步
	public boolean GetDateByHttp() {
		boolean result = false;
		try {

			// Non-lenient year-month-day hour:minute:second formatter; the single timestamp it
			// yields is passed as the add date for every synced group.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setLenient(false);
			String stradddate = sdf.format(Calendar.getInstance().getTime());

			DcAndroidContext appcontext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = appcontext.getParam("identityId").toString();
			String access_token = appcontext.getParam("access_token")
					.toString();

			UserGroupHttpDal usergrouphttpdal = new UserGroupHttpDal();
			// Fetches all groups for this user; the whole list is stored with the one shared
			// timestamp.
			List<UserGroupDomain> usergroups = usergrouphttpdal.getUserGroups(
					userid, access_token);

			UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
			usergroupdbdal.addData(usergroups, stradddate);

			// Set only after both the fetch and the local save finish; any exception makes the
			// method return false.
			result = true;
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
		return result;
	}

	public void addDataList(List<UserGroupDomain> usergroups, String stradddate) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		usergroupdbdal.addData(usergroups, stradddate);
	}

	/**
	 * Both GetDataByDB overloads read the local table only, filtered either by type or by type and
	 * id.
	 */
	public List<UserGroupDomain> GetDataByDB(int type) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		return usergroupdbdal.GetDataByType(type);
	}

	public List<UserGroupDomain> GetDataByDB(int type, String id) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		return usergroupdbdal.GetDataByTypeAndId(type, id);
	}

	// 通过组类型和组ID获取组名称
	public String getNameByTypeAndId(int type, String id) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		return usergroupdbdal.getNameByTypeAndId(type, id);
	}

	// 更新一组的扩展字段
	public void updateSetInfo(int type, String id, String setinfo) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		usergroupdbdal.updateSetInfo(type, id, setinfo);
	}

	public String getSetInfoByTypeAndId(int type,String id) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		return usergroupdbdal.getSetInfoByTypeAndId(type,id);
	}

	// 新增一条组信息
	public void addData(UserGroupDomain usergroupDomain) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		usergroupdbdal.addData(usergroupDomain);
	}

	/**
	 * 新增群组
	 * 
	 * @param groupid
	 * @param groupname
	 * @param memberlist
	 */
	public void addNewGroup(String groupid, String groupname,
			List<UserGroupMembersDomain> memberlist) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);
		String stradddate = sdf.format(Calendar.getInstance().getTime());

		UserGroupDomain usergroupDomain = new UserGroupDomain();
		// Type 5 is used for every group made by either addNewGroup and by
		// UserGroupMembersBll.addGroupMemberData, so lookups for these groups must pass 5.
		usergroupDomain.setType(5);
		usergroupDomain.setId(groupid);
		usergroupDomain.setName(groupname);
		usergroupDomain.setNote("");
		usergroupDomain.setCreatetime(stradddate);
		// A created group gets order id 0, unlike the 100 given to a joined group.
		usergroupDomain.setOrderid(0);
		usergroupDomain.setHeadurl("");
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		usergroupdbdal.addData(usergroupDomain);

		String msg = "您创建了一个群组";
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		// Sender 0 and the name meaning "system" mark the notice as coming from no user; groupid
		// ties it to the new group.
		messagedomain.setId("0");
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(0);
		messagedomain.setType("1");
		messagedomain.setName("系统");
		messagedomain.setImgPath("");
		messagedomain.setIcontype("1");
		messagedomain.setCreatetime(stradddate);
		messagedomain.setSender(0L);
		messagedomain.setGroupid(groupid);

		// Saved for the current uid, which is 0 if the constructor could not read identityId.
		msgdal.addGroupData(messagedomain, uid);

		UserGroupMembersBll usergroupmemberbll = new UserGroupMembersBll(
				myactivity);
		// Members share the group's timestamp and are stored under type 5 by addGroupMemberData.
		usergroupmemberbll.addGroupMemberData(memberlist, stradddate, groupid);
	}

	/**
	 * 加入群组，本地不存在该群组时新增
	 * 
	 * @param groupid
	 * @param groupname
	 */
	public void addNewGroup(String groupid, String groupname) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		// A non-empty stored name means the group already exists locally, so joining it again adds
		// no duplicate row or notice; this expects getNameByTypeAndId to return a non-null string.
		if (!usergroupdbdal.getNameByTypeAndId(5, groupid).equals("")) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setLenient(false);
		String stradddate = sdf.format(Calendar.getInstance().getTime());

		UserGroupDomain usergroupDomain = new UserGroupDomain();
		usergroupDomain.setType(5);
		usergroupDomain.setId(groupid);
		usergroupDomain.setName(groupname);
		usergroupDomain.setNote("");
		usergroupDomain.setCreatetime(stradddate);
		usergroupDomain.setOrderid(100);
		usergroupDomain.setHeadurl("");
		usergroupdbdal.addData(usergroupDomain);

		String msg = "您加入群组!";
		MessagedbDal msgdal = new MessagedbDal(myactivity);
		MessageDomain messagedomain = new MessageDomain();
		messagedomain.setId("0");
		messagedomain.setMsg(msg);
		messagedomain.setMsgcount(0);
		messagedomain.setType("1");
		messagedomain.setName("系统");
		messagedomain.setImgPath("");
		messagedomain.setIcontype("1");
		messagedomain.setCreatetime(stradddate);
		messagedomain.setSender(0L);
		messagedomain.setGroupid(groupid);

		msgdal.addGroupData(messagedomain, uid);
	}

	public void delMsgByID(int type, String id) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		usergroupdbdal.delMsgByID(type, id);
	}

	/**
	 * Removes the group row first, then its member rows with the same type and id.
	 */
	public void delGroupData(int type, String id) {
		UserGroupdbDal usergroupdbdal = new UserGroupdbDal(myactivity);
		usergroupdbdal.delMsgByID(type, id);

		UserGroupMembersdbDal usergroupmemberdbdal = new UserGroupMembersdbDal(
				myactivity);
		usergroupmemberdbdal.delGroupData(type, id);
	}
}
