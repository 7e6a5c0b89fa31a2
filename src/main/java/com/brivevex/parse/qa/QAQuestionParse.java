/*
 * Parses one page of resident questions from data.paging.list into QAQuestionInfo objects, using
 * data.fields to name each row's columns. It then stores the page count and the current page.
 * setQAQuestionListFromJSON must run before the getters; until then the list is null and both page
 * numbers are 0.
 */
package com.brivevex.parse.qa;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.qa.QAQuestionInfo;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答问题列表解析类
 * 
 */

public class QAQuestionParse extends BaseParse {

	private static final String tag = QAQuestionParse.class.getName();
	private ArrayList<QAQuestionInfo> qaQuestionList;
	private int currentPage;
	private int lastPage;

	/**
	 * @return qaQuestionList QA问题集合
	 */
	public ArrayList<QAQuestionInfo> getQAQuestionList() {
		return qaQuestionList;
	}

	/**
	 * JSON-遍历查询居民提出的所有问题
	 */
	public void setQAQuestionListFromJSON() {
		try {
			// Each call creates a new list, so a list returned earlier by getQAQuestionList is not
			// refreshed.
			qaQuestionList = new ArrayList<QAQuestionInfo>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONObject("paging").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");

			for (int j = 0; j < dataList.length(); j++) {
				QAQuestionInfo qa = new QAQuestionInfo();
				JSONArray data = dataList.getJSONArray(j);
				for (int i = 0; i < fields.length(); i++) {
					if ("problemId".equals(fields.getString(i))) {
						qa.setQuestionId(data.getString(i));
					}
					if ("citizenId".equals(fields.getString(i))) {
						qa.setCitizenId(data.getString(i));
					}
					if ("problemTitle".equals(fields.getString(i))) {
						qa.setQuestionTitle(data.getString(i));
					}
					if ("problemContent".equals(fields.getString(i))) {
						qa.setQuestionContent(data.getString(i));
					}
					if ("problemCreatetime".equals(fields.getString(i))) {
						qa.setQuestionCreatetime(data.getString(i));
					}
					if ("problemUpdatetime".equals(fields.getString(i))) {
						qa.setQuestionUpdatetime(data.getString(i));
					}
					if ("brivevexAccount".equals(fields.getString(i))) {
						qa.setBrivevexAccount(data.getString(i));
					}
					// replyNum and readNum go through getInt, which accepts a JSON number or a
					// numeric string such as "12". Any other value throws, which stops the page
					// with the rows added so far still in the list.
					if ("replyNum".equals(fields.getString(i))) {
						qa.setReplyNum(data.getInt(i));
					}
					if ("readNum".equals(fields.getString(i))) {
						qa.setReadNum(data.getInt(i));
					}
				}
				qaQuestionList.add(qa);
			}
			// 取得分页信息
			JSONObject pages = dataParser.getJSONObject("data").getJSONObject("paging");
			setLastPage(pages.getInt("pageCount"));
			setCurrentPage(pages.getInt("nowPage"));
		} catch (Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    	setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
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

	@Override
	public String toString() {
		return "QAQuestionParse [qaQuestionList=" + qaQuestionList + ", dataParser=" + dataParser + ", txtParse="
				+ txtParse + "]";
	}

}
