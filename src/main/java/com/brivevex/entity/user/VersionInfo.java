/*
 * Holds a published app version as an integer sequence number plus a version name, a description
 * and a download address as strings. appSeq is the only numeric field and reads 0 until set, while
 * the strings read null. toString prints all four.
 */
package com.brivevex.entity.user;

public class VersionInfo {

	private int appSeq;
	private String appVersion;
	private String appDesc;
	private String appURL;

	public int getAppSeq() {
		return appSeq;
	}

	public void setAppSeq(int appSeq) {
		this.appSeq = appSeq;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppDesc() {
		return appDesc;
	}

	public void setAppDesc(String appDesc) {
		this.appDesc = appDesc;
	}

	public String getAppURL() {
		return appURL;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}

	@Override
	public String toString() {
		return "VersionInfo [appSeq=" + appSeq
				+ ", appVersion=" + appVersion
				+ ", appDesc=" + appDesc
				+ ", appURL=" + appURL + "]";
	}
}
