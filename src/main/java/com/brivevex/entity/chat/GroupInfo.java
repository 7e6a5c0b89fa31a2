/*
 * Holds one named group of friends as a mutable name plus a list of FriendInfo entries; toString
 * prints the group name followed by each friend's own toString output through the list.
 */
package com.brivevex.entity.chat;

import java.util.ArrayList;

/**
 * 级别1的实体类用来区分是分组
 * 
 */
public class GroupInfo {
	// 组名
	private String groupName;
	// 好友列表
	private ArrayList<FriendInfo> friendInfoList;

	@Override
	public String toString() {
		return "GroupInfo [groupName=" + groupName + ", friendInfoList="
				+ friendInfoList + "]";
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<FriendInfo> getFriendInfoList() {
		return friendInfoList;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later additions or removals on
	 * that list show up in this group.
	 */
	public void setFriendInfoList(ArrayList<FriendInfo> friendInfoList) {
		this.friendInfoList = friendInfoList;
	}

}
