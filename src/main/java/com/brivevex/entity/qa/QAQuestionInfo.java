/*
 * Holds one question posted by a user: ids, title, content, create and update times, an account
 * string, and counts of replies and reads. It implements Parcelable by writing seven strings
 * followed by two ints. CREATOR rebuilds an instance through the no-arg constructor and assigns
 * the private fields directly, which the nested class is allowed to do. No other constructor reads
 * a Parcel. writeToParcel and createFromParcel are the only two places that define the field
 * order, so they must be kept in step.
 */
package com.brivevex.entity.qa;

import android.os.Parcel;
import android.os.Parcelable;

public class QAQuestionInfo implements Parcelable {

	// 问题提问者信息，包括用户的id，详尽的提问题目和内容，提问的时间
	private String questionId, citizenId, questionTitle, questionContent,
			questionCreatetime, questionUpdatetime, brivevexAccount;
	// 该问答的回复数和被围观次数
	private int replyNum, readNum;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getCitizenId() {
		return citizenId;
	}

	public void setCitizenId(String citizenId) {
		this.citizenId = citizenId;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	public String getQuestionCreatetime() {
		return questionCreatetime;
	}

	public void setQuestionCreatetime(String questionCreatetime) {
		this.questionCreatetime = questionCreatetime;
	}

	public String getQuestionUpdatetime() {
		return questionUpdatetime;
	}

	public void setQuestionUpdatetime(String questionUpdatetime) {
		this.questionUpdatetime = questionUpdatetime;
	}

	public String getBrivevexAccount() {
		return brivevexAccount;
	}

	public void setBrivevexAccount(String brivevexAccount) {
		this.brivevexAccount = brivevexAccount;
	}

	/**
	 * Returns the stored count only; nothing in this class derives it from a reply list.
	 */
	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	@Override
	public String toString() {
		return "QAQuestionInfo [questionId=" + questionId + ", citizenId="
				+ citizenId + ", questionTitle=" + questionTitle
				+ ", questionContent=" + questionContent
				+ ", questionCreatetime=" + questionCreatetime
				+ ", questionUpdatetime=" + questionUpdatetime
				+ ", brivevexAccount=" + brivevexAccount + ", replyNum="
				+ replyNum + ", readNum=" + readNum + "]";
	}

	/**
	 * Returns 0 because the object holds only strings and ints, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings come first and the two counts last, so the reader must call readString seven
		// times before its two readInt calls.
		dest.writeString(questionId);
		dest.writeString(citizenId);
		dest.writeString(questionTitle);
		dest.writeString(questionContent);
		dest.writeString(questionCreatetime);
		dest.writeString(questionUpdatetime);
		dest.writeString(brivevexAccount);
		// replyNum is written before readNum; reversing either side alone would swap the two
		// counts after transfer, for example 3 replies and 40 reads becoming 40 replies and 3
		// reads.
		dest.writeInt(replyNum);
		dest.writeInt(readNum);
	}

	public static final Parcelable.Creator<QAQuestionInfo> CREATOR = new Creator<QAQuestionInfo>() {

		@Override
		public QAQuestionInfo createFromParcel(Parcel source) {
			// Fills the instance field by field instead of through a Parcel constructor; each read
			// must follow the order used in writeToParcel.
			QAQuestionInfo qaQuestionInfo = new QAQuestionInfo();
			qaQuestionInfo.questionId = source.readString();
			qaQuestionInfo.citizenId = source.readString();
			qaQuestionInfo.questionTitle = source.readString();
			qaQuestionInfo.questionContent = source.readString();
			qaQuestionInfo.questionCreatetime = source.readString();
			qaQuestionInfo.questionUpdatetime = source.readString();
			qaQuestionInfo.brivevexAccount = source.readString();
			qaQuestionInfo.replyNum = source.readInt();
			qaQuestionInfo.readNum = source.readInt();
			return qaQuestionInfo;
		}

		@Override
		public QAQuestionInfo[] newArray(int size) {
			return new QAQuestionInfo[size];
		}
	};

}
