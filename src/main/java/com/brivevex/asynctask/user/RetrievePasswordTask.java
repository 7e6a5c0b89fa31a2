/*
 * Requests a password reset by mobile number ("resetPwdByMobile") together with a check code, off
 * the main thread, and sends the outcome to a Handler as a Parcelable under "result". When there
 * is no network, a NETWORK_ERROR result is returned and nothing is sent. Otherwise the form is
 * posted exactly once, and a NO_LOGIN answer is returned as it is, without a login retry.
 */
package com.brivevex.asynctask.user;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivevex.common.ApplicationTools;
import com.brivevex.parse.BaseParse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: RetrievePasswordTask.java
 * @Description: 找回密码
 */
public class RetrievePasswordTask extends AsyncTask<Object, Object, BaseParse> {
	
	private static final String tag = RetrievePasswordTask.class.getName();
	
	private Handler handler;
	
	private Context context;
	
	public RetrievePasswordTask(Handler handler, Context context)	{
		this.handler=handler ;
		this.context = context;
	}
	
	@Override
	protected BaseParse doInBackground(Object... params)
	{
		final BaseParse result;
		
		// params[0] is the mobile number and params[1] the check code, the reverse of the order in
		// which retrievePassword adds them to the form.
		if(!ApplicationTools.isNetworkConnected(context))
        {
            result = new BaseParse();
            result.setResultStatus(ApplicationTools.NETWORK_ERROR);
        }        
        else
        	result = retrievePassword((String)params[0],(String)params[1]);	
		
		return result;
	}
	
	@Override
	protected void onPostExecute(BaseParse result){
		
	   // Runs on the UI thread and posts the result under the key "result".
	   final Message m = handler.obtainMessage();
	   m.getData().putParcelable("result", result);
	   handler.sendMessage(m);
	}
	

	/*找回密码*/
	private BaseParse retrievePassword(String phoneNo,String checkCode){
		
		List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
		formParams.add(new BasicNameValuePair("method", "resetPwdByMobile"));	
		formParams.add(new BasicNameValuePair("checkCode", checkCode));	
		formParams.add(new BasicNameValuePair("mobileNo", phoneNo));	
	
		// The post writes the server status into this object, and that status is what the caller
		// sees.
		BaseParse result = new BaseParse();
		ApplicationTools.postResponseJSONFromURLV2(ApplicationTools.new_user_http_url, formParams, result);
		Log.d(tag,result.toString());
		return result;
	}

}
