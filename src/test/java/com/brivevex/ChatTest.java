/*
 * Runs the app as the "tom" account with its chat service connected to the server's XMPP side,
 * while Peer clients log in as other accounts to send messages, presence and roster changes.
 * chatting starts the service and waits until the connection is authenticated, both friend groups
 * are loaded and the server sees the user online. Tests then read XmppConnection's static
 * groupList and applyUsers, which the service shares with the screens; group 0 holds friends and
 * group 1 pending requests. Every Peer made through peer is closed after the test, and then the
 * service is stopped, so no connection carries into the next test.
 */
package com.brivevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.activity.AddImageActivity;
import com.brivevex.activity.ViewImageActivity;
import com.brivevex.activity.chat.FriendChatActivity;
import com.brivevex.activity.chat.FriendListActivity;
import com.brivevex.activity.secret.SecretListActivity;
import com.brivevex.adapter.chat.FriendListAdapter;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.service.FriendService;

import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

/** Friend chat between the app (tom) and other users' clients, through the chat server stand-in. */
public class ChatTest extends AppTest {

	/**
	 * Peers made through peer, kept so that closePeers can close each one after the test.
	 */
	private final List<Peer> peers = new ArrayList<>();

	@After
	public void closePeers() throws Exception {
		// Peers are closed first, and then Host.stopService ends the app's FriendService.
		for (Peer p : peers)
			p.close();
		Host.stopService();
	}

	Peer peer(String account, String password) throws Exception {
		// Each peer logs in to the server under its own account. Registering it here makes sure it
		// is closed even when the test fails.
		Peer p = new Peer(server, account, password);
		peers.add(p);
		return p;
	}

	@Test
	public void theChatServiceLogsInLoadsFriendsAndFetchesWhatCameWhileOffline() throws Exception {
		// The peer sends before the app has logged in, so the server holds the message until the
		// service fetches it.
		Peer mei = peer("mei", "mei123");
		mei.say("tom", "在吗？");
		SecretListActivity list = chatting("13800000002", "tom123");
		FriendInfo friend = friends(0).get(0);
		assertEquals("mei", friend.getAccount());
		// Nickname and status fill in after the roster loads, so both are waited for. Status 1
		// pairs with the online icon in the friend list test.
		assertTrue(Host.waitFor(() -> "小美".equals(friend.getNickname()) && friend.getStatus() == 1, WAIT));
		assertEquals(0, friends(1).size());
		// The peer also receives the app's available presence, which proves the app went online
		// after fetching.
		assertTrue(mei.presence(Presence.Type.available, "tom"));

		// what came while offline is kept, and the server no longer holds it
		assertEquals("在吗？", DBHelper.getInstance(list).getChatMsgByUserAccount("mei").get(0).getMessageBody());
		// One unread notice counts the offline message, and the notification ticker reads the
		// account, a colon and the body.
		assertEquals(1, friend.getNotice());
		NotificationManager notices = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("mei:在吗？", shadowOf(notices).getAllNotifications().get(0).tickerText.toString());

		// a dead session is started again
		XmppConnection.closeConnection();
		// Closing the connection and sending the conn_unusual broadcast makes the service log in
		// again. The wait passes only once a new authenticated connection exists.
		list.sendBroadcast(new Intent("cn.xrong.secret.friend.service.conn_unusual"));
		assertTrue(Host.waitFor(() -> XmppConnection.helpConnection() != null && XmppConnection.helpConnection().isAuthenticated(), WAIT));

		// the same account logged in elsewhere ends this session and its saved password
		peer("tom", "tom123");
		assertTrue(Host.waitFor(() -> text(R.string.toast_chat_conflict).equals(toast()), WAIT));
		// The default "x" makes a missing key fail, so only an explicitly blanked password passes.
		assertEquals("", prefs().getString("password", "x"));
	}

