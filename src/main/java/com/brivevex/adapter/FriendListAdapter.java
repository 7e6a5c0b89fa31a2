/*
 * Backs an expandable friend list in which each GroupInfo is a group row and each FriendInfo in it
 * a child row. A child row shows account, nickname, last message, photo, sex, online status and a
 * notice badge. Child rows handle their own touches: a horizontal swipe shows or hides a delete
 * icon, and a tap opens FriendChatActivity. Group positions 0 and 1 are treated specially: taps in
 * group 1 only show a wait toast, while chats and deletions read and change
 * XmppConnection.groupList's groups 0 and 1. Deleting goes through a confirmation dialog whose
 * worker thread updates the roster and those lists, then broadcasts the outcome.
 */
package com.brivevex.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
	private LayoutInflater mChildInflater;
	private ArrayList<GroupInfo> groupList;
	private Context context;
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);

	public FriendListAdapter(Context context, ArrayList<GroupInfo> groupList) {
		this.context = context;
		this.groupList = groupList;
		this.mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getFriendInfoList().size();
	}

	@Override
	public GroupInfo getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	/**
	 * Scans every group and removes those with an empty or null name as a side effect. Returns the
	 * last group whose name equals groupName, or null when none does. Example: for names [A, "",
	 * B] and groupName B, index 1 is removed, the loop revisits index 1 and finds B, and the list
	 * is left as [A, B].
	 */
	public GroupInfo getGroup(String groupName) {
		GroupInfo groupInfo = null;
		if (getGroupCount() > 0) {
			int j = getGroupCount();
			for (int i = 0; i < j; i++) {
				GroupInfo holder = getGroup(i);
				if (TextUtils.isEmpty(holder.getGroupName())) {
					groupList.remove(holder);
					// the list shrank, so revisit this index
					i--;
					j--;
				} else if (holder.getGroupName().equals(groupName)) {
					groupInfo = holder;
				}
			}
		}
		return groupInfo;
	}

	@Override
	public FriendInfo getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getFriendInfoList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the position inside its group, so different groups share ids, and
		// hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = mChildInflater.inflate(R.layout.friend_group_item, null);
		TextView tvAccount = (TextView) view
				.findViewById(R.id.tv_friend_group_item_name);
		ImageView ivIcon = (ImageView) view
				.findViewById(R.id.iv_friend_group_item_icon);
		String groupname = groupList.get(groupPosition).getGroupName();
		tvAccount.setText(groupname);
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupList.get(groupPosition).getFriendInfoList().size() == 0)
			return null;
		View view = mChildInflater.inflate(R.layout.friend_child_item, null);
		// The first group's rows use the lib_item background, and every other group uses
		// lib_item_no_arrow.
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
		final ImageView ivPhoto = (ImageView) view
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
		// Follows the same photo rule as the chat list: null or "null" gives default_user, and
		// empty gives anonymous. Other URLs are queued once per view through the tag, here with an
		// empty fourth argument.
		if (imgUserPictureUrl != null && !imgUserPictureUrl.equals("null")) {
			if (imgUserPictureUrl.equals("")) {
				ivPhoto.setImageResource(R.drawable.anonymous);
			} else if (ivPhoto.getTag() == null
					|| !ivPhoto.getTag().equals(imgUserPictureUrl)) {
				// 显示动画
				Animation loadingAnimation = AnimationUtils.loadAnimation(
						context, R.drawable.loading_animation);
				ivPhoto.startAnimation(loadingAnimation);
				// 懒加载
				imageUpdateTask.addImageView(imgUserPictureUrl,
						ivPhoto, null, "");
				ivPhoto.setTag(imgUserPictureUrl);
			}
		} else {
			// 显示普通图片
			ivPhoto.setImageResource(R.drawable.default_user);
		}
		// Sex values 0 and 1 pick the female and male icons, and any other value leaves the
		// layout's own image. Status 1 counts as online and notice 1 shows the message badge; any
		// other value shows the offline or transparent image.
		if (friend.getSex() == 0) {
			ivPhotoSex.setImageResource(R.drawable.userinfo_icon_female);
		} else if (friend.getSex() == 1) {
			ivPhotoSex.setImageResource(R.drawable.userinfo_icon_male);
		}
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
		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delFriendAction(friend.getAccount());
			}
		});
		// Keeps the press position from ACTION_DOWN so that ACTION_UP can measure the horizontal
		// move start.x - end.x in pixels. Example: down at x=200 and up at x=150 gives 50, which
		// is above 20, so the delete icon appears. Up at x=240 gives -40 and hides it. A move
		// within 20 either way counts as a tap.
		view.setOnTouchListener(new OnTouchListener() {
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
					if (start.x - end.x > 20) {
						ivDelete.setVisibility(View.VISIBLE);
						// 显示动画
						Animation loadingAnimation = AnimationUtils
								.loadAnimation(context,
										R.drawable.delete_animation);
						ivDelete.startAnimation(loadingAnimation);
					} else if (start.x - end.x < -20) {
						ivDelete.setVisibility(View.GONE);
					} else {
						// The tap path refreshes the list first. Rows in group 1 then stop with a
						// toast and return false.
						notifyDataSetChanged();
						if (groupPosition == 1) {
							SystemTools.showToast(context,
									R.string.toast_chat_pls_wait);
							return false;
						}
						// The friend passed to the chat is read from XmppConnection.groupList's
						// first group at this child position, not from this adapter's list, and
						// its notice flag is cleared there before the activity starts.
						ArrayList<FriendInfo> friendList = XmppConnection.groupList
								.get(0).getFriendInfoList();
						friendList.get(childPosition).setNotice(0);
						Intent intent = new Intent(context,
								FriendChatActivity.class);
						intent.putExtra("friend",
								friendList.get(childPosition));
						context.startActivity(intent);
					}
				}
				// Returning true for ACTION_DOWN keeps the rest of the gesture, including
				// ACTION_UP, coming to this listener.
				return true;
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Asks for confirmation before deleting actionFriend. Both buttons dismiss the dialog, and
	 * only confirm starts the removal thread.
	 */
	private void delFriendAction(final String actionFriend) {
		Builder builer = new Builder(context);
		final AlertDialog dialog = builer.create();
		dialog.show();
		// Size and content are set on the window after show(), so dialog_common replaces the
		// dialog's own layout. The size is 90% of screen width and 40% of screen height, for
		// example 972 by 768 pixels on a 1080 by 1920 screen.
		dialog.getWindow().setLayout(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
				(int) (context.getResources().getDisplayMetrics().heightPixels * 0.4));
		dialog.getWindow().setContentView(R.layout.dialog_common);
		((TextView) dialog.getWindow().findViewById(
				R.id.tv_dialog_common_title))
				.setText(R.string.tip_del_this_friend);
		((TextView) dialog.getWindow().findViewById(R.id.tv_dialog_common_desc))
				.setText(context.getResources().getString(
						R.string.tip_del_friend_head)
						+ actionFriend
						+ context.getResources().getString(
								R.string.tip_del_friend_end));
		dialog.getWindow().findViewById(R.id.bt_dialog_common_confirm)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The dialog closes first and the removal runs on its own thread. Success
						// and failure are each signalled by a broadcast with a different action.
						new Thread() {
							@Override
							public void run() {
								Intent sendIntent;
								// 先删用户
								if (XmppConnection.removeUser(XmppConnection
										.getConnection().getRoster(),
										actionFriend)) {
									// 再删关注列表
									ArrayList<FriendInfo> unConfirmList = XmppConnection.groupList
											.get(1).getFriendInfoList();
									// Only the first entry with this account is removed from each
									// list. The break right after remove ends the for-each before
									// its iterator sees the changed list, which could otherwise
									// throw ConcurrentModificationException.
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
									// The userManager broadcast is sent only after both lists are
									// updated. A failed roster removal sends conn_unusual instead
									// and leaves the lists untouched.
									sendIntent = new Intent(
											"cn.xrong.secret.friend.service.userManager");
									context.sendBroadcast(sendIntent);
								} else {
									sendIntent = new Intent(
											"cn.xrong.secret.friend.service.conn_unusual");
									context.sendBroadcast(sendIntent);
								}
							};
						}.start();
					}
				});
		dialog.getWindow().findViewById(R.id.bt_dialog_common_cancel)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
}
