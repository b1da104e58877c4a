// Stand-in backend: the HTML module pages the office shell opens (they drive it through js:// links and the
// `android` JS interface), the camera play-log service (/app_wap/*.aspx) and the activity pages (/wap/*.aspx).
package stubs.backend;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Store.Identity;

final class OaPages {
	private final Store st;
	private final OaApi api;

	OaPages(Store st, OaApi api) {
		this.st = st;
		this.api = api;
	}

	/** me/p are null for paths outside /zhxy-oa-mobile/. */
	Http.Reply handle(Http r, Identity me, String p) throws Exception {
		if (me == null) return r.path.startsWith("/app_wap/") ? videoLog(r, r.path.substring(9)) : r.path.startsWith("/wap/") ? activities(r) : null;
		String token = URLEncoder.encode(r.param("access_token"), "UTF-8");
		String mod = p.indexOf('/') > 0 ? p.substring(0, p.indexOf('/')) : p;
		StringBuilder b = new StringBuilder();
		if (mod.equals("oaEquipmentRepair")) {
			boolean deal = p.contains("Deal");
			b.append(head(deal ? "报修办理" : "我的报修", deal ? null : "我要报修", "android.sendbaoxiu"));
			for (Map<String, Object> a : st.records("repair")) {
				if (!deal && Store.num(a.get("owner")) != me.id) continue;
				b.append("<li>").append(e(a.get("reportTitle"))).append(" [").append(e(a.get("status"))).append("] ").append(e(a.get("reportContent")));
				if (a.get("attPath") != null) b.append(" <a href=\"js://showphotos/0/").append(arg(a.get("attPath"))).append("\">附件</a>");
				if (!deal) b.append(" <a href=\"javascript:android.goToBxEdit('").append(a.get("id")).append("')\">修改</a>");
				b.append("</li>");
			}
		} else if (mod.equals("assignment") || (mod.equals("comment") && p.startsWith("comment/list"))) {
			b.append(head("布置作业", "1".equals(me.type) ? "发作业" : null, "android.sendhomework"));
			for (Map<String, Object> a : st.records("assignment")) {
				boolean mine = Store.num(a.get("owner")) == me.id;
				if (!mine && !MobileApi.split(Store.str(a.get("publishIdenName"))).contains(String.valueOf(me.id)) && !forMyChild(a, me)) continue;
				b.append("<li>").append(e(a.get("courseName"))).append(" ").append(e(a.get("titile"))).append("：").append(e(a.get("assiContent")));
				if (a.get("attPath") != null) b.append(" <a href=\"js://playsound/").append(arg(a.get("attPath"))).append("\">附件</a>");
				if (mine) b.append(" <a href=\"javascript:android.goToAssignmentEdit('").append(a.get("id")).append("')\">修改</a>");
				b.append("</li>");
			}
		} else if (mod.equals("oaComment")) {
			b.append(head("我的评语", "1".equals(me.type) ? "发评语" : null, "android.sendcomment"));
			for (Map<String, Object> c : st.records("review")) {
				boolean mine = Store.num(c.get("owner")) == me.id;
				if (!mine && !MobileApi.split(Store.str(c.get("recipientIds"))).contains(String.valueOf(me.id)) && !forMyChild(c, me)) continue;
				b.append("<li>").append(e(api.names(Store.str(c.get("recipientIds"))))).append("：").append(e(c.get("content"))).append("</li>");
			}
		} else if (mod.equals("oaEmailOwner")) {
			String box = MobileApi.last(p);
			b.append(head(box.equals("drafts") ? "草稿箱" : box.equals("outbox") ? "发件箱" : "收件箱", null, null));
			b.append("<p><a href=\"javascript:android.goToMailSend()\">写邮件</a></p>");
			for (Map<String, Object> m : st.records("mail")) {
				boolean mine = Store.num(m.get("owner")) == me.id, draft = Boolean.TRUE.equals(m.get("draft"));
				if (box.equals("drafts") ? !(mine && draft) : box.equals("outbox") ? !(mine && !draft)
						: draft || !OaApi.recipients(m).contains(String.valueOf(me.id)))
					continue;
				b.append("<li>").append(e(api.name(Store.str(m.get("owner"))))).append("：").append(e(m.get("title"))).append(" — ").append(e(m.get("content")));
				for (Object o : OaApi.atts(m)) b.append(" <a href=\"download:").append(e(((Map<?, ?>) o).get("path"))).append("\">").append(e(((Map<?, ?>) o).get("name"))).append("</a>");
				if (draft) b.append(" <a href=\"javascript:android.goToMailEdit('").append(m.get("id")).append("')\">编辑</a>");
				else b.append(" <a href=\"javascript:android.goToMailReply('").append(m.get("id")).append("','reply')\">回复</a>")
						.append(" <a href=\"javascript:android.goToMailReply('").append(m.get("id")).append("','replyAll')\">回复全部</a>")
						.append(" <a href=\"javascript:android.goToMailReply('").append(m.get("id")).append("','foward')\">转发</a>");
				b.append("</li>");
			}
		} else if (mod.equals("oaOtherApplication") && !p.endsWith("/save")) {
			boolean approve = p.contains("approve");
			if (approve && "POST".equals(r.method) && r.param("id") != null) {
				Map<String, Object> a = st.find("application", r.param("id"));
				if (a != null && Store.num(a.get("owner")) != me.id) a.put("status", "1".equals(r.param("agree")) ? "已同意" : "已驳回");
			}
			b.append(head(approve ? "申请审批" : "其他申请", approve ? null : "我要申请", "android.sendqtsq"));
			for (Map<String, Object> a : st.records("application")) {
				if (approve == (Store.num(a.get("owner")) == me.id)) continue;
				b.append("<li>").append(e(a.get("title"))).append(" [").append(e(a.get("status"))).append("] ").append(e(a.get("applyReason")));
				if (approve && "待审批".equals(a.get("status")))
					for (String[] v : new String[][] {{"1", "同意"}, {"0", "驳回"}})
						b.append(" <form method=\"post\" action=\"?access_token=").append(token).append("\"><input type=\"hidden\" name=\"id\" value=\"")
								.append(a.get("id")).append("\"><input type=\"hidden\" name=\"agree\" value=\"").append(v[0]).append("\"><button>")
								.append(v[1]).append("</button></form>");
				b.append("</li>");
			}
		} else if (mod.equals("album")) {
			b.append(head("我的相册", null, null));
			b.append("<p><a href=\"js://uploadphotos/0\">上传照片</a>");
			for (Map<String, Object> c : st.classesOf(me.id))
				b.append(" <a href=\"js://uploadphotos/").append(arg(c.get("classCode"))).append("\">上传到").append(e(c.get("className"))).append("</a>");
			b.append("</p>");
			for (Map<String, Object> a : st.records("album")) {
				boolean mine = Store.num(a.get("owner")) == me.id, cls = false;
				for (Map<String, Object> c : st.classesOf(me.id)) cls |= Store.str(c.get("classCode")).equals(a.get("orgCode"));
				if (!mine && !cls) continue;
				StringBuilder urls = new StringBuilder(), each = new StringBuilder();
				int n = 0;
				for (Map<String, Object> ph : st.records("photo"))
					if (Store.str(ph.get("album")).equals(Store.str(a.get("id")))) {
						urls.append(n++ == 0 ? "" : ";").append(Store.str(ph.get("url")).replace('/', '*'));
						each.append(" <a href=\"js://saveimage/").append(arg(ph.get("url"))).append("\">保存</a> <a href=\"js://shareimage/")
								.append(arg(ph.get("url"))).append("\">分享</a>");
					}
				b.append("<li>").append(e(a.get("name"))).append("（").append(n).append("张）");
				if (n > 0) b.append(" <a href=\"js://showphotos/0/").append(URLEncoder.encode(urls.toString(), "UTF-8")).append("/").append(arg(a.get("name"))).append("\">查看</a>");
				b.append(each);
				b.append(" <a href=\"js://uploadphotos/").append(arg(a.get("orgCode"))).append("/").append(a.get("id")).append("/").append(arg(a.get("name")))
						.append("\">上传</a></li>");
			}
		} else if (mod.equals("videomonitor")) {
			b.append(head("开放课堂", null, null));
			for (Map<String, Object> c : st.records("camera")) {
				b.append("<li>").append(e(c.get("name"))).append(openNow(c) ? " <a href=\"" + e(c.get("link")).replace("{userid}", String.valueOf(me.id)) + "\">观看</a>" : " 未开放")
						.append("</li>");
			}
		} else {
			return generic(r, me, p, mod, token);
		}
		return Http.html(b.append("</ul></body></html>").toString());
	}

