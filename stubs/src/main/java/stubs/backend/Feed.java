// Stand-in backend: the class circle (posts, reposts, comments, likes, header background) of /zhxy-mobile/client/.
package stubs.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Store.Identity;

final class Feed {
	private Feed() {
	}

	static Http.Reply handle(Store st, Http r, Identity me, String p) {
		if (p.equals("send/query")) return Http.json(query(st, r, me, null));
		if (p.equals("send/doOnePersonQuery")) return Http.json(query(st, r, me, st.identity(r.needLong("userId"))));
		if (p.equals("send/save")) {
			String type = r.param("sendType", "0");
			List<Object> urls = new ArrayList<Object>();
			for (Http.Part f : r.files) urls.add(st.saveUpload(r, f));
			String content = r.param("content", "");
			if (!type.matches("[012]") || (content.trim().length() == 0 && urls.isEmpty()) || (!type.equals("0") && urls.isEmpty()))
				return Http.json(Json.map("resultCode", "501", "msg", -1, "fileList", new ArrayList<Object>()));
			Map<String, Object> post = newPost(st, me, type, content, r.param("shareinfo", ""), "");
			if (type.equals("1")) post.put("imgsUrl", urls);
			if (type.equals("2")) post.put("webUrl", urls.get(0));
			st.add("posts", post);
			return Http.json(Json.map("resultCode", "200", "msg", post.get("id"), "fileList", urls));
		}
		if (p.startsWith("send/delete/")) {
			Map<String, Object> post = st.find("posts", MobileApi.last(p));
			if (post == null || Store.num(post.get("senderId")) != me.id) return Http.result("500", "");
			st.records("posts").remove(post);
			return Http.result("200", "");
		}
		if (p.equals("send/doShareContent")) {
			Map<String, Object> orig = st.find("posts", r.param("id"));
			if (orig == null || !visible(st, me, orig)) return Http.result("501", -1);
			Map<String, Object> post = newPost(st, me, Store.str(orig.get("sendType")), Store.str(orig.get("content")), r.param("shareinfo", ""),
					r.param("myMind", ""));
			post.put("imgsUrl", orig.get("imgsUrl"));
			post.put("webUrl", orig.get("webUrl"));
			st.add("posts", post);
			return Http.result("200", post.get("id"));
		}
		if (p.equals("send/saveWebUrl")) {
			String url = r.param("webUrl", "");
			if (!url.startsWith("http")) return Http.result("501", -1);
			Map<String, Object> post = newPost(st, me, "4", r.param("content", ""), r.param("shareinfo", ""), r.param("myMind", ""));
			post.put("webUrl", url);
			List<Object> thumb = new ArrayList<Object>();
			if (!r.files.isEmpty()) thumb.add(st.saveUpload(r, r.files.get(0)));
			post.put("imgsUrl", thumb);
			st.add("posts", post);
			return Http.result("200", post.get("id"));
		}
		if (p.equals("ssqLyMessage/query")) {
			Map<String, Object> post = st.find("posts", r.param("sendId"));
			List<Object> out = new ArrayList<Object>();
			if (post == null || !visible(st, me, post)) return Http.json(out);
			return Http.json(page(r, comments(st, post)));
		}
		if (p.equals("ssqLyMessage/saveLy")) {
			Map<String, Object> post = st.find("posts", r.param("sendId"));
			String content = r.param("content", "").trim();
			if (post == null || !visible(st, me, post) || content.length() == 0) return Http.result("501", -1);
			String to = r.param("userId");
			Map<String, Object> c = st.add("comments", Json.map("sendId", post.get("id"), "senderId", me.id, "recipientId",
					to == null || to.length() == 0 ? null : Long.valueOf(to), "content", content, "createTime", Store.now()));
			return Http.result("200", c.get("id"));
		}
		if (p.startsWith("ssqLyMessage/delete/")) {
			Map<String, Object> c = st.find("comments", MobileApi.last(p));
			Map<String, Object> post = c == null ? null : st.find("posts", c.get("sendId"));
			if (c == null || (Store.num(c.get("senderId")) != me.id && (post == null || Store.num(post.get("senderId")) != me.id)))
				return Http.result("500", "");
			st.records("comments").remove(c);
			return Http.result("200", "");
		}
		if (p.startsWith("send/saveGoodNum/")) {
			Map<String, Object> post = st.find("posts", MobileApi.last(p));
			if (post == null || !visible(st, me, post) || like(st, post, me.id) != null) return Http.result("200", -1);
			Map<String, Object> l = st.add("likes", Json.map("sendId", post.get("id"), "userId", me.id, "createTime", Store.now()));
			return Http.result("200", l.get("id"));
		}
		if (p.equals("send/deletePraise")) {
			Map<String, Object> post = st.find("posts", r.param("sendId"));
			Map<String, Object> l = post == null ? null : like(st, post, me.id);
			if (l == null) return Http.result("500", "");
			st.records("likes").remove(l);
			return Http.result("200", "");
		}
		if (p.startsWith("send/getPraiseService/")) {
			Map<String, Object> post = st.find("posts", MobileApi.last(p));
			if (post == null || !visible(st, me, post)) return Http.json(new ArrayList<Object>());
			return Http.json(likes(st, post));
		}
		if (p.equals("background/getBgImg")) {
			return Http.json(Json.map("imgUrl", me.bgImg != null ? me.bgImg : r.base() + st.seed.get("defaultBgImg")));
		}
		if (p.equals("background/saveBgImg")) {
			if (r.files.isEmpty()) return Http.result("500", "");
			me.bgImg = st.saveUpload(r, r.files.get(0));
			return Http.result("200", me.bgImg);
		}
		return null;
	}

