// Stand-in chat server: Apache Vysper on 127.0.0.1:5222 for im.school-portal.example, with the backend's identities as users
// and the app's own extensions (delivery receipts, carbons, rooms list, message-centre headlines, offline messages in the Store).
package stubs.backend;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.service.SimpleIoProcessorPool;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Renderer;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.OfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

/**
 * Started by {@link Backend#start()}. Users log in with SASL PLAIN, without TLS (the app disables it): user = identity id,
 * password = the account's raw password. Chat messages between users get a delivery receipt (recvok, same id, from the
 * receiver) sent back to the sender; carbons (urn:xmpp:carbons:2) copy them to the user's other enabled sessions.
 * Messages for users who are offline are kept in the Store (kind "xmppOffline") until their next available presence.
 * A new login with the resource of a running session (the app always asks for "android") ends that session (conflict).
 * Group rooms are {@link XmppRooms}. {@link #headline(Map)} pushes a message-centre message as a headline.
 */
public final class Xmpp {
	public static final String DOMAIN = "im.school-portal.example";
	public static final int PORT = 5222;
	static final String RECEIPT_NS = "com.dranovan.cn.recvflag", CARBONS_NS = "urn:xmpp:carbons:2", FORWARD_NS = "urn:xmpp:forward:0",
			ROOMS_NS = "com.dranovan.cn.rooms.all", PROPERTIES_NS = "http://www.jivesoftware.com/xmlns/xmpp/properties";

	private static volatile Xmpp instance;