	/** Any other module: its records, newest first, and a form that adds one (title, content, recipients). */
	private Http.Reply generic(Http r, Identity me, String p, String mod, String token) throws Exception {
		if (!"GET".equals(r.method) && !"POST".equals(r.method)) return null;
		String title = Store.str(Backend.map(Backend.map(st.seed, "oa"), "moduleTitles").get(mod));
		if (title.length() == 0) title = mod;
		String kind = "module:" + mod;
		if ("POST".equals(r.method) && r.param("title", "").trim().length() > 0) {
			Map<String, Object> m = st.add(kind, Json.map("owner", me.id, "title", r.param("title").trim(), "content", r.param("content", ""), "recipientIds",
					r.param("recipientIds", ""), "createTime", Store.now()));
			if (!r.files.isEmpty()) m.put("attPath", st.saveUpload(r, r.files.get(0)));
		}
		StringBuilder b = new StringBuilder(head(title, null, null));
		List<Map<String, Object>> recs = st.records(kind);
		for (int i = recs.size() - 1; i >= 0; i--) {
			Map<String, Object> m = recs.get(i);
			String to = Store.str(m.get("recipientIds"));
			if (Store.num(m.get("owner")) != me.id && to.length() > 0 && !MobileApi.split(to).contains(String.valueOf(me.id))) continue;
			b.append("<li>").append(e(m.get("createTime"))).append(" ").append(e(api.name(Store.str(m.get("owner"))))).append("：").append(e(m.get("title")))
					.append(" — ").append(e(m.get("content")));
			String att = Store.str(m.get("attPath"));
			if (att.length() > 0) b.append(" <a href=\"").append(att.matches(".*\\.(mp4|3gp)") ? "" : "download:").append(e(att)).append("\">附件</a>");
			b.append("</li>");
		}
		b.append("</ul><form method=\"post\" enctype=\"multipart/form-data\" action=\"").append(e(r.base() + r.path)).append("?access_token=").append(token).append("\">")
				.append("<input name=\"title\" placeholder=\"标题\"><textarea name=\"content\"></textarea><input type=\"file\" name=\"file\">")
				.append("<input type=\"hidden\" id=\"recipientIds\" name=\"recipientIds\"><span id=\"recipientNames\"></span>")
				.append("<a href=\"js://gotoselectperson/0/0;1/1\">选择接收人</a><button>提交</button></form>")
				.append("<script>function SetPersonID(ids,names,t){document.getElementById('recipientIds').value=ids;")
				.append("document.getElementById('recipientNames').innerHTML=names;}</script></body></html>");
		return Http.html(b.toString());
	}

