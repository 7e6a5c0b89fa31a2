/*
 * Looks up the latest client release for an app code in the background and sends the version parse
 * to a Handler under "result". getLatestAppInfo first runs a login with null credentials and
 * ignores its result. It then posts the client-list query and parses version info only on success.
 * When offline, the handler gets NETWORK_ERROR without any request.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.user.VersionParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CheckVersionTask extends AsyncTask<Object, Object, VersionParse>  {
	private static final String tag = CheckVersionTask.class.getName();
	private Context context;
	private Handler handler;

	public CheckVersionTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected VersionParse doInBackground(Object... params) {
		VersionParse result = new VersionParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			// params[0] is the app code and must be a String.
			result = getLatestAppInfo((String)params[0]) ;
		} else {
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(VersionParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private VersionParse getLatestAppInfo(String appId) {
		// The login result is discarded, so the version request is sent whether or not login
		// succeeded.
		ApplicationTools.login(context,
                null, null);
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getClientList"));
		parms.add(new BasicNameValuePair("clientType", "2"));
		parms.add(new BasicNameValuePair("clientCode", appId));

		
		VersionParse result = new VersionParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_user_http_url, parms, result);
		// Version fields are filled only for OPERATION_SUCCESS with a data parser; otherwise the
		// status alone describes the outcome.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setVersionInfoFromJSON();
		Log.d(tag, result.toString());
		return result;

	}
}
