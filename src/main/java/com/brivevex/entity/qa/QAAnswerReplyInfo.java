/*
 * Models one answer or comment on a question, with its author, level, content, timestamps, ranking
 * and the id of the question it belongs to, and an optional nested list of further replies. As a
 * Parcelable it writes eight string fields in a fixed order, and the Parcel constructor reads them
 * back in that exact order, so both lists must change together. The nested replyList is left out
 * of the parcel. A reply rebuilt through CREATOR therefore has a null replyList even when the sent
 * object had children. toString does include replyList, so it prints nested replies through their
 * own toString calls.
 */
package com.brivevex.entity.qa;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QAAnswerReplyInfo implements Parcelable {
	// 回答（评论）的 id，name，level，content，time，rankingNo
	// replyCreateTime 表示回答或评论提交的时间
	// replyUpdateTime 表示回答或者评论更新的时间
	private String replyId, replyUserName, consultorLevel, replyContent,
			replyCreateTime, replyUpdateTime, rankingNo;
	// 被回答的问题id
	private String problemId;
	// 回答（评论）列表（可扩展）
	private ArrayList<QAAnswerReplyInfo> replyList;

	/**
	 * Returns 0 because no field holds a file descriptor or other special object.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "QAAnswerReplyInfo [replyId=" + replyId + ", replyUserName="
				+ replyUserName + ", consultorLevel=" + consultorLevel
				+ ", replyContent=" + replyContent + ", replyCreateTime="
				+ replyCreateTime + ", replyUpdateTime=" + replyUpdateTime
				+ ", rankingNo=" + rankingNo + ", replyList=" + replyList
				+ ", problemId=" + problemId + "]";
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public String getConsultorLevel() {
		return consultorLevel;
	}

	public void setConsultorLevel(String consultorLevel) {
		this.consultorLevel = consultorLevel;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyCreateTime() {
		return replyCreateTime;
	}

	public void setReplyCreateTime(String replyCreateTime) {
		this.replyCreateTime = replyCreateTime;
	}

	public String getReplyUpdateTime() {
		return replyUpdateTime;
	}

	public void setReplyUpdateTime(String replyUpdateTime) {
		this.replyUpdateTime = replyUpdateTime;
	}

	public String getRankingNo() {
		return rankingNo;
	}

	public void setRankingNo(String rankingNo) {
		this.rankingNo = rankingNo;
	}

	public ArrayList<QAAnswerReplyInfo> getReplyList() {
		return replyList;
	}

	/**
	 * Keeps the given list reference as is; this list lives only in memory and is dropped when the
	 * object goes through a Parcel.
	 */
	public void setReplyList(ArrayList<QAAnswerReplyInfo> replyList) {
		this.replyList = replyList;
	}

	public String getProblemId() {
		return problemId;
	}

	public void setProblemId(String problemId) {
		this.problemId = problemId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Wire order: replyId, replyUserName, consultorLevel, replyContent, replyCreateTime,
		// replyUpdateTime, rankingNo, problemId, which matches the constructor below.
		dest.writeString(replyId);
		dest.writeString(replyUserName);
		dest.writeString(consultorLevel);
		dest.writeString(replyContent);
		dest.writeString(replyCreateTime);
		dest.writeString(replyUpdateTime);
		dest.writeString(rankingNo);
		dest.writeString(problemId);
	}

	/**
	 * Delegates to the Parcel constructor, so any change to the field order only needs to be made
	 * in writeToParcel and that constructor.
	 */
	public static final Parcelable.Creator<QAAnswerReplyInfo> CREATOR = new Creator<QAAnswerReplyInfo>() {

		@Override
		public QAAnswerReplyInfo createFromParcel(Parcel source) {
			return new QAAnswerReplyInfo(source);
		}

		@Override
		public QAAnswerReplyInfo[] newArray(int size) {
			return new QAAnswerReplyInfo[size];
		}
	};

	public QAAnswerReplyInfo() {

	}

	/**
	 * Reads the eight strings in the same order writeToParcel wrote them; swapping two reads would
	 * quietly put, for example, the content into the user name.
	 */
	public QAAnswerReplyInfo(Parcel source) {
		replyId = source.readString();
		replyUserName = source.readString();
		consultorLevel = source.readString();
		replyContent = source.readString();
		replyCreateTime = source.readString();
		replyUpdateTime = source.readString();
		rankingNo = source.readString();
		problemId = source.readString();
	}

}