	@Test
	public void aFriendRequestGoesFromASecretRow() throws Exception {
		Peer lily = peer("lily", "lily123");
		SecretListActivity list = chatting("13800000002", "tom123");
		// fifty friends and requests at most
		for (int i = 0; i < 49; i++) {
			FriendInfo other = new FriendInfo();
			other.setAccount("someone" + i);
			friends(1).add(other);
		}
		// Row 1 of the secret list belongs to the peer's account. getView without a recycled view
		// builds the row fresh, so it is fetched again after the change to see the new icon.
		View row = SecretListTest.rows(list).getView(1, null, SecretListTest.listView(list));
		assertEquals("lily", SecretListTest.text(row, R.id.tv_secret_item_user_account));
		row.findViewById(R.id.iv_secret_item_add_friend).performClick();
		dialog().findViewById(R.id.bt_dialog_common_confirm).performClick();
		assertEquals(text(R.string.toast_friend_limit), toast());
		// Clearing the fake requests brings the count back under 50, so the second try goes
		// through.
		friends(1).clear();

		row.findViewById(R.id.iv_secret_item_add_friend).performClick();
		assertEquals(text(R.string.tip_add_this_friend), ((TextView) dialog().findViewById(R.id.tv_dialog_common_title)).getText().toString());
		dialog().findViewById(R.id.bt_dialog_common_confirm).performClick();
		// The peer receives the subscribe request, the app lists it in group 1, and the server
		// records tom's subscription to the peer as "to".
		assertTrue(lily.presence(Presence.Type.subscribe, "tom"));
		assertTrue(Host.waitFor(() -> friends(1).size() == 1 && "lily".equals(friends(1).get(0).getAccount()), WAIT));
		assertTrue(Host.waitFor(() -> "to".equals(server.xmpp.subscription("tom", "lily")), WAIT));
		row = SecretListTest.rows(list).getView(1, null, SecretListTest.listView(list));
		// After the request, the add button shows the friend_added drawable.
		assertEquals(R.drawable.friend_added, resOf(row, R.id.iv_secret_item_add_friend));
	}

	@Test
	public void anAcceptedRequestMakesBothFriends() throws Exception {
		Peer lily = peer("lily", "lily123");
		SecretListActivity list = chatting("13800000002", "tom123");
		// The peer adds the app's account to its roster in a group, which sends the app a request
		// that lands in applyUsers.
		lily.connection.getRoster().createEntry(lily.jid("tom"), null, new String[] { "我的好友" });
		assertTrue(Host.waitFor(() -> XmppConnection.applyUsers.size() == 1, WAIT));
		// Opening the friend list shows the waiting request as a dialog whose text names the
		// asker.
		FriendListActivity friends = openFriends(list);
		assertEquals("收到 lily" + text(R.string.tip_apply_add_friend_end),
				((TextView) dialog().findViewById(R.id.tv_dialog_common_desc)).getText().toString());
		dialog().findViewById(R.id.bt_dialog_common_confirm).performClick();
		// Confirming subscribes both ways, so the server reports "both" for each side.
		assertTrue(Host.waitFor(() -> "both".equals(server.xmpp.subscription("tom", "lily"))
				&& "both".equals(server.xmpp.subscription("lily", "tom")), WAIT));
		assertTrue(Host.waitFor(() -> friends(0).stream().anyMatch(f -> "莉莉".equals(f.getNickname())), WAIT));
		// The group title counts friends out of 50: the existing friend and the new one make 2/50.
		Host.idle();
		assertEquals(text(R.string.tip_my_friends) + "(2/50)", XmppConnection.groupList.get(0).getGroupName());
	}

	@Test
	public void aRefusedRequestIsRemovedAndTheAskerTold() throws Exception {
		Peer lily = peer("lily", "lily123");
		SecretListActivity list = chatting("13800000002", "tom123");
		lily.connection.getRoster().createEntry(lily.jid("tom"), null, new String[] { "我的好友" });
		assertTrue(Host.waitFor(() -> XmppConnection.applyUsers.size() == 1, WAIT));
		openFriends(list);
		// Cancelling refuses the request: the peer gets unsubscribed, the app's roster entry is
		// gone, and the peer's side is left at "none".
		dialog().findViewById(R.id.bt_dialog_common_cancel).performClick();
		assertTrue(lily.presence(Presence.Type.unsubscribed, "tom"));
		assertNull(server.xmpp.subscription("tom", "lily"));
		assertEquals("none", server.xmpp.subscription("lily", "tom"));
	}

