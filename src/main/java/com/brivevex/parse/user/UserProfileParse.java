/*
 * Fills a UserProfileInfo from the data object and publishes it as the application-wide logged-in
 * profile. setUserProfileFromJSON reads each key with getString, so any missing key throws. The
 * exception is then logged and the status set to APPLICATION_ERROR.
 */
package com.brivevex.parse.user;

import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.user.UserProfileInfo;
import com.brivevex.parse.BaseParse;

import org.json.JSONObject;

/**
 * 用户信息
 *
 */
public class UserProfileParse extends BaseParse {

	private static final String tag = UserProfileParse.class.getName();

	private UserProfileInfo userProfile;

	public UserProfileInfo getUserProfile() {
		return userProfile;
	}

	public void setUserProfileFromJSON() {
		try {
			this.userProfile = new UserProfileInfo();

			JSONObject object = this.dataParser.getJSONObject("data");

			this.userProfile.setUserId(object.getString("userId"));
			this.userProfile.setBirthDate(object.getString("birthDate"));
			this.userProfile.setNikeName(object.getString("nikeName"));
			this.userProfile.setSex(object.getString("sex"));
			this.userProfile.setUserAccount(object.getString("userAccount"));
			// energyValue arrives as text: "120" parses to 120, while a non-integer value throws
			// NumberFormatException and skips the remaining fields.
			this.userProfile.setEnergyValue(Integer.parseInt(object
					.getString("energyValue")));
			this.userProfile.setSecHeadPicture(object
					.getString("secHeadPicture"));
			this.userProfile.setUserHeadPicture(object
					.getString("userHeadPicture"));
			
			this.userProfile.setIsConsultor(object.getString("isConsultor"));
			// These static updates run only after all fields have parsed, so a failed parse leaves
			// the previous global profile and login flag untouched.
			ApplicationTools.userProfile = this.userProfile;
			ApplicationTools.hasLogin = true;
		} catch (Exception ex) {
			Log.e(tag, Log.getStackTraceString(ex));// 输出Log
			this.setResultStatus(ApplicationTools.APPLICATION_ERROR);
		}
	}

	@Override
	public String toString() {
		return "LoginParse [userProfile=" + userProfile + ", dataParser="
				+ dataParser + ", xmlParser=" + txtParse + "]";
	}
}
