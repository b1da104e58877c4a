/*
 * Reads message-centre pushes into domain objects whose id is the packet id, adds the sender
 * details from the msgcenter extension and passes the result to the registered listeners.
 */
package com.dranovan.zhxydywx.smack.listener;

import android.util.Log;

import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.smack.XmppUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Message-centre pushes (message type headline), handed on as type 2. The packet id is the
 * message-centre message id (a number); the msgcenter extension gives the business type, sender id
 * and sender name.
 */
public class HeadLineListener implements PacketListener {

	private final String userid;

	public HeadLineListener(String userid) {
		this.userid = userid;
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Message message = (Message) packet;
			MessagePacketDomain domain = XmppUtil.readMessage(message, userid);
			// Chat rows use id 0; here the id is the pushed message's own id.
			domain.setId(domain.getChatid());
			// All three values are children of one msgcenter extension. A missing one falls back
			// to an empty business type, sender 0 or an empty name.
			String businesstype = XmppUtil.value(message, Consts.MSGCENTER_KEY_ELEMENT_NAME,
					Consts.MSGCENTER_KEY_NAME_SPACE, "businesstype");
			String sender = XmppUtil.value(message, Consts.MSGCENTER_KEY_ELEMENT_NAME,
					Consts.MSGCENTER_KEY_NAME_SPACE, "sender");
			String sendername = XmppUtil.value(message, Consts.MSGCENTER_KEY_ELEMENT_NAME,
					Consts.MSGCENTER_KEY_NAME_SPACE, "sendername");
			domain.setBusinesstype(businesstype == null ? "" : businesstype);
			// A sender that is present but not numeric throws, so the whole push is logged and
			// dropped.
			domain.setSender(sender == null ? 0 : Long.parseLong(sender));
			domain.setSendername(sendername == null ? "" : sendername);
			// touser comes from the to address; a non-numeric user part gives 0.
			domain.setTouser(XmppUtil.identity(message.getTo()));
			MessageListenerContext.getInstance().onMsgAdd(
					Consts.CHAT_MESSAGET_PACKET_HEADLINE, domain);
		} catch (Exception e) {
			Log.e("zhxychat", "headline packet not read: " + e.getMessage());
		}
	}
}
