/*
 * Builds, sends and reads the app's chat messages and manages its group rooms over a Smack
 * connection. Outgoing private and group messages share fill, which sets the body, the time
 * property and the typed extensions. readMessage reverses that layout on the receiving side and
 * unpacks media bodies into bytes and display text. The static block registers a parser for the
 * member-list query, so the one-shot listener in sendGroupMemberIQ receives a GroupMembersIQ and
 * stores it through the business layer. The room methods each wrap the room JID in a new
 * MultiUserChat and let any XMPPException reach the caller.
 */
package com.dranovan.zhxydywx.smack;

import android.content.Context;
import android.util.Base64;

import com.dc.base.security.MD5Generator;
import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.bll.UserGroupMembersBll;
import com.dranovan.zhxydywx.domain.MessagePacketDomain;
import com.dranovan.zhxydywx.domain.UserGroupMembersDomain;
import com.dranovan.zhxydywx.manager.XmppConnectionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sending chat and group messages and managing group rooms. Every message carries its type
 * (sendtype 1-7) and, when given, its link JSON as extensions, and its create time as the property
 * Consts.MSG_KEY_TIME. The returned chatid is the packet id; a resend keeps it, so the server and the
 * receivers see the same message again and the delivery receipt (recvok) names it.
 */
public class XmppUtil {

	/** The room password used when joining (see ClientMessage_GroupChatActivity). */
	public static final String ROOM_PASSWORD = "123456";

