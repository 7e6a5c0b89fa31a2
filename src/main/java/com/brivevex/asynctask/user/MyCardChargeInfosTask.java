/*
 * Retrieves the card recharge history ("getCardRechargeInfo") in the background and posts it to a
 * Handler as a Parcelable under "result". Without a network, only NETWORK_ERROR is set and nothing
 * is sent. Otherwise getCardChargeInfo posts the request and fills the charge records with
 * setChargeInfosFromJSON when the status is OPERATION_SUCCESS and getDataParser is non-null. A
 * NO_LOGIN status gets one login and one resend under the same condition.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.user.MyCardChargeParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyCardChargeInfosTask extends AsyncTask<Object, Object, MyCardChargeParse> {

	private static final String tag = MyCardChargeInfosTask.class.getName();

	private Handler handler;
	private Context context;

	public MyCardChargeInfosTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected MyCardChargeParse doInBackground(Object... params) {
		final MyCardChargeParse result;

		// params are ignored; the task takes no input.
		if (!ApplicationTools.isNetworkConnected(context)) {
			result = new MyCardChargeParse();
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else
			result = getCardChargeInfo();

		return result;
	}

	@Override
	protected void onPostExecute(MyCardChargeParse result) {

		// Runs on the UI thread after doInBackground and always sends exactly one Message, even
		// for error results.
		final Message m = handler.obtainMessage();
		m.getData().putParcelable("result", result);
		handler.sendMessage(m);
	}

	/* 充值记录 */
	private MyCardChargeParse getCardChargeInfo() {

		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "getCardRechargeInfo"));
		MyCardChargeParse result = new MyCardChargeParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		// Both conditions are needed before parsing; a success with a null data parser returns the
		// result without charge records being set from JSON.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setChargeInfosFromJSON();
		else if (result.getResultStatus() == ApplicationTools.NO_LOGIN) {
			// Only one retry is made, into the same result object, so its final status is that of
			// the second post.
			if (ApplicationTools.login(context, null, null).getResultStatus() == ApplicationTools.OPERATION_SUCCESS) {
				ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
				if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS
						&& result.getDataParser() != null)
					result.setChargeInfosFromJSON();
			}
		}
		Log.d(tag, result.toString());
		return result;
	}

}
