/*
 * Callback through which MessageListenerContext hands every parsed chat packet to each registered
 * receiver.
 */
package com.dranovan.zhxydywx.smack.listener;

import com.dranovan.zhxydywx.domain.MessagePacketDomain;

/**
 * Receives what the chat listeners read from the server. typeofChat: 1 private message, 2
 * headline, 3 group message, 4 a member left a group, 5 group dissolved, 99 reconnect.
 */
public interface MessageListener {
	void onMsgAdd(int typeofChat, MessagePacketDomain msginfo);
}
