/*
 * Holds one record of content, timing, comment count and author profile fields as a mutable bean
 * and passes it between Android components as a Parcelable. writeToParcel writes the fields as a
 * fixed sequence of strings and ints. CREATOR's createFromParcel builds an empty instance and
 * assigns the private fields straight from the parcel in that same sequence. The two lists must
 * stay identical in order and type, since the parcel stores no field names.
 */
package com.brivevex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SecretInfo implements Parcelable {
	/**
	 * 密事ID
	 * */
	private String secId;

	/**
	 * 密事内容
	 * */
	private String secContent;

	/**
	 * 密事时间
	 * */
	private String secTime;

	/**
	 * 评论数量
	 * */
	private String secCommentNum;

	/**
	 * 用户昵称
	 * */
	private String secNickname;
	
	/**
	 * 用户真实姓名
	 * */
	private String citizenName;

	/**
	 * 用户头像
	 * */
	private String secImage;
	/**
	 * Written and read after secBad in the parcel, so its position there differs from its
	 * declaration order.
	 */
	private String secGood;

	/**
	 * 差评率
	 * */
	private String secBad;

	/**
	 * 工作年限
	 * */
	private String secWorkTime;

	private String secOpenTime;
	/**
	 * 是否匿名
	 * */
	private String secIsOpen;
	private String secPicture;
	/**
	 * These primitive ints default to 0 when unset and are parcelled with writeInt.
	 */
	private int secHandType;
	/** 用户性别：男[01] */
	private int sex;
	/** 用户帐号 */
	private String userAccount;

	/**
	 * Includes all 18 fields, secAnonymous and energy as well, although they are declared at the
	 * end of the class.
	 */
	@Override
	public String toString() {
		return "SecretInfo [secId=" + secId + ", secContent=" + secContent
				+ ", secTime=" + secTime + ", secCommentNum=" + secCommentNum
				+ ", secNickname=" + secNickname
				+ ",citizenName=" + citizenName + ", secImage="
				+ secImage + ", secGood=" + secGood + ", secBad=" + secBad
				+ ", secWorkTime=" + secWorkTime + ", secOpenTime="
				+ secOpenTime + ",  secIsOpen=" + secIsOpen + ", secPicture="
				+ secPicture + ", secHandType=" + secHandType + ", sex=" + sex
				+ ", userAccount=" + userAccount + ", secAnonymous="
				+ secAnonymous + ",  energy=" + energy
				+ "]";
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSecId() {
		return secId;
	}

	public void setSecId(String secId) {
		this.secId = secId;
	}

	public String getSecContent() {
		return secContent;
	}

	public void setSecContent(String secContent) {
		this.secContent = secContent;
	}

	public String getSecTime() {
		return secTime;
	}

	public void setSecTime(String secTime) {
		this.secTime = secTime;
	}

	public String getSecCommentNum() {
		return secCommentNum;
	}

	public void setSecCommentNum(String secCommentNum) {
		this.secCommentNum = secCommentNum;
	}

	public String getSecNickname() {
		return secNickname;
	}

	public void setSecNickname(String secNickname) {
		this.secNickname = secNickname;
	}
	
	public String getCitizenName() {
		return citizenName;
	}

	public void setCitizenName(String citizenName) {
		this.citizenName = citizenName;
	}

	public String getSecWorkTime() {
		return secWorkTime;
	}

	public void setSecWorkTime(String secWorkTime) {
		this.secWorkTime = secWorkTime;
	}

	public String getSecOpenTime() {
		return secOpenTime;
	}

	public void setSecOpenTime(String secOpenTime) {
		this.secOpenTime = secOpenTime;
	}

	public String getSecIsOpen() {
		return secIsOpen;
	}

	public void setSecIsOpen(String secIsOpen) {
		this.secIsOpen = secIsOpen;
	}

	public String getSecPicture() {
		return secPicture;
	}

	public void setSecPicture(String secPicture) {
		this.secPicture = secPicture;
	}

	public int getSecHandType() {
		return secHandType;
	}

	public void setSecHandType(int secHandType) {
		this.secHandType = secHandType;
	}

	/**
	 * createFromParcel uses the implicit no-argument constructor and, being nested in this class,
	 * can set the private fields without setters. Each read must match the corresponding write in
	 * writeToParcel; for example, secBad is read before secGood because it was written first.
	 */
	public static final Parcelable.Creator<SecretInfo> CREATOR = new Parcelable.Creator<SecretInfo>() {
		@Override
		public SecretInfo createFromParcel(Parcel in) {
			SecretInfo secret = new SecretInfo();
			secret.secId = in.readString();
			secret.secContent = in.readString();
			secret.secTime = in.readString();
			secret.secCommentNum = in.readString();
			secret.secNickname = in.readString();
			secret.citizenName = in.readString();
			secret.secImage = in.readString();
			secret.secBad = in.readString();
			secret.secGood = in.readString();
			secret.secWorkTime = in.readString();
			secret.secOpenTime = in.readString();
			secret.secIsOpen = in.readString();
			secret.secPicture = in.readString();
			secret.secHandType = in.readInt();
			secret.sex = in.readInt();
			secret.userAccount = in.readString();
			secret.secAnonymous = in.readString();
			secret.energy = in.readInt();
			return secret;
		}

		// Returns an array of nulls of the requested length for Android to fill.
		@Override
		public SecretInfo[] newArray(int size) {
			return new SecretInfo[size];
		}
	};

	/**
	 * Returns 0 since no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 18 values: 15 strings and three ints (secHandType, sex, energy). A null string
	 * survives the round trip as null, while the int fields cannot be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(secId);
		dest.writeString(secContent);
		dest.writeString(secTime);
		dest.writeString(secCommentNum);
		dest.writeString(secNickname);
		dest.writeString(citizenName);
		dest.writeString(secImage);
		dest.writeString(secBad);
		dest.writeString(secGood);
		dest.writeString(secWorkTime);
		dest.writeString(secOpenTime);
		dest.writeString(secIsOpen);
		dest.writeString(secPicture);
		dest.writeInt(secHandType);
		dest.writeInt(sex);
		dest.writeString(userAccount);
		dest.writeString(secAnonymous);
		dest.writeInt(energy);
	}

	public String getSecImage() {
		return secImage;
	}

	public void setSecImage(String secImage) {
		this.secImage = secImage;
	}

	public String getSecGood() {
		return secGood;
	}

	public void setSecGood(String secGood) {
		this.secGood = secGood;
	}

	public String getSecBad() {
		return secBad;
	}

	public void setSecBad(String secBad) {
		this.secBad = secBad;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getSecAnonymous() {
		return secAnonymous;
	}

	public void setSecAnonymous(String secAnonymous) {
		this.secAnonymous = secAnonymous;
	}

	/**
	 * Declared after the accessors but still part of toString and both parcel methods, placed
	 * after userAccount and before energy.
	 */
	private String secAnonymous;

	/** 多少密出度值 */
	private int energy;

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

}