	@Test
	public void theFriendListShowsGroupsPresenceAndUnread() throws Exception {
		Peer mei = peer("mei", "mei123");
		SecretListActivity list = chatting("13800000002", "tom123");
		// tom asks lily, who is offline: a waiting entry
		View lilyRow = SecretListTest.rows(list).getView(1, null, SecretListTest.listView(list));
		// The request goes out while that account has no client logged in, so it waits in group 1
		// on the app's side.
		lilyRow.findViewById(R.id.iv_secret_item_add_friend).performClick();
		dialog().findViewById(R.id.bt_dialog_common_confirm).performClick();
		assertTrue(Host.waitFor(() -> friends(1).size() == 1, WAIT));
		FriendListActivity screen = openFriends(list);
		// The header shows the app user's own account and nickname.
		assertEquals("tom", ((TextView) screen.findViewById(R.id.tv_activity_friend_list_my_account)).getText().toString());
		assertEquals("汤姆", ((TextView) screen.findViewById(R.id.tv_activity_friend_list_my_nickname)).getText().toString());
		mei.say("tom", "晚上好");
		// The unread count rises on the incoming message, and Host.idle then lets the list refresh
		// before the row is built.
		assertTrue(Host.waitFor(() -> friends(0).get(0).getNotice() == 1, WAIT));
		Host.idle();
		// child builds a fresh row from the adapter, so its icons reflect the friend's current
		// state.
		View meiRow = child(screen, 0, 0);
		assertEquals(R.drawable.friend_online, resOf(meiRow, R.id.iv_friend_child_item_status));
		assertEquals(R.drawable.friend_message_notice, resOf(meiRow, R.id.iv_friend_child_item_notice));
		assertEquals("晚上好", ((TextView) meiRow.findViewById(R.id.tv_friend_child_item_lastmessage)).getText().toString());

		// Closing the peer's client takes it offline, and its status falls to 0.
		mei.close();
		assertTrue(Host.waitFor(() -> friends(0).get(0).getStatus() == 0, WAIT));
		assertEquals(R.drawable.friend_offline, resOf(child(screen, 0, 0), R.id.iv_friend_child_item_status));

		// Tapping a pending request in group 1 only shows a wait toast, and no chat opens.
		tap(child(screen, 1, 0), 0);
		assertEquals(text(R.string.toast_chat_pls_wait), toast());
		// the request waited for lily, and comes when she logs in
		Peer lily = peer("lily", "lily123");
		// Logging the other client in now delivers the stored subscribe request to it.
		assertTrue(lily.presence(Presence.Type.subscribe, "tom"));
		// Tapping a friend opens the chat screen and clears that friend's unread count.
		tap(child(screen, 0, 0), 0);
		assertEquals(FriendChatActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, friends(0).get(0).getNotice());
	}

