/*
 * Turns a failed keep-alive ping into a reconnect request for the registered listeners.
 */
package com.dranovan.zhxydywx.smack.listener;

import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;

import org.jivesoftware.smack.keepalive.KeepAliveManager;
import org.jivesoftware.smack.keepalive.PingFailedListener;

/**
 * A keep-alive ping got no answer: pinging stops and a reconnect (type 99) is asked for; the
 * reconnect starts pinging again.
 */
public class ChatPingFailedListener implements PingFailedListener {

	private final KeepAliveManager keepAliveManager;

	public ChatPingFailedListener(KeepAliveManager keepAliveManager) {
		this.keepAliveManager = keepAliveManager;
	}

	@Override
	public void pingFailed() {
		// Pinging stops first, so a dead connection does not report failure after failure while
		// the reconnect runs.
		keepAliveManager.stopPinging();
		MessageListenerContext.getInstance().onMsgAdd(
				Consts.CHAT_MESSAGET_PACKET_RECONNECT, new MessagePacketDomain());
	}
}
