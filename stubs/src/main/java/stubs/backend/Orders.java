// Stand-in backend: the order server (port 9001, /zhxy-order/): signed pay requests become orders, an
// Alipay order string is signed for them, and a page lists a payer's orders. Nothing here marks an order paid.
package stubs.backend;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Orders {
	private static final String[] REQUIRED = {"partner", "out_trade_no", "iden_id", "subject", "total_fee", "notify_url", "body", "service", "sign"};
	private final Store st;

	Orders(Store st) {
		this.st = st;
	}

	Http.Reply handle(Http r) throws Exception {
		if (!r.path.startsWith("/zhxy-order/cloud/order/app/")) return null;
		String p = r.path.substring(28);
		if (p.equals("create.jhtml")) {
			for (String k : REQUIRED) if (r.param(k, "").length() == 0) return reply("400", "缺少参数 " + k, null);
			String key = (String) Backend.map(st.seed, "payPartners").get(r.param("partner"));
			if (key == null || !sign(r.params, key).equalsIgnoreCase(r.param("sign"))) return reply("401", "签名错误", null);
			double fee;
			try {
				fee = Double.parseDouble(r.param("total_fee"));
			} catch (NumberFormatException e) {
				fee = 0;
			}
			if (fee <= 0) return reply("1", "金额错误", null);
			Map<String, Object> order = null;
			for (Map<String, Object> o : st.records("orders")) {
				if (Store.str(o.get("partner")).equals(r.param("partner")) && Store.str(o.get("out_trade_no")).equals(r.param("out_trade_no"))) order = o;
			}
			if (order != null && !"0".equals(order.get("status"))) return reply("1", "订单已支付", null);
			if (order == null) {
				order = st.add("orders", new java.util.LinkedHashMap<String, Object>(r.params));
				order.put("order_trade_no", "ZX" + order.get("id"));
				order.put("status", "0");
				order.put("createTime", Store.now());
			}
			List<Object> result = new ArrayList<Object>();
			result.add(Json.map("order_trade_no", order.get("order_trade_no")));
			return reply("0", "成功", result);
		}
		if (p.equals("payment.jhtml")) {
			Map<String, Object> order = null;
			for (Map<String, Object> o : st.records("orders")) if (Store.str(o.get("order_trade_no")).equals(r.param("order_trade_no"))) order = o;
			if (order == null) return reply("1", "订单不存在", null);
			if (!"alipayDirectPlugin".equals(r.param("payment_plugin_id"))) return reply("1", "不支持的支付方式", null);
			String key = (String) Backend.map(st.seed, "payPartners").get(order.get("partner"));
			String s = "partner=\"" + order.get("partner") + "\"&out_trade_no=\"" + order.get("order_trade_no") + "\"&subject=\"" + order.get("subject")
					+ "\"&body=\"" + order.get("body") + "\"&total_fee=\"" + order.get("total_fee") + "\"&notify_url=\"" + order.get("notify_url")
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
			s += "&sign=\"" + Store.md5(s + key) + "\"&sign_type=\"MD5\"";
			return reply("0", "成功", Json.map("signed_order", URLEncoder.encode(s, "UTF-8")));
		}
		if (p.equals("list.jhtml")) {
			String who = r.param("idenId", "");
			StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的订单</title></head><body><h3>我的订单</h3><ul id=\"orders\">");
			for (Map<String, Object> o : st.records("orders")) {
				if (!Store.str(o.get("iden_id")).equals(who)) continue;
				b.append("<li>").append(Http.esc(Store.str(o.get("subject")))).append(" ￥").append(Http.esc(Store.str(o.get("total_fee"))))
						.append(" ").append(Http.esc(Store.str(o.get("order_trade_no")))).append(" ").append("0".equals(o.get("status")) ? "未支付" : "已支付")
						.append("</li>");
			}
			b.append("</ul><h3>待缴费</h3><ul id=\"items\">");
			for (Map<String, Object> it : Store.list(st.seed, "payItems")) {
				Map<String, String> req = new TreeMap<String, String>();
				for (Map.Entry<String, Object> e : it.entrySet()) req.put(e.getKey(), Store.str(e.getValue()));
				req.put("iden_id", who);
				req.put("out_trade_no", it.get("out_trade_no") + "-" + who);
				req.put("sign", sign(req, (String) Backend.map(st.seed, "payPartners").get(req.get("partner"))));
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : req.entrySet()) body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
				b.append("<li><a href=\"zhxyjs://Pay_AcceptReq?ReqBody=").append(Http.esc(URLEncoder.encode(body.toString(), "UTF-8"))).append("\">")
						.append(Http.esc(req.get("subject"))).append(" ￥").append(Http.esc(req.get("total_fee"))).append("</a></li>");
			}
			return Http.html(b.append("</ul></body></html>").toString());
		}
		return null;
	}

	/** MD5 of the non-empty fields but sign and order_trade_no, sorted, as k=v joined by '&', followed by the partner key. */
	static String sign(Map<String, String> fields, String key) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
			if (e.getKey().equals("sign") || e.getKey().equals("order_trade_no") || e.getValue() == null || e.getValue().length() == 0) continue;
			b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return Store.md5(b + (key == null ? "" : key));
	}

	private static Http.Reply reply(String code, String msg, Object result) {
		return Http.json(Json.map("code", code, "msg", msg, "result", result));
	}
}
