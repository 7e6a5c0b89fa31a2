/*
 * One chat message as stored by DBHelper and passed between components in intents. It is
 * Parcelable so it can travel in extras such as "message". writeToParcel and readFromParcel must
 * keep the same order, five strings as declared, or the values land in the wrong fields.
 */
package com.brivevex.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsg implements Parcelable {

	/**
	 * The sender: this user for sent messages and the friend for received ones.
	 */
	private String userAccount;
	private String to;
	private String messageType;
	private String messageBody;
	/**
	 * Text of Timestamp.toString when set by FriendChatActivity.
	 */
	private String createTime;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ChatMsg() {

	}

	public ChatMsg(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userAccount);
		dest.writeString(to);
		dest.writeString(messageType);
		dest.writeString(messageBody);
		dest.writeString(createTime);
	}

	private void readFromParcel(Parcel source) {
		userAccount = source.readString();
		to = source.readString();
		messageType = source.readString();
		messageBody = source.readString();
		createTime = source.readString();
	}

	/**
	 * Parcel calls this to rebuild messages from extras.
	 */
	public static final Parcelable.Creator<ChatMsg> CREATOR = new Creator<ChatMsg>() {

		@Override
		public ChatMsg createFromParcel(Parcel source) {
			return new ChatMsg(source);
		}

		@Override
		public ChatMsg[] newArray(int size) {
			return new ChatMsg[size];
		}
	};

	@Override
	public String toString() {
		return "ChatMsg [userAccount=" + userAccount
				+ ", to=" + to
				+ ", messageType=" + messageType
				+ ", messageBody=" + messageBody
				+ ", createTime=" + createTime + "]";
	}
}