	private boolean forMyChild(Map<String, Object> rec, Identity me) {
		String to = Store.str(rec.get("publishIdenName")) + "," + Store.str(rec.get("recipientIds"));
		for (Map<String, Object> c : st.classesOf(me.id)) {
			if (MobileApi.split(to).contains(Store.str(c.get("classCode")))) return true;
			for (Map<String, Object> s : Store.list(c, "students"))
				if (Store.str(s.get("parent")).equals(String.valueOf(me.id)) && MobileApi.split(to).contains(Store.str(s.get("id")))) return true;
		}
		return false;
	}

	/** Page head: title, loading closed, an optional footer button running a native form. */
	private static String head(String title, String button, String buttonUrl) throws Exception {
		StringBuilder cmds = new StringBuilder("'js://showtoptitle/" + arg(title) + "'");
		if (button != null) cmds.append(",'js://showfootbutton/1/").append(arg(button)).append("/").append(arg(buttonUrl)).append("/0'");
		cmds.append(",'js://closeloading'");
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + e(title) + "</title><script>var cmds=[" + cmds
				+ "];function next(){if(cmds.length){location.href=cmds.shift();setTimeout(next,50);}}window.onload=next;</script></head><body><h3>"
				+ e(title) + "</h3><ul>";
	}

	/** A js:// argument: URL-encoded, with '/' written as '*'. */
	private static String arg(Object s) throws Exception {
		return URLEncoder.encode(Store.str(s).replace('/', '*'), "UTF-8");
	}

