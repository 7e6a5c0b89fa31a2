/*
 * Reads the first row of data.list from dataParser into freeTime, one string per hour. If the
 * first row is missing or its length is not 26, freeTime gets 24 "0" entries instead, and any
 * exception is logged and sets the error status.
 */
package com.brivevex.parse;

import android.util.Log;

import com.brivevex.common.ApplicationTools;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 咨询师空闲时段数据解析
 * 
 */
public class ConsultantFreeTimeParse extends BaseParse {

	private static final String tag      = ConsultantFreeTimeParse.class.getName();
	private ArrayList<String>   freeTime;

	public ArrayList<String> getFreeTime()
	{
		return freeTime;
	}

	public void setFreeTimeFromJSON()
	{
		try {
			// Rebuilt on each call, so calling again replaces the list rather than appending to
			// it.
			freeTime = new ArrayList<String>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			if (!dataList.isNull(0)) {
				JSONArray data = dataList.getJSONArray(0);
				// 只接受26项的记录，取前24个小时的状态
				if (data.length() == 26) {
					for (int j = 0; j < 24; j++) {
						freeTime.add(data.getString(j));
					}
				}

				else {
					for (int j = 0; j < 24; j++) {
						freeTime.add("0");
					}
				}
			}

			else {
				for (int j = 0; j < 24; j++) {
					freeTime.add("0");
				}
			}
		} catch (Exception ex) {
			Log.e(tag, Log.getStackTraceString(ex));
			setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}

	}

	@Override
	public String toString()
	{
		return "ConsultantFreeTimeParse [freeTime=" + freeTime + ", dataParser=" + dataParser + ", txtParse="
				+ txtParse + "]";
	}
}
