// Stand-in for the shop backend and its analytics host: an in-memory HTTP server on 127.0.0.1
// serving every path the app requests. Used by the tests and the start command; it is no part of
// the app.
package com.quaravik.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {

	/** One handler per path; returns the payload for "data" or throws ApiError. */
	interface Handler {
		Object handle(Req r);
	}

	/** An application error: success 0 with code, message and optional data. */
	static class ApiError extends RuntimeException {
		final int code;
		final JsonElement data;

		ApiError(int code, String msg) {
			this(code, msg, null);
		}

		ApiError(int code, String msg, JsonElement data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	/** A handler result that replaces the whole body (analytics, the XS order/add envelope). */
	static class Body {
		final JsonObject json;

		Body(JsonObject json) {
			this.json = json;
		}
	}

	/** A parsed request: query or form fields plus multipart files. */
	static class Req {
		final String method;
		final Map<String, String> p = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();

		Req(String method) {
			this.method = method;
		}

		/** Missing, empty and "null" read alike as "". */
		String s(String k) {
			String v = p.get(k);
			if (v == null || "null".equals(v)) {
				return "";
			}
			return v.trim();
		}

		boolean has(String k) {
			return s(k).length() > 0;
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** First non-empty of several keys. */
		String any(String... keys) {
			for (String k : keys) {
				if (has(k)) {
					return s(k);
				}
			}
			return "";
		}

		/** The page of l asked for: page_size (10 by default) and the 0-based page number under key. */
		<T> List<T> page(List<T> l, String key) {
			return ShopServer.page(l, i(key, 0), i("page_size", 10));
		}

		/** Requests of the XS family carry user_id and no token field at all. */
		boolean xs() {
			return !p.containsKey("token");
		}
	}

	volatile Store store;
	/** The path whose next request fails, or null. */
	private volatile String failing;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		reset();
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
	}

	/** Back to the seed: every account, cart, order and token as the seed data file has them. */
	public synchronized void reset() {
		store = new Store(this);
		failing = null;
		UserApi.register(this);
		GoodsApi.register(this);
		OrderApi.register(this);
		XsApi.register(this);
	}

	void route(String path, Handler h) {
		routes.put(path, h);
	}

	// ------------------------------------------------------------------ public API

	public static ShopServer start(int port) {
		try {
			ShopServer s = new ShopServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException("stand-in server cannot listen on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** The SMS "gateway" log: the last code generated for this phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			return store.smsLog.get(phone);
		}
	}

	/** Status (app code 1..7) of an order by id or pre_order_id, -1 if unknown. */
	public int orderStatus(String orderId) {
		synchronized (store) {
			Store.Order o = store.findOrderAny(orderId);
			return o == null ? -1 : o.status;
		}
	}

	/** Whether an order (by id or pre_order_id) has been paid. */
	public boolean orderPaid(String orderId) {
		synchronized (store) {
			Store.Order o = store.findOrderAny(orderId);
			return o != null && o.paid;
		}
	}

	/** Ids of a user's orders (newest first), deleted ones included. */
	public List<String> orderIds(String phone) {
		synchronized (store) {
			List<String> ids = new ArrayList<String>();
			Store.User u = store.userByPhone(phone);
			if (u != null) {
				for (Store.Order o : store.ordersOf(u)) {
					ids.add(String.valueOf(o.id));
				}
			}
			return ids;
		}
	}

	/** The return tickets filed on an order (by id or pre_order_id), as JSON text; null if the order is unknown. */
	public String tickets(String orderId) {
		synchronized (store) {
			Store.Order o = store.findOrderAny(orderId);
			return o == null ? null : o.tickets.toString();
		}
	}

	/** The merchant ships an order (status 2 -> 3); nothing in the app does this. */
	public void shipOrder(String orderId) {
		synchronized (store) {
			Store.Order o = store.findOrderAny(orderId);
			if (o != null && o.status == 2) {
				o.status = 3;
				o.shippedAt = Store.now();
				o.receiveDeadline = o.shippedAt + 7 * 86400L;
				o.log("已发货");
			}
		}
	}

	/** Cart of the user a token belongs to: "type:id" -> number (selection not included). */
	public Map<String, Integer> cartOf(String token) {
		synchronized (store) {
			Map<String, Integer> m = new LinkedHashMap<String, Integer>();
			Store.User u = store.tokens.get(token);
			if (u != null) {
				for (Store.Line l : u.cart.values()) {
					m.put(l.key(), l.number);
				}
			}
			return m;
		}
	}

	/** Selected cart lines ("type:id") of the user a token belongs to. */
	public java.util.Set<String> cartSelection(String token) {
		synchronized (store) {
			java.util.Set<String> s = new java.util.LinkedHashSet<String>();
			Store.User u = store.tokens.get(token);
			if (u != null) {
				for (Store.Line l : u.cart.values()) {
					if (l.selected) {
						s.add(l.key());
					}
				}
			}
			return s;
		}
	}

	/** Pre-paid balance in cents ("balance"), or used amounts of "monthly", "credit", "quota". */
	public int balance(String phone, String kind) {
		synchronized (store) {
			Store.User u = store.userByPhone(phone);
			if (u == null) {
				return -1;
			}
			if ("monthly".equals(kind)) {
				return u.monthUsed;
			} else if ("credit".equals(kind)) {
				return u.creditUsed;
			} else if ("quota".equals(kind)) {
				return u.quotaUsed;
			}
			return u.balance;
		}
	}

	/** Stock of a SKU (item id), -1 if unknown. */
	public int stock(int itemId) {
		synchronized (store) {
			Store.Sku k = store.skus.get(itemId);
			return k == null ? -1 : k.stock;
		}
	}

	/** A user's account fields as the server holds them (JSON text of user/info for that user). */
	public String userInfo(String phone) {
		synchronized (store) {
			Store.User u = store.userByPhone(phone);
			return u == null ? null : UserApi.info(this, u).toString();
		}
	}

	/** The reviewer sets an account's check_status (check_pass, check_fail, check_black...); nothing in the app does this. */
	public void review(String phone, String checkStatus) {
		synchronized (store) {
			store.userByPhone(phone).checkStatus = checkStatus;
		}
	}

	/** Every session token of this account expires: requests with them get 1002. */
	public void expireTokens(String phone) {
		synchronized (store) {
			store.tokens.values().removeIf(u -> u.phone.equals(phone));
		}
	}

	/** The next request on this path (e.g. "helper/ad-goods") fails with HTTP 500, as a broken server or network would. */
	public void failNext(String path) {
		failing = path;
	}

	/** Adds a goods category that has no brands (and so no goods) yet. */
	public void addCategory(int id, String name) {
		synchronized (store) {
			Store.Category c = new Store.Category();
			c.id = id;
			c.name = name;
			store.categories.add(c);
		}
	}

	/** Publishes an app version: helper/version then offers versionCode latest, forced up to versionCode require. */
	public void publishVersion(int latest, int require) {
		synchronized (store) {
			store.version.addProperty("version_lastest", latest);
			store.version.addProperty("version_stable", latest);
			store.version.addProperty("version_require", require);
		}
	}

	/** The last analytics batch received on message/behavior (the "data" JSON array), or null. */
	public String lastAnalyticsBatch() {
		synchronized (store) {
			return store.lastAnalytics == null ? null : store.lastAnalytics.toString();
		}
	}

	/** Bytes of an uploaded image by the name put-img returned, or null. */
	public byte[] upload(String name) {
		synchronized (store) {
			return store.uploads.get(name);
		}
	}

	public static void main(String[] a) throws Exception {
		int port = a.length > 0 ? Integer.parseInt(a[0]) : 18080;
		ShopServer s = start(port);
		System.out.println("stand-in shop server listening on " + s.url());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ transport

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (path.startsWith("img/") || path.startsWith("upload/")) {
				serveImage(ex, path);
				return;
			}
			if (path.startsWith("app/") || path.startsWith("h5/")) {
				servePage(ex, path);
				return;
			}
			if (path.equals(failing)) {
				failing = null;
				send(ex, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req(ex.getRequestMethod());
			parseQuery(ex.getRequestURI().getRawQuery(), r.p);
			if ("POST".equalsIgnoreCase(r.method)) {
				byte[] body = readAll(ex.getRequestBody());
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
					parseMultipart(body, ct, r);
				} else {
					parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
				}
			}
			Handler h = routes.get(path);
			JsonObject out;
			int httpStatus = 200;
			if (h == null) {
				httpStatus = 404;
				out = envelope(0, "no such path: " + path, 404, JsonNull.INSTANCE);
			} else {
				try {
					Object res;
					synchronized (store) {
						res = h.handle(r);
					}
					if (res instanceof Body) {
						out = ((Body) res).json;
					} else {
						out = envelope(1, "", 0, Js.j(res));
					}
				} catch (ApiError e) {
					out = envelope(0, e.getMessage(), e.code, e.data == null ? JsonNull.INSTANCE : e.data);
				}
			}
			send(ex, httpStatus, "application/json; charset=utf-8", Js.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					Js.GSON.toJson(envelope(0, "server error: " + e, 500, JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static JsonObject envelope(int success, String error, int code, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("error", error);
		o.addProperty("code", code);
		o.add("data", data);
		return o;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		}
	}

	private void serveImage(HttpExchange ex, String path) throws IOException {
		byte[] bytes;
		synchronized (store) {
			bytes = path.startsWith("upload/") ? store.uploads.get(path.substring("upload/".length())) : png(path);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", bytes);
		}
	}

	/** The H5 pages (app/index.html, app/h5/*.html): a minimal page, enough for the WebView. */
	private void servePage(HttpExchange ex, String path) throws IOException {
		String title = path.contains("privacypolicy") ? "隐私政策"
				: path.contains("registerprotocol") ? "注册协议" : "示例商城";
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	/** Page number (0-based) of size entries of l; empty past the end. */
	static <T> List<T> page(List<T> l, int number, int size) {
		size = Math.max(1, size);
		int from = Math.max(0, number) * size;
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
	}

	static void parseQuery(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	private static void parseMultipart(byte[] body, String ct, Req r) {
		String boundary = null;
		for (String part : ct.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			if (name != null) {
				if (filename != null) {
					r.files.put(name, data);
					r.fileNames.put(name, filename);
				} else {
					r.p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		String needle = key + "=\"";
		int i = -1;
		while ((i = head.indexOf(needle, i + 1)) >= 0) {
			// skip "filename=" when looking for "name="
			if (i == 0 || !Character.isLetter(head.charAt(i - 1))) {
				int end = head.indexOf('"', i + needle.length());
				return end < 0 ? null : head.substring(i + needle.length(), end);
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ images

	/** A small solid-colour PNG (16x16), colour taken from the name. */
	static byte[] png(String name) {
		int h = name.hashCode();
		int rC = 80 + (h & 0x7f), gC = 80 + ((h >> 8) & 0x7f), bC = 80 + ((h >> 16) & 0x7f);
		int w = 16;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) {
			int row = y * (1 + w * 3);
			raw[row] = 0;
			for (int x = 0; x < w; x++) {
				raw[row + 1 + x * 3] = (byte) rC;
				raw[row + 2 + x * 3] = (byte) gC;
				raw[row + 3 + x * 3] = (byte) bC;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[4096];
		int n = d.deflate(buf);
		d.end();
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0};
		chunk(bo, "IHDR", ihdr);
		chunk(bo, "IDAT", idat);
		chunk(bo, "IEND", new byte[0]);
		return bo.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream bo, String type, byte[] data) {
		int len = data.length;
		bo.write(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len}, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		bo.write(t, 0, 4);
		bo.write(data, 0, len);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		bo.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c}, 0, 4);
	}
}
