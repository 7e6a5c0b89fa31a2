/*
 * Builds one KnowledgeContent from flat top-level string keys read through the inherited
 * dataParser, and exposes it through a getter. setKnowledgeContentFromJSON must run first, or the
 * getter returns null.
 */
package com.brivevex.parse.knowledge;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.knowledge.KnowledgeContent;
import com.brivevex.parse.BaseParse;

/**
 * 知识库-知识内容解析类
 * 
 */

public class KnowledgeContentParse extends BaseParse {
	
	private static final String tag = KnowledgeContentParse.class.getName();
	private KnowledgeContent knowledgeContent;
	
	public KnowledgeContent getKnowledgeContent() {
		return knowledgeContent;
	}


	/**
	 * JSON-解析知识内容实体
	 */
	public void setKnowledgeContentFromJSON() {
		// The entity is created before any key is read. A missing key or failed read jumps to the
		// catch, which leaves a partly filled entity in knowledgeContent and records
		// APPLICATION_ERROR through setResultStatus instead of throwing to the caller.
		try {
			knowledgeContent = new KnowledgeContent();
			knowledgeContent.setClassNumber(dataParser.getString("classNumber"));
			knowledgeContent.setClassName(dataParser.getString("className"));
			knowledgeContent.setClassParentNumber(dataParser.getString("parentNumber"));
			knowledgeContent.setContent1(dataParser.getString("content1"));
			knowledgeContent.setContent2(dataParser.getString("content2"));
			knowledgeContent.setContent3(dataParser.getString("content3"));
			knowledgeContent.setContent4(dataParser.getString("content4"));
		} catch (Exception ex) {
	    	Log.e(tag, Log.getStackTraceString(ex));
	    	setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}


	@Override
	public String toString() {
		return "knowledgeContent [knowledgeContent=" + knowledgeContent
				+ ", dataParser=" + dataParser + ", txtParse=" + txtParse + "]";
	}

}
