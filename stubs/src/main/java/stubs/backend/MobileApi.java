// Stand-in backend: the main mobile API (/zhxy-mobile/) and the portal's find-password calls (/zhxy/).
package stubs.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Store.Account;
import stubs.backend.Store.Identity;

final class MobileApi {
	private final Store st;
	/** Find-password SMS codes by account id, mobile-change codes by mobile. */
	private final Map<String, String> codes = new LinkedHashMap<String, String>();

	MobileApi(Store st) {
		this.st = st;
	}

	Http.Reply handle(Http r) throws Exception {
		String p = r.path;
		if (p.startsWith("/zhxy/")) return portal(r, p.substring(6));
		if (p.startsWith("/zhxy-mobile/")) p = p.substring(13);
		else return null;
		if (p.equals("oauth/token")) return token(r);
		if (p.startsWith("client/clientData/checkAccount/")) return checkAccount(last(p));
		if (p.startsWith("client/clientData/sendValidateCode/")) return sendFindCode(p.split("/")[3]);
		if (p.startsWith("client/clientData/checkValidateCode/")) return checkFindCode(p.split("/")[3], p.split("/")[4]);
		if (p.equals("client/config/getStartPageImgPath")) return Http.json(Json.map("msg", r.base() + st.seed.get("startPageImg")));
		if (p.equals("client/public/upgradedVersion")) return version(r, "zhxy-mobile");

		// Everything below needs a valid token.
		Account acc = Backend.account(r);
		if (p.equals("client/clientData/getShortIdentityList")) return Http.json(identityList(acc));
		if (p.startsWith("client/clientData/selectIdentity/")) return selectIdentity(r, acc, last(p));
		Identity me = Backend.identity(r, acc);
		if (p.equals("client/personalInfo/doUploadClientMsg")) {
			st.add("deviceInfo", new LinkedHashMap<String, Object>(r.params));
			return Http.result("200", "");
		}
		if (p.equals("client/personalInfo/updatePassword")) {
			if (!acc.password.equals(r.param("oldPassword"))) return Http.result("500", "原密码错误");
			acc.password = r.need("newPassword");
			return Http.result("200", "");
		}
		if (p.startsWith("client/contact/")) return contact(r, me, p.substring(15));
		if (p.equals("client/app/getApps")) return apps(me);
		if ((p.startsWith("client/send/") && !p.equals("client/send/getClassInfoByUserId")) || p.startsWith("client/ssqLyMessage/") || p.startsWith("client/background/"))
			return Feed.handle(st, r, me, p.substring(7));
		return settings(r, acc, me, p.substring(7));
	}

	static String last(String p) {
		return p.substring(p.lastIndexOf('/') + 1);
	}

	// ---------------------------------------------------------------- login, identities

	Http.Reply token(Http r) {
		Map<String, Object> clients = Backend.map(st.seed, "oauthClients");
		String secret = (String) clients.get(r.param("client_id"));
		if (!"password".equals(r.param("grant_type")) || secret == null || !secret.equals(r.param("client_secret")))
			return new Http.Reply(401, "application/json", "{\"error\":\"invalid_client\"}".getBytes(Http.UTF8));
		Account a = st.account(r.param("username"));
		String pw = r.param("password", "").replaceAll("\\s", "");
		// the office server also takes the password as app 2's token renewal sends it: as app 1 handed it over
		if (a == null || !hashed(a.password).equals(pw) && !(r.path.startsWith("/zhxy-oa-mobile/") && a.password.equals(pw)))
			return new Http.Reply(400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(Http.UTF8));
		return Http.json(Json.map("access_token", st.issueToken(a), "token_type", "bearer", "expires_in", st.tokenSeconds()));
	}