	final Store st = Store.get();
	ServerRuntimeContext ctx;
	final Offline offline = new Offline();
	/** Sessions that enabled carbons. */
	final Set<SessionContext> carbons = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<SessionContext, Boolean>()));
	/** The resource each session asked for (Vysper binds a generated one). */
	final Map<SessionContext, String> resources = Collections.synchronizedMap(new WeakHashMap<SessionContext, String>());
	/** Stored stanzas being handed out again: they get no second receipt. */
	final Set<Stanza> replayed = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Stanza, Boolean>()));
	private Endpoint endpoint;

	private Xmpp() {
	}

	static synchronized void start() throws Exception {
		if (instance != null) return;
		Xmpp x = new Xmpp();
		OpenStorageProviderRegistry reg = new OpenStorageProviderRegistry();
		reg.add(x.new Accounts());
		reg.add(x.offline);
		reg.add(new MemoryRosterManager());
		XMPPServer server = new XMPPServer(DOMAIN);
		server.setStorageProviderRegistry(reg);
		server.setTLSCertificateInfo((java.io.InputStream) null, "no TLS: empty key store");
		server.addEndpoint(x.endpoint = x.new Endpoint());
		server.start();
		x.ctx = server.getServerRuntimeContext();
		server.addModule(new XmppPingModule());
		server.addModule(x.new Extensions());
		server.addModule(new XmppRooms(x));
		// Vysper's and MINA's pools would keep the JVM alive: the ones that read, process and deliver get daemon threads
		DeliveringInternalInboundStanzaRelay inner = new DeliveringInternalInboundStanzaRelay(x.ctx.getServerEnitity(), x.ctx.getResourceRegistry(), reg) {
			{
				((ThreadPoolExecutor) executor).setThreadFactory(Backend.daemons());
			}
		};
		inner.setServerRuntimeContext(x.ctx);
		((StanzaRelayBroker) x.ctx.getStanzaRelay()).setInternalRelay(x.new Relay(inner));
		java.lang.reflect.Field queue = QueuedStanzaProcessor.class.getDeclaredField("executor");
		queue.setAccessible(true);
		((ThreadPoolExecutor) queue.get(x.ctx.getStanzaProcessor())).setThreadFactory(Backend.daemons());
		instance = x;
	}

	/** An outage (down): every chat connection is closed and new ones are refused, until the server is up again. */
	public static void outage(boolean down) throws java.io.IOException {
		if (down) instance.endpoint.stop();
		else instance.endpoint.start();
	}

	/** Pushes a message-centre message (Store kind "messages") to its receiver as a headline, if the server runs. */
	public static void headline(Map<String, Object> m) {
		Xmpp x = instance;
		String to = Store.str(m.get("receiver"));
		if (x == null || !to.matches("\\d+")) return;
		String type = Store.str(m.get("businessType")).length() > 0 ? Store.str(m.get("businessType")) : Store.str(m.get("senderName"));
		StanzaBuilder b = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", DOMAIN).addAttribute("to", to + "@" + DOMAIN)
				.addAttribute("type", "headline").addAttribute("id", Store.str(m.get("id")));
		b.startInnerElement("body", NamespaceURIs.JABBER_CLIENT).addText(Store.str(m.get("content"))).endInnerElement();
		b.startInnerElement("msgcenter", "com.dranovan.cn.msgcenter");
		child(b, "businesstype", type.length() > 0 ? type : "未知");
		child(b, "sender", Store.str(m.get("sender")));
		child(b, "sendername", Store.str(m.get("senderName")));
		b.endInnerElement();
		extension(b, "msgtype_zhxy", "com.dranovan.cn.msgtype", "msgtype", "news".equals(m.get("msgType")) ? "7" : "1");
		extension(b, "msgurl_zhxy", "com.dranovan.cn.msgurl", "msgurl", json(m.get("linkAddr")));
		extension(b, "msgnews_zhxy", "com.dranovan.cn.msgnews", "details", json(m.get("details")));
		extension(b, "msgattrparams_zhxy", "com.dranovan.cn.msgattrparams", "attrparams", json(m.get("attrParams")));
		String time = Store.str(m.get("createTime"));
		if (time.length() > 0) {
			b.startInnerElement("properties", PROPERTIES_NS).startInnerElement("property", PROPERTIES_NS);
			child(b, "name", "zhxymessage.time");
			b.startInnerElement("value", PROPERTIES_NS).addAttribute("type", "string").addText(time.length() == 14 ? time + "000" : time).endInnerElement();
			b.endInnerElement().endInnerElement();
		}
		x.send(b.build());
	}

	private static String json(Object v) {
		return v == null ? "" : v instanceof String ? (String) v : Json.write(v);
	}

	private static void child(StanzaBuilder b, String name, String text) {
		b.startInnerElement(name).addText(text).endInnerElement();
	}

	private static void extension(StanzaBuilder b, String element, String ns, String child, String value) {
		if (value.length() == 0) return;
		b.startInnerElement(element, ns);
		child(b, child, value);
		b.endInnerElement();
	}

	// ---------------------------------------------------------------- helpers for the handlers

	/** Hands a stanza to its "to" address (session, component or offline store). */
	void send(Stanza s) {
		try {
			ctx.getStanzaRelay().relay(s.getTo(), s, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
		} catch (DeliveryException e) {
			e.printStackTrace();
		}
	}

	/** The identity id of a JID of this server, or 0. */
	long identity(Entity e) {
		if (e == null || !DOMAIN.equals(e.getDomain()) || e.getNode() == null || !e.getNode().matches("\\d{1,18}")) return 0;
		long id = Long.parseLong(e.getNode());
		synchronized (st) {
			return st.identity(id) != null ? id : 0;
		}
	}

	static Entity user(long id) {
		return new EntityImpl(String.valueOf(id), DOMAIN, null);
	}

	/** The full JIDs of the user's logged-in sessions. */
	List<Entity> sessions(Entity bare) {
		List<Entity> out = new ArrayList<Entity>();
		for (SessionContext sc : ctx.getResourceRegistry().getSessions(bare.getBareJID())) {
			String res = ctx.getResourceRegistry().getUniqueResourceForSession(sc);
			if (res != null) out.add(new EntityImpl(bare.getBareJID(), res));
		}
		return out;
	}

	/** A second login of a user with the same resource ends the first session with a "conflict" stream error. */
	private void bindRequest(SessionContext session, Stanza s) {
		XMLElement bind = IQStanza.isOfType(s) ? s.getFirstInnerElement() : null;
		Entity user = session == null ? null : session.getInitiatingEntity();
		if (bind == null || user == null || !"bind".equals(bind.getName()) || bind.getInnerElementsNamed("resource").isEmpty()) return;
		XMLText text = bind.getInnerElementsNamed("resource").get(0).getInnerText();
		String res = text == null ? "" : text.getText();
		for (SessionContext other : ctx.getResourceRegistry().getSessions(user.getBareJID())) {
			if (other == session || !res.equals(resources.get(other))) continue;
			final SessionContext gone = other;
			gone.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, null, null, null));
			// ended a moment later, so that the error is sent before the connection closes
			new java.util.Timer(true).schedule(new java.util.TimerTask() {
				public void run() {
					gone.endSession(SessionContext.SessionTerminationCause.STREAM_ERROR);
				}
			}, 500);
		}
		resources.put(session, res);
	}

	/** Receipt and carbons of a chat message that was just handed on from one user to another. */
	private void afterChat(Entity receiver, Stanza s) {
		Entity from = s.getFrom();
		if (!MessageStanza.isOfType(s) || !"chat".equals(s.getAttributeValue("type")) || s.getInnerElementsNamed("body").isEmpty()
				|| identity(from) == 0 || identity(receiver) == 0) return;
		String id = s.getAttributeValue("id");
		if (id != null) {
			send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", receiver.getBareJID().getFullQualifiedName())
					.addAttribute("to", from.getFullQualifiedName()).addAttribute("type", "chat").addAttribute("id", id)
					.startInnerElement("recvok", RECEIPT_NS).endInnerElement().build());
		}
		// Every eligible chat message is copied, including one that carries the carbons private
		// element, which XEP-0280 excludes from copying.
		carbon("sent", from, s);
		if (receiver.isResourceSet()) carbon("received", receiver, s);
	}

	/** Copies s to the other carbons-enabled sessions of the user of jid. */
	private void carbon(String kind, Entity jid, Stanza s) {
		for (SessionContext sc : ctx.getResourceRegistry().getSessions(jid.getBareJID())) {
			String res = ctx.getResourceRegistry().getUniqueResourceForSession(sc);
			if (res == null || res.equals(jid.getResource()) || !carbons.contains(sc)) continue;
			send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", jid.getBareJID().getFullQualifiedName())
					.addAttribute("to", new EntityImpl(jid.getBareJID(), res).getFullQualifiedName()).addAttribute("type", "chat")
					.startInnerElement(kind, CARBONS_NS).startInnerElement("forwarded", FORWARD_NS).addPreparedElement(s)
					.endInnerElement().endInnerElement().build());
		}
	}

	// ---------------------------------------------------------------- Vysper parts

	/** Every stanza for a local user or room passes here. */
	final class Relay implements StanzaRelay {
		private final StanzaRelay inner;

		Relay(StanzaRelay inner) {
			this.inner = inner;
		}

		public void relay(Entity receiver, Stanza s, DeliveryFailureStrategy f) throws DeliveryException {
			boolean replay = replayed.remove(s);
			inner.relay(receiver, s, f);
			if (!replay) afterChat(receiver, s);
		}
	}

	/** Logins and known users come from the backend's identities. */
	final class Accounts implements UserAuthorization, AccountManagement {
		public boolean verifyCredentials(Entity jid, String password, Object credentials) {
			return verifyCredentials(jid.getNode(), password, credentials);
		}

		public boolean verifyCredentials(String user, String password, Object credentials) {
			String node = user == null ? "" : user.indexOf('@') >= 0 ? user.substring(0, user.indexOf('@')) : user;
			if (!node.matches("\\d{1,18}") || password == null) return false;
			synchronized (st) {
				return st.checkIdentityPassword(Long.parseLong(node), password);
			}
		}

		public boolean verifyAccountExists(Entity jid) {
			return identity(jid) != 0;
		}

		public void addUser(Entity jid, String password) throws AccountCreationException {
			throw new AccountCreationException("accounts are made by the backend");
		}

		public void changePassword(Entity jid, String password) throws AccountCreationException {
			throw new AccountCreationException("passwords are changed by the backend");
		}
	}

	/** Offline messages (and room presences) kept in the Store as {to, from, stanzaId, xml, stanza} until the user is back. */
	final class Offline implements OfflineStorageProvider {
		public void receive(Stanza s) {
			if (!(MessageStanza.isOfType(s) || PresenceStanza.isOfType(s)) || "error".equals(s.getAttributeValue("type")) || s.getTo() == null) return;
			String to = s.getTo().getBareJID().getFullQualifiedName(), from = s.getFrom() == null ? "" : s.getFrom().getFullQualifiedName();
			String id = s.getAttributeValue("id");
			synchronized (st) {
				for (Map<String, Object> r : st.records("xmppOffline")) {
					if (id != null && id.equals(r.get("stanzaId")) && to.equals(r.get("to")) && from.equals(r.get("from"))) return;
				}
				st.add("xmppOffline", Json.map("to", to, "from", from, "stanzaId", id, "xml", new Renderer(s).getComplete(), "stanza", s));
			}
		}

		public Collection<Stanza> getStanzasForBareJID(String bareJid) {
			List<Stanza> out = new ArrayList<Stanza>();
			synchronized (st) {
				for (Iterator<Map<String, Object>> it = st.records("xmppOffline").iterator(); it.hasNext();) {
					Map<String, Object> r = it.next();
					if (!bareJid.equals(r.get("to"))) continue;
					out.add((Stanza) r.get("stanza"));
					it.remove();
				}
			}
			replayed.addAll(out);
			return out;
		}
	}

	/** Server IQs: carbons on/off, and the list of the user's rooms. */
	final class Extensions extends DefaultModule {
		public String getName() {
			return "zhxy-extensions";
		}

		public String getVersion() {
			return "1";
		}

		@Override
		protected void addHandlerDictionaries(List<HandlerDictionary> list) {
			list.add(new NamespaceHandlerDictionary(CARBONS_NS, new Iq(CARBONS_NS)));
			list.add(new NamespaceHandlerDictionary(ROOMS_NS, new Iq(ROOMS_NS)));
		}
	}

	final class Iq extends DefaultIQHandler {
		private final String ns;

		Iq(String ns) {
			this.ns = ns;
		}

		@Override
		protected boolean verifyNamespace(Stanza s) {
			return verifyInnerNamespace(s, ns);
		}

		@Override
		protected Stanza handleSet(IQStanza iq, ServerRuntimeContext c, SessionContext session) {
			if (!CARBONS_NS.equals(ns)) return super.handleSet(iq, c, session);
			if ("enable".equals(iq.getFirstInnerElement().getName())) carbons.add(session);
			else carbons.remove(session);
			return reply(iq, session).build();
		}

		@Override
		protected Stanza handleGet(IQStanza iq, ServerRuntimeContext c, SessionContext session) {
			if (!ROOMS_NS.equals(ns)) return super.handleGet(iq, c, session);
			long me = identity(session.getInitiatingEntity());
			StanzaBuilder b = reply(iq, session).startInnerElement("query", ROOMS_NS);
			synchronized (st) {
				for (Map<String, Object> r : st.records(XmppRooms.KIND)) {
					if (!XmppRooms.members(r).contains(me)) continue;
					b.startInnerElement("item", ROOMS_NS).addAttribute("id", Store.str(r.get("room"))).addAttribute("name", Store.str(r.get("name")))
							.addAttribute("owner", Store.str(r.get("owner"))).endInnerElement();
				}
			}
			return b.endInnerElement().build();
		}

		private StanzaBuilder reply(IQStanza iq, SessionContext session) {
			Entity to = iq.getFrom() != null ? iq.getFrom() : session.getInitiatingEntity();
			return StanzaBuilder.createIQStanza(ctx.getServerEnitity(), to, IQStanzaType.RESULT, iq.getID());
		}
	}

	/** Plain TCP on 127.0.0.1:5222. Sessions start as if TLS were done, so SASL PLAIN is offered right away (the app has TLS off). */
	final class Endpoint implements org.apache.vysper.xmpp.server.Endpoint {
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws java.io.IOException {
			ExecutorService pool = Executors.newCachedThreadPool(Backend.daemons());
			acceptor = new NioSocketAcceptor(pool, new SimpleIoProcessorPool<NioSession>(NioProcessor.class, pool));
			DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
			chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.setFilterChainBuilder(chain);
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (message instanceof Stanza) bindRequest((SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION), (Stanza) message);
					super.messageReceived(session, message);
				}

				@Override
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", PORT));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}
}