	@Test
	public void aDeletedFriendLeavesBothSides() throws Exception {
		Peer mei = peer("mei", "mei123");
		SecretListActivity list = chatting("13800000002", "tom123");
		FriendListActivity screen = openFriends(list);
		View row = child(screen, 0, 0);
		// Moving the finger 50 pixels left between down and up reveals the row's delete button.
		tap(row, -50);
		View delete = row.findViewById(R.id.iv_friend_child_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals("确定删除好友 mei 吗？", ((TextView) dialog().findViewById(R.id.tv_dialog_common_desc)).getText().toString());
		dialog().findViewById(R.id.bt_dialog_common_confirm).performClick();
		// Deletion removes the friend from group 0 and unsubscribes the peer. The server drops the
		// app's entry and leaves the peer's at "none".
		assertTrue(Host.waitFor(() -> friends(0).isEmpty(), WAIT));
		assertTrue(mei.presence(Presence.Type.unsubscribed, "tom"));
		assertNull(server.xmpp.subscription("tom", "mei"));
		assertEquals("none", server.xmpp.subscription("mei", "tom"));
	}

	@Test
	public void theChatScreenSendsAndShowsMessagesLive() throws Exception {
		Peer mei = peer("mei", "mei123");
		SecretListActivity list = chatting("13800000002", "tom123");
		FriendChatActivity chat = openChat(openFriends(list));
		assertEquals("小美", ((TextView) chat.findViewById(R.id.tv_activity_friend_chat_friend_account)).getText().toString());
		// Opening a chat sets the static currentChatUser to the friend's account. The checks below
		// show that incoming messages from that account then go to the open screen instead of a
		// notification.
		assertEquals("mei", XmppConnection.currentChatUser);

		type(chat, R.id.et_activity_friend_chat_body, "你好");
		click(chat, R.id.iv_activity_friend_chat_emotion);
		// Picking the first emoji grid item appends its code to the typed text, so the peer
		// receives the text followed by that code.
		SecretWriteTest.firstGrid(chat.findViewById(android.R.id.content)).performItemClick(null, 0, 0);
		click(chat, R.id.bt_activity_friend_chat_send);
		assertTrue(mei.received("你好[emoji_1]"));
		// The sent message becomes the screen's first row.
		assertEquals(1, rows(chat).getCount());

		NotificationManager notices = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification count is taken before the message arrives, so the check below can show
		// that none was added.
		int before = shadowOf(notices).getAllNotifications().size();
		mei.say("tom", "收到啦");
		assertTrue(Host.waitFor(() -> rows(chat).getCount() == 2, WAIT));
		View row = rows(chat).getView(1, null, listView(chat));
		assertEquals("收到啦", ((TextView) row.findViewById(R.id.tv_chat_item_from_body)).getText().toString());
		// A message from the friend being chatted with shows in the open chat, leaves the unread
		// count at 0 and adds no notification.
		assertEquals(0, friends(0).get(0).getNotice());
		assertEquals(before, shadowOf(notices).getAllNotifications().size());

		// the history stays for the next time
		click(chat, R.id.iv_activity_friend_chat_back);
		assertTrue(chat.isFinishing());
		// Host.leave takes the finished screen down, which clears currentChatUser.
		Host.leave(chat);
		assertNull(XmppConnection.currentChatUser);
		// A new screen launched with a copy of the same intent reloads both messages from the
		// stored history.
		FriendChatActivity again = Host.launch(FriendChatActivity.class, new Intent(chat.getIntent()));
		assertEquals(2, rows(again).getCount());
	}

	@Test
	public void voiceIsRecordedSentAndPlayed() throws Exception {
		Peer mei = peer("mei", "mei123");
		SecretListActivity list = chatting("13800000002", "tom123");
		FriendChatActivity chat = openChat(openFriends(list));
		// The board button swaps the text input for the press-to-talk button.
		click(chat, R.id.iv_activity_friend_chat_board);
		View press = chat.findViewById(R.id.bt_activity_friend_chat_press_voice);
		assertEquals(View.VISIBLE, press.getVisibility());

		// too short
		touch(press, MotionEvent.ACTION_DOWN);
		// Down and up with no time between them falls under the minimum length, so the too-short
		// mask shows.
		touch(press, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_voice_mask_tooshort).getVisibility());

		touch(press, MotionEvent.ACTION_DOWN);
		// The recorder is read by reflection, and the test writes a short AMR header to its output
		// path itself, so the upload has bytes to send.
		MediaRecorder recorder = field(chat, "recorder");
		try (FileOutputStream sound = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
			sound.write("#!AMR\n".getBytes());
		}
		// Holding for 2.1 s gives a two-second clip, which is sent as the file URL followed by #2.
		Thread.sleep(2100);
		touch(press, MotionEvent.ACTION_UP);
		assertTrue(Host.waitFor(() -> mei.messages.stream().anyMatch(m -> m.getBody().endsWith(".amr#2")), WAIT));
		String body = mei.messages.get(mei.messages.size() - 1).getBody();
		// The URL is the media base plus an upload path. The part between the base and # names the
		// stored file, whose bytes must match what was written.
		assertTrue(body.startsWith(server.mediaBase + "upload/"));
		assertEquals("#!AMR\n", new String(server.store.files.get(body.substring(server.mediaBase.length(), body.indexOf('#')))));

		// a received voice plays when tapped
		mei.say("tom", body);
		assertTrue(Host.waitFor(() -> rows(chat).getCount() == 2, WAIT));
		View row = rows(chat).getView(1, null, listView(chat));
		// The received voice row shows its length, taken from the #2 suffix, as 2'.
		assertEquals("2'", ((TextView) row.findViewById(R.id.tv_chat_item_from_time)).getText().toString());
		// The cached path is the voice cache directory plus the file name parsed from the URL
		// without its suffix. Registering a 2000 ms clip there lets Robolectric's media player
		// prepare and play it.
		String cached = ApplicationTools.voice_cache_path + com.brivevex.common.SystemTools.parseFileName(body.substring(0, body.indexOf('#')));
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(cached),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
		row.findViewById(R.id.tv_chat_item_from_body).performClick();
		// The player is read from the chat adapter's mMediaPlayer field by reflection.
		android.media.MediaPlayer player = field(rows(chat), "mMediaPlayer");
		assertTrue(Host.waitFor(() -> player.isPlaying(), WAIT));
	}

