/*
 * Loads the phone-card information ("getTelCardInfo") in the background and delivers it to a
 * Handler as a Parcelable under "result". When there is no network, the result holds only
 * NETWORK_ERROR. Otherwise getCardInfo posts the request, and setCardInfoFromJSON runs only if the
 * status is OPERATION_SUCCESS and getDataParser is non-null. A NO_LOGIN answer triggers one login
 * and, on success, one retry with the same check.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.user.MyCardInfoParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyCardCardInfoTask extends AsyncTask<Object, Object, MyCardInfoParse> {

	private static final String tag = MyCardCardInfoTask.class.getName();

	private Handler handler;
	private Context context;

	public MyCardCardInfoTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected MyCardInfoParse doInBackground(Object... params) {
		final MyCardInfoParse result;

		// No params are read, so execute can be called without arguments.
		if (!ApplicationTools.isNetworkConnected(context)) {
			result = new MyCardInfoParse();
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else
			result = getCardInfo();

		return result;
	}

	@Override
	protected void onPostExecute(MyCardInfoParse result) {

		// Runs on the UI thread; the result travels as a Parcelable keyed "result", whatever its
		// status.
		final Message m = handler.obtainMessage();
		m.getData().putParcelable("result", result);
		handler.sendMessage(m);
	}

	/* 电话卡信息 */
	private MyCardInfoParse getCardInfo() {

		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "getTelCardInfo"));
		MyCardInfoParse result = new MyCardInfoParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		// Card info is extracted only when the request succeeded and a data parser exists;
		// otherwise the result is returned with its status alone.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setCardInfoFromJSON();
		else if (result.getResultStatus() == ApplicationTools.NO_LOGIN) {
			// The retry happens once; if login fails, the result keeps the NO_LOGIN status from
			// the first post.
			if (ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
				ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
				if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS
						&& result.getDataParser() != null)
					result.setCardInfoFromJSON();
			}
		}
		Log.d(tag, result.toString());
		return result;
	}

}
