/*
 * Base class for the chat tests, driving the app and a second chat account against the stub
 * backend. login walks the app from launch to its main screen and starts the chat service, then
 * waits until the app's XMPP connection is authenticated. other opens a separate Smack connection
 * whose incoming chat messages land in got, and received drains got, keeping only messages stamped
 * at or after began. After each test, end closes that connection with a bounded wait and destroys
 * the service. Static helpers wait for screen text, tap list rows, build voice-note bodies, toggle
 * the stub server's outage and play a voice bubble.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.service.IMChatService;
import com.dranovan.zhxydywx.smack.XmppUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;

/** The login step and the other side of a chat, shared by the chat and group tests. */
public abstract class ChatRun {
	static final String DOMAIN = "im.school-portal.example";

	/**
	 * Set by login and destroyed in end; it stays null in a test that never logs in, which end
	 * checks.
	 */
	ServiceController<IMChatService> chat;
	XMPPConnection other;
	/**
	 * Filled on Smack's listener thread and drained on the test thread by received, so it has to
	 * be a thread-safe queue.
	 */
	final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
	/** When the test began: the app still resends earlier tests' messages (their receipts went with their data). */
	final String began = XmppUtil.now();

	/** Launcher -> guide -> login screen -> main screen, then the chat service that ManageService starts. */
	Activity login(String user) {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		welcome.findViewById(R.id.rdobtnStart).performClick();
		Activity login = AppRun.next(welcome);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Activity main = AppRun.waitNext(login, 20);
		// The service is built and given one start command here; the wait below then polls the
		// singleton connection until it reports authenticated, for up to 20 of AppRun.waitFor's
		// units.
		chat = Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
		AppRun.waitFor("the app's chat login", 20, new Callable<Boolean>() {
			public Boolean call() {
				XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
				return c.isAuthenticated();
			}
		});
		AppRun.idle();
		return main;
	}

	/** The other side: a plain smack connection of the given identity; what it receives goes to got. */
	XMPPConnection other(String identity) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(Consts.XMPP_HOST, Consts.XMPP_PORT, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(true);
		config.setRosterLoadedAtLogin(false);
		// a dropped connection stays down: a test logs in again itself
		config.setReconnectionAllowed(false);
		// smack 3.2.1 can lose the race between its parser reset and the server's new stream after SASL; the app retries its
		// login too
		for (int tries = 1;; tries++) {
			// Each attempt needs a fresh connection because the failed one was disconnected: tries
			// 1 and 2 retry, and the third failure is rethrown.
			other = new XMPPConnection(config);
			try {
				other.connect();
				other.login(identity, "123456", "test");
				break;
			} catch (Exception e) {
				other.disconnect();
				if (tries == 3) throw e;
			}
		}
		// The filter passes only chat-type Message packets, so the cast to Message holds and other
		// message types never reach got.
		other.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				got.add((Message) p);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		// what the server kept for this identity while it was offline (earlier tests) arrives now; it is not this test's
		Thread.sleep(500);
		got.clear();
		return other;
	}

	/** The chat server goes down (every connection closed, new ones refused) or comes back up. */
	static void outage(boolean down) throws Exception {
		// The stub backend's classes are reached through the system class loader rather than the
		// test's own, and outage is invoked as a static method with a null target.
		ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Xmpp").getMethod("outage", boolean.class).invoke(null, down);
	}

	/** The body of a voice note of the given sound and length, as the app's chat screens send it. */
	static String voiceNote(String sound, int millis) throws Exception {
		// For example, sound "a" and 2000 ms give a body whose voice part holds "YQ==" plus the
		// newline that Base64.DEFAULT appends, and whose time part holds 2000.
		return "<voice_zhxy>" + Base64.encodeToString(sound.getBytes("UTF-8"), Base64.DEFAULT) + "</voice_zhxy><voice_time_zhxy>" + millis
				+ "</voice_time_zhxy>";
	}

	/**
	 * Waits for the voice bubble that shows the length (e.g. "2''"), taps it and returns what the screen's player plays;
	 * the device plays the files that exist.
	 */
	static String play(Activity a, String length) throws Exception {
		final View decor = a.getWindow().getDecorView();
		AppRun.waitFor("the voice bubble", 20, () -> ChatJobsTest.bubble(decor, length) != null);
		// The provider reports 2000 ms of media only for data sources that name an existing file;
		// any other source gets null, so the STARTED assertion below fails when the app points its
		// player at a missing file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new File((String) ReflectionHelpers.getField(ds, "dataSource")).isFile() ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null);
		ChatJobsTest.bubble(decor, length).performClick();
		AppRun.idle();
		ShadowMediaPlayer p = Shadows.shadowOf((MediaPlayer) ReflectionHelpers.getField(a, "mPlayer"));
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		// The data source's file bytes are read back as UTF-8 text, so the caller can compare them
		// with the sound it passed to voiceNote.
		return new String(Files.readAllBytes(Paths.get((String) ReflectionHelpers.getField(p.getDataSource(), "dataSource"))), "UTF-8");
	}

	@After
	public void end() throws InterruptedException {
		// smack 3.2.1's disconnect can wait for good when its writer misses the wake-up; the session is then left to the server
		if (other != null) {
			// The disconnect runs on a daemon thread and is joined for at most 5000 ms, so a hung
			// disconnect neither blocks teardown nor keeps the JVM alive.
			Thread bye = new Thread(other::disconnect);
			bye.setDaemon(true);
			bye.start();
			bye.join(5000);
		}
		if (chat != null) chat.destroy();
	}

	/** Waits until the activity's screen shows the text. */
	static void waitShown(final Activity a, final String text) {
		try {
			waitFor(a, text);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; it shows:\n" + AppRun.screenText(a));
		}
	}

	static void waitFor(final Activity a, final String text) {
		AppRun.waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), 20, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(a).contains(text);
			}
		});
	}

	/** Taps the list row that shows the text and starts the activity the tap starts. */
	static Activity clickRow(Activity a, ListView list, String text) {
		for (int k = 0; k < list.getChildCount(); k++) {
			View row = list.getChildAt(k);
			// Only rows currently laid out as children are searched, so a row scrolled off screen
			// counts as absent.
			if (!rowText(row).contains(text)) continue;
			int pos = list.getPositionForView(row);
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			AppRun.idle();
			return AppRun.next(a);
		}
		throw new AssertionError("no row shows " + text);
	}

	static String rowText(View v) {
		if (v instanceof android.widget.TextView) return String.valueOf(((android.widget.TextView) v).getText());
		String s = "";
		// Text views nested depth-first are joined, each followed by a newline; a leaf that is not
		// a TextView contributes an empty string.
		if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) s += rowText(((android.view.ViewGroup) v).getChildAt(k)) + "\n";
		return s;
	}

	/** Next chat message with a body, made in this test, that the other side receives. */
	Message received() {
		final Message[] m = new Message[1];
		AppRun.waitFor("a message to the other side", 30, () -> {
			for (Message p = got.poll(); p != null; p = got.poll())
				if (p.getBody() != null && p.getBody().length() > 0 && String.valueOf(p.getProperty(Consts.MSG_KEY_TIME)).compareTo(began) >= 0) m[0] = p;
			return m[0] != null;
		});
		return m[0];
	}
}
