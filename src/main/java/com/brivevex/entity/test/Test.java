/*
 * Carries one test's listing data as six strings and lets Android pass it between components as a
 * Parcelable. writeToParcel and readFromParcel must handle the fields in the same order, id
 * through image, because a Parcel is read back by position and not by name. CREATOR rebuilds an
 * instance through the Parcel constructor.
 */
package com.brivevex.entity.test;

import android.os.Parcel;
import android.os.Parcelable;

public class Test implements Parcelable {

	private String id;
	private String name;
	private String desc;
	private String count;
	private String commentNum;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Test() {

	}

	public Test(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		// Zero, because the parcel holds only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(desc);
		dest.writeString(count);
		dest.writeString(commentNum);
		dest.writeString(image);
	}

	/**
	 * The reading order mirrors writeToParcel exactly, so a new field has to be added at the same
	 * place in both methods.
	 */
	private void readFromParcel(Parcel source) {
		id = source.readString();
		name = source.readString();
		desc = source.readString();
		count = source.readString();
		commentNum = source.readString();
		image = source.readString();
	}

	/**
	 * Android looks up this public static field by name to unparcel Test objects; newArray serves
	 * typed arrays.
	 */
	public static final Parcelable.Creator<Test> CREATOR = new Creator<Test>() {

		@Override
		public Test createFromParcel(Parcel source) {
			return new Test(source);
		}

		@Override
		public Test[] newArray(int size) {
			return new Test[size];
		}
	};

	@Override
	public String toString() {
		return "Test [id=" + id
				+ ", name=" + name
				+ ", desc=" + desc
				+ ", count=" + count
				+ ", commentNum=" + commentNum
				+ ", image=" + image + "]";
	}
}