	/** The form the client sends the password in: Base64 of the MD5 digest. */
	static String hashed(String raw) throws IllegalStateException {
		try {
			return java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("MD5").digest(raw.getBytes(Http.UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<Object> identityList(Account acc) {
		List<Object> out = new ArrayList<Object>();
		for (Identity i : acc.identities)
			out.add(Json.map("id", i.id, "name", i.name, "type", i.type, "typeName", i.typeName, "orgName", i.orgName, "headimg", i.headImg));
		return out;
	}

	private Http.Reply selectIdentity(Http r, Account acc, String id) {
		Identity i = st.identity(Long.parseLong(id.trim()));
		if (i == null || i.account != acc) return Http.text("no");
		Backend.select(r, i);
		return Http.json(Json.map("type", i.type, "id", acc.id, "areaCode", i.areaCode, "name", i.name, "mobile", acc.mobile, "orgName", i.orgName));
	}

	// ---------------------------------------------------------------- find password

	private Http.Reply checkAccount(String account) {
		Account a = st.account(account);
		if (a == null) return Http.result("500", "账号不存在");
		return Http.result("200", a.mobile == null || a.mobile.length() == 0 ? "0" : a.mobile);
	}

	private Http.Reply sendFindCode(String account) {
		Account a = st.account(account);
		if (a == null || a.mobile.length() == 0) return Http.result("500", "账号不存在");
		codes.put("find" + a.id, st.sendSms(a.mobile, "找回密码验证码"));
		return Http.result("200", a.mobile + ";" + a.id);
	}

	private Http.Reply checkFindCode(String userId, String code) {
		boolean ok = code.equals(codes.get("find" + userId));
		if (ok) codes.put("verified" + userId, "1");
		return Http.result(ok ? "200" : "500", ok ? "" : "验证码错误");
	}

	private Http.Reply portal(Http r, String p) {
		if (p.equals("system/userinfo/retrievePassword/setNewPasswordForPortal")) {
			String id = r.param("id", "");
			Account a = id.matches("\\d+") ? st.accounts.get(Long.parseLong(id)) : null;
			if (a == null || codes.remove("verified" + id) == null) return Http.result("1", "验证码未通过验证");
			a.password = r.need("password");
			codes.remove("find" + id);
			return Http.result("2", "");
		}
		if (p.equals("util/kaptcha/genKaptcha")) {
			String v = String.valueOf(1000 + (int) (Math.random() * 9000));
			codes.put("kaptcha" + r.param("jRandom", ""), v);
			return Http.result("200", v);
		}
		if (p.equals("system/userinfo/retrievePassword/checkAccountForPortal")) {
			Account a = st.account(r.param("account"));
			if (a == null || !a.realname.equals(r.param("realname"))) return Http.result("500", "账号与姓名不符");
			return Http.result("200", String.valueOf(a.id));
		}
		if (p.equals("system/userinfo/retrievePassword/sendSms")) {
			String want = codes.get("kaptcha" + r.param("j_random_key", ""));
			Account a = st.account(r.param("mobile"));
			if (want == null || !want.equalsIgnoreCase(r.param("j_random_value", "")) || a == null) return Http.result("1", "验证失败");
			codes.put("find" + a.id, st.sendSms(a.mobile, "找回密码验证码"));
			return Http.result("2", String.valueOf(a.id));
		}
		return null;
	}

	// ---------------------------------------------------------------- contacts

	private Http.Reply contact(Http r, Identity me, String p) {
		if (p.equals("getContactList")) {
			List<Object> out = new ArrayList<Object>();
			List<Long> seen = new ArrayList<Long>();
			seen.add(me.id);
			for (Long f : st.friendsOf(me.id)) contactRow(out, seen, st.identity(f), 0);
			for (Map<String, Object> c : st.classesOf(me.id)) {
				boolean teacher = Store.ids(c.get("teachers")).contains(me.id);
				for (Long t : Store.ids(c.get("teachers"))) contactRow(out, seen, st.identity(t), 1);
				if (teacher) for (Long pa : st.parentsOf(c)) contactRow(out, seen, st.identity(pa), 2);
			}
			return Http.json(out);
		}
		if (p.equals("getParentContactList")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : st.classesOf(me.id)) {
				if (!Store.ids(c.get("teachers")).contains(me.id)) continue;
				List<Object> parents = new ArrayList<Object>();
				for (Long pa : st.parentsOf(c)) {
					Identity i = st.identity(pa);
					parents.add(Json.map("name", i.name, "type", i.type, "userIdenId", i.id, "headImg", i.headImg, "asc", asc(i.name)));
				}
				out.add(Json.map("className", c.get("className"), "classCode", c.get("classCode"), "clientParentDomains", parents));
			}
			return Http.json(out);
		}
		if (p.equals("deleteContact")) {
			long other = r.needLong("userIdenId");
			if (!st.isFriend(me.id, other)) return Http.result("500", "不是好友");
			st.removeFriend(me.id, other);
			return Http.result("200", "");
		}
		if (p.equals("getRequestCount")) return Http.result("200", String.valueOf(pending(me.id).size()));
		if (p.equals("dealAddContact")) {
			long from = r.needLong(r.param("friendId") != null ? "friendId" : "userIdenId");
			List<Map<String, Object>> reqs = pending(me.id);
			for (Map<String, Object> q : reqs) {
				if (Store.num(q.get("from")) != from) continue;
				boolean accept = "0".equals(r.param("flag"));
				q.put("status", accept ? 1 : 2);
				if (accept) st.addFriend(me.id, from);
				return Http.result("200", "");
			}
			return Http.result("500", "没有这个请求");
		}
		if (p.equals("getHomePage")) return homePage(me, st.identity(r.needLong("userIdenId")));
		if (p.equals("addContact")) {
			Identity to = st.identity(r.needLong("userIdenId"));
			String apply = r.param("applyContent", "");
			if (to == null || apply.length() > 50) return Http.result("500", "");
			if (to.id == me.id || to.account == me.account) return Http.result("503", "");
			if (st.isFriend(me.id, to.id)) return Http.result("502", "");
			if (to.friendsValid == 2) return Http.result("201", "");
			for (Map<String, Object> q : pending(to.id)) if (Store.num(q.get("from")) == me.id) return Http.result("501", "");
			if (to.friendsValid == 0) {
				st.addFriend(me.id, to.id);
				return Http.result("200", "");
			}
			for (Map<String, Object> q : pending(me.id)) if (Store.num(q.get("from")) == to.id) return Http.result("504", "");
			st.requests.add(Json.map("from", me.id, "to", to.id, "applyContent", apply, "status", 0));
			return Http.result("504", "");
		}
		if (p.equals("serarchContact")) {
			String key = r.param("phoneNumber", "").trim();
			List<Object> out = new ArrayList<Object>();
			if (key.length() == 0) return Http.json(out);
			for (Identity i : st.identities.values()) {
				Account a = i.account;
				if (!(key.equals(a.mobile) || key.equals(a.username) || i.name.contains(key))) continue;
				String rel = i.id == me.id ? "2" : st.isFriend(me.id, i.id) ? "1" : null;
				for (Map<String, Object> q : pending(i.id)) if (Store.num(q.get("from")) == me.id) rel = "0";
				out.add(searchRow(i, "", rel));
			}
			return Http.json(out);
		}
		if (p.equals("getRequestList")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> q : pending(me.id)) out.add(searchRow(st.identity(Store.num(q.get("from"))), Store.str(q.get("applyContent")), null));
			return Http.json(out);
		}
		return null;
	}

	private List<Map<String, Object>> pending(long to) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> q : st.requests)
			if (Store.num(q.get("to")) == to && ((Number) q.get("status")).intValue() == 0) out.add(q);
		return out;
	}

