/*
 * Turns each group room message into a domain object and hands it to the registered listeners,
 * skipping packets that carry neither a body nor a receipt.
 */
package com.dranovan.zhxydywx.smack.listener;

import android.util.Log;

import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.smack.XmppUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Group chat (message type groupchat from groupid@conference.service/senderId): a member's message
 * or the room's delivery receipt (recvok) for one of this user's messages, handed on as type 3.
 */
public class ChatGroupListener implements PacketListener {

	private final String userid;

	public ChatGroupListener(String userid) {
		this.userid = userid;
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Message message = (Message) packet;
			MessagePacketDomain domain = XmppUtil.readMessage(message, userid);
			// Room messages with no body and no receipt are dropped.
			if (!domain.isSendreceipt() && message.getBody() == null) {
				return;
			}
			domain.setId("0");
			// The room's user part is the group id, and the resource is the sender's nickname,
			// which holds the identity id.
			domain.setGroupid(StringUtils.parseName(message.getFrom()));
			String nick = StringUtils.parseResource(message.getFrom());
			// A receipt leaves sender unset; a member message needs a numeric nick, or it is
			// logged and dropped.
			if (!domain.isSendreceipt()) {
				domain.setSender(Long.parseLong(nick));
			}
			MessageListenerContext.getInstance().onMsgAdd(
					Consts.CHAT_MESSAGET_PACKET_GROUP, domain);
		} catch (Exception e) {
			Log.e("zhxychat", "group packet not read: " + e.getMessage());
		}
	}
}
