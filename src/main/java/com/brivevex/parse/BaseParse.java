/*
 * Holds the JSON object and raw text that a reply was parsed from, plus a result status and
 * message. Subclasses read dataParser in their setXFromJSON methods and mark a failed parse
 * through setResultStatus.
 */
package com.brivevex.parse;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * JSON解析类基类
 * 
 */
public class BaseParse implements Parcelable {

	protected JSONObject dataParser;
	protected String     txtParse;
	/**
	 * Starts at 1 and changes only through setResultStatus, which the subclasses call with
	 * ApplicationTools.APPLICATION_ERROR when parsing throws.
	 */
	private int          resultStatus = 1;
	private String       resultMsg    = "";

	@Override
	public String toString()
	{
		return "BaseParse [dataParser=" + dataParser + ", txtParse=" + txtParse + ", resultStatus=" + resultStatus
				+ ", resultMsg=" + resultMsg + "]";
	}

	public JSONObject getDataParser()
	{
		return dataParser;
	}

	public void setDataParser(JSONObject dataParser)
	{
		this.dataParser = dataParser;
	}

	public String getTxtParser()
	{
		return txtParse;
	}

	public void setTxtParser(String txtParser)
	{
		this.txtParse = txtParser;
	}

	public int getResultStatus()
	{
		return resultStatus;
	}

	public void setResultStatus(int resultStatus)
	{
		this.resultStatus = resultStatus;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}

	public String getResultMsg()
	{
		return resultMsg;
	}

	public void setResultMsg(String resultMsg)
	{
		this.resultMsg = resultMsg;
	}
}
