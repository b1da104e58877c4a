/*
 * Reads and writes group membership rows in the local member table through UserGroupMembersdbDal,
 * keyed by group type and group id. The current user's id, parsed once in the constructor, is
 * passed to the DAL when members are inserted and when one member of a group is looked up. Each
 * method opens a new DAL on the stored context.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.dbdal.UserGroupMembersdbDal;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.httpdal.UserGroupMembersHttpDal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class UserGroupMembersBll {
	private Context myactivity;
	/**
	 * Current user id from the identityId session value; stays 0 if parsing it throws.
	 */
	private long uid = 0;

	public UserGroupMembersBll(Context _myactivity) {
		myactivity = _myactivity;
		// The application context is cast outside the try, so a context whose application is not a
		// DcAndroidContext throws from the constructor, while a bad identityId only leaves uid at
		// 0.
		DcAndroidContext appcontext = (DcAndroidContext) _myactivity
				.getApplicationContext();
		try {
			uid = Long.parseLong(appcontext.getParam("identityId").toString());
		} catch (Exception e) {
			uid = 0;
		}
	}

	// 从网络获取群组成员信息，结果未保存
	public boolean GetDateByHttp() {
		boolean result = false;
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setLenient(false);
			sdf.format(Calendar.getInstance().getTime());

			DcAndroidContext appcontext = (DcAndroidContext) myactivity
					.getApplicationContext();
			String userid = appcontext.getParam("identityId").toString();
			String access_token = appcontext.getParam("access_token")
					.toString();

			UserGroupMembersHttpDal usergroupmembershttpdal = new UserGroupMembersHttpDal();
			usergroupmembershttpdal.getUserGroupMembers(userid, access_token);

			new UserGroupMembersdbDal(myactivity);
			result = true;
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
		return result;
	}

	public List<UserGroupMembersDomain> GetDataByDBWhereType(int type) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		return usergroupmembersdbdal.GetDataByType(type);
	}

	public List<UserGroupMembersDomain> GetDataByDBWhereGroupId(int type,
			String groupid) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		return usergroupmembersdbdal.GetDataByGroupId(type, groupid);
	}

	/**
	 * 批量插入群组成员数据
	 * 
	 * @param usergroupmembers
	 * @param stradddate
	 * @param groupid
	 */
	public void addGroupMemberData(
			List<UserGroupMembersDomain> usergroupmembers, String stradddate,
			String groupid) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		// Stores the members as type 5 under the given group, each stamped with stradddate and the
		// current uid.
		usergroupmembersdbdal.addData(usergroupmembers, 5, groupid, uid,
				stradddate);
	}

	/**
	 * 根据群组id获取1个成员信息
	 * 
	 * @param type
	 * @param groupid
	 * @return
	 */
	public UserGroupMembersDomain getTop1MemberByGroupid(int type,
			String groupid) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		// The current uid is forwarded with the type and group id, so the chosen member can depend
		// on which user is signed in.
		return usergroupmembersdbdal
				.getTop1MemberByGroupid(type, groupid, uid);
	}

	/**
	 * 根据群组ID，获取群组成员
	 * 
	 * @param groupid
	 * @return
	 */
	public List<UserGroupMembersDomain> GetDataByDBWhereGroupId(String groupid,
			int size, int orderid) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		// This overload takes no type; size and orderid are forwarded to the DAL unchanged.
		return usergroupmembersdbdal.GetDataByGroupId(groupid, size, orderid);
	}

	// 根据组类型和groupid获取组成员数量
	public int GetCountByDBWhereGroupId(int type, String groupid) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		return usergroupmembersdbdal.GetCountByGroupId(type, groupid);
	}

	/**
	 * 根据群组ID，获取群成员id,用于界面显示title
	 * 
	 * @param groupid
	 * @return
	 */
	public List<UserGroupMembersDomain> GetDataByGroupIdForTitle(int type,
			String groupid) {
		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		return usergroupmembersdbdal.GetDataByGroupIdForTitle(groupid);
	}

	/**
	 * 添加群组成员数据
	 * 
	 * @param type
	 * @param groupid
	 * @param sender
	 * @param sendername
	 */
	public void addGroupMember(int type, String groupid, int sender,
			String sendername) {

		UserGroupMembersdbDal usergroupmembersdbdal = new UserGroupMembersdbDal(
				myactivity);
		UserGroupMembersDomain usergroupmember = new UserGroupMembersDomain();
		// Looks for an existing row for this sender in the group; a null result gives null,
		// otherwise the first match is taken, and an empty list would throw
		// IndexOutOfBoundsException from get(0).
		List<UserGroupMembersDomain> found = usergroupmembersdbdal.GetDataByTypeAndId(type,
				groupid, sender);
		usergroupmember = found == null ? null : found.get(0);
		// When no row exists, a fresh member object is built with the group id and an empty head
		// url.
		if (usergroupmember == null) {
			usergroupmember = new UserGroupMembersDomain();
			usergroupmember.setGroupid(groupid);
			usergroupmember.setHeadurl("");

		}
	}

	public void delGroupData(int type, String groupid, String id) {
		UserGroupMembersdbDal usergroupmemberdbdal = new UserGroupMembersdbDal(
				myactivity);
		// Deletes the member with this id from the type-5 group of that id.
		usergroupmemberdbdal.delGroupData(5, groupid, id);

	}
}
