/*
 * Checks the message-center client two ways: report calls that queue messages in Redis, and calls
 * that post forms over HTTP and parse the JSON reply. A loopback server under the /zhxy-msgcenter
 * context records each request's decoded form by path in received. It answers with the body preset
 * in replies, so a test fills replies first and inspects received afterwards. MemRedis flattens
 * Redis writes into plain strings so queued keys and members can be asserted. The signature is
 * built once per test from a fixed client id and key and the current time.
 */
package com.dranovan.zhxy.msgcenter.api.service.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.base.security.MD5Generator;
import com.dc.base.util.DcDateUtils;
import com.dc.cached.redis.IRedisCacheService;
import com.dranovan.zhxy.msgcenter.api.domain.SecuritySignDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.HistoryMsgFilterDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.ImageMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.SmsReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.req.TextMsgReqDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.HistoryMsgRspDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.PagedListWrapDomain;
import com.dranovan.zhxy.msgcenter.api.domain.rsp.TextMsgRspDomain;
import com.dranovan.zhxy.msgcenter.api.service.IMsgClientService;
import com.dranovan.zhxy.system.util.JsonObjectResult;
import com.dranovan.zhxy.system.util.SignatureUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The message-center client against a local HTTP server and a Redis stand-in handed in by Spring. */
public class MsgClientServiceTest {

	/** Keeps what the client writes to Redis. */
	static class MemRedis implements IRedisCacheService {
		/**
		 * Each store flattens key and field into one string: the list uses key=value, and the hash
		 * and sorted set use key/field.
		 */
		final List<String> list = new ArrayList<String>();
		final Map<String, String> hash = new HashMap<String, String>();
		final Map<String, Double> zset = new HashMap<String, Double>();

		public void putForList(String key, String value) {
			list.add(key + "=" + value);
		}

		public void putForHash(String key, String field, String value) {
			hash.put(key + "/" + field, value);
		}

		public void putForZSet(String key, String member, double score) {
			zset.put(key + "/" + member, score);
		}
	}

