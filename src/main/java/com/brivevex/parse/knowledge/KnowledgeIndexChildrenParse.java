/*
 * Turns a column-and-row table under data into a tree of KnowledgeIndex nodes. data.fields names
 * the columns, and each row in data.list is an array whose positions follow those names.
 * setKnowledgeIndexChildrenListFromJSON builds the top-level nodes and hands each childrenList
 * column to setKnowledgeIndexChildrenList, which recurses into nested rows. Errors at either level
 * are logged and recorded as APPLICATION_ERROR instead of thrown.
 */
package com.brivevex.parse.knowledge;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.knowledge.KnowledgeIndex;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 知识库-获取知识目录列表解析类
 * 
 */

public class KnowledgeIndexChildrenParse extends BaseParse {
	/** **************变量定义******************* */
	private static final String tag = KnowledgeIndexChildrenParse.class.getName();
	// 知识目录列表
	private ArrayList<KnowledgeIndex> knowledgeIndexList;

	public ArrayList<KnowledgeIndex> getKnowledgeIndexList() {
		return knowledgeIndexList;
	}

	/**
	 * JSON-遍历查询知识目录
	 */
	public void setKnowledgeIndexChildrenListFromJSON() {
		try {
			// Each call creates a fresh list, so a list returned earlier by the getter keeps its
			// old contents. If parsing fails midway, this list holds the nodes added so far.
			knowledgeIndexList = new ArrayList<KnowledgeIndex>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			for (int i = 0; i < dataList.length(); i++) {
				JSONArray data = dataList.getJSONArray(i);
				KnowledgeIndex knowledge = new KnowledgeIndex();
				for (int j = 0; j < fields.length(); j++) {
					if ("classNumber".equals(fields.getString(j))) {
						knowledge.setClassNumber(data.getString(j));
					}
					if ("className".equals(fields.getString(j))) {
						knowledge.setClassName(data.getString(j));
					}
					if ("parentNumber".equals(fields.getString(j))) {
						knowledge.setClassParentNumber(data.getString(j));
					}
					if ("isLeaf".equals(fields.getString(j))) {
						knowledge.setIsLeaf(data.getString(j));
					}
					// Top-level rows always go through the child parser, even when their
					// childrenList column is empty, and that empty case is what sets isTop on
					// them.
					if ("childrenList".equals(fields.getString(j))) {
						setKnowledgeIndexChildrenList(data, j, knowledge);
					}
				}
				knowledgeIndexList.add(knowledge);
			}

		} catch (Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    	setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	/**
	 * JSON-下级知识目录（递归解析）
	 */
	public void setKnowledgeIndexChildrenList(JSONArray data, int j, KnowledgeIndex knowledge) {
		// Failures are caught here, so the caller's loop continues and still adds the node, but
		// that node is then left without a children list.
		try{	
			ArrayList<KnowledgeIndex>   childrenList=new ArrayList<KnowledgeIndex>();
			JSONArray optionData = data.getJSONArray(j);
			if (optionData.length() > 0) {
				for (int k = 0; k < optionData.length(); k++) {
					JSONArray sList = optionData.getJSONArray(k);
					if (sList != null) {
						KnowledgeIndex knowledgeChildren = new KnowledgeIndex();
						JSONArray childrenFields = dataParser.getJSONObject("data").getJSONArray("fields");

						for (int g = 0; g < childrenFields.length(); g++) {
							if ("classNumber".equals(childrenFields.getString(g))) {
								knowledgeChildren.setClassNumber(sList.getString(g));
							}
							if ("className".equals(childrenFields.getString(g))) {
								knowledgeChildren.setClassName(sList.getString(g));
							}
							if ("parentNumber".equals(childrenFields.getString(g))) {
								knowledgeChildren.setClassParentNumber(sList.getString(g));
							}
							if ("isLeaf".equals(childrenFields.getString(g))) {
								knowledgeChildren.setIsLeaf(sList.getString(g));
							}
							if ("childrenList".equals(childrenFields.getString(g)) && sList.getJSONArray(g).length() > 0) {
								setKnowledgeIndexChildrenList(sList, g, knowledgeChildren);
							}
						}
						childrenList.add(knowledgeChildren);
					}
				}
			} else {
				knowledge.isTop = true;
			}
			knowledge.setKnowledgeIndexChildrenList(childrenList);
		}catch (Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    	setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
		
	}

	@Override
	public String toString() {
		return "KnowledgeIndexChildrenParse [knowledgeIndexList="
				+ knowledgeIndexList + ", dataParser=" + dataParser
				+ ", txtParse=" + txtParse + "]";
	}
	
	

}
