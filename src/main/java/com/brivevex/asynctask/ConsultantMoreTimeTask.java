/*
 * Loads the bookable dates of one consultant, starting from a given day. It follows the same steps
 * as the list task: a connectivity check, a form post to the consultant endpoint, parsing on
 * success, and hand-off to a Handler as the "result" Parcelable. When offline the request is
 * skipped and the returned object carries only NETWORK_ERROR.
 */
package com.brivevex.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.common.MD5;
import com.brivevex.parse.ConsultantFreeTimeParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ConsultantMoreTimeTask extends AsyncTask<Object, Object, ConsultantFreeTimeParse> {

	private Context context;
	private Handler handler;
    private final String tag = ConsultantMoreTimeTask.class.getName();

    public ConsultantMoreTimeTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected ConsultantFreeTimeParse doInBackground(Object... params) {
    	ConsultantFreeTimeParse parse = null;
    	boolean isNetworkConnected = ApplicationTools.isNetworkConnected(context);

		if (!isNetworkConnected) {
			parse = new ConsultantFreeTimeParse();
			parse.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else {
			// params[0] must be the consultant id and params[1] the start day, both Strings. They
			// are passed through unchanged as "cId" and "startDate".
			parse = getFreeTime((String)params[0], (String)params[1]);
		}
    	return parse;
    }

    @Override
    protected void onPostExecute(ConsultantFreeTimeParse result) {
        Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
    }

	private ConsultantFreeTimeParse getFreeTime(String cId, String startDay) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("method", "getConsultorBookingDate"));
		params.add(new BasicNameValuePair("cId", cId));
		params.add(new BasicNameValuePair("startDate", startDay));
		SharedPreferences settings = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
		String hasInit = settings.getString("hasInit", "0");
		// Unlike the list request, the access value hashes the stored hasInit string joined with
		// the consultant id. For example, hasInit "abc" and cId "12" hash the string "abc12", so
		// both parts and their order must match what the server expects.
		params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + cId)));
		params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));

		String jsonUrl = ApplicationTools.new_consultor_http_url;

		ConsultantFreeTimeParse result = new ConsultantFreeTimeParse();
		ApplicationTools.postResponseJSONFromURLV2(jsonUrl, params, result);
        
		// setFreeTimeFromJSON runs only for a successful response that has a data parser;
		// otherwise the object is returned with its status alone.
		if (result.getResultStatus() == ApplicationTools.OPERATION_SUCCESS&&result.getDataParser()!=null) {
			result.setFreeTimeFromJSON();
		}
		Log.d(tag, result.toString());
		return result;
	}
}