	@Test
	public void picturesAreSentAndShown() throws Exception {
		Peer mei = peer("mei", "mei123");
		SecretListActivity list = chatting("13800000002", "tom123");
		FriendChatActivity chat = openChat(openFriends(list));
		click(chat, R.id.iv_activity_friend_chat_image);
		// The image button starts the editor for a result, and the test launches the editor with
		// that same intent.
		Intent toEditor = shadowOf(chat).getNextStartedActivityForResult().intent;
		AddImageActivity editor = Host.launch(AddImageActivity.class, toEditor);
		// takePhoto from the secret-writing tests supplies a 120 by 80 picture.
		SecretWriteTest.takePhoto(editor, 120, 80);
		click(editor, R.id.iv_activity_secret_add_image_confirm);
		// The editor's result is fed back to the chat screen as the OK reply to that request,
		// which makes the chat upload the picture and send its URL.
		shadowOf(chat).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertTrue(Host.waitFor(() -> mei.messages.stream().anyMatch(m -> m.getBody().endsWith(".jpg")), WAIT));
		String url = mei.messages.get(mei.messages.size() - 1).getBody();
		assertTrue(url.startsWith(server.mediaBase + "upload/"));

		mei.say("tom", url);
		assertTrue(Host.waitFor(() -> rows(chat).getCount() == 2, WAIT));
		View row = rows(chat).getView(1, null, listView(chat));
		ImageView picture = (ImageView) row.findViewById(R.id.iv_chat_item_from_body);
		// A URL message from the friend is shown as a picture. Tapping it opens the viewer with
		// the URL in the url extra.
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(url, view.getStringExtra("url"));
	}

