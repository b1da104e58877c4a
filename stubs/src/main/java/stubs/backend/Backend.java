// Stand-in backend: starts the HTTP servers the apps call (ports 80, 9001, 8066; https on 443), the chat server (5222) and the SOCKS forwarder,
// and routes each request by path to its area.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import stubs.backend.Store.Account;
import stubs.backend.Store.Identity;

/**
 * Start with {@link #start()} (once per JVM; later calls do nothing) or run {@link #main}.
 * The JVM that runs the apps needs -Djdk.net.hosts.file=stubs/hosts; {@link #start()} also sets
 * socksProxyHost/socksProxyPort to the forwarder when they are not set.
 */
public final class Backend implements HttpHandler {
	/** Ports the apps' URLs name; the last is https (app 2's token renewal), with the key of the JVM's javax.net.ssl.keyStore. */
	public static final int[] PORTS = {80, 9001, 8066, 443};
	/** Port of the SOCKS forwarder that sends every connection to the same port on 127.0.0.1. */
	public static final int SOCKS_PORT = 1080;

	private static boolean started;
	private final Store st = Store.get();
	private final MobileApi mobile = new MobileApi(st);
	private final OaApi oa = new OaApi(st, mobile);
	private final MsgCenter msg = new MsgCenter(st);
	private final Orders orders = new Orders(st);

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("[stubs] serving on ports 80, 9001, 8066, https on 443, chat on " + Xmpp.PORT + "; SOCKS forwarder on " + SOCKS_PORT + "; Ctrl-C stops");
	}

	public static synchronized void start() throws IOException {
		// The property also guards against a second class loader of the same JVM (e.g. another test sandbox).
		if (started || System.getProperty("stubs.backend.started") != null) return;
		Backend b = new Backend();
		for (int port : PORTS) {
			HttpServer s = port != 443 ? HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50) : https(port);
			s.createContext("/", b);
			s.setExecutor(Executors.newCachedThreadPool(daemons()));
			s.start();
		}
		Socks.start(SOCKS_PORT);
		try {
			Xmpp.start();
		} catch (Exception e) {
			throw new IOException("chat server did not start", e);
		}
		if (System.getProperty("socksProxyHost") == null) {
			System.setProperty("socksProxyHost", "127.0.0.1");
			System.setProperty("socksProxyPort", String.valueOf(SOCKS_PORT));
		}
		started = true;
		System.setProperty("stubs.backend.started", "true");
	}

	private static HttpsServer https(int port) throws IOException {
		HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		try {
			s.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return s;
	}

	static java.util.concurrent.ThreadFactory daemons() {
		return new java.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubs-backend");
				t.setDaemon(true);
				return t;
			}
		};
	}

	public void handle(HttpExchange ex) throws IOException {
		Http.Reply reply;
		try {
			Http r = new Http(ex);
			synchronized (st) {
				reply = route(r);
			}
			if (reply == null) reply = new Http.Reply(404, "text/plain", ("no such path " + r.path).getBytes(Http.UTF8));
		} catch (Http.Fail f) {
			reply = new Http.Reply(f.status, "text/plain", String.valueOf(f.getMessage()).getBytes(Http.UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Http.Reply(500, "text/plain", String.valueOf(e).getBytes(Http.UTF8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		if (!head) out.write(reply.body);
		out.close();
	}

	private Http.Reply route(Http r) throws Exception {
		byte[] file = st.files.get(r.path);
		if (file != null) return Http.bytes(st.fileTypes.get(r.path), file);
		Http.Reply reply = mobile.handle(r);
		if (reply == null) reply = oa.handle(r);
		if (reply == null) reply = msg.handle(r);
		if (reply == null) reply = orders.handle(r);
		return reply;
	}

	// ---------------------------------------------------------------- shared helpers

	/** The account of the request's access_token (form field or query); HTTP 401 when it is missing or expired. */
	static Account account(Http r) {
		Account a = Store.get().tokenAccount(r.param("access_token"));
		if (a == null) throw new Http.Fail(401, "invalid_token");
		return a;
	}

	/** The identity the caller acts as: userid/userID/idenId when it is one of the account's, else the one selected with the token. */
	static Identity identity(Http r, Account a) {
		Store st = Store.get();
		for (String k : new String[] {"userid", "userID", "idenId"}) {
			String v = r.param(k);
			if (v != null && v.trim().matches("\\d+")) {
				Identity i = st.identity(Long.parseLong(v.trim()));
				if (i != null && i.account == a) return i;
				throw new Http.Fail(403, "identity " + v + " is not yours");
			}
		}
		long[] t = st.tokens.get(r.param("access_token"));
		Identity i = st.identity(t[2]);
		if (i == null || i.account != a) i = a.identities.get(0);
		return i;
	}

	/** Binds the identity to the request's token (selectIdentity). */
	static void select(Http r, Identity i) {
		Store.get().tokens.get(r.param("access_token"))[2] = i.id;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Map<String, Object> m, String key) {
		return (Map<String, Object>) m.get(key);
	}
}
