/*
 * Fetches one page of test banks of a given scale type in the background and posts the parse
 * object to a Handler under the "result" key. The arguments are the type id and the page number,
 * both as Strings. A missing network short-circuits to NETWORK_ERROR without a request.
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
import com.brivevex.parse.test.TestParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GettestsTask extends AsyncTask<Object, Object, TestParse> {
	private static final String tag = GettestsTask.class.getName();
	private Context context;
	private Handler handler;

	public GettestsTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected TestParse doInBackground(Object... params) {
		TestParse result = new TestParse();
		if (ApplicationTools.isNetworkConnected(context))
			result = getTestsInfo((String) params[0],(String) params[1]);
		else
			result.setResultStatus(ApplicationTools.NETWORK_ERROR);
		return result;
	}

	@Override
	protected void onPostExecute(TestParse result) {
		Message msg = handler.obtainMessage();
		msg.getData().putParcelable("result", result);
		handler.sendMessage(msg);
	}

	private TestParse getTestsInfo(String testTypeId,String query_page) {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getQuestionBankList"));
		parms.add(new BasicNameValuePair("scaleType", testTypeId));
		// The page value is forwarded exactly as given, with no range check here.
		parms.add(new BasicNameValuePair("page", query_page));
		SharedPreferences preferences = context.getSharedPreferences(ApplicationTools.GLOBALSP,
				Context.MODE_PRIVATE);
		String preAccessKey = preferences.getString("hasInit", "0");
		// Unlike the other test requests, the digest covers only the stored "hasInit" value
		// (default "0"), so it is the same for every type and page.
		String accessKey = MD5.getMD5(preAccessKey);
		parms.add(new BasicNameValuePair("access", accessKey));
		parms.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
		TestParse result = new TestParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_test_http_url, parms, result);
		// The bank list is read only from a successful reply with a data parser; failures reach
		// the handler with their status intact.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS && result.getDataParser() != null)
			result.setTestListFromJSON();
		Log.d(tag, result.toString());
		return result;
	}
}
