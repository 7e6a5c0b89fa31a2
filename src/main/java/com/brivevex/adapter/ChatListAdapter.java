/*
 * Renders a one-to-one chat as a list of chat_item rows, one per ChatMsg, each showing either the
 * friend's half or the user's own half of the layout with the other half hidden. The half is
 * chosen by comparing each message's account with the FriendInfo given at construction. Remote
 * head pictures for either side go to the ImageBatchUpdateTask together with the message's create
 * time.
 */
package com.brivevex.adapter;

import android.content.Context;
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
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.chat.ChatMsg;
import com.brivevex.entity.chat.FriendInfo;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter implements OnClickListener {
	private static String tag = ChatListAdapter.class.getName();
	private ArrayList<ChatMsg> chatList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Every remote photo in getView is queued here together with its target ImageView.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);
	private FriendInfo friend;

	public ChatListAdapter(Context context, ArrayList<ChatMsg> chatList,
			FriendInfo friend) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.chatList = chatList;
		this.friend = friend;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for any row until a list exists.
		return chatList == null ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMsg msg = chatList.get(position);
		View view = inflater.inflate(R.layout.chat_item, null);
		// Only messages whose account equals the friend's go to the friend side. Every other
		// message is drawn as the user's own, and a null account on the message throws here.
		if (msg.getUserAccount().equals(friend.getAccount())) {
			// 对方消息
			view.findViewById(R.id.ll_chat_item_to).setVisibility(View.GONE);
			ImageView fromPhoto = (ImageView) view
					.findViewById(R.id.iv_chat_item_from_photo);
			String imgUserPictureUrl = friend.getPhotoUrl();
			// A null URL or the literal text "null" shows default_user, and an empty URL shows
			// anonymous. Any other URL is queued, and the tag stores the queued URL so the same
			// view is not queued twice for it.
			if (imgUserPictureUrl != null
					&& !imgUserPictureUrl.equals("null")) {
				if (imgUserPictureUrl.equals("")) {
					fromPhoto.setImageResource(R.drawable.anonymous);
				} else if (fromPhoto.getTag() == null
						|| !fromPhoto.getTag().equals(imgUserPictureUrl)) {
					// 显示动画
					Animation loadingAnimation = AnimationUtils.loadAnimation(
							context, R.drawable.loading_animation);
					fromPhoto.startAnimation(loadingAnimation);
					// 懒加载
					imageUpdateTask.addImageView(imgUserPictureUrl,
							fromPhoto, null, msg.getCreateTime());
					fromPhoto.setTag(imgUserPictureUrl);
				}
			} else {
				// 显示普通图片
				fromPhoto.setImageResource(R.drawable.default_user);
			}
			TextView fromBody = (TextView) view
					.findViewById(R.id.tv_chat_item_from_body);
			fromBody.setText(msg.getMessageBody());
			TextView fromCreatetime = (TextView) view
					.findViewById(R.id.tv_chat_item_from_createtime);
			// Only the first 19 characters of the create time are shown. An empty time hides the
			// field, and a non-empty time shorter than 19 characters makes substring throw.
			if (!"".equals(msg.getCreateTime())) {
				fromCreatetime.setText(msg.getCreateTime().substring(0, 19));
			} else {
				fromCreatetime.setVisibility(View.GONE);
			}
		} else {
			// 本人消息
			view.findViewById(R.id.ll_chat_item_from).setVisibility(View.GONE);
			ImageView toPhoto = (ImageView) view
					.findViewById(R.id.iv_chat_item_to_photo);
			// The cached user bitmap is used first. Without it the picture is loaded from
			// getSecHeadPicture(), or the default is shown when that is empty.
			if (ApplicationTools.userBitmap != null) {
				toPhoto.setImageBitmap(ApplicationTools.userBitmap);
			} else {
				if (!ApplicationTools.userProfile.getSecHeadPicture().equals("")) {
					// 显示动画
					Animation loadingAnimation = AnimationUtils
							.loadAnimation(context,
									R.drawable.loading_animation);
					toPhoto.startAnimation(loadingAnimation);
					// 懒加载
					imageUpdateTask.addImageView(
							ApplicationTools.userProfile.getSecHeadPicture(),
							toPhoto, null, msg.getCreateTime());
				} else {
					toPhoto.setBackgroundResource(R.drawable.default_user);
				}
			}
			TextView toBody = (TextView) view
					.findViewById(R.id.tv_chat_item_to_body);
			toBody.setText(msg.getMessageBody());
			TextView toCreatetime = (TextView) view
					.findViewById(R.id.tv_chat_item_to_createtime);
			if (!"".equals(msg.getCreateTime())) {
				toCreatetime.setText(msg.getCreateTime().substring(0, 19));
			} else {
				toCreatetime.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void onClick(View arg0) {
	}
}
