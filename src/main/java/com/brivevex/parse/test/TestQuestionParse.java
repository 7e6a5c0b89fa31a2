/*
 * Converts a question list response into TestQuestion objects, each with its own option list.
 * setTestQuestionListFromJSON reads positional rows from data.list, names their columns through
 * data.fields, and stores the result for getTestQuestionList. A selectsOption column holds a
 * nested array of option rows; each becomes a TestQuestionOption attached to its question. Any
 * exception is logged and sets APPLICATION_ERROR on the inherited status. Questions added before
 * the failure stay in the list.
 */
package com.brivevex.parse.test;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.test.TestQuestion;
import com.brivevex.entity.test.TestQuestionOption;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 试题
 * @Package com.brivevex.parse.test
 * @Filename TestQuestionParse
 *
 */
public class TestQuestionParse extends BaseParse {

	private static final String tag = TestQuestionParse.class.getName();
	
	private ArrayList<TestQuestion> testQuestionList;
	
	public ArrayList<TestQuestion> getTestQuestionList() {
		return testQuestionList;
	}

	public void setTestQuestionListFromJSON(){
		try{
			this.testQuestionList = new ArrayList<TestQuestion>();
			
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			
			for(int i=0;i < dataList.length();i++){
				JSONArray data = dataList.getJSONArray(i);
				TestQuestion testQuestion = new TestQuestion();
				// Column j of the row is used for whichever field name sits at index j of
				// data.fields; unrecognised names are skipped.
				for(int j=0;j < fields.length();j++){
					if("bankId".equals(fields.getString(j))){
						testQuestion.setTestId(data.getString(j));
					}
					if("questionId".equals(fields.getString(j))){
						testQuestion.setId(data.getString(j));
					}
					if("questionNumber".equals(fields.getString(j))){
						testQuestion.setNumber(data.getString(j));
					}
					if("questionName".equals(fields.getString(j))){
						testQuestion.setName(data.getString(j));
					}
					//选项
					if("selectsOption".equals(fields.getString(j))){
						// The option column must itself be a JSON array of arrays; a plain value
						// there makes getJSONArray throw and aborts the whole parse.
						ArrayList<TestQuestionOption> optionList = new ArrayList<TestQuestionOption>();
						JSONArray optionData = data.getJSONArray(j);
						//遍历选项
						for(int o=0;o < optionData.length();o++){
							JSONArray sOption = optionData.getJSONArray(o);
							TestQuestionOption testQuestionOption = new TestQuestionOption();
							if(sOption != null){
								// Option rows are matched against the same data.fields array as
								// the question row, so index k of an option row lines up with
								// index k of the outer field names.
								JSONArray fields_children = dataParser.getJSONObject("data").getJSONArray("fields");
								//解析选项字段
								//bankId questionId questionNumber answersId answersNumber answersContent
								for(int k=0;k < fields_children.length();k++){
									if("bankId".equals(fields_children.getString(k))){
										testQuestionOption.setId(sOption.getString(k));
									}
									if("questionId".equals(fields.getString(k))){
										testQuestionOption.setLable(sOption.getString(k));
									}
									if("questionNumber".equals(fields.getString(k))){
										testQuestionOption.setName(sOption.getString(k));
									}
									if("questionName".equals(fields.getString(k))){
										// The question id comes from the question being built, so
										// it is only filled if the questionId column precedes
										// selectsOption in data.fields.
										testQuestionOption.setQuestionId(testQuestion.getId());
									}
								}
							}
							// Each option entry is added even when none of its columns matched.
							optionList.add(testQuestionOption);
						}
						testQuestion.setOptions(optionList);
					}
				}
				
				this.testQuestionList.add(testQuestion);
			}
			
			
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "TestQuestionParse [testQuestionList=" + testQuestionList
				+ ", dataParser=" + dataParser + ", txtParse=" + txtParse
				+ "]";
	}

	
	
}
