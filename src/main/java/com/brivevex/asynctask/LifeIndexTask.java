/*
 * Submits a life index value together with an event id and passes the BaseParse outcome to a
 * Handler as the "result" Parcelable. When offline it returns NETWORK_ERROR without posting
 * anything.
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
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LifeIndexTask extends AsyncTask<Object, Object, BaseParse> {
	
	private Handler handler;
	private Context context;
	private static final String tag = LifeIndexTask.class.getName();
	
	public LifeIndexTask(Handler handler, Context context) {
		this.handler= handler;
		this.context = context;
	}

	@Override
	protected BaseParse doInBackground(Object... params) {
		BaseParse base = null;
		boolean isNetworkConnected = ApplicationTools.isNetworkConnected(context);
		
		if (!isNetworkConnected) {
			base = new BaseParse();
			base.setResultStatus(ApplicationTools.NETWORK_ERROR);
		} else {
			// params[0] must be the life index and params[1] the event id, both Strings.
			base = submitLifeIndexInfo((String)params[0],(String)params[1]);
		}
		return base;
	}

	@Override
	protected void onPostExecute(BaseParse result) {
		Message msg = handler.obtainMessage();
        msg.getData().putParcelable("result", result);
        handler.sendMessage(msg);
	}
	
	private BaseParse submitLifeIndexInfo(String lifeIndex,String eventId) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("method", "publishLifeIndex"));
		params.add(new BasicNameValuePair("lifeIndex", lifeIndex));
		params.add(new BasicNameValuePair("eventId", eventId));
		SharedPreferences settings = context.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
		String hasInit = settings.getString("hasInit", "0");
		// The access hash covers hasInit, lifeIndex and eventId joined in that order. For example,
		// "x", "5" and "9" hash the string "x59".
		params.add(new BasicNameValuePair("access", MD5.getMD5(hasInit + lifeIndex+ eventId) ));
		params.add(new BasicNameValuePair("mobileId", ApplicationTools.getUserId(context)));

		String jsonUrl = ApplicationTools.new_secret_http_url;

		BaseParse base = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(jsonUrl, params, base);

		// not logged in: log in again and retry once
		if(base.getResultStatus() == ApplicationTools.NO_LOGIN){
			if(ApplicationTools.login(this.context,null,null).getResultStatus()==ApplicationTools.OPERATION_SUCCESS){
				// The retry happens once and reuses the same params, including the access hash
				// computed before login, and it writes into the same base object. If login does
				// not succeed, the NO_LOGIN status is returned unchanged.
				ApplicationTools.postResponseJSONFromURLV2(jsonUrl, params, base);
			}
		}
		Log.d(tag, base.toString());
		return base;
	}
}
