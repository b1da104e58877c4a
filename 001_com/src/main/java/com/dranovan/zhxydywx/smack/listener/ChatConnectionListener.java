/*
 * Reacts when the chat connection closes on error, telling a login conflict apart from every other
 * failure and then either ending the session or asking the listeners to reconnect.
 */
package com.dranovan.zhxydywx.smack.listener;

import android.content.Context;
import android.content.Intent;

import com.dranovan.zhxydywx.AlertLoginOutActivity;
import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.service.ManageService;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Watches the chat connection. When the server closes it because the same account logged in
 * elsewhere (stream error "conflict"), the background services stop and the log-out notice is
 * shown; any other broken connection asks for a reconnect (type 99).
 */
public class ChatConnectionListener implements ConnectionListener {

	private final Context context;

	public ChatConnectionListener(Context context) {
		this.context = context;
	}

	/**
	 * A close this client asked for, such as the disconnect in relogin, needs no action.
	 */
	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// Only an XMPPException can carry a stream error; any other exception counts as an
		// ordinary failure.
		StreamError error = e instanceof XMPPException ? ((XMPPException) e).getStreamError() : null;
		if (error != null && "conflict".equals(error.getCode())) {
			// No reconnect is requested in this case; the method returns after the services stop
			// and the notice opens.
			ManageService.stopService(context);
			Intent intent = new Intent(context, AlertLoginOutActivity.class);
			// NEW_TASK is needed because the context here is not guaranteed to be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// Listeners get an empty domain; only the type tells them what happened.
		MessageListenerContext.getInstance().onMsgAdd(
				Consts.CHAT_MESSAGET_PACKET_RECONNECT, new MessagePacketDomain());
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void reconnectionSuccessful() {
	}

	@Override
	public void reconnectionFailed(Exception e) {
	}
}
