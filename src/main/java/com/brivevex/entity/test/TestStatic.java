/*
 * Carries one student's test summary for a knowledge point, a mastery result string and a test
 * count, as a Parcelable. writeToParcel writes resultEl then testCount, and the Parcel constructor
 * calls readFromParcel, which reads them back in that order. CREATOR goes through that
 * constructor.
 */
package com.brivevex.entity.test;

import android.os.Parcel;
import android.os.Parcelable;

public class TestStatic implements Parcelable {
	// resultEl: 该生测试出来的掌握程度
	// testCount: 该生该知识点的测试次数
	private String resultEl;
	private int testCount;

	public TestStatic() {

	}

	public TestStatic(Parcel source) {
		readFromParcel(source);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resultEl);
		// The int follows the string, so readFromParcel must read the string first and then the
		// int.
		dest.writeInt(testCount);

	}

	/**
	 * Mirrors writeToParcel; reading the int first would misread the parcel data.
	 */
	private void readFromParcel(Parcel source) {
		resultEl = source.readString();
		testCount = source.readInt();

	}

	public static final Parcelable.Creator<TestStatic> CREATOR = new Creator<TestStatic>() {

		@Override
		public TestStatic createFromParcel(Parcel source) {
			return new TestStatic(source);
		}

		@Override
		public TestStatic[] newArray(int size) {
			return new TestStatic[size];
		}
	};

	@Override
	public String toString() {
		return "TestStatic [resultEl=" + resultEl + ", testCount=" + testCount
				+ "]";
	}

	public int getTestCount() {
		return testCount;
	}

	public void setTestCount(int testCount) {
		this.testCount = testCount;
	}

	public String getResultEl() {
		return resultEl;
	}

	public void setResultEl(String resultEl) {
		this.resultEl = resultEl;
	}

}
