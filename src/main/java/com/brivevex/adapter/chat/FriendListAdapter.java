/*
 * Backs an expandable friends list whose group rows and friend rows come from the GroupInfo list
 * passed in. Each group row shows the group name. Each friend row shows the account, nickname,
 * last message, a photo requested through the image batch task, and sex, online and notice icons.
 * A touch listener on each friend row does three things: a left swipe shows a delete button, a
 * right swipe hides it, and a tap opens the chat screen. Deleting asks for confirmation, removes
 * the roster entry on a worker thread, and then edits groups 0 and 1 of the static
 * XmppConnection.groupList on the main thread.
 */
package com.brivevex.adapter.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.chat.FriendChatActivity;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.common.SystemTools;
import com.brivevex.common.XmppConnection;
import com.brivevex.entity.chat.FriendInfo;
import com.brivevex.entity.chat.GroupInfo;

import java.util.ArrayList;

public class FriendListAdapter extends BaseExpandableListAdapter {

	private static final String tag = FriendListAdapter.class.getName();

	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);
	/**
	 * Passed with every photo request in getChildView; any message it receives redraws the whole
	 * list. The no-argument Handler constructor binds it to the looper of the thread that builds
	 * the adapter, so that thread must have one.
	 */
	private Handler freshUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FriendListAdapter.this.notifyDataSetChanged();
		}
	};

	private LayoutInflater mChildInflater;

	private Context context = null;
	/**
	 * Held by reference rather than copied, so the caller's later edits show after
	 * notifyDataSetChanged, and getGroup(String) removes entries from the caller's list.
	 */
	private ArrayList<GroupInfo> groupList;

	public FriendListAdapter(Context context, ArrayList<GroupInfo> groupList) {
		this.context = context;
		this.groupList = groupList;
		mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 取得布局填充器
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Each GroupInfo must have a non-null friend list; an out-of-range position throws.
		return groupList.get(groupPosition).getFriendInfoList().size();
	}

	public GroupInfo getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * Linear search by name that also prunes: any group whose name is null or empty is removed
	 * from the shared list. It returns the last matching group, since the loop does not stop at a
	 * match. It returns null when nothing matches or the list is empty.
	 */
	public GroupInfo getGroup(String groupName) {
		GroupInfo groupInfo = null;
		if (this.getGroupCount() > 0) {
			int j = this.getGroupCount();
			for (int i = 0; i < j; i++) {
				GroupInfo holder = this.getGroup(i);
				if (TextUtils.isEmpty(holder.getGroupName())) {
					// groups without a name are dropped from the list
					groupList.remove(holder);
					// Stepping i and j back rechecks the element that shifted into slot i and
					// shrinks the bound. Example: for groups ["", "Friends"] searched for
					// "Friends", i=0 removes the empty one, i becomes -1 and j becomes 1, then the
					// loop brings i back to 0 and finds "Friends".
					i--;
					j--;
				} else if (holder.getGroupName().equals(groupName)) {
					groupInfo = holder;
				}
			}
			return groupInfo;
		} else {
			return groupInfo;
		}
	}

	public FriendInfo getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFriendInfoList()
				.get(childPosition);
	}

	/**
	 * Ids are just positions, which matches hasStableIds reporting false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		final View view = mChildInflater.inflate(
				R.layout.friend_group_item, null);

		TextView tvAccount = (TextView) view
				.findViewById(R.id.tv_friend_group_item_name);
		ImageView ivGroupIcon = (ImageView) view
				.findViewById(R.id.iv_friend_group_item_icon);
		String groupname = groupList.get(groupPosition).getGroupName();
		tvAccount.setText(groupname);
		return view;

	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		// An empty group yields a null view instead of an inflated row.
		if (groupList.get(groupPosition).getFriendInfoList().size() == 0) {
			return view;
		}
		view = mChildInflater
				.inflate(R.layout.friend_child_item, null);
		// Only rows in group 0 get the background with the arrow.
		if (groupPosition == 0) {
			view.setBackgroundResource(R.drawable.lib_item);
		} else {
			view.setBackgroundResource(R.drawable.lib_item_no_arrow);
		}

		TextView tvAccount = (TextView) view
				.findViewById(R.id.tv_friend_child_item_account);
		TextView tvNickname = (TextView) view
				.findViewById(R.id.tv_friend_child_item_nickname);
		TextView tvLastMessage = (TextView) view
				.findViewById(R.id.tv_friend_child_item_lastmessage);
		ImageView ivPhoto = (ImageView) view
				.findViewById(R.id.iv_friend_child_item_photo);
		ImageView ivPhotoSex = (ImageView) view
				.findViewById(R.id.iv_friend_child_item_photo_sex);
		ImageView ivStatus = (ImageView) view
				.findViewById(R.id.iv_friend_child_item_status);
		ImageView ivNotice = (ImageView) view
				.findViewById(R.id.iv_friend_child_item_notice);
		final ImageView ivDelete = (ImageView) view
				.findViewById(R.id.iv_friend_child_item_delete);

		final FriendInfo friend = groupList.get(groupPosition)
				.getFriendInfoList().get(childPosition);
		
		
		tvAccount.setText(friend.getAccount());
		tvNickname.setText(friend.getNickname());

		tvLastMessage.setText(friend.getLastMessage());
		String imgUserPictureUrl = friend.getPhotoUrl();
		// Photo URL cases: null or the literal text "null" shows the default user image, an empty
		// string shows the anonymous image, and anything else is queued for download.
		if (imgUserPictureUrl == null || imgUserPictureUrl.equals("null")) {
			ivPhoto.setImageResource(R.drawable.default_user);
		} else if (imgUserPictureUrl.equals("")) {
			ivPhoto.setImageResource(R.drawable.anonymous);
		} else if (ivPhoto.getTag() == null
				|| !ivPhoto.getTag().equals(imgUserPictureUrl)) {
			// The tag holds the URL already requested for this ImageView, so the same URL is not
			// queued twice for one view. The loading animation starts before the request is
			// queued.
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.drawable.loading_animation);
			ivPhoto.startAnimation(hyperspaceJumpAnimation);
			Log.d(tag, "addImageViewaddImageView");
			imageUpdateTask.addImageView(imgUserPictureUrl, ivPhoto,
					freshUpdate, "");
			ivPhoto.setTag(imgUserPictureUrl);
		}
		// Only sex codes 0 and 1 set an icon; any other value leaves the layout's default image.
		if (friend.getSex() == 0) {
			ivPhotoSex.setImageResource(R.drawable.userinfo_icon_female);
		} else if (friend.getSex() == 1) {
			ivPhotoSex.setImageResource(R.drawable.userinfo_icon_male);
		}

		// Status 1 shows the online icon; every other value shows offline.
		if (friend.getStatus() == 1) {
			ivStatus.setImageResource(R.drawable.friend_online);
		} else {
			ivStatus.setImageResource(R.drawable.friend_offline);
		}

		if (friend.getNotice() == 1) {
			ivNotice.setImageResource(R.drawable.friend_message_notice);
		} else {
			ivNotice.setImageResource(R.drawable.transparent);
		}

		// The delete icon only asks for confirmation; it becomes visible after a left swipe,
		// handled below.
		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				delFriendAction(friend.getAccount());
			}
		});

		// ACTION_DOWN records the start point, and ACTION_UP classifies the gesture by the
		// horizontal travel start.x - end.x. Returning true consumes the events, so the row's own
		// click handling does not run and the tap case here stands in for it.
		view.setOnTouchListener(new View.OnTouchListener() {
			private PointF start = new PointF();
			private PointF end = new PointF();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					start.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:
					end.set(event.getX(), event.getY());
					// Travel of more than 10 pixels to the left shows the delete icon; for
					// example, down at x=200 and up at x=180 gives 20. More than 10 to the right
					// hides it. Anything within 10 either way counts as a tap.
					if ((start.x - end.x) > 10) {
						ivDelete.setVisibility(View.VISIBLE);
						Animation hyperspaceJumpAnimation = AnimationUtils
								.loadAnimation(context,
										R.drawable.delete_animation);
						ivDelete.startAnimation(hyperspaceJumpAnimation);
					} else if ((start.x - end.x) < -10) {
						ivDelete.setVisibility(View.GONE);
					} else {
						FriendListAdapter.this.notifyDataSetChanged();

						// Taps in group 1 only show a wait toast. Returning false leaves the event
						// to the view's own handling.
						if (groupPosition == 1) {
							SystemTools.showToast(context,
									R.string.toast_chat_pls_wait);
							return false;
						}

						// The friend is read from group 0 of the static XmppConnection.groupList
						// at childPosition, not from this adapter's list. Both must hold friends
						// in the same order for the tap to open the right chat.
						ArrayList<FriendInfo> friendList = XmppConnection.groupList
								.get(0).getFriendInfoList();

						// Clearing the notice flag makes this row show the transparent icon the
						// next time it is drawn.
						friendList.get(childPosition).setNotice(0);

						Intent intent = new Intent(context,
								FriendChatActivity.class);
						intent.putExtra("friend",
								friendList.get(childPosition));
						context.startActivity(intent);
						break;
					}
					break;
				default:
					break;
				}
				return true;

			}
		});
		return view;
	}

	/**
	 * Shows a confirmation dialog for deleting the friend with the given account. Confirm does the
	 * removal off the UI thread; cancel only dismisses.
	 */
	private void delFriendAction(final String actionFriend) {
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		final AlertDialog dialog = builer.create();
		dialog.show();
		// The window is sized after show() to 90% of the screen width and 40% of its height, for
		// example 972 by 768 on a 1080 by 1920 display. The dialog_common layout then becomes its
		// content.
		dialog.getWindow()
				.setLayout(
						(int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
						(int) (context.getResources().getDisplayMetrics().heightPixels * 0.4));
		dialog.getWindow().setContentView(R.layout.dialog_common);

		TextView tvTitle = (TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_title);
		tvTitle.setText(R.string.tip_del_this_friend);
		TextView tvDesc = (TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_desc);
		// The message is the head string, then the account, then the end string, joined together.
		tvDesc.setText(context.getResources().getString(
				R.string.tip_del_friend_head)
				+ actionFriend
				+ context.getResources().getString(R.string.tip_del_friend_end));
		dialog.getWindow().findViewById(R.id.bt_dialog_common_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Roster removal and the broadcasts run off the UI thread. The list
						// edits go to the main thread, where the list is shown.
						new Thread() {
							public void run() {
								// removeUser reports whether the roster removal succeeded; only
								// success edits the lists.
								if (XmppConnection.removeUser(XmppConnection
										.helpConnection().getRoster(),
										actionFriend)) {

									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											ArrayList<FriendInfo> unConfirmList = XmppConnection.groupList
													.get(1).getFriendInfoList();

											// Only the first entry with this account is removed
											// from each list. Breaking right after remove avoids
											// the ConcurrentModificationException the for-each
											// iterator would throw on its next step.
											for (FriendInfo f : unConfirmList) {
												if (f.getAccount().equals(actionFriend)) {
													unConfirmList.remove(f);
													break;
												}
											}

											ArrayList<FriendInfo> friendList = XmppConnection.groupList
													.get(0).getFriendInfoList();

											for (FriendInfo f : friendList) {
												if (f.getAccount().equals(actionFriend)) {
													friendList.remove(f);
													break;
												}
											}
										}
									});

									// Success and failure each send a different broadcast action.
									Intent sendIntent = new Intent(
											"cn.xrong.secret.friend.service.userManager");
									context.sendBroadcast(sendIntent);

								} else {
									Intent sendIntent = new Intent(
											"cn.xrong.secret.friend.service.conn_unusual");
									context.sendBroadcast(sendIntent);

								}
							}
						}.start();
					}
				});
		dialog.getWindow().findViewById(R.id.bt_dialog_common_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Every friend row is selectable.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
