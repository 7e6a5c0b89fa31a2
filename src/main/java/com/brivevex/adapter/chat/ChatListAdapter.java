/*
 * Builds the rows of a chat conversation list and plays the voice messages tapped in it. getView
 * sorts each ChatMsg by sender, comparing its account with the friend's account. It then shows
 * voice, image or emotion text depending on what the body contains, and loads avatars and pictures
 * through the shared ImageBatchUpdateTask. A voice tap calls playMusic, which resets the row that
 * was playing, fetches the clip into the voice cache on a worker thread and posts the file name to
 * downHandler. downHandler drives the MediaPlayer and a Timer whose ticks reach playHandler, which
 * animates the icon of currentTextView, the one row view shared by all these steps.
 */
package com.brivevex.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.ViewImageActivity;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.chat.ChatMsg;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.redefine.emotion.EmotionUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListAdapter extends BaseAdapter implements OnClickListener {

	private LayoutInflater inflater;
	private ArrayList<ChatMsg> chatList;
	private FriendInfo friend;
	private Context context;
	// 图片更新任务
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);

	private static String tag = ChatListAdapter.class.getName();
	/**
	 * Holds only the latest download thread; assigning a new one does not stop an earlier thread
	 * that is still running.
	 */
	private Thread downloadThread;
	/**
	 * Body view of the voice row tapped last. Its tag, "from" or "to", picks the friend or user
	 * icon set for every playback state. It stays null until the first tap.
	 */
	private TextView currentTextView;
	private MediaPlayer mMediaPlayer;
	/**
	 * Ticks the playing-icon animation. Every start and end path cancels it before any new Timer
	 * is made, so at most one of these timers ticks.
	 */
	private Timer timer;
	
	/**
	 * Any message it receives redraws the whole list. It is handed to message-picture loads but
	 * not to avatar loads.
	 */
	private Handler freshUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 刷新View
			ChatListAdapter.this.notifyDataSetChanged();
		}
	};

	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Maps the tick number to a frame: 0 shows frame 1, 1 shows frame 2 and anything else
			// shows frame 3, taken from the friend or the user set.
			if(currentTextView.getTag().equals("from")){
				switch(msg.what){
				case 0:
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_from_playing_f1, 0);
					break;
				case 1:
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_from_playing_f2, 0);
					break;
				default:
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_from_playing_f3, 0);
					break;
				}
			}else{
				switch(msg.what){
				case 0:
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_to_playing_f1, 0);
					break;
				case 1:
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_to_playing_f2, 0);
					break;
				default:
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_to_playing_f3, 0);
					break;
				}
			}
		}
	};
	
	private Handler downHandler = new Handler() {
		// Runs once per tapped clip after the download thread finishes, with the cached file name
		// under the key "name".
		@Override
		public void handleMessage(Message msg) {
			// 播放已下载的Voice
			String name = msg.getData().getString("name");
			Log.d(tag, "downHandler" + name);
			// Plain concatenation, so voice_cache_path must end with a separator; "v1.amr" becomes
			// that folder path directly followed by "v1.amr".
			name = ApplicationTools.voice_cache_path + name;
			try {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// reset returns the player to its idle state from any state, which setDataSource
				// requires, so a clip that is still loaded or has finished does not block the next
				// one.
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(name);
				// Returns at once; playback and the animation start only in onPrepared once the
				// player is ready.
				mMediaPlayer.prepareAsync();
				mMediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						Log.d(tag, "setOnPreparedListener");
						// 准备完成，启动播放
						mediaPlayer.start();
						if (timer != null) {
							timer.cancel();
						}
						timer = new Timer();
						timer.schedule(new TimerTask() {
							private int frame = 0;

							@Override
							public void run() {
								// frame counts 0, 1, 2, 3 and so on every 500 ms, and % 3 turns
								// this into 0, 1, 2, 0, so one full icon cycle lasts 1.5 s until
								// the timer is cancelled.
								playHandler.sendEmptyMessage((frame++) % 3);
							}
						}, 0, 500);
					}
				});
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Stops the animation and puts back the idle icon of the side given by the
						// tag.
						Log.d(tag, "setOnCompletionListener");
						// 播放结束
						if (timer != null) {
							timer.cancel();
						}
						if (currentTextView.getTag().equals("from")) {
							currentTextView
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											0,
											R.drawable.voice_from_playing,
											0);
						} else {
							currentTextView
									.setCompoundDrawablesWithIntrinsicBounds(
											0, 0, R.drawable.voice_to_playing,
											0);
						}

					}
				});
				mMediaPlayer
						.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.d(tag, "setOnErrorListener" + what + "-" + extra);
						// 播放出错
						if (timer != null) {
							timer.cancel();
						}
						if (currentTextView.getTag().equals("from")) {
							currentTextView
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											0,
											R.drawable.voice_from_playing_error,
											0);
						} else {
							currentTextView
									.setCompoundDrawablesWithIntrinsicBounds(
											0,
											0,
											R.drawable.voice_to_playing_error,
											0);
						}
						// Returning true tells MediaPlayer the error was handled, so the
						// completion listener does not replace the error icon.
						return true;
					}
				});
			} catch (Exception e) {
				// Reached when setDataSource or preparation setup throws, for example when the
				// cached file is missing after a failed download. The row then shows the error
				// icon.
				Log.d(tag, "Exception e");
				if (timer != null) {
					timer.cancel();
				}
				e.printStackTrace();
				if (currentTextView.getTag().equals("from")) {
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.voice_from_playing_error, 0);
				} else {
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.voice_to_playing_error, 0);
				}
			}
		}
	};

	public ChatListAdapter(Context applicationContext,
			ArrayList<ChatMsg> chatList, FriendInfo friend, MediaPlayer mMediaPlayer) {
		super();
		this.context = applicationContext;
		inflater = LayoutInflater.from(applicationContext);
		this.chatList = chatList;
		this.friend = friend;
		this.mMediaPlayer = mMediaPlayer;

		// Playback always goes through this newly created MediaPlayer, not through the argument.
		this.mMediaPlayer = new MediaPlayer();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (chatList == null) ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are read from chatList directly in getView, so no item or id is exposed here.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatMsg msg = chatList.get(position);
		// A fresh row is inflated on each call. The layout holds both the friend side and the user
		// side, and the branch below hides one of them.
		View v = inflater.inflate(R.layout.chat_item, null);
		// Messages whose account equals the friend's account go on the friend side; every other
		// message is drawn as the user's own.
		if (msg.getUserAccount().equals(friend.getAccount())) {
			// 来自好友
			v.findViewById(R.id.ll_chat_item_to).setVisibility(View.GONE);
			
			// 好友头像
			ImageView fromPhoto = (ImageView) v
					.findViewById(R.id.iv_chat_item_from_photo);
			
			String imgUserPictureUrl = friend.getPhotoUrl();
			// 显示头像
			if (imgUserPictureUrl != null && !imgUserPictureUrl.equals("null")) {
				if (imgUserPictureUrl.equals("")) {
					if (friend.getAccount().equals("system")) {
						// 系统消息
						fromPhoto.setImageResource(R.drawable.icon);
					} else {
						// 匿名
						fromPhoto.setImageResource(R.drawable.anonymous);
					}
				} else if (fromPhoto.getTag() == null
						|| !fromPhoto.getTag().equals(imgUserPictureUrl)) {
					// 调用动画实例
					// 加载动画资源文件
					Animation hyperspaceJumpAnimation = AnimationUtils
							.loadAnimation(context, R.drawable.loading_animation);
					// 开始动画
					fromPhoto.startAnimation(hyperspaceJumpAnimation);

					// 异步下载图片
					imageUpdateTask.addImageView(imgUserPictureUrl, fromPhoto,
							null, msg.getCreateTime());
					// 记录tag
					fromPhoto.setTag(imgUserPictureUrl);
				}
			} else {
				fromPhoto.setImageResource(R.drawable.default_user);
			}

			// 消息类型
			TextView tvBody = (TextView) v
					.findViewById(R.id.tv_chat_item_from_body);
			ImageView ivBody = (ImageView) v
					.findViewById(R.id.iv_chat_item_from_body);
			tvBody.setTag("from");
			// Voice bodies hold the clip location, then "#", then the length. For example,
			// "a.amr#8" shows "8'" and a tap plays "a.amr". Because ".amr" is tested first, a body
			// that also contains ".jpg" is still treated as voice.
			if (msg.getMessageBody().contains(".amr")) {
				TextView tvTime = (TextView) v
						.findViewById(R.id.tv_chat_item_from_time);
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(msg.getMessageBody().substring(
						msg.getMessageBody().indexOf("#") + 1)
						+ "'");
				tvBody.setText("");
				tvBody.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.voice_from_playing, 0);
				tvBody.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playMusic(msg.getMessageBody().substring(0,
								msg.getMessageBody().indexOf("#")), tvBody);
					}
				});
			} else if (msg.getMessageBody() != null
					&& msg.getMessageBody().contains(".jpg")) {
				// Swaps the text bubble for the picture view. freshUpdate goes with the load so
				// the list can redraw when the picture arrives, and a tap opens the full picture
				// by its URL.
				ivBody.setVisibility(View.VISIBLE);
				tvBody.setVisibility(View.GONE);
				ivBody.setAdjustViewBounds(true);
				// 调用动画实例
				// 加载动画资源文件
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(context, R.drawable.loading_animation);
				// 开始动画
				ivBody.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(msg.getMessageBody(), ivBody,
						freshUpdate, msg.getCreateTime());
				ivBody.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent itemIntent = new Intent(context,
								ViewImageActivity.class);
						itemIntent.putExtra("url", msg.getMessageBody());
						context.startActivity(itemIntent);
					}
				});
			} else {
				// Any other body is plain text, run through EmotionUtil so emotion codes appear as
				// images in the span.
				EmotionUtil mEmotionUtil = EmotionUtil.getInstance(context);

				SpannableString spannableString = mEmotionUtil.getExpressionString(context,
						msg.getMessageBody());

				tvBody.setText(spannableString);
			}

			TextView createTime = (TextView) v
					.findViewById(R.id.tv_chat_item_from_createtime);
			// Keeps the first 19 characters of a non-empty time, so a time with fewer characters
			// would make substring throw. An empty time hides the field.
			if (!"".equals(msg.getCreateTime())) {
				createTime.setText(msg.getCreateTime().substring(0, 19));
			} else {
				createTime.setVisibility(View.GONE);
			}
		} else {
			// 来自用户
			v.findViewById(R.id.ll_chat_item_from).setVisibility(View.GONE);

			// 用户头像
			ImageView toPhoto = (ImageView) v
					.findViewById(R.id.iv_chat_item_to_photo);
			// 显示头像
			if (ApplicationTools.userBitmap != null) {
				// The user's avatar comes from the cached bitmap first, then from the second
				// head-picture URL, and only then from the default drawable.
				toPhoto.setImageBitmap(ApplicationTools.userBitmap);
			} else if (!ApplicationTools.userProfile.getSecHeadPicture()
					.equals("")) {
				// 调用动画实例
				// 加载动画资源文件
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(context, R.drawable.loading_animation);
				// 开始动画
				toPhoto.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(ApplicationTools.userProfile
						.getSecHeadPicture(), toPhoto, null, msg.getCreateTime());
			} else {
				// The default is set as the background here, unlike the friend side, which sets it
				// as the image.
				toPhoto.setBackgroundResource(R.drawable.default_user);
			}

			// 消息类型
			TextView tvBody = (TextView) v
					.findViewById(R.id.tv_chat_item_to_body);
			ImageView ivBody = (ImageView) v
					.findViewById(R.id.iv_chat_item_to_body);

			tvBody.setTag("to");
			if (msg.getMessageBody().contains(".amr")) {
				TextView tvTime = (TextView) v
						.findViewById(R.id.tv_chat_item_to_time);
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(msg.getMessageBody().substring(
						msg.getMessageBody().indexOf("#") + 1)
						+ "'");
				tvBody.setText("");
				tvBody.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.voice_to_playing, 0);
				tvBody.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						playMusic(msg.getMessageBody().substring(0,
								msg.getMessageBody().indexOf("#")), tvBody);
					}
				});
			} else if (msg.getMessageBody().contains(".jpg")) {
				ivBody.setVisibility(View.VISIBLE);
				tvBody.setVisibility(View.GONE);
				ivBody.setAdjustViewBounds(true);
				// 调用动画实例
				// 加载动画资源文件
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(context, R.drawable.loading_animation);
				// 开始动画
				ivBody.startAnimation(hyperspaceJumpAnimation);
				// 读取图片
				imageUpdateTask.addImageView(msg.getMessageBody(), ivBody,
						freshUpdate, msg.getCreateTime());
				ivBody.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent itemIntent = new Intent(context,
								ViewImageActivity.class);
						itemIntent.putExtra("url", msg.getMessageBody());
						context.startActivity(itemIntent);
					}
				});
			} else {
				EmotionUtil mEmotionUtil = EmotionUtil.getInstance(context);

				SpannableString spannableString = mEmotionUtil.getExpressionString(context,
						msg.getMessageBody());

				tvBody.setText(spannableString);
			}

			TextView createTime = (TextView) v
					.findViewById(R.id.tv_chat_item_to_createtime);
			if (!"".equals(msg.getCreateTime())) {
				createTime.setText(msg.getCreateTime().substring(0, 19));
			} else {
				createTime.setVisibility(View.GONE);
			}
		}
		return v;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Stops and resets whatever was playing, then marks the new row as loading. The actual
	 * playback starts later in downHandler once the file is cached.
	 */
	private void playMusic(String name, TextView textView) {
		
		Log.d(tag, name);
		if (name != null) {
			downloadThread = new Thread() {
				@Override
				public void run() {
					Message msg = downHandler.obtainMessage();
					// The local cache name is derived from the remote location, so a clip that was
					// tapped before is found again under the same name.
					String voiceName = SystemTools.parseFileName(name);
					// 判断缓存是否已存在
					Boolean fileAlreadyExists = SystemTools
							.isCachedFileExists(voiceName,
									ApplicationTools.voice_cache_path);
					// 已经缓存到本地了就不用下了
					if (!fileAlreadyExists) {
						try {
							SystemTools.downloadFileToCache(voiceName, name,
									ApplicationTools.voice_cache_path);
						} catch (Exception e) {
							Log.e(tag,
									"download voice | fail in download | voiceUrl = "
											+ name);
							Log.e(tag, Log.getStackTraceString(e));
						}
					}
					msg.getData().putString("name", voiceName);
					msg.sendToTarget();
				}
			};
			// The thread starts before currentTextView is switched. Its result reaches downHandler
			// through the handler's queue, so it is handled after this click finishes when both
			// run on the same looper.
			downloadThread.start();
			// Resets the previous row to its idle icon so that only one row looks active.
			if (timer != null) {
				timer.cancel();
			}
			if (currentTextView != null) {
				currentTextView.setText("");
				if (currentTextView.getTag().equals("from")) {
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.voice_from_playing, 0);
				} else {
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.voice_to_playing, 0);
				}
			}
			try {
				// Stops a clip that is still playing before the new one loads; reset in
				// downHandler then clears the player.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			} catch (Exception e) {
				Log.d(tag, "Exception e");
				// the broken player is made ready again for the clip being downloaded
				mMediaPlayer.reset();
				e.printStackTrace();
				if (currentTextView != null && currentTextView.getTag().equals("from")) {
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.voice_from_playing_error, 0);
				} else if (currentTextView != null) {
					currentTextView.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.voice_to_playing_error, 0);
				}
			}
			// The tapped view becomes the shared target and shows the loading icon until
			// downHandler starts playback or shows an error.
			currentTextView = textView;
			// 下载中...
			currentTextView.setText("");
			currentTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.chat_load, 0);
		}
	}

}