	private final ObjectMapper json = new ObjectMapper();
	/**
	 * Request forms by path after the context prefix; for example, "/history/read" maps to a form
	 * holding msgIds.
	 */
	private final Map<String, Map<String, String>> received = new HashMap<String, Map<String, String>>();
	/**
	 * Reply bodies by the same path; a path with no entry makes the handler throw.
	 */
	private final Map<String, String> replies = new HashMap<String, String>();
	private HttpServer server;
	private String url;
	private SecuritySignDomain sign;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/zhxy-msgcenter/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					// Strips the context so the path matches the keys of received and replies.
					String path = ex.getRequestURI().getPath().substring("/zhxy-msgcenter".length());
					InputStream in = ex.getRequestBody();
					// The \A delimiter makes next() return the whole body as one token.
					String body = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
					Map<String, String> form = new HashMap<String, String>();
					for (String pair : body.split("&")) {
						// A limit of 2 keeps any further '=' inside the value.
						String[] kv = pair.split("=", 2);
						// values are URL-encoded twice on the wire
						form.put(kv[0], URLDecoder.decode(URLDecoder.decode(kv[1], "UTF-8"), "UTF-8"));
					}
					received.put(path, form);
					byte[] out = replies.get(path).getBytes("UTF-8");
					ex.sendResponseHeaders(200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/zhxy-msgcenter";
		String ts = DcDateUtils.toString(new Date(), "yyyyMMddHHmmss");
		// The HTTP test later checks that this signature equals the MD5 of timestamp + client id +
		// key.
		sign = new SecuritySignDomain("client1", ts, SignatureUtil.generateSignature("client1", "key1", ts));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void reportQueuesNowOrTimedMessagesInRedis() throws Exception {
		AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
		MemRedis redis = new MemRedis();
		// Registered as redisCacheService before the service class, so refresh wires MemRedis into
		// the service.
		ctx.getBeanFactory().registerSingleton("redisCacheService", redis);
		ctx.register(MsgClientService.class);
		ctx.refresh();
		// Looked up by interface, so the registered bean is the IMsgClientService implementation.
		IMsgClientService client = ctx.getBean(IMsgClientService.class);

		TextMsgReqDomain text = new TextMsgReqDomain();
		text.setContent("  hello ");
		// Code "0" means queued; the content is trimmed and the client id is taken from the sign.
		assertEquals("0", client.reportTextMsg(url, sign, text).getCode());
		// Strips the "message:report=" prefix that MemRedis joined to the list key, leaving the
		// JSON.
		Map<?, ?> queued = json.readValue(redis.list.get(0).substring("message:report=".length()), Map.class);
		assertEquals("client1", queued.get("clientId"));
		assertEquals("hello", queued.get("content"));

		ImageMsgReqDomain image = new ImageMsgReqDomain();
		image.setClientId("c2");
		image.setBusinessType("notice");
		image.setOriginMsgId("42:x");
		// A day ahead (86400000 ms), so the message is timed rather than sent now.
		String at = DcDateUtils.toString(new Date(System.currentTimeMillis() + 86400000L), "yyyyMMddHHmmss");
		image.setAtTime(at);
		assertEquals("0", client.reportImageMsg(url, sign, image).getCode());
		// The sorted-set key ends with the send date (the first 8 characters of yyyyMMddHHmmss).
		// The member is client:business:origin id, with "42:x" cut at its colon to 42.
		String member = "message:time:key:" + at.substring(0, 8) + "/c2:notice:42";
		// The score is the send time in milliseconds; 0.1 is the delta for comparing doubles.
		assertEquals(DcDateUtils.toDate(at, "yyyyMMddHHmmss").getTime(), redis.zset.get(member), 0.1);
		// The message body goes into a hash under the same member.
		assertTrue(redis.hash.containsKey("message:time:data/c2:notice:42"));
		image.setOriginMsgId("43");
		assertEquals("0", client.reportImageMsg(url, sign, image).getCode());
		// An origin id without a colon is used whole.
		assertTrue(redis.zset.keySet().toString(), redis.zset.containsKey("message:time:key:" + at.substring(0, 8) + "/c2:notice:43"));
		// The timed messages did not join the report list, which still holds only the text
		// message.
		assertEquals(1, redis.list.size());

		TextMsgReqDomain blank = new TextMsgReqDomain();
		// A request with no content gives code 400.
		assertEquals("400", client.reportTextMsg(url, sign, blank).getCode());
		ctx.close();
	}

	@Test
	public void pullReadDeleteDetailSmsAndLinkGoOverHttp() throws Exception {
		// One message is shared by the filter and get replies; its linkAddr "L" is checked through
		// the get call.
		String msg = "{\"id\":7,\"sender\":3,\"receiver\":5,\"status\":\"0\",\"content\":\"hi\",\"linkAddr\":\"L\"}";
		replies.put("/history/filter", "{\"code\":\"0\",\"msg\":\"ok\",\"result\":{\"totalPages\":1,\"totalRecords\":1,"
				+ "\"pageSize\":40,\"pageNum\":1,\"lists\":[" + msg + "]}}");
		replies.put("/history/read", "{\"code\":\"0\",\"msg\":\"ok\"}");
		replies.put("/history/delete", "{\"code\":\"1\",\"msg\":\"failed\"}");
		replies.put("/history/get", "{\"code\":\"0\",\"result\":[" + msg + "]}");
		replies.put("/report/sms", "{\"code\":\"0\",\"msg\":\"ok\",\"result\":null}");
		replies.put("/cfg/getMsgLinkUrl", "{\"code\":\"0\",\"result\":\"http://link\"}");
		// Built with new and no Redis, since these calls only go over HTTP.
		MsgClientService client = new MsgClientService();

		HistoryMsgFilterDomain filter = new HistoryMsgFilterDomain();
		filter.setUid(5L);
		filter.setCursor(6L);
		filter.setPageSize(40);
		JsonObjectResult pulled = client.pullComplexHistoryMsg(url, sign, filter);
		HistoryMsgRspDomain first = ((PagedListWrapDomain) pulled.getResult()).getLists().get(0);
		assertEquals(7L, (long) first.getId());
		assertEquals(3L, (long) first.getSender());
		assertEquals("hi", first.getContent());
		// The filter goes as JSON in the historyMsgFilter form field; filterType "0" is filled in
		// even though the test never sets it.
		Map<?, ?> sentFilter = json.readValue(received.get("/history/filter").get("historyMsgFilter"), Map.class);
		assertEquals("0", sentFilter.get("filterType"));
		// Jackson reads the number as the Integer 5.
		assertEquals(5, sentFilter.get("uid"));
		Map<?, ?> sentSign = json.readValue(received.get("/history/filter").get("securitySign"), Map.class);
		// Recomputes the signature from the sent timestamp: MD5 of timestamp + client1 + key1.
		assertEquals(MD5Generator.generateMD5(sentSign.get("timestamp") + "client1" + "key1"), sentSign.get("signature"));
		assertEquals("client1", sentSign.get("client_id"));

		assertEquals("0", client.readMsg(url, sign, "1,2").getCode());
		assertEquals("1,2", received.get("/history/read").get("msgIds"));
		// A reply with code "1" comes back unchanged rather than as an error.
		assertEquals("1", client.deleteMsg(url, sign, "3").getCode());
		assertEquals("L", ((List<HistoryMsgRspDomain>) client.getMsgInfoWithLink(url, sign, "7", "1").getResult()).get(0).getLinkAddr());
		// The fourth argument is sent as clientType.
		assertEquals("1", received.get("/history/get").get("clientType"));
		assertEquals("0", client.sendSms(url, sign, new SmsReqDomain()).getCode());
		// Even an empty SmsReqDomain goes out with the clientId taken from the sign.
		assertEquals("client1", json.readValue(received.get("/report/sms").get("sms"), Map.class).get("clientId"));
		assertEquals("http://link", client.getMsgLinkUrl(url, sign, "client1", "notice", "1").getResult());
		// The client id argument is sent as platformId.
		assertEquals("client1", received.get("/cfg/getMsgLinkUrl").get("platformId"));

		// An empty reply body cannot be parsed, and the client reports it as code 500.
		replies.put("/history/read", "");
		assertEquals("500", client.readMsg(url, sign, "1").getCode());
	}

	@Test
	public void textRequestBecomesResponseRecord() {
		TextMsgReqDomain req = new TextMsgReqDomain();
		req.setClientId("c");
		req.setContent("hi");
		req.setToUser("u");
		TextMsgRspDomain rsp = TextMsgRspDomain.req2Rsp(req);
		assertEquals("hi", rsp.getContent());
		assertEquals("u", rsp.getToUser());
		// With no message id set, the response holds an empty string, not null.
		assertEquals("", rsp.getMsgId());
		// Fourteen characters, the length of a yyyyMMddHHmmss stamp.
		assertEquals(14, rsp.getCreateTime().length());
	}
}
