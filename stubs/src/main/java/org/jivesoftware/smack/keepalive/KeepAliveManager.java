// Stand-in for aSmack-era Smack's KeepAliveManager (not in smack 3.2.1): XEP-0199 pings over a smack 3.2.1 connection.
package org.jivesoftware.smack.keepalive;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends an XEP-0199 ping (iq get with urn:xmpp:ping) to the server every ping interval and tells the
 * listeners when no answer comes within smack's packet reply timeout or the connection is down. Pings from
 * the server are answered with an empty result. Pinging stops when the connection is closed.
 */
public class KeepAliveManager {
	static final String NAMESPACE = "urn:xmpp:ping";
	static final String ELEMENT = "ping";

	private static final Map<Connection, KeepAliveManager> INSTANCES = new WeakHashMap<Connection, KeepAliveManager>();

	static {
		ProviderManager.getInstance().addIQProvider(ELEMENT, NAMESPACE, new IQProvider() {
			@Override
			public IQ parseIQ(XmlPullParser parser) throws Exception {
				return new Ping();
			}
		});
	}

	/** The ping request: iq type get holding an empty ping element. */
	static class Ping extends IQ {
		@Override
		public String getChildElementXML() {
			return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
		}
	}

	private final Connection connection;
	private final List<PingFailedListener> listeners = new CopyOnWriteArrayList<PingFailedListener>();
	private long pingInterval = SmackConfiguration.getKeepAliveInterval();
	private Timer timer;

	/** Answers the server's pings with an empty result. */
	private final PacketListener pongSender = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Ping ping = (Ping) packet;
			if (ping.getType() == IQ.Type.GET) {
				IQ pong = new IQ() {
					@Override
					public String getChildElementXML() {
						return null;
					}
				};
				pong.setType(IQ.Type.RESULT);
				pong.setPacketID(ping.getPacketID());
				pong.setTo(ping.getFrom());
				connection.sendPacket(pong);
			}
		}
	};

	private KeepAliveManager(Connection connection) {
		this.connection = connection;
		// a closed connection is not kept alive; setPingInterval starts pinging again
		connection.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosed() {
				stopPinging();
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				stopPinging();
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
		});
	}

	public static synchronized KeepAliveManager getInstanceFor(Connection connection) {
		KeepAliveManager m = INSTANCES.get(connection);
		if (m == null) {
			m = new KeepAliveManager(connection);
			INSTANCES.put(connection, m);
		}
		return m;
	}

	/**
	 * Interval between pings in ms (smack's keep-alive interval unit); 0 or less stops pinging. Also
	 * (re)registers the answer to server pings, since a disconnect drops the connection's listeners.
	 */
	public synchronized void setPingInterval(int interval) {
		pingInterval = interval;
		connection.removePacketListener(pongSender);
		connection.addPacketListener(pongSender, new PacketTypeFilter(Ping.class));
		schedule();
	}

	public void addPingFailedListener(PingFailedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removePingFailedListener(PingFailedListener listener) {
		listeners.remove(listener);
	}

	public synchronized void stopPinging() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private synchronized void schedule() {
		stopPinging();
		if (pingInterval <= 0) {
			return;
		}
		timer = new Timer("keepalive-ping", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!ping()) {
					for (PingFailedListener l : listeners) {
						l.pingFailed();
					}
				}
			}
		}, pingInterval, pingInterval);
	}

	/** One ping round trip; any answer (even an error) shows the link is alive. */
	boolean ping() {
		if (!connection.isConnected()) {
			return false;
		}
		Ping ping = new Ping();
		ping.setType(IQ.Type.GET);
		ping.setTo(connection.getServiceName());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		try {
			connection.sendPacket(ping);
			return collector.nextResult(SmackConfiguration.getPacketReplyTimeout()) != null;
		} catch (RuntimeException e) {
			return false;
		} finally {
			collector.cancel();
		}
	}
}
