/*
 * Reads private chat packets into domain objects addressed by identity ids, unwrapping carbon
 * copies first, and passes them on to the registered listeners.
 */
package com.dranovan.zhxydywx.smack.listener;

import android.util.Log;

import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.smack.CarbonManager;
import com.dranovan.zhxydywx.smack.XmppUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Private chat (message type chat): a message from another user, a delivery receipt (recvok) for
 * one of this user's messages, or a carbon copy of a chat this account had on another client. Each
 * is handed on as type 1; sender and touser are the identity ids of the original message.
 */
public class ChatListener implements PacketListener {

	private final String userid;

	public ChatListener(String userid) {
		this.userid = userid;
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Message message = (Message) packet;
			CarbonManager.Carbon carbon = CarbonManager.getCarbon(message);
			// A carbon with nothing forwarded is dropped; otherwise the forwarded inner message is
			// read instead of the wrapper, so from and to are those of the original chat.
			if (carbon != null) {
				if (carbon.getForwarded() == null) {
					return;
				}
				message = carbon.getForwarded();
			}
			MessagePacketDomain domain = XmppUtil.readMessage(message, userid);
			// A packet with no body is kept only when it is a receipt.
			if (!domain.isSendreceipt() && message.getBody() == null) {
				return;
			}
			// chat rows have id 0, as the ones this user sends (ids above 0 are message-centre notices)
			domain.setId("0");
			// Sender and touser come from the user parts of the JIDs; a non-numeric part gives 0.
			domain.setSender(XmppUtil.identity(message.getFrom()));
			domain.setTouser(XmppUtil.identity(message.getTo()));
			MessageListenerContext.getInstance().onMsgAdd(
					Consts.CHAT_MESSAGET_PACKET_TYPE_DEF, domain);
		} catch (Exception e) {
			Log.e("zhxychat", "chat packet not read: " + e.getMessage());
		}
	}
}
