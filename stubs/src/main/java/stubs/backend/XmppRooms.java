// Stand-in chat server: the group rooms on conference.im.school-portal.example (multi-user chat as the app uses it),
// with rooms and members kept in the Store (kind "xmppRooms").
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLElementBuilder;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.StanzaErrorCondition;
import org.apache.vysper.xmpp.stanza.StanzaErrorType;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

/**
 * A room record is {room (group id), name, owner (identity id), secret, members [identity ids, owner first], createTime}.
 * Joining an unknown room creates it with the joiner as owner; only members may join (with the room's password, if set),
 * talk and ask for the member list (IQ com.dranovan.cn.muc.members). The owner configures (muc#owner form), grants or
 * revokes membership (muc#admin; a member may revoke only itself) and destroys the room. A group message goes to the room's
 * occupants and to every other member's sessions, or into the offline store; the sender gets a receipt (recvok, same id)
 * from the room. Members who leave or are removed (status 307) and the room's end are told with unavailable presences.
 * Occupant nicks are the members' identity ids; member JIDs are read by their user part, whatever their domain.
 */
final class XmppRooms extends DefaultModule implements Component, StanzaProcessor {
	static final String KIND = "xmppRooms", MUC = "http://jabber.org/protocol/muc", MUC_USER = MUC + "#user", OWNER = MUC + "#owner",
			ADMIN = MUC + "#admin", MEMBERS_NS = "com.dranovan.cn.muc.members";

	private final Xmpp x;
	private final Store st;
	/** room id -> nick -> full JID of the occupant */
	private final Map<String, Map<String, Entity>> occupants = new HashMap<String, Map<String, Entity>>();

	XmppRooms(Xmpp x) {
		this.x = x;
		this.st = x.st;
	}

	public String getName() {
		return "zhxy-rooms";
	}

	public String getVersion() {
		return "1";
	}

	public String getSubdomain() {
		return "conference";
	}

	public StanzaProcessor getStanzaProcessor() {
		return this;
	}

	public void processTLSEstablished(SessionContext session, SessionStateHolder holder) {
	}

	public void processStanza(ServerRuntimeContext c, SessionContext session, Stanza s, SessionStateHolder holder) {
		Entity from = s.getFrom(), to = s.getTo();
		long uid = x.identity(from);
		if (uid == 0 || to == null || to.getNode() == null) return;
		synchronized (st) {
			try {
				if (PresenceStanza.isOfType(s)) presence(s, from, uid, to);
				else if (MessageStanza.isOfType(s)) message(s, from, uid, to.getNode());
				else if (IQStanza.isOfType(s)) iq(new IQStanza(s), from, uid, to.getNode());
			} catch (RuntimeException e) {
				e.printStackTrace();
				error(s, StanzaErrorCondition.BAD_REQUEST);
			}
		}
	}

	// ---------------------------------------------------------------- state

	@SuppressWarnings("unchecked")
	static List<Long> members(Map<String, Object> room) {
		return (List<Long>) room.get("members");
	}

	private Map<String, Object> room(String id) {
		for (Map<String, Object> r : st.records(KIND)) if (id.equals(r.get("room"))) return r;
		return null;
	}

	/** The room's occupants whose sessions are still there. */
	private Map<String, Entity> occupants(String room) {
		Map<String, Entity> m = occupants.get(room);
		if (m == null) {
			m = new LinkedHashMap<String, Entity>();
			occupants.put(room, m);
		}
		for (Iterator<Entity> it = m.values().iterator(); it.hasNext();) {
			Entity e = it.next();
			if (!x.sessions(e).contains(e)) it.remove();
		}
		return m;
	}

	/** The occupant nick of a member (its id unless it joined under another nick). */
	private String nick(String room, long id) {
		for (Map.Entry<String, Entity> e : occupants(room).entrySet()) if (x.identity(e.getValue()) == id) return e.getKey();
		return String.valueOf(id);
	}

	private static String affiliation(Map<String, Object> room, long id) {
		return Store.num(room.get("owner")) == id ? "owner" : members(room).contains(id) ? "member" : "none";
	}

	private static Entity jid(String room, String nick) {
		return new EntityImpl(room, "conference." + Xmpp.DOMAIN, nick);
	}

	// ---------------------------------------------------------------- presence: join, create, leave the room

