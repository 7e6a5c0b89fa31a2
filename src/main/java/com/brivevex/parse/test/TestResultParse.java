/*
 * Reads a single test result: score, result label and detail text from the data object, plus
 * per-category counts from data.list. Unlike the list parsers it ignores data.fields and reads
 * each list row positionally as [name, count]. setTestResultFromJSON must run before getTestResult
 * holds anything. Failures are logged and mark the inherited status APPLICATION_ERROR.
 */
package com.brivevex.parse.test;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.test.TestResult;
import com.brivevex.entity.test.TestStatic;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 命题试题结果
 * @Package com.brivevex.parse.test
 * @Filename TestResultParse
 *
 */
public class TestResultParse extends BaseParse {

	private static final String tag = TestResultParse.class.getName();
	
	private TestResult testResult;
	
	public TestResult getTestResult() {
		return testResult;
	}

	public void setTestResultFromJSON(){
		try{
			this.testResult = new TestResult();
			ArrayList<TestStatic> testStatics = new ArrayList<TestStatic>();
			
			// Fetched before the scalar fields, so a missing list aborts before the score is set.
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			
			//不要fields
			JSONObject dataObject = dataParser.getJSONObject("data");
			testResult.setScore(dataObject.getString("score"));
			testResult.setResult(dataObject.getString("resultEl"));
			testResult.setResultDetail(dataObject.getString("result"));
			
			for(int i=0;i < dataList.length();i++){
				JSONArray data = dataList.getJSONArray(i);
				String itemName = data.getString(0);
				// The count arrives as text and is parsed. A row ["Logic","3"] yields a TestStatic
				// with resultEl "Logic" and testCount 3; a non-numeric count throws and stops the
				// parse.
				Integer itemSum = Integer.valueOf(data.getString(1));
				if(itemName == null || itemSum == null)
					continue;
				TestStatic staticItem = new TestStatic();
				staticItem.setResultEl(itemName);
				staticItem.setTestCount(itemSum);
				testStatics.add(staticItem);
			}
			// Statistics are attached only after all rows parse; on failure testResult keeps the
			// score fields but has no statistics.
			testResult.setTestStatics(testStatics);
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "TestResultParse [testResult=" + testResult + ", dataParser="
				+ dataParser + ", txtParse=" + txtParse + "]";
	}
	
	
}
