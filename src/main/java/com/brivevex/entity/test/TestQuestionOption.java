/*
 * Holds one answer option: its id, label, text and the id of its question, plus a selected flag.
 * selected is the only field with a start value, false, so a new option reads as not chosen. Its
 * getter is named getSelected rather than isSelected.
 */
package com.brivevex.entity.test;

public class TestQuestionOption {

	private String id;
	private String lable;
	private String name;
	private String questionId;
	private boolean selected = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return "TestQuestionOption [id=" + id
				+ ", lable=" + lable
				+ ", name=" + name
				+ ", questionId=" + questionId
				+ ", selected=" + selected + "]";
	}
}
