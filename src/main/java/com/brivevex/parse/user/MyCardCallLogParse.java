/*
 * Builds a list of call-log entries from data.list, naming each positional row's columns through
 * data.fields. setCallLogsFromJSON replaces callLogs on each call, and getCallLogs returns it.
 * Exceptions are logged and set APPLICATION_ERROR, keeping the entries parsed before the failure.
 */
package com.brivevex.parse.user;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.user.CallLogInfo;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 首云卡历史通话
 * @Package com.brivevex.parse.user
 * @Filename MyCardCallLogParse
 *
 */
public class MyCardCallLogParse extends BaseParse {

	private static final String tag = MyCardCallLogParse.class.getName();
	
	private ArrayList<CallLogInfo> callLogs;
	
	public ArrayList<CallLogInfo> getCallLogs() {
		return callLogs;
	}

	public void setCallLogsFromJSON(){
		try{
			this.callLogs = new ArrayList<CallLogInfo>();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			for(int j=0;j<dataList.length();j++){
				CallLogInfo log = new CallLogInfo();
				JSONArray data = dataList.getJSONArray(j);
				//key  value 不匹配
				for(int i=0;i<fields.length();i++){
					if(fields.getString(i).equals("callInTime")){
						log.setCallInTime(data.getString(i));
					}
					if(fields.getString(i).equals("callEndTime")){
						log.setCallEndTime(data.getString(i));
					}
					if(fields.getString(i).equals("callingNo")){
						log.setCallingNo(data.getString(i));
					}
					if(fields.getString(i).equals("calledNo")){
						log.setCalledNo(data.getString(i));
					}
					
					
				}
				this.callLogs.add(log);
			}
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "CallLogParse [callLogs=" + callLogs + ", dataParser="
				+ dataParser + ", xmlParser=" + txtParse + "]";
	}
	
}
