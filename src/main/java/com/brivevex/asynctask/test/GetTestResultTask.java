/*
 * Submits the options a user checked in one test bank and fetches the resulting score data in the
 * background, delivering it to a Handler as a Parcelable under "result". doInBackground expects a
 * Test and an ArrayList<String> of option ids. getTestResultInfo joins the ids, signs the request
 * with the bank id, and parses the reply only on success. When there is no network, NETWORK_ERROR
 * is reported without any request.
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
import com.brivevex.entity.test.Test;
import com.brivevex.parse.test.TestResultParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetTestResultTask extends AsyncTask<Object, Object, TestResultParse> {
	private static final String tag = GetTestResultTask.class.getName();
	private Context context;
	private Handler handler;

	public GetTestResultTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected TestResultParse doInBackground(Object... params) {
		TestResultParse result = new TestResultParse();
		if(ApplicationTools.isNetworkConnected(context))
			result = getTestResultInfo((Test)params[0],(ArrayList<String>)params[1]);
		else result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		return result;
	}

	@Override
	protected void onPostExecute(TestResultParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}

	private TestResultParse getTestResultInfo(Test test,ArrayList<String> checkIds) {
		// Builds a comma list. Ids "3" and "7" give "3,7,", the trailing comma is then dropped,
		// and the value is sent as "(3,7)". An empty list sends "()".
		StringBuffer choices = new StringBuffer();
    	for(String answer:checkIds)
    	{
    		choices.append(answer);
    		choices.append(',');
    	}
    	if(choices.length()>1)
    		choices.deleteCharAt(choices.length()-1);
   
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getTestResult"));
		parms.add(new BasicNameValuePair("bankId", test.getId()));
		parms.add(new BasicNameValuePair("checkedSelects", "(" + choices.toString() + ")"));
		SharedPreferences preferences = context.getSharedPreferences(ApplicationTools.GLOBALSP,
				Context.MODE_PRIVATE);
		String preAccessKey = preferences.getString("hasInit", "0");
		// Signed like the question request: the MD5 of the stored "hasInit" value (default "0")
		// followed by the bank id.
		String accessKey = MD5.getMD5(preAccessKey + test.getId());
		parms.add(new BasicNameValuePair("access", accessKey));
		parms.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
		TestResultParse result = new TestResultParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_test_http_url, parms, result);
		// Result fields are parsed only on OPERATION_SUCCESS with a data parser present; other
		// statuses pass through as the request left them.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setTestResultFromJSON();
		Log.d(tag, result.toString());
		return result;
	}
	
}
