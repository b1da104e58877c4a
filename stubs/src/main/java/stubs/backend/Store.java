// Stand-in backend: the state the servers keep in memory (accounts, identities, tokens, contacts,
// classes, feed, messages, files, orders, office records), seeded from seed.json.
package stubs.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * All state of the stand-in servers. Callers lock on the instance ({@code synchronized (Store.get())})
 * while they read or change it. Other stand-ins (the XMPP server) read the accounts through
 * {@link #identity(long)} and {@link #checkIdentityPassword(long, String)}.
 */
public final class Store {
	private static Store instance;

	/** A login account; it holds one identity or more. */
	public static final class Account {
		public long id;
		public String username, mobile, password, realname, email, mobile2 = "", mobile3 = "";
		public int flag = 1;
		public final List<Identity> identities = new ArrayList<Identity>();
	}

	/** One role of an account (teacher, parent, ...); its id is the "userid" of almost every call and the XMPP user. */
	public static final class Identity {
		public long id;
		public Account account;
		public String type, name, typeName, orgName, areaCode, headImg, selfIntro = "";
		/** Mobile visible to friends / students' parents / teachers, one '0' or '1' each. */
		public String mobPublicFlag = "111";
		/** 0 anyone may add me, 1 requests need my consent, 2 nobody may add me. */
		public int friendsValid = 1;
		public String bgImg;
	}

	static final String[] TYPE_NAMES = {"-2", "注册用户", "-1", "超级管理员", "1", "教师", "2", "学校管理员", "3", "市级管理员",
			"4", "省级管理员", "5", "家长", "6", "教育局管理员"};

	public final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	public final Map<Long, Identity> identities = new LinkedHashMap<Long, Identity>();
	/** token -> {account id, expiry ms, selected identity id} */
	final Map<String, long[]> tokens = new LinkedHashMap<String, long[]>();
	/** Each friendship once, as "small-big". */
	final List<String> friends = new ArrayList<String>();
	/** Friend requests: from, to, applyContent, status (0 pending, 1 accepted, 2 rejected). */
	final List<Map<String, Object>> requests = new ArrayList<Map<String, Object>>();
	/** Classes: classCode, className, gradeCode, gradeName, teachers [ids], students [{id,name,parent}]. */
	final List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
	/** Every SMS the servers sent: {mobile, text, time}. Tests and the console read the codes here. */
	public final List<Map<String, Object>> sms = new ArrayList<Map<String, Object>>();
	/** Served files by path, with their content type. */
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	final Map<String, String> fileTypes = new LinkedHashMap<String, String>();
	/** Records by kind (posts, comments, likes, messages, orders, assignment, mail, repair, ...). */
	final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<String, List<Map<String, Object>>>();
	final Map<String, Object> seed;
	private long nextId = 100000;

	private Store(Map<String, Object> seed) {
		this.seed = seed;
	}

	/** The one store of this JVM, loaded from -Dstubs.seed=FILE or the seed.json beside this class. */
	public static synchronized Store get() {
		if (instance == null) {
			try {
				String f = System.getProperty("stubs.seed");
				InputStream in = f != null ? new FileInputStream(f) : Store.class.getResourceAsStream("seed.json");
				if (in == null) throw new IllegalStateException("seed.json not on the class path");
				try {
					instance = new Store(Json.obj(new String(Http.readAll(in), Http.UTF8)));
				} finally {
					in.close();
				}
				instance.load();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	private void load() throws IOException {
		for (Map<String, Object> a : list(seed, "accounts")) {
			Account acc = new Account();
			acc.id = num(a.get("id"));
			acc.username = str(a.get("username"));
			acc.mobile = str(a.get("mobile"));
			acc.password = str(a.get("password"));
			acc.realname = str(a.get("realname"));
			acc.email = str(a.get("email"));
			accounts.put(acc.id, acc);
			for (Map<String, Object> m : list(a, "identities")) {
				Identity idn = new Identity();
				idn.id = num(m.get("id"));
				idn.account = acc;
				idn.type = str(m.get("type"));
				idn.name = m.containsKey("name") ? str(m.get("name")) : acc.realname;
				idn.typeName = typeName(idn.type);
				idn.orgName = str(m.get("orgName"));
				idn.areaCode = str(m.get("areaCode"));
				idn.headImg = str(m.get("headImg"));
				if (m.containsKey("selfIntro")) idn.selfIntro = str(m.get("selfIntro"));
				if (m.containsKey("friendsValid")) idn.friendsValid = (int) num(m.get("friendsValid"));
				acc.identities.add(idn);
				identities.put(idn.id, idn);
			}
		}
		for (Object pair : (List<Object>) seed.get("friends")) {
			List<Object> p = (List<Object>) pair;
			addFriend(num(p.get(0)), num(p.get(1)));
		}
		for (Map<String, Object> r : list(seed, "requests")) {
			requests.add(Json.map("from", num(r.get("from")), "to", num(r.get("to")), "applyContent", r.get("applyContent"), "status", 0));
		}
		classes.addAll(list(seed, "classes"));
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("images")).entrySet()) {
			putFile(e.getKey(), "image/png", png(Color.decode((String) e.getValue())));
		}
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("staticFiles")).entrySet()) {
			putFile(e.getKey(), "application/vnd.android.package-archive", ((String) e.getValue()).getBytes(Http.UTF8));
		}
		Map<String, Object> recs = (Map<String, Object>) seed.get("records");
		for (Map.Entry<String, Object> e : recs.entrySet()) {
			for (Map<String, Object> r : (List<Map<String, Object>>) e.getValue()) add(e.getKey(), new LinkedHashMap<String, Object>(r));
		}
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) v;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static long num(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		return Long.parseLong(o.toString().trim());
	}

	static String typeName(String type) {
		for (int i = 0; i < TYPE_NAMES.length; i += 2) if (TYPE_NAMES[i].equals(type)) return TYPE_NAMES[i + 1];
		return "";
	}

	/** A small solid PNG, the placeholder picture of seeded images. */
	static byte[] png(Color c) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- accounts and tokens

	public Identity identity(long id) {
		return identities.get(id);
	}

	/** The XMPP login check: user = identity id, password = the raw account password. */
	public boolean checkIdentityPassword(long identityId, String rawPassword) {
		Identity i = identities.get(identityId);
		return i != null && i.account.password.equals(rawPassword);
	}

	/** Finds an account by user name or mobile. */
	public Account account(String name) {
		if (name == null) return null;
		for (Account a : accounts.values()) {
			if (name.equals(a.username) || name.equals(a.mobile) || name.equals(String.valueOf(a.id))) return a;
		}
		return null;
	}

	String issueToken(Account a) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, new long[] {a.id, System.currentTimeMillis() + tokenSeconds() * 1000L, a.identities.get(0).id});
		return t;
	}

	long tokenSeconds() {
		return num(seed.get("tokenSeconds"));
	}

	/** The account a token belongs to, or null when it is unknown or expired. */
	Account tokenAccount(String token) {
		long[] t = token == null ? null : tokens.get(token);
		if (t == null || t[1] < System.currentTimeMillis()) return null;
		return accounts.get(t[0]);
	}

	// ---------------------------------------------------------------- contacts and classes

	static String pair(long a, long b) {
		return Math.min(a, b) + "-" + Math.max(a, b);
	}

	boolean isFriend(long a, long b) {
		return friends.contains(pair(a, b));
	}

	void addFriend(long a, long b) {
		if (!isFriend(a, b)) friends.add(pair(a, b));
	}

	void removeFriend(long a, long b) {
		friends.remove(pair(a, b));
	}

	List<Long> friendsOf(long id) {
		List<Long> out = new ArrayList<Long>();
		for (String p : friends) {
			long a = Long.parseLong(p.substring(0, p.indexOf('-'))), b = Long.parseLong(p.substring(p.indexOf('-') + 1));
			if (a == id) out.add(b);
			else if (b == id) out.add(a);
		}
		return out;
	}

	/** Classes where the identity teaches or has a child. */
	List<Map<String, Object>> classesOf(long identityId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : classes) {
			if (ids(c.get("teachers")).contains(identityId) || parentsOf(c).contains(identityId)) out.add(c);
		}
		return out;
	}

	List<Long> parentsOf(Map<String, Object> c) {
		List<Long> out = new ArrayList<Long>();
		for (Map<String, Object> s : list(c, "students")) if (s.get("parent") != null && !out.contains(num(s.get("parent")))) out.add(num(s.get("parent")));
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<Long> ids(Object o) {
		List<Long> out = new ArrayList<Long>();
		if (o != null) for (Object x : (List<Object>) o) out.add(num(x));
		return out;
	}

	Map<String, Object> classByCode(String code) {
		for (Map<String, Object> c : classes) if (str(c.get("classCode")).equals(code)) return c;
		return null;
	}

	// ---------------------------------------------------------------- records and files

	synchronized long newId() {
		return ++nextId;
	}

	List<Map<String, Object>> records(String kind) {
		List<Map<String, Object>> l = records.get(kind);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			records.put(kind, l);
		}
		return l;
	}

	/** Stores a record of a kind (posts, comments, likes, messages, ...), giving it a new id when it has none. */
	public synchronized Map<String, Object> add(String kind, Map<String, Object> r) {
		if (r.get("id") == null) r.put("id", newId());
		else nextId = Math.max(nextId, num(r.get("id")));
		records(kind).add(r);
		return r;
	}

	Map<String, Object> find(String kind, Object id) {
		if (id == null) return null;
		for (Map<String, Object> r : records(kind)) if (str(r.get("id")).equals(id.toString().trim())) return r;
		return null;
	}

	/** Public read access for other stand-ins and tests: a copy of the records of a kind. */
	public synchronized List<Map<String, Object>> snapshot(String kind) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : records(kind)) out.add(new LinkedHashMap<String, Object>(r));
		return out;
	}

	void putFile(String path, String type, byte[] data) {
		files.put(path, data);
		fileTypes.put(path, type);
	}

	/** Keeps an uploaded file and gives its URL on the host the client used. */
	String saveUpload(Http req, Http.Part p) {
		String name = p.filename == null || p.filename.length() == 0 ? "file" : p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/zhxy-resource-web/public/file/" + newId() + "-" + name;
		putFile(path, p.contentType == null ? "application/octet-stream" : p.contentType, p.data);
		return req.base() + path;
	}

	/** Records a sent SMS and returns its six-digit code. */
	String sendSms(String mobile, String purpose) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		sms.add(Json.map("mobile", mobile, "text", purpose + " " + code, "code", code, "time", now()));
		System.out.println("[stubs] SMS to " + mobile + ": " + purpose + " " + code);
		return code;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Http.UTF8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