	private void presence(Stanza s, Entity from, long uid, Entity to) {
		String id = to.getNode(), nick = to.getResource(), type = s.getAttributeValue("type");
		Map<String, Object> room = room(id);
		Map<String, Entity> occ = occupants(id);
		if ("unavailable".equals(type)) {
			for (Iterator<Map.Entry<String, Entity>> it = occ.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Entity> e = it.next();
				if (!e.getValue().equals(from)) continue;
				it.remove();
				// The leaver's own unavailable presence has no status 110, while XEP-0045 marks
				// self-presence with that code.
				Stanza p = presence(jid(id, e.getKey()), from, "unavailable", room == null ? "none" : affiliation(room, uid), "none", null, null).build();
				x.send(p);
				for (Entity o : occ.values()) x.send(StanzaBuilder.createForwardStanza(p, p.getFrom(), o));
			}
			return;
		}
		if (type != null || nick == null) return;
		// The room is ready for use as soon as this record is stored, with the room's id as its
		// name and no password. XEP-0045 keeps a newly created room locked until its owner submits
		// or accepts a configuration. The creator's presence carries only status 201, while
		// XEP-0045 sends 110 alongside it.
		if (room == null) {
			List<Long> members = new ArrayList<Long>();
			members.add(uid);
			st.add(KIND, Json.map("room", id, "name", id, "owner", uid, "secret", null, "members", members, "createTime", Store.now()));
			occ.put(nick, from);
			x.send(presence(to, from, null, "owner", "moderator", "201", null).build());
			return;
		}
		if (!members(room).contains(uid)) {
			error(s, StanzaErrorCondition.REGISTRATION_REQUIRED);
			return;
		}
		String secret = (String) room.get("secret");
		if (secret != null && !secret.equals(text(child(s, "x", MUC), "password"))) {
			error(s, StanzaErrorCondition.NOT_AUTHORIZED);
			return;
		}
		occ.values().remove(from);
		String aff = affiliation(room, uid), role = "owner".equals(aff) ? "moderator" : "participant";
		Stanza mine = presence(to, from, null, aff, role, null, null).build();
		for (Map.Entry<String, Entity> e : occ.entrySet()) {
			long other = x.identity(e.getValue());
			String oa = affiliation(room, other);
			x.send(presence(jid(id, e.getKey()), from, null, oa, "owner".equals(oa) ? "moderator" : "participant", null, null).build());
			x.send(StanzaBuilder.createForwardStanza(mine, to, e.getValue()));
		}
		// A nick that another occupant already holds is taken over here, while XEP-0045 refuses
		// such a join with a conflict error. No discussion history or subject follows the join,
		// both of which XEP-0045 sends.
		occ.put(nick, from);
		x.send(presence(to, from, null, aff, role, "110", null).build());
	}

	private StanzaBuilder presence(Entity from, Entity to, String type, String affiliation, String role, String status, String text) {
		return presence(from, to, type, affiliation, role, status, text, null);
	}

	private StanzaBuilder presence(Entity from, Entity to, String type, String affiliation, String role, String status, String text, XMLElement extra) {
		StanzaBuilder b = new StanzaBuilder("presence", NamespaceURIs.JABBER_CLIENT).addAttribute("from", from.getFullQualifiedName())
				.addAttribute("to", to.getFullQualifiedName());
		if (type != null) b.addAttribute("type", type);
		if (text != null) b.startInnerElement("status", NamespaceURIs.JABBER_CLIENT).addText(text).endInnerElement();
		b.startInnerElement("x", MUC_USER).startInnerElement("item", MUC_USER).addAttribute("affiliation", affiliation).addAttribute("role", role)
				.endInnerElement();
		if (status != null) b.startInnerElement("status", MUC_USER).addAttribute("code", status).endInnerElement();
		if (extra != null) b.addPreparedElement(extra);
		return b.endInnerElement();
	}

	// ---------------------------------------------------------------- messages: group messages and invitations

	private void message(Stanza s, Entity from, long uid, String id) {
		Map<String, Object> room = room(id);
		if (room == null) {
			error(s, StanzaErrorCondition.ITEM_NOT_FOUND);
			return;
		}
		if (!members(room).contains(uid)) {
			error(s, StanzaErrorCondition.FORBIDDEN);
			return;
		}
		XMLElement invites = child(s, "x", MUC_USER);
		if (invites != null && !invites.getInnerElementsNamed("invite").isEmpty()) {
			for (XMLElement inv : invites.getInnerElementsNamed("invite")) invite(room, from, uid, inv);
			return;
		}
		if (!"groupchat".equals(s.getAttributeValue("type")) || s.getInnerElementsNamed("body").isEmpty()) return;
		Stanza msg = StanzaBuilder.createForwardStanza(s, jid(id, nick(id, uid)), s.getTo());
		for (long m : members(room)) if (m != uid) toMember(id, m, msg);
		for (Map.Entry<String, Entity> e : occupants(id).entrySet()) if (x.identity(e.getValue()) == uid) x.send(StanzaBuilder.createForwardStanza(msg, msg.getFrom(), e.getValue()));
		String chatid = s.getAttributeValue("id");
		if (chatid != null) {
			x.send(new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", s.getTo().getBareJID().getFullQualifiedName())
					.addAttribute("to", from.getFullQualifiedName()).addAttribute("type", "groupchat").addAttribute("id", chatid)
					.startInnerElement("recvok", Xmpp.RECEIPT_NS).endInnerElement().build());
		}
	}

