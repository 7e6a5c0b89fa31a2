/*
 * Holds a test's outcome as the strings score, result and result detail, plus a list of TestStatic
 * entries. Because the score stays a String, any arithmetic on it needs parsing by the caller.
 * getTestStatics hands back the stored list itself, which is null until set.
 */
package com.brivevex.entity.test;

import java.util.ArrayList;

public class TestResult {

	private String score;
	private String result;
	private String resultDetail;
	private ArrayList<TestStatic> testStatics;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultDetail() {
		return resultDetail;
	}

	public void setResultDetail(String resultDetail) {
		this.resultDetail = resultDetail;
	}

	public ArrayList<TestStatic> getTestStatics() {
		return testStatics;
	}

	public void setTestStatics(ArrayList<TestStatic> testStatics) {
		this.testStatics = testStatics;
	}

	@Override
	public String toString() {
		return "TestResult [score=" + score
				+ ", result=" + result
				+ ", resultDetail=" + resultDetail
				+ ", testStatics=" + testStatics + "]";
	}
}
