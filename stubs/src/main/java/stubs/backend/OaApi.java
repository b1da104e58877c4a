// Stand-in backend: the office API (/zhxy-oa-mobile/client/...): homework, mail, reviews, applications,
// repairs, photos, the person-picker directories; module pages and video logs are in OaPages.
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Store.Account;
import stubs.backend.Store.Identity;

final class OaApi {
	private final Store st;
	private final MobileApi mobile;
	private final OaPages pages;

	OaApi(Store st, MobileApi mobile) {
		this.st = st;
		this.mobile = mobile;
		this.pages = new OaPages(st, this);
	}

	Http.Reply handle(Http r) throws Exception {
		if (!r.path.startsWith("/zhxy-oa-mobile/")) return pages.handle(r, null, null);
		String p = r.path.substring(16);
		if (p.equals("oauth/token") || p.equals("client/public/upgradedVersion")) {
			if (p.startsWith("client")) return mobile.version(r, "zhxy-oa-mobile");
			return mobile.token(r);
		}
		if (Store.get().tokenAccount(r.param("access_token")) == null && "GET".equals(r.method))
			return Http.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script>location.href='js://relogin/x';</script></head><body>"
					+ "<a href=\"js://relogin/x\">登录已过期，请重新登录</a></body></html>");
		Account acc = Backend.account(r);
		if (p.startsWith("client/clientData/selectIdentity/")) {
			Identity i = st.identity(Long.parseLong(MobileApi.last(p).trim()));
			if (i == null || i.account != acc) return Http.text("no");
			Backend.select(r, i);
			return Http.json(Json.map("type", i.type, "id", acc.id, "areaCode", i.areaCode, "name", i.name, "mobile", acc.mobile));
		}
		Identity me = Backend.identity(r, acc);
		if (!p.startsWith("client/")) return null;
		p = p.substring(7);
		Http.Reply reply = forms(r, me, p);
		if (reply == null) reply = directory(me, p);
		if (reply == null) reply = pages.handle(r, me, p);
		return reply;
	}

	// ---------------------------------------------------------------- native forms

	private Http.Reply forms(Http r, Identity me, String p) throws Exception {
		if (p.equals("assignment/save")) {
			// an edit (an id given) sends no recipients: the stored ones stay
			boolean to = r.param("publishIdenName", "").length() > 0;
			if (r.param("titile", "").trim().length() == 0 || !to && r.param("id", "").length() == 0) return Http.result("500", "标题和接收人不能为空");
			Map<String, Object> a = own("assignment", r.param("id"), me);
			if (a == null) return Http.result("500", "作业不存在");
			for (String k : new String[] {"titile", "assiType", "course", "assiContent", "publishIdenName", "assiReceiverType", "smsFlag", "className",
					"isSmsSelf", "courseName"})
				if (to || !k.equals("publishIdenName")) a.put(k, r.param(k, ""));
			a.put("beginTime", millis(r.param("beginTime")));
			a.put("endTime", millis(r.param("endTime")));
			attach(r, a, "assiName");
			return Http.result("200", "client/assignment/doGetAssignmentList");
		}
		if (p.startsWith("assignment/update/")) {
			Map<String, Object> a = st.find("assignment", MobileApi.last(p));
			if (a == null || !visibleTo(a, me)) return Http.text("no");
			return Http.json(Json.map("assiReceiverType", a.get("assiReceiverType"), "titile", a.get("titile"), "assiType", a.get("assiType"),
					"course", a.get("course"), "beginTime", a.get("beginTime"), "endTime", a.get("endTime"), "assiContent", a.get("assiContent"),
					"id", a.get("id"), "assiName", Store.str(a.get("assiName")), "smsFlag", a.get("smsFlag"), "className", a.get("className"),
					"isSmsSelf", a.get("isSmsSelf"), "courseName", a.get("courseName")));
		}
		if (p.equals("assignment/doGetCourseType")) return Http.json(oa("courseTypes"));
		if (p.equals("assignment/doGetCourseItem")) return Http.json(oa("courseItems"));
		if (p.equals("oaEmail/doSend") || p.equals("oaEmail/doDrafts")) {
			boolean draft = p.endsWith("doDrafts");
			if (r.param("title", "").trim().length() == 0 || (!draft && r.param("recipientIds", "").length() == 0))
				return Http.result("500", "标题和收件人不能为空");
			Map<String, Object> m = own("mail", r.param("id"), me);
			if (m == null || Boolean.FALSE.equals(m.get("draft"))) return Http.result("500", "邮件不能修改");
			for (String k : new String[] {"recipientIds", "ccIds", "bccIds", "title", "smsFlag", "content"}) m.put(k, r.param(k, ""));
			m.put("draft", draft);
			m.put("createTime", Store.now());
			for (Http.Part f : r.files) atts(m).add(Json.map("name", f.filename, "path", st.saveUpload(r, f)));
			if (!draft) {
				for (String to : recipients(m)) {
					st.add("mailRead", Json.map("mail", m.get("id"), "owner", Long.parseLong(to), "read", false));
				}
			}
			return Http.result("200", draft ? "client/oaEmailOwner/drafts" : "client/oaEmailOwner/outbox");
		}
		if (p.startsWith("oaEmail/getDraft/")) {
			Map<String, Object> m = st.find("mail", MobileApi.last(p));
			if (m == null || Store.num(m.get("owner")) != me.id || !Boolean.TRUE.equals(m.get("draft"))) return Http.text("no");
			return Http.json(mailJson(m, Store.str(m.get("recipientIds")), Store.str(m.get("title")), Store.str(m.get("content")), m.get("id")));
		}
		if (p.startsWith("oaEmail/get/")) {
			String[] s = p.split("/");
			Map<String, Object> m = st.find("mail", s[2]);
			String type = s.length > 3 ? s[3] : "send";
			if (m == null || !(Store.num(m.get("owner")) == me.id || recipients(m).contains(String.valueOf(me.id)))) return Http.text("no");
			String title = Store.str(m.get("title")), to = Store.str(m.get("recipientIds"));
			String quote = "\n\n------ 原邮件 ------\n" + name(Store.str(m.get("owner"))) + "：" + m.get("content");
			Object id = m.get("id");
			if (type.equals("reply") || type.equals("replyAll")) {
				List<String> all = new ArrayList<String>();
				all.add(Store.str(m.get("owner")));
				if (type.equals("replyAll")) for (String x : MobileApi.split(to)) if (!all.contains(x) && !x.equals(String.valueOf(me.id))) all.add(x);
				to = join(all);
				title = "回复：" + title;
				id = "";
				return Http.json(mailJson(m, to, title, quote, id));
			}
			if (type.equals("foward")) return Http.json(mailJson(m, "", "转发：" + title, quote, ""));
			return Http.json(mailJson(m, to, title, Store.str(m.get("content")), id));
		}
		if (p.equals("oaComment/save")) {
			if (r.param("recipientIds", "").length() == 0 || r.param("content", "").trim().length() == 0) return Http.result("500", "接收人和内容不能为空");
			Map<String, Object> c = own("review", r.param("id"), me);
			if (c == null) return Http.result("500", "评语不存在");
			c.put("recipientIds", r.param("recipientIds"));
			c.put("type", r.param("type", ""));
			c.put("content", r.param("content"));
			c.put("createTime", Store.now());
			return Http.result("200", "client/oaComment/select");
		}
		if (p.startsWith("comment/view/")) {
			Map<String, Object> c = st.find("review", MobileApi.last(p));
			if (c == null || !(Store.num(c.get("owner")) == me.id || MobileApi.split(Store.str(c.get("recipientIds"))).contains(String.valueOf(me.id))))
				return Http.text("no");
			return Http.json(Json.map("recipientIds", c.get("recipientIds"), "recipientName", names(Store.str(c.get("recipientIds"))), "content",
					c.get("content"), "id", c.get("id")));
		}
		if (p.equals("oaOtherApplication/save")) {
			if (r.param("title", "").trim().length() == 0) return Http.result("500", "标题不能为空");
			Map<String, Object> a = own("application", null, me);
			a.put("title", r.param("title"));
			a.put("applyReason", r.param("applyReason", ""));
			a.put("status", "待审批");
			a.put("createTime", Store.now());
			attach(r, a, "attName");
			return Http.result("200", "client/oaOtherApplication/select");
		}
		if (p.equals("oaEquipmentRepair/save")) {
			if (r.param("reportTitle", "").trim().length() == 0) return Http.result("500", "标题不能为空");
			Map<String, Object> a = own("repair", r.param("id"), me);
			if (a == null) return Http.result("500", "报修单不存在");
			for (String k : new String[] {"reportDepart", "reportType", "reportDeviceId", "reportMobile", "reportTitle", "reportContent"})
				a.put(k, r.param(k, ""));
			if (a.get("status") == null) a.put("status", "待处理");
			a.put("createTime", Store.now());
			attach(r, a, "attName");
			return Http.result("200", "client/oaEquipmentRepair/allSelect");
		}
		if (p.startsWith("oaEquipmentRepair/get/")) {
			Map<String, Object> a = st.find("repair", MobileApi.last(p));
			if (a == null || Store.num(a.get("owner")) != me.id) return Http.text("no");
			return Http.json(Json.map("reportMobile", a.get("reportMobile"), "reportTitle", a.get("reportTitle"), "reportContent", a.get("reportContent"),
					"reportDepart", a.get("reportDepart"), "reportType", a.get("reportType"), "reportDeviceId", a.get("reportDeviceId"), "attPath",
					a.get("attPath")));
		}
		if (p.equals("oaCommon/getMyGroupSelectItems")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> d : oa("departments")) out.add(Json.map("selectText", d.get("name"), "selectValue", d.get("id")));
			return Http.json(out);
		}
		if (p.startsWith("oaCommon/getEquTypeList/") || p.startsWith("oaCommon/getEquList/")) {
			String kind = MobileApi.last(p);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> e : oa(p.startsWith("oaCommon/getEquTypeList/") ? "equipmentTypes" : "equipment")) {
				if (!Store.str(e.get("type")).equals(kind)) continue;
				Map<String, Object> m = new LinkedHashMap<String, Object>(e);
				if (p.startsWith("oaCommon/getEquList/")) m.remove("type");
				out.add(m);
			}
			return Http.json(out);
		}
		if (p.equals("psPersonPhoto/save") || p.equals("oaClassPhoto/save")) {
			boolean cls = p.startsWith("oaClass");
			String pre = cls ? "psClassAlbumDomain." : "psPersonAlbumDomain.";
			if (r.files.isEmpty()) return Http.result("500", "请选择照片");
			Map<String, Object> album = st.find("album", r.param(pre + "id"));
			if (album == null) {
				String name = r.param(pre + "name", "");
				if (name.length() == 0 && cls) return Http.result("500", "请选择相册");
				album = st.add("album", Json.map("name", name.length() == 0 ? "我的相册" : name, "orgCode", cls ? r.param(pre + "orgcode", "") : "0",
						"owner", me.id, "createTime", Store.now()));
			}
			for (Http.Part f : r.files)
				st.add("photo", Json.map("album", album.get("id"), "owner", me.id, "url", st.saveUpload(r, f), "descriptions", r.param("descriptions", ""),
						"createTime", Store.now()));
			return Http.result("200", "client/album/select");
		}
		if (p.equals("oaClassAlbum/doselectAlbum")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : st.records("album"))
				if (Store.str(a.get("orgCode")).equals(r.param("orgCode", "")))
					out.add(Json.map("name", a.get("name"), "id", a.get("id"), "createTime", a.get("createTime")));
			return Http.json(out);
		}
		if (p.equals("videomonitor/isValidTimeToPlay")) {
			Map<String, Object> cam = st.find("camera", r.param("objId"));
			return Http.text(String.valueOf(cam != null && OaPages.openNow(cam)));
		}
		if (p.equals("oaNotice/getHomePageNotices")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> n : st.records("notice")) out.add(Json.map("title", n.get("title"), "id", n.get("id"), "createtime", n.get("createTime")));
			return Http.json(out);
		}
		return null;
	}

	/** A record of the caller: a new one when id is empty, the stored one when it is theirs, else null. */
	private Map<String, Object> own(String kind, String id, Identity me) {
		if (id == null || id.trim().length() == 0 || id.equals("-1")) {
			Map<String, Object> r = st.add(kind, new LinkedHashMap<String, Object>());
			r.put("owner", me.id);
			return r;
		}
		Map<String, Object> r = st.find(kind, id);
		return r != null && Store.num(r.get("owner")) == me.id ? r : null;
	}

	private boolean visibleTo(Map<String, Object> rec, Identity me) {
		return Store.num(rec.get("owner")) == me.id || MobileApi.split(Store.str(rec.get("publishIdenName"))).contains(String.valueOf(me.id));
	}

	private void attach(Http r, Map<String, Object> rec, String nameKey) {
		if (r.files.isEmpty()) return;
		rec.put(nameKey, r.files.get(0).filename);
		rec.put("attPath", st.saveUpload(r, r.files.get(0)));
	}

	@SuppressWarnings("unchecked")
	static List<Object> atts(Map<String, Object> m) {
		if (m.get("atts") == null) m.put("atts", new ArrayList<Object>());
		return (List<Object>) m.get("atts");
	}

	static List<String> recipients(Map<String, Object> m) {
		List<String> out = new ArrayList<String>();
		for (String k : new String[] {"recipientIds", "ccIds", "bccIds"})
			for (String x : MobileApi.split(Store.str(m.get(k)))) if (x.trim().length() > 0 && !out.contains(x.trim())) out.add(x.trim());
		return out;
	}

	private Map<String, Object> mailJson(Map<String, Object> m, String to, String title, String content, Object id) {
		return Json.map("recipientIds", to, "recipientName", names(to), "bccIds", m.get("bccIds"), "bccNames", names(Store.str(m.get("bccIds"))),
				"ccIds", m.get("ccIds"), "ccNames", names(Store.str(m.get("ccIds"))), "title", title, "content", content, "smsFlag", m.get("smsFlag"),
				"id", id, "oaEmailAttsDomains", m.get("atts"));
	}

	private static Object millis(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (Exception e) {
			return "";
		}
	}

	static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l) b.append(b.length() == 0 ? "" : ",").append(s);
		return b.toString();
	}

	// ---------------------------------------------------------------- directories

	List<Map<String, Object>> oa(String key) {
		return Store.list(Backend.map(st.seed, "oa"), key);
	}

	/** The display name of a person, student, class, group or school id. */
	String name(String id) {
		id = id.trim();
		if (id.matches("\\d+") && st.identity(Long.parseLong(id)) != null) return st.identity(Long.parseLong(id)).name;
		for (Map<String, Object> c : st.classes) {
			if (Store.str(c.get("classCode")).equals(id)) return Store.str(c.get("className"));
			for (Map<String, Object> s : Store.list(c, "students")) if (Store.str(s.get("id")).equals(id)) return Store.str(s.get("name"));
		}
		for (String k : new String[] {"departments", "customGroups", "schools"})
			for (Map<String, Object> g : oa(k)) if (Store.str(g.get("id")).equals(id)) return Store.str(g.get("name"));
		return id;
	}

	String names(String ids) {
		List<String> out = new ArrayList<String>();
		for (String id : MobileApi.split(ids)) if (id.trim().length() > 0) out.add(name(id));
		return join(out);
	}

	private static Map<String, Object> item(Object text, Object value, Object parent) {
		return Json.map("selectText", text, "selectValue", value, "parentValue", parent);
	}

	private Http.Reply directory(Identity me, String p) {
		if (!p.startsWith("oaCommon/") || p.indexOf('/', 9) >= 0) return null;
		String what = p.substring(9);
		List<Object> out = new ArrayList<Object>();
		List<String> grades = new ArrayList<String>();
		if (what.equals("getAllGroupSelectItems")) {
			for (Map<String, Object> d : oa("departments")) out.add(item(d.get("name"), d.get("id"), "0"));
		} else if (what.equals("getAllMembersOfGroup")) {
			for (Map<String, Object> d : oa("departments"))
				for (Long m : Store.ids(d.get("members"))) out.add(item(st.identity(m).name, m, d.get("id")));
		} else if (what.equals("getAllGradeSelectItems") || what.equals("getGradeAndClassSelectItems") || what.equals("getClassSelectItems")) {
			for (Map<String, Object> c : st.classes) {
				if (!what.equals("getClassSelectItems") && !grades.contains(Store.str(c.get("gradeCode")))) {
					grades.add(Store.str(c.get("gradeCode")));
					out.add(item(c.get("gradeName"), c.get("gradeCode"), "0"));
				}
				if (!what.equals("getAllGradeSelectItems")) out.add(item(c.get("className"), c.get("classCode"), c.get("gradeCode")));
			}
		} else if (what.equals("getAllTechsOfGrade")) {
			List<String> seen = new ArrayList<String>();
			for (Map<String, Object> c : st.classes)
				for (Long t : Store.ids(c.get("teachers")))
					if (!seen.contains(t + "@" + c.get("gradeCode")) && seen.add(t + "@" + c.get("gradeCode")))
						out.add(item(st.identity(t).name, t, c.get("gradeCode")));
		} else if (what.equals("getAllTechsByCode")) {
			for (Identity i : st.identities.values()) {
				boolean inClass = false;
				for (Map<String, Object> c : st.classes) inClass |= Store.ids(c.get("teachers")).contains(i.id);
				if ("1".equals(i.type) && i.orgName.equals(me.orgName) && !inClass) out.add(item(i.name, i.id, "0"));
			}
		} else if (what.equals("getAllStuByTechId")) {
			for (Map<String, Object> c : st.classes) {
				if (!Store.ids(c.get("teachers")).contains(me.id)) continue;
				for (Map<String, Object> s : Store.list(c, "students")) out.add(item(s.get("name"), s.get("id"), c.get("classCode")));
			}
		} else if (what.equals("doGetGroup")) {
			for (Map<String, Object> g : oa("customGroups")) if (Store.num(g.get("owner")) == me.id) out.add(item(g.get("name"), g.get("id"), "3"));
		} else if (what.equals("doGetGroupStu")) {
			for (Map<String, Object> g : oa("customGroups"))
				if (Store.num(g.get("owner")) == me.id) for (Long s : Store.ids(g.get("students"))) out.add(item(name(String.valueOf(s)), s, g.get("id")));
		} else if (what.equals("getAllSchsOfEduMaster")) {
			for (Map<String, Object> s : oa("schools")) out.add(item(s.get("name"), s.get("id"), "0"));
		} else if (what.equals("doGetAllSchMaster")) {
			for (Map<String, Object> s : oa("schools")) for (Long l : Store.ids(s.get("leaders"))) out.add(item(st.identity(l).name, l, s.get("id")));
		} else {
			return null;
		}
		return Http.json(out);
	}
}
