/*
 * Holds one profile record (name, location, prices, contact and status fields) as a mutable bean
 * and carries it between Android components as a Parcelable. writeToParcel flattens the fields
 * into a Parcel as a fixed sequence of ints and strings. CREATOR rebuilds an instance through the
 * Parcel constructor, which replays that sequence in readFromParcel. A Parcel stores values
 * without names, so the two methods must list the fields in the same order and with the same
 * types, and a field added to one must go into the other at the same position.
 */
package com.brivevex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsultantInfo implements Parcelable {
	/**
	 * Starts at -1 rather than null so that an object built with the no-argument constructor can
	 * still be written. writeToParcel unboxes it with writeInt, so setting it to null makes
	 * writing throw a NullPointerException.
	 */
	private Integer id = -1;
	private String thumbnailUrl;
	private String name;
	private String province;
	private String city;
	private String county;
	private String consultingType;
	/**
	 * Coordinates are kept as whole numbers and default to 0; like id, both are unboxed by
	 * writeInt and must not be null when the object is parcelled.
	 */
	private Integer lat = 0;
	private Integer lon = 0;
	private String speciality;
	private String consultingNum;
	private String level; // 县级,省级,国际级
	private String consultingHours; // 从事时间

	/**
	 * Primitive, so it defaults to 0 and is parcelled with writeInt like the boxed fields.
	 */
	private int star;
	/** 线下咨询价格 */
	private String interviewPrice;
	/** 电话咨询价格 */
	private String phonePrice;
	/** 语音咨询价格 */
	private String voicePrice;
	private String intro;
	/** 主要荣誉 */
	private String honour;
	/** 性别：男[01] */
	private String sex;
	/** QQ */
	private String QQ;
	/** 手机 */
	private String mobilePhone;
	/** 云客服的帐号 */
	private String orgName;
	/** 云客服的状态[0关闭，1开启]*/
	private String cloudStatus;
	/** 云客服的电话*/
	private String cloudTel;
	/** 顾问的状态[0离线，1在线，2忙碌]*/
	private String curStatus;
	/** 1小时云客服的费用 */
	private String cloudPrice;

	/**
	 * Leaves each field at its initializer or null; callers fill it through the setters before
	 * passing it on.
	 */
	public ConsultantInfo() {

	}

	/**
	 * Used by CREATOR to rebuild an instance; the parcel must be positioned at the start of data
	 * produced by writeToParcel.
	 */
	public ConsultantInfo(Parcel in) {
		readFromParcel(in);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getConsultingType() {
		return consultingType;
	}

	public void setConsultingType(String consultingType) {
		this.consultingType = consultingType;
	}

	public Integer getLat() {
		return lat;
	}

	public void setLat(Integer lat) {
		this.lat = lat;
	}

	public Integer getLon() {
		return lon;
	}

	public void setLon(Integer lon) {
		this.lon = lon;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getConsultingNum() {
		return consultingNum;
	}

	public void setConsultingNum(String consultingNum) {
		this.consultingNum = consultingNum;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getInterviewPrice() {
		return interviewPrice;
	}

	public void setInterviewPrice(String interviewPrice) {
		this.interviewPrice = interviewPrice;
	}

	public String getPhonePrice() {
		return phonePrice;
	}

	public void setPhonePrice(String phonePrice) {
		this.phonePrice = phonePrice;
	}

	public String getVoicePrice() {
		return voicePrice;
	}

	public void setVoicePrice(String voicePrice) {
		this.voicePrice = voicePrice;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getHonour() {
		return honour;
	}

	public void setHonour(String honour) {
		this.honour = honour;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getCloudStatus() {
		return cloudStatus;
	}

	public void setCloudStatus(String cloudStatus) {
		this.cloudStatus = cloudStatus;
	}

	public String getCloudTel() {
		return cloudTel;
	}

	public void setCloudTel(String cloudTel) {
		this.cloudTel = cloudTel;
	}

	public String getCurStatus() {
		return curStatus;
	}

	public void setCurStatus(String curStatus) {
		this.curStatus = curStatus;
	}

	public String getCloudPrice() {
		return cloudPrice;
	}

	public void setCloudPrice(String cloudPrice) {
		this.cloudPrice = cloudPrice;
	}

	/**
	 * Android calls createFromParcel when reading an instance out of an Intent or Bundle, and
	 * newArray to allocate an array of nulls of the requested length that it then fills.
	 */
	public static final Parcelable.Creator<ConsultantInfo> CREATOR = new Parcelable.Creator<ConsultantInfo>() {
		@Override
		public ConsultantInfo createFromParcel(Parcel in) {
			return new ConsultantInfo(in);
		}

		@Override
		public ConsultantInfo[] newArray(int size) {
			return new ConsultantInfo[size];
		}
	};

	/**
	 * Returns 0 because no field is a file descriptor or other special object.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 27 values in declaration order: four ints (id, lat, lon, star) and 23 strings. The
	 * flag argument is not consulted, and a null string is accepted by writeString and comes back
	 * as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(id);
		dest.writeString(thumbnailUrl);
		dest.writeString(name);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(county);
		dest.writeString(consultingType);
		dest.writeInt(lat);
		dest.writeInt(lon);
		dest.writeString(speciality);
		dest.writeString(consultingNum);
		dest.writeString(level);
		dest.writeString(consultingHours);
		dest.writeInt(star);
		dest.writeString(interviewPrice);
		dest.writeString(phonePrice);
		dest.writeString(voicePrice);
		dest.writeString(intro);
		dest.writeString(honour);
		dest.writeString(sex);
		dest.writeString(QQ);
		dest.writeString(mobilePhone);
		dest.writeString(orgName);
		dest.writeString(cloudStatus);
		dest.writeString(cloudTel);
		dest.writeString(curStatus);
		dest.writeString(cloudPrice);
	}

	/**
	 * Lists all fields in parcel order for logging, contact fields such as mobilePhone and QQ
	 * included.
	 */
	@Override
	public String toString() {
		return "ConsultantInfo [id=" + id + ", thumbnailUrl=" + thumbnailUrl
				+ ", name=" + name + ", province=" + province + ", city="
				+ city + ", county=" + county + ", consultingType="
				+ consultingType + ", lat=" + lat + ", lon=" + lon
				+ ", speciality=" + speciality + ", consultingNum="
				+ consultingNum + ", level=" + level + ", consultingHours="
				+ consultingHours + ", star=" + star + ", interviewPrice="
				+ interviewPrice + ", phonePrice=" + phonePrice
				+ ", voicePrice=" + voicePrice + ", intro=" + intro
				+ ", honour=" + honour + ", sex=" + sex + ", QQ=" + QQ
				+ ", mobilePhone=" + mobilePhone + ", orgName=" + orgName
				+ ", cloudStatus=" + cloudStatus + ", cloudTel=" + cloudTel
				+ ", curStatus=" + curStatus + ", cloudPrice=" + cloudPrice
				+ "]";
	}

	/**
	 * Must mirror writeToParcel step for step. Reading a string where an int was written, or
	 * skipping one value, shifts every later field; for example, swapping lat and lon here would
	 * silently exchange the two coordinates.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readInt();
		thumbnailUrl = in.readString();
		name = in.readString();
		province = in.readString();
		city = in.readString();
		county = in.readString();
		consultingType = in.readString();
		lat = in.readInt();
		lon = in.readInt();
		speciality = in.readString();
		consultingNum = in.readString();
		level = in.readString();
		consultingHours = in.readString();
		star = in.readInt();
		interviewPrice = in.readString();
		phonePrice = in.readString();
		voicePrice = in.readString();
		intro = in.readString();
		honour = in.readString();
		sex = in.readString();
		QQ = in.readString();
		mobilePhone = in.readString();
		orgName = in.readString();
		cloudStatus = in.readString();
		cloudTel = in.readString();
		curStatus = in.readString();
		cloudPrice = in.readString();
	}

	/**
	 * consultingHours sits between level and star in both parcel methods even though its accessors
	 * are declared down here.
	 */
	public String getConsultingHours() {
		return consultingHours;
	}

	public void setConsultingHours(String consultingHours) {
		this.consultingHours = consultingHours;
	}

}
