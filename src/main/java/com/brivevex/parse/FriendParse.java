/*
 * Builds a FriendInfo list from a column-oriented reply, where data.fields names the columns and
 * each data.list entry is a row aligned with them; only the nickname, sex, account and photo
 * columns are copied. Any exception is logged, sets the error status and leaves the friends parsed
 * so far.
 */
package com.brivevex.parse;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.chat.FriendInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 好友列表数据解析
 * 
 */
public class FriendParse extends BaseParse {

	private static final String tag        = FriendParse.class.getName();
	private ArrayList<FriendInfo> friendList;

	public ArrayList<FriendInfo> getFriendList()
	{
		return friendList;
	}

	public void setFriendListFromJSON()
	{
		try {
			// Replaced on each call, so a second parse does not append to the first.
			friendList = new ArrayList<FriendInfo>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			for (int i = 0; i < dataList.length(); i++) {
				JSONArray data = dataList.getJSONArray(i);
				FriendInfo friend = new FriendInfo();
				for (int j = 0; j < fields.length(); j++) {
					if (fields.getString(j).equals("userId")) {
					}
					if (fields.getString(j).equals("nikeName"))
						friend.setNickname(data.getString(j));
					if (fields.getString(j).equals("userName")) {
					}
					if (fields.getString(j).equals("sex")) {
						// An empty sex cell becomes -1 and "1" gives 1; any other non-numeric text
						// makes getInt throw, which aborts the whole parse.
						if (!"".equals(data.getString(j))) {
							friend.setSex(data.getInt(j));
						} else {
							friend.setSex(-1);
						}
					}
					if (fields.getString(j).equals("birthDate")) {
					}
					// The account is stored in lower case, the same in every locale.
					if (fields.getString(j).equals("userAccount"))
						friend.setAccount(data.getString(j).toLowerCase(java.util.Locale.ENGLISH));
					if (fields.getString(j).equals("secPhoto"))
						friend.setPhotoUrl(data.getString(j));
				}
				friendList.add(friend);
			}
		} catch (Exception ex) {
			Log.e(tag, Log.getStackTraceString(ex));
			setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}

	}

	@Override
	public String toString()
	{
		return "FriendParse [friendList=" + friendList + ", dataParser=" + dataParser + ", txtParse=" + txtParse + "]";
	}
}
