/*
 * Plain holder for one call record: start time, end time, calling number and called number, all
 * kept as strings with no parsing or checks.
 */
package com.brivevex.entity.user;

public class CallLogInfo {
	// 来电时间、通话结束时间、主叫号码、被叫号码
	private String callInTime, callEndTime, callingNo, calledNo;

	public String getCallInTime() {
		return callInTime;
	}

	public void setCallInTime(String callInTime) {
		this.callInTime = callInTime;
	}

	public String getCallEndTime() {
		return callEndTime;
	}

	public void setCallEndTime(String callEndTime) {
		this.callEndTime = callEndTime;
	}

	public String getCallingNo() {
		return callingNo;
	}

	public void setCallingNo(String callingNo) {
		this.callingNo = callingNo;
	}

	public String getCalledNo() {
		return calledNo;
	}

	public void setCalledNo(String calledNo) {
		this.calledNo = calledNo;
	}

	/**
	 * Prints all four fields under the label CallLog, for logging only.
	 */
	@Override
	public String toString() {
		return "CallLog [callInTime=" + callInTime + ", callEndTime="
				+ callEndTime + ", callingNo=" + callingNo + ", calledNo="
				+ calledNo + "]";
	}
}
