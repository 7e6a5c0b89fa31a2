/*
 * Stand-in for the app's servers, which cannot be had: a small working replacement written for
 * this project from what the app sends and reads. It answers the app's form posts
 * (/userAction.do, /secretAction.do, ... dispatched on "method"), the upload servlets and the
 * media files, on loopback, keeping its data in memory (Store), seeded from seed.json.
 * Beside it runs the chat server stand-in (Xmpp). start() points the app at them through the
 * system properties brivevex.base_url, brivevex.image_base and brivevex.xmpp.host, .port and
 * .domain.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandIn {

	/** A request's form fields and session. */
	public static class Req {
		public final Map<String, String> p = new HashMap<>();
		public Store.User user;
		String session;
		byte[] body;

		public String p(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}
	}

	/** A refused request: its code and message. */
	public static class Refusal extends RuntimeException {
		final String code;

		public Refusal(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public interface Action {
		Object handle(Req r) throws Exception;
	}

	private static StandIn running;

	public final Store store = new Store();
	public final String base;
	public final String mediaBase;
	public final Xmpp xmpp;
	private final HttpServer http;
	private final Map<String, Action> actions = new HashMap<>();
	private final Map<String, Store.User> sessions = new HashMap<>();
	/* the methods asked for, in order */
	public final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
	/* the paths (or path/method) that answer 500, as a failing server does */
	public final java.util.Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** The one stand-in of this process, started on first use. */
	public static synchronized StandIn start() throws Exception {
		if (running == null) {
			running = new StandIn();
		}
		return running;
	}

	private StandIn() throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		mediaBase = base + "media/";
		System.setProperty("brivevex.base_url", base);
		System.setProperty("brivevex.image_base", mediaBase);
		store.load(mediaBase);
		xmpp = new Xmpp(store, "client.service.example");
		xmpp.reset(store.friends);
		System.setProperty("brivevex.xmpp.host", "127.0.0.1");
		System.setProperty("brivevex.xmpp.port", String.valueOf(xmpp.port));
		System.setProperty("brivevex.xmpp.domain", xmpp.domain);
		new UserActions(this);
		new SecretActions(this);
		new KbmsActions(this);
		new ProblemActions(this);
		new TestActions(this);
		new ConsultorActions(this);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Back to the seeded data, with no sessions. */
	public synchronized void reset() throws Exception {
		sessions.clear();
		calls.clear();
		down.clear();
		store.load(mediaBase);
		xmpp.reset(store.friends);
	}

	public void on(String action, String method, Action a) {
		actions.put(action + "/" + method, a);
	}

	/** A servlet that reads the raw body; its query fields are in the request. */
	public void onPath(String path, Action a) {
		actions.put(path, a);
	}

	/** Starts a session for the user; its cookie goes with the reply. */
	public void login(Req r, Store.User user) {
		r.session = UUID.randomUUID().toString();
		synchronized (this) {
			sessions.put(r.session, user);
		}
		r.user = user;
	}

	public synchronized void logout(Req r) {
		sessions.remove(r.session);
	}

	/** The user of the request's session, or the -9999 reply. */
	public static Store.User needLogin(Req r) {
		if (r.user == null)
			throw new Refusal("-9999", "");
		return r.user;
	}

	/** The access field must be MD5 of the device's key and the given fields. */
	public void checkAccess(Req r, String... fields) {
		String key = store.keys.get(r.p("mobileId"));
		StringBuilder text = new StringBuilder(key == null ? "" : key);
		for (String f : fields)
			text.append(r.p(f));
		if (key == null || !Store.md5(text.toString()).equalsIgnoreCase(r.p("access")))
			throw new Refusal("1", "访问验证失败");
	}

	/** Rows as the app's parsers read them: {"fields": names, "list": [row arrays]}. */
	public static JSONObject table(String[] fields, List<Object[]> rows) throws Exception {
		JSONArray list = new JSONArray();
		for (Object[] row : rows)
			list.put(new JSONArray(Arrays.asList(row)));
		return new JSONObject().put("fields", new JSONArray(Arrays.asList(fields))).put("list", list);
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", "0").put("data", data);
	}

	private void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.body = read(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/media/")) {
				byte[] file = store.files.get(path.substring("/media/".length()));
				send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			form(r, ex.getRequestURI().getRawQuery());
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";\\s*")) {
					if (c.startsWith("JSESSIONID=")) {
						r.session = c.substring("JSESSIONID=".length());
						synchronized (this) {
							r.user = sessions.get(r.session);
						}
					}
				}
			}
			String name = path.substring(1);
			Action a = actions.get(name);
			if (a == null) {
				form(r, new String(r.body, StandardCharsets.UTF_8));
				a = actions.get(name + "/" + r.p("method"));
			}
			if (a == null || down.contains(name) || down.contains(name + "/" + r.p("method"))) {
				send(ex, a == null ? 404 : 500, "text/plain", new byte[0]);
				return;
			}
			calls.add(r.p("method").isEmpty() ? name : r.p("method"));
			String before = r.session;
			Object reply;
			try {
				reply = a.handle(r);
				if (reply == null)
					reply = new JSONObject().put("code", "0");
			} catch (Refusal refusal) {
				reply = new JSONObject().put("code", refusal.code).put("msg", refusal.getMessage());
			}
			if (r.session != null && !r.session.equals(before))
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.session + "; Path=/");
			boolean json = reply instanceof JSONObject;
			send(ex, 200, json ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8",
					reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private static void form(Req r, String text) throws Exception {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				r.p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
