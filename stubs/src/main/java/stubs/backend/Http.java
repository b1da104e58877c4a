// Stand-in backend: one HTTP request (query, form and multipart fields, uploaded files) and its reply.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Http {
	static final Charset UTF8 = Charset.forName("UTF-8");

	/** One uploaded file (a multipart part with a file name). */
	public static final class Part {
		public final String name, filename, contentType;
		public final byte[] data;

		Part(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	/** A reply: status, content type and body. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Thrown by handlers to answer with an HTTP error. */
	public static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	public final String method;
	/** The path with repeated slashes collapsed. */
	public final String path;
	public final String host;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final List<Part> files = new ArrayList<Part>();

	Http(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
		String h = ex.getRequestHeaders().getFirst("Host");
		host = h == null ? "localhost" : h;
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, ct);
		} else if (body.length > 0) {
			parseForm(new String(body, UTF8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private void parseForm(String raw) throws UnsupportedEncodingException {
		if (raw == null || raw.length() == 0) return;
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!params.containsKey(k) || params.get(k).length() == 0) params.put(k, v);
		}
	}

	private void parseMultipart(byte[] body, String ct) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) throw new Fail(400, "no boundary");
		String b = ct.substring(bi + 9).trim();
		if (b.indexOf(';') >= 0) b = b.substring(0, b.indexOf(';'));
		if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
		byte[] delim = ("--" + b).getBytes(UTF8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, UTF8);
			int dataEnd = next - 2; // CRLF before the next boundary
			byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = headerAttr(head, "name"), filename = headerAttr(head, "filename"), type = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
			}
			if (filename != null) {
				if (data.length > 0 || filename.length() > 0) files.add(new Part(name, filename, type, data));
			} else if (name != null) {
				params.put(name, new String(data, UTF8));
			}
			pos = next;
		}
	}

	private static String headerAttr(String head, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.length() == 0 ? def : v;
	}

	/** A required field; missing gives HTTP 400. */
	public String need(String name) {
		String v = params.get(name);
		if (v == null || v.length() == 0) throw new Fail(400, "missing " + name);
		return v;
	}

	public long needLong(String name) {
		try {
			return Long.parseLong(need(name).trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, "bad " + name);
		}
	}

	/** Base URL of this server as the client addressed it, e.g. http://www.edu.example */
	public String base() {
		return "http://" + host;
	}

	static Reply json(Object o) {
		return new Reply(200, "application/json;charset=UTF-8", Json.write(o).getBytes(UTF8));
	}

	static Reply text(String s) {
		return new Reply(200, "text/plain;charset=UTF-8", s.getBytes(UTF8));
	}

	static Reply html(String s) {
		return new Reply(200, "text/html;charset=UTF-8", s.getBytes(UTF8));
	}

	static Reply bytes(String type, byte[] b) {
		return new Reply(200, type, b);
	}

	/** The usual status object {resultCode, msg}. */
	static Reply result(String code, Object msg) {
		return json(Json.map("resultCode", code, "msg", msg));
	}

	static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
