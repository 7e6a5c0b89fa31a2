/*
 * Holds the app's single XMPP connection and the friend lists shared as static state.
 * getConnection builds and connects a connection when none is live and reuses a live one;
 * helpConnection returns whatever is held without connecting; closeConnection disconnects and
 * clears it, so the next getConnection builds a fresh one. The roster helpers address entries as
 * account@SERVER_NAME and report failure as false.
 */
package com.brivevex.common;

import android.util.Log;

import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.entity.chat.GroupInfo;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * The one chat connection of the app. Host, port and domain of the chat server come from the
 * system properties brivevex.xmpp.host, brivevex.xmpp.port and brivevex.xmpp.domain.
 */
public class XmppConnection {

	private static final String tag = XmppConnection.class.getName();

	private static final String SERVER_HOST = System.getProperty(
			"brivevex.xmpp.host", "client.service.example");

	/**
	 * Parsed when the class loads, so a non-numeric property stops the class from initializing.
	 */
	private static final int SERVER_PORT = Integer.parseInt(System.getProperty(
			"brivevex.xmpp.port", "5222"));

	/**
	 * Defaults to the host when no domain is set.
	 */
	public static final String SERVER_NAME = System.getProperty(
			"brivevex.xmpp.domain", SERVER_HOST);

	/* 0: my friends, 1: waiting for confirmation */
	public static ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();

	public static ArrayList<FriendInfo> applyUsers = new ArrayList<FriendInfo>();

	/* the account of the chat on screen, or null */
	public static String currentChatUser = null;

	private static XMPPConnection connection = null;

	static {
		// incoming pings arrive as Ping packets
		ProviderManager.getInstance().addIQProvider(Ping.ELEMENT,
				Ping.NAMESPACE, Ping.class);
	}

	/**
	 * The connection, connected; a new one when there is none or it is down. Null when the server
	 * cannot be reached.
	 */
	public static synchronized XMPPConnection getConnection() {
		// Synchronized, so two threads cannot both build a connection at the same time.
		if (connection == null || !connection.isConnected()) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					SERVER_HOST, SERVER_PORT, SERVER_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// FriendService sends the available presence after the offline messages
			config.setSendPresence(false);
			// With automatic reconnection off, a dropped connection is replaced only by the next
			// getConnection call.
			config.setReconnectionAllowed(false);
			connection = new XMPPConnection(config);
			try {
				connection.connect();
			} catch (Exception e) {
				Log.e(tag, Log.getStackTraceString(e));
				// After a failed connect both this method and helpConnection return null.
				connection = null;
			}
		}
		return connection;
	}

	/** The current connection, or null. */
	public static XMPPConnection helpConnection() {
		return connection;
	}

	public static synchronized void closeConnection() {
		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(tag, Log.getStackTraceString(e));
		}
		connection = null;
	}

	/** "user@domain/resource" → "user"; "" for a bare domain. */
	public static String getJidToAccount(String jid) {
		// Lower-cased, so "Bob@host/res" gives "bob".
		return StringUtils.parseName(jid).toLowerCase();
	}

	public static boolean removeUser(Roster roster, String account) {
		try {
			RosterEntry entry = roster.getEntry(account + "@" + SERVER_NAME);
			// A missing entry still counts as a success.
			if (entry != null) {
				roster.removeEntry(entry);
			}
			return true;
		} catch (Exception e) {
			Log.e(tag, Log.getStackTraceString(e));
			return false;
		}
	}

	public static boolean addUsers(Roster roster, String account, String name,
			String groupName) {
		try {
			roster.createEntry(account + "@" + SERVER_NAME, name,
					new String[] { groupName });
			return true;
		} catch (Exception e) {
			Log.e(tag, Log.getStackTraceString(e));
			return false;
		}
	}
}