	private static String e(Object s) {
		return Http.esc(Store.str(s));
	}

	/** True while the camera's daily opening hours (openFrom-openTo, HH:mm) include now. */
	static boolean openNow(Map<String, Object> cam) {
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		return now.compareTo(Store.str(cam.get("openFrom"))) >= 0 && now.compareTo(Store.str(cam.get("openTo"))) < 0;
	}

	/** Play logs: userid+nodeid for CheckVideoOpen/openVideoLog/videoOpenTime, logid for endVideoLog. */
	private Http.Reply videoLog(Http r, String page) {
		String user = r.param("userid", ""), node = r.param("nodeid", "");
		Map<String, Object> cam = st.find("camera", node);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int used = 0;
		for (Map<String, Object> l : st.records("videoLog"))
			if (Store.str(l.get("userid")).equals(user) && Store.str(l.get("nodeid")).equals(node) && Store.str(l.get("start")).startsWith(day)) used++;
		int left = cam == null ? 0 : (int) Store.num(cam.get("dailyViews")) - used;
		String lower = page.toLowerCase();
		if (lower.equals("checkvideoopen.aspx")) return Http.text(cam != null && openNow(cam) && left >= 0 ? "1" : "0");
		if (lower.equals("openvideolog.aspx")) {
			if (cam == null || !openNow(cam) || left <= 0) return Http.text("0");
			Map<String, Object> l = st.add("videoLog", new LinkedHashMap<String, Object>());
			l.put("userid", user);
			l.put("nodeid", node);
			l.put("start", Store.now());
			return Http.text(String.valueOf(l.get("id")));
		}
		if (lower.equals("endvideolog.aspx")) {
			Map<String, Object> l = st.find("videoLog", r.param("logid"));
			if (l == null) return Http.text("0");
			l.put("end", Store.now());
			return Http.text("1");
		}
		if (lower.equals("videoopentime.aspx")) {
			if (cam == null) return Http.text("该视频未开放");
			return Http.text("开放时间 " + cam.get("openFrom") + "-" + cam.get("openTo") + "，今日剩余观看 " + Math.max(0, left) + " 次");
		}
		return null;
	}

	private Http.Reply activities(Http r) throws Exception {
		boolean lottery = r.path.toLowerCase().endsWith("/eventlotterylist.aspx");
		if (!lottery && !r.path.toLowerCase().endsWith("/allactivity.aspx")) return null;
		StringBuilder b = new StringBuilder(head(lottery ? "抽奖活动" : "全部活动", null, null));
		for (Map<String, Object> a : st.records("activity")) {
			if (lottery && !Boolean.TRUE.equals(a.get("lottery"))) continue;
			b.append("<li>").append(e(a.get("title"))).append(" ").append(e(a.get("time"))).append(" — ").append(e(a.get("content"))).append("</li>");
		}
		return Http.html(b.append("</ul></body></html>").toString());
	}
}
