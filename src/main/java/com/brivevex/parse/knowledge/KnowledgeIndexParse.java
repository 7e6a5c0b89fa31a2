/*
 * Reads the first level of the knowledge catalogue from data.fields and data.list into a list of
 * KnowledgeIndex. Only the classNumber, className and classPicture columns are copied, and no
 * nesting is followed. Call setKnowledgeIndexListFromJSON before getKnowledgeIndexList, which
 * returns null until then.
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

public class KnowledgeIndexParse extends BaseParse {
	/** **************变量定义******************* */
	private static final String tag = KnowledgeIndexParse.class.getName();
	// 知识目录列表
	private ArrayList<KnowledgeIndex> knowledgeIndexList;

	public ArrayList<KnowledgeIndex> getKnowledgeIndexList() {
		return knowledgeIndexList;
	}

	/**
	 * JSON-遍历查询第一级知识目录
	 */
	public void setKnowledgeIndexListFromJSON() {
		try {
			knowledgeIndexList = new ArrayList<KnowledgeIndex>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");

			for (int i = 0; i < dataList.length(); i++) {
				JSONArray data = dataList.getJSONArray(i);
				KnowledgeIndex knowledge = new KnowledgeIndex();
				// Columns are matched by name, so their order in fields may vary. Unknown columns
				// are skipped, and a column absent from fields leaves that property unset. With
				// fields [className, classNumber] and row ["Diet","3"], the node gets number 3 and
				// name Diet.
				for (int j = 0; j < fields.length(); j++) {
					if ("classNumber".equals(fields.getString(j))) {
						knowledge.setClassNumber(data.getString(j));
					}
					if ("className".equals(fields.getString(j))) {
						knowledge.setClassName(data.getString(j));
					}
					if ("classPicture".equals(fields.getString(j))) {
						knowledge.setClassPicture(data.getString(j));
					}
				}
				knowledgeIndexList.add(knowledge);
			}
		} catch (Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    	setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "KnowledgeIndexParse [knowledgeIndexList=" + knowledgeIndexList
				+ ", dataParser=" + dataParser + ", txtParse=" + txtParse + "]";
	}
	
}