	private void contactRow(List<Object> out, List<Long> seen, Identity i, int rel) {
		if (i == null || seen.contains(i.id)) return;
		seen.add(i.id);
		// The app offers "remove friend" only for rows of type "friend".
		out.add(Json.map("name", i.name, "type", rel == 0 ? "friend" : i.type, "userIdenId", i.id, "headImg", i.headImg, "asc", asc(i.name), "relationship", rel));
	}

	/** The app reads relationStatus "-1" as no relation yet; else authType holds the relation: 0 asked, 1 friends, 2 oneself. */
	private static Map<String, Object> searchRow(Identity i, String apply, String rel) {
		return Json.map("name", i.name, "userTypeName", i.typeName, "authType", rel == null ? String.valueOf(i.friendsValid) : rel, "sign", i.selfIntro,
				"userId", i.id, "orgName", i.orgName, "applyContent", apply, "headImg", i.headImg, "relationStatus", rel == null ? "-1" : "1");
	}

	/** Sort letter of a name: its first Latin letter, or '#'. */
	static String asc(String name) {
		if (name != null && name.length() > 0 && Character.isLetter(name.charAt(0)) && name.charAt(0) < 128)
			return String.valueOf(Character.toUpperCase(name.charAt(0)));
		return "#";
	}

	/** The profile of an identity as another one sees it: the mobile only where its privacy flag allows. */
	private Http.Reply homePage(Identity me, Identity i) {
		if (i == null) return Http.text("no");
		Account a = i.account;
		boolean show = i.account == me.account;
		if (!show && st.isFriend(me.id, i.id)) show = i.mobPublicFlag.charAt(0) == '1';
		for (Map<String, Object> c : st.classesOf(me.id)) {
			if (show || !st.classesOf(i.id).contains(c)) continue;
			show = i.mobPublicFlag.charAt("5".equals(me.type) ? 1 : 2) == '1';
		}
		return Http.json(Json.map("id", i.id, "userId", a.id, "selfIntro", i.selfIntro, "imgPath", i.headImg, "mobPublicFlag", i.mobPublicFlag,
				"type", i.type, "mobile", show ? a.mobile : "", "mobile2", show ? a.mobile2 : "", "mobile3", show ? a.mobile3 : "", "flag", a.flag,
				"name", i.name));
	}

