/*
 * Parses one page of question replies into QAAnswerReplyInfo objects, where each reply can carry
 * its own nested replies, then reads the paging numbers into lastPage and currentPage. Rows sit in
 * data.paging.list and their column names in data.fields. After setReplyListFromJSON runs, the
 * getters expose the list and the page values. A failure is logged and recorded as
 * APPLICATION_ERROR rather than thrown.
 */
package com.brivevex.parse.qa;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.qa.QAAnswerReplyInfo;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答问题回复数列表解析类
 * 
 */

public class QAAnswerReplyParse extends BaseParse {
	private static final String tag = QAAnswerReplyParse.class.getName();
	private ArrayList<QAAnswerReplyInfo> replyList;
	/**
	 * data.paging's pageCount and nowPage, read after the rows.
	 */
	private int lastPage;
	private int currentPage;

	public ArrayList<QAAnswerReplyInfo> getReplyList() {
		return replyList;
	}

	/**
	 * JSON--遍历用户的问题回复数列表
	 */
	public void setReplyListFromJSON() {
		try {
			replyList = new ArrayList<QAAnswerReplyInfo>();
			// Rows live under data.paging, while fields sits directly under data. A missing path
			// throws and ends the whole parse.
			JSONArray dataList = dataParser.getJSONObject("data").getJSONObject("paging").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");

			for (int j = 0; j < dataList.length(); j++) {

				QAAnswerReplyInfo reply = new QAAnswerReplyInfo();
				JSONArray data = dataList.getJSONArray(j);
				for (int i = 0; i < fields.length(); i++) {
					if ("replyId".equals(fields.getString(i))) {
						reply.setReplyId(data.getString(i));
					}
					if ("replyContent".equals(fields.getString(i))) {
						reply.setReplyContent(data.getString(i));
					}
					if ("replyCreatetime".equals(fields.getString(i))) {
						reply.setReplyCreateTime(data.getString(i));
					}
					if ("replyUpdatetime".equals(fields.getString(i))) {
						reply.setReplyUpdateTime(data.getString(i));
					}
					if ("consultorName".equals(fields.getString(i))) {
						reply.setReplyUserName(data.getString(i));
					}
					if ("rankingNo".equals(fields.getString(i))) {
						reply.setRankingNo(data.getString(i));
					}
					if ("cSpeciallevel".equals(fields.getString(i))) {
						reply.setConsultorLevel(data.getString(i));
					}
					if ("problemId".equals(fields.getString(i))) {
						reply.setProblemId(data.getString(i));
					}
					// Nested replies are rows laid out by the same top-level fields array, but
					// only five columns are copied into each child, and children are not searched
					// for further replyList columns. For fields [replyId, replyList] and row
					// ["r1",[["r2",[]]]], reply r1 gets one child, r2.
					if ("replyList".equals(fields.getString(i))) {
						JSONArray dataList2 = data.getJSONArray(i);
						ArrayList<QAAnswerReplyInfo> childList = new ArrayList<QAAnswerReplyInfo>();

						for (int m = 0; m < dataList2.length(); m++) {
							QAAnswerReplyInfo child = new QAAnswerReplyInfo();
							JSONArray data2 = dataList2.getJSONArray(m);
							for (int n = 0; n < fields.length(); n++) {
								// Only the indexes of the five copied columns must exist in a
								// child row. A child row too short for one of them throws and
								// aborts the rest of the page.
								if (fields.getString(n).equals("replyId")) {
									child.setReplyId(data2.getString(n));
								}
								if (fields.getString(n).equals("replyContent")) {
									child.setReplyContent(data2.getString(n));
								}
								if (fields.getString(n).equals("replyCreatetime")) {
									child.setReplyCreateTime(data2.getString(n));
								}
								if (fields.getString(n).equals("replyUpdatetime")) {
									child.setReplyUpdateTime(data2.getString(n));
								}
								if (fields.getString(n).equals("consultorName")) {
									child.setReplyUserName(data2.getString(n));
								}
							}
							childList.add(child);
						}
						reply.setReplyList(childList);
					}
				}
				replyList.add(reply);
			}
			// Paging is read only after every row succeeds. On any row error, lastPage and
			// currentPage keep their earlier values, while replyList keeps the rows added before
			// the failure.
			JSONObject pages = dataParser.getJSONObject("data").getJSONObject("paging");
			setLastPage(pages.getInt("pageCount"));
			setCurrentPage(pages.getInt("nowPage"));
		} catch (Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    	setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "QAAnswerReplyParse [replyList=" + replyList + ", dataParser=" + dataParser + ", txtParse=" + txtParse
				+ "]";
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
