/*
 * Stand-in for the app's chat server: a small XMPP server written for this project from what
 * the app's client (Smack 3.2.1) sends, on loopback, plain TCP. It keeps the accounts of the
 * HTTP stand-in's Store (account and the MD5 password hash), SASL PLAIN, resource binding and
 * sessions, rosters with subscription states, presence, message routing with offline storage
 * and flexible offline retrieval (XEP-0013), and pings (XEP-0199) every minute.
 */
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Xmpp {

	/** An element of the stream: name, attributes, children and text. */
	static class El {
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<>();
		final List<El> kids = new ArrayList<>();
		final StringBuilder text = new StringBuilder();

		El(String name) {
			this.name = name;
		}

		String attr(String n) {
			String v = attrs.get(n);
			return v == null ? "" : v;
		}

		El kid(String n) {
			for (El k : kids)
				if (k.name.equals(n))
					return k;
			return null;
		}

		String xml() {
			StringBuilder out = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> a : attrs.entrySet())
				out.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append('\'');
			if (kids.isEmpty() && text.length() == 0)
				return out.append("/>").toString();
			out.append('>').append(esc(text.toString()));
			for (El k : kids)
				out.append(k.xml());
			return out.append("</").append(name).append('>').toString();
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}

	/** A contact in a roster: its name, groups and subscription both ways, and a request sent. */
	static class Item {
		String name = "";
		List<String> groups = new ArrayList<>();
		boolean to, from, ask;

		String subscription() {
			return to && from ? "both" : to ? "to" : from ? "from" : "none";
		}
	}

	/** One client connection. */
	class Session implements Runnable {
		final Socket socket;
		final OutputStream out;
		String account, resource;
		boolean available;
		int streamDepth;

		Session(Socket socket) throws Exception {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		String jid() {
			return account + "@" + domain + "/" + resource;
		}

		synchronized void send(String xml) {
			try {
				out.write(xml.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}

		@Override
		public void run() {
			try {
				read(socket.getInputStream(), this);
			} catch (Exception ignored) {
			} finally {
				ended(this);
			}
		}
	}

	public final String domain;
	public final int port;
	private final Store store;
	private final ServerSocket server;
	private final List<Session> sessions = new ArrayList<>();
	/* roster of each account: contact's bare jid → item */
	private final Map<String, Map<String, Item>> rosters = new HashMap<>();
	/* subscription requests not yet delivered: target → requesters */
	private final Map<String, List<String>> pending = new HashMap<>();
	/* messages kept for accounts with no available session */
	private final Map<String, List<El>> offline = new HashMap<>();
	private int ids;

	Xmpp(Store store, String domain) throws Exception {
		this.store = store;
		this.domain = domain;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		port = server.getLocalPort();
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Session s = new Session(server.accept());
					synchronized (this) {
						sessions.add(s);
					}
					new Thread(s, "xmpp-session").start();
				} catch (Exception e) {
					return;
				}
			}
		}, "xmpp-accept");
		accept.setDaemon(true);
		accept.start();
		ScheduledExecutorService pings = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "xmpp-ping");
			t.setDaemon(true);
			return t;
		});
		pings.scheduleAtFixedRate(this::pingAll, 1, 1, TimeUnit.MINUTES);
	}

	/** Back to no sessions, rosters from the seed, nothing kept. */
	synchronized void reset(List<String[]> friends) {
		for (Session s : new ArrayList<>(sessions))
			s.close();
		sessions.clear();
		rosters.clear();
		pending.clear();
		offline.clear();
		for (String[] pair : friends) {
			Item a = item(pair[0], pair[1]), b = item(pair[1], pair[0]);
			a.to = a.from = b.to = b.from = true;
		}
	}

	/** Pings each bound session (urn:xmpp:ping). */
	public synchronized void pingAll() {
		for (Session s : sessions)
			if (s.resource != null)
				s.send("<iq type='get' id='ping" + (++ids) + "' from='" + domain + "' to='" + esc(s.jid())
						+ "'><ping xmlns='urn:xmpp:ping'/></iq>");
	}

	/** A notice from the server's "system" account to the account. */
	public void notice(String account, String text) {
		El m = new El("message");
		m.attrs.put("from", "system@" + domain);
		m.attrs.put("to", account + "@" + domain);
		m.attrs.put("type", "chat");
		El body = new El("body");
		body.text.append(text);
		m.kids.add(body);
		route(account, m);
	}

	/** The roster item of the contact in the account's roster, made if missing. */
	private Item item(String account, String contact) {
		return rosters.computeIfAbsent(account, k -> new LinkedHashMap<>()).computeIfAbsent(bare(contact), k -> new Item());
	}

	public synchronized String subscription(String account, String contact) {
		Map<String, Item> roster = rosters.get(account);
		Item i = roster == null ? null : roster.get(bare(contact));
		return i == null ? null : i.subscription();
	}

	private String bare(String account) {
		return account.contains("@") ? account : account + "@" + domain;
	}

	private static String node(String jid) {
		int at = jid.indexOf('@');
		return at < 0 ? "" : jid.substring(0, at).toLowerCase();
	}

	// ---- reading the stream

	/** Reads elements off the stream and hands each stanza on. */
	private void read(InputStream in, Session s) throws Exception {
		List<El> open = new ArrayList<>();
		StringBuilder buf = new StringBuilder();
		java.io.Reader r = new java.io.InputStreamReader(in, StandardCharsets.UTF_8);
		int c;
		while ((c = r.read()) != -1) {
			if (c != '<') {
				buf.append((char) c);
				continue;
			}
			if (!open.isEmpty() && buf.length() > 0)
				open.get(open.size() - 1).text.append(unesc(buf.toString()));
			buf.setLength(0);
			StringBuilder tag = new StringBuilder();
			char quote = 0;
			while ((c = r.read()) != -1 && (quote != 0 || c != '>')) {
				if (quote == 0 && (c == '\'' || c == '"'))
					quote = (char) c;
				else if (c == quote)
					quote = 0;
				tag.append((char) c);
			}
			if (c == -1)
				return;
			String t = tag.toString();
			if (t.startsWith("?") || t.startsWith("!"))
				continue;
			if (t.startsWith("/")) {
				El done = open.remove(open.size() - 1);
				if (done.name.equals("stream:stream")) {
					s.close();
					return;
				}
				if (open.size() == s.streamDepth)
					stanza(s, done);
				else
					open.get(open.size() - 1).kids.add(done);
				continue;
			}
			boolean empty = t.endsWith("/");
			El e = parseTag(empty ? t.substring(0, t.length() - 1) : t);
			if (e.name.equals("stream:stream")) {
				open.add(e);
				s.streamDepth = open.size();
				streamOpened(s);
			} else if (empty) {
				if (open.size() == s.streamDepth)
					stanza(s, e);
				else
					open.get(open.size() - 1).kids.add(e);
			} else {
				open.add(e);
			}
		}
	}

	private static El parseTag(String t) {
		t = t.trim();
		int sp = 0;
		while (sp < t.length() && !Character.isWhitespace(t.charAt(sp)))
			sp++;
		El e = new El(t.substring(0, sp));
		String rest = t.substring(sp);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")")
				.matcher(rest);
		while (m.find())
			e.attrs.put(m.group(1), unesc(m.group(2) != null ? m.group(2) : m.group(3)));
		return e;
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"").replace("&amp;", "&");
	}

	// ---- the protocol

	private void streamOpened(Session s) {
		s.send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				+ " id='" + (++ids) + "' from='" + domain + "' version='1.0'><stream:features>"
				+ (s.account == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
						: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
				+ "</stream:features>");
	}

	private void stanza(Session s, El e) {
		if (e.name.equals("auth")) {
			auth(s, e);
		} else if (s.resource == null && !(e.name.equals("iq") && e.kid("bind") != null)) {
			// nothing else before binding
			if (e.name.equals("iq"))
				s.send(error(e, "not-authorized"));
		} else if (e.name.equals("iq")) {
			iq(s, e);
		} else if (e.name.equals("presence")) {
			presence(s, e);
		} else if (e.name.equals("message")) {
			// The message is routed by the local part of its to address alone, so its domain and
			// resource are ignored and it goes to every available session of that account. An XMPP
			// server as RFC 6121 describes it would send a message addressed to a full JID to that
			// resource, and would not deliver mail for another domain to a local account.
			e.attrs.put("from", s.jid());
			route(node(e.attr("to")), e);
		}
	}

	private void auth(Session s, El e) {
		String[] parts = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8).split("\0");
		String account = parts.length == 3 ? parts[1].toLowerCase() : "";
		Store.User u;
		synchronized (store) {
			u = store.user(account);
		}
		if (u != null && u.account.equals(account) && u.pwdHash.equalsIgnoreCase(parts[2])) {
			s.account = account;
			s.send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		} else {
			s.send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
		}
	}

	private void iq(Session s, El e) {
		String id = esc(e.attr("id"));
		El bind = e.kid("bind"), query = e.kid("query"), offlineReq = e.kid("offline");
		if (bind != null && s.account != null) {
			El res = bind.kid("resource");
			s.resource = res == null ? "res" + (++ids) : res.text.toString();
			synchronized (this) {
				for (Session other : new ArrayList<>(sessions)) {
					if (other != s && s.account.equals(other.account) && s.resource.equals(other.resource)) {
						other.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
						other.close();
					}
				}
			}
			s.send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(s.jid())
					+ "</jid></bind></iq>");
		} else if (e.kid("session") != null) {
			s.send("<iq type='result' id='" + id + "'/>");
		} else if (query != null && "jabber:iq:roster".equals(query.attr("xmlns"))) {
			if (e.attr("type").equals("get")) {
				synchronized (this) {
					StringBuilder items = new StringBuilder();
					Map<String, Item> roster = rosters.get(s.account);
					if (roster != null)
						for (String contact : roster.keySet())
							items.append(itemXml(contact, roster.get(contact), false));
					s.send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'>" + items + "</query></iq>");
				}
			} else {
				rosterSet(s, query.kid("item"));
				s.send("<iq type='result' id='" + id + "'/>");
			}
		} else if (offlineReq != null) {
			synchronized (this) {
				List<El> kept = offline.computeIfAbsent(s.account, k -> new ArrayList<>());
				if (offlineReq.kid("fetch") != null) {
					for (El m : kept)
						s.send(m.xml());
				}
				if (offlineReq.kid("purge") != null)
					kept.clear();
			}
			s.send("<iq type='result' id='" + id + "'/>");
		} else if (e.attr("type").equals("get") || e.attr("type").equals("set")) {
			s.send(error(e, "feature-not-implemented"));
		}
	}

	private static String error(El e, String condition) {
		return "<iq type='error' id='" + esc(e.attr("id")) + "'><error type='cancel'><" + condition
				+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>";
	}

	private String itemXml(String contact, Item i, boolean removed) {
		StringBuilder x = new StringBuilder("<item jid='").append(esc(contact)).append('\'');
		if (!i.name.isEmpty())
			x.append(" name='").append(esc(i.name)).append('\'');
		x.append(" subscription='").append(removed ? "remove" : i.subscription()).append('\'');
		if (i.ask && !removed)
			x.append(" ask='subscribe'");
		x.append('>');
		for (String g : i.groups)
			x.append("<group>").append(esc(g)).append("</group>");
		return x.append("</item>").toString();
	}

	/** Tells the account's sessions of a changed (or removed) roster item. */
	private synchronized void push(String account, String contact, Item i, boolean removed) {
		for (Session s : sessions)
			if (account.equals(s.account) && s.resource != null)
				s.send("<iq type='set' id='push" + (++ids) + "' to='" + esc(s.jid()) + "'><query xmlns='jabber:iq:roster'>"
						+ itemXml(contact, i, removed) + "</query></iq>");
	}

	private void rosterSet(Session s, El item) {
		if (item == null)
			return;
		String contact = bare(item.attr("jid"));
		if (item.attr("subscription").equals("remove")) {
			Item i;
			Item theirs;
			synchronized (this) {
				Map<String, Item> roster = rosters.get(s.account);
				i = roster == null ? null : roster.remove(contact);
				Map<String, Item> their = rosters.get(node(contact));
				theirs = their == null ? null : their.get(bare(s.account));
			}
			if (i == null)
				return;
			push(s.account, contact, i, true);
			// removing a contact ends the subscriptions both ways, and tells the contact
			if ((i.to || i.ask) && theirs != null) {
				theirs.from = false;
				push(node(contact), bare(s.account), theirs, false);
				deliverTo(node(contact), "<presence type='unsubscribe' from='" + esc(bare(s.account)) + "'/>");
			}
			if (i.from && theirs != null) {
				theirs.to = theirs.ask = false;
				push(node(contact), bare(s.account), theirs, false);
				deliverTo(node(contact), "<presence type='unsubscribed' from='" + esc(bare(s.account)) + "'/>");
			}
			return;
		}
		Item i;
		synchronized (this) {
			i = item(s.account, contact);
			i.name = item.attr("name");
			i.groups.clear();
			for (El g : item.kids)
				if (g.name.equals("group"))
					i.groups.add(g.text.toString());
		}
		push(s.account, contact, i, false);
	}

	private void presence(Session s, El e) {
		String type = e.attr("type");
		if (!e.attr("to").isEmpty()) {
			// Any presence with a to address is treated as a subscription request, so directed
			// presence with no type reaches the default case in subscription and is dropped. Under
			// RFC 6121 a server delivers directed presence to the addressee.
			subscription(s.account, node(e.attr("to")), type);
			return;
		}
		boolean before = s.available;
		s.available = !type.equals("unavailable");
		broadcast(s.account, s.available ? null : "unavailable");
		if (s.available && !before) {
			List<String> requests;
			synchronized (this) {
				// the contacts' presence, and the requests that waited
				Map<String, Item> roster = rosters.get(s.account);
				if (roster != null)
					for (String contact : roster.keySet())
						if (roster.get(contact).to && available(node(contact)))
							s.send("<presence from='" + esc(contact) + "/res' to='" + esc(s.jid()) + "'/>");
				requests = pending.remove(s.account);
			}
			if (requests != null)
				for (String from : requests)
					s.send("<presence type='subscribe' from='" + esc(bare(from)) + "' to='" + esc(s.jid()) + "'/>");
		}
	}

	/**
	 * A subscription stanza from one account to another, kept as RFC 6121 does: subscribe asks
	 * to see the other's presence, subscribed allows it, unsubscribe and unsubscribed end it. A
	 * stanza that changes nothing is dropped.
	 */
	private void subscription(String from, String to, String type) {
		Item mine, theirs;
		String deliver = "<presence type='" + type + "' from='" + esc(bare(from)) + "'/>";
		synchronized (this) {
			Store.User target;
			synchronized (store) {
				target = store.user(to);
			}
			if (target == null || !target.account.equals(to))
				return;
			Map<String, Item> their = rosters.get(to);
			theirs = their == null ? null : their.get(bare(from));
			Map<String, Item> my = rosters.get(from);
			mine = my == null ? null : my.get(bare(to));
			switch (type) {
			case "subscribe":
				mine = item(from, to);
				if (theirs != null && theirs.from) {
					// already allowed: the answer comes at once
					mine.to = true;
					mine.ask = false;
					deliver = null;
					deliverTo(from, "<presence type='subscribed' from='" + esc(bare(to)) + "'/>");
				} else {
					mine.ask = true;
					if (!available(to)) {
						pending.computeIfAbsent(to, k -> new ArrayList<>()).add(from);
						deliver = null;
					}
				}
				push(from, bare(to), mine, false);
				break;
			case "subscribed":
				if (theirs == null || !theirs.ask)
					return;
				theirs.to = true;
				theirs.ask = false;
				mine = item(from, to);
				mine.from = true;
				removePending(from, to);
				push(from, bare(to), mine, false);
				push(to, bare(from), theirs, false);
				break;
			case "unsubscribe":
				if (mine == null || !(mine.to || mine.ask))
					return;
				mine.to = mine.ask = false;
				push(from, bare(to), mine, false);
				if (theirs != null) {
					theirs.from = false;
					push(to, bare(from), theirs, false);
				}
				break;
			case "unsubscribed":
				if (theirs == null || !(theirs.to || theirs.ask))
					return;
				theirs.to = theirs.ask = false;
				push(to, bare(from), theirs, false);
				removePending(from, to);
				if (mine != null) {
					mine.from = false;
					push(from, bare(to), mine, false);
				}
				break;
			default:
				return;
			}
		}
		if (deliver != null)
			deliverTo(to, deliver);
		if (type.equals("subscribed") && available(from))
			deliverTo(to, "<presence from='" + esc(bare(from)) + "/res'/>");
	}

	private void removePending(String target, String from) {
		List<String> p = pending.get(target);
		if (p != null)
			p.remove(from);
	}

	/** Whether one of the account's sessions has sent its available presence. */
	public synchronized boolean available(String account) {
		for (Session s : sessions)
			if (account.equals(s.account) && s.available)
				return true;
		return false;
	}

	private synchronized void deliverTo(String account, String stanza) {
		for (Session s : sessions)
			if (account.equals(s.account) && s.available)
				s.send(stanza);
	}

	/** The account's presence to the contacts allowed to see it. */
	private void broadcast(String account, String type) {
		List<String> to = new ArrayList<>();
		synchronized (this) {
			Map<String, Item> roster = rosters.get(account);
			if (roster != null)
				for (String contact : roster.keySet())
					if (roster.get(contact).from)
						to.add(node(contact));
		}
		for (String contact : to)
			deliverTo(contact, "<presence from='" + esc(bare(account)) + "/res'" + (type == null ? "" : " type='" + type + "'")
					+ "/>");
	}

	/** A message to the account's available sessions, or kept until it fetches them. */
	private void route(String account, El m) {
		synchronized (store) {
			if (store.user(account) == null)
				return;
		}
		if (available(account)) {
			deliverTo(account, m.xml());
			return;
		}
		El kept = new El("message");
		kept.attrs.putAll(m.attrs);
		kept.kids.addAll(m.kids);
		El off = new El("offline");
		off.attrs.put("xmlns", "http://jabber.org/protocol/offline");
		El item = new El("item");
		item.attrs.put("node", String.valueOf(System.nanoTime()));
		off.kids.add(item);
		kept.kids.add(off);
		synchronized (this) {
			offline.computeIfAbsent(account, k -> new ArrayList<>()).add(kept);
		}
	}

	private void ended(Session s) {
		synchronized (this) {
			sessions.remove(s);
		}
		if (s.available && !available(s.account))
			broadcast(s.account, "unavailable");
	}
}