	@Test
	public void noticesFromTheServerAreKeptAndShown() throws Exception {
		SecretListActivity list = chatting("13800000002", "tom123");
		FriendListActivity friends = openFriends(list);
		View marker = friends.findViewById(R.id.iv_activity_friend_list_notice_new);
		// The new-notice marker starts hidden and shows once the server sends a notice.
		assertEquals(View.GONE, marker.getVisibility());
		server.xmpp.notice("tom", "今晚十点维护");
		assertTrue(Host.waitFor(() -> marker.getVisibility() == View.VISIBLE, WAIT));
		// a stranger's message is kept among the notices too
		peer("lily", "lily123").say("tom", "你好");
		// A message from an account that is not a friend is stored under the system account along
		// with the notice, which gives two entries.
		assertTrue(Host.waitFor(() -> DBHelper.getInstance(list).getChatMsgByUserAccount("system").size() == 2, WAIT));
		// The notice button starts the chat screen for system notices, and the test launches it
		// with that intent.
		click(friends, R.id.iv_activity_friend_list_notice);
		Intent toNotices = shadowOf(friends).getNextStartedActivity();
		FriendChatActivity notices = Host.launch(FriendChatActivity.class, toNotices);
		assertEquals(text(R.string.tip_server_manager), ((TextView) notices.findViewById(R.id.tv_activity_friend_chat_friend_account)).getText().toString());
		View row = rows(notices).getView(0, null, listView(notices));
		assertEquals("今晚十点维护", ((TextView) row.findViewById(R.id.tv_chat_item_from_body)).getText().toString());
		row = rows(notices).getView(1, null, listView(notices));
		// The stranger's message is shown with the server-notice prefix in front of its body.
		assertEquals(text(R.string.tip_server_notice) + "你好", ((TextView) row.findViewById(R.id.tv_chat_item_from_body)).getText().toString());
		type(notices, R.id.et_activity_friend_chat_body, "回复");
		click(notices, R.id.bt_activity_friend_chat_send);
		// Sending from the notice screen shows a help toast.
		assertEquals(text(R.string.tip_notice_help), toast());
	}

	// ---- helpers

	/** Logged in from the app's start with the chat service running. */
	SecretListActivity chatting(String name, String password) throws Exception {
		SecretListActivity list = enter(name, password);
		// The chat service is started only after enter has finished the login.
		Host.runService(FriendService.class);
		// Ready means an authenticated connection and two groups, with group 1's list already
		// created, because tests add to it and read it.
		assertTrue(Host.waitFor(() -> XmppConnection.helpConnection() != null && XmppConnection.helpConnection().isAuthenticated()
				&& XmppConnection.groupList.size() == 2 && XmppConnection.groupList.get(1).getFriendInfoList() != null, WAIT));
		// online once the messages kept while offline are fetched
		assertTrue(Host.waitFor(() -> server.xmpp.available(ApplicationTools.userProfile.getUserAccount()), WAIT));
		return list;
	}

	static ArrayList<FriendInfo> friends(int group) {
		// Returns the live list shared with the service, so adding to it or clearing it changes
		// the count the app sees.
		return XmppConnection.groupList.get(group).getFriendInfoList();
	}

	static FriendListActivity openFriends(SecretListActivity list) throws Exception {
		// The friend list is opened from the secret list's left drawer menu.
		click(list, R.id.ll_drawer_left_menu_secret_friend);
		return next(list, FriendListActivity.class);
	}

	static FriendChatActivity openChat(FriendListActivity friends) throws Exception {
		// A tap with no movement on the first friend of group 0 opens the chat.
		tap(child(friends, 0, 0), 0);
		FriendChatActivity chat = next(friends, FriendChatActivity.class);
		return chat;
	}

	static View child(FriendListActivity screen, int group, int position) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.el_activity_friend_list_list);
		FriendListAdapter adapter = (FriendListAdapter) list.getExpandableListAdapter();
		// getChildView with no recycled view inflates a new row on each call, so the row reflects
		// the adapter's current data.
		return adapter.getChildView(group, position, false, null, list);
	}

	/** A finger down and up on the view, moved by dx. */
	static void tap(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// Down at x 100, then up 50 ms later at 100 + dx. A dx of 0 is a plain tap, and a negative
		// dx moves left.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
		Host.idle();
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Sends one event of the given action at (10, 10), then idles. The voice button gets down
		// and up separately, so time can pass between them.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		Host.idle();
	}

	static int resOf(View row, int id) {
		// Returns the resource id Robolectric recorded when the drawable was loaded, so rows can
		// be compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ListView listView(FriendChatActivity chat) {
		return (ListView) chat.findViewById(R.id.lv_activity_friend_chat_list);
	}

	static android.widget.ListAdapter rows(FriendChatActivity chat) {
		return listView(chat).getAdapter();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses, and
		// setAccessible opens private fields.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
