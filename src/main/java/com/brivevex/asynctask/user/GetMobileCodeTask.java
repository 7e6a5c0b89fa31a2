/*
 * Requests a mobile check code for a phone number in the background and posts the raw BaseParse to
 * a Handler under "result". The arguments are the number and a type string. Offline runs skip the
 * request and report NETWORK_ERROR. No payload parsing happens here, so callers read only the
 * status and message.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetMobileCodeTask extends AsyncTask<Object, Object, BaseParse>{
	private static final String tag = GetMobileCodeTask.class.getName();
	private Context context;
	private Handler handler;
	
	public GetMobileCodeTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	protected BaseParse doInBackground(Object... params) {
		BaseParse result = new BaseParse();
		if (ApplicationTools.isNetworkConnected(context)) {
			// params[0] is the mobile number and params[1] the type; both must be Strings.
			result = getRegisterCode((String)params[0],(String)params[1]);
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
	
	private BaseParse getRegisterCode(String mobile,String category) {
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("method", "getMobileCheckCode"));
		parms.add(new BasicNameValuePair("mobileNo", mobile));
		// category is forwarded unchanged as the type value.
		parms.add(new BasicNameValuePair("type", category));
		SharedPreferences preferences = context.getSharedPreferences(ApplicationTools.GLOBALSP,
				Context.MODE_PRIVATE);
		String preAccessKey = preferences.getString("hasInit", "0");
		// With nothing stored under "hasInit", the digest input is "0" followed by the mobile
		// number.
		String accessKey = MD5.getMD5(preAccessKey + mobile);
		parms.add(new BasicNameValuePair("access", accessKey));
		parms.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));
		BaseParse mobileCodeParse = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(
				ApplicationTools.new_user_http_url, parms, mobileCodeParse);
		Log.d(tag, mobileCodeParse.toString());
		return mobileCodeParse;
	}
}
