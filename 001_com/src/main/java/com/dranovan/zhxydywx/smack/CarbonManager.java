/*
 * Registers one parser for both carbon elements when the class loads, hands out one manager per
 * connection for sending the enable or disable request, and offers a static lookup that pulls a
 * parsed copy out of an incoming message. The parser must be registered before copies arrive, so
 * the class has to be loaded, for example by calling getInstanceFor, before they are received.
 */
package com.dranovan.zhxydywx.smack;

import com.dranovan.zhxydywx.base.Consts;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Message carbons (XEP-0280, namespace Consts.MSG_KEY_CARBONS_SPACE): asks the server to copy this
 * account's chats from its other clients to this one, and reads the copies. A copy is a message
 * holding a "sent" (this account wrote it elsewhere) or "received" (another client of this account
 * got it) element around the forwarded original.
 */
public class CarbonManager {

	public static final String SENT = "sent";
	public static final String RECEIVED = "received";

	/**
	 * Weak keys let an entry go once its connection is no longer referenced elsewhere.
	 */
	private static final Map<Connection, CarbonManager> instances = new WeakHashMap<Connection, CarbonManager>();

	static {
		PacketExtensionProvider provider = new PacketExtensionProvider() {
			@Override
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				// Holds "sent" or "received", so the loop stops at the matching end tag.
				String element = parser.getName();
				Message forwarded = null;
				while (true) {
					int event = parser.next();
					// Other tags, such as the forwarded wrapper, are stepped over; only the inner
					// message is parsed.
					if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
						forwarded = (Message) PacketParserUtils.parseMessage(parser);
					} else if (event == XmlPullParser.END_TAG && element.equals(parser.getName())) {
						break;
					} else if (event == XmlPullParser.END_DOCUMENT) {
						// Stops at the end of input so a truncated stanza cannot loop forever.
						break;
					}
				}
				// forwarded stays null if no message element was found.
				return new Carbon(element, forwarded);
			}
		};
		ProviderManager.getInstance().addExtensionProvider(SENT, Consts.MSG_KEY_CARBONS_SPACE, provider);
		ProviderManager.getInstance().addExtensionProvider(RECEIVED, Consts.MSG_KEY_CARBONS_SPACE, provider);
	}

	/** A carbon copy: which kind it is and the forwarded original message. */
	public static class Carbon implements PacketExtension {
		private final String element;
		private final Message forwarded;

		Carbon(String element, Message forwarded) {
			this.element = element;
			this.forwarded = forwarded;
		}

		public Message getForwarded() {
			return forwarded;
		}

		@Override
		public String getElementName() {
			return element;
		}

		@Override
		public String getNamespace() {
			return Consts.MSG_KEY_CARBONS_SPACE;
		}

		@Override
		public String toXML() {
			// Rebuilds the wrapper with the forward namespace around the original, or an empty
			// wrapper when there is none.
			return "<" + element + " xmlns='" + Consts.MSG_KEY_CARBONS_SPACE
					+ "'><forwarded xmlns='urn:xmpp:forward:0'>"
					+ (forwarded == null ? "" : forwarded.toXML())
					+ "</forwarded></" + element + ">";
		}
	}

	private final Connection connection;

	private CarbonManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized CarbonManager getInstanceFor(Connection connection) {
		CarbonManager manager = instances.get(connection);
		if (manager == null) {
			manager = new CarbonManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** Sends iq set with an enable (or disable) element to the server. */
	public void sendCarbonsEnabled(final boolean enable) {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<" + (enable ? "enable" : "disable") + " xmlns='"
						+ Consts.MSG_KEY_CARBONS_SPACE + "'/>";
			}
		};
		// A SET iq; it is sent without waiting for the server's reply.
		iq.setType(IQ.Type.SET);
		connection.sendPacket(iq);
	}

	/** The carbon copy a message holds, or null for an ordinary message. */
	public static Carbon getCarbon(Message message) {
		// If both elements are present, sent wins.
		PacketExtension sent = message.getExtension(SENT, Consts.MSG_KEY_CARBONS_SPACE);
		if (sent instanceof Carbon) {
			return (Carbon) sent;
		}
		PacketExtension received = message.getExtension(RECEIVED, Consts.MSG_KEY_CARBONS_SPACE);
		// An extension that is not a Carbon, for example one parsed by another provider, also
		// yields null.
		return received instanceof Carbon ? (Carbon) received : null;
	}
}
