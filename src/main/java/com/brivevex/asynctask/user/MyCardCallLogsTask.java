/*
 * Fetches the card call-log list ("getCardTalkList") in the background and posts it to a Handler
 * as a Parcelable under "result". Without a network, the result carries only NETWORK_ERROR.
 * Otherwise getCardInfo posts the request and calls setCallLogsFromJSON only when the status is
 * OPERATION_SUCCESS and getDataParser is non-null. A NO_LOGIN status leads to one login attempt
 * and one retry that applies the same check.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.user.MyCardCallLogParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyCardCallLogsTask extends AsyncTask<Object, Object, MyCardCallLogParse> {

	private static final String tag = MyCardCallLogsTask.class.getName();

	private Handler handler;
	private Context context;

	public MyCardCallLogsTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected MyCardCallLogParse doInBackground(Object... params) {
		final MyCardCallLogParse result;

		// params are never read, so the task can be executed with no arguments.
		if (!ApplicationTools.isNetworkConnected(context)) {
			result = new MyCardCallLogParse();
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else
			result = getCardInfo();

		return result;
	}

	@Override
	protected void onPostExecute(MyCardCallLogParse result) {

		// Runs on the UI thread; whatever status the result ended with, including NETWORK_ERROR,
		// is delivered the same way.
		final Message m = handler.obtainMessage();
		m.getData().putParcelable("result", result);
		handler.sendMessage(m);
	}

	/* 卡通通话记录 */
	private MyCardCallLogParse getCardInfo() {

		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "getCardTalkList"));
		MyCardCallLogParse result = new MyCardCallLogParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		// Parsing needs both a success status and a data parser; a success with a null parser
		// skips setCallLogsFromJSON but still returns the result with its success status.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setCallLogsFromJSON();
		else if (result.getResultStatus() == ApplicationTools.NO_LOGIN) {
			// A failed login, or any status other than success or NO_LOGIN, falls through to the
			// log and return with the status from the last post.
			if (ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
				ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
				if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS
						&& result.getDataParser() != null)
					result.setCallLogsFromJSON();
			}
		}
		Log.d(tag, result.toString());
		return result;
	}

}
