/*
 * Keeps one shared chat connection and a cache of group rooms joined on it. getConnection builds
 * the connection lazily without connecting it, linkRoom creates and joins rooms on that
 * connection, and clearRooms forgets them so the next login joins again. All instance methods
 * synchronize on the one instance, so room joins never run in parallel.
 */
package com.dranovan.zhxydywx.manager;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.Consts;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Holds the app's one connection to the chat server (Consts.XMPP_HOST:XMPP_PORT, service
 * XMPP_SERVICE_NAME) and the group rooms joined on it.
 */
public class XmppConnectionManager {

	/**
	 * Created on the first getInstance call and never replaced.
	 */
	private static XmppConnectionManager instance;

	private XMPPConnection connection;
	/**
	 * Keyed by the full room address from roomJid, not by the bare group id.
	 */
	private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * The connection, created unconnected on first use. Login, presence and reconnects are left to
	 * SmackLogin and IMChatService, so smack sends no presence and does not reconnect by itself.
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					Consts.XMPP_HOST, Consts.XMPP_PORT, Consts.XMPP_SERVICE_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(true);
			config.setReconnectionAllowed(false);
			config.setSendPresence(false);
			config.setRosterLoadedAtLogin(false);
			connection = new XMPPConnection(config);
			// The same object is also stored in DcAndroidContext.xmppConnection.
			DcAndroidContext.xmppConnection = connection;
		}
		return connection;
	}

	/**
	 * Joins the group's room as nick user with the room password, once per login; later calls
	 * return the joined room.
	 */
	public synchronized MultiUserChat linkRoom(String user, String password,
			String groupid) throws XMPPException {
		String room = roomJid(groupid);
		MultiUserChat muc = rooms.get(room);
		if (muc == null) {
			muc = new MultiUserChat(getConnection(), room);
			rooms.put(room, muc);
		}
		// A room object kept from an earlier login but no longer joined is joined again here.
		if (!muc.isJoined()) {
			DiscussionHistory history = new DiscussionHistory();
			// Zero stanzas asks the room to send no past messages on join.
			history.setMaxStanzas(0);
			muc.join(user, password, history,
					SmackConfiguration.getPacketReplyTimeout());
		}
		return muc;
	}

	/** Forgets the joined rooms; a new login starts without room presence. */
	public synchronized void clearRooms() {
		// Only drops the cached objects; it sends nothing to the rooms.
		rooms.clear();
	}

	/** groupid@conference.service */
	public static String roomJid(String groupid) {
		// Plain concatenation, so Consts.XMPP_SERVICE_CONFERENCE must carry its own separators.
		return groupid + Consts.XMPP_SERVICE_CONFERENCE + Consts.XMPP_SERVICE_NAME;
	}

	/** identityId@service */
	public static String userJid(String identityId) {
		return identityId + "@" + Consts.XMPP_SERVICE_NAME;
	}
}