	static {
		// Registered once when the class loads, so from then on any query element in this
		// namespace is parsed into a GroupMembersIQ; sendGroupMemberIQ itself loads the class
		// before its request goes out.
		ProviderManager.getInstance().addIQProvider("query", Consts.MSG_MUCMEMBERS_NAME_SPACE,
				new IQProvider() {
					@Override
					public IQ parseIQ(XmlPullParser parser) throws Exception {
						GroupMembersIQ iq = new GroupMembersIQ();
						// Reads events until the closing query tag or the end of input; any tag
						// other than item, and its text, is skipped.
						while (true) {
							int event = parser.next();
							if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
								UserGroupMembersDomain member = new UserGroupMembersDomain();
								// The id attribute is required: a missing or non-numeric id makes
								// parseInt throw, and parseIQ throws with it.
								member.setId(Integer.parseInt(parser.getAttributeValue("", "id")));
								member.setName(text(parser.getAttributeValue("", "name")));
								member.setHeadurl(text(parser.getAttributeValue("", "headurl")));
								String orderid = parser.getAttributeValue("", "orderid");
								// Without orderid a member takes its position in the list, so
								// unordered items get 0, 1, 2 in arrival order.
								member.setOrderid(orderid == null ? iq.members.size() : Integer.parseInt(orderid));
								member.setType(Consts.USERGROUP_TYPE_GROUPCHAT);
								iq.members.add(member);
							} else if (event == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
								break;
							} else if (event == XmlPullParser.END_DOCUMENT) {
								break;
							}
						}
						return iq;
					}
				});
	}

	/** The member list of a group room: query in Consts.MSG_MUCMEMBERS_NAME_SPACE with one item per member. */
	static class GroupMembersIQ extends IQ {
		final List<UserGroupMembersDomain> members = new ArrayList<UserGroupMembersDomain>();

		@Override
		public String getChildElementXML() {
			// The same element serves as the empty request body; a parsed reply's members are
			// never written back out.
			return "<query xmlns='" + Consts.MSG_MUCMEMBERS_NAME_SPACE + "'/>";
		}
	}

	/** An extension element holding one child element with text, escaped for XML. */
	static class ValueExtension implements PacketExtension {
		private final String element;
		private final String namespace;
		private final String child;
		private final String value;

		ValueExtension(String element, String namespace, String child, String value) {
			this.element = element;
			this.namespace = namespace;
			this.child = child;
			this.value = value;
		}

		@Override
		public String getElementName() {
			return element;
		}

		@Override
		public String getNamespace() {
			return namespace;
		}

		@Override
		public String toXML() {
			// Only the value is escaped; element, namespace and child go in as given, so they must
			// be valid XML names. E.g. element t, namespace ns, child v and value a<b give <t
			// xmlns='ns'><v>a&lt;b</v></t>.
			return "<" + element + " xmlns='" + namespace + "'><" + child + ">"
					+ StringUtils.escapeForXML(value) + "</" + child + "></" + element + ">";
		}
	}

	/** Sends a chat message to the identity touser; returns its chatid. */
	public static String sendMessage(XMPPConnection connection, String msginfo, String touser,
			String createTime, String sendtype, String msglinkurl) {
		// A null chatid keeps the packet id Smack gave the new Message, and that id becomes the
		// new chatid.
		return reSendMessage(connection, msginfo, touser, createTime, sendtype, msglinkurl, null);
	}

	/** Sends the chat message again under the same chatid (a new one when chatid is null). */
	public static String reSendMessage(XMPPConnection connection, String msginfo, String touser,
			String createTime, String sendtype, String msglinkurl, String chatid) {
		// Checked first, so an unauthenticated send fails here with IllegalStateException before
		// anything is built.
		if (!connection.isAuthenticated()) {
			throw new IllegalStateException("Not logged in to the chat server.");
		}
		Message message = new Message(XmppConnectionManager.userJid(touser), Message.Type.chat);
		fill(message, msginfo, createTime, sendtype, msglinkurl, chatid);
		connection.sendPacket(message);
		// Read after fill, so for a resend this is the given chatid.
		return message.getPacketID();
	}

	/** Sends a message to the joined group room; returns its chatid. */
	public static String sendGroupMessage(MultiUserChat muc, String msginfo, String groupid,
			String createTime, String sendtype, String msglinkurl) throws XMPPException {
		return reSendGroupMessage(muc, msginfo, groupid, createTime, sendtype, msglinkurl, null);
	}

	/** Sends the group message again under the same chatid (a new one when chatid is null). */
	public static String reSendGroupMessage(MultiUserChat muc, String msginfo, String groupid,
			String createTime, String sendtype, String msglinkurl, String chatid) throws XMPPException {
		// createMessage addresses the message to the room as groupchat, so fill only adds the
		// body, the property and the extensions.
		Message message = muc.createMessage();
		fill(message, msginfo, createTime, sendtype, msglinkurl, chatid);
		muc.sendMessage(message);
		return message.getPacketID();
	}

	/**
	 * The packet id is replaced only for a resend. The type extension is always added, but the
	 * link extension only for a non-empty link, which is why readMessage maps a missing link to an
	 * empty string.
	 */
	private static void fill(Message message, String msginfo, String createTime, String sendtype,
			String msglinkurl, String chatid) {
		if (chatid != null) {
			message.setPacketID(chatid);
		}
		message.setBody(msginfo);
		// The time travels as a Smack property, not as an extension, and readMessage reads it back
		// with getProperty.
		message.setProperty(Consts.MSG_KEY_TIME, createTime);
		message.addExtension(new ValueExtension(Consts.MSG_TYPE_KEY_ELEMENT_NAME,
				Consts.MSG_TYPE_KEY_NAME_SPACE, Consts.MSG_TYPE_KEY_ELEMENT_CHILD_NAME, sendtype));
		if (msglinkurl != null && msglinkurl.length() > 0) {
			message.addExtension(new ValueExtension(Consts.MSG_URL_KEY_ELEMENT_NAME,
					Consts.MSG_URL_KEY_NAME_SPACE, Consts.MSG_URL_KEY_ELEMENT_CHILD_NAME, msglinkurl));
		}
	}

	/**
	 * Creates the group room groupid (owner nick ownerId) named groupname, members only, password
	 * protected with ROOM_PASSWORD and persistent; makes the invited users members and invites
	 * them (the invitation's reason is the group name). The new group is then stored locally.
	 */
	public static void creatMultiRoom(XMPPConnection connection, List<String> users, String groupid,
			String groupname, String ownerId) throws XMPPException {
		MultiUserChat muc = new MultiUserChat(connection, XmppConnectionManager.roomJid(groupid));
		// ownerId is the owner's nickname; under the multi-user chat standard the new room stays
		// locked until the configuration form below is submitted.
		muc.create(ownerId);

		// The submit form is built by hand, not taken from the server's form, so only these six
		// fields are sent; the booleans use "1" for true.
		Form form = new Form(Form.TYPE_SUBMIT);
		addField(form, "FORM_TYPE", FormField.TYPE_HIDDEN, "http://jabber.org/protocol/muc#roomconfig");
		addField(form, "muc#roomconfig_roomname", FormField.TYPE_TEXT_SINGLE, groupname);
		addField(form, "muc#roomconfig_persistentroom", FormField.TYPE_BOOLEAN, "1");
		addField(form, "muc#roomconfig_membersonly", FormField.TYPE_BOOLEAN, "1");
		addField(form, "muc#roomconfig_passwordprotectedroom", FormField.TYPE_BOOLEAN, "1");
		addField(form, "muc#roomconfig_roomsecret", FormField.TYPE_TEXT_PRIVATE, ROOM_PASSWORD);
		muc.sendConfigurationForm(form);

		// Membership is granted before the invitations because the room is members only; with a
		// null or empty list the room has only the owner.
		if (users != null && !users.isEmpty()) {
			muc.grantMembership(users);
			for (String user : users) {
				// The group name travels as the invitation reason, which GroupManageListener uses
				// to name the group for the invitee.
				muc.invite(user, groupname);
			}
		}
		// Runs only after every server step succeeded, since any XMPPException above leaves the
		// method first; the group is stored with no members.
		new UserGroupBll(context()).addNewGroup(groupid, groupname,
				new ArrayList<UserGroupMembersDomain>());
	}

	/**
	 * Each field gets exactly one value.
	 */
	private static void addField(Form form, String variable, String type, String value) {
		FormField field = new FormField(variable);
		field.setType(type);
		field.addValue(value);
		form.addField(field);
	}

	/** The owner dissolves the group; the server tells every member with a destroy presence. */
	public static void destroyMultiRoom(XMPPConnection connection, String groupid) throws XMPPException {
		MultiUserChat muc = new MultiUserChat(connection, XmppConnectionManager.roomJid(groupid));
		// The reason text goes to the members; null means no alternate room is named.
		muc.destroy("dissolved", null);
	}

	/** This user gives up membership; the server tells every member with an unavailable presence. */
	public static void leaveMultiRoom(XMPPConnection connection, String groupid) throws XMPPException {
		MultiUserChat muc = new MultiUserChat(connection, XmppConnectionManager.roomJid(groupid));
		// Uses this user's bare JID, so the affiliation change applies to the account and not to
		// one resource.
		muc.revokeMembership(StringUtils.parseBareAddress(connection.getUser()));
	}

	/** The owner removes members (JIDs whose user part is the identity id). */
	public static void kickParticipantMultiRoom(XMPPConnection connection, String groupid,
			Collection<String> users) throws XMPPException {
		MultiUserChat muc = new MultiUserChat(connection, XmppConnectionManager.roomJid(groupid));
		// The strings are passed on unchanged, so they must already be JIDs.
		muc.revokeMembership(users);
	}

	/**
	 * Asks the group room for its member list; when the answer comes the members are stored as the
	 * group's type-5 member rows, stamped with the current time.
	 */
	public static void sendGroupMemberIQ(final XMPPConnection connection, final String groupid,
			String identityId) {
		GroupMembersIQ request = new GroupMembersIQ();
		request.setType(IQ.Type.GET);
		request.setTo(XmppConnectionManager.roomJid(groupid));
		// The listener is added before the request is sent, so a quick reply is not missed; the
		// packet-id filter matches only the reply to this request.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// Removed on the first matching packet, whether result or error, so each request
				// stores at most once.
				connection.removePacketListener(this);
				// An error reply, or a reply not parsed into a GroupMembersIQ, is dropped and
				// nothing is stored.
				if (!(packet instanceof GroupMembersIQ) || ((IQ) packet).getType() != IQ.Type.RESULT) {
					return;
				}
				List<UserGroupMembersDomain> members = ((GroupMembersIQ) packet).members;
				for (UserGroupMembersDomain member : members) {
					// The parser does not know which room answered, so groupid is set here from
					// the request.
					member.setGroupid(groupid);
				}
				// The stamp uses yyyy-MM-dd HH:mm:ss, not the yyyyMMddHHmmssSSS form of now().
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				new UserGroupMembersBll(context()).addGroupMemberData(members, now, groupid);
			}
		}, new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
	}

	/**
	 * Reads a chat or group message: chatid, receipt flag, sendtype, link, news details, attribute
	 * params, create time and body. Media bodies are unpacked: the data goes to senddata and msginfo
	 * takes the form the chat screens show (voice "path卍ms", video the file path, picture "[图片]").
	 */
	public static MessagePacketDomain readMessage(Message message, String userid) {
		MessagePacketDomain domain = new MessagePacketDomain();
		// The packet id becomes the chatid, the same value the sender got back from its send call.
		domain.setChatid(message.getPacketID());
		// Only the presence of the receipt element counts; its content is not read.
		domain.setSendreceipt(message.getExtension(Consts.MSG_KEY_ELEMENT_NAME,
				Consts.MSG_KEY_NAME_SPACE) != null);
		String sendtype = value(message, Consts.MSG_TYPE_KEY_ELEMENT_NAME,
				Consts.MSG_TYPE_KEY_NAME_SPACE, Consts.MSG_TYPE_KEY_ELEMENT_CHILD_NAME);
		// A message without the type extension is treated as text.
		domain.setSendtype(sendtype == null ? Consts.MSG_TYPE_TEXT : sendtype);
		// the sender leaves the link out when it is empty
		String msgurl = value(message, Consts.MSG_URL_KEY_ELEMENT_NAME,
				Consts.MSG_URL_KEY_NAME_SPACE, Consts.MSG_URL_KEY_ELEMENT_CHILD_NAME);
		domain.setMsgurl(msgurl == null ? "" : msgurl);
		domain.setDetails(value(message, Consts.MSG_NEWS_KEY_ELEMENT_NAME,
				Consts.MSG_NEWS_KEY_NAME_SPACE, Consts.MSG_NEWS_KEY_ELEMENT_CHILD_NAME));
		domain.setAttrparams(value(message, Consts.MSG_ATT_KEY_ELEMENT_NAME,
				Consts.MSG_ATT_KEY_NAME_SPACE, Consts.MSG_ATT_KEY_ELEMENT_CHILD_NAME));
		Object time = message.getProperty(Consts.MSG_KEY_TIME);
		// A missing time property falls back to the moment of reading, in the now() form.
		domain.setCreatetime(time != null ? time.toString() : now());
		domain.setMsgcount(1);
		// A null body is unpacked as empty, so a receipt with no body still gets a non-null
		// msginfo.
		unpack(domain, message.getBody() == null ? "" : message.getBody(), userid);
		return domain;
	}

	/**
	 * Media data is whatever lies between a type's start and end signs, decoded from Base64; for
	 * other types msginfo stays the raw body and senddata is left untouched.
	 */
	private static void unpack(MessagePacketDomain domain, String body, String userid) {
		String type = domain.getSendtype();
		domain.setMsginfo(body);
		if (Consts.MSG_TYPE_IMG.equals(type)) {
			domain.setSenddata(decode(between(body, Consts.PIC_SIGN, Consts.PIC_SIGN_FOOT)));
			domain.setMsginfo("[图片]");
		} else if (Consts.MSG_TYPE_VOICE.equals(type)) {
			domain.setSenddata(decode(between(body, Consts.VOICE_SIGN, Consts.VOICE_SIGN_FOOT)));
			// The voice file sits in a folder named by the MD5 of userid and is named after the
			// create time, so a time T gives T.amr.
			String path = Consts.VOICE_PATH.replaceAll("userid", MD5Generator.generateMD5(userid)) + fileName(domain.getCreatetime()) + ".amr";
			// msginfo becomes the path, the split sign, then the duration text between the
			// voice-time markers.
			domain.setMsginfo(path + Consts.VOICE_TIME_SPLIT
					+ between(body, Consts.VOICE_TIME, Consts.VOICE_TIME_FOOT));
		} else if (Consts.MSG_TYPE_VIDEO.equals(type)) {
			domain.setSenddata(decode(between(body, Consts.VIDEO_SIGN, Consts.VIDEO_SIGN_FOOT)));
			// Unlike the voice path, the video path uses userid itself.
			domain.setMsginfo(Consts.VIDEO_PATH.replaceAll("userid", userid) + fileName(domain.getCreatetime()) + ".mp4");
		} else if (Consts.MSG_TYPE_WEBLINK.equals(type)) {
			String pic = between(body, Consts.WEBLINK_PIC, Consts.WEBLINK_PIC_FOOT);
			// A link message with no picture gets null data rather than an empty array.
			domain.setSenddata(pic.length() > 0 ? decode(pic) : null);
		}
	}

	/** The time as a single file name part, without path separators. */
	private static String fileName(String time) {
		// Both slash and backslash become underscores, e.g. a/b\c gives a_b_c.
		return time.replaceAll("[/\\\\]", "_");
	}

	/**
	 * Takes the first start sign and the first end sign in the whole body, e.g. <s>abc</s> with
	 * signs <s> and </s> gives from 0, to 6, then abc; a missing start, or an end before it, gives
	 * an empty string.
	 */
	private static String between(String body, String start, String end) {
		int from = body.indexOf(start);
		int to = body.indexOf(end);
		if (from < 0 || to < from) {
			return "";
		}
		return body.substring(from + start.length(), to);
	}

	private static byte[] decode(String base64) {
		try {
			return Base64.decode(base64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// Malformed Base64 yields null instead of an exception, so a bad media body still
			// gives a message, only with no data.
			return null;
		}
	}

	/** The text of child in the extension element/namespace, or null. */
	public static String value(Packet packet, String element, String namespace, String child) {
		PacketExtension extension = packet.getExtension(element, namespace);
		// Only extensions that Smack parsed generically are read; an extension that a registered
		// provider turned into another class gives null.
		if (extension instanceof DefaultPacketExtension) {
			return ((DefaultPacketExtension) extension).getValue(child);
		}
		return null;
	}

	/** The user part of a JID as an identity id, or 0 when it is not a number. */
	public static long identity(String jid) {
		try {
			// E.g. 1234@host/res gives 1234; abc@host or a null jid gives 0.
			return Long.parseLong(StringUtils.parseName(jid));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** yyyyMMddHHmmssSSS, the form of the app's message times. */
	public static String now() {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	static Context context() {
		return DcAndroidContext.getInstance();
	}
}