	/** The owner's invitation makes the invitee a member; the invitee gets it from the room (kept offline if need be). */
	private void invite(Map<String, Object> room, Entity from, long uid, XMLElement inv) {
		long to = byUserPart(inv.getAttributeValue("to"));
		if (to == 0) return;
		if (Store.num(room.get("owner")) == uid && !members(room).contains(to)) members(room).add(to);
		if (!members(room).contains(to)) return;
		StanzaBuilder b = new StanzaBuilder("message", NamespaceURIs.JABBER_CLIENT).addAttribute("from", jid((String) room.get("room"), null).getBareJID().getFullQualifiedName())
				.addAttribute("to", Xmpp.user(to).getFullQualifiedName()).startInnerElement("x", MUC_USER).startInnerElement("invite", MUC_USER)
				.addAttribute("from", from.getBareJID().getFullQualifiedName());
		String reason = text(inv, "reason");
		if (reason != null) b.startInnerElement("reason", MUC_USER).addText(reason).endInnerElement();
		b.endInnerElement();
		if (room.get("secret") != null) b.startInnerElement("password", MUC_USER).addText((String) room.get("secret")).endInnerElement();
		x.send(b.endInnerElement().build());
	}

	/** Sends to the member's room occupant, else to all its sessions, else keeps it for its next login. */
	private void toMember(String room, long member, Stanza s) {
		List<Entity> to = new ArrayList<Entity>();
		for (Entity o : occupants(room).values()) if (x.identity(o) == member) to.add(o);
		if (to.isEmpty()) to = x.sessions(Xmpp.user(member));
		if (to.isEmpty()) x.offline.receive(StanzaBuilder.createForwardStanza(s, s.getFrom(), Xmpp.user(member)));
		for (Entity e : to) x.send(StanzaBuilder.createForwardStanza(s, s.getFrom(), e));
	}

	// ---------------------------------------------------------------- IQs: member list, configuration, membership, destroy

	private void iq(IQStanza iq, Entity from, long uid, String id) {
		Map<String, Object> room = room(id);
		XMLElement q = iq.getFirstInnerElement();
		if (room == null || q == null) {
			error(iq, StanzaErrorCondition.ITEM_NOT_FOUND);
			return;
		}
		boolean owner = Store.num(room.get("owner")) == uid, get = iq.getIQType() == IQStanzaType.GET, set = iq.getIQType() == IQStanzaType.SET;
		String ns = q.getNamespaceURI();
		StanzaBuilder reply = StanzaBuilder.createIQStanza(iq.getTo(), from, IQStanzaType.RESULT, iq.getID());
		if (get && MEMBERS_NS.equals(ns) && members(room).contains(uid)) {
			reply.startInnerElement("query", MEMBERS_NS);
			List<Long> members = members(room);
			for (int i = 0; i < members.size(); i++) {
				Store.Identity m = st.identity(members.get(i));
				reply.startInnerElement("item", MEMBERS_NS).addAttribute("id", String.valueOf(members.get(i)))
						.addAttribute("name", m == null ? "" : m.name).addAttribute("headurl", m == null || m.headImg == null ? "" : m.headImg)
						.addAttribute("orderid", String.valueOf(i)).endInnerElement();
			}
			reply.endInnerElement();
		} else if (set && OWNER.equals(ns) && owner) {
			if (child(q, "destroy", OWNER) != null) {
				destroy(room, child(q, "destroy", OWNER));
			} else {
				for (XMLElement f : fields(q)) {
					String var = f.getAttributeValue("var"), v = text(f, "value");
					if ("muc#roomconfig_roomname".equals(var) && v != null) room.put("name", v);
					if ("muc#roomconfig_roomsecret".equals(var)) room.put("secret", v == null || v.length() == 0 ? null : v);
				}
			}
		} else if (set && ADMIN.equals(ns)) {
			for (XMLElement item : q.getInnerElementsNamed("item")) {
				long who = item.getAttributeValue("jid") != null ? byUserPart(item.getAttributeValue("jid")) : x.identity(occupants(id).get(item.getAttributeValue("nick")));
				String aff = item.getAttributeValue("affiliation");
				if (who == 0 || !(owner || (who == uid && "none".equals(aff)))) {
					error(iq, StanzaErrorCondition.FORBIDDEN);
					return;
				}
				if ("member".equals(aff) && !members(room).contains(who)) members(room).add(who);
				if ("none".equals(aff) && members(room).contains(who)) remove(room, who, who != uid);
			}
		} else {
			error(iq, get || set ? StanzaErrorCondition.FORBIDDEN : StanzaErrorCondition.BAD_REQUEST);
			return;
		}
		x.send(reply.build());
	}

