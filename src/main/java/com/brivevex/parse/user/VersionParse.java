/*
 * Reads the client update record from the first row of data.list, matching its columns by the
 * names in data.fields. Results go into a VersionInfo read through getVersionInfo. Failures are
 * logged and set APPLICATION_ERROR.
 */
package com.brivevex.parse.user;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.user.VersionInfo;
import com.brivevex.parse.BaseParse;

import org.json.JSONArray;

/**
 * 版本更新信息
 * @Package com.brivevex.parse.user
 * @Filename VersionParse
 *
 */
public class VersionParse extends BaseParse {

	private static final String tag = VersionParse.class.getName();
	
	private VersionInfo versionInfo;
	
	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public void setVersionInfoFromJSON(){
		try{
			this.versionInfo = new VersionInfo();
			JSONArray dataList = dataParser.getJSONObject("data").getJSONArray("list");
			JSONArray fields = dataParser.getJSONObject("data").getJSONArray("fields");
			// Only row 0 is used. An empty list makes getJSONArray(0) throw, so the error status
			// is set and versionInfo stays unfilled.
			JSONArray data = dataList.getJSONArray(0);
				//key  value 不匹配
				for(int i=0;i<fields.length();i++){
					if("id".equals(fields.getString(i))){
						// The id column is read with getInt, so a non-numeric value throws and
						// aborts the parse.
						versionInfo.setAppSeq(data.getInt(i));
					}
					if("clientVersion".equals(fields.getString(i))){
						versionInfo.setAppVersion(data.getString(i));
					}
					if("clientDesc".equals(fields.getString(i))){
						versionInfo.setAppDesc(data.getString(i));
					}
					if("clientUrl".equals(fields.getString(i))){
						versionInfo.setAppURL(data.getString(i));
					}
					
				}
		}catch(Exception ex){
			Log.e(tag, Log.getStackTraceString(ex));
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "VersionParse [versionInfo=" + versionInfo + ", dataParser="
				+ dataParser + ", xmlParser=" + txtParse + "]";
	}
	
}
