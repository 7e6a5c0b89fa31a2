/*
 * Describes one knowledge category node that can cross Android component boundaries as a
 * Parcelable, while also carrying view state for an expandable category list. Only the five string
 * fields travel through the Parcel: writeToParcel writes them in a fixed order and readFromParcel
 * reads them back in that same order. isTop, mode and the children list are not written. After a
 * round trip through CREATOR they come back as false, collapse and null.
 */
package com.brivevex.entity.knowledge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class KnowledgeIndex implements Parcelable {
	// Parcelable 相关成员变量
	// className：知识分类名； classNumber: 知识分类编号； classPicture: 知识分类图标；
	// classParentNumber:父分类编号；
	// isLeaf：是否为叶子节点
	private String className, classNumber, classPicture, classParentNumber,
			isLeaf;

	// 当前知识信息的状态
	// true：最上级的节点
	public boolean isTop;

	// 当前知识信息的二级子集的展开状态
	public Mode mode = Mode.collapse;

	// 分类列表的子集
	private ArrayList<KnowledgeIndex> knowledgeIndexChildrenList;

	public ArrayList<KnowledgeIndex> getKnowledgeIndexChildrenList() {
		return knowledgeIndexChildrenList;
	}

	public void setKnowledgeIndexChildrenList(
			ArrayList<KnowledgeIndex> knowledgeIndexChildrenList) {
		this.knowledgeIndexChildrenList = knowledgeIndexChildrenList;
	}

	/**
	 * Android uses this static field to rebuild instances; createFromParcel delegates to the
	 * Parcel constructor so all reading logic lives in readFromParcel.
	 */
	public static final Parcelable.Creator<KnowledgeIndex> CREATOR = new Creator<KnowledgeIndex>() {

		@Override
		public KnowledgeIndex createFromParcel(Parcel source) {
			return new KnowledgeIndex(source);
		}

		@Override
		public KnowledgeIndex[] newArray(int size) {
			return new KnowledgeIndex[size];
		}
	};

	public KnowledgeIndex() {

	}

	public KnowledgeIndex(Parcel source) {
		readFromParcel(source);
	}

	// 展开或不展开
	public enum Mode {
		collapse, expand
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(String classNumber) {
		this.classNumber = classNumber;
	}

	public String getClassPicture() {
		return classPicture;
	}

	public void setClassPicture(String classPicture) {
		this.classPicture = classPicture;
	}

	public String getClassParentNumber() {
		return classParentNumber;
	}

	public void setClassParentNumber(String classParentNumber) {
		this.classParentNumber = classParentNumber;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format; readFromParcel must read the same five strings
		// in the same sequence, or values shift into the wrong fields.
		dest.writeString(className);
		dest.writeString(classNumber);
		dest.writeString(classPicture);
		dest.writeString(classParentNumber);
		dest.writeString(isLeaf);
	}

	/**
	 * Mirrors writeToParcel field by field: className, classNumber, classPicture,
	 * classParentNumber, isLeaf.
	 */
	private void readFromParcel(Parcel source) {
		className = source.readString();
		classNumber = source.readString();
		classPicture = source.readString();
		classParentNumber = source.readString();
		isLeaf = source.readString();
	}

}
