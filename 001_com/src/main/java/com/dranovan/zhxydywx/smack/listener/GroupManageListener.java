/*
 * Sorts packets carrying the muc#user extension from group rooms into invitations, dissolutions
 * and departures. An invitation stores the group locally at once. Dissolutions and departures
 * become domain objects for the registered listeners, with the departing member's name looked up
 * in the local member rows. The filter SmackLogin attaches passes only messages, so the presence
 * branches run only for presences delivered to this listener in some other way.
 */
package com.dranovan.zhxydywx.smack.listener;

import android.util.Log;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.dbdal.UserGroupMembersdbDal;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.MUCUser;

/**
 * Group membership news from the group rooms (muc#user extension):
 * <ul>
 * <li>a presence with a destroy element: the group was dissolved (type 5);</li>
 * <li>an unavailable presence from groupid@conference.service/memberId whose item affiliation is
 * "none": that member left the group, or was removed by the owner when status 307 is given (type
 * 4). Other presences (members going on or off line) change nothing;</li>
 * <li>an invitation message: this user was made a member; the group (named by the invitation's
 * reason) is stored locally.</li>
 * </ul>
 */
public class GroupManageListener implements PacketListener {

	/**
	 * Both the lookup below and the filter in SmackLogin use this namespace for the x element.
	 */
	public static final String MUC_USER_NAMESPACE = "http://jabber.org/protocol/muc#user";

	@Override
	public void processPacket(Packet packet) {
		try {
			MUCUser user = (MUCUser) packet.getExtension("x", MUC_USER_NAMESPACE);
			String from = packet.getFrom();
			// A packet from outside the conference service is ignored, even when it carries a
			// muc#user element.
			if (user == null || from == null || from.indexOf(Consts.XMPP_SERVICE_CONFERENCE) < 0) {
				return;
			}
			String groupid = StringUtils.parseName(from);
			if (packet instanceof Message) {
				// A message with no invite changes nothing.
				if (user.getInvite() != null) {
					String name = user.getInvite().getReason();
					new UserGroupBll(DcAndroidContext.getInstance()).addNewGroup(groupid,
							name == null || name.length() == 0 ? groupid : name);
				}
				return;
			}
			Presence presence = (Presence) packet;
			MessagePacketDomain domain = new MessagePacketDomain();
			domain.setGroupid(groupid);
			// Destroy is checked first because a room destroy also arrives as an unavailable
			// presence.
			if (user.getDestroy() != null) {
				MessageListenerContext.getInstance().onMsgAdd(
						Consts.CHAT_MESSAGET_PACKET_DISSOLUTIONGROUP, domain);
				return;
			}
			// Affiliation none on an unavailable presence marks a lost membership; an unavailable
			// presence with any other affiliation changes nothing.
			if (presence.getType() == Presence.Type.unavailable && user.getItem() != null
					&& "none".equals(user.getItem().getAffiliation())) {
				String member = StringUtils.parseResource(from);
				// The resource must be a numeric identity id; otherwise parsing throws and the
				// presence is logged and dropped.
				domain.setSender(Long.parseLong(member));
				// Status code 307 marks a kick; without it the member left on its own.
				domain.setKick(user.getStatus() != null && "307".equals(user.getStatus().getCode()));
				domain.setSendername(memberName(groupid, member, presence.getStatus()));
				MessageListenerContext.getInstance().onMsgAdd(
						Consts.CHAT_MESSAGET_PACKET_KICKGROUPUSER, domain);
			}
		} catch (Exception e) {
			Log.e("zhxychat", "group presence not read: " + e.getMessage());
		}
	}

	/** The member's name from the local member rows, else the presence status, else the id. */
	private static String memberName(String groupid, String member, String status) {
		List<UserGroupMembersDomain> rows = new UserGroupMembersdbDal(DcAndroidContext.getInstance())
				.GetDataByTypeAndId(Consts.USERGROUP_TYPE_GROUPCHAT, groupid, Integer.parseInt(member));
		if (rows != null && !rows.isEmpty() && rows.get(0).getName() != null) {
			return rows.get(0).getName();
		}
		// E.g. with no stored row and an empty status, the name is the id itself.
		return status != null && status.length() > 0 ? status : member;
	}
}
