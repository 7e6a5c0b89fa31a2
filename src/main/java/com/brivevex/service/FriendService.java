/*
 * Keeps an XMPP chat session alive in the background while a password is saved in the app's shared
 * preferences, and turns incoming presence, ping and chat packets into local friend-list state,
 * stored messages, broadcasts and notifications. onStart schedules MyTimeTask every 60 seconds,
 * and it calls reStartChat when the connection is missing, not connected or not authenticated, or
 * when getPingTime has not been refreshed for five minutes. reStartChat tears down the old session
 * through closeChat, logs in, rebuilds the two shared groups in XmppConnection.groupList (index 0
 * mutual friends, index 1 unconfirmed), drains offline messages and then registers the listeners.
 * The isStarting flag is checked before every restart except the timer's five-minute check. A
 * connectivity receiver stops the timer and closes the session when both mobile and Wi-Fi are
 * down, and starts a fresh timer when either comes back.
 */
package com.brivevex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.brivevex.R;
import com.brivevex.activity.chat.FriendListActivity;
import com.brivevex.asynctask.user.FriendTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.chat.ChatMsg;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.entity.chat.GroupInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;

public class FriendService extends Service
{
	private static final String tag = FriendService.class.getName();

	/**
	 * Used as the notification id in processMsg, so a new notification of one kind replaces the
	 * previous one of the same kind.
	 */
	private static final int NOTI_NEW_APPLY = 0;
	private static final int NOTI_NEW_MESSAGE = 1;
	private static final int NOTI_OTHER = 2;
	/**
	 * Replaced rather than rescheduled wherever the timer is restarted, because a cancelled
	 * java.util.Timer cannot take new tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Set by reStartChat while a restart is running, so the timer, receivers and listeners do not
	 * start a second one on top of it.
	 */
	private boolean isStarting = false;