	// ---------------------------------------------------------------- apps

	@SuppressWarnings("unchecked")
	private Http.Reply apps(Identity me) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : Store.list(st.seed, "apps")) {
			Map<String, Object> group = new LinkedHashMap<String, Object>(g);
			List<Object> apps = new ArrayList<Object>();
			for (Map<String, Object> a : Store.list(g, "appList")) {
				List<Object> types = (List<Object>) a.get("userTypes");
				if (types != null && !types.contains(me.type)) continue;
				Map<String, Object> app = new LinkedHashMap<String, Object>(a);
				app.remove("userTypes");
				apps.add(app);
			}
			if (apps.isEmpty()) continue;
			group.put("appList", apps);
			out.add(group);
		}
		return Http.json(out);
	}

	// ---------------------------------------------------------------- me, settings, privacy, merge

	private Http.Reply settings(Http r, Account acc, Identity me, String p) throws Exception {
		if (p.equals("clientData/getClientUserOut")) {
			return Http.json(Json.map("name", me.name, "mobile", acc.mobile, "mobile2", acc.mobile2, "mobile3", acc.mobile3, "realname", acc.realname,
					"orgName", me.orgName, "email", acc.email, "userTypeName", me.typeName, "flag", acc.flag, "userId", acc.id,
					"selfIntro", me.selfIntro, "imgPath", me.headImg));
		}
		if (p.equals("personalInfo/doSaveInfoForSelfIntro")) {
			me.selfIntro = r.param("selfIntro", "");
			return Http.result("200", "");
		}
		if (p.equals("personalInfo/doSaveInfoForImg")) {
			if (r.files.isEmpty()) return Http.result("500", "no file");
			me.headImg = st.saveUpload(r, r.files.get(0));
			return Http.result("200", me.headImg);
		}
		if (p.equals("clientData/saveClient")) {
			if (r.param("userId") != null && !String.valueOf(acc.id).equals(r.param("userId"))) return Http.result("500", "");
			acc.email = r.param("email", acc.email);
			acc.realname = r.param("realname", acc.realname);
			String name = r.param("name", me.name);
			for (Identity i : st.identities.values())
				if (!name.equals(me.name) && i.name.equals(name)) return Http.result("401", "昵称已被使用");
			me.name = name;
			acc.mobile = r.param("mobile", acc.mobile);
			if (acc.flag > 1) acc.mobile2 = r.param("mobile2", "");
			if (acc.flag > 2) acc.mobile3 = r.param("mobile3", "");
			return Http.result("200", "");
		}
		if (p.startsWith("clientData/save/")) {
			String[] s = p.split("/");
			String flag = r.param("mobpublicFlag", s.length > 3 ? s[3] : "");
			if (!flag.matches("[01]{3}") || Long.parseLong(s[2]) != me.id) return Http.result("500", "");
			me.mobPublicFlag = flag;
			return Http.result("200", "");
		}
		if (p.equals("personalInfo/getFriendsValid")) return Http.json(Json.map("friendVild", me.friendsValid));
		if (p.equals("personalInfo/updateFriendsValid")) {
			int v = Integer.parseInt(r.need("friendsValid"));
			if (v < 0 || v > 2) return Http.result("500", "");
			me.friendsValid = v;
			return Http.result("200", "");
		}
		if (p.equals("personalInfo/sendValidateCode")) {
			String m = r.need("mobile");
			if (st.account(m) != null) return Http.result("500", "该手机号已被使用");
			codes.put("mobile" + acc.id + ":" + m, st.sendSms(m, "更换手机验证码"));
			return Http.result("200", "");
		}
		if (p.equals("personalInfo/saveMobile")) {
			String m = r.need("newMobile");
			if (st.account(r.param("account")) != acc || !r.param("code", "").equals(codes.remove("mobile" + acc.id + ":" + m)))
				return Http.result("500", "验证码错误");
			if (acc.username.equals(acc.mobile)) acc.username = m;
			acc.mobile = m;
			return Http.result("200", "");
		}
		if (p.equals("personalInfo/doGetUserIdentity")) {
			Account other = st.account(r.param("account"));
			if (other == null || other == acc || !other.password.equals(r.param("password"))) return Http.text("");
			return Http.json(identityList(other));
		}
		if (p.equals("personalInfo/doMergeIdentity")) {
			if (!String.valueOf(acc.id).equals(r.param("oldUserId"))) return Http.text("");
			for (String id : r.need("identityIds").split(",")) {
				Identity i = st.identity(Long.parseLong(id.trim()));
				if (i == null || i.account == acc) continue;
				i.account.identities.remove(i);
				i.account = acc;
				acc.identities.add(i);
			}
			return Http.json(identityList(acc));
		}
		if (p.equals("usergroup/getUserGroup") || p.equals("usergroup/getUserGroupMembers")) {
			// Class groups: one per class of the caller, members its teachers and parents.
			boolean members = p.endsWith("Members");
			List<Object> out = new ArrayList<Object>();
			int order = 0;
			for (Map<String, Object> c : st.classesOf(me.id)) {
				if (!members) {
					out.add(Json.map("receiver", me.id, "type", 1, "id", c.get("classCode"), "name", c.get("className"), "createtime", "",
							"headurl", "", "orderid", ++order));
					continue;
				}
				List<Long> ids = Store.ids(c.get("teachers"));
				for (Long pa : st.parentsOf(c)) if (!ids.contains(pa)) ids.add(pa);
				for (Long m : ids) {
					Identity i = st.identity(m);
					out.add(Json.map("receiver", me.id, "type", 1, "groupid", c.get("classCode"), "id", i.id, "name", i.name, "createtime", "",
							"headurl", i.headImg, "orderid", ++order));
				}
			}
			return Http.json(out);
		}
		if (p.equals("send/getClassInfoByUserId")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : st.classesOf(me.id)) out.add(Json.map("classCode", c.get("classCode"), "className", c.get("className")));
			return Http.json(out);
		}
		return null;
	}

	// ---------------------------------------------------------------- version

	/** Version check: the latest version of the app; "no" when the caller says it already has it. */
	Http.Reply version(Http r, String app) {
		Map<String, Object> v = Backend.map(Backend.map(st.seed, "versions"), app);
		if (Store.str(v.get("version")).equals(r.param("version"))) return Http.text("no");
		return Http.json(v);
	}

	static <T> List<T> sorted(List<T> l, Comparator<T> c) {
		List<T> out = new ArrayList<T>(l);
		Collections.sort(out, c);
		return out;
	}

	static List<String> split(String s) {
		return s == null || s.trim().length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split("[,;]")));
	}
}
