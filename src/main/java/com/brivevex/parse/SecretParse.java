/*
 * Builds SecretInfo objects from a column-oriented reply: data.fields names the columns, and each
 * data.list entry is a row aligned with them. The same loop serves post rows and comment rows,
 * since comment columns go to the post setters for id, time, content, nickname, picture, account
 * and sex. The integer columns secHandType, brivevexSex, energy and commentUserSex are checked
 * with SystemTools.isNumeric first, so a bad value leaves the field unset instead of failing. Any
 * exception is logged, sets the error status and keeps the rows parsed so far.
 */
package com.brivevex.parse;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.SecretInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 帖子及评论列表数据解析
 * 
 */
public class SecretParse extends BaseParse {

	private static final String  tag        = SecretParse.class.getName();
	private ArrayList<SecretInfo> secretList;

	public ArrayList<SecretInfo> getSecretList()
	{
		return secretList;
	}

	public void setSecretListFromJSON()
	{
		try {
			// New list per call, so a repeated parse replaces rather than appends.
			secretList = new ArrayList<SecretInfo>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			for (int i = 0; i < dataList.length(); i++) {
				JSONArray data = dataList.getJSONArray(i);
				SecretInfo secretInfo = new SecretInfo();
				// Cells are matched by column name, so order does not matter; when a row carries
				// both a post column and its comment counterpart, the one later in fields
				// overwrites the other.
				for (int j = 0; j < fields.length(); j++) {
					if (fields.getString(j).equals("secId")) {
						// Read with getInt and turned into text, so a non-integer secId throws and
						// aborts the whole parse, unlike commenteId, which is copied as text.
						secretInfo.setSecId(data.getInt(j) + "");
					}
					if (fields.getString(j).equals("secGood")) {
						secretInfo.setSecGood(data.getString(j));
					}
					if (fields.getString(j).equals("secBad")) {
						secretInfo.setSecBad(data.getString(j));
					}
					if (fields.getString(j).equals("secImage")) {
						secretInfo.setSecImage(data.getString(j));
					}
					if (fields.getString(j).equals("secTime")) {
						secretInfo.setSecTime(data.getString(j));
					}
					if (fields.getString(j).equals("secContent")) {
						secretInfo.setSecContent(data.getString(j));
					}
					if (fields.getString(j).equals("secCommentNum")) {
						secretInfo.setSecCommentNum(data.getString(j));
					}
					if (fields.getString(j).equals("mobileNikename")) {
						secretInfo.setSecNickname(data.getString(j));
					}

					if (fields.getString(j).equals("brivevexAccount")) {
						secretInfo.setUserAccount(data.getString(j));
					}

					if (fields.getString(j).equals("citizenName")) {
						secretInfo.setCitizenName(data.getString(j));
					}

					if (fields.getString(j).equals("secHandType")) {
						String secHandType = data.getString(j);
						// When isNumeric rejects the value, the setter is skipped rather than
						// letting parseInt throw.
						if (SystemTools.isNumeric(secHandType)) {
							secretInfo.setSecHandType(Integer.parseInt(data.getString(j)));
						}
					}

					if (fields.getString(j).equals("secWorkTime")) {
						secretInfo.setSecWorkTime(data.getString(j));
					}

					if (fields.getString(j).equals("secOpenTime")) {
						secretInfo.setSecOpenTime(data.getString(j));
					}

					if (fields.getString(j).equals("secAnonymous")) {
						secretInfo.setSecAnonymous(data.getString(j));
					}

					if (fields.getString(j).equals("secIsOpen")) {
						secretInfo.setSecIsOpen(data.getString(j));
					}

					if (fields.getString(j).equals("secPicture")) {
						secretInfo.setSecPicture(data.getString(j));
					}

					if (fields.getString(j).equals("brivevexSex")) {
						// A brivevexSex that is no number is skipped, as a bad commentUserSex is.
						String sex = data.getString(j);
						if (SystemTools.isNumeric(sex)) {
							secretInfo.setSex(Integer.parseInt(sex));
						}
					}

					if (fields.getString(j).equals("energy")) {
						if (SystemTools.isNumeric(data.getString(j))) {
							secretInfo.setEnergy(Integer.parseInt(data.getString(j)));
						}
					}

					// 评论字段映射到同一实体
					if (fields.getString(j).equals("commenteId")) {
						secretInfo.setSecId(data.getString(j));
					}

					if (fields.getString(j).equals("commentTime")) {
						secretInfo.setSecTime(data.getString(j));
					}

					if (fields.getString(j).equals("commentContext")) {
						secretInfo.setSecContent(data.getString(j));
					}

					if (fields.getString(j).equals("commentUserName")) {
						secretInfo.setSecNickname(data.getString(j));
					}

					if (fields.getString(j).equals("commentUserPicture")) {
						secretInfo.setSecPicture(data.getString(j));
					}

					if (fields.getString(j).equals("commentUserAccount")) {
						secretInfo.setUserAccount(data.getString(j));
					}

					if (fields.getString(j).equals("commentUserSex")) {
						String sex = data.getString(j);
						if (SystemTools.isNumeric(sex)) {
							secretInfo.setSex(Integer.parseInt(sex));
						}
					}
				}
				// Each row is added even if none of its columns matched, giving a SecretInfo on
				// which no setter was called.
				secretList.add(secretInfo);
			}
		} catch (Exception ex) {
			Log.e(tag, Log.getStackTraceString(ex));
			setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}

	}

	@Override
	public String toString()
	{
		return "SecretParse [secretList=" + secretList + ", dataParser=" + dataParser + ", txtParse=" + txtParse + "]";
	}
}
