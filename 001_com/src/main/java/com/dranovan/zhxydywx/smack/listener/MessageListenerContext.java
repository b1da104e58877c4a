/*
 * Keeps one process-wide set of named listeners and fans each parsed packet out to them in the
 * order their names were first added.
 */
package com.dranovan.zhxydywx.smack.listener;

import com.dranovan.zhxydywx.domain.MessagePacketDomain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each packet the chat listeners read to the registered MessageListeners. A listener added
 * under a name already in use replaces the earlier one.
 */
public class MessageListenerContext {

	private static final MessageListenerContext instance = new MessageListenerContext();

	/**
	 * A LinkedHashMap keeps that order; replacing a listener under an existing name keeps its
	 * place.
	 */
	private final Map<String, MessageListener> listeners = new LinkedHashMap<String, MessageListener>();

	public static MessageListenerContext getInstance() {
		return instance;
	}

	public synchronized void addListener(String name, MessageListener listener) {
		listeners.put(name, listener);
	}

	public void onMsgAdd(int typeofChat, MessagePacketDomain msginfo) {
		List<MessageListener> current;
		synchronized (this) {
			// The copy is taken under the lock and the listeners are called outside it, so a
			// listener may add listeners while handling a packet; one added meanwhile gets the
			// next packet, not this one.
			current = new ArrayList<MessageListener>(listeners.values());
		}
		for (MessageListener listener : current) {
			listener.onMsgAdd(typeofChat, msginfo);
		}
	}
}
