package com.brivevex;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;
import standin.StandIn;
import standin.Store;

/** The other side of a chat: a plain XMPP client (Smack), as another user's phone would run it. */
class Peer {

	final XMPPConnection connection;
	final String domain;
	/**
	 * Written by the packet listener and read by the polling lambdas; copy-on-write lists let
	 * those reads iterate while packets keep arriving.
	 */
	final List<Message> messages = new CopyOnWriteArrayList<>();
	final List<Presence> presences = new CopyOnWriteArrayList<>();

	Peer(StandIn server, String account, String password) throws Exception {
		domain = server.xmpp.domain;
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.xmpp.port, domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		connection.connect();
		// The listener is registered before login, so packets sent right after signing in are not
		// missed. Its filter admits only messages and presences, which is why anything that is not
		// a Message can be cast to Presence.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet p) {
				if (p instanceof Message)
					messages.add((Message) p);
				else
					presences.add((Presence) p);
			}
		}, new org.jivesoftware.smack.filter.OrFilter(new PacketTypeFilter(Message.class), new PacketTypeFilter(Presence.class)));
		// The password goes through Store.md5 before login, so callers pass the plain password.
		connection.login(account, Store.md5(password));
	}

	String jid(String account) {
		return account + "@" + domain;
	}

	void say(String account, String body) {
		Message m = new Message(jid(account), Message.Type.chat);
		m.setBody(body);
		connection.sendPacket(m);
	}

	/** The last message body received, once one with this text has come. */
	boolean received(String body) throws Exception {
		// True as soon as any collected message has exactly this body, false if none arrives
		// within WAIT.
		return Host.waitFor(() -> messages.stream().anyMatch(m -> body.equals(m.getBody())), AppTest.WAIT);
	}

	boolean presence(Presence.Type type, String from) throws Exception {
		// Matching on the account followed by @ ignores the resource part, and lily does not match
		// a sender lilyx@domain.
		return Host.waitFor(() -> presences.stream().anyMatch(p -> p.getType() == type && p.getFrom().startsWith(from + "@")),
				AppTest.WAIT);
	}

	void close() {
		connection.disconnect();
	}
}
