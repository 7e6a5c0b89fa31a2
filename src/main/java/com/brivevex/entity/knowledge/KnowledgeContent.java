/*
 * Holds one knowledge entry as plain strings: a class number and class name, the class number
 * stored as its parent, and four content texts. Every field starts null, and the setters store
 * whatever they get with no checks. toString prints all seven fields in declaration order, with
 * null fields shown as "null".
 */
package com.brivevex.entity.knowledge;

public class KnowledgeContent {

	private String classNumber;
	private String className;
	private String classParentNumber;
	private String content1;
	private String content2;
	private String content3;
	/**
	 * The four content fields are independent of each other; nothing here requires them to be
	 * filled in order, or at all.
	 */
	private String content4;

	public String getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(String classNumber) {
		this.classNumber = classNumber;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassParentNumber() {
		return classParentNumber;
	}

	public void setClassParentNumber(String classParentNumber) {
		this.classParentNumber = classParentNumber;
	}

	public String getContent1() {
		return content1;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getContent3() {
		return content3;
	}

	public void setContent3(String content3) {
		this.content3 = content3;
	}

	public String getContent4() {
		return content4;
	}

	public void setContent4(String content4) {
		this.content4 = content4;
	}

	@Override
	public String toString() {
		return "KnowledgeContent [classNumber=" + classNumber
				+ ", className=" + className
				+ ", classParentNumber=" + classParentNumber
				+ ", content1=" + content1
				+ ", content2=" + content2
				+ ", content3=" + content3
				+ ", content4=" + content4 + "]";
	}
}
