/*
 * Loads the question list of one test bank on a background thread and hands the outcome to a
 * Handler. doInBackground checks connectivity, then getTestQuestionsInfo builds a signed POST,
 * fills the question list only from a successful reply that has a data payload, and returns the
 * parse object. onPostExecute runs on the UI thread and wraps that object under the "result" key
 * of a Message. Callers pass the bank id as the first execute argument.
 */
package com.brivevex.asynctask.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.test.TestQuestionParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetTestQuestionsTask extends AsyncTask<Object, Object, TestQuestionParse>{
	private static final String tag = GetTestQuestionsTask.class.getName();
	private Context context;
	private Handler handler;
	public GetTestQuestionsTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected TestQuestionParse doInBackground(Object... params) {
		TestQuestionParse result = new TestQuestionParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			result = getTestQuestionsInfo((String)params[0]) ;
		} else {
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		}
		return result;
	}

	@Override
	protected void onPostExecute(TestQuestionParse result) {
		// The parse object is put into the message Bundle as a Parcelable, so the receiving
		// handler reads it back from getData() under "result".
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}
	
	private TestQuestionParse getTestQuestionsInfo(String testId) {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getQuestionList"));
		parms.add(new BasicNameValuePair("bankId", testId));
		SharedPreferences preferences = context.getSharedPreferences(ApplicationTools.GLOBALSP,
				Context.MODE_PRIVATE);
		// The access value is the MD5 of the stored "hasInit" string followed by the bank id. If
		// nothing was stored, "0" is used, so for bank 12 the digest input is "012".
		String preAccessKey = preferences.getString("hasInit", "0");
		String accessKey = MD5.getMD5(preAccessKey + testId);
		parms.add(new BasicNameValuePair("access", accessKey));
		parms.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
		TestQuestionParse result = new TestQuestionParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_test_http_url, parms, result);
		// The list is filled only when the status is OPERATION_SUCCESS and a data parser exists;
		// otherwise the status and message reach the handler unchanged.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setTestQuestionListFromJSON();
		Log.d(tag, result.toString());
		return result;
	}
}