	/** The member is no longer one: every member and the removed one are told (status 307 when the owner removed it). */
	private void remove(Map<String, Object> room, long who, boolean kicked) {
		String id = (String) room.get("room");
		Store.Identity i = st.identity(who);
		// The owner's removal of a member is marked with status 307. XEP-0045 uses 307 for a kick
		// and 321 for a removal by affiliation change.
		Stanza p = presence(jid(id, nick(id, who)), Xmpp.user(who), "unavailable", "none", "none", kicked ? "307" : null, i == null ? null : i.name).build();
		List<Long> told = new ArrayList<Long>(members(room));
		members(room).remove(who);
		for (long m : told) toMember(id, m, p);
		occupants(id).values().removeAll(x.sessions(Xmpp.user(who)));
		if (members(room).isEmpty()) st.records(KIND).remove(room);
		else if (Store.num(room.get("owner")) == who) room.put("owner", members(room).get(0));
	}

	private void destroy(Map<String, Object> room, XMLElement request) {
		String id = (String) room.get("room"), reason = text(request, "reason");
		XMLElementBuilder b = new XMLElementBuilder("destroy", MUC_USER);
		if (reason != null) b.startInnerElement("reason", MUC_USER).addText(reason).endInnerElement();
		XMLElement d = b.build();
		for (long m : members(room)) toMember(id, m, presence(jid(id, nick(id, m)), Xmpp.user(m), "unavailable", "none", "none", null, null, d).build());
		st.records(KIND).remove(room);
		occupants.remove(id);
	}

	// ---------------------------------------------------------------- small helpers

	/** Identity id from the user part of any JID ("2003@chat.example" counts as 2003 here). */
	private long byUserPart(String jid) {
		if (jid == null) return 0;
		EntityImpl e = EntityImpl.parseUnchecked(jid);
		return e == null || e.getNode() == null ? 0 : x.identity(new EntityImpl(e.getNode(), Xmpp.DOMAIN, null));
	}

	private static List<XMLElement> fields(XMLElement q) {
		List<XMLElement> out = new ArrayList<XMLElement>();
		for (XMLElement form : q.getInnerElementsNamed("x")) out.addAll(form.getInnerElementsNamed("field"));
		return out;
	}

	private static XMLElement child(XMLElement e, String name, String ns) {
		if (e == null) return null;
		for (XMLElement c : e.getInnerElements()) if (name.equals(c.getName()) && ns.equals(c.getNamespaceURI())) return c;
		return null;
	}

	private static String text(XMLElement e, String child) {
		if (e == null) return null;
		for (XMLElement c : e.getInnerElementsNamed(child)) return c.getInnerText() == null ? "" : c.getInnerText().getText();
		return null;
	}

	private void error(Stanza s, StanzaErrorCondition condition) {
		if ("error".equals(s.getAttributeValue("type"))) return;
		Stanza e = ServerErrorResponses.getStanzaError(condition, XMPPCoreStanza.getWrapper(s),
				condition == StanzaErrorCondition.NOT_AUTHORIZED || condition == StanzaErrorCondition.REGISTRATION_REQUIRED ? StanzaErrorType.AUTH
						: StanzaErrorType.CANCEL, null, null, null);
		e = StanzaBuilder.createForwardStanza(e, s.getTo(), s.getFrom());
		// Vysper drops error presences on their way in, so those go straight to the session
		SessionContext session = PresenceStanza.isOfType(s) ? x.ctx.getResourceRegistry().getSessionContext(s.getFrom().getResource()) : null;
		if (session != null) session.getResponseWriter().write(e);
		else x.send(e);
	}
}
