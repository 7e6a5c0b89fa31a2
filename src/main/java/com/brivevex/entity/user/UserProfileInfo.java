/*
 * Holds a user profile as eight strings (id, nickname, sex, birth date, account, two head-picture
 * values, a consultor flag) plus an int energy value, and passes it between Android components as
 * a Parcelable. writeToParcel and readFromParcel define the wire order, which differs from
 * declaration order: energyValue sits sixth, between userAccount and secHeadPicture. CREATOR
 * builds through the Parcel constructor, which delegates to readFromParcel, so those two methods
 * are the only places the order lives.
 */
package com.brivevex.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfileInfo implements Parcelable {
	// userAccount: 用户账号 nikeName: 用户昵称；sex：性别；birthDate：生日
	private String userId, nikeName, sex, birthDate, userAccount,
			secHeadPicture, isConsultor, userHeadPicture;
	/**
	 * Kept outside the string group because it is written with writeInt at its own spot in the
	 * parcel order.
	 */
	private int energyValue;

	@Override
	public String toString() {
		return "UserProfileInfo [userId=" + userId + ", nikeName=" + nikeName
				+ ", sex=" + sex + ", birthDate=" + birthDate + ", userAccount="
				+ userAccount + ", secHeadPicture=" + secHeadPicture
				+ ",energyValue=" + energyValue + ", userHeadPicture="
				+ userHeadPicture + ", isConsultor=" + isConsultor + "]";
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getEnergyValue() {
		return energyValue;
	}

	public void setEnergyValue(int energyValue) {
		this.energyValue = energyValue;
	}

	public String getSecHeadPicture() {
		return secHeadPicture;
	}

	public void setSecHeadPicture(String secHeadPicture) {
		this.secHeadPicture = secHeadPicture;
	}

	public String getUserHeadPicture() {
		return userHeadPicture;
	}

	public void setUserHeadPicture(String userHeadPicture) {
		this.userHeadPicture = userHeadPicture;
	}

	public String getIsConsultor() {
		return isConsultor;
	}

	public void setIsConsultor(String isConsultor) {
		this.isConsultor = isConsultor;
	}

	public UserProfileInfo() {

	}

	/**
	 * Used only by CREATOR; all reading is done by readFromParcel so the order is defined once.
	 */
	public UserProfileInfo(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	// 将UserProfileInfo写入Parcel
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// Order: userId, nikeName, sex, birthDate, userAccount, energyValue, secHeadPicture,
		// userHeadPicture, isConsultor; userHeadPicture comes before isConsultor here, unlike the
		// field declaration.
		dest.writeString(userId);
		dest.writeString(nikeName);
		dest.writeString(sex);
		dest.writeString(birthDate);
		dest.writeString(userAccount);
		// The only int in the stream; moving it changes where readFromParcel must call readInt.
		dest.writeInt(energyValue);
		dest.writeString(secHeadPicture);
		dest.writeString(userHeadPicture);
		dest.writeString(isConsultor);
	}

	// 从Parcel中读取UserProfileInfo
	private void readFromParcel(Parcel source) {
		// Must match writeToParcel read for read, including the readInt in sixth place; a
		// misplaced readInt would misread the data for every later field.
		userId = source.readString();
		nikeName = source.readString();
		sex = source.readString();
		birthDate = source.readString();
		userAccount = source.readString();
		energyValue = source.readInt();
		secHeadPicture = source.readString();
		userHeadPicture = source.readString();
		isConsultor = source.readString();
	}

	/**
	 * Android calls createFromParcel when unpacking a UserProfileInfo, for example from an Intent
	 * extra, and newArray when it needs an array of them.
	 */
	public static final Parcelable.Creator<UserProfileInfo> CREATOR = new Creator<UserProfileInfo>() {
		@Override
		public UserProfileInfo createFromParcel(Parcel source) {
			return new UserProfileInfo(source);
		}

		@Override
		public UserProfileInfo[] newArray(int size) {
			return new UserProfileInfo[size];
		}
	};
}
