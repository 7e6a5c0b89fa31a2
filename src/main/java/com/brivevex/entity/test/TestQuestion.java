/*
 * Holds one question of a test: its own id, the id of the test it belongs to, its number and its
 * text as strings, and its answer options. getOptions returns the stored list itself, so a caller
 * that changes that list changes this question. The list is null until setOptions is called.
 */
package com.brivevex.entity.test;

import java.util.ArrayList;

public class TestQuestion {

	private String testId;
	private String id;
	private String number;
	private String name;
	private ArrayList<TestQuestionOption> options;

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<TestQuestionOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<TestQuestionOption> options) {
		this.options = options;
	}

	@Override
	public String toString() {
		return "TestQuestion [testId=" + testId
				+ ", id=" + id
				+ ", number=" + number
				+ ", name=" + name
				+ ", options=" + options + "]";
	}
}
