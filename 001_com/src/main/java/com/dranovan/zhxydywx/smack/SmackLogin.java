/*
 * Brings the manager's chat connection to a logged-in state and reports the outcome as one of
 * three codes. login does no work when the connection is both connected and authenticated.
 * Otherwise relogin tears down the session, clears the manager's rooms, connects, authenticates
 * and only then attaches the invitation listener, so callers must check the returned code before
 * sending.
 */
package com.dranovan.zhxydywx.smack;

import android.util.Log;

import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.smack.listener.GroupManageListener;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

/**
 * Logs into the chat server as the identity id with the raw login password (resource
 * Consts.XMPP_SERVICE_RESOURCE). Both methods return 0 when the connection is logged in, 1 when the
 * server cannot be reached, 2 when it refuses the login.
 */
public class SmackLogin {

	/**
	 * Callers compare the result against these three values; no other value is ever returned.
	 */
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_NO_SERVER = 1;
	public static final int LOGIN_REFUSED = 2;

	private static final String TAG = "smack";

	/** Group invitations (muc#user invite messages) are listened to on every login. */
	private static final GroupManageListener invitationListener = new GroupManageListener();

	/** Logs in on the shared connection unless it is already logged in. */
	public int login(String userid, String password) {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		// Both checks are needed: a connected but unauthenticated stream still goes through
		// relogin.
		if (connection.isConnected() && connection.isAuthenticated()) {
			return LOGIN_OK;
		}
		return relogin(userid, password, connection);
	}

	/** Drops whatever is left of the session and logs in again on the given connection. */
	public int relogin(String userid, String password, XMPPConnection connection) {
		// also after the server closed it: smack would log it back in by itself on connect()
		connection.disconnect();
		XmppConnectionManager.getInstance().clearRooms();
		try {
			connection.connect();
		} catch (XMPPException e) {
			Log.e(TAG, "connect failed: " + e.getMessage());
			// A failed connect leaves no session to tear down, so it returns at once.
			return LOGIN_NO_SERVER;
		}
		try {
			connection.login(userid, password, Consts.XMPP_SERVICE_RESOURCE);
		} catch (XMPPException e) {
			Log.e(TAG, "login failed: " + e.getMessage());
			// The stream is dropped after a refused login, so the next login call starts from a
			// disconnected state rather than a connected, unauthenticated one.
			connection.disconnect();
			return LOGIN_REFUSED;
		}
		// Removing first keeps the single static listener registered at most once, however often
		// relogin runs on the same connection.
		connection.removePacketListener(invitationListener);
		// Only message packets carrying an x element in the muc#user namespace pass this filter;
		// presences never reach the listener through it.
		connection.addPacketListener(invitationListener, new AndFilter(
				new PacketTypeFilter(Message.class), new PacketExtensionFilter(
						"x", GroupManageListener.MUC_USER_NAMESPACE)));
		return LOGIN_OK;
	}
}
