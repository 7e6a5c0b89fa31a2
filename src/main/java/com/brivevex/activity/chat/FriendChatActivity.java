/*
 * Runs one conversation: the history for the "friend" extra is loaded from DBHelper into chatList,
 * shown through ChatListAdapter, and extended by showMessage when this side sends or when
 * ChatReceiver gets a message from this friend. Text goes straight out through sendChatMessage.
 * Voice is recorded while the button is held and uploaded by UploadVoiceTask, and pictures from
 * AddImageActivity are uploaded on a worker thread. Both uploads report to voiceHandler, which
 * sends the returned address as an ordinary chat message. onResume and onPause pair the receiver
 * registration with the currentChatUser marker, so both are active only while the screen is in
 * front.
 */
package com.brivevex.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.AddImageActivity;
import com.brivevex.adapter.chat.ChatListAdapter;
import com.brivevex.asynctask.UploadVoiceTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.DBHelper;
import com.brivevex.common.SystemTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.chat.ChatMsg;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.parse.BaseParse;
import com.brivevex.redefine.emotion.EmotionView;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 好友聊天: the conversation with one friend (or the system notices), text with emoticons,
 * voice and pictures over the chat connection.
 */
public class FriendChatActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for AddImageActivity, matched again in onActivityResult.
	 */
	private static final int TO_ADD_IMAGE = 0;

	/* a recording shorter than this, in ms, is not sent */
	private static final int MIN_VOICE_TIME = 1000;

	private FriendInfo friend;
	private ArrayList<ChatMsg> chatList = new ArrayList<ChatMsg>();
	private ChatListAdapter adapter;
	private ListView lvChat;
	private EditText etBody;
	private View emotionView;
	private View btPressVoice;
	private LinearLayout llVoicePopup;
	private View voicePopup;
	/**
	 * Shared with the adapter for playing voice messages and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Non-null only between a successful startRecording and the next stopRecording; stopRecording
	 * uses null to ignore a release after a failed start.
	 */
	private MediaRecorder recorder;
	/**
	 * File name only, relative to voice_cache_path, so the upload task and the delete after a
	 * too-short take name the same file.
	 */
	private String voiceFile;
	private long voiceStart;
	private ChatReceiver chatReceiver = new ChatReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_chat);
		friend = getIntent().getParcelableExtra("friend");

		TextView tvTitle = (TextView) findViewById(R.id.tv_activity_friend_chat_friend_account);
		// Falls back to the account when the nickname is null or empty.
		tvTitle.setText(friend.getNickname() != null
				&& !"".equals(friend.getNickname()) ? friend.getNickname()
				: friend.getAccount());

		chatList.addAll(DBHelper.getInstance(this).getChatMsgByUserAccount(
				friend.getAccount()));
		adapter = new ChatListAdapter(this, chatList, friend, mediaPlayer);
		lvChat = (ListView) findViewById(R.id.lv_activity_friend_chat_list);
		lvChat.setAdapter(adapter);
		lvChat.setSelection(chatList.size() - 1);

		etBody = (EditText) findViewById(R.id.et_activity_friend_chat_body);
		btPressVoice = findViewById(R.id.bt_activity_friend_chat_press_voice);
		btPressVoice.setOnTouchListener(voiceTouch);
		llVoicePopup = (LinearLayout) findViewById(R.id.ll_activity_friend_chat_voice_popup);
		// Inflated without a parent and placed in llVoicePopup; showVoiceMask switches between its
		// three children.
		voicePopup = getLayoutInflater().inflate(R.layout.voice_mask, null);
		llVoicePopup.addView(voicePopup);
		llVoicePopup.setVisibility(View.GONE);

		// EmotionView inserts the chosen emoticons into etBody.
		emotionView = new EmotionView(this, etBody).initEmotion();
		emotionView.setVisibility(View.GONE);
		// the panel opens at the bottom of the screen, under the input bar
		((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(emotionView);

		findViewById(R.id.iv_activity_friend_chat_back).setOnClickListener(this);
		findViewById(R.id.iv_activity_friend_chat_board).setOnClickListener(this);
		findViewById(R.id.iv_activity_friend_chat_image).setOnClickListener(this);
		findViewById(R.id.iv_activity_friend_chat_emotion).setOnClickListener(this);
		findViewById(R.id.bt_activity_friend_chat_send).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the service raises no notice for the chat on screen
		XmppConnection.currentChatUser = friend.getAccount();
		registerReceiver(chatReceiver, new IntentFilter(
				"cn.xrong.secret.friend.service.forChatActivity"));
	}

	@Override
	protected void onPause() {
		XmppConnection.currentChatUser = null;
		unregisterReceiver(chatReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_friend_chat_back:
			finish();
			break;
		case R.id.iv_activity_friend_chat_board:
			// 切换文字/语音
			boolean voice = btPressVoice.getVisibility() != View.VISIBLE;
			btPressVoice.setVisibility(voice ? View.VISIBLE : View.GONE);
			etBody.setVisibility(voice ? View.GONE : View.VISIBLE);
			break;
		case R.id.iv_activity_friend_chat_emotion:
			emotionView.setVisibility(emotionView.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE);
			break;
		case R.id.iv_activity_friend_chat_image:
			startActivityForResult(new Intent(this, AddImageActivity.class),
					TO_ADD_IMAGE);
			break;
		case R.id.bt_activity_friend_chat_send:
			String body = etBody.getText().toString();
			// Whitespace-only input is not sent, and the field is cleared only after a successful
			// send, so the text stays for another try after a failure.
			if (body.trim().length() > 0 && sendChatMessage(body)) {
				etBody.setText("");
				emotionView.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Sends the body to the friend and keeps it in the history; false when it cannot be sent.
	 */
	private boolean sendChatMessage(String body) {
		// Messages to the system account cannot be replied to, so a help notice is shown instead.
		if ("system".equals(friend.getAccount())) {
			SystemTools.showToast(this, R.string.tip_notice_help);
			return false;
		}
		try {
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(
					friend.getAccount() + "@" + XmppConnection.SERVER_NAME,
					org.jivesoftware.smack.packet.Message.Type.chat);
			message.setBody(body);
			// Any failure here, including the NullPointerException when helpConnection returns
			// null, goes to the catch, so nothing is saved or shown for an unsent message.
			XmppConnection.helpConnection().sendPacket(message);
		} catch (Exception e) {
			sendBroadcast(new Intent("cn.xrong.secret.friend.service.conn_unusual"));
			SystemTools.showToast(this, R.string.send_failed);
			return false;
		}
		// Stored only after the packet went out, with this user as userAccount and the friend as
		// the recipient.
		ChatMsg msg = new ChatMsg();
		msg.setUserAccount(ApplicationTools.userProfile.getUserAccount());
		msg.setTo(friend.getAccount());
		msg.setMessageType("chat");
		msg.setMessageBody(body);
		// Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff.
		msg.setCreateTime(new Timestamp(System.currentTimeMillis()).toString());
		DBHelper.getInstance(this).saveChatMsg(msg);
		showMessage(msg);
		return true;
	}

	private void showMessage(ChatMsg msg) {
		chatList.add(msg);
		adapter.notifyDataSetChanged();
		lvChat.setSelection(chatList.size() - 1);
	}

	/** 接收好友消息: the service has kept it already. */
	private class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ChatMsg msg = intent.getExtras().getParcelable("message");
			// userAccount of an incoming message is its sender, so messages for other
			// conversations are dropped here.
			if (msg.getUserAccount().equals(friend.getAccount())) {
				showMessage(msg);
			}
		}
	}

	/** Hold to record, release to send. */
	private View.OnTouchListener voiceTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				break;
			case MotionEvent.ACTION_UP:
				stopRecording();
				break;
			}
			return true;
		}
	};

	/**
	 * 0 hides the whole popup; any other id shows the popup with only the matching child visible.
	 */
	private void showVoiceMask(int id) {
		llVoicePopup.setVisibility(id == 0 ? View.GONE : View.VISIBLE);
		voicePopup.findViewById(R.id.ll_voice_mask_rcding).setVisibility(
				id == R.id.ll_voice_mask_rcding ? View.VISIBLE : View.GONE);
		voicePopup.findViewById(R.id.ll_voice_mask_loading).setVisibility(
				id == R.id.ll_voice_mask_loading ? View.VISIBLE : View.GONE);
		voicePopup.findViewById(R.id.ll_voice_mask_tooshort).setVisibility(
				id == R.id.ll_voice_mask_tooshort ? View.VISIBLE : View.GONE);
	}

	private void startRecording() {
		ApplicationTools.initSDCard();
		// Named after the current time in milliseconds, so each recording gets its own file.
		voiceFile = System.currentTimeMillis() + ".amr";
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(ApplicationTools.voice_cache_path + voiceFile);
			recorder.prepare();
			recorder.start();
			voiceStart = System.currentTimeMillis();
			showVoiceMask(R.id.ll_voice_mask_rcding);
		} catch (Exception e) {
			recorder = null;
			SystemTools.showToast(this, R.string.toast_no_sd);
		}
	}

	private void stopRecording() {
		if (recorder == null)
			return;
		// Measured before stop(); if stop() throws, time becomes 0, so the take counts as too
		// short and its file is deleted.
		long time = System.currentTimeMillis() - voiceStart;
		try {
			recorder.stop();
		} catch (Exception e) {
			time = 0;
		}
		recorder.release();
		recorder = null;
		// For example, an 800 ms hold deletes the file, shows the too-short mask and hides it 1000
		// ms later.
		if (time < MIN_VOICE_TIME) {
			new File(ApplicationTools.voice_cache_path + voiceFile).delete();
			showVoiceMask(R.id.ll_voice_mask_tooshort);
			// This message carries no "result", so handleMessage only hides the mask.
			voiceHandler.sendEmptyMessageDelayed(0, MIN_VOICE_TIME);
			return;
		}
		showVoiceMask(R.id.ll_voice_mask_loading);
		// Duration goes in whole seconds, truncated: 2600 ms gives 2.
		new UploadVoiceTask(voiceHandler, this).execute(voiceFile,
				(int) (time / 1000));
	}

	/** The uploaded voice or picture: its address goes as the message. */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The mask is hidden for every message, including the delayed too-short one.
			showVoiceMask(0);
			BaseParse result = msg.getData().getParcelable("result");
			if (result == null)
				return;
			// On success, resultMsg holds the uploaded address, which is sent, saved and shown
			// like typed text.
			if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
				sendChatMessage(result.getResultMsg());
			} else {
				SystemTools.showToast(FriendChatActivity.this, R.string.send_failed);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_ADD_IMAGE && resultCode == RESULT_OK) {
			final byte[] photo = data.getByteArrayExtra("photo");
			showVoiceMask(R.id.ll_voice_mask_loading);
			new Thread() {
				@Override
				public void run() {
					// The upload blocks, so it runs on this thread; a null path is reported as
					// NETWORK_ERROR.
					String path = SystemTools.uploadFile(photo,
							ApplicationTools.new_upload_file_url, "jpg");
					BaseParse result = new BaseParse();
					if (path == null) {
						result.setResultStatus(ApplicationTools.NETWORK_ERROR);
					} else {
						// "Media/" is removed anywhere in the returned path before the base is
						// prefixed, so "Media/a.jpg" becomes imageBase + "a.jpg".
						result.setResultMsg(ApplicationTools.imageBase
								+ path.replaceAll("Media/", ""));
					}
					// voiceHandler was created on the main thread, so the result is handled there.
					Message msg = voiceHandler.obtainMessage();
					msg.getData().putParcelable("result", result);
					msg.sendToTarget();
				}
			}.start();
		}
	}
}
