// Stand-in backend: the message centre (/zhxy-msgcenter): signed history pulls, read/delete marks and reports.
package stubs.backend;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MsgCenter {
	private final Store st;

	MsgCenter(Store st) {
		this.st = st;
	}

	Http.Reply handle(Http r) throws Exception {
		if (!r.path.startsWith("/zhxy-msgcenter/")) return null;
		String p = r.path.substring(16);
		Map<String, Object> sign = field(r, "securitySign") instanceof Map ? Json.obj(value(r, "securitySign")) : null;
		if (sign == null) return reply("400", "参数不全", null);
		if (!signed(sign)) return reply("401", "签名错误", null);
		if (p.equals("history/filter")) {
			Map<String, Object> f = Json.obj(value(r, "historyMsgFilter"));
			return reply("0", "成功", filter(f));
		}
		if (p.equals("history/read") || p.equals("history/readAll")) {
			List<String> ids = MobileApi.split(value(r, "msgIds"));
			String who = value(r, "idenId");
			for (Map<String, Object> m : st.records("messages")) {
				if (ids.contains(Store.str(m.get("id"))) || Store.str(m.get("receiver")).equals(who)) m.put("status", "1");
			}
			return reply("0", "成功", null);
		}
		if (p.equals("history/delete")) {
			List<String> ids = MobileApi.split(value(r, "msgIds")), origin = MobileApi.split(value(r, "originMsgIds"));
			String client = value(r, "clientId"), type = value(r, "businessType");
			List<Map<String, Object>> gone = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : st.records("messages")) {
				if (ids.contains(Store.str(m.get("id")))
						|| (origin.contains(Store.str(m.get("originMsgId"))) && Store.str(m.get("clientId")).equals(client) && Store.str(m.get("businessType")).equals(type)))
					gone.add(m);
			}
			st.records("messages").removeAll(gone);
			return reply("0", "成功", null);
		}
		if (p.equals("history/get")) {
			List<String> ids = MobileApi.split(value(r, "msgIds"));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> m : st.records("messages")) if (ids.contains(Store.str(m.get("id")))) out.add(m);
			return reply("0", "成功", out);
		}
		if (p.equals("report/sms")) {
			Map<String, Object> sms = Json.obj(value(r, "sms"));
			for (String m : MobileApi.split(Store.str(sms.get("mobiles")) + "," + Store.str(sms.get("mobile"))))
				if (m.trim().length() > 0) st.sms.add(Json.map("mobile", m.trim(), "text", sms.get("content"), "time", Store.now()));
			return reply("0", "成功", null);
		}
		if (p.startsWith("report/")) {
			Map<String, Object> msg = Json.obj(value(r, "message"));
			List<String> to = MobileApi.split(Store.str(msg.get("receivers")) + "," + Store.str(msg.get("receiver")));
			int n = 0;
			for (String rc : to) {
				if (!rc.trim().matches("\\d+")) continue;
				Map<String, Object> m = new LinkedHashMap<String, Object>(msg);
				m.remove("receivers");
				m.remove("id");
				m.put("receiver", Long.parseLong(rc.trim()));
				m.put("msgType", p.substring(7));
				deliver(m);
				n++;
			}
			return n == 0 ? reply("400", "参数不全", null) : reply("0", "成功", null);
		}
		if (p.equals("cfg/getMsgLinkUrl")) {
			Object link = Backend.map(st.seed, "msgLinks").get(value(r, "businessType"));
			return reply("0", "成功", link == null ? "" : link);
		}
		return null;
	}

	/** Stores a message for its receiver, unread, stamped now unless it has a time. */
	Map<String, Object> deliver(Map<String, Object> m) {
		if (m.get("status") == null) m.put("status", "0");
		if (m.get("createTime") == null) m.put("createTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (m.get("sender") == null) m.put("sender", 0);
		st.add("messages", m);
		Xmpp.headline(m);
		return m;
	}

	private Object filter(Map<String, Object> f) {
		String uid = Store.str(f.get("uid")), status = f.get("status") == null ? null : Store.str(f.get("status"));
		long cursor = f.get("cursor") == null ? 0 : Store.num(f.get("cursor"));
		int size = f.get("pageSize") == null ? 20 : (int) Store.num(f.get("pageSize"));
		int page = f.get("pageNum") == null ? 1 : Math.max(1, (int) Store.num(f.get("pageNum")));
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : st.records("messages")) {
			if (!Store.str(m.get("receiver")).equals(uid) || Store.num(m.get("id")) <= cursor) continue;
			if (status != null && !status.equals(m.get("status"))) continue;
			hits.add(m);
		}
		List<Object> lists = new ArrayList<Object>(hits.subList(Math.min(hits.size(), (page - 1) * size), Math.min(hits.size(), page * size)));
		return Json.map("totalPages", (hits.size() + size - 1) / Math.max(1, size), "totalRecords", hits.size(), "pageSize", size,
				"pageNum", page, "lists", lists);
	}

	/** True when the hash in the sign is MD5(timestamp + client_id + client_key) for a known client. */
	private boolean signed(Map<String, Object> sign) {
		String id = Store.str(sign.get("client_id")), ts = Store.str(sign.get("timestamp"));
		Object key = Backend.map(st.seed, "msgClients").get(id);
		if (key == null || ts.length() == 0) return false;
		String want = Store.md5(ts + id + key);
		for (Map.Entry<String, Object> e : sign.entrySet()) {
			if (!e.getKey().equals("client_id") && !e.getKey().equals("timestamp") && want.equalsIgnoreCase(Store.str(e.getValue()))) return true;
		}
		return false;
	}

	/** Values arrive URL-encoded once more on top of the form encoding. */
	private static String value(Http r, String name) throws Exception {
		String v = r.param(name);
		return v == null ? null : URLDecoder.decode(v, "UTF-8");
	}

	private static Object field(Http r, String name) {
		try {
			String v = value(r, name);
			return v == null ? null : Json.parse(v);
		} catch (Exception e) {
			return null;
		}
	}

	private static Http.Reply reply(String code, String msg, Object result) {
		return Http.json(Json.map("code", code, "msg", msg, "result", result));
	}
}