	/**
	 * Created on the service's main thread, so it runs there even when fed from timer or Smack
	 * threads. It handles a fatal login error: it clears the saved password so later onStart calls
	 * stop the service, shows the toast whose resource id is in "error", broadcasts sysnotice -1
	 * and stops the service.
	 */
	private Handler connectorProcess = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			SharedPreferences preferences = FriendService.this.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("password", "");
			editor.commit();
			SystemTools.showToast(FriendService.this, msg.getData().getInt("error"));
			Intent intent = new Intent("cn.xrong.secret.friend.service.userManager");
			intent.putExtra("sysnotice", -1);
			FriendService.this.sendBroadcast(intent);
			stopSelf();
		}

	};
	private NotificationManager mNotificationManager;
	ServiceReceiver serviceReceiver;

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		serviceReceiver = new ServiceReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so both receivers live exactly as long as
		// the service.
		filter.addAction("cn.xrong.secret.friend.service.conn_unusual");
		this.registerReceiver(serviceReceiver, filter);

		networkConnectionReceiver = new NetWorkConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkConnectionReceiver, intentFilter);

	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// An empty saved password means there is nothing to log in with, so the service stops
		// itself.
		SharedPreferences preferences = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
		String password = preferences.getString("password", "");

		Log.d(tag, "onStart");
		if (!password.equals(""))
		{
			// Cancelling before creating a new timer keeps repeated start calls from stacking
			// several 60-second tasks.
			if (timer != null)
			{
				timer.cancel();
				Log.d(tag, "onStart:timer.cancel();");
			}
			timer = new Timer();
			// Delay 0 makes the first connection check run at once, then every 60000 ms.
			timer.schedule(new MyTimeTask(), 0, 60000);
		}
		else
		{
			stopSelf();
		}
		super.onStart(intent, startId);
	}

	private NetWorkConnectionReceiver networkConnectionReceiver;

	private class ServiceReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
			SystemTools.showToast(arg0, R.string.toast_network_error);
			// Skipped while a restart is already running.
			if (!isStarting)
			{
				reStartChat();
			}
		}

	}

	private void reStartChat()
	{
		Log.d(tag, "reStartChat.....................");
		isStarting = true;

		// Resetting the activity time makes the timer's five-minute staleness check count from
		// this attempt, so the next tick does not restart again at once.
		getPingTime = new Timestamp(System.currentTimeMillis());
		// Removes the listeners from the old connection before they are added again below, so each
		// listener is registered only once.
		closeChat();
		if (XmppConnection.getConnection() == null)
		{
			isStarting = false;
			Log.d(tag, "XmppConnection.getConnection() failed");
		}
		SharedPreferences preferences = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
		String account = preferences.getString("useraccount", "");
		String password = preferences.getString("password", "");

		try
		{
			// Short-circuit order matters: an empty account skips login, loadFriend reads the
			// roster only after a successful login, and the listeners are added only after
			// groupList has both groups, since subscribeListener and processMsg index groupList 0
			// and 1.
			if (!"".equals(account) && startLogin(account, password) && loadFriend())
			{
				dealOffline();
				PacketFilter filter1 = new PacketTypeFilter(Presence.class);
				XmppConnection.helpConnection().addPacketListener(subscribeListener, filter1);
				PacketFilter filter2 = new PacketTypeFilter(Ping.class);
				XmppConnection.helpConnection().addPacketListener(pingListener, filter2);
				XmppConnection.helpConnection().getChatManager().addChatListener(chatManagerListener);
				XmppConnection.helpConnection().addConnectionListener(connectionListener);
				isStarting = false;
				Log.d(tag, "[" + account + "]:login sucess");
			}
			else
			{
				isStarting = false;
				Log.d(tag, "[" + account + "]:login failed");
			}
		}
		catch (Exception ex)
		{
			// Tears down whatever part of the session was registered before the exception.
			ex.printStackTrace();
			closeChat();
		}

	}

	/**
	 * Returns true only if login does not throw. An XMPP error with code 401 goes to
	 * connectorProcess, which clears the password and stops the service, so the timer stops
	 * retrying with the same credentials; any other failure returns false and the next timer tick
	 * tries again.
	 */
	private boolean startLogin(String account, String password)
	{

		try
		{
			XmppConnection.helpConnection().login(account, password);
			Log.d(tag, "XmppConnection now login sucess");
		}
		catch (XMPPException ex)
		{
			ex.printStackTrace();
			// 部分登录异常不带XMPPError
			Log.d(tag, "XmppConnection but login failed:"
					+ (ex.getXMPPError() != null ? ex.getXMPPError().getCode() : -1));
			if (ex.getXMPPError() != null && ex.getXMPPError().getCode() == 401)
			{

				Message msg = connectorProcess.obtainMessage();
				msg.getData().putInt("error", R.string.toast_chat_conflict);
				connectorProcess.sendMessage(msg);
			}
			return false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onDestroy()
	{
		// The timer is cancelled before closeChat so no queued task can start a restart after the
		// service is gone.
		this.unregisterReceiver(serviceReceiver);
		this.unregisterReceiver(networkConnectionReceiver);
		if (timer != null)
		{
			timer.cancel();
		}
		closeChat();

		Log.d(tag, "service on Destroy");
		super.onDestroy();

	}

	/**
	 * Each removal has its own try block so that a failure in one does not skip the others or the
	 * close of the connection and database.
	 */
	private void closeChat()
	{
		try
		{
			XmppConnection.helpConnection().removePacketListener(pingListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			XmppConnection.helpConnection().removePacketListener(subscribeListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			XmppConnection.helpConnection().getChatManager().removeChatListener(chatManagerListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			// Removing connectionListener before closeConnection keeps this deliberate close from
			// reaching connectionClosed and triggering another restart.
			XmppConnection.helpConnection().removeConnectionListener(connectionListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		XmppConnection.closeConnection();
		
		try
		{
			DBHelper.getInstance(FriendService.this).closeDb();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		Log.d(tag, "CloseChat");
	}

	private void dealOffline()
	{
		// Each stored message is handled as offline with a new-message notification, then all are
		// deleted from the server, and only then is the available presence sent. The
		// offline-message protocol expects retrieval before the initial available presence. An
		// exception skips everything after it, including the presence.
		OfflineMessageManager offlineManager = new OfflineMessageManager(XmppConnection.helpConnection());
		try
		{
			Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager.getMessages();
			while (it.hasNext())
			{
				org.jivesoftware.smack.packet.Message message = it.next();
				System.out.println("收到离线消息, Received from 【" + message.getFrom() + "】 message: " + message.getBody());
				processMsg(message, true, NOTI_NEW_MESSAGE, false);
			}
			offlineManager.deleteMessages();
			Presence presence = new Presence(Presence.Type.available);
			XmppConnection.helpConnection().sendPacket(presence);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private PacketListener pingListener = new PacketListener()
	{
		@Override
		public void processPacket(Packet packet)
		{
			// Counts as activity for the timer's five-minute check.
			getPingTime = new Timestamp(System.currentTimeMillis());
			Ping ping = (Ping)packet;
			Log.d(tag, "pingListener!");
			Pong pong = new Pong(ping);
			try
			{
				XmppConnection.helpConnection().sendPacket(pong);
			}
			catch (Exception ex)
			{
				// A failed pong means the connection is unusable, so a restart begins unless one
				// is already running.
				if (!isStarting)
				{
					reStartChat();
				}
			}
		}
	};

	/**
	 * Receives every Presence packet and keeps the two shared friend groups in step with roster
	 * changes.
	 */
	private PacketListener subscribeListener = new PacketListener()
	{
		@Override
		public void processPacket(Packet p)
		{
			Presence pre = (Presence)p;
			Log.d(tag, "PacketListener+++++++++++++++" + pre.getFrom() + ":" + pre.getType() + ":" + pre.getTo());
			getPingTime = new Timestamp(System.currentTimeMillis());
			String account = XmppConnection.getJidToAccount(pre.getFrom());
			if (pre.getType() == Presence.Type.subscribe)
			{
				// 申请加为好友|同意后获取对方好友列表|被加为好友
				boolean isExist = false;
				// Relies on loadFriend having added the mutual-friends group first and the
				// unconfirmed group second.
				ArrayList<FriendInfo> myFriendList = XmppConnection.groupList.get(0).getFriendInfoList();

				for (int i = 0; i < myFriendList.size(); i++)
				{
					if (myFriendList.get(i).getAccount().equals(account))
					{
						// 如果已经存在于好友列表中，不处理
						isExist = true;
						break;
					}
				}
				if (isExist)
					return;
				isExist = false;
				FriendInfo findFriend = null;
				ArrayList<FriendInfo> unConformFriendList = XmppConnection.groupList.get(1).getFriendInfoList();
				for (int i = 0; i < unConformFriendList.size(); i++)
				{
					if (unConformFriendList.get(i).getAccount().equals(account))
					{
						// 如果存在于待确认的好友列表中
						isExist = true;
						findFriend = unConformFriendList.get(i);
						break;
					}
				}
				if (isExist)
				{
					// 如果存在于待确认的好友列表中，先从待确认中删除
					unConformFriendList.remove(findFriend);
					// 然后加入到好友列表中
					myFriendList.add(findFriend);
					// 提示用户对方同意了您的申请
					org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
					message.setBody(account + getResources().getString(R.string.tip_has_agree_your_apply));
					message.setFrom(XmppConnection.SERVER_NAME);
					// forceClear posts the notification and cancels it right away, so it plays its
					// ticker and sound but does not stay in the status bar.
					processMsg(message, false, NOTI_OTHER, true);

				}
				else
				{
					// 如果不存在于待确认列表中，添加到已申请列表中
					FriendInfo applyFriend = new FriendInfo();
					applyFriend.setAccount(account);
					XmppConnection.applyUsers.add(applyFriend);
					// 提示用户对方申请加您为好友
					org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
					message.setBody(account + getResources().getString(R.string.tip_apply_as_your_friend));
					message.setFrom(XmppConnection.SERVER_NAME);
					processMsg(message, false, NOTI_NEW_APPLY, false);

				}
			}
			else if (pre.getType() == Presence.Type.subscribed || pre.getType() == Presence.Type.unsubscribe)
			{
				// 不处理
			}
			else if (pre.getType() == Presence.Type.unsubscribed)
			{
				// 被删除好友|好友不同意加为好友
				int relation = 0;
				ArrayList<FriendInfo> unConformFriendList = XmppConnection.groupList.get(1).getFriendInfoList();
				for (FriendInfo f : unConformFriendList)
				{
					if (f.getAccount().equals(account))
					{
						// Safe inside the for-each only because the loop breaks right after,
						// before the iterator is used again.
						unConformFriendList.remove(f);
						relation = 1;
						break;
					}
				}
				ArrayList<FriendInfo> myFriendList = XmppConnection.groupList.get(0).getFriendInfoList();
				for (FriendInfo f : myFriendList)
				{
					if (f.getAccount().equals(account))
					{
						myFriendList.remove(f);
						break;
					}
				}
				// 提示用户对方已删除您或不同意您加为好友
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				if (relation == 1)
				{
					// 对方不同意加为好友

					message.setBody(account + getResources().getString(R.string.tip_not_agree_apply));

				}
				else
				{
					// 被删除好友
					message.setBody(account + getResources().getString(R.string.tip_has_del_you));

				}
				message.setFrom(XmppConnection.SERVER_NAME);
				processMsg(message, false, NOTI_OTHER, true);

			}
			else if (pre.getType() == Presence.Type.available || pre.getType() == Presence.Type.unavailable)
			{
				// Every matching entry in both groups gets status 1 or 0, because these loops have
				// no break.
				ArrayList<FriendInfo> unConformFriendList = XmppConnection.groupList.get(1).getFriendInfoList();
				for (FriendInfo f : unConformFriendList)
				{
					if (f.getAccount().equals(account))
					{
						if (pre.isAvailable())
						{
							f.setStatus(1);
						}
						else
						{
							f.setStatus(0);
						}
					}
				}
				ArrayList<FriendInfo> myFriendList = XmppConnection.groupList.get(0).getFriendInfoList();
				for (FriendInfo f : myFriendList)
				{
					if (f.getAccount().equals(account))
					{
						if (pre.isAvailable())
						{
							f.setStatus(1);
						}
						else
						{
							f.setStatus(0);
						}
					}
				}
				// 更新在线状态
				Intent sendIntent = new Intent("cn.xrong.secret.friend.service.userManager");
				// A broadcast with no extras lets listeners refresh the online status.
				FriendService.this.sendBroadcast(sendIntent);

			}

		}
	};

	private ChatManagerListener chatManagerListener = new ChatManagerListener()
	{
		@Override
		public void chatCreated(Chat chat, boolean createdLocally)
		{
			// Each chat, whether opened here or by the other side, gets its own listener, and its
			// messages go into processMsg as live new messages.
			chat.addMessageListener(new MessageListener()
			{
				@Override
				public void processMessage(Chat arg0, org.jivesoftware.smack.packet.Message message)
				{
					getPingTime = new Timestamp(System.currentTimeMillis());
					processMsg(message, false, NOTI_NEW_MESSAGE, false);
				}

			});
		}
	};

	/**
	 * Runs on the timer's own background thread, not the main thread.
	 */
	private class MyTimeTask extends TimerTask
	{
		@Override
		public void run()
		{
			Log.d(tag, "!isStarting:" + !isStarting);
			Log.d(tag, "XmppConnection.helpConnection():" + (XmppConnection.helpConnection() == null));
			// The log lines may throw if there is no connection; the empty catch keeps the health
			// check below running.
			try
			{
				Log.d(tag, "!XmppConnection.helpConnection().isConnected():"
				        + !XmppConnection.helpConnection().isConnected());
				Log.d(tag, "!XmppConnection.helpConnection().isAuthenticated():"
				        + !XmppConnection.helpConnection().isAuthenticated());
			}
			catch (Exception e)
			{
			}

			if (!isStarting
			        && (XmppConnection.helpConnection() == null
			                || !XmppConnection.helpConnection().isConnected() || !XmppConnection.helpConnection()
			                .isAuthenticated()))
			{
				Log.d(tag, "timer：restart chat enginne....");
				reStartChat();
			}
			else
			{
				Timestamp now = new Timestamp(System.currentTimeMillis());
				// Integer division rounds down, so 299 999 ms gives 4 minutes and no restart,
				// while 300 000 ms gives 5 and restarts.
				long minutes = (now.getTime() - getPingTime.getTime()) / 1000 / 60;
				// This branch is also reached while isStarting is true, so a restart still running
				// five minutes after reStartChat reset getPingTime is started again.
				if (minutes >= 5)
				{
					Log.d(tag, "timer：along time no ping ,restart  chat enginne.......");
					reStartChat();
				}
				else
				{
					Log.d(tag, "timer：chat enginne is OK or restarting！" + minutes);
				}
			}
		}
	}

	private ConnectionListener connectionListener = new ConnectionListener()
	{
		@Override
		public void connectionClosed()
		{
			// A normal close restarts the session unless a restart is already running.
			if (!isStarting)
			{
				reStartChat();
			}
		}

		@Override
		public void connectionClosedOnError(Exception ex)
		{
			Log.d(tag, "ConnectionListener connectionClosedOnError!" + ex.getMessage());
			ex.printStackTrace();
			// Only an error whose message contains "conflict" is treated as fatal and sent to
			// connectorProcess; other errors only log here and are left to the timer's next check.
			if (ex.getMessage() != null && ex.getMessage().contains("conflict"))
			{
				Message msg = connectorProcess.obtainMessage();
				msg.getData().putInt("error", R.string.toast_chat_conflict);
				connectorProcess.sendMessage(msg);
			}
		}

		@Override
		public void reconnectingIn(int i)
		{
			Log.d(tag, "ConnectionListener reconnectingIn:" + i);
		}

		@Override
		public void reconnectionFailed(Exception ex)
		{
			Log.d(tag, "ConnectionListener reconnectionFailed!");
			ex.printStackTrace();
		}

		@Override
		public void reconnectionSuccessful()
		{
			Log.d(tag, "ConnectionListener reconnectionSuccessful!");
		}
	};

	/**
	 * Stores and announces one incoming message. isOffline controls the timestamp, notice is the
	 * notification id, and forceClear cancels that notification right after posting it.
	 */
	private void processMsg(org.jivesoftware.smack.packet.Message message, boolean isOffline, int notice,
			boolean forceClear)
	{
		String body = "";
		String account = XmppConnection.getJidToAccount(message.getFrom());
		Roster roster = XmppConnection.helpConnection().getRoster();
		RosterEntry entry = roster.getEntry(account + "@" + XmppConnection.SERVER_NAME);
		// && binds tighter than ||, so this reads as (entry exists with subscription "both") or
		// the sender is "system"; every other sender is stored as a server notice.
		if (entry != null && "both".equals(entry.getType().name()) || account.equals("system"))
		{

			if (message.getBody() == null)
			{
				return;
			}
			Log.d(tag,
					" Type:" + message.getType().name() + " From:" + message.getFrom() + " body:" + message.getBody());
			ChatMsg chatMsg = new ChatMsg();
			if (isOffline)
			{
				// Offline messages are stamped with the time they are processed here, not the time
				// they were sent; live ones get an empty string.
				chatMsg.setCreateTime(new Timestamp(System.currentTimeMillis()).toString());
			}
			else
			{
				chatMsg.setCreateTime("");
			}
			chatMsg.setMessageBody(message.getBody());
			chatMsg.setMessageType(message.getType().name());
			chatMsg.setUserAccount(account);
			DBHelper.getInstance(this).saveChatMsg(chatMsg);
			// send broadcast if android user attend it

			Intent sendIntent = new Intent("cn.xrong.secret.friend.service.forChatActivity");
			// Restricting the package keeps this broadcast inside the app.
			sendIntent.setPackage(getPackageName());
			Bundle bundle = new Bundle();
			bundle.putParcelable("message", chatMsg);
			sendIntent.putExtras(bundle);
			FriendService.this.sendBroadcast(sendIntent);

			// 收到消息后更新好友列表
			ArrayList<FriendInfo> myFriendList = XmppConnection.groupList.get(0).getFriendInfoList();
			for (FriendInfo f : myFriendList)
			{
				if (f.getAccount().equals(chatMsg.getUserAccount()))
				{
					// 先查看是否是该人的聊天列表，如是，消息数不增加
					if (XmppConnection.currentChatUser != null
							&& XmppConnection.currentChatUser.equals(chatMsg.getUserAccount()))
					{
						// No unread mark is set when this friend's chat is the one currently open.
						f.setNotice(0);
					}
					else
					{
						f.setNotice(1);
					}
					// A body containing ".amr" is shown as the voice-message tip instead of its
					// text.
					if (message.getBody().contains(".amr"))
					{
						f.setLastMessage(this.getResources().getString(R.string.tip_have_voice));
					}
					else if (chatMsg.getMessageBody().length() > 18)
					{
						f.setLastMessage(chatMsg.getMessageBody().substring(0, 17));
					}
					else
					{
						f.setLastMessage(chatMsg.getMessageBody());
					}
					break;
				}
			}

			if (message.getBody().contains(".amr"))
			{
				body = chatMsg.getUserAccount() + ":" + this.getResources().getString(R.string.tip_have_voice);
			}
			else
			{
				body = chatMsg.getUserAccount() + ":" + chatMsg.getMessageBody();
			}
			Intent noticeIntent = new Intent("cn.xrong.secret.friend.service.userManager");
			if (account.equals("system"))
			{
				// sysnotice 1 marks a message from the "system" account for the receivers of this
				// broadcast.
				noticeIntent.putExtra("sysnotice", 1);
			}
			FriendService.this.sendBroadcast(noticeIntent);
		} // 处理好友发送过来的消息
		else
		{
			// 处理服务器，系统过来的消息
			if (message.getBody() == null)
			{
				return;
			}
			Log.d(tag,
					" Type:" + message.getType().name() + " From:" + message.getFrom() + " body:" + message.getBody());
			body = this.getResources().getString(R.string.tip_server_notice) + message.getBody();
			ChatMsg chatMsg = new ChatMsg();
			chatMsg.setUserAccount("system");
			chatMsg.setMessageType("system");
			chatMsg.setCreateTime(new Timestamp(System.currentTimeMillis()).toString());
			chatMsg.setMessageBody(body);
			DBHelper.getInstance(this).saveChatMsg(chatMsg);
			Intent sendIntent = new Intent("cn.xrong.secret.friend.service.userManager");
			FriendService.this.sendBroadcast(sendIntent);
		}

		// A notification is posted unless the sender's chat is the one open. Server notices
		// compare the account derived from the sender JID.
		if (XmppConnection.currentChatUser == null || !XmppConnection.currentChatUser.equals(account))
		{// 当前在不在聊天列表

			Intent appIntent = new Intent(this, FriendListActivity.class);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping the notification opens the friend list in a new task; request code and flags
			// are 0.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, appIntent, 0);
			Notification myNoti = new Notification();
			myNoti.icon = R.drawable.icon;
			myNoti.tickerText = body;
			myNoti.defaults = Notification.DEFAULT_SOUND;
			// Auto-cancel removes the notification once it is tapped.
			myNoti.flags |= Notification.FLAG_AUTO_CANCEL;
			myNoti.setLatestEventInfo(this, getResources().getString(R.string.app_name), myNoti.tickerText,
					contentIntent);
			mNotificationManager.notify(notice, myNoti);
			if (forceClear)
			{
				mNotificationManager.cancel(notice);
			}

		}

	}

	/**
	 * Rebuilds XmppConnection.groupList from the roster: index 0 holds entries with subscription
	 * "both", and index 1 holds all other entries. It returns false on any exception, which makes
	 * reStartChat skip the listener registration.
	 */
	private boolean loadFriend()
	{
		try
		{
			XMPPConnection conn = XmppConnection.helpConnection();

			Roster roster = conn.getRoster();
			Collection<RosterEntry> rosterEntries = roster.getEntries();
			XmppConnection.groupList.clear();
			GroupInfo myFriendsGroupInfo = new GroupInfo();
			myFriendsGroupInfo.setGroupName(this.getResources().getString(R.string.tip_my_friends));
			ArrayList<FriendInfo> myFriendList = new ArrayList<FriendInfo>();
			XmppConnection.groupList.add(myFriendsGroupInfo);

			GroupInfo noConfirmFriendGroupInfo = new GroupInfo();
			noConfirmFriendGroupInfo.setGroupName(this.getResources().getString(R.string.tip_wait_friend_confirm));
			ArrayList<FriendInfo> noConfirmFriendList = new ArrayList<FriendInfo>();
			XmppConnection.groupList.add(noConfirmFriendGroupInfo);
			String strFriends = "";

			// Builds a comma-joined account list along the way, for example "a,b,c" for three
			// entries, with no comma before the first.
			for (RosterEntry entry : rosterEntries)
			{
				FriendInfo remoteUser;
				if ("both".equals(entry.getType().name()))
				{
					remoteUser = new FriendInfo();
					remoteUser.setAccount(XmppConnection.getJidToAccount(entry.getUser()));
					myFriendList.add(remoteUser);
				}
				else
				{
					remoteUser = new FriendInfo();
					remoteUser.setAccount(XmppConnection.getJidToAccount(entry.getUser()));
					noConfirmFriendList.add(remoteUser);
				}
				if (strFriends.length() == 0)
				{
					strFriends = remoteUser.getAccount();
				}
				else
				{
					strFriends += "," + remoteUser.getAccount();
				}
			}
			myFriendsGroupInfo.setFriendInfoList(myFriendList);
			noConfirmFriendGroupInfo.setFriendInfoList(noConfirmFriendList);
			if (strFriends.length() > 0)
			{
				// Handed to the main-thread handler because FriendTask is an AsyncTask and is
				// started from there instead of from the timer thread.
				Message msg = process.obtainMessage();
				msg.getData().putString("loadfriend", strFriends);
				process.sendMessage(msg);
			}

			Log.d(tag, XmppConnection.groupList.toString());
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	private Handler process = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			new FriendTask(FriendService.this).execute(msg.getData().getString("loadfriend"));
		}

	};

	/**
	 * Records that a total loss was seen, so only the first connected broadcast after it restarts
	 * the timer.
	 */
	private boolean netdown = false;
	/**
	 * Last time a ping, presence or chat message arrived or a restart began. Listeners write it on
	 * Smack threads and the timer reads it.
	 */
	private Timestamp getPingTime = new Timestamp(System.currentTimeMillis());

	private class NetWorkConnectionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connectMgr = (ConnectivityManager)FriendService.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// The network counts as down only when neither mobile nor Wi-Fi reports connected; a
			// null NetworkInfo counts as not connected.
			if (!((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())))
			{
				// local connection is gone
				netdown = true;
				Log.d(tag, "wifi and mobile are all down;");

				if (timer != null)
				{
					// The cancelled timer is not replaced here, so no restart attempts run until a
					// connected broadcast arrives.
					timer.cancel();
					closeChat();
					Log.d(tag, "wifi and mobile are all down;timer.cancel()");
				}
			}
			else
			{
				if (netdown)
				{
					if (timer != null)
					{
						timer.cancel();
					}
					timer = new Timer();
					// Delay 0 checks the session as soon as the network is back.
					timer.schedule(new MyTimeTask(), 0, 60000);
					netdown = false;
					Log.d(tag, "one of wifi and mobile is OK;timer=new Timer();");

				}
				Log.d(tag, "one of wifi and mobile is OK;");
			}
		}
	}

}
