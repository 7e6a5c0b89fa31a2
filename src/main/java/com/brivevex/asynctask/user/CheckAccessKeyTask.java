/*
 * Registers the device with the user service to obtain an access key and reports the outcome to a
 * Handler as a Parcelable under "result". doInBackground checks connectivity and calls
 * getAccessKey. That method reads telephony properties and posts them together with the user id
 * and fixed client ids. It then turns a successful transport reply into OPERATION_FAILURE when the
 * payload code is not "0". The task takes no execute arguments.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.brivevex.R;
import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取access_key
 */
public class CheckAccessKeyTask extends AsyncTask<Void, Void, BaseParse> {
	private static final String tag = CheckAccessKeyTask.class.getName();
	private Context context;
	private Handler handler;

	public CheckAccessKeyTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected BaseParse doInBackground(Void... params) {
		BaseParse result = new BaseParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			result = getAccessKey();
		} else {
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}

		return result;
	}

	@Override
	protected void onPostExecute(BaseParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}

	/**
	 * 获取access_key
	 */
	private BaseParse getAccessKey() {
		// Each telephony value is concatenated with "", so a null return becomes the text "null"
		// rather than a null parameter value. Numeric values such as network and phone type become
		// decimal strings.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getAccessKey"));
		parms.add(new BasicNameValuePair("DeviceId", tm.getDeviceId() + ""));
		parms.add(new BasicNameValuePair("DeviceSoftwareVersion", tm
				.getDeviceSoftwareVersion() + ""));
		parms.add(new BasicNameValuePair("Line1Number", tm.getLine1Number()
				+ ""));
		parms.add(new BasicNameValuePair("NetworkCountryIso", tm
				.getNetworkCountryIso() + ""));
		parms.add(new BasicNameValuePair("NetworkOperator", tm
				.getNetworkOperator() + ""));
		parms.add(new BasicNameValuePair("NetworkOperatorName", tm
				.getNetworkOperatorName() + ""));
		parms.add(new BasicNameValuePair("NetworkType", tm.getNetworkType() + ""));
		parms.add(new BasicNameValuePair("PhoneType", tm.getPhoneType() + ""));
		parms.add(new BasicNameValuePair("SimCountryIso",
				tm.getSimCountryIso() + ""));
		parms.add(new BasicNameValuePair("SimOperator", tm.getSimOperator()
				+ ""));
		parms.add(new BasicNameValuePair("SimOperatorName",
				tm.getSimOperatorName() + ""));
		parms.add(new BasicNameValuePair("SimSerialNumber",
				tm.getSimSerialNumber() + ""));
		parms.add(new BasicNameValuePair("SimState", tm.getSimState() + ""));
		parms.add(new BasicNameValuePair("SubscriberId", tm.getSubscriberId()
				+ ""));
		parms.add(new BasicNameValuePair("VoiceMailNumber", tm
				.getVoiceMailNumber() + ""));
		parms.add(new BasicNameValuePair("userId", ApplicationTools
				.getUserId(context) + ""));
		// The platform_id, soft_id and ditch_id values are fixed and sent with every key request.
		parms.add(new BasicNameValuePair("platform_id", "1"));
		parms.add(new BasicNameValuePair("soft_id", "2"));
		parms.add(new BasicNameValuePair("ditch_id", "0"));
		BaseParse authParse = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url,
				parms, authParse);
		// If reading "code" from the payload throws, the exception is only printed, and the status
		// stays as the transport set it.
		try {
			if (authParse.getResultStatus() == ApplicationTools.OPERATION_SUCCESS
					&& authParse.getDataParser() != null) {
				// Only a code of "0" counts as success. Any other code marks the result failed and
				// replaces the message with the localized auth-failed string.
				if (!"0".equals(authParse.getDataParser().getString("code"))) {
					authParse.setResultStatus(ApplicationTools.OPERATION_FAILURE);
					authParse.setResultMsg(context.getResources().getString(R.string.toast_authed_failed));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return authParse;
	}
}