	private static Map<String, Object> newPost(Store st, Identity me, String type, String content, String shareinfo, String myMind) {
		List<Object> codes = new ArrayList<Object>();
		for (Map<String, Object> c : st.classesOf(me.id)) codes.add(c.get("classCode"));
		return Json.map("senderId", me.id, "sendType", type, "content", content, "shareinfo", shareinfo, "myMind", myMind,
				"imgsUrl", new ArrayList<Object>(), "webUrl", "", "classCodes", codes, "createTime", Store.now());
	}

	/** A post is seen by its sender, the sender's friends and everyone in the sender's classes. */
	private static boolean visible(Store st, Identity me, Map<String, Object> post) {
		long s = Store.num(post.get("senderId"));
		if (s == me.id || st.isFriend(s, me.id)) return true;
		for (Map<String, Object> c : st.classesOf(me.id)) if (codes(post).contains(Store.str(c.get("classCode")))) return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private static List<String> codes(Map<String, Object> post) {
		List<String> out = new ArrayList<String>();
		Object o = post.get("classCodes");
		if (o != null) for (Object x : (List<Object>) o) out.add(x.toString());
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> query(Store st, Http r, Identity me, Identity only) {
		String type = r.param("selectUserType"), cls = r.param("classCode"), max = r.param("maxSendId");
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : st.records("posts")) {
			Identity sender = st.identity(Store.num(post.get("senderId")));
			if (sender == null || !visible(st, me, post)) continue;
			if (only != null && sender != only) continue;
			if (type != null && type.length() > 0 && !type.equals(sender.type)) continue;
			if (cls != null && cls.length() > 0 && !codes(post).contains(cls)) continue;
			if (max != null && max.matches("\\d+") && Store.num(post.get("id")) > Long.parseLong(max)) continue;
			hits.add(post);
		}
		hits = MobileApi.sorted(hits, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(Store.num(b.get("id")), Store.num(a.get("id")));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Object o : page(r, new ArrayList<Object>(hits))) {
			Map<String, Object> post = (Map<String, Object>) o;
			Identity s = st.identity(Store.num(post.get("senderId")));
			List<Object> cs = comments(st, post), ls = likes(st, post);
			StringBuilder cc = new StringBuilder();
			for (String c : codes(post)) cc.append(cc.length() == 0 ? "" : ",").append(c);
			out.add(Json.map("id", post.get("id"), "senderId", s.id, "senderName", s.name, "shareinfo", post.get("shareinfo"),
					"senderHeadimg", s.headImg, "userType", s.type, "classCodeList", cc.toString(), "sendType", post.get("sendType"),
					"content", post.get("content"), "isSelfGood", like(st, post, me.id) != null ? 1 : 0, "myMind", post.get("myMind"),
					"imgsUrl", post.get("imgsUrl"), "webUrl", post.get("webUrl"), "lyMessageDomainList", cs, "lyNum", cs.size(),
					"ssqPraiseList", ls, "goodNum", ls.size(), "createTime", post.get("createTime")));
		}
		return out;
	}

	/** One page when pagedInfo.* is given, else everything. */
	private static List<Object> page(Http r, List<Object> all) {
		String no = r.param("pagedInfo.currentPageNo"), size = r.param("pagedInfo.sizePerPage");
		if (no == null || size == null || !no.matches("\\d+") || !size.matches("\\d+")) return all;
		int n = Math.max(1, Integer.parseInt(no)), s = Math.max(1, Integer.parseInt(size));
		return new ArrayList<Object>(all.subList(Math.min(all.size(), (n - 1) * s), Math.min(all.size(), n * s)));
	}

	private static List<Object> comments(Store st, Map<String, Object> post) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : st.records("comments")) {
			if (!Store.str(c.get("sendId")).equals(Store.str(post.get("id")))) continue;
			Identity s = st.identity(Store.num(c.get("senderId")));
			Identity to = c.get("recipientId") == null ? null : st.identity(Store.num(c.get("recipientId")));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", c.get("id"));
			m.put("content", c.get("content"));
			m.put("createTime", c.get("createTime"));
			m.put("senderId", s.id);
			m.put("senderName", s.name);
			m.put("senderHeadimg", s.headImg);
			m.put("recipientId", to == null ? null : to.id);
			m.put("recipientName", to == null ? null : to.name);
			m.put("recipientHeadimg", to == null ? null : to.headImg);
			out.add(m);
		}
		return out;
	}

	private static Map<String, Object> like(Store st, Map<String, Object> post, long who) {
		for (Map<String, Object> l : st.records("likes"))
			if (Store.str(l.get("sendId")).equals(Store.str(post.get("id"))) && Store.num(l.get("userId")) == who) return l;
		return null;
	}

	private static List<Object> likes(Store st, Map<String, Object> post) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> l : st.records("likes")) {
			if (!Store.str(l.get("sendId")).equals(Store.str(post.get("id")))) continue;
			Identity u = st.identity(Store.num(l.get("userId")));
			out.add(Json.map("id", l.get("id"), "userId", u.id, "userName", u.name, "userHeadimg", u.headImg, "createTime", l.get("createTime")));
		}
		return out;
	}
}
