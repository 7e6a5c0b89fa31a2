/*
 * One friend or contact as shown in the chat screens, Parcelable so it can be passed as the
 * "friend" extra. writeToParcel and readFromParcel must match: four strings, then sex, status and
 * notice as ints in that order; a change to one order without the other shifts every later value.
 */
package com.brivevex.entity.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfo implements Parcelable {

	private String account;
	private String nickname;
	private String photoUrl;
	private String lastMessage;
	/**
	 * -1 until set, and carried through parcels unchanged.
	 */
	private int sex = -1;
	private int status;
	private int notice;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNotice() {
		return notice;
	}

	public void setNotice(int notice) {
		this.notice = notice;
	}

	public FriendInfo() {

	}

	public FriendInfo(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeString(nickname);
		dest.writeString(photoUrl);
		dest.writeString(lastMessage);
		dest.writeInt(sex);
		dest.writeInt(status);
		dest.writeInt(notice);
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private void readFromParcel(Parcel source) {
		account = source.readString();
		nickname = source.readString();
		photoUrl = source.readString();
		lastMessage = source.readString();
		sex = source.readInt();
		status = source.readInt();
		notice = source.readInt();
	}

	public static final Parcelable.Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {

		@Override
		public FriendInfo createFromParcel(Parcel source) {
			return new FriendInfo(source);
		}

		@Override
		public FriendInfo[] newArray(int size) {
			return new FriendInfo[size];
		}
	};

	@Override
	public String toString() {
		return "FriendInfo [account=" + account
				+ ", nickname=" + nickname
				+ ", photoUrl=" + photoUrl
				+ ", lastMessage=" + lastMessage
				+ ", sex=" + sex
				+ ", status=" + status
				+ ", notice=" + notice + "]";
	}
}
